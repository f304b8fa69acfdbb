/*
 * Handles input on the weekly briefing list: pulling down asks the fragment's host to reload, and
 * tapping a row opens that briefing in WeeklyBriefingActivity. The constructor takes the list view
 * from the fragment, and bindListeners must be called afterwards to attach this object to it.
 */
package com.valteza.teacher.message.listener;

import android.content.Context;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.valteza.teacher.base.ActivityHelper;
import com.valteza.teacher.base.BaseFragmentActivity;
import com.valteza.teacher.entity.WeeklyBriefingEntity;
import com.valteza.teacher.util.DateFormats;
import com.valteza.teacher.message.WeeklyBriefingActivity;
import com.valteza.teacher.message.fragment.ShowWeeklyBriefFragment;

import java.util.Date;

/**
 * ShowWeeklyBriefFragment事件监听助手
 */

public class WeeklyBriefListListener extends ActivityHelper
        implements PullToRefreshBase.OnRefreshListener2<ListView>, AdapterView.OnItemClickListener
{
    private ShowWeeklyBriefFragment fragment;
    private PullToRefreshListView listView;

    private Vibrator vibrator;//震动器

    private BaseFragmentActivity activity;

    public WeeklyBriefListListener(ShowWeeklyBriefFragment fragment)
    {
        this.fragment = fragment;
        this.listView = fragment.getListView();
        activity = fragment.getHostFragment().getBaseActivity();
        initVibrator();
    }
    /**
     * 延迟停止刷新数据
     */
    public void delayStopRefresh(int time)
    {
        // The delayed task only closes the spinner if it is still refreshing, so a repeat call, or
        // a call after the refresh was already completed, has no further effect.
        listView.postDelayed(stopRefreshTask, time);
    }

    /**
     * 初始化震动器
     */
    public void initVibrator()
    {
        vibrator = (Vibrator) fragment
                .getActivity().getSystemService(Context.VIBRATOR_SERVICE);
    }

    /**
     * 延迟停止刷新任务
     */
    private Runnable stopRefreshTask = new Runnable()
    {
        @Override
        public void run()
        {
            if (listView != null && listView.isRefreshing())
                listView.onRefreshComplete();
        }
    };

    public void resultBack(Object... obj) {

    }

    public void bindListeners()
    {
        listView.setOnRefreshListener(this);//下拉刷新监听
        listView.setOnItemClickListener(this);//单击事件监听
    }

    /**
     * Pulling up does nothing; only pulling down reloads.
     */
    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> pullToRefreshBase)
    {

    }
    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView)
    {
        //设置更新时间
        String label = DateFormats.dateFormat.format(new Date());
        refreshView.getLoadingLayoutProxy().setLastUpdatedLabel("上次刷新:"+label);
        fragment.getHostFragment().initData();
        // The stop is scheduled without waiting for initData's result, so the spinner closes after
        // 4000 ms unless it was closed first.
        delayStopRefresh(4000);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // The list counts a header row before the data, so position 1 maps to adapter item 0.
        WeeklyBriefingEntity entity = fragment.getAdapter().getItem(position-1);
        Bundle bundle = new Bundle();
        bundle.putString("Url",entity.getWeeklyURL());
        bundle.putString("className",entity.getClassName());
        // Here type is the briefing's int type, whereas MessageListListener sends type to the same
        // activity as the String "weekly".
        bundle.putInt("type",entity.getWeeklyType());
        bundle.putBoolean("isWeekly",true);
        bundle.putSerializable("WeeklyBriefingEntity",entity);
        activity.openActivityWithBundle(WeeklyBriefingActivity.class, bundle);
    }
}
