/*
 * Sends requests to the server and uploads files, delivering every result through ResultCallback.
 * post appends the service code to AppConfig.getVdrUrl(), encrypts the body with a fresh
 * 8-character key from createSecretKey, and sends "002" + key + ciphertext. Replies starting with
 * "002" are decrypted with the key found in characters 3–10, replies starting with "001" with the
 * default key, and any other reply is passed on unchanged. OkHttp runs enqueue callbacks on
 * background threads, so ResultCallback implementations must move to the UI thread themselves.
 */
package com.valteza.teacher.base;

import android.os.Build;
import android.util.Log;

import com.valteza.teacher.MyApplication;
import com.valteza.teacher.config.AppConfig;
import com.valteza.teacher.entity.UploadCallbackEntity;
import com.valteza.teacher.util.AppLogger;
import com.valteza.teacher.util.AppUpdater2;
import com.valteza.teacher.util.EncryptUtil;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述：网络访问客户端
 */
public class ApiClient {
    /**
     * Created lazily on the first uploadFile call from AppConfig.uploadConfig(), then shared by
     * all later uploads.
     */
    private static UploadManager uploadManager;
    private static OkHttpClient httpClient;
    /**
     * Content type given to the encrypted post body, even though the body text starts with "002"
     * and is not plain JSON.
     */
    public static final MediaType jsonMediaType = MediaType.parse("application/json; charset=utf-8");
    public static final MediaType pngMediaType = MediaType.parse("image/png");

    //初始化服务连接客户端
    static {
        // Built once when the class loads, with connect, read and write timeouts of 1500 seconds
        // each. The null checks in get and post replace it with a default client only if it is
        // ever null.
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(1500L, TimeUnit.SECONDS)
                .readTimeout(1500L, TimeUnit.SECONDS)
                .writeTimeout(1500L, TimeUnit.SECONDS);
        httpClient = builder.build();
    }

    /**
     * 构建完整的服务地址
     *
     * @param url 服务代号
     * @return 完整服务地址
     */
    private String buildUrl(String url) {
        // Plain concatenation with no separator added, so the service code must include any slash
        // it needs.
        StringBuffer sb = new StringBuffer();
        sb.append(AppConfig.getVdrUrl()).append(url);
        return sb.toString();
    }

    /**
     * 根据当前时间生成8位密钥
     */
    public static String createSecretKey() {
        // The current millis string is encrypted using itself as the key, and the last 8
        // characters are kept. A 24-character result yields characters 16–23; a 6-character result
        // gets "00" appended. If encryption throws, the fixed fallback key is returned instead.
        String key = String.valueOf(System.currentTimeMillis());
        String t = "Default1";
        try {
            String k = EncryptUtil.encrypt(key, key);
            if (k.length() > 8) {
                t = k.substring(k.length() - 8, k.length());
            } else {
                t = k;
                for (int i = 0; i < 8 - k.length(); i++) {
                    t += "0";
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return t;
    }

    /**
     * 将请求加入请求列队
     *
     * @param request 请求
     * @param back    回调
     */
    private void enqueueRequest(Request request, Callback back) {
        // Returns right away; back is called later on an OkHttp worker thread.
        Call c = httpClient.newCall(request);
        c.enqueue(back);
    }

    /**
     * 七牛上传文件
     */
    protected static void uploadFile(final File file, String fileName, String upLoadKey,
                                     final ResultCallback callback, final int requestType) {
        if (uploadManager == null) {
            uploadManager = new UploadManager(AppConfig.uploadConfig());
        }
        // Success passes (requestType, fileName, file). Failure passes (requestType, "error",
        // UploadCallbackEntity), carrying the status code and the response body, or the
        // ResponseInfo text if there is no body. Receivers tell the two apart by the second
        // argument.
        uploadManager.put(file, fileName, upLoadKey,
                new UpCompletionHandler() {
                    @Override
                    public void complete(String fileName, ResponseInfo info, JSONObject response) {
                        Log.e("DBC", "response--" + info);
                        Log.e("DBC", "response1--" + response);
                        if (null != callback) {
                            if (info.isOK()) {
                                callback.resultBack(requestType, fileName, file);
                            } else {
                                UploadCallbackEntity resultData = new UploadCallbackEntity();
                                resultData.setSuccess(false);
                                resultData.setFileName(fileName);
                                resultData.setFilePath(file.getAbsolutePath());
                                resultData.setStateCode(info.statusCode);
                                if (response != null) {
                                    resultData.setError(response.toString());
                                } else {
                                    resultData.setError(info.toString());
                                }
                                callback.resultBack(requestType, "error", resultData);
                            }
                            // The trace is written for both outcomes. When callback is null the
                            // upload still runs, but nothing is reported.
                            AppLogger.getInstance().logTrace(callback.getClass(), "[uploadResult]" + fileName);
                        }
                    }
                }, null);
    }

    /**
     * 封装GET请求
     *
     * @param url         服务代号
     * @param back        监听回调
     * @param requestType 请求类型
     */
    protected void get(String url, final ResultCallback back, final int requestType) {
        if (httpClient == null) {
            httpClient = new OkHttpClient();
        }
        // url is used as given, not passed through buildUrl, and nothing is encrypted. On failure
        // back receives a null response; on success it receives the raw Response, whose body it
        // must read itself.
        Request request = new Request.Builder()
                .url(url)
                .build();

        enqueueRequest(request, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (null != back) {
                    back.resultBack(requestType, null);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (null != back) {
                    back.resultBack(requestType, response);
                }
            }
        });
    }

    /**
     * 封装POST请求
     *
     * @param para        请求参数
     * @param url         服务代号
     * @param back        监听回调
     * @param requestType 请求类型
     */
    protected void post(String para, String url, final ResultCallback back, final int requestType) {
        if (httpClient == null) {
            httpClient = new OkHttpClient();
        }
        Log.e("DBC", "request-->" + buildUrl(url) + "--data--" + requestType);
        String key = createSecretKey();
        // Layout: "002", then the 8-character key, then the ciphertext. The response parser below
        // uses the same offsets.
        String encodeString = "002" + key + encrypt(para, key);
        RequestBody body = RequestBody.create(jsonMediaType, encodeString);

        Request request = new Request.Builder()
                .url(buildUrl(url))
                .post(body)
                .build();
        enqueueRequest(request, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // On a network failure back is never called; the error is only logged under the
                // callback's class name.
                e.printStackTrace();
                if (back != null) {
                    AppLogger.getInstance().logError(back.getClass(), "[Result:" + requestType + "]" + e.toString());
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (null != back) {
                    // The body can be read only once. For "002ABCDEFGH…", the key is "ABCDEFGH"
                    // (substring 3–11) and the ciphertext starts at index 11. For "001", those 8
                    // characters are skipped, and a failed decryption turns the data into "".
                    String dataString = response.body().string();
                    Log.e("DBC", "请求完成---" + requestType + "-" + dataString);
                    if (dataString.startsWith("002")) {
                        dataString = decrypt(dataString.substring(11, dataString.length()),dataString.substring(3,11));
                    } else if (dataString.startsWith("001")) {
                        dataString = decryptDefaultKey(dataString.substring(11, dataString.length()));
                    }
                    Log.e("DBC", "解析数据---" + requestType + "-" + dataString);
                    back.resultBack(requestType, dataString);
                    AppLogger.getInstance().logTrace(back.getClass(), "[Result:" + requestType + "]" + dataString);
                }
            }
        });
    }

    /**
     * 使用默认密钥解密，失败返回空字符串
     */
    public String decryptDefaultKey(String srcString) {
        String t = "";
        try {
            // Any exception is swallowed, so callers get "" and cannot tell it apart from an empty
            // plaintext.
            t = EncryptUtil.decryptWithDefaultKey(srcString);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return t;
    }

    /**
     * 使用指定密钥解密，失败返回空字符串
     */
    public String decrypt(String srcString, String secreKey) {
        String t = "";
        try {
            // Like decryptDefaultKey, a failure returns "" and the exception is only printed.
            t = EncryptUtil.decrypt(srcString, secreKey);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return t;
    }

    /**
     * 使用指定密钥加密
     */
    public String encrypt(String srcString, String secreKey) {
        try {
            String e = EncryptUtil.encrypt(srcString, secreKey);
            return e;
        } catch (Exception e) {
            e.printStackTrace();
            // On failure this fixed marker text is returned in place of ciphertext, and post will
            // send it as the body.
            return "DES encode faild";
        }
    }

    /**
     * 生成基础请求参数
     */
    protected JSONObject buildCommonParams() throws JSONException {
        JSONObject params = new JSONObject();
        // ID is the current teacher's ID, or -1 when no one is logged in. token is
        // AppConfig.extraInfo as set by saveLogin, and it is empty after logout.
        if (MyApplication.getInstance().getTeacherUser() != null) {
            params.put("ID", MyApplication.getInstance().getTeacherUser().getTeacherID());
        } else {
            params.put("ID", -1);
        }
        params.put("client", "AndroidTeacher");
        params.put("token", AppConfig.extraInfo);
        // udid joins the serial, OS release and model with ";".
        params.put("udid", Build.SERIAL + ";" + Build.VERSION.RELEASE + ";" + Build.MODEL);
        final String appVersion = AppUpdater2.getVersionName(MyApplication.getInstance());
        params.put("version", appVersion);
        return params;
    }
}
