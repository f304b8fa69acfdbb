/*
 * Runs the second setup step, where the teacher picks the classes they teach. Requests are tagged
 * with method codes, and resultBack sends each response to its handler: 1081 for the class list,
 * 1082 for profile completion, 1083 for joining classes and 1049 for contact numbers. The class
 * list fills schoolClasses, a list the SchoolClassAdapter received at construction. The adapter's
 * grade-to-classes map drives the row summaries and the class IDs sent on completion. Depending on
 * the view's selected-school value, completion either posts the full profile and moves on, or
 * joins the classes and opens the class manager.
 */
package com.valteza.teacher.modules.account.presenter;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.valteza.teacher.R;
import com.valteza.teacher.base.ActivityHelper;
import com.valteza.teacher.classselect.adapter.SchoolClassAdapter;
import com.valteza.teacher.config.AppConfig;
import com.valteza.teacher.account.view.UserInitTwoView;
import com.valteza.teacher.dao.TeachingDataDao;
import com.valteza.teacher.entity.ClassEntity;
import com.valteza.teacher.entity.SchoolClassEntity;
import com.valteza.teacher.entity.TeacherUserEntity;
import com.valteza.teacher.request.ClassApi;
import com.valteza.teacher.request.ResourceApi;
import com.valteza.teacher.request.TeacherApi;
import com.valteza.teacher.util.DialogUtils;
import com.valteza.teacher.util.NetworkUtils;
import com.valteza.teacher.util.CommonUtils;
import com.valteza.teacher.modules.account.activity.InviteStudentActivity;
import com.valteza.teacher.modules.account.activity.ShowFunctionActivity;
import com.valteza.teacher.modules.account.activity.UserInitOneActivity;
import com.valteza.teacher.modules.account.activity.UserInitTwoActivity;
import com.valteza.teacher.modules.chart.view.MyGridView;
import com.valteza.teacher.modules.me.activity.NewClassManagerActivity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Also receives the adapter's grade-row and occupied-class callbacks.
 */
public class UserInitTwoPresenter extends ActivityHelper implements SchoolClassAdapter.OnClassSelectListener {
    private UserInitTwoView view;
    private UserInitTwoActivity activity;
    /**
     * Built on the first occupied-class click and reused afterwards.
     */
    private PopupWindow alertWindow;
    private View titleWindowView;
    /**
     * 选择班级列表适配器
     */
    private SchoolClassAdapter classAdapter;

    private TextView titleTv, contentTv, okBtn, cancelBtn;

    /**
     * The three maps are keyed by grade row position. A row is added only the first time it is
     * clicked, so collapseOtherGrids can only reach rows clicked before.
     */
    private Map<Integer, MyGridView> classGridViews;
    /**
     * 班级名称
     */
    private Map<Integer, TextView> classNameViews;
    /**
     * 箭头
     */
    private Map<Integer, ImageView> arrowIcons;
    /***
     * 年级和班级数据/列表数据
     */
    private List<SchoolClassEntity> schoolClasses;
    /**
     * 校园联系电话，为空时提示联系客服
     */
    private String schoolPhone = "";
    /**
     * 教育模块获取年级/班级信息模块的接口构造类
     */
    private TeacherApi phraseModel;
    /**
     * 班级模块接口构造类
     */
    private ClassApi classModel;
    /**
     * 资源模块接口构造类
     */
    private ResourceApi schoolClassModel;
    /**
     * 数据库dao对象
     */
    private TeachingDataDao schoolModel;

    /**
     * schoolClasses starts empty and goes to the adapter before any data arrives. handleSchoolList
     * clears and refills this same list instead of replacing it, so the adapter keeps seeing the
     * current data. The alert content is inflated here, while its PopupWindow is made later.
     */
    public UserInitTwoPresenter(UserInitTwoView view) {
        this.view = view;
        phraseModel = new TeacherApi();
        classModel = new ClassApi();
        schoolClassModel = new ResourceApi();
        activity = view.getContext();
        schoolModel = new TeachingDataDao();
        classNameViews = new LinkedHashMap<>();
        classGridViews = new LinkedHashMap<>();
        arrowIcons = new LinkedHashMap<>();
        schoolClasses = new ArrayList<>();
        classAdapter = new SchoolClassAdapter(schoolClasses, schoolModel, this, activity);
        initAlertWindow();
    }

    /**
     * 隐藏下弹窗
     */
    private void dismissAlert() {
        if (alertWindow != null && alertWindow.isShowing()) {
            alertWindow.dismiss();
        }
    }

    /**
     * 初始化提示窗口
     */
    private void initAlertWindow() {
        titleWindowView = View.inflate(activity, R.layout.common_alert_window_layout, null);
        titleTv = (TextView) titleWindowView.findViewById(R.id.title_tv);
        contentTv = (TextView) titleWindowView.findViewById(R.id.content_tv);
        okBtn = (TextView) titleWindowView.findViewById(R.id.common_ok);
        cancelBtn = (TextView) titleWindowView.findViewById(R.id.common_cancel);
        // Titles and button texts are fixed; only the body text changes per alert.
        okBtn.setText("马上联系");
        cancelBtn.setText("取消");
        titleTv.setText("提示");
    }

    /**
     * 构造处理修改班级请求数据集合
     */
    private JSONArray buildClassIdArray() {
        // Flattens the adapter's grade-to-classes map into one array of class IDs, in map order.
        // For example, grade 3 with classes 101 and 102 plus grade 5 with class 201 gives
        // [101,102,201]. A null or empty map gives an empty array.
        JSONArray _classArray = new JSONArray();
        if (classAdapter.getClassMap() != null && classAdapter.getClassMap().size() > 0) {
            for (Integer integer : classAdapter.getClassMap().keySet()) {
                for (ClassEntity _cls : classAdapter.getClassMap().get(integer)) {
                    _classArray.put(_cls.getClassID());
                }
            }
        }
        return _classArray;
    }

    /**
     * 生成已经有任课老师时选择班级的弹窗提醒信息
     *
     * @param classEntity      班级对象
     * @param schoolClassEntry 年级对象/班级对象集合
     * @return 弹窗的提醒文本信息
     */
    private String buildAlertText(ClassEntity classEntity, SchoolClassEntity schoolClassEntry) {
        // Builds the grade, class and subject names, then who teaches the class and whom to
        // contact. The subject name comes from the local DAO via the grade entry's subject ID.
        // Without a school phone the text points to customer service; otherwise it names the part
        // of the view's selected grade before the first dash, then the school manager.
        StringBuilder _sb = new StringBuilder();
        _sb.append(schoolClassEntry.getGradeName());
        _sb.append("-");
        _sb.append(classEntity.getClassName());
        _sb.append("-");
        _sb.append(schoolModel.getSubject(schoolClassEntry.getSubjectID()).getSubjectName());
        _sb.append("已由");
        _sb.append(classEntity.getCurrentTeacherName());
        _sb.append("担任,若您确认是班级科任老师,请联系");
        if (TextUtils.isEmpty(schoolPhone)) {
            _sb.append("云学堂客服.");
        } else {
            _sb.append(view.getSelectedGrade().split("-")[0]);
            _sb.append("校园管理者");
        }
        return _sb.toString();
    }

    /***
     * 只保留含有我的班级的年级信息
     * @return 年级与我的班级的映射
     */
    private Map<Integer, List<ClassEntity>> groupClassesByGrade() {
        // Keeps, per grade ID, only the classes flagged as mine and drops grades with none. An
        // empty result therefore means no class is chosen; the order follows schoolClasses.
        LinkedHashMap<Integer, List<ClassEntity>> classMaps = new LinkedHashMap<>();

        for (SchoolClassEntity _schoolClass : schoolClasses) {
            List<ClassEntity> _classLists = new ArrayList<>();
            for (ClassEntity _class : _schoolClass.getClassList()) {
                if (_class.getIsMyClass()) {
                    _classLists.add(_class);
                }
            }
            if (_classLists.size() > 0) {
                classMaps.put(_schoolClass.getGradeID(), _classLists);
            }
        }
        return classMaps;
    }

    /**
     * 处理班级数据
     *
     * @param results    接口返回的json结果
     * @param methodCode 方法标志
     */
    private void handleSchoolList(String results, int methodCode) {
        // On a good response the result array is parsed with fastjson into the shared list.
        // Setting the map, refreshing the list and hiding the progress indicator are posted to the
        // UI thread. A missing result array raises an exception that is logged as error_3.
        try {
            JSONObject res = new JSONObject(results);
            if (checkActivityResponse(res, activity, methodCode)) {
                JSONArray _list = res.optJSONArray("result");
                schoolClasses.clear();
                schoolClasses.addAll(JSON.parseArray(_list.toString(), SchoolClassEntity.class));
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        /**年级与班级的映射关系map*/
                        classAdapter.setClassMap(groupClassesByGrade());
                        classAdapter.notifyDataSetChanged();
                        activity.dismissProgress();
                    }
                });
            }
        } catch (Exception e) {
            logError(getClass(), "error_3", e);
        }
    }

    /**
     * 处理老师信息初始化相关操作
     *
     * @param results    result
     * @param methodCode methodCode
     */
    private void handleInitSuccess(String results, int methodCode) {
        // On success it saves the profile through the base helper with an empty map and closes
        // step one. It then opens student invitation when at least one grade has chosen classes,
        // or the feature intro otherwise, and finally closes this screen.
        try {
            JSONObject _res = new JSONObject(results);
            if (checkActivityResponse(_res, activity, methodCode)) {
                saveProfile(new LinkedHashMap<String, Object>());
                finishActivity(UserInitOneActivity.class);
                if (classAdapter.getClassMap().size() > 0) {
                    activity.openActivity(InviteStudentActivity.class);
                } else {
                    activity.openActivity(ShowFunctionActivity.class);
                }
                activity.finish();
            }
        } catch (Exception e) {
            logError(getClass(), "error_6", e);
        }
    }

    /**
     * 处理加入新班级
     *
     * @param results    返回结果
     * @param methodCode 接口唯一标识
     */
    private void handleJoinClass(String results, int methodCode) {
        // Only a good response opens the class manager, with the join-success action; other
        // responses go only through checkActivityResponse.
        try {
            JSONObject _res = new JSONObject(results);
            if (checkActivityResponse(_res, activity, methodCode)) {
                activity.openActivityWithAction(NewClassManagerActivity.class, "com.valteza.teacher.JOIN_CLASS_SUCCESS");
            }
        } catch (Exception e) {
            logError(getClass(), "error_8", e);
        }
    }

    /**
     * 提交修改请求
     */
    private void submitJoinClasses() {
        // Sends only the chosen class IDs, tagged 1083; resultBack sends the reply to
        // handleJoinClass.
        try {
            if (checkNetwork(activity)) {
                activity.showProgress();
                JSONObject _js = new JSONObject();
                JSONArray _classArray = buildClassIdArray();
                _js.put("classIDList", _classArray);
                classModel.joinClass(_js, activity,
                        1083);
            }
        } catch (Exception e) {
            logError(getClass(), "error_7", e);
        }
    }

    /**
     * 点击的控件
     *
     * @param v view
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.common_back_btn:
                activity.finish();
                break;
            case R.id.common_close_btn:
                dismissAlert();
                break;
            case R.id.common_ok:
                dismissAlert();
                // Closes the alert and then dials the service number.
                CommonUtils.callServicePhone(activity);
                break;
            case R.id.common_cancel:
                dismissAlert();
                break;
            case R.id.common_other_btn:
                // Submits the profile without the class check that complete_btn runs first.
                submitAccountInfo();
                break;
            case R.id.contact_service:
                Bundle _bundle = new Bundle();
                // AppConfig.SUPPORT_PHONE holds whatever handleSchoolPhone last stored there, if
                // that reply has arrived.
                _bundle.putString("phone", AppConfig.SUPPORT_PHONE);
                DialogUtils.showRemindAlert(activity, v, "拨打电话", AppConfig.SUPPORT_PHONE, "确定", "取消", _bundle, new DialogUtils.ConfirmCallback() {
                    @Override
                    public void onConfirm(Bundle bundle) {
                        CommonUtils.callServicePhone(activity);
                    }

                    @Override
                    public void onCancel() {

                    }

                    @Override
                    public void onClose() {

                    }
                });
                break;
            case R.id.complete_btn:
                // At least one grade must have a class flagged as mine.
                if (classAdapter.getClassMap() == null || classAdapter.getClassMap().size() <= 0) {
                    activity.showToast("请选择任教班级");
                    return;
                }
                // The view's value is compared with two page names. The class manager value joins
                // classes only, and the step-one value submits the full profile; any other value
                // does nothing.
                if (view.getSelectedSchool().equals("NewClassManagerActivity")) {
                    submitJoinClasses();
                } else if (view.getSelectedSchool().equals("UserInitOneActivity")) {
                    submitAccountInfo();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 提交资料
     */
    private void submitAccountInfo() {
        // A null email or name is sent as an empty string, and the phase and subject IDs go as
        // stored. The reply comes back tagged 1082.
        try {
            if (checkNetwork(activity)) {
                activity.showProgress();
                JSONObject _js = new JSONObject();
                TeacherUserEntity _user = activity.app.getTeacherUser();
                JSONArray _classArray = buildClassIdArray();
                _js.put("classIDList", _classArray);
                _js.put("email", _user.getEmail() == null ? "" : _user.getEmail());
                _js.put("phraseID", _user.getPhraseID());
                _js.put("subjectID", _user.getSubjectID());
                _js.put("userName", _user.getUserName() != null ? _user.getUserName() : "");
                phraseModel.loginFinished(_js, activity, 1082);
            }
        } catch (Exception e) {
            logError(getClass(), "error_5", e);
        }
    }

    /**
     * 请求学校班级信息
     */
    public void submitSchoolInfo() {
        // Asks for the school's classes for the user's phase, school and subject; the reply,
        // tagged 1081, fills the grade list.
        try {
            if (checkNetwork(activity)) {
                activity.showProgress();
                JSONObject _js = new JSONObject();
                _js.put("phraseID", activity.app.getTeacherUser().getPhraseID());
                _js.put("schoolID", activity.app.getTeacherUser().getSchoolID());
                _js.put("subjectID", activity.app.getTeacherUser().getSubjectID());
                phraseModel.getClassesOfSchool(_js, activity, 1081);
            }
        } catch (Exception e) {
            logError(getClass(), "error_2", e);
        }
    }

    /**
     * 获取校园联系方式和热线电话
     */
    public void requestSchoolClasses() {
        try {
            // Unlike the other requests it checks the network through NetworkUtils and shows no
            // progress indicator.
            if (NetworkUtils.isNetworkAvailable(activity)) {
                JSONObject _js = new JSONObject();
                _js.put("schoolID", activity.app.getTeacherUser().getSchoolID());
                schoolClassModel.getCustomerTelephone(_js, activity,
                        1049);
            }
        } catch (Exception e) {
            logError(getClass(), "error_1", e);
        }
    }

    /**
     * 处理校园热线电话 电话
     *
     * @param result     接口返回的json结果
     * @param methodCode 接口唯一标识
     */

    public void handleSchoolPhone(String result, int methodCode) {
        try {
            JSONObject _obj = new JSONObject(result);
            if (checkActivityResponse(_obj, activity, methodCode)) {
                // Overwrites the app-wide support number; a missing key yields optString's empty
                // default. A non-empty schoolPhone makes buildAlertText point to the school
                // manager instead of customer service.
                AppConfig.SUPPORT_PHONE = _obj.optString("telephone");
                schoolPhone = _obj.optString("schoolPhone");
            }
        } catch (Exception e) {
            logError(getClass(), "error_4", e);
        }
    }

    /**
     * 收起除指定位置外的其他年级
     *
     * @param index 展开后的下标
     */
    public void collapseOtherGrids(int index) {
        // Each other registered row hides its grid and turns its arrow right. It shows its class
        // summary only when its grade is in the adapter's map. Positions are also used as indices
        // into schoolClasses, so they must match the adapter's row order.
        for (Integer integer : classGridViews.keySet()) {
            if (integer != index) {
                classGridViews.get(integer).setVisibility(View.GONE);
                if (classAdapter.getClassMap().containsKey(schoolClasses.get(integer).getGradeID())) {
                    classNameViews.get(integer).setVisibility(View.VISIBLE);
                } else {
                    classNameViews.get(integer).setVisibility(View.GONE);
                }
                arrowIcons.get(integer).setImageResource(R.drawable.right_arrow_ico);
            }
        }
    }

    /**
     * 绑定适配器
     */
    public void bindAdapter() {
        // The list shows grades only after this runs; the adapter is the same instance whose map
        // the handlers update.
        view.getListView().setAdapter(classAdapter);
    }

    /**
     * Left empty; choices are read from the adapter's class map when submitting.
     */
    @Override
    public void onSelectionChanged(int gradeIndex, int classIndex) {

    }

    @Override
    public void onGradeClicked(int position, MyGridView gridView, TextView nameTv, ImageView imageView) {
        // The first click on a row registers its views by position; this toggle always uses the
        // views passed in.
        if (!classGridViews.containsKey(position)) {
            classGridViews.put(position, gridView);
            classNameViews.put(position, nameTv);
            arrowIcons.put(position, imageView);
        }
        // A hidden grid opens with a down arrow and hides the summary. An open grid closes and
        // shows the summary only when its grade has chosen classes.
        if (gridView.getVisibility() == View.GONE) {
            gridView.setVisibility(View.VISIBLE);
            nameTv.setVisibility(View.GONE);
            imageView.setImageResource(R.drawable.common_down_arrow_ico);
        } else {
            imageView.setImageResource(R.drawable.right_arrow_ico);
            gridView.setVisibility(View.GONE);
            if (classAdapter.getClassMap().containsKey(schoolClasses.get(position).getGradeID())) {
                nameTv.setVisibility(View.VISIBLE);
            } else {
                nameTv.setVisibility(View.GONE);
            }
        }
        // Collapses every other registered row, so among those rows only this one can stay open.
        collapseOtherGrids(position);
    }

    @Override
    public void onOccupiedClassClicked(ClassEntity classEntity, SchoolClassEntity schoolClassEntry) {
        if (alertWindow == null) {
            // Sized to the loading view's width; the body text is refreshed on every click.
            alertWindow = createCustomPopup(activity, titleWindowView, view.getLoadingView().getWidth());
        }
        contentTv.setText(buildAlertText(classEntity, schoolClassEntry));
        alertWindow.showAtLocation(view.getLoadingView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    /**
     * 回调
     *
     * @param objects objects
     */
    public void resultBack(Object[] objects) {
        // objects[0] must be the Integer method code and objects[1] the JSON string. For example,
        // code 1081 goes to handleSchoolList, and unknown codes are ignored.
        int methodCode = (Integer) objects[0];
        String _result = (String) objects[1];
        switch (methodCode) {
            case 1081:
                handleSchoolList(_result, methodCode);
                break;
            case 1082:
                handleInitSuccess(_result, methodCode);
                break;
            case 1083:
                handleJoinClass(_result, methodCode);
                break;
            case 1049:
                handleSchoolPhone(_result, methodCode);
                break;
        }
    }
}
