/*
 * Posts homework and answer-correction requests. Each method puts the shared header from
 * buildCommonParams into the caller's JSONObject under "requestHeader", sends the whole object as
 * text to one fixed path, and logs that path with requestCode and the body. Paths fall under
 * /teacher, /V3/teacher and /homeworkcenter, and all go through the same post. No method reads a
 * response; results reach the caller through the ResultCallback, which is handed to post along
 * with requestCode.
 */
package com.valteza.teacher.request;

import com.valteza.teacher.base.ApiClient;
import com.valteza.teacher.base.ResultCallback;
import com.valteza.teacher.util.AppLogger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 作业接口
 */
public class HomeworkApi extends ApiClient {
    /**
     * 老师修正考试答案
     */
    public void correctExamAnswer(JSONObject jsonObject, ResultCallback callback, int
            requestCode) throws JSONException {
        // put comes first and may throw JSONException. In that case post is never called and no
        // log line is written.
        jsonObject.put("requestHeader", buildCommonParams());
        post(jsonObject.toString(), "/teacher/correct_exam_answer", callback, requestCode);
        AppLogger.getInstance().logInfo(callback.getClass(), "[/teacher/correct_exam_answer:"
                + requestCode + "]" + jsonObject.toString());

    }

    /**
     * 老师修正作业答案
     */
    public void correctHomeworkAnswer(JSONObject jsonObject, ResultCallback callback, int
            requestCode) throws JSONException {
        // The caller's object still holds the header after this returns. Passing the same object
        // again just makes put overwrite that key.
        jsonObject.put("requestHeader", buildCommonParams());
        post(jsonObject.toString(), "/teacher/correct_homework_answer", callback, requestCode);
        AppLogger.getInstance().logInfo(callback.getClass(), "[/teacher/correct_homework_answer:"
                + requestCode + "]" + jsonObject.toString());

    }

    /**
     * 老师修正错题本答案
     */
    public void correctWrongbookAnswer(JSONObject jsonObject, ResultCallback callback, int
            requestCode) throws JSONException {
        // For requestCode 12 the log entry begins "[/teacher/correct_wrongbook_answer:12]".
        jsonObject.put("requestHeader", buildCommonParams());
        post(jsonObject.toString(), "/teacher/correct_wrongbook_answer", callback, requestCode);
        AppLogger.getInstance().logInfo(callback.getClass(), "[/teacher/correct_wrongbook_answer:"
                + requestCode + "]" + jsonObject.toString());

    }

    /**
     * 删除老师作业
     */
    public void deleteTeacherHomework(JSONObject jsonObject, ResultCallback callback, int
            requestCode) throws JSONException {
        jsonObject.put("requestHeader", buildCommonParams());
        // This is the only path here under /homeworkcenter. The header step and logging are the
        // same as for the /teacher paths.
        post(jsonObject.toString(), "/homeworkcenter/delete_teacher_homework", callback, requestCode);
        AppLogger.getInstance().logInfo(callback.getClass(), "[/homeworkcenter/delete_teacher_homework:"
                +requestCode+"]"+jsonObject.toString());
    }

    /**
     * 根据班级号获取所有学生
     */
    public void getClassStudents(JSONObject jsonObject, ResultCallback callback, int
            requestCode) throws JSONException {
        jsonObject.put("requestHeader", buildCommonParams());
        post(jsonObject.toString(), "/V3/teacher/get_class_students", callback, requestCode);
        // callback.getClass() runs after post. If post returns normally, a null callback makes
        // this line throw NullPointerException.
        AppLogger.getInstance().logInfo(callback.getClass(), "[/V3/teacher/get_class_students:"
                +requestCode+"]"+jsonObject.toString());
    }

    /**
     * 近期作业详情页
     */
    public void getRecentHomeworkDetail(JSONObject jsonObject, ResultCallback callback, int
            requestCode) throws JSONException {
        jsonObject.put("requestHeader", buildCommonParams());
        // The caller's object already has to name the homework in question; this method adds
        // nothing but the header.
        post(jsonObject.toString(), "/teacher/get_recent_homework_detail", callback,
                requestCode);
        AppLogger.getInstance().logInfo(callback.getClass(), "[/teacher/get_recent_homework_detail:"
                +requestCode+"]"+jsonObject.toString());

    }

    /**
     * 获取近期作业列表
     */
    public void getRecentHomeworks(JSONObject jsonObject, ResultCallback callback, int
            requestCode) throws JSONException {
        jsonObject.put("requestHeader", buildCommonParams());
        post(jsonObject.toString(), "/teacher/get_recent_homeworks", callback, requestCode);
        AppLogger.getInstance().logInfo(callback.getClass(), "[/teacher/get_recent_homeworks:"
                +requestCode+"]"+jsonObject.toString());
    }

    /**
     * 获取所有班级号(V3版本)
     */
    public void getTeacherClasses(JSONObject jsonObject, ResultCallback callback, int requestCode) throws JSONException {
        jsonObject.put("requestHeader", buildCommonParams());
        // Same path and body handling as ExamApi.getClasses.
        post(jsonObject.toString(), "/V3/teacher/get_classes", callback, requestCode);
        AppLogger.getInstance().logInfo(callback.getClass(), "[/V3/teacher/get_classes:"
                +requestCode+"]"+jsonObject.toString());
    }

    /**
     * 近期作业布置页简报
     */
    public void getRecentHomeworkBriefing(JSONObject jsonObject, ResultCallback callback, int
            requestCode) throws JSONException {
        jsonObject.put("requestHeader", buildCommonParams());
        // The path keeps its capital B and is posted and logged exactly as written.
        post(jsonObject.toString(), "/teacher/get_recent_homework_Briefing", callback, requestCode);
        AppLogger.getInstance().logInfo(callback.getClass(), "[/teacher/get_recent_homework_Briefing:"
                +requestCode+"]"+jsonObject.toString());
    }

    /**
     * 提醒给定学生上交作业
     */
    public void remindStudentsSubmitHomework(JSONObject jsonObject, ResultCallback callback, int
            requestCode) throws JSONException {
        jsonObject.put("requestHeader", buildCommonParams());
        // Whatever identifies the students must already be in the caller's object; this method
        // adds only the header.
        post(jsonObject.toString(), "/teacher/remind_students_submit_homework", callback,
                requestCode);
        AppLogger.getInstance().logInfo(callback.getClass(), "[/teacher/remind_students_submit_homework:"
                +requestCode+"]"+jsonObject.toString());
    }

}
