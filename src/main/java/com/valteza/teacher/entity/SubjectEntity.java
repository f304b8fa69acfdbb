/*
 * Serializable holder for one subject, an integer ID plus a display name, read and written only
 * through plain getters and setters.
 */
package com.valteza.teacher.entity;

import java.io.Serializable;

/**
 * 科目实体类
 */
public class SubjectEntity implements Serializable {
    private static final long serialVersionUID = 3418046702655309164L;

    /** 科目ID */
    private int subjectID;
    /** 科目名称 */
    private String subjectName;

    public int getSubjectID() {
        return subjectID;
    }

    public String getSubjectName() {
        return subjectName;
    }

    public void setSubjectID(int subjectID) {
        this.subjectID = subjectID;
    }

    public void setSubjectName(String subjectName) {
        this.subjectName = subjectName;
    }

    /**
     * Returns the name alone, so anything that renders this object through toString shows the
     * subject name; it is null until setSubjectName is called.
     */
    @Override
    public String toString() {
        return subjectName;
    }
}
