/*
 * A PopupWindow that, on API 24 and later, limits its height before showing as a drop-down. The
 * limit is the space from the anchor's visible bottom edge to the bottom of the display.
 */
package com.valteza.teacher.util;

import android.graphics.Rect;
import android.os.Build;
import android.view.View;
import android.widget.PopupWindow;

/**
 * 下拉弹窗: 全高(MATCH_PARENT)的弹窗在7.0以上会盖住锚点,这里把高度限制为锚点以下的可见区域
 */
public class CustomPopupWindow extends PopupWindow {

    public CustomPopupWindow(View contentView, int width, int height) {
        super(contentView, width, height);
    }

    @Override
    public void showAsDropDown(View anchor) {
        if (Build.VERSION.SDK_INT >= 24) {
            Rect visibleFrame = new Rect();
            anchor.getGlobalVisibleRect(visibleFrame);
            // For example, a display height of 1920 px with the anchor's bottom at 300 px gives
            // 1620 px. The height stays set for later shows.
            int height = anchor.getResources().getDisplayMetrics().heightPixels - visibleFrame.bottom;
            setHeight(height);
        }
        super.showAsDropDown(anchor);
    }
}
