/*
 * Serializable school with an ID, a name and an image, which prints as its name.
 */
package com.valteza.teacher.entity;

import java.io.Serializable;

/**
 * 学校实体类
 */
public class SchoolEntity implements Serializable {
    private static final long serialVersionUID = -7012345275003853311L;

    /** 学校ID */
    private int schoolID;
    /** 学校名称 */
    private String schoolName;
    /** 学校图片 */
    private String schoolImage;

    public int getSchoolID() {
        return schoolID;
    }

    public String getSchoolName() {
        return schoolName;
    }

    public String getSchoolImage() {
        return schoolImage;
    }

    public void setSchoolID(int schoolID) {
        this.schoolID = schoolID;
    }

    public void setSchoolName(String schoolName) {
        this.schoolName = schoolName;
    }

    public void setSchoolImage(String schoolImage) {
        this.schoolImage = schoolImage;
    }

    @Override
    public String toString() {
        // Lets the object be shown directly where a view calls toString, and gives null when no
        // name has been set.
        return schoolName;
    }
}
