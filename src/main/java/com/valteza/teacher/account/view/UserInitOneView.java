package com.valteza.teacher.account.view;

import android.view.View;
import android.widget.TextView;

import com.valteza.teacher.modules.account.activity.UserInitOneActivity;

/**
 * 完善用户信息
 */
public interface UserInitOneView {

    //获取页面提示文字
    TextView getHintText();

    //获取姓名文字
    TextView getNameText();

    //获取第一步view
    View getStepOneLayout();

    //获取第一步指示文字
    TextView getStepOneText();

    //获取第二步view
    View getStepTwoLayout();

    //获取第二步指示文字
    TextView getStepTwoText();

    //获取Activity
    UserInitOneActivity getContext();

    //获取下一步按钮
    View getNextButton();

    //获取跳过按钮
    View getSkipLayout();
}
