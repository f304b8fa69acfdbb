/*
 * Serializable carrier for one time range's knowledge-point analysis: a title, a scope string, a
 * weight kept as a String, and a list of NewKnowledgeEntity. It has only getters and setters.
 */
package com.valteza.teacher.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 类名：ClassKnowledgeAnalysis
 * 包名：com.valteza.teacher.entity
 * 简述：知识点分析数据模型(各年级整体)
 */
public class ClassKnowledgeAnalysis implements Serializable {
    /**
     * Fixed id that keeps serialized instances compatible while the fields stay the same.
     */
    private static final long serialVersionUID = 3364688654084626631L;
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
     * 分析数据
     */
    private List<NewKnowledgeEntity> knowledgeAnalisisDataList;

    /**
     * Returns the stored list itself rather than a copy, so changes made by callers show up in
     * this object; it is null until set.
     */
    public List<NewKnowledgeEntity> getKnowledgeAnalisisDataList() {
        return knowledgeAnalisisDataList;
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

    public void setKnowledgeAnalisisDataList(List<NewKnowledgeEntity> knowledgeAnalisisDataList) {
        this.knowledgeAnalisisDataList = knowledgeAnalisisDataList;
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
}
