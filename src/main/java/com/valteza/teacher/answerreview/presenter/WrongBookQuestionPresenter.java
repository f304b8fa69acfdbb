/*
 * Manages the pending-correction screen for wrong-book questions: it loads the questions, tracks
 * which one the H5 page has selected and keeps the answer list adapter in step with it. "onTitle"
 * URLs set currentIndex, and onCorrectionResult and refreshList both act on the question last
 * selected. After a correction broadcast, that question's answers are replaced. When no question
 * has answers left, the teacher is offered a restart from index 0 through view.onRetry.
 */
package com.valteza.teacher.answerreview.presenter;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.valteza.teacher.base.ActivityHelper;
import com.valteza.teacher.base.BaseActivity;
import com.valteza.teacher.base.ResultCallback;
import com.valteza.teacher.entity.WrongBookQuestionEntity;
import com.valteza.teacher.modules.deploy.view.PendingCorrectionView;
import com.valteza.teacher.request.ResourceApi;
import com.valteza.teacher.util.AppLogger;
import com.valteza.teacher.util.DialogUtils;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class WrongBookQuestionPresenter extends ActivityHelper {

    /**
     * Supplies the questions, the answer list bound to the adapter and the counts; activity is
     * read from it once, in the constructor.
     */
    private PendingCorrectionView view;
    private BaseActivity activity;
    private ResourceApi model;
    /**
     * Index into view.getQuestions() of the question being shown; it starts at 0.
     */
    private int currentIndex = 0;

    public WrongBookQuestionPresenter(PendingCorrectionView view) {
        this.view = view;
        this.activity = view.getContext();
        model = new ResourceApi();
    }


    /**
     * 处理批改结果广播
     */
    public void onCorrectionResult(Intent intent) {
        try {
            String action = intent.getAction();
            if (action != null) {
                // The answers are expected under "WrongBookAnswers" in the "data" bundle extra; a
                // missing bundle throws and the catch logs it.
                Bundle bundle = intent.getBundleExtra("data");
                if (action.equals("com.valteza.teacher.CORREC_WRONG_BOOK_SUCCESS")) {
                    List answerList = (List) bundle.getSerializable("WrongBookAnswers");
                    if (answerList != null) {
                        /**
                         * 更新当前题目的应答，所有错题批改完成时提示是否继续批改
                         */
                        view.getQuestions().get(currentIndex).getStudentAnswerMetaList().clear();
                        view.getQuestions().get(currentIndex).getStudentAnswerMetaList().addAll(answerList);
                        // An empty list means every answer to this question is now corrected, so
                        // one question leaves the pending count.
                        if (answerList.size() <= 0) {
                            view.decrementQuestionCount();
                            // The dialog appears only when no question has answers left and the
                            // count is still above zero.
                            if(allCorrected()){
                               if(view.getQuestionCount()>0){
                                   view.refreshTitle();
                                   showContinueDialog();
                               }
                            }
                        }
                    }
                    /**
                     * 在每次打分之后都刷新列表
                     */
                    refreshList();
                }
            }
        } catch (Exception ex) {
            logError(getClass(), "error_3", ex);
        }
    }

    /**
     * Also returns true for an empty question list, since the loop then finds nothing to reject.
     */
    private boolean allCorrected(){
        for(int i=0;i<view.getQuestions().size();i++){
            if(view.getQuestions().get(i).getStudentAnswerMetaList().size()>0)
                return  false;
        }
        return true;
    }


    /**
     * 显示继续批改还是取消批改
     */
    private void showContinueDialog(){
        DialogUtils.showCommonAlert(activity, "继续批改", "当前错题已批改完成,继续批改吗?"
                , "确定", "取消", "",true, new DialogUtils.ConfirmCallback() {
                    @Override
                    public void onConfirm(Bundle bundle) {
                        // Resets to the first question before the view reloads, so the next
                        // refresh starts from the top of the reloaded list.
                        currentIndex = 0;
                        view.onRetry();
                    }

                    @Override
                    public void onClose() {

                    }


                    @Override
                    public void onCancel() {
                    }
                });
    }


    public void handleH5Url(String url) {
        // Null or empty URLs are ignored, and methods other than the two below are only logged.
        if (!TextUtils.isEmpty(url)) {
            String method = extractHost(url);
            Map<String, String> parms = parseUrlParams(url);
            if (method.equals("onTitle")) {
                // The H5 page picks the question, and its answers are then loaded into the list.
                currentIndex=Integer.parseInt(parms.get("index"));
                refreshList();

            }else if(method.equals("sendPrompt")){
                view.showPopup();
            }
            AppLogger.getInstance().logInfo(getClass(), "[H5Result]" + url);
        }
    }


    /**
     * 更新列表
     */
    public void refreshList() {
        // Posted to the UI thread so the adapter's backing list and notifyDataSetChanged change on
        // the main thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                view.getAnswers().clear();
                // Copies the selected question's answers into the adapter's list; currentIndex
                // must lie within the question list.
                view.getAnswers().addAll(view.getQuestions().get(currentIndex).getStudentAnswerMetaList());
                view.getAdapter().notifyDataSetChanged();
            }
        });
    }

    /**
     * 返回题目当前的索引
     */
    public int getCurrentIndex(){
        return currentIndex;
    }


    /**
     * The reply is tagged 1078, and nothing is sent when the network check fails.
     */
    public void loadCorrectingQuestions(int pageIndex, int pageSize, ResultCallback callback) {
        try {
            if (checkNetwork(activity)) {
                JSONObject json = new JSONObject();
                json.put("pageNum", pageIndex);
                json.put("pageSize", pageSize);
                model.getWrongbookCorrectingQuestions(json, callback, 1078);
            }
        } catch (Exception ex) {
            logError(getClass(), "eror_1", ex);
        }
    }


    /**
     * 解析题目
     */
    public void parseQuestions(String response, int requestCode) {
        try {
            JSONObject json = new JSONObject(response);
            List<WrongBookQuestionEntity> questionList = null;
            if (checkActivityResponse(json, activity, requestCode)) {
                questionList = JSON.parseArray(json.optJSONArray("questionList").toString(),
                        WrongBookQuestionEntity.class);
            }
            // onDataLoaded is called on every path: with the parsed list, with null when the
            // response check fails, or with null from the catch when parsing throws.
            view.onDataLoaded(questionList);
        } catch (Exception ex) {
            view.onDataLoaded(null);
            logError(getClass(), "error_2", ex);
        }

    }

}
