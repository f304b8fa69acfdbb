/*
 * A teacher level stored as an id and a name. toString yields just the name, so lists and pickers
 * that print objects through toString show the level name.
 */
package com.valteza.teacher.entity;

import java.io.Serializable;

/** 教师级别
 */
public class TeacherGradeEntity implements Serializable {
	private static final long serialVersionUID = 6079230441901634152L;
	/** 级别id */
	private int teacherGradeID;
	/** 级别名称 */
	private String teacherGradeName;

	/** 级别id */
	public int getTeacherGradeID() {
		return teacherGradeID;
	}

	/** 级别名称 */
	public String getTeacherGradeName() {
		return teacherGradeName;
	}

	/** 级别id */
	public void setTeacherGradeID(int teacherGradeID) {
		this.teacherGradeID = teacherGradeID;
	}

	/** 级别名称 */
	public void setTeacherGradeName(String teacherGradeName) {
		this.teacherGradeName = teacherGradeName;
	}

	@Override
	public String toString() {
		// Reads the name through its getter, so this returns null before a name is set.
		return getTeacherGradeName();
	}
}
