/*
 * Decides what to offer for an update described by an UpdateEntity and shows the matching dialog:
 * installing an APK that is already downloaded, a choice between patch and full download, or a
 * full download only. checkUpdate builds the target APK and patch paths under
 * AppConfig.VERSION_DIR and rejects any path whose canonical parent is not that directory. It then
 * passes the files, the storage permission list and the entity to one of four listener classes,
 * and those start AppUpdater downloads. installApk is the last step: it checks the
 * install-packages permission, goes through InstallPermissionListener when that permission is
 * missing, and otherwise launches the system installer.
 */
package com.valteza.teacher.util;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.widget.Toast;

import com.valteza.teacher.MyApplication;
import com.valteza.teacher.base.ActivityHelper;
import com.valteza.teacher.config.AppConfig;
import com.valteza.teacher.entity.UpdateEntity;

import java.io.File;
import java.io.IOException;

/**
 * 用于更新app工具
 * <p>
 * 支持下载和升级两种模式，主要用于针对升级检测和APP更新的封装处理
 */
public class AppUpdater2 {


    /**
     * 获取版本名称
     */
    public static String getVersionName(Context context) {
        // Reads the installed version name for the fixed package id. Any failure, including the
        // package not being found, gives an empty string, and checkUpdate then puts that string
        // into the patch file name.
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo("com.valteza.teacher", 0);
            return packageInfo.versionName;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * 获取版本号
     */
    public static int getVersionCode(Context context) {
        // Same lookup as getVersionName, but it returns the integer versionCode, with 0 on any
        // failure.
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo("com.valteza.teacher", 0);
            return packageInfo.versionCode;
        } catch (Exception e) {
            return 0;
        }
    }


    /**
     * 安装apk
     *
     * @param file 安装包
     */
    public static void installApk(File file, Context context) {
        // Without the install permission the installer is not launched here. The dialog's
        // InstallPermissionListener requests the permission, and InstallPermissionResultListener
        // builds the same intent as below once the request reports back through onGranted.
        if (!PermissionUtils.checkPermission(context, Manifest.permission.REQUEST_INSTALL_PACKAGES)) {
            DialogUtils.showCommonAlert(context, "温馨提示", "微博士将要申请您的apk安装权限，帮助完成版本升级，是否允许？", "是", "否", "", true, new InstallPermissionListener(context, file));
        } else {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (Build.VERSION.SDK_INT >= 24) {
                Uri uriForFile = FileProvider.getUriForFile(context, "com.valteza.teacher.fileProvider", file);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.setDataAndType(uriForFile, "application/vnd.android.package-archive");
            } else {
                intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
            }
            context.startActivity(intent);
        }
    }


    /**
     * 发现新版本：下载对应的补丁包
     * <p>
     * 需要验证文件读写权限
     */
    public static void checkUpdate(final Context context, final UpdateEntity updateEntity, final ActivityHelper presenter) {
        // Storage permissions that every download listener checks before it starts a download. The
        // same array instance is shared by the listener and by the permission dialogs it opens.
        final String[] permissions = new String[]{
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE};
        //下载类型有补丁包和整包
        if (updateEntity != null) {
            //用于保证下载过程中的唯一性
            if (!MyApplication.getInstance().isDownLoading()) {
                //整理需要使用的关键数据
                String description = updateEntity.getDescription().replaceAll("\\\\n", "\n").trim();//更新说明
                // File names carry the versions. With an installed version name of 2.1.0 and an
                // update version of 2.2.0, this gives VDoctor_Teacher_2.2.0.apk and, on the next
                // line, VDoctor_Teacher_2.1.0-2.2.0.patch, so a patch is tied to the exact version
                // it starts from.
                final File apkFile = new File(AppConfig.VERSION_DIR + "/VDoctor_Teacher_" + updateEntity.getVersion() + ".apk");//安装包文件
                final File patchFile = new File(AppConfig.VERSION_DIR + "/VDoctor_Teacher_" + getVersionName(context) + "-" + updateEntity.getVersion() + ".patch");//补丁文件
                // Version strings become part of the file names, so each path must sit directly in
                // VERSION_DIR. A version such as 1/2 would put the APK under a subdirectory named
                // VDoctor_Teacher_1, and the method then returns silently without showing a
                // dialog.
                if (!isInVersionDir(apkFile) || !isInVersionDir(patchFile)) {
                    return;
                }
                // Byte size recorded in AppPreferences under the APK's file name. The test below
                // treats the file as complete only when the file exists and its length equals this
                // value.
                long apkSize = AppPreferences.getInstance().getVersionLong(context, apkFile.getName());//将对应的安装包的大小和版本的大小用于比较
                // An updateType of 1 marks a forced update. The dialogs below are then built
                // non-cancelable and get the listener variants meant for that case.
                boolean cancelable = updateEntity.getUpdateType() != 1;//设置立刻升级后这个版本窗口就不可取消了，必须点确定才能安装
                // A complete APK skips downloading and only offers installation. Otherwise, a
                // non-empty patch URL selects the listeners that can download a patch, and an
                // empty one selects the full-download-only listeners.
                if (apkFile.exists() && apkFile.length() == apkSize) {
                    //当安装包存在并且大小匹配时，认为安装包是完整的，可以直接安装了
                    if (cancelable) {//如果允许不安装的
                        DialogUtils.showCommonAlert(context, "安装新版本提示", "新的安装包已经备好，是否立即安装？", "立即安装", "稍后安装", "", cancelable, new DialogUtils.DialogListener() {

                            @Override
                            public void onCancel() {

                            }

                            @Override
                            public void onConfirm(Bundle bundle) {
                                installApk(apkFile, context);
                            }

                            @Override
                            public void onClose() {

                            }
                        });
                    } else {//如果不允许不安装的，就不能取消了
                        DialogUtils.showCommonAlert(context, "安装新版本提示", "新的安装包已经备好，是否立即安装？", "立即安装", "稍后安装", "", cancelable, new DialogUtils.DialogListener() {

                            // In the forced install dialog, onCancel calls onTerminate on the
                            // application, whereas the optional dialog above leaves onCancel
                            // empty.
                            @Override
                            public void onCancel() {
                                //强制相当于退出应用了
                                MyApplication.getInstance().onTerminate();
                            }

                            @Override
                            public void onConfirm(Bundle bundle) {
                                installApk(apkFile, context);
                            }

                            @Override
                            public void onClose() {

                            }
                        });
                    }
                } else if (!TextUtils.isEmpty(updateEntity.getPatchUrl())) {//获取补丁包的地址不为空
                    //如果允许不安装的
                    if (cancelable) {
                        // Optional update with a patch: PatchOrFullDownloadListener downloads the
                        // patch on confirm, the full APK on close, and nothing on cancel.
                        DialogUtils.showCommonAlert(context, "发现新版本", description, "省流量下载(推荐)", "稍后下载", "立即下载", cancelable, new PatchOrFullDownloadListener(context, permissions, updateEntity, patchFile, apkFile));
                    } else {//如果不允许不安装的
                        // Forced update with a patch: SlowDownloadListener downloads the patch on
                        // confirm and the full APK on cancel.
                        DialogUtils.showCommonAlert(context, "发现新版本", description, "省流量下载(推荐)", "立即下载", "", cancelable, new SlowDownloadListener(context, permissions, updateEntity, patchFile, apkFile));
                    }
                } else {//不存在安装包或者安装包的大小不一致，也不存在补丁包
                    // No complete APK and no patch URL. The optional case uses
                    // FullDownloadListener, which downloads only on confirm. The forced case uses
                    // DownloadOrExitListener, which downloads on cancel and terminates the app on
                    // confirm.
                    if (cancelable) {
                        //如果可以取消安装的
                        DialogUtils.showCommonAlert(context, "发现新版本", description, "立即下载", "稍后下载", "", cancelable, new FullDownloadListener(context, permissions, updateEntity, apkFile));
                    } else {
                        //如果不可以取消安装的
                        DialogUtils.showCommonAlert(context, "发现新版本", description, "稍后下载", "立即下载", "", cancelable, new DownloadOrExitListener(context, permissions, updateEntity, apkFile));
                    }
                }
            } else {
                // Reached while MyApplication reports a download already running. No dialog or
                // second download is started, so at most one update download runs at a time.
                Toast.makeText(context, "正在下载新的版本,请稍候..", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Compares canonical forms so that . and .. segments and symbolic links are resolved before
     * the parent check. An IOException while resolving counts as being outside the directory.
     */
    private static boolean isInVersionDir(File file) {
        try {
            File dir = new File(AppConfig.VERSION_DIR + "/").getCanonicalFile();
            File parent = file.getCanonicalFile().getParentFile();
            return dir.equals(parent);
        } catch (IOException e) {
            return false;
        }
    }

}
