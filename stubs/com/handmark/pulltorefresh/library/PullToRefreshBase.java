/*
 * Stand-in for the PullToRefresh library's PullToRefreshBase (com.handmark.pulltorefresh.library),
 * which no registry serves. A vertical frame around a real scrolling view: pulling it down at the
 * top (or up at the bottom, in Mode.BOTH) past the loading layout's height and letting go shows
 * "正在刷新..." and calls the refresh listener; onRefreshComplete hides the loading layout again.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public enum Mode {
        /**
         * This stub's Mode has only three values; the library's Mode also has PULL_FROM_END and
         * MANUAL_REFRESH_ONLY. So here a pull from the bottom alone cannot be set, and pulling up
         * works only in BOTH.
         */
        DISABLED, PULL_FROM_START, BOTH;

        boolean permitsPullFromStart() {
            return this == PULL_FROM_START || this == BOTH;
        }

        boolean permitsPullFromEnd() {
            return this == BOTH;
        }
    }

    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    private static final int STATE_RESET = 0;
    private static final int STATE_PULLING = 1;
    private static final int STATE_REFRESHING = 2;

    private final T refreshableView;
    private final LoadingLayout headerLayout;
    private final LoadingLayout footerLayout;
    private final LoadingLayoutProxy loadingLayoutProxy;
    private final int touchSlop;
    private final int refreshHeight;
    private boolean building = true;

    private Mode mode = Mode.PULL_FROM_START;
    private OnRefreshListener2<T> refreshListener2;
    private int state = STATE_RESET;
    private boolean pullFromStart;
    private boolean dragging;
    private float downX, downY;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        refreshHeight = (int) (60 * context.getResources().getDisplayMetrics().density);
        headerLayout = new LoadingLayout(context, true);
        footerLayout = new LoadingLayout(context, false);
        loadingLayoutProxy = new LoadingLayoutProxy();
        refreshableView = createRefreshableView(context, attrs);
        addRefreshableView(refreshableView, headerLayout, footerLayout);
        building = false;
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    protected abstract boolean isReadyForPullStart();

    protected abstract boolean isReadyForPullEnd();

    /** Places the refreshable view and the two loading layouts; by default one above the other. */
    protected void addRefreshableView(T view, View header, View footer) {
        addView(header, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, 1f));
        addView(footer, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
    }

    /** Called while the footer grows, so a list can keep it in sight. */
    protected void onFooterShown() {
    }

    /** Children given in a layout go into the refreshable view, like a plain ScrollView's. */
    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        if (building || !(refreshableView instanceof ViewGroup)
                || refreshableView instanceof android.widget.AdapterView) {
            super.addView(child, index, params);
        } else {
            ((ViewGroup) refreshableView).addView(child, params);
        }
    }

    public final T getRefreshableView() {
        return refreshableView;
    }

    public final void setMode(Mode mode) {
        this.mode = mode == null ? Mode.DISABLED : mode;
    }

    /**
     * Only the two-callback OnRefreshListener2 is accepted here; the library also has a
     * setOnRefreshListener overload for its single-callback OnRefreshListener.
     */
    public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
        refreshListener2 = listener;
    }

    /**
     * The library also has getLoadingLayoutProxy(boolean, boolean) to reach only the header or
     * only the footer, and its proxy sets the pull, release and refreshing labels, the drawable
     * and the typeface as well. This proxy only sets the last-updated text, always on both
     * layouts.
     */
    public final LoadingLayoutProxy getLoadingLayoutProxy() {
        return loadingLayoutProxy;
    }

    public final boolean isRefreshing() {
        return state == STATE_REFRESHING;
    }

    /** true shows the refreshing header without calling the listener; false ends the refresh. */
    public final void setRefreshing(boolean refreshing) {
        // In the library the argument only chooses whether to scroll to the refreshing view, and
        // false still starts a refresh. Here false ends the refresh, exactly as onRefreshComplete
        // does.
        if (refreshing) {
            if (state != STATE_REFRESHING) {
                pullFromStart = mode.permitsPullFromStart() || !mode.permitsPullFromEnd();
                showRefreshing();
            }
        } else {
            onRefreshComplete();
        }
    }

    public final void onRefreshComplete() {
        if (state != STATE_RESET) {
            reset();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!dragging) {
                    startDragIfPulled(ev);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                dragging = false;
                return canPull();
            case MotionEvent.ACTION_MOVE:
                if (!dragging) {
                    startDragIfPulled(ev);
                }
                if (dragging) {
                    float distance = pullFromStart ? ev.getY() - downY : downY - ev.getY();
                    int height = Math.max(0, (int) (distance / 2));
                    LoadingLayout layout = pullFromStart ? headerLayout : footerLayout;
                    layout.setVisibleHeight(height);
                    layout.setLabel(height >= refreshHeight ? layout.releaseText : layout.pullText);
                    if (!pullFromStart) {
                        onFooterShown();
                    }
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    LoadingLayout layout = pullFromStart ? headerLayout : footerLayout;
                    if (ev.getActionMasked() == MotionEvent.ACTION_UP
                            && layout.getVisibleHeight() >= refreshHeight) {
                        showRefreshing();
                        callRefreshListener();
                    } else {
                        reset();
                    }
                    return true;
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    private boolean canPull() {
        return state != STATE_REFRESHING && mode != Mode.DISABLED && isEnabled();
    }

    private void startDragIfPulled(MotionEvent ev) {
        if (!canPull()) {
            return;
        }
        float dy = ev.getY() - downY;
        float dx = ev.getX() - downX;
        if (Math.abs(dy) <= touchSlop || Math.abs(dy) <= Math.abs(dx)) {
            return;
        }
        if (dy > 0 && mode.permitsPullFromStart() && isReadyForPullStart()) {
            pullFromStart = true;
        } else if (dy < 0 && mode.permitsPullFromEnd() && isReadyForPullEnd()) {
            pullFromStart = false;
        } else {
            return;
        }
        dragging = true;
        state = STATE_PULLING;
        downY = ev.getY();
    }

    private void showRefreshing() {
        state = STATE_REFRESHING;
        LoadingLayout layout = pullFromStart ? headerLayout : footerLayout;
        layout.setVisibleHeight(refreshHeight);
        layout.setLabel(layout.refreshingText);
        layout.progress.setVisibility(View.VISIBLE);
        if (!pullFromStart) {
            onFooterShown();
        }
    }

    private void callRefreshListener() {
        if (refreshListener2 != null) {
            if (pullFromStart) {
                refreshListener2.onPullDownToRefresh(this);
            } else {
                refreshListener2.onPullUpToRefresh(this);
            }
        }
    }

    private void reset() {
        state = STATE_RESET;
        dragging = false;
        for (LoadingLayout layout : new LoadingLayout[]{headerLayout, footerLayout}) {
            layout.setVisibleHeight(0);
            layout.setLabel(layout.pullText);
            layout.progress.setVisibility(View.GONE);
        }
    }

    /** Sets the texts of both loading layouts. */
    public final class LoadingLayoutProxy {
        public void setLastUpdatedLabel(CharSequence label) {
            headerLayout.setLastUpdatedLabel(label);
            footerLayout.setLastUpdatedLabel(label);
        }
    }

    /**
     * The strip shown while pulling: a spinner, the state text and the last-updated text. Its
     * height follows the pull; the content keeps its own height and is anchored to the list side.
     */
    static final class LoadingLayout extends ViewGroup {
        final String pullText;
        final String releaseText;
        final String refreshingText;
        final ProgressBar progress;
        private final LinearLayout content;
        private final TextView label;
        private final TextView lastUpdated;
        private final boolean header;
        private int visibleHeight;

        LoadingLayout(Context context, boolean header) {
            super(context);
            this.header = header;
            pullText = header ? "下拉刷新" : "上拉加载更多";
            releaseText = header ? "松开刷新" : "松开加载更多";
            refreshingText = header ? "正在刷新..." : "正在加载...";
            content = new LinearLayout(context);
            content.setOrientation(LinearLayout.HORIZONTAL);
            content.setGravity(Gravity.CENTER);
            int pad = (int) (10 * context.getResources().getDisplayMetrics().density);
            content.setPadding(pad, pad, pad, pad);
            progress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
            progress.setVisibility(View.GONE);
            content.addView(progress);
            LinearLayout texts = new LinearLayout(context);
            texts.setOrientation(LinearLayout.VERTICAL);
            texts.setGravity(Gravity.CENTER_HORIZONTAL);
            texts.setPadding(pad, 0, 0, 0);
            label = new TextView(context);
            label.setText(pullText);
            texts.addView(label);
            lastUpdated = new TextView(context);
            lastUpdated.setVisibility(View.GONE);
            texts.addView(lastUpdated);
            content.addView(texts);
            addView(content);
        }

        void setLabel(CharSequence text) {
            label.setText(text);
        }

        void setLastUpdatedLabel(CharSequence text) {
            lastUpdated.setText(text);
            lastUpdated.setVisibility(text == null || text.length() == 0 ? View.GONE : View.VISIBLE);
        }

        int getVisibleHeight() {
            return visibleHeight;
        }

        void setVisibleHeight(int height) {
            if (height == visibleHeight) {
                return;
            }
            visibleHeight = height;
            ViewGroup.LayoutParams params = getLayoutParams();
            if (params != null) {
                params.height = height;
                setLayoutParams(params);
            }
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            content.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            setMeasuredDimension(width, visibleHeight);
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            int height = b - t;
            int contentHeight = content.getMeasuredHeight();
            int top = header ? height - contentHeight : 0;
            content.layout(0, top, r - l, top + contentHeight);
        }
    }
}
