/*
 * Listener for the rationale dialog behind PatchOrFullDownloadListener's patch choice. Confirming
 * requests the storage permissions with PatchPermissionResultListener as the callback. Cancel and
 * close do nothing.
 */
package com.valteza.teacher.util;

import android.os.Bundle;

class PatchPermissionListener implements DialogUtils.DialogListener {

    final PatchOrFullDownloadListener outer;

    PatchPermissionListener(final PatchOrFullDownloadListener outer) {
        this.outer = outer;
    }

    @Override
    public void onConfirm(Bundle bundle) {
        PermissionUtils.requestPermissions(outer.context, outer.permissions, new PatchPermissionResultListener(this));
    }

    @Override
    public void onCancel() {

    }

    @Override
    public void onClose() {

    }
}
