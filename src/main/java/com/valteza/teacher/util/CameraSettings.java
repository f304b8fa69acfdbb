/*
 * Process-wide singleton around the private SharedPreferences file setting_xml that stores one
 * integer camera mode, which reads as 0 until it is first set.
 */
package com.valteza.teacher.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * 描述 : 拍照模式设置管理
 */
@SuppressLint("CommitPrefEdits")
public class CameraSettings {

    public static CameraSettings instance;
    private static final String PREF_NAME = "setting_xml";


    private static final String KEY_CAMERA_MODE = "camera_mode_key"; //拍照模式
    private Context context;
    private SharedPreferences mPreference;
    private CameraSettings(Context context) {
        this.context = context;
        mPreference = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Only the context from the first call is kept; later calls ignore their argument.
     */
    public synchronized static CameraSettings getInstance(Context context) {
        if (instance == null) {
            instance = new CameraSettings(context);
        }
        return instance;
    }

    /**
     * 返回拍照模式
     * @return
     */
    public int getCameraMode() {
        return mPreference.getInt(KEY_CAMERA_MODE, 0);
    }

    /**
     * 设置拍照模式
     * @param cameraMode
     */
    public void  setCameraMode(int cameraMode){
        // commit() writes synchronously, so the calling thread waits until the value is stored.
        mPreference.edit().putInt(KEY_CAMERA_MODE, cameraMode).commit();
    }



}
