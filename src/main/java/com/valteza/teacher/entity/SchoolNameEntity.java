/*
 * Serializable school under a region, which a picker shows by name through PickerViewTextProvider.
 */
package com.valteza.teacher.entity;

import b.a.b.PickerViewTextProvider;

import java.io.Serializable;

/** 地区下的学校
 */
public class SchoolNameEntity implements PickerViewTextProvider, Serializable {
    private static final long serialVersionUID = -4433280916715503960L;

    /**
     * The ID is not part of the picker text, so two schools with the same name look identical in
     * the picker.
     */
    private int schoolID;
    private String schoolName;

    public int getSchoolID() {
        return schoolID;
    }

    public String getSchoolName() {
        return schoolName;
    }

    /**
     * The picker shows the school name.
     */
    @Override
    public String getPickerViewText() {
        return schoolName;
    }

    public void setSchoolID(int schoolID) {
        this.schoolID = schoolID;
    }

    public void setSchoolName(String schoolName) {
        this.schoolName = schoolName;
    }
}
