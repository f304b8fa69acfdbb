/*
 * Shows a teacher's report for one homework of one class: a header with name, deadline,
 * difficulty, question count and two pie charts, then a pull-to-refresh answer-sheet list that can
 * group results by student or by question. Network work is handed to HomeworkReportPresenter with
 * this fragment as callback, and every reply comes back through resultBack as a type code and a
 * response string. The main path is: class list (1012), then homework list (1014), then
 * presenter.deleteHomework, then the homework detail (1015), then the student list (1016). The
 * selection lives in classIndex and homeworkIndex, which are also mirrored into the activity's app
 * object. Wheel popups stage new values in the pending fields until OK is pressed.
 */
package com.valteza.teacher.modules.check.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.github.mikephil.charting.charts.PieChart;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.valteza.teacher.MainActivity;
import com.valteza.teacher.R;
import com.valteza.teacher.adapter.AnswerSheetAdapter;
import com.valteza.teacher.analysis.presenter.HomeworkReportPresenter;
import com.valteza.teacher.callback.HomeworkStatsView;
import com.valteza.teacher.base.BaseFragment;
import com.valteza.teacher.base.BaseFragmentActivity;
import com.valteza.teacher.config.AppConfig;
import com.valteza.teacher.entity.ClassEntity;
import com.valteza.teacher.entity.HomeworkDetailData;
import com.valteza.teacher.entity.HomeworkEntity;
import com.valteza.teacher.entity.QuestionAnswerModel;
import com.valteza.teacher.entity.StudentAnswerModel;
import com.valteza.teacher.entity.StudentEntity;
import com.valteza.teacher.message.NewMsgListActivity;
import com.valteza.teacher.modules.check.diyview.MyScrollView;
import com.valteza.teacher.util.AppPreferences;
import com.valteza.teacher.util.CommonUtils;
import com.valteza.teacher.util.DateFormats;
import com.valteza.teacher.util.DialogUtils;
import com.valteza.teacher.util.ScreenUtils;
import com.valteza.teacher.utils.WheelView.OnWheelChangedListener;
import com.valteza.teacher.utils.WheelView.Wheel3DView;
import com.valteza.teacher.utils.WheelView.WheelView;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * <p/>
 * 作业检查(查看作业数据)
 */
public class NewCheckHoemworkFragment extends BaseFragment
        implements View.OnClickListener, PullToRefreshBase.OnRefreshListener2<ListView>,
        AbsListView.OnScrollListener, HomeworkStatsView, AnswerSheetAdapter.AnswerItemListener,
        OnWheelChangedListener, PopupWindow.OnDismissListener, MyScrollView.ScrollChangeListener {
    //初始化标题部分控件
    private TextView uncommittedText, correctedText;//未提交,已批改
    /**
     * leftPieChart and rightPieChart live in the list header; rightPieChart is also exposed to the
     * presenter through getPieChart.
     */
    private PieChart leftPieChart, rightPieChart;
    private ImageView correctedIcon, closeTipIcon, diffIcon;
    private LinearLayout titleLayout, stickyTitleLayout;
    private Button studentBtn, questionBtn, stickyStudentBtn, stickyQuestionBtn;
    /**
     * Built in setView, so updateTabSelection does nothing before that runs; index 0 is the
     * student tab and index 1 the question tab in both arrays.
     */
    private Button[] tabButtons, stickyTabButtons;
    /**
     * Several of these views come from separately inflated layouts (headerView, tipView,
     * briefingView and the two select views) rather than the fragment's main layout, so which
     * layout they live in matters when they are looked up.
     */
    private View bottomLine, classCloseView, homeworkCloseView, changeHomeworkBtn,
            bigPieChartLayout, classSelectView, homeworkSelectView, moreBtn, exportBriefingView,
            thisHomeworkView, weekHomeworkView, monthHomeworkView, semesterHomeworkView,
            briefingCloseView, correctedLayout, windowLine, diffText, briefingView, tipView;
    /**
     * Both wheels come from the same select layout, and onWheelChanged tells them apart by
     * reference.
     */
    private Wheel3DView classWheel, homeworkWheel;
    private ImageView emptyIcon, showModeIcon, stickyShowModeIcon;
    /**
     * Set as the list's empty view; its scroll position decides whether pull-to-refresh is enabled
     * (see onScrollChanged).
     */
    private MyScrollView emptyListView;
    //菜单
    private PopupWindow classPopup, homeworkPopup, briefingPopup, morePopups[];
    private TextView homeworkNameText, endTimeText, questionCountText, emptyText;
    private TextView emptyRefreshText, callServerBtn;
    //选择班级和作业部分
    private Button classOkBtn, classCancelBtn, homeworkOkBtn, homeworkCancelBtn;
    /**
     * One mode button is in the main layout and one in the sticky header; both share the
     * change_mode_btn id, so onClick handles them in one case.
     */
    private LinearLayout changeModeBtn, stickyChangeModeBtn;
    /**
     * The refreshable ListView inside holds three header views in a fixed order: headerView, then
     * tipView if shown, then stickyHeaderView.
     */
    private PullToRefreshListView homeworkListView;
    //头部view
    private View headerView, stickyHeaderView;
    //适配器
    private AnswerSheetAdapter adapter;
    //分页
    private static final int PAGE_SIZE = 30;
    /**
     * Posts refreshTimeoutRunnable; it is created with the fragment, so its looper is the
     * constructing thread's.
     */
    private Handler handler = new Handler();
    //视图更新相关
    private int tabIndex = 0;//tab索引
    private int classIndex = 0, pendingClassIndex = 0; //班级索引, pending是弹出窗口时保存的
    private int homeworkIndex = 0, pendingHomeworkIndex = 0;//作业索引, pending是滚轮选中的索引
    /**
     * Holds the value read from app.getSelectedHid, not a list position; case 1014 turns it into a
     * position with presenter.findHomeworkIndex, and 0 means nothing to locate.
     */
    private int initialHomeworkIndex = 0;//需要定位的作业
    /**
     * Needed because both select popups share the ok_btn id, so onClick uses this to know which
     * wheel's pending value to apply.
     */
    private int popupType = 0;// 0-班级,1-作业
    /**
     * Returned by isLoaded; cleared whenever the selection changes or a refresh starts, and
     * otherwise set from outside through setDataReady or setRefreshing.
     */
    private boolean dataReady = false;
    /**
     * Cleared when requestHomeworkList starts; refreshOnShow only reloads while it is true.
     */
    private boolean needReload = true;
    //相关bean
    private List<ClassEntity> classList;//班级列表
    /**
     * Keyed by class ID; each list is indexed by homeworkIndex in findHomework.
     */
    private Map<Integer, List<HomeworkEntity>> homeworkMap;//作业列表
    /**
     * Keyed by answer type strings; remindNotSubmitted looks up "no_submit" and "not_submit" here
     * to collect student IDs.
     */
    private Map<String, List<StudentAnswerModel>> studentAnswerMap;//学生成绩list
    //其他
    private Map<String, List<QuestionAnswerModel>> questionAnswerMap;//题目成绩list
    /**
     * Loaded from preferences in initInstance; it decides whether tipView is added as a header and
     * shifts the scroll threshold in onScroll.
     */
    private boolean showTip = true;
    private HomeworkReportPresenter presenter;
    private HomeworkDetailData homeworkDetail;

    @Override
    protected int getResouId() {
        return R.layout.new_check_homework_layout;
    }

    public MainActivity getMainActivity() {
        return (MainActivity) getActivity();
    }

    @Override
    public HomeworkDetailData getDetailData() {
        return homeworkDetail;
    }

    @Override
    public PieChart getPieChart() {
        return rightPieChart;
    }

    /**
     * The HomeworkStatsView title, image, count and subtitle roles are filled by the empty-state
     * views, so the presenter writes into the empty screen through these getters.
     */
    @Override
    public TextView getTitleView() {
        return emptyText;
    }

    @Override
    public ImageView getImageView() {
        return emptyIcon;
    }

    @Override
    public TextView getCountView() {
        return emptyRefreshText;
    }

    @Override
    public TextView getSubtitleView() {
        return callServerBtn;
    }

    public void setClassIndex(int classIndex) {
        this.classIndex = classIndex;
    }

    /**
     * Forces the next refreshOnShow to reload and reports not loaded until then.
     */
    public void resetNeedReload() {
        this.needReload = true;
        this.dataReady = false;
    }

    public void setHomeworkIndex(int homeworkIndex) {
        this.homeworkIndex = homeworkIndex;
    }

    public void setDataReady(boolean dataReady) {
        this.dataReady = dataReady;
    }

    //handler
    private Runnable refreshTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            if (homeworkListView != null && homeworkListView.isRefreshing()) {
                homeworkListView.onRefreshComplete();
            }
        }
    };

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Marks the refresh time in the pull header, then reloads from whichever step is missing
        // (see loadInitialData).
        String time = DateFormats.chineseMonthDayTimeFormat.format(new Date());
        refreshView.getLoadingLayoutProxy().setLastUpdatedLabel("上次刷新:" + time);
        dataReady = false;
        loadInitialData();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

    }

    @Override
    public void onScrollChanged(int position) {
        // Pull-down is allowed only while the empty view is scrolled to the top; anywhere else the
        // gesture is left to the scroll view.
        if (position == 0) {
            homeworkListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        } else {
            homeworkListView.setMode(PullToRefreshBase.Mode.DISABLED);
        }
    }

    @Override
    protected void initInstance() {
        //判断是否显示提示
        showTip = AppPreferences.getInstance().isShowCorrectAlert();
        classList = new ArrayList<>();
        headerView = View.inflate(myGetActivity(), R.layout.new_check_homework_sub_layout, null);
        stickyHeaderView = View.inflate(myGetActivity(), R.layout.new_check_homework_sub2_layout, null);
        tipView = View.inflate(myGetActivity(), R.layout.new_check_homework_sub3_layout, null);
        briefingView = View.inflate(getBaseActivity(), R.layout.export_briefing_layout, null);
        presenter = new HomeworkReportPresenter(this);
        //头部view的LayoutParams
        AbsListView.LayoutParams lps = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // The header's height follows the screen width; for example a 1080 px wide screen gives
        // (int)(1080 × 0.3773) = 407 px.
        lps.height = (int) (ScreenUtils.getScreenWidth(getContext()) * 0.3773);
        headerView.setLayoutParams(lps);
        homeworkMap = new LinkedHashMap<>();
        studentAnswerMap = new LinkedHashMap<>();
        questionAnswerMap = new LinkedHashMap<>();
        // The adapter starts with show type 0, the student tab, matching tabIndex's initial value.
        adapter = new AnswerSheetAdapter(this, 0, this);
        // Both select views inflate the same layout, so their close, OK and cancel buttons share
        // IDs and reach the same onClick cases.
        classSelectView = View.inflate(myGetActivity(), R.layout.new_check_selected_view, null);
        homeworkSelectView = View.inflate(myGetActivity(), R.layout.new_check_selected_view, null);
    }

    @SuppressLint("NewApi")
    @Override
    protected void initListener() {
        // Every button routes to the single onClick switch; the sticky and main tab buttons share
        // IDs, so one case serves both.
        stickyStudentBtn.setOnClickListener(this);
        stickyQuestionBtn.setOnClickListener(this);
        studentBtn.setOnClickListener(this);
        questionBtn.setOnClickListener(this);
        // List scroll events drive the floating title bar in onScroll.
        homeworkListView.getRefreshableView().setOnScrollListener(this);
        correctedLayout.setOnClickListener(this);
        homeworkListView.setOnRefreshListener(this);
        exportBriefingView.setOnClickListener(this);
        changeHomeworkBtn.setOnClickListener(this);
        classCloseView.setOnClickListener(this);
        homeworkCloseView.setOnClickListener(this);
        classOkBtn.setOnClickListener(this);
        homeworkOkBtn.setOnClickListener(this);
        classCancelBtn.setOnClickListener(this);
        homeworkCancelBtn.setOnClickListener(this);
        classWheel.setOnWheelChangedListener(this);
        homeworkWheel.setOnWheelChangedListener(this);
        moreBtn.setOnClickListener(this);
        briefingCloseView.setOnClickListener(this);
        thisHomeworkView.setOnClickListener(this);
        weekHomeworkView.setOnClickListener(this);
        monthHomeworkView.setOnClickListener(this);
        closeTipIcon.setOnClickListener(this);
        changeModeBtn.setOnClickListener(this);
        stickyChangeModeBtn.setOnClickListener(this);
        semesterHomeworkView.setOnClickListener(this);
        // The empty view reports its scroll position back through onScrollChanged.
        emptyListView.setOnScrollListener(this);
        callServerBtn.setOnClickListener(this);
    }

    @Override
    protected void initView(View mainView) {
        emptyText = getViewById(mainView, R.id.empty_tv);
        emptyIcon = getViewById(mainView, R.id.empty_ico);
        bottomLine = getViewById(mainView, R.id.bottom_line);
        titleLayout = getViewById(mainView, R.id.title_ll_sub);
        homeworkListView = getViewById(mainView, R.id.homework_list);
        studentBtn = getViewById(mainView, R.id.student_btn_sub);
        questionBtn = getViewById(mainView, R.id.question_btn_sub);
        showModeIcon = getViewById(mainView, R.id.show_mode_ico);
        changeModeBtn = getViewById(mainView, R.id.change_mode_btn);
        emptyListView = getViewById(mainView, R.id.empty_list_view);
        emptyRefreshText = getViewById(mainView, R.id.empty_refresh_tv);
        // The sticky header reuses the title layout's view IDs, so these lookups must go through
        // stickyHeaderView, not mainView, to get the in-list copies.
        stickyTitleLayout = stickyHeaderView.findViewById(R.id.title_ll_sub);
        stickyStudentBtn = stickyHeaderView.findViewById(R.id.student_btn_sub);
        stickyQuestionBtn = stickyHeaderView.findViewById(R.id.question_btn_sub);
        stickyShowModeIcon = stickyHeaderView.findViewById(R.id.show_mode_ico);
        stickyChangeModeBtn = stickyHeaderView.findViewById(R.id.change_mode_btn);
        correctedLayout = headerView.findViewById(R.id.ll_corrected);
        bigPieChartLayout = headerView.findViewById(R.id.big_piechar_ll);
        diffIcon = headerView.findViewById(R.id.diff_ico);
        endTimeText = headerView.findViewById(R.id.endtime_tv);
        diffText = headerView.findViewById(R.id.diff_tv);
        changeHomeworkBtn = headerView.findViewById(R.id.change_homework_btn);
        homeworkNameText = headerView.findViewById(R.id.homework_name_tv);
        questionCountText = headerView.findViewById(R.id.question_count_tv);
        moreBtn = headerView.findViewById(R.id.more_btn);
        exportBriefingView = headerView.findViewById(R.id.export_briefing);
        correctedText = headerView.findViewById(R.id.corrected_tv);
        leftPieChart = headerView.findViewById(R.id.left_piechart);
        closeTipIcon = tipView.findViewById(R.id.close_this_view);
        windowLine = headerView.findViewById(R.id.window_line);
        correctedIcon = headerView.findViewById(R.id.corrected_ico);
        uncommittedText = headerView.findViewById(R.id.uncommitted_tv);
        rightPieChart = headerView.findViewById(R.id.right_piechart);
        classCloseView = classSelectView.findViewById(R.id.close_pop_window);
        classOkBtn = classSelectView.findViewById(R.id.ok_btn);
        classCancelBtn = classSelectView.findViewById(R.id.cancel_btn);
        classWheel = classSelectView.findViewById(R.id.selected_view);
        homeworkCloseView = homeworkSelectView.findViewById(R.id.close_pop_window);
        homeworkOkBtn = homeworkSelectView.findViewById(R.id.ok_btn);
        homeworkCancelBtn = homeworkSelectView.findViewById(R.id.cancel_btn);
        homeworkWheel = homeworkSelectView.findViewById(R.id.selected_view);
        briefingCloseView = briefingView.findViewById(R.id.close_window);
        thisHomeworkView = briefingView.findViewById(R.id.this_homework);
        weekHomeworkView = briefingView.findViewById(R.id.week_homework);
        monthHomeworkView = briefingView.findViewById(R.id.month_homework);
        semesterHomeworkView = briefingView.findViewById(R.id.semester_homework);
        callServerBtn = getViewById(mainView, R.id.call_server_btn);
    }

    private void onBriefingClosed() {
    }

    private void onBriefingReset() {
    }

    /**
     * 是否已经初始化
     */
    @Override
    public void setRefreshing(boolean refreshing) {
        // Stores the given flag as dataReady, the value isLoaded reports.
        dataReady = refreshing;
    }

    /**
     * Returns the fragment to its first-launch state: it clears selection, detail, cached lists
     * and the activity's student cache, and asks the presenter to reset the charts.
     */
    public void resetState() {
        needReload = true;
        initialHomeworkIndex = 0;
        classIndex = 0;
        homeworkIndex = 0;
        pendingClassIndex = 0;
        pendingHomeworkIndex = 0;
        homeworkDetail = null;
        dataReady = false;
        clearHomeworkData();
        // The null checks cover a call made before initInstance has created the collections.
        if (classList != null) {
            classList.clear();
        }
        if (homeworkMap != null) {
            homeworkMap.clear();
        }
        if (presenter != null) {
            // The final true flag is the only difference from showEmpty's otherwise identical
            // call.
            presenter.updateCharts(leftPieChart, rightPieChart, uncommittedText,
                    correctedIcon, correctedText, true);
        }
        if (myGetActivity().app.getStudents() != null) {
            myGetActivity().app.getStudents().clear();
        }
    }

    public void updateCount(int value) {

    }

    @Override
    public Map<Integer, List<HomeworkEntity>> getHomeworkMap() {
        return homeworkMap;
    }

    @Override
    public void onClick(View view) {
        // Handles clicks from the main layout, both headers and every popup; IDs shared between
        // the sticky and main copies or between the two select popups fall into the same case.
        switch (view.getId()) {
            case R.id.call_server_btn:
                // The phone number is placed in the bundle passed to the dialog, but onConfirm
                // dials through CommonUtils rather than reading it back.
                Bundle bd = new Bundle();
                bd.putString("phone", AppConfig.SUPPORT_PHONE);
                DialogUtils.showRemindAlert(getBaseActivity(),
                        view, "拨打电话", AppConfig.SUPPORT_PHONE,
                        "确定", "取消", bd, new DialogUtils.ConfirmCallback() {
                            @Override
                            public void onConfirm(Bundle data) {
                                CommonUtils.callServicePhone(getBaseActivity());
                            }

                            @Override
                            public void onCancel() {
                            }

                            @Override
                            public void onClose() {
                            }
                        });
                break;
            case R.id.student_btn_sub:
            case R.id.student_btn:
                // Only a real tab change does work, so tapping the active tab again sends no
                // presenter event and does no adapter refresh.
                if (tabIndex != 0) {
                    presenter.openAnalysisTwo();
                    updateTabSelection(0);
                    tabIndex = 0;
                    adapter.setShowType(tabIndex);
                    presenter.switchTabColor(stickyStudentBtn, studentBtn, stickyQuestionBtn,
                            questionBtn, tabIndex);
                    adapter.refresh();
                }
                break;
            case R.id.question_btn_sub:
            case R.id.question_btn:
                // Mirrors the student case for tab 1: it highlights the question buttons in both
                // title rows and switches the adapter's grouping.
                if (tabIndex != 1) {
                    presenter.openRankChart();
                    updateTabSelection(1);
                    tabIndex = 1;
                    adapter.setShowType(tabIndex);
                    presenter.switchTabColor(stickyStudentBtn, studentBtn, stickyQuestionBtn,
                            questionBtn, tabIndex);
                    adapter.refresh();
                }
                break;
            case R.id.change_class_btn:
                popupType = 0;
                // With no classes there is nothing to choose, so a toast is shown and the method
                // returns without opening the popup.
                if (classList != null && classList.size() > 0) {
                    if (classPopup == null) {
                        classPopup = presenter.createCustomPopup(myGetActivity(), classSelectView,
                                bottomLine.getWidth());
                    }
                    // The wheel is set to the committed classIndex each time it opens, so a value
                    // picked and then cancelled earlier is not carried over visually.
                    presenter.setClassWheel(classWheel, classList, classIndex);
                    classPopup.showAtLocation(bottomLine, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                } else {
                    myGetActivity().showToast("您还没有创建班级");
                    return;
                }
                break;
            case R.id.change_homework_btn:
                popupType = 1;
                // A homework popup needs both a current class and a loaded homework list for that
                // class's ID; with no current class the tap does nothing.
                if (getCurrentClass() != null) {
                    if (homeworkMap.get(getCurrentClass().getClassID()) != null) {
                        if (homeworkPopup == null) {
                            homeworkPopup = presenter.createCustomPopup(myGetActivity(),
                                    homeworkSelectView, bottomLine.getWidth());
                        }
                        presenter.setHomeworkWheel(homeworkWheel,
                                homeworkMap.get(getCurrentClass().getClassID()), homeworkIndex);
                        homeworkPopup.showAtLocation(bottomLine, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                    } else {
                        myGetActivity().showToast("暂无作业");
                    }
                }
                break;
            case R.id.cancel_btn:
            // Cancel and close of either select popup just dismiss; the pending index stays staged
            // but is not applied.
            case R.id.close_pop_window:
                dismissPopups();
                break;
            case R.id.ok_btn:
                switch (popupType) {
                    case 0:
                        // A class change resets the homework choice to the first entry and stores
                        // the class in the app object so other screens see it, then reloads
                        // through presenter.deleteHomework.
                        if (pendingClassIndex != classIndex) {
                            classIndex = pendingClassIndex;
                            homeworkIndex = 0;
                            pendingHomeworkIndex = 0;
                            myGetActivity().app.setClassIndex(classIndex);
                            if (homeworkIndex != 0) {
                                myGetActivity().app.setChangeHomework(true);
                            }
                            dataReady = false;
                            presenter.deleteHomework(this);
                        }
                        break;
                    case 1:
                        // Homework selection is applied through applyPendingHomework, which is
                        // also used after a deletion.
                        applyPendingHomework();
                        break;
                }
                dismissPopups();

                break;
            case R.id.del_homework_btn:
                dismissPopups();
                // Dialog type 0 is shown here; only confirmation leads to the presenter calls in
                // onConfirm.
                presenter.showDeleteDialog(0, getBaseActivity(), new DialogUtils.ConfirmCallback() {
                    @Override
                    public void onConfirm(Bundle data) {
                        presenter.openAnswerChart();
                        presenter.requestBriefing(NewCheckHoemworkFragment.this);
                    }

                    @Override
                    public void onCancel() {

                    }

                    @Override
                    public void onClose() {

                    }
                });
                break;
            case R.id.ll_corrected:
                presenter.openScoreChart();
                // Unmarked answers are only opened when the loaded detail has at least one entry
                // in its no-check list.
                if (homeworkDetail != null && homeworkDetail.getNoCheckUserQuestion().size() > 0) {
                    presenter.openNoCheckAnswers();//未批改
                }
                break;
            case R.id.more_btn:
                if (morePopups == null) {
                    // The presenter builds both windows at once with this fragment as click and
                    // dismiss listener, so dismissing either runs onDismiss and closes the rest.
                    morePopups = presenter.createPopupWindows(myGetActivity(), this, this);
                }
                morePopups[0].showAtLocation(view, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                morePopups[1].showAsDropDown(windowLine);
                break;
            case R.id.export_briefing:
                dismissPopups();
                // Exporting needs an email on the teacher account; without one, dialog type 1 is
                // shown and the click ends there.
                if (TextUtils.isEmpty(getBaseActivity().app.getTeacherUser().getEmail())) {
                    presenter.showDeleteDialog(1, getBaseActivity(), new DialogUtils.ConfirmCallback() {
                        @Override
                        public void onConfirm(Bundle data) {

                        }

                        @Override
                        public void onCancel() {

                        }

                        @Override
                        public void onClose() {

                        }
                    });
                    return;
                }
                // The briefing popup opens only once some class has a homework list loaded into
                // homeworkMap.
                if (homeworkMap.size() > 0) {
                    if (briefingPopup == null) {
                        briefingPopup = presenter.createCustomPopup(getBaseActivity(), briefingView,
                                bottomLine.getWidth());
                    }
                    briefingPopup.showAtLocation(bottomLine, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                } else {
                    myGetActivity().showToast("暂无可导出的数据");
                }
                break;
            case R.id.msg_btn:
                presenter.openDetailList();
                Bundle bd2 = new Bundle();
                bd2.putInt("index", 1);
                // Opens the message list at index 1 and then resets count index 0 in the main
                // activity.
                getMainActivity().openActivityWithBundle(NewMsgListActivity.class, bd2);
                getMainActivity().refreshCountIndex(0);
                break;
            case R.id.this_homework:
                // Each briefing option closes the popup and passes the same code, 0 to 3, to both
                // the email request and the export call; the reply returns as type 1050.
                dismissBriefingPopup();
                presenter.requestEmailBriefing(NewCheckHoemworkFragment.this, 0);
                presenter.exportReport(0);
                break;
            case R.id.week_homework:
                dismissBriefingPopup();
                presenter.requestEmailBriefing(NewCheckHoemworkFragment.this, 1);
                presenter.exportReport(1);
                break;
            case R.id.month_homework:
                dismissBriefingPopup();
                presenter.requestEmailBriefing(NewCheckHoemworkFragment.this, 2);
                presenter.exportReport(2);
                break;
            case R.id.semester_homework:
                dismissBriefingPopup();
                presenter.requestEmailBriefing(NewCheckHoemworkFragment.this, 3);
                presenter.exportReport(3);
                break;
            case R.id.close_window:
                dismissBriefingPopup();
                onBriefingClosed();
                onBriefingReset();
                break;
            case R.id.close_this_view:
                // Closing the tip is stored in preferences, so it stays hidden on later launches,
                // and showTip=false moves onScroll's threshold back to 2.
                showTip = false;
                AppPreferences.getInstance().setShowCorrectAlert(showTip);
                homeworkListView.getRefreshableView().removeHeaderView(tipView);
                break;
            case R.id.change_mode_btn:
                presenter.openAnalysisOne();
                if (adapter != null) {
                    // Flips the stored display mode between 0 and 1, then applies the new value to
                    // the adapter and to both mode icons.
                    if (AppPreferences.getInstance().getCheckHomeworkShowMode() == 0) {
                        AppPreferences.getInstance().setCheckHomeworkShowMode(1);
                    } else {
                        AppPreferences.getInstance().setCheckHomeworkShowMode(0);
                    }
                    adapter.setDisplayMode(AppPreferences.getInstance().getCheckHomeworkShowMode());
                    presenter.setShowModeBackground(showModeIcon, stickyShowModeIcon);
                    adapter.refresh();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onDismiss() {
        // Any dismissal of a more-menu window closes every other open popup except the briefing
        // one.
        dismissPopups();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (getBaseActivity() != null) {
            // The class list is re-read from the logged-in teacher on every hide or show,
            // replacing whatever was parsed before.
            this.classList = getBaseActivity().app.getTeacherUser().getMyClass();
        }
        if (!hidden) {
            // On becoming visible the header is redrawn from the current selection first, then
            // refreshOnShow decides whether data must be reloaded.
            refreshData();
            refreshOnShow();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // With no class or homework selected, getCurrentClass or getCurrentHomework returns null;
        // the resulting exception is caught and printed, so no filter event is sent.
        try {
            presenter.openFilter(String.valueOf(getCurrentClass().getClassID()), String.valueOf(getCurrentHomework().getHomeworkID()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                         int totalItemCount) {
        // Header positions before the sticky title are headerView, then tipView when shown; once
        // the first visible item passes them, the floating titleLayout is shown in place of the
        // scrolled-away sticky header. Example: with the tip shown, the threshold is 3, so item 3
        // shows the bar and item 2 hides it.
        int index = 2;
        //需要判断是否有温馨提示（默认情况下有，但有可能手动去掉），所以这里要根据提示的布尔变量进行微调
        if(showTip){
            index++;
        }
        if (firstVisibleItem >= index) {
            titleLayout.setVisibility(View.VISIBLE);
        } else {
            titleLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public boolean isLoaded() {
        return dataReady;
    }

    @Override
    public int getStatus() {
        // Used by getCurrentClass as the class position in classList.
        return classIndex;
    }

    @Override
    public int getPageIndex() {
        // Used by getCurrentHomework as the position in the current class's homework list.
        return homeworkIndex;
    }

    @Override
    public Map<String, List<StudentAnswerModel>> getStudentAnswerMap() {
        return studentAnswerMap;
    }

    @Override
    public Map<String, List<QuestionAnswerModel>> getQuestionAnswerMap() {
        return questionAnswerMap;
    }

    @Override
    public BaseFragmentActivity getBaseActivity() {
        return myGetActivity();
    }

    public void loadInitialData() {
        // Loads from the first missing step: with classes already known it goes straight to the
        // homework list, otherwise it requests classes and continues in resultBack case 1012.
        if (classList != null && classList.size() > 0) {
            requestHomeworkList();
        } else {
            presenter.requestClassList(myGetActivity(), this);
        }
        // Guarantees the pull-to-refresh spinner stops after 4.5 s even if no reply arrives.
        setTimeSpan(4500);
    }

    /**
     * 切换到当前页面时，根据选中的班级和作业判断是否需要重新加载
     */
    public void refreshOnShow() {
        // The app object carries the class index, a change-homework flag and a selected homework
        // value set elsewhere; any mismatch or pending value resets the local selection to them
        // and forces a reload. Example: local classIndex 0 and app class index 2 leads to
        // classIndex=2, homework 0 and a fresh load.
        if (classIndex != myGetActivity().app.getClassIndex() || myGetActivity().app.isNeedChangeHomework()
                || myGetActivity().app.getSelectedHid() != 0) {
            myGetActivity().app.setNeedChangeHomework(false);
            myGetActivity().app.setChangeHomework(false);
            pendingClassIndex = classIndex = myGetActivity().app.getClassIndex();
            initialHomeworkIndex = myGetActivity().app.getSelectedHid();
            // The selected value is consumed here, so it is only used once, in case 1014.
            myGetActivity().app.setSelectedHid(0);
            homeworkIndex = 0;
            pendingHomeworkIndex = 0;
            dataReady = false;
            needReload = true;
        }
        if (needReload) {
            loadInitialData();
        }
    }

    @Override
    public void setTimeSpan(long delay) {
        // Each call posts another copy of the timeout runnable; earlier posts are not removed.
        handler.postDelayed(refreshTimeoutRunnable, delay);
    }

    /**
     * 刷新作业列表数据
     */
    public void reloadHomeworkData() {
        presenter.deleteHomework(this);
    }

    @Override
    protected void setView() {
        super.setView();
        // Header order here defines the positions onScroll counts, so tipView must stay between
        // headerView and stickyHeaderView.
        presenter.setShowModeBackground(showModeIcon, stickyShowModeIcon);
        stickyTitleLayout.setVisibility(View.VISIBLE);
        homeworkListView.getRefreshableView().addHeaderView(headerView);
        //是否显示提示部分
        if(showTip){
            homeworkListView.getRefreshableView().addHeaderView(tipView);
        }
        homeworkListView.getRefreshableView().addHeaderView(stickyHeaderView);
        homeworkListView.setAdapter(adapter);
        // When the adapter has no rows the list shows emptyListView, whose text and icon the
        // presenter fills through the getter methods above.
        homeworkListView.setEmptyView(emptyListView);
        stickyTabButtons = new Button[]{stickyStudentBtn, stickyQuestionBtn};
        tabButtons = new Button[]{studentBtn, questionBtn};
        updateTabSelection(0);
    }

    @Override
    public void initData() {
        loadInitialData();
    }

    /**
     * 开始加载数据
     */
    public void requestHomeworkList() {
        // Cleared before the request starts, so a refreshOnShow in the meantime does not start a
        // second load unless the selection changed.
        needReload = false;
        // The reply arrives in resultBack as type 1014.
        presenter.requestLatestHomework(myGetActivity(), PAGE_SIZE, this);
    }

    @Override
    public ClassEntity getCurrentClass() {
        // A null classList or an index out of range is logged and returns null, so callers must
        // handle null; for example classIndex 3 with two classes gives null.
        try {
            return classList.get(getStatus());
        } catch (Exception e) {
            printLog(getClass(), "error_3", e);
        }
        return null;
    }

    @Override
    public HomeworkEntity getCurrentHomework() {
        try {
            // A null current class or a missing homework list falls into the catch and yields
            // null.
            return findHomework(getCurrentClass().getClassID(), getPageIndex());
        } catch (Exception e) {
            printLog(getClass(), "error_4", e);
        }
        return null;
    }

    @Override
    public void refreshData() {
        // Posted to the UI thread because it can be reached from presenter callbacks; any failure
        // clears the header instead of leaving stale text.
        myGetActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    HomeworkEntity homework = getCurrentHomework();
                    if (homework != null) {
                        presenter.getSubjectName3(homework.getClassEntity().getSubjectID());
                        homeworkNameText.setText(homework.getHomeworkName());
                        //获取到截至时间（注意时间的单位，毫秒和秒）
                        long endTime = homework.getEndTime() * 1000L;
                        Date date = new Date(endTime);
                        endTimeText.setText("(截止:" +
                                DateFormats.chineseMonthDayTimeFormat.format(date) + ")");
                        //获取到难度系数
                        presenter.showDifficulty(homework.getDifficulty(), diffIcon, diffText);
                    }
                } catch (Exception e) {
                    clearHomeworkData();
                    printLog(NewCheckHoemworkFragment.this.getClass(), "error_1", e);
                }
            }
        });
    }

    @Override
    public void refreshChart() {
        // Shows the no-data state: it stops the spinner and progress, clears header and list, and
        // puts placeholder text in the name field.
        myGetActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setTimeSpan(10);
                myGetActivity().dismissProgress();
                clearHomeworkData();
                getCurrentClass();
                homeworkNameText.setText("布置作业即可查看数据");
                myGetActivity().showToast("暂无数据");
                presenter.showEmptyView(View.INVISIBLE);
            }
        });
    }

    /**
     * Resets the header fields and empties both answer maps before refreshing the adapter, so the
     * list becomes empty and the empty view appears.
     */
    private void clearHomeworkData() {
        endTimeText.setText("");
        homeworkNameText.setText("");
        questionCountText.setText("");
        diffText.setVisibility(View.INVISIBLE);
        diffIcon.setVisibility(View.INVISIBLE);
        bigPieChartLayout.setVisibility(View.INVISIBLE);
        studentAnswerMap.clear();
        questionAnswerMap.clear();
        adapter.refresh();
    }

    private HomeworkEntity findHomework(Integer classID, int index) {
        HomeworkEntity homework = null;
        try {
            // A missing class key or an index outside the list is caught and logged, and null is
            // returned.
            homework = homeworkMap.get(classID).get(index);
        } catch (Exception e) {
            printLog(getClass(), "error_2", e);
        }
        return homework;
    }

    @Override
    public void onAnswerItemClick(String type, int index, int flag) {
        // Passes the tapped row's type, index and flag straight to the presenter.
        presenter.openDetailPage(type, index, flag);
    }

    @Override
    public void onReminderClick(String type, int index, int flag) {
        handleReminder(type, index, flag);
    }

    public void handleReminder(final String type, final int index, final int flag) {
        remindNotSubmitted(type, index, flag);
    }

    @Override
    public void updateStudent(int uid, int studentId, StudentEntity student) {
        applyStudentUpdate(uid, studentId, student);
    }

    /**
     * Holds the single-student reminder popup so its callbacks can dismiss it; each
     * applyStudentUpdate call replaces it with a new window.
     */
    private PopupWindow remindPopup;

    /**
     * uid and studentId carry the class id and homework id of the report (see
     * HomeworkReportPresenter.openDetailPage). Opens the popup that reminds this one student.
     */
    public void applyStudentUpdate(final int uid, final int studentId,
                                   final StudentEntity student) {
        // With no student there is nobody to remind or call, so no popup is built.
        if (student == null) {
            return;
        }
        remindPopup = DialogUtils.createRemindOneStudentPopup(getBaseActivity(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                remindPopup.dismiss();
            }
        }, new DialogUtils.RemindCallback() {
            @Override
            public void onRemindOne() {
                remindPopup.dismiss();
                // Only this one student's ID is sent; the reply is routed to resultBack case 2014.
                presenter.requestCorrectionNotify(uid, studentId, new int[]{student.getStudentID()},
                        NewCheckHoemworkFragment.this, 2014);
            }

            @Override
            public void onRemindAll() {
            }

            @Override
            public void onPhoneClick(View v) {
                remindPopup.dismiss();
                CommonUtils.callPhone(getBaseActivity(), student.getMobile());
            }
        }, student.getUserName());
        remindPopup.showAtLocation(bottomLine, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    /**
     * 更新tab选中状态
     */
    public void updateTabSelection(int index) {
        // Guards calls made before setView has built the button arrays.
        if (stickyTabButtons == null || tabButtons == null) return;
        // Selects the button at index and clears the other in both rows; for example index 1
        // selects both question buttons and clears both student buttons.
        for (int i = 0; i < stickyTabButtons.length; i++) {
            if (index == i) {
                stickyTabButtons[i].setSelected(true);
                tabButtons[i].setSelected(true);
            } else {
                stickyTabButtons[i].setSelected(false);
                tabButtons[i].setSelected(false);
            }
        }
    }

    @Override
    public void onWheelChanged(WheelView wheel, int oldValue, int newValue) {
        if (wheel == classWheel) {
            // Only staged here; the value becomes classIndex or homeworkIndex when ok_btn is
            // pressed.
            pendingClassIndex = newValue;//存储滚轮索引
        } else if (wheel == homeworkWheel) {
            pendingHomeworkIndex = newValue;//存储内容索引
        }
    }

    @Override
    public void showEmpty() {
        // Stops the spinner shortly after, then redraws the list in the current tab and updates
        // the charts with the false flag.
        setTimeSpan(50);
        myGetActivity().dismissProgress();
        adapter.setShowType(tabIndex);
        adapter.refresh();
        presenter.updateCharts(leftPieChart, rightPieChart, uncommittedText,
                correctedIcon, correctedText, false);
    }

    @Override
    public void resultBack(final Object... values) {
        // Replies may arrive off the UI thread, so every case runs inside this posted Runnable;
        // values[0] must be the int type code and values[1] the response string.
        getMainActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                int type = (int) values[0];
                String response = (String) values[1];
                switch (type) {
                    case 1012:
                        // The parsed class list replaces the current one and is also given to the
                        // parent fragment, which must be a NewCheckDataFragment for the cast to
                        // work.
                        classList = presenter.parseClassList(response, myGetActivity());
                        ((NewCheckDataFragment) getParentFragment()).setClassList(classList);
                        if (classList != null && classList.size() > 0) {
                            requestHomeworkList();
                        } else {
                            refreshChart();
                        }
                        break;
                    case 1014:
                        // Fills homeworkMap from the response; if a homework was requested through
                        // the app object, its position in the current class becomes homeworkIndex
                        // before the next step.
                        presenter.parseHomeworkList(response, homeworkMap, classList);
                        if (initialHomeworkIndex != 0) {
                            homeworkIndex = presenter.findHomeworkIndex(getCurrentClass().getClassID(),
                                    initialHomeworkIndex);
                            initialHomeworkIndex = 0;
                        }
                        presenter.deleteHomework(NewCheckHoemworkFragment.this);
                        break;
                    case 1015:
                        // The raw response and the re-serialized parsed detail are both written to
                        // log files.
                        CommonUtils.writeLogFile(response, "homeworkDetail1.txt");
                        homeworkDetail = presenter.parseHomeworkDetail(response, myGetActivity());
                        CommonUtils.writeLogFile(JSON.toJSONString(homeworkDetail), "homeworkDetail2.txt");
                        // A failed parse leaves the header untouched and skips the student
                        // request.
                        if (homeworkDetail != null) {
                            presenter.refreshReport();
                            // The header changes are posted after refreshReport rather than made
                            // at once.
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    bigPieChartLayout.setVisibility(View.VISIBLE);
                                    questionCountText.setText("题量: " +
                                            homeworkDetail.getQuestionList().size() + "题");
                                }
                            });
                            loadStudentsIfNeeded();//请求学生列表
                        }
                        break;
                    case 1016:
                        Map<Integer, StudentEntity> map = presenter.parseStudentList(response,
                                myGetActivity());
                        // Caches the parsed students under the detail's class ID; this relies on
                        // homeworkDetail still being set from the earlier 1015 reply.
                        getBaseActivity().app.getStudents().put(homeworkDetail.getClassID(), map);
                        break;
                    case 1091:
                        if (presenter.parseSubmitResult(response)) {
                            // Removes the currently shown homework from its class's list.
                            homeworkMap.get(getCurrentClass().getClassID()).remove(getPageIndex());
                            if (homeworkMap.get(getCurrentClass().getClassID()).size() < 0) {
                                pendingHomeworkIndex = -1;
                            } else {
                                pendingHomeworkIndex = 0;
                            }
                            // homeworkIndex is set to -2 so it differs from pendingHomeworkIndex,
                            // which is 0 or -1 here; that makes applyPendingHomework always
                            // proceed and reload with the new selection.
                            homeworkIndex = -2;
                            applyPendingHomework();
                            getBaseActivity().showToast("删除作业成功");
                        } else {
                            // A failed result shows dialog type 2.
                            getBaseActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    presenter.showDeleteDialog(2, getBaseActivity(), new DialogUtils.ConfirmCallback() {
                                        @Override
                                        public void onConfirm(Bundle data) {

                                        }

                                        @Override
                                        public void onCancel() {

                                        }

                                        @Override
                                        public void onClose() {

                                        }
                                    });
                                }
                            });
                        }
                        break;
                    case 2014:
                        try {
                            // A failed result shows nothing; a malformed response is printed.
                            if (presenter.isResultSuccessful(response)) {
                                getBaseActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        getBaseActivity().showToast("催交消息发布成功！");
                                    }
                                });
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    case 1050:
                        // Ends the export progress, then shows a success or failure string from
                        // resources; parse errors are logged.
                        myGetActivity().dismissProgress();
                        try {
                            if (presenter.isResultSuccessful(response)) {
                                String hintOk = getBaseActivity().getString(R.string.export_briefing_success);
                                myGetActivity().showToast(hintOk);
                            } else {
                                String hintOk = getBaseActivity().getString(R.string.export_briefing_fail);
                                myGetActivity().showToast(hintOk);
                            }
                        } catch (Exception e) {
                            printLog(getClass(), "error_5", e);
                        }
                        break;
                    default:
                        break;
                }
            }
        });
    }

    private void applyPendingHomework() {
        // Does nothing when the pending homework equals the current one, so pressing OK without
        // moving the wheel causes no reload. On a change, the class index is stored in the app
        // object and the change flag is raised for any entry other than the first.
        if (homeworkIndex != pendingHomeworkIndex) {
            homeworkIndex = pendingHomeworkIndex;
            myGetActivity().app.setClassIndex(classIndex);
            if (homeworkIndex != 0) {
                myGetActivity().app.setChangeHomework(true);
            }
            dataReady = false;
            presenter.deleteHomework(NewCheckHoemworkFragment.this);
        }
    }

    private void dismissPopups() {
        if (classPopup != null && classPopup.isShowing()) {
            classPopup.dismiss();
        }
        if (homeworkPopup != null && homeworkPopup.isShowing()) {
            homeworkPopup.dismiss();
        }
        // The more-menu pair is only checked when exactly two windows were created.
        if (morePopups != null && morePopups.length == 2) {
            if (morePopups[0] != null && morePopups[0].isShowing()) {
                morePopups[0].dismiss();
            }
            if (morePopups[1] != null && morePopups[1].isShowing()) {
                morePopups[1].dismiss();
            }
        }
    }

    private void dismissBriefingPopup() {
        if (briefingPopup != null && briefingPopup.isShowing()) {
            briefingPopup.dismiss();
        }
    }

    private void loadStudentsIfNeeded() {
        // The app-wide student cache is keyed by class ID. A request is made unless the cached map
        // for this class already has at least the detail's student count; for example 40 cached
        // for a count of 40 skips it, while 38 cached sends one.
        Map<Integer, Map<Integer, StudentEntity>> studentMap = getBaseActivity().app.getStudents();
        int count = homeworkDetail.getStudentCount();
        boolean loadStudent = true;
        if (studentMap.containsKey(homeworkDetail.getClassID())) {
            if (count <= studentMap.get(homeworkDetail.getClassID()).size()) {
                loadStudent = false;
            }
        }
        if (loadStudent) {
            presenter.requestStudentList(myGetActivity(), homeworkDetail.getClassID(), NewCheckHoemworkFragment.this);
        }
    }

    private void remindNotSubmitted(String type, int questionIndex, int flag) {
        // homeworkDetail must be loaded, since its class and homework IDs are read before anything
        // else.
        int classID = getDetailData().getClassID();
        int homeworkID = getDetailData().getHomeworkID();
        // Only flag 0 together with a not-submitted type triggers a reminder; every other row type
        // is ignored.
        if ((flag == 0 && (type.equals("no_submit") || type.equals("not_submit")))) {
            List<StudentAnswerModel> usersStr = getStudentAnswerMap().get(type);
            // Collects the student ID of each entry under that type and sends one notification for
            // all of them, routed back as case 2014; a missing or empty list sends nothing.
            if (usersStr != null && usersStr.size() > 0) {
                int[] userIDArr = new int[usersStr.size()];
                for (int i = 0; i < usersStr.size(); i++) {
                    userIDArr[i] = usersStr.get(i).getStudentId();
                }
                presenter.requestCorrectionNotify(classID, homeworkID, userIDArr,
                        NewCheckHoemworkFragment.this, 2014);
            }
        }
    }

}
