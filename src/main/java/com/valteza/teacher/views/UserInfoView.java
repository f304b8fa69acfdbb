/*
 * Gives the driving code the concrete user-info activity, its pull-to-refresh list and its content
 * view.
 */
package com.valteza.teacher.views;

import android.view.View;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.valteza.teacher.modules.me.activity.UserInfoActivity;

public interface UserInfoView {
    UserInfoActivity getContext();
    PullToRefreshListView getListView();
    View getContentView();

}
