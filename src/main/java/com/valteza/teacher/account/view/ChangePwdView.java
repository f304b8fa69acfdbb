/*
 * Declares what the password-change screen exposes to its caller: the owning ChangePwdActivity,
 * the old-password, phone and confirm-password inputs, and the submit button.
 */
package com.valteza.teacher.account.view;

import android.widget.EditText;
import android.widget.TextView;

import com.valteza.teacher.modules.account.activity.ChangePwdActivity;

public interface ChangePwdView {
    //获取Activity
    ChangePwdActivity getContext();

    //获取旧密码输入框
    EditText getOldPwdEdit();

    //获取手机号输入框
    EditText getPhoneEdit();

    //获取确认密码输入框
    EditText getConfirmPwdEdit();

    //获取提交按钮
    TextView getSubmitButton();

}
