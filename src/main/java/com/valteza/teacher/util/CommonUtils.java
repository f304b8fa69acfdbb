/*
 * Holds static helpers for dialing a phone number, rounding and formatting scores, reading a
 * bundled region list, opening a URL, filtering rapid clicks and writing log files. Both dial
 * helpers follow the same path: if CALL_PHONE is already granted they start an ACTION_CALL intent
 * at once. Otherwise a confirmation dialog leads to a runtime permission request, and the call
 * starts only from the grant callback. The click filter is the only method with state, the
 * class-wide lastClickTime, guarded by the class lock.
 */
package com.valteza.teacher.util;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import com.valteza.teacher.config.AppConfig;
import com.valteza.teacher.util.DialogUtils.DialogListener;
import com.valteza.teacher.util.PermissionUtils.PermissionCallback;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigDecimal;

/**
 * 工具类
 */
public class CommonUtils {
    /**
     * Time in milliseconds of the last click that isFastClick let through; it starts at 0, so the
     * first click is never treated as fast.
     */
    private static long lastClickTime;

    /**
     * 拨打电话（无拨号权限时先弹框申请）
     */
    public static void callPhone(final Context context, final String phone) {
            // ACTION_CALL dials without user confirmation and needs CALL_PHONE, so the intent is
            // only fired on this branch or after a grant.
            if(PermissionUtils.checkPermission(context, Manifest.permission.CALL_PHONE)) {
                // The Bundle is only a put/get round trip, so phoneStr holds the same string as
                // phone.
                Bundle bundle = new Bundle();
                bundle.putString("phone",phone);

                String phoneStr = bundle.getString("phone");
                // A null or empty number skips dialing entirely, with no message shown.
                if (phone != null && phone.length() > 0) {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_CALL);
                    // The number is appended to the "tel:" scheme unchanged, so any spaces or
                    // dashes reach the dialer as given.
                    intent.setData(Uri.parse("tel:" + phoneStr));
                    context.startActivity(intent);
                }
            } else {
                String msg = "微博士将要申请您的拨打电话权限，帮助您打开系统拨号页面联系微博士客服，是否允许？";
                // Declining or closing this dialog does nothing; only confirming goes on to the
                // system permission request.
                DialogUtils.showCommonAlert(context, "温馨提示", msg, "是", "否", "", true, new DialogListener() {
                    @Override
                    public void onConfirm(Bundle bundle) {
                        PermissionUtils.requestPermissions(context, new String[]{Manifest.permission.CALL_PHONE}, new PermissionCallback() {
                            @Override
                            public void onGranted(boolean isAll) {
                                // The grant callback fires later, so the number comes from the
                                // captured final parameter rather than from the outer branch.
                                Bundle bundle = new Bundle();
                                bundle.putString("phone",phone);

                                String phoneStr = bundle.getString("phone");
                                if (phoneStr != null && phoneStr.length() > 0) {
                                    Intent intent = new Intent();
                                    intent.setAction(Intent.ACTION_CALL);
                                    intent.setData(Uri.parse("tel:" + phoneStr));
                                    context.startActivity(intent);
                                }
                            }

                            @Override
                            public void onDenied(boolean isQuick) {
                                // Only when isQuick is true is the user offered the app settings
                                // page; any other denial ends silently.
                                if(isQuick) {
                                    String msg = "您永久拒绝了微博士的一项权限请求，将影响部分功能，是否立即前往授予权限？";
                                    DialogUtils.showCommonAlert(context, "提示", msg, "前往设置", "取消", "", true, new DialogListener() {
                                        @Override
                                        public void onConfirm(Bundle bundle) {
                                            PermissionUtils.openAppDetailSettings(context);
                                        }

                                        @Override
                                        public void onCancel() {
                                        }

                                        @Override
                                        public void onClose() {
                                        }
                                    });
                                }
                            }
                        });
                    }

                    @Override
                    public void onCancel() { }

                    @Override
                    public void onClose() { }
                });
            }
    }

    /**
     * 拨打客服电话（无拨号权限时先弹框申请）
     */
    public static void callServicePhone(final Context context) {
            // Same flow as callPhone, but the number is always AppConfig.SUPPORT_PHONE, read again
            // inside each callback.
            if(PermissionUtils.checkPermission(context, Manifest.permission.CALL_PHONE)) {
                Bundle bundle = new Bundle();
                bundle.putString("phone",AppConfig.SUPPORT_PHONE);

                String phone = bundle.getString("phone");
                if (phone != null && phone.length() > 0) {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_CALL);
                    intent.setData(Uri.parse("tel:" + phone));
                    context.startActivity(intent);
                }
            } else {
                String msg = "微博士将要申请您的拨打电话权限，帮助您打开系统拨号页面联系微博士客服，是否允许？";
                DialogUtils.showCommonAlert(context, "温馨提示", msg, "是", "否", "", true, new DialogListener() {
                    @Override
                    public void onConfirm(Bundle bundle) {
                        PermissionUtils.requestPermissions(context, new String[]{Manifest.permission.CALL_PHONE}, new PermissionCallback() {
                            @Override
                            public void onGranted(boolean isAll) {
                                Bundle bundle = new Bundle();
                                bundle.putString("phone",AppConfig.SUPPORT_PHONE);

                                String phone = bundle.getString("phone");
                                if (phone != null && phone.length() > 0) {
                                    Intent intent = new Intent();
                                    intent.setAction(Intent.ACTION_CALL);
                                    intent.setData(Uri.parse("tel:" + phone));
                                    context.startActivity(intent);
                                }
                            }

                            @Override
                            public void onDenied(boolean isQuick) {
                                // As in callPhone, a denial dialog appears only when isQuick is
                                // true.
                                if(isQuick) {
                                    String msg = "您永久拒绝了微博士的一项权限请求，将影响部分功能，是否立即前往授予权限？";
                                    DialogUtils.showCommonAlert(context, "提示", msg, "前往设置", "取消", "", true, new DialogListener() {
                                        @Override
                                        public void onConfirm(Bundle bundle) {
                                            PermissionUtils.openAppDetailSettings(context);
                                        }

                                        @Override
                                        public void onCancel() {
                                        }

                                        @Override
                                        public void onClose() {
                                        }
                                    });
                                }
                            }
                        });
                    }

                    @Override
                    public void onCancel() { }

                    @Override
                    public void onClose() { }
                });
            }
    }

    /**
     * 四舍五入取整
     */
    public static int roundToInt(double number) {
        // new BigDecimal(double) takes the exact binary value, and a NaN or infinite input throws
        // NumberFormatException here.
        BigDecimal bigDecimal = new BigDecimal(number);
        // HALF_UP rounds ties away from zero: 2.5 gives 3, -2.5 gives -3, 2.4 gives 2.
        BigDecimal scale = bigDecimal.setScale(0, BigDecimal.ROUND_HALF_UP);
        // Scale 0 leaves no decimal point in the text, but results beyond the int range make
        // parseInt throw NumberFormatException.
        return Integer.parseInt(scale.toString());
    }

    /**
     * 格式化成绩
     * @param score 成绩
     * @return 格式化后的字符串
     */
    public static String formatScore(double score) {
        String _score = AppConfig.ONE_DECIMAL_FORMAT.format(score);
        // A score whose one-decimal text ends in ".0" is rendered again with the integer format;
        // any other score keeps its one-decimal text.
        if(_score.endsWith(".0")) {
            _score = AppConfig.INTEGER_FORMAT.format(score);
        }
        return _score;
    }

    /**
     * 读取assets资源下省市地区数据
     * @param context 上下文
     * @return 字符串
     */
    public static String readCityRegionText(Context context) {
        InputStream is = null;
        InputStreamReader isr = null;
        BufferedReader br = null;

        StringBuilder sb = new StringBuilder();
        String line;

        try {
            is = context.getResources().getAssets().open("cityregionlist.txt");
            isr = new InputStreamReader(is);
            br = new BufferedReader(isr);
            while ((line = br.readLine()) != null) {
                // The line is encoded to UTF-8 and decoded with the default charset, which leaves
                // it unchanged where that default is UTF-8, as on Android.
                String _line = new String(line.getBytes("UTF-8"));
                // System.lineSeparator needs API 19; on Android it is "\n" too, so both branches
                // add the same text.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    // Each line gets a separator before it, so lines "a" and "b" become "\na\nb"
                    // with a leading break and no trailing one.
                    sb.append(System.lineSeparator() + _line);
                } else {
                    sb.append("\n" + _line);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                // Readers close from the outermost wrapper inward; any exception here is only
                // printed.
                br.close();
                isr.close();
                is.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // After a read failure, the lines read before it are still returned.
        return sb.toString();
    }

    /**
     * 打开浏览器
     * @param context 上下文
     * @param url 网址
     */
    public static void openUrl(Context context, String url) {
        // A URL no installed app can handle makes startActivity throw ActivityNotFoundException,
        // which is not caught here.
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        context.startActivity(intent);
    }

    /**
     * 防止快速点击
     */
    public synchronized static boolean isFastClick() {
        long time = System.currentTimeMillis();
        // The window is measured from the last accepted click: clicks at 0, 300 and 600 ms return
        // false, true and false, because the one at 300 does not move lastClickTime.
        if (time - lastClickTime < 500) {
            return true;
        }
        // Only accepted clicks update the stamp, so a steady stream of taps under 500 ms apart
        // stays blocked until a gap of 500 ms from the last accepted one.
        lastClickTime = time;
        return false;
    }

    /**
     * 将日志文本写入日志目录下的文件
     */
    public static void writeLogFile(String logText, String exceptionFileName) {
        // AppConfig.LOG_DIR is not created here, so if it is missing createNewFile throws and
        // nothing is written.
        File file = new File(AppConfig.LOG_DIR + "/" +exceptionFileName);
        FileOutputStream fos = null;
        try {
            if (!file.exists()) {
                file.createNewFile();
            }
            // This stream opens without append, so each call replaces the file's previous
            // contents.
            fos = new FileOutputStream(file);
            fos.write(logText.getBytes("UTF-8"));
        }catch (Exception e) {
            // Write failures are only printed; callers get no signal that logging failed.
            e.printStackTrace();
        }finally {
            if (fos != null) {
                try {
                    fos.close();
                }catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

}
