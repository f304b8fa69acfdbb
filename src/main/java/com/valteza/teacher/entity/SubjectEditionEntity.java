/*
 * One edition of a subject, identified by an edition id and tied to a subject id. toString returns
 * only the edition name, so any widget that shows an object through toString displays that name.
 */
package com.valteza.teacher.entity;

/** 科目版本
 */
public class SubjectEditionEntity {
	/** 版本id */
	private int editionID;
	/** 版本名称 */
	private String editionName;
    /** 科目id */
	private int subjectID;

	/** 版本id */
	public int getEditionID() {
		return editionID;
	}

	/** 版本名称 */
	public String getEditionName() {
		return editionName;
	}

	/** 科目id */
	public int getSubjectID() {
		return subjectID;
	}

	/** 版本id */
	public void setEditionID(int editionID) {
		this.editionID = editionID;
	}

	/** 版本名称 */
	public void setEditionName(String editionName) {
		this.editionName = editionName;
	}

	/** 科目id */
	public void setSubjectID(int subjectID) {
		this.subjectID = subjectID;
	}

	@Override
	public String toString() {
		// Returns null if editionName was never set.
		return editionName;
	}

}
