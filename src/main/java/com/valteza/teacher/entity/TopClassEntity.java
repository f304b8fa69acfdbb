/*
 * A plain bean for one class in a ranking: id, name, rank position and average score, with getters
 * and setters and no other logic.
 */
package com.valteza.teacher.entity;

public class TopClassEntity {
    private int classID;
    private String className;
    private int ranking;
    /**
     * Kept as a float, so the average keeps its fractional part at single precision.
     */
    private float everageScore;

    public int getClassID() {
        return classID;
    }

    public void setClassID(int classID) {
        this.classID = classID;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public int getRanking() {
        return ranking;
    }

    public void setRanking(int ranking) {
        this.ranking = ranking;
    }

    public float getEverageScore() {

        return everageScore;
    }

    public void setEverageScore(float everageScore) {
        this.everageScore = everageScore;
    }
}
