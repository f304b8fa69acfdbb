/*
 * A serializable record of one question (content, right answer, explanation, difficulty, scoring
 * and source fields) together with the students held under noCheckStudentID. It only stores
 * values; no method reads one field to compute another. Each field is reached through its own
 * getter and setter.
 */
package com.valteza.teacher.entity;

import java.io.Serializable;
import java.util.List;

public class NoCheckQuestionDataModel implements Serializable {
    private static final long serialVersionUID = 1920601548348889722L;

    /**
     * status, score and questionScore are separate ints; nothing here keeps score within
     * questionScore or checks status against a range.
     */
    private int status;
    private int score;
    /**
     * Holds StudentEntity objects, not ints, and is null until setNoCheckStudentID is called.
     */
    private List<StudentEntity> noCheckStudentID;

    private String answerExplain;
    private String content;
    private int courseSectionId;
    private int difficulty;
    /**
     * The knowledge points are a single String; no parsing or splitting happens here.
     */
    private String knowledges;
    private String rightAnswer;
    private int setting;
    /**
     * sourceId and sourceType are stored apart, and nothing here ties one to the other.
     */
    private int sourceId;
    private int questionID;
    private int questionScore;
    private int questionType;
    private int sourceType;

    public String getAnswerExplain() {
        return answerExplain;
    }

    public int getSourceType() {
        return sourceType;
    }

    public String getContent() {
        return content;
    }

    public int getCourseSectionId() {
        return courseSectionId;
    }

    public int getDifficulty() {
        return difficulty;
    }

    public String getKnowledges() {
        return knowledges;
    }

    public String getRightAnswer() {
        return rightAnswer;
    }

    public int getSetting() {
        return setting;
    }

    public int getSourceId() {
        return sourceId;
    }

    public void setAnswerExplain(String answerExplain) {
        this.answerExplain = answerExplain;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setCourseSectionId(int courseSectionId) {
        this.courseSectionId = courseSectionId;
    }

    public void setDifficulty(int difficulty) {
        this.difficulty = difficulty;
    }

    public void setKnowledges(String knowledges) {
        this.knowledges = knowledges;
    }

    public void setRightAnswer(String rightAnswer) {
        this.rightAnswer = rightAnswer;
    }

    public void setSetting(int setting) {
        this.setting = setting;
    }

    public void setSourceId(int sourceId) {
        this.sourceId = sourceId;
    }

    public void setSourceType(int sourceType) {
        this.sourceType = sourceType;
    }

    public int getQuestionID() {
        return questionID;
    }

    public int getQuestionScore() {
        return questionScore;
    }

    public int getQuestionType() {
        return questionType;
    }

    /**
     * Returns the stored list itself, so any change a caller makes shows in this model.
     */
    public List<StudentEntity> getNoCheckStudentID() {
        return noCheckStudentID;
    }

    public int getScore() {
        return score;
    }

    public int getStatus() {
        return status;
    }


    public void setQuestionID(int questionID) {
        this.questionID = questionID;
    }

    public void setQuestionScore(int questionScore) {
        this.questionScore = questionScore;
    }

    public void setQuestionType(int questionType) {
        this.questionType = questionType;
    }

    /**
     * Keeps the given list instance rather than a copy.
     */
    public void setNoCheckStudentID(List<StudentEntity> noCheckStudentID) {
        this.noCheckStudentID = noCheckStudentID;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
