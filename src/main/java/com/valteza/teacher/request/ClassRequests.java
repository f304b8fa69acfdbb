/*
 * Sends class-related server calls. Each JSON method writes buildCommonParams into the caller's
 * object under requestHeader and posts the serialized object to a fixed endpoint path through
 * post. It then logs the path, the caller's what code and the full body with AppLogger, tagged
 * with the callback's class. The what value is passed through unchanged, so one callback can tell
 * its replies apart. Image uploads wrap a path in a File and hand it to uploadFile with an object
 * name and key; uploadImageQuiet differs only by writing no log entry.
 */
package com.valteza.teacher.request;

import com.valteza.teacher.base.ApiClient;
import com.valteza.teacher.base.ResultCallback;
import com.valteza.teacher.util.AppLogger;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能描述：班级请求
 */
public class ClassRequests extends ClassApi {

    /**
     * Declares no fields of its own.
     */
    public ClassRequests() {
    }

    /**
     * 添加班级学生
     * @param json
     * @param callback 回调接口
     * @param what 标识
     */
    public void addClassStudent(JSONObject json, ResultCallback callback, int what) throws JSONException {
        // Changes the caller's object: an existing requestHeader key is replaced, so reusing the
        // same object for another call rebuilds the header. put can throw JSONException, which
        // propagates to the caller.
        json.put("requestHeader", buildCommonParams());
        // This path carries the /V3/ prefix while add_class and several others do not; each method
        // keeps its own exact path.
        post(json.toString(), "/V3/teacher/add_class_student", callback, what);
        // callback must be non-null because its class tags the log entry. The entry is written
        // after post returns and includes the header fields. Example: what 3 logs
        // [/V3/teacher/add_class_student:3] followed by the JSON.
        AppLogger.getInstance().logInfo(callback.getClass(), "[/V3/teacher/add_class_student:" + what + "]" + json.toString());
    }

    /**
     * 添加班级
     * @param json
     * @param callback
     * @param what
     * @throws JSONException
     */
    public void addClass(JSONObject json, ResultCallback callback, int what) throws JSONException {
        json.put("requestHeader", buildCommonParams());
        // Same header, post and log sequence as addClassStudent, on an unversioned path.
        post(json.toString(), "/teacher/add_class", callback, what);
        AppLogger.getInstance().logInfo(callback.getClass(), "[/teacher/add_class:" + what + "]" + json.toString());
    }

    /**
     * 删除班级
     * @param json
     * @param callback
     * @param what
     * @throws JSONException
     */
    public void deleteClass(JSONObject json,  ResultCallback callback,int what) throws JSONException {
        json.put("requestHeader", buildCommonParams());
        // The log text repeats the path, so a change to the path must be made in both strings.
        post(json.toString(), "/teacher/delete_class", callback, what);
        AppLogger.getInstance().logInfo(callback.getClass(), "[/teacher/delete_class:" + what + "]" + json.toString());
    }

    /**
     * 删除班级学生
     * @param json
     * @param callback
     * @param what
     * @throws JSONException
     */
    public void deleteClassStudent(JSONObject json, ResultCallback callback,int what) throws JSONException {
        json.put("requestHeader", buildCommonParams());
        post(json.toString(), "/V3/teacher/delete_class_student", callback, what);
        AppLogger.getInstance().logInfo(callback.getClass(), "[/V3/teacher/delete_class_student:" + what + "]" + json.toString());
    }

    /**
     * 获取班级知识点分析
     * @param json
     * @param callback
     * @param what
     * @throws JSONException
     */
    public void getClassKnowledgeAnalysis(JSONObject json, ResultCallback callback,int what) throws JSONException {
        json.put("requestHeader", buildCommonParams());
        // Everything besides the header comes from the caller's json as given; nothing is checked
        // here.
        post(json.toString(), "/teacher/get_class_knowledge_analysis", callback, what);
        AppLogger.getInstance().logInfo(callback.getClass(), "[/teacher/get_class_knowledge_analysis:" + what + "]" + json.toString());
    }

    /**
     * 获取班级学生分析
     * @param json
     * @param callback
     * @param what
     * @throws JSONException
     */
    public void getClassStudentsAnalysis(JSONObject json, ResultCallback callback,int what) throws JSONException {
        json.put("requestHeader", buildCommonParams());
        post(json.toString(), "/teacher/get_class_students_analysis", callback, what);
        AppLogger.getInstance().logInfo(callback.getClass(), "[/teacher/get_class_students_analysis:" + what + "]" + json.toString());
    }

    /**
     * 获取班级中学生信息
     * @param json
     * @param callback
     * @param what
     * @throws JSONException
     */
    public void getClassStudents(JSONObject json, ResultCallback callback,int what) throws JSONException {
        json.put("requestHeader", buildCommonParams());
        post(json.toString(), "/V3/teacher/get_class_students", callback, what);
        AppLogger.getInstance().logInfo(callback.getClass(), "[/V3/teacher/get_class_students:" + what + "]" + json.toString());
    }

    /**
     * 获取班级列表
     * @param json
     * @param callback
     * @param what
     * @throws JSONException
     */
    public void getClasses(JSONObject json, ResultCallback callback,int what) throws JSONException {
        json.put("requestHeader", buildCommonParams());
        // Like getClassStudents, the class list uses a /V3/ path.
        post(json.toString(), "/V3/teacher/get_classes", callback, what);
        AppLogger.getInstance().logInfo(callback.getClass(), "[/V3/teacher/get_classes:" + what + "]" + json.toString());
    }

    /**
     * 获取班级知识点掌握程度分析
     * @param json
     * @param callback
     * @param what
     * @throws JSONException
     */
    public void getClassKnowledgeProficiency(JSONObject json, ResultCallback callback,int what) throws JSONException {
        json.put("requestHeader", buildCommonParams());
        // The capital P is part of the path string as written and appears the same way in the log
        // text.
        post(json.toString(), "/teacher/get_class_knowledge_Proficiency", callback, what);
        AppLogger.getInstance().logInfo(callback.getClass(), "[/teacher/get_class_knowledge_Proficiency:" + what + "]" + json.toString());
    }

    /**
     * 获取班级中学生掌握程度分析
     * @param json
     * @param callback
     * @param what
     * @throws JSONException
     */
    public void getClassStudentsProficiency(JSONObject json, ResultCallback callback,int what) throws JSONException {
        json.put("requestHeader", buildCommonParams());
        post(json.toString(), "/teacher/get_class_students_proficiency", callback, what);
        AppLogger.getInstance().logInfo(callback.getClass(), "[/teacher/get_class_students_proficiency:" + what + "]" + json.toString());
    }

    /**
     * 上传图片
     *
     * @param filepath 地址
     */
    public void uploadImage(String filepath,String objectName,String upLoadKey,ResultCallback callback,int what)  {
        // The File is built without checking that the path exists, and uploadFile gets it as is.
        // The log records only objectName, not the path or the file, and needs a non-null
        // callback.
        File file = new File(filepath);
        uploadFile(file,objectName,upLoadKey,callback,what);
        AppLogger.getInstance().logInfo(callback.getClass(), "[uploadImg:" + what + "]" + objectName);
    }

    /**
     * 上传图片(不保存请求日志)
     * @param filepath
     * @param objectName
     * @param upLoadKey
     * @param callback
     * @param what
     */
    public void uploadImageQuiet(String filepath,String objectName,String upLoadKey,ResultCallback callback,int what)  {
        File file = new File(filepath);
        // Same upload with no AppLogger entry, so callback is only passed on to uploadFile and not
        // used here.
        uploadFile(file,objectName,upLoadKey,callback,what);
    }

    /**
     * 修改班级名称
     * @param json
     * @param callback
     * @param what
     * @throws JSONException
     */
    public void changeClassName(JSONObject json, ResultCallback callback,int what) throws JSONException {
        json.put("requestHeader", buildCommonParams());
        post(json.toString(), "/teacher/change_class_name", callback, what);
        AppLogger.getInstance().logInfo(callback.getClass(), "[/teacher/change_class_name:" + what + "]" + json.toString());
    }

    /**
     * 提交反馈意见
     * @param json
     * @param callback
     * @param what
     * @throws JSONException
     */
    public void submitFeedback(JSONObject json, ResultCallback callback,int what) throws JSONException {
        json.put("requestHeader", buildCommonParams());
        // A /common/ path, although it is sent from this class.
        post(json.toString(), "/common/feedback", callback, what);
        AppLogger.getInstance().logInfo(callback.getClass(), "[/common/feedback:" + what + "]" + json.toString());
    }

    /**
     * 修改班级学生分组
     * @param json
     * @param callback
     * @param what
     * @throws JSONException
     */
    public void updateClassStudentGroup(JSONObject json, ResultCallback callback,int what) throws JSONException {
        json.put("requestHeader", buildCommonParams());
        // Same sequence on the student-group path; only the caller's json decides which students
        // and groups change.
        post(json.toString(), "/teacher/update_class_student_group", callback, what);
        AppLogger.getInstance().logInfo(callback.getClass(), "[/teacher/update_class_student_group:" + what + "]" + json.toString());
    }
}
