/*
 * One group of questions that share a teaching-aid name, with a count and the question list;
 * unlike most entities here it is not Serializable.
 */
package com.valteza.teacher.entity;

import java.util.List;

/**
 * 按教辅名称分组的试题
 */
public class GroupingQuestionEntity {
    /** 教辅名称 */
    private String teachingName;
    /** 本组题数 */
    private int totalNum;
    private List<QuestionsEntity> questionList;

    public List<QuestionsEntity> getQuestionList() {
        return questionList;
    }

    public String getTeachingName() {
        return teachingName;
    }

    /**
     * totalNum is stored on its own; nothing keeps it equal to the size of questionList.
     */
    public int getTotalNum() {
        return totalNum;
    }

    public void setQuestionList(List<QuestionsEntity> questionList) {
        this.questionList = questionList;
    }

    public void setTeachingName(String teachingName) {
        this.teachingName = teachingName;
    }

    public void setTotalNum(int totalNum) {
        this.totalNum = totalNum;
    }
}
