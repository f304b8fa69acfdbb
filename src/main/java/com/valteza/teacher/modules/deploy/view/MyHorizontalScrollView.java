/*
 * Lays out adapter-made items in a single horizontal LinearLayout and reports scrolling to a
 * ScrollListener. A touch move marks TOUCH_SCROLL. After the finger lifts, idleChecker polls the
 * scroll position every 50 ms, reporting FLING while it changes and IDLE once two checks match.
 * Item clicks go to the TabClickListener with the item's index, whichever of initDatas and
 * setOnItemClickListener is called first.
 */
package com.valteza.teacher.modules.deploy.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

/**
 * 横向滚动的列表：子项由适配器生成，排在唯一的横向 LinearLayout 子控件中。
 * 可报告滚动位置与滚动状态，并把子项点击交给 TabClickListener。
 */
public class MyHorizontalScrollView extends HorizontalScrollView {
    /**
     * 判断滚动停止的间隔
     */
    private static final int IDLE_CHECK_DELAY = 50;

    /**
     * IDLE is reported every time it is reached, while TOUCH_SCROLL and FLING are reported only
     * when the state changes (see changeScrollType).
     */
    public enum ScrollType {
        IDLE, TOUCH_SCROLL, FLING
    }

    /**
     * The single child of this scroll view, found or created on the first initDatas call and
     * reused afterwards.
     */
    private LinearLayout container;
    private ScrollListener scrollListener;
    private TabClickListener tabClickListener;
    private ScrollType scrollType = ScrollType.IDLE;
    /**
     * Scroll x seen at the previous idle check; idleChecker compares the current position with it.
     */
    private int lastCheckX = -1;

    /**
     * Re-posts itself while the position keeps moving. For example, a release at x 120 that reads
     * 180 after 50 ms gives FLING and another check; reading 180 again 50 ms later gives IDLE.
     */
    private final Runnable idleChecker = new Runnable() {
        @Override
        public void run() {
            if (getScrollX() == lastCheckX) {
                changeScrollType(ScrollType.IDLE);
            } else {
                changeScrollType(ScrollType.FLING);
                lastCheckX = getScrollX();
                postDelayed(this, IDLE_CHECK_DELAY);
            }
        }
    };

    public MyHorizontalScrollView(Context context) {
        super(context);
    }

    public MyHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyHorizontalScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 用适配器重新生成全部子项
     */
    public void initDatas(BaseAdapter adapter) {
        // A LinearLayout child already present, such as one from XML, is adopted. Any other
        // children are removed, because a HorizontalScrollView holds only one child.
        if (container == null) {
            if (getChildCount() > 0 && getChildAt(0) instanceof LinearLayout) {
                container = (LinearLayout) getChildAt(0);
            } else {
                removeAllViews();
                container = new LinearLayout(getContext());
                container.setOrientation(LinearLayout.HORIZONTAL);
                addView(container, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
            }
        }
        // Every call rebuilds all items, and convertView is always null, so no earlier item view
        // is reused.
        container.removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++) {
            container.addView(adapter.getView(i, null, container));
        }
        // Rebinds here as well, because the freshly made children lack the tab listener that an
        // earlier setOnItemClickListener call installed.
        bindItemClicks();
    }

    /**
     * 子项的点击交给 TabClickListener；未设置时保留适配器自己的点击处理
     */
    private void bindItemClicks() {
        if (container == null || tabClickListener == null) {
            return;
        }
        for (int i = 0; i < container.getChildCount(); i++) {
            // The index is captured per child, so the reported index is the child's order in the
            // container at the time of binding.
            final int position = i;
            container.getChildAt(i).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    tabClickListener.onClassItemClick(v, position);
                }
            });
        }
    }

    public void setListener(ScrollListener listener) {
        this.scrollListener = listener;
    }

    public void setOnItemClickListener(TabClickListener listener) {
        this.tabClickListener = listener;
        // Binds the children already present; children made later are bound by initDatas.
        bindItemClicks();
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Position changes go out on every scroll step, separately from the state reports.
        if (scrollListener != null) {
            scrollListener.onScrollChanged(l, t, oldl, oldt);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                // Cancels any idle check left over from an earlier release, so that check cannot
                // report IDLE or FLING during a new drag.
                removeCallbacks(idleChecker);
                changeScrollType(ScrollType.TOUCH_SCROLL);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // 手指抬起后每隔一段时间检查位置，不再变化即为停止
                lastCheckX = getScrollX();
                removeCallbacks(idleChecker);
                postDelayed(idleChecker, IDLE_CHECK_DELAY);
                break;
        }
        // Returns the superclass result, so scrolling and flinging themselves stay with
        // HorizontalScrollView.
        return super.onTouchEvent(ev);
    }

    private void changeScrollType(ScrollType type) {
        // IDLE passes even when it repeats, so every release that ends at rest reports it again.
        if (scrollType != type || type == ScrollType.IDLE) {
            scrollType = type;
            if (scrollListener != null) {
                scrollListener.onScrollStateChanged(type);
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Drops a pending idle check so it does not run after the view has left the window.
        removeCallbacks(idleChecker);
        super.onDetachedFromWindow();
    }

    public interface ScrollListener {
        void onScrollStateChanged(ScrollType scrollType);

        void onScrollChanged(int l, int t, int oldl, int oldt);
    }

    public interface TabClickListener {
        void onClassItemClick(View item, int index);
    }
}
