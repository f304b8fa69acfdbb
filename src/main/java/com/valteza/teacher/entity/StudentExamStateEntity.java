/*
 * Serializable exam status of one student, with score, place and performance band.
 */
package com.valteza.teacher.entity;

import java.io.Serializable;

/**
 * 类名：StudentExamStateEntity
 * 包名：com.valteza.teacher.entity
 * 简述：学生的考试状态和成绩
 **/
public class StudentExamStateEntity implements Serializable {
    private static final long serialVersionUID = -2112946416339802650L;

    private int studentID;
    private String studentName;
    /**
     * 1未提交, 2未批改, 3已批改
     */
    private int status;
    /**
     * 考试得分
     */
    private double examScore;
    /**
     * 名次
     */
    private int ranking;
    /**
     * 成绩档次: 1好, 2中, 3差
     */
    private int studentRanking;

    /**
     * The score is a double, so the caller decides the rounding for display.
     */
    public double getExamScore() {
        return examScore;
    }

    /**
     * ranking is the student's place number, while studentRanking is the band from 1 to 3; the two
     * are easy to confuse.
     */
    public int getRanking() {
        return ranking;
    }

    public int getStatus() {
        return status;
    }

    public int getStudentID() {
        return studentID;
    }

    public String getStudentName() {
        return studentName;
    }

    public int getStudentRanking() {
        return studentRanking;
    }

    public void setExamScore(double examScore) {
        this.examScore = examScore;
    }

    public void setRanking(int ranking) {
        this.ranking = ranking;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setStudentID(int studentID) {
        this.studentID = studentID;
    }

    public void setStudentName(String studentName) {
        this.studentName = studentName;
    }

    public void setStudentRanking(int studentRanking) {
        this.studentRanking = studentRanking;
    }
}
