/*
 * Contract between the question page and the code that drives it. Its getters supply the host
 * activity, the paper, an assist id and the questions. The other methods are callbacks for loading
 * a URL, the selection animation, selection changes, extra-data and web-data requests, and loaded
 * questions.
 */
package com.valteza.teacher.modules.deploy.view;

import com.valteza.teacher.base.BaseActivity;
import com.valteza.teacher.entity.PaperEntity;
import com.valteza.teacher.entity.QuestionsEntity;

import java.util.List;

/**
 * 试卷习题页面视图接口
 */
public interface DeployView {

    BaseActivity getContext();

    PaperEntity getPaperEntity();

    int getAssistId();

    List<QuestionsEntity> getQuestions();

    void loadUrl(String url);

    /**
     * 选中题目时的动画
     */
    void playAnimation();

    /**
     * 已选题目变化
     */
    void onSelectionChanged();

    /**
     * H5请求更多题目
     */
    void onExtraDataRequested();

    void requestWebData(int requestType);

    void onQuestionsLoaded(List<QuestionsEntity> questionsEntities);
}
