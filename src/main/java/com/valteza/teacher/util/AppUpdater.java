/*
 * Downloads an update file, either a full APK or a patch, shows progress in a custom notification,
 * then installs the result. startDownload stores downloadPath and versionName, builds the
 * notification and asks ResourceApi to fetch the URL. The request reports back through resultBack,
 * which passes the response to downloadApk to stream it to disk on a pool thread. Worker threads
 * report through MSG_* codes to the handler, which updates the notification and installs an APK,
 * or for a patch shows a dialog and runs installPatch to rebuild the APK on another thread.
 */
package com.valteza.teacher.util;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.valteza.teacher.MyApplication;
import com.valteza.teacher.R;
import com.valteza.teacher.base.ResultCallback;
import com.valteza.teacher.config.AppConfig;
import com.valteza.teacher.entity.UpdateEntity;
import com.valteza.teacher.request.ResourceApi;

import ha.excited.BigNews;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.Response;

/**
 * Acts as its own ResultCallback, so ResourceApi calls resultBack on this instance once the
 * download request returns.
 */
public class AppUpdater implements ResultCallback {

    //定义常量作为消息判断标记
    private static final int MSG_PROGRESS = 1;       //正在下载中
    private static final int MSG_COMPLETE = 2;       //下载完成
    private static final int MSG_FAILED = 3;         //下载失败
    private static final int MSG_INSTALL_START = 17; //合并开始消息
    private static final int MSG_INSTALL_SUCCESS = 34;//合并成功消息
    private static final int MSG_INSTALL_FAILED = 51;//合并错误消息

    /**
     * Destination of the current download. startDownload sets it, the retry dialog may replace it,
     * and the handler reads it on every message to build the install intent and to choose between
     * the apk and patch branches.
     */
    private String downloadPath;
    /**
     * Version string used by installPatch to name the rebuilt APK; also passed along unchanged
     * when a retry calls startDownload.
     */
    private String versionName;

    private Context context;
    private UpdateEntity updateInfo; //升级信息实体


    /**
     * Built in startDownload; updateNotification and the MSG_COMPLETE branch use it, so
     * startDownload must run before any handler message is processed.
     */
    private Notification notification; //定义通知栏
    private NotificationManager notificationManager;

    private ProgressDialog progressDialog; //补丁合并时的等待框

    /**
     * Fixed pool of five threads; each downloadApk call submits one streaming task to it.
     */
    private ExecutorService executor;  //下载线程池

    private ResourceApi downloadRequester; //下载请求


    /**
     * APP下载处理和升级安装
     *
     * @param context
     */
    public AppUpdater(Context context, UpdateEntity updateInfo) {
        this.updateInfo = updateInfo;
        this.context = context;
        notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE); //实例化通知栏管理器
        // Clears notification IDs 0 (progress) and 1 (finished) that an earlier download may have
        // left showing.
        notificationManager.cancel(0);
        notificationManager.cancel(1);
        executor = Executors.newFixedThreadPool(5);
        downloadRequester = new ResourceApi();
    }


    /**
     * 创建APP安装intent
     *
     * @param file
     * @return
     */
    private Intent createInstallIntent(File file) {

        Intent actionIntent = new Intent(Intent.ACTION_VIEW);//通过Intent.ACTION_VIEW打开新的窗口，并打开文件
        // NEW_TASK lets the intent start an activity from a non-activity context, such as the
        // PendingIntent set on the notification.
        actionIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        actionIntent.setAction(Intent.ACTION_VIEW);
        Uri apkUri = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            apkUri = FileProvider.getUriForFile(context, "com.valteza.teacher.fileProvider", file);
        } else {
            apkUri = Uri.fromFile(file);
        }
        actionIntent.setDataAndType(apkUri, "application/vnd.android.package-archive");//设置intent要打开文件的文件路径以及文件类型
        return actionIntent;
    }


    /**
     * 下载apk
     */
    private void downloadApk(final Response response) {


        // Streams on the executor because network reads are not allowed on the main thread and
        // would block the UI; results reach the UI only through handler messages.
        executor.execute(new Runnable() {

            @Override
            public void run() {
                InputStream is = null;//字节流
                BufferedOutputStream bos = null;//缓冲文件输出流
                FileOutputStream fos = null;//文件输出流

                File cacheFile = null;
                try {
                    is = response.body().byteStream();
                    // Total byte count from the response header; every progress percentage is
                    // computed against it.
                    long total = response.body().contentLength();
                    if (is != null) {
                        //在手机SDCard创建文件
                        File dir = new File(AppConfig.VERSION_DIR);

                        //当前版本不存在文件夹路径则创建文件夹
                        if (!dir.exists()) {
                            dir.mkdirs();
                        }
                        cacheFile = new File(downloadPath);
                        // Only full APK downloads store their expected size in AppPreferences,
                        // keyed by the file name.
                        if (downloadPath.endsWith("apk")) {
                            AppPreferences.getInstance().saveVersionLong(context, cacheFile.getName(), total);
                        }
                        // Removes any earlier file at this path so the new download starts from an
                        // empty file.
                        if (cacheFile.exists()) {
                            cacheFile.delete();
                        }
                        cacheFile.createNewFile();

                        BufferedInputStream bis = new BufferedInputStream(is);

                        fos = new FileOutputStream(cacheFile);
                        bos = new BufferedOutputStream(fos);

                        byte[] buffer = new byte[10240];

                        long len = 0;
                        int length;
                        int progress = 0;

                        while ((length = bis.read(buffer)) != -1) {
                            bos.write(buffer, 0, length);
                            len += length;
                            // With total 5,000,000 and len 1,250,000, percent_new is 0.25 and
                            // current_progress 25. A message is posted only when the whole
                            // percentage has risen by at least 1 since the last one, which limits
                            // the count to about 100.
                            double percent_new = (double) len / total;
                            int current_progress = (int) (percent_new * 100);
                            if (current_progress - progress >= 1) {
                                //将消息发送到主线程的消息队列
                                Message msg = Message.obtain();
                                msg.what = MSG_PROGRESS;
                                msg.arg1 = current_progress;
                                handler.sendMessage(msg);

                                progress = current_progress;
                            }
                        }

                        // Streams are flushed and closed before MSG_COMPLETE is sent, so the file
                        // is complete when the handler installs it.
                        bos.flush();
                        bos.close();
                        fos.flush();
                        fos.close();
                        is.close();
                        bis.close();
                    }
                    //下载完成，将完成消息通知主线程
                    Message msg = Message.obtain();
                    msg.what = MSG_COMPLETE;
                    msg.obj = downloadPath;
                    handler.sendMessage(msg);
                } catch (Exception e) {
                    // Any error clears the downloading flag, deletes the partial file so it cannot
                    // be installed later, and posts MSG_FAILED.
                    MyApplication.getInstance().setDownLoading(false);
                    Log.i("Leo", getClass().getSimpleName() + "_error_2:" + e.toString());

                    if (cacheFile != null && cacheFile.exists()) {
                        cacheFile.delete();
                    }

                    Message msg = handler.obtainMessage();
                    msg.what = MSG_FAILED;
                    handler.sendMessage(msg);
                }
            }
        });

    }

    //Handler处理进度更新
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        // new Handler() binds to the Looper of the thread that builds this AppUpdater, so the
        // object must be created on the main thread for the Toast, dialog and notification calls
        // in this method.
        @Override
        public void handleMessage(Message msg) {
            if (msg != null) {
                // The install intent is rebuilt from downloadPath for every message, progress
                // included, so the notification always opens the current target file.
                File file = new File(downloadPath);
                Intent installIntent = createInstallIntent(file);
                //处理消息

                switch (msg.what) {
                    case MSG_PROGRESS:
                        // Progress always goes to notification ID 0, replacing the previous
                        // percentage.
                        updateNotification(0, msg.arg1, installIntent);
                        break;

                    case MSG_COMPLETE: //下载成功
                        // Removes the progress notification and posts the finished one on ID 1 at
                        // 100%, marked to clear itself when tapped.
                        notificationManager.cancel(0);
                        notification.flags = Notification.FLAG_AUTO_CANCEL;
                        notification.tickerText = "下载完成";
                        updateNotification(1, 100, installIntent);
                        MyApplication.getInstance().setDownLoading(false);

                        if (file.getName().endsWith("apk")) {

                            // A full APK is installed directly, on the main thread.
                            AppUpdater2.installApk(file, context);

                        } else if (file.getName().endsWith("patch")) {
                            AnalyticsEvents.trackLoginErrorStatistics(context);
                            // For a patch, the dialog stays up while installPatch rebuilds the APK
                            // in the background; the MSG_INSTALL_SUCCESS and MSG_INSTALL_FAILED
                            // branches dismiss it.
                            progressDialog = DialogUtils.createCancelableProgressDialog(context,
                                    "数据处理中，请稍候...", true);
                            progressDialog.show();

                            installPatch(context, downloadPath);
                        }
                        notificationManager.cancel(1);
                        break;

                    case MSG_FAILED://下载失败
                        Toast.makeText(context, "下载失败", Toast.LENGTH_LONG).show();
                        notificationManager.cancel(0);

                        // The failure analytics event is sent only for patch files; APK failures
                        // show only the toast.
                        if (!file.getName().endsWith("apk")) {
                            if (file.getName().endsWith("patch")) {
                                AnalyticsEvents.trackAssignmentErrorStatistics(context);
                            }
                        }
                        break;

                    case MSG_INSTALL_START:
                        break;

                    case MSG_INSTALL_SUCCESS:
                        AnalyticsEvents.trackHomeworkAddSubmitView(context);
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }

                        break;

                    case MSG_INSTALL_FAILED:
                        // Stays empty when no teacher is signed in, because the exception from the
                        // call chain is swallowed.
                        String userNumber = "";
                        try {
                            userNumber = String.valueOf(MyApplication
                                    .getInstance().getTeacherUser().getTeacherID());
                        } catch (Exception e) {
                        }
                        // Device details are sent as "serial;release;model".
                        AnalyticsEvents.trackDeviceLogin(context, userNumber,
                                Build.SERIAL + ";" + Build.VERSION.RELEASE + ";" + Build.MODEL);

                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        // The cancel button downloads the full APK again and the confirm button
                        // downloads the patch again; closing the dialog does nothing.
                        DialogUtils.showCommonAlert(context, "", "抱歉，安装包下载出现错误",
                                "重新下载", "下载完整安装包", "", true,
                                new DialogUtils.DialogListener() {
                                    @Override
                                    public void onCancel() {
                                        // Points downloadPath at a full APK path named after
                                        // updateInfo's version, so the next MSG_COMPLETE takes the
                                        // apk branch instead of the patch branch.
                                        if (updateInfo != null && !TextUtils.isEmpty(updateInfo.getDownloadUrl())) {
                                            //如果补丁文件出现问题，直接重新下载新版本
                                            downloadPath = AppConfig.VERSION_DIR + "/VDoctor_Student_" + updateInfo.getVersion() + ".apk";
                                            File file = new File(downloadPath);
                                            startDownload(updateInfo.getDownloadUrl(), downloadPath, file.getName(), AppUpdater.this.versionName);
                                        }
                                    }

                                    @Override
                                    public void onConfirm(Bundle data) {
                                        // Retries the patch into the same downloadPath;
                                        // downloadApk deletes the old file before writing again.
                                        if (updateInfo != null && !TextUtils.isEmpty(updateInfo.getPatchUrl())) {
                                            AnalyticsEvents.trackSubmitLogRecord(context);
                                            File file = new File(downloadPath);
                                            startDownload(updateInfo.getPatchUrl(), downloadPath, file.getName(), AppUpdater.this.versionName);
                                        }
                                    }

                                    @Override
                                    public void onClose() {

                                    }
                                });
                        break;
                }
            }
        }
    };

    /**
     * 更新notification
     *
     * @param content
     * @param installIntent
     */
    private void updateNotification(int notification_id, int content, Intent installIntent) {
        String contentText = "";

        // content 100 shows "下载已完成"; content 42 shows "已下载42%".
        if (content == 100) {
            contentText = "下载已完成";
        } else {
            contentText = "已下载" + content + "%";
        }
        //拿到notification的布局文件
        notification.contentView.setProgressBar(R.id.download_notification_probar,
                100, content, false);

        //设置文本
        notification.contentView.setTextViewText(R.id.download_notification_content, contentText);
        // Android 12+ requires the mutability flag on every PendingIntent.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, installIntent, PendingIntent.FLAG_IMMUTABLE);
        // Tapping the notification fires the install intent for downloadPath.
        notification.contentIntent = pendingIntent;
        // notify with an ID already showing replaces that notification in place.
        notificationManager.notify(notification_id, notification);

    }

    /**
     * Must be called on the main thread, since it shows a Toast and posts the notification. It
     * records the path and version, shows a 0% notification and starts the request with code 1019,
     * which resultBack checks. Exceptions are only logged.
     */
    public void startDownload(String url, String downloadPath,
                              String downloadName, String versionName) {
        try {
            MyApplication.getInstance().setDownLoading(true);
            this.downloadPath = downloadPath;
            this.versionName = versionName;
            Toast.makeText(context, "开始下载..", Toast.LENGTH_SHORT).show();

            //初始化进度条
            int notification_id = 0;
            // API 26 and above require a notification channel before a notification can be posted.
            if(Build.VERSION.SDK_INT >= 26){
                String CHANNEL_ONE_ID = "my_channel_01";
                String CHANNEL_ONE_NAME = downloadName;
                NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ONE_ID, CHANNEL_ONE_NAME, NotificationManager.IMPORTANCE_LOW);
                Log.i("DBC","noti channel:"+ notificationChannel.toString());
                notificationManager.createNotificationChannel(notificationChannel);
                notification = new Notification.Builder(context).setChannelId(CHANNEL_ONE_ID)
                        .setCustomContentView(new RemoteViews(context.getPackageName(), R.layout.download_notification_layout))
                        .setDefaults(Notification.DEFAULT_LIGHTS) //设置通知灯光
                        .setWhen(System.currentTimeMillis())
                        .setTicker("开始下载" + downloadName)
                        .setSmallIcon(android.R.drawable.stat_sys_download)
                        .build();//设置通知显示的图标
            }else {
                //如果android版本低于26
                notification = new android.support.v4.app.NotificationCompat.Builder(context).setChannelId("my_channel_01")
                        .setCustomContentView(new RemoteViews(context.getPackageName(), R.layout.download_notification_layout))
                        .setDefaults(android.support.v4.app.NotificationCompat.DEFAULT_LIGHTS) //设置通知灯光
                        .setWhen(System.currentTimeMillis())
                        .setTicker("开始下载" + downloadName)
                        .setSmallIcon(android.R.drawable.stat_sys_download)
                        .build();//设置通知显示的图标
            }
            //更新notification
            updateNotification(notification_id, 0, createInstallIntent(new File(downloadPath)));

            //开始下载
            downloadRequester.downloadFile(url, this, 1019);
        } catch (Exception e) {
            // A failure here is only logged; no MSG_FAILED is sent.
            Log.i("Leo", getClass().getSimpleName() + "_error_1" + e.toString());
        }
    }

    /**
     * Runs on a new thread and reports MSG_INSTALL_START, then either MSG_INSTALL_SUCCESS followed
     * by installation, or MSG_INSTALL_FAILED, all through the handler.
     */
    public void installPatch(final Context context, final String patchFilePath) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Message msg = Message.obtain();
                msg.obj = context;
                msg.what = MSG_INSTALL_START;
                handler.sendMessage(msg);

                // The APK of the installed app is the base file the patch is applied to.
                String oldFilePath = context.getApplicationContext().getPackageResourcePath();
                // Uses the same naming as the full-APK retry in the handler, so both paths produce
                // the same target file for a given version.
                String newFilePath = AppConfig.VERSION_DIR + "/VDoctor_Student_" + versionName + ".apk";

                // BigNews.make builds the APK at newFilePath from the installed package and the
                // patch and returns whether it succeeded.
                boolean result = BigNews.make(oldFilePath, newFilePath, patchFilePath);
                if (result) {
                    Message msg2 = Message.obtain();
                    msg2.obj = context;
                    msg2.what = MSG_INSTALL_SUCCESS;
                    handler.sendMessage(msg2);

                    // 安装(及可能的权限弹框)须在主线程
                    final File file = new File(newFilePath);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            AppUpdater2.installApk(file, context);
                        }
                    });
                } else {
                    Message msg3 = Message.obtain();
                    msg3.obj = context;
                    msg3.what = MSG_INSTALL_FAILED;
                    handler.sendMessage(msg3);
                }

            }

        }).start();
    }

    @Override
    public void resultBack(Object... obj) {
        // Expects obj[0] to be an Integer request code and obj[1] an OkHttp Response or null.
        int code = (int) obj[0];
        Response response = (Response) obj[1];

        // Only handles 1019, the code startDownload passes; other codes are ignored.
        if (code == 1019) {
            if (response != null) {
                downloadApk(response);
            } else {
                MyApplication.getInstance().setDownLoading(false);
                // A null response is treated as a failed download: the flag is cleared and the
                // failure toast is shown.
                handler.sendEmptyMessage(MSG_FAILED);
            }
        }
    }
}
