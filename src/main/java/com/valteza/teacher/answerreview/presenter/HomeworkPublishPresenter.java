/*
 * Backs the teacher's homework screens: it shows the upload-type and notice popups, sends
 * question, class-group, homework and message requests, parses their JSON replies, and formats
 * dates and wheel pickers for publishing. Most request methods check the network first, send a
 * JSON body through QuestionApi with a numeric request code, and the matching parse method later
 * accepts a reply only when the inherited response check passes for that code. Selected questions
 * live in two places, the local SelectedQuestionDao table and the app-wide list from
 * getTeacherUser().getSelectedQuestion(), and each add, remove or clear here updates both. Several
 * methods read the activity field set by the one-argument constructor, so that constructor must be
 * used before the popup and field-based request methods are called.
 */
package com.valteza.teacher.answerreview.presenter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.dalong.francyconverflow.FancyCoverFlow;
import com.valteza.teacher.MainActivity;
import com.valteza.teacher.MyApplication;
import com.valteza.teacher.R;
import com.valteza.teacher.base.ActivityHelper;
import com.valteza.teacher.base.BaseActivity;
import com.valteza.teacher.base.BaseFragment;
import com.valteza.teacher.base.BaseFragmentActivity;
import com.valteza.teacher.base.ResultCallback;
import com.valteza.teacher.config.AppConfig;
import com.valteza.teacher.dao.SelectedQuestionDao;
import com.valteza.teacher.entity.BannerPagerEntity;
import com.valteza.teacher.entity.ClassEntity;
import com.valteza.teacher.entity.ExercisesStructureEntity;
import com.valteza.teacher.entity.GroupingQuestionEntity;
import com.valteza.teacher.entity.IndexStatusEntity;
import com.valteza.teacher.entity.MyDateEntity;
import com.valteza.teacher.entity.QuestionsData;
import com.valteza.teacher.entity.QuestionsEntity;
import com.valteza.teacher.entity.TeacherUserEntity;
import com.valteza.teacher.entity.TeachingAssistEntity;
import com.valteza.teacher.modules.me.activity.UploadActivity;
import com.valteza.teacher.request.MessageRequests;
import com.valteza.teacher.request.QuestionApi;
import com.valteza.teacher.util.AnalyticsEvents;
import com.valteza.teacher.util.AppPreferences;
import com.valteza.teacher.util.CommonUtils;
import com.valteza.teacher.util.DateFormats;
import com.valteza.teacher.util.DialogUtils;
import com.valteza.teacher.util.NetworkUtils;
import com.valteza.teacher.utils.WheelView.Wheel3DView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeworkPublishPresenter extends ActivityHelper implements View.OnClickListener {

    /**
     * Sends every request in this class except markMessageRead; calls pass a body and a request
     * code such as 1008, 1009, 1013 or 2020 that the parse methods below check replies against.
     */
    private QuestionApi requester = new QuestionApi();
    /**
     * Used only by markMessageRead.
     */
    private MessageRequests messageRequester = new MessageRequests();
    /**
     * Local table of the teacher's selected questions, kept in step with the in-memory selected
     * list by the select, deselect and clear methods below.
     */
    private SelectedQuestionDao questionStore = new SelectedQuestionDao();
    /**
     * Host screen, set only by the one-argument constructor; initViews, the popups,
     * requestStatusList, markMessageRead, checkResult, parseBannerList and updateTabStyles read it
     * instead of taking an activity argument.
     */
    private BaseFragmentActivity activity;

    /**
     * Leaves activity null, so the popup views are never built and methods that read the field
     * cannot be used; the analytics helpers near the end check for null and then do nothing.
     */
    public HomeworkPublishPresenter() {
    }

    public HomeworkPublishPresenter(BaseFragmentActivity activity) {
        this.activity = activity;
        // Must run after the activity is stored, because both layouts are inflated against it.
        initViews();
    }

    private View briefingView;//周报弹窗布局
    private TextView titleTv;//周报弹窗标题
    private TextView contentTv;//周报弹窗内容
    private Button bottomButton;//周报弹窗确认按钮
    private View closeIcon;//周报弹窗关闭按钮
    private PopupWindow popupWindow;//提示框
    private View uploadTypeView;//上传方式弹窗布局
    private View leftButton;//上传类型左侧按钮
    private View rightButton;//上传类型右侧按钮
    private View closeWindow;//上传类型弹窗关闭按钮
    private View okButton;//上传类型弹窗确认按钮
    /**
     * -1 means no choice yet and is restored each time the chooser opens; the left button stores 1
     * and the right button stores 0.
     */
    private int selectedUploadType = -1;//上传类型

    /**
     * 创建弹窗控件
     */
    private void initViews() {
        // Both popup layouts are inflated once and reused; showUploadTypePopup wraps one of them
        // in a new PopupWindow on each call.
        briefingView = View.inflate(activity, R.layout.weekly_briefing_window_layout, null);
        uploadTypeView = View.inflate(activity, R.layout.selected_upload_type_layout, null);

        titleTv = (TextView) briefingView.findViewById(R.id.title_tv);
        contentTv = (TextView) briefingView.findViewById(R.id.content_tv);
        bottomButton = (Button) briefingView.findViewById(R.id.bottom_btn);
        closeIcon = briefingView.findViewById(R.id.close_ico);
        leftButton = uploadTypeView.findViewById(R.id.left_btn);
        rightButton = uploadTypeView.findViewById(R.id.right_btn);
        closeWindow = uploadTypeView.findViewById(R.id.close_window);
        okButton = uploadTypeView.findViewById(R.id.ok_btn);

        // The briefing layout is reused as a plain notice, so its title is hidden and its bottom
        // button gets a confirm caption.
        titleTv.setVisibility(View.GONE);
        bottomButton.setText("确认");

        // Making the notice text clickable lets a tap on it lead to the call-support prompt
        // handled in onClick.
        contentTv.setClickable(true);
        // Every clickable view in both layouts uses this presenter as listener, and onClick tells
        // them apart by view ID.
        contentTv.setOnClickListener(this);
        closeIcon.setOnClickListener(this);
        bottomButton.setOnClickListener(this);
        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
        closeWindow.setOnClickListener(this);
        okButton.setOnClickListener(this);
    }

    /**
     * 显示提示弹窗
     */
    public void showUploadTypePopup() {
        // When AppConfig.initialized is true the upload-type chooser is shown with its choice
        // reset to -1 and both buttons back to the unselected background, so an earlier pick is
        // not carried over; otherwise the notice layout is shown. Both are anchored below
        // MainActivity's bottom line and sized to its width, so the activity must be a
        // MainActivity or the cast fails.
        if (AppConfig.initialized) {
            selectedUploadType = -1;
            leftButton.setBackgroundResource(R.drawable.common_kuang_tm);
            rightButton.setBackgroundResource(R.drawable.common_kuang_tm);

            // A new window is created on each call and stored in popupWindow, so dismissPopup
            // always acts on the most recent one.
            popupWindow = createCustomPopup(activity, uploadTypeView, ((MainActivity) activity).getBottomLine().getWidth());
            popupWindow.setAnimationStyle(R.style.AppPopupWindowAnimation);
            popupWindow.showAsDropDown(((MainActivity) activity).getBottomLine());
        } else {
            popupWindow = createCustomPopup(activity, briefingView, ((MainActivity) activity).getBottomLine().getWidth());
            popupWindow.setAnimationStyle(R.style.AppPopupWindowAnimation);
            popupWindow.showAsDropDown(((MainActivity) activity).getBottomLine());
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches clicks from both popups by view ID; the close icon, bottom button and
        // close-window view only dismiss, the two type buttons only record a choice, and the OK
        // button and notice text dismiss and then start a follow-up action.
        switch (v.getId()) {
            case R.id.close_ico:
            case R.id.bottom_btn://关闭提示
                dismissPopup();
                break;
            case R.id.close_window:
                //取消按钮监听
                dismissPopup();
                break;
            case R.id.ok_btn://提交选择的模式并跳转
                // With no type chosen yet (-1) a toast is shown and the chooser stays open.
                if (selectedUploadType < 0) {
                    activity.showToast("请选择上传类型");
                    return;
                }
                dismissPopup();
                // Before UploadActivity opens, one analytics event is recorded: type 0 goes
                // through openRecordPage and type 1 through openExercisePage, and both of those
                // only log events.
                switch (selectedUploadType) {
                    case 0:
                        openRecordPage();
                        break;
                    case 1:
                        openExercisePage();
                        break;
                }
                // UploadActivity receives the chosen value under the key "UploadType": 1 after a
                // left-button tap, 0 after a right-button tap.
                Bundle bundle = new Bundle();
                bundle.putInt("UploadType", selectedUploadType);
                activity.openActivityWithBundle(UploadActivity.class, bundle);
                break;
            case R.id.left_btn:
                // Each type button writes its value and swaps the highlighted background onto
                // itself, so only one of the two looks selected at a time.
                selectedUploadType = 1;
                leftButton.setBackgroundResource(R.drawable.common_kuang_green);
                rightButton.setBackgroundResource(R.drawable.common_kuang_tm);
                break;
            case R.id.right_btn:
                selectedUploadType = 0;
                rightButton.setBackgroundResource(R.drawable.common_kuang_green);
                leftButton.setBackgroundResource(R.drawable.common_kuang_tm);
                break;
            case R.id.content_tv:
                // Closes the notice and asks for confirmation before dialing the support number;
                // only the confirm callback places the call, while cancel and close do nothing.
                dismissPopup();
                Bundle bundle2 = new Bundle();
                bundle2.putString("phone", AppConfig.SUPPORT_PHONE);
                DialogUtils.showRemindAlert(activity, v, "拨打电话", AppConfig.SUPPORT_PHONE,
                        "确定", "取消", bundle2, new DialogUtils.ConfirmCallback() {

                            @Override
                            public void onConfirm(Bundle bundle) {
                                CommonUtils.callServicePhone(activity);

                            }

                            @Override
                            public void onCancel() {

                            }

                            @Override
                            public void onClose() {

                            }
                        });
                break;
        }
    }

    /**
     * 关闭提示窗口
     */
    private void dismissPopup() {
        // Does nothing when no window has been created yet or it is already hidden, so every close
        // path can call it unconditionally.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    /**
     * 按标记清空已选习题
     */
    public void resetSelectionIfChanged() {
        // Clears the stored and in-memory selection only when the preference flag is set, then
        // resets the flag so a second call does not clear again.
        if (AppPreferences.getInstance().isContextFlagTrue(activity)) {
            clearSelectedQuestionFromFragment(activity);
            AppPreferences.getInstance().resetReadFlag(activity);
        }
    }

    public void loadAssistData(BaseFragmentActivity activity, BaseFragment fragment, ResultCallback callback) {
        try {

            // Without network only a toast is shown and the callback is never invoked; replies use
            // request code 1008, which parseTeachingAssists and parseAssistTabs check for.
            if (NetworkUtils.isNetworkAvailable(activity)) {
                JSONObject json = new JSONObject();
                requester.getNewTeachingAssists(json, callback, 1008);
            } else {
                activity.showToast(activity.getString(R.string.not_network));
            }
        } catch (Exception e) {
            logError(getClass(), "error_1", e);
        }

    }


    public List<TeachingAssistEntity> parseTeachingAssists(String result, BaseFragmentActivity activity, BaseFragment fragment) {
        List<TeachingAssistEntity> list = new ArrayList<>();
        try {
            // Returns an empty list when the reply is rejected or parsing throws, for example when
            // "teachingAssits" is missing, so optJSONArray yields null and toString throws.
            JSONObject jsonObject = new JSONObject(result);
            if (checkFragmentResponse(jsonObject, activity, 1008)) {
                list = JSON.parseArray(jsonObject.optJSONArray("teachingAssits").toString(), TeachingAssistEntity.class);
            }
        } catch (Exception e) {
            logError(getClass(), "error_6", e);
        }
        return list;

    }

    public int findClassIndex(int classID) {
        // Returns the position of the class with this ID in the teacher's class list; an unknown
        // ID or an empty list also gives 0, the same as the first class. Example: class IDs [12,
        // 15] give 1 for 15 and 0 for 99.
        List<ClassEntity> entities = MyApplication.getInstance().getTeacherUser().getMyClass();
        if (entities != null && entities.size() > 0) {
            for (int i = 0; i < entities.size(); i++) {
                if (entities.get(i).getClassID() == classID) {
                    return i;
                }
            }
        }
        return 0;
    }

    public void requestAssistDetail(int teachingAssistID, BaseActivity activity, ResultCallback callback) {
        try {
            // The progress indicator is shown only when the request is actually sent; the reply,
            // with code 1009, is meant for parseExercisesStructure.
            if (NetworkUtils.isNetworkAvailable(activity)) {
                JSONObject json = new JSONObject();
                json.put("teachingAssistID", teachingAssistID);
                activity.showProgress();
                requester.getCourseSection(json, callback, 1009);
            } else {
                activity.showToast(activity.getString(R.string.not_network));
            }
        } catch (Exception e) {
            logError(getClass(), "error_2", e);
        }

    }

    public List<ExercisesStructureEntity> parseExercisesStructure(String result, BaseActivity activity) {
        try {
            JSONObject jsonObject = new JSONObject(result);
            // Returns a fresh empty list when the reply is rejected or cannot be parsed.
            if (checkActivityResponse(jsonObject, activity, 1009)) {
                return JSON.parseArray(jsonObject.optJSONArray("courseSectionList").toString(), ExercisesStructureEntity.class);
            }
        } catch (Exception e) {
            logError(getClass(), "error_8", e);
        }
        return new ArrayList<>();
    }

    public int parseIntSafe(String text) {

        // Uses -1 as the failure value, so "12" gives 12 while null, "" or "abc" give -1;
        // getClassIdsWithStudents relies on this to treat unreadable student counts as no
        // students.
        try {
            return Integer.parseInt(text);
        } catch (Exception e) {
            logError(getClass(), "error_22", e);
        }

        return -1;
    }

    public void loadClassGroups(String result, BaseActivity activity, int requestCode, Map<Integer, List<Integer>> checkedGroups, Map<Integer, List<Integer>> selectClasses) {
        try {
            JSONObject jsonObject = new JSONObject(result);
            // Both maps are cleared only after the reply is accepted, so a rejected reply leaves
            // the caller's earlier selection untouched.
            if (checkActivityResponse(jsonObject, activity, requestCode)) {
                //重置选择的班级和组数据
                checkedGroups.clear();
                // Each classGroupID entry maps its classID to its groupIDs list; the array is
                // parsed twice so each map gets its own list object, and editing one map's list
                // does not change the other.
                selectClasses.clear();
                // An entry without groupIDs throws inside the loop; the catch ends parsing there,
                // leaving the maps with the entries read so far.
                JSONArray groupArray = jsonObject.optJSONArray("classGroupID");
                if (groupArray != null && groupArray.length() > 0) {
                    for (int i = 0; i < groupArray.length(); i++) {
                        JSONObject object = groupArray.optJSONObject(i);
                        int classID = object.optInt("classID");
                        checkedGroups.put(classID, JSON.parseArray(object.optJSONArray("groupIDs").toString(), Integer.class));
                        selectClasses.put(classID, JSON.parseArray(object.optJSONArray("groupIDs").toString(), Integer.class));
                    }
                }
            }
        } catch (Exception e) {
            logError(getClass(), "error_26", e);
        }

    }

    public void requestDetailList(BaseActivity activity, ResultCallback callback) {
        try {
            // Sends an empty body with request code 1058 only when checkNetwork passes.
            if (checkNetwork(activity)) {
                activity.showProgress();
                JSONObject object = new JSONObject();
                requester.getCurrentClassGroups(object, callback, 1058);
            }

        } catch (Exception e) {
            logError(getClass(), "error_25", e);
        }

    }

    public void publishHomework(List<Integer> classIDs, int difficulty, long publishTime, long endTime, String homeworkName, JSONArray questions, int suggestTime, BaseActivity activity, ResultCallback callback) {
        try {
            // The time fields are sent exactly as given; the helpers parseTimeSeconds and
            // getDeadlineSeconds below produce values in seconds. The reply uses code 1013, which
            // handlePublishResult checks.
            if (NetworkUtils.isNetworkAvailable(activity)) {
                activity.showProgress();
                JSONObject object = new JSONObject();
                // Example: classIDs [3, 7] become the JSON array [3,7]; a null list throws in
                // toJsonArray, is logged, and no request is sent.
                object.put("classIDs", toJsonArray(classIDs));
                object.put("difficulty", difficulty);
                object.put("endTime", endTime);
                object.put("homeworkName", homeworkName);
                object.put("questions", questions);
                object.put("suggestTime", suggestTime);
                object.put("publishTime", publishTime);
                requester.addHomework(object, callback, 1013);
            } else {
                activity.showToast(activity.getString(R.string.not_network));
            }
        } catch (Exception e) {
            logError(getClass(), "error_4", e);
        }
    }

    public void uploadClassGroups(Map<String, Object> params, Map<Integer, List<Integer>> checkedGroup, BaseActivity activity, ResultCallback callback) {
        try {
            // Adds "classGroupID" to the caller's params map, so that map is changed for the
            // caller; each class becomes one object, for example {5: [1, 2]} becomes
            // [{"classID":5,"groupIDs":[1,2]}]. It shares request code 1013 with publishHomework,
            // so handlePublishResult accepts either reply.
            if (checkNetwork(activity)) {
                activity.showProgress();
                JSONArray jsonArray = new JSONArray();
                for (Integer classID : checkedGroup.keySet()) {
                    JSONObject object = new JSONObject();
                    object.put("classID", classID);
                    object.put("groupIDs", toJsonArray(checkedGroup.get(classID)));
                    jsonArray.put(object);
                }

                params.put("classGroupID", jsonArray);
                JSONObject object = new JSONObject(params);
                requester.addHomeworkGroup(object, callback, 1013);
                // The analytics event is recorded after the request is handed off, tagged with the
                // teacher ID as a string.
                AnalyticsEvents.trackAddHomeworkClick(activity, activity.app.getTeacherUser().getTeacherID() + "");

            }

        } catch (Exception e) {
            logError(getClass(), "error_5", e);
        }

    }

    /**
     * Keeps list order; a null list throws, which the calling method's catch logs.
     */
    private JSONArray toJsonArray(List<Integer> data) {
        JSONArray jsonArray = new JSONArray();
        for (Integer i : data) {
            jsonArray.put(i);
        }
        return jsonArray;
    }

    public void requestQuestionList(int difficulty, int countType, int allType, int courseSectionID, int pageLevel, int teachingAssistID, int pageNum, int pageSize, BaseActivity activity, ResultCallback callback, int requestCode) {
        try {
            // countType is sent under "questionType" and pageLevel under "level"; the caller picks
            // requestCode, but parseQuestionsPage and appendQuestionPage accept replies only for
            // code 1010.
            if (NetworkUtils.isNetworkAvailable(activity)) {

                activity.showProgress();
                JSONObject json = new JSONObject();
                json.put("courseSectionID", courseSectionID);
                json.put("difficulty", difficulty);
                json.put("level", pageLevel);
                json.put("pageNum", pageNum);
                json.put("pageSize", pageSize);
                json.put("questionType", countType);
                json.put("allType", allType);
                json.put("teachingAssistID", teachingAssistID);
                requester.getQuestions(json, callback, requestCode);

            } else {
                activity.showToast(activity.getString(R.string.not_network));
            }
        } catch (Exception e) {
            logError(getClass(), "error_3", e);
        }

    }

    public boolean isResponseOk(String result, BaseActivity activity, int requestCode) {

        try {
            // False both when the text is not JSON and when the inherited check rejects it for
            // this request code.
            JSONObject jsonObject = new JSONObject(result);
            return checkActivityResponse(jsonObject, activity, requestCode);

        } catch (Exception e) {
            logError(getClass(), "error_24", e);
        }

        return false;
    }

    public List<QuestionsEntity> parseQuestionsPage(String result, QuestionsData data, BaseActivity activity) {
        // Copies only the paging numbers into data and returns the new page's questions
        // separately, leaving data's own list alone; a rejected or unparsable reply returns an
        // empty list.
        QuestionsData temp = null;
        try {
            JSONObject jsonObject = new JSONObject(result);
            if (checkActivityResponse(jsonObject, activity, 1010)) {
                temp = JSON.parseObject(result, QuestionsData.class);
                if (data != null && temp != null) {
                    data.setCurrentPageNumber(temp.getCurrentPageNumber());
                    data.setTotalPageNumber(temp.getTotalPageNumber());
                    data.setTotalNumber(temp.getTotalNumber());

                }
            }
        } catch (Exception e) {
            logError(getClass(), "error_10", e);
        }
        return temp != null ? temp.getQuestionList() : new ArrayList<QuestionsEntity>();
    }

    public void setUnitName(String unitName, QuestionsData data) {
        // data and its question list must be non-null; each question in it gets the same unit
        // name.
        for (QuestionsEntity questionsEntity : data.getQuestionList()) {
            questionsEntity.setUnitName(unitName);
        }
    }

    /**
     * Updates paging numbers, then appends the new page to data's existing list or, when that list
     * is null or empty, replaces it. Example: 20 held questions plus a 20-question page give 40;
     * the held list must accept addAll.
     */
    public void appendQuestionPage(String result, QuestionsData data, BaseActivity activity) {
        try {
            JSONObject jsonObject = new JSONObject(result);
            if (checkActivityResponse(jsonObject, activity, 1010)) {
                QuestionsData temp = JSON.parseObject(result, QuestionsData.class);
                if (data != null && temp != null) {
                    data.setCurrentPageNumber(temp.getCurrentPageNumber());
                    data.setTotalPageNumber(temp.getTotalPageNumber());
                    data.setTotalNumber(temp.getTotalNumber());
                    if (data.getQuestionList() != null && data.getQuestionList().size() != 0) {
                        data.getQuestionList().addAll(temp.getQuestionList());
                    } else {
                        data.setQuestionList(temp.getQuestionList());
                    }
                }
            }
        } catch (Exception e) {
            logError(getClass(), "error_9", e);
        }

    }

    /**
     * Returns only IDs from the local table; loadSelectedQuestions returns full entities from the
     * same store.
     */
    public List<Integer> loadTeacherQuestions(String teacherID) {
        return questionStore.getQuestionIds(teacherID);
    }

    public void submitQuestions(List<QuestionsEntity> selectedQuestions, ResultCallback callback, BaseActivity activity) {
        try {
            // questionsToJson sorts the caller's list in place before sending it with request code
            // 1092.
            activity.showProgress();
            JSONArray questio = questionsToJson(selectedQuestions);
            JSONObject object = new JSONObject();
            object.put("questions", questio);
            requester.sortTeachingQuestions(object, callback, 1092);
        } catch (Exception e) {
            logError(getClass(), "error_29", e);
        }

    }

    public void clearSelectedQuestion(BaseActivity activity) {
        // Empties both the local table and the app-wide selected list;
        // clearSelectedQuestionFromFragment does the same with a null check on the list.
        questionStore.clearTable("tb_Selected_question");
        activity.app.getTeacherUser().getSelectedQuestion().clear();


    }

    public void updateArrowVisibility(int currentPosition, List<IndexStatusEntity> datas, View leftArrow, View rightArrow) {
        // Arrows appear only with more than three items; the right arrow hides once
        // currentPosition reaches size minus 3. Example with 5 items: position 0 shows only the
        // right arrow, position 1 shows both, positions 2 and up show only the left arrow.
        if (datas != null && datas.size() > 3) {
            if (currentPosition >= (datas.size() - 3)) {
                rightArrow.setVisibility(View.INVISIBLE);
                leftArrow.setVisibility(View.VISIBLE);
            } else if (currentPosition >= 1) {
                rightArrow.setVisibility(View.VISIBLE);
                leftArrow.setVisibility(View.VISIBLE);
            } else {
                rightArrow.setVisibility(View.VISIBLE);
                leftArrow.setVisibility(View.INVISIBLE);
            }
        } else {
            leftArrow.setVisibility(View.INVISIBLE);
            rightArrow.setVisibility(View.INVISIBLE);
        }
    }

    public void applyQuestionOrder(String result, List<QuestionsEntity> selectedList) {
        // Each selected question found in the reply's "questions" array gets myIndex set to its
        // position there; questions not in the reply keep their old myIndex. Example: reply order
        // [9, 4] with selection [4, 9] sets 4 to index 1 and 9 to index 0.
        try {
            List<QuestionsEntity> temp = null;
            JSONObject jsonObject = new JSONObject(result);
            temp = JSON.parseArray(jsonObject.optJSONArray("questions").toString(), QuestionsEntity.class);
            if (temp != null) {
                int size = temp.size();
                if (size > 0) {
                    for (int i = 0; i < size; i++) {
                        for (int n = 0; n < selectedList.size(); n++) {
                            if (temp.get(i).getQuestionID() == selectedList.get(n).getQuestionID()) {
                                selectedList.get(n).setMyIndex(i);
                                break;
                            }
                        }
                    }
                }
            }
            // The list is then sorted by QuestionsEntity's natural ordering, and the app-wide list
            // is cleared and refilled rather than replaced, so any holder of that list reference
            // sees the new order.
            Collections.sort(selectedList);
            MyApplication.getInstance().getTeacherUser().getSelectedQuestion().clear();
            MyApplication.getInstance().getTeacherUser().getSelectedQuestion().addAll(selectedList);


        } catch (Exception e) {
            logError(getClass(), "error_30", e);
        }

    }

    public List<Integer> getClassIdsWithStudents(BaseActivity activity) {
        // Keeps classes whose student count parses above zero. Example: counts "30", "0" and "x"
        // keep only the first class, since "x" gives -1 through parseIntSafe.
        List<Integer> classIDs = new ArrayList<>();
        if (activity.app.getTeacherUser().getMyClass() != null && activity.app.getTeacherUser().getMyClass().size() > 0) {
            for (ClassEntity classEntity : activity.app.getTeacherUser().getMyClass()) {
                if (parseIntSafe(classEntity.getStudentCount()) > 0) {
                    classIDs.add(classEntity.getClassID());
                }
            }
        }
        return classIDs;
    }

    public List<QuestionsEntity> loadSelectedQuestions(String teacherID) {
        // Full question entities from the local table, as opposed to the IDs from
        // loadTeacherQuestions.
        return questionStore.getQuestions(teacherID);
    }

    public int updateQuestionAtIndex(Map<String, String> params, int sourceID, List<QuestionsEntity> displayedQuestions, BaseActivity activity, boolean isCustomCourse, String savedTeachingName) {
        // Reads "isSetting", "questionID" and "Index" from params; a missing or non-numeric value
        // throws before any change and the method returns -1. Otherwise the question at Index gets
        // the new setting and the given sourceID.
        try {
            //设置数据
            int selection = Integer.parseInt(params.get("isSetting"));
            int questionID = Integer.parseInt(params.get("questionID"));
            int currentIndex = Integer.parseInt(params.get("Index"));
            //修改内存中的显示列表数据
            if (displayedQuestions != null) {
                displayedQuestions.get(currentIndex).setSetting(selection);
                displayedQuestions.get(currentIndex).setSourceId(sourceID);
                // A custom course always sets source type 4; otherwise the type is filled from
                // sourceIdToType only while it is still 0, so sourceID 24 turns type 0 into 3 but
                // leaves an existing type 2 alone.
                if (isCustomCourse || displayedQuestions.get(currentIndex).getSourceType() == 0) {
                    //只有自定义课程才允许修改sourcetype为自定义
                    displayedQuestions.get(currentIndex).setSourceType(isCustomCourse ? 4 : sourceIdToType(sourceID));
                }
                if (!TextUtils.isEmpty(savedTeachingName)) {
                    displayedQuestions.get(currentIndex).setTeachingName(savedTeachingName);
                }
            }

            if (selection == 0) {//处于未选状态
                //修改数据库及内存中的变量

                questionStore.removeQuestion(activity.app.getTeacherUser().getTeacherID(), questionID);
                // Setting 0 removes the question from the local table and the first matching entry
                // from the app-wide list; values other than 0 and 1 only update the displayed
                // list.
                int size = activity.app.getTeacherUser().getSelectedQuestion().size();
                for (int i = 0; i < size; i++) {

                    if (activity.app.getTeacherUser().getSelectedQuestion().get(i).getQuestionID() == questionID) {
                        activity.app.getTeacherUser().getSelectedQuestion().remove(i);
                        break;
                    }
                }
            } else if (selection == 1) {
                // Setting 1 adds to the app-wide list only when the store reports success, so the
                // in-memory list follows what the table accepted.
                boolean isSuccess = questionStore.addQuestion(activity.app.getTeacherUser().getTeacherID(), questionID, selection, displayedQuestions.get(currentIndex));
                if (isSuccess) {
                    activity.app.getTeacherUser().getSelectedQuestion().add(displayedQuestions.get(currentIndex));
                }
            }
            return selection;
        } catch (Exception e) {
            logError(getClass(), "error_12.1", e);
        }

        return -1;
    }

    public int indexOfQuestion(int questionID, List<QuestionsEntity> displayedQuestions) {
        // Returns the first position whose question ID matches, or -1 when none does.
        for (int i = 0; i < displayedQuestions.size(); i++) {
            if (questionID == displayedQuestions.get(i).getQuestionID()) {
                return i;
            }
        }

        return -1;
    }

    public int sourceIdToType(int sourceID) {
        // Maps source IDs to source types: 21 and 23 give 2, 22 gives 4, 24 gives 3, and any other
        // ID gives 1.
        int type = 1;
        switch (sourceID) {
            case 21:
            case 23:
                type = 2;
                break;
            case 22:
                type = 4;
                break;
            case 24:
                type = 3;
                break;
            default:
                type = 1;
                break;
        }

        return type;

    }

    public int updateQuestionSelection(Map<String, String> extras, List<QuestionsEntity> causeQuestions, BaseActivity activity, boolean isCustomCourse, String savedTeachingName) {
        // Like updateQuestionAtIndex but finds the question by ID instead of a passed index, and
        // keeps the question's own source ID, so only its source type can change. An ID not in the
        // list changes nothing yet still returns the parsed setting, so the return value does not
        // show whether a match was found.
        try {
            //设置数据
            int selection = Integer.parseInt(extras.get("isSetting"));
            int questionID = Integer.parseInt(extras.get("questionID"));
            //按题目ID查找在列表中的位置
            int position = indexOfQuestion(questionID, causeQuestions);
            if (position >= 0) {
                int sourceID = causeQuestions.get(position).getSourceId();
                //修改内存中的显示列表数据
                causeQuestions.get(position).setSetting(selection);
                causeQuestions.get(position).setSourceId(sourceID);
                if (isCustomCourse || causeQuestions.get(position).getSourceType() == 0) {
                    //只有自定义课程才允许修改sourcetype为自定义
                    causeQuestions.get(position).setSourceType(isCustomCourse ? 4 : sourceIdToType(sourceID));
                }
                if (!TextUtils.isEmpty(savedTeachingName)) {
                    causeQuestions.get(position).setTeachingName(savedTeachingName);
                }
                // Same store and app-wide list bookkeeping as updateQuestionAtIndex: 0 removes the
                // first match, 1 adds only on store success.
                if (selection == 0) {//处于未选状态
                    //修改数据库及内存中的变量

                    questionStore.removeQuestion(activity.app.getTeacherUser().getTeacherID(), questionID);
                    int size = activity.app.getTeacherUser().getSelectedQuestion().size();
                    for (int i = 0; i < size; i++) {

                        if (activity.app.getTeacherUser().getSelectedQuestion().get(i).getQuestionID() == questionID) {
                            activity.app.getTeacherUser().getSelectedQuestion().remove(i);
                            break;
                        }
                    }
                } else if (selection == 1) {
                    boolean isSuccess = questionStore.addQuestion(activity.app.getTeacherUser().getTeacherID(), questionID, selection, causeQuestions.get(position));
                    if (isSuccess) {
                        activity.app.getTeacherUser().getSelectedQuestion().add(causeQuestions.get(position));
                    }
                }
            }
            return selection;
        } catch (Exception e) {
            logError(getClass(), "error_12.2", e);
        }

        return -1;
    }

    public int parseMinutesFromView(TextView hView) {
        // Drops the last two characters of the trimmed text and parses the rest, so a number
        // followed by a two-character unit gives that number; a null view, text shorter than two
        // characters or a non-numeric remainder falls back to 30.
        if (hView != null) {
            try {
                String suggestHomeworkTimeStr = hView.getText().toString().trim();
                String timeStr = suggestHomeworkTimeStr.substring(0, suggestHomeworkTimeStr.length() - 2);
                return Integer.parseInt(timeStr);
            } catch (Exception e) {
                logError(getClass(), "error_16", e);
            }
        }
        return 30;

    }

    public void submitSelectedQuestions(BaseActivity activity, TeacherUserEntity teacherUser, ResultCallback callback) {
        // Sorts the app-wide selected list in place by QuestionsEntity's natural ordering and
        // sends the IDs in that order with request code 1045; nothing is sent when teacherUser is
        // null.
        try {
            if (checkNetwork(activity)) {
                activity.showProgress();
                if (teacherUser != null) {
                    JSONObject jsonObject = new JSONObject();
                    JSONArray jsonArray = new JSONArray();
                    Collections.sort(teacherUser.getSelectedQuestion());

                    for (QuestionsEntity entity : teacherUser.getSelectedQuestion()) {
                        jsonArray.put(entity.getQuestionID());
                    }
                    jsonObject.put("questionIDList", jsonArray);
                    requester.exportGroupQuestionPdf(jsonObject, callback, 1045);

                }
            }

        } catch (Exception e) {
            logError(getClass(), "error_23", e);
        }

    }

    public String groupQuestionsToJson(List<QuestionsEntity> questions) {
        // Groups questions by teaching name in order of first appearance and returns the groups as
        // a fastjson array string; if an exception is thrown, the builder is still empty and "" is
        // returned.
        StringBuilder builder = new StringBuilder();
        try {
            Map<String, List<QuestionsEntity>> dataMap = new LinkedHashMap<>();
            List<GroupingQuestionEntity> list = new ArrayList<>();
            String teachingName = "";
            for (QuestionsEntity entity : questions) {
                // A name differing only in case from the previous question's name stays in the
                // current group; a name seen earlier but not adjacent is appended to its existing
                // group. Example: names A, A, B, A give group A with 3 and group B with 1.
                if (!teachingName.equalsIgnoreCase(entity.getTeachingName())) {
                    teachingName = entity.getTeachingName();
                    if (!dataMap.containsKey(teachingName)) {
                        dataMap.put(teachingName, new ArrayList<QuestionsEntity>());
                    }
                }

                dataMap.get(teachingName).add(entity);
            }

            for (String name : dataMap.keySet()) {
                GroupingQuestionEntity groupingQuestionEntity = new GroupingQuestionEntity();
                groupingQuestionEntity.setTeachingName(name);
                groupingQuestionEntity.setTotalNum(dataMap.get(name).size());
                groupingQuestionEntity.setQuestionList(dataMap.get(name));
                list.add(groupingQuestionEntity);
            }
            // Each group carries teachingName, totalNum (its question count) and its questionList.
            builder.append(JSON.toJSONString(list));
        } catch (Exception e) {
            logError(getClass(), "error_31", e);
        }
        return builder.toString();
    }

    public void setDifficultyIcon(ImageView difficultyIcon, List<QuestionsEntity> questions) {
        // Sums the questions' difficulties, divides by the count, formats the average with
        // AppConfig.INTEGER_FORMAT and parses it back to pick one of five icons; an average
        // outside 0 to 4 leaves the current icon, and a null or empty list shows the difficulty-0
        // icon.
        if (questions != null && questions.size() > 0) {
            int sum = 0;//平均难度求和
            for (QuestionsEntity questionsEntity : questions) {
                sum += questionsEntity.getDifficulty();
            }
            int avg = Integer.parseInt(AppConfig.INTEGER_FORMAT.format((double) sum / (double) questions.size()));//平均难度
            switch (avg) {
                case 0:
                    difficultyIcon.setImageResource(R.drawable.new_difficulty_0);
                    break;
                case 1:
                    difficultyIcon.setImageResource(R.drawable.new_difficulty_1);
                    break;
                case 2:
                    difficultyIcon.setImageResource(R.drawable.new_difficulty_2);
                    break;
                case 3:
                    difficultyIcon.setImageResource(R.drawable.new_difficulty_3);
                    break;
                case 4:
                    difficultyIcon.setImageResource(R.drawable.new_difficulty_4);
                    break;
            }

        } else {
            difficultyIcon.setImageResource(R.drawable.new_difficulty_0);
        }

    }

    public boolean checkResult(String result) {
        boolean result1 = false;
        try {
            JSONObject jsonObject = new JSONObject(result);
            // Uses the activity field and request code 1009 whatever request produced the reply;
            // text that is not JSON gives false.
            result1 = checkFragmentResponse(jsonObject, activity, 1009);

        } catch (JSONException e) {
            e.printStackTrace();
            logError(getClass(), "error_33", e);
        }
        return result1;
    }

    public void updateSelectionState(List<QuestionsEntity> list, int courseID, boolean allChange, BaseActivity activity, boolean isCustomCourse, String savedTeachingName) {
        try {
            // With allChange true, every unselected question is selected and added to the store
            // and, on store success, to the app-wide list; already-selected ones are skipped, so
            // nothing is added twice. With allChange false, every selected question is deselected
            // and removed from both.
            for (int i = 0; i < list.size(); i++) {
                if (allChange) {
                    if (list.get(i).getSetting() == 0) {
                        list.get(i).setSetting(1);
                        // A negative courseID leaves the source ID and type as they were;
                        // otherwise custom courses get type 4 and others the sourceIdToType
                        // mapping.
                        if (courseID > -1) {
                            list.get(i).setSourceId(courseID);
                            list.get(i).setSourceType(isCustomCourse ? 4 : sourceIdToType(courseID));
                        }
                        if (!TextUtils.isEmpty(savedTeachingName)) {
                            list.get(i).setTeachingName(savedTeachingName);
                        }
                        boolean isSuccess = questionStore.addQuestion(activity.app.getTeacherUser().getTeacherID(), list.get(i).getQuestionID(), list.get(i).getSetting(), list.get(i));
                        if (isSuccess) {
                            activity.app.getTeacherUser().getSelectedQuestion().add(list.get(i));
                        }
                    }
                } else {
                    if (list.get(i).getSetting() == 1) {
                        list.get(i).setSetting(0);
                        // Removes the question from the store and the first matching entry from
                        // the app-wide list.
                        questionStore.removeQuestion(activity.app.getTeacherUser().getTeacherID(), list.get(i).getQuestionID());
                        int size = activity.app.getTeacherUser().getSelectedQuestion().size();
                        for (int n = 0; n < size; n++) {

                            if (activity.app.getTeacherUser().getSelectedQuestion().get(n).getQuestionID() == list.get(i).getQuestionID()) {
                                activity.app.getTeacherUser().getSelectedQuestion().remove(n);
                                break;
                            }
                        }
                    }
                }
            }

        } catch (Exception e) {
            logError(getClass(), "error_13", e);
        }

    }

    public void handlePublishResult(String result, BaseActivity activity) {
        try {
            JSONObject jsonObject = new JSONObject(result);
            // On success the analytics event runs first, the selection is cleared, and the
            // "homework_classes" list is passed to MainActivity as a serializable extra under a
            // success action; on failure the server message from responseHeader is logged with two
            // failure events.
            if (checkActivityResponse(jsonObject, activity, 1013)) {//添加作业成功
                openUserPage();
                clearSelectedQuestion(activity);//清除已选习题,发布完作业才能清空
                // If "homework_classes" is missing this throws after the selection is already
                // cleared; the catch logs it and MainActivity is not opened.
                List<ClassEntity> classEntities = JSON.parseArray(jsonObject.optJSONArray("homework_classes").toString(), ClassEntity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("ClassEntity", (Serializable) classEntities);
                AnalyticsEvents.trackAddHomeworkState(activity, "1");
                activity.openActivityWithBundleAction(MainActivity.class, bundle, "com.valteza.teacher.ADD_HOME_WORK_SUCCESS");
            } else {//添加作业失败
                //埋点事件记录
                openReasonPage(jsonObject.optJSONObject("responseHeader").optString("msg"));
                AnalyticsEvents.trackAddHomeworkState(activity, "0");
                AnalyticsEvents.trackSubmitTeachingTaskError(activity, jsonObject.optJSONObject("responseHeader").optString("msg"));
            }

        } catch (Exception e) {
            logError(getClass(), "error_15", e);
        }
    }

    /**
     * Sorts the passed list in place by QuestionsEntity's natural ordering, then writes each
     * question's own ID, source ID and source type; a null or empty list gives an empty array.
     */
    public JSONArray questionsToJson(List<QuestionsEntity> list) {
        JSONArray jsonArray = new JSONArray();
        if (list != null) {
            try {
                if (list.size() > 0) {
                    Collections.sort(list);
                    for (QuestionsEntity entity : list) {
                        JSONObject object = new JSONObject();
                        object.put("questionID", entity.getQuestionID());
                        object.put("sourceID", entity.getSourceId());
                        object.put("sourceType", entity.getSourceType());
                        jsonArray.put(object);
                    }

                }

            } catch (Exception e) {
                logError(getClass(), "error_14", e);
            }
        }

        return jsonArray;
    }

    /**
     * Same sorting and shape as questionsToJson, but every entry gets the passed courseID and
     * courseType instead of the question's own values.
     */
    public JSONArray questionsToJsonWithSource(List<QuestionsEntity> list, int courseID, int courseType) {
        JSONArray jsonArray = new JSONArray();
        if (list != null) {
            try {
                if (list.size() > 0) {
                    Collections.sort(list);
                    for (QuestionsEntity entity : list) {
                        JSONObject object = new JSONObject();

                        object.put("questionID", entity.getQuestionID());
                        object.put("sourceID", courseID);
                        object.put("sourceType", courseType);
                        jsonArray.put(object);
                    }

                }

            } catch (Exception e) {
                logError(getClass(), "error_14", e);
            }
        }

        return jsonArray;
    }

    /**
     * An empty string means the current time; otherwise the text is parsed with
     * chineseDateTimeFormat. Milliseconds are integer-divided to seconds, so 1,500 ms gives 1;
     * null or unparsable text gives 0.
     */
    public long parseTimeSeconds(String text) {
        long milliSeconds = 0;
        try {
            Date date = null;

            if (text.equals("")) {
                date = new Date(System.currentTimeMillis());
            } else {
                date = DateFormats.chineseDateTimeFormat.parse(text);
            }
            milliSeconds = date.getTime();
        } catch (Exception e) {
            logError(getClass(), "error_18", e);
        }

        return milliSeconds / 1000;
    }

    /**
     * Returns the 20:00 deadline in seconds for the given start, using the current time when the
     * text is empty. Example: a start at 09:30 gives 20:00 the same day, and one at 21:15 gives
     * 20:00 the next day; unparsable text gives 0.
     */
    public long getDeadlineSeconds(String startTime) {
        long milliSeconds = 0;
        try {
            Date date = null;

            if (startTime.equals("")) {
                date = new Date(System.currentTimeMillis());
            } else {
                date = DateFormats.chineseDateTimeFormat.parse(startTime);
            }

            // Hours from 20 on move to the next day, and Date's lenient setDate carries past a
            // month's end. Only hours and minutes are reset, so seconds and milliseconds keep
            // their parsed or current values.
            if (date.getHours() >= 20) {
                date.setDate(date.getDate() + 1);
            }

            date.setHours(20);
            date.setMinutes(0);
            milliSeconds = date.getTime();
        } catch (Exception e) {
            logError(getClass(), "error_17", e);
        }

        return milliSeconds / 1000;
    }

    /**
     * Returns the given time reformatted when it is now or later, and the current time when it is
     * null or already past; unparsable text leaves the builder empty, so "" is returned.
     */
    public String formatDeadline(String date) {
        StringBuilder resultTimeBuilder = new StringBuilder();
        try {
            if (date != null && DateFormats.chineseDateTimeFormat.parse(date).getTime() >= System.currentTimeMillis()) {
                resultTimeBuilder.append(DateFormats.chineseDateTimeFormat.format(DateFormats.chineseDateTimeFormat.parse(date)));
            } else {
                resultTimeBuilder.append(DateFormats.chineseDateTimeFormat.format(new Date()));
            }
        } catch (Exception e) {
            logError(getClass(), "error_21", e);
        }
        return resultTimeBuilder.toString();
    }

    /**
     * Without a custom course name the title is the month-day-time of the date (or of now when
     * null or past) followed by the homework string resource; with one it is the name followed by
     * only the month and day. Unparsable dates throw, and the title built so far is returned.
     */
    public String buildHomeworkTitle(String date, Context context, String customCourseName) {

        StringBuilder resultTitleBuilder = new StringBuilder();
        try {
            if (TextUtils.isEmpty(customCourseName)) {
                if (date != null && DateFormats.chineseDateTimeFormat.parse(date).getTime() >= System.currentTimeMillis()) {
                    resultTitleBuilder.append(DateFormats.chineseMonthDayTimeFormat.format(DateFormats.chineseDateTimeFormat.parse(date)));
                } else {
                    resultTitleBuilder.append(DateFormats.chineseMonthDayTimeFormat.format(new Date()));
                }
                resultTitleBuilder.append(context.getString(R.string.home_work_tv));
            } else {
                resultTitleBuilder.append(customCourseName);
                if (date != null && DateFormats.chineseDateTimeFormat.parse(date).getTime() >= System.currentTimeMillis()) {
                    resultTitleBuilder.append(DateFormats.monthDayFormat.format(DateFormats.chineseDateTimeFormat.parse(date)));
                } else {
                    resultTitleBuilder.append(DateFormats.monthDayFormat.format(new Date()));
                }
            }

        } catch (Exception e) {
            logError(getClass(), "error_20", e);
        }
        return resultTitleBuilder.toString();

    }

    public void handleRemindResult(String result, final BaseActivity activity) {
        try {
            JSONObject jsonObject = new JSONObject(result);
            // Request code 2020 matches requestRemindInfo; missing string fields become "" through
            // optString.
            if (checkActivityResponse(jsonObject, activity, 2020)) {
                Boolean remind = jsonObject.optBoolean("remind");
                String title = jsonObject.optString("title");
                String subtitle = jsonObject.optString("subtitle");
                String textMessage = jsonObject.optString("textMessage");
                String buttonName = jsonObject.optString("buttonName");
                // optBoolean gives false for a missing key, so no dialog appears then; the
                // dialog's action button leads to the same confirm-then-dial prompt as the notice
                // popup.
                if (remind) {

                    DialogUtils.showVipStateDialog(activity, title, textMessage, "联系客服", subtitle,
                            (v) -> {
                                Bundle bundle2 = new Bundle();
                                bundle2.putString("phone", AppConfig.SUPPORT_PHONE);
                                DialogUtils.showRemindAlert(activity, v, "拨打电话", AppConfig.SUPPORT_PHONE,
                                        "确定", "取消", bundle2, new DialogUtils.ConfirmCallback() {

                                            @Override
                                            public void onConfirm(Bundle bundle) {
                                                CommonUtils.callServicePhone(activity);

                                            }

                                            @Override
                                            public void onCancel() {

                                            }

                                            @Override
                                            public void onClose() {

                                            }
                                        });

                            });

                }

            }

        } catch (Exception e) {
            logError(getClass(), "error_4", e);
        }

    }

    public void requestRemindInfo(BaseActivity activity) {
        try {
            // Passes the activity itself where other requests pass a ResultCallback, with request
            // code 2020, so the reply is meant for handleRemindResult.
            if (checkNetwork(activity)) {
                JSONObject object = new JSONObject();
                requester.getMyVipStatus(object, activity, 2020);
            }
        } catch (Exception e) {
            logError(getClass(), "error_1", e);
        }

    }

    /**
     * initDateWheels and initDateWheelsWithTag build exactly this many day entries, the first
     * being the current server time.
     */
    private static final int DAY_COUNT = 90;//以当前日期为基础,往后多少天可以选择

    /**
     * Rebuilds myDateData as 90 days from the current server time, then fills the day wheel and
     * the hour and minute wheels for the day at index; each wheel shows six items.
     */
    public void initDateWheels(List<MyDateEntity> myDateData, Wheel3DView dayWheel, Wheel3DView hourWheel, Wheel3DView minuteWheel, int index, int hIndex, int mIndex) {
        try {
            myDateData.clear();
            for (int i = 0; i < DAY_COUNT; i++) {
                if (i == 0) {//第一个总是当前时间
                    myDateData.add(new MyDateEntity(MyApplication.getInstance().getServerTime()));
                } else {
                    // Each next entry round-trips the previous entry's time through
                    // compactDateFormat, dropping whatever fields that format leaves out, and then
                    // adds one day of 86,400,000 ms.
                    long lastTime = myDateData.get(i - 1).getData().getTime();
                    //以前一天的基础上加一天
                    Date lastDate = DateFormats.compactDateFormat.parse(DateFormats.compactDateFormat.format(new Date(lastTime)));
                    long nextTime = lastDate.getTime() + 24 * 60 * 60 * 1000;
                    myDateData.add(new MyDateEntity(nextTime));
                }
            }

            dayWheel.setVisibleItems(6);
            hourWheel.setVisibleItems(6);
            minuteWheel.setVisibleItems(6);

            setupDayWheel(dayWheel, index, myDateData);
            setupHourWheel(hourWheel, hIndex, myDateData.get(index).getHours());
            // On the first day with the first hour selected, the minute wheel gets null and so
            // shows a single blank entry.
            if (index == 0 && hIndex == 0) {
                setupMinuteWheel(minuteWheel, mIndex, null);
            } else {
                setupMinuteWheel(minuteWheel, mIndex, myDateData.get(index).getMinutes());
            }
        } catch (Exception e) {
            logError(getClass(), "error_27", e);
        }

    }

    /**
     * Same as initDateWheels except that MyDateEntity gets false for the first entry and true for
     * the rest, and the minute wheel always uses the day's own minutes list.
     */
    public void initDateWheelsWithTag(List<MyDateEntity> myDateData, Wheel3DView dayWheel, Wheel3DView hourWheel, Wheel3DView minuteWheel, int index, int hIndex, int mIndex) {
        try {
            myDateData.clear();
            for (int i = 0; i < DAY_COUNT; i++) {
                if (i == 0) {//第一个总是当前时间
                    myDateData.add(new MyDateEntity(MyApplication.getInstance().getServerTime(), false));
                } else {
                    long lastTime = myDateData.get(i - 1).getData().getTime();
                    //以前一天的基础上加一天
                    Date lastDate = DateFormats.compactDateFormat.parse(DateFormats.compactDateFormat.format(new Date(lastTime)));
                    long nextTime = lastDate.getTime() + 24 * 60 * 60 * 1000;
                    myDateData.add(new MyDateEntity(nextTime, true));
                }
            }

            dayWheel.setVisibleItems(6);
            hourWheel.setVisibleItems(6);
            minuteWheel.setVisibleItems(6);

            setupDayWheel(dayWheel, index, myDateData);
            setupHourWheel(hourWheel, hIndex, myDateData.get(index).getHours());
            setupMinuteWheel(minuteWheel, mIndex, myDateData.get(index).getMinutes());
        } catch (Exception e) {
            logError(getClass(), "error_28", e);
        }

    }

    public void setupDayWheel(Wheel3DView wheel, int index, List<MyDateEntity> myDateData) {

        // An index outside the list falls back to 0; for example index 95 with 90 entries selects
        // the first day. Labels come from each entry's toString.
        if (index < 0 || index >= myDateData.size()) {
            index = 0;
        }
        CharSequence[] das = new CharSequence[myDateData.size()];
        for (int i = 0; i < myDateData.size(); i++) {
            das[i] = myDateData.get(i).toString();
        }
        wheel.setEntries(das);
        wheel.setCurrentIndex(index);
    }

    public void setupHourWheel(Wheel3DView wheel, int index, List<String> hours) {
        // Same fallback as setupDayWheel; hours must be non-null.
        if (index < 0 || index >= hours.size()) {
            index = 0;
        }
        CharSequence[] das = new CharSequence[hours.size()];
        for (int i = 0; i < hours.size(); i++) {
            das[i] = hours.get(i).toString();
        }
        wheel.setEntries(das);
        wheel.setCurrentIndex(index);
    }

    public void setupMinuteWheel(Wheel3DView wheel, int index, List<String> minutes) {
        // A null list becomes a single blank entry with index 0, which is how initDateWheels shows
        // an empty minute column.
        if (minutes == null) {
            minutes = new ArrayList<>();
            minutes.add("");
            index = 0;
        }
        //检测索引是否越界
        if (index < 0 || index >= minutes.size()) {
            index = 0;
        }
        CharSequence[] das = new CharSequence[minutes.size()];
        for (int i = 0; i < minutes.size(); i++) {
            das[i] = minutes.get(i).toString();
        }
        wheel.setEntries(das);
        wheel.setCurrentIndex(index);
    }

    /**
     * Sets fixed cover-flow look values: unselected items at 0.8 alpha, 0.5 saturation and 0.3
     * scale, no spacing or rotation, an action distance of Integer.MAX_VALUE, and the first item
     * selected.
     */
    public void configureCoverFlow(FancyCoverFlow fcf) {
        fcf.setUnselectedAlpha(0.8f);
        fcf.setUnselectedSaturation(0.5f);
        fcf.setUnselectedScale(0.3f);
        fcf.setSpacing(0);
        fcf.setMaxRotation(0);
        fcf.setScaleDownGravity(0.5f);
        fcf.setActionDistance(Integer.MAX_VALUE);
        fcf.setSelection(0);
    }

    public int indexOfTitle(List<MyDateEntity> data, String currTitle) {
        for (int i = 0; i < data.size(); i++) {
            // Matches titles ignoring case; no match gives 0, the same as the first entry.
            if (data.get(i).getTitle().equalsIgnoreCase(currTitle)) {
                return i;
            }

        }

        return 0;


    }

    /**
     * The window is full height and as wide as winWidth, with a semi-transparent background;
     * focusable and outside-touchable settings let a tap outside close it.
     */
    public PopupWindow createPopupWindow(BaseActivity activity, View dialog, int winWidth) {
        // 创建弹出框
        PopupWindow popupWindow = new PopupWindow(dialog, winWidth, ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setWidth(winWidth);
        popupWindow.setBackgroundDrawable(ContextCompat.getDrawable(activity, R.color.color_80000000));
        popupWindow.setFocusable(true);
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);
        return popupWindow;
    }

    /**
     * This and the following open... methods record one AnalyticsEvents event and nothing else,
     * each only when the activity field is set; none of them opens a page.
     */
    public void openPlanPage() {
        if (activity != null) {
            AnalyticsEvents.trackHomeworkCheckView(activity);
        }

    }

    public void openFilePage(int questionType) {
        try {
            // 0 logs "common", 1 logs "personal", and any other value keeps the default "common";
            // unlike its neighbors it has no null check on activity and instead catches any
            // exception.
            String type = "common";

            switch (questionType) {
                case 0:
                    type = "common";
                    break;
                case 1:
                    type = "personal";
                    break;
            }

            AnalyticsEvents.trackQuestionType(activity, type);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void openDownloadPage() {
        if (activity != null) {
            AnalyticsEvents.trackStudentManageGroupClick(activity);
        }

    }

    public void openCoursePage() {

        if (activity != null) {
            AnalyticsEvents.trackStudentManageInviteShareClick(activity);
        }
    }

    public void openReportPage() {
        if (activity != null) {
            AnalyticsEvents.trackExerciseChooseSaveClick(activity);
        }
    }

    public void openReasonPage(String reasonMsg) {//发布失败
        if (activity != null) {
            // Passes the server's failure message through as the event value.
            AnalyticsEvents.trackStudentManageView(activity, reasonMsg);
        }
    }

    public void openExercisePage() {
        if (activity != null) {
            AnalyticsEvents.trackBookAddSuccess(activity);
        }
    }

    public void openNoticePage() {
        if (activity != null) {
            AnalyticsEvents.trackBookAddQiniuSuccess(activity);
        }
    }

    public void openUploadPage() {
        if (activity != null) {
            AnalyticsEvents.trackBookAddQiniuFail(activity);
        }
    }

    public void openAnalysisPage() {
        if (activity != null) {
            AnalyticsEvents.trackExerciseChoosePrintClick(activity);
        }
    }

    public void openGradePage() {
        if (activity != null) {
            AnalyticsEvents.trackExerciseChooseSuccess(activity);
        }
    }

    public void openSettingsPage() {
        if (activity != null) {
            AnalyticsEvents.trackExerciseChooseAddClick(activity);
        }
    }

    public void openRecordPage() {
        if (activity != null) {
            AnalyticsEvents.trackExerciseChooseFail(activity);
        }
    }

    public void openSchedulePage() {
        if (activity != null) {
            AnalyticsEvents.trackBookAddFail(activity);
        }
    }

    public void openHelpPage() {
        if (activity != null) {
            AnalyticsEvents.trackBookAdd(activity);
        }
    }

    public void openClassPage() {
        if (activity != null) {
            AnalyticsEvents.trackHomeworkCheckExerciseClick(activity);
        }
    }

    public void openMessagePage() {
        if (activity != null) {
            AnalyticsEvents.trackHomeworkCheckStudentClick(activity);
        }
    }

    public void openInfoPage() {
        if (activity != null) {
            AnalyticsEvents.trackStudentManageInviteClick(activity);
        }
    }

    public void openUserPage() {
        if (activity != null) {
            AnalyticsEvents.trackStudentManageProductClick(activity);
        }
    }

    public void openStatisticsPage() {
        if (activity != null) {
            AnalyticsEvents.trackExerciseChooseView(activity);
        }
    }

    /**
     * Same clearing as clearSelectedQuestion for a fragment-hosting activity, with a null check on
     * the in-memory list.
     */
    public void clearSelectedQuestionFromFragment(BaseFragmentActivity fragmentActivity) {
        questionStore.clearTable("tb_Selected_question");
        if (fragmentActivity.app.getTeacherUser().getSelectedQuestion() != null) {
            fragmentActivity.app.getTeacherUser().getSelectedQuestion().clear();
        }
    }

    public void requestCourseList(BaseFragmentActivity activity, ResultCallback callback) {
        try {
            // Uses the fragment variant of the network check and request code 1018.
            if (checkNetworkFragment(activity)) {
                JSONObject json = new JSONObject();
                requester.getClassesHomeworkSummary(json, callback, 1018);
            }

        } catch (Exception e) {
            logError(getClass(), "error_11", e);
        }
    }

    public void requestStatusList(ResultCallback callback) {
        try {
            // Reads the activity field and sends request code 2011; without network only a toast
            // is shown.
            if (NetworkUtils.isNetworkAvailable(activity)) {
                JSONObject json = new JSONObject();
                requester.getMainPageMessage(json, callback, 2011);
            } else {
                activity.showToast(activity.getString(R.string.not_network));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            logError(getClass(), "error_32", e);
        }


    }

    public void markMessageRead(int messageID, int messageType, ResultCallback callback) {
        try {
            //检测网络是否可用
            if (NetworkUtils.isNetworkAvailable(activity)) {
                // Sends the message ID and type through MessageRequests with request code 1077.
                JSONObject json = new JSONObject();
                json.put("messageID", messageID);
                json.put("messageType", messageType);
                messageRequester.readCommonMessage(json, callback, 1077);
            } else {
                activity.showToast(activity.getString(R.string.not_network));
            }

        } catch (JSONException e) {
            e.printStackTrace();
            logError(getClass(), "error_33", e);
        }
    }

    public List<BannerPagerEntity> parseBannerList(String result) {
        List<BannerPagerEntity> list = new ArrayList<>();
        try {
            JSONObject jsonObject = new JSONObject(result);

            // Checks the reply with the activity field and request code 1009, and reads banners
            // from "messageList".
            if (checkFragmentResponse(jsonObject, activity, 1009)) {
                list = JSON.parseArray(jsonObject.optJSONArray("messageList").toString(), BannerPagerEntity.class);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            logError(getClass(), "error_33", e);
        }
        return list;
    }

    public List<IndexStatusEntity> parseHomeworkStatus(String result, BaseFragmentActivity activity, int requestCode) {

        List<IndexStatusEntity> list = new ArrayList<>();
        try {
            JSONObject jsonObject = new JSONObject(result);
            // The caller chooses the request code the reply is checked against; a rejected or
            // unparsable reply returns an empty list.
            if (checkFragmentResponse(jsonObject, activity, requestCode)) {
                list = JSON.parseArray(jsonObject.optJSONArray("homeworkStatusList").toString(), IndexStatusEntity.class);

            }
        } catch (Exception e) {
            logError(getClass(), "error_19", e);
        }
        return list;
    }

    public Map<Integer, List<TeachingAssistEntity>> parseAssistTabs(String result, BaseFragmentActivity activity) {
        // Keys 0 and 1 are present even when the reply is rejected or parsing fails: 0 holds
        // entries from "teachingAssits" and 1 holds entries from "myTeachingAssits", with entries
        // whose ID is 20 removed as the loops find them.
        Map<Integer, List<TeachingAssistEntity>> hashMap = new LinkedHashMap<>();
        hashMap.put(0, new ArrayList<TeachingAssistEntity>());
        hashMap.put(1, new ArrayList<TeachingAssistEntity>());
        try {
            JSONObject jsonObject = new JSONObject(result);
            if (checkFragmentResponse(jsonObject, activity, 1008)) {
                List<TeachingAssistEntity> list = JSON.parseArray(jsonObject.optJSONArray("teachingAssits").toString(), TeachingAssistEntity.class);
                if (list != null && list.size() > 0) {
                    for (int i = 0; i < list.size(); i++) {
                        if (list.get(i).getTeachingAssistID() == 20) {
                            list.remove(i);
                        }
                    }


                }
                hashMap.get(0).addAll(list);
                List<TeachingAssistEntity> list1 = JSON.parseArray(jsonObject.optJSONArray("myTeachingAssits").toString(), TeachingAssistEntity.class);

                if (list1 != null && list1.size() > 0) {
                    for (int i = 0; i < list1.size(); i++) {
                        if (list1.get(i).getTeachingAssistID() == 20) {
                            list1.remove(i);
                        }
                    }
                }
                hashMap.get(1).addAll(list1);

            }
        } catch (Exception e) {
            logError(getClass(), "error_7", e);
        }
        return hashMap;
    }

    public void updateTabStyles(View[] tabsLayout, TextView[] tabsText, View[] tabsLine, Integer currentTag) {
        // 设置选中与未选中标签的背景色及文本颜色
        for (int i = 0, size = tabsLayout.length; i < size; i++) {
            if (i == currentTag) {
                tabsLayout[i].setBackgroundColor(activity.getResources().getColor(R.color.color_ffffff));
                tabsText[i].setTextColor(activity.getResources().getColor(R.color.color_86c166));
                tabsLine[i].setBackgroundColor(activity.getResources().getColor(R.color.color_86c166));
            } else {
                tabsLayout[i].setBackgroundColor(activity.getResources().getColor(R.color.color_f4f4f4));
                tabsText[i].setTextColor(activity.getResources().getColor(R.color.color_999999));
                tabsLine[i].setBackgroundColor(activity.getResources().getColor(R.color.color_f4f4f4));
            }
        }
    }

    /**
     * For each selected ID, walks the list skipping questions already matched, sets earlier
     * non-matching questions to 0 and the first match to 1, then stops. Example: selection [7]
     * with question IDs [3, 7, 9] sets 3 to 0 and 7 to 1 and leaves 9 as it was.
     */
    public void syncSelectionWithList(List<Integer> selectedIDS, List<QuestionsEntity> questionLists) {
        List<Integer> removeIds = new ArrayList<>();
        List<Integer> existIds = new ArrayList<>();
        if (selectedIDS != null && selectedIDS.size() > 0) {
            for (int i = 0; i < selectedIDS.size(); i++) {
                for (int j = 0; j < questionLists.size(); j++) {
                    //当前问题已经匹配
                    if (existIds.contains(questionLists.get(j).getQuestionID())) {
                        continue;
                    }

                    if (questionLists.get(j).getQuestionID() == selectedIDS.get(i)) {
                        questionLists.get(j).setSetting(1);
                        removeIds.add(selectedIDS.get(i));
                        existIds.add(questionLists.get(j).getQuestionID());
                        break;
                    }
                    questionLists.get(j).setSetting(0);
                }
            }
            // Matched IDs are removed from the caller's selectedIDS, so only IDs not found in this
            // list remain in it.
            selectedIDS.removeAll(removeIds);
        } else {
            // A null or empty selection sets every question in the list to unselected.
            if (questionLists != null && questionLists.size() > 0) {
                for (int i = 0; i < questionLists.size(); i++) {
                    questionLists.get(i).setSetting(0);
                }
            }
        }
    }

    public boolean isStatusAvailable(IndexStatusEntity entity, BaseFragmentActivity activity) {
        // Statuses 5 and 0 show a no-data toast and return false; every other status returns true.
        if (entity.getStatus() == 5 || entity.getStatus() == 0) {
            activity.showToast("暂无数据");
            return false;
        } else {
            return true;
        }


    }

}
