/*
 * Covers question-bank reads, question and homework group management, wrongbook summaries and
 * reminders, teaching-assist catalogues, paper assembly, and a few account and home-page lookups.
 * Each method mutates the caller's JSONObject by putting the shared header under "requestHeader",
 * posts the object's text to one fixed path, and then logs. Only five methods (getQuestions,
 * getMyVipStatus, addHomework, getNewTeachingAssists, getCourseSection) include requestCode in the
 * log tag; the rest log the path alone. requestCode is passed to post in every method, so only the
 * log differs.
 */
package com.valteza.teacher.request;

import com.valteza.teacher.base.ApiClient;
import com.valteza.teacher.base.ResultCallback;
import com.valteza.teacher.util.AppLogger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 题目与错题集接口
 */
public class QuestionApi extends ApiClient {

    /**
     * 获取题目
     */
    public void getQuestions(JSONObject jsonObject, ResultCallback callback, int requestCode) throws JSONException {
        // This path is under /tiku, not /teacher. For requestCode 5 the log reads
        // "[/tiku/get_questions:5]" followed by the body.
        jsonObject.put("requestHeader", buildCommonParams());
        post(jsonObject.toString(), "/tiku/get_questions", callback, requestCode);
        AppLogger.getInstance().logInfo(callback.getClass(), "[/tiku/get_questions:" + requestCode + "]" + jsonObject
                .toString());

    }

    /**
     * 获取题目分组
     */
    public void getQuestionGroup(JSONObject jsonObject, ResultCallback callback, int
            requestCode) throws JSONException {
        // requestCode reaches post but not the log tag, so this entry always starts
        // "[/teacher/get_question_group]".
        jsonObject.put("requestHeader", buildCommonParams());
        post(jsonObject.toString(), "/teacher/get_question_group", callback, requestCode);
        AppLogger.getInstance().logInfo(callback.getClass(), "[/teacher/get_question_group]" + jsonObject
                .toString());

    }

    /**
     * 题目排序
     */
    public void sortTeachingQuestions(JSONObject jsonObject, ResultCallback callback, int
            requestCode) throws JSONException {
        jsonObject.put("requestHeader", buildCommonParams());
        // This is the only /V3 path in this class. The ordering data comes entirely from the
        // caller's object.
        post(jsonObject.toString(), "/V3/teacher/sort_teaching_questions", callback, requestCode);
        AppLogger.getInstance().logInfo(callback.getClass(), "[/V3/teacher/sort_teaching_questions]" + jsonObject
                .toString());

    }

    /**
     * 获取所有班级分组
     */
    public void getCurrentClassGroups(JSONObject jsonObject, ResultCallback callback, int
            requestCode) throws JSONException {
        jsonObject.put("requestHeader", buildCommonParams());
        // The body is whatever the caller built plus the header; no field is checked here before
        // sending.
        post(jsonObject.toString(), "/teacher/get_current_class_groups", callback, requestCode);
        AppLogger.getInstance().logInfo(callback.getClass(), "[/teacher/get_current_class_groups]" + jsonObject
                .toString());

    }

    /**
     * 获取指定学生错题本列表
     */
    public void getStudentWrongbookQuestionList(JSONObject jsonObject, ResultCallback callback, int
            requestCode) throws JSONException {
        jsonObject.put("requestHeader", buildCommonParams());
        // The path mixes letter case (wrongBook, questionList) and is sent and logged exactly as
        // written.
        post(jsonObject.toString(), "/teacher/get_student_wrongBook_questionList", callback, requestCode);
        AppLogger.getInstance().logInfo(callback.getClass(), "[/teacher/get_student_wrongBook_questionList]" +
                jsonObject.toString());

    }

    /**
     * 获取VIP状态
     */
    public void getMyVipStatus(JSONObject jsonObject, ResultCallback callback, int
            requestCode) throws JSONException {
        jsonObject.put("requestHeader", buildCommonParams());
        // This path is under /common. It is one of the five calls whose log tag includes
        // requestCode.
        post(jsonObject.toString(), "/common/get_my_vip_status", callback, requestCode);
        AppLogger.getInstance().logInfo(callback.getClass(), "[/common/get_my_vip_status:" + requestCode + "]" +
                jsonObject.toString());

    }

    /**
     * 获取错题本中的错题
     */
    public void getWrongbookQuestions(JSONObject jsonObject, ResultCallback callback, int
            requestCode) throws JSONException {
        jsonObject.put("requestHeader", buildCommonParams());
        // Uses the same header step as getWrongbookSummary, so one object can serve both calls;
        // the second put replaces the first header.
        post(jsonObject.toString(), "/teacher/get_wrongbook_questions", callback, requestCode);
        AppLogger.getInstance().logInfo(callback.getClass(), "[/teacher/get_wrongbook_questions]" + jsonObject
                .toString());

    }

    /**
     * 获取错题本数据概览
     */
    public void getWrongbookSummary(JSONObject jsonObject, ResultCallback callback, int
            requestCode) throws JSONException {
        jsonObject.put("requestHeader", buildCommonParams());
        // The log line has no requestCode, so two concurrent summary requests produce
        // indistinguishable tags.
        post(jsonObject.toString(), "/teacher/get_wrongbook_summary", callback, requestCode);
        AppLogger.getInstance().logInfo(callback.getClass(), "[/teacher/get_wrongbook_summary]" + jsonObject
                .toString());

    }

    /**
     * 提醒班级同学完成错题订正
     */
    public void remindWrongbookClass(JSONObject jsonObject, ResultCallback callback, int
            requestCode) throws JSONException {
        jsonObject.put("requestHeader", buildCommonParams());
        // A JSONException from put stops the call before post, so no reminder request is sent.
        post(jsonObject.toString(), "/teacher/remind_wrongbook_class", callback, requestCode);
        AppLogger.getInstance().logInfo(callback.getClass(), "[/teacher/remind_wrongbook_class]" + jsonObject
                .toString());

    }

    /**
     * 修改共享题目组
     */
    public void updateShareQuestionGroup(JSONObject jsonObject, ResultCallback callback, int
            requestCode) throws JSONException {
        jsonObject.put("requestHeader", buildCommonParams());
        // This is the shared-group variant of updateQuestionGroup below: a different path with
        // otherwise identical steps.
        post(jsonObject.toString(), "/teacher/update_share_question_group", callback, requestCode);
        AppLogger.getInstance().logInfo(callback.getClass(), "[/teacher/update_share_question_group]" +
                jsonObject.toString());

    }

    /**
     * 组修改
     */
    public void updateQuestionGroup(JSONObject jsonObject, ResultCallback callback, int
            requestCode) throws JSONException {
        jsonObject.put("requestHeader", buildCommonParams());
        // The posted body is the caller's group fields plus the header; the group is not validated
        // here.
        post(jsonObject.toString(), "/teacher/update_question_group", callback, requestCode);
        AppLogger.getInstance().logInfo(callback.getClass(), "[/teacher/update_question_group]" + jsonObject
                .toString());

    }

    /**
     * 添加作业
     */
    public void addHomework(JSONObject jsonObject, ResultCallback callback, int
            requestCode) throws JSONException {
        jsonObject.put("requestHeader", buildCommonParams());
        // The log tag includes requestCode here, for example "[/teacher/add_homework:9]", unlike
        // addHomeworkGroup below.
        post(jsonObject.toString(), "/teacher/add_homework", callback, requestCode);
        AppLogger.getInstance().logInfo(callback.getClass(), "[/teacher/add_homework:" + requestCode + "]" +
                jsonObject.toString());

    }

    /**
     * 添加作业分组
     */
    public void addHomeworkGroup(JSONObject jsonObject, ResultCallback callback, int
            requestCode) throws JSONException {
        jsonObject.put("requestHeader", buildCommonParams());
        // Logs the path alone, without requestCode.
        post(jsonObject.toString(), "/teacher/add_homework_group", callback, requestCode);
        AppLogger.getInstance().logInfo(callback.getClass(), "[/teacher/add_homework_group]" + jsonObject
                .toString());

    }

    /**
     * 添加题目分组
     */
    public void addQuestionGroup(JSONObject jsonObject, ResultCallback callback, int
            requestCode) throws JSONException {
        jsonObject.put("requestHeader", buildCommonParams());
        // Adding and deleting question groups go to separate paths. In both, the group data comes
        // only from the caller's object.
        post(jsonObject.toString(), "/teacher/add_question_group", callback, requestCode);
        AppLogger.getInstance().logInfo(callback.getClass(), "[/teacher/add_question_group]" + jsonObject
                .toString());

    }

    /**
     * 删除题目分组
     */
    public void deleteQuestionGroup(JSONObject jsonObject, ResultCallback callback, int
            requestCode) throws JSONException {
        jsonObject.put("requestHeader", buildCommonParams());
        // As with the add call, put may throw JSONException before anything is posted.
        post(jsonObject.toString(), "/teacher/delete_question_group", callback, requestCode);
        AppLogger.getInstance().logInfo(callback.getClass(), "[/teacher/delete_question_group]" + jsonObject
                .toString());

    }

    /**
     * 导出指定分组题目
     */
    public void exportQuestionGroup(JSONObject jsonObject, ResultCallback callback, int
            requestCode) throws JSONException {
        jsonObject.put("requestHeader", buildCommonParams());
        // Any export result reaches the caller only through the callback; nothing is written to
        // disk in this method.
        post(jsonObject.toString(), "/teacher/export_question_group", callback, requestCode);
        AppLogger.getInstance().logInfo(callback.getClass(), "[/teacher/export_question_group]" + jsonObject
                .toString());

    }

    /**
     * 导出组浏览试题pdf
     */
    public void exportGroupQuestionPdf(JSONObject jsonObject, ResultCallback callback, int
            requestCode) throws JSONException {
        jsonObject.put("requestHeader", buildCommonParams());
        // The PDF export follows the same steps as exportQuestionGroup and differs only in path.
        post(jsonObject.toString(), "/teacher/export_group_question_pdf", callback, requestCode);
        AppLogger.getInstance().logInfo(callback.getClass(), "[/teacher/export_group_question_pdf]" + jsonObject
                .toString());

    }

    /**
     * 获取所有共享题目组
     */
    public void getAllShareQuestionGroups(JSONObject jsonObject, ResultCallback callback, int
            requestCode) throws JSONException {
        jsonObject.put("requestHeader", buildCommonParams());
        // Same header, post and path-only log pattern as getAllQuestionGroups.
        post(jsonObject.toString(), "/teacher/get_all_share_question_groups", callback, requestCode);
        AppLogger.getInstance().logInfo(callback.getClass(), "[/teacher/get_all_share_question_groups]" +
                jsonObject.toString());

    }

    /**
     * 班级学生错题本概况
     */
    public void getClassStudentsWrongbookSummary(JSONObject jsonObject, ResultCallback callback, int
            requestCode) throws JSONException {
        jsonObject.put("requestHeader", buildCommonParams());
        // This class-wide wrongbook summary logs without requestCode, like the other wrongbook
        // calls.
        post(jsonObject.toString(), "/teacher/get_class_students_wrongbook_summary", callback, requestCode);
        AppLogger.getInstance().logInfo(callback.getClass(), "[/teacher/get_class_students_wrongbook_summary]" +
                jsonObject.toString());

    }

    /**
     * 获取教辅
     */
    public void getNewTeachingAssists(JSONObject jsonObject, ResultCallback callback, int
            requestCode) throws JSONException {
        jsonObject.put("requestHeader", buildCommonParams());
        // This /tiku path keeps requestCode in its tag, for example
        // "[/tiku/get_new_teaching_assists:1]".
        post(jsonObject.toString(), "/tiku/get_new_teaching_assists", callback, requestCode);
        AppLogger.getInstance().logInfo(callback.getClass(), "[/tiku/get_new_teaching_assists:"
                + requestCode + "]" + jsonObject.toString());

    }

    /**
     * 教辅目录
     */
    public void getCourseSection(JSONObject jsonObject, ResultCallback callback, int
            requestCode) throws JSONException {
        jsonObject.put("requestHeader", buildCommonParams());
        // One of the five calls whose log tag carries requestCode, for example
        // "[/tiku/get_course_section:3]".
        post(jsonObject.toString(), "/tiku/get_course_section", callback, requestCode);
        AppLogger.getInstance().logInfo(callback.getClass(), "[/tiku/get_course_section:"
                + requestCode + "]" + jsonObject.toString());

    }

    /**
     * 班级作业概览
     */
    public void getClassesHomeworkSummary(JSONObject jsonObject, ResultCallback callback, int
            requestCode) throws JSONException {
        jsonObject.put("requestHeader", buildCommonParams());
        // The header is put into the caller's object before serializing, so it travels with the
        // summary request.
        post(jsonObject.toString(), "/teacher/get_classes_homework_summary", callback, requestCode);
        AppLogger.getInstance().logInfo(callback.getClass(), "[/teacher/get_classes_homework_summary]" +
                jsonObject.toString());

    }

    /**
     * 首页消息
     */
    public void getMainPageMessage(JSONObject jsonObject, ResultCallback callback, int
            requestCode) throws JSONException {
        // The log tag here is "[get_main_page_message]", with no leading slash and no requestCode,
        // so searching the logs by full path misses this entry.
        jsonObject.put("requestHeader", buildCommonParams());
        post(jsonObject.toString(), "/teacher/get_main_page_message", callback, requestCode);
        AppLogger.getInstance().logInfo(callback.getClass(), "[get_main_page_message]" + jsonObject
                .toString());

    }

    /**
     * 获取教师拥有的所有题目组
     */
    public void getAllQuestionGroups(JSONObject jsonObject, ResultCallback callback, int
            requestCode) throws JSONException {
        jsonObject.put("requestHeader", buildCommonParams());
        // Logs only the path, so several pending group-list requests cannot be told apart in the
        // log.
        post(jsonObject.toString(), "/teacher/get_all_question_groups", callback, requestCode);
        AppLogger.getInstance().logInfo(callback.getClass(), "[/teacher/get_all_question_groups]" +
                jsonObject.toString());

    }

    /**
     * 题库组卷筛选条件
     */
    public void getPaperFilter(JSONObject jsonObject, ResultCallback callback, int
            requestCode) throws JSONException {
        jsonObject.put("requestHeader", buildCommonParams());
        // getPaperFilter, getPaperList and getPaperQuestions differ only in path, and all three
        // log without requestCode.
        post(jsonObject.toString(), "/teacher/get_paper_filter", callback, requestCode);
        AppLogger.getInstance().logInfo(callback.getClass(), "[/teacher/get_paper_filter]" +
                jsonObject.toString());

    }

    /**
     * 题库组卷试卷列表
     */
    public void getPaperList(JSONObject jsonObject, ResultCallback callback, int
            requestCode) throws JSONException {
        jsonObject.put("requestHeader", buildCommonParams());
        // The paper list request carries whatever filter fields the caller put in the object,
        // together with the header.
        post(jsonObject.toString(), "/teacher/get_paper_list", callback, requestCode);
        AppLogger.getInstance().logInfo(callback.getClass(), "[/teacher/get_paper_list]" +
                jsonObject.toString());

    }

    /**
     * 题库组卷试卷试题列表
     */
    public void getPaperQuestions(JSONObject jsonObject, ResultCallback callback, int
            requestCode) throws JSONException {
        jsonObject.put("requestHeader", buildCommonParams());
        // Same order as the other paper calls: put the header, post, then write a path-only log
        // line.
        post(jsonObject.toString(), "/teacher/get_paper_questions", callback, requestCode);
        AppLogger.getInstance().logInfo(callback.getClass(), "[/teacher/get_paper_questions]" +
                jsonObject.toString());

    }


}
