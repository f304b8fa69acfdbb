/*
 * Writes a Bitmap as a PNG into AppConfig.SCREENSHOT_DIR, creating the directory when it is
 * absent, and returns the new file's absolute path.
 */
package com.valteza.teacher.util;

import android.graphics.Bitmap;

import com.valteza.teacher.config.AppConfig;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 图片保存工具类
 */
public class BitmapUtil {

    /**
     * 保存截图到截图目录,返回文件路径,失败返回null
     */
    public static String saveBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        File dir = new File(AppConfig.SCREENSHOT_DIR);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // The file name carries the current time in milliseconds.
        File file = new File(dir, "screenshot_" + System.currentTimeMillis() + ".png");
        try {
            FileOutputStream fos = new FileOutputStream(file);
            // PNG is lossless, so the quality value of 100 does not change the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.flush();
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return file.getAbsolutePath();
    }
}
