package com.valteza.teacher.util;

import android.content.Context;

/**
 * 统计埋点事件
 */

public class AnalyticsEvents {
    /**********************************云平台题库**********************************/
    //题库列表-加号
    public static final String CLICK_BOOK_ADD = "ck_bookadd";
    //添加题目-七牛上传成功
    public static final String EVENT_BOOK_ADD_QINIU_SUCCESS = "event_bookadd_qiniu_success";
    //添加题目-七牛上传失败
    public static final String EVENT_BOOK_ADD_QINIU_FAIL = "event_bookadd_qiniu_fail";
    //添加题目成功
    public static final String EVENT_BOOK_ADD_SUCCESS = "event_bookadd_success";
    //添加题目失败
    public static final String EVENT_BOOK_ADD_FAIL = "event_bookadd_fail";

    /**********************************作业批改**********************************/
    //进入页面
    public static final String PV_HOMEWORK_CHECK = "pv_homeworkcheck";
    //学生作业
    public static final String CLICK_HOMEWORK_CHECK_STUDENT = "ck_homeworkcheck_student";
    //试题分析
    public static final String CLICK_HOMEWORK_CHECK_EXERCISE = "ck_homeworkcheck_exercise";
    //打印
    public static final String CLICK_HOMEWORK_CHECK_PRINT = "ck_homeworkcheck_print";
    //删除
    public static final String CLICK_HOMEWORK_CHECK_DELETE = "ck_homeworkcheck_delete";
    //订正作业
    public static final String CLICK_HOMEWORK_CHECK_CORRECT = "ck_homeworkcheck_correct";
    //学生订正作业
    public static final String CLICK_HOMEWORK_CHECK_STUDENT_CORRECT = "ck_homeworkcheck_studentcorrect";
    //班级排行
    public static final String CLICK_HOMEWORK_CHECK_RANK = "ck_homeworkcheck_rank";
    //查看周报告
    public static final String CLICK_HOMEWORK_CHECK_WEEKLY_REPORT = "ck_homeworkcheck_weeklyreport";

    /**********************************按学生**********************************/
    //进入页面
    public static final String PV_HOMEWORK_BY_STUDENT = "pv_homeworkbystudent";

    /**********************************按题目**********************************/
    //按题目批改 进入页面
    public static final String PV_HOMEWORK_BY_EXERCISE = "pv_homeworkbyexercise";

    /**********************************评语**********************************/
    //发送评语
    public static final String CLICK_COMMENT_ADD = "ck_commentadd";

    /**********************************知识点达成**********************************/
    //知识点分析
    public static final String PV_KNOWLEDGE_ANALYSIS = "pv_knowledgeanalysis";
    //进入详情
    public static final String CLICK_KNOWLEDGE_ANALYSIS_DETAIL = "ck_knowledgeanalysis_detail";
    //进入提醒页面
    public static final String CLICK_KNOWLEDGE_ANALYSIS_NOTICE = "ck_knowledgeanalysis_notice";

    /**********************************我的**********************************/
    //进入“我的”页面
    public static final String PV_MINE = "pv_mine";
    //编辑个人信息
    public static final String CLICK_USER_INFORMATION = "ck_userinformation";
    //班级管理
    public static final String CLICK_CLASS_MANAGE = "ck_classmanage";
    //学生管理
    public static final String CLICK_STUDENT_MANAGE = "ck_studentmanage";
    //意见反馈
    public static final String CLICK_FEEDBACK = "ck_feedback";
    //联系我们
    public static final String CLICK_TELEPHONE = "ck_telephone";
    //加号进入任务页面
    public static final String ADD_HOMEWORK_CLICK = "add_homework_click";
    //设置
    public static final String CLICK_SETTING = "ck_setting";

    /**********************************任务**********************************/
    //任务状态
    public static final String ADD_HOMEWORK_STATE = "add_homework_state";
    //点击助教
    public static final String CLICK_ASSISTANT = "ck_assistant";
    //提交教学任务
    public static final String SUBMIT_TEACHING_TASK = "submit_teaching_task";

    /**********************************班级管理**********************************/
    //班级管理页面
    public static final String PV_CLASS_MANAGE = "pv_classmanage";
    //提交日志记录
    public static final String SUBMIT_LOG_RECORD = "submit_log_record";
    //团队邀请点击
    public static final String CLICK_CLASS_MANAGE_INVITE = "ck_classmanage_invite";
    //统计作业错误提交次数
    public static final String ASSIGNMENT_ERROR_STATISTICS = "assignmentErrorStatistics";
    //删除班级点击
    public static final String CLICK_CLASS_MANAGE_DELETE = "ck_classmanage_delete";
    //统计登录错误提交次数
    public static final String LOGIN_ERROR_STATISTICS = "loginErrorStatistics";

    /**********************************学生管理**********************************/
    //学生管理页面
    public static final String PV_STUDENT_MANAGE = "pv_studentmanage";
    //任务发布页面
    public static final String PV_HOMEWORK_ADD_SUBMIT = "pv_homeworkadd_submit";
    //学生产品详情点击
    public static final String CLICK_STUDENT_MANAGE_PRODUCT = "ck_studentmanage_product";
    //上传练习册
    public static final String CLICK_HOMEWORK_ADD_EXERCISE_BOOK = "ck_homeworkadd_exercisebook";
    //分享产品详情
    public static final String CLICK_STUDENT_MANAGE_PRODUCT_SHARE = "ck_studentmanage_productshare";
    //阶段测试
    public static final String CLICK_HOMEWORK_ADD_STAGE_EXAM = "ck_homeworkadd_stageexam";
    //团队邀请点击
    public static final String CLICK_STUDENT_MANAGE_INVITE = "ck_studentmanage_invite";
    //高年级测试
    public static final String CLICK_HOMEWORK_ADD_SENIOR_EXAM = "ck_homeworkadd_seniorexam";
    //团队邀请分享
    public static final String CLICK_STUDENT_MANAGE_INVITE_SHARE = "ck_studentmanage_inviteshare";
    //练习册选题
    public static final String CLICK_HOMEWORK_ADD_EXERCISE_BANK = "ck_homeworkadd_exercisebank";
    //创建小组点击
    public static final String CLICK_STUDENT_MANAGE_GROUP = "ck_studentmanage_group";
    //练习册专题
    public static final String CLICK_HOMEWORK_ADD_EXERCISE_SET = "ck_homeworkadd_exerciseset";
    //修改备注
    public static final String CLICK_STUDENT_MANAGE_RENAME = "ck_studentmanage_rename";
    //班级错题本
    public static final String CLICK_HOMEWORK_ADD_CLASS_WRONG_BOOK = "ck_homeworkadd_classwrongbook";
    //删除学生点击
    public static final String CLICK_STUDENT_MANAGE_DELETE = "ck_studentmanage_delete";
    //视频习题集
    public static final String CLICK_HOMEWORK_ADD_VIDEO = "ck_homeworkadd_video";
    //联系家长点击
    public static final String CLICK_STUDENT_MANAGE_PHONE = "ck_studentmanage_phone";
    //练习册上传（添加按钮）
    public static final String CLICK_HOMEWORK_ADD_EXERCISE_BOOK_ADD = "ck_homeworkadd_exercisebookadd";
    //VIP详情点击
    public static final String CLICK_STUDENT_MANAGE_VIP = "ck_studentmanage_vip";
    //考试添加
    public static final String CLICK_HOMEWORK_ADD_EXAM_ADD = "ck_homeworkadd_examadd";
    //分享VIP详情
    public static final String CLICK_STUDENT_MANAGE_VIP_SHARE = "ck_studentmanage_vipshare";
    //班级通知
    public static final String CLICK_HOMEWORK_ADD_NOTICE = "ck_homeworkadd_notice";

    /**********************************补丁包**********************************/
    //下载补丁包点击
    public static final String PATCH_CLICK_DOWNLOAD_PATCH = "patch_ck_download_patch";
    //补丁包下载
    public static final String PATCH_EVENT_DOWNLOAD_PATCH = "patch_event_download_patch";
    //补丁包下载失败
    public static final String PATCH_EVENT_DOWNLOAD_PATCH_FAILED = "patch_event_download_patch_faild";
    //补丁包合成，merge apk and patch 成功
    public static final String PATCH_EVENT_MERGE_APK_SUCCESS = "patch_event_merge_apk_success";
    //补丁包合成，merge apk and patch 失败
    public static final String PATCH_EVENT_MERGE_APK_FAILED = "patch_event_merge_apk_faild";

    /**********************************习题选择**********************************/
    //习题列表页面
    public static final String PV_EXERCISE_LIST = "pv_exerciselist";
    //习题详情页面
    public static final String PV_EXERCISE_DETAIL = "pv_exercisedetail";
    //选题页面
    public static final String PV_EXERCISE_CHOOSE = "pv_exercisechoose";
    //打印
    public static final String CLICK_EXERCISE_CHOOSE_PRINT = "ck_exercisechoose_print";
    //保存
    public static final String CLICK_EXERCISE_CHOOSE_SAVE = "ck_exercisechoose_save";
    //添加
    public static final String CLICK_EXERCISE_CHOOSE_ADD = "ck_exercisechoose_add";
    //添加2
    public static final String CLICK_EXERCISE_CHOOSE_ADD2 = "ck_exercisechoose_add2";
    //选题成功
    public static final String EVENT_EXERCISE_CHOOSE_SUCCESS = "event_exercisechoose_success";
    //选题失败
    public static final String EVENT_EXERCISE_CHOOSE_FAIL = "event_exercisechoose_fail";

    /**********************************家长服务**********************************/
    //弹窗邀请
    public static final String EVENT_POP_PARENT_INVITE = "event_pop_jiazhangtong_invite";
    //“我的”页面邀请
    public static final String EVENT_MINE_PARENT_INVITE = "event_mine_jiazhangtong_invite";
    //消息列表点击
    public static final String EVENT_MESSAGE_LIST_PARENT_CLICK = "event_messageList_jiazhangtong_click";
    //“我的”页面点击
    public static final String EVENT_MINE_PARENT_CLICK = "event_mine_jiazhangtong_click";
    //分享成功
    public static final String EVENT_SHARE_PARENT_SUCCESS = "event_share_jiazhangtong_success";

    //点击添加题目
    public static void trackBookAdd(Context context){
    }
    //添加题目-七牛上传成功
    public static void trackBookAddQiniuSuccess(Context context){
    }
    //添加题目-七牛上传失败
    public static void trackBookAddQiniuFail(Context context){
    }
    //添加题目成功
    public static void trackBookAddSuccess(Context context){
    }
    //添加题目失败
    public static void trackBookAddFail(Context context){
    }
    //进入页面打点
    public static void trackHomeworkCheckView(Context context) {
    }

    //学生作业点击
    public static void trackHomeworkCheckStudentClick(Context context) {
    }

    //试题分析点击
    public static void trackHomeworkCheckExerciseClick(Context context) {
    }

    //打印点击
    public static void trackHomeworkCheckPrintClick(Context context) {
    }

    //删除点击
    public static void trackHomeworkCheckDeleteClick(Context context) {
    }

    //订正作业点击
    public static void trackHomeworkCheckCorrectClick(Context context) {
    }



    //导出点击
    public static void trackExport(Context context, String exportType) {
    }

    //班级排行点击
    public static void trackHomeworkCheckRankClick(Context context) {
    }

    //查看周报告点击
    public static void trackHomeworkCheckWeeklyReportClick(Context context) {
    }

    //按学生界面打点
    public static void trackHomeworkByStudentView(Context context) {
    }

    //按题目界面打点
    public static void trackHomeworkByExerciseView(Context context) {
    }

    //班级下拉框点击
    public static void trackClassSelected(Context context, String selectClass) {
    }

    //评语发送点击
    public static void trackCommentClick(Context context) {
    }

    //知识点达成界面打点
    public static void trackKnowledgeAnalysisView(Context context) {
    }

    //知识点达成界面详情打点
    public static void trackKnowledgeAnalysisDetailClick(Context context) {
    }

    //知识点达成界面提醒设置打点
    public static void trackKnowledgeAnalysisNoticeClick(Context context) {
    }

    //我的页面打点
    public static void trackMineView(Context context) {
    }

    //编辑个人信息
    public static void trackUserInfoClick(Context context) {
    }

    //班级管理
    public static void trackClassManageClick(Context context) {
    }

    //学生管理
    public static void trackStudentManageClick(Context context) {
    }

    //意见反馈
    public static void trackFeedbackClick(Context context) {
    }

    //联系我们
    public static void trackTelephoneClick(Context context) {
    }

    //加号进入任务页面
    public static void trackAddHomeworkClick(Context context, String tid) {
    }

    //设置点击
    public static void trackSettingClick(Context context) {
    }

    //任务状态
    public static void trackAddHomeworkState(Context context, String state) {
    }

    //助教点击
    public static void trackAssistantClick(Context context) {
    }

    //提交教学任务出错
    public static void trackSubmitTeachingTaskError(Context context, String error) {
    }

    //班级管理打点
    public static void trackClassManageView(Context context) {
    }

    //提交日志记录
    public static void trackSubmitLogRecord(Context context) {
    }

    //团队邀请点击
    public static void trackClassManageInviteClick(Context context) {
    }

    //统计作业错误提交次数
    public static void trackAssignmentErrorStatistics(Context context) {
    }

    //删除班级
    public static void trackClassManageDeleteClick(Context context) {
    }

    //统计登录错误提交次数
    public static void trackLoginErrorStatistics(Context context) {
    }

    //学生管理页面
    public static void trackStudentManageView(Context context, String reason) {
    }

    //设备登录
    public static void trackDeviceLogin(Context context, String userName, String deviceName) {
    }

    //学生产品详情点击
    public static void trackStudentManageProductClick(Context context) {

    }
    //任务发布页面
    public static void trackHomeworkAddSubmitView(Context context) {

    }

    //分享产品详情
    public static void trackStudentManageProductShareClick(Context context) {
    }

    //考试错误
    public static void trackExamError(Context context, String error, String number) {
    }

    //团队邀请点击
    public static void trackStudentManageInviteClick(Context context) {
    }

    //考试失败
    public static void trackExamFailure(Context context, String examType, String reason) {
    }

    //团队邀请分享
    public static void trackStudentManageInviteShareClick(Context context) {
    }
    //考试类型
    public static void trackExamType(Context context, String examType) {
    }

    //创建小组点击
    public static void trackStudentManageGroupClick(Context context) {
    }

    //考试设置结果
    public static void trackExamSubmitResult(Context context, String examType, String reason) {
    }
    //试题选择
    public static void trackQuestionType(Context context, String questionType) {
    }

    //考试选择--班级错题本
    public static void trackClassWrongBookExam(Context context, String examType) {
    }

    //学生删除
    public static void trackStudentManageDeleteClick(Context context) {
    }

    //视频习题集点击
    public static void trackHomeworkAddVideoClick(Context context) {
    }

    //联系家长点击
    public static void trackStudentManagePhoneClick(Context context) {
    }

    //修改备注
    public static void trackStudentManageRenameClick(Context context) {
    }

    //VIP详情点击
    public static void trackStudentManageVipClick(Context context) {
    }

    //分享VIP详情
    public static void trackStudentManageVipShareClick(Context context) {
    }
    //练习册上传（考试类型）
    public static void trackExerciseBookAddExamType(Context context, String examType) {
    }

    //选择班级和作业
    public static void trackHomeworkSelect(Context context, String selectClass, String selectHomework) {
    }

    //考试添加
    public static void trackHomeworkAddExamAddClick(Context context) {
    }

    //页面选择
    public static void trackPvType(Context context, String pvType) {
    }

    //班级通知
    public static void trackHomeworkAddNoticeClick(Context context) {
    }

    //学生选择
    public static void trackStudentPage(Context context, String pageType, String studentType) {
    }

    //下载补丁包
    public static void trackPatchDownloadClick(Context context) {
    }

    //习题列表页面
    public static void trackExerciseListView(Context context) {
    }

    //补丁包下载
    public static void trackPatchDownloadSuccess(Context context) {
    }

    //选题页面
    public static void trackExerciseChooseView(Context context) {
    }

    //选择班级、页面类型和分组
    public static void trackPageSelection(Context context, String selectClass, String pageType, String subGroup) {
    }

    //选题打印
    public static void trackExerciseChoosePrintClick(Context context) {
    }

    //习题记录
    public static void trackExerciseRecord(Context context, String tid, String type, String count) {
    }

    //选题保存
    public static void trackExerciseChooseSaveClick(Context context) {
    }

    //弹窗邀请家长
    public static void trackPopParentInvite(Context context) {
    }

    //选题添加
    public static void trackExerciseChooseAddClick(Context context) {
    }

    //“我的”页面邀请家长
    public static void trackMineParentInvite(Context context) {
    }

    //内容选择
    public static void trackContent(Context context, String content) {
    }

    //选题添加2
    public static void trackExerciseChooseAdd2Click(Context context) {
    }

    //消息列表家长服务点击
    public static void trackMessageParentClick(Context context) {
    }

    //选题成功
    public static void trackExerciseChooseSuccess(Context context) {
    }

    //“我的”页面家长服务点击
    public static void trackMineParentClick(Context context) {
    }

    //选题失败
    public static void trackExerciseChooseFail(Context context) {
    }

    //分享家长服务成功
    public static void trackParentShareSuccess(Context context) {
    }

    //首页家长服务点击
    public static void trackParentInviteClick(Context context) {
    }

    //帮助点击
    public static void trackHelpClick(Context context) {
    }

    //教学任务提交成功
    public static void trackUploadSubmitted(Context context, String tid, String index, String count) {
    }
}
