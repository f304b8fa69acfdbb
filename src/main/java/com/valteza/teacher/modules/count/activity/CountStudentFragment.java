/*
 * Shows class statistics inside a parent CountFragment: a cover-flow carousel of statistic items,
 * three child sub-view fragments (best, task, low) switched by tab buttons, and a popup wheel for
 * picking a class. The selected class lives in the parent's class index, while pendingIndex holds
 * the wheel's choice until OK commits it. Requests go through StatisticsPresenter, and replies
 * come back to resultBack as a numeric code plus a string payload, which is routed to a presenter
 * handler before the refresh spinner is stopped. initView reads views out of popupView and
 * wheelPopupView, so initInstance must inflate them first, and initListener needs the views that
 * initView found.
 */
package com.valteza.teacher.modules.count.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dalong.francyconverflow.FancyCoverFlow;
import com.valteza.teacher.R;
import com.valteza.teacher.base.BaseFragment;
import com.valteza.teacher.base.BaseFragmentActivity;
import com.valteza.teacher.count.presenter.StatisticsPresenter;
import com.valteza.teacher.ui.report.adapter.CountCoverFlowAdapter;
import com.valteza.teacher.mvp.count.view.CountFragmentView;
import com.valteza.teacher.entity.ClassEntity;
import com.valteza.teacher.entity.CountReportDataModel;
import com.valteza.teacher.entity.CountStatisticsDataEntity;
import com.valteza.teacher.entity.CountStudentDataModel;
import com.valteza.teacher.entity.CountStudentEntity;
import com.valteza.teacher.entity.CountTaskEntity;
import com.valteza.teacher.entity.NewStudentKnowledgeEntity;
import com.valteza.teacher.modules.chart.activity.ShowStudentKnowledgeActivity;
import com.valteza.teacher.utils.WheelView.Wheel3DView;
import com.valteza.teacher.utils.WheelView.WheelView;
import com.valteza.teacher.utils.WheelView.OnWheelChangedListener;

import java.util.ArrayList;
import java.util.List;

/**
 * The fragment is its own listener for clicks, wheel changes, pull-to-refresh, touches and
 * cover-flow selection, and it is also the CountFragmentView that the presenter drives.
 */
@SuppressLint("SetJavaScriptEnabled")
public class CountStudentFragment extends BaseFragment implements View.OnClickListener, OnWheelChangedListener, CountFragmentView, SwipeRefreshLayout.OnRefreshListener, View.OnTouchListener, AdapterView.OnItemSelectedListener
{
    private FancyCoverFlow coverFlow;
    private View rightIcon;
    private TextView bottomText;
    /**
     * Built in setView in the order best, task, low, so index 0, 1 or 2 matches currentTab,
     * tabButtons and subFragments.
     */
    private View[] tabLines;
    private View bestLine;
    private View taskLine;
    private View lowLine;
    private Button bestButton;
    private Button lowButton;
    private Button taskButton;
    private StatisticsPresenter presenter;
    private CountSubViewFragment bestFragment;
    private CountSubViewFragment taskFragment;
    private CountSubViewFragment lowFragment;
    /**
     * Ordered best, task, low, so onTouch can index it directly with currentTab, which is 0, 1 or
     * 2.
     */
    private CountSubViewFragment[] subFragments;
    /**
     * The same instance is handed to rankAdapter in initInstance, so entries reached through
     * getStatisticsList are the ones the cover flow adapter reads.
     */
    private List<CountStatisticsDataEntity> statisticsList;
    private CountCoverFlowAdapter rankAdapter;
    private SwipeRefreshLayout refreshLayout;
    private View bottomLayout;
    private View bottomLine;

    /**
     * 弹出控件
     */
    private View popupView;
    /**
     * Created lazily by the first showClassPicker call and reused by every later call.
     */
    private PopupWindow popupWindow;
    private Button popupOkButton, popupCancelButton;
    private Wheel3DView popupClassWheel, popupKnowledgeWheel;
    private View popupClosePanel;

    /**
     * Its ok, cancel and close buttons share their onClick cases with the chart popup, so either
     * layout commits or drops pendingIndex the same way.
     */
    private View wheelPopupView;
    private View wheelCloseButton;
    private Button okButton, wheelCancelButton;
    private Wheel3DView classWheel, homeworkWheel;

    private List<CountStudentDataModel> studentDataList;


    //按钮TAB
    private Button[] tabButtons;
    //标志
    private boolean taskNeedsRefresh = true;
    /**
     * True means that level's data is stale. loadDataIfNeeded sets a flag to false when it sends a
     * request, while a class change or clearRefreshFlags sets both flags back to true.
     */
    private boolean bestNeedsRefresh = true;

    //tab选中下标
    private int currentTab = 0;
    /**
     * Set from outside through setSelectedType, then compared with lastSelectedType in
     * refreshIfChanged so a change of type triggers exactly one reload.
     */
    private int selectedType;
    private int lastSelectedType;

    /**
     * Every registered wheel writes its newValue here, and only onClick's OK case copies it into
     * the parent. refreshIfChanged also compares it with the parent's index to spot a class change
     * made elsewhere.
     */
    private int pendingIndex = 0;


    private FragmentManager childFragmentManager;
    /**
     * Holds the three adds from initInstance and is handed to switchTab in setView, so adding the
     * children and selecting the first tab go through one transaction.
     */
    private FragmentTransaction fragmentTransaction;
    private Handler refreshHandler = new Handler();
    /**
     * Stops the spinner only while it is running. It is posted at once when a result arrives, and
     * 3500 ms after a pull as a fallback if no reply comes.
     */
    private Runnable refreshRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            if (refreshLayout != null && refreshLayout.isRefreshing())
            {
                refreshLayout.setRefreshing(false);
            }

        }
    };

    /**
     * Runs when the fragment becomes visible or setData arrives. Example: pendingIndex 0 and a
     * parent index of 2 set pendingIndex to 2, mark both levels stale and load the current level.
     * With the same class but a new selected type, it reloads without touching the flags.
     */
    private void refreshIfChanged() {
        updateTitle();
        if (pendingIndex != getFragment().getClassIndex()) {
            pendingIndex = getFragment().getClassIndex();
            taskNeedsRefresh = true;
            bestNeedsRefresh = true;
            loadDataIfNeeded();
        } else if (selectedType != lastSelectedType) {
            lastSelectedType = selectedType;
            loadData();
        }
    }

    /**
     * Safe to call when the popup was never created or is already closed.
     */
    private void dismissPopup() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    @Override
    protected int getResouId()
    {
        return R.layout.count_student_layout;
    }

    /**
     * The best tab gets the skilled and fast-rising groups and the low tab gets the not-skilled
     * and fast-falling groups. A null model leaves both tabs as they were.
     */
    @Override
    public void showReport(CountReportDataModel dataModel)
    {
        if (dataModel != null)
        {
            //设置掌握程度均层和提升较快班
            bestFragment.loadStudentReportGroups(dataModel.getSkilledList(), dataModel.getAscendFastList());
            //设置关注层和下滑较快班
            lowFragment.loadStudentReportGroups(dataModel.getNotskilledList(), dataModel.getDescendFastList());
        }
    }

    @Override
    public List<CountStatisticsDataEntity> getStatisticsList()
    {
        return statisticsList;
    }


    /**
     * Despite its name, it opens ShowStudentKnowledgeActivity for the student at position tab in
     * the model's analysis list. It passes knowledge level 3, the current class ID, the model's
     * time scope and a knowledge entity built from the student's ID, name and proficiency.
     */
    @Override
    public void setCurrentTab(int tab)
    {
        CountStudentEntity countStudentEntity = getStudentDataModel().getStudentAnalisisDataList().get(tab);
        NewStudentKnowledgeEntity studentKnowledgeEntity = new NewStudentKnowledgeEntity();
        studentKnowledgeEntity.setStudentID(countStudentEntity.getStudentId());
        studentKnowledgeEntity.setStudentName(countStudentEntity.getStudentName());
        studentKnowledgeEntity.setProficiency(countStudentEntity.getProficiency());

        ClassEntity classEntity = presenter.findClassById(getFragment().getClassIndex());
        int classID = classEntity.getClassID();
        Bundle bundle = new Bundle();
        bundle.putInt("knowledgeLevel", 3);
        bundle.putInt("classID", classID);
        bundle.putString("timeScope", getStudentDataModel().getTimeScope());
        bundle.putSerializable("NewStudentKnowledgeEntity", studentKnowledgeEntity);
        myGetActivity().openActivityWithBundle(ShowStudentKnowledgeActivity.class, bundle);
    }


    /**
     * Casts the parent, so this fragment must be hosted by a CountFragment, or a
     * ClassCastException is thrown.
     */
    @Override
    public CountFragment getFragment()
    {
        return (CountFragment) getParentFragment();
    }


    @Override
    public CountCoverFlowAdapter getAdapter()
    {
        return rankAdapter;
    }

    @Override
    public Button[] getTabButtons()
    {
        return tabButtons;
    }

    /**
     * Types 1, 2 and 3 each build a comparison text for the item against a different average-level
     * label. Type 99 shows a fixed text and hides the right icon. Any other type keeps the
     * previous text but leaves the icon visible.
     */
    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l)
    {
        if (rankAdapter != null)
        {
            rightIcon.setVisibility(View.VISIBLE);

            CountStatisticsDataEntity dataEntity = rankAdapter.getItem(i);
            switch (dataEntity.getType())
            {
                case 1:
                    bottomText.setText(rankAdapter.getCompareText(i, getString(R.string.mastert_average_level)));
                    break;
                case 2:
                    bottomText.setText(rankAdapter.getCompareText(i, getString(R.string.promote_average_level)));
                    break;
                case 3:
                    bottomText.setText(rankAdapter.getCompareText(i, getString(R.string.watch_average_level)));
                    break;
                case 99:
                    bottomText.setText(getString(R.string.login_school_center));
                    rightIcon.setVisibility(View.INVISIBLE);
                    break;
            }
        }


    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView)
    {


    }

    /**
     * Requests fresh data and schedules the spinner to stop after 3.5 seconds. A reply that
     * arrives earlier stops it sooner through the immediate post in resultBack.
     */
    @Override
    public void onRefresh()
    {
        loadData();
        refreshHandler.postDelayed(refreshRunnable, 3500L);

    }

    /**
     * Asks for the student list of the current class and tab, using getLayoutId for the class ID.
     * Any exception, such as no class being found, is swallowed so that resuming still completes.
     */
    @Override
    public void onResume() {
        super.onResume();
        try {

            presenter.openStudentList(String.valueOf(getLayoutId()),currentTab);
        }catch (Exception e){
        }
    }

    /**
     * Creates the presenter, the shared lists, both popup layouts and the three children before
     * any view lookup. The adds are only queued on fragmentTransaction here.
     */
    @Override
    protected void initInstance()
    {
        statisticsList = new ArrayList<>();
        studentDataList = new ArrayList<>();
        presenter = new StatisticsPresenter(this);
        popupView = View.inflate(myGetActivity(), R.layout.chart_knowledge_pop, null);

        rankAdapter = new CountCoverFlowAdapter(myGetActivity(), statisticsList, null);
        wheelPopupView = View.inflate(myGetActivity(), R.layout.wheel_view_selected_layout, null);
        //初始化三个子Fragment
        bestFragment = new CountSubViewFragment();
        taskFragment = new CountSubViewFragment();
        lowFragment = new CountSubViewFragment();
        //设置参数
        bestFragment.setViewParams(0, 1, this);
        taskFragment.setViewParams(1, 1, this);
        lowFragment.setViewParams(2, 1, this);
        //添加fragment
        childFragmentManager = getChildFragmentManager();
        fragmentTransaction = childFragmentManager.beginTransaction();
        fragmentTransaction.add(R.id.count_sub_view, bestFragment, "best");
        fragmentTransaction.add(R.id.count_sub_view, taskFragment, "task");
        fragmentTransaction.add(R.id.count_sub_view, lowFragment, "low");
        subFragments = new CountSubViewFragment[]{bestFragment, taskFragment, lowFragment};
    }

    /**
     * Every field used here is assigned in initView, so this must run after it.
     */
    @Override
    protected void initListener()
    {
        popupOkButton.setOnClickListener(this);
        popupCancelButton.setOnClickListener(this);
        popupClassWheel.setOnWheelChangedListener(this);
        popupKnowledgeWheel.setOnWheelChangedListener(this);
        popupClosePanel.setOnClickListener(this);

        okButton.setOnClickListener(this);
        lowButton.setOnClickListener(this);
        bestButton.setOnClickListener(this);
        taskButton.setOnClickListener(this);
        wheelCancelButton.setOnClickListener(this);

        coverFlow.setOnTouchListener(this);
        classWheel.setOnWheelChangedListener(this);
        wheelCloseButton.setOnClickListener(this);
        refreshLayout.setOnRefreshListener(this);
        coverFlow.setOnItemSelectedListener(this);
    }

    /**
     * Popup widgets come from the separately inflated popupView and wheelPopupView rather than v,
     * because those layouts are not part of the fragment's own view tree.
     */
    @Override
    protected void initView(View v)
    {
        bottomLayout = getViewById(v, R.id.rl_bottom);
        bottomText = (TextView) getViewById(v, R.id.bottom_tv);
        rightIcon = getViewById(v, R.id.right_ico);
        bottomLine = getViewById(v, R.id.bottom_line);
        coverFlow = (FancyCoverFlow) getViewById(v, R.id.top_cover_view);

        popupOkButton = (Button) popupView.findViewById(R.id.chart_ok_btn);
        popupCancelButton = (Button) popupView.findViewById(R.id.chart_cancel_btn);
        popupClassWheel = (Wheel3DView) popupView.findViewById(R.id.chart_class_selected);
        popupKnowledgeWheel = (Wheel3DView) popupView.findViewById(R.id.chart_knowledge_selected);
        popupClosePanel = popupView.findViewById(R.id.close_pop_window);

        lowButton = (Button) getViewById(v, R.id.btn_low);
        bestButton = (Button) getViewById(v, R.id.btn_best);
        taskButton = (Button) getViewById(v, R.id.btn_task);

        lowLine = getViewById(v, R.id.view_low_line);
        bestLine = getViewById(v, R.id.view_best_line);
        taskLine = getViewById(v, R.id.view_task_line);

        wheelCloseButton = wheelPopupView.findViewById(R.id.close_pop_window);
        okButton = (Button) wheelPopupView.findViewById(R.id.ok_btn);
        wheelCancelButton = (Button) wheelPopupView.findViewById(R.id.cancel_btn);
        classWheel = (Wheel3DView) wheelPopupView.findViewById(R.id.class_selected);
        homeworkWheel = (Wheel3DView) wheelPopupView.findViewById(R.id.homework_selected);
        refreshLayout = (SwipeRefreshLayout) getViewById(v, R.id.count_s_refresh);
    }

    /**
     * Only the task tab receives promotion tasks, and a null list changes nothing.
     */
    @Override
    public void showPromotionTasks(List<CountTaskEntity> dataList)
    {
        if (dataList != null)
        {

            taskFragment.loadTaskGroups(dataList);
        }

    }

    @Override
    public View[] getTabContents()
    {
        return tabLines;
    }

    /**
     * Tab cases assign currentTab inside the call argument, so switchTab receives the new index,
     * and clicking the tab that is already active does nothing. OK reloads only if the wheel
     * actually picked another class.
     */
    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
            case R.id.btn_low:
                if (currentTab != 2)
                {
                    presenter.switchTab(childFragmentManager.beginTransaction(), currentTab = 2);
                }
                break;

            case R.id.btn_best:
                if (currentTab != 0)
                {
                    presenter.switchTab(childFragmentManager.beginTransaction(), currentTab = 0);
                }
                break;

            case R.id.btn_task:
                if (currentTab != 1)
                {
                    presenter.switchTab(childFragmentManager.beginTransaction(), currentTab = 1);

                }

                break;
            case R.id.ok_btn:
            case R.id.chart_ok_btn:
                dismissPopup();
                if (pendingIndex != getFragment().getClassIndex()) {
                    getFragment().setClassIndex(pendingIndex);
                    taskNeedsRefresh = true;
                    bestNeedsRefresh = true;
                    updateTitle();
                    loadData();
                }
                break;
            case R.id.cancel_btn:
            case R.id.chart_cancel_btn:
                // Resetting pendingIndex matters because refreshIfChanged treats any difference
                // from the parent index as a class change, so an abandoned wheel value would
                // otherwise trigger a reload.
                pendingIndex = getFragment().getClassIndex();
                dismissPopup();
                break;
            case R.id.chart_knowledge_arrow:
                showClassPicker();
                break;
            case R.id.close_pop_window:
                dismissPopup();
                break;
            default:
                break;
        }
    }

    /**
     * Only the transition to visible is handled, so hiding the fragment does not start any
     * request.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            refreshIfChanged();
        }
    }

    /**
     * Shared by the class and knowledge wheels of both popups. Old values are ignored, and only
     * the last wheel moved decides pendingIndex.
     */
    @Override
    public void onWheelChanged(WheelView wheel, int oldValue, int newValue)
    {
        pendingIndex = newValue;
    }

    /**
     * With no classes it shows a toast and returns. The popup width is taken from bottomLine when
     * the popup is first created, and the wheel is refilled on every call so it opens at the
     * parent's current index.
     */
    public void showClassPicker() {
        if (presenter.getClassList() == null || presenter.getClassList().size() <= 0) {
            getBaseActivity().showToast("您还未创建班级");
            return;
        }
        if (popupWindow == null) {
            popupWindow = presenter.createCustomPopup(getBaseActivity(), popupView, bottomLine.getWidth());
        }
        presenter.fillClassWheel(popupClassWheel, getFragment().getClassIndex());
        popupWindow.showAtLocation(bottomLine, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    /**
     * Returns the fragment to its initial state: both levels stale, type and pending index 0, the
     * title recomputed, and the student list emptied.
     */
    public void resetState() {
        clearRefreshFlags();
        lastSelectedType = 0;
        selectedType = 0;
        pendingIndex = 0;
        updateTitle();
        studentDataList.clear();
    }

    @Override
    public BaseFragmentActivity getBaseActivity()
    {
        return (BaseFragmentActivity) getActivity();
    }

    @Override
    public void initData()
    {


    }

    /**
     * Returns the class ID of the parent's current class rather than a layout resource. onResume
     * relies on this value.
     */
    @Override
    public int getLayoutId()
    {
        ClassEntity classEntity = presenter.findClassById(getFragment().getClassIndex());
        return classEntity.getClassID();
    }

    @Override
    public void loadUrl(final int state, final String str)
    {



    }

    public CountStudentDataModel getStudentDataModel()
    {
        return null;
    }

    /**
     * The order matters: the prepared transaction first shows tab 0 (currentTab starts at 0).
     * onClick(lowButton) then sees currentTab != 2, sets it to 2 and switches with a new
     * transaction, so the low tab is what appears first.
     */
    @Override
    protected void setView()
    {
        super.setView();
        //设置知识点下拉框
        popupKnowledgeWheel.setVisibility(View.GONE);
        updateTitle();
        //设置刷新颜色
        refreshLayout.setColorSchemeResources(android.R.color.holo_green_light, android.R.color.holo_orange_light, android.R.color.holo_red_light);
        //设置cover flow
        presenter.setupCoverFlow(coverFlow);
        coverFlow.setAdapter(rankAdapter);
        //容器
        tabButtons = new Button[]{bestButton, taskButton, lowButton};
        tabLines = new View[]{bestLine, taskLine, lowLine};
        //显示默认的Fragment
        presenter.switchTab(fragmentTransaction, currentTab);

        homeworkWheel.setVisibility(View.GONE);
        onClick(lowButton);
    }

    /**
     * Code 5000 carries a tab key in objs[1]. refreshIfChanged runs first so the data matches the
     * parent's current class, then "skilled", "promotionTask" or "notskilled" selects the matching
     * tab, with case ignored. Other codes and empty keys are ignored.
     */
    @Override
    public void setData(Object... objs)
    {
        Integer code = (Integer) objs[0];
        if(code == 5000){
            String student = (String) objs[1];
            if(!TextUtils.isEmpty(student)){
                refreshIfChanged();
                if(student.equalsIgnoreCase("skilled")){
                    onClick(bestButton);
                }else if(student.equalsIgnoreCase("promotionTask")){
                    onClick(taskButton);
                }else if(student.equalsIgnoreCase("notskilled")){
                    onClick(lowButton);
                }
            }
        }
    }

    /**
     * objs must hold an Integer code followed by a String payload. Codes 1039, 1040 and 1098 also
     * stop the spinner. Progress is dismissed after every code, including unknown ones.
     */
    @Override
    public void resultBack(Object... objs)
    {
        Integer code = (Integer) objs[0];
        String info = (String) objs[1];
        switch (code)
        {
            //获取学生列表
            case 1035:
                // Cleared before adding so that a repeated reply replaces the list instead of
                // appending duplicates.
                studentDataList.clear();
                studentDataList.addAll(presenter.parseStudentList(info, code));
                presenter.showStudentData(getStudentDataModel());
                break;

            case 1039:
                presenter.parseReport(info, code);
                refreshHandler.post(refreshRunnable);
                break;

            case 1040:
                presenter.handlePromotionTasks(info, code);
                refreshHandler.post(refreshRunnable);
                break;

            case 1041:
                // The payload is placed unchanged as the argument of a JavaScript function-call
                // string.
                loadUrl(0,"javascript:class_study_statistics(" + info + ")");
                break;
            case 1098:
                presenter.handleStatisticsList(info,code);
                refreshHandler.post(refreshRunnable);
                break;

        }
        getBaseActivity().dismissProgress();
    }

    @Override
    public CountSubViewFragment[] getFragments()
    {
        return subFragments;
    }

    /**
     * Disables pull-to-refresh while a finger is down or moving on the cover flow so that
     * horizontal drags are not taken as pulls. On up or cancel it hands control to the current
     * tab's bindScrollListener. Returning false lets the cover flow still receive the events.
     */
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent)
    {

        switch (motionEvent.getAction())
        {
            case MotionEvent.ACTION_DOWN:
                refreshLayout.setEnabled(false);

                break;
            case MotionEvent.ACTION_UP:
                subFragments[currentTab].bindScrollListener();
                break;
            case MotionEvent.ACTION_MOVE:
                refreshLayout.setEnabled(false);
                break;

            case MotionEvent.ACTION_CANCEL:

                subFragments[currentTab].bindScrollListener();

                break;
        }

        return false;
    }


    /**
     * Despite its name, it marks both levels stale (true), so the next loadDataIfNeeded sends a
     * request.
     */
    public void clearRefreshFlags() {
        taskNeedsRefresh = true;
        bestNeedsRefresh = true;
    }

    public void setSelectedType(int selectedType) {
        this.selectedType = selectedType;
    }

    public SwipeRefreshLayout getRefreshLayout() {
        return refreshLayout;
    }

    /**
     * Requests the class report whatever the level type or flags are. If no class matches the
     * parent's index, nothing is sent.
     */
    public void loadClassStatistics() {
        ClassEntity classEntity = presenter.findClassById(getFragment().getClassIndex());
        if (classEntity != null) {
            presenter.requestClassReport(classEntity.getClassID(), this);
        }
    }

    /**
     * For levelType 0, the report is requested once per stale flag. For levelType 1, progress is
     * shown and the class study statistics are requested. Any other levelType, or no class found,
     * does nothing.
     */
    public void loadDataIfNeeded() {
        ClassEntity classEntity = presenter.findClassById(getFragment().getClassIndex());
        if (classEntity != null) {
            if (getFragment().levelType == 0) {
                if (bestNeedsRefresh) {
                    // The flag is cleared before sending, so a second call made before the reply
                    // arrives does not send a duplicate request.
                    bestNeedsRefresh = false;


                    presenter.requestClassReport(classEntity.getClassID(), this);
                }
            } else if (getFragment().levelType == 1) {
                if (taskNeedsRefresh) {
                    taskNeedsRefresh = false;
                    getBaseActivity().showProgress();
                    presenter.requestClassStatistics(classEntity.getClassID(), this);
                }
            }
        }
    }

    /**
     * An unconditional form of loadDataIfNeeded: it sends the request for the parent's level type
     * every time and leaves the stale flags as they are.
     */
    public void loadData() {
        ClassEntity classEntity = presenter.findClassById(getFragment().getClassIndex());
        if (classEntity != null) {
            if (getFragment().levelType == 0) {
                presenter.requestClassReport(classEntity.getClassID(), this);
            } else if (getFragment().levelType == 1) {
                getBaseActivity().showProgress();
                presenter.requestClassStatistics(classEntity.getClassID(), this);
            }
        }
    }

    /**
     * The title is the class's toString followed by its subject name. Any failure, such as an
     * empty class list or an index out of range, sets a placeholder title and logs the exception
     * instead of throwing.
     */
    public void updateTitle() {
        try {
            ClassEntity classEntity = presenter.getClassList().get(getFragment().getClassIndex());
            String subjectName = presenter.getSubjectName(classEntity.getSubjectID());
            getFragment().setTitle(classEntity.toString() + subjectName);
        } catch (Exception e) {
            getFragment().setTitle("暂无班级");
            printLog(getClass(), "error_1", e);
        }
    }
}
