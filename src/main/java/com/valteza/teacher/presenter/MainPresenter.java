/*
 * A presenter for the teacher app's main fragment host. It sends network requests through
 * TeacherApi, MessageRequests and ResourceApi, each tagged with a numeric request code. It then
 * parses the matching JSON replies into app state, preferences and AppConfig. The QR-code flow
 * runs in order: requestQrCodeQuestions, then handleQuestionInfo, then requestQuestionList, then
 * openQuestionsPage. handleQuestionInfo stores the unit and teaching-assist fields that
 * openQuestionsPage later puts into its bundle. The presenter also uploads local log files, opens
 * pushed messages, restores a saved tab after a delay, and closes popups on a background click.
 */
package com.valteza.teacher.presenter;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.alibaba.fastjson.JSON;
import com.valteza.teacher.R;
import com.valteza.teacher.request.MessageRequests;
import com.valteza.teacher.request.ResourceApi;
import com.valteza.teacher.request.TeacherApi;
import com.valteza.teacher.base.ActivityHelper;
import com.valteza.teacher.base.BaseFragmentActivity;
import com.valteza.teacher.base.ResultCallback;
import com.valteza.teacher.entity.ClassEntity;
import com.valteza.teacher.entity.MessageEntity;
import com.valteza.teacher.entity.UpdateEntity;
import com.valteza.teacher.config.AppConfig;
import com.valteza.teacher.util.AnalyticsEvents;
import com.valteza.teacher.util.AppPreferences;
import com.valteza.teacher.util.AppUpdater2;
import com.valteza.teacher.util.DateFormats;
import com.valteza.teacher.util.FileUtils;
import com.valteza.teacher.util.NetworkUtils;
import com.valteza.teacher.message.MsgWebViewActivity;
import com.valteza.teacher.message.NewMsgListActivity;
import com.valteza.teacher.message.ShowSystemMsgActivity;
import com.valteza.teacher.modules.deploy.activity.ShowQuestionsFromQRCodeActivity;

import java.io.File;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * MainPresenter
 */
public class MainPresenter extends ActivityHelper implements View.OnClickListener {
    //region 变量
    private BaseFragmentActivity activity;
    /**
     * The host supplies the activity, the tab buttons and the fragments that restoreTabState
     * drives.
     */
    private FragmentHost view;
    /**
     * This is cached on the first call to loadSchoolLogo and reused on every later call, so the
     * logo size is worked out only once.
     */
    private ViewGroup.LayoutParams layoutParams;
    /**
     * Created in the constructor with no Looper argument, so it posts to the thread that built the
     * presenter. restoreTabState uses it for delayed work.
     */
    private Handler handler;
    private TeacherApi accountApi;
    private MessageRequests messageApi;
    /**
     * unitName, teachingAssistsId and teachingAssistName are set by handleQuestionInfo and read by
     * openQuestionsPage. They hold the values from the most recent decoded QR reply.
     */
    private String unitName;//题目单元
    private int teachingAssistsId;//教辅ID
    private ResourceApi questionApi;
    private String teachingAssistName;//教辅名字
    //endregion

    //region 构造函数

    public MainPresenter(FragmentHost view) {
        // The three request objects and the Handler are created once here and shared by every
        // request method.
        this.view = view;
        this.activity = view.getActivity();
        accountApi = new TeacherApi();//初始化数据请求接口
        messageApi = new MessageRequests();
        questionApi = new ResourceApi();
        handler = new Handler();
    }
    //endregion

    //region Fragment请求相关

    public void requestSchoolData(int schoolID, BaseFragmentActivity activity, ResultCallback listener) {
        try {
            // Unlike the other request methods, this one uses checkNetworkFragment to decide
            // whether to send. It shows no toast of its own.
            if (checkNetworkFragment(activity)) {
                JSONObject par = new JSONObject();
                par.put("schoolID", schoolID);
                // The last argument is the request code passed to the API. The handler for the
                // reply checks the same code through checkFragmentResponse, as handleLogin does
                // with 1005.
                accountApi.checkSchoolPay(par, listener, 1085);
            }
        } catch (Exception e) {
            logError(getClass(), "error_13", e);
        }
    }

    /**
     * 请求班级列表信息
     *
     * @param activity 页面Activity
     * @param listener 请求回调
     */
    public void requestMyClasses(BaseFragmentActivity activity, ResultCallback listener) {
        try {
            // When there is no network, only a toast is shown and the listener is never called.
            if (NetworkUtils.isNetworkAvailable(activity))
                accountApi.getClasses(new JSONObject(), listener, 1012);
            else
                activity.showToast(activity.getString(R.string.not_network));
        } catch (Exception e) {
            logError(getClass(), "error_7", e);
        }
    }

    /**
     * 请求个人信息
     *
     * @param activity 页面Activity
     * @param listener 请求回调
     */
    public void requestUserInfo(BaseFragmentActivity activity, ResultCallback listener) {
        try {
            if (NetworkUtils.isNetworkAvailable(activity))
                accountApi.getProfile(new JSONObject(), listener, 1006);
            else
                activity.showToast(activity.getString(R.string.not_network));
        } catch (Exception e) {
            logError(getClass(), "error_2", e);
        }
    }

    /**
     * 加密二维码请求.
     *
     * @param QRCodeContent 二维码上的内容.
     * @param listener      请求回调.
     */
    public void requestQrCodeQuestions(String QRCodeContent, ResultCallback listener) {
        try {
            // This uses the presenter's own activity, not a passed one, unlike requestMyClasses.
            if (NetworkUtils.isNetworkAvailable(activity)) {
                JSONObject par = new JSONObject();
                par.put("qrID", QRCodeContent);
                par.put("type", 3);
                questionApi.getQrcodeClientNoCheck(par, listener, 2015);
            } else {
                activity.showToast(activity.getString(R.string.not_network));
            }
        } catch (Exception e) {
            logError(getClass(), "error_18", e);
        }
    }

    /***
     * 请求题目列表.
     * @param par        请求参数
     * @param listener   请求回调
     */
    public void requestQuestionList(Map<String, Object> par, ResultCallback listener) {
        try {
            if (NetworkUtils.isNetworkAvailable(activity)) {
                // A null map sends nothing and shows no toast, so the listener is never called.
                if (par != null) {
                    JSONObject query = new JSONObject(par);
                    questionApi.getQuestions(query, listener, 2016);
                }
            } else {
                activity.showToast(activity.getString(R.string.not_network));
            }
        } catch (Exception e) {
            logError(getClass(), "error_19", e);
        }
    }

    /**
     * 展示扫码后获取到的所有题目.
     *
     * @param result 题目信息.
     */
    public void openQuestionsPage(String result) {
        final Intent intent = new Intent(activity, ShowQuestionsFromQRCodeActivity.class);
        Bundle bundle = new Bundle();
        // The reply must hold a "questionList" array. If it is missing or empty, a toast is shown
        // and no page opens.
        com.alibaba.fastjson.JSONArray questionList = JSON.parseObject(result).getJSONArray("questionList");
        // The bundle carries the list serialized again as a JSON string, plus the three fields
        // last set by handleQuestionInfo.
        if (null != questionList && questionList.size() > 0) {
            bundle.putString("questionList", JSON.toJSONString(questionList));
            bundle.putInt("teachingAssistsID", teachingAssistsId);
            bundle.putString("teachingAssistsName", teachingAssistName);
            bundle.putString("unitName", unitName);
            intent.putExtra("data", bundle);
            activity.startActivity(intent);
        } else {
            activity.showToast("您扫的码没有题目哦！");
        }
    }

    /**
     * 获取上传Token
     *
     * @param activity 页面Activity
     * @param listener 请求回调
     */
    public void requestUploadToken(BaseFragmentActivity activity, ResultCallback listener) {
        try {
            if (NetworkUtils.isNetworkAvailable(activity))
                accountApi.getUploadToken(new JSONObject(), listener, 1007);
            else
                activity.showToast(activity.getString(R.string.not_network));
        } catch (Exception e) {
            logError(getClass(), "error_5", e);
        }
    }

    /***
     * 请求修改个人信息
     * @param userInfo   用户信息
     * @param activity   页面Activity
     * @param listener   请求回调
     */
    public void requestLogin(Map<String, Object> userInfo, BaseFragmentActivity activity, ResultCallback listener) {
        try {
            // A null userInfo skips the request silently. handleLogin later saves the same map
            // once the reply for code 1005 passes its check.
            if (NetworkUtils.isNetworkAvailable(activity)) {
                if (userInfo != null) {
                    JSONObject par = new JSONObject(userInfo);
                    accountApi.updateProfile(par, listener, 1005);
                }
            } else {
                activity.showToast(activity.getString(R.string.not_network));
            }
        } catch (Exception e) {
            logError(getClass(), "error_1", e);
        }
    }

    /**
     * 请求检测app版本更新
     *
     * @param listener 请求回调
     */
    public void requestVersionCheck(Context context, ResultCallback listener) {
        try {
            if (NetworkUtils.isNetworkAvailable(context)) {
                JSONObject par = new JSONObject();
                // The installed version code is sent. handleUpdateResult compares the server's
                // version code against the same value.
                par.put("currentVersionCode", AppUpdater2.getVersionCode(context));
                accountApi.checkVersion(par, listener, 1020);
            }
        } catch (Exception e) {
            logError(getClass(), "error_9", e);
        }
    }
    //endregion

    //region Presenter请求相关方法

    public void markClassMessagesRead(List<ClassEntity> myClass) {
        try {
            // A null or empty list sends nothing. Otherwise every class ID goes into one array, so
            // a single request covers all classes.
            if (myClass != null && myClass.size() > 0) {
                org.json.JSONArray classIDs = new org.json.JSONArray();
                for (ClassEntity ce : myClass) {
                    classIDs.put(ce.getClassID());
                }
                JSONObject par = new JSONObject();
                par.put("classID", classIDs);
                par.put("messageType", 5);
                // This request gets no listener or request code, so no reply is handled here.
                messageApi.pushHomeworkMessage(par);
            }
        } catch (Exception e) {
            logError(getClass(), "error_11", e);
        }
    }

    //endregion

    //region Activity请求相关
    public void loadSchoolLogo(final ImageView logo_ico, BaseFragmentActivity activity) {
        try {
            // Both branches set the same size, so the logo gets the x240 dimension in width and
            // height whatever size the view measured.
            if (layoutParams == null) {
                layoutParams = logo_ico.getLayoutParams();
                if (logo_ico.getWidth() == 0 || logo_ico.getHeight() == 0) {
                    layoutParams.width = activity.getResources().getDimensionPixelSize(R.dimen.x240);
                    layoutParams.height = activity.getResources().getDimensionPixelSize(R.dimen.x240);
                } else {
                    layoutParams.width = activity.getResources().getDimensionPixelSize(R.dimen.x240);
                    layoutParams.height = activity.getResources().getDimensionPixelSize(R.dimen.x240);
                }
            }
            logo_ico.setLayoutParams(layoutParams);
            logo_ico.setImageResource(-1);
            // When the teacher has no school image, a bundled default drawable is shown instead.
            // Otherwise the image loads from its URL with a cross-fade.
            String schoolImage = activity.app.getTeacherUser().getSchoolImage();
            if (TextUtils.isEmpty(schoolImage)) {
                com.bumptech.glide.Glide.with(activity).load(R.drawable.vdoctor_ico)
                        .fitCenter().into(logo_ico);
            } else {
                com.bumptech.glide.Glide.with(activity).load(schoolImage)
                        .crossFade()
                        .fitCenter()
                        .into(logo_ico);
            }
            // An INVISIBLE logo is shown once loading starts. A GONE logo is left as it is.
            if (logo_ico.getVisibility() == View.INVISIBLE) {
                logo_ico.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            logError(getClass(), "error_12", e);
        }
    }

    /**
     * 上传本地日志文件至服务器
     *
     * @param activity 页面Activity
     */
    public void uploadLocalLogs(BaseFragmentActivity activity) {
        try {
            // Logs are uploaded at most once per stored day. The upload is skipped when the saved
            // upload date equals today's compact-formatted date.
            if (NetworkUtils.isNetworkAvailable(activity)
                    && !AppPreferences.getInstance().getUploadLogDate().equals(DateFormats.compactDateFormat.format(new Date()))
                    ) {
                File rootDir = new File(AppConfig.LOG_DIR);
                if (rootDir.exists()) {
                    File[] logFiles = rootDir.listFiles();
                    if (logFiles != null && logFiles.length > 0) {
                        for (File log : logFiles) {
                            if (log != null && log.exists() && log.length() > 0) {
                                // Today's log (its name holds the date) is left in place; the
                                // other files of the folder are zipped and uploaded.
                                if (!log.getName().contains(DateFormats.compactDateFormat.format(new Date()))) {
                                    if (log.getName().endsWith("txt")) {
                                        // String.replace swaps every "txt" in the name, so
                                        // "log.txt" becomes "log.zip". The zip is written beside
                                        // the original, and the text file is deleted before the
                                        // upload starts.
                                        File zipLog = new File(log.getParent(), log.getName().replace("txt", "zip"));
                                        FileUtils.zipFile(log, zipLog);
                                        log.delete();
                                        questionApi.uploadFile(zipLog, remoteLogPath(zipLog.getName()), activity, 1095);
                                    } else if (log.getName().endsWith("zip")) {
                                        // An existing zip file is uploaded as it is, without being
                                        // zipped again.
                                        questionApi.uploadFile(log, remoteLogPath(log.getName()), activity, 1095);
                                    }
                                }
                            } else {//删除空文件(无内容)
                                // Files that are null, missing or zero bytes long are deleted.
                                // This holds even for today's log.
                                log.delete();
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            logError(getClass(), "error_15", e);
        }
    }

    /**
     * 获取log日志在文件服务器上的路径
     *
     * @param fileName 日志文件名
     * @return 日志的远程路径
     */
    private String remoteLogPath(String fileName) {
        // The server path is a fixed folder plus the file name, for example "a.zip" gives
        // "log/teacher/a.zip".
        return "log/teacher/" + fileName;
    }

    /**
     * 设置别名回调
     *
     * @param result   别名
     * @param listener 请求回调
     */
    public void onAliasChanged(String result, ResultCallback listener) {
        // Both arguments are ignored. emptyHook does nothing, so this call has no effect.
        emptyHook();
    }

    /**
     * 提交错误日志
     *
     * @param content 日志内容
     * @param context 上下文
     */
    public void submitFeedback(String content, Context context, ResultCallback listener) {
        try {
            if (NetworkUtils.isNetworkAvailable(context)) {
                JSONObject par = new JSONObject();
                par.put("content", content);
                // The device model from Build.MODEL goes with the text. When offline, nothing is
                // sent and the listener is not called.
                par.put("phoneType", Build.MODEL);
                questionApi.submitLog(par, listener, 1096);
            }
        } catch (Exception e) {
            logError(getClass(), "error_16", e);
        }
    }

    //endregion

    //region 处理结果
    public void handleQuestionInfo(String result, int requestType, ResultCallback listener) {
        try {
            JSONObject resultJson = new JSONObject(result);
            if (checkFragmentResponse(resultJson, activity, requestType)) {
                // The reply's "info" string has its first character dropped. The rest is
                // Base64-decoded and parsed as JSON, whose "info" object holds the question list
                // and the unit details.
                final String info = JSON.parseObject(result).getString("info");
                /*待解密字符串*/
                com.alibaba.fastjson.JSONObject jsonObject
                        = JSON.parseObject(new String(Base64.decode(info.substring(1), Base64.DEFAULT)));
                com.alibaba.fastjson.JSONObject jsonObjectInfo = jsonObject.getJSONObject("info");
                com.alibaba.fastjson.JSONArray QIList = jsonObjectInfo.getJSONArray("QIList");
                teachingAssistName = jsonObjectInfo.getString("teachingAssistName");
                unitName = jsonObjectInfo.getString("unitName");
                int level = 2;
                try {
                    // getInteger gives null when "level" is absent, and unboxing that throws. The
                    // exception is caught and level keeps its default of 2.
                    level = jsonObjectInfo.getInteger("level");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The page size equals the number of question items in the code. For example, 12
                // entries in QIList ask for 12 questions on page 1.
                int pageSize = QIList.size();
                long unitID = jsonObjectInfo.getLong("unitID");

                //请求题目列表.
                teachingAssistsId = jsonObjectInfo.getInteger("teachingAssistsID");
                requestQuestionsByUnit(unitID, pageSize, teachingAssistsId, level, listener);
            }
        } catch (Exception e) {
            e.printStackTrace();
            logError(getClass(), "error_20", e);
            activity.showToast("题目信息获取失败");
        }
    }

    /**
     * 根据请求，进行题目筛选和展示.
     *
     * @param cell         单元ID.
     * @param pageSize     请求个数.
     * @param pdCell       教辅Id.
     * @param level        等级.
     * @param responseHand 请求.
     */
    private void requestQuestionsByUnit(long cell, int pageSize, int pdCell, int level, ResultCallback responseHand) {
        // Fields not taken from the QR reply are set to 0 and the page to 1. The request then goes
        // through requestQuestionList, so it has the same network check.
        Map<String, Object> map = new HashMap<>();
        map.put("allType", 0);
        map.put("courseSectionID", cell);
        map.put("difficulty", 0);
        map.put("level", level);
        map.put("pageNum", 1);
        map.put("pageSize", pageSize);
        map.put("questionType", 0);
        map.put("teachingAssistID", pdCell);
        requestQuestionList(map, responseHand);
    }


    /**
     * 解析与提交修改个人信息请求返回的结果
     *
     * @param result   请求结果
     * @param userInfo 用户本地Map信息
     * @param activity 页面Activity
     */
    public void handleLogin(String result, Map<String, Object> userInfo, BaseFragmentActivity activity) {
        try {
            JSONObject resultJson = new JSONObject(result);
            // The local map is saved only after the server accepts the change, so a rejected
            // update leaves the stored profile as it was.
            if (checkFragmentResponse(resultJson, activity, 1005)) {
                saveProfile(userInfo);
            }
        } catch (Exception e) {
            logError(getClass(), "error_3", e);
        }
    }

    /**
     * 解析个人信息请求返回的结果
     *
     * @param result   请求结果
     * @param activity 页面Activity
     */
    public void handleUserInfo(String result, BaseFragmentActivity activity) {
        try {
            JSONObject resultJson = new JSONObject(result);
            if (checkFragmentResponse(resultJson, activity, 1006)) {
                // The whole reply object is passed on, not just a sub-field.
                saveProfileFromJson(resultJson);
            }
        } catch (Exception e) {
            logError(getClass(), "error_4", e);
        }
    }

    /**
     * 解析与检测是否要更新请求返回的结果
     *
     * @param result   请求结果
     * @param activity 页面Activity
     */
    public void handleUpdateResult(String result, BaseFragmentActivity activity) {
        try {
            JSONObject resultJson = new JSONObject(result);
            if (checkFragmentResponse(resultJson, activity, 1020)) {
                // The check date is recorded whenever the reply passes, even when no update is
                // found.
                AppPreferences.getInstance().setLastGetVersionDate(DateFormats.formatDate(System.currentTimeMillis()));
                UpdateEntity updateEntity = JSON.parseObject(resultJson.toString(), UpdateEntity.class);
                // An update is offered only when updateType is non-zero and the server's code is
                // higher. For example, installed 20 and server 21 with type 1 updates, while
                // server 20 clears the saved data.
                if (updateEntity != null
                        && updateEntity.getUpdateType() != 0
                        && updateEntity.getVersionCode() > AppUpdater2.getVersionCode(activity)
                        ) {
                    // The raw reply is stored for later use, and an empty string marks that there
                    // is no pending update.
                    AppPreferences.getInstance().saveVersionUpdateData(activity, result);
                    AppUpdater2.checkUpdate(activity, updateEntity, this);
                } else {
                    AppPreferences.getInstance().saveVersionUpdateData(activity, "");
                }
            }
        } catch (Exception e) {
            logError(getClass(), "error_10", e);
        }
    }

    /**
     * 解析获取上传Token请求返回的结果
     *
     * @param result   请求结果
     * @param activity 页面Activity
     */
    public void handleUploadToken(String result, BaseFragmentActivity activity) {
        try {
            JSONObject resultJson = new JSONObject(result);
            if (checkFragmentResponse(resultJson, activity, 1007)) {
                String uploadToken = resultJson.optString("uploadToken");
                // A slash is added to the root, so "r" becomes "r/". The path and token are kept
                // in memory and in preferences, and the preferences also get today's date.
                AppConfig.setImgBasePath(resultJson.optString("uploadurlRoot") + "/");
                AppConfig.setUploadToken(uploadToken);
                AppPreferences.getInstance().setImgBasePath(AppConfig.getImgBasePath());
                AppPreferences.getInstance().setUploadToken(uploadToken);
                AppPreferences.getInstance().setLastUploadTokenDate(DateFormats.formatDate(System.currentTimeMillis()));
            }
        } catch (Exception e) {
            logError(getClass(), "error_6", e);
        }
    }

    /**
     * 恢复书签页索引
     *
     * @param data
     */
    public void restoreTabState(final Bundle data) {
        if (data != null) {
            // The tab switch waits 3000 ms when no classes are loaded yet, and 500 ms otherwise.
            long delayTime = (activity.app.getTeacherUser().getMyClass() == null
                    || activity.app.getTeacherUser().getMyClass().size() <= 0) ? 3000 : 500;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Bundle.getInt gives 0 for a missing key, so a bundle without "PageIndex"
                    // restores nothing.
                    int tabIndex = data.getInt("PageIndex");
                    int classID = data.getInt("classId");
                    String tag = data.getString("tag");
                    String timeRange = data.getString("timeScope");
                    // Index 0 is skipped. The class is chosen first so the tab opens on it, and
                    // findClassIndex falls back to 0 for an unknown ID.
                    if (tabIndex > 0) {
                        if (classID > 0) {
                            activity.app.setClassIndex(findClassIndex(classID));
                        }
                        // Clicking the host's button runs the normal tab switch before the
                        // fragment receives the tag and time range.
                        view.onClick(view.getButtons()[tabIndex]);
                        view.getFragments()[tabIndex].setData(5000, tag, timeRange);
                    }
                }
            }, delayTime);
        }
    }

    public void handleClassList(String result, BaseFragmentActivity activity) {
        try {
            JSONObject resultJson = new JSONObject(result);
            if (checkFragmentResponse(resultJson, activity, 1012)) {
                // A missing "classList" makes optJSONArray return null, and toString then throws.
                // The exception is caught and logged, and the stored classes are left unchanged.
                List<ClassEntity> classEntityList
                        = JSON.parseArray(resultJson.optJSONArray("classList").toString(), ClassEntity.class);
                if (activity.app.getTeacherUser() != null) {
                    activity.app.getTeacherUser().setMyClass(classEntityList);
                }
            }
        } catch (Exception e) {
            logError(getClass(), "error_8", e);
        }
    }

    public void handleResultFlag(String result, int requestType, BaseFragmentActivity activity) {
        try {
            JSONObject resultJson = new JSONObject(result);
            // The flag takes the check's result directly, so a failed reply sets it to false. An
            // unparseable result leaves it as it was.
            AppConfig.initialized = checkFragmentResponse(resultJson, activity, requestType);
        } catch (Exception e) {
            logError(getClass(), "error_14", e);
        }
    }

    /**
     * 打开服务器通过提供过来的数据跳转页面
     *
     * @param message  消息体
     * @param activity 上下文页面
     */
    public void openMessage(MessageEntity message, final BaseFragmentActivity activity) {
        try {
            Bundle bundle = new Bundle();
            // Type 14 opens the message list on index 1 and type 21 opens the system-message page
            // with the whole entity. Any other type opens a web view, using the text message as
            // its URL.
            if (message.getMessageType() == 14) {
                bundle.putInt("index", 1);
                activity.openActivityWithBundle(NewMsgListActivity.class, bundle);
            } else if (message.getMessageType() == 21) {
                bundle.putSerializable("MessageEntity", message);
                activity.openActivityWithBundle(ShowSystemMsgActivity.class, bundle);
            } else {
                bundle.putString("titleTv", message.getTitle());
                bundle.putString("Url", message.getTextMessage());
                bundle.putString("className", message.getClassName());
                activity.openActivityWithBundle(MsgWebViewActivity.class, bundle);
            }
            // The read mark is sent after the page opens and only when online, so an offline open
            // leaves the message unread on the server.
            if (NetworkUtils.isNetworkAvailable(activity)) {
                JSONObject par = new JSONObject();
                par.put("messageID", message.getMessageID());
                par.put("messageType", message.getMessageType());
                messageApi.readCommonMessage(par, activity, 1077);
            }
        } catch (Exception e) {
            logError(getClass(), "error_17", e);
        }
    }
    //endregion

    //region 其它帮助方法

    /**
     * 找出要换算的序号
     *
     * @param classID
     * @return
     */
    private int findClassIndex(int classID) {
        // This does a linear search by class ID. It returns 0 both for a match at the first
        // position and for no match or no class list.
        if (activity.app.getTeacherUser().getMyClass() != null) {
            for (int i = 0; i < activity.app.getTeacherUser().getMyClass().size(); i++) {
                if (activity.app.getTeacherUser().getMyClass().get(i).getClassID() == classID)
                    return i;
            }
        }
        return 0;
    }

    public void copyContent(Context context, String content) {
        // The call is forwarded unchanged to AnalyticsEvents.trackContent.
        AnalyticsEvents.trackContent(context, content);
    }

    /**
     * 一些空方法
     */
    private void emptyHook() {
    }

    /**
     * 关闭窗口
     *
     * @param popupWindow
     */
    private void dismissPopup(PopupWindow popupWindow) {
        // A null popup or one that is not showing is ignored, so repeated clicks are harmless.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    //endregion

    //region 点击事件

    @Override
    public void onClick(View v) {
        // The popup and its tag name are read from view tags. This works only for views that had
        // both tags set before the click.
        PopupWindow window = (PopupWindow) v.getTag(R.id.tag_popup_window);
        String tag = (String) v.getTag(R.id.tag_tagname);
        switch (v.getId()) {
            case R.id.window_bg:
                dismissPopup(window);
                // Like GuidePresenter, closing calls setTagFlag with the tag and true. The call
                // follows the dismiss, even when the popup was null.
                setTagFlag(tag, true);
                break;

        }
    }

    //endregion

    //region Fragment接口函数调用实现

    public void onPageHidden() {

    }

    /**
     * Both page-visibility callbacks are empty, so showing or hiding the page does nothing here.
     */
    public void onPageShown(BaseFragmentActivity activity) {

    }
    //endregion
}
