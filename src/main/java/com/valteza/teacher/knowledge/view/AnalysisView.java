/*
 * Contract an analysis screen fulfils so that ClassAnalysisPresenter can reach its context, its
 * pull-to-refresh list, and its empty-state text and image.
 */
package com.valteza.teacher.knowledge.view;

import android.widget.ImageView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.valteza.teacher.base.BaseFragmentActivity;

public interface AnalysisView {

    BaseFragmentActivity getContext();

    PullToRefreshListView getListView();

    TextView getEmptyText();

    ImageView getEmptyImage();
}
