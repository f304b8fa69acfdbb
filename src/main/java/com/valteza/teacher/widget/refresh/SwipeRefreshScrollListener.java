/*
 * A list scroll listener that enables its SwipeRefreshLayout only while the list is scrolled fully
 * to the top, so a pull at any other point scrolls the list instead of starting a refresh. It can
 * optionally wrap another listener and passes each onScroll call on to it after setting the
 * refresh state.
 */
package com.valteza.teacher.widget.refresh;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;

/**
* 类名：SwipeRefreshScrollListener
* 包名：com.valteza.teacher.ui.widget.refresh;
* 简述：下拉刷新与list的滑动冲突解决类
**/
public class SwipeRefreshScrollListener implements AbsListView.OnScrollListener {
    private SwipeRefreshLayout swipeRefreshLayout;
    private OnScrollListener scrollListener = null;

    public SwipeRefreshScrollListener(SwipeRefreshLayout swipeView) {
        this.swipeRefreshLayout = swipeView;
    }

    public SwipeRefreshScrollListener(SwipeRefreshLayout swipeView,
                                      OnScrollListener scrollListener) {
        this.swipeRefreshLayout = swipeView;
        this.scrollListener = scrollListener;
    }

    /**
     * Scroll state changes are neither handled nor forwarded, so the wrapped listener only
     * receives onScroll.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        // 列表处于顶部时才允许下拉刷新
        View firstView = view.getChildAt(firstVisibleItem);
        // getChildAt indexes the visible children, and this branch only enables refresh when
        // firstVisibleItem is 0. In that case it checks the first row, and refresh stays on only
        // if that row's top is at 0 or there is no row at all. A first row scrolled up so its top
        // is at -20 disables refresh.
        if (firstVisibleItem == 0 && (firstView == null || firstView.getTop() == 0))
            swipeRefreshLayout.setEnabled(true);
        else
            swipeRefreshLayout.setEnabled(false);

        // The wrapped listener, when present, is called after the enabled state is set.
        if (scrollListener != null) {
            scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }
}
