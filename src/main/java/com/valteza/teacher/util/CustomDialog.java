/*
 * A Dialog that takes its content view and style in the constructor and centres its window, sizing
 * it only where a positive width or height is given.
 */
package com.valteza.teacher.util;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * 自定义布局的对话框,居中显示; width/height 为0时按布局大小
 */
public class CustomDialog extends Dialog {

    public CustomDialog(Context context, int width, int height, View layout, int style) {
        super(context, style);
        // The content is set before the window attributes are read and written back.
        setContentView(layout);
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.CENTER;
        // Sizes are in pixels. Zero and negative values, including MATCH_PARENT (-1) and
        // WRAP_CONTENT (-2), leave the window's own value in place.
        if (width > 0) {
            params.width = width;
        }
        if (height > 0) {
            params.height = height;
        }
        window.setAttributes(params);
    }
}
