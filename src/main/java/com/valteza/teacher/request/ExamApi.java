/*
 * Wraps three exam-related posts in one pattern: add the common header to the caller's JSONObject
 * under "requestHeader", post the object's text to a fixed path, then log the path, requestCode
 * and body. Responses are delivered through the ResultCallback passed to post.
 */
package com.valteza.teacher.request;

import com.valteza.teacher.base.ApiClient;
import com.valteza.teacher.base.ResultCallback;
import com.valteza.teacher.util.AppLogger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 考试接口
 */
public class ExamApi extends ApiClient {

    /**
     * 近期考试情况
     */
    public void getRecentExamDetail(JSONObject jsonObject, ResultCallback callback, int
            requestCode) throws JSONException {
        // The header is added first, so the posted body and the logged body are the same text.
        jsonObject.put("requestHeader", buildCommonParams());
        post(jsonObject.toString(), "/teacher/get_recent_exam_detail", callback, requestCode);
        AppLogger.getInstance().logInfo(callback.getClass(), "[/teacher/get_recent_exam_detail:"
                + requestCode + "]" + jsonObject.toString());

    }

    /**
     * 获取近期考试列表
     */
    public void getRecentExams(JSONObject jsonObject, ResultCallback callback, int
            requestCode) throws JSONException {
        jsonObject.put("requestHeader", buildCommonParams());
        post(jsonObject.toString(), "/teacher/get_recent_exams", callback, requestCode);
        AppLogger.getInstance().logInfo(callback.getClass(), "[/teacher/get_recent_exams:" +
                requestCode + "]" + jsonObject.toString());

    }

    /**
     * 获取所有班级号(V3版本)
     */
    public void getClasses(JSONObject jsonObject, ResultCallback callback, int
            requestCode) throws JSONException {
        jsonObject.put("requestHeader", buildCommonParams());
        // Uses the same /V3/teacher/get_classes path as HomeworkApi.getTeacherClasses, so either
        // class can fetch the class list.
        post(jsonObject.toString(), "/V3/teacher/get_classes", callback, requestCode);
        AppLogger.getInstance().logInfo(callback.getClass(), "[/V3/teacher/get_classes:" +
                requestCode + "]" + jsonObject.toString());

    }

}
