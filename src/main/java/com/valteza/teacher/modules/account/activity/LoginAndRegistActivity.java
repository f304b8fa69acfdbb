/*
 * Runs one screen in three modes, login, register and password reset, tracked by mode and switched
 * through LoginPresenter.switchMode. Login goes straight to presenter.login; register and reset go
 * through presenter.verifySmsCode, and when the SMSSDK handler reports a successful verify event,
 * submitForm sends the register or reset request for the current mode. Requesting a code starts a
 * 60 second countdown on the get-code button, and a voice code link appears once 30 seconds
 * remain. Server replies come back through resultBack by numeric code, and the SMS handler is
 * registered in initView and unregistered in onDestroy.
 */
package com.valteza.teacher.modules.account.activity;

import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.valteza.teacher.R;
import com.valteza.teacher.base.BaseActivity;
import com.valteza.teacher.common.ClearBtnTextWatcher;
import com.valteza.teacher.modules.account.presenter.LoginPresenter;
import com.valteza.teacher.util.AppPreferences;
import com.valteza.teacher.util.AppUpdater2;

/**
 * 登录,重置密码,注册的界面
 */

public class LoginAndRegistActivity extends BaseActivity implements
        View.OnClickListener, TextWatcher {
    private ImageView backBtn;
    private EditText phoneEdit;
    private EditText codeEdit;
    private EditText pwdEdit;
    private Button forgetPwdBtn;
    private Button registBtn;
    private RelativeLayout pwdLayout;
    private ImageView phoneClearBtn;
    private TextView getCodeBtn;
    private ImageView pwdClearBtn;
    private Button loginBtn;
    private View videoCodeView;
    private RelativeLayout bottomLayout;
    private RelativeLayout codeLayout;

    private LoginPresenter presenter;

    // 状态
    private int mode = 0;
    private static final int MODE_LOGIN = 0;// 登录
    private static final int MODE_REGIST = 1;// 注册
    private static final int MODE_FORGET_PWD = 2;// 忘记密码重置
    private TextView titleTv;
    /**
     * Once true it stays true, so the voice code link is shown again whenever the user re-enters
     * register or reset mode.
     */
    private boolean videoCodeShown = false;//是否显示语音验证码

    @Override
    protected int getLayoutId2() {
        return R.layout.login_regist_activity_layout;
    }

    @Override
    protected void initInstance() {

    }

    @Override
    protected void initView() {
        presenter = new LoginPresenter();
        SMSSDK.registerEventHandler(smsHandler);
    }

    @Override
    protected void initState() {
        backBtn.setOnClickListener(this);
        phoneClearBtn.setOnClickListener(this);
        getCodeBtn.setOnClickListener(this);
        pwdClearBtn.setOnClickListener(this);
        loginBtn.setOnClickListener(this);
        forgetPwdBtn.setOnClickListener(this);
        registBtn.setOnClickListener(this);
        phoneEdit.addTextChangedListener(new ClearBtnTextWatcher(phoneClearBtn));
        pwdEdit.addTextChangedListener(new ClearBtnTextWatcher(pwdClearBtn));
        // The code field uses this activity's onTextChanged, which shows the password row only
        // while exactly four characters are entered.
        codeEdit.addTextChangedListener(this);
    }

    @Override
    public void refresh() {
        // Pre-fills the last used id as the phone and puts the cursor at its end; an empty id
        // leaves the field as it is.
        String userId = AppPreferences.getInstance().getLastUserId();
        if (userId.length() > 0) {
            phoneEdit.setText(userId);
            phoneEdit.setSelection(userId.length());
        }
    }

    /**
     * Seconds left on the get-code button; reset to 60 when the countdown ends.
     */
    private int countdown = 60;
    private Handler handler = new Handler();
    private Runnable countdownTask = new Runnable() {
        @Override
        public void run() {
            // The task reschedules itself first on each run and removes that pending run once the
            // count reaches 0. Trace: the first run shows 60, the run showing 30 also reveals the
            // voice code link if it is still hidden and not yet shown, and the run after the one
            // showing 1 re-enables the button and restores its text.
            handler.postDelayed(this, 1000);
            if (countdown > 0) {
                getCodeBtn.setText("获取验证码(" + countdown + ")");
                if(countdown <= 30&&videoCodeView.getVisibility() == View.INVISIBLE&&!videoCodeShown){
                    videoCodeShown = true;
                    videoCodeView.setVisibility(View.VISIBLE);
                }
                countdown--;
            } else {
                getCodeBtn.setEnabled(true);
                handler.removeCallbacks(this);
                getCodeBtn.setText(getString(R.string.get_verifi_code));
                countdown = 60;
            }
        }
    };

    /**
     * Does its work on the UI thread because it touches views and is called from the SMS handler;
     * the progress dialog is dismissed whether c is true or false.
     */
    private void startCountdown(final boolean c) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismissProgress();
                if (c) {
                    pwdLayout.setVisibility(View.VISIBLE);
                    getCodeBtn.setEnabled(false);
                    handler.post(countdownTask);
                }
            }
        });
    }

    /**
     * 提交表单
     */
    private void submitForm() {
        // Reads the fields again at submit time; in login mode nothing is sent, since login does
        // not go through the SMS check.
        String phone = phoneEdit.getText().toString().trim();
        String pwd = pwdEdit.getText().toString().trim();
        String code = codeEdit.getText().toString().trim();
        if (mode == MODE_REGIST) {
            presenter.register(phone, pwd, code, this, this);
        } else if (mode == MODE_FORGET_PWD) {
            presenter.resetPassword(phone, pwd, code, this, this);
        }
    }

    /**
     * 发送验证码的回调句柄
     */
    public EventHandler smsHandler = new EventHandler() {
        @Override
        public void afterEvent(int event, int result, Object data) {
            // Each branch picks an action by event code; a successful code-sent event starts the
            // countdown and a successful verify event runs submitForm.
            if (result == -1) {
                //回调完成
                if (event == 3) {
                    //提交验证码成功
                    submitForm();
                } else if (event == 2) {
                    showToast("验证码已发送");
                    startCountdown(true);
                } else if (event == 1) {
                    //返回支持发送验证码的国家列表
                } else if (event == 8) {
                    showToast("验证码已发送");
                    dismissProgress();
                }
            } else if (result == 0) {
                // A result of 0 closes the progress dialog before any message.
                dismissProgress();
                if (event == 3) {
                    //验证码验证失败
                    showToast("验证码错误");
                } else if (event == 2) {
                    //验证码获取失败
                    showToast("获取验证码失败");
                } else if (event == 8) {
                    //语音验证码获取失败
                    showToast("获取验证码过于频繁,请稍候再试");
                }
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login_regist_back://返回
                //登录界面点击返回键，返回登录
                loginBtn.setText(R.string.login_btn_tx);
                videoCodeView.setVisibility(View.INVISIBLE);
                mode = MODE_LOGIN;
                // switchMode gets false and a code length of 0 for login, and true with the
                // current code length for register and reset.
                presenter.switchMode(backBtn, bottomLayout, codeLayout,
                        pwdEdit, pwdLayout, false, 0);
                break;
            case R.id.phone_clear_btn:
                phoneEdit.setText("");
                break;
            case R.id.login_get_code_btn: //获取验证码
                String phone = phoneEdit.getText().toString().trim();
                // The last argument is 0 from the get-code button and 1 from the voice code link.
                presenter.getVerifyCode(phone, LoginAndRegistActivity.this, 0);
                break;
            case R.id.pwd_clear_btn: //清除密码
                pwdEdit.setText("");
                break;
            case R.id.video_code://语音验证码
                String phone2 = phoneEdit.getText().toString().trim();
                presenter.getVerifyCode(phone2, LoginAndRegistActivity.this, 1);
                break;
            case R.id.login_btn: //登录
                String phone3 = phoneEdit.getText().toString().trim();
                String pwd = pwdEdit.getText().toString().trim();
                String code = codeEdit.getText().toString().trim();
                if (mode == MODE_LOGIN) {//普通登录
                    presenter.login(phone3, pwd, LoginAndRegistActivity.this,
                            LoginAndRegistActivity.this);
                } else if (mode == MODE_REGIST) { //注册
                    // Register and reset share the same verify call; submitForm later separates
                    // them by mode, so mode must not change while a verification is pending.
                    presenter.verifySmsCode(this, phone3, pwd, code);
                } else if (mode == MODE_FORGET_PWD) { //重置密码
                    presenter.verifySmsCode(this, phone3, pwd, code);
                }
                break;
            case R.id.forget_pwd_btn://重置密码
                mode = MODE_FORGET_PWD;
                if(videoCodeShown)
                    videoCodeView.setVisibility(View.VISIBLE);
                loginBtn.setText("修改密码");
                int codeLength = codeEdit.getText().length();
                presenter.switchMode(backBtn, bottomLayout, codeLayout,
                        pwdEdit, pwdLayout, true, codeLength);
                break;
            case R.id.regist_btn: //注册
                mode = MODE_REGIST;
                if(videoCodeShown)
                    videoCodeView.setVisibility(View.VISIBLE);
                loginBtn.setText("注 册");
                int codeLength2 = codeEdit.getText().length();
                presenter.switchMode(backBtn, bottomLayout, codeLayout,
                        pwdEdit, pwdLayout, true, codeLength2);
                break;
            default:
                break;
        }
    }

    @Override
    public void resultBack(Object... results) {
        // results carries the reply code first and the response text second; unlisted codes fall
        // through, and the progress dialog is dismissed after every code.
        int resultCode = (int) results[0];
        final String result = (String) results[1];
        switch (resultCode) {
            case 1000://验证码登录回调
                presenter.onCodeLoginResult(result, this);
                break;
            case 1001://密码登录回调
                presenter.onPasswordLoginResult(result, this);
                break;
            case 1003://重置密码回调
                presenter.onResetPasswordResult(result, this);
                break;
            case 1020://检测更新回调
                // Only the update check result is moved onto the UI thread here; the other
                // handlers run on whatever thread delivers the result.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        presenter.onUpdateCheckResult(result, LoginAndRegistActivity.this);
                    }
                });
                break;
        }
        dismissProgress();
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Any length other than 4, including a cleared field, hides the password row again.
        if (s.length() == 4) {
            pwdLayout.setVisibility(View.VISIBLE);
        } else {
            pwdLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected void initListener() {
        titleTv = (TextView) findView(R.id.app_title_tv);
        backBtn = (ImageView) findView(R.id.login_regist_back);
        phoneEdit = (EditText) findView(R.id.login_phone_edit);
        codeEdit = (EditText) findView(R.id.login_code_edit);
        pwdEdit = (EditText) findView(R.id.login_pwd_edit);
        phoneClearBtn = (ImageView) findView(R.id.phone_clear_btn);
        getCodeBtn = (TextView) findView(R.id.login_get_code_btn);
        pwdClearBtn = (ImageView) findView(R.id.pwd_clear_btn);
        loginBtn = (Button) findView(R.id.login_btn);
        videoCodeView = findView(R.id.video_code);
        bottomLayout = (RelativeLayout) findView(R.id.rl_login_bottom);
        forgetPwdBtn = (Button) findView(R.id.forget_pwd_btn);
        registBtn = (Button) findView(R.id.regist_btn);
        codeLayout = (RelativeLayout) findView(R.id.rl_login_code);
        pwdLayout = (RelativeLayout) findView(R.id.rl_lgoin_pwd);
    }

    @Override
    protected void setView() {
        super.setView();
        titleTv.setText("微博士 V"+ AppUpdater2.getVersionName(this));
    }

    @Override
    protected void onDestroy() {
        // Unregisters the handler registered in initView, so SMS events stop reaching this screen
        // once it is destroyed.
        SMSSDK.unregisterEventHandler(smsHandler);
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 如果按下的是返回键
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // In register or reset mode, back acts like the on-screen back arrow and returns to
            // login instead of leaving; in login mode the app is terminated and default handling
            // then runs.
            if (mode != MODE_LOGIN) {
                onClick(backBtn);
                return false;
            } else {
                app.onTerminate();
            }
        }
        return super.onKeyDown(keyCode, event);
    }
}
