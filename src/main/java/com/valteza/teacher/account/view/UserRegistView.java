package com.valteza.teacher.account.view;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.valteza.teacher.modules.account.activity.UserRegistActivity;

/**
 * 安全注册
 */
public interface UserRegistView {
    //获取手机输入框
    EditText getPhoneEdit();

    //获取验证码输入框
    EditText getCodeEdit();

    //获取密码输入框
    EditText getPasswordEdit();

    //获取发送验证码按钮
    TextView getSendCodeText();

    //获取用户协议文字
    TextView getAgreementText();

    //获取当前Activity
    UserRegistActivity getContext();

    //获取注册区域的view
    View getRegistLayout();

    //获取页面标题
    TextView getTitleText();

    //获取页面顶部提示文字
    TextView getHintText();

    //获取页面顶部头像
    ImageView getAvatarView();
}
