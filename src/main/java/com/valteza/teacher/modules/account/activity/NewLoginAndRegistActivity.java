/*
 * Drives one screen that switches between password login, verification-code login and password
 * reset, and sends users to a separate registration screen. Each mode is drawn by switchLoginMode,
 * which shows and hides the phone, code and password rows and relabels the buttons. Button taps
 * collect the trimmed field values and pass them, with the current loginMode, the agreement flag
 * and the last code-send time, to RegisterPresenter. The presenter's answers come back through
 * resultBack as a numeric code plus a string and are sent back to the presenter on the UI thread.
 * The first time the window gains focus it shows the agreement popup or, if already accepted,
 * starts the version check and fills in the last user id.
 */
package com.valteza.teacher.modules.account.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.valteza.teacher.R;
import com.valteza.teacher.base.BaseActivity;
import com.valteza.teacher.common.ClearBtnTextWatcher;
import com.valteza.teacher.message.WeeklyBriefingActivity;
import com.valteza.teacher.modules.account.presenter.RegisterPresenter;
import com.valteza.teacher.util.AppPreferences;
import com.valteza.teacher.util.AppUpdater2;
import com.valteza.teacher.util.DialogUtils;

/**
 * Description 新的登录与注册部分
 *
 */
public class NewLoginAndRegistActivity extends BaseActivity implements View.OnClickListener {

    /**
     * 密码登录模式
     **/
    public static final int MODE_PASSWORD = 0;
    /**
     * 验证码登录
     **/
    public static final int MODE_CODE = 1;
    /**
     * 注册
     **/
    public static final int MODE_REGIST = 2;
    /**
     * 修改密码
     **/
    public static final int MODE_FORGOT = 3;

    /**
     * 跳转注册页面固定值
     **/
    public static final int REQUEST_REGIST = 0x88;
    /**
     * 跳转其他页面
     **/
    public static final int REQUEST_OTHER = 0x99;
    /**
     * 顶部标题
     **/
    private TextView appTitleTv;
    /**
     * 底部提示字
     **/
    private TextView bottomTv;
    /**
     * 底部按钮
     **/
    private View bottomBtn;
    /**
     * 底部的横线
     **/
    private View bottomLine;

    /**
     * 账号编辑框
     **/
    private EditText phoneEdit;
    /**
     * 手机号后的删除按钮
     **/
    private ImageView phoneClearBtn;

    /**
     * 忘记密码
     **/
    private TextView forgotPwdTv;

    /**
     * 验证码登录部分
     **/
    private View codeLoginLayout;
    /**
     * 验证码编辑框
     **/
    private EditText codeEdit;
    /**
     * 获取验证码的按钮
     **/
    private TextView getCodeBtn;

    /**
     * 密码登录部分
     **/
    private View pwdLoginLayout;
    /**
     * 密码编辑框
     **/
    private EditText pwdEdit;
    /**
     * 密码后的删除按钮
     **/
    private ImageView pwdClearBtn;

    /**
     * 登录按钮
     **/
    private Button loginBtn;
    /**
     * 验证码登录/使用密码登录
     **/
    private TextView codeLoginBtn;
    /**
     * 验证码后面的删除按钮
     **/
    private ImageView codeClearBtn;

    /**
     * 用户协议文字
     **/
    private TextView clauseTv;
    /**
     * 《用户隐私保护协议》
     **/
    private TextView clauseTv2;
    /**
     * 用户协议布局
     **/
    private View clauseLayout;
    /**
     * 用户协议左边的图标
     **/
    private ImageView clauseCheckIcon;
    /**
     * app的版本号
     **/
    private TextView versionTv;
    /**
     * 登录方式标题
     **/
    private TextView loginModeTv;

    /**
     * 业务逻辑层对象
     **/
    private RegisterPresenter presenter;

    /**
     * 登录模式
     **/
    private int loginMode = 0;
    /**
     * 判断是否同意了用户协议
     **/
    private boolean agreed = false;
    /**
     * 上次发送验证码成功的时间
     **/
    private long lastSendTime;

    /**
     * Created on the thread that builds the activity, so the countdown runnable posted to it runs
     * there and may touch views directly.
     */
    private Handler handler = new Handler();
    /**
     * 定时器倒计时数字
     **/
    private int countdown = 60;
    /**
     * 用户协议弹窗
     **/
    private PopupWindow popupWindow;

    /**
     * 定时器
     */
    private Runnable countdownRunnable = new Runnable() {
        // Each run updates the button for one second. Counting from 60, runs show 60 down to 1 and
        // the 61st run resets, so the button re-enables about 60 seconds after the first post.
        @Override
        public void run() {
            // Re-posts itself before checking the count; the finishing branch below removes this
            // pending post, so no further tick runs once the count reaches zero.
            handler.postDelayed(this, 1000);

            // The number is shown before it is decremented, so the first tick shows 60 and the
            // last visible number is 1.
            if (countdown > 0) {
                getCodeBtn.setText("获取验证码(" + countdown + ")");
                countdown--;
            } else {
                // Counting is over: the button is usable again and shows its normal label.
                getCodeBtn.setEnabled(true);
                handler.removeCallbacks(this);
                getCodeBtn.setText(getString(R.string.get_verifi_code));
                // Reset so the next successful send starts a full 60-second wait again.
                countdown = 60;
            }

        }
    };

    @Override
    protected int getLayoutId2() {
        return R.layout.new_login_regist_activity_layout;
    }

    /**
     * Re-applies whatever mode is stored in loginMode, such as the one read from the launch bundle
     * in initInstance.
     */
    public void reloadLoginMode() {
        switchLoginMode(loginMode);
    }

    /**
     * Only the two login modes and the reset mode change the layout; MODE_REGIST starts the
     * registration screen and leaves the current layout as it is. Each layout branch clears the
     * code field so an old code is not sent in the new mode.
     */
    public void switchLoginMode(int mode) {
        switch (mode) {
            //切换到登录模式-密码登录
            case MODE_PASSWORD:
                // Only this branch and the callers write loginMode; the code-login and reset
                // branches leave it as the caller set it.
                loginMode = MODE_PASSWORD;
                loginModeTv.setText("密码登录");
                bottomTv.setText("去注册");
                codeLoginBtn.setVisibility(View.VISIBLE);
                codeLoginBtn.setText(Html.fromHtml("<u>" + "使用验证码登录" + "</u>"));
                forgotPwdTv.setVisibility(View.VISIBLE);
                codeLoginLayout.setVisibility(View.GONE);
                getCodeBtn.setVisibility(View.GONE);
                pwdLoginLayout.setVisibility(View.VISIBLE);
                clauseLayout.setVisibility(View.GONE);
                codeEdit.setText("");
                loginBtn.setText("登录");
                bottomBtn.setVisibility(View.VISIBLE);
                break;
            //切换到登录模式-验证码登录
            case MODE_CODE:
                // The code row replaces the password row and the forgot-password link is hidden,
                // since no password is typed in this mode.
                loginModeTv.setText("验证码登录");
                bottomTv.setText("去注册");
                codeLoginBtn.setVisibility(View.VISIBLE);
                codeLoginBtn.setText(Html.fromHtml("<u>" + "使用密码登录" + "</u>"));
                forgotPwdTv.setVisibility(View.GONE);
                codeLoginLayout.setVisibility(View.VISIBLE);
                pwdLoginLayout.setVisibility(View.GONE);
                getCodeBtn.setVisibility(View.VISIBLE);
                codeEdit.setText("");
                clauseLayout.setVisibility(View.GONE);
                loginBtn.setText("登录");
                bottomBtn.setVisibility(View.VISIBLE);
                break;
            //跳转到用户注册
            case MODE_REGIST:
                // The result comes back in onActivityResult under REQUEST_REGIST.
                Intent intent = new Intent(this, UserRegistActivity.class);
                startActivityForResult(intent, REQUEST_REGIST);
                break;
            //切换到忘记密码
            case MODE_FORGOT:
                // Reset shows both the code row and the password row, because a new password is
                // sent together with a verification code; the bottom button stays invisible but
                // keeps its space.
                loginModeTv.setText("修改密码");
                pwdLoginLayout.setVisibility(View.VISIBLE);
                codeLoginLayout.setVisibility(View.VISIBLE);
                getCodeBtn.setVisibility(View.VISIBLE);
                codeLoginBtn.setVisibility(View.GONE);
                forgotPwdTv.setVisibility(View.GONE);
                clauseLayout.setVisibility(View.GONE);
                codeLoginBtn.setVisibility(View.VISIBLE);
                codeEdit.setText("");
                codeLoginBtn.setText(Html.fromHtml("<u>" + "使用密码登录" + "</u>"));
                loginBtn.setText("确认修改");
                bottomTv.setText("去登录");
                bottomBtn.setVisibility(View.INVISIBLE);
                break;
        }
    }

    @Override
    protected void initInstance() {
        // The starting mode comes from an int under "loginMode" inside a bundle stored as the
        // "data" extra; with no bundle or no key, password mode is kept.
        Bundle bundle = getIntent().getBundleExtra("data");
        if (bundle != null) {
            loginMode = bundle.getInt("loginMode", MODE_PASSWORD);
        }
    }

    @Override
    protected void initView() {
        presenter = new RegisterPresenter();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any return from registration, whatever its result code, puts the screen back into
        // password login.
        if (requestCode == REQUEST_REGIST) {
            loginMode = MODE_PASSWORD;
            switchLoginMode(loginMode);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close_key:
                presenter.closeActivity(this);
                break;
            case R.id.login_get_code_btn://发送验证码
                // The type tells requestVerifyCode which flow the code is for: 3 for code login, 1 for
                // register, 2 for forgot password. Password mode leaves -1, and the button is
                // hidden in that mode.
                int codeType = -1;
                if (loginMode == MODE_CODE) codeType = 3;
                else if (loginMode == MODE_REGIST) codeType = 1;
                else if (loginMode == MODE_FORGOT) codeType = 2;
                // The phone number is trimmed, so a number with surrounding spaces is sent without
                // them.
                String phoneNum = phoneEdit.getText().toString().trim();
                presenter.requestVerifyCode(phoneNum, codeType, this, this);
                break;
            case R.id.clause_tv://服务协议
                Bundle bundle = new Bundle();
                bundle.putString("Url", "https://www.appvendor.example/agreement/");
                bundle.putString("Title", "用户协议");
                openActivityWithBundle(WeeklyBriefingActivity.class, bundle);
                break;
            case R.id.clause_tv2://用户隐私保护协议
                Bundle bundle2 = new Bundle();
                bundle2.putString("Url", "https://assets.appvendor.example/html/privacy_protocol.html");
                bundle2.putString("Title", "用户隐私保护协议");
                openActivityWithBundle(WeeklyBriefingActivity.class, bundle2);
                break;
            case R.id.ll_clause_ico://同意服务协议
                // Flips the flag on each tap and swaps the icon to match; the flag is only read
                // when login is pressed.
                agreed = !agreed;
                if (agreed) clauseCheckIcon.setImageResource(R.drawable.login_selected_ico);
                else clauseCheckIcon.setImageResource(R.drawable.login_kuang_ico);
                break;
            case R.id.forgot_pwd://忘记密码
                loginMode = MODE_FORGOT;
                switchLoginMode(loginMode);
                break;
            case R.id.code_clear_btn://清除验证码输入框
                codeEdit.setText("");
                break;
            case R.id.phone_clear_btn://清除手机号码输入框
                phoneEdit.setText("");
                break;
            case R.id.pwd_clear_btn://清除密码输入框
                pwdEdit.setText("");
                break;
            case R.id.code_login_btn://使用验证码/密码登录
                // Toggles between the two login modes; from reset mode this also lands on password
                // login, because any mode other than password goes to password.
                if (loginMode == MODE_PASSWORD) loginMode = MODE_CODE;
                else loginMode = MODE_PASSWORD;
                switchLoginMode(loginMode);
                break;
            case R.id.login_btn://登录/注册/修改密码
                String phoneNumStr = phoneEdit.getText().toString().trim();
                String codeStr = codeEdit.getText().toString().trim();
                String pwd = pwdEdit.getText().toString().trim();

                // All three fields are sent in every mode; the presenter decides from loginMode
                // which ones to use, and gets lastSendTime from the last successful code request
                // (zero if no code was ever sent).
                presenter.login(phoneNumStr, codeStr, pwd, agreed, loginMode, lastSendTime, this, this);
                break;
            case R.id.bottom_btn:
                // Same registration launch as MODE_REGIST, with the same request code, so
                // onActivityResult treats both alike.
                Intent intent = new Intent(this, UserRegistActivity.class);
                startActivityForResult(intent, REQUEST_REGIST);
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            app.onTerminate();
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Counts the times the window gained focus; only the first gain triggers the startup work
     * below.
     */
    int focusCount = 0;

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        if (hasFocus) {
            focusCount++;
            // Focus returns after dialogs and other screens, so the equality check keeps the
            // agreement popup, version check and prefill from running more than once per activity
            // instance.
            if (focusCount == 1) {

                //判断用户是否已经阅读过用户协议了
                if (!AppPreferences.getInstance().isReadAgreement()) {
                    //未阅读时弹出用户协议窗口
                    if (popupWindow == null) {
                        // Built only when no popup exists yet. Base data loading, the version
                        // check and the phone prefill all wait until the user confirms; cancel and
                        // close do nothing here.
                        popupWindow = DialogUtils.createAgreementPopup(this, app, new DialogUtils.ConfirmCallback() {
                            @Override
                            public void onConfirm(Bundle data) {
                                presenter.loadBaseData(NewLoginAndRegistActivity.this, NewLoginAndRegistActivity.this);
                                presenter.requestVersionCheck(NewLoginAndRegistActivity.this, NewLoginAndRegistActivity.this);
                                String lastId = AppPreferences.getInstance().getLastUserId();
                                // An empty stored id leaves the phone field as it is; otherwise
                                // the cursor is put after the last character.
                                if (lastId.length() > 0) {
                                    phoneEdit.setText(lastId);
                                    phoneEdit.setSelection(lastId.length());
                                }
                            }

                            @Override
                            public void onCancel() {

                            }

                            @Override
                            public void onClose() {

                            }
                        });
                        // Anchored on the bottom divider view; by the first focus gain the window
                        // is attached, so the popup has a window to attach to.
                        popupWindow.showAtLocation(bottomLine, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                    }
                } else {
                    //用户已经阅读过用户协议了
                    presenter.requestVersionCheck(this, this);
                    // On this path base data is not requested; only the version check runs before
                    // the prefill.
                    String lastId = AppPreferences.getInstance().getLastUserId();
                    if (lastId.length() > 0) {
                        phoneEdit.setText(lastId);
                        phoneEdit.setSelection(lastId.length());
                    }
                }
            }

        }
    }

    @Override
    protected void initState() {
        // Each watcher is bound to the clear button beside its field, and the buttons' clicks
        // empty the same field in onClick.
        phoneEdit.addTextChangedListener(new ClearBtnTextWatcher(phoneClearBtn));
        pwdEdit.addTextChangedListener(new ClearBtnTextWatcher(pwdClearBtn));
        codeEdit.addTextChangedListener(new ClearBtnTextWatcher(codeClearBtn));
    }

    @Override
    protected void initListener() {
        // Looks up every view used by the other methods, so this must run before switchLoginMode,
        // setView or any click handling.
        appTitleTv = (TextView) findView(R.id.app_title_tv);
        bottomTv = (TextView) findView(R.id.bottom_tv);
        bottomBtn = findView(R.id.bottom_btn);
        bottomLine = findView(R.id.bottom_line);
        phoneEdit = (EditText) findView(R.id.login_phone_edit);
        phoneClearBtn = (ImageView) findView(R.id.phone_clear_btn);
        forgotPwdTv = (TextView) findView(R.id.forgot_pwd);
        codeLoginLayout = findView(R.id.rl_login_code);
        codeEdit = (EditText) findView(R.id.login_code_edit);
        getCodeBtn = (TextView) findView(R.id.login_get_code_btn);
        pwdLoginLayout = findView(R.id.rl_lgoin_pwd);
        pwdEdit = (EditText) findView(R.id.login_pwd_edit);
        pwdClearBtn = (ImageView) findView(R.id.pwd_clear_btn);
        loginBtn = (Button) findView(R.id.login_btn);
        codeLoginBtn = (TextView) findView(R.id.code_login_btn);
        codeClearBtn = (ImageView) findView(R.id.code_clear_btn);
        clauseTv = (TextView) findView(R.id.clause_tv);
        clauseTv2 = (TextView) findView(R.id.clause_tv2);
        clauseLayout = findView(R.id.ll_clause);
        clauseCheckIcon = (ImageView) findView(R.id.ll_clause_ico);
        versionTv = (TextView) findView(R.id.app_version_tv);
        loginModeTv = (TextView) findView(R.id.login_mode_tv);
    }

    @Override
    public void refresh() {
    }

    @Override
    public void resultBack(Object... obj) {
        // Expects the first argument to be an Integer result code and the second a String payload;
        // other types fail at these casts.
        final int code = (int) obj[0];
        final String data = (String) obj[1];
        // The rest runs on the UI thread, since each branch updates views or starts the countdown.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                switch (code) {
                    //验证码登陆
                    case 1000:
                        presenter.onCodeLoginResult(data, NewLoginAndRegistActivity.this);
                        break;
                    //密码登陆
                    case 1001:
                    case 1003:
                    case 1067:
                        presenter.onLoginResult(data, code, NewLoginAndRegistActivity.this);
                        break;
                    //其他接口
                    case 1002:
                        presenter.onBaseDataLoaded(data, NewLoginAndRegistActivity.this);
                        break;
                    //申请验证码
                    case 1066:
                        // A return of -1 means the send failed; any other value is stored and
                        // later passed to login as the send time.
                        lastSendTime = presenter.parseMessageId(data, code, NewLoginAndRegistActivity.this);
                        // Only a successful send disables the button and starts the countdown; on
                        // failure the button stays enabled.
                        if (lastSendTime != -1) {
                            //验证码发送成功
                            //禁用获取验证码按钮，开启定时器
                            getCodeBtn.setEnabled(false);
                            handler.post(countdownRunnable);
                            showToast("验证码已发送,请查收.");
                        }
                        // The progress indicator is hidden whether or not the send succeeded.
                        dismissProgress();
                        break;
                    //教材版本检查结果
                    case 1020:
                        presenter.onVersionCheckResult(data, NewLoginAndRegistActivity.this);
                        dismissProgress();
                        break;
                }
            }
        });
    }

    @Override
    protected void setView() {
        super.setView();
        // The version name is shown with a leading "V".
        versionTv.setText("V" + AppUpdater2.getVersionName(this));

        ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor("#86c166"));
        SpannableStringBuilder str2 = new SpannableStringBuilder("阅读并同意《示例云服务协议》及");
        // Colours characters 5 through 13, which are the bracketed agreement title with its two
        // brackets; the lead-in words and the trailing character keep the default colour.
        str2.setSpan(colorSpan, 5, 14, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        clauseTv.setText(str2);
        clauseTv2.setText("《用户隐私保护协议》");
    }
}
