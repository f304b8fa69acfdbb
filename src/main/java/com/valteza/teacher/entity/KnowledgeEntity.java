/*
 * Holds one knowledge point's right and total answer counts together with a right rate, and gives
 * it a natural order by that rate so that sorting puts the highest rate first.
 */
package com.valteza.teacher.entity;

import java.io.Serializable;

/**
 * 说明:
 *   知识点
 */
public class KnowledgeEntity implements Serializable,Comparable<KnowledgeEntity> {

    private static final long serialVersionUID = 9129627578703831268L;
    //知识点
    private int knowledgeID;
    //知识点name
    private String knowledgeName;
    //正确
    private int rightCount;
    //正确率
    private float rightRate;
    //总数
    private int totalCount;


    public int getKnowledgeID() {
        return knowledgeID;
    }

    public String getKnowledgeName() {
        return knowledgeName;
    }

    public int getRightCount() {
        return rightCount;
    }

    public float getRightRate() {
        return rightRate;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public void setKnowledgeID(int knowledgeID) {
        this.knowledgeID = knowledgeID;
    }

    public void setKnowledgeName(String knowledgeName) {
        this.knowledgeName = knowledgeName;
    }

    public void setRightCount(int rightCount) {
        this.rightCount = rightCount;
    }

    public void setRightRate(float rightRate) {
        this.rightRate = rightRate;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    @Override
    public int compareTo(KnowledgeEntity another) {
        // Orders by rightRate, highest first: 0.9 against 0.5 returns -1, so 0.9 sorts ahead, and
        // equal rates return 0, leaving their order to the sort. rightRate is taken as set and is
        // never computed here from rightCount and totalCount.
        if (rightRate == another.getRightRate()) {
            return 0;
        } else if (rightRate > another.getRightRate()) {
            return -1;
        } else {
            return 1;
        }
    }
}
