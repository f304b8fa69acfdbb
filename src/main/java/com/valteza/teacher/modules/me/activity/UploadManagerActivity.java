/*
 * Shows the exercise-set upload management list, or a separate panel in its place when
 * AppConfig.initialized is false. A TeachingTaskPresenter created in initView does the loading and
 * the click handling. It reaches the list, the empty-state icon and text, and the two state views
 * through the LoadingListView getters. setView wires the list through initListView, and refresh
 * asks the presenter for tasks only when the app is initialized, so in the uninitialized case the
 * list is never loaded from here.
 */
package com.valteza.teacher.modules.me.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.valteza.teacher.R;
import com.valteza.teacher.base.BaseActivity;
import com.valteza.teacher.config.AppConfig;
import com.valteza.teacher.exam.upload.TeachingTaskPresenter;
import com.valteza.teacher.views.LoadingListView;

/**
 * ********************************************************
 * @description 上传管理页面
 * *******************************************************
 */

public class UploadManagerActivity extends BaseActivity implements View.OnClickListener, LoadingListView {

    private TextView titleText, emptyText;
    private PullToRefreshListView dataList;
    private RelativeLayout backButton;

    private TeachingTaskPresenter uploadManagerPresenter;
    private View listContainer, nonCooperationView, emptyListView;
    private ImageView emptyIcon;



    @Override
    protected void initInstance() {

    }

    @Override
    protected void initView() {
        uploadManagerPresenter = new TeachingTaskPresenter(this);
    }

    @Override
    public void onClick(View v) {
        uploadManagerPresenter.handleClick(v);
    }

    @Override
    protected void initState() {

    }

    @Override
    protected void initListener() {
        titleText = (TextView) findView(R.id.common_title_tv);
        backButton = (RelativeLayout) findView(R.id.common_back_btn);
        nonCooperationView = findView(R.id.rl_non_cooperation);
        dataList = (PullToRefreshListView) findView(R.id.data_list);
        listContainer = findView(R.id.list_ll);
        emptyText = (TextView) findView(R.id.empty_tv);
        emptyIcon = (ImageView) findView(R.id.empty_ico);
        emptyListView = findView(R.id.empty_list_view);
    }

    @Override
    public void resultBack(Object... obj) {
        uploadManagerPresenter.resultBack(obj);
    }

    @Override
    public void refresh() {
        //加载数据
        if (AppConfig.initialized) {
            uploadManagerPresenter.loadTasks();
        }
    }

    @Override
    protected int getLayoutId2() {
        return R.layout.upload_manager_layout;
    }

    @Override
    protected void setView() {
        super.setView();
        this.backButton.setVisibility(View.VISIBLE);
        titleText.setText("习题集上传管理");
        // The flag is read only once here, so a later change does not update which container is
        // visible, though refresh checks the flag again on every call.
        if (AppConfig.initialized) {
            nonCooperationView.setVisibility(View.GONE);
            listContainer.setVisibility(View.VISIBLE);
        } else {
            nonCooperationView.setVisibility(View.VISIBLE);
            listContainer.setVisibility(View.GONE);
        }

        // Runs in both branches, so the list is set up even while its container is hidden.
        uploadManagerPresenter.initListView();

    }

    @Override
    public ImageView getEmptyIcon() {
        return emptyIcon;
    }

    @Override
    public TextView getEmptyText() {
        return emptyText;
    }

    @Override
    public PullToRefreshListView getListView() {
        return dataList;
    }

    /**
     * What the presenter treats as its loading view is the non-cooperation panel, and its error
     * view below is the empty-list view.
     */
    @Override
    public View getLoadingView() {
        return nonCooperationView;
    }

    @Override
    public View getErrorView() {
        return emptyListView;
    }

    @Override
    public BaseActivity getContext() {
        return this;
    }

}
