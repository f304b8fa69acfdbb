/*
 * Listener for FullDownloadListener's rationale dialog. Confirming requests the storage
 * permissions through PermissionUtils with FullOnlyPermissionResultListener as the callback. The
 * other choices do nothing.
 */
package com.valteza.teacher.util;

import android.os.Bundle;

class FullOnlyPermissionListener implements DialogUtils.DialogListener {

    final FullDownloadListener outer;

    FullOnlyPermissionListener(final FullDownloadListener outer) {
        this.outer = outer;
    }

    @Override
    public void onConfirm(Bundle bundle) {
        PermissionUtils.requestPermissions(outer.context, outer.permissions, new FullOnlyPermissionResultListener(this));
    }

    @Override
    public void onCancel() {

    }

    @Override
    public void onClose() {

    }
}
