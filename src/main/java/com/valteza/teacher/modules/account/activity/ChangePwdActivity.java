/*
 * Builds the change-password form and leaves its behavior to ChangePwdPresenter, which reads the
 * widgets back through the ChangePwdView getters and receives every click and network result.
 * initListener looks up the views, initState attaches clear-button watchers to the password and
 * code fields, and setView fills the title, shows the back button and pre-fills the phone number
 * before calling presenter.release.
 */
package com.valteza.teacher.modules.account.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valteza.teacher.R;
import com.valteza.teacher.base.BaseActivity;
import com.valteza.teacher.common.ClearBtnTextWatcher;
import com.valteza.teacher.modules.account.presenter.ChangePwdPresenter;
import com.valteza.teacher.account.view.ChangePwdView;

/**
 * 修改密码的界面
 */

public class ChangePwdActivity extends BaseActivity implements View.OnClickListener, ChangePwdView {

    private TextView titleTv;
    private RelativeLayout backBtn;
    private EditText phoneEdit;
    private EditText codeEdit;
    private EditText newPwdEdit;
    private TextView getCodeBtn;
    private ImageView pwdClearBtn;
    private ImageView codeClearBtn;
    private ImageView phoneClearBtn;
    private ChangePwdPresenter presenter;

    @Override
    protected int getLayoutId2() {
        return R.layout.change_pwd_layout;
    }

    @Override
    protected void initInstance() {

    }

    @Override
    protected void initView() {
        // The presenter is given this activity as its ChangePwdView so it can reach the widgets
        // later.
        presenter = new ChangePwdPresenter(this);
    }

    @Override
    protected void initState() {
        // Only the password and code fields get a watcher here; each ClearBtnTextWatcher is tied
        // to one clear button.
        newPwdEdit.addTextChangedListener(new ClearBtnTextWatcher(pwdClearBtn));
        codeEdit.addTextChangedListener(new ClearBtnTextWatcher(codeClearBtn));
    }

    @Override
    public void refresh() {

    }

    @Override
    protected void initListener() {
        titleTv = (TextView) findView(R.id.common_title_tv);
        backBtn = (RelativeLayout) findView(R.id.common_back_btn);
        phoneEdit = (EditText) findView(R.id.phone_edit);
        codeEdit = (EditText) findView(R.id.code_edit);
        newPwdEdit = (EditText) findView(R.id.new_pwd_edit);
        getCodeBtn = (TextView) findView(R.id.get_code_btn);
        pwdClearBtn = (ImageView) findView(R.id.pwd_clear_btn);
        codeClearBtn = (ImageView) findView(R.id.code_clear_btn);
        phoneClearBtn = (ImageView) findView(R.id.phone_clear_btn);
    }

    @Override
    public void onClick(View v) {
        // Clicks and results are forwarded unchanged, so all form logic lives in the presenter.
        presenter.onClick(v);
    }

    @Override
    public void resultBack(Object... results) {
        presenter.resultBack(results);
    }

    @Override
    public ChangePwdActivity getContext() {
        return this;
    }

    /**
     * The presenter reads newPwdEdit through this accessor, codeEdit through getConfirmPwdEdit and
     * getCodeBtn through getSubmitButton.
     */
    @Override
    public EditText getOldPwdEdit() {
        return newPwdEdit;
    }

    @Override
    public EditText getPhoneEdit() {
        return phoneEdit;
    }

    @Override
    public EditText getConfirmPwdEdit() {
        return codeEdit;
    }

    @Override
    public TextView getSubmitButton() {
        return getCodeBtn;
    }

    @Override
    protected void setView() {
        super.setView();
        // Runs after initListener has found the views; titleTv, backBtn and phoneEdit are null
        // before that.
        titleTv.setText("修改密码");
        backBtn.setVisibility(View.VISIBLE);
        // Pre-fills the phone from the logged-in user; app.getTeacherUser() must not be null when this
        // screen opens.
        phoneEdit.setText(app.getTeacherUser().getMobile());
        presenter.release();
    }
}
