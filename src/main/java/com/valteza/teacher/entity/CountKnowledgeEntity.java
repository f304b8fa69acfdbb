/*
 * Serializable node of a knowledge-point tree: an id, a name, three child lists of the same type,
 * an average grade and a list of proficiency values. Each field has a setter with the full name
 * and a second, shortened setter that writes the same field. Input using either naming therefore
 * fills the same object, and when both setters are called the later call wins.
 */
package com.valteza.teacher.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 类名：CountKnowledgeEntity
 * 包名：com.valteza.teacher.entity
 * 简述：知识点信息实体类
 **/
public class CountKnowledgeEntity implements Serializable {
    private static final long serialVersionUID = -3393983059119377864L;
    /**
     * 全局知识点id
     */
    private int knowledgeID;

    /**
     * 全局知识点名称
     */
    private String knowledgeName;

    /**
     * 各级知识点
     */
    private List<CountKnowledgeEntity> level1;
    private List<CountKnowledgeEntity> level2;
    private List<CountKnowledgeEntity> level3;

    /**
     * 平均熟练度
     */
    private double pGrade;

    /**
     * 知识点熟练度
     */
    private List<Double> proficiency;

    public int getKnowledgeID() {
        return knowledgeID;
    }

    public String getKnowledgeName() {
        return knowledgeName;
    }

    public List<CountKnowledgeEntity> getLevel1() {
        return level1;
    }

    public List<CountKnowledgeEntity> getLevel2() {
        return level2;
    }

    public List<CountKnowledgeEntity> getLevel3() {
        return level3;
    }

    public List<Double> getProficiency() {
        return proficiency;
    }

    /**
     * With the field pGrade, the bean accessors are getpGrade and setpGrade; setpG writes the same
     * field.
     */
    public double getpGrade() {
        return pGrade;
    }

    public void setKnowledgeID(int knowledgeID) {
        this.knowledgeID = knowledgeID;
    }

    public void setKnowledgeName(String knowledgeName) {
        this.knowledgeName = knowledgeName;
    }

    /**
     * setL1, setL2 and setL3 write the same fields as setLevel1, setLevel2 and setLevel3.
     */
    public void setL1(List<CountKnowledgeEntity> l1) {
        this.level1 = l1;
    }

    public void setL2(List<CountKnowledgeEntity> l2) {
        this.level2 = l2;
    }

    public void setL3(List<CountKnowledgeEntity> l3) {
        this.level3 = l3;
    }

    public void setLevel1(List<CountKnowledgeEntity> level1) {
        this.level1 = level1;
    }

    public void setLevel2(List<CountKnowledgeEntity> level2) {
        this.level2 = level2;
    }

    public void setLevel3(List<CountKnowledgeEntity> level3) {
        this.level3 = level3;
    }

    public void setProficiency(List<Double> proficiency) {
        this.proficiency = proficiency;
    }

    /**
     * Writes proficiency, the same field setProficiency writes.
     */
    public void setPs(List<Double> ps) {
        this.proficiency = ps;
    }

    /**
     * setkI and setkN write knowledgeID and knowledgeName, the same fields as their full-name
     * setters.
     */
    public void setkI(int kI) {
        this.knowledgeID = kI;
    }

    public void setkN(String kN) {
        this.knowledgeName = kN;
    }

    public void setpG(double pG) {
        this.pGrade = pG;
    }

    public void setpGrade(double pGrade) {
        this.pGrade = pGrade;
    }
}
