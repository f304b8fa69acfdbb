/*
 * A teaching-aid book, described by an id, a name, a cover and a structure list of
 * ExercisesStructureEntity items. It is a plain serializable bean with no logic. The string and
 * list fields stay null until their setters are called.
 */
package com.valteza.teacher.entity;

import java.io.Serializable;
import java.util.List;

/** 教辅对象
 */
public class TeachingAssistEntity implements Serializable {
	private static final long serialVersionUID = -4934748657025415618L;
	/** 教辅封面 */
	private String teachingAssistCover;
	/** 教辅id */
	private int teachingAssistID;
	/** 教辅名称 */
	private String teachingAssistName;
	/**
	 * Has no initializer, so getStructure returns null until setStructure is called.
	 */
	private List<ExercisesStructureEntity> structure;

	/** 教辅封面 */
	public String getTeachingAssistCover() {
		return teachingAssistCover;
	}

	/** 教辅id */
	public int getTeachingAssistID() {
		return teachingAssistID;
	}

	/** 教辅名称 */
	public String getTeachingAssistName() {
		return teachingAssistName;
	}

	public List<ExercisesStructureEntity> getStructure() {
		return structure;
	}

	/**
	 * Keeps the caller's list reference, so later changes the caller makes to that list are
	 * visible here.
	 */
	public void setStructure(List<ExercisesStructureEntity> structure) {
		this.structure = structure;
	}

	/** 教辅封面 */
	public void setTeachingAssistCover(String teachingAssistCover) {
		this.teachingAssistCover = teachingAssistCover;
	}

	/** 教辅id */
	public void setTeachingAssistID(int teachingAssistID) {
		this.teachingAssistID = teachingAssistID;
	}

	/** 教辅名称 */
	public void setTeachingAssistName(String teachingAssistName) {
		this.teachingAssistName = teachingAssistName;
	}
}
