/*
 * Base class for FragmentActivity screens, with the same setup as BaseActivity: no title bar, a
 * layout from getLayoutId, registration in the application's activity list and a 0.9 font scale.
 * It then runs initInstance2, initView2, initListener2, setView, initState and initData2 in that
 * order, and onDestroy takes the activity out of the list. Before any of that registration, it
 * immediately finishes an instance started from the launcher that is not the root of its task. The
 * toast, progress dialog, activity-start and popup helpers work as in BaseActivity, with one toast
 * and one dialog per activity.
 */
package com.valteza.teacher.base;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.valteza.teacher.MyApplication;
import com.valteza.teacher.R;
import com.valteza.teacher.config.AppConfig;
import com.valteza.teacher.util.AppLogger;
import com.valteza.teacher.util.DialogUtils;

/**
 * Activity基类 (带有Fragment的Activity基类)
 *
 */
public abstract class BaseFragmentActivity extends FragmentActivity implements ResultCallback{
    //app中自定义的application类
    public MyApplication app;
    /**
     * 显示加载进度条
     */
    private ProgressDialog progressDialog;

    private Toast toast;


    /**
     * Registers this instance once in the shared activity list; the contains check stops
     * duplicates, and a null list is skipped.
     */
    private void addActivity(Activity activity) {
        if (app.getActivities() != null) {
            if (!app.getActivities().contains(activity)) {
                app.getActivities().add(activity);
            }
        }
    }
    /**
     * Called from onDestroy to undo addActivity.
     */
    private void removeActivity(Activity activity) {
        if (app.getActivities() != null) {
            if (app.getActivities().contains(activity)) {
                app.getActivities().remove(activity);
            }
        }
    }

    /**
     * Scales sp text sizes to 90%: a 16sp value renders like 14.4sp.
     */
    private void applyFontScale() {
        try {
            Resources res = getResources();
            Configuration config = new Configuration();
            config.fontScale = 0.9f;
            res.updateConfiguration(config, res.getDisplayMetrics());
        } catch (Exception e) {
            logError(getClass(),"error_2", e);
        }
    }

    /**
     * 显示气泡提示
     * @param text
     */
    public void showToast(final String text){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Blank or null text is ignored. One Toast is kept and its text replaced, so fast
                // successive messages do not queue.
                if(text!=null && text.length()>0){
                    if (toast == null) {
                        toast = Toast.makeText(BaseFragmentActivity.this, text, Toast.LENGTH_SHORT);
                    } else {
                        toast.setText(text);
                    }
                    toast.show();
                }
            }
        });
    }

    /**
     * 关闭取消进度条
     */
    public void dismissProgress() {
        // Only a created, showing dialog is dismissed. The dismiss is posted to the UI thread, so
        // worker-thread callers can use this.
        if (progressDialog != null && progressDialog.isShowing()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        progressDialog.dismiss();
                    } catch (Exception e) {
                        logError(getClass(),"error_1", e);
                    }
                }
            });
        }
    }

    /**
     * 根据ID寻找view
     * @return
     */
    protected <T extends View> T findView(int id)
    {
        // Unchecked cast: T comes from the assignment target, and a wrong type fails at the
        // caller.
        return (T) findViewById(id);
    }

    /**
     * 启动新的activity
     */
    public void openActivity(Class cls){
        startActivity(new Intent(this,cls));
    }

    /**
     * 启动新的activity
     */
    public void openActivityWithBundle(Class cls, Bundle bundle){
        Intent intent = new Intent(this,cls);
        // The bundle is stored under the key data, and the target reads it with
        // getBundleExtra("data").
        intent.putExtra("data",bundle);
        startActivity(intent);
    }

    /**
     * 启动新的activity
     */
    public void openActivityWithBundleAction(Class cls, Bundle bundle, String action){
        Intent intent = new Intent(this,cls);
        intent.setAction(action);
        intent.putExtra("data",bundle);
        startActivity(intent);
    }

    /**
     * 启动新的activity
     */
    public void openActivityWithAction(Class cls, String action){
        Intent intent = new Intent(this,cls);
        intent.setAction(action);
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, since window features cannot be requested once content
        // exists.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(getLayoutId());
        // A launcher tap while the app's task already exists can start a new instance on top of
        // it. When this instance is not the task root and its intent has the MAIN action and
        // LAUNCHER category, it finishes and returns before registration and the hooks, leaving
        // the existing screens in front.
        if (!isTaskRoot()) {
            Intent intent = getIntent();
            String action = intent.getAction();
            if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && action.equals(Intent.ACTION_MAIN)) {
                finish();
                // Without this return, the finishing instance would still register itself and run
                // every hook.
                return;
            }
        }
        // Assigned only after the early-finish check has passed.
        if (app == null) {
            app = MyApplication.getInstance();
        }
        // Reads app, so it follows the assignment.
        addActivity(this);
        applyFontScale();
        //初始化数据
        initInstance2();
        //加载控件
        initView2();
        //加载监听
        initListener2();
        //设置一些基本属性
        setView();
        //初始化状态
        initState();
        //加载数据
        initData2();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        removeActivity(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * 打印错误日志
     * @param cls
     * @param value
     * @param e
     */
    public void logError(Class cls,String value,Exception e){
        // Logcat only when the server type is not 2; AppLogger always records the exception text
        // with an [Exception] prefix.
        if(AppConfig.getServerType()!=2){
            Log.i("Leo", cls.getSimpleName()+"_"+value + ":" + e.toString());
        }
        AppLogger.getInstance().logError(cls,"[Exception]"+e.toString());
    }

    /**
     * 显示加载进度条
     */
    public void showProgress(){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Created once and reused. If DialogUtils returns null, nothing is shown and the
                // next call tries again.
                if (progressDialog == null){
                    progressDialog = DialogUtils.createProgressDialog(BaseFragmentActivity.this, null);
                }
                if (progressDialog != null && !progressDialog.isShowing()) {
                    progressDialog.show();
                }
            }
        });
    }

    /**
     * 显示popupwindow窗口
     * @param res
     * @param tagname
     * @param view
     * @param clickListener
     * @return
     */
    public PopupWindow showPopupWindow(int res, String tagname, View view, View.OnClickListener clickListener){
        try {
            View contentView = View.inflate(this, R.layout.common_popupwindow_layout, null);
            View area_mask = contentView.findViewById(R.id.window_bg);
            area_mask.setBackgroundResource(res);
            // The popup is as wide as the anchor, which must already be measured, and as tall as
            // the parent.
            PopupWindow popupWindow = new PopupWindow(contentView, view.getWidth(), ViewGroup.LayoutParams.MATCH_PARENT);
            popupWindow.setWidth(view.getWidth());
            // Not focusable, so focus and key events stay with the activity behind the popup;
            // BaseActivity's version is focusable.
            popupWindow.setFocusable(false);
            popupWindow.setTouchable(true);
            popupWindow.setOutsideTouchable(false);
            // The animation style is set before showAsDropDown, so it applies to this showing.
            popupWindow.setAnimationStyle(R.style.AppPopupWindowAnimation);
            popupWindow.showAsDropDown(view);
            // The tags carry the name and the popup to the click listener, which reads them back
            // from the clicked view.
            area_mask.setTag(R.id.tag_tagname, tagname);
            area_mask.setTag(R.id.tag_popup_window, popupWindow);
            area_mask.setOnClickListener(clickListener);
            return popupWindow;
        }catch (Exception e){
            logError(getClass(),"error_3",e);
        }
        // Returns null after a logged failure; callers must check.
        return null;
    }

    /**
     * First hook, reached only when the launcher check let onCreate continue.
     */
    protected abstract void initInstance2();
    protected abstract int getLayoutId();
    /**
     * Last hook in onCreate; it is public, so it can be called again to reload.
     */
    public abstract void initData2();
    protected abstract void initView2();
    protected abstract void initState();
    protected abstract void initListener2();
    /**
     * Optional no-op, run between initListener2 and initState.
     */
    protected void setView(){}
}
