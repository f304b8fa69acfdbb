/*
 * Hosts two child statistics screens, a knowledge view and a student view, in one container,
 * switches between them with two tab buttons and tracks the selected class. initInstance creates
 * both children and a first transaction, and initView finds the header views. setView adds both
 * children to that transaction and commits it with the current tab shown, so it depends on the
 * other two having run. Each child loads lazily: a per-tab flag marks a pending load, and a tab
 * switch or refresh starts the load for the visible tab only and clears that flag. The class index
 * is copied from the application object whenever the fragment becomes visible or receives a jump
 * request.
 */
package com.valteza.teacher.modules.count.activity;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valteza.teacher.MainActivity;
import com.valteza.teacher.R;
import com.valteza.teacher.base.BaseFragment;
import com.valteza.teacher.message.NewMsgListActivity;
import com.valteza.teacher.util.AnalyticsEvents;

/**
 * 描述：统计
 */
public class CountFragment extends BaseFragment implements View.OnClickListener {
    private static final int TAB_KNOWLEDGE = 0;
    private static final int TAB_STUDENT = 1;
    /**
     * tabIndex is also the index into fragments and tabButtons, so TAB_KNOWLEDGE and TAB_STUDENT
     * must match the order of those arrays.
     */
    private int tabIndex = TAB_KNOWLEDGE;
    private int classIndex = 0;
    private int knowledgeIndex = 0;
    private Button leftBtn, rightBtn;
    private TextView classTitleView;
    private ImageView msgIcon;
    private Button tabButtons[];
    private BaseFragment fragments[];
    private FragmentTransaction fragmentTransaction;
    private FragmentManager fragmentManager;
    private CountKnowledgeFragment knowledgeFragment;
    private CountStudentFragment studentFragment;
    private LinearLayout msgBtn, changeClassBtn;
    /* 是否需要加载 */
    private boolean knowledgeLoaded = true, studentLoaded = true;
    /**
     * Lets refresh() start at most one load for the visible tab until a class change or reset sets
     * it again.
     */
    private boolean needsReload = true;
    /* 知识点状态 */
    public static final int KNOWLEDGE_MODE = 0;
    public static final int STUDENT_MODE = 1;
    public int levelType = KNOWLEDGE_MODE;
    /* 知识点级别 */
    public String[] knowledgeLevels;

    public int getClassIndex() {
        return classIndex;
    }

    public int getKnowledgeIndex() {
        return knowledgeIndex;
    }

    public void updateMsgIcon(int count) {
        if (msgIcon != null) {
            if (count > 0) {
                msgIcon.setImageResource(R.drawable.message_new_ico);
            } else {
                msgIcon.setImageResource(R.drawable.message_nothing_ico);
            }
        }
    }

    public void reloadData() {
        if (knowledgeFragment != null && studentFragment != null) {
            knowledgeFragment.refreshData();
            studentFragment.loadClassStatistics();
        }
    }

    public void setLevelType(int type) {
        levelType = type;
        // Both children must already exist, so initInstance must have run.
        knowledgeFragment.setPendingType(levelType);
        studentFragment.setSelectedType(levelType);
    }

    public void setTitle(String title) {
        if (classTitleView != null && !TextUtils.isEmpty(title)) {
            classTitleView.setText(title);
        }
    }

    public void setClassIndex(int cIndex) {
        classIndex = cIndex;
        // Also writes to the application object, which refresh() compares against to detect a
        // class chosen elsewhere.
        myGetActivity().app.setClassIndex(classIndex);
    }

    public void setKnowledgeIndex(int kIndex) {
        // Locks on the hosting activity, so the fragment must be attached.
        synchronized (getMainActivity()) {
            knowledgeIndex = kIndex;
        }
    }

    @Override
    protected void initInstance() {
        fragmentManager = getChildFragmentManager();
        knowledgeFragment = new CountKnowledgeFragment();
        studentFragment = new CountStudentFragment();
        fragments = new BaseFragment[]{knowledgeFragment, studentFragment};
        fragmentTransaction = fragmentManager.beginTransaction();
        /**  知识点级别 */
        knowledgeLevels = getActivity().getResources().getStringArray(R.array.knowledge_level);
    }

    @Override
    protected int getResouId() {
        return R.layout.count_fragment_layout;
    }


    @Override
    public void initData() {
    }

    @Override
    protected void initListener() {
        msgBtn.setOnClickListener(this);
        leftBtn.setOnClickListener(this);
        rightBtn.setOnClickListener(this);
        changeClassBtn.setOnClickListener(this);
    }

    @Override
    protected void initView(View v) {
        msgBtn = (LinearLayout) getViewById(v, R.id.msg_btn);
        classTitleView = (TextView) getViewById(v, R.id.class_tv);
        leftBtn = (Button) getViewById(v, R.id.bar_left_btn);
        rightBtn = (Button) getViewById(v, R.id.bar_right_btn);
        msgIcon = (ImageView) getViewById(v, R.id.chart_msg_ico);
        changeClassBtn = (LinearLayout) getViewById(v, R.id.change_class_btn);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bar_left_btn:
            case R.id.chart_left_btn:
                // Clicking the active tab again does nothing. Otherwise a fresh transaction
                // switches the view, and the child loads only if its pending flag is set.
                if (tabIndex != TAB_KNOWLEDGE) {
                    tabIndex = TAB_KNOWLEDGE;
                    showTab(TAB_KNOWLEDGE, fragmentManager.beginTransaction());
                    if (knowledgeLoaded) {
                        knowledgeLoaded = false;
                        knowledgeFragment.loadCurrentData();
                    }
                }
                break;
            case R.id.bar_right_btn:
            case R.id.chart_right_btn:
                if (tabIndex != TAB_STUDENT) {
                    tabIndex = TAB_STUDENT;
                    showTab(TAB_STUDENT, fragmentManager.beginTransaction());
                    if (studentLoaded) {
                        studentLoaded = false;
                        studentFragment.loadDataIfNeeded();
                    }
                }
                break;
            case R.id.change_class_btn:
                // The class picker that opens belongs to whichever child is visible.
                if (tabIndex == TAB_KNOWLEDGE) {
                    knowledgeFragment.showClassPopup();
                } else if (tabIndex == TAB_STUDENT) {
                    studentFragment.showClassPicker();
                }
                break;
            case R.id.chart_msg_btn:
            case R.id.msg_btn:
                AnalyticsEvents.trackPatchDownloadClick(this.getMainActivity());
                getMainActivity().openActivity(NewMsgListActivity.class);
                getMainActivity().refreshCountIndex(0);
                break;
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Becoming visible again syncs the class index and starts any pending load.
        if (!hidden) {
            refresh();
        }
    }

    @Override
    public void setData(Object... obj) {
        // obj[0] must be an Integer. Only code 5000 is handled; other codes are ignored.
        int state = ((Integer) obj[0]).intValue();
        switch (state) {
            case 5000:
                String value = (String) obj[1];
                // Example: "student-3" splits into ["student", "3"], passes "3" to the student
                // child with code 5000, then clicks the right tab to show it. refresh() runs first
                // so that a changed class index is applied before the child gets the value.
                if (!TextUtils.isEmpty(value) && value.contains("-")) {
                    refresh();
                    String values[] = value.split("-");
                    if (values[0].equalsIgnoreCase("knowledge")) {
                        fragments[0].setData(state, values[1]);
                        onClick(leftBtn);
                    } else if (values[0].equalsIgnoreCase("student")) {
                        fragments[1].setData(state, values[1]);
                        onClick(rightBtn);
                    }
                }
                break;
        }
    }

    /**
     * 刷新
     */
    private void refresh() {
        // A class chosen elsewhere in the app makes both views stale, so every pending flag is
        // raised and both children clear their own load flags.
        if (classIndex != myGetActivity().app.getClassIndex()) {
            setClassIndex(myGetActivity().app.getClassIndex());
            needsReload = true;
            knowledgeLoaded = true;
            studentLoaded = true;
            if (knowledgeFragment != null) {
                knowledgeFragment.resetLoadFlags();
            }
            if (studentFragment != null) {
                studentFragment.clearRefreshFlags();
            }
        }

        // 加载数据
        if (null != knowledgeFragment &&
                needsReload && knowledgeLoaded) {
            needsReload = false;
            if (tabIndex == TAB_KNOWLEDGE) {
                knowledgeLoaded = false;
                knowledgeFragment.loadCurrentData();
            } else if (tabIndex == TAB_STUDENT) {
                studentLoaded = false;
                studentFragment.loadDataIfNeeded();
            }
        }
        // Titles are updated on every refresh, whether or not a load started.
        knowledgeFragment.updateTitle();
        studentFragment.updateTitle();
    }

    private void showTab(int index, FragmentTransaction fragmentTransaction) {
        // With an index past the end of the array nothing is shown or hidden, but the transaction
        // is still committed.
        if (fragments != null && fragments.length > index) {
            for (int i = 0; i < fragments.length; i++) {
                if (i == index) {
                    fragmentTransaction.show(fragments[i]);
                    tabButtons[i].setTextColor(getResources().getColor(R.color.color_86c166));
                    tabButtons[i].setBackgroundColor(getResources().getColor(R.color.color_ffffff));
                } else {
                    fragmentTransaction.hide(fragments[i]);
                    tabButtons[i].setTextColor(getResources().getColor(R.color.color_333333));
                    tabButtons[i].setBackgroundColor(getResources().getColor(R.color.color_f7f7f7));
                }
            }
        }
        // The transaction passed in is committed here and cannot be reused, which is why onClick
        // begins a new one for every switch.
        fragmentTransaction.commit();
    }

    /**
     * 重置状态
     */
    public void reset() {
        // Returns to class 0 and knowledge index 0 with every load pending. If either child is
        // missing, nothing changes; exceptions from the children are logged, not thrown.
        try {
            if (knowledgeFragment != null && studentFragment != null) {
                knowledgeFragment.resetState();
                studentFragment.resetState();
                needsReload = true;
                knowledgeLoaded = true;
                studentLoaded = true;
                knowledgeIndex = 0;
                classIndex = 0;
            }
        } catch (Exception ex) {
            printLog(getClass(), "error_1", ex);
        }
    }

    @Override
    protected void setView() {
        super.setView();
        // Built in the same order as fragments, so tabButtons[i] belongs to fragments[i]. It must
        // be set before showTab indexes it.
        tabButtons = new Button[]{leftBtn, rightBtn};
        // Both children are added once with tags and afterwards only shown or hidden, so switching
        // tabs keeps their state instead of recreating them.
        fragmentTransaction.add(R.id.count_fragment, knowledgeFragment, "knowledge");
        fragmentTransaction.add(R.id.count_fragment, studentFragment, "student");
        showTab(tabIndex, fragmentTransaction);
    }

    @Override
    public void resultBack(Object... obj) {
    }

    public MainActivity getMainActivity() {
        // The cast assumes the host activity is a MainActivity.
        return (MainActivity) getActivity();
    }

}
