/*
 * Builds and sends question-group and wrong-book requests through QuestionApi, then parses their
 * JSON replies into entities. Most operations come in pairs, one for a BaseActivity host and one
 * for a BaseFragmentActivity host; the two differ in which network check, response check and
 * logger they use. Request methods mostly run a network check, show progress and pass a fixed
 * request type code that tags the reply at the callback. Parse methods gate on the matching
 * response check and return null, an empty value or false when the check fails or parsing throws.
 * The presenter also acts as the click listener for tip popups, and keeps a question count read
 * from the corrected-rate reply.
 */
package com.valteza.teacher.answerreview.presenter;

import android.content.Context;
import android.view.View;
import android.widget.PopupWindow;

import com.alibaba.fastjson.JSON;
import com.valteza.teacher.R;
import com.valteza.teacher.base.ActivityHelper;
import com.valteza.teacher.base.BaseActivity;
import com.valteza.teacher.base.BaseFragmentActivity;
import com.valteza.teacher.base.ResultCallback;
import com.valteza.teacher.config.AppConfig;
import com.valteza.teacher.entity.QuestionGroupEntity;
import com.valteza.teacher.entity.QuestionsEntity;
import com.valteza.teacher.entity.WrongBookData;
import com.valteza.teacher.request.QuestionApi;
import com.valteza.teacher.util.AnalyticsEvents;
import com.valteza.teacher.util.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuestionGroupPresenter extends ActivityHelper implements View.OnClickListener
{
    private QuestionApi api;

    /**
     * Assigned from the questionsNumber field of the corrected-rate reply; the setter clamps it to
     * at least 0.
     */
    private int questionsNumber = 0;

    public QuestionGroupPresenter()
    {
        api = new QuestionApi();
    }

    /**
     * Returns three slots. [0] holds the average difficulty, formatted with
     * AppConfig.INTEGER_FORMAT and parsed back to an int. [1] holds a JSONArray of questionID,
     * sourceID and sourceType objects, and [2] holds the difficulty sum. Questions whose ID is in
     * questionIdList are left out of both the array and the sum, but the average still divides by
     * the full list size. Example: difficulties 2, 3 and 4 with nothing skipped give sum 9 and
     * average 3.0. Every caller passes a non-empty list, since an empty one would divide by 0.0.
     */
    private Object[] buildRequestParams(List<QuestionsEntity> questionList,List<Integer> questionIdList) throws JSONException
    {
        Object[] objs = new Object[3];
        int allDifficutly = 0;
        JSONArray questionArray = new JSONArray();
        for (QuestionsEntity questionsEntity : questionList)
        {
            if(questionIdList!=null && questionIdList.size()>0) {
                if (questionIdList.contains(questionsEntity.getQuestionID())) {
                    continue;
                }
            }
            allDifficutly = allDifficutly + questionsEntity.getDifficulty();
            JSONObject questionJson = new JSONObject();
            questionJson.put("questionID", questionsEntity.getQuestionID());
            questionJson.put("sourceID", questionsEntity.getSourceId());
            questionJson.put("sourceType", questionsEntity.getSourceType());
            questionArray.put(questionJson);
        }
        objs[2] = allDifficutly;
        //将题组难度系数取平均值
        double avgDifficulty = allDifficutly / Double.valueOf(questionList.size());
        // INTEGER_FORMAT decides the rounding. The resulting string must parse as an int, or the
        // exception propagates to the caller's catch and no request is sent.
        String str = AppConfig.INTEGER_FORMAT.format(avgDifficulty);
        objs[0] = Integer.parseInt(str);
        objs[1] = questionArray;
        return objs;
    }

    /**
     * Integer mean of the difficulties, truncated by integer division; null or empty input gives
     * 0. Example: 2, 3 and 5 sum to 10, and 10 / 3 gives 3.
     */
    private int averageDifficulty(List<QuestionsEntity> questionsEntityList)
    {
        int avgDifficulty = 0;
        int allDifficulty = 0;
        if (questionsEntityList != null && questionsEntityList.size() > 0)
        {
            for (QuestionsEntity questionsEntity : questionsEntityList)
            {
                allDifficulty = allDifficulty + questionsEntity.getDifficulty();
            }
            avgDifficulty = allDifficulty / questionsEntityList.size();
        }
        return avgDifficulty;
    }

    /**
     * Dismisses the popup only when it is non-null and currently showing.
     */
    private void dismissPopup(PopupWindow popupWindow)
    {
        if (popupWindow != null && popupWindow.isShowing())
        {
            popupWindow.dismiss();
        }
    }

    /**
     * Creates a group from the given questions. A null or empty list still creates the group: it
     * sends zero difficulties and an empty questions array instead of calling buildRequestParams,
     * which would divide by zero.
     */
    public void createQuestionGroup(BaseActivity context, List<QuestionsEntity> questionList, String groupName,
                                    ResultCallback resultCallback)
    {
        try
        {
            if (checkNetwork(context))
            {
                context.showProgress();
                //构建请求参数
                JSONObject jsonParams = new JSONObject();
                jsonParams.put("questionGroupName", groupName);
                if (questionList == null || questionList.size() == 0)
                {
                    jsonParams.put("difficulty",0);
                    jsonParams.put("alldifficulty",0);
                    jsonParams.put("questions",new JSONArray());
                } else
                {
                    // Passing null excludes no IDs, so every question is sent.
                    Object[] objs = buildRequestParams(questionList,null);
                    jsonParams.put("difficulty",(int)objs[0]);
                    jsonParams.put("questions",objs[1]);
                    jsonParams.put("alldifficulty",objs[2]);
                }
                //请求参数构建完毕
                api.addQuestionGroup(jsonParams, resultCallback, 1022);
            }
        } catch (Exception ex)
        {
            context.logError(QuestionGroupPresenter.this.getClass(), "error_3", ex);
        }
    }

    /**
     * Fragment-host form of createQuestionGroup; it uses checkNetworkFragment and logs with a
     * different error tag.
     */
    public void createQuestionGroupFromFragment(BaseFragmentActivity context, List<QuestionsEntity> questionList,
                                                String groupName, ResultCallback resultCallback)
    {
        try
        {
            if (checkNetworkFragment(context))
            {
                context.showProgress();
                //构建请求参数
                JSONObject jsonParams = new JSONObject();
                jsonParams.put("questionGroupName", groupName);
                if (questionList == null || questionList.size() == 0)
                {
                    jsonParams.put("difficulty",0);
                    jsonParams.put("alldifficulty",0);
                    jsonParams.put("questions",new JSONArray());
                } else
                {
                    Object[] objs = buildRequestParams(questionList,null);
                    jsonParams.put("difficulty",(int)objs[0]);
                    jsonParams.put("questions",objs[1]);
                    jsonParams.put("alldifficulty",objs[2]);
                }
                //请求参数构建完毕
                api.addQuestionGroup(jsonParams, resultCallback, 1022);
            }
        } catch (Exception ex)
        {
            context.logError(QuestionGroupPresenter.this.getClass(), "error_5", ex);
        }
    }

    /**
     * A null groupEntity sends nothing and shows no progress.
     */
    public void deleteQuestionGroup(BaseActivity context, ResultCallback callback, QuestionGroupEntity
            groupEntity)
    {
        try
        {
            if (checkNetwork(context))
            {
                if (groupEntity != null)
                {
                    context.showProgress();
                    JSONObject jsonParams = new JSONObject();
                    jsonParams.put("questionGroupID", groupEntity.getQuestionGroupID());
                    api.deleteQuestionGroup(jsonParams, callback, 1023);
                }
            }
        } catch (Exception ex)
        {
            context.logError(QuestionGroupPresenter.this.getClass(), "error_6", ex);
        }
    }

    /**
     * Fragment-host form of deleteQuestionGroup.
     */
    public void deleteQuestionGroupFromFragment(BaseFragmentActivity context, ResultCallback callback, QuestionGroupEntity
            groupEntity)
    {
        try
        {
            if (checkNetworkFragment(context))
            {
                if (groupEntity != null)
                {
                    context.showProgress();
                    JSONObject jsonParams = new JSONObject();
                    jsonParams.put("questionGroupID", groupEntity.getQuestionGroupID());
                    api.deleteQuestionGroup(jsonParams, callback, 1023);
                }
            }
        } catch (Exception ex)
        {
            context.logError(QuestionGroupPresenter.this.getClass(), "error_7", ex);
        }
    }

    /**
     * Sends the group ID through exportQuestionGroup without showing progress. A null
     * currQuestionGroup throws, and the exception is logged.
     */
    public void loadQuestionGroupDetail(QuestionGroupEntity currQuestionGroup, BaseFragmentActivity context,
                                        ResultCallback resultCallback)
    {
        try
        {
            if (checkNetworkFragment(context))
            {
                JSONObject jsonParams = new JSONObject();
                jsonParams.put("questionGroupID", currQuestionGroup.getQuestionGroupID());
                api.exportQuestionGroup(jsonParams, resultCallback, 1068);
            }
        } catch (Exception ex)
        {
            context.logError(QuestionGroupPresenter.this.getClass(), "error_4", ex);
        }
    }

    /**
     * Runs no network check and shows no progress; the body is an empty JSON object.
     */
    public void loadShareQuestionGroups(BaseFragmentActivity context, ResultCallback resultCallback)
    {
        try
        {
            JSONObject jsonParams = new JSONObject();
            api.getAllShareQuestionGroups(jsonParams, resultCallback, 1053);
        } catch (Exception ex)
        {
            context.logError(QuestionGroupPresenter.this.getClass(), "error_21", ex);
        }
    }

    /**
     * Shows progress only after checkNetwork passes; the request body is empty.
     */
    public void loadGroupOverview(BaseActivity context, ResultCallback resultCallback)
    {
        try
        {
            if (checkNetwork(context))
            {
                context.showProgress();
                JSONObject jsonParams = new JSONObject();
                api.getAllQuestionGroups(jsonParams, resultCallback, 1021);
            }
        } catch (Exception ex)
        {
            context.logError(QuestionGroupPresenter.this.getClass(), "error_1", ex);
        }
    }

    /**
     * Unlike loadGroupOverview, skips both the network check and the progress indicator.
     */
    public void loadGroupOverviewFromFragment(BaseFragmentActivity context, ResultCallback resultCallback)
    {
        try
        {
            JSONObject jsonParams = new JSONObject();
            api.getAllQuestionGroups(jsonParams, resultCallback, 1021);
        } catch (Exception ex)
        {
            context.logError(QuestionGroupPresenter.this.getClass(), "error_2", ex);
        }
    }

    /**
     * Sends the group ID through api.getQuestionGroup; a null group sends nothing.
     */
    public void submitQuestionGroup(BaseActivity context, ResultCallback resultCallback, QuestionGroupEntity
            currQuestionGroup)
    {
        try
        {
            if (checkNetwork(context))
            {
                if (currQuestionGroup != null)
                {
                    context.showProgress();
                    JSONObject jsonParams = new JSONObject();
                    jsonParams.put("questionGroupID", currQuestionGroup.getQuestionGroupID());
                    api.getQuestionGroup(jsonParams, resultCallback, 1024);
                }
            }
        } catch (Exception ex)
        {
            context.logError(QuestionGroupPresenter.this.getClass(), "error_8", ex);
        }
    }

    public int getQuestionsNumber() {
        return this.questionsNumber;
    }

    /**
     * Filter and paging values are sent exactly as given, and requestType is passed through
     * unchanged to tag the reply.
     */
    public void queryQuestions(BaseActivity context, int difficulty, int pageNumber, int pageSize, int
            questionType, int rightRateOrder, ResultCallback resultCallback, int requestType)
    {
        try
        {
            if (checkNetwork(context))
            {
                context.showProgress();
                JSONObject jsonParams = new JSONObject();
                jsonParams.put("difficulty", difficulty);
                jsonParams.put("pageNum", pageNumber);
                jsonParams.put("pageSize", pageSize);
                jsonParams.put("questionType", questionType);
                jsonParams.put("rightRateOrder", rightRateOrder);
                api.getWrongbookQuestions(jsonParams, resultCallback, requestType);
            }
        } catch (Exception ex)
        {
            context.logError(QuestionGroupPresenter.this.getClass(), "error_10", ex);
        }
    }

    /**
     * Checks NetworkUtils.isNetworkAvailable directly and shows no progress.
     */
    public void loadQuestionStatistics(BaseActivity context, ResultCallback resultCallback)
    {
        try
        {
            if (NetworkUtils.isNetworkAvailable(context))
            {
                JSONObject jsonParams = new JSONObject();
                api.getWrongbookSummary(jsonParams, resultCallback, 1059);
            }
        } catch (Exception ex)
        {
            context.logError(QuestionGroupPresenter.this.getClass(), "error_23", ex);
        }
    }

    /**
     * Maps the whole reply object onto QuestionGroupEntity. Returns null when the check fails or
     * parsing throws.
     */
    public QuestionGroupEntity parseQuestionGroup(BaseActivity context, String result, int requestType)
    {
        try
        {
            JSONObject jsonObject = new JSONObject(result);
            if (checkActivityResponse(jsonObject, context, requestType))
            {
                return JSON.parseObject(jsonObject.toString(), QuestionGroupEntity.class);
            }
        } catch (Exception ex)
        {
            context.logError(QuestionGroupPresenter.this.getClass(), "error_13", ex);
        }
        return null;
    }

    /**
     * Fragment-host form of parseQuestionGroup.
     */
    public QuestionGroupEntity parseQuestionGroupFromFragment(BaseFragmentActivity context, String result, int
            requestType)
    {
        try
        {
            JSONObject jsonObject = new JSONObject(result);
            if (checkFragmentResponse(jsonObject, context, requestType))
            {
                return JSON.parseObject(jsonObject.toString(), QuestionGroupEntity.class);
            }
        } catch (Exception ex)
        {
            context.logError(QuestionGroupPresenter.this.getClass(), "error_14", ex);
        }
        return null;
    }

    public List<QuestionsEntity> parseWrongBookQuestions(String result, WrongBookData wrongBookData, BaseActivity
            context, int requestType)
    {
        WrongBookData data = null;
        try
        {
            JSONObject jsonObject = new JSONObject(result);
            if (checkActivityResponse(jsonObject, context, requestType))
            {
                // The paging fields are copied into the caller's wrongBookData. The question list
                // is returned separately and is empty when the check fails.
                data = JSON.parseObject(result, WrongBookData.class);
                //同步分页信息
                if (wrongBookData != null && data != null)
                {
                    wrongBookData.setCurrentPageNumber(data.getCurrentPageNumber());
                    wrongBookData.setTotalPageNumber(data.getTotalPageNumber());
                    wrongBookData.setTotalNumber(data.getTotalNumber());
                }
            }
        } catch (Exception ex)
        {
            context.logError(QuestionGroupPresenter.this.getClass(), "error_19", ex);
        }
        // A parse error thrown before data is assigned also leaves data null, so that path returns
        // an empty list too.
        return data != null ? data.getQuestionList() : new ArrayList<QuestionsEntity>();
    }

    /**
     * Replaces the group's question list with the reply's questionList. On failure the group is
     * left unchanged; questionGroup must be non-null.
     */
    public void parseQuestionGroupQuestions(String result, QuestionGroupEntity questionGroup, BaseActivity context,
                                            int requestType)
    {
        try
        {
            JSONObject jsonObject = new JSONObject(result);
            if (checkActivityResponse(jsonObject, context, requestType))
            {
                List<QuestionsEntity> questionsEntities = JSON.parseArray(jsonObject.optJSONArray("questionList")
                                .toString(),
                        QuestionsEntity.class);
                questionGroup.setQuestionList(questionsEntities);
            }
        } catch (Exception ex)
        {
            context.logError(QuestionGroupPresenter.this.getClass(), "error_17", ex);
        }
    }

    /**
     * Returns null rather than an empty list when the check fails or the body cannot be parsed, so
     * callers must check for null.
     */
    public List<QuestionGroupEntity> parseQuestionGroupList(BaseActivity context, String result, int requesetType)
    {
        try
        {
            JSONObject jsonObject = new JSONObject(result);
            if (checkActivityResponse(jsonObject, context, requesetType))
            {
                return JSON.parseArray(jsonObject.optJSONArray("questionGroups").toString(), QuestionGroupEntity.class);
            }
        } catch (Exception ex)
        {
            context.logError(QuestionGroupPresenter.this.getClass(), "error_11", ex);
        }
        return null;
    }

    /**
     * Fragment-host form of parseQuestionGroupList.
     */
    public List<QuestionGroupEntity> parseQuestionGroupListFromFragment(BaseFragmentActivity context, String result,
                                                                        int requesetType)
    {
        try
        {
            JSONObject jsonObject = new JSONObject(result);
            if (checkFragmentResponse(jsonObject, context, requesetType))
            {
                return JSON.parseArray(jsonObject.optJSONArray("questionGroups").toString(), QuestionGroupEntity.class);
            }
        } catch (Exception ex)
        {
            context.logError(QuestionGroupPresenter.this.getClass(), "error_12", ex);
        }
        return null;
    }

    /**
     * Same parsing as parseQuestionGroupListFromFragment, but logged under its own error tag.
     */
    public List<QuestionGroupEntity> parseSharedQuestionGroupList(BaseFragmentActivity context, String result, int
            requesetType)
    {
        try
        {
            JSONObject jsonObject = new JSONObject(result);
            if (checkFragmentResponse(jsonObject, context, requesetType))
            {
                return JSON.parseArray(jsonObject.optJSONArray("questionGroups").toString(), QuestionGroupEntity.class);
            }
        } catch (Exception ex)
        {
            context.logError(QuestionGroupPresenter.this.getClass(), "error_22", ex);
        }
        return null;
    }

    /**
     * Copies the paging fields into wrongBookData and swaps the contents of its question list in
     * place.
     */
    public void updateWrongBook(String result, WrongBookData wrongBookData, BaseActivity context, int requestType)
    {
        try
        {
            JSONObject jsonObject = new JSONObject(result);
            if (checkActivityResponse(jsonObject, context, requestType))
            {
                WrongBookData newWrongBook = JSON.parseObject(jsonObject.toString(), WrongBookData.class);
                //更新题库
                if (newWrongBook != null && wrongBookData != null)
                {
                    wrongBookData.setCurrentPageNumber(newWrongBook.getCurrentPageNumber());
                    wrongBookData.setTotalNumber(newWrongBook.getTotalNumber());
                    wrongBookData.setTotalPageNumber(newWrongBook.getTotalPageNumber());
                    // Clearing and refilling keeps the same list object, so any holder of
                    // wrongBookData.getQuestionList() sees the new page.
                    wrongBookData.getQuestionList().clear();
                    wrongBookData.getQuestionList().addAll(newWrongBook.getQuestionList());
                }
            }
        } catch (Exception ex)
        {
            context.logError(QuestionGroupPresenter.this.getClass(), "error_18", ex);
        }
    }

    /**
     * Returns the classCorrectedRateList array as a JSON string, or an empty string when the check
     * fails or the array is missing. questionsNumber is stored first, so it keeps the new value
     * even if reading the array then throws.
     */
    public String parseCorrectedRateList(String result, BaseActivity context, int requestType)
    {
        try {
            JSONObject resultObject = new JSONObject(result);
            if (checkActivityResponse(resultObject, context, requestType)) {
                questionsNumber = resultObject.optInt("questionsNumber");
                return resultObject.optJSONArray("classCorrectedRateList").toString();
            }
        } catch (Exception ex) {
            context.logError(QuestionGroupPresenter.this.getClass(), "error_24", ex);
        }
        return "";
    }

    /**
     * The only action is an AnalyticsEvents tracking call, which is skipped for a null context.
     */
    public void saveQuestionCache(Context context)
    {
        if (context != null)
        {
            AnalyticsEvents.trackStudentManageInviteShareClick(context);
        }
    }

    /**
     * As with saveQuestionCache, the only action is an AnalyticsEvents tracking call, skipped for
     * a null context.
     */
    public void clearQuestionCache(Context context)
    {
        if (context != null)
        {
            AnalyticsEvents.trackStudentManageGroupClick(context);
        }
    }

    /**
     * True only when the reply parses and checkActivityResponse accepts it; a parse error is
     * logged and gives false.
     */
    public boolean isResultSuccess(BaseActivity context, String result, int requestType)
    {
        try
        {
            JSONObject resultObject = new JSONObject(result);
            if (checkActivityResponse(resultObject, context, requestType))
            {
                return true;
            }
        } catch (Exception ex)
        {
            context.logError(QuestionGroupPresenter.this.getClass(), "error_15", ex);
        }
        return false;
    }

    /**
     * Logs through this presenter's own logError rather than through the context's.
     */
    public boolean isResultSuccessFromFragment(BaseFragmentActivity context, String result, int
            requestType)
    {
        try
        {
            JSONObject resultObject = new JSONObject(result);
            if (checkFragmentResponse(resultObject, context, requestType))
            {
                return true;
            }
        } catch (Exception ex)
        {
            logError(QuestionGroupPresenter.this.getClass(), "error_16", ex);
        }
        return false;
    }

    /**
     * Finds the first question with the target's ID and replaces its audio list contents in place.
     * Later entries with the same ID are not touched, and a target absent from the list changes
     * nothing.
     */
    public void replaceQuestionAudios(List<QuestionsEntity> questions, QuestionsEntity targetQuestion)
    {
        for (QuestionsEntity questionsEntity : questions)
        {
            if (questionsEntity.getQuestionID() == targetQuestion.getQuestionID())
            {
                questionsEntity.getAudios().clear();
                questionsEntity.getAudios().addAll(targetQuestion.getAudios());
                break;
            }
        }
    }

    /**
     * Negative counts are stored as 0; for example, -3 becomes 0.
     */
    public void setQuestionsNumber(int questionsNumber) {
        this.questionsNumber = questionsNumber;
        if (this.questionsNumber < 0) {
            this.questionsNumber = 0;
        }
    }

    /**
     * Writes the same unit name into every question of the group; the group's question list must
     * be non-null.
     */
    public void setQuestionGroupUnitName(String name, QuestionGroupEntity questionGroup)
    {
        for (QuestionsEntity questionsEntity : questionGroup.getQuestionList())
        {
            questionsEntity.setUnitName(name);
        }
    }

    /**
     * Reads the popup and the tip flag from tags stored on the clicked view. Only a click on
     * window_bg acts: it dismisses the popup and sets that tip flag to true.
     */
    @Override
    public void onClick(View v)
    {
        //获取popup
        PopupWindow popupWindow = (PopupWindow) v.getTag(R.id.tag_popup_window);
        //获取提示的标识
        String tipflag = (String) v.getTag(R.id.tag_tagname);
        //响应点击事件的具体操作
        if (v.getId() == R.id.window_bg)
        {
            dismissPopup(popupWindow);
            setTagFlag(tipflag,true);
        }
    }

    /**
     * Gives every wrong-book question one fixed unit name, overwriting any existing name.
     */
    public void setWrongBookUnitName(WrongBookData data) {
        for (QuestionsEntity question : data.getQuestionList()) {
            question.setUnitName("错题-作业");
        }
    }

    /**
     * isShared 0 tags the request 1054, and any other value tags it 1052. Progress is not shown.
     */
    public void shareQuestionGroup(BaseFragmentActivity context, int questionGroupId, int isShared, ResultCallback
            resultCallback)
    {
        try
        {
            if (checkNetworkFragment(context))
            {
                JSONObject jsonParams = new JSONObject();
                jsonParams.put("questionGroupID", questionGroupId);
                jsonParams.put("share", isShared);
                int requestType = 0;
                if (isShared == 0) {
                    //取消分享
                    requestType = 1054;
                } else {
                    //分享题组
                    requestType = 1052;
                }
                api.updateShareQuestionGroup(jsonParams, resultCallback, requestType);
            }
        } catch (Exception ex)
        {
            context.logError(QuestionGroupPresenter.this.getClass(), "error_20", ex);
        }
    }

    /**
     * Adds selected questions to a group capped at 50 questions. Entries already in the group are
     * removed from currSelectedEntities itself, so the caller's list changes. Example: a group of
     * 45 and 8 selections, 2 of them already present, leaves 6; 45 + 6 = 51 exceeds the cap, so
     * only a toast is shown. With 5 left, the total is exactly 50 and the request is sent.
     * currentGroup must be non-null with a non-null ID list.
     */
    public void addQuestionsToGroup(BaseActivity context,ResultCallback resultCallback,
                                    QuestionGroupEntity currentGroup,List<QuestionsEntity> currSelectedEntities)
    {
        try
        {
            if (checkNetwork(context))
            {
                JSONObject jsonParams = new JSONObject();
                // A group already at or above the cap is rejected before any filtering.
                if(currentGroup.getQuestionIDList().size() >= 50) {
                    context.showToast(context.getString(R.string.beyond_max_size));
                    return;
                }
                if(currentGroup.getQuestionIDList().size() > 0) {
                    //如果最初需要加入题组的题目中包含已经加入题组的题目则将他们过滤
                    List<QuestionsEntity> needRemove = new ArrayList<>();
                    for(int i=0;i<currSelectedEntities.size();i++) {
                        if(currentGroup.getQuestionIDList().contains(currSelectedEntities.get(i).getQuestionID())) {
                            needRemove.add(currSelectedEntities.get(i));
                        }
                    }
                    currSelectedEntities.removeAll(needRemove);
                }
                // An empty list after filtering means every selection was already in the group.
                if(currSelectedEntities.size() <= 0) {
                    context.showToast(context.getString(R.string.contains_question));
                }
                else {
                    if((currSelectedEntities.size()+currentGroup.getQuestionIDList().size()) > 50) {
                        context.showToast(context.getString(R.string.beyond_max_size));
                        return;
                    }
                    // The ID list is passed again, but the entries were already filtered, so none
                    // are skipped. The difficulty sent is the average over the new questions only.
                    Object[] objs = buildRequestParams(currSelectedEntities, currentGroup.getQuestionIDList());
                    jsonParams.put("difficulty", objs[0]);
                    jsonParams.put("questions", objs[1]);
                    jsonParams.put("alldifficulty", objs[2]);
                    jsonParams.put("questionGroupID", currentGroup.getQuestionGroupID());
                    api.updateQuestionGroup(jsonParams,resultCallback,1025);
                }
            }
        } catch (Exception ex)
        {
            context.logError(QuestionGroupPresenter.this.getClass(), "error_9", ex);
        }
    }
}
