/*
 * Listener for the rationale dialog behind SlowDownloadListener's full-APK choice. Confirming
 * requests the storage permissions with SlowFullPermissionResultListener as the callback. The
 * other choices do nothing.
 */
package com.valteza.teacher.util;

import android.os.Bundle;

class SlowFullPermissionListener implements DialogUtils.DialogListener {

    final SlowDownloadListener outer;

    SlowFullPermissionListener(final SlowDownloadListener outer) {
        this.outer = outer;
    }

    @Override
    public void onConfirm(Bundle bundle) {
        PermissionUtils.requestPermissions(outer.context, outer.permissions, new SlowFullPermissionResultListener(this));
    }

    @Override
    public void onCancel() {

    }

    @Override
    public void onClose() {

    }
}
