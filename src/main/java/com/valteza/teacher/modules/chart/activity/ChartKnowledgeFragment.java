/*
 * Shows a class's knowledge-point proficiency for one of four time ranges, split into strong,
 * ordinary and weak groups. loadData asks ClassAnalysisPresenter for the analysis of the class and
 * level chosen in the parent ChartFragment. The presenter reports back through resultBack, which
 * replaces analysisList and regroups the entry for the current rangeIndex into groupedEntities,
 * the map the list adapter reads. Range buttons only regroup data that is already loaded. The
 * popup's class and level wheels write pending choices that reach the parent only on confirm,
 * after which data is requested again.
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.valteza.teacher.R;
import com.valteza.teacher.base.BaseFragment;
import com.valteza.teacher.base.BaseFragmentActivity;
import com.valteza.teacher.entity.ClassEntity;
import com.valteza.teacher.entity.ClassKnowledgeAnalysis;
import com.valteza.teacher.entity.NewKnowledgeEntity;
import com.valteza.teacher.answer.adapter.AnswerDetailsAdapter;
import com.valteza.teacher.feedback.presenter.ClassAnalysisPresenter;
import com.valteza.teacher.knowledge.view.AnalysisView;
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
 * 统计-知识点
 */
public class ChartKnowledgeFragment extends BaseFragment implements View.OnClickListener, OnWheelChangedListener, View.OnTouchListener, PullToRefreshBase.OnRefreshListener2<ListView>, AnalysisView
{
    private RadioGroup rangeGroup;
    private View oneMonthBtn, halfSemesterBtn, allSemesterBtn, twoWeekBtn;
    private RelativeLayout knowledgeArrow;
    /**
     * Local time-range index from 0 to 3, following the RANGE constants, used as the position in
     * analysisList. It is separate from the parent's rangeIndex, which getKnowledgeIndex reads as
     * the level.
     */
    private int rangeIndex = 0;
    private Wheel3DView classWheel, knowledgeWheel;
    private ClassAnalysisPresenter dataManager;
    private TextView selectedClassText, knowledgeTypeText;
    private View popView, anchorView;
    private PopupWindow popupWindow;
    private Button cancelBtn, confirmBtn;
    private PullToRefreshListView listView;
    private AnswerDetailsAdapter listAdapter;
    private List<ClassKnowledgeAnalysis> analysisList;
    private List<LinearLayout> itemLayouts;
    private List<String> knowledgeTypes;
    /**
     * Shared by reference with listAdapter, so it is cleared and refilled in place and never
     * replaced; LinkedHashMap keeps the groups in the order their first entity was seen.
     */
    private Map<String, List<NewKnowledgeEntity>> groupedEntities;
    private View closePopBtn;

    //范围选择
    private static final int RANGE_WEEK = 0;
    /**
     * The range values match the button order and the analysisList position: 0 two weeks, 1 one
     * month, 2 half semester, 3 whole semester.
     */
    private static final int RANGE_MONTH = 1;
    private static final int RANGE_TWO_MONTH = 2;
    private static final int RANGE_ALL_SEMESTER = 3;
    private TextView emptyText;
    private ImageView emptyIcon;
    private View emptyListView;

    //用于班级选择的临时记录
    private int pendingClassIndex = 0;
    //用于选择知识树的临时记录
    private int pendingTypeIndex = 2;
    private Handler handler = new Handler();
    //第一次的加载
    private boolean firstLoad = true;
    /**
     * Ends the pull-to-refresh spinner if it is running. It is posted right after each regroup and
     * also 3.5 seconds after each loadData, so the spinner stops even when no response arrives.
     */
    private Runnable hideRefreshTask = new Runnable()
    {
        @Override
        public void run()
        {
            if (listView != null)
            {
                if (listView.isRefreshing())
                {
                    listView.onRefreshComplete();
                }
            }
        }
    };

    /**
     * Returns the parent's rangeIndex, which this class uses as the selected level. It is the
     * level wheel's position, and plus one it is the level sent with requests.
     */
    private int getKnowledgeIndex()
    {
        return getChartFragment().getRangeIndex();
    }


    /**
     * 获取选择的班级
     *
     * @return
     */
    private int getClassIndex()
    {
        return getChartFragment().getClassIndex();
    }

    /**
     * 展示班级选择框
     */
    public void showClassPopup()
    {
        // At least one class is required. The presenter builds the popup with both wheels preset
        // to the parent's selection and sized to the anchor's width, and the popup is shown at the
        // bottom centre.
        if (dataManager.getApp().getTeacherUser().getMyClass() != null && dataManager.getApp().getTeacherUser().getMyClass().size() > 0)
        {
            popupWindow = dataManager.createLevelPopup(myGetActivity(), getClassIndex(), classWheel, getKnowledgeIndex(), knowledgeWheel, popView, anchorView.getWidth());
            popupWindow.showAtLocation(anchorView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        } else
        {
            myGetActivity().showToast("您还未创建班级");
        }
    }

    /**
     * 关闭PoP窗口
     */
    public void dismissPopup()
    {
        // Does nothing when no popup exists or it is already closed.
        if (popupWindow != null && popupWindow.isShowing())
        {
            popupWindow.dismiss();
        }
    }

    /**
     * 加载数据
     */
    public void loadData()
    {
        try
        {
            // Pending choices go back to the committed class and to level 2, and both wheels are
            // refilled so the popup matches the current selection.
            pendingClassIndex = getClassIndex();
            pendingTypeIndex = 2;
            dataManager.fillClassWheel(classWheel, getClassIndex());
            dataManager.fillLevelWheel(knowledgeWheel, getKnowledgeIndex());
            classWheel.setVisibleItems(6);
            knowledgeWheel.setVisibleItems(6);
            updateTitle();
            if (dataManager.getApp().getTeacherUser().getMyClass() != null && dataManager.getApp().getTeacherUser().getMyClass().size() > 0)
            {
                // The class index picks from the teacher's class list, and an exception here, such
                // as an index past the list, is logged. The level is sent one-based, so level
                // index 2 goes as 3. Only the first load shows the progress dialog.
                int classId = dataManager.getApp().getTeacherUser().getMyClass().get(getClassIndex()).getClassID();
                if (firstLoad)
                {
                    myGetActivity().showProgress();//显示进度框
                    firstLoad = false;
                }
                dataManager.loadStudentKnowledge(myGetActivity(), classId, getKnowledgeIndex() + 1, this);
            } else
            {
                // With no classes, the list is emptied and the empty state is shown instead of
                // requesting data.
                dataManager.showEmptyState();
                groupedEntities.clear();
                listAdapter.refresh();
            }
        } catch (Exception e)
        {
            printLog(getClass(), "error_2", e);
        }
        // Posted even when the request failed or was skipped.
        handler.postDelayed(hideRefreshTask, 3500);
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView)
    {
        // Stamps the refresh header with the current time before reloading.
        String label = DateFormats.chineseMonthDayTimeFormat.format(new Date());
        // Update the LastUpdatedLabel
        refreshView.getLoadingLayoutProxy()
                .setLastUpdatedLabel("上次刷新:" + label);
        loadData();
    }

    /**
     * Left empty because setView restricts the list to pulling from the start.
     */
    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView)
    {

    }

    /**
     * 将指定的数据源按熟练度进行分组
     *
     * @param analysisList
     */
    public void groupByProficiency(List<ClassKnowledgeAnalysis> analysisList, int index)
    {
        // Cleared first, so an out-of-range index or a failure leaves the list empty rather than
        // showing the previous range.
        groupedEntities.clear();
        try
        {
            // index must be below the list size; with three entries, for example, range 3 shows
            // the empty state.
            if (analysisList != null && analysisList.size() > index)
            {
                ClassKnowledgeAnalysis analysis = analysisList.get(index);
                // Sorting in place with the entity's natural ordering fixes the order of entities
                // within each group.
                Collections.sort(analysis.getKnowledgeAnalisisDataList());
                for (NewKnowledgeEntity entity : analysis.getKnowledgeAnalisisDataList())
                {
                    // Cut-offs traced: 0.80 goes to is_best, 0.70 to is_ordinary and 0.60 to
                    // is_weak. Any value strictly between 0.6049 and 0.7950, such as 0.605, is
                    // ordinary.
                    if (entity.getProficiency() >= 0.7950)
                    {
                        if (!groupedEntities.containsKey("is_best"))
                        {
                            groupedEntities.put("is_best", new ArrayList<NewKnowledgeEntity>());
                        }
                        groupedEntities.get("is_best").add(entity);
                    } else if (entity.getProficiency() <= 0.6049)
                    {
                        if (!groupedEntities.containsKey("is_weak"))
                        {
                            groupedEntities.put("is_weak", new ArrayList<NewKnowledgeEntity>());
                        }
                        groupedEntities.get("is_weak").add(entity);
                    } else
                    {
                        if (!groupedEntities.containsKey("is_ordinary"))
                        {
                            groupedEntities.put("is_ordinary", new ArrayList<NewKnowledgeEntity>());
                        }
                        groupedEntities.get("is_ordinary").add(entity);
                    }
                }
            } else
            {
                dataManager.showEmptyState();
            }
        } catch (Exception e)
        {
            printLog(getClass(), "error_1", e);
        }
        // Reached on every path, including after an exception, so the spinner stops and the
        // adapter redraws from the map.
        handler.post(hideRefreshTask);
        listAdapter.refresh();

    }


    @Override
    public BaseFragmentActivity getContext()
    {
        return myGetActivity();
    }


    /**
     * 获取数据提示文字
     *
     * @return
     */
    @Override
    public TextView getEmptyText()
    {
        return emptyText;
    }

    /**
     * 获取数据提示图片
     *
     * @return
     */
    @Override
    public ImageView getEmptyImage()
    {
        return emptyIcon;
    }

    @Override
    public void initData()
    {

    }

    /**
     * 更新主题的标题
     */
    public void updateTitle()
    {
        // Both bounds are checked, so a class index outside the class list shows the no-class
        // title instead of throwing. The parent's title joins the class entity's string form with
        // its subject name, and the local label gets the class with a trailing space.
        if (dataManager.getApp().getTeacherUser().getMyClass() != null && dataManager.getApp().getTeacherUser().getMyClass().size() > getClassIndex() && getClassIndex() >= 0)
        {
            ClassEntity currentClass = dataManager.getApp().getTeacherUser().getMyClass().get(getClassIndex());
            selectedClassText.setText(currentClass + " ");
            String presentSubjectName = dataManager.getSubjectName(currentClass.getSubjectID());
            getChartFragment().setTitle(currentClass + presentSubjectName);
        } else
        {
            getChartFragment().setTitle("暂无班级");
        }
        // The level label is the presenter's level name at the parent's rangeIndex, which must be
        // a valid position in that list.
        knowledgeTypeText.setText(knowledgeTypes.get(getKnowledgeIndex()));
    }

    private ChartFragment getChartFragment()
    {
        // The cast assumes the parent fragment is a ChartFragment; any other parent makes it
        // throw.
        return (ChartFragment) getParentFragment();
    }


    @Override
    protected int getResouId()
    {
        return R.layout.chart_knowledge_fg_layout;
    }

    @Override
    protected void initInstance()
    {
        popView = View.inflate(myGetActivity(), R.layout.chart_knowledge_pop, null);
        itemLayouts = new ArrayList<>();
        dataManager = new ClassAnalysisPresenter(this);
        analysisList = new ArrayList<>();
        knowledgeTypes = dataManager.getLevelNames();
        groupedEntities = new LinkedHashMap<>();
        listAdapter = new AnswerDetailsAdapter(myGetActivity(), groupedEntities, this);
    }

    @Override
    protected void initListener()
    {
        knowledgeArrow.setOnClickListener(this);
        classWheel.setOnWheelChangedListener(this);
        knowledgeWheel.setOnWheelChangedListener(this);
        confirmBtn.setOnClickListener(this);
        cancelBtn.setOnClickListener(this);
        closePopBtn.setOnClickListener(this);
        twoWeekBtn.setOnClickListener(this);
        oneMonthBtn.setOnClickListener(this);
        halfSemesterBtn.setOnClickListener(this);
        allSemesterBtn.setOnClickListener(this);
        listView.setAdapter(listAdapter);
        listView.setOnRefreshListener(this);
    }

    @Override
    protected void initView(View v)
    {
        rangeGroup = getViewById(v, R.id.chart_month_rg);
        selectedClassText = getViewById(v, R.id.chart_knowledge_text1);
        knowledgeTypeText = getViewById(v, R.id.chart_knowledge_text2);
        knowledgeArrow = getViewById(v, R.id.chart_knowledge_arrow);
        anchorView = getViewById(v, R.id.chart_show_pop);

        // These views come from popView, which initInstance inflates, so initInstance must run
        // before initView.
        classWheel = (Wheel3DView) popView.findViewById(R.id.chart_class_selected);
        knowledgeWheel = (Wheel3DView) popView.findViewById(R.id.chart_knowledge_selected);
        confirmBtn = (Button) popView.findViewById(R.id.chart_ok_btn);
        cancelBtn = (Button) popView.findViewById(R.id.chart_cancel_btn);

        twoWeekBtn = getViewById(v, R.id.two_week_btn);
        oneMonthBtn = getViewById(v, R.id.one_month_btn);
        emptyListView = getViewById(v, R.id.empty_list_view);
        halfSemesterBtn = getViewById(v, R.id.half_semester_btn);
        emptyText = getViewById(v, R.id.empty_tv);
        emptyIcon = getViewById(v, R.id.empty_ico);
        allSemesterBtn = getViewById(v, R.id.all_semester_btn);
        listView = getViewById(v, R.id.chart_k_list);

        closePopBtn = popView.findViewById(R.id.close_pop_window);
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            // Views with this id carry their NewKnowledgeEntity as the tag. The detail screen
            // receives the one-based level, the class id, the time scope of the current range's
            // analysis and the entity.
            case R.id.waveview:
                NewKnowledgeEntity entity = (NewKnowledgeEntity) v.getTag();
                int classId = dataManager.getApp().getTeacherUser().getMyClass().get(getClassIndex()).getClassID();
                Bundle bundle = new Bundle();
                bundle.putInt("Level", getKnowledgeIndex() + 1);
                bundle.putInt("ClassId", classId);
                bundle.putString("TimeScope", analysisList.get(rangeIndex).getTimeScope());
                bundle.putSerializable("NewKnowledgeEntity", entity);
                bundle.putInt("Typte", 0);
                getChartFragment().getMainActivity().openActivityWithBundle(ShowKnowledgeTreeActivity.class, bundle);
                break;
            // Each range button returns early if its range is already selected. Otherwise it
            // regroups the loaded analysisList without a new request.
            case R.id.two_week_btn://近两周
                if (rangeIndex == RANGE_WEEK)
                {
                    return;
                }
                rangeIndex = RANGE_WEEK;
                groupByProficiency(analysisList, RANGE_WEEK);
                break;
            case R.id.one_month_btn://近一个月
                if (rangeIndex == RANGE_MONTH)
                {
                    return;
                }
                rangeIndex = RANGE_MONTH;
                groupByProficiency(analysisList, RANGE_MONTH);
                break;
            case R.id.all_semester_btn://全学期
                if (rangeIndex == RANGE_ALL_SEMESTER)
                {
                    return;
                }
                rangeIndex = RANGE_ALL_SEMESTER;
                groupByProficiency(analysisList, RANGE_ALL_SEMESTER);
                break;
            case R.id.chart_knowledge_arrow://选择班级的图片
                showClassPopup();
                break;
            case R.id.half_semester_btn://近半学期
                if (rangeIndex == RANGE_TWO_MONTH)
                {
                    return;
                }
                rangeIndex = RANGE_TWO_MONTH;
                groupByProficiency(analysisList, RANGE_TWO_MONTH);
                break;
            case R.id.chart_ok_btn://点击了确定按钮
                // Only a real change is committed: the parent records the class, the title updates
                // and data is requested for the new class. The popup closes in either case.
                if (pendingClassIndex != getClassIndex() || pendingTypeIndex != getKnowledgeIndex())
                {
                    getChartFragment().selectClass(pendingClassIndex, pendingTypeIndex);
                    updateTitle();
                    //加载数据
                    ClassEntity classEntity = dataManager.getApp().getTeacherUser().getMyClass().get(getClassIndex());
                    dataManager.loadStudentKnowledge(myGetActivity(), classEntity.getClassID(), getKnowledgeIndex() + 1, this);
                }
                dismissPopup();
                break;
            case R.id.chart_cancel_btn://点击了取消按钮
                // Resets both wheels to the committed selection, discarding moves that were not
                // confirmed.
                dataManager.fillClassWheel(classWheel, getClassIndex());
                dataManager.fillLevelWheel(knowledgeWheel, getKnowledgeIndex());
                dismissPopup();
                break;
            case R.id.close_pop_window://点击了关闭按钮
                dismissPopup();
                break;
        }

    }

    @Override
    public void onHiddenChanged(boolean hidden)
    {
        super.onHiddenChanged(hidden);
        if (!hidden)
        {
            updateTitle();
        }
    }

    @Override
    public void onWheelChanged(WheelView wheel, int oldValue, int newValue)
    {
        // Moving the class wheel refills the level wheel at its first entry. Each wheel's new
        // position is kept as pending until confirm.
        if (wheel == classWheel)
        {
            dataManager.fillLevelWheel(knowledgeWheel, 0);
            pendingClassIndex = newValue;
        } else if (wheel == knowledgeWheel)
        {
            pendingTypeIndex = newValue;
        }
    }

    @Override
    public boolean onTouch(final View v, MotionEvent event)
    {
        // Returns false, so touches are never consumed and normal handling continues.
        switch (event.getAction())
        {
            case MotionEvent.ACTION_DOWN:

                break;
            case MotionEvent.ACTION_UP:

                break;
        }
        return false;
    }

    @Override
    public void resultBack(Object... params)
    {
        // params are an action code and the response text. Codes 2003 and 2009 are handled the
        // same way: the list is parsed on the calling thread, then regrouped on the UI thread at
        // the current range. The progress dialog is dismissed for any code.
        int action = (int) params[0];
        String data = (String) params[1];
        if (action == 2003)
        {
            analysisList.clear();
            analysisList.addAll(dataManager.parseClassKnowledge(data, myGetActivity()));
            if (myGetActivity() != null)
            {
                myGetActivity().runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        groupByProficiency(analysisList, rangeIndex);
                    }
                });
            }
        } else if (action == 2009)
        {
            analysisList.clear();
            analysisList.addAll(dataManager.parseClassKnowledge(data, myGetActivity()));
            if (myGetActivity() != null)
            {
                myGetActivity().runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        groupByProficiency(analysisList, rangeIndex);
                    }
                });
            }
        }
        if (myGetActivity() != null)
        {
            myGetActivity().dismissProgress();
        }
    }

    @Override
    public void setData(Object... params)
    {
        // Only request code 5000 is handled, with params[1] as a range code. 2W, 1M, 2M and 4M
        // select the two-week, one-month, half-semester and whole-semester buttons. The radio
        // group is checked so the UI matches, then a click is simulated to regroup. An already
        // selected range is not regrouped, and unknown codes change nothing.
        int requestCode = (int) params[0];
        if (requestCode == 5000)
        {
            String range = (String) params[1];
            if (!TextUtils.isEmpty(range))
            {
                updateTitle();
                if (range.equalsIgnoreCase("2W"))
                {
                    rangeGroup.check(R.id.two_week_btn);
                    onClick(twoWeekBtn);
                } else if (range.equalsIgnoreCase("1M"))
                {
                    rangeGroup.check(R.id.one_month_btn);
                    onClick(oneMonthBtn);
                } else if (range.equalsIgnoreCase("2M"))
                {
                    rangeGroup.check(R.id.half_semester_btn);
                    onClick(halfSemesterBtn);
                } else if (range.equalsIgnoreCase("4M"))
                {
                    rangeGroup.check(R.id.all_semester_btn);
                    onClick(allSemesterBtn);
                }
            }
        }
    }

    @Override
    protected void setView()
    {
        super.setView();
        // Two weeks is checked first to match the initial rangeIndex of 0, and hiding the level
        // wheel leaves only the class wheel in the popup.
        rangeGroup.check(R.id.two_week_btn);
        knowledgeWheel.setVisibility(View.GONE);
        updateTitle();
        // Pull-down only; the empty view appears when the adapter has no rows.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        listView.setEmptyView(emptyListView);
    }


    @Override
    public PullToRefreshListView getListView()
    {
        return listView;
    }
}
