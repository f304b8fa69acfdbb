/*
 * Settings screen with a title bar and one active row. Clicks on the environment-switch text go to
 * SettingsPresenter.handleClick, and the presenter can write to the right-hand title text through
 * getMessageView. initListener finds the views and initState attaches the listener, so the lookups
 * must happen first; the presenter is created in initView.
 */
package com.valteza.teacher.modules.me.activity;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valteza.teacher.R;
import com.valteza.teacher.base.BaseActivity;
import com.valteza.teacher.exam.upload.SettingsPresenter;
import com.valteza.teacher.views.MessageView;

public class SettingActivity extends BaseActivity implements View.OnClickListener, MessageView {

    private TextView titleText;
    private RelativeLayout backButton;
    private TextView rightText;
    private SettingsPresenter presenter;

    private TextView changeEnvirButton;

    @Override
    protected int getLayoutId2() {
        return R.layout.setting_activity_layout;
    }

    @Override
    protected void initInstance() {

    }

    @Override
    protected void initView() {
        presenter = new SettingsPresenter(this);
    }

    @Override
    protected void initState() {
        changeEnvirButton.setOnClickListener(this);
    }

    @Override
    protected void initListener() {
        titleText = (TextView) findView(R.id.common_title_tv);
        backButton = (RelativeLayout) findView(R.id.common_back_btn);
        rightText = (TextView) findView(R.id.right_tv);
        changeEnvirButton = (TextView) findView(R.id.change_envir);
    }

    @Override
    protected void setView() {
        super.setView();
        backButton.setVisibility(View.VISIBLE);
        // The title comes from the setting string resource; the back button is only made visible
        // here.
        titleText.setText(getString(R.string.setting_tv));
    }

    @Override
    public void onClick(View view) {
        presenter.handleClick(view);
    }

    @Override
    public void resultBack(Object... obj) {

    }

    @Override
    public BaseActivity getContext() {
        return this;
    }

    @Override
    public TextView getMessageView() {
        return rightText;
    }

    @Override
    public void refresh() {

    }
}
