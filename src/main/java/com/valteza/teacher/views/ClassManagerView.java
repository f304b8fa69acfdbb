/*
 * Lists what the code driving a class-management screen may use: the concrete activity, a
 * pull-to-refresh list, a back icon, a header view, and count and title labels.
 */
package com.valteza.teacher.views;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.valteza.teacher.modules.me.activity.NewClassManagerActivity;

public interface ClassManagerView {
    NewClassManagerActivity getContext();
    PullToRefreshListView getListView();
    ImageView getBackIcon();
    View getHeaderView();
    TextView getCountView();
    TextView getTitleView();

}
