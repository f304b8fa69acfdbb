/*
 * Extends QuestionsEntity with the list of students' corrected answers to that question that are
 * still waiting to be graded, one WrongBookAnswerEntity for each.
 */
package com.valteza.teacher.entity;

import java.util.List;

/**
 * 错题本中有待批改订正答案的试题
 */
public class WrongBookQuestionEntity extends QuestionsEntity {
    private static final long serialVersionUID = -7741928409127653318L;

    /** 待批改的订正答案 */
    private List<WrongBookAnswerEntity> studentAnswerMetaList;

    /**
     * Returns the stored list itself, so any change made through it also changes this entity.
     */
    public List<WrongBookAnswerEntity> getStudentAnswerMetaList() {
        return studentAnswerMetaList;
    }

    public void setStudentAnswerMetaList(List<WrongBookAnswerEntity> studentAnswerMetaList) {
        this.studentAnswerMetaList = studentAnswerMetaList;
    }
}
