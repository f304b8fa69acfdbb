/*
 * Carries per-question score statistics for an exam as plain serializable fields: the class
 * average, highest, lowest and total score, the counts of full-score and zero-score students, the
 * question's ID and a rate kept as text. Nothing is computed here. Every value arrives through a
 * setter and leaves unchanged through its getter.
 */
package com.valteza.teacher.entity;

import java.io.Serializable;

/**
 * 说明:
 * 试题平均得分
 */
public class ExamQuestionScoreEntity implements Serializable {

    /**
     * Fixed serialization version; changing it makes previously serialized instances of this class
     * fail to deserialize.
     */
    private static final long serialVersionUID = 88659763846565313L;
    //班级平均分
    private double allScore;
    //满分人数
    private int fullScoreCount;
    //得分率
    private String getTotalRate;
    //最高分
    private double maxScore;
    //最低分
    private double minScore;
    //index
    private int myIndex;
    //试题ID
    private int questionID;
    //总分
    private double totalAllScore;
    //零分人数
    private int zoreScoreCount;


    public double getAllScore() {
        return allScore;
    }

    public int getFullScoreCount() {
        return fullScoreCount;
    }

    /**
     * The accessor pair is named getGetTotalRate and setGetTotalRate because the field itself is
     * called getTotalRate; the rate is a String, so its format is whatever the setter received.
     */
    public String getGetTotalRate() {
        return getTotalRate;
    }

    public double getMaxScore() {
        return maxScore;
    }

    public double getMinScore() {
        return minScore;
    }

    /**
     * myIndex is only stored; nothing in this class orders or checks it.
     */
    public int getMyIndex() {
        return myIndex;
    }

    public int getQuestionID() {
        return questionID;
    }

    public double getTotalAllScore() {
        return totalAllScore;
    }

    public int getZoreScoreCount() {
        return zoreScoreCount;
    }

    public void setAllScore(double allScore) {
        this.allScore = allScore;
    }

    public void setFullScoreCount(int fullScoreCount) {
        this.fullScoreCount = fullScoreCount;
    }

    public void setGetTotalRate(String getTotalRate) {
        this.getTotalRate = getTotalRate;
    }

    public void setMaxScore(double maxScore) {
        this.maxScore = maxScore;
    }

    public void setMinScore(double minScore) {
        this.minScore = minScore;
    }

    public void setMyIndex(int myIndex) {
        this.myIndex = myIndex;
    }

    public void setQuestionID(int questionID) {
        this.questionID = questionID;
    }

    public void setTotalAllScore(double totalAllScore) {
        this.totalAllScore = totalAllScore;
    }

    public void setZoreScoreCount(int zoreScoreCount) {
        this.zoreScoreCount = zoreScoreCount;
    }
}
