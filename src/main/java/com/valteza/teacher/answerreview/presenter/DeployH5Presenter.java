/*
 * Keeps the teacher's selected questions in step with an H5 answer page. loadPaper requests a
 * paper's questions, and handleQuestionListResult turns the reply into entities for the view.
 * markSelectedQuestions then flags which of those questions are already selected. Messages from
 * the page reach handleH5Message, which hands them to handleSelectQuestion or selectAllQuestions.
 * Those two keep three things matched: each paper question's setting flag, the rows in
 * SelectedQuestionDao, and the in-memory selected list held by the app's teacher user.
 */
package com.valteza.teacher.answerreview.presenter;

import android.os.Bundle;

import com.alibaba.fastjson.JSON;
import com.valteza.teacher.base.ActivityHelper;
import com.valteza.teacher.base.BaseActivity;
import com.valteza.teacher.base.ResultCallback;
import com.valteza.teacher.common.CommonWebViewActivity;
import com.valteza.teacher.dao.SelectedQuestionDao;
import com.valteza.teacher.entity.QuestionsEntity;
import com.valteza.teacher.modules.deploy.view.DeployView;
import com.valteza.teacher.request.QuestionApi;
import com.valteza.teacher.util.AppLogger;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class DeployH5Presenter extends ActivityHelper {

    /**
     * Every operation reads the context, paper entity, assist ID and current question list through
     * this view; the presenter keeps no copies of them.
     */
    private DeployView view;
    /**
     * Local store of selected questions, keyed by teacher ID.
     */
    private SelectedQuestionDao store;

    private QuestionApi api;

    public DeployH5Presenter(DeployView view) {

        this.view = view;
        store = new SelectedQuestionDao();
        api = new QuestionApi();
    }


    /**
     * Shows progress, then sends the current paper ID. The reply reaches resultCallback tagged
     * with requestType. When checkNetwork fails, only dismissProgress runs and no request is made.
     */
    public void loadPaper(ResultCallback resultCallback,int requestType) {

        try {
            if (checkNetwork(view.getContext())) {
                view.getContext().showProgress();
                //构建请求参数
                JSONObject jsonParams = new JSONObject();
                jsonParams.put("paperID", view.getPaperEntity().getPaperID());
                //请求参数构建完毕
                api.getPaperQuestions(jsonParams, resultCallback, requestType);
            }
            else {
                view.getContext().dismissProgress();
            }
        } catch (Exception ex) {
            logError(this.getClass(), "error_1", ex);
        }

    }


    /**
     * Applies one toggle from the page. par must hold isSetting, questionID and Index as integer
     * strings; a missing or non-numeric value throws, is logged, and -1 is returned. Index is a
     * position in paperQuestions, while questionID is what the store and the global list match on.
     * Returns the parsed setting; a value other than 0 or 1 updates the entity but touches neither
     * the store nor the global list.
     */
    public int handleSelectQuestion(Map<String, String> par, int assistId, List<QuestionsEntity> paperQuestions,
                                     BaseActivity context) {

        try {
            int setting = Integer.parseInt(par.get("isSetting"));
            int questionId = Integer.parseInt(par.get("questionID"));
            int positionInList = Integer.parseInt(par.get("Index"));
            if (paperQuestions != null) {
               paperQuestions.get(positionInList).setSetting(setting);
               paperQuestions.get(positionInList).setSourceId(view.getPaperEntity().getPaperID());
               paperQuestions.get(positionInList).setSourceType(assistId);
                // Only assist IDs 26 and 27 set a teaching name; any other ID leaves the existing
                // name unchanged.
                if(assistId == 26) {
                    paperQuestions.get(positionInList).setTeachingName("阶段检测");
                }else if(assistId == 27) {
                    paperQuestions.get(positionInList).setTeachingName("中考模拟");
                }
            }
            //取消勾选，移除本地题目
            if (setting == 0) {
                //移除本地保存的题目
                store.removeQuestion(context.app.getTeacherUser().getTeacherID(), questionId);
                //在全局的视图中移除题目
                int selectedQuestionSize = context.app.getTeacherUser().getSelectedQuestion().size();
                // Removes at most one entry, the first with a matching ID, and stops as soon as it
                // has removed it.
                for (int i = 0; i < selectedQuestionSize; i++) {
                    if (context.app.getTeacherUser().getSelectedQuestion().get(i).getQuestionID() == questionId) {
                        context.app.getTeacherUser().getSelectedQuestion().remove(i);
                        break;
                    }
                }
            } else if (setting == 1) {
                // The entity joins the global list only when addQuestion returns true, so a false
                // result leaves the in-memory list unchanged.
                if (store.addQuestion(context.app.getTeacherUser().getTeacherID(), questionId, setting,
                        paperQuestions.get(positionInList))) {
                    context.app.getTeacherUser().getSelectedQuestion().add(paperQuestions.get(positionInList));
                }
            }
            return setting;
        } catch (Exception ex) {
            logError(this.getClass(), "error_4", ex);
        }
        return -1;
    }

    /**
     * 操作答案页面的JS事件消息回调
     */
    public void handleH5Message(String jsMessageParam) {
        // A null or empty message skips the dispatch but is still logged below.
        try {
            if (jsMessageParam != null && !"".equals(jsMessageParam)) {
                String jsMessage = extractHost(jsMessageParam);
                Map<String, String> messageParams = parseUrlParams(jsMessageParam);
                // A command that matches none of these branches causes no action.
                if (jsMessage.equals("getMore")) {
                    //加载更多题目
                    view.onExtraDataRequested();
                } else if (jsMessage.equals("onSelectQuestion")) {

                    int selectSetting = handleSelectQuestion(messageParams,view.getAssistId(),view.getQuestions(),view.getContext());
                    // Only a result of 1 plays the animation; both 0 and the -1 error value just
                    // refresh selection state.
                    if (selectSetting > 0) {
                        view.playAnimation();
                    } else {
                        view.onSelectionChanged();
                    }
                } else if (jsMessage.equals("onLoadFinish")) {
                    //加载完成，无需处理
                } else if (jsMessage.equals("onSelectAll")) {
                    selectAllQuestions(view.getQuestions(), view.getAssistId(), true, view.getContext());
                    view.onSelectionChanged();
                } else if (jsMessage.equals("unSelectAll")) {
                    selectAllQuestions(view.getQuestions(), view.getAssistId(), false, view.getContext());
                    view.onSelectionChanged();
                } else if (jsMessage.equals("onOpenQuestion")) {

                    // index is a position in the view's question list. That question is passed to
                    // CommonWebViewActivity with Type 1.
                    int currQuestionIndex = Integer.parseInt(messageParams.get("index"));
                    Bundle args = new Bundle();
                    args.putInt("Type", 1);
                    args.putSerializable("Question", (Serializable) view.getQuestions().get(currQuestionIndex));
                    view.getContext().openActivityWithBundle(CommonWebViewActivity.class, args);
                }
            }
            AppLogger.getInstance().logInfo(this.getClass(), "[H5Result]" + jsMessageParam);
        } catch (Exception ex) {
            logError(this.getClass(), "error_3", ex);
        }
    }

    /**
     * Parses the reply only when checkActivityResponse accepts it. If the questionList array is
     * missing, toString throws; the exception is caught and logged, and the view receives nothing.
     */
    public void handleQuestionListResult(String resultInfo,int requestType) {
        try {
            JSONObject contentJson = new JSONObject(resultInfo);
            if (checkActivityResponse(contentJson, view.getContext(), requestType)) {
                List<QuestionsEntity> questionsEntities = JSON.parseArray(contentJson.optJSONArray("questionList").toString(),
                        QuestionsEntity.class);
                view.onQuestionsLoaded(questionsEntities);
            }
        } catch (Exception ex) {
            logError(this.getClass(), "error_2", ex);
        }
    }

    public List<QuestionsEntity> loadLocalQuestions(String teacherId) {
        return store.getQuestions(teacherId);
    }

    public List<Integer> loadLocalQuestionIds(String teacherId) {
        return store.getQuestionIds(teacherId);
    }

    /**
     * Selects or clears every question in the list. An entry already in the target state is
     * skipped, so the store and the global list are not written twice: only setting 0 entries get
     * selected and only setting 1 entries get cleared. If an exception occurs part-way, earlier
     * questions stay changed.
     */
    public void selectAllQuestions(List<QuestionsEntity> questions, int assistId, boolean isSelected, BaseActivity
            context) {
        try {
            for (int i = 0; i < questions.size(); i++) {
                //勾选题目
                if (isSelected) {
                    //为勾选的题目
                    if (questions.get(i).getSetting() == 0) {
                        //设置题目的状态
                        questions.get(i).setSetting(1);
                        questions.get(i).setSourceId(view.getPaperEntity().getPaperID());
                        // A negative assistId keeps the existing source type, whereas
                        // handleSelectQuestion always overwrites it.
                        if (assistId > -1) {
                            questions.get(i).setSourceType(assistId);
                        }
                        if(assistId == 26) {
                            questions.get(i).setTeachingName("阶段检测");
                        }else if(assistId == 27) {
                            questions.get(i).setTeachingName("中考模拟");
                        }
                        if (store.addQuestion(context.app.getTeacherUser().getTeacherID(), questions.get(i).getQuestionID(),
                                questions.get(i).getSetting(), questions.get(i))) {
                            context.app.getTeacherUser().getSelectedQuestion().add(questions.get(i));
                        }
                    }
                }
                //去掉勾选
                else {
                    if (questions.get(i).getSetting() == 1) {
                        questions.get(i).setSetting(0);
                        //移除本地保存的题目
                        store.removeQuestion(context.app.getTeacherUser().getTeacherID(), questions.get(i).getQuestionID());
                        //在全局的视图中移除题目
                        int selectedQuestionSize = context.app.getTeacherUser().getSelectedQuestion().size();
                        for (int j = 0; j < selectedQuestionSize; j++) {
                            if (context.app.getTeacherUser().getSelectedQuestion().get(j).getQuestionID() == questions.get
                                    (i).getQuestionID()) {
                                context.app.getTeacherUser().getSelectedQuestion().remove(j);
                                break;
                            }
                        }
                    }
                }
            }
        } catch (Exception ex) {
            logError(this.getClass(), "error_5", ex);
        }
    }

    /**
     * Sets setting to 1 on each paper question whose ID appears in selectedQuestionIds and to 0 on
     * the rest. It then removes the matched IDs from selectedQuestionIds, leaving the caller's
     * list holding only IDs not found in this paper. Example: selected [5, 7] and paper IDs [9, 3,
     * 5] give settings [0, 0, 1] and leave [7]. When selectedQuestionIds is non-empty,
     * paperQuestions must be non-null.
     */
    public void markSelectedQuestions(List<Integer> selectedQuestionIds, List<QuestionsEntity> paperQuestions) {

        List<Integer> questionIdList = new ArrayList<>();
        List<Integer> questionListInPaper = new ArrayList<>();
        if (selectedQuestionIds != null && selectedQuestionIds.size() > 0) {
            for (int j = 0; j < paperQuestions.size(); j++) {
                paperQuestions.get(j).setSetting(0);
            }
            for (int i = 0; i < selectedQuestionIds.size(); i++) {
                for (int j = 0; j < paperQuestions.size(); j++) {
                    // Skips paper entries already matched. A repeated selected ID therefore marks
                    // the next copy of that ID in the paper rather than the same one.
                    if(questionListInPaper.contains(paperQuestions.get(j).getQuestionID())) {
                        continue;
                    }
                    if (paperQuestions.get(j).getQuestionID() == selectedQuestionIds.get(i)) {
                        paperQuestions.get(j).setSetting(1);
                        questionIdList.add(selectedQuestionIds.get(i));
                        questionListInPaper.add(paperQuestions.get(j).getQuestionID());
                        break;
                    } else {
                        // Entries scanned before a match are reset to 0; the skip above keeps
                        // already-matched entries at 1.
                        paperQuestions.get(j).setSetting(0);
                    }
                }
            }
            selectedQuestionIds.removeAll(questionIdList);
        } else if (paperQuestions != null && paperQuestions.size() > 0) {
            for (int i = 0; i < paperQuestions.size(); i++) {
                paperQuestions.get(i).setSetting(0);
            }
        }
    }
}
