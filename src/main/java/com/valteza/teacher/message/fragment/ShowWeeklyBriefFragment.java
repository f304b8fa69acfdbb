/*
 * Shows one class's weekly briefings in a pull-to-refresh list backed by briefings and
 * WeeklyListAdapter. It uses the same layout as the message list. updateBriefings replaces the
 * data in place, and updateEmptyState chooses between the no-messages and no-network text. The
 * WeeklyBriefListListener made in setView is built from this fragment alone. That listener also
 * receives the results passed to resultBack.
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
import com.valteza.teacher.entity.WeeklyBriefingEntity;
import com.valteza.teacher.message.adapter.WeeklyListAdapter;
import com.valteza.teacher.message.listener.WeeklyBriefListListener;
import com.valteza.teacher.util.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Description: 班级周报列表，
 */

public class ShowWeeklyBriefFragment extends BaseFragment {
    private PullToRefreshListView listView;
    /**
     * Shared with briefingAdapter; only initAdapter replaces the instance.
     */
    private List<WeeklyBriefingEntity> briefings;
    private WeeklyListAdapter briefingAdapter;
    private ClassEntity classEntity;
    private WeeklyBriefingFragment hostFragment;
    private WeeklyBriefListListener refreshPresenter;
    private View emptyView;
    private TextView emptyText;
    private ImageView emptyIcon;

    /**
     * List and adapter are created together so the adapter holds the same list that
     * updateBriefings fills.
     */
    private void initAdapter() {
        briefings = new ArrayList<WeeklyBriefingEntity>();
        briefingAdapter = new WeeklyListAdapter(briefings, myGetActivity());
    }

    public WeeklyListAdapter getAdapter() {
        return briefingAdapter;
    }

    /**
     * The one public route to this fragment's list view.
     */
    public PullToRefreshListView getListView() {
        return listView;
    }

    public WeeklyBriefingFragment getHostFragment() {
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
    public void updateBriefings(List<WeeklyBriefingEntity> lst) {
        if (lst != null) {
            // Recreated lazily if data arrives before initInstance has run.
            if (briefings == null || briefingAdapter == null) {
                initAdapter();
            }
            // Clearing and refilling keeps the instance the adapter holds; a null lst keeps the
            // old briefings and only updates the empty state.
            briefings.clear();
            briefings.addAll(lst);
            briefingAdapter.notifyDataSetChanged();

        }
        updateEmptyState();
        // refreshPresenter is only set in setView, so this method relies on setView having run.
        refreshPresenter.delayStopRefresh(200);
    }

    /**
     * 更新空状态
     */
    public void updateEmptyState() {
        // The no-messages text is set only for an empty list while connected; offline always shows
        // the no-network text and icon.
        if (NetworkUtils.isNetworkConnected(myGetActivity())) {
            if (briefings == null || briefings.size()<=0){
                emptyText.setText("暂无消息");
                emptyIcon.setImageResource(R.drawable.no_msg_ico);
            }
        } else {
            emptyText.setText("暂无网络");
            emptyIcon.setImageResource(R.drawable.no_network_ico);
        }
        // Null on the first call, made from setView before the listener is built.
        if (refreshPresenter != null) {
            refreshPresenter.delayStopRefresh(500);
        }
    }

    public void setHostFragment(WeeklyBriefingFragment hostFragment) {
        this.hostFragment = hostFragment;
    }

    @Override
    protected int getResouId() {
        // Shares the message list layout, so it needs the same content_list and empty view IDs.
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
        listView = (PullToRefreshListView) getViewById(view,R.id.content_list);
        emptyView = getViewById(view,R.id.empty_list_view);
        emptyText = (TextView) getViewById(view,R.id.empty_tv);
        emptyIcon = (ImageView) getViewById(view,R.id.empty_ico);
    }

    public ClassEntity getClassEntity() {
        return classEntity;
    }

    @Override
    public void resultBack(Object... obj) {
        // Forwards every result to the listener created in setView.
        refreshPresenter.resultBack(obj);
    }

    @Override
    protected void setView() {
        super.setView();
        // Runs before the listener exists, so no delayed stop is scheduled here.
        updateEmptyState();
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        listView.setEmptyView(emptyView);
        listView.setAdapter(briefingAdapter);
        refreshPresenter = new WeeklyBriefListListener(this);
        refreshPresenter.bindListeners();
    }
}
