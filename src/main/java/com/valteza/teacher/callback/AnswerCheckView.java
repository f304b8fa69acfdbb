/*
 * Declares what an answer-checking screen exposes: answers per student ID, unchecked questions and
 * the question set, a current index with total and checked counts, the current and previous
 * student answers, and hooks to push score, check status and question changes back to it.
 */
package com.valteza.teacher.callback;

import com.valteza.teacher.base.BaseActivity;
import com.valteza.teacher.entity.NoCheckQuestionDataModel;
import com.valteza.teacher.entity.QuestionAnswerModel;
import com.valteza.teacher.entity.StudentAnswerEntity;
import com.valteza.teacher.entity.StudentAnswerModel;

import java.util.List;
import java.util.Set;

public interface AnswerCheckView {
    List<StudentAnswerEntity> getAnswersByStudent(Integer studentID);

    List<NoCheckQuestionDataModel> getNoCheckList();

    Set<QuestionAnswerModel> getQuestionSet();

    StudentAnswerModel getStudentAnswer();

    /**
     * The index is a plain int with no stated bounds, so any range check against getTotalCount is
     * left to callers or implementers.
     */
    void setCurrentIndex(int currentIndex);

    QuestionAnswerModel getCurrentQuestion();

    int getCurrentIndex();

    int getTotalCount();

    BaseActivity getContext();

    StudentAnswerModel getLastStudentAnswer();

    void updateScore(int isPortraitScreen, int totalScore);

    void setCheckStatus(int tri);

    int getCheckedCount();

    void updateQuestion(int what, int type);
}
