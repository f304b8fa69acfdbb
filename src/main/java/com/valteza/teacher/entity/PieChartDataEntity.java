/*
 * Holds one slice of pie-chart data: a type code, its count and its proportion, with plain
 * accessors.
 */
package com.valteza.teacher.entity;

/**
 * 饼状图的数据实体类
 *
 */

public class PieChartDataEntity {
    private int count;// 个数
    /**
     * A boxed Float, so it can be null; unboxing a null into a float throws a
     * NullPointerException.
     */
    private Float proportion;// 百分比
    private int type;// 类型

    public int getCount() {
        return this.count;
    }

    public Float getProportion() {
        return this.proportion;
    }

    public int getType() {
        return this.type;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setProportion(Float proportion) {
        this.proportion = proportion;
    }

    public void setType(int type) {
        this.type = type;
    }

}
