/*
 * Holds the app's process-wide state and sets up shared services when the process starts. onCreate
 * stores the singleton and initializes the ZXing display options. It then runs initData,
 * initDatabase, initImageLoader, initFlags and initScreenSize in that order, so getInstance and
 * the preference-backed fields are ready before any activity is created. Screens share state
 * through the public flag fields and through getter and setter pairs such as the class index, the
 * selected hid and the download and homework-change markers. The activity list and the nested
 * student map created in initData are shared the same way. onTerminate finishes the tracked
 * activities, deletes the screenshot and record directories and ends the process.
 */
package com.valteza.teacher;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.valteza.teacher.config.AppConfig;
import com.valteza.teacher.database.TeacherDbHelper;
import com.valteza.teacher.entity.StudentEntity;
import com.valteza.teacher.entity.TeacherUserEntity;
import com.valteza.teacher.util.AppPreferences;
import com.valteza.teacher.util.CameraSettings;
import com.valteza.teacher.util.FileUtils;
import com.valteza.teacher.util.ScreenUtils;
import com.nostra13.universalimageloader.cache.disc.impl.TotalSizeLimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.uuzuche.lib_zxing.activity.ZXingLibrary;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyApplication extends Application {
    public static final String appKey = "YOUR_APP_KEY";
    /**
     * Assigned in onCreate, so getInstance returns null until the Application object has been
     * created.
     */
    private static MyApplication instance;

    /**
     * Cached login user. getTeacherUser fills it lazily from the stored preferences, and
     * setTeacherUser can replace it directly.
     */
    private TeacherUserEntity teacherUser;//用户数据

    /*-------------------------数据库数据---------------------------------*/
    private AppPreferences userManager; //保存登陆用户的类
    private TeacherDbHelper databaseHelper;

    public int screenWidth;
    public int screenHeight;
    private CameraSettings dbManager;

    /*----------------Flag标记----------------------*/
    public boolean deployHomeworkFragment; //发布作业自定义页面使用引导标记
    public boolean checkFragment;  //首页布置作业tab页使用引导标记
    public boolean countFragment; //查看成绩tab页使用引导标记
    public boolean chartFragment; //作业单详情页数据统计tab页使用引导标记
    public boolean classManagerActivity; //班级管理页面授课教师添加标记
    public boolean showKnowledgeTreeActivity; //专项提升二级页面使用引导标记
    public boolean wrongBookActivity;  //学生错题本二级页面使用引导标记
    public boolean showAudioGuide; //作业单详情页语音批注引导
    public boolean studentManager; //学生管理页面班级标记
    public boolean meFragment; //我的页面标记
    public boolean countKDetailsActivity; //班级专项
    public boolean showQuestionsFromQRCodeActivity;//作答是否来自二维码

    public static MyApplication getInstance() {
        return instance;
    }

    /**
     * Callers register activities by adding them to the list returned from getActivities, and
     * onTerminate finishes each one. The field stays null until initData runs.
     */
    private List<Activity> activities;

    public List<Activity> getActivities() {
        return activities;
    }

    /**
     * Both values start at 0 and change only through their setters. No range is checked, so any
     * int a caller passes is kept as is.
     */
    private int classIndex = 0;
    private int selectedHid = 0;

    public int getClassIndex() {
        return classIndex;
    }

    public TeacherDbHelper getDatabaseHelper() {
        return databaseHelper;
    }

    public int getSelectedHid() {
        return selectedHid;
    }

    /**
     * Caches the screen size in public fields for later layout math and logs it as width*height,
     * for example 1080*1920, under the tag "Leo".
     */
    private void initScreenSize() {
        screenWidth = ScreenUtils.getScreenWidth(this);
        screenHeight = ScreenUtils.getScreenHeight(this);
        Log.i("Leo", screenWidth + "*" + screenHeight);
    }

    /**
     * Creates the database helper and the CameraSettings instance. It then opens the readable
     * database and closes it at once, so the helper's open path runs during start-up instead of at
     * the first query.
     */
    private void initDatabase() {
        databaseHelper = new TeacherDbHelper(this);
        dbManager = CameraSettings.getInstance(this);
        SQLiteDatabase db = databaseHelper.getReadableDatabase();
        db.close();
    }

    /**
     * Creates the empty student map and activity list. It then copies the saved upload token and
     * login token from preferences into AppConfig, so request classes have them from their first
     * call.
     */
    private void initData() {
        students = new HashMap();
        activities = new ArrayList<>();
        userManager = AppPreferences.getInstance();
        AppConfig.setUploadToken(userManager.getUploadToken());
        AppConfig.extraInfo = userManager.getToken();
    }

    /**
     * Each flag is read from preferences under a key that matches the field name in upper camel
     * case. The fields are public, and assigning one elsewhere changes only memory, because this
     * class has no call that writes a flag back.
     */
    private void initFlags() {
        deployHomeworkFragment = AppPreferences.getInstance().getFlag("DeployHomeworkFragment"); //发布作业自定义页面使用引导标记
        checkFragment = AppPreferences.getInstance().getFlag("CheckFragment");  //首页布置作业tab页使用引导标记
        countFragment = AppPreferences.getInstance().getFlag("CountFragment"); //查看成绩tab页使用引导标记
        chartFragment = AppPreferences.getInstance().getFlag("ChartFragment"); //作业单详情页数据统计tab页使用引导标记
        classManagerActivity = AppPreferences.getInstance().getFlag("ClassManagerActivity"); //班级管理页面授课教师添加标记
        showKnowledgeTreeActivity = AppPreferences.getInstance().getFlag("ShowKnowledgeTreeActivity"); //专项提升二级页面使用引导标记
        wrongBookActivity = AppPreferences.getInstance().getFlag("WrongBookActivity");  //学生错题本二级页面使用引导标记
        showAudioGuide = AppPreferences.getInstance().getFlag("ShowAudioGuide"); //作业单详情页语音批注引导
        studentManager = AppPreferences.getInstance().getFlag("StudentManager"); //学生管理页面班级标记
        meFragment = AppPreferences.getInstance().getFlag("MeFragment"); //我的页面标记
        countKDetailsActivity = AppPreferences.getInstance().getFlag("CountKDetailsActivity"); //班级专项
        showQuestionsFromQRCodeActivity=AppPreferences.getInstance().getFlag("ShowQuestionsFromQRCodeActivity"); //作答是否来自二维码
    }

    /**
     * Kept only in memory, so it is false after every process start until setThirdPartyLogin(true)
     * is called.
     */
    private boolean thirdPartyLogin;

    public void setThirdPartyLogin(boolean thirdPartyLogin) {
        this.thirdPartyLogin = thirdPartyLogin;
    }

    public void setUploadFilePath(String uploadFilePath) {
        this.uploadFilePath = uploadFilePath;
    }

    public void setTeacherUser(TeacherUserEntity teacherUser) {
        this.teacherUser = teacherUser;
    }

    /**
     * serverTimestamp stays 0 until setServerTimestamp is called. The two booleans start false and
     * change only through their setters.
     */
    private long serverTimestamp = 0;
    private boolean downLoading = false;
    private boolean needChangeHomework = false;

    /**
     * Two-level map: an Integer key leads to an inner map from Integer to StudentEntity. It is
     * created empty in initData and handed out by reference, so every caller reads and fills the
     * same instance.
     */
    private Map<Integer, Map<Integer, StudentEntity>> students;
    private String uploadFilePath = "";

    public Map<Integer, Map<Integer, StudentEntity>> getStudents() {
        return students;
    }

    private boolean changeHomework = false;

    public String getUploadFilePath() {
        return uploadFilePath;
    }


    /**
     * Lazily loads the user. When nothing is cached and preferences report a login, the stored
     * user is read once and kept. When nobody is logged in, the method returns null. It needs
     * initData to have run first, because userManager is dereferenced here.
     */
    public TeacherUserEntity getTeacherUser() {
        if (teacherUser == null && userManager.isLoggedIn()) {
            teacherUser = userManager.getUser();
        }
        return teacherUser;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before the init steps, so code reached from them can already call getInstance.
        instance = this;
        /*--二维码扫描库初始化--*/
        ZXingLibrary.initDisplayOpinion(this);
        // initData runs before initFlags and the other steps, which need the preference manager,
        // and before any getTeacherUser call, which reads userManager.
        initData();
        initDatabase();
        initImageLoader();
        initFlags();
        initScreenSize();
    }

    /**
     * Configures the Universal Image Loader singleton with a disk cache under the app's own
     * "imageloader/Cache" directory. File names in that cache are MD5 hashes of the image keys. It
     * must run before any screen asks ImageLoader to display an image.
     */
    public void initImageLoader() {
        File cacheDir = StorageUtils.getOwnCacheDirectory(getApplicationContext(),
                "imageloader/Cache");

        // Get singletone instance of ImageLoader
        ImageLoader imageLoader = ImageLoader.getInstance();

        // Three loader threads at priority NORM_PRIORITY - 2, which is 5 - 2 = 3. The memory cache
        // is 2 * 1024 * 1024 = 2097152 bytes and keeps one size per image. The disk cache is 50 *
        // 1024 * 1024 = 52428800 bytes and holds 100 files. LIFO means the most recently queued
        // image request loads first, and debug logging is on.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
                .threadPoolSize(3)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .memoryCacheSize(2 * 1024 * 1024)
                .discCacheSize(50 * 1024 * 1024)
                .discCacheFileNameGenerator(new Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.LIFO).discCacheFileCount(100)
                .discCache(new TotalSizeLimitedDiscCache(cacheDir, new Md5FileNameGenerator(), 50 * 1024 * 1024))
                .defaultDisplayImageOptions(DisplayImageOptions.createSimple()).writeDebugLogs()
                .build();
        // Initialize ImageLoader with configuration.
        imageLoader.init(config);
    }

    /**
     * Cleanup order: clear notification 0, finish the tracked activities, delete the screenshot
     * and record directories, then kill the process.
     */
    @Override
    public void onTerminate() {
        super.onTerminate();
        //退出时清除通知栏消息
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        notificationManager.cancel(0);
        // The null check covers the case where initData never created the list.
        if (activities != null && activities.size() > 0) {
            for (Activity activity : this.activities) {
                activity.finish();
            }
        }
        //删除录像等缓存文件
        FileUtils.deleteRecursively(new File(AppConfig.SCREENSHOT_DIR));
        FileUtils.deleteRecursively(new File(AppConfig.RECORD_DIR));
        //直接结束进程
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    public void doNothing() {

    }

    public CameraSettings getDbManager() {
        return dbManager;
    }

    public boolean isChangeHomework() {
        return changeHomework;
    }

    public boolean isDownLoading() {
        return downLoading;
    }

    public boolean isNeedChangeHomework() {
        return needChangeHomework;
    }

    public boolean isThirdPartyLogin() {
        return thirdPartyLogin;
    }

    public boolean initialized = false;

    public void setChangeHomework(boolean changeHomework) {
        this.changeHomework = changeHomework;
    }

    public void setClassIndex(int classIndex) {
        this.classIndex = classIndex;
    }

    public void setDownLoading(boolean downLoading) {
        this.downLoading = downLoading;
    }

    public void setNeedChangeHomework(boolean needChangeHomework) {
        this.needChangeHomework = needChangeHomework;
    }

    public void setSelectedHid(int selectedHid) {
        this.selectedHid = selectedHid;
    }

    public void setServerTimestamp(long timestamp) {
        this.serverTimestamp = timestamp;
    }

    /**
     * Returns the stored timestamp scaled by 1000. A stored 1500 comes back as 1500000, and the
     * result is 0 until setServerTimestamp is called.
     */
    public long getServerTime() {
        return this.serverTimestamp * 1000;
    }
}
