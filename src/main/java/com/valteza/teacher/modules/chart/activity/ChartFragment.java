/*
 * Hosts the statistics screen's two child fragments, a knowledge-point view and a student view, in
 * one container and shows only one at a time through switchTab. It owns the selection state both
 * children read: the chosen class index, mirrored into the app object, and a range index.
 * Lazy-load flags let a child wait until its tab is opened after a class change before reloading.
 * needRefresh makes both children reload when this fragment becomes visible again. initInstance
 * must run before initData, because the first tab switch commits the transaction opened there, and
 * setView must fill tabButtons before any switch.
 */
package com.valteza.teacher.modules.chart.activity;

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

/**
 * 统计下面的fragment
 */
public class ChartFragment extends BaseFragment implements View.OnClickListener
{
    private Button leftTabBtn, rightTabBtn;
    private LinearLayout changeClassLayout, msgLayout;
    private ImageView msgIcon;
    private TextView classNameText;
    private ChartKnowledgeFragment knowledgeFragment;
    private ChartStudentFragment studentFragment;
    //是否需要刷新
    private boolean needRefresh = true;
    //两个碎片
    private BaseFragment[] fragments;
    //标签按钮
    private Button[] tabButtons;
    //当前的Tab
    private int currentTab = 0;
    /**
     * Tab indices double as positions in fragments and tabButtons, so their order must match the
     * arrays built in initInstance and setView.
     */
    private final static int TAB_KNOWLEDGE = 0;
    private final static int TAB_STUDENT = 1;
    //知识树是否需要加载
    private boolean knowledgeNeedsLoad = false;
    //学生是否需要加载
    private boolean studentNeedsLoad = true;
    //班级的选择记录
    private int classIndex = 0;
    //范围的选择记录
    private int rangeIndex = 2;
    private FragmentManager childFragmentManager;
    /**
     * Opened in initInstance and committed by the first switchTab; later switches begin fresh
     * transactions because a committed transaction cannot be reused.
     */
    private FragmentTransaction fragmentTransaction;

    @Override
    protected int getResouId()
    {
        return R.layout.chart_fragment_layout;
    }

    @Override
    public void initData()
    {
        // Commits the child additions from initInstance together with the initial show/hide, so
        // both children exist before either is shown.
        switchTab(currentTab, fragmentTransaction);
    }

    /**
     * 重新加载一次数据
     */
    private void reloadCurrentTab()
    {
        // Compares the class last applied here with the class stored in the app. If it differs,
        // the selection is reapplied and both children reload. Titles are refreshed even when
        // nothing reloads, and any exception is logged and swallowed.
        try
        {
            //判断班级是否更改了
            boolean classChange = classIndex != myGetActivity().app.getClassIndex();
            //如果更换了班级
            if (classChange)
            {
                selectClass(myGetActivity().app.getClassIndex(), 2);
                needRefresh = true;
            }
            //更新标题
            knowledgeFragment.updateTitle();
            studentFragment.updateTitles();
            if (needRefresh)
            {
                needRefresh = false;
                knowledgeFragment.loadData();
                studentFragment.refreshData();
            }
        } catch (Exception e)
        {
            printLog(getClass(), "error_1", e);
        }
    }

    /**
     * Returns to the first class and marks both children for reload on the next reloadCurrentTab.
     */
    public void resetSelection()
    {
        needRefresh = true;
        selectClass(0, 2);
    }


    /**
     * 获取选择的范围
     *
     * @return
     */
    public int getRangeIndex()
    {
        return rangeIndex;
    }


    @Override
    protected void initInstance()
    {
        childFragmentManager = getChildFragmentManager();
        fragmentTransaction = childFragmentManager.beginTransaction();
        knowledgeFragment = new ChartKnowledgeFragment();
        studentFragment = new ChartStudentFragment();
        // Both children go into the same container; switchTab decides which one is visible.
        fragmentTransaction.add(R.id.chart_knowledge_point, knowledgeFragment, "knowledge");
        fragmentTransaction.add(R.id.chart_knowledge_point, studentFragment, "student");
        fragments = new BaseFragment[]{knowledgeFragment, studentFragment};
    }

    @Override
    protected void initListener()
    {
        msgLayout.setOnClickListener(this);

        leftTabBtn.setOnClickListener(this);
        rightTabBtn.setOnClickListener(this);
        changeClassLayout.setOnClickListener(this);
    }

    @Override
    protected void initView(View v)
    {
        msgLayout = getViewById(v, R.id.msg_btn);
        classNameText = getViewById(v, R.id.class_tv);
        leftTabBtn = getViewById(v, R.id.bar_left_btn);
        rightTabBtn = getViewById(v, R.id.bar_right_btn);
        msgIcon = getViewById(v, R.id.chart_msg_ico);
        changeClassLayout = getViewById(v, R.id.change_class_btn);
    }

    @Override
    public void onClick(View v)
    {
        // Each tab has two view ids routed to the same branch. A switch happens only when the tab
        // actually changes, and the child reloads on entry only if selectClass flagged it since
        // its last load.
        switch (v.getId())
        {
            case R.id.bar_left_btn:
            case R.id.chart_left_btn://选择左边
                if (currentTab != TAB_KNOWLEDGE)
                {
                    currentTab = TAB_KNOWLEDGE;
                    switchTab(currentTab, childFragmentManager.beginTransaction());
                    if (knowledgeNeedsLoad)
                    {
                        knowledgeNeedsLoad = false;
                        knowledgeFragment.loadData();
                    }
                }
                break;
            case R.id.bar_right_btn:
            case R.id.chart_right_btn://选择右边
                if (currentTab != TAB_STUDENT)
                {
                    currentTab = TAB_STUDENT;
                    switchTab(currentTab, childFragmentManager.beginTransaction());
                    if (studentNeedsLoad)
                    {
                        studentNeedsLoad = false;
                        studentFragment.refreshData();
                    }
                }
                break;
            case R.id.chart_msg_btn:
            case R.id.msg_btn:
                getMainActivity().openActivity(NewMsgListActivity.class);
                getMainActivity().refreshCountIndex(0);
                break;
            case R.id.change_class_btn://切换了班级
                // The class picker belongs to whichever child is visible, so the click is
                // forwarded to that child.
                if (currentTab == TAB_KNOWLEDGE)
                {
                    knowledgeFragment.showClassPopup();
                } else if (currentTab == TAB_STUDENT)
                {
                    studentFragment.showPopup();
                }
                break;
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden)
    {
        super.onHiddenChanged(hidden);
        // Work is done only when becoming visible; hiding needs nothing.
        if (!hidden)
        {
            reloadCurrentTab();
        }
    }


    public MainActivity getMainActivity()
    {
        return (MainActivity) getActivity();
    }

    /**
     * 更新消息图标
     *
     * @param count
     */
    public void updateMsgIcon(int count)
    {
        // msgIcon is null until initView runs, so early calls are ignored. Any positive count
        // shows the new-message icon, and zero or a negative count shows the empty one.
        if (msgIcon != null)
        {
            if (count > 0)
            {
                msgIcon.setImageResource(R.drawable.message_new_ico);
            } else
            {
                msgIcon.setImageResource(R.drawable.message_nothing_ico);
            }
        }
    }

    public void setNeedRefresh(boolean isFrist)
    {
        needRefresh = isFrist;
    }

    /**
     * Records the class locally and in the app, puts rangeIndex back to 2 and flags both children
     * to reload on their next tab entry; nothing is loaded here.
     */
    public void selectClass(int classIndex, int knowledeIndex)
    {
        this.classIndex = classIndex;
        rangeIndex = 2;
        knowledgeNeedsLoad = true;
        studentNeedsLoad = true;
        myGetActivity().app.setClassIndex(classIndex);
    }


    public void setTitle(String info)
    {
        // Null or empty text leaves the current title in place, and nothing happens before
        // initView sets classNameText.
        if (classNameText != null)
        {
            if (!TextUtils.isEmpty(info))
            {
                classNameText.setText(info);
            }
        }
    }

    /**
     * 切换TAB
     *
     * @param index
     */
    public void switchTab(int index, FragmentTransaction ft)
    {
        // For index 1, fragments[1] is shown with green text on white and fragments[0] is hidden
        // with dark text on light grey. The transaction is committed even when fragments is null,
        // so callers must pass one that has not been committed yet.
        if (fragments != null && fragments.length > 0)
        {
            for (int i = 0; i < fragments.length; i++)
            {
                if (index == i)
                {
                    ft.show(fragments[i]);
                    tabButtons[i].setTextColor(getResources().getColor(R.color.color_86c166));
                    tabButtons[i].setBackgroundColor(getResources().getColor(R.color.color_ffffff));
                } else
                {
                    ft.hide(fragments[i]);
                    tabButtons[i].setTextColor(getResources().getColor(R.color.color_333333));
                    tabButtons[i].setBackgroundColor(getResources().getColor(R.color.color_f7f7f7));
                }
            }
        }
        ft.commit();
    }

    @Override
    public void resultBack(Object... params)
    {

    }

    @Override
    public void setData(Object... params)
    {
        // Expects params in the order request code, title, range, and only code 5000 is handled.
        // The title picks the child, matching "knowledge" or "student" in any case. That child
        // receives the range, then a click on the matching tab button is simulated so the tab
        // switches and lazy loading applies. A null or empty title or range does nothing.
        int requestCode = (int) params[0];
        if (requestCode == 5000)
        {
            String title = (String) params[1];
            String range = (String) params[2];
            if (!TextUtils.isEmpty(title) && !TextUtils.isEmpty(range))
            {
                reloadCurrentTab();
                if (title.equalsIgnoreCase("knowledge"))
                {
                    fragments[TAB_KNOWLEDGE].setData(requestCode, range);
                    onClick(leftTabBtn);
                } else if (title.equalsIgnoreCase("student"))
                {
                    fragments[TAB_STUDENT].setData(requestCode, range);
                    onClick(rightTabBtn);
                }
            }
        }
    }

    /**
     * 获取选择的班级
     *
     * @return
     */
    public int getClassIndex()
    {
        return classIndex;
    }

    @Override
    public void setView()
    {
        // Built here, after initView has found the buttons; the order must match TAB_KNOWLEDGE and
        // TAB_STUDENT.
        tabButtons = new Button[]{leftTabBtn, rightTabBtn};
    }
}
