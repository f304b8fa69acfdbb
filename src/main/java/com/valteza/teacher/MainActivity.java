/*
 * Hosts the teacher app's five bottom tabs, showing one fragment at a time and routing broadcasts,
 * new intents and network results to those fragments. Setup needs initView2 to build the
 * fragments, presenter, receiver and briefing view before initListener2 binds views from them, and
 * both to run before initData2 adds every fragment in one transaction and shows the current one.
 * Requests go through MainPresenter with this activity as the callback, and replies come back to
 * resultBack keyed by an integer type. A shared Handler delays guide screens, popups and the logo
 * load. A push message cached per user is previewed once and then cleared.
 */
package com.valteza.teacher;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.valteza.teacher.base.BaseFragment;
import com.valteza.teacher.base.BaseFragmentActivity;
import com.valteza.teacher.config.AppConfig;
import com.valteza.teacher.entity.ClassEntity;
import com.valteza.teacher.entity.MessageEntity;
import com.valteza.teacher.entity.UploadCallbackEntity;
import com.valteza.teacher.message.PageMessageReceiver;
import com.valteza.teacher.modules.account.activity.NewLoginAndRegistActivity;
import com.valteza.teacher.modules.chart.activity.ChartFragment;
import com.valteza.teacher.modules.check.activity.NewCheckDataFragment;
import com.valteza.teacher.modules.count.activity.CountFragment;
import com.valteza.teacher.modules.deploy.activity.DeployHomeworkFragment;
import com.valteza.teacher.modules.deploy.activity.NewQuestionGroupActivity;
import com.valteza.teacher.modules.me.activity.NewMeFragment;
import com.valteza.teacher.presenter.FragmentHost;
import com.valteza.teacher.presenter.MainPresenter;
import com.valteza.teacher.util.AppLogger;
import com.valteza.teacher.util.AppPreferences;
import com.valteza.teacher.util.DateFormats;
import com.valteza.teacher.util.DialogUtils;
import com.valteza.teacher.util.PermissionUtils;

import java.io.File;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class MainActivity extends BaseFragmentActivity implements PageMessageReceiver.Listener, FragmentHost {


    //activity实例
    public static MainActivity instance;
    //扫描二维码回调标识
    public static final int REQUEST_SCAN = 0x10;
    //当前显示的页面
    public int currentPage = 0;

    //广播相关对象
    private IntentFilter filter;
    /**
     * Registered in initView2 for the send-task and new-notification actions and unregistered in
     * onDestroy; the receiver calls back into onNotificationReceived.
     */
    private PageMessageReceiver receiver;

    //引导页相关控件
    private PopupWindow guidePopup;
    //消息预览
    private PopupWindow messagePopup;
    //周报预览
    private PopupWindow briefingPopup;
    //通知权限提示
    private PopupWindow exitPopup;
    /**
     * Anchor view for every popup in this activity and the view whose postDelayed schedules the
     * first deploy guide in setView; its width also sizes the message preview.
     */
    private View bottomLine;
    /**
     * Inflated once in initView2 and reused as the content of the message preview popup, so
     * titleText and contentText below belong to it rather than to the activity layout.
     */
    private View briefingView;
    private TextView titleText;
    private TextView contentText;

    //回退键退出应用判断计时数据
    private long lastBackTime;       //最后一次点击回退键时刻
    /**
     * Together with lastBackTime, this decides exit in onKeyDown: a back press exits only when it
     * comes within exitIntervalMillis of the previous recorded press.
     */
    private long currentBackTime;    //当前点击回退键时刻
    private final long exitIntervalMillis = 1000;    //退出应用的间隔时间  毫秒

    //数据处理对象
    private MainPresenter dataManager;
    /**
     * Created with the activity and used for the delayed tab switch, the logo load, permission
     * popup retries and the 3-second message checks; onDestroy removes all its pending tasks.
     */
    private Handler handler = new Handler();

    //fragment管理对象
    private FragmentManager fragmentManager;
    //各标签界面
    private DeployHomeworkFragment deployFragment;
    /**
     * Created in initView2; their positions in the fragments array (deploy 0, check 1, count 2,
     * chart 3, me 4) are the page indices used by currentPage and onClick.
     */
    private NewCheckDataFragment checkFragment;
    private CountFragment countFragment;
    private ChartFragment chartFragment;
    private NewMeFragment meFragment;

    //底部各导航按钮
    private Button deployButton, checkButton, countButton, chartButton, meButton;
    /**
     * Filled in initData2 in the same order as fragments, so switchTab can mark button i selected
     * when fragment i is shown.
     */
    private Button[] tabButtons;
    //碎片集合
    private BaseFragment[] fragments;

    //初始化标识
    public boolean initialized = true;

    //活动加载完成标识
    private boolean windowFocused = false;

    //启动页传来的参数
    private Bundle launchData;

    //待显示的消息
    private MessageEntity pendingMessage = null;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    /**
     * result_type 1 sends the decoded text to the presenter to fetch a question list, and
     * result_type 2 shows a failure toast; a null intent, missing extras or any other type is
     * ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 扫描二维码回传
        if (requestCode == REQUEST_SCAN) {
            if (null != data) {
                Bundle bundle = data.getExtras();
                if (bundle == null) {
                    return;
                }
                if (bundle.getInt("result_type") == 1) {
                    //获取扫码回调参数
                    String resultString = bundle.getString("result_string");
                    //向服务器请求题单信息
                    dataManager.requestQrCodeQuestions(resultString, this);
                } else if (bundle.getInt("result_type") == 2) {
                    Toast.makeText(this, "解析二维码失败", Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * 按钮点击事件监听 (点击切换 当页面)
     */
    @Override
    public void onClick(View v) {
        // Each tab case does nothing when that tab is already current, and it sets currentPage
        // before calling switchTab so the shown fragment and the stored index agree.
        switch (v.getId()) {
            case R.id.deploy_btn:
                if (currentPage != 0) {
                    currentPage = 0;
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    switchTab(0, fragmentTransaction);
                }
                break;
            case R.id.check_btn:
                if (currentPage != 1) {
                    currentPage = 1;
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    switchTab(1, fragmentTransaction);
                }
                break;
            case R.id.count_btn:
                if (currentPage != 2) {
                    currentPage = 2;
                    // When the count guide has not been seen, the guide activity opens and the tab
                    // switch is posted 1000 ms later; the runnable reads currentPage when it runs,
                    // so a tab chosen during that second wins.
                    if (app.countFragment) {
                        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                        switchTab(2, fragmentTransaction);
                    } else {
                        Bundle bundle = new Bundle();
                        bundle.putString("fromPage", "CountFragment");
                        //启动引导页
                        openActivityWithBundle(ShowGuideActivity.class, bundle);
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() { //延迟切换fragment
                                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                                switchTab(currentPage, fragmentTransaction);
                            }
                        }, 1000);
                    }
                }
                break;
            case R.id.chart_btn:
                if (currentPage != 3) {
                    currentPage = 3;
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    switchTab(3, fragmentTransaction);
                    // The chart tab is shown first and its guide popup is laid over it; guidePopup
                    // is kept so onKeyDown can ignore back while the popup shows.
                    if (!app.chartFragment) {// 显示引导页
                        guidePopup = showPopupWindow(R.drawable.page_guide_3, "ChartFragment", bottomLine, dataManager);
                    }
                }
                break;
            case R.id.me_btn:
                if (currentPage != 4) {
                    currentPage = 4;
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    switchTab(4, fragmentTransaction);
                }
                break;
            case R.id.user_logoff_btn: //账号注销
                String title = getString(R.string.logout);
                String message = "\r\n" + getString(R.string.confirm_exit) + "\r\n";
                String cancel = getString(R.string.cancel);
                String ok = getString(R.string.alert_ok);
                DialogUtils.showCommonAlert(this, title, message, ok, cancel, "", true, new DialogUtils.ConfirmCallback() {
                    @Override
                    public void onConfirm(Bundle data) {
                        // The badge count is set to 0 before the login screen opens, so the stored
                        // new-message count does not carry over to the next login.
                        dataManager.logout();
                        dataManager.onPageHidden();
                        refreshCountIndex(0);
                        openActivity(NewLoginAndRegistActivity.class); //跳转到登录页面
                    }

                    @Override
                    public void onCancel() {
                    }

                    @Override
                    public void onClose() {
                    }
                });
                break;
            case R.id.bottom_btn: //查阅消息内容
                dismissMessagePopup();
                // The preview is dismissed on every tap; the message opens only if showMessage
                // stored one, and the badge count is then reset to 0.
                if (pendingMessage != null) { //查阅消息内容
                    dataManager.openMessage(pendingMessage, this);
                    refreshCountIndex(0);
                }
                break;
            case R.id.close_ico: //关闭消息预览
                dismissMessagePopup();
                break;
            default:
                break;
        }
    }

    @Override
    protected void initState() {
    }

    /**
     * 获取参数
     */
    @Override
    protected void initInstance2() {
        // The "data" bundle is kept as launchData for restoreTabState in initData2; without it
        // currentPage stays 0 and the deploy tab opens.
        Bundle bundle = getIntent().getBundleExtra("data");
        launchData = bundle;
        if (bundle != null) {
            currentPage = bundle.getInt("gotoPage");
        }
    }

    /**
     * activity被回收重建时重新从启动页进入
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // onSaveInstanceState sets isRecycle, so an activity rebuilt by the system after being
        // reclaimed finishes and restarts from LoadingActivity; super.onCreate still runs
        // afterwards.
        if ((savedInstanceState != null) && savedInstanceState.getBoolean("isRecycle", false)) {
            finish();
            openActivity(LoadingActivity.class);
        }
        // If notifications are off, showExitGuide is called at once; windowFocused is still false
        // here, so it keeps retrying every 500 ms until the window has focus.
        super.onCreate(savedInstanceState);
        //通知未开启时提示用户
        if (!PermissionUtils.isNotificationEnabled(getApplicationContext())) {
            showExitGuide();
        }
        instance = this;
    }

    /**
     * The receiver from initView2 is unregistered and all handler tasks are dropped, so no delayed
     * runnable from the handler touches the fragments after destruction.
     */
    @Override
    protected void onDestroy() {
        //释放广播监听方法
        unregisterReceiver(receiver);
        //移除未执行的延时任务
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * 获取碎片集合
     *
     * @return
     */
    @Override
    public BaseFragment[] getFragments() {
        return fragments;
    }

    /**
     * 获取活动界面
     *
     * @return
     */
    @Override
    public BaseFragmentActivity getActivity() {
        return this;
    }

    /**
     * 获取按钮集合
     *
     * @return
     */
    @Override
    public Button[] getButtons() {
        return tabButtons;
    }

    /**
     * 监听回退键
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //引导页未消失时回退键无效
        if (guidePopup != null && guidePopup.isShowing()) {
            // While the chart guide popup is showing, back returns false without calling super, so
            // the press neither counts toward exit nor reaches the default handling.
            return false;
        }

        //回退键监听
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            currentBackTime = Calendar.getInstance().getTimeInMillis();
            // Example: a press at 5000 ms with lastBackTime 0 shows the toast and records 5000; a
            // press at 5800 is 800 ms later, not over 1000, so the app exits; a press at 6200
            // instead would show the toast again.
            if (currentBackTime - lastBackTime > exitIntervalMillis) {
                showToast(getString(R.string.window_exit_app));
                lastBackTime = currentBackTime;
                return false;
            } else {
                //退出应用
                AppLogger.getInstance().logInfo(this.getClass(), "[Exit]");
                // app.onTerminate is called directly, then super handles the back key as usual.
                app.onTerminate();
                return super.onKeyDown(keyCode, event);
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 接收推送消息
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null) {
            String action = intent.getAction();
            if (action != null) {
                // The login, password change and registration actions run the same refresh: user
                // data is requested again and the deploy, check and chart tabs are reset.
                if (action.equals("com.valteza.teacher.LOGIN_SUCCESS")) {
                    //刷新用户个人数据，重置各标签界面
                    refreshUserData();
                    deployFragment.initData();
                    checkFragment.reloadHomeworkData();
                    chartFragment.resetSelection();
                } else if (action.equals("com.valteza.teacher.CHANGE_PWD_SUCCESS")) {
                    //刷新用户个人数据，重置各标签界面
                    refreshUserData();
                    deployFragment.initData();
                    checkFragment.reloadHomeworkData();
                    chartFragment.resetSelection();
                } else if (action.equals("com.valteza.teacher.USER_REGIST_SUCCESS")) {
                    //刷新用户个人数据，重置各标签界面
                    refreshUserData();
                    deployFragment.initData();
                    checkFragment.reloadHomeworkData();
                    chartFragment.resetSelection();
                } else if (action.equals("com.valteza.teacher.ADD_HOME_WORK_SUCCESS")) { //发布作业成功
                    //通知布置了作业的班级
                    Bundle homeworkData = intent.getBundleExtra("data");
                    // The "ClassEntity" extra is cast to a list of ClassEntity for the presenter;
                    // when the bundle is missing, the check and deploy lists are still refreshed.
                    if (homeworkData != null) {
                        dataManager.markClassMessagesRead((List<ClassEntity>) homeworkData.getSerializable("ClassEntity"));
                    }
                    checkFragment.refreshHomeworkStatus();
                    //刷新作业发布列表
                    deployFragment.initData();
                    //刷新批改列表
                    checkFragment.refreshAll();
                    //显示发布任务成功提示
                    showToast(getString(R.string.add_homework_success));
                } else if (action.equals("com.valteza.teacher.CORRECT_HOMEWORK_OVER")) { //批改作业完成
                    //刷新批改列表
                    checkFragment.refreshHomeworkStatus();
                    checkFragment.refreshAll();
                } else if (action.equals("com.valteza.teacher.CREATE_OR_UPDATE_QUESTION_GROUP_SUCCESS")) { //创建或修改题单成功
                    openActivity(NewQuestionGroupActivity.class);
                } else if (action.equals("com.valteza.teacher.CHANGE_CLASS_DATA_CALLBACK")) { //班级数据发生改变
                    deployFragment.initData();
                    //刷新我的界面班级数据
                    meFragment.loadPresenterData();
                    // After class data changes, the selected class index is 0 when the teacher has
                    // at least one class and -1 when the list is null or empty.
                    if (app.getTeacherUser().getMyClass() != null && app.getTeacherUser().getMyClass().size() > 0) {
                        app.setClassIndex(0);
                    } else {
                        app.setClassIndex(-1);
                    }
                } else if (action.equals("com.valteza.teacher.CHECK_SELECTED_HOMRWORK")) {
                    // Off the check tab, the tab is selected through onClick and its first page
                    // shown; already on it, only the homework state is reset.
                    if (currentPage != 1) {
                        selectCheckTab();
                        getCheckFragment().showPage(0);
                    } else {
                        checkFragment.resetHomeworkState();
                    }
                } else if (action.equals("com.valteza.teacher.CHANGE_CLASS_DATA")) { //刷新我的班级列表

                        dataManager.requestMyClasses(this, this);

                } else if (action.equals("com.valteza.teacher.GOTO_NEXT_PAGE")) { //跳转新的页面
                    Bundle bundle = intent.getBundleExtra("data");
                    // The bundle goes to the same restoreTabState that initData2 calls with
                    // launchData.
                    dataManager.restoreTabState(bundle);
                } else if (action.equals("com.valteza.teacher.GO_TO_DEPLOY_HOMEWORK")) { //跳转发布作业界面
                    // Passing the button to onClick reuses its tab logic, including the guard that
                    // skips the switch when that tab is already current.
                    onClick(deployButton);
                } else if (action.equals("com.valteza.teacher.GO_TO_CHECK_HOMEWORK")) { //跳转作业批改界面
                    selectCheckTab();
                    getCheckFragment().showPage(0);
                } else if (action.equals("com.valteza.teacher.GO_TO_ME_FRAGMENT")) { //跳转我的界面
                    onClick(meButton);
                }
            }
        }
    }

    @Override
    protected void onResume() {
        // The badge is restored from the stored count on each resume, and a cached weekly briefing
        // is checked 3 seconds later.
        super.onResume();
        //刷新新消息提醒
        refreshCountIndex(AppPreferences.getInstance().getNewMsgCount());
        //检查待显示的周报消息
        scheduleBriefingPopup();
    }

    /**
     * activity意外销毁时缓存数据
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back in onCreate to tell a system-recreated activity from a fresh start.
        outState.putBoolean("isRecycle", true);
    }

    /**
     * 当前窗口加载完毕（避免弹出式窗口在activity未加载完成情况下弹出）
     *
     * @param hasFocus
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Only ever set to true; losing focus later does not clear it, so showExitGuide waits just
        // for the first focus.
        if (hasFocus) {
            windowFocused = true;
        }
    }

    /**
     * 加载数据收尾事宜
     */
    @Override
    public void initData2() {
        //加载显示fragment
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // All five fragments are added in one transaction; switchTab then hides all but
        // currentPage and commits that same transaction, so only one is visible.
        fragmentTransaction.add(R.id.main_content, deployFragment, "deploy");
        fragmentTransaction.add(R.id.main_content, checkFragment, "check");
        fragmentTransaction.add(R.id.main_content, countFragment, "count");
        fragmentTransaction.add(R.id.main_content, chartFragment, "chart");
        fragmentTransaction.add(R.id.main_content, meFragment, "me");

        // tabButtons must be filled before switchTab, which indexes it for every fragment.
        tabButtons = new Button[5];
        tabButtons[0] = deployButton;
        tabButtons[1] = checkButton;
        tabButtons[2] = countButton;
        tabButtons[3] = chartButton;
        tabButtons[4] = meButton;
        switchTab(currentPage, fragmentTransaction);

        // The presenter is told the page is shown before user data is requested and the tab state
        // is restored from the launch bundle.
        dataManager.onPageShown(this);
        //刷新用户数据
        refreshUserData();
        //重置当前页面状态
        dataManager.restoreTabState(launchData);
    }

    @Override
    protected void initView2() {
        //获取fragment管理对象
        fragmentManager = getSupportFragmentManager();
        //创建各标签界面
        deployFragment = new DeployHomeworkFragment();
        checkFragment = new NewCheckDataFragment();
        countFragment = new CountFragment();
        chartFragment = new ChartFragment();
        meFragment = new NewMeFragment();

        // This array order fixes the page indices used everywhere else in this class.
        fragments = new BaseFragment[5];
        fragments[0] = deployFragment;
        fragments[1] = checkFragment;
        fragments[2] = countFragment;
        fragments[3] = chartFragment;
        fragments[4] = meFragment;
        //创建数据处理对象
        dataManager = new MainPresenter(this);
        //注册消息广播
        filter = new IntentFilter();
        // Both actions land in onNotificationReceived, where the send-task broadcast is aborted.
        filter.addAction("com.valteza.teacher.SEND_TASK_TO_STUDENT");
        filter.addAction("com.valteza.teacher.RECEIVE_NEW_NOTIFICATION"); //接收推送消息
        receiver = new PageMessageReceiver(this);
        registerReceiver(receiver, filter);
        // Inflated here because initListener2 looks up titleText and contentText inside it, so
        // initView2 must run first.
        briefingView = View.inflate(this, R.layout.weekly_briefing_window_layout, null);
    }

    @Override
    protected void initListener2() {
        deployButton = (Button) findView(R.id.deploy_btn);
        checkButton = (Button) findView(R.id.check_btn);
        countButton = (Button) findView(R.id.count_btn);
        chartButton = (Button) findView(R.id.chart_btn);
        meButton = (Button) findView(R.id.me_btn);
        bottomLine = findView(R.id.bottom_line);
        titleText = (TextView) briefingView.findViewById(R.id.title_tv);
        contentText = (TextView) briefingView.findViewById(R.id.content_tv);
    }

    @Override
    protected void setView() {
        super.setView();
        //首次进入发布作业页面时显示引导页
        bottomLine.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Runs 200 ms after setView through bottomLine and opens the deploy guide only if
                // its flag is unset and the deploy tab is still current at that moment.
                if (!app.deployHomeworkFragment && currentPage == 0) {
                    Bundle bundle = new Bundle();
                    bundle.putString("fromPage", "DeployHomeworkFragment");
                    openActivityWithBundle(ShowGuideActivity.class, bundle);
                }
            }
        }, 200);
    }

    //消息监听回调
    @Override
    public void onNotificationReceived(Context context, Intent intent) {
        // Any exception, such as failed JSON parsing of the "message" extra, is caught and logged
        // as error_1 instead of leaving the receiver callback.
        try {
            String action = intent.getAction();
            if (action != null) {
                if (action.equals("com.valteza.teacher.RECEIVE_NEW_NOTIFICATION")) { // 推送消息下发
                    Bundle data = intent.getBundleExtra("data");
                    if (data != null) {
                        showMessage(JSON.parseObject(data.getString("message"), MessageEntity.class));
                    }
                } else if (action.equals("com.valteza.teacher.SEND_TASK_TO_STUDENT")) {
                    // 终止该广播事件
                    receiver.abortBroadcast();
                    // After abortBroadcast stops the ordered broadcast from reaching
                    // lower-priority receivers, the count tab is reloaded if it exists.
                    if (countFragment != null) {
                        countFragment.reloadData();
                    }
                }
            }
        } catch (Exception e) {
            logError(this.getClass(), "error_1", e);
        }
    }

    /**
     * 用户信息更新,在子界面被调用
     */
    public void refreshUserData() {
        //获取用户信息
        dataManager.requestUserInfo(this, this);
        //获取上传token
        requireUserInfo();
        //重刷我的班级列表
        if (app.getTeacherUser().getMyClass() != null) {
            // Issues the user info, upload token (only when needed), class list, version check and
            // push alias requests, whose replies return through resultBack; the cached class list
            // is cleared first, so it stays empty until the new list is handled.
            app.getTeacherUser().getMyClass().clear();
        }
        dataManager.requestMyClasses(this, this);
        //版本升级检测
        dataManager.requestVersionCheck(this, this);
        //以老师的ID设置推送标识
        dataManager.onAliasChanged(app.getTeacherUser().getUserID() + "", this);
    }

    //网络请求结果回调
    @Override
    public void resultBack(Object... obj) {
        // obj[0] is the Integer request type and obj[1] the String body; case 1095 also reads
        // obj[2]. Only case 1020 is moved to the UI thread with runOnUiThread; the other cases run
        // on whatever thread calls back.
        int type = (Integer) obj[0];
        final String resultStr = (String) obj[1];
        switch (type) {
            // 获取用户个人信息数据结果
            case 1006:
                // After the user info is stored, the logo load is scheduled, school data is
                // requested with the new school ID, and any cached push message is shown 3 seconds
                // later.
                dataManager.handleUserInfo(resultStr, this);
                loadDelayedData();
                dataManager.requestSchoolData(app.getTeacherUser().getSchoolID(), this, this);
                scheduleMessagePopup();
                break;
            // 请求上传凭证
            case 1007:
                // The token is stored before local logs are uploaded, and the log upload result
                // arrives as type 1096.
                dataManager.handleUploadToken(resultStr, this);
                //请求上传日志文件
                dataManager.uploadLocalLogs(this);
                break;
            //获取班级列表
            case 1012:
                dataManager.handleClassList(resultStr, this);
                // A new class list makes the chart refresh on its next view, resets the count tab
                // and reloads the me tab's class data.
                chartFragment.setNeedRefresh(true);
                countFragment.reset();
                meFragment.loadPresenterData();
                break;
            //请求扫描题目结果
            case 2015:
                dataManager.handleQuestionInfo(resultStr, 2015, this);
                break;
            case 2016:
                dataManager.openQuestionsPage(resultStr);
                break;
            // 检测是否需要更新
            case 1020:
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dataManager.handleUpdateResult(resultStr, MainActivity.this);
                    }
                });
                break;
            // 用户反馈图片上传结果
            case 1095:
                // On "error", obj[2] is an UploadCallbackEntity and the local file is deleted only
                // for state code 614; on success obj[2] is the uploaded File, which is deleted,
                // and the body is appended to the image base path to form the feedback image
                // address.
                if (resultStr.equals("error")) {// 上传图片失败
                    UploadCallbackEntity callbackEntity = (UploadCallbackEntity) obj[2];
                    if (callbackEntity.getStateCode() == 614) {
                        new File(callbackEntity.getFilePath()).delete();
                    }
                } else {
                    // 反馈图片上传成功
                    File file = (File) obj[2];
                    // 删除本地缓存文件
                    file.delete();
                    // 执行提交用户反馈操作
                    dataManager.submitFeedback(AppConfig.getImgBasePath() + resultStr, this, this);
                    dataManager.copyContent(this, AppConfig.getImgBasePath() + resultStr);
                }
                break;
            //上传日志文件结果
            case 1096:
                //记录日志上传日期
                AppPreferences.getInstance().setUploadLogDate(DateFormats.compactDateFormat.format(new Date()));
                // Stores today's date in the compact format once a log upload finishes.
                break;
            case 1085:
                dataManager.handleResultFlag(resultStr, type, this);
                break;
            default:
                break;
        }
    }

    //延迟加载校园logo
    private void loadDelayedData() {
        //logo控件已创建时缩短延时
        long delay = 2500;
        // The default delay is 2500 ms, shortened to 500 ms when the deploy tab's logo view
        // already exists; the runnable reads logoImage when it runs, so a view created during the
        // wait is used.
        if (null != deployFragment.logoImage) { //logoImage控件存在
            delay = 500;
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                //请求校园数据
                dataManager.loadSchoolLogo(deployFragment.logoImage, MainActivity.this);
            }
        }, delay);
    }

    /**
     * 选择标签
     *
     * @param position
     * @param fragmentTransaction
     */
    private void switchTab(int position, FragmentTransaction fragmentTransaction) {
        // Shows the fragment at position, hides the others and selects only the matching button;
        // if fragments is null or position is not below its length, nothing is shown or hidden,
        // yet the transaction is still committed.
        if (fragments != null && fragments.length > position) {
            for (int i = 0; i < fragments.length; i++) {
                if (i == position) {
                    fragmentTransaction.show(fragments[i]);
                    tabButtons[i].setSelected(true);
                } else {
                    fragmentTransaction.hide(fragments[i]);
                    tabButtons[i].setSelected(false);
                }
            }
        }
        // Opening the me tab clears that fragment's hidden flag.
        if (position == 4) {
            if (meFragment != null) {
                meFragment.hidden = false;
            }
        }
        // commitAllowingStateLoss lets this run after state is saved, as from a delayed runnable,
        // without the IllegalStateException that commit would throw.
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * 通知权限未开启时的提示窗口，窗口未加载完成时延后显示
     */
    public void showExitGuide() {
        // Before the first focus, the method re-posts itself every 500 ms; once focused, it shows
        // the permission popup at the bottom of the screen.
        if (windowFocused) {
            //显示通知权限提示弹窗
            exitPopup = DialogUtils.createPermissionPopup(this, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    switch (view.getId()) {
                        case R.id.close_btn:
                            if (exitPopup != null && exitPopup.isShowing()) {
                                exitPopup.dismiss();
                            }
                            break;
                        // Both buttons dismiss the popup; commit first opens the app's system
                        // settings page so notifications can be enabled.
                        case R.id.commit_btn: //打开应用详情界面
                            PermissionUtils.openAppDetailSettings(MainActivity.this);
                            if (exitPopup != null && exitPopup.isShowing()) {
                                exitPopup.dismiss();
                            }
                            break;
                    }
                }
            });
            exitPopup.showAtLocation(bottomLine, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        } else {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showExitGuide();
                }
            }, 500);
        }
    }

    //显示缓存的推送消息
    public void scheduleMessagePopup() {
        // Three seconds after user info arrives, this reads the message cached for the current
        // user ID, shows it whatever its type, and clears the cache so it is previewed only once;
        // parse errors are logged as error_2.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    String messageStr = AppPreferences.getInstance().getMessage("" + app.getTeacherUser().getUserID());
                    if (!TextUtils.isEmpty(messageStr)) {
                        MessageEntity messageEntity = JSON.parseObject(messageStr, MessageEntity.class);
                        if (messageEntity != null) {
                            showMessage(messageEntity);
                        }
                        //只被读取预览一次
                        AppPreferences.getInstance().saveMessage("" + app.getTeacherUser().getUserID(), "");
                    }
                } catch (Exception e) {
                    logError(this.getClass(), "error_2", e);
                }
            }
        }, 3000);
    }

    //以周报消息形式显示推送消息
    private void showMessage(final MessageEntity message) {
        // pendingMessage is reset first, so a null message leaves nothing for the bottom button to
        // open; type 33 goes to the weekly share popup, other types show in the preview only when
        // their show flag is set, and the per-user cache is cleared at the end in every case.
        pendingMessage = null;
        if (message != null) {
            pendingMessage = message;
            if (pendingMessage.getMessageType() != 33) { //非周报消息
                if (pendingMessage.getIsShow()) { //消息可显示
                    // The preview popup is created on first use at the width of bottomLine and
                    // then reused; its text is replaced even while it shows, so a newer message
                    // overwrites the one on screen.
                    if (messagePopup == null) {
                        //创建消息预览窗口
                        messagePopup = dataManager.createCustomPopup(this, briefingView, bottomLine.getWidth());
                    }
                    titleText.setText(pendingMessage.getTitle());
                    contentText.setText(pendingMessage.getContent());
                    if (!messagePopup.isShowing()) {
                        messagePopup.setAnimationStyle(R.style.AppPopupWindowAnimation);
                        messagePopup.showAsDropDown(bottomLine);
                    }
                    // Type 14 messages add 1 to the check tab's homework count; refreshCountIndex
                    // only ever resets that count to 0.
                    if (pendingMessage.getMessageType() == 14) {
                        checkFragment.updateHomeworkCount(1);
                    }
                }
            } else { //每周简报消息
                // The share popup is built once, and its confirm callback keeps the message from
                // that first call.
                if (briefingPopup == null) {
                    //创建分享功能菜单窗口
                    briefingPopup =
                            DialogUtils.createWechatSharePopup(MainActivity.this, new DialogUtils.ConfirmCallback() {
                                @Override
                                public void onConfirm(Bundle data) {
                                    // Example: content "page" and user name "Li" give
                                    // "page?teacherName=Li老师"; the honorific is added only when
                                    // the whole built string lacks it, and the name in the title
                                    // gets the same check.
                                    StringBuilder stringBuilder = new StringBuilder(message.getContent());
                                    stringBuilder.append("?teacherName=");
                                    stringBuilder.append(app.getTeacherUser().getUserName());
                                    if (!stringBuilder.toString().contains("老师")) { //不包含尊称
                                        stringBuilder.append("老师");
                                    }
                                    String string = app.getTeacherUser().getUserName();
                                    if (!string.contains("老师")) {
                                        string += "老师";
                                    }
                                    DialogUtils.showShareUnavailableFromContext(MainActivity.this, "" + string + "邀请您", "免费开通『家长助手』服务，实时获得孩子作业、测验分析报告。", stringBuilder.toString(), "http://assets.teacher-app.example/school/cover/logo.png", null, null);
                                }

                                @Override
                                public void onCancel() {
                                }

                                @Override
                                public void onClose() {
                                }
                            });
                }
                if (!briefingPopup.isShowing()) {
                    briefingPopup.setAnimationStyle(R.style.AppPopupWindowAnimation);
                    //显示消息提示弹窗
                    briefingPopup.showAsDropDown(bottomLine);
                }
            }
        }
        //只被读取预览一次
        AppPreferences.getInstance().saveMessage("" + app.getTeacherUser().getUserID(), "");
    }

    //每周简报消息
    public void scheduleBriefingPopup() {
        // Runs the same 3-second check as scheduleMessagePopup, but only for type 33; other cached
        // types stay for scheduleMessagePopup to show after the next user info reply.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    String messageStr = AppPreferences.getInstance().getMessage("" + app.getTeacherUser().getUserID());
                    if (!TextUtils.isEmpty(messageStr)) {
                        MessageEntity messageEntity = JSON.parseObject(messageStr, MessageEntity.class);
                        if (messageEntity != null && messageEntity.getMessageType() == 33) {
                            showMessage(messageEntity);
                            //只被读取预览一次
                            AppPreferences.getInstance().saveMessage("" + app.getTeacherUser().getUserID(), "");
                        }
                    }
                } catch (Exception e) {
                    logError(this.getClass(), "error_2", e);
                }
            }
        }, 3000);
    }

    //关闭消息预览窗口
    private void dismissMessagePopup() {
        // Does nothing when the preview was never created or is already hidden.
        if (messagePopup != null && messagePopup.isShowing()) {
            messagePopup.dismiss();
        }
    }

    //刷新新消息数量
    public void refreshCountIndex(final int number) {
        // Stores the count and updates the badges on four tabs; the check tab's count is only
        // touched when number is 0.
        AppPreferences.getInstance().updateNewMsgCount(number);
        deployFragment.updateMessageIcon(number);
        if (number == 0) {
            checkFragment.updateHomeworkCount(number);
        }
        countFragment.updateMsgIcon(number);
        chartFragment.updateMsgIcon(number);
    }

    //上传用户数据前请求Token
    private void requireUserInfo() {
        long currentTime = System.currentTimeMillis();
        // A token is requested when none is cached or when the stored token date differs from
        // today's formatted date.
        if (AppConfig.getUploadToken().equals("") || !AppPreferences.getInstance().getLastUploadTokenDate().equals(DateFormats.formatDate(currentTime))) {
            //请求上传图片凭证
            dataManager.requestUploadToken(this, this);
        }
    }

    public View getBottomLine() {
        return bottomLine;
    }

    public NewCheckDataFragment getCheckFragment() {
        return checkFragment;
    }

    /**
     * Routed through onClick so the current-tab guard and the currentPage update apply.
     */
    public void selectCheckTab() {
        onClick(checkButton);
    }
}
