/*
 * Holds two tabs in one container, a message list fragment and a weekly briefing fragment, and
 * switches between them by showing one and hiding the other. initView2 reuses fragments found by
 * the tags "msg" and "week", so existing instances are not duplicated, and it creates new ones
 * otherwise. It also opens the first transaction, which setView fills with adds and switchTab
 * commits. Pushes arrive through PageMessageReceiver and are parsed by the presenter.
 * Weekly-briefing messages of type 14 go to the weekly fragment and all others go to the message
 * fragment, and an id equal to the previous one is skipped.
 */
package com.valteza.teacher.message;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;

import com.valteza.teacher.R;
import com.valteza.teacher.base.BaseFragment;
import com.valteza.teacher.base.BaseFragmentActivity;
import com.valteza.teacher.entity.MessageEntity;
import com.valteza.teacher.message.fragment.MessageListFragment;
import com.valteza.teacher.message.fragment.WeeklyBriefingFragment;
import com.valteza.teacher.message.listener.MessagePresenter;

/**
 * 消息列表页
 */

public class NewMsgListActivity extends BaseFragmentActivity implements View.OnClickListener, PageMessageReceiver.Listener {


    private Button topLeftButton;
    private Button topRightButton;
    /**
     * Indexed in step with fragments, so button i controls fragment i.
     */
    private Button[] tabButtons;

    private MessageListFragment messageFragment;
    private WeeklyBriefingFragment weeklyFragment;
    private BaseFragment[] fragments;

    private FragmentManager fragmentManager;
    /**
     * Single-use. It is committed by the first switchTab in setView, and later tab switches open
     * fresh transactions.
     */
    private FragmentTransaction transaction;
    private PageMessageReceiver receiver;
    private IntentFilter filter;
    private MessagePresenter presenter;

    /**
     * 0 is the message list and 1 is the weekly briefing, matching the order of the fragments
     * array.
     */
    private int currentTab = 0;
    /**
     * Keeps only the last accepted id, so only back-to-back repeats are filtered.
     */
    private int lastMessageId = -1; //保留最后一条消息Id


    /**
     * 切换Fragment
     *
     * @param index             第几个选中
     * @param fragmentTransaction fragment事务
     */
    private void switchTab(int index, FragmentTransaction fragmentTransaction) {
        // With index 1, fragment 0 is hidden and its button gets a transparent background and grey
        // text, while fragment 1 is shown with the highlighted background and white text.
        for (int i = 0; i < fragments.length; i++) {
            if (index == i) {
                fragmentTransaction.show(fragments[i]);
                tabButtons[i].setBackgroundResource(R.drawable.msg_title_btn_bg);
                tabButtons[i].setTextColor(getResources().getColor(R.color.color_ffffff));
            } else {
                fragmentTransaction.hide(fragments[i]);
                tabButtons[i].setBackgroundColor(getResources().getColor(R.color.color_00000000));
                tabButtons[i].setTextColor(getResources().getColor(R.color.color_666666));
            }
        }
        // Commits even if the activity state has already been saved, instead of throwing.
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * 显示新消息
     *
     * @param message  消息实体
     */
    public void showNewMessage(MessageEntity message) {
        if (message != null && message.getMessageID() != lastMessageId) { //过滤重复消息
            lastMessageId = message.getMessageID();
            // Type 14 goes to the weekly fragment, whatever tab is showing.
            if (message.getMessageType() == 14) { //若是周报消息，显示在周报页面
                weeklyFragment.onNewMessage(message);
            } else { //其他消息
                messageFragment.showNewMessage(message);
            }
        }
    }


    @Override
    protected void initInstance2() {
        Bundle data = getIntent().getBundleExtra("data"); //接出数据
        if (data != null) {
            // A bundle without "index" gives 0, so the message tab is chosen.
            currentTab = data.getInt("index");
        }
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.common_back_btn) {
            finish();
        } else if (id == R.id.top_left_btn) { //消息列表
            // Tapping the tab that is already selected does nothing. Otherwise a new transaction
            // is opened, because a committed one cannot be reused.
            if (currentTab != 0) {
                currentTab = 0;
                switchTab(currentTab, fragmentManager.beginTransaction());
            }
        } else if (id == R.id.top_right_btn) { //周报
            if (currentTab != 1) {
                currentTab = 1;
                switchTab(currentTab, fragmentManager.beginTransaction());
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the receiver registered in initData2.
        unregisterReceiver(receiver);
    }

    @Override
    public void initData2() {
        registerReceiver(receiver, filter); //注册广播监听器
    }

    @Override
    protected void initView2() {
        fragmentManager = getSupportFragmentManager();
        transaction = fragmentManager.beginTransaction();
        // After a restore the fragment manager may already hold fragments under these tags.
        // Reusing them avoids a second copy in the container.
        messageFragment = (MessageListFragment) fragmentManager.findFragmentByTag("msg");
        if (messageFragment == null) {
            messageFragment = new MessageListFragment();
        }
        weeklyFragment = (WeeklyBriefingFragment) fragmentManager.findFragmentByTag("week");
        if (weeklyFragment == null) {
            weeklyFragment = new WeeklyBriefingFragment();
        }
        // The order here fixes the tab index mapping used by switchTab and currentTab.
        fragments = new BaseFragment[]{messageFragment, weeklyFragment};
        filter = new IntentFilter();
        presenter = new MessagePresenter();
        filter.addAction("com.valteza.teacher.RECEIVE_NEW_NOTIFICATION");
        // Priority 100 in the ordered broadcast that MyMsgReceiver sends.
        filter.setPriority(100);
        receiver = new PageMessageReceiver(this);
    }


    @Override
    protected void initState() {
    }

    @Override
    protected void initListener2() {
        topLeftButton = (Button) findView(R.id.top_left_btn);
        topRightButton = (Button) findView(R.id.top_right_btn);
    }

    @Override
    public void resultBack(Object... obj) {
    }

    @Override
    public void onNotificationReceived(Context context, Intent intent) {
        String action = intent.getAction();
        if (action.equals("com.valteza.teacher.RECEIVE_NEW_NOTIFICATION")) {
            Bundle data = intent.getBundleExtra("data");
            if (data != null) {
                // The broadcast is not aborted here, so lower-priority receivers still get it. The
                // presenter is given a null context for parsing.
                showNewMessage(presenter.parseMessage(data.getString("message"), null));
            }
        }
    }

    @Override
    protected void setView() {
        super.setView();
        // Built here because the buttons are only looked up in initListener2.
        tabButtons = new Button[]{topLeftButton, topRightButton};
        // Both fragments are added up front, unless restored. Switching tabs only shows or hides them.
        if (!messageFragment.isAdded()) {
            transaction.add(R.id.content_view, messageFragment, "msg");
        }
        if (!weeklyFragment.isAdded()) {
            transaction.add(R.id.content_view, weeklyFragment, "week");
        }
        // Uses the transaction opened in initView2, so the adds above and the initial show or hide
        // land in a single commit.
        switchTab(currentTab, transaction);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.new_msglist_layout;
    }


}
