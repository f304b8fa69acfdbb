/*
 * Shows the help screen: a pull-to-refresh list of help topics loaded through HelperPresenter,
 * plus fixed guide buttons. Data flows from the presenter into showHelpers, which passes it to the
 * adapter. Tapping a list sub-item opens HowToUseWebActivity with that item's url and title. The
 * four guide buttons open ShowSoftwareDesActivity with a Type value, and the improve button opens
 * a web page. Views are found in initListener and listeners are attached in initState, so the
 * lookups have to run first.
 */
package com.valteza.teacher.modules.me.activity;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valteza.teacher.R;
import com.valteza.teacher.base.BaseActivity;
import com.valteza.teacher.config.AppConfig;
import com.valteza.teacher.entity.HelperEntity;
import com.valteza.teacher.entity.HelperSubEntity;
import com.valteza.teacher.modules.account.presenter.HelperPresenter;
import com.valteza.teacher.modules.check.diyview.MyListView;
import com.valteza.teacher.modules.deploy.activity.HowToUseWebActivity;
import com.valteza.teacher.classselect.adapter.HelperAdapter;
import com.valteza.teacher.account.view.HelperView;

import java.util.ArrayList;
import java.util.List;

public class HelperActivity extends BaseActivity implements View.OnClickListener, HelperView,
        HelperAdapter.HelperListener, SwipeRefreshLayout.OnRefreshListener {

    private TextView titleText;
    private RelativeLayout backButton;
    private RelativeLayout shareClassButton;
    private RelativeLayout manageStudentButton;
    private RelativeLayout assignmentButton;
    private RelativeLayout checkHomeworkButton;
    private RelativeLayout improveButton;
    private MyListView listView;
    private HelperPresenter presenter;
    private HelperAdapter adapter;
    private SwipeRefreshLayout refreshLayout;

    private Bundle extras;

    /**
     * Hides the spinner only if it is still spinning. It can be posted several times, from
     * showHelpers and from onRefresh, and every run after the first does nothing.
     */
    private Runnable hideRefreshTask = new Runnable() {
        @Override
        public void run() {
            if (refreshLayout != null && refreshLayout.isRefreshing()) {
                refreshLayout.setRefreshing(false);
            }
        }
    };

    /**
     * Created with the activity, so it posts to the looper of the thread that constructs it. Both
     * refresh delays go through it.
     */
    private Handler handler = new Handler();

    @Override
    public void refresh() {
        // Asks the presenter for the help list again; the list on screen only changes when
        // showHelpers is called.
        presenter.requestSkillList();
    }

    @Override
    public void resultBack(Object... obj) {

    }

    @Override
    protected int getLayoutId2() {
        return R.layout.helper_activity_layout;
    }

    @Override
    public void onSubHelperClick(HelperSubEntity helperSubEntity) {
        // This local bundle shadows the extras field, so a sub-item tap leaves the bundle used by
        // the button handlers alone.
        Bundle extras = new Bundle();
        extras.putString("url", helperSubEntity.getUrl());
        extras.putString("title", helperSubEntity.getTitle());
        openActivityWithBundle(HowToUseWebActivity.class, extras);
    }

    @Override
    public void showHelpers(List<HelperEntity> datas) {
        // Once data arrives, the spinner is hidden 500 ms later instead of waiting for the 3500 ms
        // fallback posted in onRefresh.
        handler.postDelayed(hideRefreshTask, 500);
        adapter.refresh(datas);
    }

    @Override
    protected void initInstance() {

    }

    @Override
    protected void initView() {
        // The adapter starts with an empty list and this activity as its HelperListener. It must
        // exist before initListener attaches it to the list view, or the list would get a null
        // adapter.
        presenter = new HelperPresenter(this);
        adapter = new HelperAdapter(new ArrayList<HelperEntity>(), getContext(), this);
    }

    @Override
    protected void initState() {
        // Uses the fields filled in initListener; if those lookups had not run, each of these
        // calls would throw NullPointerException.
        backButton.setOnClickListener(this);
        shareClassButton.setOnClickListener(this);
        manageStudentButton.setOnClickListener(this);
        assignmentButton.setOnClickListener(this);
        checkHomeworkButton.setOnClickListener(this);
        improveButton.setOnClickListener(this);
    }

    @Override
    protected void initListener() {
        // Despite its name, this method does the view lookups that initState and setView depend
        // on.
        titleText = (TextView) findView(R.id.common_title_tv);
        backButton = (RelativeLayout) findView(R.id.common_back_btn);
        shareClassButton = (RelativeLayout) findView(R.id.share_class_btn);
        manageStudentButton = (RelativeLayout) findView(R.id.manage_student_btn);
        assignmentButton = (RelativeLayout) findView(R.id.assignment_btn);
        checkHomeworkButton = (RelativeLayout) findView(R.id.check_homewrok_btn);
        improveButton = (RelativeLayout) findView(R.id.improve_btn);
        refreshLayout = (SwipeRefreshLayout) findView(R.id.refresh_view);
        listView = (MyListView) findViewById(R.id.myListView);
        listView.setAdapter(adapter);
    }

    @Override
    protected void setView() {
        super.setView();
        titleText.setText("小助手");
        backButton.setVisibility(View.VISIBLE);
        // Makes the first guide button focusable in touch mode and gives it the initial focus.
        shareClassButton.setFocusable(true);
        shareClassButton.setFocusableInTouchMode(true);
        shareClassButton.requestFocus();
        refreshLayout.setColorSchemeResources(android.R.color.holo_green_light,
                android.R.color.holo_red_light);
        refreshLayout.setOnRefreshListener(this);
    }

    @Override
    public void onClick(View view) {
        // Each of the first four guide buttons opens ShowSoftwareDesActivity with its own Type
        // value, which picks the guide images and the screen opened after the last page. The
        // improve button instead opens a web page at the configured submit-rate URL.
        switch (view.getId()) {
            case R.id.common_back_btn:
                finish();
                break;
            case R.id.share_class_btn:
                extras = new Bundle();
                extras.putInt("Type", ShowSoftwareDesActivity.TYPE_INVITE_HELPER);
                openActivityWithBundle(ShowSoftwareDesActivity.class, extras);
                break;
            case R.id.manage_student_btn:
                extras = new Bundle();
                extras.putInt("Type", ShowSoftwareDesActivity.TYPE_MANAGE_STUDENTS_HELPER);
                openActivityWithBundle(ShowSoftwareDesActivity.class, extras);
                break;
            case R.id.assignment_btn:
                extras = new Bundle();
                extras.putInt("Type", ShowSoftwareDesActivity.TYPE_DEPLOY_HELPER);
                openActivityWithBundle(ShowSoftwareDesActivity.class, extras);
                break;
            case R.id.check_homewrok_btn:
                extras = new Bundle();
                extras.putInt("Type", ShowSoftwareDesActivity.TYPE_CHECK_HELPER);
                openActivityWithBundle(ShowSoftwareDesActivity.class, extras);
                break;
            case R.id.improve_btn:
                Bundle bundle = new Bundle();
                bundle.putString("url", AppConfig.getSubmitRateUrl());
                bundle.putString("title", "如何提升提交率");
                openActivityWithBundle(HowToUseWebActivity.class, bundle);
                break;
        }
    }


    @Override
    public HelperActivity getContext() {
        return this;
    }

    @Override
    public void onRefresh() {
        // Starts a reload and posts a fallback hide after 3500 ms, so the spinner stops even if
        // showHelpers is never called.
        presenter.requestSkillList();
        handler.postDelayed(hideRefreshTask, 3500);
    }
}
