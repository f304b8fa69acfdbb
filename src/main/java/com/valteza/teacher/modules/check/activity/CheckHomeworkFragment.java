/*
 * Drives the homework-checking screen in three steps: it fetches the teacher's class list, then
 * recent homeworks grouped into homeworkMap by class ID, then the detail of the homework at
 * classIndex and homeworkIndex. That detail goes to a question child fragment and a student child
 * fragment, shown one at a time. Server replies arrive in resultBack under codes 1012, 1014, 1015
 * and 1050, and each of the first steps starts the next. Choices made in the class popup are
 * staged in the pending indices and take effect only on confirm. The loading and needReload flags
 * gate repeat requests, and a briefing popup requests exported reports over four time scopes.
 */
package com.valteza.teacher.modules.check.activity;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.valteza.teacher.MainActivity;
import com.valteza.teacher.R;
import com.valteza.teacher.base.BaseFragment;
import com.valteza.teacher.base.BaseFragmentActivity;
import com.valteza.teacher.entity.ClassEntity;
import com.valteza.teacher.entity.HomeworkDetailData;
import com.valteza.teacher.entity.HomeworkEntity;
import com.valteza.teacher.entity.StudentEntity;
import com.valteza.teacher.analysis.presenter.HomeworkPresenter;
import com.valteza.teacher.callback.HomeworkListView;
import com.valteza.teacher.message.NewMsgListActivity;
import com.valteza.teacher.util.DateFormats;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 批改作业Fragment
 */

@SuppressLint("CommitTransaction")
public class CheckHomeworkFragment extends BaseFragment implements

        View.OnClickListener, HomeworkListView,SwipeRefreshLayout.OnRefreshListener{

    /**
     * Number of recent homeworks asked for in one request.
     */
    private static final int PAGE_SIZE = 30;
    private Button questionButton;
    private Button studentButton;
    private TextView homeworkNameText;
    private TextView classNameText;

    private LinearLayout classSelectLayout;
    private View bottomLine;

    private SwipeRefreshLayout swipeRefresh;

    private LinearLayout chartMsgButton;
    private ImageView chartMsgIcon;

    private CheckQuestionFragment questionFragment;
    private CheckStudentFragment studentFragment;
    /**
     * Parallel arrays indexed by tab: slot 0 holds the student fragment and button, slot 1 the
     * question ones, matching studentTab and questionTab.
     */
    private BaseFragment[] tabFragments;
    private Button[] tabButtons;

    private FragmentManager fragmentManager;
    /**
     * Opened in initInstance and used only by setView to add both children. Later tab switches
     * open their own transaction, because a transaction can be committed only once.
     */
    private FragmentTransaction transaction;

    private HomeworkPresenter homeworkDataManager;

    //班级弹窗
    private PopupWindow classPopup;

    //导出简报弹窗
    private PopupWindow briefingPopup;
    private View briefingView;
    private View closeWindowView;
    private View thisHomeworkView;
    private View weekHomeworkView;
    private View monthHomeworkView;
    private View semesterHomeworkView;


    //请求数据
    private boolean needReload = true;
    private int questionTab = 1;
    private int studentTab = 0;
    /**
     * Starts at studentTab, so the student view is shown first.
     */
    private int currentTab = 0;
    private int homeworkIndex = 0;
    private int classIndex = 0;
    /**
     * Set when a detail request is sent and not cleared when the reply arrives. Only ok_btn,
     * onRefresh, markNeedReload, refreshIfNeeded and resetState clear it; until then,
     * loadCurrentHomework just dismisses the progress dialog.
     */
    private boolean loading = false;
    /**
     * 恢复指定作业的ID
     */
    private int restoreHomeworkId=0;

    /**
     * 班级作业数据集合
     * key :班级ID
     * value:班级布置的作业
     */
    private Map<Integer, List<HomeworkEntity>> homeworkMap;

    private HomeworkDetailData homeworkDetail;
    private List<ClassEntity> classList;

    private Handler handler = new Handler();
    /**
     * Class and homework choices staged while the class popup is open; ok_btn copies them into
     * classIndex and homeworkIndex, and cancel_btn resets them.
     */
    private int pendingClassIndex = 0;
    private int pendingHomeworkIndex = 0;

    @Override
    public void initData() {

    }

    private void dismissBriefingPopup() {
        if (briefingPopup != null && briefingPopup.isShowing()) {
            briefingPopup.dismiss();
        }
    }

    private void dismissClassPopup() {
        if (classPopup != null && classPopup.isShowing()) {
            classPopup.dismiss();
        }
    }

    /**
     * 通过索引获取班级
     */
    private ClassEntity getClassEntity(int index) {
        // Returns null for an index past the end of the list or when no list is held.
        if (classList != null && classList.size() > index)
            return classList.get(index);
        return null;

    }

    /**
     * 通过索引获取作业
     */
    private HomeworkEntity getHomeworkEntity(Integer classId, int index) {
        HomeworkEntity entity = null;
        if (classId != null) {
            // A class with no homework list, or an index past the end of its list, throws inside
            // the try; the exception is logged and null is returned.
            try {
                entity = homeworkMap.get(classId).get(index);
            } catch (Exception e) {
                printLog(getClass(), "error_2", e);
            }
        }
        return entity;
    }

    /**
     * 请求最近作业
     */
    private void requestHomeworks() {
        // Cleared before the class list is checked, so an empty class list also counts as loaded.
        needReload = false;
        if (classList != null && classList.size() > 0) {
            homeworkDataManager.requestRecentHomeworks(
                    myGetActivity(), PAGE_SIZE, this);
        }
    }



    /**
     * 加载当前作业
     */
    private void loadCurrentHomework() {
        try{
            // With no homework at all, the user sees the no-data toast. With homework, a detail
            // request is sent only if loading is clear. A null class at classIndex throws here and
            // is only logged.
            if (homeworkMap != null && homeworkMap.size() > 0) {
                if (!loading) {
                    loading = true;
                    loadHomeworkDetail(getHomeworkEntity(getClassEntity(classIndex).getClassID(), homeworkIndex));
                } else {
                    myGetActivity().dismissProgress();
                }
            } else {
                myGetActivity().showToast("暂无数据");
                myGetActivity().dismissProgress();
            }
        }catch (Exception e){
            printLog(getClass(),"error_3",e);
        }
    }

    private void refreshHomeworkDetail(){
        // The end time from the list entry replaces the one in the parsed detail before both
        // children receive it; then the pull-to-refresh spinner is stopped.
        HomeworkEntity homeworkEntity = getHomeworkEntity(getClassEntity(classIndex).getClassID(), homeworkIndex);
        homeworkDetail.setEndTime(homeworkEntity.getEndTime());
        questionFragment.loadHomeworkDetail(homeworkDetail);
        studentFragment.setHomeworkData(homeworkDetail);
        handler.post(stopRefreshTask);
    }

    /**
     * 加载作业内容详情
     */
    private void loadHomeworkDetail(HomeworkEntity entity) {
        // The title bar is refreshed whether or not an entity was found. A null entity clears both
        // children and hides the progress dialog instead of sending a request.
        updateTitleBar();
        if (entity != null) {
            myGetActivity().showProgress();
            int homeworkId = entity.getHomeworkID();
            int classId=entity.getClassEntity().getClassID();
            homeworkDataManager.requestHomeworkDetail(myGetActivity(),classId,homeworkId,this);
        } else {
            questionFragment.loadHomeworkDetail(null);
            studentFragment.setHomeworkData(null);
            myGetActivity().dismissProgress();
        }
    }

    private Runnable stopRefreshTask = new Runnable() {
        @Override
        public void run() {
            // Does nothing once the spinner has stopped, so the repeated posts from onRefresh have
            // no further effect.
            if (swipeRefresh != null && swipeRefresh.isRefreshing())
                swipeRefresh.setRefreshing(false);
        }
    };

    //================主页切换刷新相关=================================
    private void switchTab(int tabIndex, FragmentTransaction transaction) {
        // Shows only the fragment at tabIndex, hides the other, marks the matching button selected
        // and commits the given transaction.
        for (int i = 0; i < tabFragments.length; i++) {
            if (i == tabIndex) {
                transaction.show(tabFragments[i]);
                tabButtons[i].setSelected(true);
            } else {
                transaction.hide(tabFragments[i]);
                tabButtons[i].setSelected(false);
            }
        }
        transaction.commit();
    }

    @Override
    public int getTabIndex() {
        return homeworkIndex;
    }

    public void resetState() {
        // Returns the fragment to its first-load state. Selection, restore id, cached detail and
        // both flags are reset; the class list, homework map and app-wide student map are emptied;
        // and both children are cleared, so the next refreshIfNeeded reloads everything.
        needReload = true;
        restoreHomeworkId=0;
        classIndex = 0;
        homeworkIndex = 0;
        pendingClassIndex = 0;
        pendingHomeworkIndex = 0;
        homeworkDetail = null;
        loading = false;

        updateTitleBar();
        classList.clear();
        homeworkMap.clear();
        myGetActivity().app.getStudents().clear();
        questionFragment.loadHomeworkDetail(null);
        studentFragment.setHomeworkData(null);
    }

    @Override
    public void setTabIndex(int tabIndex) {
        // Only stages the class choice; it takes effect when ok_btn commits it.
        pendingClassIndex = tabIndex;
    }

    public Map<Integer, Map<Integer, StudentEntity>> getStudentMap() {
        return myGetActivity().app.getStudents();
    }

    @Override
    protected int getResouId() {
        return R.layout.check_homework_fragment;
    }


    public SwipeRefreshLayout getSwipeRefreshLayout() {
        return swipeRefresh;
    }

    public void loadData() {
        // The class list is requested only when none is held; otherwise homeworks are fetched
        // again directly.
        if (classList != null && classList.size() > 0) {
            requestHomeworks();
        } else {
            homeworkDataManager.requestClassList(myGetActivity(), this);
        }
    }

    @Override
    public List<ClassEntity> getClassList() {
        return classList;
    }

    public void refreshIfNeeded() {
        // A selection made elsewhere in the app takes over. A different app class index, the
        // change-homework flag or a pending selected id each switch to that class's first
        // homework, record the id to restore once the homework list arrives, and force a reload.
        // Example: app class index 2 while this fragment shows class 0 gives classIndex 2 and
        // homeworkIndex 0.
        if (classIndex != myGetActivity().app.getClassIndex()||
                myGetActivity().app.isNeedChangeHomework()||
                myGetActivity().app.getSelectedHid()!=0) {
            myGetActivity().app.setNeedChangeHomework(false);
            myGetActivity().app.setChangeHomework(false);
            pendingClassIndex = myGetActivity().app.getClassIndex();
            classIndex = pendingClassIndex;
            //保持之前选中的作业
            restoreHomeworkId=myGetActivity().app.getSelectedHid();
            myGetActivity().app.setSelectedHid(0);
            homeworkIndex = 0;
            pendingHomeworkIndex = 0;
            loading = false;
            needReload = true;

        }
        if (needReload)
            loadData();
    }

    public void updateMessageIcon(int messageCount) {
        // Any count above zero shows the new-message icon; zero or below shows the empty one.
        if (messageCount > 0)
            chartMsgIcon.setImageResource(R.drawable.message_new_ico);
        else
            chartMsgIcon.setImageResource(R.drawable.message_nothing_ico);
    }

    @Override
    public void setHomeworkIndex(int index) {
        pendingHomeworkIndex = index;
    }

    public void markNeedReload() {
        // Also clears loading, so the next load actually sends a detail request.
        needReload = true;
        loading = false;
    }

    public void updateHomeworkHeader(TextView dueTimeText,TextView groupNameText,ImageView difficultyIcon) {
        // All three views start hidden and are shown only when the current homework is found.
        dueTimeText.setVisibility(View.GONE);
        difficultyIcon.setVisibility(View.GONE);
        groupNameText.setVisibility(View.GONE);
        //更新所选择的测验信息
        HomeworkEntity entity = getHomeworkEntity(getClassEntity(classIndex).getClassID(), homeworkIndex);
        if (entity != null) {
            // End time is held in seconds; multiplying by 1000 gives the milliseconds Date
            // expects, e.g. 1500000000 becomes 1500000000000.
            long ts = entity.getEndTime() * 1000L;
            Date date = new Date(ts);
            dueTimeText.setText(DateFormats.chineseMonthDayTimeFormat.format(date) + "截止");
            dueTimeText.setVisibility(View.VISIBLE);
            groupNameText.setText(entity.getGroupName());
            groupNameText.setVisibility(View.VISIBLE);
            homeworkDataManager.showDifficultyIcon
                    (entity.getDifficulty(),difficultyIcon);
        }
    }

    @Override
    public ClassEntity getCurrentClass() {
        // Has no bounds check, unlike getClassEntity, so classIndex must lie within classList.
        return classList.get(getStatus());
    }

    @Override
    public Map<Integer, List<HomeworkEntity>> getHomeworkMap() {
        return homeworkMap;
    }

    @Override
    public BaseFragmentActivity getBaseActivity() {
        return myGetActivity();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel_btn: //取消选择班级
                dismissClassPopup();
                // Cancel reverts the staged choice to the committed one; close_pop_window below
                // only dismisses the popup, leaving any staged choice in place for a later ok.
                pendingHomeworkIndex = homeworkIndex;
                pendingClassIndex = classIndex;
                break;
            case R.id.close_pop_window: //取消选择班级
                dismissClassPopup();
                break;
            case R.id.close_window:
                dismissBriefingPopup();
                break;
            case R.id.ok_btn: //确认选择班级
                dismissClassPopup();
                if (currentTab == questionTab) {
                    // Confirming an unchanged choice does nothing. Otherwise the choice is
                    // committed and the class index stored in the app. The change-homework flag is
                    // set for any homework but the first, and loading is cleared so the detail is
                    // fetched again. The student-tab branch does the same.
                    if (homeworkIndex == pendingHomeworkIndex && classIndex == pendingClassIndex)
                        return;
                    homeworkIndex = pendingHomeworkIndex;
                    classIndex = pendingClassIndex;
                    myGetActivity().app.setClassIndex(classIndex);
                    if(homeworkIndex!=0)
                        myGetActivity().app.setChangeHomework(true);
                    loading = false;
                    loadCurrentHomework();
                } else if (currentTab == studentTab) {
                    if (homeworkIndex == pendingHomeworkIndex && classIndex == pendingClassIndex)
                        return;
                    homeworkIndex = pendingHomeworkIndex;
                    classIndex = pendingClassIndex;
                    myGetActivity().app.setClassIndex(classIndex);
                    if(homeworkIndex!=0)
                        myGetActivity().app.setChangeHomework(true);
                    loading = false;
                    loadCurrentHomework();
                }
                break;
            case R.id.question_btn: //题目统计
                // Switching tabs reloads through loadCurrentHomework, which sends a request only
                // if loading was cleared.
                if (currentTab != questionTab) {
                    currentTab = questionTab;
                    FragmentTransaction transaction = fragmentManager.beginTransaction();
                    switchTab(questionTab, transaction);
                    loadCurrentHomework();
                }

                break;
            case R.id.student_btn://学生统计
                if (currentTab != studentTab) {
                    currentTab = studentTab;
                    FragmentTransaction transaction = fragmentManager.beginTransaction();
                    switchTab(studentTab, transaction);
                    loadCurrentHomework();
                }

                break;
            case R.id.ll_check_select_class: //选择班级
                // The popup needs both classes and loaded homework. A second popup is not opened
                // while one is showing, and each opening builds a new popup as wide as bottomLine.
                if (classList == null || classList.size() <= 0) {
                    myGetActivity().showToast("您还没有创建班级");
                    return;
                }
                if (currentTab == questionTab) {
                    if (homeworkMap == null || homeworkMap.size() <= 0)
                        return;
                    if (classPopup != null) {
                        if (classPopup.isShowing()) {
                            return;
                        }
                    }
                    classPopup = homeworkDataManager.createClassPopup(bottomLine.getWidth(), this);
                    classPopup.showAtLocation(bottomLine, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                } else if (currentTab == studentTab) {
                    if (homeworkMap == null || homeworkMap.size() <= 0)
                        return;
                    if (classPopup != null) {
                        if (classPopup.isShowing()) {
                            return;
                        }
                    }
                    classPopup = homeworkDataManager.createClassPopup(bottomLine.getWidth(), this);
                    classPopup.showAtLocation(bottomLine, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                }
                break;
            case R.id.chart_msg_btn: //查看消息
                getMainActivity().openActivity(NewMsgListActivity.class);
                getMainActivity().refreshCountIndex(0);
                break;
            case R.id.import_briefing: //导出简报
                if(homeworkMap.size()>0) {
                    // The briefing popup is built on first use and reused afterwards.
                    if (briefingPopup == null)
                        briefingPopup = homeworkDataManager.createCustomPopup(getBaseActivity(), briefingView, bottomLine.getWidth());
                    briefingPopup.showAtLocation(bottomLine, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                }else{
                    myGetActivity().showToast("暂无可导出的数据");
                }
                break;
            case R.id.this_homework:
                dismissBriefingPopup();
                // Scope codes 0 to 3 go with this homework, the last week, the last month and the
                // semester, as labelled in initListener.
                homeworkDataManager.requestTimeScopeReport(this,0);
                break;
            case R.id.week_homework:
                dismissBriefingPopup();
                homeworkDataManager.requestTimeScopeReport(this,1);
                break;
            case R.id.month_homework:
                dismissBriefingPopup();
                homeworkDataManager.requestTimeScopeReport(this,2);
                break;
            case R.id.semester_homework:
                dismissBriefingPopup();
                homeworkDataManager.requestTimeScopeReport(this,3);
                break;
        }
    }

    public MainActivity getMainActivity() {
        return (MainActivity) getActivity();
    }

    /**
     * Builds the non-view state: child fragment manager, presenter, both tab fragments and the
     * empty homework map. briefingView is inflated here because initView looks up the briefing
     * option views inside it.
     */
    @Override
    protected void initInstance() {
        classList = new ArrayList<ClassEntity>();
        fragmentManager = getChildFragmentManager();
        transaction = fragmentManager.beginTransaction();
        homeworkDataManager = new HomeworkPresenter(this);
        //作业内容详情碎片
        questionFragment = new CheckQuestionFragment();
        //学生信息
        studentFragment = new CheckStudentFragment();
        tabFragments = new BaseFragment[2];
        tabFragments[0] = studentFragment;
        tabFragments[1] = questionFragment;
        //初始化作业集合
        homeworkMap = new LinkedHashMap<Integer, List<HomeworkEntity>>();
        //初始化简报弹窗
        briefingView = View.inflate(getBaseActivity(), R.layout.export_briefing_layout, null);
    }

    /**
     * Every listener here is this fragment's onClick; the five briefing options live inside
     * briefingView, not the fragment layout.
     */
    @Override
    protected void initListener() {
        //题目统计
        questionButton.setOnClickListener(this);
        //学生统计
        studentButton.setOnClickListener(this);
        //选择班级
        classSelectLayout.setOnClickListener(this);
        //我的消息
        chartMsgButton.setOnClickListener(this);
        //刷新
        swipeRefresh.setOnRefreshListener(this);
        //关闭选项
        closeWindowView.setOnClickListener(this);
        //本次作业
        thisHomeworkView.setOnClickListener(this);
        //近一周
        weekHomeworkView.setOnClickListener(this);
        //近一月
        monthHomeworkView.setOnClickListener(this);
        //学期
        semesterHomeworkView.setOnClickListener(this);

    }

    @Override
    protected void initView(View view) {
        questionButton = (Button) getViewById(view, R.id.question_btn);
        studentButton = (Button) getViewById(view, R.id.student_btn);
        homeworkNameText = (TextView) getViewById(view, R.id.check_homework_name);
        classNameText = (TextView) getViewById(view, R.id.check_class_name);
        classSelectLayout = (LinearLayout) getViewById(view, R.id.ll_check_select_class);
        bottomLine = getViewById(view, R.id.bottom_line);
        swipeRefresh = (SwipeRefreshLayout) getViewById(view, R.id.check_swipe);
        chartMsgButton = (LinearLayout) getViewById(view, R.id.chart_msg_btn);
        chartMsgIcon = (ImageView) getViewById(view, R.id.chart_msg_ico);

        // These lookups need briefingView to have been inflated in initInstance beforehand.
        closeWindowView = briefingView.findViewById(R.id.close_window);
        thisHomeworkView = briefingView.findViewById(R.id.this_homework);
        weekHomeworkView = briefingView.findViewById(R.id.week_homework);
        monthHomeworkView = briefingView.findViewById(R.id.month_homework);
        semesterHomeworkView = briefingView.findViewById(R.id.semester_homework);
    }

    @Override
    public void onRefresh() {
        // On a working network, loading is cleared and data reloaded; otherwise the spinner stops
        // after 1 s. The 3 s post runs in both cases as a fallback and does nothing if the spinner
        // has already stopped.
        if(homeworkDataManager.checkNetworkFragment(myGetActivity())) {
            loading = false;
            loadData();
        }else{
            handler.postDelayed(stopRefreshTask,1000);
        }
        handler.postDelayed(stopRefreshTask, 3000);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (myGetActivity() != null) {
            // On every visibility change, the class list is taken from the teacher user, replacing
            // any list parsed from a 1012 reply, and the title is redrawn; only becoming visible
            // triggers refreshIfNeeded.
            classList = myGetActivity().app.getTeacherUser().getMyClass();
            updateTitleBar();
        }
        if (!hidden) {
            refreshIfNeeded();
        }
    }

    /**
     * 更新标题栏，课程名称以及作业名称
     */
    public void updateTitleBar(){
        // Posted through runOnUiThread so callers off the main thread can use it. If the class or
        // homework cannot be found, the title falls back to the class name alone, or to empty text
        // when the class is missing too.
        myGetActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try{
                    HomeworkEntity entity = getHomeworkEntity(
                            getClassEntity(classIndex).getClassID(), homeworkIndex);
                    homeworkNameText.setText(homeworkDataManager.
                            getSubjectName(entity.getClassEntity().getSubjectID()));
                    classNameText.setText(entity.getClassEntity().getClassName() + " "+entity.getHomeworkName());
                }catch (Exception e){
                    printLog(CheckHomeworkFragment.this.getClass(),"error_1",e);
                    if (classNameText!=null){
                        if(getClassEntity(classIndex)!=null){
                            classNameText.setText(getClassEntity(classIndex).getClassName());
                        }else
                            classNameText.setText("");
                    }

                }

            }
        });

    }

    @Override
    protected void setView() {
        super.setView();
        // Both children are added in the transaction from initInstance, and switchTab commits it
        // with currentTab shown.
        tabButtons = new Button[2];
        tabButtons[0] = studentButton;
        tabButtons[1] = questionButton;
        transaction.add(R.id.check_content, questionFragment, "question");
        transaction.add(R.id.check_content, studentFragment, "student");
        switchTab(currentTab, transaction);
        swipeRefresh.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light);
    }

    /**
     * 返回当前班级索引
     */
    @Override
    public int getStatus() {
        return classIndex;
    }

    @Override
    public HomeworkEntity getCurrentHomework() {
        return getHomeworkEntity(getCurrentClass().getClassID(), getTabIndex());
    }

    @Override
    public void resultBack(Object... obj) {
        try{
            // obj[0] is the result code and obj[1] the response text; a failed cast or any failure
            // in the handlers below is logged and dropped.
            int result = (int) obj[0];
            String msg = (String) obj[1];
            switch (result) {
                case 1012://班级列表
                    classList = homeworkDataManager.parseClassList(msg, myGetActivity());
                    // An empty class list ends the chain here: the title is reset, the spinner and
                    // progress dialog are stopped, and the no-data toast is shown.
                    if (classList != null && classList.size() > 0) {
                        //加载作业
                        requestHomeworks();
                    } else {
                        updateTitleBar();
                        handler.post(stopRefreshTask);
                        myGetActivity().dismissProgress();
                        myGetActivity().showToast("暂无数据");
                    }
                    break;
                case 1014://请求作业列表
                    // Fills homeworkMap for the known classes, then turns a pending restore id
                    // into its index within the current class before that homework is loaded.
                    homeworkDataManager.
                            parseHomeworkList(msg, homeworkMap, classList, myGetActivity());
                    if (restoreHomeworkId!=0){
                        // restoreHomeworkId is cleared once applied, so only the first
                        // homework-list response after a restore uses it.
                        homeworkIndex=homeworkDataManager.findHomeworkIndex(getClassEntity(classIndex).getClassID(),restoreHomeworkId);
                        restoreHomeworkId=0;
                    }
                    loadCurrentHomework();
                    break;
                case 1015:
                    homeworkDetail = homeworkDataManager.parseHomeworkDetail(msg, myGetActivity());
                    // If the detail cannot be parsed, both children are cleared.
                    if (homeworkDetail != null) {
                        refreshHomeworkDetail();
                    } else {
                        questionFragment.loadHomeworkDetail(null);
                        studentFragment.setHomeworkData(null);
                    }
                    break;
                case 1050:
                    myGetActivity().dismissProgress();
                    // Export result: the progress dialog is hidden and a success or failure toast
                    // is shown.
                    if(homeworkDataManager.isResultSuccessful(msg)){
                        String text=getBaseActivity().getString(R.string.export_briefing_success);
                        myGetActivity().showToast(text);
                    }else{
                        String text=getBaseActivity().getString(R.string.export_briefing_fail);
                        myGetActivity().showToast(text);
                    }
                    break;

            }
        }catch (Exception e){
            printLog(getClass(),"error_4",e);
        }


    }

}
