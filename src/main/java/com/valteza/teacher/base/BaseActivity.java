/*
 * Base class for plain activities. onCreate removes the title bar, inflates the subclass layout
 * from getLayoutId2, registers the activity in the application's activity list and sets a 0.9 font
 * scale. It then runs the subclass hooks initInstance, initView, initListener, setView, initState
 * and refresh in that order, and onDestroy removes the activity from the list again. Subclasses
 * also get one lazily built progress dialog and one reused toast, both handled on the UI thread,
 * plus shortcuts for starting activities and a drop-down popup helper. Exceptions caught in these
 * helpers go through logError.
 */
package com.valteza.teacher.base;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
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
 * Activity基类
 *
 */
public abstract class BaseActivity extends Activity implements ResultCallback {
    //app中自定义的application类
    public MyApplication app;
    /**
     * 显示加载进度条
     */
    private ProgressDialog progressDialog;
    /**
     * 气泡提示消息
     */
    private Toast toast;


    /**
     * Adds the activity to the application's shared list only when that list exists and does not
     * already hold it, so the list keeps at most one entry per instance. app must already be
     * assigned, which onCreate does before calling this.
     */
    private void addActivity(Activity activity) {
        if (app.getActivities() != null) {
            if (!app.getActivities().contains(activity)) {
                app.getActivities().add(activity);
            }
        }
    }
    /**
     * Mirror of addActivity, called from onDestroy; a missing list, or an activity that is not in
     * it, is ignored.
     */
    private void removeActivity(Activity activity) {
        if (app.getActivities() != null) {
            if (app.getActivities().contains(activity)) {
                app.getActivities().remove(activity);
            }
        }
    }

    /**
     * Applies a fresh Configuration whose fontScale is 0.9 to this activity's resources, so sp
     * text sizes shrink by a tenth: a 20sp label renders like 18sp.
     */
    private void applyFontScale() {
        try {
            Resources res = getResources();
            Configuration config = new Configuration();
            config.fontScale = 0.9f;
            res.updateConfiguration(config, res.getDisplayMetrics());
        } catch (Exception e) {
            // A failure is only logged as error_2, and onCreate still goes on to the hooks.
            logError(getClass(),"error_2", e);
        }
    }

    /**
     * 关闭取消进度条
     */
    public void dismissProgress() {
        // The showing check runs on the calling thread and only the dismiss itself is posted to
        // the UI thread, so this can be called from a background callback. Nothing happens if no
        // dialog was ever created.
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
        // The cast is unchecked: the type the caller assigns the result to decides T, and a
        // mismatch throws ClassCastException at the call site, not here.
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
        // The bundle travels as a nested extra under the key data, so the target activity reads it
        // with getIntent().getBundleExtra("data").
        intent.putExtra("data",bundle);
        startActivity(intent);
    }

    /**
     * 启动新的activity
     */
    public void openActivityWithBundleAction(Class cls, Bundle bundle, String action){
        Intent intent = new Intent(this,cls);
        // cls already fixes the target of this explicit intent, so the action does not choose the
        // activity; the target can read it back with getAction().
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
        // Window features must be requested before any content is set, which is why this comes
        // ahead of setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(getLayoutId2());
        // Keeps a value already assigned to the public field; otherwise takes the application
        // singleton.
        if (app == null) {
            app = MyApplication.getInstance();
        }
        // Registration reads app, so it must follow the assignment above.
        addActivity(this);
        applyFontScale();
        //初始化数据
        initInstance();
        //加载控件
        initView();
        //加载监听
        initListener();
        //设置一些基本属性
        setView();
        //初始化状态
        initState();
        //加载数据
        refresh();
    }

    @Override
    protected void onDestroy() {
        // super runs first, and the activity is taken out of the shared list afterwards.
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
        // Logcat output under the tag Leo is written only when the configured server type is not
        // 2, while the AppLogger entry below is written in every case. Example: class MainActivity
        // with value error_3 logs MainActivity_error_3: followed by the exception text.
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
                // The dialog is created on the first call and kept for the activity's lifetime, so
                // later calls reuse it and repeated showProgress calls never stack dialogs.
                if (progressDialog == null){
                    progressDialog = DialogUtils.createProgressDialog(BaseActivity.this, null);
                }
                if (progressDialog != null && !progressDialog.isShowing()) {
                    try {
                        // Any exception from show is printed and ignored, and the dialog stays
                        // hidden.
                        progressDialog.show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * 设置提示框
     * @param text
     */
    public void showToast(final String text){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Null or empty text shows nothing. A single toast is reused, so a second message
                // replaces the text on screen instead of queueing behind it.
                if(text!=null && text.length()>0){
                    if (toast == null) {
                        toast = Toast.makeText(BaseActivity.this, text, Toast.LENGTH_SHORT);
                    } else {
                        toast.setText(text);
                    }
                    toast.show();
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
            // The content is the shared common_popupwindow_layout. Its window_bg view takes the
            // caller's background resource and later the click listener.
            View contentView = View.inflate(this, R.layout.common_popupwindow_layout, null);
            View window_bg = contentView.findViewById(R.id.window_bg);
            window_bg.setBackgroundResource(res);
            // The width follows the anchor view's current width, so the anchor must already be
            // laid out; before layout getWidth() is 0. The height fills the parent.
            PopupWindow popupWindow = new PopupWindow(contentView, view.getWidth(), ViewGroup.LayoutParams.MATCH_PARENT);
            popupWindow.setWidth(view.getWidth());
            // The popup is focusable here, unlike the popup built by the BaseFragmentActivity
            // version of this helper.
            popupWindow.setFocusable(true);
            popupWindow.setTouchable(true);
            popupWindow.setOutsideTouchable(false);
            popupWindow.showAsDropDown(view);
            popupWindow.setAnimationStyle(R.style.AppPopupWindowAnimation);
            // The tag name and the popup itself are stored on the clickable view, so one shared
            // listener can tell popups apart and reach the right PopupWindow via
            // getTag(R.id.tag_popup_window).
            window_bg.setTag(R.id.tag_tagname, tagname);
            window_bg.setTag(R.id.tag_popup_window, popupWindow);
            window_bg.setOnClickListener(clickListener);
            return popupWindow;
        }catch (Exception e){
            logError(getClass(),"error_3",e);
        }
        // Reached only after an exception was logged as error_3; callers get null and must check
        // for it.
        return null;
    }

    /**
     * First hook in onCreate, run after the layout is set and the activity is registered.
     */
    protected abstract void initInstance();

    /**
     * Layout resource passed to setContentView before any hook runs.
     */
    protected abstract int getLayoutId2();

    protected abstract void initView();

    /**
     * Optional no-op hook, run after initListener and before initState.
     */
    protected void setView(){

    }

    protected abstract void initState();

    protected abstract void initListener();

    /**
     * Called last in onCreate; it is public, so other code can call it again to reload.
     */
    public abstract void refresh();
}
