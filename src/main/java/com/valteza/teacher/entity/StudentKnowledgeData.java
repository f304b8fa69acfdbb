/*
 * Holds one student's knowledge-point analysis within a class: the analysed knowledge points, an
 * overall mastery level, and the time scope and weight used for the analysis, both kept as
 * strings. It has no logic. Unlike most entities here it does not implement Serializable, so it
 * cannot be passed where Java serialization is required.
 */
package com.valteza.teacher.entity;

import java.util.List;

/** 学生知识点分析数据
 */
public class StudentKnowledgeData {
	/** 当前班级id */
	private int classID;

    /** 知识点列表 */
	private List<NewKnowledgeEntity> knowledgeAnalyseList;

    /** 掌握程度 */
	private int knowledgeLevel;
	/** 当前学生id */
	private int studentID;
	/** 时间范围 */
	private String timeScope;
	/** 权重 */
	private String weight;

	/** 当前班级id */
	public int getClassID() {
		return classID;
	}

	/** 知识点列表 */
	public List<NewKnowledgeEntity> getKnowledgeAnalyseList() {
		return knowledgeAnalyseList;
	}

	/**当前学生知识点掌握程度*/
	public int getKnowledgeLevel() {
		return knowledgeLevel;
	}

	/** 当前学生id */
	public int getStudentID() {
		return studentID;
	}

	/** 时间范围 */
	public String getTimeScope() {
		return timeScope;
	}

	/** 权重 */
	public String getWeight() {
		return weight;
	}

	public void setClassID(int classID) {
		this.classID = classID;
	}

	public void setKnowledgeAnalyseList(List<NewKnowledgeEntity> knowledgeAnalyseList) {
		this.knowledgeAnalyseList = knowledgeAnalyseList;
	}

	public void setKnowledgeLevel(int knowledgeLevel) {
		this.knowledgeLevel = knowledgeLevel;
	}

	public void setStudentID(int studentID) {
		this.studentID = studentID;
	}

	public void setTimeScope(String timeScope) {
		this.timeScope = timeScope;
	}

	public void setWeight(String weight) {
		this.weight = weight;
	}

}
