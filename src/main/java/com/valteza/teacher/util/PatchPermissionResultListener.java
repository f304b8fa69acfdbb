/*
 * Completes the patch choice of the optional dialog after the permission request, reading
 * everything through owner.outer.
 */
package com.valteza.teacher.util;

class PatchPermissionResultListener implements PermissionUtils.PermissionCallback {

    final PatchPermissionListener owner;

    PatchPermissionResultListener(final PatchPermissionListener owner) {
        this.owner = owner;
    }

    @Override
    public void onGranted(boolean allGranted) {
        // With every permission granted, it logs the analytics record and downloads getPatchUrl
        // into patchFile, exactly as PatchOrFullDownloadListener.onConfirm does.
        if (allGranted) {
            AnalyticsEvents.trackSubmitLogRecord(owner.outer.context);
            AppUpdater appUpdater = new AppUpdater(owner.outer.context, owner.outer.updateEntity);
            appUpdater.startDownload(owner.outer.updateEntity.getPatchUrl(), owner.outer.patchFile.getAbsolutePath(), owner.outer.patchFile.getName(), owner.outer.updateEntity.getVersion());
        }
    }

    @Override
    public void onDenied(boolean doNotAskAgain) {
        // A denial flagged don't-ask-again shows the denied-permission dialog. A plain denial does
        // nothing.
        if (doNotAskAgain) {
            PermissionUtils.showPermissionDeniedDialog(owner.outer.context);
        }
    }

}
