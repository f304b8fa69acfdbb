/*
 * Listener for the rationale dialog behind PatchOrFullDownloadListener's full-APK choice.
 * Confirming requests the storage permissions and sends the result to
 * FullPermissionResultListener. The other choices do nothing.
 */
package com.valteza.teacher.util;

import android.os.Bundle;

class FullPermissionListener implements DialogUtils.DialogListener {

    final PatchOrFullDownloadListener outer;

    FullPermissionListener(final PatchOrFullDownloadListener outer) {
        this.outer = outer;
    }

    @Override
    public void onConfirm(Bundle bundle) {
        PermissionUtils.requestPermissions(outer.context, outer.permissions, new FullPermissionResultListener(this));
    }

    @Override
    public void onCancel() {

    }

    @Override
    public void onClose() {

    }
}
