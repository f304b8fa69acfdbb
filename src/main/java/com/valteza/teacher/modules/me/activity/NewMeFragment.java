/*
 * Builds the newer "me" tab: profile header, class list, guide blocks and menu rows, all driven by
 * MeFragmentPresenter. The presenter gets every widget through the MeFragmentView getters and
 * receives every click. Pull-to-refresh reloads user info, and hideRefreshTask stops the spinner
 * on a timer. Two tip blocks, share-class and manage-students, stay hidden once their read flags
 * are stored in AppPreferences. checkVipPrompts animates them away 800 ms after the tab is shown
 * or resumed. The presenter is created in initInstance and released in onDestroy.
 */
package com.valteza.teacher.modules.me.activity;

import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valteza.teacher.R;
import com.valteza.teacher.base.BaseFragment;
import com.valteza.teacher.base.BaseFragmentActivity;
import com.valteza.teacher.modules.check.diyview.MyListView;
import com.valteza.teacher.exam.upload.MeFragmentPresenter;
import com.valteza.teacher.views.MeFragmentView;
import com.valteza.teacher.util.AppPreferences;

/**
 * 新的"我"界面
 */
public class NewMeFragment extends BaseFragment implements View.OnClickListener,
        MeFragmentView, SwipeRefreshLayout.OnRefreshListener {
    public LinearLayout accountLayout;
    public TextView accountText;
    private TextView titleText;
    private View aboutButton;
    private View feedbackButton;
    private View serviceButton;
    private View settingButton;
    private View helperLayout;
    private View classManagerButton;
    private View userDetailsButton;
    private ImageView headPhotoIcon;
    private TextView userNameText;
    private TextView subjectText;
    private TextView schoolText;
    private MeFragmentPresenter presenter;
    private SwipeRefreshLayout refreshLayout;
    private ImageView vipIcon;
    private ImageView helperNewIcon;
    private LinearLayout classListLayout;
    private MyListView classListView;
    private RelativeLayout shareClassButton;
    private RelativeLayout manageStudentButton;
    private TextView helperText;
    /**
     * Starts true, so onResume schedules no tip check until onHiddenChanged has reported the
     * fragment as shown at least once.
     */
    public boolean hidden = true;
    public LinearLayout wechatShareLayout;

    @Override
    protected void initInstance() {
        presenter = new MeFragmentPresenter(this);
    }

    @Override
    public void initData() {
        // Shows the stored mobile number. If it is empty, the account row becomes INVISIBLE and
        // keeps its space. Any exception on the way, such as from a null user, hides the row the
        // same way.
        presenter.requestTelephone();
        try {
            if (!TextUtils.isEmpty(getFragmentActivity().app.getTeacherUser().getMobile())) {
                accountText.setText(getFragmentActivity().app.getTeacherUser().getMobile());
            } else {
                accountLayout.setVisibility(View.INVISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
            accountLayout.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void initListener() {
        settingButton.setOnClickListener(this);
        feedbackButton.setOnClickListener(this);
        serviceButton.setOnClickListener(this);
        helperLayout.setOnClickListener(this);
        classManagerButton.setOnClickListener(this);
        userDetailsButton.setOnClickListener(this);
        refreshLayout.setOnRefreshListener(this);
        aboutButton.setOnClickListener(this);
        shareClassButton.setOnClickListener(this);
        manageStudentButton.setOnClickListener(this);
        // The share row gets a listener even though initView sets it GONE, so it only takes taps
        // if it is made visible again.
        wechatShareLayout.setOnClickListener(this);

    }

    @Override
    public void onDestroy() {
        // Presenter resources are released before the base fragment is torn down.
        presenter.releaseResources();
        super.onDestroy();
    }

    @Override
    protected void initView(View view) {
        titleText = (TextView) getViewById(view, R.id.common_title_tv);
        refreshLayout = (SwipeRefreshLayout) getViewById(view, R.id.refresh_view);
        aboutButton = getViewById(view, R.id.me_about_btn);
        feedbackButton = getViewById(view, R.id.me_feedback_btn);
        serviceButton = getViewById(view, R.id.me_service_btn);
        classManagerButton = getViewById(view, R.id.me_class_manager);
        helperNewIcon = (ImageView) getViewById(view, R.id.me_helper_new);
        headPhotoIcon = (ImageView) getViewById(view, R.id.head_photo_ico);
        userNameText = (TextView) getViewById(view, R.id.me_user_name_tv);
        subjectText = (TextView) getViewById(view, R.id.me_subject_tv);
        schoolText = (TextView) getViewById(view, R.id.me_school_tv);
        userDetailsButton = getViewById(view, R.id.user_details_btn);
        helperLayout = getViewById(view, R.id.me_helper_ll);
        vipIcon = (ImageView) getViewById(view, R.id.isvip_ico);
        classListView = (MyListView) getViewById(view, R.id.class_list);
        classListLayout = (LinearLayout) getViewById(view, R.id.class_list_ll);
        settingButton = getViewById(view, R.id.me_setting_btn);
        shareClassButton = (RelativeLayout) getViewById(view, R.id.share_class_btn);
        manageStudentButton = (RelativeLayout) getViewById(view, R.id.manage_student_btn);
        helperText = (TextView) getViewById(view, R.id.helper_text);
        wechatShareLayout = (LinearLayout) getViewById(view, R.id.wechat_share_ll);
        wechatShareLayout.setVisibility(View.GONE);
        accountLayout = (LinearLayout) getViewById(view, R.id.user_account_layout);
        accountText = (TextView) getViewById(view, R.id.user_account);
    }

    @Override
    public void resultBack(Object... obj) {
        presenter.onResult(obj);
    }

    @Override
    public void onRefresh() {
        // Reloads user info and posts a fallback hide after 3500 ms in case reload is never
        // called.
        refreshData();
        handler.postDelayed(hideRefreshTask, 3500);
    }

    @Override
    public void reload() {
        // Only shortens the wait: the spinner stops 500 ms later, and hideRefreshTask does nothing
        // if it already stopped.
        handler.postDelayed(hideRefreshTask, 500);
    }

    /**
     * Getter names follow the view interface rather than the widgets. Examples: getNameView
     * returns the subject text, getSummaryView the school, getScoreView the user name, getDateView
     * the helper text, getPhotoView the VIP icon, and getHeaderLayout and getFooterLayout the
     * share and manage blocks.
     */
    @Override
    public TextView getNameView() {
        return subjectText;
    }

    @Override
    public TextView getSummaryView() {
        return schoolText;
    }

    @Override
    public RelativeLayout getFooterLayout() {
        return manageStudentButton;
    }

    @Override
    public TextView getScoreView() {
        return userNameText;
    }

    @Override
    public MyListView getCheckList() {
        return classListView;
    }

    @Override
    public View getFooterView() {
        return classListLayout;
    }

    @Override
    public BaseFragmentActivity getFragmentActivity() {
        return myGetActivity();
    }

    @Override
    public ImageView getAvatarImage() {
        return headPhotoIcon;
    }

    @Override
    public TextView getDateView() {
        return helperText;
    }

    @Override
    public SwipeRefreshLayout getRefreshLayout() {
        return refreshLayout;
    }

    @Override
    public RelativeLayout getHeaderLayout() {
        return shareClassButton;
    }

    @Override
    public ImageView getPhotoView() {
        return vipIcon;
    }

    @Override
    public NewMeFragment getMeFragment() {
        return this;
    }

    public void refreshData() {
        presenter.loadUserInfo();
    }

    @Override
    public ImageView getArrowIcon() {
        return helperNewIcon;
    }

    public void loadPresenterData() {
        // The presenter is null until initInstance runs, so this can be called early without a
        // crash.
        if (presenter != null) {
            presenter.refreshUserInfoView();
        }
    }

    @Override
    protected void setView() {
        super.setView();
        titleText.setText("我的");
        refreshLayout.setColorSchemeResources(android.R.color.holo_green_light,
                android.R.color.holo_red_light);
        // The "new" marker on the helper row stays visible until the helper read flag is set. Tip
        // blocks whose read flags are set are removed with GONE before loadPresenterData fills the
        // header.
        if (AppPreferences.getInstance().isHaveReadHelper()) {
            getArrowIcon().setVisibility(View.INVISIBLE);
        } else {
            getArrowIcon().setVisibility(View.VISIBLE);
        }

        if (AppPreferences.getInstance().isItem1ReadState()) {
            shareClassButton.setVisibility(View.GONE);
        }

        if (AppPreferences.getInstance().isItem2ReadState()) {
            manageStudentButton.setVisibility(View.GONE);
        }
        loadPresenterData();
    }

    @Override
    protected int getResouId() {
        return R.layout.new_me_fragment;
    }

    @Override
    public void onClick(View view) {
        presenter.handleClick(view);
    }

    private Runnable hideRefreshTask = new Runnable() {
        @Override
        public void run() {
            if (refreshLayout != null && refreshLayout.isRefreshing()) {
                refreshLayout.setRefreshing(false);
            }
        }
    };

    private Handler handler = new Handler();

    /**
     * Each tip block is dismissed at most once. Only while it is visible and its hide flag is set
     * does the presenter animate it away, and the read flag is then stored. For example, with the
     * share block visible and its hide flag true, the animation runs and item1's read state
     * becomes true; on the next setView the block starts GONE and this check skips it.
     */
    public void checkVipPrompts() {
        if (shareClassButton.getVisibility() == View.VISIBLE) {
            if (AppPreferences.getInstance().isHideItem1State()) {
                presenter.animateHideShareBlock();
                AppPreferences.getInstance().setItem1ReadState(true);
            }
        }
        if (manageStudentButton.getVisibility() == View.VISIBLE) {
            if (AppPreferences.getInstance().isHideItem2State()) {
                presenter.animateHideMenu();
                AppPreferences.getInstance().setItem2ReadState(true);
            }
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Android calls this on show/hide transactions, not on first attach; the stored value lets
        // onResume tell whether the tab is on screen.
        this.hidden = hidden;
        if (!this.hidden) {
            // The tip check waits 800 ms after the tab is shown.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    checkVipPrompts();
                }
            }, 800);

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The entry is tracked on every resume, but the delayed tip check only runs when the tab
        // is not hidden.
        presenter.trackAboutEntry();
        if (!this.hidden) {

            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    checkVipPrompts();
                }
            }, 800);
        }
    }
}
