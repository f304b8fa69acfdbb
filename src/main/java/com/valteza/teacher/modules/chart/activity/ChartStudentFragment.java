/*
 * Shows a teacher's students grouped by proficiency for one class and knowledge level over a
 * chosen time span. It lives inside a parent ChartFragment, which holds the committed class and
 * level positions. refreshData and the popup's OK button ask ClassAnalysisPresenter to load
 * statistics. resultBack then parses the reply into analysisList, one entry per time span.
 * classifyStudents takes the entry for timeScopeIndex and splits its students into the map given
 * to the list adapter. The time-span buttons only regroup the list already loaded, while the wheel
 * popup edits pending class and level positions that reach the parent only on OK.
 */
package com.valteza.teacher.modules.chart.activity;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.valteza.teacher.R;
import com.valteza.teacher.answer.adapter.StudentAnswerDetailsAdapter;
import com.valteza.teacher.feedback.presenter.ClassAnalysisPresenter;
import com.valteza.teacher.knowledge.view.AnalysisView;
import com.valteza.teacher.base.BaseFragment;
import com.valteza.teacher.base.BaseFragmentActivity;
import com.valteza.teacher.entity.ClassEntity;
import com.valteza.teacher.entity.ClassStudentsAnalysis;
import com.valteza.teacher.entity.NewStudentKnowledgeEntity;
import com.valteza.teacher.util.DateFormats;
import com.valteza.teacher.utils.WheelView.Wheel3DView;
import com.valteza.teacher.utils.WheelView.WheelView;
import com.valteza.teacher.utils.WheelView.OnWheelChangedListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as its own click, wheel, touch and pull-to-refresh listener, and as the AnalysisView the
 * presenter reports back to through resultBack, getEmptyText, getEmptyImage and getListView.
 */
public class ChartStudentFragment extends BaseFragment implements View.OnClickListener,
        OnWheelChangedListener, View.OnTouchListener,
        PullToRefreshBase.OnRefreshListener2<ListView>, AnalysisView {


    private RadioGroup monthRadioGroup; //时间周期
    private RelativeLayout knowledgeArrow;//筛选指示箭头

    //筛选面板
    private View popView;
    private PopupWindow popupWindow;
    private Wheel3DView classWheel;
    private Wheel3DView knowledgeWheel;
    private Button cancelButton;
    private Button okButton;
    private View closePopView;
    private View showPopAnchor;

    /**
     * Parsed statistics, one ClassStudentsAnalysis per time span; the button handlers read index 0
     * for two weeks, 1 for one month, 2 for half a semester and 3 for the whole semester.
     */
    private List<ClassStudentsAnalysis> analysisList;//分析数据
    /**
     * Pending class position from the class wheel; it is pushed to the parent only when OK is
     * pressed and it differs from the parent's index.
     */
    private int classIndex = 0;//班级数据位置
    /**
     * Pending knowledge level position; it starts at 2 and refreshData resets it to 2, while the
     * committed level is always read from the parent.
     */
    private int levelIndex = 2;//知识目标位置
    /**
     * Which analysisList entry is shown; it is kept across reloads, so resultBack regroups for the
     * same span.
     */
    private int timeScopeIndex = 0;//时间范围索引

    private List<String> levelNames;//知识名称列表
    private TextView classNameText;
    private TextView knowledgeLevelText;


    private PullToRefreshListView listView;
    /**
     * Keys are "is_best", "is_ordinary" and "is_weak"; this instance is the one handed to the
     * adapter in initInstance and is only cleared and refilled, never replaced.
     */
    private Map<String, List<NewStudentKnowledgeEntity>> groupedStudents;//分组后的学生知识信息
    private StudentAnswerDetailsAdapter adapter;
    private View twoWeekBtn;
    private View oneMonthBtn;
    private View halfSemesterBtn;
    private View allSemesterBtn;
    private View emptyListView;
    private TextView emptyText;
    private ImageView emptyIcon;


    private ClassAnalysisPresenter presenter;
    private Handler uiHandler;
    /**
     * Ends the pull-to-refresh spinner only if one is running, so it can be posted both after
     * grouping and as a delayed fallback from refreshData.
     */
    private Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            if (listView != null && listView.isRefreshing()) {
                listView.onRefreshComplete();
            }
        }
    };

    /**
     * Gives the presenter the host activity, as AnalysisView requires.
     */
    @Override
    public BaseFragmentActivity getContext() {
        return myGetActivity();
    }

    private void dismissPopup() {
        if (popupWindow != null && popupWindow.isShowing())
            popupWindow.dismiss();

    }

    /**
     * The committed knowledge level lives in the parent; callers add 1 before sending it to the
     * presenter or the detail screen, so position 0 is sent as level 1.
     */
    private int getKnowledgeLevelIndex() {
        return getChartFragment().getRangeIndex();
    }

    /**
     * Assumes this fragment is always nested in a ChartFragment; the cast fails otherwise.
     */
    private ChartFragment getChartFragment() {
        return (ChartFragment) getParentFragment();
    }

    private int getClassIndex() {
        return getChartFragment().getClassIndex();
    }


    //显示筛选面板
    public void showPopup() {
        // The popup opens only when the teacher has at least one class; otherwise a toast says no
        // class has been created yet.
        if (presenter.getApp().getTeacherUser().getMyClass() != null &&
                presenter.getApp().getTeacherUser().getMyClass().size() > 0) {
            // The wheels are positioned from the parent's committed indices, and the anchor's
            // width is passed along with popView.
            popupWindow = presenter.createLevelPopup(myGetActivity(),
                    getClassIndex(), classWheel,
                    getKnowledgeLevelIndex(), knowledgeWheel,
                    popView, showPopAnchor.getWidth());

            popupWindow.showAtLocation(showPopAnchor, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        } else {
            myGetActivity().showToast("您还未创建班级");
        }
    }

    @Override
    public void initData() {

    }

    /**
     * Reloads statistics for the parent's current class and level, resetting the pending wheel
     * state first: classIndex takes the parent's value and levelIndex goes back to 2.
     */
    public void refreshData() {
        try {
            classIndex = getClassIndex();
            levelIndex = 2;

            presenter.fillClassWheel(classWheel, getClassIndex());
            presenter.fillLevelWheel(knowledgeWheel, getKnowledgeLevelIndex());
            classWheel.setVisibleItems(6);
            knowledgeWheel.setVisibleItems(6);
            updateTitles();//更新班级范围文本
            if (presenter.getApp().getTeacherUser().getMyClass() != null && presenter.getApp().getTeacherUser().getMyClass().size() > 0) {

                // The class ID comes from the class wheel's current position, which fillClassWheel
                // has just set from the parent's index.
                int classID = presenter.getApp().getTeacherUser().getMyClass().get(classWheel.getCurrentIndex()).getClassID();
                presenter.loadKnowledgeStats(myGetActivity(), classID, getKnowledgeLevelIndex() + 1, this);
            } else {
                // With no classes, no request is made; the groups are emptied and the empty state
                // is shown instead.
                groupedStudents.clear();
                adapter.refresh();
                presenter.showEmptyState();
            }
        } catch (Exception e) {
            // Failures are only logged; the spinner is still stopped by the delayed runnable
            // below.
            printLog(getClass(), "error_2", e);
        }
        // Fallback that stops the spinner after 3.5 seconds even if no result arrives or the steps
        // above threw.
        uiHandler.postDelayed(refreshRunnable, 3500);
    }


    @Override
    protected int getResouId() {
        return R.layout.chart_student_fragment_layout;
    }

    @Override
    protected void initInstance() {
        // The Handler is bound to the looper of the thread running initInstance, and it is used to
        // post refreshRunnable.
        uiHandler = new Handler();

        // popView must be inflated here, because initView looks up the wheels, buttons and close
        // view inside it.
        popView = View.inflate(myGetActivity(), R.layout.chart_student_pop, null);
        presenter = new ClassAnalysisPresenter(this);

        analysisList = new ArrayList<>();
        levelNames = presenter.getLevelNames();//知识范围文本

        groupedStudents = new LinkedHashMap<>();//按照掌握程度分组
        adapter = new StudentAnswerDetailsAdapter(myGetActivity(), groupedStudents, this, this);
    }

    @Override
    protected void initListener() {

        //时间范围
        twoWeekBtn.setOnClickListener(this);
        oneMonthBtn.setOnClickListener(this);
        allSemesterBtn.setOnClickListener(this);
        halfSemesterBtn.setOnClickListener(this);

        knowledgeArrow.setOnClickListener(this);
        classWheel.setOnWheelChangedListener(this);
        knowledgeWheel.setOnWheelChangedListener(this);
        okButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        closePopView.setOnClickListener(this);
        listView.setAdapter(adapter);
        listView.setOnRefreshListener(this);

    }

    @Override
    protected void initView(View view) {
        classNameText = getViewById(view, R.id.chart_knowledge_text1);
        knowledgeLevelText = getViewById(view, R.id.chart_knowledge_text2);
        knowledgeArrow = getViewById(view, R.id.chart_knowledge_arrow);
        showPopAnchor = getViewById(view, R.id.chart_student_show_pop);
        monthRadioGroup = getViewById(view, R.id.chart_month_rg);
        // These popup views come from popView rather than from the fragment layout passed to
        // initView.
        classWheel = (Wheel3DView) popView.findViewById(R.id.chart_student_class_selected);
        knowledgeWheel = (Wheel3DView) popView.findViewById(R.id.chart_student_knowledge_selected);
        okButton = (Button) popView.findViewById(R.id.chart_student_ok_btn);
        cancelButton = (Button) popView.findViewById(R.id.chart_student_cancel_btn);
        listView = getViewById(view, R.id.chart_student_list);
        emptyText = getViewById(view, R.id.empty_tv);
        emptyIcon = getViewById(view, R.id.empty_ico);
        twoWeekBtn = getViewById(view, R.id.two_week_btn);
        oneMonthBtn = getViewById(view, R.id.one_month_btn);
        emptyListView = getViewById(view, R.id.empty_list_view);
        halfSemesterBtn = getViewById(view, R.id.half_semester_btn);
        allSemesterBtn = getViewById(view, R.id.all_semester_btn);
        closePopView = popView.findViewById(R.id.close_pop_window);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Student rows use this id, and the clicked view's tag carries the
            // NewStudentKnowledgeEntity for the detail screen.
            case R.id.waveview://点击某个学生
                NewStudentKnowledgeEntity studentKnowledgeEntity = (NewStudentKnowledgeEntity) v.getTag();
                // Uses the parent's committed class rather than the pending wheel value, and the
                // timeScope string of the span being shown.
                int classID = presenter.getApp().getTeacherUser().getMyClass().get(getClassIndex()).getClassID();
                Bundle mBundle = new Bundle();
                mBundle.putInt("knowledgeLevel", getKnowledgeLevelIndex() + 1);
                mBundle.putInt("classID", classID);
                mBundle.putString("timeScope", analysisList.get(timeScopeIndex).getTimeScope());
                mBundle.putSerializable("NewStudentKnowledgeEntity", studentKnowledgeEntity);
                getChartFragment().getMainActivity().openActivityWithBundle(ShowStudentKnowledgeActivity.class, mBundle);
                break;
            case R.id.two_week_btn://时间范围，两周
                // Each time button returns early when its span is already shown; otherwise it
                // regroups the loaded list without a new request.
                if (timeScopeIndex == 0)
                    return;
                timeScopeIndex = 0;
                classifyStudents(analysisList, 0);
                break;
            case R.id.one_month_btn://时间范围，一个月
                if (timeScopeIndex == 1)
                    return;
                timeScopeIndex = 1;
                classifyStudents(analysisList, 1);
                break;
            case R.id.half_semester_btn://时间范围 半学期
                if (timeScopeIndex == 2)
                    return;
                timeScopeIndex = 2;
                classifyStudents(analysisList, 2);
                break;
            case R.id.all_semester_btn://时间范围 学期
                if (timeScopeIndex == 3)
                    return;
                timeScopeIndex = 3;
                classifyStudents(analysisList, 3);
                break;
            case R.id.chart_knowledge_arrow:
                showPopup();
                break;
            case R.id.chart_student_ok_btn:
                dismissPopup();
                // Applies the wheel choice only if it differs from the parent's. The class and
                // level used afterwards are read back from the parent after selectClass. The title
                // is the class's string form followed by its subject name.
                if (classIndex != getClassIndex() || levelIndex != getKnowledgeLevelIndex()) {
                    getChartFragment().selectClass(classIndex, levelIndex);
                    ClassEntity classEntity = presenter.getApp().getTeacherUser().getMyClass().get(getClassIndex());
                    String subject = presenter.getSubjectName(classEntity.getSubjectID());
                    getChartFragment().setTitle(classEntity + subject);
                    presenter.loadKnowledgeStats(myGetActivity(), classEntity.getClassID(), getKnowledgeLevelIndex() + 1, this);
                }
                break;
            case R.id.chart_student_cancel_btn:
                // Cancel moves the wheels back to the parent's committed positions, discarding any
                // wheel movement.
                presenter.fillClassWheel(classWheel, getClassIndex());
                presenter.fillLevelWheel(knowledgeWheel, getKnowledgeLevelIndex());
                dismissPopup();
                break;
            case R.id.close_pop_window:
                dismissPopup();
                break;
            default:
                break;
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Titles are refreshed when the fragment becomes visible again, since the parent's class
        // or level may have changed while it was hidden.
        if (!hidden) {
            updateTitles();
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                break;
            case MotionEvent.ACTION_MOVE:
                break;
            case MotionEvent.ACTION_UP:
                break;
            default:
                break;
        }
        // Returning false leaves the touch unconsumed, so the touched view still handles it.
        return false;
    }

    /**
     * Left empty because setView puts the list in PULL_FROM_START mode, so only the pull-down
     * callback is used.
     */
    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Stamps the loading header with the current time before reloading.
        String last_time = DateFormats.chineseMonthDayTimeFormat.format(new Date());
        refreshView.getLoadingLayoutProxy().setLastUpdatedLabel("上次刷新:" + last_time);
        refreshData();
    }


    @Override
    public void resultBack(Object... result) {
        // result[0] is the request code and result[1] the JSON reply; codes 2010 and 2004 are
        // handled the same way.
        int code = (int) result[0];
        String json = (String) result[1];
        switch (code) {
            case 2010:
                analysisList.clear();
                // Parsing runs on the calling thread, while the grouping that touches views is
                // posted to the UI thread; with no activity attached, the list is updated but not
                // regrouped.
                analysisList.addAll(presenter.parseClassStudents(json, myGetActivity()));
                //回调返回的结果
                if (myGetActivity() != null) {
                    myGetActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            classifyStudents(analysisList, timeScopeIndex);//学生信息分组
                        }
                    });
                }
                break;
            case 2004:
                analysisList.clear();
                analysisList.addAll(presenter.parseClassStudents(json, myGetActivity()));
                //回调返回的结果
                if (myGetActivity() != null) {
                    myGetActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            classifyStudents(analysisList, timeScopeIndex);//学生信息分组
                        }
                    });
                }
                break;
        }
        // Progress is dismissed for every code, including ones not handled above.
        if (myGetActivity() != null) {
            myGetActivity().dismissProgress();
        }
    }

    /**
     * 根据index获得信息对象再拆分为三组 学生：正常，优秀，落后
     */
    public void classifyStudents(List<ClassStudentsAnalysis> dataList, int index) {


        // Clearing first means a missing entry leaves the list empty rather than still showing the
        // previous span's students.
        groupedStudents.clear();
        try {
            // For example, with only two entries loaded, index 3 fails this check and the empty
            // state is shown.
            if (dataList != null && dataList.size() > index) {

                ClassStudentsAnalysis classStudentsAnalysis = dataList.get(index);
                // Sorted in place by the entity's natural order, so each group keeps that order.
                // Because the map is a LinkedHashMap, groups appear in the order their first
                // member is met.
                Collections.sort(classStudentsAnalysis.getStudentAnalisisDataList());

                for (NewStudentKnowledgeEntity studentKnowledgeEntity : classStudentsAnalysis.getStudentAnalisisDataList()) {
                    // A proficiency of 0.795 or above is best, 0.6049 or below is weak, and
                    // anything between is ordinary. For example, 0.80 is best, 0.70 and 0.605 are
                    // ordinary, and 0.60 is weak. A key is created only when a student falls into
                    // it.
                    if (studentKnowledgeEntity.getProficiency() >= 0.795) {//掌握程度优秀
                        if (!groupedStudents.containsKey("is_best"))
                            groupedStudents.put("is_best", new ArrayList<NewStudentKnowledgeEntity>());
                        groupedStudents.get("is_best").add(studentKnowledgeEntity);

                    } else if (studentKnowledgeEntity.getProficiency() <= 0.6049) {//掌握程度落后
                        if (!groupedStudents.containsKey("is_weak"))
                            groupedStudents.put("is_weak", new ArrayList<NewStudentKnowledgeEntity>());
                        groupedStudents.get("is_weak").add(studentKnowledgeEntity);
                    } else {
                        if (!groupedStudents.containsKey("is_ordinary"))
                            groupedStudents.put("is_ordinary", new ArrayList<NewStudentKnowledgeEntity>());
                        groupedStudents.get("is_ordinary").add(studentKnowledgeEntity);
                    }
                }
            } else {//请求返回的分析数据为空
                presenter.showEmptyState();
            }
        } catch (Exception e) {
            // Any exception during grouping is only logged, and the spinner and adapter are still
            // refreshed below.
            printLog(this.getClass(), "error_1", e);
        }
        uiHandler.post(refreshRunnable);
        adapter.refresh();
    }

    @Override
    public TextView getEmptyText() {
        return emptyText;
    }

    @Override
    public ImageView getEmptyImage() {
        return emptyIcon;
    }

    /**
     * The class name is set only when the parent's class index is inside the class list. The level
     * text is always set, so the parent's range index must be a valid position in levelNames.
     */
    public void updateTitles() {
        if (presenter.getApp().getTeacherUser().getMyClass() != null &&
                presenter.getApp().getTeacherUser().getMyClass().size() > getClassIndex() &&
                getClassIndex() >= 0) {
            ClassEntity classEntity = presenter.getApp().getTeacherUser().getMyClass().get(getClassIndex());
            classNameText.setText(classEntity.toString());
        }
        knowledgeLevelText.setText(levelNames.get(getKnowledgeLevelIndex()));
    }

    @Override
    public void setData(Object... data) {
        // Only operator code 5000 is handled; data[1] is a span code such as "2W", "1M", "2M" or
        // "4M", compared case-insensitively.
        int operatorCode = (int) data[0];
        switch (operatorCode) {
            case 5000:
                String mStr = (String) data[1];
                if (!TextUtils.isEmpty(mStr)) {
                    updateTitles();
                    if (mStr.equalsIgnoreCase("2W")) {
                        // Checks the radio button and calls the matching onClick branch, so the
                        // same early return and regrouping apply; empty or unknown codes change
                        // nothing.
                        monthRadioGroup.check(R.id.two_week_btn);
                        onClick(twoWeekBtn);
                    } else if (mStr.equalsIgnoreCase("1M")) {
                        monthRadioGroup.check(R.id.one_month_btn);
                        onClick(oneMonthBtn);
                    } else if (mStr.equalsIgnoreCase("2M")) {
                        monthRadioGroup.check(R.id.half_semester_btn);
                        onClick(halfSemesterBtn);
                    } else if (mStr.equalsIgnoreCase("4M")) {
                        monthRadioGroup.check(R.id.all_semester_btn);
                        onClick(allSemesterBtn);
                    }
                }
                break;
        }
    }

    @Override
    public void setView() {
        super.setView();

        // Starts on the two-week span, matching timeScopeIndex's initial 0, and hides the
        // knowledge wheel in the popup.
        monthRadioGroup.check(R.id.two_week_btn);
        knowledgeWheel.setVisibility(View.GONE);
        updateTitles();

        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        listView.setEmptyView(emptyListView);
    }

    @Override
    public PullToRefreshListView getListView() {
        return listView;
    }

    @Override
    public void onWheelChanged(WheelView wheel, int oldValue, int newValue) {
        // Moving the class wheel records the pending class and refills the knowledge wheel from
        // position 0; neither wheel changes the parent until OK is pressed.
        if (wheel == classWheel) {
            presenter.fillLevelWheel(knowledgeWheel, 0);
            classIndex = newValue;
        } else if (wheel == knowledgeWheel) {
            levelIndex = newValue;
        }
    }
}
