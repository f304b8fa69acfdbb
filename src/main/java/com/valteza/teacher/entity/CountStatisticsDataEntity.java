/*
 * Serializable statistics card for a class: the kind of card, its label, this class's value
 * against the highest and average values, and for hint cards a link.
 */
package com.valteza.teacher.entity;

import java.io.Serializable;

/**
 * 类名：CountStatisticsDataEntity
 * 包名：com.valteza.teacher.entity
 * 简述：班级教学统计数据卡片
 **/
public class CountStatisticsDataEntity implements Serializable {
    private static final long serialVersionUID = 5571740236906352190L;
    /**
     * 卡片类型: 1掌握率, 2提升次数, 3观看次数, 99提示
     */
    private int type;
    /**
     * 数据名称
     */
    private String dataName;
    /**
     * 本班数据, 负数表示无数据
     */
    private int data;
    /**
     * 最高数据
     */
    private int maxData;
    /**
     * 平均数据
     */
    private int averageData;
    /**
     * 提示卡片的链接
     */
    private String url;

    public int getAverageData() {
        return averageData;
    }

    /**
     * A negative value means no data, so check the sign before comparing it with maxData or
     * averageData or drawing a bar.
     */
    public int getData() {
        return data;
    }

    public String getDataName() {
        return dataName;
    }

    public int getMaxData() {
        return maxData;
    }

    /**
     * A card of type 99 is a hint rather than a figure, so its url matters and its numbers may
     * not.
     */
    public int getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    public void setAverageData(int averageData) {
        this.averageData = averageData;
    }

    public void setData(int data) {
        this.data = data;
    }

    public void setDataName(String dataName) {
        this.dataName = dataName;
    }

    public void setMaxData(int maxData) {
        this.maxData = maxData;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
