/*
 * Stand-in for the XXPermissions library (com.hjq.permissions.XXPermissions), which no registry
 * serves. Checks permissions with the framework (checkSelfPermission; the install permission with
 * PackageManager.canRequestPackageInstalls) and requests the missing ones through the framework: a
 * headless fragment asks with requestPermissions (the install permission on its settings page) and
 * hands the outcome to the c_2 callback.
 */
package com.hjq.permissions;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;

import java.util.ArrayList;
import java.util.List;

public final class XXPermissions {

    private static final String FRAGMENT_TAG = "com.hjq.permissions.request";

    private final Activity activity;
    private final List<String> permissions = new ArrayList<>();

    private XXPermissions(Activity activity) {
        this.activity = activity;
    }

    public static XXPermissions with(Activity activity) {
        return new XXPermissions(activity);
    }

    public XXPermissions permission(String... permissions) {
        if (permissions != null) {
            for (String p : permissions) {
                if (p != null && !this.permissions.contains(p)) {
                    this.permissions.add(p);
                }
            }
        }
        return this;
    }

    /** Asks for the permissions not yet granted; when all are granted, b() is called at once. */
    public void request(c_2 callback) {
        // A null or finishing activity, or an empty permission list, ends the call here without
        // calling the callback at all. The library instead requests the dangerous permissions
        // declared in the manifest when none are given.
        if (activity == null || activity.isFinishing() || permissions.isEmpty()) {
            return;
        }
        List<String> missing = new ArrayList<>();
        for (String p : permissions) {
            if (!d(activity, p)) {
                missing.add(p);
            }
        }
        if (missing.isEmpty()) {
            if (callback != null) {
                callback.b(new ArrayList<>(permissions), true);
            }
            return;
        }
        RequestFragment fragment = new RequestFragment();
        fragment.all = new ArrayList<>(permissions);
        fragment.missing = missing;
        fragment.callback = callback;
        activity.getFragmentManager().beginTransaction().add(fragment, FRAGMENT_TAG).commitAllowingStateLoss();
    }

    /** Whether permission is granted to the app. */
    public static boolean d(Context context, String permission) {
        if (Manifest.permission.REQUEST_INSTALL_PACKAGES.equals(permission)) {
            return Build.VERSION.SDK_INT < Build.VERSION_CODES.O
                    || context.getPackageManager().canRequestPackageInstalls();
        }
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                || context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    /** Opens the app's page in the system settings, where permissions are granted by hand. */
    public static void b(Context context) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", context.getPackageName(), null));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /** Headless fragment that makes the requests and receives their outcome. */
    public static class RequestFragment extends Fragment {
        private static final int REQUEST_RUNTIME = 1025;
        private static final int REQUEST_INSTALL = 1026;

        List<String> all;
        List<String> missing;
        c_2 callback;
        private boolean started;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (all == null) {
                // recreated by the system after the request's owner is gone
                detach();
                return;
            }
            if (!started) {
                started = true;
                if (missing.contains(Manifest.permission.REQUEST_INSTALL_PACKAGES)
                        && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,
                            Uri.parse("package:" + getActivity().getPackageName()));
                    startActivityForResult(intent, REQUEST_INSTALL);
                } else {
                    requestRuntime();
                }
            }
        }

        private void requestRuntime() {
            List<String> runtime = new ArrayList<>(missing);
            runtime.remove(Manifest.permission.REQUEST_INSTALL_PACKAGES);
            if (runtime.isEmpty() || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                finish(new ArrayList<String>());
            } else {
                requestPermissions(runtime.toArray(new String[0]), REQUEST_RUNTIME);
            }
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            if (requestCode == REQUEST_INSTALL) {
                requestRuntime();
            }
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            if (requestCode != REQUEST_RUNTIME) {
                return;
            }
            List<String> foreverDenied = new ArrayList<>();
            for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED
                        && !getActivity().shouldShowRequestPermissionRationale(permissions[i])) {
                    foreverDenied.add(permissions[i]);
                }
            }
            finish(foreverDenied);
        }

        private void finish(List<String> foreverDenied) {
            Activity activity = getActivity();
            List<String> granted = new ArrayList<>();
            List<String> denied = new ArrayList<>();
            for (String p : all) {
                if (activity != null && d(activity, p)) {
                    granted.add(p);
                } else {
                    denied.add(p);
                }
            }
            detach();
            if (callback == null) {
                return;
            }
            if (!granted.isEmpty()) {
                callback.b(granted, denied.isEmpty());
            }
            if (!denied.isEmpty()) {
                boolean quick = false;
                for (String p : denied) {
                    quick |= foreverDenied.contains(p);
                }
                callback.a(denied, quick);
            }
        }

        private void detach() {
            if (getFragmentManager() != null) {
                getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            }
        }
    }
}
