/*
 * Launches the installer once the install-permission request reports back, or offers a route to
 * grant installs when the request is blocked.
 */
package com.valteza.teacher.util;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

class InstallPermissionResultListener implements PermissionUtils.PermissionCallback {

    final InstallPermissionListener owner;

    InstallPermissionResultListener(final InstallPermissionListener owner) {
        this.owner = owner;
    }

    @Override
    public void onGranted(boolean allGranted) {
        // Builds the same intent as installApk. On API 24 and later it uses a FileProvider content
        // URI with a read grant, and earlier a file URI. The activity starts in a new task because
        // the context need not be an activity.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (Build.VERSION.SDK_INT >= 24) {
            Uri uriForFile = FileProvider.getUriForFile(owner.context, "com.valteza.teacher.fileProvider", owner.apkFile);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(uriForFile, "application/vnd.android.package-archive");
        } else {
            intent.setDataAndType(Uri.fromFile(owner.apkFile), "application/vnd.android.package-archive");
        }
        owner.context.startActivity(intent);
    }

    @Override
    public void onDenied(boolean doNotAskAgain) {
        // Only a don't-ask-again denial leads anywhere: it offers a dialog whose
        // InstallSettingsListener calls PermissionUtils.requestInstallPermission. A plain denial
        // ends the flow.
        if (doNotAskAgain) {
            DialogUtils.showCommonAlert(owner.context, "温馨提示", "您还没有授予微博士程序安装升级的权限，将会影响您的程序更新，是否立刻前往授予权限？", "前往授权", "取消", "", true, new InstallSettingsListener(this));
        }
    }
}
