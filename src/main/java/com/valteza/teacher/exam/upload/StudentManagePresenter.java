/*
 * Backs a class's student-management screen. It sends class requests (load students, audit
 * applicants, change group, delete, rename), each tagged with a fixed request code, and parses the
 * load reply into a caller-owned map keyed by group name plus a list of membership entries. The
 * membership data drives a list header that shows the class's VIP state, members against the class
 * total, and an animated percentage bar; the same list feeds the adapter created on the first
 * update. The local-edit helpers change that map and the student count cached on the teacher's
 * class entries, so the screen can change without reloading. Most of the remaining methods only
 * forward analytics events.
 */
package com.valteza.teacher.exam.upload;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.valteza.teacher.MyApplication;
import com.valteza.teacher.R;
import com.valteza.teacher.base.ActivityHelper;
import com.valteza.teacher.base.BaseActivity;
import com.valteza.teacher.base.ResultCallback;
import com.valteza.teacher.config.AppConfig;
import com.valteza.teacher.entity.ClassEntity;
import com.valteza.teacher.entity.ClassVipEntity;
import com.valteza.teacher.entity.StudentEntity;
import com.valteza.teacher.entity.StudentVipEntity;
import com.valteza.teacher.adapter3.StudentVipAdapter;
import com.valteza.teacher.views.ClassItemView;
import com.valteza.teacher.message.WeeklyBriefingActivity;
import com.valteza.teacher.request.ClassApi;
import com.valteza.teacher.request.ClassRequests;
import com.valteza.teacher.util.AnalyticsEvents;
import com.valteza.teacher.util.DateFormats;
import com.valteza.teacher.util.NetworkUtils;
import com.valteza.teacher.util.ScreenUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 班级管理 中的学生管理presenter
 *
 */
public class StudentManagePresenter extends ActivityHelper implements PullToRefreshBase.OnRefreshListener2<ListView> {

    private ClassItemView view;
    private BaseActivity activity;
    /**
     * Sends most class requests; requestModel is used only for renaming.
     */
    private ClassRequests dataModel;
    private ClassApi requestModel;
    /**
     * Created on the constructing thread; runs the delayed ProgressAnimator steps.
     */
    private Handler handler;
    private TextView proportionText;
    private TextView vipContentText;
    private TextView studentProportionText;
    private ImageView vipIcon;
    private ProgressBar progressBar;
    private TextView vipDateText;
    private StudentVipAdapter adapter;
    /**
     * Inflated once in the constructor and attached as the list header on the first
     * updateStudentList call.
     */
    private View headerView;
    /**
     * The adapter gets this same list object, so loadData clears and refills it in place instead
     * of replacing it.
     */
    private List<StudentVipEntity> studentVipList;
    /**
     * Stays null until a load reply parses, and refreshVipInfo does nothing while it is null.
     */
    private ClassVipEntity classVipEntity;

    public StudentManagePresenter(ClassItemView view) {
        this.view = view;
        this.dataModel = new ClassRequests();
        this.handler = new Handler();
        this.requestModel = new ClassApi();
        activity = view.getContext();
        studentVipList = new ArrayList<>();
        initHeaderView();
        adjustHeaderHeight();
    }

    /**
     * 初始化headerView
     */
    private void initHeaderView() {
        headerView = View.inflate(activity, R.layout.student_manager_sub_2_top_view, null);
        studentProportionText = ((TextView) headerView.findViewById(R.id.student_proportion));
        vipIcon = (ImageView) headerView.findViewById(R.id.class_vip_ico);
        vipDateText = (TextView) headerView.findViewById(R.id.vip_date_tv);
        progressBar = (ProgressBar) headerView.findViewById(R.id.progress_bar);
        proportionText = (TextView) headerView.findViewById(R.id.proportion_tv);
        vipContentText = (TextView) headerView.findViewById(R.id.vip_content_tv);
    }

    private void adjustHeaderHeight() {
        AbsListView.LayoutParams lParams = new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT);
        // The header takes 44% of the screen height, truncated: a 1920 px screen gives 844 px
        // (844.8 before the cast).
        lParams.height = (int) (ScreenUtils.getScreenHeight(activity) * 0.44);
        headerView.setLayoutParams(lParams);
    }

    /**
     * 更新vipInfo（得到服务器返回数据后必须调用）
     *
     */
    private void refreshVipInfo() {
        if (classVipEntity != null && studentVipList != null) {
            // A positive deadline marks the class as a member; zero or negative shows the
            // non-member icon and text.
            if (classVipEntity.getDeadline() > 0) {
                vipIcon.setImageResource(R.drawable.vip_class_ico);
                // The deadline is in seconds and is multiplied by 1000L to get the milliseconds
                // Date expects, in long arithmetic so large values do not overflow int.
                String deadline = DateFormats.dotDateFormat.format(new Date(classVipEntity.getDeadline() * 1000L));
                vipDateText.setText("有效期至" + deadline);
                vipContentText.setText("(" + classVipEntity.getContent() + ")");
            } else {
                vipIcon.setImageResource(R.drawable.vip_class_non_ico);
                vipContentText.setText("");
                vipDateText.setText("非会员");
            }

            // The class total comes from the class entity's count string; a non-numeric value
            // throws, and loadData's catch logs it.
            int totalStudents = Integer.parseInt(view.getClassEntity().getStudentCount());
            int noVIPStudents = 0;//非会员数量
            // Only the first entry with isVIP 0 counts, and the size of its student list is taken
            // as the number of non-members.
            for (StudentVipEntity studentVipEntity : studentVipList) {
                if (studentVipEntity.getIsVIP() == 0) {
                    noVIPStudents = studentVipEntity.getStudentDataList().size();
                    break;
                }
            }
            int vipStudents = totalStudents - noVIPStudents;
            // Clamped at 0 so a non-member count above the total cannot give a negative figure.
            vipStudents = vipStudents < 0 ? 0 : vipStudents;
            if (vipStudents > 0 && totalStudents > 0) {
                // Share of members in whole percent: 12 members in a class of 30 gives 40.0, which
                // is formatted with INTEGER_FORMAT and parsed back to 40.
                int percent = Integer.parseInt(AppConfig.INTEGER_FORMAT.format((double) vipStudents / (double) totalStudents * 100));
                // Starts after 100 ms and steps 1% every 10 ms, so 40% is reached in about 400 ms.
                handler.postDelayed(new ProgressAnimator(percent, progressBar, proportionText, 10), 100);
            } else {
                handler.postDelayed(new ProgressAnimator(0, progressBar, proportionText, 10), 100);
            }

            // Creates the adapter on the first call, or redraws it from the refilled
            // studentVipList.
            updateStudentList();
            studentProportionText.setText(vipStudents + "/" + totalStudents + "人");
        }
    }

    /**
     * 加载班级学生信息
     *
     * @param ctx
     * @param classID
     * @param callBack
     */
    public void loadStudentList(BaseActivity ctx, int classID, ResultCallback callBack) {
        try {
            // Without a network only a toast is shown, and callBack is never called.
            if (NetworkUtils.isNetworkConnected(ctx)) {
                ctx.showProgress();
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("classID", classID);
                // Request code 2000 tags this reply for the callback.
                dataModel.getClassStudents(jsonObject, callBack, 2000);
            } else {
                ctx.showToast(ctx.getString(R.string.not_network));
            }
        } catch (Exception e) {
            logError(getClass(), "error_1", e);
        }
    }

    /**
     * 检查网络结果
     *
     * @param result
     * @param whichRequest
     */
    public boolean checkResult(String result, int whichRequest, BaseActivity ctx) {
        // Returns false when the reply is not valid JSON (the error is logged); otherwise the
        // inherited checkActivityResponse decides.
        boolean success = false;
        try {
            JSONObject jsonObject = new JSONObject(result);
            success = checkActivityResponse(jsonObject, ctx, whichRequest);
        } catch (Exception e) {
            logError(getClass(), "error_11", e);
        }
        return success;
    }

    /**
     * 加载数据
     *
     * @param ctx
     * @param result         调用接口返回的结果
     * @param whichOperation 调用的接口id
     */
    public void loadData(BaseActivity ctx, String result, int whichOperation, Map<String, List<StudentEntity>> data) {
        try {
            // The map is emptied first, so a rejected or unparseable reply leaves it empty.
            data.clear();
            JSONObject jsonObject = new JSONObject(result);
            if (checkActivityResponse(jsonObject, ctx, whichOperation)) {

                // Each of the four fields must be present: optJSONArray and optJSONObject return
                // null for a missing key, the toString call then throws, and parsing stops in the
                // catch block.
                List<StudentEntity> applicantList = JSON.parseArray(jsonObject.optJSONArray("ApplicantList").toString(), StudentEntity.class);
                List<StudentEntity> studentList = JSON.parseArray(jsonObject.optJSONArray("studentList").toString(), StudentEntity.class);
                studentVipList.clear();
                studentVipList.addAll(JSON.parseArray(jsonObject.optJSONArray("studentVIPList").toString(), StudentVipEntity.class));
                classVipEntity = JSON.parseObject(jsonObject.optJSONObject("classVIPDetail").toString(), ClassVipEntity.class);
                // Runs before the map is filled, so the header and the membership list update
                // first.
                refreshVipInfo();
                // The "audit" key holds pending applicants and exists only when there is at least
                // one.
                if (applicantList != null && applicantList.size() > 0) {
                    data.put("audit", applicantList);
                }

                if (studentList != null) {
                    // The three group keys are created only when the class has students; groupID
                    // 0, 1 and 2 go to "a", "b" and "c", and any other groupID is left out of the
                    // map.
                    if (studentList.size() > 0) {
                        data.put("a", new ArrayList<StudentEntity>());
                        data.put("b", new ArrayList<StudentEntity>());
                        data.put("c", new ArrayList<StudentEntity>());
                        for (StudentEntity eEntity : studentList) {
                            int gid = eEntity.getGroupID();
                            if (gid == 0) {
                                data.get("a").add(eEntity);
                            } else if (gid == 1) {
                                data.get("b").add(eEntity);
                            } else if (gid == 2) {
                                data.get("c").add(eEntity);
                            }
                        }
                    }

                    // The label counts the whole studentList, including students whose groupID is
                    // outside 0 to 2.
                    view.getStatusView().setText("共" + studentList.size() + "人");
                }

            }

        } catch (Exception e) {
            logError(getClass(), "error_2", e);
        }
    }

    /**
     * 通知到达界面
     */
    public void logKnowledgeAnalysisNoticeClick() {
        // This method and the tracking methods below each forward one event to AnalyticsEvents
        // with the view's context and change no presenter state.
        AnalyticsEvents.trackKnowledgeAnalysisNoticeClick(view.getContext());
    }

    /**
     * 我的 界面
     */
    public void logMineView() {
        AnalyticsEvents.trackMineView(view.getContext());
    }

    /**
     * 个人信息界面
     */
    public void logUserInfoClick() {
        AnalyticsEvents.trackUserInfoClick(view.getContext());
    }

    /**
     * 班级管理界面
     */
    public void logClassManageClick() {
        AnalyticsEvents.trackClassManageClick(view.getContext());
    }

    /**
     * 学生管理界面
     */
    public void logStudentManageClick() {
        AnalyticsEvents.trackStudentManageClick(view.getContext());
    }

    /**
     * 意见反馈界面
     */
    public void logFeedbackClick() {
        AnalyticsEvents.trackFeedbackClick(view.getContext());
    }

    /**
     * 电话反馈
     */
    public void logTelephoneClick() {
        AnalyticsEvents.trackTelephoneClick(view.getContext());
    }

    /**
     * 设置界面
     */
    public void logSettingClick() {
        AnalyticsEvents.trackSettingClick(view.getContext());
    }

    /**
     * 小助手界面
     */
    public void logAssistantClick() {
        AnalyticsEvents.trackAssistantClick(view.getContext());
    }

    /**
     * 班级管理注册渠道
     */
    public void logClassManageView() {
        AnalyticsEvents.trackClassManageView(view.getContext());
    }

    /**
     * 页面访问统计
     *
     * @param pvType 页面类型
     */
    public void logPageView(String pvType) {
        AnalyticsEvents.trackPvType(view.getContext(), pvType);
    }

    /**
     * 删除学生
     */
    public void onDeleteStudentClick() {
        // Like the other on...Click methods here, this only records the event; the action itself
        // is carried out elsewhere.
        AnalyticsEvents.trackStudentManageDeleteClick(view.getContext());
    }

    /**
     * 产品详情
     */
    public void onProductExplainClick() {
        AnalyticsEvents.trackStudentManageProductClick(view.getContext());
    }

    /**
     * 分享产品详情
     */
    public void onProductShareClick() {
        AnalyticsEvents.trackStudentManageProductShareClick(view.getContext());
    }

    /**
     * 会员权益
     */
    public void onVipRightsClick() {
        AnalyticsEvents.trackStudentManageVipClick(view.getContext());
    }

    /**
     * 分享会员权益
     */
    public void onVipRightsShareClick() {
        AnalyticsEvents.trackStudentManageVipShareClick(view.getContext());
    }

    /**
     * 入班邀请函
     */
    public void onInvitationCardClick() {
        AnalyticsEvents.trackStudentManageInviteClick(view.getContext());
    }

    /**
     * 分享邀请
     */
    public void onInviteShareClick() {
        AnalyticsEvents.trackStudentManageInviteShareClick(view.getContext());
    }

    /**
     * 学生分组
     */
    public void onMoveGroupClick() {
        AnalyticsEvents.trackStudentManageGroupClick(view.getContext());
    }

    /**
     * 学生重命名
     */
    public void onRenameStudentClick() {
        AnalyticsEvents.trackStudentManageRenameClick(view.getContext());
    }

    /**
     * 联系家长
     */
    public void onCallStudentClick() {
        AnalyticsEvents.trackStudentManagePhoneClick(view.getContext());
    }


    /**
     * 选择标签
     *
     * @param tabIndex
     */
    public void selectTab(int tabIndex) {
        // Loops over the action buttons, so getRowLayouts needs at least as many entries; the
        // chosen tab's row is shown and its button highlighted, and an index out of range hides
        // every row.
        for (int i = 0; i < view.getActionButtons().length; i++) {
            if (i == tabIndex) {
                view.getRowLayouts()[i].setVisibility(View.VISIBLE);
                view.getActionButtons()[i].setBackgroundResource(R.drawable.msg_title_btn_bg);
                view.getActionButtons()[i].setTextColor(activity.getResources().getColor(R.color.color_ffffff));
            } else {
                view.getRowLayouts()[i].setVisibility(View.GONE);
                view.getActionButtons()[i].setBackgroundColor(activity.getResources().getColor(R.color.color_00000000));
                view.getActionButtons()[i].setTextColor(activity.getResources().getColor(R.color.color_666666));
            }
        }
    }

    /**
     * 审核学生
     *
     * @param classID
     * @param reason    被拒理由
     * @param operation 操作（1 接收、2 拒绝）
     * @param studentID
     * @param ctx
     * @param callBack
     */
    public void auditStudent(int classID, String reason, int operation, int studentID, BaseActivity ctx, ResultCallback callBack) {
        try {
            // Progress is shown before the operation is checked, and only operation 1 or 2 sends a
            // request.
            if (checkNetwork(ctx)) {
                ctx.showProgress();
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("classID", classID);
                jsonObject.put("reason", reason);
                jsonObject.put("status", operation);
                jsonObject.put("studentID", studentID);
                // Accept and reject use the same call and differ by request code: 1047 for accept,
                // 1048 for reject.
                if (operation == 1) {
                    dataModel.addClassStudent(jsonObject, callBack, 1047);
                } else if (operation == 2) {
                    dataModel.addClassStudent(jsonObject, callBack, 1048);
                }
            }
        } catch (Exception e) {
            logError(getClass(), "error_3", e);
        }
    }

    /**
     * 检查结果
     *
     * @param result
     * @param whichRequest
     */
    public boolean handleResponse(BaseActivity ctx, String result, int whichRequest) {
        boolean success = false;
        try {
            JSONObject jsonObject = new JSONObject(result);
            // Same check as checkResult: false when the reply is not valid JSON, otherwise
            // checkActivityResponse decides.
            success = checkActivityResponse(jsonObject, ctx, whichRequest);
        } catch (Exception e) {
            logError(getClass(), "error_4", e);
        }
        return success;
    }

    /**
     * 删除
     *
     * @param data  数据集合
     * @param group 组名
     * @param index 索引
     */
    public void removeStudentEntry(Map<String, List<StudentEntity>> data, String group, int index) {
        try {
            if (data.containsKey(group)) {
                // Removes by position; an index out of range is caught and logged, and the group
                // key is dropped once its list is empty.
                data.get(group).remove(index);
                if (data.get(group).size() <= 0) {
                    data.remove(group);
                }
            }
        } catch (Exception e) {
            logError(getClass(), "error_8", e);
        }
    }

    /**
     * 从某个组中删除，并将班级人数减一
     *
     * @param data  数据集合
     * @param group 组名
     * @param index 索引
     */
    public void removeStudentFromGroup(BaseActivity ctx, Map<String, List<StudentEntity>> data, String group, int index, int classID) {
        try {
            if (data.containsKey(group)) {
                // Unlike removeStudentEntry, the group key stays here even when its list becomes
                // empty.
                data.get(group).remove(index);
            }
            int remaining = 0;
            // Lowers the count cached on the teacher's matching class, clamped at 0: "1" becomes
            // "0" and "0" stays "0".
            List<ClassEntity> myClassList = ctx.app.getTeacherUser().getMyClass();
            for (ClassEntity classEntity : myClassList) {
                if (classEntity.getClassID() == classID) {
                    int sCount = Integer.parseInt(classEntity.getStudentCount()) - 1;
                    sCount = sCount >= 0 ? sCount : 0;
                    classEntity.setStudentCount(sCount + "");
                    remaining = sCount;
                    break;
                }
            }
            // remaining is also 0 when no class matches classID, so the groups are cleared in that
            // case too.
            if (remaining == 0) {
                // Pending applicants are kept while the three student groups are dropped.
                if (data.containsKey("audit")) {
                    data.remove("a");
                    data.remove("b");
                    data.remove("c");
                } else {
                    data.clear();
                }
            }
        } catch (Exception e) {
            logError(getClass(), "error_7", e);
        }
    }

    /**
     * 将某个学生从一个组转移到另一个组
     *
     * @param classID   班级id
     * @param gID       目标组id
     * @param studentID 学生id
     * @param ctx
     * @param callBack
     */
    public void moveStudentGroup(int classID, int gID, int studentID, BaseActivity ctx, ResultCallback callBack) {
        try {
            if (checkNetwork(ctx)) {
                ctx.showProgress();
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("classID", classID);
                jsonObject.put("groupID", gID);
                jsonObject.put("studentID", studentID);
                // The target group picks the request code: 0 sends 1055, 1 sends 1056, 2 sends
                // 1057; any other gID sends nothing.
                if (gID == 0) {
                    dataModel.updateClassStudentGroup(jsonObject, callBack, 1055);
                } else if (gID == 1) {
                    dataModel.updateClassStudentGroup(jsonObject, callBack, 1056);
                } else if (gID == 2) {
                    dataModel.updateClassStudentGroup(jsonObject, callBack, 1057);
                }
            }
        } catch (Exception e) {
            logError(getClass(), "error_9", e);
        }
    }

    /**
     * 将某个学生移到 a 组的首位，并将班级人数加一
     *
     * @param data  数据集合
     * @param group 组名
     * @param index 索引
     */
    public void moveStudentToDefaultGroup(Map<String, List<StudentEntity>> data, String group, int index, int classID) {
        try {
            if (data.containsKey(group)) {
                StudentEntity studentEntity = data.get(group).get(index);
                // A missing "a" means the class had no grouped students, so all three group keys
                // are created together.
                if (!data.containsKey("a")) {
                    data.put("a", new ArrayList<StudentEntity>());
                    data.put("b", new ArrayList<StudentEntity>());
                    data.put("c", new ArrayList<StudentEntity>());
                }

                // The student goes to the front of group "a"; the source group loses it and its
                // key is dropped once empty.
                data.get("a").add(0, studentEntity);
                data.get(group).remove(studentEntity);

                if (data.get(group).size() <= 0) {
                    data.remove(group);
                }

                // Raises the cached class count by one with no upper bound: "5" becomes "6".
                List<ClassEntity> myClassList = MyApplication.getInstance().getTeacherUser().getMyClass();
                for (ClassEntity classEntity : myClassList) {
                    if (classEntity.getClassID() == classID) {
                        int sCount = Integer.parseInt(classEntity.getStudentCount()) + 1;
                        classEntity.setStudentCount(sCount + "");
                        break;
                    }
                }
            }
        } catch (Exception e) {
            logError(getClass(), "error_5", e);
        }
    }

    /**
     * 将某个学生从班级中移除
     *
     * @param ctx     上下文环境
     * @param studyID 学生id
     * @param classID 班级id
     */
    public void requestStudentRemove(BaseActivity ctx, int studyID, int classID, ResultCallback callBack) {
        try {
            if (checkNetwork(ctx)) {
                ctx.showProgress();
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("classID", classID);
                jsonObject.put("studentID", studyID);
                // Request code 2008; this call leaves the map unchanged.
                dataModel.deleteClassStudent(jsonObject, callBack, 2008);
            }
        } catch (Exception e) {
            logError(getClass(), "error_6", e);
        }
    }

    /**
     * 学生重命名
     *
     * @param ctx
     * @param callBack
     */
    public void renameStudent(int classID, StudentEntity studentEntity, String name, BaseActivity ctx, ResultCallback callBack) {
        try {
            if (checkNetwork(ctx)) {
                ctx.showProgress();
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("classID", classID);
                jsonObject.put("studentID", studentEntity.getStudentID());
                jsonObject.put("studentName", name);
                // Goes through requestModel rather than dataModel, with request code 1084; the new
                // name is sent as given.
                requestModel.renameStudent(jsonObject, callBack, 1084);
            }
        } catch (Exception e) {
            logError(getClass(), "error_10", e);
        }
    }

    /**
     * 进到周报
     */
    public void openBriefing(String briefingUrl, String title, int shareType) {
        Bundle bundle = new Bundle();
        bundle.putString("Url", briefingUrl);
        bundle.putString("Title", title);
        // needShare is always true here; the class entity travels with the bundle as a
        // Serializable.
        bundle.putBoolean("needShare", true);
        bundle.putInt("shareType", shareType);
        bundle.putSerializable("classEntity", view.getClassEntity());
        activity.openActivityWithBundle(WeeklyBriefingActivity.class, bundle);
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Stamps the last-refresh label with the current time, then asks the view to reload.
        String label = DateFormats.chineseMonthDayTimeFormat.format(new Date());
        // Update the LastUpdatedLabel
        refreshView.getLoadingLayoutProxy().setLastUpdatedLabel("上次刷新:" + label);
        view.refresh();
    }

    /**
     * Left empty; the mode set in updateStudentList allows pulling only from the start.
     */
    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

    }

    /**
     * 更新学生列表
     */
    public void updateStudentList() {
        // The first call adds the header, then sets the adapter, mode and refresh listener; the
        // header goes in before setAdapter, which older ListView versions require.
        if (adapter == null) {
            adapter = new StudentVipAdapter(studentVipList, activity);
            view.getClassListView().getRefreshableView().addHeaderView(headerView);
            view.getClassListView().setAdapter(adapter);
            view.getClassListView().setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            view.getClassListView().setOnRefreshListener(this);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Self-reposting runnable that raises bar and label by 1% per step until the target: a target
     * of 3 shows 0, 1, 2 and 3 over about 30 ms, and a target of 0 shows 0% on its first run.
     */
    private class ProgressAnimator implements Runnable {

        /**
         * Starts at -1 so the first run shows 0.
         */
        private int progress = -1;
        private long interval = 1000;
        private int target;
        private ProgressBar bar;
        private TextView label;

        public ProgressAnimator(int destValue, ProgressBar pBar, TextView tv, long i) {
            target = destValue;
            bar = pBar;
            interval = i;
            label = tv;
        }

        @Override
        public void run() {
            progress++;
            if (progress >= target) {
                // Reaching the target drops any pending copy of this runnable and stops the chain.
                handler.removeCallbacks(this);
                progress = target;
            } else {
                handler.postDelayed(ProgressAnimator.this, interval);
            }
            bar.setProgress(progress);
            label.setText(progress + "%");
        }
    }
}
