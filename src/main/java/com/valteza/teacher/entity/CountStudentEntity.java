/*
 * Serializable pairing of one student with that student's proficiency on a knowledge point.
 */
package com.valteza.teacher.entity;

import java.io.Serializable;

/**
 * 类名：CountStudentEntity
 * 包名：com.valteza.teacher.entity
 * 简述：学生知识点熟练度
 **/
public class CountStudentEntity implements Serializable {
    private static final long serialVersionUID = -384471602951437096L;

    private int studentId;
    private String studentName;
    /**
     * 熟练度
     */
    private double proficiency;

    /**
     * This is held as a double, so the caller chooses the rounding, for example with the AppConfig
     * formats.
     */
    public double getProficiency() {
        return proficiency;
    }

    public int getStudentId() {
        return studentId;
    }

    public String getStudentName() {
        return studentName;
    }

    public void setProficiency(double proficiency) {
        this.proficiency = proficiency;
    }

    public void setStudentId(int studentId) {
        this.studentId = studentId;
    }

    public void setStudentName(String studentName) {
        this.studentName = studentName;
    }
}
