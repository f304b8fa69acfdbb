/*
 * Pairs a pull-to-refresh list with views for its loading, empty and error states, plus the host
 * activity, so one driver can switch between those states.
 */
package com.valteza.teacher.views;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.valteza.teacher.base.BaseActivity;

public interface LoadingListView {
    BaseActivity getContext();
    PullToRefreshListView getListView();
    View getLoadingView();
    TextView getEmptyText();
    ImageView getEmptyIcon();
    View getErrorView();
}
