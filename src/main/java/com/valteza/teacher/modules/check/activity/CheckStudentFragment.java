/*
 * Shows how students answered one homework: a pie chart of answer states and a list of students
 * grouped by those states. Data enters through setHomeworkData, where the presenter groups the
 * students into studentAnswerMap. The adapter reads that same map. Student names and details come
 * from a cache owned by the parent fragment, keyed by class ID. If that cache lacks the class, a
 * request is sent and resultBack finishes the display once the reply arrives. initInstance must
 * run before any data arrives, because it creates the map, the presenter and the adapter.
 */
package com.valteza.teacher.modules.check.activity;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.Highlight;
import com.valteza.teacher.R;
import com.valteza.teacher.base.BaseFragment;
import com.valteza.teacher.entity.HomeworkDetailData;
import com.valteza.teacher.entity.PieChartDataEntity;
import com.valteza.teacher.entity.StudentAnswerModel;
import com.valteza.teacher.entity.StudentEntity;
import com.valteza.teacher.adapter.QuestionDetailAdapter;
import com.valteza.teacher.adapter.StudentDetailAdapter;
import com.valteza.teacher.analysis.presenter.AnswerChartPresenter;
import com.valteza.teacher.callback.StudentAnswerView;
import com.valteza.teacher.widget.refresh.SwipeRefreshScrollListener;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Describe: 查看作业学生回答情况
 */

public class CheckStudentFragment extends BaseFragment implements QuestionDetailAdapter.OnDetailClickListener, StudentAnswerView, OnChartValueSelectedListener, View.OnTouchListener {

    /**
     * Stays null until setHomeworkData accepts a non-empty list, and resetView sets it back to
     * null; getStudentCount, onNothingSelected and onValueSelected read it without a null check.
     */
    private HomeworkDetailData homeworkDetail;

    /**
     * Keyed by answer state string; each value is a list indexed by position. The same instance is
     * handed to the adapter, so it must be cleared and filled in place, never replaced.
     */
    private Map<String, List<StudentAnswerModel>> studentAnswerMap;

    private AnswerChartPresenter chartHelper;

    private StudentDetailAdapter answerAdapter;

    private TextView briefingText,
            groupStudentText,
            endTimeText;

    private ImageView diffIcon;

    private PieChart pieChart;

    private ListView answerListView;

    /**
     * Kept in a field so onTouch can reattach the same listener after a gesture ends.
     */
    private SwipeRefreshScrollListener scrollController;

    @Override
    protected int getResouId() {
        return R.layout.check_student_fragment_layout;
    }

    /**
     * Posted to the UI thread because it changes views. Clearing the shared map before refresh is
     * what empties the list. An exception is only logged, so the steps before it stay applied and
     * the rest are skipped.
     */
    private void resetView() {
        myGetActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    homeworkDetail = null;
                    pieChart.setVisibility(View.INVISIBLE);
                    studentAnswerMap.clear();
                    answerAdapter.refresh();
                    myGetActivity().dismissProgress();
                    endTimeText.setVisibility(View.GONE);
                    diffIcon.setVisibility(View.GONE);
                    briefingText.setVisibility(View.INVISIBLE);
                } catch (Exception e) {
                    printLog(getClass(), "error_1", e);
                }
            }
        });
    }

    /**
     * The keys and the type value are what ShowUserAnswerActivity reads to show the unchecked
     * answers for this class and homework.
     */
    private void showNoCheckAnswers() {
        Bundle bundle = new Bundle();
        bundle.putInt("ClassID", homeworkDetail.getClassID());
        bundle.putInt("HomeworkID", homeworkDetail.getHomeworkID());
        bundle.putSerializable("StudentAllAnswerDetails", (Serializable) homeworkDetail.getNoCheckUserQuestion());
        bundle.putInt("Type", 5);
        myGetActivity().openActivityWithBundle(ShowUserAnswerActivity.class, bundle);
    }

    /**
     * The chart, the briefing text and the parent's header update happen only when the presenter
     * builds at least one entity; otherwise they keep their current state.
     */
    private void showChart() {
        myGetActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                List<PieChartDataEntity> entityList = chartHelper.buildChartEntities();
                if (entityList != null && entityList.size() > 0) {
                    pieChart.setVisibility(View.VISIBLE);
                    briefingText.setVisibility(View.VISIBLE);
                    chartHelper.setupChart(pieChart, entityList, CheckStudentFragment.this);
                    getCheckHomeworkFragment().updateHomeworkHeader(endTimeText,groupStudentText,diffIcon);
                }
            }
        });
    }

    @Override
    public Map<String, List<StudentAnswerModel>> getStudentAnswerMap() {
        return studentAnswerMap;
    }

    public CheckHomeworkFragment getCheckHomeworkFragment() {
        return (CheckHomeworkFragment) getParentFragment();
    }

    /**
     * Null data or an empty answer list resets the view. Otherwise handleStudentList runs before
     * the student items are grouped by state and classified into studentAnswerMap. For example, if
     * class 12 is not yet in the parent's cache, a request is sent and resultBack draws the chart.
     * If it is cached, the chart and list are shown at once and the progress dialog is dismissed.
     */
    public void setHomeworkData(HomeworkDetailData homeworkDetail) {
        try {
            if (homeworkDetail != null && homeworkDetail.getStudentAnswerMetaList().size() > 0) {
                this.homeworkDetail = homeworkDetail;
                homeworkDetail.handleStudentList();

                Map<Integer, List<StudentAnswerModel>> stateMap = chartHelper.groupByShowState(this.homeworkDetail.getStudentItems());
                chartHelper.classifyByState(stateMap, homeworkDetail.getWeight(), myGetActivity(), studentAnswerMap);

                if (!getCheckHomeworkFragment().getStudentMap().containsKey(this.homeworkDetail.getClassID())) {
                    chartHelper.requestClassStudents(myGetActivity(), this.homeworkDetail.getClassID(), this);
                } else {
                    showChart();
                    refreshAdapter();
                    myGetActivity().dismissProgress();
                }
            } else {
                resetView();
            }
        } catch (Exception e) {
            resetView();
            printLog(getClass(), "error_2", e);
        }
    }

    /**
     * The null check covers calls made before initInstance has created the adapter.
     */
    public void refreshAdapter() {
        if (answerAdapter != null) {
            myGetActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    answerAdapter.refresh();
                }
            });
        }
    }

    /**
     * Creates the map before the adapter, because the adapter is given this exact map instance.
     */
    @Override
    protected void initInstance() {
        studentAnswerMap = new LinkedHashMap<>();
        chartHelper = new AnswerChartPresenter(this);
        answerAdapter = new StudentDetailAdapter(getActivity(), studentAnswerMap, this, this);
    }

    @Override
    protected void initListener() {
        // Briefing clicks are handled by the parent, and list scrolling is tied to the parent's
        // SwipeRefreshLayout.
        briefingText.setOnClickListener(getCheckHomeworkFragment());
        scrollController = new SwipeRefreshScrollListener(getCheckHomeworkFragment().getSwipeRefreshLayout());
        answerListView.setOnScrollListener(scrollController);
    }

    @Override
    protected void initView(View view) {
        diffIcon = (ImageView) getViewById(view, R.id.diff_ico);
        endTimeText = (TextView) getViewById(view, R.id.endtime_tv);
        briefingText = (TextView) getViewById(view, R.id.import_briefing);
        pieChart = (PieChart) getViewById(view, R.id.student_answer_chart);
        answerListView = (ListView) getViewById(view, R.id.student_answer_details);
        groupStudentText = (TextView) getViewById(view, R.id.group_student_tv);
    }

    @Override
    public void initData() {

    }

    @Override
    public int getStudentCount() {
        return homeworkDetail.getStudentItems().size();
    }

    /**
     * A two-level lookup, class ID then student ID, in the parent's cache. Returns null when
     * either level is missing. Any exception, such as one from homeworkDetail being null, is
     * logged and also gives null.
     */
    @Override
    public StudentEntity getStudent(int studentID) {
        try {
            if (getCheckHomeworkFragment().getStudentMap().containsKey(homeworkDetail.getClassID())
                    && getCheckHomeworkFragment().getStudentMap().get(homeworkDetail.getClassID()).containsKey(studentID)) {
                return getCheckHomeworkFragment().getStudentMap().get(homeworkDetail.getClassID()).get(studentID);
            }
        } catch (Exception e) {
            printLog(getClass(), "error_2", e);
        }
        return null;
    }

    @Override
    protected void setView() {
        super.setView();
        // The adapter is attached only after the base setup has run.
        answerListView.setAdapter(answerAdapter);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // The parent's title bar is refreshed each time this fragment becomes visible again.
        if (!hidden) {
            getCheckHomeworkFragment().updateTitleBar();
        }
    }



    /**
     * Tapping outside a slice and selecting a slice do the same thing: they open the unchecked
     * answers, but only when that list is non-empty.
     */
    @Override
    public void onNothingSelected() {
        if (homeworkDetail.getNoCheckUserQuestion().size() > 0) {
            showNoCheckAnswers();
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // ACTION_DOWN falls through to ACTION_MOVE, so both disable the parent's swipe refresh. UP
        // and CANCEL reattach the scroll listener. Returning false lets the touched view still
        // handle the event.
        int eventAction = event.getAction();
        switch (eventAction) {
            case MotionEvent.ACTION_DOWN:

            case MotionEvent.ACTION_MOVE:
                getCheckHomeworkFragment().getSwipeRefreshLayout().setEnabled(false);
                break;
            case MotionEvent.ACTION_UP:
                answerListView.setOnScrollListener(scrollController);
                break;
            case MotionEvent.ACTION_CANCEL:
                answerListView.setOnScrollListener(scrollController);
            default:
                break;
        }
        return false;
    }


    @Override
    public void onValueSelected(Entry e, int dataSetIndex, Highlight h) {
        if (homeworkDetail.getNoCheckUserQuestion().size() > 0) {
            showNoCheckAnswers();
        }
    }

    /**
     * The two not-submitted states have no answers to show, so taps on them do nothing. userID is
     * used as a list position, not a lookup key: for state "no_corr" and userID 2, the third model
     * in that state's list is sent with type 3. Any other state sends type 2.
     */
    @Override
    public void onDetailClick(final String state, int userID) {
        if (!state.equals("no_submit") && !state.equals("not_submit")) {
            Bundle bundle = new Bundle();
            bundle.putInt("ClassID", homeworkDetail.getClassID());
            bundle.putInt("HomeworkID", homeworkDetail.getHomeworkID());
            if (state.equals("no_corr") || state.equals("is_timeout")) {
                bundle.putSerializable("StudentNoCheckAnswer", studentAnswerMap.get(state).get(userID));
                bundle.putInt("Type", 3);
            } else {

                bundle.putSerializable("StudentAnswerDetails", studentAnswerMap.get(state).get(userID));
                bundle.putInt("Type", 2);
            }
            myGetActivity().openActivityWithBundle(ShowUserAnswerActivity.class, bundle);
        }
    }

    @Override
    public void resultBack(Object... obj) {
        // obj[0] holds the request code and obj[1] the response text; other request codes are
        // ignored.
        int requestCode = (int) obj[0];
        String result = (String) obj[1];
        // response to the class student list request
        if (requestCode == 1016) {
            // Caching the parsed map under the class ID means later data for the same class skips
            // the request, and getStudent can resolve students.
            Map<Integer, StudentEntity> studentMap = chartHelper.parseStudentMap(result, myGetActivity());
            getCheckHomeworkFragment().getStudentMap().put(homeworkDetail.getClassID(), studentMap);
            showChart();
            refreshAdapter();
            myGetActivity().dismissProgress();
        }

    }

    /**
     * Returns null before any data is accepted and after a reset.
     */
    @Override
    public HomeworkDetailData getDetailData() {
        return homeworkDetail;
    }
}
