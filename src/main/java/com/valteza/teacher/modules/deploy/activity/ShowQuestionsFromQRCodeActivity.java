/*
 * Shows a list of questions handed over as JSON in the launching intent, inside a WebView page
 * loaded from the app's assets, and lets the teacher pick questions and publish them as homework.
 * The page reports taps by navigating to URLs, which the WebViewClient intercepts and handleJsUrl
 * turns into changes on the shared questions and selectedQuestions lists. The native side drives
 * the page by calling its JavaScript functions through loadUrl, always on the UI thread.
 * Publishing goes through a confirmation popup with a class list, a suggested time, a title and
 * two date-time wheel pickers. Each picker keeps a committed and a pending index triple: the
 * wheels update the pending one, and OK copies it into the committed one. Submission checks the
 * form and hands a field map to HomeworkPublishPresenter, and resultBack processes the server
 * reply for task 1013.
 */
package com.valteza.teacher.modules.deploy.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.valteza.teacher.MainActivity;
import com.valteza.teacher.R;
import com.valteza.teacher.ShowGuideActivity;
import com.valteza.teacher.base.BaseActivity;
import com.valteza.teacher.common.CommonWebViewActivity;
import com.valteza.teacher.config.AppConfig;
import com.valteza.teacher.entity.ClassEntity;
import com.valteza.teacher.entity.MyDateEntity;
import com.valteza.teacher.entity.QuestionsEntity;
import com.valteza.teacher.entity.ResultHeaderEntity;
import com.valteza.teacher.adapter2.ClassAdapter;
import com.valteza.teacher.adapter2.PopupItemAdapter;
import com.valteza.teacher.answerreview.presenter.HomeworkPublishPresenter;
import com.valteza.teacher.modules.deploy.view.ClassSelectorView;
import com.valteza.teacher.modules.me.activity.FeedBackActivity;
import com.valteza.teacher.util.AnalyticsEvents;
import com.valteza.teacher.util.AppLogger;
import com.valteza.teacher.util.AppPreferences;
import com.valteza.teacher.util.CommonUtils;
import com.valteza.teacher.utils.WheelView.OnWheelChangedListener;
import com.valteza.teacher.utils.WheelView.Wheel3DView;
import com.valteza.teacher.utils.WheelView.WheelView;
import com.paradoxie.shopanimlibrary.a_2;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One instance serves as the listener for view clicks, for the filter popup's list rows and for
 * all six wheels, and tells the sources apart by view id or by wheel identity.
 */
public class ShowQuestionsFromQRCodeActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, OnWheelChangedListener{

    /**
     * Created in initView and reused by playAddAnimation for every question that gets selected.
     */
    private a_2 shopAnimator;
    /**
     * Window coordinates of the last ACTION_DOWN, moved 20 px up and left, used as the start point
     * of the add animation.
     */
    private int touchPosition[] = new int[2];

    private final int defaultMode = 1;
    /**
     * Holds the same QuestionsEntity objects that are in questions, so a change to an entity's
     * setting shows in both lists; removal matches on questionID and adding is skipped when
     * contains finds the entity.
     */
    private ArrayList<QuestionsEntity> selectedQuestions = new ArrayList<>();
    /**
     * Committed publish-picker indexes (day, hour, minute); publishTime is rebuilt from these when
     * the picker's OK changes them.
     */
    private int publishDayIndex = 0;
    private int publishHourIndex = 0;
    private int publishMinuteIndex = 0;
    /**
     * Pending publish indexes, written by onWheelChanged while the wheels move; OK copies them
     * into the committed ones and cancel copies the committed ones back.
     */
    private int pendingPublishDayIndex;
    private int pendingPublishHourIndex;
    private int pendingPublishMinuteIndex;

    /**
     * Committed stop-picker indexes, recomputed from stopTime each time the stop picker opens.
     */
    private int stopDayIndex = 0;
    private int  stopMinuteIndex = 0;
    private int stopHourIndex = 0;
    /**
     * Pending stop indexes, written only by the stop wheels and compared with the committed ones
     * on OK.
     */
    private int pendingStopDayIndex;
    private int pendingStopHourIndex;
    private int pendingStopMinuteIndex;

    /**
     * Full question list parsed from the intent; the "Index" and "index" values the page sends are
     * positions in this list.
     */
    private List<QuestionsEntity> questions = new ArrayList<>();
    private boolean isChecked = false;
    /**
     * Layout for the activity itself; the popup contents are inflated separately in initView.
     */
    @Override
    protected int getLayoutId2() {
        return R.layout.select_exercises_layout;
    }

    /****************** 各种原控件 **********************/
    private RelativeLayout titleLayout, backBtn, otherBtn;
    private ImageView otherIcon;
    private TextView titleTv, unitNameTv;
    private WebView webView;
    private Button checkSelectBtn;
    private SwipeRefreshLayout swipeRefresh;

    /**
     * 以下是屏幕
     */
    private int screenType = 0;
    /**
     * Option labels for the three filter buttons; screenType (0 left, 1 center, 2 right) records
     * which of them the open filter popup shows, so onItemClick updates the matching label and
     * index.
     */
    private String[] leftScreenItems, centerScreenItems, rightScreenItems;
    /**
     * Selected row of each filter; centerSelectedIndex is also overwritten by refreshDeployForm
     * with the average question difficulty and sent as "difficulty" on submit.
     */
    private int leftSelectedIndex = 0;
    private int centerSelectedIndex = 0;
    private int rightSelectedIndex = 0;
    /**
     * Filter bar, hidden in setView; it is the anchor and width source for the filter popup.
     */
    private View screenLayout;
    private TextView screenLeftTv, screenCenterTv, screenRightTv;
    private ListView listView;
    private View listViewLayout;
    /**
     * screenPopup is created again on every showScreenPopup call, while renamePopup is created
     * once and then reused.
     */
    private PopupWindow screenPopup, renamePopup;
    private PopupItemAdapter screenAdapter;

    /**
     * 以下是布置确认
     */
    private PopupWindow confirmPopup, timePopup;
    /**
     * Popup bodies inflated once in initView; pushTimeView and stopTimeView are two separate
     * inflations of one layout, so each picker owns its own wheels and buttons with the same ids.
     */
    private View confirmView, renameView, groupView, editNameView, pushTimeView, stopTimeView, closeWindowBtn, emptyView, bottomLine;
    private ClassSelectorView classSelectorView;
    private TextView homeworkTitleTv,publishDateTv,stopTimeTv,editTitleTv, suggestTimeTv, questionCountTv, timeTitleTv, stopTimeTitleTv;
    private ImageView difficultyIco;
    private ListView classListView;
    private EditText editNameInput, homeworkNameEt;
    /**
     * The first three wheels belong to the publish picker and the stop* ones to the stop picker;
     * onWheelChanged compares references to tell them apart.
     */
    private Wheel3DView wheelHour, wheelDay, wheelMinute, stopWheelHour, stopWheelDay, stopWheelMinute;
    /**
     * Created on first use and kept for later openings.
     */
    private PopupWindow deployDatePopup, stopTimePopup;

    /**
     * Both are set by refreshDeployForm whenever the confirm popup opens and replaced when a
     * picker is confirmed; on submit their timestamps go through parseTimeSeconds.
     */
    private MyDateEntity publishTime, stopTime;
    /**
     * Day entries behind the day wheels; the committed and pending day indexes are positions in
     * these lists.
     */
    private List<MyDateEntity> publishDates = new ArrayList<MyDateEntity>(), stopDates = new ArrayList<MyDateEntity>();
    /**
     * Prefix for the publish picker's title, to which the year of the shown day is appended.
     */
    private String pushTimeTitle;
    /**
     * Both pickers come from one layout, so their OK and cancel buttons share ids; this flag tells
     * the shared handlers which picker is open.
     */
    private boolean isPublishPicker = true;
    /**
     * Result of loadTeacherQuestions for the current teacher, passed to syncSelectionWithList when
     * the check-homework page closes.
     */
    private List<Integer> classIds;
    private HomeworkPublishPresenter apiHelper;
    /**
     * Raw JSON from the intent, pushed into the page whenever the page finishes loading.
     */
    private String questionListJson;
    private String teachingAssistsName;
    /**
     * Source id stamped on questions when they are selected and passed when the selection is
     * serialized for submission.
     */
    private int teachingAssistsId;
    /**
     * Set true once onPageFinished has run.
     */
    private boolean pageLoaded = false;
    private String unitName;
    /**
     * Lists the teacher's classes in the confirm popup; its getSelectedMap holds the chosen
     * classes or groups, and an empty map blocks submission.
     */
    private ClassAdapter classAdapter;

    /**
     * A new ImageView is put here on every add animation.
     */
    private ImageView cartIco;

    /**
     * Title part chosen by the teacher; whenever it is empty it is replaced with unitName before
     * the title is built, and it survives between openings of the confirm popup.
     */
    private String homeworkName = "";

    /**
     * When the intent has no "data" bundle, questions keeps its empty list and questionListJson
     * stays null, so loadQuestionsToH5 later sends nothing to the page.
     */
    @Override
    protected void initInstance() {
        Bundle bundle = getIntent().getBundleExtra("data");
        if(bundle != null){
            questionListJson = bundle.getString("questionList");
            // The parsed entities become the shared objects that selection later mutates and
            // copies into selectedQuestions.
            questions = JSON.parseArray(questionListJson, QuestionsEntity.class);
            teachingAssistsName = bundle.getString("teachingAssistsName");
            teachingAssistsId = bundle.getInt("teachingAssistsID");
            unitName = bundle.getString("unitName");
        }
    }

    /**
     * Everything inflated here is searched by initListener, so this must run before it.
     */
    @Override
    protected void initView() {
        listViewLayout = View.inflate(this, R.layout.common_listview_layout, null);

        /****************** 各种原初始化 **********************/
        apiHelper = new HomeworkPublishPresenter();
        // The teacher ID is turned into a string by concatenation before it is passed to the
        // presenter.
        classIds = apiHelper.loadTeacherQuestions(app.getTeacherUser().getTeacherID() + "");

        shopAnimator = new a_2();

        apiHelper = new HomeworkPublishPresenter();
        // Inflated once; all confirm-form fields are found inside it in initListener, and the
        // popup is built from it lazily in onClick.
        confirmView = View.inflate(this, R.layout.deploy_homework_confirm_layout, null);

        groupView = View.inflate(this, R.layout.select_question_group_layout, null);
        renameView = View.inflate(this, R.layout.rename_homework_view, null);
        classSelectorView = new ClassSelectorView(this);
        //班级列表数据适配
        classAdapter = new ClassAdapter(this, app.getTeacherUser().getMyClass(), apiHelper);
        editNameView = View.inflate(this, R.layout.edit_me_information_name, null);
        pushTimeView = View.inflate(this, R.layout.selected_push_time_view, null);
        // A second inflation of the same layout, so the stop picker does not share wheels with the
        // publish picker.
        stopTimeView = View.inflate(this, R.layout.selected_push_time_view, null);
        publishDates = new ArrayList<MyDateEntity>();
        stopDates = new ArrayList<MyDateEntity>();
        pushTimeTitle = getString(R.string.push_time);

        shopAnimator = new a_2();
    }

    /**
     * Handles clicks from the main screen and from the views inside every popup, telling them
     * apart by view id.
     */
    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.common_back_btn:
                finish();
                break;
            case R.id.common_other_btn:
                Bundle bundle = new Bundle();
                // The presenter's screenshot result goes to the feedback screen under "PhotoUrl".
                bundle.putString("PhotoUrl", apiHelper.captureActivityScreen(this));
                openActivityWithBundle(FeedBackActivity.class, bundle);
                break;
            case R.id.screen_left_btn:
                // Records which filter is open and builds an adapter that marks that filter's
                // current row.
                screenType = 0;
                screenAdapter = new PopupItemAdapter(leftScreenItems, this, leftSelectedIndex);
                showScreenPopup();
                break;
            case R.id.screen_center_btn:
                screenType = 1;
                screenAdapter = new PopupItemAdapter(centerScreenItems, this, centerSelectedIndex);
                showScreenPopup();
                break;
            case R.id.screen_right_btn:
                screenType = 2;
                screenAdapter = new PopupItemAdapter(rightScreenItems, this, rightSelectedIndex);
                showScreenPopup();
                break;
            case R.id.check_select_btn:
                // Opening the confirm form needs between 1 and MAX_QUESTIONS_PER_HOMEWORK selected
                // questions, for example 50 passes and 51 is rejected, and at least one class.
                if(selectedQuestions != null && selectedQuestions.size() > 0){
                    if(selectedQuestions.size() > MAX_QUESTIONS_PER_HOMEWORK){
                        showToast("单次作业不能超过" + MAX_QUESTIONS_PER_HOMEWORK + "道题");
                        return;
                    }
                    // Putting every picker index back to 0 makes both pickers start from their
                    // first entries and keeps each pending triple equal to its committed one.
                    resetIndexes();
                    // 此处判断教师是否创建过班级
                    if(app.getTeacherUser().getMyClass() == null || app.getTeacherUser().getMyClass().size() <= 0){
                        showToast("您还没有创建班级");
                        return;
                    }
                    apiHelper.openStatisticsPage();
                    if(confirmPopup == null){
                        // Created only on the first opening, as wide as bottomLine, and reused
                        // afterwards.
                        confirmPopup = apiHelper.createPopupWindow(this, confirmView, bottomLine.getWidth());
                    }

                    // Runs on each opening so the count, difficulty, title and both times match
                    // the current selection.
                    refreshDeployForm();
                    confirmPopup.setAnimationStyle(R.style.AppPopupWindowAnimation);
                    confirmPopup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
                    confirmPopup.showAtLocation(bottomLine, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                }else{
                    showToast("您还未选择习题");
                }
                break;
            case R.id.close_window_btn:
                if(confirmPopup != null && confirmPopup.isShowing()){
                    confirmPopup.dismiss();
                }
                break;
            case R.id.deploy_okey_btn:
                // Taps in quick succession are dropped here so one tap cannot submit twice.
                if(CommonUtils.isFastClick()) return;
                apiHelper.openAnalysisPage();
                // 校验选择的班级或分组
                if(classAdapter.getSelectedMap().size() <= 0){
                    showToast("请选择班级或分组");
                    return;
                }
                // A zero result from parseTimeSeconds is treated as an invalid selection.
                long publish = apiHelper.parseTimeSeconds(publishTime.getTimeStamp());
                long endTime = apiHelper.parseTimeSeconds(stopTime.getTimeStamp());
                if(publish == 0){
                    showToast("发布时间选择有误");
                    return;
                }
                if(endTime == 0){
                    showToast("截止时间选择有误");
                    return;
                }
                // Equal times are rejected as well: publish 1000 and end 1000 fail this check, end
                // 1001 passes.
                if(endTime <= publish){
                    showToast("截止时间不能小于或等于发布时间");
                    return;
                }
                // Reads the minutes back from the label text that the suggested-time popup writes
                // as "N分钟".
                int suggestTime = apiHelper.parseMinutesFromView(suggestTimeTv);
                JSONArray questionsArray = apiHelper.questionsToJsonWithSource(selectedQuestions, teachingAssistsId, 1);
                // 读取页面上显示的作业名称
                String homeworkTitle = homeworkTitleTv.getText().toString().trim();
                if(homeworkTitle != null && homeworkTitle.length() > 0){
                    // LinkedHashMap keeps the keys in insertion order; "difficulty" carries the
                    // average computed by refreshDeployForm unless a filter row changed
                    // centerSelectedIndex since then.
                    Map<String, Object> map = new LinkedHashMap<>();
                    map.put("difficulty", centerSelectedIndex);
                    map.put("endTime", endTime);
                    map.put("homeworkName", homeworkTitle);
                    map.put("publishTime", publish);
                    map.put("questions", questionsArray);
                    map.put("suggestTime", suggestTime);

                    // Sends the form map together with the chosen classes or groups, passing this
                    // activity for the two trailing arguments.
                    apiHelper.uploadClassGroups(map, classAdapter.getSelectedMap(), this, this);
                }else{
                    showToast("作业名称不能为空");
                }
                break;
            case R.id.deploy_date_btn:
                // The publish wheels open at the committed indexes; the pending ones already equal
                // them because resetIndexes, OK and cancel keep the two in step.
                isPublishPicker = true;
                if(deployDatePopup == null){
                    deployDatePopup = apiHelper.createPopupWindow(this, pushTimeView, bottomLine.getWidth());
                }
                timeTitleTv.setText(pushTimeTitle + "(" + publishTime.getYear() + ")");
                apiHelper.initDateWheels(publishDates, wheelDay, wheelHour, wheelMinute, publishDayIndex, publishHourIndex, publishMinuteIndex);
                deployDatePopup.setAnimationStyle(R.style.AppPopupWindowAnimation);
                deployDatePopup.showAtLocation(bottomLine, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                break;
            case R.id.push_time_cancel:
                // 取消时放弃滚轮上未确认的选择
                if(isPublishPicker){
                    // Copying committed into pending throws away any wheel movement, so the next
                    // OK sees no change unless the wheels move again.
                    pendingPublishDayIndex = publishDayIndex;
                    pendingPublishHourIndex = publishHourIndex;
                    pendingPublishMinuteIndex = publishMinuteIndex;
                }else{
                    pendingStopDayIndex = stopDayIndex;
                    pendingStopHourIndex = stopHourIndex;
                    pendingStopMinuteIndex = stopMinuteIndex;
                }

                closeAllPopups();
                break;
            case R.id.push_time_ok:
                // Nothing is rebuilt when the pending indexes equal the committed ones, so
                // reopening and confirming without moving a wheel keeps every value.
                if(isPublishPicker){
                    if(publishDayIndex != pendingPublishDayIndex
                            || publishHourIndex != pendingPublishHourIndex
                                    || publishMinuteIndex != pendingPublishMinuteIndex){
                        publishDayIndex = pendingPublishDayIndex;
                        publishHourIndex = pendingPublishHourIndex;
                        publishMinuteIndex = pendingPublishMinuteIndex;
                        // The day entry turns the hour and minute indexes into a time, which is
                        // wrapped as the new publish time.
                        publishTime = new MyDateEntity(publishDates.get(publishDayIndex).getTimeByIndex(publishHourIndex, publishMinuteIndex));
                        // A past time is replaced by the current time and the indexes are taken
                        // from it; hour index 0 is left out of this check, the same index
                        // onWheelChanged treats specially for today.
                        if(publishTime.getData().getTime() < System.currentTimeMillis() && publishHourIndex != 0){
                            // 所选时间已过去时改用当前时间
                            publishTime = new MyDateEntity(System.currentTimeMillis());
                            publishTime.setCurrentTime();
                            publishHourIndex = publishTime.gethIndex();
                            publishMinuteIndex = publishTime.getmIndex();
                        }
                        publishDateTv.setText(publishTime.getTimeString());
                        // The deadline is derived again from the new publish time, so any stop
                        // time picked earlier is discarded; getDeadlineSeconds gives seconds, for
                        // example 3600 becomes 3,600,000 ms.
                        stopTime = new MyDateEntity(apiHelper.getDeadlineSeconds(publishTime.getTimeStamp()) * 1000L, true);
                        stopTimeTv.setText(stopTime.getTimeString());
                        if (TextUtils.isEmpty(homeworkName)) {
                            homeworkName = unitName;
                        }
                        // The title is rebuilt because it includes the publish time.
                        homeworkTitleTv.setText(apiHelper.buildHomeworkTitle(publishTime.getTimeStamp(), this, homeworkName));
                    }
                }else{
                    if(stopDayIndex != pendingStopDayIndex
                            || stopHourIndex != pendingStopHourIndex
                            || stopMinuteIndex != pendingStopMinuteIndex){
                            stopDayIndex = pendingStopDayIndex;
                            stopHourIndex = pendingStopHourIndex;
                            stopMinuteIndex = pendingStopMinuteIndex;

                            // Only the stop time changes here; the publish time and the title stay
                            // as they are.
                            stopTime = new MyDateEntity(stopDates.get(stopDayIndex).getTimeByIndex(stopHourIndex, stopMinuteIndex), true);
                            stopTimeTv.setText(stopTime.getTimeString());
                    }
                }
                closeAllPopups();
                break;
            case R.id.deploy_stop_time_btn:
                isPublishPicker = false;
                if(stopTimePopup == null){
                    stopTimePopup = apiHelper.createPopupWindow(this, stopTimeView, bottomLine.getWidth());
                }
                // The stop picker, unlike the publish picker, derives its indexes from stopTime on
                // each opening, with the day index found by matching the title in stopDates, and
                // sets pending equal to committed so an untouched OK changes nothing.
                stopTime.setEndTime();

                stopDayIndex = apiHelper.indexOfTitle(stopDates, stopTime.getTitle());
                stopHourIndex = stopTime.gethIndex();
                stopMinuteIndex = stopTime.getmIndex();
                pendingStopDayIndex = stopDayIndex;
                pendingStopHourIndex = stopHourIndex;
                pendingStopMinuteIndex = stopMinuteIndex;
                apiHelper.initDateWheelsWithTag(stopDates, stopWheelDay, stopWheelHour, stopWheelMinute, stopDayIndex, stopHourIndex, stopMinuteIndex);
                stopTimePopup.setAnimationStyle(R.style.AppPopupWindowAnimation);
                stopTimePopup.showAtLocation(bottomLine, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                break;
            case R.id.deploy_time_btn:
                if (timePopup == null) {
                    // The suggested-time popup reuses the name-editing layout.
                    timePopup = apiHelper.createCustomPopup(this, editNameView, bottomLine.getWidth());
                }
                timePopup.setAnimationStyle(R.style.AppPopupWindowAnimation);
                timePopup.showAtLocation(bottomLine, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                break;
            case R.id.me_name_edit_cancel:
                closeTimePopup();
                break;
            case R.id.me_name_edit_ok:
                closeTimePopup();
                // An empty entry leaves the previous suggested time unchanged; otherwise "分钟" is
                // appended, which parseMinutesFromView later reads back.
                String edit = editNameInput.getText().toString().trim();
                if(edit.length() > 0){
                    suggestTimeTv.setText(edit + "分钟");
                }
                break;
            case R.id.deploy_title_tv:
                if(renamePopup == null){
                    // Resize mode is set once, when the popup is created, so the keyboard shrinks
                    // the window rather than covering the field.
                    renamePopup = apiHelper.createCustomPopup(this, renameView, bottomLine.getWidth());
                    renamePopup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                }
                homeworkNameEt.setText(homeworkName);
                // Pre-fills the current name and puts the cursor at its end before the keyboard is
                // shown.
                homeworkNameEt.setSelection(homeworkName.length());
                renamePopup.showAtLocation(bottomLine, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                apiHelper.showKeyboard(homeworkNameEt);
                break;
            case R.id.ok_btn:
                closeAllPopups();
                // An empty name falls back to unitName; the title is then rebuilt with the publish
                // timestamp, while refreshDeployForm passes null instead.
                homeworkName = homeworkNameEt.getText().toString().trim();
                if (TextUtils.isEmpty(homeworkName)) {
                    homeworkName = unitName;
                }
                homeworkTitleTv.setText(apiHelper.buildHomeworkTitle(publishTime.getTimeStamp(), this, homeworkName));
                break;
            case R.id.cancel_btn:
                // Cancel and both close targets only dismiss the secondary popups and apply
                // nothing.
                closeAllPopups();
                break;
            case R.id.close_window:
                closeAllPopups();
                break;
            case R.id.close_window_ll:
                closeAllPopups();
                break;
        }
    }
    private static final int MAX_PAGE_SIZE = 50;
    private static final int MAX_QUESTIONS_PER_HOMEWORK = 50;  //每次作业最大50题

    /**
     * 关闭弹窗
     */
    private void closeAllPopups(){
        // Dismisses every secondary popup that is showing, but not confirmPopup, so the confirm
        // form stays open under a closed picker or rename popup.
        if (screenPopup != null && screenPopup.isShowing()) {
            screenPopup.dismiss();
        }
        if (timePopup != null && timePopup.isShowing()) {
            timePopup.dismiss();
        }
        if(deployDatePopup != null && deployDatePopup.isShowing()){
            deployDatePopup.dismiss();
        }
        if(stopTimePopup != null && stopTimePopup.isShowing()){
            stopTimePopup.dismiss();
        }
        if(renamePopup != null && renamePopup.isShowing()){
            renamePopup.dismiss();
        }
    }

    /**
     * 关闭弹窗
     */
    private void closeTimePopup(){
        // Closes only the suggested-time popup and leaves the confirm form and any other popup as
        // they are.
        if (timePopup != null && timePopup.isShowing()) {
            timePopup.dismiss();
        }
    }

    /**
     * 获取请求结果
     * */
    private boolean checkResponse(JSONObject json, BaseActivity activity){
        // The server timestamp is stored before success is checked, so it is recorded even on
        // failure; a missing responseHeader throws here and the exception reaches the caller's
        // catch.
        ResultHeaderEntity entity = JSON.parseObject(json.optJSONObject("responseHeader").toString(), ResultHeaderEntity.class);
        activity.app.setServerTimestamp(entity.getServerTimestamp());
        if(entity.isSuccessful()){
            return true;
        }
        // On failure the progress indicator is dismissed and the server message is shown, so
        // callers need not show it again.
        activity.dismissProgress();
        activity.showToast(entity.getMsg());
        return false;
    }

    /**
     * JS调用回调
     * @param url
     */
    private void handleJsUrl(String url) {
        // The page signals events by navigating to URLs: the host names the action and the query
        // gives its parameters; "getMore" and "onLoadFinish" are recognised but take no action.
        if(url != null && !"".equals(url)){
            String action = apiHelper.extractHost(url);
            Map<String,String> par = apiHelper.parseUrlParams(url);
            if(action.equals("getMore")){
            }else if(action.equals("onSelectQuestion")){
                // A return of 1 means the question was added, so the animation plays and updates
                // the count from its listener; 0 or -1 updates the count at once.
                int settingState = updateQuestionSelection(par, teachingAssistsId, this, false, teachingAssistsName);

                if (settingState > 0) {
                    playAddAnimation();
                } else {
                    refresh();
                }
            }else if(action.equals("onLoadFinish")){
            }else if(action.equals("onSelectAll")){
                // Selecting all stamps the source and name on each newly selected question;
                // unselecting passes null, so names are left untouched.
                setAllQuestionsSelected(teachingAssistsId, true, false, teachingAssistsName);
                refresh();
            }else if(action.equals("unSelectAll")){
                setAllQuestionsSelected(teachingAssistsId, false, false, null);
                refresh();
            }else if(action.equals("onOpenQuestion")){
                //获取点击的习题下标
                int indexOfQuestion = Integer.parseInt(par.get("index"));
                Bundle bundle = new Bundle();
                // Type 1 and the serialized entity are what the web screen receives to show the
                // single question.
                bundle.putInt("Type", 1);
                bundle.putSerializable("Question", questions.get(indexOfQuestion));
                openActivityWithBundle(CommonWebViewActivity.class, bundle);
            }
        }
    }

    /**
     * 重置下标记录
     * */
    private void resetIndexes(){
        // Every publish and stop index, committed and pending, goes back to 0; called before the
        // confirm form opens.
        publishHourIndex = 0;
        pendingPublishHourIndex = 0;
        publishDayIndex = 0;
        pendingPublishDayIndex = 0;
        publishMinuteIndex = 0;
        pendingPublishMinuteIndex = 0;
        stopDayIndex = 0;
        pendingStopDayIndex = 0;
        stopHourIndex = 0;
        pendingStopHourIndex = 0;
        stopMinuteIndex = 0;
        pendingStopMinuteIndex = 0;
    }

    /**
     * 刷新布置页面数据
     */
    private void refreshDeployForm(){
        // Sets the adapter and asks it for data on each opening, so the class list follows the
        // teacher's current classes.
        questionCountTv.setText(selectedQuestions.size() + "题");
        classListView.setAdapter(classAdapter);
        classAdapter.requestData();

        //布置作业的title动态改变
        if (TextUtils.isEmpty(homeworkName)) {
            homeworkName = unitName;
        }
        // A null timestamp is passed here because publishTime is only rebuilt further down.
        homeworkTitleTv.setText(apiHelper.buildHomeworkTitle(null, this, homeworkName));
        centerSelectedIndex = 0;
        // Averages the difficulties, made integer through AppConfig.INTEGER_FORMAT and parseInt;
        // for difficulties 2, 3 and 4 the sum is 9, 9 / 3 = 3.0 and icon 3 is shown. The caller
        // guarantees a non-empty selection, and a value outside 1 to 4 leaves the icon as it was.
        for(QuestionsEntity entity: selectedQuestions){
            centerSelectedIndex += entity.getDifficulty();
        }
        centerSelectedIndex = Integer.parseInt(AppConfig.INTEGER_FORMAT.format((double) centerSelectedIndex / selectedQuestions.size()));
        switch(centerSelectedIndex){
            case 1:
                difficultyIco.setImageResource(R.drawable.new_difficulty_1);
                break;
            case 2:
                difficultyIco.setImageResource(R.drawable.new_difficulty_2);
                break;
            case 3:
                difficultyIco.setImageResource(R.drawable.new_difficulty_3);
                break;
            case 4:
                difficultyIco.setImageResource(R.drawable.new_difficulty_4);
                break;
        }
        stopTimeTv.setText("");
        // Publish time starts at the current moment and the stop time is derived from it, so each
        // opening discards times chosen earlier.
        publishTime = new MyDateEntity(new Date());
        publishDateTv.setText(publishTime.getTimeString());
        stopTime = new MyDateEntity(apiHelper.getDeadlineSeconds(publishTime.getTimeStamp()) * 1000L, true);
        stopTimeTv.setText(stopTime.getTimeString());
    }

    /**
     * 加载题目数据到H5中
     * @param json
     */
    private void loadQuestionsToH5(final String json){
        // Queued on the UI thread: it first loads the questions along with the total count and
        // then calls the page's select-all function; null or empty JSON sends nothing.
        if(json != null && !json.equals("")){
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    webView.loadUrl("javascript:initQuestionsForAndroid(" + json + "," + questions.size() + ")");
                    webView.loadUrl("javascript:onSelectAllQuestions()");
                }
            });
            // The whole question JSON is written to the log each time.
            AppLogger.getInstance().logInfo(this.getClass(), "[SetDataToH5]" + json);
        }
    }

    /**
     * 插入题目列表到H5中
     * @param json
     */
    private void appendQuestionList2(final String json){
        // Appends to what the page already shows; null or empty JSON is ignored.
        if(json != null && !json.equals("")){
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    webView.loadUrl("javascript:appendQuestionList(" + json + ")");
                }
            });
        }
    }

    /**
     * 移除H5中所有的题目
     */
    private void removeAllQuestions2(){
        // Clears the page's list, called before the list is loaded again or after a filter change.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl("javascript:removeAllQuestions()");
            }
        });
    }

    /**
     * Init questionList.
     * @param json
     */
    private void initQuestionList3(final String json){
        // Unlike loadQuestionsToH5, this sends the list and count without the select-all call, so
        // each question keeps the selection state it carries.
        if(json != null && !json.equals("")){
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    webView.loadUrl("javascript:initQuestionList(" + json + "," + questions.size() + ")");
                }
            });
        }
    }

    /**
     * 显示弹窗
     */
    private void showScreenPopup(){
        // A new popup is built each time, as wide as the filter bar, and dropped below it.
        listView.setAdapter(screenAdapter);
        screenPopup = apiHelper.createCustomPopup(this, listViewLayout, screenLayout.getWidth());
        screenPopup.setAnimationStyle(R.style.AppPopupWindowAnimation);
        screenPopup.showAsDropDown(screenLayout);
    }

    /**
     * Update question setting
     * @param par All parameters from JS fragment
     * @return Selection flag
     */
    public int updateQuestionSelection(Map<String,String> par, int sourceId, BaseActivity activity, boolean isGroup, String tName){
        // Returns the parsed isSetting, or -1 when a parameter is missing or non-numeric or Index
        // is out of range; in those cases the exception comes before any change.
        int st = -1;
        try{
            //严格来说是zhan xuan 状态
            int isSetting = Integer.parseInt(par.get("isSetting"));
            int questionID = Integer.parseInt(par.get("questionID"));
            int questionIndex = Integer.parseInt(par.get("Index"));
            if(questions != null){
                questions.get(questionIndex).setSetting(isSetting);
                questions.get(questionIndex).setSourceId(sourceId);
                // Source type is assigned only for groups or when the entity has none yet (0), so
                // a nonzero type set earlier is kept.
                if(isGroup || questions.get(questionIndex).getSourceType() == 0){
                    questions.get(questionIndex).setSourceType(isGroup ? 4 : apiHelper.sourceIdToType(sourceId));
                }
                if(!TextUtils.isEmpty(tName)){
                    questions.get(questionIndex).setTeachingName(tName);
                }
            }
            // 0 removes the first entry with the same questionID, 1 adds the entity unless
            // contains already finds it, and any other value only updates the entity.
            if(isSetting == 0){
                int selectedCount = selectedQuestions.size();
                // Capturing the size before the loop is harmless because the loop stops right
                // after the one removal.
                for(int i = 0; i < selectedCount; i++){
                    if(selectedQuestions.get(i).getQuestionID() == questionID){
                        selectedQuestions.remove(i);
                        break;
                    }
                }
            }else if(isSetting == 1){
                if(!selectedQuestions.contains(questions.get(questionIndex))){
                    selectedQuestions.add(questions.get(questionIndex));
                }
            }
            st = isSetting;
        }catch(Exception e){
            logError(this.getClass(), "error_12.1", e);
        }
        return st;
    }

    /**
     * 处理作业提交结果
     * @param reuslt
     * @param activity
     */
    public void handleHomeworkResult(String reuslt, BaseActivity activity){
        // On success the returned classes go to MainActivity with the success action; on failure
        // only the server message and analytics are handled, because checkResponse has already
        // shown the toast; any parse error is logged.
        try{
            JSONObject json = new JSONObject(reuslt);
            if(checkResponse(json, activity)){
                apiHelper.openUserPage();
                // The list is passed as Serializable, relying on the concrete list returned by
                // JSON.parseArray.
                List<ClassEntity> classEntities = JSON.parseArray(json.optJSONArray("homework_classes").toString(), ClassEntity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("ClassEntity", (Serializable) classEntities);
                AnalyticsEvents.trackAddHomeworkState(activity, "1");
                activity.openActivityWithBundleAction(MainActivity.class, bundle, "com.valteza.teacher.ADD_HOME_WORK_SUCCESS");
            }else{
                apiHelper.openReasonPage(json.optJSONObject("responseHeader").optString("msg"));
                AnalyticsEvents.trackAddHomeworkState(activity, "0");
                AnalyticsEvents.trackSubmitTeachingTaskError(activity, json.optJSONObject("responseHeader").optString("msg"));
            }
        }catch(Exception e){
            logError(this.getClass(), "error_15", e);
        }
    }

    /**
     * Update All questions' setting
     * @param selectAll all questions are selected with passing true
     */
    public void setAllQuestionsSelected(int sourceId, boolean selectAll, boolean isGroup, String tName){
        // Selecting touches only questions with setting 0 and unselecting only those with 1, so
        // other values are skipped either way; a sourceId of -1 or less leaves source fields
        // unchanged.
        try{
            for(int i = 0; i < questions.size(); i++){
                if(selectAll){
                    if(questions.get(i).getSetting() == 0){
                        questions.get(i).setSetting(1);
                        if(sourceId > -1){
                            questions.get(i).setSourceId(sourceId);
                            questions.get(i).setSourceType(isGroup ? 4 : apiHelper.sourceIdToType(sourceId));
                        }
                        if(!TextUtils.isEmpty(tName)){
                            questions.get(i).setTeachingName(tName);
                        }
                        if(!selectedQuestions.contains(questions.get(i))){
                            selectedQuestions.add(questions.get(i));
                        }
                    }
                }else{
                    if(questions.get(i).getSetting() == 1){
                        questions.get(i).setSetting(0);
                        int selectedCount = selectedQuestions.size();
                        // Removes the first selected entry with the same questionID; the captured
                        // size is harmless because the loop breaks right after the removal.
                        for(int j = 0; j < selectedCount; j++){
                            if(selectedQuestions.get(j).getQuestionID() == questions.get(i).getQuestionID()){
                                selectedQuestions.remove(j);
                                break;
                            }
                        }
                    }
                }
            }
        }catch(Exception e){
            logError(this.getClass(), "error_13", e);
        }
    }

    /**
     * 刷新图标下的数字
     */
    @Override
    public void refresh() {
        // The button label carries the count, for example 3 selected questions give "布置习题(3)".
        StringBuffer sb = new StringBuffer();
        sb.append("布置习题").append("(").append(selectedQuestions.size()).append(")");
        checkSelectBtn.setText(sb.toString());
    }

    /**
     * dispatchTouchEvent
     * @param event MotionEvent
     * @return dispatchTouchEvent
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event){
        // Stores the down position before normal dispatch, so when the page's select callback
        // later starts the animation, touchPosition already holds the tap.
        if(event.getAction() == MotionEvent.ACTION_DOWN ){
            touchPosition[0] = (int) event.getX() - 20;
            touchPosition[1] = (int) event.getY() - 20;
        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * Play add to shopping cart animation.
     */
    public void playAddAnimation() {
        // Target is the button's window location with x moved to 110 px left of its right edge,
        // matching the window coordinates used for touchPosition; any exception is logged rather
        // than thrown.
        try {
            /**
             * target position
             */
            int[] targetPosition = new int[2];
            checkSelectBtn.getLocationInWindow(targetPosition);

            targetPosition[0] = targetPosition[0] + checkSelectBtn.getWidth() -110;

            // A new icon view is built for every animation.
            cartIco = new ImageView(this);
            cartIco.setImageResource(R.drawable.anim_ico);

            shopAnimator.e(700L);
            shopAnimator.c(this, cartIco, touchPosition, targetPosition);
            // refresh runs in the listener's b callback, so the count on the button changes from
            // there rather than before the animation starts.
            shopAnimator.d(new a_2.b_2() {
                @Override
                public void a(a_2 animatorHelper) {

                }

                @Override
                public void b(a_2 animatorHelper) {
                    refresh();
                }
            });
        }catch (Exception e){
            logError(this.getClass(), "error_1", e);
        }
    }

    /**
     * 滚轮滚动回调时
     */
    @Override
    public void onWheelChanged(WheelView wheel, int oldValue, int newValue) {
        // Publish wheels rebuild their dependent wheels and record pending values; stop wheels
        // only record pending values.
        if(wheel == wheelDay){
            // Read as (old pending day is today and new is not) or (new is today): hours and
            // minutes are rebuilt when moving into or out of today, for example from day 0 as
            // today to day 1, but not from day 1 to day 2 when neither is today.
            if(publishDates.get(pendingPublishDayIndex).isToday() && !publishDates.get(newValue).isToday()
                    || publishDates.get(newValue).isToday()){
                apiHelper.setupHourWheel(wheelHour, 0, publishDates.get(newValue).getHours());
                // Today with hour index 0 gets a minute wheel set up with null; otherwise both
                // wheels are positioned from the current time, for example 14:37 gives hour index
                // 14 and minute index 37 / 5 = 7.
                if(publishDates.get(newValue).isToday() && pendingPublishHourIndex == 0){
                    apiHelper.setupMinuteWheel(wheelMinute, 0, null);
                }else{
                    Date date = new Date(System.currentTimeMillis());
                    int hIndex = date.getHours();
                    int mIndex = date.getMinutes() / 5;
                    apiHelper.setupHourWheel(wheelHour, hIndex, publishDates.get(newValue).getHours());
                    apiHelper.setupMinuteWheel(wheelMinute, mIndex, publishDates.get(newValue).getMinutes());
                }
            }
            // Stored only after the checks above, because they compare the old pending day with
            // the new one.
            pendingPublishDayIndex = newValue;
            timeTitleTv.setText(pushTimeTitle + "(" + publishDates.get(pendingPublishDayIndex).getYear() + ")");
        }else if(wheel == wheelHour){
            // On today, hour index 0 sets up the minute wheel with null; otherwise the minute
            // wheel keeps the pending minute index with the pending day's minutes.
            if(publishDates.get(pendingPublishDayIndex).isToday() && newValue == 0){
                apiHelper.setupMinuteWheel(wheelMinute, 0, null);
            }else{
                apiHelper.setupMinuteWheel(wheelMinute, pendingPublishMinuteIndex, publishDates.get(pendingPublishDayIndex).getMinutes());
            }
            pendingPublishHourIndex = newValue;
        }else if(wheel == wheelMinute){
            pendingPublishMinuteIndex = newValue;
        }else if(wheel == stopWheelDay){
            pendingStopDayIndex = newValue;
        }else if(wheel == stopWheelHour){
            pendingStopHourIndex = newValue;
        }else if(wheel == stopWheelMinute){
            pendingStopMinuteIndex = newValue;
        }
    }

    /**
     * Wires listeners onto views that initListener finds, including closeWindowBtn inside
     * confirmView, so it depends on that method having run.
     */
    @Override
    protected void initState() {
        checkSelectBtn.setOnClickListener(this);
        listView.setOnItemClickListener(this);
        checkSelectBtn.setOnClickListener(this);
        closeWindowBtn.setOnClickListener(this);
        wheelDay.setOnWheelChangedListener(this);
        wheelHour.setOnWheelChangedListener(this);
        wheelMinute.setOnWheelChangedListener(this);
        stopWheelDay.setOnWheelChangedListener(this);
        stopWheelHour.setOnWheelChangedListener(this);
        stopWheelMinute.setOnWheelChangedListener(this);

    }

    /**
     * Views inside popups are searched in the layouts inflated by initView, not in the activity
     * layout; both pickers use the same wheel ids, each looked up in its own root.
     */
    @Override
    protected void initListener() {
        titleLayout = (RelativeLayout) findView(R.id.title_layout);
        titleTv = (TextView) findView(R.id.common_title_tv);
        backBtn = (RelativeLayout) findView(R.id.common_back_btn);
        otherIcon = (ImageView) findView(R.id.common_other_ico);
        otherBtn = (RelativeLayout) findView(R.id.common_other_btn);
        unitNameTv = (TextView) findView(R.id.unit_name_tv);
        webView = (WebView) findView(R.id.select_exercises_webview);
        checkSelectBtn = (Button) findView(R.id.check_select_btn);
        screenLayout = findView(R.id.screen_layout);
        screenLeftTv = (TextView) findView(R.id.screen_left_tv);
        screenCenterTv = (TextView) findView(R.id.screen_center_tv);
        screenRightTv = (TextView) findView(R.id.screen_right_tv);
        swipeRefresh = (SwipeRefreshLayout) findView(R.id.content_swipe);
        listView = (ListView) listViewLayout.findViewById(R.id.common_listview);

        homeworkTitleTv = (TextView) confirmView.findViewById(R.id.deploy_title_tv);
        difficultyIco = (ImageView) confirmView.findViewById(R.id.deploy_difficulty_ico);
        publishDateTv = (TextView) confirmView.findViewById(R.id.deploy_date_tv);
        questionCountTv = (TextView) confirmView.findViewById(R.id.question_count);
        suggestTimeTv = (TextView) confirmView.findViewById(R.id.deploy_time_edit);
        stopTimeTv = (TextView) confirmView.findViewById(R.id.deploy_stop_time_tv);
        closeWindowBtn = confirmView.findViewById(R.id.close_window_btn);
        classListView = (ListView) confirmView.findViewById(R.id.class_list);
        editTitleTv = (TextView) editNameView.findViewById(R.id.title_tv);
        editNameInput = (EditText) editNameView.findViewById(R.id.me_edit_information);
        wheelDay = (Wheel3DView) pushTimeView.findViewById(R.id.wheel_d);
        wheelHour = (Wheel3DView) pushTimeView.findViewById(R.id.wheel_h);
        wheelMinute = (Wheel3DView) pushTimeView.findViewById(R.id.wheel_m);
        stopWheelDay = (Wheel3DView) stopTimeView.findViewById(R.id.wheel_d);
        stopWheelHour = (Wheel3DView) stopTimeView.findViewById(R.id.wheel_h);
        stopWheelMinute = (Wheel3DView) stopTimeView.findViewById(R.id.wheel_m);
        emptyView = groupView.findViewById(R.id.empty_view);

        timeTitleTv = (TextView) pushTimeView.findViewById(R.id.time_title_tv);
        stopTimeTitleTv = (TextView) stopTimeView.findViewById(R.id.time_title_tv);
        homeworkNameEt = (EditText) renameView.findViewById(R.id.homework_name);
        bottomLine = findView(R.id.bottom_line);

    }

    /**
     * obj[0] is the task id and obj[1] the response text; for task 1013 the confirm popup is
     * closed on the UI thread before the result is handled, and progress is dismissed for every
     * task.
     */
    @Override
    public void resultBack(Object... obj) {
        int task = (int) obj[0];
        String result = (String)obj[1];
        if(task == 1013){
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(confirmPopup != null && confirmPopup.isShowing()){
                        confirmPopup.dismiss();
                    }
                }
            });
            handleHomeworkResult(result, this);
        }
        dismissProgress();
    }

    /**
     * A false guide flag sends the user to ShowGuideActivity with this page's name as "fromPage".
     */
    @SuppressLint("SetJavaScriptEnabled")
    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    protected void setView() {
        super.setView();
        app.showQuestionsFromQRCodeActivity = AppPreferences.getInstance().getFlag("ShowQuestionsFromQRCodeActivity");
        if(!app.showQuestionsFromQRCodeActivity){
            Bundle bundle = new Bundle();
            bundle.putString("fromPage", "ShowQuestionsFromQRCodeActivity");
            openActivityWithBundle(ShowGuideActivity.class, bundle);
        }
        // Pull-to-refresh and the filter bar are disabled here, and the title falls back to a
        // fixed text when no teaching-material name was passed.
        swipeRefresh.setEnabled(false);
        screenLayout.setVisibility(View.GONE);
        if(!TextUtils.isEmpty(teachingAssistsName)){
            titleTv.setText(teachingAssistsName);
        }else{
            titleTv.setText("扫码布置作业");
        }
        if(!TextUtils.isEmpty(unitName)){
            unitNameTv.setVisibility(View.VISIBLE);
            unitNameTv.setText(unitName);
        }else{
            unitNameTv.setVisibility(View.GONE);
        }
        backBtn.setVisibility(View.VISIBLE);
        otherBtn.setVisibility(View.INVISIBLE);
        otherIcon.setVisibility(View.INVISIBLE);

        // JavaScript is enabled for the page's callbacks, with password saving and file access off
        // and three named JavaScript interfaces removed.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setSavePassword(false);
        webView.getSettings().setAllowFileAccess(false);
        webView.removeJavascriptInterface("searchBoxJavaBridge_");
        webView.removeJavascriptInterface("accessibility");
        webView.removeJavascriptInterface("accessibilityTraversal");
        // Each finished load pushes the question JSON again; every navigation URL goes to
        // handleJsUrl and returns true, so the WebView itself never follows it.
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                pageLoaded = true;
                loadQuestionsToH5(questionListJson);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                super.onReceivedSslError(view, handler, error);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                handleJsUrl(url);
                return true;
            }
        });

        // Loads the bundled question page, which then fires onPageFinished.
        webView.loadUrl("file:///android_asset/question_list.html");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Called on every resume, the first one included.
        apiHelper.openCoursePage();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // When the check-homework page closes, the selection is synced against freshly loaded
        // classIds, the page is cleared and loaded again from the current questions, and the count
        // is refreshed.
        if(intent != null){
            String action = intent.getAction();
            if(action != null){
                if(action.equals("com.valteza.teacher.CHECK_HOMEWORK_PAGE_CLOSE")){
                    classIds = apiHelper.loadTeacherQuestions(app.getTeacherUser().getTeacherID() + "");
                    apiHelper.syncSelectionWithList(classIds, questions);
                    removeAllQuestions2();
                    initQuestionList3(JSON.toJSONString(questions));
                    refresh();
                }
            }
        }
    }

    /**
     * 点击回调, 筛选列表点击事件
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Choosing the row that is already selected closes the popup and changes nothing; any
        // other row updates that filter's index and label, clears the page and reloads classIds.
        closeAllPopups();
        if(screenType == 0){
            if(leftSelectedIndex == position) return;
            leftSelectedIndex = position;
            screenLeftTv.setText(leftScreenItems[position]);
        }else if(screenType == 1){
            if(centerSelectedIndex == position) return;
            centerSelectedIndex = position;
            screenCenterTv.setText(centerScreenItems[position]);
        }else if(screenType == 2){
            if(rightSelectedIndex == position) return;
            rightSelectedIndex = position;
            screenRightTv.setText(rightScreenItems[position]);
        }
        removeAllQuestions2();
        classIds = apiHelper.loadTeacherQuestions(app.getTeacherUser().getTeacherID() + "");
    }


}
