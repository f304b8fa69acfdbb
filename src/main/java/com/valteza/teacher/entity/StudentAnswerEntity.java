/*
 * Serializable answer of one student to one question, with the score, marking status and deadline
 * flag, plus the question and student objects that are linked on the client side. Sorting a list
 * of these puts the highest score first.
 */
package com.valteza.teacher.entity;

import java.io.Serializable;

/**
 * 类名：StudentAnswerEntity
 * 包名：com.valteza.teacher.entity
 * 简述：学生对一道试题的作答
 **/
public class StudentAnswerEntity implements Serializable, Comparable<StudentAnswerEntity> {
    private static final long serialVersionUID = 3990145702276263745L;
    /**
     * 答案ID
     */
    private int answerID;
    /**
     * The raw IDs are kept alongside the linked objects; nothing here keeps them consistent with
     * questionsEntity or userEntity.
     */
    private int questionID;
    private int studentID;
    /**
     * 学生的答案
     */
    private String answer;
    /**
     * 得分, 100为全对
     */
    private double score;
    /**
     * 1未提交, 2未批改, 3已批改
     */
    private int status;
    /**
     * 是否过了提交期限
     */
    private boolean submitExpired;
    /**
     * 题号
     */
    private String code;
    /**
     * 所属试题, 本地关联
     */
    private QuestionsEntity questionsEntity;
    /**
     * 作答学生, 本地关联
     */
    private StudentEntity userEntity;

    public String getAnswer() {
        return answer;
    }

    public int getAnswerID() {
        return answerID;
    }

    public String getCode() {
        return code;
    }

    public int getQuestionID() {
        return questionID;
    }

    /**
     * This is null until a caller links the question, so check it before use.
     */
    public QuestionsEntity getQuestionsEntity() {
        return questionsEntity;
    }

    public double getScore() {
        return score;
    }

    /**
     * Only status 3 means marked, so the score is final only then.
     */
    public int getStatus() {
        return status;
    }

    public int getStudentID() {
        return studentID;
    }

    public boolean getSubmitExpired() {
        return submitExpired;
    }

    public StudentEntity getUserEntity() {
        return userEntity;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public void setAnswerID(int answerID) {
        this.answerID = answerID;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setQuestionID(int questionID) {
        this.questionID = questionID;
    }

    public void setQuestionsEntity(QuestionsEntity questionsEntity) {
        this.questionsEntity = questionsEntity;
    }

    public void setScore(double score) {
        this.score = score;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setStudentID(int studentID) {
        this.studentID = studentID;
    }

    public void setSubmitExpired(boolean submitExpired) {
        this.submitExpired = submitExpired;
    }

    public void setUserEntity(StudentEntity userEntity) {
        this.userEntity = userEntity;
    }

    /** 按得分降序排序 */
    @Override
    public int compareTo(StudentAnswerEntity another) {
        // Double.compare with its arguments reversed: for scores 80 and 95, compare(95, 80) is
        // positive, so 95 sorts before 80. Equal scores give 0 and keep their order under the
        // stable Collections.sort.
        return Double.compare(another.getScore(), getScore());
    }
}
