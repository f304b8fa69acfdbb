/*
 * Contract for an activity with a top bar, exposing its context, an image view and the title text.
 */
package com.valteza.teacher.presenter;

import android.widget.ImageView;

import com.valteza.teacher.base.BaseActivity;

/**
 * 带有顶部Bar的Activity接口
 */
public interface HeaderView {
    public BaseActivity getContext();

    public ImageView getImageView();

    public String getTitleText();
}
