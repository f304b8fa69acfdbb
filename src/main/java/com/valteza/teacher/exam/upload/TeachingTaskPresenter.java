/*
 * Shows the teaching-task list with pull-to-refresh and empty or no-network states. initListView
 * has to run before a reply arrives, because handleTaskList notifies the adapter it creates.
 * loadTasks sends request 1090 with the activity as callback; resultBack takes the code and JSON
 * pair, switches to the UI thread and parses a matching reply into the list shared with the
 * adapter. After each load, empty-state update or pull, a delayed runnable ends the refresh
 * spinner.
 */
package com.valteza.teacher.exam.upload;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.valteza.teacher.R;
import com.valteza.teacher.base.ActivityHelper;
import com.valteza.teacher.base.BaseActivity;
import com.valteza.teacher.common.ShowImgListActivity;
import com.valteza.teacher.config.AppConfig;
import com.valteza.teacher.entity.TeachingTaskEntity;
import com.valteza.teacher.adapter3.UploadTaskAdapter;
import com.valteza.teacher.views.LoadingListView;
import com.valteza.teacher.request.ResourceApi;
import com.valteza.teacher.util.CommonUtils;
import com.valteza.teacher.util.DateFormats;
import com.valteza.teacher.util.DialogUtils;
import com.valteza.teacher.util.NetworkUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

/**
 * 课堂任务Presenter
 *
 */
public class TeachingTaskPresenter extends ActivityHelper implements UploadTaskAdapter.OnImageClickListener, PullToRefreshBase.OnRefreshListener2<ListView> {

    private LoadingListView view;
    private BaseActivity activity;
    private ResourceApi requestModel;
    private UploadTaskAdapter adapter;
    private List<TeachingTaskEntity> taskList;
    /**
     * Ends the refresh only while one is in progress, so the extra posts from updateEmptyState and
     * onPullDownToRefresh do nothing once it has ended.
     */
    private Runnable refreshCompleteRunnable = new Runnable() {

        @Override
        public void run() {
            if (view.getListView() != null && view.getListView().isRefreshing()) {
                view.getListView().onRefreshComplete();
            }
        }
    };

    public TeachingTaskPresenter(LoadingListView view) {
        this.view = view;
        this.requestModel = new ResourceApi();
        taskList = new ArrayList<>();
        activity = view.getContext();
    }

    /**
     * 处理课堂任务 数据
     *
     * @param result
     * @param type
     */
    private void handleTaskList(String result, int type) {
        try {
            JSONObject jsonObject = new JSONObject(result);
            // The list is replaced only on a successful reply; progress is dismissed and the empty
            // state updated in both cases, but a parse error skips both.
            if (checkActivityResponse(jsonObject, activity, type)) {
                taskList.clear();
                List<TeachingTaskEntity> tList = JSON.parseArray(jsonObject.optJSONArray("teachingList").toString(), TeachingTaskEntity.class);
                taskList.addAll(tList);
                adapter.notifyDataSetChanged();
            }
            activity.dismissProgress();
            updateEmptyState();
        } catch (Exception e) {
            logError(getClass(), "error_2", e);
        }
    }

    /**
     * 处理无网络和无数据的情况
     */

    public void updateEmptyState() {
        if (NetworkUtils.isNetworkConnected(activity)) {
            // With a network and a non-empty list the texts are left as they are; the error view
            // only shows while the adapter is empty.
            if (taskList == null || taskList.size() <= 0) {
                view.getEmptyText().setText("暂无数据");
                view.getEmptyIcon().setImageResource(R.drawable.no_data_ico);
            }
        } else {
            view.getEmptyText().setText("暂无网络");
            view.getEmptyIcon().setImageResource(R.drawable.no_network_ico);
        }
        // Every call schedules the end of the refresh 500 ms later.
        view.getListView().postDelayed(refreshCompleteRunnable, 500);
    }

    /**
     * UI点击事件监听器
     *
     * @param v 操作对象
     */
    public void handleClick(View v) {
        switch (v.getId()) {
            case R.id.common_back_btn:    //标题栏 返回按钮
            // Back and confirm both just close the screen.
            case R.id.confirm_btn:        //确认按钮
                activity.finish();
                break;
            case R.id.non_cooperation_tv://拨打电话
                Bundle bundle = new Bundle();
                bundle.putString("phone", AppConfig.SUPPORT_PHONE);
                // The dialog carries the support number in its bundle, while the call itself is
                // placed by CommonUtils.callServicePhone, which receives only the activity.
                DialogUtils.showRemindAlert(activity, v, "拨打电话", AppConfig.SUPPORT_PHONE, "确定", "取消", bundle, new DialogUtils.ConfirmCallback() {

                    @Override
                    public void onConfirm(Bundle data) {
                        CommonUtils.callServicePhone(activity);
                    }

                    @Override
                    public void onClose() {

                    }

                    @Override
                    public void onCancel() {

                    }
                });
                break;
            default:
                break;
        }
    }

    /**
     * 获取课堂任务
     */
    public void loadTasks() {
        try {
            // Offline, no request is sent and the no-network state is shown.
            if (this.checkNetwork(activity)) {
                activity.showProgress();
                JSONObject jsonObject = new JSONObject();
                // Sends an empty JSON body; the activity receives the reply under code 1090.
                requestModel.getTeachingTask(jsonObject, activity, 1090);
            } else {
                updateEmptyState();
            }
        } catch (Exception e) {
            logError(getClass(), "error_1", e);
        }
    }

    /**
     * 初始化listview
     */
    public void initListView() {

        // The loading view is hidden once AppConfig.initialized is set.
        if (AppConfig.initialized) {
            view.getLoadingView().setVisibility(View.GONE);
        } else {
            view.getLoadingView().setVisibility(View.VISIBLE);
        }
        updateEmptyState();
        adapter = new UploadTaskAdapter(activity, taskList, this);
        view.getListView().setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        view.getListView().setOnRefreshListener(this);
        view.getListView().setEmptyView(view.getErrorView());
        view.getListView().setAdapter(adapter);
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        String label = DateFormats.chineseMonthDayTimeFormat.format(new Date());
        // Update the LastUpdatedLabel
        refreshView.getLoadingLayoutProxy().setLastUpdatedLabel("上次刷新:" + label);
        // The activity reloads the data; the spinner is stopped after 3.5 s even if no reply
        // comes.
        activity.refresh();
        view.getListView().postDelayed(refreshCompleteRunnable, 3500);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

    }

    @Override
    public void onImageClick(int pos, TeachingTaskEntity task) {
        // Opens the image viewer at pos only when the task has at least one image URL.
        if (task != null && task.getAllImgUrl().size() > 0) {
            Bundle bundle = new Bundle();
            bundle.putStringArrayList("ImageList", task.getAllImgUrl());
            bundle.putInt("Index", pos);
            activity.openActivityWithBundle(ShowImgListActivity.class, bundle);
        }
    }

    /**
     * 网络操作结果回调
     *
     * @param obj
     */
    public void resultBack(final Object[] obj) {
        // obj[0] must be the Integer request code and obj[1] the String reply; other types throw
        // before anything is posted.
        final int type = (Integer) obj[0];
        final String result = (String) obj[1];
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (type == 1090) {
                    handleTaskList(result, type);
                }
            }
        });
    }


}
