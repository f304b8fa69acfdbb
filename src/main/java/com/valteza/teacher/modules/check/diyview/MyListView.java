/*
 * ListView that measures itself at the full height of all its rows instead of scrolling
 * internally, so an outer scrolling container can lay it out completely.
 */
package com.valteza.teacher.modules.check.diyview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 显示全部行的ListView，可嵌套在ScrollView等滚动控件中
 */
public class MyListView extends ListView {

    public MyListView(Context context) {
        super(context);
    }

    public MyListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 高度不设上限，测量出所有行的总高
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        // The size is Integer.MAX_VALUE >> 2 because the top two bits of a MeasureSpec hold the
        // mode, so the size must fit in the remaining 30 bits.
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
