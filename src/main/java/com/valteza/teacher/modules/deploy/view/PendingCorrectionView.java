/*
 * Contract for the page where wrong answers are corrected. Its getters expose the host activity,
 * the questions, the answers, their adapter and the count still to correct, which
 * decrementQuestionCount lowers for each finished question. Its callbacks refresh the title, show
 * the limit popup, retry with the next group, run a script and receive loaded data.
 */
package com.valteza.teacher.modules.deploy.view;

import com.valteza.teacher.adapter2.WrongBookAnswerAdapter;
import com.valteza.teacher.base.BaseActivity;
import com.valteza.teacher.entity.WrongBookAnswerEntity;
import com.valteza.teacher.entity.WrongBookQuestionEntity;

import java.util.List;

/**
 * 待批改错题页面视图接口
 */
public interface PendingCorrectionView {

    BaseActivity getContext();

    List<WrongBookQuestionEntity> getQuestions();

    List<WrongBookAnswerEntity> getAnswers();

    WrongBookAnswerAdapter getAdapter();

    /**
     * 待批改题目数
     */
    int getQuestionCount();

    /**
     * 一道题批改完成
     */
    void decrementQuestionCount();

    void refreshTitle();

    /**
     * 显示批改上限提示
     */
    void showPopup();

    /**
     * 继续批改下一组
     */
    void onRetry();

    void runScript(String script);

    void onDataLoaded(List<WrongBookQuestionEntity> lists);
}
