/*
 * Serializable class member holding identity, contact details, group, VIP flag and wrong-question
 * correction figures.
 */
package com.valteza.teacher.entity;

import java.io.Serializable;

/**
 * 类名：StudentEntity
 * 包名：com.valteza.teacher.entity
 * 简述：班级学生
 **/
public class StudentEntity implements Serializable {
    private static final long serialVersionUID = -6720961470152306114L;
    /**
     * 学生ID
     */
    private int studentID;
    /**
     * 学生姓名
     */
    private String studentName;
    /**
     * 账号用户名
     */
    private String userName;
    /**
     * 手机号
     */
    private String mobile;
    /**
     * 分组: 0 A组, 1 B组, 2 C组
     */
    private int groupID;
    /**
     * 是否VIP: 0不是
     */
    private int studentVIP;
    /**
     * 错题本中待订正的数量
     */
    private int notCorrectedCount;
    /**
     * 本月错题订正率, 负数表示本月无错题
     */
    private double correctedRate;

    /**
     * Numbers default to 0 here, so a student built this way is in group A and is not a VIP.
     */
    public StudentEntity() {
    }

    /**
     * The name is also copied into userName, so both read the same until setUserName changes one.
     */
    public StudentEntity(int studentID, String studentName) {
        this.studentID = studentID;
        this.studentName = studentName;
        this.userName = studentName;
    }

    /**
     * A negative value means there were no wrong questions this month, so test the sign before
     * showing it as a percentage.
     */
    public double getCorrectedRate() {
        return correctedRate;
    }

    public int getGroupID() {
        return groupID;
    }

    public String getMobile() {
        return mobile;
    }

    /**
     * The count of questions still waiting for correction, kept separately from correctedRate.
     */
    public int getNotCorrectedCount() {
        return notCorrectedCount;
    }

    public int getStudentID() {
        return studentID;
    }

    public String getStudentName() {
        return studentName;
    }

    public int getStudentVIP() {
        return studentVIP;
    }

    public String getUserName() {
        return userName;
    }

    public void setCorrectedRate(double correctedRate) {
        this.correctedRate = correctedRate;
    }

    public void setGroupID(int groupID) {
        this.groupID = groupID;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setNotCorrectedCount(int notCorrectedCount) {
        this.notCorrectedCount = notCorrectedCount;
    }

    public void setStudentID(int studentID) {
        this.studentID = studentID;
    }

    public void setStudentName(String studentName) {
        this.studentName = studentName;
    }

    public void setStudentVIP(int studentVIP) {
        this.studentVIP = studentVIP;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
