/*
 * Contract for a student's wrong-question tab. It supplies the host activity, a result callback,
 * the student, the class id, the status, the WrongBookData and the page size. It accepts questions
 * either as a new list or appended to the one already shown.
 */
package com.valteza.teacher.modules.deploy.view;

import com.valteza.teacher.base.BaseFragmentActivity;
import com.valteza.teacher.base.ResultCallback;
import com.valteza.teacher.entity.QuestionsEntity;
import com.valteza.teacher.entity.StudentEntity;
import com.valteza.teacher.entity.WrongBookData;

import java.util.List;

/**
 * 学生错题本页签视图接口
 */
public interface WrongBookView {

    BaseFragmentActivity getBaseActivity();

    ResultCallback getResultCallback();

    StudentEntity getStudent();

    int getClassId();

    /**
     * 错题状态 0:待订正 1:已订正
     */
    int getStatus();

    WrongBookData getWrongBookData();

    int getPageSize();

    void showQuestions(List<QuestionsEntity> questions);

    void appendQuestions(List<QuestionsEntity> questions);
}
