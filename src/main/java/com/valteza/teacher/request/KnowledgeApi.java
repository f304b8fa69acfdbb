/*
 * Requests knowledge-tree, proficiency and micro-lesson video data, and also posts to
 * add_promotion_task and push_common_message. Every JSON call follows one order: put the header
 * into the caller's object under "requestHeader", post the serialized object to a fixed path, then
 * log a line tagged with the path and requestCode. uploadImage is the exception. It hands a File
 * to uploadFile with no JSON body and no header step, which is why it declares no JSONException.
 */
package com.valteza.teacher.request;

import com.valteza.teacher.base.ApiClient;
import com.valteza.teacher.base.ResultCallback;
import com.valteza.teacher.util.AppLogger;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 知识树接口
 */
public class KnowledgeApi extends ApiClient {

    /**
     * 获取班级知识点掌握情况
     */
    public void getClassKnowledgeStudentsProficiency(JSONObject jsonObject, ResultCallback callback, int requestCode) throws JSONException {
        // For requestCode 4 the log tag is
        // "[/teacher/get_class_knowledge_students_proficiency:4]", followed by the body with its
        // header.
        jsonObject.put("requestHeader", buildCommonParams());
        post(jsonObject.toString(), "/teacher/get_class_knowledge_students_proficiency", callback, requestCode);
        AppLogger.getInstance().logInfo(callback.getClass(), "[/teacher/get_class_knowledge_students_proficiency:" + requestCode + "]" +
                jsonObject.toString());
    }

    /**
     * 获取学生知识树
     */
    public void getStudentKnowledgeTree(JSONObject object, ResultCallback callback, int
            requestCode) throws JSONException {
        object.put("requestHeader", buildCommonParams());
        post(object.toString(), "/teacher/get_student_knowledge_tree", callback, requestCode);
        AppLogger.getInstance().logInfo(callback.getClass(), "[/teacher/get_student_knowledge_tree:"
                +requestCode+"]"+object.toString());

    }

    /**
     * 获取班级知识树
     */
    public void getClassKnowledgeTree(JSONObject object, ResultCallback callback, int requestCode) throws JSONException {
        object.put("requestHeader", buildCommonParams());
        // The class-level tree uses the same steps as the student tree above; only the path
        // differs.
        post(object.toString(), "/teacher/get_class_knowledge_tree", callback, requestCode);
        AppLogger.getInstance().logInfo(callback.getClass(), "[/teacher/get_class_knowledge_tree:" + requestCode + "]" +
                object.toString());

    }

    /**
     * 获取单个知识点对应的微课视频
     */
    public void getOneKnowledgeVideo(JSONObject jsonObject, ResultCallback callback, int
            requestCode) throws JSONException {
        jsonObject.put("requestHeader", buildCommonParams());
        post(jsonObject.toString(), "/teacher/get_one_knowledge_video", callback, requestCode);
        AppLogger.getInstance().logInfo(callback.getClass(), "[/teacher/get_one_knowledge_video:"
                +requestCode+"]"+jsonObject.toString());
    }

    /**
     * 获取班级某个知识点学生掌握情况
     */
    public void getClassStudentKnowledgeProficiency(JSONObject object, ResultCallback callback, int requestCode) throws JSONException {
        object.put("requestHeader", buildCommonParams());
        post(object.toString(), "/teacher/get_class_student_knowledge_proficiency", callback, requestCode);
        AppLogger.getInstance().logInfo(callback.getClass(), "[/teacher/get_class_student_knowledge_proficiency:" + requestCode + "]" +
                object.toString());
    }

    /**
     * 获取学生做过的某个知识点试题
     */
    public void getStudentKnowledgeHasdoneQuestions(JSONObject jsonObject, ResultCallback callback, int
            requestCode) throws JSONException {
        jsonObject.put("requestHeader", buildCommonParams());
        // This is the only /V3 path in this class.
        post(jsonObject.toString(), "/V3/teacher/get_student_knowledge_hasdone_questions", callback,
                requestCode);
        AppLogger.getInstance().logInfo(callback.getClass(), "[/V3/teacher/get_student_knowledge_hasdone_questions:"
                +requestCode+"]"+jsonObject.toString());

    }

    /**
     * 获取知识点微课视频列表
     */
    public void getKnowledgeVideoList(JSONObject jsonObject, ResultCallback callback, int requestCode) throws
            JSONException {
        jsonObject.put("requestHeader", buildCommonParams());
        post(jsonObject.toString(), "/teacher/get_knowledge_video_list", callback, requestCode);
        AppLogger.getInstance().logInfo(callback.getClass(), "[/teacher/get_knowledge_video_list:" + requestCode +
                "]" + jsonObject.toString());
    }

    /**
     * 图片上传
     */
    public void uploadImage(String filePath, String fileName, String upLoadKey, final
    ResultCallback callback, final int requestCode) {
        // java.io.File does not check that the path exists, so a missing file only shows up inside
        // uploadFile. A null filePath throws NullPointerException here, before any upload starts.
        File imgFile = new File(filePath);
        // fileName and upLoadKey go to uploadFile unchanged; no common header is built for this
        // call.
        uploadFile(imgFile, fileName, upLoadKey, callback, requestCode);
        // The log uses the tag "uploadImg" with fileName only, not the path or the file contents.
        // For requestCode 2 it reads "[uploadImg:2]" followed by fileName.
        AppLogger.getInstance().logInfo(callback.getClass(), "[uploadImg:" + requestCode + "]" +
                fileName);

    }

    /**
     * 布置训练
     */
    public void addPromotionTask(JSONObject jsonObject, ResultCallback callback, int
            requestCode) throws JSONException {
        jsonObject.put("requestHeader", buildCommonParams());
        // Putting the header before post keeps the posted text and the logged text identical.
        post(jsonObject.toString(), "/teacher/add_promotion_task", callback, requestCode);
        AppLogger.getInstance().logInfo(callback.getClass(), "[/teacher/add_promotion_task:"
                + requestCode + "]" + jsonObject.toString());

    }

    /**
     * 推送通用消息
     */
    public void pushCommonMessage(JSONObject jsonObject, ResultCallback callback, int
            requestCode) throws JSONException {
        jsonObject.put("requestHeader", buildCommonParams());
        // This path sits under /message rather than /teacher, but goes through the same post and
        // callback.
        post(jsonObject.toString(), "/message/push_common_message", callback, requestCode);
        AppLogger.getInstance().logInfo(callback.getClass(), "[/message/push_common_message:" + requestCode +
                "]" + jsonObject.toString());

    }

}
