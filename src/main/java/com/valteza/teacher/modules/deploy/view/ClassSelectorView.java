/*
 * A LinearLayout with its two usual constructors and no behaviour of its own, used as the
 * container of the class selection area.
 */
package com.valteza.teacher.modules.deploy.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * 班级选择区域的容器
 */
public class ClassSelectorView extends LinearLayout {

    public ClassSelectorView(Context context) {
        super(context);
    }

    public ClassSelectorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
