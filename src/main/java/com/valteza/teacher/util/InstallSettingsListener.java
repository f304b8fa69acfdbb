/*
 * Confirming calls PermissionUtils.requestInstallPermission with the context reached through
 * owner.owner, which is the InstallPermissionListener. Cancel and close do nothing.
 */
package com.valteza.teacher.util;

import android.os.Bundle;

class InstallSettingsListener implements DialogUtils.DialogListener {

    final InstallPermissionResultListener owner;

    InstallSettingsListener(final InstallPermissionResultListener owner) {
        this.owner = owner;
    }

    @Override
    public void onConfirm(Bundle bundle) {
        PermissionUtils.requestInstallPermission(owner.owner.context);
    }

    @Override
    public void onCancel() {

    }

    @Override
    public void onClose() {

    }
}
