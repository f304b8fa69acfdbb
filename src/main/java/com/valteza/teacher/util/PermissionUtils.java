/*
 * Wraps permission checks, permission requests and opening the system settings around the
 * XXPermissions library. Checks call XXPermissions.d once per permission. Requests build an
 * XXPermissions chain on an Activity and pass a c_2 callback whose a and b bodies either show an
 * alert or a toast, or forward their flags to a PermissionCallback. The notification check reads a
 * hidden AppOpsManager method and field by reflection. Both settings alerts end in
 * openAppDetailSettings when confirmed.
 */
package com.valteza.teacher.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.widget.Toast;

import com.hjq.permissions.XXPermissions;
import com.hjq.permissions.c_2;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

public class PermissionUtils {
    /**
     * 检查是否有指定权限
     * @param context
     * @param permission
     */
    public static boolean checkPermission(Context context,String permission){
        return XXPermissions.d(context,permission);
    }
    /**
     * 检查是否有指定权限
     * @param context
     * @param permissions
     */
    public static boolean checkPermissions(Context context, String[] permissions){
        // Stops at the first permission that fails, so the result is true only if every entry
        // passes; an empty array yields true, and a null array throws.
        for (String s : permissions) {
            if (! XXPermissions.d(context,s)){
                return false;
            }
        }
        return true;
    }


    /**
     * 通过反射调用 AppOpsManager.checkOpNoThrow 判断通知权限是否开启
     */
    @TargetApi(19)
    public static boolean isNotificationEnabled(Context context) {
        int uid ;
        AppOpsManager mAppOps =(AppOpsManager)context.getSystemService(Context.APP_OPS_SERVICE);
        ApplicationInfo appInfo = context.getApplicationInfo();
        String pkg = context.getApplicationContext().getPackageName();
         uid = appInfo.uid;
        Class appOpsClass = null;
        try {
            // checkOpNoThrow and OP_POST_NOTIFICATION are looked up by name at runtime; if either
            // is absent on the running platform, the lookup throws and the method returns false.
            appOpsClass = Class.forName(AppOpsManager.class.getName());
            Method checkOpNoThrowMethod = appOpsClass.getMethod("checkOpNoThrow", Integer.TYPE, Integer.TYPE, String.class);
            Field opPostNotificationValue = appOpsClass.getDeclaredField("OP_POST_NOTIFICATION");
            // The field is static, so the object passed to get is ignored; the value read is the
            // op code handed to checkOpNoThrow.
            int value = (int)opPostNotificationValue.get(Integer.class);
            // Only MODE_ALLOWED for this uid and package counts as enabled; any other mode returns
            // false.
            return ((int)checkOpNoThrowMethod.invoke(mAppOps, value, uid, pkg) == AppOpsManager.MODE_ALLOWED);
        } catch (Exception e) { e.printStackTrace();
            return false; } }


    public static void requestInstallPermission(final Context context){
        // The context is cast to Activity, so a non-Activity context throws ClassCastException
        // before any request is made.
        XXPermissions.with((Activity) context).permission("android.permission.REQUEST_INSTALL_PACKAGES")
                .request(new c_2() {
                    @Override
                    public void a(List<String> permissions, boolean quick) {
                        // When a receives true, the user is offered the app details screen through
                        // an alert; otherwise only a short toast is shown.
                        if (quick) {
                            DialogUtils.showCommonAlert(context,
                                    "提示",
                                    "您永久拒绝了示例学堂的一项权限请求，将影响部分功能，是否立即前往授予权限？",
                                    "前往设置",
                                    "取消",
                                    "",
                                    true,
                                    new DialogUtils.ConfirmCallback() {
                                        @Override
                                        public void onCancel() {

                                        }

                                        @Override
                                        public void onConfirm(Bundle bundle) {
                                            openAppDetailSettings(context);
                                        }

                                        @Override
                                        public void onClose() {

                                        }
                                    });

                        }else {
                            Toast.makeText(context,"获取权限失败",Toast.LENGTH_SHORT).show();
                        }
                    }
                    @Override
                    public void b(List<String> permissions, boolean allGranted) {
                        // b acts only when its flag is false, warning with a long toast; a true
                        // flag produces no feedback.
                        if (!allGranted) {
                            Toast.makeText(context,"部分权限未正常授予，将影响示例学堂正常使用!",Toast.LENGTH_LONG).show();
                        }
                    }
                });
    }

    /**
     * Receives the flags from the c_2 callback in requestPermissions: onDenied gets the flag
     * passed to a, and onGranted gets the flag passed to b.
     */
    public interface PermissionCallback{
        void onGranted(boolean allGranted);
        void onDenied(boolean quick);
    }

    /**
     * 请求权限
     * @param mContext 必须是activity
     * @param permissions
     */
    public static void requestPermissions(final Context mContext, String[] permissions, final PermissionCallback callback){
        // If every permission is already held, no request is made and the callback is never
        // invoked, so callers must handle the already-granted case themselves.
        if (! checkPermissions(mContext,permissions)){
            // Needs an Activity, as in requestInstallPermission; a null callback turns both
            // handlers into no-ops.
            XXPermissions.with((Activity) mContext).permission(permissions)
                    .request(new c_2() {
                        @Override
                        public void a(List<String> permissions, boolean quick) {
                            if (callback != null){
                                callback.onDenied(quick);
                            }
                        }
                        @Override
                        public void b(List<String> permissions, boolean allGranted) {
                            if (callback != null){
                                callback.onGranted(allGranted);
                            }
                        }
                    });
        }
    }


    /**
     * Shows the same alert as the a branch of requestInstallPermission; only confirming has an
     * effect, while cancel and close do nothing.
     */
    public static void showPermissionDeniedDialog(final Context context){
        DialogUtils.showCommonAlert(context,
                "提示",
                "您永久拒绝了示例学堂的一项权限请求，将影响部分功能，是否立即前往授予权限？",
                "前往设置",
                "取消",
                "",
                true,
                new DialogUtils.ConfirmCallback() {
                    @Override
                    public void onCancel() {

                    }

                    @Override
                    public void onConfirm(Bundle bundle) {
                        openAppDetailSettings(context);
                    }

                    @Override
                    public void onClose() {

                    }
                });


    }

    public static void openAppDetailSettings(Context context) {
        Intent intent = new Intent();

        // Lets startActivity work from a non-Activity context such as the application context;
        // without this flag such a launch fails.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // GINGERBREAD is API 9 and FROYO is API 8, so the two branches cover every SDK level:
        // newer levels use the package: URI form, and older ones pass the package name as an extra
        // to an explicitly named settings component.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.fromParts("package", context.getPackageName(), null));
        } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
            intent.setAction(Intent.ACTION_VIEW);
            intent.setClassName("com.android.settings", "com.android.setting.InstalledAppDetails");
            intent.putExtra("com.android.settings.ApplicationPkgName", context.getPackageName());
        }

        context.startActivity(intent);
    }

    public void openPermissionSettings(Context context){
        XXPermissions.b(context);
    }

}
