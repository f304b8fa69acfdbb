/*
 * Stores app settings and small cached values in SharedPreferences through one lazily created,
 * synchronized singleton. Most values live in the application's default preferences; the logged-in
 * user's JSON sits in a separate private file, and version-update data sits in a private
 * version_info file opened through the Context passed to each call. Each setter writes one key,
 * most with commit and some with apply. Most getters return a fixed default when the key is
 * absent.
 */
package com.valteza.teacher.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.alibaba.fastjson.JSON;
import com.valteza.teacher.MyApplication;
import com.valteza.teacher.entity.TeacherUserEntity;

/**
 * Handles application preferences through a singleton.
 */
@SuppressLint("CommitPrefEdits")
public class AppPreferences {

  /**
   * The first-launch flag is stored under this key; isFirstLaunch reads true until
   * clearFirstLaunch writes false.
   */
  private static final String firstLaunchKey = "version_3.2.0";
  private static final String tokenKey = "token_key";
  private static final String lastUserIdKey = "last_userid_key";
  private static final String loginStateKey = "login_state_key";
  private static final String userFileName = "user_xml_file_name";// 单独存储一个xml文件.
  /**
   * Key of the user JSON inside that separate file.
   */
  private static final String userKey = "user_key";
  private static final String configSavedKey = "config_data_is_save_key";
  private static final String lastUploadTokenDateKey = "last_get_upload_token_date_key";
  private static final String uploadTokenKey = "get_upload_token_key";
  private static final String uploadLogDateKey = "upload_log_date";
  private static final String haveReadHelperKey = "have_read_helper";
  private static final String checkHomeworkShowModeKey = "check_homework_show_mode";
  private static final String showCorrectAlertKey = "show_correct_alert_key";
  private static final String readAgreementKey = "is_read_agreement";
  private static final String hideItem1StateKey = "hide_item1_state";
  private static final String hideItem2StateKey = "hide_item2_state";
  private static final String item1ReadStateKey = "item1_read_state";
  private static final String item2ReadStateKey = "item2_read_state";
  private static final String imgBasePathKey = "img_base_path_key";

  private static final String versionUpdateDataKey = "version_update_data";
  /**
   * Name of the private file used by the version methods, which open it through the Context they
   * receive rather than the application instance.
   */
  private static final String versionInfoFile = "version_info";

  /**
   * Created by the first getInstance call and reused after that.
   */
  private static AppPreferences instance = null;

  /**
   * Set by the constructor through initPrefs, so it is non-null on every instance; later initPrefs
   * calls do nothing, and the methods that skip them still work.
   */
  private SharedPreferences prefs;
  /**
   * Opened lazily by setUserJson or getUser, whichever runs first.
   */
  private SharedPreferences userPrefs;

  private static final String newMsgCountKey = "new_msg_count_key";
  private static final String lastGetVersionDateKey = "last_get_version_date";

  private AppPreferences() {
    initPrefs();
  }

  /**
   * Obtains a handle to the singleton instance of the AppPreferences.
   *
   * @return the singleton AppPreference instance.
   */
  public synchronized static AppPreferences getInstance() {
    // Because the method is synchronized, the null check and creation happen as one step, so
    // concurrent first calls still share one instance.
    if (instance == null) {
      instance = new AppPreferences();
    }

    return instance;
  }

  /**
   * Initialises the SharedPreferences instance.
   */
  private void initPrefs() {
    if (prefs == null) {
      // Uses the application context from MyApplication, so these preferences do not depend on any
      // Activity.
      prefs = PreferenceManager.getDefaultSharedPreferences(MyApplication.getInstance());
    }
  }

  /**
   * Determines whether the current session is the first time the user has
   * launched the application.
   *
   * @return true if user is launching the app for the first time, false
   *         otherwise.
   */
  public boolean isFirstLaunch() {
    initPrefs();
    // Defaults to true, so a fresh install reports a first launch.
    return prefs.getBoolean(firstLaunchKey, true);
  }

  /**
   *
   * 获取上一次的token 日期
   *
   * @return 上次获取token日期
   */
  public String getLastUploadTokenDate() {
    initPrefs();
    return prefs.getString(lastUploadTokenDateKey, "");
  }

  /**
   *
   * 设置作业检查显示模式
   *
   * @param mode 显示模式
   */
  public void setCheckHomeworkShowMode(int mode) {
    initPrefs();
    // commit writes synchronously and its result is ignored; the setters that use apply update
    // memory at once and save to disk later.
    prefs.edit().putInt(checkHomeworkShowModeKey, mode).commit();
  }

  /**
   * 将当前版本号对应的标记置为false
   */
  public void resetReadFlag(Context context) {
    initPrefs();
    // The key is the version name string, so each version has its own flag; false is written here,
    // while isContextFlagTrue defaults to true.
    prefs.edit().putBoolean(AppUpdater2.getVersionName(context), false).commit();
  }

  /**
   *
   * 设置图片基路径
   *
   * @param imgBasePath 图片基路径
   */
  public void setImgBasePath(String imgBasePath) {
    initPrefs();
    prefs.edit().putString(imgBasePathKey, imgBasePath).commit();
  }

  /**
   * 清除应用首启标记
   */
  public void clearFirstLaunch() {
    initPrefs();
    prefs.edit().putBoolean(firstLaunchKey, false).commit();
  }

  /**
   * 保存消息
   *
   * @param msgId 消息ID
   * @param msg   消息
   */
  public void saveMessage(String msgId, String msg) {
    initPrefs();
    // The key is the message ID with "msg" appended, e.g. "42" becomes "42msg"; getMessage reads
    // the same key.
    prefs.edit().putString(msgId + "msg", msg).commit();
  }

  /**
   *
   * 设置上一次的登录的用户id
   *
   * @param userId 用户ID
   */
  public void setLastUserId(String userId) {
    initPrefs();
    prefs.edit().putString(lastUserIdKey, userId).commit();
  }

  /**
   * 记录是否看完了帮助流程
   */
  public void setHaveReadHelper(boolean isRead) {
    initPrefs();
    prefs.edit().putBoolean(haveReadHelperKey, isRead).commit();
  }

  /**
   * 设置token
   *
   * @param token token
   */
  public void setToken(String token) {
    initPrefs();
    prefs.edit().putString(tokenKey, token).commit();
  }

  // 记录上传日志的日期
  public void setUploadLogDate(String uploadLogDate) {
    initPrefs();
    prefs.edit().putString(uploadLogDateKey, uploadLogDate).commit();
  }

  /*
   * 让字符串对应的项的状态为true
   */
  public void setFlagTrue(String str) {
    initPrefs();
    // The given string is used directly as a key in the default preferences, so it shares that
    // namespace with the fixed keys above; getFlag reads it back.
    prefs.edit().putBoolean(str, true).commit();
  }

  /**
   * 设置上传token
   *
   * @param token token
   */
  public void setUploadToken(String token) {
    initPrefs();
    prefs.edit().putString(uploadTokenKey, token).commit();
  }

  /**
   * 标记配置数据已经保存在本地
   */
  public void setConfigDataSaved() {
    initPrefs();
    prefs.edit().putBoolean(configSavedKey, true).commit();
  }

  public void setEnvironment(int environment) {
    // Written with apply, so getEnvironment sees the new value at once even before it reaches
    // disk.
    prefs.edit().putInt("ENVIRONMENT", environment).apply();
  }

  public void setLastUploadTokenDate(String date) {
    initPrefs();
    prefs.edit().putString(lastUploadTokenDateKey, date).commit();
  }

  public void setReadAgreement(boolean readAgreement) {
    prefs.edit().putBoolean(readAgreementKey, readAgreement).apply();
  }

  public void setHideItem1State(boolean hideItem1State) {
    prefs.edit().putBoolean(hideItem1StateKey, hideItem1State).apply();
  }

  public void setItem1ReadState(boolean item1ReadState) {
    prefs.edit().putBoolean(item1ReadStateKey, item1ReadState).apply();
  }

  public void setHideItem2State(boolean hideItem2State) {
    prefs.edit().putBoolean(hideItem2StateKey, hideItem2State).apply();
  }

  public void setItem2ReadState(boolean item2ReadState) {
    prefs.edit().putBoolean(item2ReadStateKey, item2ReadState).apply();
  }

  /**
   * 设置最后一次获取版本号的时间
   *
   * @param date 时间
   */
  public void setLastGetVersionDate(String date) {
    initPrefs();
    prefs.edit().putString(lastGetVersionDateKey, date).commit();
  }

  /**
   * 设置用户登录状态.
   *
   * @param isLoggedIn 是否登录.
   */
  public void setLoggedIn(boolean isLoggedIn) {
    initPrefs();
    prefs.edit().putBoolean(loginStateKey, isLoggedIn).commit();
  }

  /**
   * 更新最新消息通知计数.
   */
  public void updateNewMsgCount(int count) {
    initPrefs();
    // The count argument only chooses a reset: 0 or less stores 0, and any positive value adds one
    // to the stored count. A stored 3 becomes 4 with count 5 and 0 with count 0.
    int tempCount = getNewMsgCount();
    tempCount++;
    if (count <= 0) {
      tempCount = 0;
    }
    prefs.edit().putInt(newMsgCountKey, tempCount).commit();
  }

  // 在version_info中保存长整型值
  public void saveVersionLong(Context context, String key, long value) {
    // Long values share the version_info file with the update data; getVersionLong reads the key
    // back with default 0.
    SharedPreferences pf = context.getSharedPreferences(versionInfoFile, Context.MODE_PRIVATE);
    pf.edit().putLong(key, value).commit();
  }

  public void setShowCorrectAlert(boolean showAlert) {
    initPrefs();
    prefs.edit().putBoolean(showCorrectAlertKey, showAlert).commit();
  }

  /**
   * 判断配置数据是否已经保存在本地
   *
   */
  public boolean isConfigDataSaved() {
    initPrefs();
    return prefs.getBoolean(configSavedKey, false);
  }

  /**
   * 设置用户登录后的数据json串.
   *
   * @param userJson 用户的json串.
   */
  public void setUserJson(String userJson) {
    if (userPrefs == null) {
      // Created lazily from the application context; getUser opens the same file the same way.
      userPrefs = MyApplication.getInstance().getSharedPreferences(userFileName, Context.MODE_PRIVATE);
    }
    userPrefs.edit().putString(userKey, userJson).commit();
  }

  public int getCheckHomeworkShowMode() {
    initPrefs();
    return prefs.getInt(checkHomeworkShowModeKey, 0);

  }

  public void saveVersionUpdateData(Context context, String result) {
    SharedPreferences pf = context.getSharedPreferences(versionInfoFile, Context.MODE_PRIVATE);
    pf.edit().putString(versionUpdateDataKey, result).commit();
  }

  /**
   * 获取环境,未设置时默认为2
   */
  public int getEnvironment() {
    return prefs.getInt("ENVIRONMENT", 2);
  }

  /**
   *
   * 获取图片基路径
   *
   * @return 图片基路径
   */
  public String getImgBasePath() {
    initPrefs();
    return prefs.getString(imgBasePathKey, "");
  }

  /**
   * 是否已阅读协议
   */
  public boolean isReadAgreement() {
    // Like the item state getters below, this relies on prefs being set in the constructor instead
    // of calling initPrefs.
    return prefs.getBoolean(readAgreementKey, false);
  }

  public boolean isHideItem1State() {
    return prefs.getBoolean(hideItem1StateKey, false);
  }

  public boolean isItem1ReadState() {
    return prefs.getBoolean(item1ReadStateKey, false);
  }

  public boolean isHideItem2State() {
    return prefs.getBoolean(hideItem2StateKey, false);
  }

  public boolean isItem2ReadState() {
    return prefs.getBoolean(item2ReadStateKey, false);
  }

  /**
   * 获取最后一次记录版本号的时间
   *
   */
  public String getLastGetVersionDate() {
    initPrefs();
    return prefs.getString(lastGetVersionDateKey, "");
  }

  /**
   * 获取消息.
   *
   * @param msgId 消息ID
   * @return 消息
   */
  public String getMessage(String msgId) {
    initPrefs();
    return prefs.getString(msgId + "msg", "");
  }

  /**
   * 获取上一次的用户ID
   *
   */
  public String getLastUserId() {
    initPrefs();
    return prefs.getString(lastUserIdKey, "");
  }

  /**
   * 用户当前是否登录.
   */
  public boolean isLoggedIn() {
    initPrefs();
    return prefs.getBoolean(loginStateKey, false);
  }

  /**
   * 获取最新消息通知条数.
   */
  public int getNewMsgCount() {
    initPrefs();
    return prefs.getInt(newMsgCountKey, 0);
  }

  // 获取version_info中保存的长整型值
  public long getVersionLong(Context context, String key) {
    SharedPreferences pf = context.getSharedPreferences(versionInfoFile, Context.MODE_PRIVATE);
    return pf.getLong(key, 0);
  }

  /**
   * 获取是否已经看完了帮助流程
   *
   */
  public boolean isHaveReadHelper() {
    initPrefs();
    return prefs.getBoolean(haveReadHelperKey, false);
  }

  public boolean isShowCorrectAlert() {
    initPrefs();
    // Defaults to true, so the alert shows until it is turned off.
    return prefs.getBoolean(showCorrectAlertKey, true);
  }

  /**
   * 获取token
   *
   */
  public String getToken() {
    initPrefs();
    return prefs.getString(tokenKey, "");
  }

  /**
   * 获取上传日志的日期
   *
   */
  public String getUploadLogDate() {
    initPrefs();
    return prefs.getString(uploadLogDateKey, "");
  }

  /**
   * 获取当前保存的上传token
   *
   * @return 上传token
   */
  public String getUploadToken() {
    initPrefs();
    return prefs.getString(uploadTokenKey, "");
  }

  /**
   * 获取用户信息.
   *
   * @return 用户信息.
   */
  public TeacherUserEntity getUser() {
    if (userPrefs == null) {
      userPrefs = MyApplication.getInstance().getSharedPreferences(userFileName, Context.MODE_PRIVATE);
    }
    // Parses with fastjson whatever setUserJson stored last.
    String userString = userPrefs.getString(userKey, "");
    TeacherUserEntity user = JSON.parseObject(userString, TeacherUserEntity.class);
    return user;
  }

  /**
   * 获取该字符串对应的项状态.初始都为false
   */
  public boolean getFlag(String str) {
    initPrefs();
    // Keys never written read false; setFlagTrue is the only method here that sets them to true.
    return prefs.getBoolean(str, false);
  }

  public String getVersionUpdateData(Context context) {
    SharedPreferences pf = context.getSharedPreferences(versionInfoFile, Context.MODE_PRIVATE);
    return pf.getString(versionUpdateDataKey, "");
  }

  /**
   *
   * 获取当前版本号对应的标记,默认为true
   *
   * @param context context
   * @return true or false
   */
  public boolean isContextFlagTrue(Context context) {
    initPrefs();
    // Reads the flag that resetReadFlag writes for the same version name; true when it was never
    // written.
    return prefs.getBoolean(AppUpdater2.getVersionName(context), true);
  }
}
