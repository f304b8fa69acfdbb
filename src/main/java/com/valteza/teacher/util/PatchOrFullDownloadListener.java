/*
 * Listener for the optional dialog checkUpdate shows when a patch URL exists. onConfirm logs an
 * analytics record and downloads the patch, onClose downloads the full APK, and onCancel starts
 * nothing. Each download runs at once when storage permissions are held. Otherwise a rationale
 * dialog hands this object to PatchPermissionListener or FullPermissionListener, which request the
 * permissions and repeat that same download.
 */
package com.valteza.teacher.util;

import android.content.Context;
import android.os.Bundle;

import com.valteza.teacher.entity.UpdateEntity;

import java.io.File;

final class PatchOrFullDownloadListener implements DialogUtils.DialogListener {

    final Context context;

    final String[] permissions;

    final UpdateEntity updateEntity;

    final File patchFile;

    final File apkFile;

    PatchOrFullDownloadListener(final Context context, final String[] permissions, final UpdateEntity updateEntity, final File patchFile, final File apkFile) {
        this.context = context;
        this.permissions = permissions;
        this.updateEntity = updateEntity;
        this.patchFile = patchFile;
        this.apkFile = apkFile;
    }

    @Override
    public void onCancel() {

    }

    /**
     * Patch download: the URL comes from getPatchUrl and the file is saved as patchFile, whose
     * name encodes both the installed and the target version.
     */
    @Override
    public void onConfirm(Bundle bundle) {
        //检查权限
        if (PermissionUtils.checkPermissions(context, permissions)) {
            AnalyticsEvents.trackSubmitLogRecord(context);
            AppUpdater appUpdater = new AppUpdater(context, updateEntity);
            appUpdater.startDownload(updateEntity.getPatchUrl(), patchFile.getAbsolutePath(), patchFile.getName(), updateEntity.getVersion());
        } else {
            DialogUtils.showCommonAlert(context, "温馨提示", "微博士将要申请您的文件读写权限，帮助下载新版本安装包进行升级，是否允许？", "是", "否", "", true, new PatchPermissionListener(this));
        }
    }

    /**
     * Full download from getDownloadUrl into apkFile. This is the same file checkUpdate later
     * tests for existence and recorded size.
     */
    @Override
    public void onClose() {
        //检查权限
        if (PermissionUtils.checkPermissions(context, permissions)) {
            AppUpdater appUpdater = new AppUpdater(context, updateEntity);
            appUpdater.startDownload(updateEntity.getDownloadUrl(), apkFile.getAbsolutePath(), apkFile.getName(), updateEntity.getVersion());
        } else {
            DialogUtils.showCommonAlert(context, "温馨提示", "微博士将要申请您的文件读写权限，帮助下载新版本安装包进行升级，是否允许？", "是", "否", "", true, new FullPermissionListener(this));
        }
    }
}
