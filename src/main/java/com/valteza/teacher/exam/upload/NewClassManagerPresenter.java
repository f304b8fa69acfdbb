/*
 * Runs the class management screen. It keeps a list of the teacher's classes, shows it through a
 * pull-to-refresh list, and refreshes it when the list is pulled or when join or change broadcasts
 * arrive. Requests go out through ClassApi and come back through resultBack, which sends 1012 to
 * handleClassListResult and 2002 to handleExitResult. Leaving a class is a three-step flow:
 * onClassAction stores the position and class, the confirm dialog calls exitClass, and
 * handleExitResult removes that position. classChanged records any change so that goBack can tell
 * MainActivity.
 */
package com.valteza.teacher.exam.upload;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.alibaba.fastjson.JSON;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.valteza.teacher.MainActivity;
import com.valteza.teacher.R;
import com.valteza.teacher.base.ActivityHelper;
import com.valteza.teacher.config.AppConfig;
import com.valteza.teacher.dao.TeachingDataDao;
import com.valteza.teacher.entity.ClassEntity;
import com.valteza.teacher.entity.TeacherUserEntity;
import com.valteza.teacher.adapter3.ClassListAdapter2;
import com.valteza.teacher.views.ClassManagerView;
import com.valteza.teacher.modules.account.activity.UserInitTwoActivity;
import com.valteza.teacher.modules.me.activity.NewClassManagerActivity;
import com.valteza.teacher.modules.me.activity.StudentManagerActivity;
import com.valteza.teacher.request.ClassApi;
import com.valteza.teacher.util.AnalyticsEvents;
import com.valteza.teacher.util.DateFormats;
import com.valteza.teacher.util.DialogUtils;
import com.valteza.teacher.util.NetworkUtils;

import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class NewClassManagerPresenter extends ActivityHelper implements ClassListAdapter2.ClassActionListener,
        PullToRefreshBase.OnRefreshListener2<ListView>, View.OnClickListener {

    private ClassManagerView view;
    private TeachingDataDao dictionary;
    private NewClassManagerActivity activity;
    private PopupWindow popupWindow;
    /**
     * Set by onClassAction before the exit dialog opens; the dialog's confirm callback reads it to
     * get the class ID.
     */
    private ClassEntity selectedClass;
    /**
     * Set once the class set has changed here, through an exit, a join or a change broadcast;
     * goBack reads it.
     */
    private boolean classChanged = false;
    private ClassListAdapter2 classAdapter;
    private ClassApi classApi;
    /**
     * Taken from the teacher user in the constructor and passed to the adapter;
     * handleClassListResult refills this same object instead of replacing it.
     */
    private List<ClassEntity> classList;
    /**
     * The row index recorded by the last onClassAction. handleExitResult removes this index, so it
     * must still point to the class that was left.
     */
    private int selectedPosition;
    private Handler handler = new Handler();
    /**
     * Ends the pull-refresh animation only while it is still running, so the 500 ms and 3500 ms
     * posts can both fire without harm.
     */
    private Runnable refreshCompleteTask = new Runnable() {
        public void run() {
            if (view.getListView() != null && view.getListView().isRefreshing())
                view.getListView().onRefreshComplete();
        }
    };

    /**
     * Expects the activity's teacher user to be cached, because the class list is read from it
     * right away.
     */
    public NewClassManagerPresenter(ClassManagerView view) {
        this.view = view;
        this.classApi = new ClassApi();
        this.activity = view.getContext();
        this.dictionary = new TeachingDataDao();
        this.classList = activity.app.getTeacherUser().getMyClass();
        this.classAdapter = new ClassListAdapter2(classList, dictionary, activity, this);
    }

    private void dismissPopup(PopupWindow popupWindow) {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    /**
     * Joins school, phrase and subject names with no separators, and returns an empty string when
     * no teacher user is cached.
     */
    private String getSchoolPhraseSubject() {
        TeacherUserEntity user = activity.app.getTeacherUser();
        StringBuilder builder = new StringBuilder();
        if (user != null) {
            builder.append(dictionary.getSchool(user.getSchoolID()).getSchoolName());
            builder.append(dictionary.getPhrase(user.getPhraseID()).getPhraseName());
            builder.append(dictionary.getSubject(user.getSubjectID()).getSubjectName());
        }
        return builder.toString();
    }

    /**
     * 处理退出班级的结果
     *
     * @param resultJson 返回的json数据
     * @param requestID  请求ID
     */
    private void handleExitResult(String resultJson, int requestID) {
        try {
            JSONObject dataJson = new JSONObject(resultJson);
            boolean isSuccess = checkActivityResponse(dataJson, activity, requestID);
            if (isSuccess) {
                activity.app.getTeacherUser().getMyClass().remove(selectedPosition);
                classChanged = true;
                notifyClassAdapter();
            }
        } catch (Exception e) {
            logError(getClass(), "error_2", e);
        }
    }

    public void handleClick(View v) {
        switch (v.getId()) {
            case R.id.common_back_btn:
                goBack();
                break;
            case R.id.class_join_btn:
                Bundle bundle = new Bundle();
                bundle.putString("FromPage", "NewClassManagerActivity");
                bundle.putString("Title", getSchoolPhraseSubject());
                activity.openActivityWithBundle(UserInitTwoActivity.class, bundle);
                break;
        }
    }

    /**
     * 使用接口请求班级列表
     */
    public void requestClassList() {
        try {
            boolean isIntentAvailable = checkNetwork(activity);
            if (isIntentAvailable) {
                activity.showProgress();
                JSONObject json = new JSONObject();
                classApi.getClasses(json, activity, 1012);
            } else {
                updateEmptyState();
            }
        } catch (Exception e) {
            logError(getClass(), "error_3", e);
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        String label = DateFormats.chineseMonthDayTimeFormat.format(new Date());
        refreshView.getLoadingLayoutProxy().setLastUpdatedLabel("上次刷新:" + label);
        requestClassList();
        handler.postDelayed(refreshCompleteTask, 3500);
    }

    /**
     * 处理班级列表的结果
     */
    public void handleClassListResult(String resultJson, int requestID) {
        try {
            JSONObject dataJson = new JSONObject(resultJson);
            handler.postDelayed(refreshCompleteTask, 500);
            if (checkActivityResponse(dataJson, activity, requestID)) {
                List<ClassEntity> list = JSON.parseArray(dataJson.optJSONArray("classList").toString(), ClassEntity.class);
                classList.clear();
                classList.addAll(list);
                updateEmptyState();
                notifyClassAdapter();
            }
        } catch (Exception e) {
            logError(getClass(), "error_4", e);
        }
    }

    /**
     * 退出班级
     */
    public void exitClass(int classID) {
        try {
            boolean isIntentAvailable = checkNetwork(activity);
            if (isIntentAvailable) {
                activity.showProgress();
                JSONObject json = new JSONObject();
                json.put("classID", classID);
                classApi.leaveClass(json, activity, 2002);
            }
        } catch (Exception e) {
            logError(getClass(), "error_1", e);
        }
    }

    /**
     * 返回键
     */
    public void goBack() {
        if (classChanged) {
            activity.openActivityWithAction(MainActivity.class, "com.valteza.teacher.CHANGE_CLASS_DATA_CALLBACK");
        } else {
            activity.finish();
        }
    }

    public void notifyClassAdapter() {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                if (classAdapter != null) {
                    classAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    public void trackExitClick() {
        AnalyticsEvents.trackHomeworkAddNoticeClick(view.getContext());
    }

    public void trackInviteClick() {
        AnalyticsEvents.trackExerciseListView(view.getContext());
    }

    /**
     * Both recognised actions mark the data as changed and reload the list; only the join action
     * also shows a toast. A null or empty action is ignored.
     */
    public void onBroadcastReceived(Intent action) {
        String str = action.getAction();
        if (!TextUtils.isEmpty(str)) {
            if (str.equals("com.valteza.teacher.JOIN_CLASS_SUCCESS")) {
                requestClassList();
                classChanged = true;
                activity.showToast("加入班级成功");
            } else if (str.equals("com.valteza.teacher.CHANGE_CLASS_DATA")) {
                classChanged = true;
                requestClassList();
            }
        }
    }

    public void trackClassPageShown() {
        AnalyticsEvents.trackClassManageView(view.getContext());
    }

    /**
     * 根据网络和班级状态更新界面
     */
    public void updateEmptyState() {
        //需要切换到主线程
        activity.runOnUiThread(new Runnable() {
            public void run() {
                boolean hasNetwork = NetworkUtils.isNetworkAvailable(activity);
                if (hasNetwork) {
                    if (classList == null || classList.size() <= 0) {
                        view.getTitleView().setText("暂无班级");
                        view.getBackIcon().setImageResource(R.drawable.no_class_ico);
                    }
                } else {
                    view.getTitleView().setText("暂无网络");
                    view.getBackIcon().setImageResource(R.drawable.no_network_ico);
                }
            }
        });
        handler.postDelayed(refreshCompleteTask, 500);
    }

    @Override
    public void onClassAction(View v, int position, ClassEntity model) {
        this.selectedPosition = position;
        this.selectedClass = model;
        switch (v.getId()) {
            case R.id.class_big_ll:
                Bundle bundle = new Bundle();
                bundle.putString("className", classList.get(position).toString());
                bundle.putInt("classId", classList.get(position).getClassID());
                bundle.putSerializable("classEntity", classList.get(position));
                bundle.putString("FromPage", "NewClassManagerActivity");
                activity.openActivityWithBundle(StudentManagerActivity.class, bundle);
                break;
            case R.id.exit_btn:
                trackExitClick();
                String title = activity.getString(R.string.hint);
                String className = dictionary.getGrade(model.getGradeID()).getGradeName();
                String des = "\r\n" + activity.getString(R.string.exit_class_des)
                        + model.toString() + "吗?\r\n";
                String cancel = activity.getString(R.string.cancel);
                String submit = activity.getString(R.string.alert_ok);
                DialogUtils.showCommonAlert(activity, title, des, submit, cancel, "",
                        true, new DialogUtils.ConfirmCallback() {
                            @Override
                            public void onConfirm(Bundle data) {
                                exitClass(selectedClass.getClassID());
                            }

                            @Override
                            public void onCancel() {

                            }

                            @Override
                            public void onClose() {

                            }
                        });
                break;
            case R.id.invitation_btn:
                trackInviteClick();
                // The invite link replaces each "$" in the configured URL with the class code,
                // then appends the class ID and type=1. The share text is built by string-joining
                // the dictionary's school, grade and subject objects.
                String key = "&classID=" + model.getClassID() + "&type=1";
                String url = AppConfig.getGroupInviteUrl().replace("$", model.getClassCode()) + key;
                String school = dictionary.getSchool(model.getSchoolID()) + "-";
                String gradeName = dictionary.getGrade(model.getGradeID()) + "";
                String subjectName = dictionary.getSubject(model.getSubjectID()) + "";
                String className2 = "-" + model.getClassName() + " ";
                String classCode = "班级号:" + model.getClassCode();
                DialogUtils.showShareUnavailable(activity,
                        "欢迎加入我的班级", (school + gradeName + subjectName + className2 + "\r\n" + classCode),
                        url, "http://assets.teacher-app.example/school/cover/cover.png", null);
                break;
        }
    }

    /**
     * Allows pulls from the top only, so onPullDownToRefresh is the only refresh callback that
     * fires.
     */
    public void initListView() {
        //设置数量和列表
        view.getCountView().setText("加入"+  getSchoolPhraseSubject() );
        view.getListView().setAdapter(classAdapter);
        view.getListView().setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        view.getListView().setOnRefreshListener(this);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> listViewPullToRefreshBase) {

    }

    /**
     * Reads the popup and tag name from the tapped view's tags. A tap on the window background
     * closes the popup and calls setTagFlag with that tag name.
     */
    public void onClick(View v) {
        PopupWindow popupWindow = (PopupWindow) v.getTag(R.id.tag_popup_window);
        String tagName = (String) v.getTag(R.id.tag_tagname);
        switch (v.getId()) {
            case R.id.window_bg:
                dismissPopup(popupWindow);
                setTagFlag(tagName, true);
                break;
        }
    }

    /**
     * Hides the progress indicator after every reply, including IDs it does not handle, to match
     * the showProgress calls made before sending.
     */
    public void resultBack(Object[] result) {
        int requestID = (Integer) result[0];
        String resultJson = (String) result[1];
        switch (requestID) {
            case 1012:
                handleClassListResult(resultJson, requestID);
                break;
            case 2002:
                this.handleExitResult(resultJson, requestID);
                break;
        }
        activity.dismissProgress();
    }
}
