/*
 * Presenter behind an exam-detail screen. It asks the server for recent exams, groups them by
 * class, picks one exam for the view's selected class, then requests that exam's detail and parses
 * ranking, report, per-student answers, student states and questions into fields that the view
 * reads back through getters. Every reply arrives in resultBack, which moves to the UI thread and
 * routes by the tag sent with the request: 2017 for the exam list, 2018 for the exam detail, 1016
 * for students and 1012 for classes. Pull-to-refresh reloads the exam list. A popup wheel lets the
 * user pick another exam of the class, and the detail is then requested again. The update* and
 * refresh methods copy fields filled by parseExamDetails into widgets, so they need a parsed
 * detail first.
 */
package com.valteza.teacher.analysis.presenter;

import android.os.Build;
import android.os.Handler;
import android.support.annotation.RequiresApi;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.PopupWindow;

import com.alibaba.fastjson.JSON;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.valteza.teacher.R;
import com.valteza.teacher.callback.ExamDataView;
import com.valteza.teacher.base.ActivityHelper;
import com.valteza.teacher.base.BaseFragmentActivity;
import com.valteza.teacher.base.ResultCallback;
import com.valteza.teacher.config.AppConfig;
import com.valteza.teacher.entity.ClassEntity;
import com.valteza.teacher.entity.ExamClassReportEntity;
import com.valteza.teacher.entity.ExamQuestionScoreEntity;
import com.valteza.teacher.entity.ExamScoreEntity;
import com.valteza.teacher.entity.HomeworkDetailData;
import com.valteza.teacher.entity.HomeworkEntity;
import com.valteza.teacher.entity.QuestionsEntity;
import com.valteza.teacher.entity.StudentAnswerEntity;
import com.valteza.teacher.entity.StudentEntity;
import com.valteza.teacher.entity.StudentExamStateEntity;
import com.valteza.teacher.entity.TopClassEntity;
import com.valteza.teacher.request.ExamApi;
import com.valteza.teacher.request.HomeworkApi;
import com.valteza.teacher.util.CommonUtils;
import com.valteza.teacher.util.DateFormats;
import com.valteza.teacher.utils.WheelView.OnWheelChangedListener;
import com.valteza.teacher.utils.WheelView.Wheel3DView;
import com.valteza.teacher.utils.WheelView.WheelView;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public class ExamDetailPresenter extends ActivityHelper implements View.OnClickListener, OnWheelChangedListener, ResultCallback, PullToRefreshBase.OnRefreshListener2 {


    /**
     * Set from the detail reply's sectionID, and -1 when that reply lacks it. Before any detail is
     * parsed it holds 0.
     */
    public long sectionId;
    private ExamApi examRequester;
    private HomeworkApi homeworkRequester;
    /**
     * Taken from the view at construction. It is used for progress dialogs, toasts, resources and
     * app-wide state.
     */
    private BaseFragmentActivity activity;
    private ExamDataView view;
    // 数据概况的班级作业
    public ConcurrentHashMap<Integer, List<HomeworkEntity>> homeworkMap = new ConcurrentHashMap<>();
    /**
     * The exam whose detail is shown. parseHomeworkList picks it from the kept index, and an OK
     * tap on the wheel picks it too. It becomes null when the selected class has no exams.
     */
    private HomeworkEntity selectedHomework;
    /**
     * The same list object stored in homeworkMap for the selected class, not a copy, so emptying
     * homeworkMap's lists in parseHomeworkList empties this one as well.
     */
    private List<HomeworkEntity> homeworkList;
    /**
     * Sent as count with the recent-exams request.
     */
    private final int pageSize = 30;
    private ExamClassReportEntity reportEntity;
    private HomeworkDetailData homeworkDetail;
    /**
     * Copied from reportEntity in parseExamDetails and formatted by updateAverageScore.
     */
    private float averageScore;
    /**
     * selectedHomeworkIndex indexes homeworkList for the shown exam. pendingHomeworkIndex holds
     * the wheel position until OK copies it over, or until cancel or close resets it.
     */
    private int selectedHomeworkIndex = 0, pendingHomeworkIndex = 0;
    /**
     * Starts empty so updateClassRankView can run before any detail arrives, in which case the
     * ranking layouts are hidden.
     */
    private List<TopClassEntity> classRankList = new ArrayList<>();
    /**
     * Keyed by class ID, then student ID, then question ID. This class only adds or overwrites
     * entries, so entries from earlier replies for the same class remain.
     */
    private ConcurrentHashMap<Integer, ConcurrentHashMap<Integer, ConcurrentHashMap<Integer, StudentAnswerEntity>>> studentAnswerMap;
    /**
     * Student ID to exam state, in first-insertion order. It is only added to here, so students
     * missing from a later reply keep their earlier state.
     */
    private LinkedHashMap<Integer, StudentExamStateEntity> studentStateMap;
    private List<StudentExamStateEntity> studentStateList;
    private List<QuestionsEntity> questionList;
    /**
     * Created on the first exam-title tap and reused after that.
     */
    private PopupWindow popupWindow;
    private View popupView;
    /**
     * Status from the detail reply. updateStatusView handles 1, 2 and 3 and leaves the views
     * unchanged for any other value.
     */
    private int examStatus;
    private int classRanking;
    /**
     * Size of the last non-empty exam-list reply. A different size resets selectedHomeworkIndex to
     * 0.
     */
    private int homeworkCount;
    private Button cancelButton, okButton;
    private View closeButton;
    /**
     * classWheel is the wheel filled with exams and listened to. bindListeners hides
     * homeworkWheel.
     */
    private Wheel3DView classWheel, homeworkWheel;
    /**
     * Bound to the looper of the thread that constructs the presenter, and delayed refresh
     * completions are posted there.
     */
    private Handler handler = new Handler();

    /**
     * view.getBaseActivity() must already return an activity, because initPopupViews inflates the
     * popup layout with it.
     */
    public ExamDetailPresenter(ExamDataView view) {
        studentAnswerMap = new ConcurrentHashMap<>();
        studentStateMap = new LinkedHashMap<>();
        studentStateList = new ArrayList<>();
        questionList = new ArrayList<>();
        this.view = view;
        examRequester = new ExamApi();
        homeworkRequester = new HomeworkApi();
        activity = view.getBaseActivity();
        initPopupViews();
    }

    /**
     * 延迟操作
     */
    private void hideRefreshDelayed(long delay) {
        // The check is made when the method is called, not when the delay ends. If a pull is
        // running now, onRefreshComplete is called after the delay.
        if (view.getScrollView() != null && view.getScrollView().isRefreshing()) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    view.getScrollView().onRefreshComplete();
                }
            }, delay);
        }
    }

    /**
     * 关闭弹窗时操作
     */
    private void dismissPopup() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    /**
     * 请求考试详情
     *
     * @param homeworkEntity
     */
    private void requestExamDetail(HomeworkEntity homeworkEntity, int STATE) {
        // The title comes from selectedHomework while the ID sent comes from homeworkEntity. The
        // only caller here passes selectedHomework, so the two agree.
        try {
            if (checkNetworkFragment(view.getBaseActivity())) {
                activity.showProgress();
                view.getTimeView().setText(selectedHomework.getHomeworkName());
                // The class ID comes from the view's selected class, not from the exam entity.
                int classID = view.getSelectedClass().getClassID();
                int homeworkID = homeworkEntity.getHomeworkID();
                JSONObject object = new JSONObject();
                object.put("classID", classID);
                object.put("homeworkID", homeworkID);
                // The reply comes back through resultBack under tag 2018.
                examRequester.getRecentExamDetail(object, this, 2018);
            } else {
                // When offline no request is sent, but a running pull indicator is closed after
                // 3.5 s.
                hideRefreshDelayed(3500);
            }
        } catch (Exception e) {
            logError(getClass(), "error_4", e);
        }
    }

    /**
     * 加载学生列表
     */
    private void loadStudentsIfNeeded() {
        Map<Integer, Map<Integer, StudentEntity>> classStudentMap = view.getBaseActivity().app.getStudents();
        // c counts the students with answers for the selected exam's class in studentAnswerMap. It
        // is 0 when that class has none, and selectedHomework must be non-null.
        int c = studentAnswerMap.containsKey(getSelectedHomework().getClassID()) ? studentAnswerMap.get(getSelectedHomework().getClassID()).size() : 0;
        // A reload is needed when the app has no student cache, when the cache lacks the selected
        // class, or when it holds fewer students than have answers. For example, 32 answering
        // students against 30 cached triggers a request, while 30 against 32 does not.
        boolean need = classStudentMap == null || !classStudentMap.containsKey(view.getSelectedClass().getClassID()) || c > classStudentMap.get(view.getSelectedClass().getClassID()).size();
        if (need) {
            // The reply returns as tag 1016 and is stored in the app cache for the selected class.
            loadStudentList(view.getBaseActivity(), view.getSelectedClass().getClassID(), this);
        }
    }

    /**
     * 解析考试详情数据
     *
     * @param result
     * @param STATE
     */
    private void parseExamDetails(String result, int STATE) {
        try {
            JSONObject object = new JSONObject(result);
            CommonUtils.writeLogFile(result, "examDetails");
            // When checkFragmentResponse rejects the reply, only setRefreshing(false) runs.
            if (checkFragmentResponse(object, view.getBaseActivity(), STATE)) {
                // A missing array makes optJSONArray return null and toString throw, which lands
                // in the catch below. The same holds for each array and for reportData read after
                // this.
                classRankList = JSON.parseArray(object.optJSONArray("classRankList").toString(), TopClassEntity.class);
                classRanking = object.optInt("classRanking");
                // Defaults to -1 when the reply has no sectionID.
                sectionId = object.optLong("sectionID", -1);
                Log.e("DBC", "SectionID--->" + sectionId);
                CommonUtils.writeLogFile(object.toString(), "ExamDetailsLog.txt");
                examStatus = object.optInt("status");
                reportEntity = JSON.parseObject(object.optJSONObject("reportData").toString(), ExamClassReportEntity.class);
                if (reportEntity != null) {
                    // Each question score gets its position in the report's list as its own index.
                    for (int i = 0; i < reportEntity.getQuestionScoreList().size(); i++) {
                        ((ExamQuestionScoreEntity) reportEntity.getQuestionScoreList().get(i)).setMyIndex(i);
                    }
                }
                if (reportEntity != null) {
                    averageScore = reportEntity.getAverageScore();
                }
                List<StudentAnswerEntity> studentAnswerEntities = JSON.parseArray(object.optJSONArray("studentAnswerMetaList").toString(),
                        StudentAnswerEntity.class);
                // Each answer is merged under the selected exam's class. A new class or student
                // gets a fresh inner map; otherwise the answer is put by question ID and replaces
                // an earlier answer to the same question.
                for (StudentAnswerEntity studentAnswerEntity : studentAnswerEntities) {
                    if (!studentAnswerMap.containsKey(getSelectedHomework().getClassID())) {
                        ConcurrentHashMap<Integer, ConcurrentHashMap<Integer, StudentAnswerEntity>> classA = new ConcurrentHashMap<>();
                        ConcurrentHashMap<Integer, StudentAnswerEntity> studentA = new ConcurrentHashMap<>();
                        studentA.put(studentAnswerEntity.getQuestionID(), studentAnswerEntity);
                        classA.put(studentAnswerEntity.getStudentID(), studentA);
                        studentAnswerMap.put(getSelectedHomework().getClassID(), classA);
                    } else {
                        if (studentAnswerMap.get(getSelectedHomework().getClassID()).containsKey(studentAnswerEntity.getStudentID()))
                            studentAnswerMap.get(getSelectedHomework().getClassID()).get(studentAnswerEntity.getStudentID()).put(
                                    studentAnswerEntity.getQuestionID(), studentAnswerEntity);
                        else {
                            ConcurrentHashMap<Integer, StudentAnswerEntity> studentA = new ConcurrentHashMap<>();
                            studentA.put(studentAnswerEntity.getQuestionID(), studentAnswerEntity);
                            studentAnswerMap.get(getSelectedHomework().getClassID()).put(studentAnswerEntity.getStudentID(), studentA);
                        }
                    }
                }
                // The list is replaced, while studentStateMap below keeps entries for students
                // absent from this reply.
                studentStateList = JSON.parseArray(object.optJSONArray("studentHomeworkList").toString(), StudentExamStateEntity.class);
                for (StudentExamStateEntity studentExamStateEntity : studentStateList) {
                    this.studentStateMap.put(studentExamStateEntity.getStudentID(), studentExamStateEntity);
                }
                questionList = JSON.parseArray(object.optJSONArray("questionList").toString(), QuestionsEntity.class);
                for (int i = 0; i < questionList.size(); i++) {
                    // myIndex is the server index minus one, so index 1 becomes 0.
                    questionList.get(i).setMyIndex(questionList.get(i).getIndex() - 1);
                }
                // The whole reply is parsed again into HomeworkDetailData. Its question and
                // student lists are post-processed only when it holds at least one student answer.
                homeworkDetail = parseHomeworkDetail(result, view.getBaseActivity());
                if (homeworkDetail != null) {
                    if (homeworkDetail.getStudentAnswerMetaList().size() > 0) {
                        homeworkDetail.handleQuestionList();
                        homeworkDetail.handleStudentList();
                    }
                }
                // true marks a parsed detail. false covers both rejected replies and parse errors.
                view.setRefreshing(true);
            } else {
                view.setRefreshing(false);
            }

        } catch (Exception e) {
            view.setRefreshing(false);
            logError(getClass(), "error_1", e);
            e.printStackTrace();
        }
        // Runs after success and failure alike, closing a running pull indicator after half a
        // second.
        hideRefreshDelayed(500);
    }

    /**
     * 填充作业列表
     */
    private void fillHomeworkWheel() {
        // homeworkMap must hold a list for the selected class. The exam_title_layout click checks
        // this before calling.
        List<HomeworkEntity> list = homeworkMap.get(view.getSelectedClass().getClassID());
        CharSequence[] values = new CharSequence[list.size()];
        for (int i = 0; i < list.size(); i++) {
            values[i] = list.get(i).toString();
        }
        // The exams go into classWheel, whose changes onWheelChanged turns into
        // pendingHomeworkIndex.
        classWheel.setEntries(values);
        // The number of visible rows equals the number of exams, and the wheel starts at the
        // current selection.
        classWheel.setVisibleItems(list.size());
        classWheel.setCurrentIndex(selectedHomeworkIndex);
    }

    /**
     * 刷新时的操作
     */
    @Override
    public void onPullDownToRefresh(PullToRefreshBase pullToRefreshBase) {
        String time = DateFormats.chineseMonthDayTimeFormat.format(new Date());
        pullToRefreshBase.getLoadingLayoutProxy().setLastUpdatedLabel("上次刷新:" + time);
        // Closes the indicator after 3 s even if the reload has not answered yet. resultBack also
        // closes it after each reply.
        hideRefreshDelayed(3000);
        // Reloads the exam list, or the class list when no class is selected.
        loadHomeworkList();
    }

    //回调方法
    @Override
    public void resultBack(final Object... objs) {
        // objs[0] is the tag passed with the request, and objs[1] is the raw reply text.
        final int STATE = (int) objs[0];
        final String result = (String) objs[1];
        // Parsing and view updates are posted to the UI thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hideRefreshDelayed(500);
                switch (STATE) {
                    case 2017:
                        parseHomeworkList(result, STATE);
                        break;
                    case 2018: {
                        view.getBaseActivity().dismissProgress();
                        parseExamDetails(result, STATE);
                        // Runs after the detail is parsed, so the answer count it compares
                        // reflects this reply.
                        loadStudentsIfNeeded();
                        view.getBaseActivity().dismissProgress();
                    }
                    break;
                    case 1016:
                        // parseStudentList returns an empty map on failure, and that empty map is
                        // what gets cached for the class.
                        Map<Integer, StudentEntity> studentEntityMap = parseStudentList(result, view.getBaseActivity());
                        view.getBaseActivity().app.getStudents().put(view.getSelectedClass().getClassID(), studentEntityMap);
                        break;
                    case 1012:
                        parseClassList(result, activity);
                        break;
                }
            }
        });
    }

    //获取考试报告
    public ExamClassReportEntity getExamReport() {
        return reportEntity;
    }

    //加载学生列表
    public void loadStudentList(BaseFragmentActivity activity, int classID, ResultCallback callback) {
        try {
            if (checkNetworkFragment(activity)) {
                JSONObject object = new JSONObject();
                object.put("classID", classID);
                homeworkRequester.getClassStudents(object, callback, 1016);
            }
        } catch (Exception e) {
            logError(getClass(), "error_13", e);
        }
    }

    //刷新考试详情
    public void refreshHomeworkInfo() {
        HomeworkEntity e = getSelectedHomework();
        if (e != null) {
            view.getTimeView().setText(e.getHomeworkName());
            // createTime is treated as seconds. Multiplying by 1000L turns it into milliseconds as
            // a long, so 1,600,000,000 becomes 1,600,000,000,000 ms without int overflow.
            Date date = new Date(e.getCreateTime() * 1000L);
            view.getAverageView().setText(DateFormats.dateTimeFormat.format(date));
            // The tag passed here is not what routes the reply; requestExamDetail always sends
            // 2018.
            requestExamDetail(e, 2018);
        } else {
            // With no exam selected, this only hides progress when the fragment is visible.
            exitIfVisible();
        }
    }

    //加载作业列表
    public void loadHomeworkList() {
        try {
            // Without a selected class the class list is requested first, under tag 1012, instead
            // of exams.
            if (view.getSelectedClass() != null) {
                if (checkNetworkFragment(activity)) {
                    activity.showProgress();
                    JSONObject object = new JSONObject();
                    // No class ID is sent, so exams of all classes come back and parseHomeworkList
                    // splits them by class.
                    object.put("count", pageSize);
                    examRequester.getRecentExams(object, this, 2017);
                }
            } else {
                JSONObject obj = new JSONObject();
                examRequester.getClasses(obj, this, 1012);
            }
        } catch (Exception e) {
            e.printStackTrace();
            logError(getClass(), "error_1", e);
        }
    }

    //获取考试问题列表
    public List<QuestionsEntity> getQuestionList() {
        return questionList;
    }

    //获取考试列表具体信息
    public HomeworkDetailData getHomeworkDetail() {
        return homeworkDetail;
    }

    //获取选择的考试
    public HomeworkEntity getSelectedHomework() {
        return selectedHomework;
    }

    //获取考试列表
    public List<HomeworkEntity> getHomeworkList() {
        return homeworkList;
    }

    //获取考试状态
    public LinkedHashMap<Integer, StudentExamStateEntity> getStudentExamStates() {
        // Returns the live map, so changes made by the caller show up here.
        return studentStateMap;
    }

    //获取学生答题情况
    public ConcurrentHashMap<Integer, ConcurrentHashMap<Integer, ConcurrentHashMap<Integer, StudentAnswerEntity>>> getStudentAnswers() {
        return studentAnswerMap;
    }

    //解析考试列表
    public void parseHomeworkList(String result, final int state) {
        try {
            JSONObject object = new JSONObject(result);
            if (checkFragmentResponse(object, view.getBaseActivity(), state)) {
                List<HomeworkEntity> homeworkEntityList = JSON.parseArray(object.optJSONArray("homeworkList").toString(),
                        HomeworkEntity.class);
                if (homeworkEntityList != null && homeworkEntityList.size() > 0) {
                    // A change in the total count resets the selection to the first entry.
                    if (homeworkEntityList.size() != homeworkCount) {
                        selectedHomeworkIndex = 0;
                    }
                    homeworkCount = homeworkEntityList.size();
                    // Lists are emptied in place rather than removed, so a class absent from this
                    // reply keeps an empty list and homeworkMap.containsKey stays true for it.
                    for (List<HomeworkEntity> e : homeworkMap.values()) {
                        e.clear();
                    }
                    if (homeworkEntityList.size() > 0) {
                        // Grouping keeps the reply's order within each class.
                        for (HomeworkEntity e : homeworkEntityList) {
                            if (!homeworkMap.containsKey(e.getClassID())) {
                                List<HomeworkEntity> list = new ArrayList<>();
                                list.add(e);
                                homeworkMap.put(e.getClassID(), list);
                            } else {
                                homeworkMap.get(e.getClassID()).add(e);
                            }
                        }
                    }
                    // A selection is made only when the selected class has at least one exam.
                    if (homeworkMap.get(view.getSelectedClass().getClassID()) != null && homeworkMap.get(view
                            .getSelectedClass().getClassID()).size() > 0) {
                        homeworkList = homeworkMap.get(view.getSelectedClass().getClassID());
                        // The kept index is reset when the total count changes or when it lies
                        // outside this class's list.
                        if (selectedHomeworkIndex >= homeworkList.size()) {
                            selectedHomeworkIndex = 0;
                        }
                        selectedHomework = homeworkList.get(selectedHomeworkIndex);
                    } else {
                        homeworkList = null;
                        selectedHomework = null;
                    }
                    // true means the reply was non-empty, even when the selected class itself has
                    // no exam.
                    view.setLoading(true);
                } else {
                    view.setLoading(false);
                }
            } else {
                view.setLoading(false);
            }
        } catch (Exception e) {
            view.setLoading(false);
            logError(getClass(), "error_2", e);
            e.printStackTrace();
        }
    }

    //解析学生列表
    public Map<Integer, StudentEntity> parseStudentList(String response, BaseFragmentActivity activity) {
        // Never returns null: a rejected reply or a parse error yields an empty map, and a
        // duplicate student ID keeps the last entry.
        Map<Integer, StudentEntity> studentEntityMap = new HashMap<>();
        try {
            JSONObject object = new JSONObject(response);
            if (checkFragmentResponse(object, activity, 1016)) {
                List<StudentEntity> studentEntityList = JSON.parseArray(object.optJSONArray("studentList").toString(),
                        StudentEntity.class);
                for (StudentEntity e : studentEntityList) {
                    studentEntityMap.put(e.getStudentID(), e);
                }
            }
        } catch (Exception e) {
            logError(getClass(), "error_14", e);
        }
        return studentEntityMap;
    }

    //解析考试细节
    public HomeworkDetailData parseHomeworkDetail(String response, BaseFragmentActivity activity) {
        // Maps the whole reply object onto HomeworkDetailData. It returns null when the reply is
        // rejected or cannot be parsed.
        try {
            JSONObject object = new JSONObject(response);
            if (checkFragmentResponse(object, activity, 1015))
                return JSON.parseObject(object.toString(), HomeworkDetailData.class);
        } catch (Exception e) {
            logError(getClass(), "error_6", e);
        }
        return null;
    }

    //解析班级列表
    public void parseClassList(String response, BaseFragmentActivity activity) {
        try {
            JSONObject object = new JSONObject(response);
            if (checkFragmentResponse(object, activity, 1012)) {
                List<ClassEntity> classEntityList = JSON.parseArray(
                        object.optJSONArray("classList").toString(), ClassEntity.class);
                // The teacher's class list is updated only when a teacher user is present, but the
                // classes are shown to the view in both cases.
                if (activity.app.getTeacherUser() != null)
                    activity.app.getTeacherUser().setMyClass(classEntityList);
                view.showClasses(classEntityList);
            }
        } catch (Exception e) {
            logError(getClass(), "error_8", e);
        }
    }

    public void clearData() {

    }

    public void release() {
    }

    /**
     * 构建拉动刷新
     */
    public void setupRefresh() {
        // Only pull from the start is enabled, so only onPullDownToRefresh is triggered.
        view.getScrollView().setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        view.getScrollView().setOnRefreshListener(this);
    }

    /**
     * 弹出窗口设置
     */
    public void initPopupViews() {
        // Only looks the views up. bindListeners attaches the listeners, and the popup buttons do
        // nothing until it has run.
        popupView = View.inflate(activity, R.layout.wheel_view_selected_layout, null);
        okButton = (Button) popupView.findViewById(R.id.ok_btn);
        cancelButton = (Button) popupView.findViewById(R.id.cancel_btn);
        classWheel = (Wheel3DView) popupView.findViewById(R.id.class_selected);
        homeworkWheel = (Wheel3DView) popupView.findViewById(R.id.homework_selected);
        closeButton = popupView.findViewById(R.id.close_pop_window);
    }

    //页面可见时关闭加载框
    public void exitIfVisible() {
        // Leaves the progress dialog alone while the fragment is hidden.
        if (!view.getFragment().isHidden())
            activity.dismissProgress();
    }

    //更新平均分
    public void updateAverageScore() {
        String averageScoreString = AppConfig.ONE_DECIMAL_FORMAT.format(averageScore);
        // A text ending in ".0" is rebuilt with INTEGER_FORMAT, so a whole score loses its
        // trailing ".0".
        if (averageScoreString.endsWith(".0"))
            averageScoreString = AppConfig.INTEGER_FORMAT.format(averageScore);
        view.getNoticeView().setText(averageScoreString);
        view.getMinView().setText(String.valueOf(classRanking));//班级内排名
    }

    //更新报告统计
    public void updateReportStats() {
        // Shows exam takers over class size, for example "28/30". reportEntity must be non-null.
        view.getMaxView().setText(reportEntity.getExamStudentCount() + "/" + reportEntity.getClasStudentCount());
        view.getCountView().setText(CommonUtils.formatScore(reportEntity.getAverageScore()));
        view.getRankView().setText(CommonUtils.formatScore(reportEntity.getMaxScore()));
        view.getLabelView().setText(CommonUtils.formatScore(reportEntity.getMinScore()));
        double rate = reportEntity.getFineRate();
        // Fine and pass rates are rounded with CommonUtils.roundToInt and shown with a percent
        // sign.
        int rateInt = CommonUtils.roundToInt(rate);

        double rate2 = reportEntity.getPassRate();
        int rateInt2 = CommonUtils.roundToInt(rate2);

        view.getScoreView().setText(rateInt + "%");
        view.getTotalView().setText(rateInt2 + "%");
    }

    //点击事件
    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ok_btn:
                dismissPopup();
                // Only a changed choice starts a new detail request.
                if (selectedHomeworkIndex != pendingHomeworkIndex) {
                    selectedHomeworkIndex = pendingHomeworkIndex;
                    // pendingHomeworkIndex came from the wheel filled from the selected class's
                    // list, so it indexes homeworkList.
                    selectedHomework = homeworkList.get(pendingHomeworkIndex);
                    refreshHomeworkInfo();
                    // The app flag is raised only when an exam other than the first is chosen.
                    if (selectedHomeworkIndex != 0)
                        activity.app.setChangeHomework(true);
                }
                break;
            case R.id.cancel_btn:
            case R.id.close_pop_window:
                dismissPopup();
                // Discards the wheel movement, so the next OK compares against the exam actually
                // shown.
                pendingHomeworkIndex = selectedHomeworkIndex;
                break;
            case R.id.exam_title_layout:
                ClassEntity e = view.getSelectedClass();
                // containsKey is also true for a list emptied by parseHomeworkList; the wheel is
                // then filled with no entries.
                if (e != null && homeworkMap.containsKey(e.getClassID())) {
                    fillHomeworkWheel();
                    if (popupWindow == null)
                        popupWindow = createCustomPopup(activity, popupView, view.getCheckFragment()
                                .getRootView().getWidth());
                    popupWindow.showAtLocation(view.getCheckFragment().getRootView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                } else if (!view.getFragment().isHidden()) {
                    activity.showToast("该班暂无数据");
                }
                break;
            case R.id.student_btn_sub:
                // The active sub-tab button gets color_86c166 and the other gets color_333333.
                // Summary and bottom layouts swap visibility with INVISIBLE, so both keep their
                // space.
                view.getSummaryLayout().setVisibility(View.VISIBLE);
                view.getBottomLayout().setVisibility(View.INVISIBLE);
                view.getDetailButton().setSelected(true);
                view.getRetryButton().setSelected(false);
                view.getDetailButton().setTextColor(view.getBaseActivity().getResources().getColor(R.color.color_86c166));
                view.getRetryButton().setTextColor(view.getBaseActivity().getResources().getColor(R.color.color_333333));
                break;

            case R.id.question_btn_sub:
                view.getSummaryLayout().setVisibility(View.INVISIBLE);
                view.getBottomLayout().setVisibility(View.VISIBLE);
                view.getDetailButton().setSelected(false);
                view.getRetryButton().setSelected(true);
                view.getRetryButton().setTextColor(view.getBaseActivity().getResources().getColor(R.color.color_86c166));
                view.getDetailButton().setTextColor(view.getBaseActivity().getResources().getColor(R.color.color_333333));
                break;

            default:
                break;
        }
    }

    /**
     * 监听班级选择器变化
     *
     * @param wheel
     * @param oldValue
     * @param newValue
     */
    @Override
    public void onWheelChanged(WheelView wheel, int oldValue, int newValue) {
        if (wheel == classWheel) {
            // Only the exam wheel updates the pending index, and the change takes effect on OK.
            pendingHomeworkIndex = newValue;
        }
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase pullToRefreshBase) {

    }

    //设置班级排名
    public void updateClassRankView() {
        // A ranking of zero or one class hides both layouts. hideLoading is called only when ranks
        // are shown.
        if (classRankList.size() <= 1) {
            view.getRootLayout().setVisibility(View.GONE);
            view.getListLayout().setVisibility(View.GONE);
        } else {
            view.getRootLayout().setVisibility(View.VISIBLE);
            view.getListLayout().setVisibility(View.VISIBLE);
            view.showTopClasses(classRankList);
            view.hideLoading();
        }
    }
    //刷新tab
    public void refreshTabs() {
        // Pushes the questions and student states from the last parsed detail to the view.
        view.refreshLayout();
        view.showQuestions(questionList);
        view.showExamState(studentStateList);
        view.reloadData();
    }

    //更新考试状态（未提交,正在批改,已批改）
    public void updateStatusView() {
        switch (examStatus) {
            //未提交
            case 1:
                // Not submitted: the empty view is shown, and the footer, list, top and chart
                // layouts are removed with GONE.
                view.getPassRateView().setText(R.string.no_submit);
                view.getPassRateView().setTextColor(activity.getResources().getColor(R.color.color_ddd23a));
                view.getEmptyView().setVisibility(View.VISIBLE);
                view.getFooterLayout().setVisibility(View.GONE);
                view.getListLayout().setVisibility(View.GONE);
                view.getTopLayout().setVisibility(View.GONE);
                view.getChartLayout().setVisibility(View.GONE);
                view.getExcellentView().setText(R.string.temp_report);
                break;

            //正在批改
            case 2:
                view.getPassRateView().setText(R.string.correcting);
                view.getPassRateView().setTextColor(activity.getResources().getColor(R.color.color_ddd23a));
                view.getEmptyView().setVisibility(View.VISIBLE);
                // Unlike state 1, the footer is INVISIBLE and keeps its space, while the list, top
                // and chart stay visible.
                view.getFooterLayout().setVisibility(View.INVISIBLE);
                view.getListLayout().setVisibility(View.VISIBLE);
                view.getTopLayout().setVisibility(View.VISIBLE);
                view.getChartLayout().setVisibility(View.VISIBLE);
                view.getExcellentView().setText(R.string.temp_report);
                break;

            //已批改
            case 3:
                view.getPassRateView().setText(R.string.corrected);
                view.getPassRateView().setTextColor(activity.getResources().getColor(R.color.color_86c166));
                // Corrected: the empty view is removed and every report section is shown.
                view.getEmptyView().setVisibility(View.GONE);
                view.getFooterLayout().setVisibility(View.VISIBLE);
                view.getListLayout().setVisibility(View.VISIBLE);
                view.getTopLayout().setVisibility(View.VISIBLE);
                view.getChartLayout().setVisibility(View.VISIBLE);
                view.getExcellentView().setText(R.string.more_report);
                break;
            default:
                break;
        }
    }


    /**
     * The next parsed detail reply overwrites what is set here.
     */
    public void setHomeworkDetail(HomeworkDetailData data) {
        this.homeworkDetail = data;
    }

    public void addScoreHeader() {
        List<ExamScoreEntity> scoreEntities = reportEntity.getScoreList();
        // A header row labelled 分段/人数 is inserted at position 0 of the report's score list, ahead
        // of the score bands.
        ExamScoreEntity scoreEntity = new ExamScoreEntity();
        scoreEntity.setScoreName("分段");
        scoreEntity.setCountTitle("人数");
        scoreEntities.add(0, scoreEntity);
        view.showScores(scoreEntities);
        view.showLoading();
    }

    //bind listener
    public void bindListeners() {
        // Also registers the scroll view's refresh listener, the same one setupRefresh sets.
        homeworkWheel.setVisibility(View.GONE);
        okButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        classWheel.setOnWheelChangedListener(this);
        view.getScrollView().setOnRefreshListener(this);
    }
}
