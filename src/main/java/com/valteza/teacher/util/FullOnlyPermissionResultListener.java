/*
 * Finishes FullDownloadListener's permission request. When all permissions are granted, it starts
 * the full APK download using the fields of owner.outer. A denial flagged don't-ask-again shows
 * the denied-permission dialog, and a plain denial is ignored.
 */
package com.valteza.teacher.util;

class FullOnlyPermissionResultListener implements PermissionUtils.PermissionCallback {

    final FullOnlyPermissionListener owner;

    FullOnlyPermissionResultListener(final FullOnlyPermissionListener owner) {
        this.owner = owner;
    }

    @Override
    public void onGranted(boolean allGranted) {
        if (allGranted) {
            AppUpdater appUpdater = new AppUpdater(owner.outer.context, owner.outer.updateEntity);
            appUpdater.startDownload(owner.outer.updateEntity.getDownloadUrl(), owner.outer.apkFile.getAbsolutePath(), owner.outer.apkFile.getName(), owner.outer.updateEntity.getVersion());
        }
    }

    @Override
    public void onDenied(boolean doNotAskAgain) {
        if (doNotAskAgain) {
            PermissionUtils.showPermissionDeniedDialog(owner.outer.context);
        }
    }
}
