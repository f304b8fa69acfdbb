/*
 * Static app configuration: number formats, validation patterns, shared session flags, per-app
 * storage directories and the URLs derived from the server. Every URL is built from getVdrUrl,
 * which reads the teacher.server property on each call, so setting that property at runtime
 * changes later results. The upload zone, the HTTPS choice and the fallback file base all follow
 * from that base. The directory constants are resolved once, when the class is first loaded,
 * through MyApplication.getInstance(), so the application instance must be available before any
 * member here is touched.
 */
package com.valteza.teacher.config;

import android.content.Context;

import com.qiniu.android.common.FixedZone;
import com.qiniu.android.storage.Configuration;
import com.valteza.teacher.MyApplication;
import com.valteza.teacher.R;
import com.valteza.teacher.util.AppPreferences;

import java.io.File;
import java.net.URI;
import java.text.DecimalFormat;

/**
 * 描述：app配置(服务地址、文件目录、格式、校验规则)
 * The server base address is the Java system property teacher.server when set, else the
 * server_url resource. Request paths start with "/", so the base is kept without a trailing one.
 */
public class AppConfig {

    /**
     * These use DecimalFormat's default half-even rounding: INTEGER_FORMAT turns 2.5 into 2,
     * ONE_DECIMAL_FORMAT turns 2.25 into 2.2, and TWO_DECIMAL_FORMAT pads 1.5 to 1.50.
     */
    public static final DecimalFormat INTEGER_FORMAT = new DecimalFormat("0");
    public static final DecimalFormat ONE_DECIMAL_FORMAT = new DecimalFormat("0.0");
    public static final DecimalFormat TWO_DECIMAL_FORMAT = new DecimalFormat("0.00");

    //客服电话,由get_customer_telephone返回
    public static String SUPPORT_PHONE = "";

    /**
     * The phone pattern needs exactly 11 digits: a leading 1, then a digit from 3 to 9, then nine
     * more. CODE_REGEX accepts 4 to 6 digits only.
     */
    public static final String PHONE_REGEX = "^1[3-9]\\d{9}$";
    public static final String CODE_REGEX = "^\\d{4,6}$";
    public static final String EMAIL_REGEX = "^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$";

    //登录token
    public static String extraInfo = "";
    //学校是否已付费(check_school_pay 的结果),付费服务以此为准
    public static boolean initialized = false;
    //是否写日志文件
    public static boolean enableLog = true;

    /**
     * Each directory is a named subfolder of the external app files folder, or of the internal
     * cache when that folder is unavailable; the paths are only computed here, not created.
     */
    public static final String RECORD_DIR = appDir("record");
    public static final String RECORD_PATH = RECORD_DIR;
    public static final String VERSION_DIR = appDir("version");
    public static final String LOG_DIR = appDir("log");
    public static final String UPLOAD_IMAGE_DIR = appDir("upload");
    public static final String IMAGE_PATH = appDir("image");
    public static final String cacheDir = IMAGE_PATH;
    public static final String SCREENSHOT_DIR = appDir("screenshot");

    //七牛上传配置,上传地址与服务同一主机(在首次上传时读取)
    public static Configuration uploadConfig() {
        // The zone uses the host, and the port if any, of the server base. HTTPS stays on unless
        // the scheme is http in any letter case, so a base with no scheme also uses HTTPS.
        return new Configuration.Builder()
                .zone(new FixedZone(new String[]{uploadHost()}))
                .useHttps(!"http".equalsIgnoreCase(URI.create(getVdrUrl()).getScheme()))
                .build();
    }

    /**
     * Cache of the stored file base; null means it has not been read from preferences yet.
     */
    private static String imgBasePath;
    private static String uploadToken = "";

    private static String appDir(String name) {
        Context context = MyApplication.getInstance();
        File root = context.getExternalFilesDir(null);
        // getExternalFilesDir returns null when external storage is not available, so the internal
        // cache is used instead.
        if (root == null) {
            root = context.getCacheDir();
        }
        return new File(root, name).getAbsolutePath();
    }

    private static String uploadHost() {
        URI uri = URI.create(getVdrUrl());
        // getPort is -1 when the base names no port, which gives the host alone; a base on port
        // 8080 gives host:8080.
        return uri.getPort() > 0 ? uri.getHost() + ":" + uri.getPort() : uri.getHost();
    }

    /**
     * 0 为测试环境，2 为生产环境
     */
    public static int getServerType() {
        return AppPreferences.getInstance().getEnvironment();
    }

    public static String getVdrUrl() {
        String url = System.getProperty("teacher.server");
        if (url == null || url.length() == 0) {
            url = MyApplication.getInstance().getString(R.string.server_url);
        }
        // Only one trailing slash is removed, so a base ending in /api/ becomes /api and appending
        // /page/... yields a single slash.
        return url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
    }

    /**
     * 上传文件的访问地址: get_upload_token返回的uploadurlRoot(保存在AppPreferences),未取得时为本服务的files/
     */
    public static String getImgBasePath() {
        if (imgBasePath == null) {
            imgBasePath = AppPreferences.getInstance().getImgBasePath();
        }
        // An empty stored value falls back to the server itself, and because getVdrUrl has no
        // trailing slash the result is base + /files/.
        return imgBasePath.length() > 0 ? imgBasePath : getVdrUrl() + "/files/";
    }

    public static void setImgBasePath(String path) {
        // This replaces the cached value; passing null makes the next getImgBasePath read the
        // preference again.
        imgBasePath = path;
    }

    public static String getUploadUrl() {
        return getImgBasePath();
    }

    public static String getFileServerUrl() {
        return getImgBasePath();
    }

    public static String getUploadToken() {
        return uploadToken;
    }

    public static void setUploadToken(String token) {
        uploadToken = token;
    }

    //"$"替换为班级号
    public static String getGroupInviteUrl() {
        return getVdrUrl() + "/page/group_invite?classCode=$";
    }

    public static String getInviteShareUrl() {
        return getVdrUrl() + "/page/invite_share?classCode=$";
    }

    //格式串,参数为班级号
    public static String getInviteCardUrl() {
        // This one uses %s for String.format, unlike the $ placeholder of the other invite URLs.
        return getVdrUrl() + "/page/invite_card?classCode=%s";
    }

    //"$"替换为班级ID
    public static String getVipRightsUrl() {
        return getVdrUrl() + "/page/vip_rights?classID=$";
    }

    public static String getProductUrl() {
        return getVdrUrl() + "/page/product";
    }

    public static String getParentNoticeUrl() {
        return getVdrUrl() + "/page/parent_notice";
    }

    public static String getAdvertisementUrl() {
        return getVdrUrl() + "/page/advertisement";
    }

    public static String getSubmitRateUrl() {
        return getVdrUrl() + "/page/submit_rate";
    }
}
