/*
 * Client for the class-related teacher endpoints. Each method adds the shared "requestHeader" from
 * buildCommonParams to the caller's JSON, changing that object in place. It then posts the
 * serialized body to a fixed path with the listener and request code, and logs the path, code and
 * body under the listener's class. Results arrive through the ResultCallback, and the request code
 * lets one listener tell replies apart.
 */
package com.valteza.teacher.request;

import com.valteza.teacher.base.ApiClient;
import com.valteza.teacher.base.ResultCallback;
import com.valteza.teacher.util.AppLogger;

import org.json.JSONException;
import org.json.JSONObject;

public class ClassApi extends ApiClient {

    public void getClasses(JSONObject json, ResultCallback listener, int requestCode)
            throws JSONException {
        // Overwrites any "requestHeader" the caller put in, so a reused JSON object always carries
        // fresh common parameters.
        json.put("requestHeader", buildCommonParams());
        String params = json.toString();
        this.post(params, "/V3/teacher/get_classes", listener, requestCode);
        // The listener must be non-null because its class tags the log line. The JSON is
        // serialized again here, giving the same text that was posted.
        AppLogger.getInstance().logInfo(listener.getClass(), "[/V3/teacher/get_classes"
                + ":" + requestCode + "]" + json.toString());
    }

    public void joinClass(JSONObject json, ResultCallback listener, int requestCode)
            throws JSONException {
        json.put("requestHeader", buildCommonParams());
        String params = json.toString();
        this.post(params, "/V3/teacher/join_class", listener, requestCode);
        AppLogger.getInstance().logInfo(listener.getClass(), "[/V3/teacher/join_class"
                + ":" + requestCode + "]" + json.toString());
    }

    public void leaveClass(JSONObject json, ResultCallback listener, int requestCode)
            throws JSONException {
        json.put("requestHeader", buildCommonParams());
        String params = json.toString();
        this.post(params, "/V3/teacher/leave_class", listener, requestCode);
        AppLogger.getInstance().logInfo(listener.getClass(), "[/V3/teacher/leave_class"
                + ":" + requestCode + "]" + json.toString());
    }

    public void renameStudent(JSONObject json, ResultCallback listener, int requestCode)
            throws JSONException {
        json.put("requestHeader", buildCommonParams());
        String params = json.toString();
        this.post(params, "/V3/teacher/rename_student_name", listener, requestCode);
        AppLogger.getInstance().logInfo(listener.getClass(), "[/V3/teacher/rename_student_name"
                + ":" + requestCode + "]" + json.toString());
    }
}
