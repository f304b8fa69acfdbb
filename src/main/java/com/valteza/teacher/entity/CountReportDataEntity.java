/*
 * Serializable record of one student's proficiency on one knowledge point, holding the current
 * value and the previous one. compareTo sorts records by proficiency from high to low. As with the
 * other entities, each field also has a shortened setter that writes the same field as its
 * full-name setter.
 */
package com.valteza.teacher.entity;

import java.io.Serializable;

/**
 * 类名：CountReportDataEntity
 * 包名：com.valteza.teacher.entity
 * 简述：学情诊断学生知识点数据实体类
 **/
public class CountReportDataEntity implements Serializable, Comparable<CountReportDataEntity> {
    /**
     * Fixed id that keeps serialized instances compatible while the fields stay the same.
     */
    private static final long serialVersionUID = -5593099584518997741L;
    /**
     * 学生ID
     */
    private int studentId;
    /**
     * 学生姓名
     */
    private String studentName;
    /**
     * 当前知识点熟练度
     */
    private double proficiency;
    /**
     * 前一次知识点熟练度
     */
    private double proficiencyOld;

    /**
     * 知识点ID
     */
    private int knowledgeID;
    /**
     * 知识点名称
     */
    private String knowledgeName;

    public int getStudentId() {
        return studentId;
    }

    public String getStudentName() {
        return studentName;
    }

    public double getProficiency() {
        return proficiency;
    }

    public double getProficiencyOld() {
        return proficiencyOld;
    }

    public int getKnowledgeID() {
        return knowledgeID;
    }

    public String getKnowledgeName() {
        return knowledgeName;
    }

    public void setStudentId(int studentId) {
        this.studentId = studentId;
    }

    public void setStudentName(String studentName) {
        this.studentName = studentName;
    }

    public void setProficiency(double proficiency) {
        this.proficiency = proficiency;
    }

    public void setProficiencyOld(double proficiencyOld) {
        this.proficiencyOld = proficiencyOld;
    }

    public void setKnowledgeID(int knowledgeID) {
        this.knowledgeID = knowledgeID;
    }

    public void setKnowledgeName(String knowledgeName) {
        this.knowledgeName = knowledgeName;
    }

    @Override
    public int compareTo(CountReportDataEntity another) {
        // Higher proficiency sorts first. When proficiencies are equal, higher proficiencyOld
        // sorts first, and the result is 0 only when both values match. For example, (0.8, 0.5)
        // against (0.6, 0.9) gives -1, so the first record goes first. (0.7, 0.4) against (0.7,
        // 0.6) gives 1, so the second goes first.
        int result = (this.proficiency == another.getProficiency()) ? (this.proficiencyOld == another.getProficiencyOld()) ? 0 : (this
                .proficiencyOld > another.getProficiencyOld()) ? -1 : 1 : (this.proficiency > another.getProficiency()) ? -1 : 1;
        return result;
    }

    /**
     * setkI, setkN, setsI, setsN, setP and setPO write the same fields as the full-name setters.
     */
    public void setkI(int kI) {
        this.knowledgeID = kI;
    }

    public void setkN(String kN) {
        this.knowledgeName = kN;
    }

    public void setsI(int sI) {
        this.studentId = sI;
    }

    public void setsN(String sN) {

        this.studentName = sN;
    }

    public void setP(double p) {
        this.proficiency = p;
    }

    public void setPO(double pO) {
        this.proficiencyOld = pO;
    }
}
