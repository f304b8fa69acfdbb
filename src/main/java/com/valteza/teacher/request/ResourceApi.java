/*
 * Client for resource, upload and common endpoints. JSON calls follow one pattern: the shared
 * "requestHeader" is added to the caller's object in place, the string is posted to a fixed path,
 * and the call is logged under the listener's class. downloadFile instead issues a plain GET on a
 * full URL with no header. uploadImage and uploadFile hand a file and its key to the static
 * ApiClient.uploadFile together with the token held in AppConfig. MyApplication.initData loads
 * that token from preferences at start-up, so uploads use whatever token was saved last.
 */
package com.valteza.teacher.request;

import com.valteza.teacher.base.ApiClient;
import com.valteza.teacher.base.ResultCallback;
import com.valteza.teacher.config.AppConfig;
import com.valteza.teacher.util.AppLogger;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class ResourceApi extends ApiClient {

    public void getStudentKnowledgeDetail(JSONObject json, ResultCallback listener, int requestCode)
            throws JSONException {
        // Overwrites any caller-supplied "requestHeader". The same step appears in each JSON
        // method below.
        json.put("requestHeader", buildCommonParams());
        String params = json.toString();
        this.post(params, "/V3/teacher/get_student_knowledge_proficiency_detail", listener, requestCode);
        AppLogger.getInstance().logInfo(listener.getClass(), "[/V3/teacher/get_student_knowledge_proficiency_detail:" + requestCode + "]" + json.toString());

    }

    public void getWrongbookCorrectingQuestions(JSONObject json, ResultCallback listener, int requestCode)
            throws JSONException {
        json.put("requestHeader", buildCommonParams());
        String params = json.toString();
        this.post(params, "/teacher/get_wrongbook_correcting_questions", listener, requestCode);
        AppLogger.getInstance().logInfo(listener.getClass(), "[/teacher/get_wrongbook_correcting_questions" + ":" + requestCode + "]" + json.toString());

    }

    public void getQrcodeClientNoCheck(JSONObject json, ResultCallback listener, int requestCode)
            throws JSONException {
        json.put("requestHeader", buildCommonParams());
        String params = json.toString();
        this.post(params, "/common/get_qrcode_client_nocheck", listener, requestCode);
        // This log line has only the path and body, with no request code, so log entries for
        // different codes look the same.
        AppLogger.getInstance().logInfo(listener.getClass(), "[/common/get_qrcode_client_nocheck]" + json.toString());

    }

    public void getQuestions(JSONObject json, ResultCallback listener, int requestCode)
            throws JSONException {
        json.put("requestHeader", buildCommonParams());
        String params = json.toString();
        this.post(params, "/tiku/get_questions", listener, requestCode);
        // Like getQrcodeClientNoCheck, the log for this path leaves out the request code.
        AppLogger.getInstance().logInfo(listener.getClass(), "[/tiku/get_questions]" + json.toString());

    }

    public void downloadFile(String fileUrl, ResultCallback listener, int requestCode) {
        // fileUrl is used as given. No header is attached and nothing is added to the URL, and the
        // reply goes to the listener under requestCode.
        this.get(fileUrl, listener, requestCode);
        AppLogger.getInstance().logInfo(listener.getClass(), "[downLoadFile" + ":" + requestCode + "]" + fileUrl);
    }

    public void uploadImage(String fileUrl, String fileName, ResultCallback listener, int requestCode) {
        // The path string is wrapped in a File without checking that it exists. The log records
        // only the upload name, not the local path.
        ApiClient.uploadFile(new File(fileUrl), fileName, AppConfig.getUploadToken(), listener, requestCode);
        AppLogger.getInstance().logInfo(listener.getClass(), "[uploadImage" + ":" + requestCode + "]" + fileName);
    }

    public void getCustomerTelephone(JSONObject json, ResultCallback listener, int requestCode)
            throws JSONException {
        json.put("requestHeader", buildCommonParams());
        String params = json.toString();
        this.post(params, "/common/get_customer_telephone", listener, requestCode);
        AppLogger.getInstance().logInfo(listener.getClass(), "[/common/get_customer_telephone:" + requestCode + "]" + json.toString());

    }

    public void getTeachingTask(JSONObject json, ResultCallback listener, int requestCode)
            throws JSONException {
        json.put("requestHeader", buildCommonParams());
        String params = json.toString();
        this.post(params, "/common/get_teaching_task", listener, requestCode);
        AppLogger.getInstance().logInfo(listener.getClass(), "[/common/get_teaching_task:" + requestCode + "]" + json.toString());

    }

    public void submitTeachingTask(JSONObject json, ResultCallback listener, int requestCode)
            throws JSONException {
        json.put("requestHeader", buildCommonParams());
        String params = json.toString();
        this.post(params, "/common/submit_teaching_task", listener, requestCode);
        AppLogger.getInstance().logInfo(listener.getClass(), "[/common/submit_teaching_task:" + requestCode + "]" + json.toString());
    }

    public void getUploadToken(JSONObject json, ResultCallback listener, int requestCode)
            throws JSONException {
        json.put("requestHeader", buildCommonParams());
        String params = json.toString();
        // Posts to the same path as TeacherApi.getUploadToken. This call does not store the reply
        // in AppConfig, so any token refresh is up to the listener.
        this.post(params, "/common/get_upload_token", listener, requestCode);
        AppLogger.getInstance().logInfo(listener.getClass(), "[/common/get_upload_token:" + requestCode + "]" + json.toString());

    }

    public void uploadFile(File file, String imgKey, ResultCallback listener, int requestCode) {
        // Same upload call as uploadImage, but it takes a File directly. The key given here is the
        // name that is logged.
        ApiClient.uploadFile(file, imgKey, AppConfig.getUploadToken(), listener, requestCode);
        AppLogger.getInstance().logInfo(listener.getClass(), "[uploadFile" + ":" + requestCode + "]" + imgKey);
    }

    public void setQuestionAudioComment(JSONObject json, ResultCallback listener, int requestCode) throws JSONException {
        json.put("requestHeader", buildCommonParams());
        String params = json.toString();
        this.post(params, "/teacher/set_question_audio_comment", listener, requestCode);
        AppLogger.getInstance().logInfo(listener.getClass(), "[/teacher/set_question_audio_comment:" + requestCode + "]" + json.toString());
    }

    /**
     * 日志上传
     */
    public void submitLog(JSONObject json, ResultCallback listener, int requestCode) throws JSONException{
        // The log line includes the full body that was posted, so whatever the caller put in the
        // log payload is also written to the local log.
        json.put("requestHeader", buildCommonParams());
        String params = json.toString();
        this.post(params, "/common/submit_log", listener, requestCode);
        AppLogger.getInstance().logInfo(listener.getClass(), "[/common/submit_log:" + requestCode + "]" + json.toString());
    }
}
