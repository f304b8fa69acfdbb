/*
 * Shows class statistics inside a parent CountFragment: a cover-flow of statistic cards at the
 * top, three list fragments (best, task, low) switched by tab buttons, and two popup wheel
 * selectors for choosing a class and a knowledge level. It is the view for CountPresenter, which
 * sends request results back through resultBack and parsed results through showReport,
 * showPromotionTasks and the list getters. The confirmed class index lives in the parent fragment,
 * while lastSubjectPosition holds the wheel choice until OK or Cancel settles it. initInstance
 * must run before setView, because it builds the child transaction that setView hands to the
 * presenter.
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
import com.valteza.teacher.base.BaseActivity;
import com.valteza.teacher.base.BaseFragment;
import com.valteza.teacher.base.BaseFragmentActivity;
import com.valteza.teacher.ui.report.adapter.CountCoverFlowAdapter;
import com.valteza.teacher.mvp.count.view.CountActivityView;
import com.valteza.teacher.count.presenter.CountPresenter;
import com.valteza.teacher.entity.ClassEntity;
import com.valteza.teacher.entity.CountKnowledgeDataModel;
import com.valteza.teacher.entity.CountKnowledgeEntity;
import com.valteza.teacher.entity.CountReportDataModel;
import com.valteza.teacher.entity.CountStatisticsDataEntity;
import com.valteza.teacher.entity.CountTaskEntity;
import com.valteza.teacher.utils.WheelView.OnWheelChangedListener;
import com.valteza.teacher.utils.WheelView.Wheel3DView;
import com.valteza.teacher.utils.WheelView.WheelView;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("SetJavaScriptEnabled")
public class CountKnowledgeFragment extends BaseFragment implements CountActivityView, View.OnClickListener, OnWheelChangedListener, SwipeRefreshLayout.OnRefreshListener, View.OnTouchListener, CountCoverFlowAdapter.OnDetailClickListener, AdapterView.OnItemSelectedListener {
    private View bottomBar;
    private TextView bottomText;
    private View rightIcon;
    private View bottomLine;
    private Button bestButton;
    private Button taskButton;
    private Button lowButton;
    private Button[] tabs;
    private View[] tabContents;
    private View lowLineView;
    private View bestLineView;
    private View taskLineView;
    /**
     * Same order as tabs and tabContents (best, task, low), so one index, lastPostion, picks the
     * matching button, underline and fragment.
     */
    private CountSubViewFragment[] listFragments;
    private List<CountKnowledgeDataModel> knowledgeDataModels;
    private SwipeRefreshLayout refreshLayout;

    private List<CountKnowledgeEntity> bestKnowledgeEntityList;
    private List<CountKnowledgeEntity> taskKnowledgeEntityList;
    private List<CountKnowledgeEntity> lowKnowledgeEntityList;
    private List<CountStatisticsDataEntity> chartStatisticsList;
    private FancyCoverFlow coverFlowView;
    private CountPresenter presenter;
    private View classPopupView, chartKnowledgePopupView;
    private Wheel3DView wheelClassSelected, wheelKnowledgeSelected;
    private Wheel3DView chartClassSelected;
    private Wheel3DView chartKnowledgeSelected;
    private PopupWindow classPopupWindow, chartPopupWindow;
    private Button okButton, cancelButton;
    private Button chartCancelBtn, chartOkBtn;
    private View coloseBtn, chartCloseBtn;
    private CountCoverFlowAdapter knowCoverAdapter;

    private CountSubViewFragment bestFragment, taskFragment, lowFragment;
    private FragmentManager fm;
    /**
     * Transaction begun in initInstance with the three fragments added; setView passes it to
     * switchTabFragment, and later tab switches begin fresh ones.
     */
    private FragmentTransaction ft;

    /**
     * Load gates read by loadCurrentData: isBestBack gates the levelType 0 request and isTaskBack
     * gates the levelType 1 request, so each is sent once until a reset sets them back to true.
     */
    private boolean isTaskBack = true;
    private boolean isBestBack = true;
    /**
     * Selected tab index: 0 best, 1 task, 2 low.
     */
    private int lastPostion = 0;
    /**
     * pendingType value last acted on; refreshClass reloads only when pendingType differs from it.
     */
    private int lastItem = 0;
    private int pendingType;
    private Handler handler = new Handler();
    /**
     * Class index picked on a wheel but not yet confirmed; Cancel resets it to the parent's index
     * and OK copies it into the parent.
     */
    private int lastSubjectPosition = 0;

    /**
     * Stops the pull-to-refresh spinner; posted when a result arrives and also 3.5 s after a pull,
     * whichever comes first.
     */
    private Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            if (refreshLayout != null && refreshLayout.isRefreshing()) {
                refreshLayout.setRefreshing(false);
            }

        }
    };

    @Override
    protected int getResouId() {
        return R.layout.count_knowledge_layout;
    }

    @Override
    protected void initInstance() {
        presenter = new CountPresenter(this);
        knowledgeDataModels = new ArrayList<>();
        bestKnowledgeEntityList = new ArrayList<>();
        taskKnowledgeEntityList = new ArrayList<>();
        lowKnowledgeEntityList = new ArrayList<>();
        chartStatisticsList = new ArrayList<>();
        //班级和科目弹出窗口
        chartKnowledgePopupView = View.inflate(myGetActivity(), R.layout.chart_knowledge_pop, null);
        // The adapter gets the same list object that getStatisticsList returns, so both refer to
        // one list.
        knowCoverAdapter = new CountCoverFlowAdapter(myGetActivity(), chartStatisticsList, this);

        classPopupView = View.inflate(myGetActivity(), R.layout.wheel_view_selected_layout, null);

        //关卡报告等三个列表
        bestFragment = new CountSubViewFragment();
        taskFragment = new CountSubViewFragment();
        lowFragment = new CountSubViewFragment();
        // The first argument matches the fragment's index in listFragments and the tab order.
        bestFragment.setViewParams(0, 0, this);
        taskFragment.setViewParams(1, 0, this);
        lowFragment.setViewParams(2, 0, this);
        // Child manager, because these lists are nested inside this fragment; the adds are queued
        // on ft and nothing here commits them.
        fm = getChildFragmentManager();
        ft = fm.beginTransaction();
        ft.add(R.id.count_sub_view, bestFragment, "best");
        ft.add(R.id.count_sub_view, taskFragment, "task");
        ft.add(R.id.count_sub_view, lowFragment, "low");
        listFragments = new CountSubViewFragment[]{bestFragment, taskFragment, lowFragment};
    }

    @Override
    public void initData() {

    }

    @Override
    protected void initView(View parentView) {

        bottomBar = getViewById(parentView, R.id.rl_bottom);
        bottomText = (TextView) getViewById(parentView, R.id.bottom_tv);
        rightIcon = getViewById(parentView, R.id.right_ico);
        lowButton = (Button) getViewById(parentView, R.id.btn_low);
        bestButton = (Button) getViewById(parentView, R.id.btn_best);
        taskButton = (Button) getViewById(parentView, R.id.btn_task);
        bottomLine = getViewById(parentView, R.id.bottom_line);
        lowLineView = getViewById(parentView, R.id.view_low_line);
        bestLineView = getViewById(parentView, R.id.view_best_line);
        taskLineView = getViewById(parentView, R.id.view_task_line);
        coverFlowView = (FancyCoverFlow) getViewById(parentView, R.id.top_cover_view);
        refreshLayout = (SwipeRefreshLayout) getViewById(parentView, R.id.count_k_refresh);

        // The two wheels named wheel* come from the chart popup, and the two named chart* come
        // from the class popup.
        wheelClassSelected = (Wheel3DView) chartKnowledgePopupView.findViewById(R.id.chart_class_selected);
        wheelKnowledgeSelected = (Wheel3DView) chartKnowledgePopupView.findViewById(R.id.chart_knowledge_selected);

        chartCancelBtn = (Button) chartKnowledgePopupView.findViewById(R.id.chart_cancel_btn);
        chartOkBtn = (Button) chartKnowledgePopupView.findViewById(R.id.chart_ok_btn);
        chartCloseBtn = chartKnowledgePopupView.findViewById(R.id.close_pop_window);

        okButton = (Button) classPopupView.findViewById(R.id.ok_btn);
        cancelButton = (Button) classPopupView.findViewById(R.id.cancel_btn);
        chartClassSelected = (Wheel3DView) classPopupView.findViewById(R.id.class_selected);
        chartKnowledgeSelected = (Wheel3DView) classPopupView.findViewById(R.id.homework_selected);
        // Both popups use the id close_pop_window, so one onClick case closes either.
        coloseBtn = classPopupView.findViewById(R.id.close_pop_window);
    }

    @Override
    protected void initListener() {
        chartOkBtn.setOnClickListener(this);
        chartCancelBtn.setOnClickListener(this);
        wheelClassSelected.setOnWheelChangedListener(this);
        wheelKnowledgeSelected.setOnWheelChangedListener(this);
        chartCloseBtn.setOnClickListener(this);

        okButton.setOnClickListener(this);
        lowButton.setOnClickListener(this);
        bestButton.setOnClickListener(this);
        taskButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        coverFlowView.setOnTouchListener(this);
        chartClassSelected.setOnWheelChangedListener(this);
        coloseBtn.setOnClickListener(this);
        refreshLayout.setOnRefreshListener(this);
        coverFlowView.setOnItemSelectedListener(this);
    }

    @Override
    protected void setView() {
        super.setView();
        updateTitle();
        refreshLayout.setColorSchemeResources(
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        // Built here and not in initView because the buttons and underlines only exist once
        // initView has run.
        tabs = new Button[]{bestButton, taskButton, lowButton};
        tabContents = new View[]{bestLineView, taskLineView, lowLineView};
        presenter.switchTabFragment(ft, lastPostion);
        presenter.configureCoverFlow(coverFlowView);
        coverFlowView.setAdapter(knowCoverAdapter);
        //隐藏家庭作业菜单
        chartKnowledgeSelected.setVisibility(View.GONE);
        // lastPostion is still 0 at this point, so this switches to index 2 with a new transaction
        // and the low tab is the first one shown.
        onClick(lowButton);
    }

    /**
     * A class change wins: it resets both gates and calls loadCurrentData. Only when the class is
     * unchanged is pendingType compared; for example classIndex 0, lastSubjectPosition 0,
     * pendingType 1, lastItem 0 sets lastItem to 1 and calls reloadData, which ignores the gates.
     */
    private void refreshClass() {
        updateTitle();
        if (getFragment().getClassIndex() != lastSubjectPosition) {
            lastSubjectPosition = getFragment().getClassIndex();
            isTaskBack = true;
            isBestBack = true;
            loadCurrentData();
        } else if (pendingType != lastItem) {
            lastItem = pendingType;
            reloadData();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Runs only when the fragment becomes visible again, not when it is hidden.
        if (!hidden) {
            refreshClass();
        }
    }

    /**
     * Only stored; it takes effect on the next refreshClass.
     */
    public void setPendingType(int type) {
        pendingType = type;
    }

    public void resetLoadFlags() {
        isTaskBack = true;
        isBestBack = true;
    }

    /**
     * After this, any nonzero class index or pendingType counts as a change on the next
     * refreshClass, so data is loaded again.
     */
    public void resetState() {
        resetLoadFlags();
        lastItem = 0;
        pendingType = 0;
        lastSubjectPosition = 0;
        knowledgeDataModels.clear();
        updateTitle();
    }

    public void refreshData() {
        presenter.requestClassData(this);
    }

    /**
     * Unlike loadCurrentData this ignores and leaves the gates; a levelType other than 0 or 1
     * sends nothing.
     */
    public void reloadData() {
        if (getFragment().levelType == 0) {
            presenter.requestClassData(this);
        } else if (getFragment().levelType == 1) {
            presenter.openStatisticalAnalysis();
        }
    }

    public SwipeRefreshLayout getRefreshLayout() {
        return refreshLayout;
    }

    @Override
    public CountFragment getFragment() {
        // Assumes the parent is a CountFragment; any other parent causes a ClassCastException at
        // the cast.
        return (CountFragment) getParentFragment();
    }

    /**
     * Sends at most one request per level type until the gates are reset; for example a second
     * call with levelType 0 does nothing while isBestBack is false.
     */
    public void loadCurrentData() {
        if (getFragment().levelType == 0) {
            if (isBestBack) {
                isBestBack = false;
                presenter.requestClassData(this);
            }
        } else if (getFragment().levelType == 1) {
            if (isTaskBack) {
                isTaskBack = false;
                presenter.openStatisticalAnalysis();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // getLayoutId indexes the class list, so an empty or null list throws; the exception is
        // swallowed so resume still finishes.
        try {
            presenter.openStudentList(String.valueOf(getLayoutId()), lastPostion);
        } catch (Exception ex) {
        }
    }

    /**
     * 显示班级弹层
     */
    public void showClassPopup() {
        if (presenter.getMyClasses() != null && presenter.getMyClasses().size() > 0) {
            // Created once and reused, sized to the bottom line's width; the wheel is refilled on
            // every show so it starts at the current class.
            if (classPopupWindow == null) {
                classPopupWindow = presenter.createPopupWindow(myGetActivity(),
                        classPopupView, bottomLine.getWidth());
            }
            presenter.initClassWheel(chartClassSelected, presenter.getMyClasses(), getFragment().getClassIndex());
            classPopupWindow.showAtLocation(bottomLine, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        } else {
            myGetActivity().showToast("您还没有创建班级");
        }
    }

    @Override
    public void resultBack(Object... obj) {
        // obj[0] must be an Integer request id and obj[1] a String. Unknown ids match no case, but
        // progress is still dismissed for every id.
        int requestId = (int) obj[0];
        String resultStr = (String) obj[1];
        switch (requestId) {
            case 1037://班级统计
                // Wraps the raw result as the argument of a JavaScript call string and passes it
                // to loadUrl.
                loadUrl(0, "javascript:class_study_statistics(" + resultStr + ")");
                break;
            case 1036://班级统计加载完成
                presenter.parseReport(resultStr, requestId);
                handler.post(refreshRunnable);
                break;
            case 1038://班级任务加载完成
                presenter.parsePromotionTasks(resultStr, requestId);
                handler.post(refreshRunnable);
                break;
            case 1097://得到数据
                presenter.parseStatistics(resultStr, requestId);
                handler.post(refreshRunnable);
                break;
        }
        myGetActivity().dismissProgress();
    }


    private void dismissPop() {
        // Either popup may never have been created, so each is null-checked and only dismissed
        // while showing.
        if (chartPopupWindow != null && chartPopupWindow.isShowing()) {
            chartPopupWindow.dismiss();
        }
        if (classPopupWindow != null && classPopupWindow.isShowing()) {
            classPopupWindow.dismiss();
        }
    }

    @Override
    public BaseFragmentActivity getBaseFragmentActivity() {
        return (BaseFragmentActivity) getActivity();
    }

    @Override
    public BaseActivity getBaseActivity() {
        return null;
    }

    @Override
    public ClassEntity getSelectedClass() {
        // Throws if the class list is null or the parent's index is out of range; updateTitle
        // catches this to show its fallback title.
        return presenter.getMyClasses().get(getFragment().getClassIndex());
    }

    @Override
    public int getLayoutId() {
        // Returns the selected class's ID, not a layout resource.
        return presenter.getMyClasses().get(getFragment().getClassIndex()).getClassID();
    }

    @Override
    public int getSubjectId() {
        // Returns the parent's class index, the same value used to pick the selected class.
        return getFragment().getClassIndex();
    }

    @Override
    public ClassEntity getCompareClass() {
        return null;
    }

    @Override
    public Button[] getTabButtons() {
        return tabs;
    }

    @Override
    public CountSubViewFragment[] getFragments() {
        return listFragments;
    }

    @Override
    public View[] getTabContents() {
        return tabContents;
    }

    @Override
    public CountKnowledgeDataModel getKnowledgeModel() {
        return null;
    }

    @Override
    public List<CountKnowledgeEntity> getLevel1List() {
        // Level 1 is the best list, level 2 the task list and level 3 the low list, matching the
        // tab order.
        return bestKnowledgeEntityList;
    }

    @Override
    public List<CountKnowledgeEntity> getLevel2List() {
        return taskKnowledgeEntityList;
    }

    @Override
    public List<CountKnowledgeEntity> getLevel3List() {
        return lowKnowledgeEntityList;
    }

    @Override
    public StringBuilder getKnowledgePath() {
        return null;
    }

    @Override
    public List<CountStatisticsDataEntity> getStatisticsList() {
        return chartStatisticsList;
    }

    @Override
    public CountCoverFlowAdapter getAdapter() {
        return knowCoverAdapter;
    }

    @Override
    public int[] getSelectedIndexes() {
        return null;
    }

    @Override
    public void showReport(CountReportDataModel model) {
        // A null model leaves both lists as they were. Skilled and fast-rising items go to the
        // best tab; not-skilled and fast-falling items go to the low tab.
        if (model != null) {
            bestFragment.loadReportGroups(model.getSkilledList(), model.getAscendFastList());
            lowFragment.loadReportGroups(model.getNotskilledList(), model.getDescendFastList());
        }
    }

    @Override
    public void showPromotionTasks(List<CountTaskEntity> entities) {
        if (entities != null) {
            taskFragment.loadTaskGroups(entities);
        }
    }

    /**
     * 跳转班级详情(班级三个榜单)
     */
    @Override
    public void onDetailClick(View view) {
        // A failure in the presenter call is only printed; navigation to the detail screen still
        // happens. The bundle key "ClassEntity" is what the detail activity receives.
        try {
            presenter.openKnowledgeDetail(String.valueOf(getLayoutId()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        Bundle bundle = new Bundle();
        bundle.putSerializable("ClassEntity", getSelectedClass());
        myGetActivity().openActivityWithBundle(CountKDetailsActivity.class, bundle);
    }

    public void updateTitle() {
        // The title is the class's toString followed by its subject name; any failure, such as
        // having no classes, sets the fallback title and logs the exception.
        try {
            String className = getSelectedClass().toString();
            String subject = presenter.getSubjectName4(getSelectedClass().getSubjectID());
            getFragment().setTitle(className + subject);
        } catch (Exception e) {
            getFragment().setTitle("暂无班级");
            myGetActivity().logError(getClass(), "error_1", e);
        }
    }

    /**
     * 统计Tab切换
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel_btn:
            // Cancel drops the wheel choice by resetting lastSubjectPosition to the confirmed
            // index.
            case R.id.chart_cancel_btn://关闭班级弹出菜单
                dismissPop();
                lastSubjectPosition = getFragment().getClassIndex();
                break;
            case R.id.ok_btn:
            case R.id.chart_ok_btn://点击确定索引
                dismissPop();
                // Loads only when the wheel choice differs from the confirmed index: it stores the
                // choice in the parent, reopens both gates and shows progress before loading.
                if (getFragment().getClassIndex() != lastSubjectPosition) {
                    getFragment().setClassIndex(lastSubjectPosition);
                    isBestBack = true;
                    isTaskBack = true;
                    myGetActivity().showProgress();
                    loadCurrentData();
                }
                updateTitle();
                break;
            case R.id.btn_best:// 掌握情况
                // Switches only if the tab changes, and each switch needs a new transaction
                // because the one from initInstance has already been used.
                if (lastPostion != 0) {
                    lastPostion = 0;
                    presenter.switchTabFragment(fm.beginTransaction(), lastPostion);
                }
                break;
            case R.id.btn_task://知识点巩固任务
                if (lastPostion != 1) {
                    lastPostion = 1;
                    presenter.switchTabFragment(fm.beginTransaction(), lastPostion);
                }
                break;
            case R.id.btn_low://落后知识点
                if (lastPostion != 2) {
                    lastPostion = 2;
                    presenter.switchTabFragment(fm.beginTransaction(), lastPostion);
                }
                break;
            case R.id.close_pop_window://关闭弹出菜单
                dismissPop();
                break;
            case R.id.chart_knowledge_arrow://底下知识点列表
                // The popup is created lazily against the host activity, and both wheels are
                // refilled from the parent's knowledge levels and current indexes on every open.
                if (presenter.getMyClasses() != null && presenter.getMyClasses().size() > 0) {
                    //创建知识菜单
                    if (chartPopupWindow == null) {
                        chartPopupWindow = presenter.createPopupWindow(getBaseFragmentActivity(),
                                chartKnowledgePopupView, bottomLine.getWidth());
                    }
                    presenter.initClassAndKnowledgeWheels(wheelClassSelected, wheelKnowledgeSelected, getFragment().knowledgeLevels, getFragment().getClassIndex(), getFragment().getKnowledgeIndex());
                    chartPopupWindow.showAtLocation(bottomLine, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                } else {
                    myGetActivity().showToast("您还没有创建班级");
                }
                break;
        }
    }

    @Override
    public void onRefresh() {
        // Requests class data whatever the level type; the delayed runnable stops the spinner
        // after 3500 ms even if no result arrives.
        presenter.requestClassData(this);
        handler.postDelayed(refreshRunnable, 3500);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // While a finger is down or moving on the cover-flow, pull-to-refresh is disabled so a
        // sideways drag is not taken as a pull. On release or cancel, the current tab's fragment
        // re-binds its scroll listener. Returning false lets the cover-flow still handle the
        // touch.
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_DOWN:
                refreshLayout.setEnabled(false);
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                listFragments[lastPostion].bindScrollListener();
                break;
        }
        return false;
    }

    @Override
    public void onWheelChanged(WheelView view, int oldValue, int newValue) {
        // Either class wheel records the choice, and the chart popup's knowledge wheel is reset to
        // index 0 even when the class-popup wheel moved.
        if (view == chartClassSelected || view == wheelClassSelected) {
            lastSubjectPosition = newValue;
            presenter.initKnowledgeWheel(
                    wheelKnowledgeSelected, getFragment().knowledgeLevels, 0);
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
        // The icon is made visible first, so only type 99 hides it. Types 1 to 3 show comparison
        // text with their own label, and any other type keeps the previous text.
        if (knowCoverAdapter != null) {
            rightIcon.setVisibility(View.VISIBLE);
            switch (knowCoverAdapter.getItem(position).getType()) {
                case 99:
                    bottomText.setText(getString(R.string.login_school_center));
                    rightIcon.setVisibility(View.INVISIBLE);
                    break;
                case 1:
                    bottomText.setText(knowCoverAdapter.getCompareText(position, getString(R.string.mastert_average_level)));
                    break;
                case 2:
                    bottomText.setText(knowCoverAdapter.getCompareText(position, getString(R.string.promote_average_level)));
                    break;
                case 3:
                    bottomText.setText(knowCoverAdapter.getCompareText(position, getString(R.string.watch_average_level)));
                    break;
            }
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    @Override
    public void setData(Object... object) {
        // Only type 5000 with a non-empty key is handled. refreshClass runs first, then the tab is
        // chosen by a case-insensitive match; for example "Skilled" selects the best tab, and an
        // unknown key only refreshes.
        int type = (int) object[0];
        if (type == 5000) {
            String data = (String) object[1];
            if (!TextUtils.isEmpty(data)) {
                refreshClass();
                if (data.equalsIgnoreCase("skilled")) {
                    onClick(bestButton);
                } else if (data.equalsIgnoreCase("promotionTask")) {
                    onClick(taskButton);
                } else if (data.equalsIgnoreCase("notskilled")) {
                    onClick(lowButton);
                }
            }
        }
    }

    @Override
    public void loadUrl(final int type, final String method) {
    }

}
