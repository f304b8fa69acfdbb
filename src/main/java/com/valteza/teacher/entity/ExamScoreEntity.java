/*
 * Describes one score band of an exam paper: the scores from startScore to endScore, the band's
 * name, and how many people fall in it, with countTitle as a text label for that count. The values
 * are only stored, and nothing checks that startScore lies below endScore.
 */
package com.valteza.teacher.entity;

import java.io.Serializable;

/**
 * 说明:
 *  试卷--人数-成绩
 */
public class ExamScoreEntity implements Serializable {

    private static final long serialVersionUID = 88968755546565313L;

   //人数
   private int count;
    //人数name
    private  String countTitle;
    //结束分
    private  int endScore;
    //成绩名称 AA AB
    private  String scoreName;
    //起始分
    private  int startScore;


    public int getCount() {
        return count;
    }

    public String getCountTitle() {
        return countTitle;
    }

    public int getEndScore() {
        return endScore;
    }

    public String getScoreName() {
        return scoreName;
    }

    public int getStartScore() {
        return startScore;
    }

    /**
     * count is not derived from the band bounds; it is whatever the caller sets.
     */
    public void setCount(int count) {
        this.count = count;
    }

    public void setCountTitle(String countTitle) {
        this.countTitle = countTitle;
    }

    public void setEndScore(int endScore) {
        this.endScore = endScore;
    }

    public void setScoreName(String scoreName) {
        this.scoreName = scoreName;
    }

    public void setStartScore(int startScore) {
        this.startScore = startScore;
    }
}
