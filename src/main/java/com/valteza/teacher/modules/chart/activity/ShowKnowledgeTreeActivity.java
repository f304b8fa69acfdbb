/*
 * Shows a three-row knowledge tree (level 1, 2 and 3 points) in horizontal scroll views, with the
 * path to a given knowledge point pre-selected. Tapping a level-3 point either opens the promote
 * screen or shows a like/comment/promote popup for one student. Setup runs in this order:
 * initInstance reads the launch bundle, initView creates the presenter and row lists, and
 * initListener binds views. refresh then requests data according to openMode, and resultBack
 * parses the reply and posts initTrees to the UI thread. onItemClick keeps the three row lists,
 * adapters and selected indices consistent by clearing and refilling the same list objects instead
 * of replacing them.
 */
package com.valteza.teacher.modules.chart.activity;

import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valteza.teacher.R;
import com.valteza.teacher.base.BaseActivity;
import com.valteza.teacher.answer.adapter.KnowledgeAdapter;
import com.valteza.teacher.feedback.presenter.KnowledgePresenter;
import com.valteza.teacher.entity.KnowledgeData;
import com.valteza.teacher.entity.NewKnowledgeEntity;
import com.valteza.teacher.entity.NewStudentKnowledgeEntity;
import com.valteza.teacher.modules.chart.view.MyHorizontalScrollView;
import com.valteza.teacher.modules.me.activity.FeedBackActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 知识点树图分析
 */
public class ShowKnowledgeTreeActivity extends BaseActivity implements View.OnClickListener, KnowledgeAdapter.KnowledgeClickListener {

    private TextView titleTv;
    private RelativeLayout backBtn;
    private ImageView otherIcon;
    private RelativeLayout otherBtn;
    private TextView otherTv;

    private View topLine;

    /**
     * First-visit guide window created in setView; while it is showing, onKeyDown returns false
     * instead of passing the key to the superclass.
     */
    private PopupWindow guideWindow;

    private TextView popupTitleTv;//弹窗标题
    private PopupWindow popupWindow;
    private View popupView;
    private View bottomLine;//弹出窗紧贴的view

    /**
     * A value of 1 makes initTrees locate only the level-1 index; any other value uses the full
     * three-index path lookup.
     */
    private int level;//用于标记是从几级知识点跳转过来的
    private KnowledgeData knowledgeData;
    private KnowledgePresenter dataHelper;

    private MyHorizontalScrollView treeListOne;
    private KnowledgeAdapter adapterOne;
    private List<NewKnowledgeEntity> level1Entities;//第一级知识点的数据
    /**
     * -1 means no item in this row is selected; the same applies to the level-2 and level-3
     * indices.
     */
    private int selectedLevel1Index = -1;

    private MyHorizontalScrollView treeListTwo;
    private KnowledgeAdapter adapterTwo;
    private List<NewKnowledgeEntity> level2Entities;//第二级知识点的数据
    private int selectedLevel2Index = -1;

    private MyHorizontalScrollView treeListThree;
    private KnowledgeAdapter adapterThree;
    private List<NewKnowledgeEntity> level3Entities;//第三及知识点的数据
    private int selectedLevel3Index = -1;

    private int classId;
    private int studentId;
    private String timeScope;

    private NewKnowledgeEntity selectedEntity;//当前在图谱上选择的知识们点实体
    private NewKnowledgeEntity knowledgeEntity;
    private List<NewStudentKnowledgeEntity> studentKnowledgeList;

    /**
     * Read from the launch bundle key "Typte"; if that key is absent getInt yields 0, which is
     * MODE_PROMOTE.
     */
    private int openMode = MODE_PROMOTE;//用于给图谱里的知识点单击以后的处理方式  0是打开提分页面1是显示其拿选择按钮
    public static final int MODE_PROMOTE = 0;//表示打开知识点提分页面
    public static final int MODE_POPUP = 1;//打开其中选择按钮表示 点赞 点评，提分等按钮

    /**
     * Dismisses only when the popup exists and is showing, so every popup button can call it
     * without checking first.
     */
    private void dismissPopup() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    /**
     * 打开知识点的提分页面或显示选择按钮
     */
    private void openPromoteOrPopup(int level, NewKnowledgeEntity entity) {
        // Only level-3 taps reach here. Promote mode opens the promote screen with the tapped
        // entity; popup mode just shows the choice window, whose buttons later call
        // openLeavingTask.
        if (openMode == MODE_PROMOTE) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("NewKnowledgeEntity", entity);
            bundle.putInt("knowledgeLevel", level);
            bundle.putInt("classID", classId);
            bundle.putString("timeScope", timeScope);
            openActivityWithBundle(KnowledgePromoteActivity.class, bundle);
        } else if (openMode == MODE_POPUP) {
            showPopup();
        }
    }

    /**
     * 打开 点赞（1）、点评（2）、提分（3）页面
     */
    private void openLeavingTask(int type) {
        // Level is fixed at 3 because this is only reached from the popup, which only a level-3
        // tap shows. It requires selectedEntity to be set and studentKnowledgeList to be
        // non-empty; the first student's proficiency values are overwritten before the list is
        // serialized.
        Bundle bundle = new Bundle();
        bundle.putInt("Type", type);
        bundle.putInt("classID", classId);
        bundle.putString("timeScope", timeScope);
        bundle.putInt("knowledgeLevel", 3);
        bundle.putSerializable("NewKnowledgeEntity", selectedEntity);
        //重置学生的掌握度为当前选择的知识点
        studentKnowledgeList.get(0).setProficiency(selectedEntity.getProficiency());
        studentKnowledgeList.get(0).setProficiencyOld(selectedEntity.getProficiencyOld());
        bundle.putSerializable("NewStudentKnowledgeEntitys", (Serializable) studentKnowledgeList);
        openActivityWithBundle(LeavingTaskActivity.class, bundle);
    }

    /**
     * Posted so it runs after layout, when the first item has a real width. It assumes all items
     * share that width: width 200 and position 3 scroll to x = 600. An index of -1 gives a
     * negative target.
     */
    private void scrollToPosition(final MyHorizontalScrollView horizontal, final int positon) {
        horizontal.post(new Runnable() {
            @Override
            public void run() {
                int itemWidth = ((LinearLayout) horizontal.getChildAt(0)).getChildAt(0).getWidth();
                horizontal.smoothScrollTo(itemWidth * positon, 0);
            }
        });
    }

    /**
     * 初始化各级知识点
     */
    private void initTrees() {
        // Any exception during the build, such as a lookup index that does not fit a list, is
        // logged, and the rows keep whatever was added before the failure.
        try {
            // From a level-1 point, row 2 shows every level-2 child of the selected branch and row
            // 3 shows flattenLevel3 of those children. The level-2 and level-3 indices stay -1, so
            // nothing is highlighted in those rows.
            if (level == 1) {
                selectedLevel1Index = dataHelper.indexOfKnowledge(knowledgeData.getKnowledgeTree().getLevel1List(), knowledgeData.getKnowledgeID());
                level1Entities.addAll(knowledgeData.getKnowledgeTree().getLevel1List());
                level2Entities.addAll(this.knowledgeData.getKnowledgeTree().getLevel1List().get(selectedLevel1Index).getLevel2List());
                level3Entities.addAll(dataHelper.flattenLevel3(level2Entities));
            } else {
                // findKnowledgePath returns {level1, level2, level3} indices. Rows 2 and 3 are
                // narrowed to the single selected branch, for example {0, 2, 1} shows the third
                // level-2 point's children with the second one highlighted.
                int[] indices = dataHelper.findKnowledgePath(knowledgeData.getKnowledgeTree().getLevel1List(), knowledgeData.getKnowledgeID(), level);
                selectedLevel1Index = indices[0];
                selectedLevel2Index = indices[1];
                selectedLevel3Index = indices[2];
                level1Entities.addAll(knowledgeData.getKnowledgeTree().getLevel1List());
                level2Entities.addAll(knowledgeData.getKnowledgeTree().getLevel1List().get(selectedLevel1Index).getLevel2List());
                level3Entities.addAll(knowledgeData.getKnowledgeTree().getLevel1List().get(selectedLevel1Index).getLevel2List().get(selectedLevel2Index).getLevel3List());
            }

            // The level number given to each adapter comes back as viewLevel in onItemClick, and
            // that is how the click handler knows which row was tapped.
            adapterOne = new KnowledgeAdapter(this, level1Entities, selectedLevel1Index, 1, this);
            adapterTwo = new KnowledgeAdapter(this, level2Entities, selectedLevel2Index, 2, this);
            adapterThree = new KnowledgeAdapter(this, level3Entities, selectedLevel3Index, 3, this);
            treeListOne.initDatas(adapterOne);
            treeListTwo.initDatas(adapterTwo);
            treeListThree.initDatas(adapterThree);

            scrollToPosition(treeListOne, selectedLevel1Index);
            scrollToPosition(treeListTwo, selectedLevel2Index);
            scrollToPosition(treeListThree, selectedLevel3Index);
        } catch (Exception e) {
            logError(getClass(), "error_1", e);
        }
    }

    /**
     * 刷新某一级别的知识点列表UI
     *
     * @param selectedPosition 选择的position
     */
    private void refreshColumn(int selectedPosition, MyHorizontalScrollView horizontal, KnowledgeAdapter currentAdapter) {
        // The index is set before notifyDataSetChanged, and the adapter is passed to initDatas
        // again so the row is rebuilt with the new highlight.
        currentAdapter.setSelectedIndex(selectedPosition);
        currentAdapter.notifyDataSetChanged();
        horizontal.initDatas(currentAdapter);
    }

    /**
     * 知识点的点击监听
     */
    @Override
    public void onItemClick(int position, int viewLevel, View view) {
        // Taken from the tapped view's tag for every row, so selectedEntity always holds the last
        // tapped point, even at levels 1 and 2.
        selectedEntity = (NewKnowledgeEntity) view.getTag();
        if (viewLevel == 1) {
            // Tapping the already selected level-1 item does nothing.
            if (position != adapterOne.getSelectedIndex()) {
                refreshColumn(position, treeListOne, adapterOne);
                selectedLevel1Index = position;
                // A new level-1 choice clears both lower selections. Row 2 gets all children of
                // the new branch and row 3 gets their flattened level-3 points, both
                // unhighlighted.
                selectedLevel2Index = -1;
                selectedLevel3Index = -1;
                level2Entities.clear();
                level3Entities.clear();
                level2Entities.addAll(knowledgeData.getKnowledgeTree().getLevel1List().get(selectedLevel1Index).getLevel2List());
                level3Entities.addAll(dataHelper.flattenLevel3(level2Entities));
                adapterTwo.setSelectedIndex(selectedLevel2Index);
                adapterThree.setSelectedIndex(selectedLevel3Index);
                treeListTwo.initDatas(adapterTwo);
                treeListThree.initDatas(adapterThree);
            }
        } else if (viewLevel == 2) {
            if (position != adapterTwo.getSelectedIndex()) {
                //只有一个二级知识点时不切换
                if (knowledgeData.getKnowledgeTree().getLevel1List().get(selectedLevel1Index).getLevel2List().size() != 1) {
                    refreshColumn(position, treeListTwo, adapterTwo);
                    selectedLevel2Index = position;
                    selectedLevel3Index = -1;
                    level3Entities.clear();
                    level3Entities.addAll(knowledgeData.getKnowledgeTree().getLevel1List().get(selectedLevel1Index).getLevel2List().get(selectedLevel2Index).getLevel3List());
                    adapterThree.setSelectedIndex(selectedLevel3Index);
                    treeListThree.initDatas(adapterThree);
                }
            }
        } else if (viewLevel == 3) {
            // Both branches open the promote screen or popup; only a tap on a different item also
            // moves the highlight.
            if (position == adapterThree.getSelectedIndex()) {
                openPromoteOrPopup(viewLevel, selectedEntity);//此处是动态添加布局用于点赞、点评、提分的布局
            } else {
                openPromoteOrPopup(viewLevel, selectedEntity);//此处是动态添加布局用于点赞、点评、提分的布局
                refreshColumn(position, treeListThree, adapterThree);
                selectedLevel3Index = position;
                // With no level-2 selection, row 3 holds the flattened list, so the position is
                // not an index into any single level-2 child. findLevel3Path maps the knowledge ID
                // to {level2 index, level3 index}. If it returns {1, 0}, row 2 highlights its
                // second item and row 3 is reduced to that item's children with the first
                // highlighted.
                if (selectedLevel2Index == -1) {
                    List<NewKnowledgeEntity> level2List =
                            knowledgeData.getKnowledgeTree().getLevel1List().get(selectedLevel1Index).getLevel2List();
                    // 根据所选知识点ID查找其二级和三级位置
                    int[] level2Level3Res = dataHelper.findLevel3Path(level2List, selectedEntity.getKnowledgeID());
                    selectedLevel2Index = level2Level3Res[0];
                    adapterTwo.setSelectedIndex(selectedLevel2Index);
                    treeListTwo.initDatas(adapterTwo);

                    selectedLevel3Index = level2Level3Res[1];
                    level3Entities.clear();
                    level3Entities.addAll(knowledgeData.getKnowledgeTree().getLevel1List().get(selectedLevel1Index).getLevel2List().get(selectedLevel2Index).getLevel3List());
                    adapterThree.setSelectedIndex(selectedLevel3Index);
                    treeListThree.initDatas(adapterThree);
                }
            }
        }
    }

    @Override
    protected int getLayoutId2() {
        return R.layout.show_konwle_tree_layout;
    }

    @Override
    protected void initInstance() {
        // Without a "data" bundle every field keeps its default; knowledgeEntity then stays null
        // and refresh sends no request.
        Bundle data = getIntent().getBundleExtra("data");
        if (data != null) {  // 需要参数有
            //级别 classid studentId timescope knowledgeEntity StudentList type
            level = data.getInt("Level");
            classId = data.getInt("ClassId");
            studentId = data.getInt("studentID");
            timeScope = data.getString("TimeScope");
            openMode = data.getInt("Typte");
            knowledgeEntity = (NewKnowledgeEntity) data.getSerializable("NewKnowledgeEntity");
            studentKnowledgeList = (List<NewStudentKnowledgeEntity>) data.getSerializable("NewStudentKnowledgeEntitys");
        }
    }

    @Override
    protected void initState() {

    }

    @Override
    protected void initView() {
        // The row lists must exist before initTrees or onItemClick fills them, and popupView must
        // exist before initListener reads its title view.
        dataHelper = new KnowledgePresenter();
        level1Entities = new ArrayList<>();
        level2Entities = new ArrayList<>();
        level3Entities = new ArrayList<>();
        popupView = View.inflate(this, R.layout.popup_button_layout, null);
    }

    @Override
    protected void initListener() {
        titleTv = (TextView) findView(R.id.common_title_tv);
        backBtn = (RelativeLayout) findView(R.id.common_back_btn);
        otherIcon = (ImageView) findView(R.id.common_other_ico);
        otherBtn = (RelativeLayout) findView(R.id.common_other_btn);
        otherTv = (TextView) findView(R.id.common_other_tv);
        treeListOne = (MyHorizontalScrollView) findView(R.id.show_tree_list_one);
        treeListTwo = (MyHorizontalScrollView) findView(R.id.show_tree_list_two);
        treeListThree = (MyHorizontalScrollView) findView(R.id.show_tree_list_three);
        topLine = findView(R.id.top_line);

        bottomLine = findView(R.id.bottom_line);

        popupTitleTv = (TextView) popupView.findViewById(R.id.title_tv);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.common_back_btn://返回按钮
                finish();
                break;
            case R.id.thumbs_up_btn:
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
            case R.id.cancel_btn://取消按钮
                dismissPopup();
                break;
            case R.id.common_other_btn: {
                Bundle bundle = new Bundle();
                bundle.putString("PhotoUrl", dataHelper.captureActivityScreen(ShowKnowledgeTreeActivity.this));
                openActivityWithBundle(FeedBackActivity.class, bundle);
                break;
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (guideWindow != null && guideWindow.isShowing()) {
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 刷新数据
     */
    @Override
    public void refresh() {
        // Nothing is requested without an entity. Promote mode loads the class's students for the
        // point; popup mode loads one student's detail using studentId.
        if (this.knowledgeEntity != null) {
            if (openMode == MODE_PROMOTE) {
                dataHelper.loadKnowledgeStudents(classId, this.knowledgeEntity.getKnowledgeID(), level, timeScope, this, this);
            } else if (openMode == MODE_POPUP) {
                dataHelper.loadStudentKnowledgeDetail(this, classId, this.knowledgeEntity.getKnowledgeID(), level, studentId, timeScope, this);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * 接口请求回调方法获取知识点的数据
     *
     * 树状层级数据
     */
    @Override
    public void resultBack(final Object... obj) {
        // obj[0] is the request type and obj[1] the response text. Parsing runs on the calling
        // thread and tree building is posted to the UI thread. The progress dialog is dismissed
        // for every type, including types not handled here.
        int type = (int) obj[0];
        String contentStr = (String) obj[1];
        if (type == 1028 || type == 1043) {
            knowledgeData = dataHelper.parseKnowledgeData(contentStr, ShowKnowledgeTreeActivity.this, type);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (knowledgeData != null) {
                        initTrees();
                    } else {
                        showToast("请求数据失败");
                    }
                }
            });
        }
        dismissProgress();
    }

    @Override
    protected void setView() {
        super.setView();
        titleTv.setText(getString(R.string.selected_knowledge));
        backBtn.setVisibility(View.VISIBLE);
        otherBtn.setVisibility(View.INVISIBLE);
        otherIcon.setVisibility(View.INVISIBLE);
        otherTv.setVisibility(View.GONE);
        // Posted so topLine is laid out before being used as the guide's anchor; the guide appears
        // only while the app flag says it has not been seen.
        topLine.post(new Runnable() {
            @Override
            public void run() {
                if (!app.showKnowledgeTreeActivity) {//用户是否已经浏览过此页面的引导
                    guideWindow = showPopupWindow(R.drawable.page_guide_4, "ShowKnowledgeTreeActivity", topLine, dataHelper);
                }
            }
        });
    }

    /**
     * 显示点赞、点评、提分的选择弹窗
     */
    private void showPopup() {
        // Created once, using bottomLine's width, and reused afterwards. The title is reset on
        // every show from the first entry of studentKnowledgeList, which must not be empty.
        if (popupWindow == null) {
            popupWindow = dataHelper.createPopupWindow(ShowKnowledgeTreeActivity.this, popupView, bottomLine.getWidth());
        }
        popupTitleTv.setText("给 " + studentKnowledgeList.get(0).getStudentName());
        popupWindow.showAtLocation(bottomLine, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }
}
