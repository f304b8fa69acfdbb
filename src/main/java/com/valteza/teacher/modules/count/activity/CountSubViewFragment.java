/*
 * Shows one tab of the class statistics inside a parent count fragment: either students'
 * proficiency groups or task-completion groups. The parent calls setViewParams before the view is
 * built, so setView can pick the adapter for the type. loadReportGroups, loadStudentReportGroups
 * or loadTaskGroups then refill the insertion-ordered maps the adapters were built on and switch
 * the empty view on or off. Taps on a row's wave view open a detail screen chosen by type and
 * source page. Touches on rows turn off the parent's pull-to-refresh until the finger lifts, when
 * the list's scroll listener is reattached.
 */
package com.valteza.teacher.modules.count.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.valteza.teacher.R;
import com.valteza.teacher.base.BaseFragment;
import com.valteza.teacher.ui.report.adapter.ProficiencyReportAdapter;
import com.valteza.teacher.ui.report.adapter.TaskReportAdapter;
import com.valteza.teacher.mvp.count.view.LayoutProvider;
import com.valteza.teacher.entity.CountReportDataEntity;
import com.valteza.teacher.entity.CountTaskEntity;
import com.valteza.teacher.entity.MessageEntity;
import com.valteza.teacher.entity.NewKnowledgeEntity;
import com.valteza.teacher.entity.NewStudentKnowledgeEntity;
import com.valteza.teacher.entity.ReceiversData;
import com.valteza.teacher.modules.chart.activity.KnowledgePromoteActivity;
import com.valteza.teacher.modules.chart.activity.ShowStudentKnowledgeActivity;
import com.valteza.teacher.widget.refresh.SwipeRefreshScrollListener;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 数据统计
 */
public class CountSubViewFragment extends BaseFragment implements View.OnClickListener, View.OnTouchListener {
    /**
     * currentType takes one of these three values; TYPE_TASK selects the task adapter and the
     * other two select the proficiency adapter, both in setView and in onClick.
     */
    public static final int TYPE_PROFICIENT = 0; //已掌握的
    public static final int TYPE_TASK = 1; //答题做题情况
    public static final int TYPE_NOT_PROFICIENT = 2; //未掌握的
    /**
     * fromPage only changes what openDetail does for a proficiency row: a knowledge page opens the
     * knowledge screen, a student page opens the student screen, and any other value opens
     * nothing.
     */
    public static final int FROM_KNOWLEDGE = 0;  //来自知识点
    public static final int FROM_STUDENT = 1; //来自学生

    private int currentType;           //显示类型
    private ListView listView;             //列表控件
    /**
     * Keys are the group headings; because initInstance makes these LinkedHashMaps, groups appear
     * in the order they are put, so the first list passed to a load method is shown first.
     */
    private Map<String, List<CountReportDataEntity>> reportGroups; //报告统计
    private Map<String, List<CountTaskEntity>> taskGroups;    //任务完成情况
    private ProficiencyReportAdapter reportAdapter;
    private TaskReportAdapter taskAdapter;
    /**
     * Built once in initInstance around the parent's refresh layout, and reattached to the list by
     * bindScrollListener each time a touch ends.
     */
    private SwipeRefreshScrollListener scrollListener;
    private View emptyView;
    private int fromPage;
    /**
     * Supplies the class ID through getLayoutId; it is set by setViewParams and must be set before
     * any detail screen is opened.
     */
    private LayoutProvider presenter;


    /**
     * Precondition: the parent fragment is a CountKnowledgeFragment or a CountStudentFragment; any
     * other parent fails the cast in the second branch, and a missing parent fails on the null
     * call.
     */
    private SwipeRefreshLayout getSwipeRefreshLayout() {
        Fragment fragment = getParentFragment();
        return fragment instanceof CountKnowledgeFragment ? ((CountKnowledgeFragment) fragment).getRefreshLayout() :
                ((CountStudentFragment) fragment).getRefreshLayout();
    }

    /**
     * 根据掌握程度分组
     */
    private void refreshGroups(final List<CountReportDataEntity> entities, final List<CountReportDataEntity> dataEntities,
                               final String key1, final String key2) {
        // Map and view changes are posted to the UI thread, so callers may load data from a worker thread.
        myGetActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The map is cleared and refilled in place rather than replaced, so it stays the
                // same instance that was handed to the proficiency adapter in initInstance.
                reportGroups.clear();
                // A null or empty list adds no heading at all; for example, a non-empty first list
                // and an empty second list give a single group under key1.
                if (entities != null && entities.size() > 0) {
                    reportGroups.put(key1, entities);
                }

                if (dataEntities != null && dataEntities.size() > 0) {
                    reportGroups.put(key2, dataEntities);
                }

                // When no group remains, only the empty background is shown; when groups exist,
                // the background is hidden and the adapter is told to redraw.
                if (reportGroups.size() > 0) {
                    emptyView.setVisibility(View.GONE);
                    reportAdapter.refresh();
                } else {
                    emptyView.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * 添加学生知识点实体
     */
    private void addStudentEntry(List<NewStudentKnowledgeEntity> entities, CountTaskEntity entity) {
        NewStudentKnowledgeEntity entry = new NewStudentKnowledgeEntity();
        entry.setStudentName(entity.getStudentName());
        entry.setStudentID(entity.getStudentID());
        entry.setProficiency(entity.getProficiency());
        entry.setProficiencyOld(entity.getProficiencyOld());
        entities.add(entry);
    }

    /**
     * 打开详情activity
     */
    public void openDetail(Object data) {
        // Every bundle built here carries knowledgeLevel 3, the class ID and a fixed time scope;
        // the type of data then decides which screen opens and what else goes in. Data of any
        // other type, including a null tag passed on from onClick, opens nothing.
        Bundle bundle;
        NewKnowledgeEntity knowledgeEntity = new NewKnowledgeEntity();
        ArrayList<NewStudentKnowledgeEntity> modelList = new ArrayList<>();
        bundle = new Bundle();
        bundle.putInt("knowledgeLevel", 3);
        bundle.putInt("classID", presenter.getLayoutId());
        bundle.putString("timeScope", "4M");
        if (data instanceof CountReportDataEntity) {
            CountReportDataEntity reportDataEntity = (CountReportDataEntity) data;
            // For a knowledge page the row describes one knowledge point, so its ID, name, current
            // proficiency and old proficiency are copied into a NewKnowledgeEntity.
            if (fromPage == FROM_KNOWLEDGE) { //从知识点来
                knowledgeEntity.setKnowledgeID(reportDataEntity.getKnowledgeID());
                knowledgeEntity.setKnowledgeName(reportDataEntity.getKnowledgeName());
                knowledgeEntity.setProficiency(reportDataEntity.getProficiency());
                knowledgeEntity.setProficiencyOld(reportDataEntity.getProficiencyOld());
                bundle.putSerializable("NewKnowledgeEntity", knowledgeEntity);
                myGetActivity().openActivityWithBundle(KnowledgePromoteActivity.class, bundle);
            } else if (fromPage == FROM_STUDENT) { //从学生来
                // For a student page the same student entry goes into the bundle twice, once alone
                // and once as a one-element list, under two separate keys.
                NewStudentKnowledgeEntity studentKnowledgeEntity = new NewStudentKnowledgeEntity();
                studentKnowledgeEntity.setStudentID(reportDataEntity.getStudentId());
                studentKnowledgeEntity.setStudentName(reportDataEntity.getStudentName());
                studentKnowledgeEntity.setProficiency(reportDataEntity.getProficiency());
                studentKnowledgeEntity.setProficiencyOld(reportDataEntity.getProficiencyOld());
                modelList.add(studentKnowledgeEntity);
                bundle.putSerializable("NewStudentKnowledgeEntity", studentKnowledgeEntity);
                bundle.putSerializable("NewStudentKnowledgeEntitys", modelList);
                myGetActivity().openActivityWithBundle(ShowStudentKnowledgeActivity.class, bundle);
            }
        } else if (data instanceof CountTaskEntity) {
            // A task row is reshaped into a message of type 4 with a single receiver, the student,
            // carrying the current, old and target proficiency; UpgradeDetailsActivity's
            // initInstance reads the MessageEntity and classID keys.
            CountTaskEntity taskEntity = (CountTaskEntity) data;
            MessageEntity mMessageEntity = new MessageEntity();
            mMessageEntity.setMessageType(4);
            mMessageEntity.setKnowledgeName(taskEntity.getKnowledgeName());
            mMessageEntity.setAudioMessage(taskEntity.getAudioMessage());
            mMessageEntity.setAudioTime(taskEntity.getAudioTime());
            mMessageEntity.setTextMessage(taskEntity.getTextMessage());
            mMessageEntity.setKnowledgeID(taskEntity.getKnowledgeID());
            mMessageEntity.setKnowledgeLevel(taskEntity.getKnowledgeLevel());
            mMessageEntity.setCreateTime(taskEntity.getCreateTime());
            ReceiversData receiver = new ReceiversData();
            receiver.setProficiency(taskEntity.getProficiency());
            receiver.setProficiencyOld(taskEntity.getProficiencyOld());
            receiver.setStudentOrteacherName(taskEntity.getStudentName());
            receiver.setProficiencyDest(taskEntity.getProficiencyDest());
            receiver.setStudentOrTeacherID(taskEntity.getStudentID());
            List<ReceiversData> receivers = new ArrayList<>();
            receivers.add(receiver);
            mMessageEntity.setReceivers(receivers);
            bundle.putSerializable("MessageEntity", mMessageEntity);
            myGetActivity().openActivityWithBundle(UpgradeDetailsActivity.class, bundle);
        }
    }

    /**
     * 设置传过来的参数
     */
    public void setViewParams(int type, int fromPage, LayoutProvider presenter) {
        // Must run before setView, which picks the adapter from type, and before openDetail, which
        // needs presenter; no other code here sets these three fields.
        this.currentType = type;
        this.fromPage = fromPage;
        this.presenter = presenter;
    }

    /**
     * 装载掌握程度数据
     */
    public void loadReportGroups(List<CountReportDataEntity> entities, List<CountReportDataEntity> dataEntities) {
        // Keys start empty and are set only for the two proficiency types: TYPE_PROFICIENT uses
        // the skilled_tv and ascend_fast_tv headings, and TYPE_NOT_PROFICIENT uses not_skilled_tv
        // and descend_tv.
        String key1 = "", key2 = "";
        if (currentType == TYPE_PROFICIENT) {
            key1 = myGetActivity().getString(R.string.skilled_tv);
            key2 = myGetActivity().getString(R.string.ascend_fast_tv);
        } else if (currentType == TYPE_NOT_PROFICIENT) {
            key1 = myGetActivity().getString(R.string.not_skilled_tv);
            key2 = myGetActivity().getString(R.string.descend_tv);
        }
        refreshGroups(entities, dataEntities, key1, key2);
    }

    /**
     * 装载学生数据
     */
    public void loadStudentReportGroups(List<CountReportDataEntity> entities, List<CountReportDataEntity> dataEntities) {

        // Same as loadReportGroups, but with the per-student heading strings used for the student
        // source page.
        String key1 = "", key2 = "";
        if (currentType == TYPE_PROFICIENT) {
            key1 = myGetActivity().getString(R.string.skilled_student_tv);
            key2 = myGetActivity().getString(R.string.ascend_fast_student_tv);
        } else if (currentType == TYPE_NOT_PROFICIENT) {
            key1 = myGetActivity().getString(R.string.not_skilled_student_tv);
            key2 = myGetActivity().getString(R.string.descend_student_tv);
        }
        refreshGroups(entities, dataEntities, key1, key2);
    }

    /**
     * 恢复下拉刷新的绑定
     */
    public void bindScrollListener() {
        listView.setOnScrollListener(scrollListener);
    }

    /**
     * 装载任务完成情况数据
     */
    public void loadTaskGroups(List<CountTaskEntity> entities) {
        // Splits tasks by status on the calling thread, then posts only the map update to the UI
        // thread. Status 1 goes under not_completed_tv and every other status under
        // is_completed_tv; for example, statuses 1, 0, 1 give two rows under the first heading and
        // one under the second. A null list leaves both groups empty, so the empty view shows.
        final List<CountTaskEntity> entitys1 = new ArrayList<>();

        final List<CountTaskEntity> entitys2 = new ArrayList<>();

        final String key1 = myGetActivity().getString(R.string.not_completed_tv);
        final String key2 = myGetActivity().getString(R.string.is_completed_tv);
        //循环分组
        if (entities != null) {
            for (CountTaskEntity entity : entities) {
                if ((entity.getStatus() == 1)) {
                    entitys1.add(entity);
                } else {
                    entitys2.add(entity);
                }
            }
        }
        // The lists and keys are final locals so the posted Runnable can read them; taskGroups is
        // cleared and refilled in place for the task adapter.
        myGetActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                taskGroups.clear();
                if (entitys1.size() > 0) {
                    taskGroups.put(key1, entitys1);
                }
                if (entitys2.size() > 0) {
                    taskGroups.put(key2, entitys2);
                }

                if (taskGroups.size() > 0) {
                    emptyView.setVisibility(View.GONE);
                    taskAdapter.refresh();
                } else {
                    emptyView.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    protected int getResouId() {
        return R.layout.count_subview_fragment_layout;
    }

    @Override
    protected void initInstance() {
        reportGroups = new LinkedHashMap<>();
        taskGroups = new LinkedHashMap<>();
        // The parent fragment must already be attached at this point, because
        // getSwipeRefreshLayout reads it here.
        scrollListener = new SwipeRefreshScrollListener(getSwipeRefreshLayout());
        reportAdapter = new ProficiencyReportAdapter(myGetActivity(), reportGroups, this, this);
        taskAdapter = new TaskReportAdapter(myGetActivity(), taskGroups, this, this);
    }

    @Override
    protected void initView(View v) {
        emptyView = getViewById(v, R.id.count_sub_bg);
        listView = (ListView) getViewById(v, R.id.list_count);
    }

    @Override
    protected void initListener() {

    }

    @Override
    public void initData() {

    }

    @Override
    public void onClick(View v) {
        // Only the wave view reacts; its tag holds the row's entity and is cast to the type the
        // current tab shows.
        if (v.getId() == R.id.waveview) { //点击波浪动画控件
            if (currentType == TYPE_TASK) {
                openDetail((CountTaskEntity) v.getTag());
            } else if (currentType == TYPE_PROFICIENT || currentType == TYPE_NOT_PROFICIENT) {
                openDetail((CountReportDataEntity) v.getTag());
            }
        }
    }

    @Override
    public void resultBack(Object... obj) {

    }

    @Override
    protected void setView() {
        super.setView();
        // A type outside the three constants leaves the list with no adapter.
        if (currentType == TYPE_TASK) {
            listView.setAdapter(taskAdapter);
        } else if (currentType == TYPE_PROFICIENT || currentType == TYPE_NOT_PROFICIENT) {
            listView.setAdapter(reportAdapter);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Every branch returns false, so the touch is never consumed and the view still gets its
        // own click handling.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                // Pull-to-refresh is off while a finger is down or moving, so a drag on a row is
                // not taken as a refresh gesture.
                getSwipeRefreshLayout().setEnabled(false);
                return false;

            case MotionEvent.ACTION_CANCEL:
            // Lifting or cancelling does not re-enable the layout directly; instead it reattaches
            // the scroll listener that was created around that layout in initInstance.
            case MotionEvent.ACTION_UP:
                //单击列表调用
                bindScrollListener();
                return false;
        }
        return false;
    }

}
