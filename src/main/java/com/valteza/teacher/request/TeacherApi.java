/*
 * Client for teacher account, profile, school and version endpoints. Most methods take the
 * caller's JSON, add the shared "requestHeader" in place and post it to a fixed path. getData,
 * getSchoolCityList, getRegionSchoolList, getUseOfSkills and trustedLogin build their own bodies
 * instead. Every sending method logs the path, request code and body under the listener's class,
 * so a null listener fails there. Replies come back through the ResultCallback, matched by
 * requestCode. Several paths are shared with ClassApi and ResourceApi, and the bodies and logs are
 * identical whichever class is used. reserved sends nothing.
 */
package com.valteza.teacher.request;

import com.valteza.teacher.base.ApiClient;
import com.valteza.teacher.base.ResultCallback;
import com.valteza.teacher.util.AppLogger;

import org.json.JSONException;
import org.json.JSONObject;

public class TeacherApi extends ApiClient {

    public void applyTeacher(JSONObject json, ResultCallback listener, int requestCode)
            throws JSONException {
        // Adds the header to the caller's object, replacing any earlier "requestHeader". Every
        // caller-JSON method below does the same.
        json.put("requestHeader", buildCommonParams());
        String params = json.toString();
        this.post(params, "/V3/teacher/teacher_apply", listener, requestCode);
        AppLogger.getInstance().logInfo(listener.getClass(), "[/V3/teacher/teacher_apply"
                + ":" + requestCode + "]" + json.toString());
    }

    public void register(JSONObject json, ResultCallback listener, int requestCode)
            throws JSONException {
        json.put("requestHeader", buildCommonParams());
        String params = json.toString();
        // One of two paths here under /user/ rather than /V3/teacher/. The body is still only what
        // the caller supplied plus the header.
        this.post(params, "/user/register", listener, requestCode);
        AppLogger.getInstance().logInfo(listener.getClass(), "[/user/register"
                + ":" + requestCode + "]" + json.toString());
    }

    public void teacherLogin(JSONObject json, ResultCallback listener, int requestCode)
            throws JSONException {
        json.put("requestHeader", buildCommonParams());
        String params = json.toString();
        // The caller's JSON is logged in full after the post. The log therefore holds exactly the
        // login fields the caller put in.
        this.post(params, "/V3/teacher/teacher_login", listener, requestCode);
        AppLogger.getInstance().logInfo(listener.getClass(), "[/V3/teacher/teacher_login"
                + ":" + requestCode + "]" + json.toString());
    }

    public void loginFinished(JSONObject json, ResultCallback listener, int requestCode)
            throws JSONException {
        json.put("requestHeader", buildCommonParams());
        String params = json.toString();
        // Posts whatever fields the caller supplies to the login_finished path. Nothing is checked
        // here, so the caller decides when this follows teacherLogin.
        this.post(params, "/V3/teacher/login_finished", listener, requestCode);
        AppLogger.getInstance().logInfo(listener.getClass(), "[/V3/teacher/login_finished"
                + ":" + requestCode + "]" + json.toString());
    }

    public void teacherLoginWithVerifyCode(JSONObject json, ResultCallback listener, int requestCode)
            throws JSONException {
        json.put("requestHeader", buildCommonParams());
        String params = json.toString();
        this.post(params, "/V3/teacher/teacher_login_with_verifycode", listener, requestCode);
        AppLogger.getInstance().logInfo(listener.getClass(), "[/V3/teacher/teacher_login_with_verifycode"
                + ":" + requestCode + "]" + json.toString());
    }

    public void changePassword(JSONObject json, ResultCallback listener, int requestCode)
            throws JSONException {
        json.put("requestHeader", buildCommonParams());
        String params = json.toString();
        this.post(params, "/V3/teacher/teacher_change_password", listener, requestCode);
        AppLogger.getInstance().logInfo(listener.getClass(), "[/V3/teacher/teacher_change_password"
                + ":" + requestCode + "]" + json.toString());

    }

    /**
     * Builds its own body from an "info" key holding an empty string plus the header. Callers
     * cannot add fields.
     */
    public void getData(ResultCallback listener, int requestCode) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("info", "");
        json.put("requestHeader", buildCommonParams());
        String params = json.toString();
        this.post(params, "/common/get_data", listener, requestCode);
        AppLogger.getInstance().logInfo(listener.getClass(), "[/common/get_data"
                + ":" + requestCode + "]" + json.toString());
    }

    public void updateProfile(JSONObject json, ResultCallback listener, int requestCode) throws JSONException {
        json.put("requestHeader", buildCommonParams());
        String params = json.toString();
        // Sends the caller's profile fields as they are. No field is checked or required here.
        this.post(params, "/V3/teacher/update_profile", listener, requestCode);
        AppLogger.getInstance().logInfo(listener.getClass(), "[/V3/teacher/update_profile"
                + ":" + requestCode + "]" + json.toString());
    }

    public void checkSchoolPay(JSONObject json, ResultCallback listener, int requestCode)
            throws JSONException {
        json.put("requestHeader", buildCommonParams());
        String params = json.toString();
        // A /common/ path. The body is the caller's JSON plus the header, as with the V3 calls.
        this.post(params, "/common/check_school_pay", listener, requestCode);
        AppLogger.getInstance().logInfo(listener.getClass(), "[/common/check_school_pay"
                + ":" + requestCode + "]" + json.toString());
    }

    public void sendVerifyCode(JSONObject json, ResultCallback listener, int requestCode)
            throws JSONException {
        json.put("requestHeader", buildCommonParams());
        String params = json.toString();
        // Posts to the /user/ path. The phone or other target field must already be in the
        // caller's JSON, because nothing is added here except the header.
        this.post(params, "/user/send_verifycode", listener, requestCode);
        AppLogger.getInstance().logInfo(listener.getClass(), "[/user/send_verifycode"
                + ":" + requestCode + "]" + json.toString());
    }

    public void checkVersion(JSONObject json, ResultCallback listener, int requestCode)
            throws JSONException {
        // Sets appOS to 2 before adding the header. This overwrites any appOS value the caller put
        // in.
        json.put("appOS", 2);
        json.put("requestHeader", buildCommonParams());
        String params = json.toString();
        this.post(params, "/common/check_version", listener, requestCode);
        AppLogger.getInstance().logInfo(listener.getClass(), "[/common/check_version"
                + ":" + requestCode + "]" + json.toString());
    }

    public void getClasses(JSONObject json, ResultCallback listener, int requestCode)
            throws JSONException {
        json.put("requestHeader", buildCommonParams());
        String params = json.toString();
        // Same path and body as ClassApi.getClasses, so either client gives the same request and
        // log.
        this.post(params, "/V3/teacher/get_classes", listener, requestCode);
        AppLogger.getInstance().logInfo(listener.getClass(), "[/V3/teacher/get_classes"
                + ":" + requestCode + "]" + json.toString());
    }

    public void getClassesOfSchool(JSONObject json, ResultCallback listener, int requestCode) throws JSONException {
        json.put("requestHeader", buildCommonParams());
        String params = json.toString();
        // Differs from getClasses only in its path. The school filter, if any, must come from the
        // caller.
        this.post(params, "/V3/teacher/get_classes_of_school", listener, requestCode);
        AppLogger.getInstance().logInfo(listener.getClass(), "[/V3/teacher/get_classes_of_school"
                + ":" + requestCode + "]" + json.toString());
    }


    public void getSchoolCityList(ResultCallback listener, int requestCode)
            throws JSONException {
        // The body is only the header. Nothing from the caller is sent.
        JSONObject json = new JSONObject();
        json.put("requestHeader", buildCommonParams());
        String params = json.toString();
        this.post(params, "/common/get_school_cityList", listener, requestCode);
        AppLogger.getInstance().logInfo(listener.getClass(), "[/common/get_school_cityList:"
                + requestCode
                + "]" + json.toString());
    }

    /**
     * Note the parameter order: listener, then the region id, then requestCode. The id is sent as
     * "regionID" alongside the header.
     */
    public void getRegionSchoolList(ResultCallback listener, int id, int requestCode)
            throws JSONException {
        JSONObject json = new JSONObject();
        json.put("requestHeader", buildCommonParams());
        json.put("regionID", id);
        String params = json.toString();
        this.post(params, "/teacher/get_region_schoolList", listener, requestCode);
        AppLogger.getInstance().logInfo(listener.getClass(), "[/teacher/get_region_schoolList:"
                + requestCode + "]" + json.toString());
    }

    public void getUploadToken(JSONObject json, ResultCallback listener, int requestCode)
            throws JSONException {
        json.put("requestHeader", buildCommonParams());
        String params = json.toString();
        // Same path as ResourceApi.getUploadToken. Storing the returned token is left to the
        // listener.
        this.post(params, "/common/get_upload_token", listener, requestCode);
        AppLogger.getInstance().logInfo(listener.getClass(), "[/common/get_upload_token:"
                + requestCode
                + "]" + json.toString());
    }

    public void getProfile(JSONObject json, ResultCallback listener, int requestCode)
            throws JSONException {
        json.put("requestHeader", buildCommonParams());
        String params = json.toString();
        // Body is the caller's JSON plus the header. The reply reaches the listener under
        // requestCode.
        this.post(params, "/V3/teacher/get_profile", listener, requestCode);
        AppLogger.getInstance().logInfo(listener.getClass(), "[/V3/teacher/get_profile"
                + ":" + requestCode + "]" + json.toString());

    }

    public void getCustomerTelephone(JSONObject json, ResultCallback listener, int requestCode)
            throws JSONException {
        json.put("requestHeader", buildCommonParams());
        String params = json.toString();
        // Same path as ResourceApi.getCustomerTelephone. Both build the same body and the same log
        // line.
        this.post(params, "/common/get_customer_telephone", listener, requestCode);
        AppLogger.getInstance().logInfo(listener.getClass(), "[/common/get_customer_telephone:" + requestCode + "]" + json.toString());

    }


    public void getUseOfSkills(ResultCallback listener, int requestCode) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("requestHeader", buildCommonParams());
        String params = json.toString();
        // Takes no caller JSON. The body is a fresh object holding only the header.
        this.post(params, "/teacher/get_use_of_skills", listener, requestCode);
        AppLogger.getInstance().logInfo(listener.getClass(), "[/teacher/get_use_of_skills:" + requestCode + "]" + json.toString());

    }

    public void trustedLogin(String mobile, ResultCallback listener, int requestCode) throws JSONException {
        // Body holds "mobile" and the header only, and the whole body, mobile included, is written
        // to the log.
        JSONObject param = new JSONObject();
        param.put("mobile", mobile);
        param.put("requestHeader", buildCommonParams());
        String params = param.toString();
        this.post(params, "/V3/teacher/teacher_login_trusted", listener, requestCode);
        AppLogger.getInstance().logInfo(listener.getClass(), "[/V3/teacher/teacher_login_trusted"
                + ":" + requestCode + "]" + param.toString());
    }

    public void addTeacherShare(JSONObject json, ResultCallback listener, int requestCode)
            throws JSONException {
        json.put("requestHeader", buildCommonParams());
        String params = json.toString();
        // Posts the caller's share fields plus the header to the V3 path.
        this.post(params, "/V3/teacher/add_teacher_share", listener, requestCode);
        AppLogger.getInstance().logInfo(listener.getClass(), "[/V3/teacher/add_teacher_share"
                + ":" + requestCode + "]" + json.toString());
    }

    /**
     * 保留接口
     */
    public void reserved(JSONObject json, ResultCallback listener, int requestCode)
            throws JSONException {

    }
}
