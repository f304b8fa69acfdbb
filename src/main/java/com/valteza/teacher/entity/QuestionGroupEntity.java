/*
 * Represents a named group of questions owned by a teacher. It carries both the question objects
 * and a separate list of their IDs, plus share state, difficulty and the last update time. The two
 * lists are set independently, so nothing keeps questionIDList matching questionList. Groups sort
 * by updateTime with the most recently updated first, and toString yields the group name for
 * display.
 */
package com.valteza.teacher.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 题目组
 *
 */

public class QuestionGroupEntity implements Serializable, Comparable<QuestionGroupEntity> {

    private static final long serialVersionUID = -8267336680210122537L;

    private int difficulty;
    private int questionGroupID;// 题目组ID
    private String questionGroupName;// 题目组名称
    /**
     * Integer IDs are kept apart from questionList, so either may be null or empty while the other
     * is filled.
     */
    private List<Integer> questionIDList;
    private List<QuestionsEntity> questionList;// 试题列表
    private int share;// 共享状态
    private int teacherID;// 创建人ID
    private String teacherName;// 创建人名称
    private long updateTime;// 更新时间

    public int getDifficulty() {
        return difficulty;
    }

    public int getQuestionGroupID() {
        return this.questionGroupID;
    }

    public String getQuestionGroupName() {
        return this.questionGroupName;
    }

    public List<Integer> getQuestionIDList() {
        return questionIDList;
    }

    public List<QuestionsEntity> getQuestionList() {
        return this.questionList;
    }

    public int getShare() {
        return this.share;
    }

    public int getTeacherID() {
        return this.teacherID;
    }

    public String getTeacherName() {
        return this.teacherName;
    }

    public long getUpdateTime() {
        return this.updateTime;
    }

    public void setDifficulty(int difficulty) {
        this.difficulty = difficulty;
    }

    public void setQuestionGroupID(int questionGroupID) {
        this.questionGroupID = questionGroupID;
    }

    public void setQuestionGroupName(String questionGroupName) {
        this.questionGroupName = questionGroupName;
    }

    public void setQuestionIDList(List<Integer> questionIDList) {
        this.questionIDList = questionIDList;
    }

    public void setQuestionList(List<QuestionsEntity> questionList) {
        this.questionList = questionList;
    }

    public void setShare(int share) {
        this.share = share;
    }

    public void setTeacherID(int teacherID) {
        this.teacherID = teacherID;
    }

    public void setTeacherName(String teacherName) {
        this.teacherName = teacherName;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    @Override
    public String toString() {
        return this.questionGroupName;
    }

    /**
     * Subtracts this group's time from the other's, so a later updateTime sorts earlier. With this
     * group at 100 and another at 300, the result is 200, which places this group after the other.
     * Equal times give 0.
     */
    @Override
    public int compareTo(QuestionGroupEntity another) {
        return (int) (another.updateTime - getUpdateTime());
    }
}
