/*
 * Listener for the dialog installApk shows when the install-packages permission is missing.
 * Confirming requests that single permission and passes the result to
 * InstallPermissionResultListener, which reads context and apkFile from this object. Cancel and
 * close do nothing.
 */
package com.valteza.teacher.util;

import android.Manifest;
import android.content.Context;
import android.os.Bundle;

import java.io.File;

final class InstallPermissionListener implements DialogUtils.DialogListener {


    final Context context;

    final File apkFile;


    InstallPermissionListener(final Context context, final File apkFile) {
        this.context = context;
        this.apkFile = apkFile;
    }

    @Override
    public void onCancel() {

    }

    @Override
    public void onConfirm(Bundle bundle) {
        PermissionUtils.requestPermissions(context, new String[]{Manifest.permission.REQUEST_INSTALL_PACKAGES}, new InstallPermissionResultListener(this));
    }

    @Override
    public void onClose() {

    }
}
