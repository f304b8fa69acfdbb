/*
 * Backs an invite-students screen. It loads the teacher's classes into a list, opens a share
 * dialog for a chosen class, and on completion submits class codes. requestClassList sends tag
 * 1012 to the callback it is given. resultBack moves replies onto the UI thread: tag 1012 fills
 * the list and tag 1094 returns to the function screen. bindViews must have run before a 1012
 * reply arrives, because onClassListResult sets the adapter on the bound list view.
 */
package com.valteza.teacher.modules.account.presenter;

import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;

import com.alibaba.fastjson.JSON;
import com.valteza.teacher.R;
import com.valteza.teacher.base.ActivityHelper;
import com.valteza.teacher.base.ResultCallback;
import com.valteza.teacher.config.AppConfig;
import com.valteza.teacher.dao.TeachingDataDao;
import com.valteza.teacher.entity.ClassEntity;
import com.valteza.teacher.modules.account.activity.InviteStudentActivity;
import com.valteza.teacher.modules.account.activity.ShowFunctionActivity;
import com.valteza.teacher.request.TeacherApi;
import com.valteza.teacher.classselect.adapter.InviteClassAdapter;
import com.valteza.teacher.util.DialogUtils;
import com.valteza.teacher.util.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * ================================================
 * 该类封装了 邀请学生的简单逻辑
 * ================================================
 */
public class InviteStudentPresenter extends ActivityHelper implements InviteClassAdapter.InviteClickListener, ShareContentCustomizeCallback {
  private TeacherApi model;
  private TeachingDataDao dictionary;
  private InviteStudentActivity activity;
  /**
   * Passed to the adapter in the constructor and later filled in place with addAll rather than
   * replaced.
   */
  private List<ClassEntity> classList;
  /**
   * Codes sent on completion. When the list is empty, no request is made and the screen goes
   * straight back.
   */
  private List<String> classCodes;
  private InviteClassAdapter classAdapter;
  private ListView inviteListView;
  private Button actionButton;
  private ClassEntity selectedClass;
  private boolean canInvite = false;

  public InviteStudentPresenter(InviteStudentActivity activity) {
    this.activity = activity;
    this.model = new TeacherApi();
    this.dictionary = new TeachingDataDao();
    this.classList = new ArrayList<ClassEntity>();
    this.classCodes = new ArrayList<String>();
    classAdapter = new InviteClassAdapter(classList, this, activity);
  }

  /**
   * 构建 请求提交的classCode 的json数组
   *
   * @return
   */
  private JSONArray buildClassCodeArray() {
    // Returns an empty array, not null, when there are no codes.
    JSONArray codeArray = new JSONArray();
    if (classCodes != null && classCodes.size() > 0) {
      for (String code : classCodes) {
        codeArray.put(code);
      }
    }
    return codeArray;
  }

  /**
   * 显示功能列表页面
   */
  private void backToShowFunction() {
    // Opens the function screen and finishes this one. The completion, skip and failure paths all
    // end here.
    activity.openActivity(ShowFunctionActivity.class);
    activity.finish();
  }

  /**
   * 响应 班级列表 的返回
   *
   * @param response
   * @param messageType
   */
  private void onClassListResult(String response, int messageType) {
    try {
      // A missing classList makes optJSONArray return null, and the resulting exception is logged
      // as error_1. Each accepted reply appends to classList, so a second 1012 reply adds its
      // classes after the first.
      JSONObject jsonObject = new JSONObject(response);
      if (checkActivityResponse(jsonObject, activity, messageType)) {
        classList.addAll(JSON.parseArray(jsonObject.optJSONArray("classList").toString(), ClassEntity.class));
      }
    } catch (Exception e) {
      logError(this.getClass(), "error_1", e);
    }
    // Runs whether or not the reply was accepted, so the list or its empty view appears and the
    // progress dialog closes in every case.
    inviteListView.setAdapter(classAdapter);
    activity.dismissProgress();
  }

  /**
   * 提交请求
   */
  private void submitClassCodes() {
    try {
      // Without network, or on an exception, the codes are not sent and the screen still moves on
      // to the function screen.
      if (NetworkUtils.isNetworkAvailable(activity)) {
        JSONObject contentObject = new JSONObject();
        contentObject.put("classCodeList", buildClassCodeArray());
        model.addTeacherShare(contentObject, activity, 1094);
      } else {
        backToShowFunction();
      }
    } catch (Exception e) {
      backToShowFunction();
      logError(getClass(), "error_3", e);
    }
  }

  /**
   * 请求 班级列表
   *
   * @param resultCallback
   */
  public void requestClassList(ResultCallback resultCallback) {
    try {
      if (checkNetwork(activity)) {
        activity.showProgress();
        // The reply goes to the given callback. It reaches onClassListResult only if that callback
        // passes it to resultBack.
        model.getClasses(new JSONObject(), resultCallback, 1012);
      }
    } catch (Exception e) {
      logError(getClass(), "error_2", e);
    }
  }

  /**
   * 配置 班级列表
   *
   * @param listView
   * @param emptyView
   * @param actionButton
   */
  public void bindViews(ListView listView, View emptyView, Button actionButton) {
    this.inviteListView = listView;
    this.actionButton = actionButton;
    listView.setEmptyView(emptyView);

  }

  /**
   * 分享 班级
   *
   * @param position
   * @param view
   */
  @Override
  public void onInviteClick(int position, View view) {
    switch (view.getId()) {
      case R.id.invitation_btn://分享班级
        // The link replaces every '$' in the invite URL template with the class code, then appends
        // classID and type=1. Example: a template ending 'code=$' with class code A1 and ID 7
        // gives a link ending 'code=A1&classID=7&type=1'.
        selectedClass = classList.get(position);
        String paramUrl = "&classID=" + selectedClass.getClassID() + "&type=1";
        String shareUrl = AppConfig.getGroupInviteUrl().replace("$", selectedClass.getClassCode()) + paramUrl;
        // The title is school-gradesubject-className, built from the dictionary lookups. The class
        // code goes on a second line of the share text.
        String title = dictionary.getSchool(selectedClass.getSchoolID()) + "-";
        title += dictionary.getGrade(selectedClass.getGradeID()) + "";
        title += dictionary.getSubject(selectedClass.getSubjectID()) + "";
        title += "-" + selectedClass.getClassName() + " ";
        String cutLine = "\r\n";
        String classCode = "班级号:" + selectedClass.getClassCode();
        String shareIconUrl = "http://assets.example/school/cover/app.png";
        // This presenter is passed as the share-content customize callback.
        DialogUtils.showShareUnavailableWithCallback(activity, "欢迎加入我的班级", title + cutLine + classCode, shareUrl, shareIconUrl, null, this);
        break;
    }
  }

  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.common_other_btn:
        backToShowFunction();
        break;
      case R.id.complete_btn: //完成邀请
        // Completion is refused with a toast unless canInvite is true.
        if (canInvite) {
          if (classCodes.size() > 0) { //选择班级邀请，向服务器提交请求
            submitClassCodes();
          } else {
            backToShowFunction();
          }
        } else {
          activity.showToast("请选邀请学生加入");
        }
        break;
    }
  }

  public void resultBack(Object[] objs) {
    final int type = (int) objs[0];
    final String result = (String) objs[1];
    activity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        switch (type) {
          case 1012: //班级列表
            onClassListResult(result, type);
            break;
          case 1094: //完成邀请
            backToShowFunction();
            break;
        }

      }
    });
  }
}
