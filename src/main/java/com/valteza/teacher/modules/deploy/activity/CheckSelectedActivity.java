/*
 * Shows the teacher's selected questions in a WebView page and lets them publish those questions
 * as homework, save them into a new or existing question group, or export them. Startup copies the
 * app-wide selection into a local list and records its size. The bundled HTML page then loads, and
 * onPageFinished either submits the list to the server or pushes it to the page at once; the
 * server path pushes it when the ordering reply arrives in resultBack, so both paths end in
 * sendQuestionsToH5. The page reports taps by navigating to URLs that onPageStarted hands to
 * HandlerGetQuestions, which changes the selection through HomeworkPublishPresenter. Buttons open
 * popup windows handled in onClick, the date wheels write tentative indexes that the OK button
 * commits, and every server reply arrives in resultBack keyed by a request number and runs on the
 * UI thread.
 */
package com.valteza.teacher.modules.deploy.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valteza.teacher.MainActivity;
import com.valteza.teacher.R;
import com.valteza.teacher.base.BaseActivity;
import com.valteza.teacher.common.CommonWebViewActivity;
import com.valteza.teacher.common.H5WebViewClient;
import com.valteza.teacher.config.AppConfig;
import com.valteza.teacher.entity.MyDateEntity;
import com.valteza.teacher.entity.QuestionGroupEntity;
import com.valteza.teacher.entity.QuestionsEntity;
import com.valteza.teacher.adapter2.ClassAdapter;
import com.valteza.teacher.answerreview.presenter.HomeworkPublishPresenter;
import com.valteza.teacher.answerreview.presenter.QuestionGroupPresenter;
import com.valteza.teacher.util.AppLogger;
import com.valteza.teacher.util.CommonUtils;
import com.valteza.teacher.utils.WheelView.OnWheelChangedListener;
import com.valteza.teacher.utils.WheelView.Wheel3DView;
import com.valteza.teacher.utils.WheelView.WheelView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

/**
 * 发布作业详情页面
 */

public class CheckSelectedActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, OnWheelChangedListener, H5WebViewClient.AudioListener {
    /**
     * Saving to a question group is refused when the app-wide selection holds more than this many
     * questions; exactly 50 is still allowed.
     */
    private static final int MAX_SAVE_QUESTIONS = 50;//一次保存的最大题数
    private TextView titleView;
    private RelativeLayout backBtnLayout;
    private ImageView otherIcon;
    private RelativeLayout otherBtnLayout;
    private TextView otherTextView;
    private WebView webView;
    private Button checkSelectBtn;
    private View bottomLineView;
    private View questionSaveView;
    private View questionGroupLayout;
    private View bottomTextView;
    private View exproGroupBtn;
    private SwipeRefreshLayout contentSwipe;


    private View homeworkView;
    private TextView homeworkTitleView;
    private ImageView difficultyIcon;
    private TextView publishDateView;
    private TextView questionCountView;
    private TextView timeEdit;
    private TextView stopTimeView;
    private EditText groupNameEdit;
    private ImageView groupDiffIcon;
    private ListView groupListView;
    private View closeWindowBtn;
    private View closePopupBtn;

    private ListView classListView;
    private ImageView remindWrongbookIcon;
    private RelativeLayout remindWrongbookLayout;

    private View emptyView;

    private EditText homeworkNameEdit;


    private HomeworkPublishPresenter deployHelper;
    private View homeworkLayout;
    private QuestionGroupPresenter groupHelper;
    private ClassAdapter classAdapter;
    private ArrayAdapter<QuestionGroupEntity> questionGroupAdapter;
    private Button wheelViewOkBtn;
    private Button wheelViewCancelBtn;
    private Wheel3DView classWheel;
    private Wheel3DView homeworkWheel;
    private View homeworkLayout2;

    private View addQuestionGroupLayout;

    private View closePopWindowBtn;

    private PopupWindow questionGroupPop;
    private PopupWindow addQuestionGroupPop;
    private PopupWindow deployTimePop;
    private PopupWindow renameHomeworkPop;

    private ImageView animImageView;
    /**
     * Average question difficulty, recomputed by initDeployInfo each time the publish popup opens;
     * values 1 to 4 pick an icon, and the value is sent as the difficulty parameter.
     */
    private int difficulty = 0;
    /**
     * Size of the selection when the page opened; handlerBackBtnClick compares the live selection
     * size against it to decide whether anything changed.
     */
    private int questionCount = 0;
    /**
     * Name of the calling page, read from the launch bundle; stays null when the intent carried no
     * bundle.
     */
    private String fromPage = null;

    private List<QuestionGroupEntity> questionGroupEntities;
    /**
     * Local copy of the selection that is serialised for the web page, reordered by the ordering
     * reply and passed to the presenter for the page's select actions.
     */
    private List<QuestionsEntity> selectedQuestions;


    /**
     * Index into classArray for the suggested-time wheel; the start value 2 selects "30", so
     * confirming without turning the wheel writes 30 minutes.
     */
    private int classWheelIndex = 2;
    /**
     * Suggested working times in minutes, shown as wheel entries and written to the time field
     * with a minutes suffix.
     */
    private String[] classArray = {"10", "20", "30", "40", "50", "60", "70", "80", "90", "100", "110", "120"};
    private PopupWindow deployTimePopupWindow;
    /**
     * True while the publish-time picker is open and false while the deadline picker is open, so
     * the shared OK and cancel handlers know which set of indexes to commit or roll back.
     */
    private boolean isPublishMode = true;
    /**
     * Homework name typed in the rename popup or taken from a shared unit name; buildHomeworkTitle
     * combines it with the publish time.
     */
    private String homeworkName = "";


    /**
     * Sent as add_wrongbook_remind; starts true and is toggled by the remind row in the publish
     * popup.
     */
    public boolean isWrongBookNotice = true;
    private String title;
    private View deployTimeLayout2;
    private PopupWindow deployTimeView;
    private Wheel3DView wheel_d;
    private Wheel3DView wheel_h;
    private Wheel3DView wheel_m;
    private PopupWindow deployTimeView2;
    private View deployTimeView3;
    private Wheel3DView wheel2_d;
    private Wheel3DView wheel2_h;
    private Wheel3DView wheel2_m;
    private List<MyDateEntity> dateEntityList;
    private List<MyDateEntity> dateEntityList2;
    private TextView deployTimeTitleView;
    private TextView stopTimeTitleView2;
    /**
     * Each wheel has a committed index and a _temp index: wheel callbacks move only _temp, the OK
     * button copies _temp into the committed value, and the cancel button copies the committed
     * value back into _temp.
     */
    private int wheel_d_index = 0;
    private int wheel_d_index_temp = 0;
    private int wheel_h_index = 0;
    private int wheel_h_index_temp = 0;
    private int wheel_m_index = 0;
    private int wheel_m_index_temp = 0;

    /**
     * The same committed and tentative pairs, here for the deadline picker.
     */
    private int wheel2_d_index = 0;
    private int wheel2_d_index_temp = 0;
    private int wheel2_h_index = 0;
    private int wheel2_h_index_temp = 0;
    private int wheel2_m_index = 0;
    private int wheel2_m_index_temp = 0;
    /**
     * Chosen publish time; myDateEntity2 holds the deadline and is recomputed from this value
     * whenever the publish time changes.
     */
    private MyDateEntity myDateEntity;
    private MyDateEntity myDateEntity2;
    /**
     * Touch point of the last ACTION_DOWN, shifted 20 pixels up and left, used as the start point
     * of the add animation.
     */
    private int[] point = new int[2];

    private com.paradoxie.shopanimlibrary.a_2 shopAnimHelper;

    /**
     * Dismisses only the suggested-time wheel popup, which closeAllPopupWindow does not touch.
     */
    private void closePopupWindow() {
        if (deployTimePop != null && deployTimePop.isShowing()) {
            deployTimePop.dismiss();
        }
    }

    /**
     * Closes the two time pickers and the rename popup if they are shown; the publish confirm
     * popup and the group popups stay open.
     */
    private void closeAllPopupWindow() {
        if (deployTimeView != null && deployTimeView.isShowing()) {
            deployTimeView.dismiss();
        }
        if (deployTimeView2 != null && deployTimeView2.isShowing()) {
            deployTimeView2.dismiss();
        }
        if (renameHomeworkPop != null && renameHomeworkPop.isShowing()) {
            renameHomeworkPop.dismiss();
        }
    }

    /*
  展示问题组
   */
    private void showSelectQuestionGroup(List<QuestionGroupEntity> dates) {
        // A null or empty result leaves the previous entries in place, so the list shows earlier
        // groups or, if none were ever loaded, its empty view.
        if (dates != null && dates.size() > 0) {
            questionGroupEntities.clear();
            questionGroupEntities.addAll(dates);
            // Sorting relies on the natural ordering of QuestionGroupEntity.
            Collections.sort(questionGroupEntities);
            questionGroupAdapter.notifyDataSetChanged();
        }
        // A new popup is built on every call, sized to the width of the bottom line view and
        // anchored to the bottom of the screen.
        questionGroupPop = deployHelper.createCustomPopup(this, questionGroupLayout, bottomLineView.getWidth());
        questionGroupPop.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        questionGroupPop.setAnimationStyle(R.style.AppPopupWindowAnimation);
        questionGroupPop.showAtLocation(bottomLineView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    /**
     * 处理H5页面的回调
     */
    private void HandlerGetQuestions(String H5Url) {

        // The URL host names the action and its parameters come from the URL, e.g. an
        // onOpenQuestion action with a questionID parameter of 42 opens question 42.
        if (H5Url != null && !"".equals(H5Url)) {
            String action = deployHelper.extractHost(H5Url);
            Map<String, String> params = deployHelper.parseUrlParams(H5Url);

            // getMore matches but does nothing; an unknown action falls through every branch and
            // is only logged.
            if (action.equals("getMore")) {
            } else
                //选择一道问题
                if (action.equals("onSelectQuestion")) {
                    // A positive return plays the fly-to-button animation, whose finish callback
                    // refreshes the counts; otherwise the counts are refreshed at once.
                    int id = deployHelper.updateQuestionSelection(params, selectedQuestions, CheckSelectedActivity.this, false, null);
                    if (id > 0) {
                        playAddToGroupAnimation();
                    } else {
                        refresh();
                    }

                } else


                    //选择所有问题
                    if (action.equals("onSelectAll")) {
                        // Index -1 with true or false applies the change to every question rather
                        // than one; refresh then updates the count on the publish button.
                        deployHelper.updateSelectionState(selectedQuestions, -1, true, CheckSelectedActivity.this, false, null);
                        refresh();

                    } else
                        //取消选择
                        if (action.equals("unSelectAll")) {
                            deployHelper.updateSelectionState(selectedQuestions, -1, false, CheckSelectedActivity.this, false, null);
                            refresh();
                        } else
                            //打开问题
                            if (action.equals("onOpenQuestion")) {
                                // Integer.parseInt throws if questionID is missing or not numeric,
                                // and get throws if indexOfQuestion returns an index outside the
                                // list.
                                int questionID = Integer.parseInt(params.get("questionID"));
                                Bundle bundle = new Bundle();
                                // The question is passed whole as a Serializable, together with
                                // Type 1, to the shared web view page.
                                bundle.putInt("Type", 1);
                                bundle.putSerializable("Question", selectedQuestions.get(deployHelper.indexOfQuestion(questionID, selectedQuestions)));
                                openActivityWithBundle(CommonWebViewActivity.class, bundle);
                            }
            // The log line comes after handling, so an exception in a branch skips it.
            AppLogger.getInstance().logInfo(getClass(), "[H5Result]" + H5Url);
        }

    }

    /*
    初始化部署信息
     */
    private void initDeployInfo() {
        // Called only from the publish button after it has checked that the selection is
        // non-empty, which keeps the average below from being taken over zero questions.
        questionCountView.setText(app.getTeacherUser().getSelectedQuestion().size() + "题");
        classListView.setAdapter(classAdapter);
        // requestData loads the teacher's classes into the list shown inside the publish popup.
        classAdapter.requestData();
        // Runs before the title is built so that a shared unit name can become the default
        // homework name.
        updateUnitName();
        // No timestamp is passed here; the OK handlers later rebuild the title with the chosen
        // publish time.
        homeworkTitleView.setText(deployHelper.buildHomeworkTitle(null, this, homeworkName));
        //计算平均难度
        difficulty = 0;
        for (QuestionsEntity question : app.getTeacherUser().getSelectedQuestion()) {
            difficulty = difficulty + question.getDifficulty();
        }
        // Sum divided by count, formatted with AppConfig.INTEGER_FORMAT and parsed back; for
        // difficulties 2, 3 and 4 the sum 9 over 3 gives 3.0, shown as icon 3.
        difficulty = Integer.parseInt(AppConfig.INTEGER_FORMAT.format(difficulty / (double) app.getTeacherUser().getSelectedQuestion().size()));
        // Values outside 1 to 4 keep whatever icon the view already shows.
        switch (difficulty) {

            case 4:
                difficultyIcon.setImageResource(R.drawable.new_difficulty_4);
                break;
            case 3:
                difficultyIcon.setImageResource(R.drawable.new_difficulty_3);
                break;
            case 2:
                difficultyIcon.setImageResource(R.drawable.new_difficulty_2);
                break;
            case 1:
                difficultyIcon.setImageResource(R.drawable.new_difficulty_1);
                break;
        }
        stopTimeView.setText("");

        // The publish time defaults to now and the deadline is derived from it: getDeadlineSeconds
        // returns seconds, and multiplying by 1000L gives a long millisecond value for the
        // deadline entity.
        myDateEntity = new MyDateEntity(new Date());
        publishDateView.setText(myDateEntity.getTimeString());

        myDateEntity2 = new MyDateEntity(deployHelper.getDeadlineSeconds(myDateEntity.getTimeStamp()) * 1000L, true);
        stopTimeView.setText(myDateEntity2.getTimeString());
    }

    /**
     * The presenter serialises the local list and the page's initQuestionsForAndroid function
     * receives it; this also ends the progress dialog opened in initInstance, so every startup
     * path has to reach this method.
     */
    private void sendQuestionsToH5() {
        String json = deployHelper.groupQuestionsToJson(selectedQuestions);
        webView.loadUrl("javascript:initQuestionsForAndroid(" + json + ")");

        dismissProgress();
        AppLogger.getInstance().logInfo(getClass(), "[SetDataToH5]" + json);
    }


    /**
     * Copies the strings into CharSequence entries, shows all twelve at once and starts the wheel
     * at classWheelIndex.
     */
    private void initClassWheelView() {
        CharSequence[] data = new CharSequence[classArray.length];
        for (int i = 0; i < classArray.length; i++) {
            data[i] = classArray[i];
        }
        classWheel.setEntries(data);
        classWheel.setVisibleItems(classArray.length);
        classWheel.setCurrentIndex(classWheelIndex);

    }


    /**
     * 处理返回按钮事件
     */
    private void handlerBackBtnClick() {
        // An unchanged selection size counts as no change and simply closes, so swapping one
        // question for another of the same count is treated the same way.
        if (app.getTeacherUser().getSelectedQuestion().size() == questionCount) {
            finish();
            return;
        }
        // When the size has changed, the originating list page is reopened with the
        // CHECK_HOMEWORK_PAGE_CLOSE action; a structure page or a missing fromPage just closes
        // this activity.
        if (fromPage != null) {
            if (fromPage.equals("ShowQuestionGroupActivity") || fromPage.equals("ShowQuestionGroupActivity_wrong")) {
                openActivityWithAction(ShowQuestionGroupActivity.class, "com.valteza.teacher.CHECK_HOMEWORK_PAGE_CLOSE");
            } else if (fromPage.equals("SelectExercisesActivity")) {
                openActivityWithAction(SelectExercisesActivity.class, "com.valteza.teacher.CHECK_HOMEWORK_PAGE_CLOSE");
            } else if (fromPage.equals("ShowPaperQuestionActivity")) {
                openActivityWithAction(ShowPaperQuestionActivity.class, "com.valteza.teacher.CHECK_HOMEWORK_PAGE_CLOSE");
            } else if (fromPage.equals("ShowStructureActivity")) {
                finish();
            }

        } else {
            finish();
        }
    }


    /*
    重置发布时间索引
     */
    private void resetPushTimeIndexes() {
        // Called when the publish popup opens, so both pickers start from their first entries; the
        // deadline picker later overwrites its indexes from myDateEntity2 when it is opened.
        wheel_d_index_temp = 0;
        wheel_d_index = 0;
        wheel_h_index = 0;
        wheel_h_index_temp = 0;
        wheel_m_index = 0;
        wheel_m_index_temp = 0;
        wheel2_d_index = 0;
        wheel2_d_index_temp = 0;
        wheel2_h_index = 0;
        wheel2_h_index_temp = 0;
        wheel2_m_index = 0;
        wheel2_m_index_temp = 0;
    }


    @Override
    public void refresh() {
        // Requests the wrong-book remind info, then shows the live app-wide selection size on the
        // publish button.
        deployHelper.requestRemindInfo(this);
        checkSelectBtn.setText(getString(R.string.add_homework) + "(" + app.getTeacherUser().getSelectedQuestion().size() + "题)");
        // fromPage must be non-null here; the save-to-group button is hidden only when the page
        // was opened from ShowQuestionGroupActivity.
        if (fromPage.equals("ShowQuestionGroupActivity")) {
            questionSaveView.setVisibility(View.GONE);
        } else {
            questionSaveView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected int getLayoutId2() {
        return R.layout.select_exercises_layout;
    }

    @Override
    protected void initInstance() {
        // The progress dialog shown here is dismissed by sendQuestionsToH5 once the page has its
        // data.
        showProgress();
        Bundle bundle = getIntent().getBundleExtra("data");
        if (bundle != null) {
            fromPage = bundle.getString("FromPage");
        }
        selectedQuestions = new ArrayList<>();
        // Copies the app-wide selection into a separate list; questionCount records its starting
        // size for the back button.
        selectedQuestions.addAll(app.getTeacherUser().getSelectedQuestion());
        questionCount = selectedQuestions.size();
    }

    @Override
    protected void initView() {
        // Builds the presenters, adapters and detached popup layouts; initListener looks up child
        // views inside these layouts, so it depends on this method having run first.
        deployHelper = new HomeworkPublishPresenter();
        homeworkView = View.inflate(this, R.layout.deploy_homework_confirm_layout, null);
        questionGroupLayout = View.inflate(this, R.layout.select_question_group_layout, null);
        homeworkLayout = View.inflate(this, R.layout.rename_homework_view, null);
        questionGroupEntities = new ArrayList<>();
        // The adapter wraps questionGroupEntities directly, so showSelectQuestionGroup refills and
        // notifies that same list instead of replacing it.
        questionGroupAdapter = new ArrayAdapter<>(this, R.layout.add_q_group_item_layout, questionGroupEntities);
        addQuestionGroupLayout = View.inflate(this, R.layout.add_question_group_layout, null);
        groupHelper = new QuestionGroupPresenter();
        // The class adapter shares deployHelper and holds the map of selected classes that the
        // publish confirm button reads.
        classAdapter = new ClassAdapter(this, app.getTeacherUser().getMyClass(), deployHelper);
        homeworkLayout2 = View.inflate(this, R.layout.wheel_view_selected_layout2, null);
        wheelViewOkBtn = (Button) homeworkLayout2.findViewById(R.id.wheel_view_ok_btn);
        wheelViewCancelBtn = (Button) homeworkLayout2.findViewById(R.id.wheel_view_cancel_btn);
        classWheel = (Wheel3DView) homeworkLayout2.findViewById(R.id.class_selected);
        homeworkWheel = (Wheel3DView) homeworkLayout2.findViewById(R.id.homework_selected);
        closePopWindowBtn = homeworkLayout2.findViewById(R.id.wheel_view_close_pop_window);
        // The same layout is inflated twice, so the publish-time and deadline pickers get their
        // own wheels and title views.
        deployTimeLayout2 = View.inflate(this, R.layout.selected_push_time_view, null);
        deployTimeView3 = View.inflate(this, R.layout.selected_push_time_view, null);
        dateEntityList = new ArrayList<>();
        dateEntityList2 = new ArrayList<>();
        // Prefix of the publish picker title; the year is appended when the picker opens and
        // whenever its day wheel turns.
        title = getString(R.string.push_time);
        shopAnimHelper = new com.paradoxie.shopanimlibrary.a_2();
    }

    @Override
    public void onClick(View view) {
        // Each branch matches one view id and returns, so at most one action runs per click.
        if (view.getId() == R.id.cancel_btn) {
            closeAllPopupWindow();
            return;
        }

        if (view.getId() == R.id.ll_append_ok) {
            String name = this.groupNameEdit.getText().toString().trim();
            // The group name must be 1 to 12 characters long after trimming.
            if (name.equals("")) {
                showToast(getString(R.string.inset_question_group_name));
                return;
            }

            if (name.length() > 12) {
                showToast(getString(R.string.question_name_max_length));
                return;
            }
            // Sorts the app-wide list in place before sending, so later readers of that list also
            // see the sorted order.
            Collections.sort(app.getTeacherUser().getSelectedQuestion());
            groupHelper.createQuestionGroup(this, app.getTeacherUser().getSelectedQuestion(), name, this);
            return;
        }

        //重命名作业
        if (view.getId() == R.id.deploy_title_tv) {
            if (renameHomeworkPop == null) {
                renameHomeworkPop = deployHelper.createCustomPopup(this, homeworkLayout, bottomLineView.getWidth());
                renameHomeworkPop.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            }
            homeworkNameEdit.setText(homeworkName);
            // The cursor moves to the end only for names of up to 10 characters; longer names keep
            // the default position.
            if (homeworkName.length() <= 10) {
                homeworkNameEdit.setSelection(homeworkName.length());
            }
            renameHomeworkPop.showAtLocation(bottomLineView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            deployHelper.showKeyboard(homeworkNameEdit);
            return;
        }

        //确认作业名称
        if (view.getId() == R.id.ok_btn) {
            closeAllPopupWindow();
            // Unlike the title built in initDeployInfo, this rebuild includes the current publish
            // timestamp.
            homeworkName = homeworkNameEdit.getText().toString().trim();
            homeworkTitleView.setText(deployHelper.buildHomeworkTitle(myDateEntity.getTimeStamp(), this, homeworkName));
            return;
        }

        if (view.getId() == R.id.ll_append_cancel) {
            //取消添加问题组
            if (this.addQuestionGroupPop != null && addQuestionGroupPop.isShowing()) {
                addQuestionGroupPop.dismiss();
            }
            return;
        }

        //创建问题组
        if (view.getId() == R.id.create_question_group_btn) {
            groupNameEdit.setText("");
            // The add-group popup shows a difficulty icon that the presenter derives from the
            // selection.
            deployHelper.setDifficultyIcon(groupDiffIcon, app.getTeacherUser().getSelectedQuestion());
            // The popup is created once and reused; only its animation style is set again on each
            // opening.
            if (addQuestionGroupPop == null) {
                addQuestionGroupPop = deployHelper.createCustomPopup(this, addQuestionGroupLayout, bottomLineView.getWidth());
                addQuestionGroupPop.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            }
            addQuestionGroupPop.setAnimationStyle(R.style.AppPopupWindowAnimation);
            addQuestionGroupPop.showAtLocation(bottomLineView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            deployHelper.showKeyboard(groupNameEdit);
            return;
        }

        if (view.getId() == R.id.deploy_date_btn) {
            // 点击开始时间
            isPublishMode = true;
            // The picker reuses the committed indexes, which resetPushTimeIndexes sets to zero
            // each time the publish popup opens.
            if (deployTimeView == null) {
                deployTimeView = deployHelper.createPopupWindow(this, deployTimeLayout2, bottomLineView.getWidth());
            }
            deployTimeTitleView.setText(title + "(" + myDateEntity.getYear() + ")");
            deployHelper.initDateWheels(dateEntityList, wheel_d, wheel_h, wheel_m, wheel_d_index, wheel_h_index, wheel_m_index);
            deployTimeView.setAnimationStyle(R.style.AppPopupWindowAnimation);
            deployTimeView.showAtLocation(bottomLineView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            return;
        }

        //点击结束时间
        if (view.getId() == R.id.deploy_stop_time_btn) {
            // Switches the shared OK and cancel handlers to the deadline indexes.
            isPublishMode = false;
            if (deployTimeView2 == null) {
                deployTimeView2 = deployHelper.createPopupWindow(this, deployTimeView3, bottomLineView.getWidth());
            }
            // setEndTime adjusts the deadline entity before its hour and minute indexes are read
            // back, and the tentative copies are synced so that OK without turning a wheel changes
            // nothing.
            myDateEntity2.setEndTime();
            // indexOfTitle finds the day entry whose title matches the deadline's day.
            wheel2_d_index = deployHelper.indexOfTitle(dateEntityList2, myDateEntity2.getTitle());
            wheel2_h_index = myDateEntity2.gethIndex();
            wheel2_m_index = myDateEntity2.getmIndex();
            wheel2_d_index_temp = wheel2_d_index;
            wheel2_h_index_temp = wheel2_h_index;
            wheel2_m_index_temp = wheel2_m_index;
            deployHelper.initDateWheelsWithTag(dateEntityList2, wheel2_d, wheel2_h, wheel2_m, wheel2_d_index, wheel2_h_index, wheel2_m_index);
            deployTimeView2.setAnimationStyle(R.style.AppPopupWindowAnimation);
            deployTimeView2.showAtLocation(bottomLineView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            return;
        }

        //取消选择时间
        if (view.getId() == R.id.push_time_cancel) {
            // Rolls the tentative indexes back to the committed ones, so the next OK compares
            // against unchanged values.
            if (isPublishMode) {
                wheel_d_index_temp = wheel_d_index;
                wheel_h_index_temp = wheel_h_index;
                wheel_m_index_temp = wheel_m_index;
            } else {
                wheel2_d_index_temp = wheel2_d_index;
                wheel2_h_index_temp = wheel2_h_index;
                wheel2_m_index_temp = wheel2_m_index;
            }
            closeAllPopupWindow();
            return;
        }
        //确认选择时间
        if (view.getId() == R.id.push_time_ok) {
            if (isPublishMode) {
                // Nothing is rebuilt unless some wheel moved since the last commit.
                if (wheel_d_index != wheel_d_index_temp || wheel_h_index != wheel_h_index_temp || wheel_m_index != wheel_m_index_temp) {
                    wheel_d_index = wheel_d_index_temp;
                    wheel_h_index = wheel_h_index_temp;
                    wheel_m_index = wheel_m_index_temp;

                    // The date comes from the tentative day entry combined with the hour and
                    // minute indexes just committed.
                    myDateEntity = new MyDateEntity(dateEntityList.get(wheel_d_index_temp).getTimeByIndex(wheel_h_index, wheel_m_index));
                    // A time in the past is replaced by now, with the hour and minute indexes read
                    // from it, but only when the hour index is non-zero; at hour index 0 the past
                    // time is kept.
                    if (myDateEntity.getData().getTime() < System.currentTimeMillis()) {
                        if (wheel_h_index != 0) {
                            myDateEntity = new MyDateEntity(System.currentTimeMillis());
                            myDateEntity.setCurrentTime();
                            wheel_h_index = myDateEntity.gethIndex();
                            wheel_m_index = myDateEntity.getmIndex();
                        }
                    }

                    publishDateView.setText(myDateEntity.getTimeString());
                    // Any change of publish time recomputes the deadline, replacing a deadline
                    // chosen earlier.
                    myDateEntity2 = new MyDateEntity(deployHelper.getDeadlineSeconds(myDateEntity.getTimeStamp()) * 1000L, true);
                    stopTimeView.setText(myDateEntity2.getTimeString());
                    homeworkTitleView.setText(deployHelper.buildHomeworkTitle(myDateEntity.getTimeStamp(), this, homeworkName));
                }
            } else {
                if (wheel2_d_index != wheel2_d_index_temp || wheel2_h_index != wheel2_h_index_temp || wheel2_m_index != wheel2_m_index_temp) {
                    wheel2_d_index = wheel2_d_index_temp;
                    wheel2_h_index = wheel2_h_index_temp;
                    wheel2_m_index = wheel2_m_index_temp;

                    // The deadline picker has no past-time check here; the confirm button later
                    // rejects a deadline that is not after the publish time.
                    myDateEntity2 = new MyDateEntity(dateEntityList2.get(wheel2_d_index_temp).getTimeByIndex(wheel2_h_index, wheel2_m_index), true);
                    stopTimeView.setText(myDateEntity2.getTimeString());
                }
            }
            closeAllPopupWindow();
            return;
        }

        //显示问题组列表
        if (view.getId() == R.id.save_group_btn) {
            // Saving needs between 1 and MAX_SAVE_QUESTIONS questions; with 51 selected, the
            // over-limit toast is shown.
            if (app.getTeacherUser().getSelectedQuestion().size() <= 0) {
                showToast(getString(R.string.please_select_question));
                return;
            }

            if (app.getTeacherUser().getSelectedQuestion().size() > MAX_SAVE_QUESTIONS) {//若问题数大于50则不能保存
                showToast(getString(R.string.beyond_max_size));//超过最大条数
                return;
            }
            deployHelper.openSettingsPage();
            // Loads the teacher's groups; the popup listing them is shown from resultBack once a
            // group list reply is parsed.
            groupHelper.loadGroupOverview(this, this);
            return;
        }
        //关闭问题组显示列表
        if (view.getId() == R.id.close_popup_btn) {
            if (questionGroupPop != null && questionGroupPop.isShowing()) {
                questionGroupPop.dismiss();
            }
            return;
        }
        //发布作业
        if (view.getId() == R.id.check_select_btn) {
            // Publishing needs a non-null, non-empty selection and at least one class; with an
            // empty selection the click does nothing and shows no toast.
            if (app.getTeacherUser().getSelectedQuestion() != null && app.getTeacherUser().getSelectedQuestion().size() > 0) {
                // Indexes are reset before the class check, so a click rejected for having no
                // class still clears earlier picker choices.
                resetPushTimeIndexes();
                if (app.getTeacherUser().getMyClass() == null || app.getTeacherUser().getMyClass().size() <= 0) {
                    showToast("您还没有创建班级");
                    return;
                }
                deployHelper.openStatisticsPage();
                // The confirm popup is created once and reused; initDeployInfo refills its fields
                // every time it opens.
                if (deployTimePopupWindow == null) {
                    deployTimePopupWindow = deployHelper.createPopupWindow(this, homeworkView, bottomLineView.getWidth());
                }
                initDeployInfo();

                deployTimePopupWindow.setAnimationStyle(R.style.AppPopupWindowAnimation);
                deployTimePopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
                deployTimePopupWindow.showAtLocation(bottomLineView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            }
            return;
        }
        if (view.getId() == R.id.wheel_view_cancel_btn) {
            closePopupWindow();
            return;
        }
        //选择分钟
        if (view.getId() == R.id.deploy_time_btn) {
            if (deployTimePop == null) {
                deployTimePop = deployHelper.createCustomPopup(this, homeworkLayout2, bottomLineView.getWidth());
            }
            deployTimePop.setAnimationStyle(R.style.AppPopupWindowAnimation);
            deployTimePop.showAtLocation(bottomLineView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            return;
        }

        if (view.getId() == R.id.wheel_view_close_pop_window) {
            closePopupWindow();
            return;
        }

        if (view.getId() == R.id.deploy_okey_btn) {
            if(CommonUtils.isFastClick()){
                return;
            }
            deployHelper.openAnalysisPage();
            // At least one class or group must be ticked in the class adapter.
            if (classAdapter.getSelectedMap().size() <= 0) {
                showToast("请选择班级或分组");
                return;
            }
            // Both times are converted to seconds; a result of 0 counts as an invalid pick, and
            // the deadline must be strictly later, so a publish time of 1000 with a deadline of
            // 1000 is rejected.
            long startTime = deployHelper.parseTimeSeconds(myDateEntity.getTimeStamp());
            long myDateEntity2Time = deployHelper.parseTimeSeconds(myDateEntity2.getTimeStamp());



            if(startTime == 0 ){
                showToast("发布时间选择有误");
                return;
            }

            if(myDateEntity2Time == 0){
                showToast("截止时间选择有误");
                return;
            }
            if(myDateEntity2Time <= startTime ){
                showToast("截止时间不能小于或等于发布时间");
                return;
            }

            // The suggested time is read from the text written by the time wheel's OK button, such
            // as 30分钟.
            int suggestTime = deployHelper.parseMinutesFromView(timeEdit);
            JSONArray jsonArray = deployHelper.questionsToJson(app.getTeacherUser().getSelectedQuestion());
            // The name sent is the title text shown in the popup, as built by buildHomeworkTitle,
            // not the raw homeworkName field.
            String inputText = homeworkTitleView.getText().toString().trim();
            if(inputText != null && inputText.length() > 0) {
                // LinkedHashMap keeps the parameters in the order they are put.
                Map<String, Object> params = new LinkedHashMap<>();
                params.put("difficulty", difficulty);
                params.put("endTime", myDateEntity2Time);
                params.put("homeworkName", inputText);
                params.put("publishTime", startTime);
                params.put("questions", jsonArray);
                params.put("suggestTime", suggestTime);
                params.put("add_wrongbook_remind", isWrongBookNotice);
                // The presenter combines these parameters with the selected class map and uploads
                // them; the popup is closed in resultBack when the publish reply arrives.
                deployHelper.uploadClassGroups(params, classAdapter.getSelectedMap(), this, this);
            }else {
                showToast("作业名称不能为空");
            }
            return;
        }

        if (view.getId() == R.id.close_window) {
            closeAllPopupWindow();
            return;
        }

        if (view.getId() == R.id.close_window_btn) {
            if (deployTimePopupWindow != null && deployTimePopupWindow.isShowing()) {
                deployTimePopupWindow.dismiss();
            }
            return;
        }

        // Commits the suggested time from classWheelIndex, which onWheelChanged updates as the
        // wheel turns; closing without OK leaves the field unchanged but keeps the new index.
        if (view.getId() == R.id.wheel_view_ok_btn) {
            closePopupWindow();
            String suggestTimeStr = classArray[classWheelIndex];
            timeEdit.setText(suggestTimeStr + "分钟");
            return;
        }

        if (view.getId() == R.id.remind_wrongbook) {
            // Flips the flag and mirrors it in the checkbox icon.
            this.isWrongBookNotice = !this.isWrongBookNotice;
            if (this.isWrongBookNotice) {
                this.remindWrongbookIcon.setImageResource(R.drawable.class_is_checked);
            } else {
                this.remindWrongbookIcon.setImageResource(R.drawable.class_unchecked);
            }
            return;
        }

        if (view.getId() == R.id.expro_group_btn) {
            if (app.getTeacherUser().getSelectedQuestion().size() <= 0) {
                showToast(getString(R.string.please_select_question_2));
                return;
            }
            // Export also needs an email address set for the teacher.
            if (TextUtils.isEmpty(app.getTeacherUser().getEmail())) {//邮箱未设置
                showToast("邮箱未设置,请在个人信息中完善.");
                return;
            }
            deployHelper.openReportPage();
            deployHelper.submitSelectedQuestions(this, app.getTeacherUser(), this);
            return;
        }

        if (view.getId() == R.id.common_back_btn) {
            handlerBackBtnClick();
        } else if (view.getId() == R.id.common_other_btn) {
            // Calls the page's chooseAll function.
            webView.loadUrl("javascript:chooseAll()");
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // i indexes questionGroupEntities, the same list the adapter shows; groups without an ID
        // list are ignored.
        QuestionGroupEntity questionGroup = questionGroupEntities.get(i);
        if (questionGroup.getQuestionIDList() != null) {
            List<QuestionsEntity> questions = new ArrayList<>();
            // Sorts the app-wide list in place, then sends a copy of it to be added to the tapped
            // group.
            Collections.sort(app.getTeacherUser().getSelectedQuestion());
            questions.addAll(app.getTeacherUser().getSelectedQuestion());
            groupHelper.addQuestionsToGroup(this, this, questionGroup, questions);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only ACTION_DOWN updates the point; every event is still passed on unchanged.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            point[0] = (int) ev.getX() - 20;
            point[1] = (int) ev.getY() - 20;
        }
        return super.dispatchTouchEvent(ev);
    }


    public void updateUnitName() {
        // The first question's unit name becomes the default homework name only when every
        // selected question shares it; otherwise homeworkName keeps its previous value, initially
        // empty.
        if (allQuestionsSameUnit() && app.getTeacherUser().getSelectedQuestion().size() > 0) {
            try {
                homeworkName = app.getTeacherUser().getSelectedQuestion().get(0).getUnitName();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public boolean allQuestionsSameUnit() {
        // The map only ever holds the first question's unit, so the scan returns false at the
        // first different unit: units A, A, B return false on the third question, and an empty
        // list returns true.
        Map<String, QuestionsEntity> unitMap = new HashMap<>();
        for (QuestionsEntity student : app.getTeacherUser().getSelectedQuestion()) {
            if (unitMap.size() == 0) {
                unitMap.put(student.getUnitName(), student);
            } else {
                if (!unitMap.containsKey(student.getUnitName())) {
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key runs the same logic as the on-screen back button, and the key is then still
        // passed to the base class.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            handlerBackBtnClick();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        deployHelper.openInfoPage();
    }

    @Override
    protected void initListener() {
        // Looks up views both in the activity layout and in the layouts inflated by initView, then
        // wires up the suggested-time wheel; the remaining listeners are set in initState.
        titleView = (TextView) findView(R.id.common_title_tv);
        backBtnLayout = (RelativeLayout) findView(R.id.common_back_btn);
        otherIcon = (ImageView) findView(R.id.common_other_ico);
        otherBtnLayout = (RelativeLayout) findView(R.id.common_other_btn);
        otherTextView = (TextView) findView(R.id.common_other_tv);

        webView = (WebView) findView(R.id.select_exercises_webview);

        checkSelectBtn = (Button) findView(R.id.check_select_btn);
        bottomLineView = findView(R.id.bottom_line);
        questionSaveView = findView(R.id.save_group_btn);

        bottomTextView = findView(R.id.ll_bottom_tv);
        exproGroupBtn = findView(R.id.expro_group_btn);
        contentSwipe = (SwipeRefreshLayout) findView(R.id.content_swipe);


        homeworkTitleView = (TextView) homeworkView.findViewById(R.id.deploy_title_tv);
        difficultyIcon = (ImageView) homeworkView.findViewById(R.id.deploy_difficulty_ico);
        publishDateView = (TextView) homeworkView.findViewById(R.id.deploy_date_tv);
        questionCountView = (TextView) homeworkView.findViewById(R.id.question_count);
        timeEdit = (TextView) homeworkView.findViewById(R.id.deploy_time_edit);
        stopTimeView = (TextView) homeworkView.findViewById(R.id.deploy_stop_time_tv);
        groupNameEdit = (EditText) addQuestionGroupLayout.findViewById(R.id.group_name_ed);
        groupDiffIcon = (ImageView) addQuestionGroupLayout.findViewById(R.id.question_group_diff_ico);
        groupListView = (ListView) questionGroupLayout.findViewById(R.id.question_group_list);
        closeWindowBtn = homeworkView.findViewById(R.id.close_window_btn);
        closePopupBtn = questionGroupLayout.findViewById(R.id.close_popup_btn);

        classListView = (ListView) homeworkView.findViewById(R.id.class_list);
        remindWrongbookIcon = (ImageView) homeworkView.findViewById(R.id.remind_wrongbook_icon);
        remindWrongbookLayout = (RelativeLayout) homeworkView.findViewById(R.id.remind_wrongbook);

        wheel_d = (Wheel3DView) deployTimeLayout2.findViewById(R.id.wheel_d);
        wheel_h = (Wheel3DView) deployTimeLayout2.findViewById(R.id.wheel_h);
        wheel_m = (Wheel3DView) deployTimeLayout2.findViewById(R.id.wheel_m);

        wheel2_d = (Wheel3DView) deployTimeView3.findViewById(R.id.wheel_d);
        wheel2_h = (Wheel3DView) deployTimeView3.findViewById(R.id.wheel_h);
        wheel2_m = (Wheel3DView) deployTimeView3.findViewById(R.id.wheel_m);

        emptyView = questionGroupLayout.findViewById(R.id.empty_view);

        deployTimeTitleView = (TextView) deployTimeLayout2.findViewById(R.id.time_title_tv);
        stopTimeTitleView2 = (TextView) deployTimeView3.findViewById(R.id.time_title_tv);

        homeworkNameEdit = (EditText) homeworkLayout.findViewById(R.id.homework_name);

        // The second wheel of that layout is hidden, so only the minutes wheel is shown.
        homeworkWheel.setVisibility(View.GONE);
        wheelViewOkBtn.setOnClickListener(this);
        wheelViewCancelBtn.setOnClickListener(this);
        closePopWindowBtn.setOnClickListener(this);
        // The activity also listens to this wheel, and onWheelChanged tells it apart from the date
        // wheels by identity.
        classWheel.setOnWheelChangedListener(this);
        initClassWheelView();
    }

    @Override
    protected void initState() {
        // All six date wheels report to the same onWheelChanged, which routes each call by wheel
        // identity.
        checkSelectBtn.setOnClickListener(this);
        questionSaveView.setOnClickListener(this);
        closeWindowBtn.setOnClickListener(this);
        closePopupBtn.setOnClickListener(this);
        exproGroupBtn.setOnClickListener(this);
        groupListView.setOnItemClickListener(this);
        wheel_d.setOnWheelChangedListener(this);
        wheel_h.setOnWheelChangedListener(this);
        wheel_m.setOnWheelChangedListener(this);
        wheel2_d.setOnWheelChangedListener(this);
        wheel2_h.setOnWheelChangedListener(this);
        wheel2_m.setOnWheelChangedListener(this);
    }

    @Override
    public void resultBack(final Object... result) {
        // result[0] must be the Integer request number and result[1] the JSON reply; the casts
        // throw otherwise.
        final int requestID = (Integer) result[0];
        final String json = (String) result[1];

        // All view work for the reply is posted to the UI thread, so callbacks from other threads
        // can call this method.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                switch (requestID) {
                    case 1092://获取作业题目顺序返回
                        if (deployHelper.isResponseOk(json, CheckSelectedActivity.this, requestID)) {
                            // The page is filled even when the order reply is not OK, in which
                            // case the local order is kept.
                            deployHelper.applyQuestionOrder(json, selectedQuestions);
                        }
                        sendQuestionsToH5();
                        break;
                    case 1013://发布作业
                        // The confirm popup is closed before the presenter handles the publish
                        // result.
                        if (deployTimePopupWindow != null && deployTimePopupWindow.isShowing()) {
                            deployTimePopupWindow.dismiss();
                        }
                        deployHelper.handlePublishResult(json, CheckSelectedActivity.this);
                        break;
                    case 1022:
                        // On success the selection is cleared and the main page is opened with a
                        // success action; the reply handled under 1025 does the same with a
                        // different toast.
                        if (groupHelper.isResultSuccess(CheckSelectedActivity.this, json, requestID)) {
                            deployHelper.clearSelectedQuestion(CheckSelectedActivity.this);
                            showToast(getString(R.string.create_group_success));
                            openActivityWithAction(MainActivity.class, "com.valteza.teacher.CREATE_OR_UPDATE_QUESTION_GROUP_SUCCESS");
                        }
                        break;
                    case 1021:
                        // Group list reply: the progress dialog is dismissed and the parsed list
                        // fills and opens the group popup.
                        dismissProgress();
                        List<QuestionGroupEntity> questionGroupEntities = groupHelper.parseQuestionGroupList(CheckSelectedActivity.this, json, requestID);
                        showSelectQuestionGroup(questionGroupEntities);
                        break;
                    case 1025:
                        if (groupHelper.isResultSuccess(CheckSelectedActivity.this, json, requestID)) {
                            deployHelper.clearSelectedQuestion(CheckSelectedActivity.this);
                            showToast(getString(R.string.save_group_success));
                            openActivityWithAction(MainActivity.class, "com.valteza.teacher.CREATE_OR_UPDATE_QUESTION_GROUP_SUCCESS");
                        }
                        break;
                    case 1045:
                        // Export reply: the progress dialog closes and a toast reports success or
                        // failure.
                        dismissProgress();
                        if (deployHelper.isResponseOk(json, CheckSelectedActivity.this, requestID)) {
                            showToast(getString(R.string.export_briefing_success));
                        } else {
                            showToast("导出题组失败");
                        }
                        break;
                    case 2020:
                        deployHelper.handleRemindResult(json, CheckSelectedActivity.this);
                        break;
                }
            }
        });


    }

    @Override
    @SuppressLint("SetJavaScriptEnabled")
    protected void setView() {
        super.setView();
        contentSwipe.setEnabled(false);
        titleView.setText(R.string.check_selected);

        backBtnLayout.setVisibility(View.VISIBLE);

        otherBtnLayout.setVisibility(View.VISIBLE);
        otherIcon.setVisibility(View.GONE);
        otherTextView.setVisibility(View.VISIBLE);
        otherTextView.setTextColor(getResources().getColor(R.color.color_86c166));
        // The right-hand title button becomes a text button reading 全选 that runs chooseAll on the
        // page.
        otherTextView.setText("全选");

        stopTimeTitleView2.setText("选择截止时间");

        groupListView.setEmptyView(emptyView);
        groupListView.setAdapter(questionGroupAdapter);

        exproGroupBtn.setVisibility(View.VISIBLE);

        webView.getSettings().setJavaScriptEnabled(true);
        // The activity is the client's AudioListener, so page navigations arrive in onPageStarted
        // and load completion arrives in onPageFinished.
        final H5WebViewClient webViewClient = new H5WebViewClient(this);
        webView.setWebViewClient(webViewClient);
        webView.getSettings().setSavePassword(false);
        webView.getSettings().setAllowFileAccess(false);
        webView.removeJavascriptInterface("searchBoxJavaBridge_");
        webView.removeJavascriptInterface("accessibility");
        webView.removeJavascriptInterface("accessibilityTraversal");

        // Loading the bundled page starts the data flow, since onPageFinished sends the questions
        // once the page has loaded.
        webView.loadUrl("file:///android_asset/question_list_choose.html");
    }

    public void playAddToGroupAnimation() {

        try {
            int[] desLocation = new int[2];
            // The end point is the publish button's window position moved right by half its width;
            // the start point is the last touch recorded by dispatchTouchEvent.
            checkSelectBtn.getLocationInWindow(desLocation);
            desLocation[0] += checkSelectBtn.getWidth() / 2;
            animImageView = new ImageView(this);
            animImageView.setImageResource(R.drawable.anim_ico);
            shopAnimHelper.e(700L);
            shopAnimHelper.c(this, animImageView, point, desLocation);
            shopAnimHelper.d(new com.paradoxie.shopanimlibrary.a_2.b_2() {
                @Override
                public void a(com.paradoxie.shopanimlibrary.a_2 helper) {

                }

                @Override
                public void b(com.paradoxie.shopanimlibrary.a_2 helper) {
                    // The second callback refreshes the counts once the animation reports
                    // completion.
                    refresh();
                }
            });

        } catch (Exception e1) {
            // If setting up the animation throws, the error is logged and this path never calls
            // refresh.
            logError(getClass(), "error_1", e1);
        }

    }

    @Override
    public void onPageStarted(WebView webView, String url) {
        // Every navigation the page starts is treated as a possible action URL.
        HandlerGetQuestions(url);
    }

    @Override
    public void onPageFinished(WebView webView, String s) {
        // With a network connection the presenter submits the local list to the server; offline
        // the page is filled at once in the local order.
        if (deployHelper.checkNetwork(this)) {
            deployHelper.submitQuestions(selectedQuestions, this, this);
        } else {
            sendQuestionsToH5();
        }
    }


    @Override
    public void onWheelChanged(WheelView wheel, int oldValue, int newValue) {

        if (wheel == wheel_d) {
            // Parsed as (A && B) || C: the hour wheel is rebuilt when leaving today for another
            // day or when landing on today, while moving between two other days keeps the wheels
            // as they are.
            if (dateEntityList.get(wheel_d_index_temp).isToday() && !dateEntityList.get(newValue).isToday() || dateEntityList.get(newValue).isToday()) {

                deployHelper.setupHourWheel(wheel_h, 0, dateEntityList.get(newValue).getHours());

                // On today with hour index 0, the minute wheel is rebuilt from index 0 with no
                // minute list.
                if (dateEntityList.get(newValue).isToday() && wheel_h_index_temp == 0) {
                    deployHelper.setupMinuteWheel(wheel_m, 0, null);

                } else {
                    // Otherwise the wheels start from the current clock time: at 14:37 the hour
                    // wheel is set with 14 and the minute index is 37 / 5 = 7, one step per five
                    // minutes.
                    Date currentDate = new Date(System.currentTimeMillis());
                    int hours = currentDate.getHours();
                    int minutes = currentDate.getMinutes();
                    int mIndex = minutes / 5;
                    deployHelper.setupHourWheel(wheel_h, hours, dateEntityList.get(newValue).getHours());
                    deployHelper.setupMinuteWheel(wheel_m, mIndex, dateEntityList.get(newValue).getMinutes());
                }
            }

            // Stored after the checks above, because they read the previous day's index.
            wheel_d_index_temp = newValue;
            //标题(推送时间) + (年份)
            deployTimeTitleView.setText(title + "(" + dateEntityList.get(wheel_d_index_temp).getYear() + ")");
        }

        else if (wheel == wheel_h) {
            // Hour index 0 on today gets a minute wheel with no minute list; any other hour keeps
            // the tentative minute index.
            if (dateEntityList.get(wheel_d_index_temp).isToday() && newValue == 0) {
                deployHelper.setupMinuteWheel(wheel_m, 0, null);
            } else {
                deployHelper.setupMinuteWheel(wheel_m, wheel_m_index_temp, dateEntityList.get(wheel_d_index_temp).getMinutes());
            }

            wheel_h_index_temp = newValue;
        }
        else if (wheel == wheel_m) {
            wheel_m_index_temp = newValue;
        }
        else if (wheel == wheel2_d) {
            // The deadline wheels only record their tentative index, and no dependent wheel is
            // rebuilt.
            wheel2_d_index_temp = newValue;
        }
        else if (wheel == wheel2_h) {
            wheel2_h_index_temp = newValue;
        }
        else if (wheel == wheel2_m) {
            wheel2_m_index_temp = newValue;
        }
        else if (wheel == classWheel) {
            // Stored straight into the committed index, which the wheel's OK button reads
            // directly.
            classWheelIndex = newValue;
        }
    }

}
