/*
 * Serializable record of a clicked student item. It holds two position values, a student ID and a
 * question ID, all kept as Strings, so any numeric use needs parsing by the caller.
 */
package com.valteza.teacher.entity;

import java.io.Serializable;

/**
 * 类名：ClickStudentItemDataModel
 * 包名：com.valteza.teacher.entity
 * 简述：未查看结果学生对应点击跳转掉小题原卷批改的点击条目实体类
 */
public class ClickStudentItemDataModel implements Serializable{
    private static final long serialVersionUID = 6091441933978215102L;
    /**
     * 当前栏目position
     */
    private String Index;
    /**
     * 一级目录position
     */
    private String childIndex;
    /**
     * Like the positions, these ids are Strings and nothing here checks them.
     */
    private String noCheckStudentID;
    private String questionID;

    public String getChildIndex() {
        return childIndex;
    }

    /**
     * The field is named Index with a capital letter, but the accessors getIndex and setIndex give
     * a bean property named index.
     */
    public String getIndex() {
        return Index;
    }

    public String getNoCheckStudentID() {
        return noCheckStudentID;
    }

    public String getQuestionID() {
        return questionID;
    }

    public void setChildIndex(String childIndex) {
        this.childIndex = childIndex;
    }

    public void setIndex(String index) {
        Index = index;
    }

    public void setNoCheckStudentID(String noCheckStudentID) {
        this.noCheckStudentID = noCheckStudentID;
    }

    public void setQuestionID(String questionID) {
        this.questionID = questionID;
    }
}
