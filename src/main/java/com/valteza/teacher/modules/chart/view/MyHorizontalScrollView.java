/*
 * Subclass of the deploy module's MyHorizontalScrollView that adds no behaviour of its own; each
 * of its three constructors forwards its arguments unchanged to the superclass.
 */
package com.valteza.teacher.modules.chart.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 横向滚动的学生、知识点列表，与发布页的横向列表相同
 */
public class MyHorizontalScrollView extends com.valteza.teacher.modules.deploy.view.MyHorizontalScrollView {

    public MyHorizontalScrollView(Context context) {
        super(context);
    }

    public MyHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyHorizontalScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
