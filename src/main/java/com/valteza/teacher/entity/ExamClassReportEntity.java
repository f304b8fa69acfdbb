/*
 * Serializable summary of one class's exam results. It holds student counts, average, rates,
 * highest and lowest scores, and three lists: per-student results, per-question scores and score
 * bands. Every member is a plain getter or setter. No value is computed or checked here, so
 * counts, rates and lists must agree with each other only as the data source provides them.
 */
package com.valteza.teacher.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 类名：ExamClassReportEntity
 * 包名：com.valteza.teacher.entity
 * 简述：考试班级分析总报告实体类
 **/
public class ExamClassReportEntity implements Serializable {

    /**
     * Fixed id that keeps serialized instances compatible while the fields stay the same.
     */
    private static final long serialVersionUID = 89879763846565313L;

    /**
     * 班级未考人数
     */
    private int clasStudentCount;
    /**
     * 班级考试人数
     */
    private int examStudentCount;
    /**
     * 班级考试平均分
     */
    private float averageScore;

    /**
     * 优良率
     */
    private double fineRate;
    /**
     * 合格率
     */
    private double passRate;
    /**
     * 最高分
     */
    private double maxScore;
    /**
     * 最低分
     */
    private double minScore;
    /**
     * 班级成绩明细列表
     */
    private List<ExamStudentScoreEntity> resultList;
    /**
     * 题目列表
     */
    private List<ExamQuestionScoreEntity> questionScoreList;
    /**
     * 分数段排名
     */
    private List<ExamScoreEntity> scoreList;


    public int getClasStudentCount() {
        return clasStudentCount;
    }

    public int getExamStudentCount() {
        return examStudentCount;
    }

    /**
     * The average is a float while the other scores and rates are doubles, so arithmetic that
     * mixes them widens it to double.
     */
    public float getAverageScore() {
        return averageScore;
    }


    /**
     * Rates are stored as given, with no range checked.
     */
    public double getFineRate() {
        return fineRate;
    }

    public double getPassRate() {
        return passRate;
    }

    public double getMaxScore() {
        return maxScore;
    }

    public double getMinScore() {
        return minScore;
    }

    /**
     * Each list getter returns the stored list, not a copy, and is null until set.
     */
    public List<ExamStudentScoreEntity> getResultList() {
        return resultList;
    }

    public List<ExamQuestionScoreEntity> getQuestionScoreList() {
        return questionScoreList;
    }

    public List<ExamScoreEntity> getScoreList() {
        return scoreList;
    }

    public void setClasStudentCount(int clasStudentCount) {
        this.clasStudentCount = clasStudentCount;
    }

    public void setExamStudentCount(int examStudentCount) {
        this.examStudentCount = examStudentCount;
    }

    public void setAverageScore(float averageScore) {
        this.averageScore = averageScore;
    }

    public void setFineRate(double fineRate) {
        this.fineRate = fineRate;
    }

    public void setPassRate(double passRate) {
        this.passRate = passRate;
    }

    public void setMaxScore(double maxScore) {
        this.maxScore = maxScore;
    }

    public void setMinScore(double minScore) {
        this.minScore = minScore;
    }

    public void setResultList(List<ExamStudentScoreEntity> resultList) {
        this.resultList = resultList;
    }

    public void setQuestionScoreList(List<ExamQuestionScoreEntity> questionScoreList) {
        this.questionScoreList = questionScoreList;
    }

    public void setScoreList(List<ExamScoreEntity> scoreList) {
        this.scoreList = scoreList;
    }
}
