package com.valteza.teacher.account.view;

import android.view.View;
import android.widget.ListView;

import com.valteza.teacher.modules.account.activity.UserInitTwoActivity;

/**
 * 选择年级和学校
 */
public interface UserInitTwoView {
    //获取选中的年级
    String getSelectedGrade();
    //获取选中的学校
    String getSelectedSchool();
    //获取ListView控件
    ListView getListView();
    //获取Activity
    UserInitTwoActivity getContext();
    //获取加载动画视图
    View getLoadingView();
}
