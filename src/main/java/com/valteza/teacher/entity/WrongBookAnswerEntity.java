/*
 * Serializable record of one student's corrected answer that still awaits grading. Alongside the
 * answer text it carries every identifier needed to locate it: its class, homework and question,
 * and the student's ID and name. WrongBookQuestionEntity holds a list of these, one entry for each
 * pending answer to that question.
 */
package com.valteza.teacher.entity;

import java.io.Serializable;

/**
 * 错题本中待批改的订正答案
 */
public class WrongBookAnswerEntity implements Serializable {
    private static final long serialVersionUID = 8315627049185130462L;

    /**
     * Identifier of this corrected answer, separate from questionID, so several students' answers
     * to one question stay distinct.
     */
    private int answerID;
    private int classID;
    private int homeworkID;
    private int questionID;
    /**
     * The student is identified by studentID; studentName is carried alongside it for display.
     */
    private int studentID;
    private String studentName;
    /** 学生的订正答案 */
    private String studentAnswer;

    public int getAnswerID() {
        return answerID;
    }

    public int getClassID() {
        return classID;
    }

    public int getHomeworkID() {
        return homeworkID;
    }

    public int getQuestionID() {
        return questionID;
    }

    public String getStudentAnswer() {
        return studentAnswer;
    }

    public int getStudentID() {
        return studentID;
    }

    public String getStudentName() {
        return studentName;
    }

    public void setAnswerID(int answerID) {
        this.answerID = answerID;
    }

    public void setClassID(int classID) {
        this.classID = classID;
    }

    public void setHomeworkID(int homeworkID) {
        this.homeworkID = homeworkID;
    }

    public void setQuestionID(int questionID) {
        this.questionID = questionID;
    }

    public void setStudentAnswer(String studentAnswer) {
        this.studentAnswer = studentAnswer;
    }

    public void setStudentID(int studentID) {
        this.studentID = studentID;
    }

    public void setStudentName(String studentName) {
        this.studentName = studentName;
    }
}
