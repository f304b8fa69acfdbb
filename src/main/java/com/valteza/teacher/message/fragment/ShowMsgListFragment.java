/*
 * Shows one class's messages in a pull-to-refresh list backed by messages and MessageListAdapter.
 * updateMessages replaces the list contents in place, and updateEmptyState picks the text and icon
 * shown when the list is empty. The MessageListListener made in setView drives pull-to-refresh and
 * stops its indicator. updateMessages calls that listener without a null check, so it needs
 * setView to have run first. MessageListFragment sets the class and host before adding this
 * fragment.
 */
package com.valteza.teacher.message.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.valteza.teacher.R;
import com.valteza.teacher.base.BaseFragment;
import com.valteza.teacher.entity.ClassEntity;
import com.valteza.teacher.entity.MessageEntity;
import com.valteza.teacher.message.adapter.MessageListAdapter;
import com.valteza.teacher.message.listener.MessageListListener;
import com.valteza.teacher.util.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Description: 消息列表，单个班级的消息集合
 */

public class ShowMsgListFragment extends BaseFragment {
    private PullToRefreshListView listView;
    /**
     * The adapter keeps this instance, so it is changed in place; only initAdapter replaces it.
     */
    private List<MessageEntity> messages;
    private MessageListAdapter messageAdapter;
    private ClassEntity classEntity;
    private MessageListFragment hostFragment;
    private View emptyView;
    private ImageView emptyIcon;
    private TextView emptyText;
    /**
     * Null until setView creates it.
     */
    private MessageListListener refreshPresenter;

    /**
     * Builds the list and adapter together, because the adapter is handed this exact list
     * instance.
     */
    private void initAdapter() {
        messages = new ArrayList<MessageEntity>();
        messageAdapter = new MessageListAdapter(messages, myGetActivity());
    }

    public MessageListAdapter getAdapter() {
        return messageAdapter;
    }

    public List<MessageEntity> getMessages() {
        return messages;
    }

    public MessageListFragment getHostFragment() {
        return hostFragment;
    }

    public void setClassEntity(ClassEntity classEntity) {
        this.classEntity = classEntity;
    }

    /**
     * 更新本地数据列表
     *
     * @param lst
     */
    public void updateMessages(List<MessageEntity> lst) {
        if (lst != null) {
            // Rebuilds both lazily if data arrives before initInstance has run.
            if (messages == null || messageAdapter == null) {
                initAdapter();
            }
            // clear and addAll keep the instance shared with the adapter; a null lst leaves the
            // old contents and only refreshes the empty state.
            messages.clear();
            messages.addAll(lst);
            messageAdapter.notifyDataSetChanged();
        }
        updateEmptyState();
        // Stops the refresh indicator after 200 ms; updateEmptyState has just scheduled a stop at
        // 500 ms as well.
        refreshPresenter.delayStopRefresh(200);
    }

    /**
     * 更新空状态
     */
    public void updateEmptyState() {
        // When connected, the text changes only if the list is empty; when offline, the no-network
        // text is set whether or not messages are present.
        if (NetworkUtils.isNetworkConnected(myGetActivity())) {
            if (messages == null || messages.size()<=0){
                emptyText.setText("暂无消息");
                emptyIcon.setImageResource(R.drawable.no_msg_ico);
            }
        } else {
            emptyText.setText("暂无网络");
            emptyIcon.setImageResource(R.drawable.no_network_ico);
        }
        // setView calls this method before the listener exists, so the first call skips the stop.
        if (refreshPresenter != null) {
            refreshPresenter.delayStopRefresh(500);
        }
    }

    public void setHostFragment(MessageListFragment hostFragment) {
        this.hostFragment = hostFragment;
    }

    @Override
    protected int getResouId() {
        return R.layout.show_msglist_fragment_layout;
    }

    @Override
    public void initData() {

    }

    @Override
    protected void initInstance() {
        initAdapter();
    }

    @Override
    protected void initListener() {

    }

    @Override
    protected void initView(View view) {
        emptyText = (TextView) getViewById(view,R.id.empty_tv);
        emptyIcon = (ImageView) getViewById(view,R.id.empty_ico);
        listView = (PullToRefreshListView) getViewById(view,R.id.content_list);
        emptyView = getViewById(view,R.id.empty_list_view);
    }

    public ClassEntity getClassEntity() {
        return classEntity;
    }

    @Override
    public void resultBack(Object... obj) {

    }

    @Override
    protected void setView() {
        super.setView();
        updateEmptyState();
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        listView.setEmptyView(emptyView);
        listView.setAdapter(messageAdapter);
        // The listener gets both this fragment and the list view it binds to.
        refreshPresenter = new MessageListListener(this, listView);
        refreshPresenter.bindListeners();
    }
}
