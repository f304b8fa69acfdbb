package com.valteza.teacher.account.view;

import com.valteza.teacher.base.BaseActivity;

/**
 * 定义View基础接口
 */
public interface BaseView {
    //返回当前Activity
    BaseActivity getActivity();
}
