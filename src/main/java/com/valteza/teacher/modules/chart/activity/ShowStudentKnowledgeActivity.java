/*
 * Lists one student's knowledge-point results for a class, level and time scope, grouped under the
 * keys is_best, is_ordinary and is_weak. refresh puts the student into studentKnowledgeList and
 * requests the data. resultBack handles type 1029 by parsing it, and updateKnowledgeList then
 * sorts, classifies into the map shared with the list adapter, and refreshes it on the UI thread.
 * Tapping a point at level 3 opens a like/comment/promote popup leading to LeavingTaskActivity. At
 * other levels it opens ShowKnowledgeTreeActivity in popup mode with the same student list.
 */
package com.valteza.teacher.modules.chart.activity;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valteza.teacher.R;
import com.valteza.teacher.base.BaseActivity;
import com.valteza.teacher.answer.adapter.AnswerDetailsAdapter2;
import com.valteza.teacher.feedback.presenter.KnowledgePresenter;
import com.valteza.teacher.entity.NewKnowledgeEntity;
import com.valteza.teacher.entity.NewStudentKnowledgeEntity;
import com.valteza.teacher.entity.StudentKnowledgeData;
import com.valteza.teacher.modules.me.activity.FeedBackActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * @description : 知识点测试成绩分析
 */
public class ShowStudentKnowledgeActivity extends BaseActivity implements View.OnClickListener, AnswerDetailsAdapter2.GroupClickListener {

    /**
     * Read from the launch bundle; setView, refresh and the tree launch all use it, and setView
     * dereferences it without a null check.
     */
    private NewStudentKnowledgeEntity student;
    private int classId;
    private String timeScope;
    private int knowledgeLevel;
    private KnowledgePresenter dataHelper;
    private StudentKnowledgeData studentKnowledgeData;

    private PopupWindow popupWindow;
    private View popupView;
    private TextView popupTitleTv;
    private View windowLien;

    private TextView titleTv;
    private RelativeLayout backBtn;
    private ImageView otherIcon;
    private RelativeLayout otherBtn;
    private TextView otherTv;
    private ListView knowledgeListView;
    /**
     * Receives the student in refresh and is passed on to the task and tree screens.
     */
    private List<NewStudentKnowledgeEntity> studentKnowledgeList;

    /**
     * A LinkedHashMap given to the adapter in initView; classifyKnowledge fills it, and
     * adapter.refresh redraws it.
     */
    private Map<String, List<NewKnowledgeEntity>> knowledgeMap;
    private AnswerDetailsAdapter2 adapter;

    private NewKnowledgeEntity selectedEntity;

    private void dismissPopup() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    /**
     * @Description 检测知识点分析的三个key是否都为空 都为空返回 true 有返回 false数据都为空就提示无数据
     */
    private boolean isKnowledgeMapEmpty() {
        // True when the map is null or empty, or when all three groups are empty. A non-empty map
        // must contain all three keys, otherwise get returns null and size() throws.
        boolean state;
        if (knowledgeMap != null && knowledgeMap.size() > 0) {
            state = knowledgeMap.get("is_best").size() <= 0 &&
                    knowledgeMap.get("is_ordinary").size() <= 0 &&
                    knowledgeMap.get("is_weak").size() <= 0;
        } else {
            state = true;
        }
        return state;
    }

    /**
     * 打开 点赞（1）、点评（2）、提分（3）页面
     */
    private void openLeavingTask(int type) {
        // Only level-3 items show the popup that leads here, so knowledgeLevel is 3 in practice.
        // The first student's proficiency values are replaced by the selected point's before the
        // list is serialized.
        Bundle bundle = new Bundle();
        bundle.putInt("Type", type);
        bundle.putInt("classID", classId);
        bundle.putString("timeScope", timeScope);
        bundle.putInt("knowledgeLevel", knowledgeLevel);
        bundle.putSerializable("NewKnowledgeEntity", selectedEntity);
        //重置学生的掌握度为当前选择的知识点
        studentKnowledgeList.get(0).setProficiency(selectedEntity.getProficiency());
        studentKnowledgeList.get(0).setProficiencyOld(selectedEntity.getProficiencyOld());
        bundle.putSerializable("NewStudentKnowledgeEntitys", (Serializable) studentKnowledgeList);
        openActivityWithBundle(LeavingTaskActivity.class, bundle);
    }

    /**
     * @description 在主线程刷新知识点列表
     */
    private void updateKnowledgeList() {
        // Runs on the UI thread because the adapter is refreshed here. The analysis list is sorted
        // in place by its natural ordering before being classified, and a missing list shows a
        // failure toast instead.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (studentKnowledgeData != null && studentKnowledgeData.getKnowledgeAnalyseList() != null) {
                    //数据排序
                    Collections.sort(studentKnowledgeData.getKnowledgeAnalyseList());
                    //分类数据
                    dataHelper.classifyKnowledge(studentKnowledgeData.getKnowledgeAnalyseList(), knowledgeMap);
                    adapter.refresh();
                    if (isKnowledgeMapEmpty()) {//如果三个key的数据为空就提示无数据
                        showToast(getString(R.string.no_data));
                    }
                } else {
                    showToast("获取数据失败.");
                }
            }
        });
    }

    /**
     * 显示点赞、点评、提分的选择弹窗
     */
    private void showPopup() {
        // Created lazily with windowLien's width and reused afterwards; the title is set on every
        // show.
        if (popupWindow == null) {
            popupWindow = dataHelper.createPopupWindow(ShowStudentKnowledgeActivity.this, popupView, windowLien.getWidth());
        }
        popupTitleTv.setText("给 " + student.getStudentName());
        popupWindow.showAtLocation(windowLien, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    @Override
    protected int getLayoutId2() {
        return R.layout.show_student_knowledge_layout;
    }

    @Override
    protected void initInstance() {
        // The keys here are "classID", "knowledgeLevel" and "timeScope", unlike the keys
        // ShowKnowledgeTreeActivity reads.
        Bundle data = getIntent().getBundleExtra("data");
        if (data != null) {
            student = (NewStudentKnowledgeEntity) data.getSerializable("NewStudentKnowledgeEntity");
            classId = data.getInt("classID");
            knowledgeLevel = data.getInt("knowledgeLevel");
            timeScope = data.getString("timeScope");
        }
    }

    @Override
    protected void initState() {

    }


    @Override
    protected void initView() {
        dataHelper = new KnowledgePresenter();
        // The map and adapter are created together so they share one map instance for the whole
        // screen.
        knowledgeMap = new LinkedHashMap<>();
        adapter = new AnswerDetailsAdapter2(ShowStudentKnowledgeActivity.this, knowledgeMap, ShowStudentKnowledgeActivity.this);

        popupView = View.inflate(this, R.layout.popup_button_layout, null);

        studentKnowledgeList = new ArrayList<>();
    }

    @Override
    protected void initListener() {
        titleTv = (TextView) findView(R.id.common_title_tv);
        backBtn = (RelativeLayout) findView(R.id.common_back_btn);
        otherIcon = (ImageView) findView(R.id.common_other_ico);
        otherBtn = (RelativeLayout) findView(R.id.common_other_btn);
        otherTv = (TextView) findView(R.id.common_other_tv);
        knowledgeListView = (ListView) findView(R.id.big_list_view);

        windowLien = findView(R.id.window_lien);
        popupTitleTv = (TextView) popupView.findViewById(R.id.title_tv);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.common_back_btn://返回按钮
                finish();
                break;
            case R.id.common_other_btn: {
                Bundle bundle = new Bundle();
                bundle.putString("PhotoUrl", dataHelper.captureActivityScreen(ShowStudentKnowledgeActivity.this));
                openActivityWithBundle(FeedBackActivity.class, bundle);
                break;
            }
            case R.id.close_window_ll://关闭弹出窗口
                dismissPopup();
                break;
            case R.id.thumbs_up_btn://点赞按钮
                dismissPopup();
                openLeavingTask(1);
                break;
            case R.id.comment_btn://点评按钮
                dismissPopup();
                openLeavingTask(2);
                break;
            case R.id.promote_btn://提分按钮
                dismissPopup();
                openLeavingTask(3);
                break;
            case R.id.cancel_btn:
                dismissPopup();
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * 刷新数据
     */
    @Override
    public void refresh() {
        // Adds the student each time it runs, then requests that student's results; the reply
        // arrives in resultBack.
        if (student != null) {
            studentKnowledgeList.add(student);
            dataHelper.loadStudentKnowledge(classId, knowledgeLevel, student.getStudentID(), timeScope, this, this);
        }
    }

    /**
     * 接口数据请求回调
     */
    @Override
    public void resultBack(final Object... obj) {
        // Only type 1029 is parsed, but the progress dialog is dismissed for any type.
        int type = (int) obj[0];
        String contentStr = (String) obj[1];
        if (type == 1029) {
            studentKnowledgeData = dataHelper.parseStudentKnowledgeData(contentStr, type, ShowStudentKnowledgeActivity.this);
            updateKnowledgeList();
        }
        dismissProgress();
    }

    @Override
    protected void setView() {
        super.setView();
        // The title joins the student name with the level name that the presenter gives for
        // knowledgeLevel.
        titleTv.setText(student.getStudentName() + " - " + dataHelper.getLevelName(knowledgeLevel, this));
        backBtn.setVisibility(View.VISIBLE);
        otherBtn.setVisibility(View.INVISIBLE);
        otherIcon.setVisibility(View.INVISIBLE);
        otherTv.setVisibility(View.GONE);

        knowledgeListView.setAdapter(adapter);
    }

    /**
     * 知识点列表的点击监听
     */
    @Override
    public void onGroupItemClick(int groposition, String key, View view) {
        //拿到潜力或者弱点的数据
        selectedEntity = knowledgeMap.get(key).get(groposition);
        // The item comes from the group named by key at index groposition. Level 3 shows the
        // action popup; levels 1 and 2 open the tree screen so a level-3 point can be chosen
        // there.
        if (knowledgeLevel == 3) {//如果是三级知识点就提示点赞、点评、提分
            showPopup();
        } else {//不是第三级就打开知识树分析页面
            Bundle bundle = new Bundle();
            bundle.putInt("Level", knowledgeLevel);
            bundle.putInt("ClassId", classId);
            bundle.putString("TimeScope", timeScope);
            bundle.putInt("studentID", student.getStudentID());
            bundle.putSerializable("NewKnowledgeEntity", selectedEntity);
            bundle.putSerializable("NewStudentKnowledgeEntitys", (Serializable) studentKnowledgeList);
            // "Typte" is the key ShowKnowledgeTreeActivity reads for openMode, so level-3 taps
            // there show the same action popup for this student.
            bundle.putInt("Typte", ShowKnowledgeTreeActivity.MODE_POPUP);//此处是动态添加布局用于点赞、点评、提分的布局
            openActivityWithBundle(ShowKnowledgeTreeActivity.class, bundle);
        }
    }


}
