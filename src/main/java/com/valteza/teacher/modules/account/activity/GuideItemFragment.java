/*
 * Shows one guide page whose background image is chosen by its index, with a start button the host
 * activity can show or hide. setPageIndex must be called before the view is set up, because
 * setView applies imageResId to guideIco.
 */
package com.valteza.teacher.modules.account.activity;

import android.view.View;

import com.valteza.teacher.R;
import com.valteza.teacher.base.BaseFragment;

/**
 * 引导页fragment
 */

public class GuideItemFragment extends BaseFragment{

    /**
     * Stays 0 if setPageIndex gets an index outside 0 to 3.
     */
    private int imageResId;//图片资源id
    private View guideIco;
    private View startButton;

    @Override
    protected int getResouId() {
        return R.layout.guide_item_layout;
    }

    @Override
    protected void initInstance() {

    }

    public void setButtonVisibility(int visibility){
        // startButton is null until initView runs, so calls made before the view exists are
        // ignored.
        if(startButton != null) {
            startButton.setVisibility(visibility);
        }
    }

    @Override
    public void initData() {

    }

    @Override
    protected void initView(View view) {
        guideIco = getViewById(view,R.id.guide_item_ico);
        startButton = getViewById(view,R.id.start_use_btn);
    }

    @Override
    protected void initListener() {

    }

    /**
     * 设置页面
     */
    public void setPageIndex(int pageIndex){
        switch (pageIndex){
            case 0:
                imageResId = R.drawable.guide_item_1;
                break;
            case 1:
                imageResId = R.drawable.guide_item_2;
                break;
            case 2:
                imageResId = R.drawable.guide_item_3;
                break;
            case 3:
                imageResId = R.drawable.guide_item_4;
                break;
        }
    }

    @Override
    protected void setView() {
        super.setView();
        guideIco.setBackgroundResource(imageResId);
    }

    @Override
    public void resultBack(Object... results) {

    }
}
