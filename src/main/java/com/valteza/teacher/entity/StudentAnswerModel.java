/*
 * Builds one student's answer sheet for a paper. The constructor creates every answer list empty.
 * setQuestions then looks up each question's answer in a map keyed by question id, links the
 * answer to its question, and files it into myAnswers and into one status bucket: not submitted,
 * not corrected, or corrected and then right or wrong. The score, rates, counts and timing fields
 * are only stored here, not derived. The natural ordering sorts sheets by score, highest first.
 * fastjson skips the getters for the corrected list, myAnswers and student when writing JSON.
 */
package com.valteza.teacher.entity;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/** 学生答卷数据
 */
public class StudentAnswerModel implements Comparable<StudentAnswerModel>, Serializable {
	private static final long serialVersionUID = -2005586085544735427L;
    /** 已批改的作答 */
	private List<StudentAnswerEntity> conrrectedAnswer;
    /** 当前得分 */
	private double countScore;
	/** 当前时间 */
	private long currentTime;
	/** 结束时间 */
	private long endTime;
    /** 作答 */
	private List<StudentAnswerEntity> myAnswers;
	private List<StudentAnswerEntity> noCorrection;
    /** 未提交作答 */
	private List<StudentAnswerEntity> noSubmit;
    /** 题目数量 */
	private int questionCount;
    /** 试题列表 */
	private List<QuestionsEntity> questions;
    /** 回答正确 */
	private List<StudentAnswerEntity> rightAnswer;
    /** 回答正确率 */
	private double rightPro;
    /** 作答id */
	private long sectionID;
	/** 作答时的显示状态，默认-1 */
	private int showState = -1;
    /** 学生信息 */
	private StudentEntity student;
    /** 学生id */
	private int studentId;
    /** 回答错误 */
	private List<StudentAnswerEntity> wrongAnswer;
    /** 回答错误率 */
	private double wrongPro;

	/**
	 * Starts every list empty so that setQuestions can append without null checks. showState
	 * repeats the field's initial value of -1.
	 */
	public StudentAnswerModel() {
		showState = -1;
		questions = new ArrayList<>();
		myAnswers = new ArrayList<>();
		rightAnswer = new ArrayList<>();
		wrongAnswer = new ArrayList<>();
		noCorrection = new ArrayList<>();
		noSubmit = new ArrayList<>();
		conrrectedAnswer = new ArrayList<>();
	}

	/** 已批改的作答 */
	@JSONField(serialize = false)
	public List<StudentAnswerEntity> getConrrectedAnswer() {
		return conrrectedAnswer;
	}

	/** 当前得分 */
	public double getCountScore() {
		return countScore;
	}

	/** 当前时间 */
	public long getCurrentTime() {
		return currentTime;
	}

	/** 结束时间 */
	public long getEndTime() {
		return endTime;
	}

	/** 作答 */
	@JSONField(serialize = false)
	public List<StudentAnswerEntity> getMyAnswers() {
		return myAnswers;
	}

	/** 未批改的作答 */
	public List<StudentAnswerEntity> getNoCorrection() {
		return noCorrection;
	}

	/** 未提交作答 */
	public List<StudentAnswerEntity> getNoSubmit() {
		return noSubmit;
	}

	/** 题目数量 */
	public int getQuestionCount() {
		return questionCount;
	}

	/** 试题列表 */
	public List<QuestionsEntity> getQuestions() {
		return questions;
	}

	/** 回答正确 */
	public List<StudentAnswerEntity> getRightAnswer() {
		return rightAnswer;
	}

	/** 回答正确率 */
	public double getRightPro() {
		return rightPro;
	}

    /** 作答id */
	public long getSectionID() {
		return sectionID;
	}

	/** 作答时的显示状态，默认-1 */
	public int getShowState() {
		return showState;
	}

	/** 学生信息 */
	@JSONField(serialize = false)
	public StudentEntity getStudent() {
		return student;
	}

	/** 作答学生id */
	public int getStudentId() {
		return studentId;
	}

    /** 回答错误 */
	public List<StudentAnswerEntity> getWrongAnswer() {
		return wrongAnswer;
	}

	/** 回答错误率 */
	public double getWrongPro() {
		return wrongPro;
	}

	/** 当前得分 */
	public void setCountScore(double countScore) {
		this.countScore = countScore;
	}

	/** 当前时间 */
	public void setCurrentTime(long currentTime) {
		this.currentTime = currentTime;
	}

	/** 结束时间 */
	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}

	/** 题目数量 */
	public void setQuestionCount(int questionCount) {
		this.questionCount = questionCount;
	}

	/** 试题列表，并按作答状态对作答分类 */
	public void setQuestions(List<QuestionsEntity> questions, ConcurrentHashMap<Integer, StudentAnswerEntity> studentAnswerDetails) {
		this.questions = questions;
		for (QuestionsEntity entity : questions) {
			StudentAnswerEntity answer = studentAnswerDetails.get(entity.getQuestionID());
			answer.setQuestionsEntity(entity);
			answer.setCode(entity.getCode());
			myAnswers.add(answer);
			// 判断是否被批改
			switch (entity.getStatus()) {
				case 1:// 未提交

					noSubmit.add(answer);
					break;
				case 2:// 未批改
					noCorrection.add(answer);
					break;
				case 3:// 已批完
					conrrectedAnswer.add(answer);
					//判断是否回答正确
					if (entity.getScore()==entity.getQuestionScore()){
						rightAnswer.add(answer);
					}else {
						wrongAnswer.add(answer);
					}

					break;
			}

		}
	}

	/** 回答正确率 */
	public void setRightPro(double rightPro) {
		this.rightPro = rightPro;
	}

    /** 作答id */
	public void setSectionID(long sectionID) {
		this.sectionID = sectionID;
	}

	/** 作答时的显示状态 */
	public void setShowState(int showState) {
		this.showState = showState;
	}

	/** 学生信息 */
	@JSONField(serialize = false)
	public void setStudent(StudentEntity student) {
		this.student = student;
	}

	/** 学生id */
	public void setStudentId(int studentId) {
		this.studentId = studentId;
	}

	/** 回答错误率 */
	public void setWrongPro(double wrongPro) {
		this.wrongPro = wrongPro;
	}

	/** 按得分降序排序 */
	@Override
	public int compareTo(StudentAnswerModel another) {
		// Double.compare with the arguments swapped gives descending order. For scores of 80 and
		// 95, the sheet with 95 comes first.
		return Double.compare(another.getCountScore(), getCountScore());
	}
}
