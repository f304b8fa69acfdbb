/*
 * Holds per-question statistics for analysing a paper: the question, several counts, the right and
 * wrong rates, and three lists of answers split into judged right, judged wrong and not yet
 * corrected. Every field is plain mutable state set and read through accessors. Nothing in this
 * class fills the lists or computes the rates, so whoever builds it must keep the counts and rates
 * in step with the lists. The natural ordering puts questions with more right answers first.
 */
package com.valteza.teacher.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** 对试卷进行统计分析的试题数据
 */
public class QuestionItemData implements Serializable, Comparable<QuestionItemData> {

	private static final long serialVersionUID = 872348838345277515L;
	/** 作答数量 */
	private int answerCount;

	/**
	 * Every answer to this question. Like the other list fields it starts as an empty list, so its
	 * getter returns a non-null list unless a setter stores null.
	 */
	private List<StudentAnswerEntity> answers = new ArrayList<>();
	/** 试题对象 */
	private QuestionsEntity question;
	/** 试题数量 */
	private int questionCount;
	/** 回答正确的作答 */
	private List<StudentAnswerEntity> rightAnswer = new ArrayList<>();
	/** 回答正确的概率 */
	private double rightPro;
	/** 作答状态 */
	private int status;
	/** 作答人数 */
	private int studentCount;
    /** 回答错误的作答 */
	private List<StudentAnswerEntity> wrongAnswer = new ArrayList<>();
	/** 回答错误的概率 */
	private double wrongPro;
	/** 未批改的作答 */
	private List<StudentAnswerEntity> noCorrection = new ArrayList<>();

	/** 作答数量 */
	public int getAnswerCount() {
		return answerCount;
	}

	public List<StudentAnswerEntity> getAnswers() {
		return answers;
	}


	/** 未批改的作答 */
	public List<StudentAnswerEntity> getNoCorrection() {
		return noCorrection;
	}

	/** 试题对象 */
	public QuestionsEntity getQuestion() {
		return question;
	}

	/** 试题数量 */
	public int getQuestionCount() {
		return questionCount;
	}

    /** 回答正确的作答 */
	public List<StudentAnswerEntity> getRightAnswer() {
		return rightAnswer;
	}

	/** 回答正确的概率 */
	public double getRightPro() {
		return rightPro;
	}

	/** 作答状态 */
	public int getStatus() {
		return status;
	}

	/** 作答人数 */
	public int getStudentCount() {
		return studentCount;
	}

    /** 回答错误的作答 */
	public List<StudentAnswerEntity> getWrongAnswer() {
		return wrongAnswer;
	}

	/** 回答错误的概率 */
	public double getWrongPro() {
		return wrongPro;
	}

	/** 作答数量 */
	public void setAnswerCount(int answerCount) {
		this.answerCount = answerCount;
	}

	/**
	 * Stores the caller's list reference itself, so later changes made through either reference
	 * are seen by both.
	 */
	public void setAnswers(List<StudentAnswerEntity> answers) {
		this.answers = answers;
	}

	/** 试题对象 */
	public void setQuestion(QuestionsEntity question) {
		this.question = question;
	}

	/** 试题数量 */
	public void setQuestionCount(int questionCount) {
		this.questionCount = questionCount;
	}

	/** 回答正确的作答 */
	public void setRightAnswer(List<StudentAnswerEntity> rightAnswer) {
		this.rightAnswer = rightAnswer;
	}

	/** 回答正确的概率 */
	public void setRightPro(double rightPro) {
		this.rightPro = rightPro;
	}

	/** 作答状态 */
	public void setStatus(int status) {
		this.status = status;
	}

	/** 作答人数 */
	public void setStudentCount(int studentCount) {
		this.studentCount = studentCount;
	}

	/** 回答错误的作答 */
	public void setWrongAnswer(List<StudentAnswerEntity> wrongAnswer) {
		this.wrongAnswer = wrongAnswer;
	}

	/** 回答错误的概率 */
	public void setWrongPro(double wrongPro) {
		this.wrongPro = wrongPro;
	}

	/** 按回答正确的作答数量降序排序 */
	@Override
	public int compareTo(QuestionItemData another) {
		// Descending by the size of rightAnswer. If this item has 3 right answers and another has
		// 5, the result is 5 - 3 = 2 > 0, so this item sorts after the other. Sizes are never
		// negative, so the subtraction cannot overflow. A rightAnswer list replaced with null
		// makes this throw NullPointerException.
		return another.getRightAnswer().size() - getRightAnswer().size();
	}
}
