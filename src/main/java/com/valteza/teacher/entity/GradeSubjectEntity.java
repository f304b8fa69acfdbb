/*
 * Serializable link between a grade and a subject, which prints as the subject name.
 */
package com.valteza.teacher.entity;

import java.io.Serializable;

/**
 * 年级-科目关联实体类
 */
public class GradeSubjectEntity implements Serializable {
    private static final long serialVersionUID = -1658370904722317480L;

    private int gradeID;
    private int subjectID;
    /** 科目名称, 本地读取时从科目表补全 */
    private String subjectName;

    public int getGradeID() {
        return gradeID;
    }

    public int getSubjectID() {
        return subjectID;
    }

    public String getSubjectName() {
        return subjectName;
    }

    public void setGradeID(int gradeID) {
        this.gradeID = gradeID;
    }

    public void setSubjectID(int subjectID) {
        this.subjectID = subjectID;
    }

    public void setSubjectName(String subjectName) {
        this.subjectName = subjectName;
    }

    @Override
    public String toString() {
        // Only the subject is shown, so entries for different grades with the same subject print
        // alike, and the result is null until the name is filled in.
        return subjectName;
    }
}
