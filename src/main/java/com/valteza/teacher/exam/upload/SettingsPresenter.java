/*
 * Handles clicks on a settings screen: the back button closes the activity, the logout button asks
 * for confirmation in a dialog and then logs out, two entries open other activities, and a hidden
 * control toggles a stored environment value after ten quick taps. The tap counter is shared by
 * handleClick and a runnable posted on the handler, which resets the counter once 1.5 seconds pass
 * without a tap. Logging off ends the session through the inherited logout, calls the onLogoff
 * hook, opens a login screen chosen by the login type, and then finishes MainActivity and the
 * current activity.
 */
package com.valteza.teacher.exam.upload;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.valteza.teacher.MainActivity;
import com.valteza.teacher.R;
import com.valteza.teacher.base.ActivityHelper;
import com.valteza.teacher.base.BaseActivity;
import com.valteza.teacher.views.MessageView;
import com.valteza.teacher.modules.account.activity.NewLoginAndRegistActivity;
import com.valteza.teacher.modules.me.activity.UploadManagerActivity;
import com.valteza.teacher.modules.me.activity.VDoctorActivity;
import com.valteza.teacher.util.AppLogger;
import com.valteza.teacher.util.AppPreferences;
import com.valteza.teacher.util.DialogUtils;

/**
 * 我的界面presenter
 *
 */
public class SettingsPresenter extends ActivityHelper {

    private MessageView view;
    private BaseActivity activity;
    /**
     * Taps on the environment control since the last reset; it returns to 0 after a 1.5 s pause or
     * after the tenth tap.
     */
    private int clickCount = 0;
    private Runnable resetClickRunnable = new Runnable() {
        @Override
        public void run() {
            resetClickCount();
        }
    };
    /**
     * 用于延时重置点击次数
     */
    private Handler handler = new Handler() {
    };

    public SettingsPresenter(MessageView view) {
        this.view = view;
        // Every dialog, toast and navigation call below goes through this activity taken from the
        // view.
        this.activity = view.getContext();
    }

    private void logoff() {
        AppLogger.getInstance().logInfo(getClass(), "[Logoff]");

            // Session state is ended and the hook runs before any navigation, and the login screen
            // is started before MainActivity and this activity are finished.
            logout();
            onLogoff();

            // Third-party logins return to an external login activity addressed by explicit
            // package and class names; other logins open the app's own login and registration
            // screen.
            if (activity.app.isThirdPartyLogin()) {
                Intent it = new Intent();
                ComponentName componentName = new ComponentName("com.zte.iwork.home", "com.zte.iwork.home.login.LoginActivity");
                it.setComponent(componentName);
                activity.startActivity(it);
            } else {
                activity.openActivity(NewLoginAndRegistActivity.class);
            }
            finishActivity(MainActivity.class);
            activity.finish();
    }

    /**
     * Empty hook called by logoff right after logout(); a subclass can override it to add its own
     * steps.
     */
    public void onLogoff() {

    }

    /**
     * UI点击事件监听器
     *
     * @param v 操作对象
     */
    public void handleClick(View v) {
        switch (v.getId()) {
            case R.id.common_back_btn://标题栏 返回按钮
                activity.finish();
                break;
            case R.id.logoff_btn:
                String title = activity.getString(R.string.logout);
                String content = "\r\n" + activity.getString(R.string.confirm_exit) + "\r\n";
                String cancelStr = activity.getString(R.string.cancel);
                String confirmStr = activity.getString(R.string.alert_ok);
                // Only onConfirm acts; closing or cancelling the dialog leaves the user logged in.
                DialogUtils.showCommonAlert(activity, title, content, confirmStr, cancelStr, "", true, new DialogUtils.ConfirmCallback() {

                    @Override
                    public void onConfirm(Bundle data) {
                        logoff();
                    }

                    @Override
                    public void onClose() {

                    }

                    @Override
                    public void onCancel() {

                    }
                });
                break;
            case R.id.upload_manager://课堂任务 上传管理
                activity.openActivity(UploadManagerActivity.class);
                break;
            case R.id.about_vdoctor://关于学伴
                activity.openActivity(VDoctorActivity.class);
                break;
            case R.id.change_envir:
                // Cancelling and re-posting the reset on each tap means taps must come less than
                // 1500 ms apart to keep counting.
                handler.removeCallbacks(resetClickRunnable);
                handler.postDelayed(resetClickRunnable, 1500);

                clickCount++;
                // From the 7th to the 9th tap a toast shows how many taps remain: the 7th tap
                // shows 3 and the 9th shows 1.
                if (clickCount >= 7 && clickCount < 10) {
                    int count = 10 - clickCount;
                    activity.showToast("再点击" + count + "下切换环境");
                }

                // On the 10th tap the stored value flips, 0 becoming 2 and any other value
                // becoming 0; the counter is then zeroed and the user is logged off so the next
                // login uses the new value.
                if (clickCount == 10) {
                    // 0 为测试环境，2 为生产环境
                    if (AppPreferences.getInstance().getEnvironment() == 0) {
                        AppPreferences.getInstance().setEnvironment(2);
                        activity.showToast("已切换到生产环境");
                    } else {
                        AppPreferences.getInstance().setEnvironment(0);
                        activity.showToast("已切换到测试环境");
                    }
                    clickCount = 0;
                    logoff();
                }
                break;
            default:
                break;
        }
    }

    public void resetClickCount() {
        // Called from the delayed runnable; when the count is already 0 nothing changes.
        if (clickCount > 0) {
            clickCount = 0;
        }
    }
}
