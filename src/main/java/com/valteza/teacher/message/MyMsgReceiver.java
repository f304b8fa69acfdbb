/*
 * Handles incoming push broadcasts. For each one that has extras, it passes 1 to
 * AppPreferences.updateNewMsgCount. When a MainActivity instance is in the application's activity
 * list, it also re-sends the extras as an ordered RECEIVE_NEW_NOTIFICATION broadcast, wrapped
 * under "data", for any message pages listening through PageMessageReceiver. The static helpers
 * check whether an activity class is at the top of the running task. Exceptions in onReceive are
 * logged and not rethrown.
 */
package com.valteza.teacher.message;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.valteza.teacher.MainActivity;
import com.valteza.teacher.MyApplication;
import com.valteza.teacher.config.AppConfig;
import com.valteza.teacher.util.AppLogger;
import com.valteza.teacher.util.AppPreferences;

import java.util.List;

public class MyMsgReceiver extends BroadcastReceiver {

    /**
     * 判断是否存在显示的Activity
     */
    public static boolean isCurrentActivity(Activity activity) {
        // Compares the activity's own class name with the top activity of the running task.
        return isActivityOnTop(activity, activity.getClass().getName());
    }

    /**
     * 判断指定Activity是否启动且在栈顶,可以在普通类中使用
     */
    public static boolean isActivityOnTop(Activity activity, String className) {
        if (activity == null || TextUtils.isEmpty(className)) return false;
        ActivityManager activityManager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        // Asking for one task returns only the topmost one, so only that task's top activity is
        // compared.
        List<ActivityManager.RunningTaskInfo> runningTaskInfos = activityManager.getRunningTasks(1);
        return runningTaskInfos != null && runningTaskInfos.size() > 0 && className.equals(runningTaskInfos.get(0).topActivity.getClassName());
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            Bundle bundle = intent.getExtras();
            // Broadcasts with no extras are ignored and nothing is counted.
            if (bundle != null) {
                // 主界面运行时转发给各页面；否则只累计新消息数，主界面打开时显示
                if (isActivityOpen(MainActivity.class)) {
                    sendNewNotification(bundle, context);
                } else {
                    // With no MainActivity open, only the count is updated and no page is
                    // notified.
                    AppPreferences.getInstance().updateNewMsgCount(1);
                }
            }
        } catch (Exception e) {
            logError(getClass(), "error_1", e);
        }
    }

    /**
     * 发送新消息广播
     */
    private void sendNewNotification(Bundle bundle, Context context) {
        AppPreferences.getInstance().updateNewMsgCount(1);
        Intent intent = new Intent("com.valteza.teacher.RECEIVE_NEW_NOTIFICATION");
        intent.putExtra("data", bundle);
        // Sent as an ordered broadcast with no required permission, so the priority-100 page
        // receivers are offered it first and may abort it.
        context.sendOrderedBroadcast(intent, null);
    }

    public boolean isActivityOpen(Class activityClass) {
        if (MyApplication.getInstance().getActivities() != null) {
            for (Activity activity : MyApplication.getInstance().getActivities()) {
                // Compares classes by identity, so a subclass of MainActivity does not count as
                // open.
                if (activity.getClass() == activityClass) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 记录异常信息
     *
     * @param cls 异常所在类
     * @param tag 错误编号
     * @param e   异常
     */
    public void logError(Class cls, String tag, Exception e) {
        // Writes to logcat only when the server type is not 2, but the AppLogger entry is always
        // written.
        if (AppConfig.getServerType() != 2) {
            Log.i("Sam", cls.getSimpleName() + "_" + tag + ":" + e.toString());
        }
        AppLogger.getInstance().logError(cls, "[Exception]" + e.toString());
    }
}
