/*
 * Carries one receiver used when submitting corrected work: an id and a name that may belong to a
 * student or a teacher, a userType string, and three proficiency values (old, current and target).
 * It is a plain serializable bean with no logic.
 */
package com.valteza.teacher.entity;

import java.io.Serializable;

/** 收信人的集合用于提交批改作业
 */
public class ReceiversData implements Serializable {
	/**
	 * A fixed serialVersionUID keeps serialized instances readable across builds as long as the
	 * field layout stays compatible.
	 */
	private static final long serialVersionUID = 7910767292391216037L;
    /** 当前熟练度 */
	private double proficiency;
    /** 目标熟练度*/
	private double proficiencyDest;
	/**原熟练度 */
	private double proficiencyOld;
	/**
	 * Holds either a student id or a teacher id in a single int; only the free-form userType
	 * string sits beside it to tell them apart.
	 */
	private int studentOrTeacherID;
	private String studentOrteacherName;
	private String userType;

	/** 当前熟练度 */
	public double getProficiency() {
		return proficiency;
	}

	/** 目标熟练度 */
	public double getProficiencyDest() {
		return proficiencyDest;
	}

	/**原熟练度 */
	public double getProficiencyOld() {
		return proficiencyOld;
	}

	public int getStudentOrTeacherID() {
        return studentOrTeacherID;
    }

    public String getStudentOrteacherName() {
		return studentOrteacherName;
	}

	public String getUserType() {
		return userType;
	}

	public void setProficiency(double proficiency) {
		this.proficiency = proficiency;
	}

	public void setProficiencyDest(double proficiencyDest) {
		this.proficiencyDest = proficiencyDest;
	}

	public void setProficiencyOld(double proficiencyOld) {
		this.proficiencyOld = proficiencyOld;
	}

	public void setStudentOrTeacherID(int studentOrTeacherID) {
        this.studentOrTeacherID = studentOrTeacherID;
    }

    public void setStudentOrteacherName(String studentOrteacherName) {
		this.studentOrteacherName = studentOrteacherName;
	}

	public void setUserType(String userType) {
		this.userType = userType;
	}

}
