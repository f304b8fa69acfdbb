/*
 * Listener for the rationale dialog behind SlowDownloadListener's patch choice. Confirming
 * requests the storage permissions and sends the result to SlowPatchPermissionResultListener.
 * Cancel and close do nothing.
 */
package com.valteza.teacher.util;

import android.os.Bundle;

class SlowPatchPermissionListener implements DialogUtils.DialogListener {

    final SlowDownloadListener outer;

    SlowPatchPermissionListener(final SlowDownloadListener outer) {
        this.outer = outer;
    }

    @Override
    public void onConfirm(Bundle bundle) {
        PermissionUtils.requestPermissions(outer.context, outer.permissions, new SlowPatchPermissionResultListener(this));
    }

    @Override
    public void onCancel() {

    }

    @Override
    public void onClose() {

    }
}
