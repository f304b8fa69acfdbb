/*
 * Serializable carrier for one time range's per-student analysis: a title, a scope string, a
 * weight kept as a String, and a list of NewStudentKnowledgeEntity. It has only getters and
 * setters.
 */
package com.valteza.teacher.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 类名：ClassStudentsAnalysis
 * 包名：com.valteza.teacher.entity
 * 简述：知识点分析-各项内容实体类
 */
public class ClassStudentsAnalysis implements Serializable {
    /**
     * Fixed id that keeps serialized instances compatible while the fields stay the same.
     */
    private static final long serialVersionUID = 9102059300344990171L;
    /**
     * 时间域title
     */
    private String timeTitle;
    /**
     * 时间域
     */
    private String timeScope;
    /**
     * 权重
     */
    private String weight;
    /**
     * 知识点信息
     */
    private List<NewStudentKnowledgeEntity> studentAnalisisDataList;

    /**
     * Returns the stored list itself rather than a copy, so changes made by callers affect this
     * object; it is null until set.
     */
    public List<NewStudentKnowledgeEntity> getStudentAnalisisDataList() {
        return studentAnalisisDataList;
    }

    public void setTimeScope(String timeScope) {
        this.timeScope = timeScope;
    }

    public void setTimeTitle(String timeTitle) {
        this.timeTitle = timeTitle;
    }

    public void setWeight(String weight) {
        this.weight = weight;
    }

    public void setStudentAnalisisDataList(List<NewStudentKnowledgeEntity> studentAnalisisDataList) {
        this.studentAnalisisDataList = studentAnalisisDataList;
    }


    public String getTimeScope() {
        return timeScope;
    }

    public String getTimeTitle() {
        return timeTitle;
    }

    public String getWeight() {
        return weight;
    }
}
