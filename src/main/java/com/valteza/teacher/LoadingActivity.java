/*
 * Startup screen that first requests the basic school data and then routes the user. On first
 * launch it goes to the guide, when a session is stored it sends a trusted-login request, and
 * otherwise it opens the login screen. Both requests answer through resultBack with a request
 * code: the 1002 data is saved, and a 1101 result is handled by the presenter, with a fall back to
 * the login screen when it did not succeed. On the guide and login paths the activity finishes
 * itself, but on the trusted-login path it stays open until the result is handled.
 */
package com.valteza.teacher;

import android.os.Bundle;

import com.valteza.teacher.base.BaseActivity;
import com.valteza.teacher.modules.account.activity.GuideActivity;
import com.valteza.teacher.modules.account.activity.NewLoginAndRegistActivity;
import com.valteza.teacher.presenter.LoginPresenter;
import com.valteza.teacher.util.AppPreferences;

/**
 * 启动页面
 */
public class LoadingActivity extends BaseActivity {

    private LoginPresenter presenter;

    @Override
    protected int getLayoutId2() {
        return R.layout.loading_activity_layout;
    }

    @Override
    protected void initInstance() {

    }

    @Override
    protected void initView() {
        // The presenter is created here and refresh uses it, so initView must run before refresh.
        presenter = new LoginPresenter();
    }

    @Override
    protected void initListener() {

    }

    @Override
    protected void initState() {

    }

    @Override
    public void refresh() {
        //加载学校等基础数据
        presenter.loadSchoolData(this, this);
        if (AppPreferences.getInstance().isFirstLaunch()) {
            //首次启动进入引导页
            openActivity(GuideActivity.class);
            finish();
        } else if (AppPreferences.getInstance().isLoggedIn()) {
            //信任登录，结果回调中延时跳转
            presenter.requestVerifyCode(AppPreferences.getInstance().getLastUserId(), this, this);
        } else {
            openLogin();
        }
    }

    /**
     * 打开登录页面，与引导页的跳转方式相同
     */
    private void openLogin() {
        Bundle bundle = new Bundle();
        // The login mode is 0 when a previous user ID is stored and 2 when that ID is an empty
        // string.
        bundle.putInt("loginMode", AppPreferences.getInstance().getLastUserId().length() > 0 ? 0 : 2);
        openActivityWithBundle(NewLoginAndRegistActivity.class, bundle);
        finish();
    }

    @Override
    public void resultBack(Object... obj) {
        // The first argument is the request code and the second is the raw response text that the
        // presenter parses.
        int code = (int) obj[0];
        String result = (String) obj[1];
        switch (code) {
            case 1002://基础数据
                presenter.saveBasicData(result, this);
                break;
            case 1101://信任登录
                presenter.handleLoginResult(result, code, this);
                try {
                    if (!presenter.isResultSuccessful(result)) {
                        // openLogin starts an activity and finishes this one, so it is posted to
                        // the main thread whichever thread delivers this callback.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                openLogin();
                            }
                        });
                    }
                } catch (Exception e) {
                    logError(getClass(), "error_1", e);
                }
                break;
        }
    }
}
