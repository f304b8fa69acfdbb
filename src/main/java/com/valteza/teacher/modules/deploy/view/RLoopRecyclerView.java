/*
 * A RecyclerView whose LoopAdapter reports Integer.MAX_VALUE items and maps every position back
 * onto its data with a modulo, so paging never reaches an end. A PagerSnapHelper attached at
 * construction snaps each scroll to a page. When scrolling stops, the snapped page's adapter
 * position becomes currentPosition and goes to the PageChangedListener. Setting an adapter, or
 * calling resetCurrentPostion, jumps to a page near the middle that shows the first data item.
 */
package com.valteza.teacher.modules.deploy.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

import com.valteza.teacher.entity.BannerPagerEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 无限循环的横向翻页RecyclerView：适配器的数据首尾相接，每次滚动停在整页上，并报告当前页。
 */
public class RLoopRecyclerView extends RecyclerView {
    /**
     * Attached in the three-argument constructor, which the other two chain to, so every instance
     * snaps.
     */
    private final PagerSnapHelper snapHelper = new PagerSnapHelper();
    private PageChangedListener pageChangedListener;
    /**
     * An adapter position, not a data index: with four items, position 1073741821 is data index 1.
     */
    private int currentPosition = 0;

    public RLoopRecyclerView(Context context) {
        this(context, null);
    }

    public RLoopRecyclerView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RLoopRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        snapHelper.attachToRecyclerView(this);
    }

    public void setOnPageChangedListener(PageChangedListener listener) {
        this.pageChangedListener = listener;
    }

    /**
     * 当前页在适配器中的位置（循环后的位置，对数据条数取余即为数据下标）
     */
    public int getCurrentPosition() {
        return currentPosition;
    }

    @Override
    public void setAdapter(Adapter adapter) {
        super.setAdapter(adapter);
        // The reset runs after super.setAdapter because it reads getAdapter().
        resetCurrentPostion();
    }

    /**
     * 回到第一条数据所在的页
     */
    public void resetCurrentPostion() {
        // Does nothing while the adapter is not a LoopAdapter or holds no data. If data arrives
        // after setAdapter, the start page is reached only by calling this again.
        if (getAdapter() instanceof LoopAdapter && ((LoopAdapter) getAdapter()).getRealCount() > 0) {
            setPosition(((LoopAdapter) getAdapter()).getStartPosition());
            // The listener hears the start position before the jump, and scrollToPosition moves
            // there without animation.
            scrollToPosition(currentPosition);
        }
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        // Only a stop triggers a report, so a drag across several pages yields one callback, for
        // the page it lands on.
        if (state == SCROLL_STATE_IDLE && getLayoutManager() != null) {
            View snapView = snapHelper.findSnapView(getLayoutManager());
            if (snapView != null) {
                setPosition(getLayoutManager().getPosition(snapView));
            }
        }
    }

    /**
     * Called on every stop, so the listener may receive the same position twice in a row.
     */
    private void setPosition(int position) {
        currentPosition = position;
        if (pageChangedListener != null) {
            pageChangedListener.onBannerPageSelected(position);
        }
    }

    public interface PageChangedListener {
        void onBannerPageSelected(int position);
    }

    /**
     * 循环适配器：条目数取一个很大的数，位置对数据条数取余后交给 onBindItem
     */
    public abstract static class LoopAdapter<VH extends ViewHolder> extends Adapter<VH> {
        protected List<BannerPagerEntity> dataList = new ArrayList<>();

        public void setData(List<BannerPagerEntity> data) {
            // A null list becomes an empty one, which makes getItemCount return 0.
            this.dataList = data == null ? new ArrayList<BannerPagerEntity>() : data;
        }

        public int getRealCount() {
            return dataList.size();
        }

        /**
         * 起始页放在中间，且对应第一条数据，左右都能继续滚动
         */
        int getStartPosition() {
            // With four items, middle is 1073741823, whose remainder by 4 is 3. That gives
            // 1073741820, a multiple of 4 that binds data index 0. resetCurrentPostion calls this
            // only when data is present, which the modulo requires.
            int middle = Integer.MAX_VALUE / 2;
            return middle - middle % dataList.size();
        }

        @Override
        public int getItemCount() {
            // Empty data reports no items, so onBindViewHolder's modulo never runs on an empty
            // list.
            return dataList.isEmpty() ? 0 : Integer.MAX_VALUE;
        }

        @Override
        public void onBindViewHolder(VH holder, int position) {
            // Subclasses bind by data index, which runs from 0 to getRealCount() - 1.
            onBindItem(holder, position % dataList.size());
        }

        public abstract void onBindItem(VH holder, int position);
    }
}
