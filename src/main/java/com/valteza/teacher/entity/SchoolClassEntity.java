/*
 * Holds a list of classes alongside school, grade, subject, phraseID and year values, as a
 * serializable bean with plain accessors and no validation.
 */
package com.valteza.teacher.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 学校班级的实体类
 *
 */

public class SchoolClassEntity implements Serializable {

    private static final long serialVersionUID = -8879344609876529793L;

    /**
     * Kept by reference and null until set; this class does not check the classes it holds against
     * gradeID or schoolID.
     */
    private List<ClassEntity> classList;
    private int gradeID;
    private String gradeName;
    private int phraseID;
    private int schoolID;
    private int subjectID;
    /**
     * A plain int with no range check, set and read as given.
     */
    private int year;

    public List<ClassEntity> getClassList() {
        return classList;
    }

    public int getGradeID() {
        return gradeID;
    }

    public String getGradeName() {
        return this.gradeName;
    }

    public int getPhraseID() {
        return this.phraseID;
    }

    public int getSchoolID() {
        return this.schoolID;
    }

    public int getSubjectID() {
        return this.subjectID;
    }

    public int getYear() {
        return this.year;
    }

    public void setClassList(List<ClassEntity> classList) {
        this.classList = classList;
    }

    public void setGradeID(int gradeID) {
        this.gradeID = gradeID;
    }

    public void setGradeName(String gradeName) {
        this.gradeName = gradeName;
    }

    public void setPhraseID(int phraseID) {
        this.phraseID = phraseID;
    }

    public void setSchoolID(int schoolID) {
        this.schoolID = schoolID;
    }

    public void setSubjectID(int subjectID) {
        this.subjectID = subjectID;
    }

    public void setYear(int year) {
        this.year = year;
    }

}
