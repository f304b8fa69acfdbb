/*
 * Shows one teaching-assist cover image inside a pager and reports taps on it to a shared
 * listener. The owner sets the listener, the index and the TeachingAssistEntity through the
 * setters. initView finds the image view and initData loads the cover into it with Glide. A click
 * on the image calls onItemClick3 with the stored index, so the listener knows which page was
 * tapped.
 */
package com.valteza.teacher.modules.deploy.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.valteza.teacher.R;
import com.valteza.teacher.base.BaseFragment;
import com.valteza.teacher.entity.TeachingAssistEntity;
import com.valteza.teacher.adapter2.CoverPagerAdapter;

/**
 * 选择学科、章节、教辅后的选择界面
 */

public class AssitsCoverFragment extends BaseFragment implements View.OnClickListener {
    private CoverPagerAdapter.ItemClickListener listener;
    private int index;
    /**
     * Must be set before initData runs; if it is null, the resulting exception is caught and
     * logged and no image is loaded.
     */
    private TeachingAssistEntity teachingAssist;
    private ImageView coverImage;
    private LinearLayout homeNameLayout;

    //设置监听
    public void setListener(CoverPagerAdapter.ItemClickListener listener) {
        this.listener = listener;
    }

    //设置索引
    public void setIndex(int index) {
        this.index = index;
    }

    //设置教辅
    public void setTeachingAssist(TeachingAssistEntity teachingAssist) {
        this.teachingAssist = teachingAssist;
    }

    @Override
    protected int getResouId() {
        return R.layout.assits_cover_layout;
    }

    @Override
    protected void initInstance() {

    }

    @Override
    public void initData() {
        try {
            String coverUrl = teachingAssist.getTeachingAssistCover();
            // A null or empty cover URL makes Glide load the placeholder drawable itself, fitted
            // to centre, so the image is never left blank without an error.
            if (coverUrl != null && coverUrl.length() > 0) {
                Glide.with(getActivity())
                        .load(coverUrl)
                        .placeholder(R.drawable.main_bottom_r_cmg)
                        .crossFade()
                        .into(coverImage);
            } else {
                Glide.with(getActivity())
                        .load(R.drawable.main_bottom_r_cmg)
                        .fitCenter()
                        .into(coverImage);
            }
        } catch (Exception e) {
            printLog(this.getClass(), "error_1", e);
        }
    }

    @Override
    protected void initListener() {
        coverImage.setOnClickListener(this);
    }

    @Override
    protected void initView(View view) {
        coverImage = (ImageView) getViewById(view, R.id.assits_cover_img);
        homeNameLayout = (LinearLayout) getViewById(view, R.id.ll_home_name);
    }

    @Override
    protected void setView() {
        super.setView();
    }

    @Override
    public void onClick(View v) {
        // When no listener has been set, taps are silently ignored.
        if (listener != null) {
            // The index from setIndex is passed along so one listener can serve several cover
            // fragments and tell them apart.
            listener.onItemClick3(index, v);
        }
    }

    @Override
    public void resultBack(Object... obj) {

    }
}
