/*
 * Serializable analysis data for a class over one time scope, pairing first-level knowledge point
 * results with the classes they are compared against.
 */
package com.valteza.teacher.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 类名：CountKnowledgeDataModel
 * 包名：com.valteza.teacher.entity
 * 简述：班级知识点分析数据(一个时间域)
 **/
public class CountKnowledgeDataModel implements Serializable {
    private static final long serialVersionUID = -6026409551914352805L;
    /**
     * 时间域
     */
    private String timeScope;
    /**
     * 一级知识点信息
     */
    private List<CountKnowledgeEntity> data;
    /**
     * 对比的班级
     */
    private List<ClassEntity> classList;

    public List<CountKnowledgeEntity> getData() {
        return data;
    }

    public String getTimeScope() {
        return timeScope;
    }

    /**
     * classList can be set but has no getter in this class, so only serialization or reflection
     * reads it back.
     */
    public void setClassList(List<ClassEntity> classList) {
        this.classList = classList;
    }

    public void setData(List<CountKnowledgeEntity> data) {
        this.data = data;
    }

    public void setTimeScope(String timeScope) {
        this.timeScope = timeScope;
    }
}
