/*
 * Groups CountReportDataEntity records into four lists: knowledge points mastered best, points
 * still to work on, points rising fastest, and points falling. Nothing here fills, sorts or checks
 * the lists, so whoever builds the object decides what each list holds. Unlike its entries, this
 * class does not implement Serializable.
 */
package com.valteza.teacher.entity;

import java.util.List;

/**
 * 类名：CountReportDataModel
 * 包名：com.valteza.teacher.entity
 * 简述：学生达成知识点信息分类展示实体类
 **/
public class CountReportDataModel {
    /**
     * 我最掌握的知识点
     */
    private List<CountReportDataEntity> skilledList;
    /**
     * 我要努力的知识点
     */
    private List<CountReportDataEntity> notskilledList;
    /**
     * 我进步最快的知识点
     */
    private List<CountReportDataEntity> ascendFastList;
    /**
     * 我退步的知识点
     */
    private List<CountReportDataEntity> descendFastList;

    /**
     * Returns the stored list itself, with no copy; each list is null until its setter is called.
     */
    public List<CountReportDataEntity> getAscendFastList() {
        return ascendFastList;
    }

    public List<CountReportDataEntity> getDescendFastList() {
        return descendFastList;
    }

    public List<CountReportDataEntity> getNotskilledList() {
        return notskilledList;
    }

    public List<CountReportDataEntity> getSkilledList() {
        return skilledList;
    }

    public void setAscendFastList(List<CountReportDataEntity> ascendFastList) {
        this.ascendFastList = ascendFastList;
    }

    public void setDescendFastList(List<CountReportDataEntity> descendFastList) {
        this.descendFastList = descendFastList;
    }

    public void setNotskilledList(List<CountReportDataEntity> notskilledList) {
        this.notskilledList = notskilledList;
    }

    public void setSkilledList(List<CountReportDataEntity> skilledList) {
        this.skilledList = skilledList;
    }
}
