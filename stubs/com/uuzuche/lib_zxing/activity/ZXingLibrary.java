/*
 * Stand-in for the lib_zxing scanner library's ZXingLibrary (com.uuzuche.lib_zxing.activity), which
 * no registry serves. initDisplayOpinion notes the screen's size, which CaptureActivity uses to
 * bound the size of the picture it decodes.
 */
package com.uuzuche.lib_zxing.activity;

import android.content.Context;
import android.util.DisplayMetrics;

public class ZXingLibrary {

    static int screenWidth;
    static int screenHeight;

    public static void initDisplayOpinion(Context context) {
        if (context == null) {
            return;
        }
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
    }
}
