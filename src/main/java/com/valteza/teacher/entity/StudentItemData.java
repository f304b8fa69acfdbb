/*
 * Per-student row of a paper analysis: the student and their id, the questions, the student's
 * answers, and those answers split into right, wrong and uncorrected lists, plus a count, a status
 * and the right and wrong rates. The list fields have no setters; callers fill them by adding to
 * the lists the getters return. The rates and the count are set separately, and nothing here keeps
 * them in step with the lists. The natural ordering ranks students by the number of right answers,
 * most first.
 */
package com.valteza.teacher.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** 显示学生答卷时的试卷分析数据
 */
public class StudentItemData implements Serializable, Comparable<StudentItemData> {

	private static final long serialVersionUID = 6973483237867448277L;
	/**
	 * With no setter, this list is created here and filled through getMyAnswers, so it is never
	 * null. The same holds for the other list fields.
	 */
	private List<StudentAnswerEntity> myAnswers = new ArrayList<>();
    /** 未批改的作答 */
	private List<StudentAnswerEntity> noCorrection = new ArrayList<>();
	/** 试题数量 */
	private int questionCount;
	private List<QuestionsEntity> questions = new ArrayList<>();
	/** 回答正确的作答 */
	private List<StudentAnswerEntity> rightAnswer = new ArrayList<>();
	/** 回答正确率 */
	private double rightPro;
	/** 作答状态 */
	private int status;
	/** 作答学生信息 */
	private StudentEntity student;
    /** 作答学生id */
	private int studentId;
    /** 回答错误的作答 */
	private List<StudentAnswerEntity> wrongAnswer = new ArrayList<>();
    /** 回答错误率 */
	private double wrongPro;

	public List<StudentAnswerEntity> getMyAnswers() {
		return myAnswers;
	}

	/** 未批改的作答 */
	public List<StudentAnswerEntity> getNoCorrection() {
		return noCorrection;
	}

	/** 试题数量 */
	public int getQuestionCount() {
		return questionCount;
	}

	/** 试题列表 */
	public List<QuestionsEntity> getQuestions() {
		return questions;
	}

	/** 回答正确的作答 */
	public List<StudentAnswerEntity> getRightAnswer() {
		return rightAnswer;
	}

	/** 回答正确率 */
	public double getRightPro() {
		return rightPro;
	}

	/** 作答状态 */
	public int getStatus() {
		return status;
	}

	/** 作答学生信息 */
	public StudentEntity getStudent() {
		return student;
	}

	/** 作答学生id */
	public int getStudentId() {
		return studentId;
	}

	/** 回答错误的作答 */
	public List<StudentAnswerEntity> getWrongAnswer() {
		return wrongAnswer;
	}

	/** 回答错误率 */
	public double getWrongPro() {
		return wrongPro;
	}

	/** 试题数量 */
	public void setQuestionCount(int questionCount) {
		this.questionCount = questionCount;
	}

	/** 回答正确率 */
	public void setRightPro(double rightPro) {
		this.rightPro = rightPro;
	}

	/** 作答状态 */
	public void setStatus(int status) {
		this.status = status;
	}

	/** 作答学生信息 */
	public void setStudent(StudentEntity student) {
		this.student = student;
	}

    /** 作答学生id */
	public void setStudentId(int studentId) {
		this.studentId = studentId;
	}

    /** 回答错误率 */
	public void setWrongPro(double wrongPro) {
		this.wrongPro = wrongPro;
	}

	/** 按回答正确的作答数量降序排序 */
	@Override
	public int compareTo(StudentItemData another) {
		// Descending by the number of right answers. A student with 7 right and one with 4 right
		// compare as 4 - 7 = -3, so the student with 7 comes first. Sizes are never negative, so
		// the difference cannot overflow.
		return another.getRightAnswer().size() - getRightAnswer().size();
	}

}
