/*
 * Class-management screen that holds only views and hands all its logic to
 * NewClassManagerPresenter. Clicks, activity results, back presses, new intents and refresh
 * requests go straight to the presenter. The presenter reads the widgets back through the
 * ClassManagerView getters. It is created in initView and the views are found in initListener, so
 * both must run before setView calls into it.
 */
package com.valteza.teacher.modules.me.activity;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.valteza.teacher.R;
import com.valteza.teacher.base.BaseActivity;
import com.valteza.teacher.exam.upload.NewClassManagerPresenter;
import com.valteza.teacher.views.ClassManagerView;

/**
 * 班级管理
 */
public class NewClassManagerActivity extends BaseActivity implements View.OnClickListener,
        ClassManagerView {
    private View topLineView;
    private TextView classNameText;
    private TextView titleText;
    private RelativeLayout backButton;
    private View emptyView;
    private TextView emptyText;
    private ImageView emptyIcon;
    private PullToRefreshListView classList;
    private NewClassManagerPresenter presenter;

    @Override
    protected int getLayoutId2() {
        return R.layout.new_class_manager_layout;
    }

    @Override
    protected void initInstance() {

    }

    @Override
    protected void initView() {
        presenter = new NewClassManagerPresenter(this);
    }

    @Override
    protected void initState() {

    }

    @Override
    protected void initListener() {
        titleText = (TextView) findView(R.id.common_title_tv);
        backButton = (RelativeLayout) findView(R.id.common_back_btn);
        emptyView = findView(R.id.empty_list_view);
        emptyIcon = (ImageView) findView(R.id.empty_ico);
        emptyText = (TextView) findView(R.id.empty_tv);
        classList = (PullToRefreshListView) findView(R.id.class_list);
        classNameText = (TextView) findView(R.id.class_name_tv);
        topLineView = findView(R.id.top_line_view);
    }

    @Override
    protected void setView() {
        super.setView();
        titleText.setText("班级管理");
        backButton.setVisibility(View.VISIBLE);
        // updateEmptyState runs before the empty view is attached to the pull-to-refresh list, and
        // initListView runs last, once the list already knows which view to show when it has no
        // rows.
        presenter.updateEmptyState();
        classList.setEmptyView(emptyView);
        presenter.initListView();
    }

    @Override
    public void onClick(View view) {
        presenter.handleClick(view);
    }

    @Override
    public void resultBack(Object... obj) {
        presenter.resultBack(obj);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key first notifies the presenter, then super still handles the key, so the
        // default back behaviour applies unless the base class changes it.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            presenter.goBack();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Android delivers onNewIntent only when this existing instance is reused for a new
        // launch; the presenter sees the intent before super runs.
        presenter.onBroadcastReceived(intent);
        super.onNewIntent(intent);
    }

    @Override
    public NewClassManagerActivity getContext() {
        return this;
    }

    /**
     * Getter names follow the view interface, not the widgets. getTitleView and getBackIcon return
     * the empty-state text and icon, getCountView returns the class-name text, and getHeaderView
     * returns the top divider line.
     */
    @Override
    public PullToRefreshListView getListView() {
        return classList;
    }

    @Override
    public View getHeaderView() {
        return topLineView;
    }

    @Override
    public TextView getTitleView() {
        return emptyText;
    }

    @Override
    public ImageView getBackIcon() {
        return emptyIcon;
    }

    @Override
    public TextView getCountView() {
        return classNameText;
    }

    @Override
    public void refresh() {
        presenter.requestClassList();
    }
}
