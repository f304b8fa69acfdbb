/*
 * Gathers the results of one question: counts, total score, right and wrong ratios, times, and
 * student answers grouped by status. The count, ratio and time fields are set from outside; only
 * the grouping is computed here, in setAllStudentAnswer. That method needs questionsEntity set
 * first for graded answers. It adds to the group lists without clearing them, so a second call
 * adds every entry again.
 */
package com.valteza.teacher.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 一个question答题结果数据封装的实体类
 */

public class QuestionAnswerModel implements Serializable {
    private static final long serialVersionUID = -8868579828355259061L;
    private QuestionsEntity questionsEntity;
    private int questionCount;
    private double countScore;
    private int studentCount;
    private int countSubmit;
    private double rightPro;
    private double wrongPro;
    /**
     * -1 until setShowState is called.
     */
    private int showState = -1;
    private long currentTime;
    private long endTime;
    private long sectionID;

    // all 答案
    private List<StudentAnswerEntity> allStudentAnswer = new ArrayList<>();

    //正确答案
    private List<StudentAnswerEntity> rightAnswer = new ArrayList<>();
    //错误答案
    private List<StudentAnswerEntity> wrongAnswer = new ArrayList<>();
    //未批改答案
    private List<StudentAnswerEntity> noCorrAnswer = new ArrayList<>();
    //未提交答案
    private List<StudentAnswerEntity> noSubmitAnswer = new ArrayList<>();
    //未提交学生ID
    private List<Integer> noSubmitStudent = new ArrayList<>();

    /**
     * The answer lists start as empty ArrayLists, so the getters return empty lists rather than
     * null before any answers are set.
     */
    public QuestionAnswerModel() {
    }

    public List<StudentAnswerEntity> getAllStudentAnswer() {
        return allStudentAnswer;
    }

    /**
     * 获取未批改的答案
     */
    public List<StudentAnswerEntity> getCorrAnswer() {
        // Returns the same list as getNoCorrAnswer, which holds the answers that are not yet
        // graded.
        return noCorrAnswer;
    }

    public double getCountScore() {
        return countScore;
    }

    public int getCountSubmit() {
        return countSubmit;
    }

    public long getCurrentTime() {
        return currentTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public List<StudentAnswerEntity> getNoCorrAnswer() {
        return noCorrAnswer;
    }

    public List<StudentAnswerEntity> getNoSubmitAnswer() {
        return noSubmitAnswer;
    }

    public List<Integer> getNoSubmitStudent() {
        return noSubmitStudent;
    }

    public int getQuestionCount() {
        return questionCount;
    }

    public QuestionsEntity getQuestionsEntity() {
        return questionsEntity;
    }

    public List<StudentAnswerEntity> getRightAnswer() {
        return rightAnswer;
    }

    public double getRightPro() {
        return rightPro;
    }

    public long getSectionID() {
        return sectionID;
    }

    public int getShowState() {
        return showState;
    }

    public int getStudentCount() {
        return studentCount;
    }

    public List<StudentAnswerEntity> getWrongAnswer() {
        return wrongAnswer;
    }

    public double getWrongPro() {
        return wrongPro;
    }

    public void setAllStudentAnswer(List<StudentAnswerEntity> allStudentAnswer) {
        // Keeps the given list itself and then walks it; a null list throws in the loop.
        this.allStudentAnswer = allStudentAnswer;
        for (StudentAnswerEntity studentAnswerEntity : allStudentAnswer) {
            int status = studentAnswerEntity.getStatus();
            switch (status) {
                case 0:
                    // Status 0 answers appear only in allStudentAnswer.
                    break;
                //1 是未提交
                case 1:
                    // Not-submitted entries are recorded twice: the student ID in noSubmitStudent
                    // and the whole answer in noSubmitAnswer.
                    noSubmitStudent.add(studentAnswerEntity.getStudentID());
                    noSubmitAnswer.add(studentAnswerEntity);
                    break;
                //2 是未批改
                case 2:
                    noCorrAnswer.add(studentAnswerEntity);
                    break;
                //3 是批改结束，满分为正确，否则为错误
                case 3:
                    // Only a full score counts as right; with questionScore 10, a score of 10 goes
                    // to rightAnswer and 8 goes to wrongAnswer. questionsEntity must be non-null
                    // here or this throws.
                    if (studentAnswerEntity.getScore() == questionsEntity.getQuestionScore()) {
                        rightAnswer.add(studentAnswerEntity);
                    } else {
                        wrongAnswer.add(studentAnswerEntity);
                    }
                    break;
                // Unknown statuses stay only in allStudentAnswer.
                default:
                    break;
            }
        }
    }

    public void setCountScore(double countScore) {
        this.countScore = countScore;
    }

    public void setCountSubmit(int countSubmit) {
        this.countSubmit = countSubmit;
    }

    public void setCurrentTime(long currentTime) {
        this.currentTime = currentTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setQuestionCount(int questionCount) {
        this.questionCount = questionCount;
    }

    /**
     * Call this before setAllStudentAnswer whenever the answers may include status 3, since
     * grading them reads its question score.
     */
    public void setQuestionsEntity(QuestionsEntity questionsEntity) {
        this.questionsEntity = questionsEntity;
    }

    public void setRightPro(double rightPro) {
        this.rightPro = rightPro;
    }

    public void setSectionID(long sectionID) {
        this.sectionID = sectionID;
    }

    public void setShowState(int showState) {
        this.showState = showState;
    }

    public void setStudentCount(int studentCount) {
        this.studentCount = studentCount;
    }

    public void setWrongPro(double wrongPro) {
        this.wrongPro = wrongPro;
    }
}
