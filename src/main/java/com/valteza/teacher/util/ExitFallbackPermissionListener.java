/*
 * Rationale dialog in the forced full-download path. Confirming requests the storage permissions
 * held by DownloadOrExitListener and sends the answer to ExitFallbackPermissionResultListener.
 * Declining starts nothing.
 */
package com.valteza.teacher.util;

import android.os.Bundle;

class ExitFallbackPermissionListener implements DialogUtils.DialogListener {

    final DownloadOrExitListener outer;

    ExitFallbackPermissionListener(final DownloadOrExitListener outer) {
        this.outer = outer;
    }

    @Override
    public void onConfirm(Bundle bundle) {
        PermissionUtils.requestPermissions(outer.context, outer.permissions, new ExitFallbackPermissionResultListener(this));
    }

    @Override
    public void onCancel() {

    }

    @Override
    public void onClose() {

    }
}
