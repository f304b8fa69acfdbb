/*
 * Sends message-related server calls directly through ApiClient. Each call adds the common header
 * to the caller's JSON under requestHeader and posts it to a fixed path. Every call except
 * pushHomeworkMessage then logs the path, the what code and the body through AppLogger under the
 * callback's class. pushHomeworkMessage takes no callback at all.
 */
package com.valteza.teacher.request;

import com.valteza.teacher.base.ApiClient;
import com.valteza.teacher.base.ResultCallback;
import com.valteza.teacher.util.AppLogger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能描述：消息请求
 */
public class MessageRequests extends ApiClient {
    public MessageRequests(){}

    /**
     * 删除消息
     * @param json
     * @param callback
     * @param what
     * @throws JSONException
     */
    public void deleteCommonMessage(JSONObject json,  ResultCallback callback,int what) throws JSONException {
        json.put("requestHeader", buildCommonParams());
        // The path is spelled delete_commom_message, as is read_commom_message below, and the log
        // string uses the same spelling.
        post(json.toString(), "/message/delete_commom_message", callback, what);
        AppLogger.getInstance().logInfo(callback.getClass(), "[/message/delete_commom_message:" + what + "]" + json.toString());
    }

    /**
     * 导出周报
     * @param json
     * @param callback
     * @param what
     * @throws JSONException
     */
    public void exportWeekReport(JSONObject json, ResultCallback callback,int what) throws JSONException {
        json.put("requestHeader", buildCommonParams());
        // Posted to a /common/ path, although it sits among the message calls.
        post(json.toString(), "/common/export_week_report", callback, what);
        AppLogger.getInstance().logInfo(callback.getClass(), "[/common/export_week_report:" + what + "]" + json.toString());
    }

    /**
     * 获取消息列表
     * @param json
     * @param callback
     * @param what
     * @throws JSONException
     */
    public void getMessageList(JSONObject json, ResultCallback callback,int what) throws JSONException {
        json.put("requestHeader", buildCommonParams());
        post(json.toString(), "/message/get_message_list", callback, what);
        AppLogger.getInstance().logInfo(callback.getClass(), "[/message/get_message_list:" + what + "]" + json.toString());
    }

    /**
     * 获取周报消息
     * @param json
     * @param callback
     * @param what
     * @throws JSONException
     */
    public void getWeeklyMessage(JSONObject json, ResultCallback callback,int what) throws JSONException {
        json.put("requestHeader", buildCommonParams());
        post(json.toString(), "/message/get_weekly_message", callback, what);
        AppLogger.getInstance().logInfo(callback.getClass(), "[/message/get_weekly_message:" + what + "]" + json.toString());
    }

    /**
     * 推送作业消息
     * @param json
     * @throws JSONException
     */
    public void pushHomeworkMessage(JSONObject json) throws JSONException {
        json.put("requestHeader", buildCommonParams());
        // Sent with a null callback, a fixed what of -100 and no log entry, so the caller receives
        // no reply and the request leaves no AppLogger record.
        post(json.toString(), "/message/push_homework_message", null, -100);
    }

    /**
     * 推送消息
     * @param json
     * @param callback
     * @param what
     * @throws JSONException
     */
    public void pushCommonMessage(JSONObject json, ResultCallback callback,int what) throws JSONException {
        json.put("requestHeader", buildCommonParams());
        post(json.toString(), "/message/push_common_message", callback, what);
        // callback must be non-null here, since its class tags the log entry.
        AppLogger.getInstance().logInfo(callback.getClass(), "[/message/push_common_message:" + what + "]" + json.toString());
    }

    /**
     * 读取消息
     * @param json
     * @param callback
     * @param what
     * @throws JSONException
     */
    public void readCommonMessage(JSONObject json,  ResultCallback callback,int what) throws JSONException {
        json.put("requestHeader", buildCommonParams());
        post(json.toString(), "/message/read_commom_message", callback, what);
        AppLogger.getInstance().logInfo(callback.getClass(), "[/message/read_commom_message:" + what + "]" + json.toString());
    }
}
