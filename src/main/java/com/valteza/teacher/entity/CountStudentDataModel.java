/*
 * Serializable per-time-range summary of a class: a title, a scope string, the class achievement
 * rate as a double, and a list of CountStudentEntity. It has only getters and setters.
 */
package com.valteza.teacher.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 类名：CountStudentDataModel
 * 包名：com.valteza.teacher.entity
 * 简述：班级学生分析数据(知识点)
 **/
public class CountStudentDataModel implements Serializable {
    /**
     * 时间域title
     */
    private String timeTitle;
    /**
     * 时间域
     */
    private String timeScope;
    /**
     * 班级知识点达成率
     */
    private double ceverage;
    /**
     * 知识点信息
     */
    private List<CountStudentEntity> studentAnalisisDataList;

    /**
     * Declared after the fields; its position does not affect serialization, only its value does.
     */
    private static final long serialVersionUID = 1363594198465671324L;

    /**
     * Returned exactly as set; no range is enforced, so whether it is a fraction or a percentage
     * depends on the data source.
     */
    public double getCeverage() {
        return ceverage;
    }

    public List<CountStudentEntity> getStudentAnalisisDataList() {
        return studentAnalisisDataList;
    }

    public String getTimeScope() {
        return timeScope;
    }

    public String getTimeTitle() {
        return timeTitle;
    }

    public void setCeverage(double ceverage) {
        this.ceverage = ceverage;
    }

    public void setStudentAnalisisDataList(List<CountStudentEntity> studentAnalisisDataList) {
        this.studentAnalisisDataList = studentAnalisisDataList;
    }

    public void setTimeScope(String timeScope) {
        this.timeScope = timeScope;
    }

    public void setTimeTitle(String timeTitle) {
        this.timeTitle = timeTitle;
    }
}
