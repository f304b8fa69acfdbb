/*
 * Shows the check results of one homework for a class: a pie chart of answer states and a list of
 * questions grouped by state. Both are fed by loadHomeworkDetail. ClassAnswerPresenter groups the
 * incoming detail and splits it into questionAnswerMap, which the adapter displays and the
 * presenter reads back through the QuestionStatsView methods. If the parent CheckHomeworkFragment
 * has no student map for the class yet, the presenter fetches it and resultBack caches it before
 * the chart and list refresh; otherwise they refresh at once. Taps on rows or the chart open
 * ShowUserAnswerActivity with the class, homework and student data in a Bundle.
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
import com.valteza.teacher.entity.QuestionAnswerModel;
import com.valteza.teacher.entity.StudentEntity;
import com.valteza.teacher.adapter.QuestionDetailAdapter;
import com.valteza.teacher.analysis.presenter.ClassAnswerPresenter;
import com.valteza.teacher.callback.QuestionStatsView;
import com.valteza.teacher.widget.refresh.SwipeRefreshScrollListener;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CheckQuestionFragment extends BaseFragment implements QuestionDetailAdapter.OnDetailClickListener
        , OnChartValueSelectedListener, QuestionStatsView, View.OnTouchListener {


    /**
     * 饼图控件
     */
    private PieChart pieChart;
    /**
     * 详情列表
     */
    private ListView detailList;
    /**
     * 数据处理器
     */
    private ClassAnswerPresenter chartHelper;
    /**
     * 作业详情
     */
    private HomeworkDetailData homeworkDetail;
    /**
     * 习题列表
     */
    private Map<String, List<QuestionAnswerModel>> questionAnswerMap;
    /**
     * 适配器
     */
    private QuestionDetailAdapter adapter;

    /**
     * 进度条滑动监听
     */
    private SwipeRefreshScrollListener scrollListener;
    /**
     * 作业简题
     */
    private TextView briefingText;
    /**
     * 截止时间
     */
    private TextView endTimeText;
    /**
     * 班级
     */
    private TextView groupStudentText;
    /**
     * 作业难度icon
     */
    private ImageView difficultyIcon;

    @Override
    protected void initInstance() {
        // The presenter gets this fragment as its QuestionStatsView, so it can read the map and
        // the detail back while building the chart.
        chartHelper = new ClassAnswerPresenter(this);
        // LinkedHashMap keeps the order in which splitByState adds keys, so the list groups appear
        // in that order. Later code only clears and refills this instance and never replaces it,
        // so the adapter always sees the current data.
        questionAnswerMap = new LinkedHashMap<>();
        // This fragment is passed twice, because it implements both OnDetailClickListener and
        // View.OnTouchListener.
        adapter = new QuestionDetailAdapter(getActivity(), questionAnswerMap, this, this);
    }

    @Override
    protected void initListener() {
        // Needs briefingText and detailList to be set already by initView, and needs the parent
        // fragment to be a CheckHomeworkFragment.
        briefingText.setOnClickListener(getHomeworkFragment());
        scrollListener = new SwipeRefreshScrollListener(getHomeworkFragment().getSwipeRefreshLayout());
        detailList.setOnScrollListener(scrollListener);
    }

    public void initData() {

    }

    @Override
    protected void initView(View layout) {
        difficultyIcon = (ImageView) getViewById(layout, R.id.diff_ico);
        endTimeText = (TextView) getViewById(layout, R.id.endtime_tv);
        briefingText = (TextView) getViewById(layout, R.id.import_briefing);
        pieChart = (PieChart) getViewById(layout, R.id.question_answer_chart);
        detailList = (ListView) getViewById(layout, R.id.question_answer_details);
        groupStudentText = (TextView) getViewById(layout, R.id.group_student_tv);
    }

    @Override
    protected int getResouId() {
        return R.layout.check_question_fragment_layout;
    }

    @Override
    protected void setView() {
        super.setView();
        detailList.setAdapter(adapter);
        // The chart stays hidden until refreshChart finds at least one pie entry.
        pieChart.setVisibility(View.INVISIBLE);
    }


    private void resetView() {
        // Returns the screen to its empty state on the UI thread. The same map is cleared and the
        // adapter refreshed, so the list empties without a new adapter.
        myGetActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    homeworkDetail = null;
                    pieChart.setVisibility(View.INVISIBLE);
                    questionAnswerMap.clear();
                    adapter.refresh();
                    myGetActivity().dismissProgress();
                    endTimeText.setVisibility(View.GONE);
                    difficultyIcon.setVisibility(View.GONE);
                    briefingText.setVisibility(View.INVISIBLE);
                } catch (Exception e) {
                    printLog(getClass(), "error_1", e);
                }
            }
        });
    }


    /**
     * 显示未批改的答案列表
     */
    private void showNoCorrDetail() {
        Bundle bundle = new Bundle();
        bundle.putInt("ClassID", homeworkDetail.getClassID());
        bundle.putInt("HomeworkID", homeworkDetail.getHomeworkID());
        // The casts require the detail's lists to be Serializable; otherwise a ClassCastException
        // is thrown. Type 4 sets this launch apart from the 0 and 1 that onDetailClick sends.
        bundle.putSerializable("NoCorrAnswerList", (Serializable) homeworkDetail.getNoCorrAnswer());
        bundle.putSerializable("NoCheckStudentList", (Serializable) homeworkDetail.getStudentNoCorr());
        bundle.putSerializable("StudentList", (Serializable) getHomeworkFragment()
                .getStudentMap().get(homeworkDetail.getClassID()));
        bundle.putInt("Type", 4);
        myGetActivity().openActivityWithBundle(ShowUserAnswerActivity.class, bundle);
    }

    /**
     * 扇形图刷新
     */
    private void refreshChart() {
        myGetActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                List<PieChartDataEntity> pieList = chartHelper.buildPieEntries();
                // With a null or empty entry list the chart stays hidden and the header texts are
                // not updated.
                if (pieList != null && pieList.size() > 0) {
                    pieChart.setVisibility(View.VISIBLE);
                    briefingText.setVisibility(View.VISIBLE);
                    chartHelper.setupPieChart(pieChart, pieList, CheckQuestionFragment.this);
                    getHomeworkFragment().updateHomeworkHeader(endTimeText, groupStudentText, difficultyIcon);
                }
            }
        });
    }


    @Override
    public int getQuestionCount() {
        // Needs homeworkDetail to be non-null, which holds only after a successful
        // loadHomeworkDetail.
        return homeworkDetail.getQuestionList().size();
    }


    @Override
    public Map<String, List<QuestionAnswerModel>> getQuestionAnswerMap() {
        return questionAnswerMap;
    }

    public CheckHomeworkFragment getHomeworkFragment() {
        return (CheckHomeworkFragment) getParentFragment();
    }

    public void loadHomeworkDetail(HomeworkDetailData detail) {
        try {
            // A detail with no student answer metadata is treated the same as no detail.
            if (detail == null || detail.getStudentAnswerMetaList().size() <= 0) {
                resetView();
                return;
            }
            homeworkDetail = detail;
            // handleQuestionList runs before getQuestionItems is read, so the grouping sees the
            // prepared items.
            detail.handleQuestionList();
            Map<Integer, List<QuestionAnswerModel>> resultList
                    = chartHelper.groupByShowState(homeworkDetail.getQuestionItems());
            // Fills questionAnswerMap in place, which is the map the adapter is bound to.
            chartHelper.splitByState(resultList, detail.getWeight(), myGetActivity(), questionAnswerMap);
            //学生信息未加载
            if (!getHomeworkFragment().getStudentMap().containsKey(homeworkDetail.getClassID()))
                chartHelper.loadClassAnswers(myGetActivity(), homeworkDetail.getClassID(), this);
            else {
                refreshChart();
                notifyAdapterChanged();
                myGetActivity().dismissProgress();
            }
        } catch (Exception ex) {
            // Any failure while loading resets the view, so the user sees an empty screen rather
            // than partly loaded data.
            resetView();
            printLog(getClass(), "error_2", ex);
        }
    }

    public void notifyAdapterChanged() {
        if (adapter != null)
            myGetActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    adapter.refresh();
                }
            });
    }

    /**
     * 切换窗口时，刷新标题栏
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        //如果处于显示状态，重新更新标题栏
        if (!hidden)
            getHomeworkFragment().updateTitleBar();
    }


    @Override
    public void onValueSelected(Entry arg0, int dataSetIndex, Highlight highlight) {
        // Selecting and deselecting a slice both open the unchecked answers, but only when there
        // are unchecked questions. Needs homeworkDetail to be loaded.
        if (homeworkDetail.getNoCorrQuestions().size() > 0)
            showNoCorrDetail();
    }

    @Override
    public void onNothingSelected() {
        if (homeworkDetail.getNoCorrQuestions().size() > 0)
            showNoCorrDetail();
    }


    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // DOWN and MOVE disable the parent's swipe refresh, so a drag on the chart or a list row
        // is not taken as a pull to refresh. UP and CANCEL set the scroll listener on the list
        // again.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                getHomeworkFragment().getSwipeRefreshLayout().setEnabled(false);
                break;
            case MotionEvent.ACTION_MOVE:
                getHomeworkFragment().getSwipeRefreshLayout().setEnabled(false);
                break;
            case MotionEvent.ACTION_UP:
                detailList.setOnScrollListener(scrollListener);
                break;
            case MotionEvent.ACTION_CANCEL:
                detailList.setOnScrollListener(scrollListener);
                break;
            default:
                break;
        }
        // Returning false leaves the event to the view's own handling.
        return false;
    }


    @Override
    public void onDetailClick(String mapKey, int index) {
        Bundle bundle = new Bundle();
        // The key "no_corr" gives Type 1; every other key gives Type 0.
        if (mapKey.equals("no_corr"))
            bundle.putInt("Type", 1);
        else
            bundle.putInt("Type", 0);
        bundle.putInt("ClassID", homeworkDetail.getClassID());
        bundle.putInt("HomeworkID", homeworkDetail.getHomeworkID());
        // The end time is multiplied by 1000 to compare it with milliseconds, and 1000L makes the
        // product a long. For example, 1,700,000,000 × 1000 would overflow an int. The homework
        // counts as ended only once the current time is past the end time; an equal time counts as
        // not ended.
        boolean isEndWork = (homeworkDetail.getEndTime() * 1000L) >= System.currentTimeMillis() ? false : true;
        bundle.putBoolean("isEnd", isEndWork);
        bundle.putSerializable("StudentList", (Serializable) getHomeworkFragment()
                .getStudentMap().get(homeworkDetail.getClassID()));
        // mapKey must be present in the map and index must fall inside its list; otherwise a
        // NullPointerException or an IndexOutOfBoundsException is thrown.
        bundle.putSerializable("QuestionAnswerModel", questionAnswerMap.get(mapKey).get(index));
        myGetActivity().openActivityWithBundle(ShowUserAnswerActivity.class, bundle);
    }

    @Override
    public void resultBack(Object... objects) {
        // objects[0] must be an Integer result code and objects[1] the String payload; other types
        // throw a ClassCastException.
        int method = (Integer) objects[0];
        String backData = (String) objects[1];
        if (method == 1016) {
            Map<Integer, StudentEntity> studentMap = chartHelper.parseStudentMap(backData, myGetActivity());
            // Caching the map under the class ID means a later load for the same class skips the
            // fetch and refreshes at once.
            getHomeworkFragment().getStudentMap().put(homeworkDetail.getClassID(), studentMap);
            refreshChart();
            notifyAdapterChanged();
            myGetActivity().dismissProgress();
        }
    }

    @Override
    public HomeworkDetailData getDetailData() {
        return homeworkDetail;
    }
}
