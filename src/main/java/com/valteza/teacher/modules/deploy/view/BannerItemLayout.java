/*
 * A RelativeLayout used as one banner item, adding nothing beyond the three standard view
 * constructors. The nested interfaces carry its two callbacks, and each callback is handed the
 * item view and its BannerPagerEntity.
 */
package com.valteza.teacher.modules.deploy.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.valteza.teacher.entity.BannerPagerEntity;

/**
 * 轮播图的一项，及其点击、关闭的回调
 */
public class BannerItemLayout extends RelativeLayout {

    public BannerItemLayout(Context context) {
        super(context);
    }

    public BannerItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BannerItemLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public interface OnBannerClickListener {
        /**
         * 点击轮播项
         */
        void onBannerItemClick(View item, BannerPagerEntity entity);

        /**
         * 关闭轮播项
         */
        void openBannerMessage(View item, BannerPagerEntity entity);
    }

    /**
     * Adds no methods, so implementing it means implementing exactly the two OnBannerClickListener
     * callbacks.
     */
    public interface BannerItemListener extends OnBannerClickListener {
    }
}
