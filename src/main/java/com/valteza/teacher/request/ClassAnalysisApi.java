/*
 * Sends class-analysis queries to the teacher service. Every method takes a JSONObject the caller
 * has built and adds the shared header from buildCommonParams under the key "requestHeader". It
 * then posts the serialized object to one fixed path and writes a log entry tagged with that path
 * and requestCode. The response is not read here; it goes to the ResultCallback handed to post
 * together with requestCode. The caller's object is changed in place. The callback must be
 * non-null because its class labels the log entry.
 */
package com.valteza.teacher.request;

import com.valteza.teacher.base.ApiClient;
import com.valteza.teacher.base.ResultCallback;
import com.valteza.teacher.util.AppLogger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 班级分析接口
 */

public class ClassAnalysisApi extends ApiClient {

    /**
     * 获取班级知识点分析数据
     */
    public void getClassProficiencyAnalyse(JSONObject object, ResultCallback callback, int
            requestCode) throws JSONException {
        // The header is put before toString, so it becomes part of the posted body. If put throws
        // JSONException, post is never reached and nothing is logged.
        object.put("requestHeader", buildCommonParams());
        post(object.toString(), "/teacher/get_class_proficiency_analyse_result", callback,
                requestCode);
        // For requestCode 7 the log text starts
        // "[/teacher/get_class_proficiency_analyse_result:7]" and is followed by the body. The
        // body includes the header because toString runs after the put.
        AppLogger.getInstance().logInfo(callback.getClass(), "[/teacher/get_class_proficiency_analyse_result:"
                +requestCode+"]"+object.toString());
    }

    /**
     * 获取班级知识点训练数据
     */
    public void getClassPromotionTasks(JSONObject object, ResultCallback callback, int
            requestCode) throws JSONException {
        // Posts to the same path as getClassPromotionTaskList below, so both methods send the same
        // request for the same input object.
        object.put("requestHeader", buildCommonParams());
        post(object.toString(), "/teacher/get_class_promotion_tasks", callback, requestCode);
        AppLogger.getInstance().logInfo(callback.getClass(), "[/teacher/get_class_promotion_tasks:"
                +requestCode+"]"+object.toString());
    }

    /**
     * 获取所有班级知识点掌握情况
     */
    public void getClassKnowledgeCompareAnalysis(JSONObject object, ResultCallback callback, int
            requestCode) throws JSONException {
        // Reusing one object for several calls is harmless for the header: put replaces an
        // existing "requestHeader" value instead of adding a second one.
        object.put("requestHeader", buildCommonParams());
        post(object.toString(), "/teacher/get_class_knowledge_compare_analysis", callback,
                requestCode);
        AppLogger.getInstance().logInfo(callback.getClass(), "[/teacher/get_class_knowledge_compare_analysis:"
                +requestCode+"]"+object.toString());
    }

    /**
     * 获取知识点统计数据
     */
    public void getKnowledgeStatistics(JSONObject object, ResultCallback callback, int
            requestCode) throws JSONException {
        object.put("requestHeader", buildCommonParams());
        // This path carries the /V3 prefix, as does getStudentStatistics. The other methods in
        // this class post to plain /teacher paths.
        post(object.toString(), "/V3/teacher/get_knowledge_statistics", callback, requestCode);
        AppLogger.getInstance().logInfo(callback.getClass(), "[/V3/teacher/get_knowledge_statistics:"
                +requestCode+"]"+object.toString());
    }

    /**
     * 获取全班学情概览
     */
    public void getStudentStatistics(JSONObject object, ResultCallback callback, int
            requestCode) throws JSONException {
        object.put("requestHeader", buildCommonParams());
        // The caller's fields and the header are posted together; no field is checked here before
        // sending.
        post(object.toString(), "/V3/teacher/get_student_statistics", callback, requestCode);
        AppLogger.getInstance().logInfo(callback.getClass(), "[/V3/teacher/get_student_statistics:"
                +requestCode+"]"+object.toString());
    }

    /**
     * 获取班级学情列表
     */
    public void getClassStudentsCompareAnalysis(JSONObject object, ResultCallback callback, int
            requestCode) throws JSONException {
        object.put("requestHeader", buildCommonParams());
        // The path is posted and logged exactly as written, so a log search has to use this same
        // spelling.
        post(object.toString(), "/teacher/get_class_students_comare_analysis", callback, requestCode);
        AppLogger.getInstance().logInfo(callback.getClass(), "[/teacher/get_class_students_comare_analysis:"
                +requestCode+"]"+object.toString());
    }

    /**
     * 班级学情列表
     */
    public void getClassStudentAnalyseResult(JSONObject object, ResultCallback callback, int
            requestCode) throws JSONException {
        object.put("requestHeader", buildCommonParams());
        // This method adds only the header, so whatever selects the class must already be in the
        // caller's object.
        post(object.toString(), "/teacher/get_class_student_analyse_result", callback, requestCode);
        AppLogger.getInstance().logInfo(callback.getClass(), "[/teacher/get_class_student_analyse_result:"
                +requestCode+"]"+object.toString());
    }


    /**
     * 班级知识点分析
     */
    public void getClassStudyStatisticsData(JSONObject object, ResultCallback callback, int
            requestCode) throws JSONException {
        object.put("requestHeader", buildCommonParams());
        // Shares its path with getClassStudyData, so both produce the same request.
        post(object.toString(), "/teacher/get_class_study_statistics_data", callback, requestCode);
        AppLogger.getInstance().logInfo(callback.getClass(), "[/teacher/get_class_study_statistics_data:"
                +requestCode+"]"+object.toString());
    }

    /**
     * 班级分析-学生训练个人数据
     */
    public void getClassPromotionTaskList(JSONObject object, ResultCallback callback, int
            requestCode) throws JSONException {
        object.put("requestHeader", buildCommonParams());
        // Same path, header step and log tag as getClassPromotionTasks.
        post(object.toString(), "/teacher/get_class_promotion_tasks", callback, requestCode);
        AppLogger.getInstance().logInfo(callback.getClass(), "[/teacher/get_class_promotion_tasks:"
                +requestCode+"]"+object.toString());

    }

    /**
     * 班级分析-班级学习数据图表数据
     */
    public void getClassStudyData(JSONObject object, ResultCallback callback, int
            requestCode) throws JSONException {
        object.put("requestHeader", buildCommonParams());
        // Identical steps to getClassStudyStatisticsData, down to the log tag.
        post(object.toString(), "/teacher/get_class_study_statistics_data", callback, requestCode);
        AppLogger.getInstance().logInfo(callback.getClass(), "[/teacher/get_class_study_statistics_data:"
                +requestCode+"]"+object.toString());

    }

}
