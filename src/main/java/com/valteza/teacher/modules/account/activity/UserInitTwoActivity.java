/*
 * Shows a list screen whose header depends on the calling page passed as "FromPage": a class-join
 * caller or the second setup step after UserInitOneActivity. The "Title" extra becomes the heading
 * and is given to UserInitTwoPresenter as the selected grade, while the caller name is given as
 * the selected school. The presenter binds the list adapter in setView and handles clicks and
 * results. On refresh it requests the school's classes before submitting the school info.
 */
package com.valteza.teacher.modules.account.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valteza.teacher.R;
import com.valteza.teacher.base.BaseActivity;
import com.valteza.teacher.modules.account.presenter.UserInitTwoPresenter;
import com.valteza.teacher.account.view.UserInitTwoView;

/**
 * 教师初始化页面2
 */
public class UserInitTwoActivity extends BaseActivity implements View.OnClickListener, UserInitTwoView {

    private TextView titleView;
    private RelativeLayout backBtn, otherBtn;
    private ImageView otherIcon;
    private TextView otherText;

    private TextView titleTextView;
    private View bottomView, topView;
    private Button completeBtn;
    private ListView listView;
    private UserInitTwoPresenter presenter;
    /**
     * title starts as an empty string, but a data bundle without "Title" sets it to null; fromPage
     * stays null when there is no bundle.
     */
    private String title = "", fromPage;

    @Override
    public String getSelectedGrade() {
        return title;
    }

    @Override
    public String getSelectedSchool() {
        // Returns the caller page name read from "FromPage", not a school value.
        return fromPage;
    }

    @Override
    public ListView getListView() {
        return listView;
    }

    @Override
    public View getLoadingView() {
        return bottomView;
    }

    @Override
    public UserInitTwoActivity getContext() {
        return this;
    }

    @Override
    protected int getLayoutId2() {
        return R.layout.user_init_two_layout;
    }

    @Override
    protected void initInstance() {
        Bundle bundle = this.getIntent().getBundleExtra("data");
        if (bundle != null) {
            title = bundle.getString("Title");
            fromPage = bundle.getString("FromPage");
        }
    }

    @Override
    protected void initView() {
        presenter = new UserInitTwoPresenter(this);
    }

    @Override
    protected void setView() {
        super.setView();
        // fromPage must be non-null here. The class-join caller hides the skip control and the top
        // section and relabels the button as a confirm; a caller other than the two named leaves
        // the header as laid out.
        if (fromPage.equals("NewClassManagerActivity")) {
            titleView.setText("加入班级");
            otherBtn.setVisibility(View.INVISIBLE);
            otherText.setVisibility(View.INVISIBLE);
            topView.setVisibility(View.GONE);
            completeBtn.setText("确认");
        } else if (fromPage.equals("UserInitOneActivity")) {
            topView.setVisibility(View.VISIBLE);
            titleView.setText("教师初始化");
            otherBtn.setVisibility(View.VISIBLE);
            otherText.setVisibility(View.VISIBLE);
            otherText.setText("跳过");
            otherText.setTextColor(getResources().getColor(R.color.color_999999));
            completeBtn.setText(getString(R.string.complete_info));
        }
        // These apply to every caller: back stays visible and the header icon is hidden.
        backBtn.setVisibility(View.VISIBLE);
        otherIcon.setVisibility(View.GONE);
        titleTextView.setText(title);
        presenter.bindAdapter();
    }

    @Override
    protected void initState() {

    }

    @Override
    public void onClick(View view) {
        presenter.onClick(view);
    }


    @Override
    protected void initListener() {
        titleView = (TextView) findView(R.id.common_title_tv);
        backBtn = (RelativeLayout) findView(R.id.common_back_btn);
        otherBtn = (RelativeLayout) findView(R.id.common_other_btn);
        otherIcon = (ImageView) findView(R.id.common_other_ico);
        otherText = (TextView) findView(R.id.common_other_tv);

        titleTextView = (TextView) findView(R.id.title_tv);
        bottomView = findView(R.id.bottom_ll);
        topView = findView(R.id.top_ll_view);

        completeBtn = (Button) findView(R.id.complete_btn);
        listView = (ListView) findView(R.id.item_list_view);
    }


    @Override
    public void resultBack(Object... obj) {
        presenter.resultBack(obj);
    }

    @Override
    public void refresh() {
        // Classes are requested before the school info is submitted.
        presenter.requestSchoolClasses();
        presenter.submitSchoolInfo();
    }

}
