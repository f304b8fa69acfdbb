/*
 * Runs the registration screen: it finds the form views, attaches a clear-button watcher to each
 * of the three inputs and hands the views to UserRegistPresenter through the UserRegistView
 * getters. Clicks, the back key and new intents are forwarded to the presenter. Network replies
 * arrive in resultBack as a request key and a response string, go to the matching presenter
 * handler, and then the progress dialog is dismissed. A school chosen in
 * ThreeLevelSelectorActivity comes back through onNewIntent.
 */
package com.valteza.teacher.modules.account.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valteza.teacher.R;
import com.valteza.teacher.base.BaseActivity;
import com.valteza.teacher.common.ClearBtnTextWatcher;
import com.valteza.teacher.modules.account.presenter.UserRegistPresenter;
import com.valteza.teacher.account.view.UserRegistView;

/**
 * 用户注册页面
 */
public class UserRegistActivity extends BaseActivity implements View.OnClickListener, UserRegistView {

    private TextView titleView;
    private RelativeLayout backBtn, otherBtn;
    private ImageView otherIcon;
    private TextView clauseTextView;
    private TextView clauseLinkView;
    private ImageView clauseIcon;

    private TextView teacherNameView, schoolNameView, subjectView, getCodeBtn;
    private EditText pwdEdit, codeEdit, phoneEdit;
    private View clearPwdBtn, clearCodeBtn, clearPhoneBtn;
    private View bottomLine;

    public TextView goToLoginView;
    private RelativeLayout schoolBtn;
    /**
     * Set from the "loginMode" extra with 0 as the default, both when the key is missing and when
     * there is no data bundle.
     */
    public int loginMode = 0;

    private UserRegistPresenter presenter;

    /**
     * The getters map the presenter's names onto other views: getCodeEdit returns the phone input,
     * getPhoneEdit the password input and getPasswordEdit the code input. getTitleText returns the
     * get-code button, getSendCodeText the subject view and getAgreementText the teacher name
     * view.
     */
    @Override
    public TextView getAgreementText() {
        return teacherNameView;
    }

    @Override
    public EditText getCodeEdit() {
        return phoneEdit;
    }

    @Override
    public EditText getPhoneEdit() {
        return pwdEdit;
    }

    @Override
    public TextView getSendCodeText() {
        return subjectView;
    }

    @Override
    public ImageView getAvatarView() {
        return clauseIcon;
    }

    @Override
    public View getRegistLayout() {
        return bottomLine;
    }


    @Override
    public TextView getTitleText() {
        return getCodeBtn;
    }

    @Override
    public TextView getHintText() {
        return schoolNameView;
    }

    @Override
    public EditText getPasswordEdit() {
        return codeEdit;
    }

    @Override
    public UserRegistActivity getContext() {
        return this;
    }

    @Override
    protected int getLayoutId2() {
        return R.layout.user_regist_layout;
    }

    @Override
    protected void initInstance() {
        Bundle data = this.getIntent().getBundleExtra("data");
        if (data != null) {
            loginMode = data.getInt("loginMode", 0);
        }
    }

    @Override
    protected void initView() {
        presenter = new UserRegistPresenter(this);
    }

    @Override
    protected void setView() {
        super.setView();
        titleView.setText("示例云老师注册");
        titleView.getPaint().setFakeBoldText(true);
        backBtn.setVisibility(View.INVISIBLE);
        otherBtn.setVisibility(View.INVISIBLE);
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor("#86c166"));
        SpannableStringBuilder spannableString = new SpannableStringBuilder("阅读并同意《示例云服务协议》及");
        // Characters 5 to 13, from the opening bracket through the closing bracket of the first
        // agreement title, are coloured #86c166. The end index 14 is exclusive, so the trailing
        // connective character stays plain.
        spannableString.setSpan(colorSpan, 5, 14, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        clauseTextView.setText(spannableString);
        clauseLinkView.setText("《用户隐私保护协议》");
    }

    @Override
    protected void initState() {
        // Each watcher gets the clear button that belongs to its own input.
        pwdEdit.addTextChangedListener(new ClearBtnTextWatcher(clearPwdBtn));
        codeEdit.addTextChangedListener(new ClearBtnTextWatcher(clearCodeBtn));
        phoneEdit.addTextChangedListener(new ClearBtnTextWatcher(clearPhoneBtn));
        // Only these two views get this activity as click listener here, and their clicks go to
        // the presenter.
        goToLoginView.setOnClickListener(this);
        schoolBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        presenter.onClick(view);
    }


    @Override
    public void resultBack(Object... obj) {
        // obj[0] must be a boxed Integer request key and obj[1] the response string; other types
        // fail on these casts.
        int reqKey = (int) obj[0];
        String res = (String) obj[1];
        switch (reqKey) {
            // Key 1066 goes to onSendCodeResult and then starts the countdown timer, 1080 goes to
            // onApplySuccess and 2012 to onSchoolCityListResult; any other key is ignored.
            case 1066:
                presenter.onSendCodeResult(res, reqKey);
                presenter.startCountTimer();
                break;
            case 1080:
                presenter.onApplySuccess(res, reqKey);
                break;
            case 2012:
                presenter.onSchoolCityListResult(res, reqKey);
                break;
        }
        // Runs after every key, unknown ones included, so any reply that gets this far closes the
        // progress dialog.
        dismissProgress();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // For back, the presenter's return value decides the outcome and the default handling
            // is skipped; other keys go straight to the default.
            return presenter.onKeyDown(keyCode, event);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // The base handling runs first, then the presenter reads the school selection from the
        // passed intent.
        super.onNewIntent(intent);
        presenter.onSchoolSelected(intent);
    }

    @Override
    protected void initListener() {
        titleView = (TextView) findView(R.id.common_title_tv);
        backBtn = (RelativeLayout) findView(R.id.common_back_btn);
        otherBtn = (RelativeLayout) findView(R.id.common_other_btn);
        otherIcon = (ImageView) findView(R.id.common_other_ico);

        clauseTextView = (TextView) findView(R.id.clause_tv);
        clauseLinkView = (TextView) findView(R.id.clause_tv2);
        bottomLine = findView(R.id.bottom_line);
        clauseIcon = (ImageView) findView(R.id.ll_clause_ico);

        subjectView = (TextView) findView(R.id.subject_tv);
        schoolNameView = (TextView) findView(R.id.school_name_tv);
        teacherNameView = (TextView) findView(R.id.teacher_name_tv);
        pwdEdit = (EditText) findView(R.id.pwd_edit);
        codeEdit = (EditText) findView(R.id.code_edit);
        phoneEdit = (EditText) findView(R.id.phone_edit);

        clearPwdBtn = findView(R.id.clear_pwd_btn);
        clearCodeBtn = findView(R.id.clear_code_btn);
        clearPhoneBtn = findView(R.id.clear_phone_btn);
        getCodeBtn = (TextView) findView(R.id.get_code_btn);

        goToLoginView = (TextView) findView(R.id.go_to_login);
        schoolBtn = (RelativeLayout) findView(R.id.rl_school_btn);
    }

    @Override
    public void refresh() {

    }


}
