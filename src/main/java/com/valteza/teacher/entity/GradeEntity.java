/*
 * Serializable grade with an ID and a name, which sorts by ID and prints as its name.
 */
package com.valteza.teacher.entity;

import java.io.Serializable;

/**
 * 年级实体类
 */
public class GradeEntity implements Serializable, Comparable<GradeEntity> {
    private static final long serialVersionUID = -5239154800318476521L;

    /** 年级ID */
    private int gradeID;
    /** 年级名称 */
    private String gradeName;

    public GradeEntity() {
    }

    public GradeEntity(int gradeID, String gradeName) {
        this.gradeID = gradeID;
        this.gradeName = gradeName;
    }

    public int getGradeID() {
        return gradeID;
    }

    public String getGradeName() {
        return gradeName;
    }

    /** 同getGradeName */
    public String getName() {
        return gradeName;
    }

    public void setGradeID(int gradeID) {
        this.gradeID = gradeID;
    }

    public void setGradeName(String gradeName) {
        this.gradeName = gradeName;
    }

    @Override
    public String toString() {
        // Returns null when no name has been set.
        return gradeName;
    }

    /** 按年级ID升序 */
    @Override
    public int compareTo(GradeEntity another) {
        // Subtracts the IDs: grade 3 against grade 5 gives -2, so 3 sorts first, and equal IDs
        // give 0.
        return this.gradeID - another.getGradeID();
    }
}
