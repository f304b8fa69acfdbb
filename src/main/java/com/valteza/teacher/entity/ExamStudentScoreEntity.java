/*
 * Holds one student's result in an exam analysis: total score, rank, a status code and the
 * student's ID and name. allScore and rownum each have a String companion, allScoreTitle and
 * rownumTitle, which are set separately, so the numeric and text forms can differ if only one of
 * them is updated.
 */
package com.valteza.teacher.entity;

import java.io.Serializable;

/**
 *
 * 说明:
 *   考试成绩分析
 */
public class ExamStudentScoreEntity implements Serializable {
    private static final long serialVersionUID = 88659755546565313L;
    //总分
    private double allScore;
    //排名
    private int rownum;
    //排名name
    private String rownumTitle;
    //状态
    private int status;
    //用户ID
    private int studentID;
    //用户的真实姓名
    private String studentName;
    private String allScoreTitle;

    public double getAllScore() {
        return allScore;
    }

    public String getAllScoreTitle() {
        return allScoreTitle;
    }

    public int getRownum() {
        return rownum;
    }

    public String getRownumTitle() {
        return rownumTitle;
    }

    /**
     * status is a bare int; this class defines no codes for it and checks none.
     */
    public int getStatus() {
        return status;
    }

    public int getStudentID() {
        return studentID;
    }

    public String getStudentName() {
        return studentName;
    }

    public void setAllScore(double allScore) {
        this.allScore = allScore;
    }

    public void setAllScoreTitle(String allScoreTitle) {
        this.allScoreTitle = allScoreTitle;
    }

    public void setRownum(int rownum) {
        this.rownum = rownum;
    }

    public void setRownumTitle(String rownumTitle) {
        this.rownumTitle = rownumTitle;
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
}
