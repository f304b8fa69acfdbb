/*
 * Hosts a horizontal strip of classes and one ShowMsgListFragment per class, all stacked in the
 * same container and switched by showing one and hiding the rest. initInstance builds the class
 * list with an "all" entry at index 0, the adapter and a pending transaction. setView adds each
 * child fragment to that transaction and commits it through switchTab, so initInstance must run
 * before setView. Loading, inserting, marking read and deleting messages are handed to
 * MessagePresenter. The presenter reaches the per-class lists through getFragmentMap and
 * getFragments.
 */
package com.valteza.teacher.message.fragment;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.LinearLayout;

import com.valteza.teacher.R;
import com.valteza.teacher.base.BaseFragment;
import com.valteza.teacher.base.BaseFragmentActivity;
import com.valteza.teacher.entity.ClassEntity;
import com.valteza.teacher.entity.MessageEntity;
import com.valteza.teacher.entity.TeacherUserEntity;
import com.valteza.teacher.message.PageMessageReceiver;
import com.valteza.teacher.message.adapter.ClassListAdapter;
import com.valteza.teacher.message.listener.MessagePresenter;
import com.valteza.teacher.message.view.MessageView;
import com.valteza.teacher.modules.deploy.view.MyHorizontalScrollView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Description: 消息列表
 */

public class MessageListFragment extends BaseFragment implements MyHorizontalScrollView.TabClickListener, MessageView,PageMessageReceiver.Listener {

    /**
     * Banner made visible by showNewMessage and hidden again by hideNewMsgRunnable 3500 ms later.
     */
    private View newMsgView;
    private MessagePresenter presenter;
    private MyHorizontalScrollView classScrollView;//班级列表
    private ClassListAdapter classAdapter;
    /**
     * Keyed by ClassEntity.getClassID(), and filled in tab order because it is a LinkedHashMap; if
     * two classes share an ID, the later put replaces the earlier fragment in the map while
     * fragments still holds both.
     */
    private Map<Integer, ShowMsgListFragment> fragmentsByClassId;
    private List<ClassEntity> classList;

    /**
     * Indexed like classList and the tab strip, so a tab position is also the index of the
     * fragment it shows.
     */
    private List<BaseFragment> fragments;//页卡内容
    private FragmentManager fragmentManager;
    /**
     * Begun in initInstance and committed once by setView through switchTab; tab clicks begin a
     * fresh transaction because a committed one cannot be reused.
     */
    private FragmentTransaction transaction;
    /**
     * Tab position; 0 is the "all" entry prepended in initInstance.
     */
    private int selectedIndex = 0;

    /**
     * Shows only the fragment at position and hides every other one; a position outside the list
     * hides them all.
     */
    private void switchTab(final int position, FragmentTransaction ft) {
        for (int i = 0; i < fragments.size(); i++) {
            if (position == i) {
                ft.show(fragments.get(i));
            } else {
                ft.hide(fragments.get(i));
            }
        }

        // The scroll offset assumes equal tab widths: with tabs 120 px wide, position 4 scrolls to
        // 480 px. post delays the scroll until the strip has been laid out and widths are known.
        if (classAdapter.getCount() > 3) {
            // 将上面的班级列表滚动到选中项
            classScrollView.post(new Runnable() {

                @Override
                public void run() {
                    LinearLayout linearLayout = (LinearLayout) classScrollView
                            .getChildAt(0);
                    classScrollView.smoothScrollTo(linearLayout.getChildAt(0).getWidth() * position, 0);
                }
            });
        }
        // Allowing state loss keeps a commit after the state is saved from throwing, at the cost
        // that the change may not survive a restore.
        ft.commitAllowingStateLoss();
    }

    /**
     * Each showNewMessage posts this again without removing earlier posts, so the first pending
     * run hides the banner 3500 ms after the earliest message.
     */
    private Runnable hideNewMsgRunnable = new Runnable() {
        @Override
        public void run() {
            newMsgView.setVisibility(View.GONE);
        }
    };

    @Override
    public void onNotificationReceived(Context context, Intent intent) {

    }
    /**
     * 显示新消息
     *
     * @param msg
     */
    public void showNewMessage(MessageEntity msg) {
        // presenter is null until initInstance, and a message arriving before then is dropped.
        if (presenter != null) {
            newMsgView.setVisibility(View.VISIBLE);
            newMsgView.postDelayed(hideNewMsgRunnable, 3500);
            presenter.insertNewMessage(msg);
        }
    }

    /**
     * 已读消息
     */
    public void updateMessage(int classId, int index, MessageEntity mse) {
        presenter.markMessageRead(classId, index, mse, this);
    }

    /**
     * 删除消息
     */
    public void deleteMessage(int classId, int index, MessageEntity mse) {
        presenter.deleteItem(classId, index, mse, this);
    }

    @Override
    public BaseFragmentActivity getBaseActivity() {
        return myGetActivity();
    }

    @Override
    public Map<Integer, ShowMsgListFragment> getFragmentMap() {
        // The presenter uses this map to route results to the list of a given class ID.
        return fragmentsByClassId;
    }

    @Override
    protected int getResouId() {
        return R.layout.message_list_fragment_layout;
    }

    @Override
    public void initData() {
        presenter.refreshMessageList(this, myGetActivity());
    }

    @Override
    protected void initInstance() {
        presenter = new MessagePresenter(this);
        fragmentsByClassId = new LinkedHashMap<>();
        classList = new ArrayList<ClassEntity>();
        fragments = new ArrayList<BaseFragment>();
        fragmentManager = getChildFragmentManager();
        // Left open until setView adds the child fragments and commits them.
        transaction = fragmentManager.beginTransaction();

        TeacherUserEntity userEntity = myGetActivity().app.getTeacherUser();
        if (userEntity != null && userEntity.getMyClass() != null) {
            classList.addAll(userEntity.getMyClass());
        }
        // Placeholder entry for the "all" tab, with "全" and "部" as its grade and class name; it
        // shifts every real class one position to the right.
        ClassEntity temp = new ClassEntity();
        temp.setGradeName("全");
        temp.setClassName("部");
        classList.add(0, temp);

        // selectedIndex gives the tab that the adapter highlights at first.
        classAdapter = new ClassListAdapter(myGetActivity(), classList,
                selectedIndex);
    }

    @Override
    protected void initListener() {
        classScrollView.setOnItemClickListener(this);

    }

    @Override
    protected void initView(View view) {
        classScrollView = (MyHorizontalScrollView) getViewById(view, R.id.class_list);
        newMsgView = getViewById(view,R.id.new_msg_tv);
    }

    @Override
    public void resultBack(Object... obj) {
        presenter.resultBack(obj);
    }

    @Override
    protected void setView() {
        super.setView();
        classScrollView.setHorizontalScrollBarEnabled(false);
        classScrollView.initDatas(classAdapter);

        // After initInstance the list always holds at least the placeholder, so this guard only
        // matters if setView runs without it.
        if (classList != null && classList.size() > 0) {
            for (int i = 0; i < classList.size(); i++) {
                // Tags are tab indexes as strings; a fragment already held under the same tag,
                // such as one restored by the child fragment manager, is removed so the container
                // does not get two lists for one tab.
                Fragment old = fragmentManager.findFragmentByTag(i + "");
                if (old != null) {
                    transaction.remove(old);
                }
                ShowMsgListFragment frag = new ShowMsgListFragment();
                frag.setClassEntity(classList.get(i));
                frag.setHostFragment(this);
                fragments.add(frag);
                fragmentsByClassId.put(classList.get(i).getClassID(), frag);
                transaction.add(R.id.msg_viewpager, frag, i + "");
            }
        }
        // Commits the removals, additions and the show/hide state in one batch.
        switchTab(selectedIndex, transaction);
    }

    @Override
    public void onClassItemClick(View v, int position) {
        // Stores the new position, moves the adapter highlight and rebuilds the strip from the
        // adapter before switching the visible list.
        selectedIndex = position;
        classAdapter.setCurrentTag(position);
        classScrollView.initDatas(classAdapter);
        FragmentTransaction ft = fragmentManager.beginTransaction();
        switchTab(selectedIndex, ft);
    }

    @Override
    public List<BaseFragment> getFragments() {
        return fragments;
    }
}
