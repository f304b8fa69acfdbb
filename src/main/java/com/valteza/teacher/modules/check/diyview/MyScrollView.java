/*
 * ScrollView that passes only the new vertical offset from each onScrollChanged to one optional
 * listener, after the platform's own handling has run.
 */
package com.valteza.teacher.modules.check.diyview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * 报告纵向滚动位置的ScrollView
 */
public class MyScrollView extends ScrollView {
    private ScrollChangeListener scrollChangeListener;

    public MyScrollView(Context context) {
        super(context);
    }

    public MyScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Holds at most one listener; a later call replaces it, and passing null stops the reports.
     */
    public void setOnScrollListener(ScrollChangeListener listener) {
        this.scrollChangeListener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Horizontal values and the old offset are dropped; scrolling from 120 to 180 reports only
        // 180.
        if (scrollChangeListener != null) {
            scrollChangeListener.onScrollChanged(t);
        }
    }

    public interface ScrollChangeListener {
        /**
         * @param position 当前纵向滚动位置，0 为顶部
         */
        void onScrollChanged(int position);
    }
}
