/*
 * Serializable exam-paper year made of an ID and a display name, filled either by the two-argument
 * constructor or by the setters.
 */
package com.valteza.teacher.entity;

import java.io.Serializable;

/**
 * 试卷年份
 */
public class YearEntity implements Serializable {
    private static final long serialVersionUID = 7391460829534417730L;

    private int yearID;
    private String name;

    public YearEntity() {
    }

    public YearEntity(int yearID, String name) {
        this.yearID = yearID;
        this.name = name;
    }

    public int getYearID() {
        return yearID;
    }

    public String getName() {
        return name;
    }

    public void setYearID(int yearID) {
        this.yearID = yearID;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Returns only the name, so anything that renders this object through toString shows the year
     * label, or null when no name was set.
     */
    @Override
    public String toString() {
        return name;
    }
}
