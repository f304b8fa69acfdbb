/*
 * Shows the teacher profile (教师档案) as a pull-to-refresh list that a ProfileEditPresenter fills and
 * edits. The activity only finds the title bar, the list and the line view, sets the title and the
 * back button, then calls bindListView. The presenter gets the list and the line view back through
 * the UserInfoView getters. Popup button clicks, async results and a school choice delivered
 * through onNewIntent are all passed to the presenter.
 */
package com.valteza.teacher.modules.me.activity;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.valteza.teacher.R;
import com.valteza.teacher.base.BaseActivity;
import com.valteza.teacher.exam.upload.ProfileEditPresenter;
import com.valteza.teacher.views.UserInfoView;

public class UserInfoActivity extends BaseActivity implements UserInfoView, View.OnClickListener {

    private TextView titleText;

    private RelativeLayout backButton;

    //用户数据列表
    private PullToRefreshListView infoList;
    //页面控制类
    private ProfileEditPresenter userInfoPresenter;
    private View lineView;

    @Override
    protected int getLayoutId2() {
        return R.layout.user_info_layout;
    }

    @Override
    protected void initView() {
        userInfoPresenter = new ProfileEditPresenter(this);
    }

    @Override
    public void onClick(View v) {
        userInfoPresenter.onPopupButtonClick(v);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The presenter's exitPage runs first, but the key event still reaches super, so the
        // default back handling runs as well.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            userInfoPresenter.exitPage();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // The presenter reads the new intent before super is called. getIntent() is not updated
        // here, so the chosen school has to come from this intent argument.
        userInfoPresenter.onSchoolSelected(intent);
        super.onNewIntent(intent);
    }

    @Override
    public void resultBack(Object... obj) {
        userInfoPresenter.resultBack(obj);
    }

    @Override
    public void refresh() {

    }

    @Override
    protected void initListener() {
        titleText = (TextView) findView(R.id.common_title_tv);
        backButton = (RelativeLayout) findView(R.id.common_back_btn);
        infoList = (PullToRefreshListView) findView(R.id.info_list);
        lineView = findView(R.id.line_view);
    }

    @Override
    protected void setView() {
        super.setView();
        titleText.setText("教师档案");
        this.backButton.setVisibility(View.VISIBLE);
        userInfoPresenter.bindListView();
    }

    @Override
    protected void initInstance() {

    }

    @Override
    public UserInfoActivity getContext() {
        return this;
    }

    @Override
    protected void initState() {
    }

    @Override
    public PullToRefreshListView getListView() {
        return infoList;
    }

    @Override
    public View getContentView() {
        return lineView;
    }

}
