/*
 * Holds a knowledge point with its current and previous proficiency, plus three lists of nested
 * knowledge points. Sorting uses compareTo: descending by proficiency, with ties broken by
 * descending previous proficiency. The short-named setters write the same fields as the long-named
 * ones.
 */
package com.valteza.teacher.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 知识点实体类
 */

public class NewKnowledgeEntity implements Serializable, Comparable<NewKnowledgeEntity> {
    private static final long serialVersionUID = 8235173907821461693L;

    private int knowledgeID;
    private String knowledgeName;
    private double proficiency;//掌握水平
    private double proficiencyOld;//掌握水平
    /**
     * Child knowledge points, one list for each of three levels; a list stays null until one of
     * its two setters is called.
     */
    private List<NewKnowledgeEntity> Level1List;
    private List<NewKnowledgeEntity> Level2List;
    private List<NewKnowledgeEntity> Level3List;

    @Override
    public int compareTo(NewKnowledgeEntity entity) {
        // Example: A(0.8, 0.5) against B(0.8, 0.6) has equal proficiency, and A's lower previous
        // value returns 1, so B sorts first. A(0.9, x) against B(0.7, y) returns -1, so A sorts
        // first.
        if (this.proficiency == entity.getProficiency()) {
            if (this.proficiencyOld == entity.getProficiencyOld()) {
                // Both values are equal, so the two entries tie and a stable sort keeps their
                // input order.
                return 0;
            } else {
                return this.proficiencyOld > entity.getProficiencyOld() ? -1 : 1;
            }

        } else {
            return this.proficiency > entity.getProficiency() ? -1 : 1;
        }
    }

    public int getKnowledgeID() {
        return knowledgeID;
    }

    public String getKnowledgeName() {
        return knowledgeName;
    }

    public List<NewKnowledgeEntity> getLevel1List() {
        return Level1List;
    }

    public List<NewKnowledgeEntity> getLevel2List() {
        return Level2List;
    }

    public List<NewKnowledgeEntity> getLevel3List() {
        return Level3List;
    }

    public double getProficiency() {
        return proficiency;
    }

    public double getProficiencyOld() {
        return proficiencyOld;
    }

    public void setKnowledgeID(int knowledgeID) {
        this.knowledgeID = knowledgeID;
    }

    /**
     * Same effect as setKnowledgeID.
     */
    public void setkI(int kI) {
        this.knowledgeID = kI;
    }

    public void setKnowledgeName(String knowledgeName) {
        this.knowledgeName = knowledgeName;
    }

    public void setkN(String kN) {
        this.knowledgeName = kN;
    }

    public void setLevel1List(List<NewKnowledgeEntity> level1List) {
        Level1List = level1List;
    }

    public void setLevel2List(List<NewKnowledgeEntity> level2List) {
        Level2List = level2List;
    }

    public void setLevel3List(List<NewKnowledgeEntity> level3List) {
        Level3List = level3List;
    }

    /**
     * setL1, setL2 and setL3 replace the same lists as setLevel1List, setLevel2List and
     * setLevel3List.
     */
    public void setL1(List<NewKnowledgeEntity> level1List) {
        Level1List = level1List;
    }

    public void setL2(List<NewKnowledgeEntity> level2List) {
        Level2List = level2List;
    }

    public void setL3(List<NewKnowledgeEntity> level3List) {
        Level3List = level3List;
    }

    public void setProficiency(double proficiency) {
        this.proficiency = proficiency;
    }

    public void setP(double p) {
        this.proficiency = p;
    }

    public void setProficiencyOld(double proficiencyOld) {
        this.proficiencyOld = proficiencyOld;
    }

    public void setpO(double pO) {
        this.proficiencyOld = pO;
    }
}
