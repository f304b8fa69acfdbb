/*
 * Drives the teacher's profile screen: it turns taps into screen launches and analytics events,
 * loads the profile and class list, and fills the header and class strip from the app's cached
 * teacher user. Loading is a chain: loadUserInfo sends request 1006, onResult hands the reply to
 * handleUserInfoResult, which saves the profile and sends request 1012, whose reply goes to
 * handleClassListResult, which stores the classes and calls refreshUserInfoView. requestTelephone
 * (1049) updates the shared support number that showCallDialog displays. onItemClick reads the
 * adapter that refreshUserInfoView builds, so class taps do nothing until a refresh has found
 * classes.
 */
package com.valteza.teacher.exam.upload;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;

import com.alibaba.fastjson.JSON;
import com.valteza.teacher.R;
import com.valteza.teacher.base.ActivityHelper;
import com.valteza.teacher.base.BaseFragmentActivity;
import com.valteza.teacher.config.AppConfig;
import com.valteza.teacher.dao.TeachingDataDao;
import com.valteza.teacher.entity.ClassEntity;
import com.valteza.teacher.entity.TeacherUserEntity;
import com.valteza.teacher.adapter3.MeClassAdapter;
import com.valteza.teacher.views.MeFragmentView;
import com.valteza.teacher.message.WeeklyBriefingActivity;
import com.valteza.teacher.modules.me.activity.FeedBackActivity;
import com.valteza.teacher.modules.me.activity.HelperActivity;
import com.valteza.teacher.modules.me.activity.NewClassManagerActivity;
import com.valteza.teacher.modules.me.activity.NewMeFragment;
import com.valteza.teacher.modules.me.activity.SettingActivity;
import com.valteza.teacher.modules.me.activity.ShowSoftwareDesActivity;
import com.valteza.teacher.modules.me.activity.StudentManagerActivity;
import com.valteza.teacher.modules.me.activity.UserInfoActivity;
import com.valteza.teacher.modules.me.activity.VDoctorActivity;
import com.valteza.teacher.request.TeacherApi;
import com.valteza.teacher.util.AnalyticsEvents;
import com.valteza.teacher.util.AppPreferences;
import com.valteza.teacher.util.CommonUtils;
import com.valteza.teacher.util.DialogUtils;
import com.valteza.teacher.util.NetworkUtils;

import java.util.List;

import org.json.JSONObject;

public class MeFragmentPresenter extends ActivityHelper implements View.OnTouchListener, AdapterView.OnItemClickListener {

    /**
     * Supplies every widget this presenter updates, and the host activity and fragment.
     */
    private MeFragmentView view;
    /**
     * Passed to each TeacherApi call so that replies come back through the fragment, which then
     * calls onResult.
     */
    private NewMeFragment fragment;
    private TeacherApi userApi;
    /**
     * Lookup source that turns the phrase, subject and school IDs stored on the user into display
     * names.
     */
    private TeachingDataDao dictionary;
    /**
     * Stays null until refreshUserInfoView sees a non-empty class list; onItemClick checks for
     * null before using it.
     */
    private MeClassAdapter classAdapter;
    private BaseFragmentActivity activity;


    /**
     * Takes the activity and fragment from the view once, so the view must already be attached
     * when the presenter is built.
     */
    public MeFragmentPresenter(MeFragmentView view) {
        this.view = view;
        this.userApi = new TeacherApi();
        this.dictionary = new TeachingDataDao();
        activity = view.getFragmentActivity();
        fragment = view.getMeFragment();
    }

    /**
     * Joins the phrase name and the subject name with no separator; refreshUserInfoView appends a
     * suffix to form the title line.
     */
    private String getPhraseSubjectName(int phraseId, int subjectId) {
        return dictionary.getPhrase(phraseId).getPhraseName() + dictionary.getSubject(subjectId).getSubjectName();
    }

    /**
     * Routes a tap by view ID: most cases open a screen and record an analytics event, and a few
     * also change stored preferences first.
     */
    public void handleClick(View v) {
        switch (v.getId()) {
            case R.id.me_class_manager:
                activity.openActivity(NewClassManagerActivity.class);
                trackClassManagerEntry();
                break;
            case R.id.me_feedback_btn:
                activity.openActivity(FeedBackActivity.class);
                trackFeedbackEntry();
                break;
            case R.id.me_helper_ll:
                trackHelperEntry();
                activity.openActivity(HelperActivity.class);
                // Marks the helper as read and hides its "new" badge at once, without waiting for
                // the helper screen to return.
                AppPreferences.getInstance().setHaveReadHelper(true);
                view.getArrowIcon().setVisibility(View.INVISIBLE);
                break;
            case R.id.me_service_btn:
                CommonUtils.callServicePhone(activity);
                break;
            case R.id.me_setting_btn:
                activity.openActivity(SettingActivity.class);
                trackSettingsEntry();
                break;
            case R.id.user_details_btn:
                activity.openActivity(UserInfoActivity.class);
                trackUserDetailsEntry();
                break;
            // Opens the briefing screen on the parent notice page, passing the URL, the title,
            // needShare false and shareType 4.
            case R.id.wechat_share_ll:
                AnalyticsEvents.trackMineParentInvite(activity);
                Bundle data2 = new Bundle();
                data2.putString("Url", AppConfig.getParentNoticeUrl());
                data2.putString("Title", activity.getResources().getString(R.string.parent_link_title));
                data2.putBoolean("needShare", false);
                data2.putInt("shareType", 4);
                activity.openActivityWithBundle(WeeklyBriefingActivity.class, data2);
                break;
            case R.id.me_about_btn:
                activity.openActivity(VDoctorActivity.class);
                break;
            // Stores the hide flag before opening the description screen, so the flag is already
            // set when the screen is next built; this case uses Type 6 and the share case below
            // uses Type 7.
            case R.id.manage_student_btn:
                AppPreferences.getInstance().setHideItem2State(true);
                Bundle data = new Bundle();
                data.putInt("Type", 6);
                activity.openActivityWithBundle(ShowSoftwareDesActivity.class, data);
                break;
            case R.id.share_class_btn:
                AppPreferences.getInstance().setHideItem1State(true);
                data = new Bundle();
                data.putInt("Type", 7);
                activity.openActivityWithBundle(ShowSoftwareDesActivity.class, data);
                break;

            // Opens student management for the first cached class only, with the same bundle keys
            // that onItemClick uses; an empty or null list does nothing.
            case R.id.ll_only_class:
                List<ClassEntity> list = activity.app.getTeacherUser().getMyClass();
                if (list != null && list.size() > 0) {
                    Bundle bundle = new Bundle();
                    bundle.putString("className", list.get(0).toString());
                    bundle.putInt("classId", list.get(0).getClassID());
                    bundle.putString("FromPage", "NewMeFragment");
                    bundle.putSerializable("classEntity", list.get(0));
                    activity.openActivityWithBundle(StudentManagerActivity.class, bundle);
                }
                break;
        }
    }

    public void releaseResources() {

    }

    /**
     * Reply dispatcher: element 0 is the boxed request ID and element 1 is the raw JSON text. Only
     * IDs 1006, 1012 and 1049 are handled, and any other ID is dropped.
     */
    public void onResult(Object[] result) {
        int requestID = (Integer) result[0];
        String jsonString = (String) result[1];
        switch (requestID) {
            case 1006:
                handleUserInfoResult(jsonString, requestID);
                break;
            case 1012:
                handleClassListResult(jsonString, requestID);
                break;
            case 1049:
                handleTelephoneResult(jsonString, requestID);
                break;
        }
    }

    /**
     * 显示拨打电话窗口
     *
     * @param entrance 弹窗依附的视图
     */
    public void showCallDialog(View entrance) {
        Bundle bundle = new Bundle();
        bundle.putString("phone", AppConfig.SUPPORT_PHONE);
        DialogUtils.showRemindAlert(activity,
                entrance,
                "拨打电话",
                AppConfig.SUPPORT_PHONE, "确定", "取消", bundle,
                new DialogUtils.ConfirmCallback() {
                    @Override
                    public void onConfirm(Bundle data) {
                        CommonUtils.callServicePhone(activity);
                    }

                    @Override
                    public void onCancel() {

                    }

                    @Override
                    public void onClose() {

                    }
                });
    }

    /**
     * 请求客服电话号码
     */
    public void requestTelephone() {
        try {
            boolean isIntentAvailable = NetworkUtils.isNetworkAvailable(activity);
            if (isIntentAvailable) {
                JSONObject json = new JSONObject();
                userApi.getCustomerTelephone(json, fragment,
                        1049);
            }
        } catch (Exception e) {
            logError(getClass(), "error_1", e);
        }
    }

    /**
     * 处理班级列表结果
     */
    public void handleClassListResult(String jsonString, int requestID) {
        try {
            JSONObject dataJson = new JSONObject(jsonString);
            view.reload();
            boolean isSuccess = checkFragmentResponse(dataJson, activity, requestID);
            if (isSuccess) {
                List<ClassEntity> list = JSON.parseArray(dataJson.optJSONArray(
                        "classList").toString(), ClassEntity.class);
                // The list is stored only if a teacher user is cached, but the view is refreshed
                // either way.
                if (activity.app.getTeacherUser() != null) {
                    activity.app.getTeacherUser().setMyClass(list);
                }
                refreshUserInfoView();
            }
        } catch (Exception e) {
            logError(getClass(), "error_5", e);
        }
    }

    /**
     * 处理手机结果
     */
    public void handleTelephoneResult(String jsonString, int requestID) {
        try {
            JSONObject dataJson = new JSONObject(jsonString);
            boolean isSuccess = checkFragmentResponse(dataJson, activity, requestID);
            if (isSuccess) {
                // Writes a static shared field, so every later caller of AppConfig.SUPPORT_PHONE,
                // including showCallDialog, sees the new number.
                AppConfig.SUPPORT_PHONE = (dataJson.optString("telephone"));
            }
        } catch (Exception e) {
            logError(getClass(), "error_3", e);
        }
    }

    /**
     * 处理用户信息结果
     */
    public void handleUserInfoResult(String jsonString, int requestID) {
        try {
            JSONObject dataJson = new JSONObject(jsonString);
            boolean isSuccess = checkFragmentResponse(dataJson, activity, requestID);
            if (isSuccess) {
                saveProfileFromJson(dataJson);
                userApi.getClasses(new JSONObject(), fragment, 1012);
            }
        } catch (Exception e) {
            logError(getClass(), "error_4", e);
        }
    }

    /**
     * 执行隐藏菜单动画
     */
    public void animateHideMenu() {
        Animation hideMenu = null;
        if (view.getHeaderLayout().getVisibility() == View.VISIBLE) {
            hideMenu = AnimationUtils.loadAnimation(activity, R.anim.manage_student_hide_anim);
        } else {
            //分享提示隐藏
            hideMenu = AnimationUtils.loadAnimation(activity, R.anim.share_class_hide_anim);
        }
        final Animation receiveAnimation = AnimationUtils.loadAnimation(activity,
                R.anim.helper_receive_anim);
        view.getFooterLayout().startAnimation(hideMenu);
        hideMenu.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {
            }

            public void onAnimationEnd(Animation animation) {
                view.getDateView().startAnimation(receiveAnimation);
            }

            public void onAnimationRepeat(Animation animation) {
            }
        });
        receiveAnimation.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {
            }

            public void onAnimationEnd(Animation animation) {
                view.getFooterLayout().setVisibility(View.GONE);
            }

            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    /**
     * 执行隐藏分享按钮块
     */
    public void animateHideShareBlock() {
        //助手介绍动画
        final Animation receiveAnimation = AnimationUtils.loadAnimation(activity,
                R.anim.helper_receive_anim);
        //分享提示隐藏
        final Animation hideMenu = AnimationUtils.loadAnimation(activity, R.anim.share_class_hide_anim);
        view.getHeaderLayout().startAnimation(hideMenu);
        hideMenu.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {
            }

            public void onAnimationEnd(Animation animation) {
                view.getDateView().startAnimation(receiveAnimation);
            }

            public void onAnimationRepeat(Animation animation) {
            }
        });
        receiveAnimation.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {

            }

            public void onAnimationEnd(Animation animation) {
                view.getHeaderLayout().setVisibility(View.GONE);
            }

            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * Each track method passes the host activity to a single AnalyticsEvents call. Which event
     * each one records is set by that call, not by the method's name.
     */
    public void trackHelperEntry() {
        AnalyticsEvents.trackHomeworkAddVideoClick(view.getFragmentActivity());
    }

    public void trackClassManagerEntry() {
        AnalyticsEvents.trackHomeworkAddExamAddClick(view.getFragmentActivity());
    }

    public void trackFeedbackEntry() {
        AnalyticsEvents.trackExerciseChooseAdd2Click(view.getFragmentActivity());
    }

    public void trackSettingsEntry() {
        AnalyticsEvents.trackSettingClick(view.getFragmentActivity());
    }

    public void trackClassItemEntry() {
        AnalyticsEvents.trackKnowledgeAnalysisDetailClick(view.getFragmentActivity());
    }

    public void trackCourseEntry() {
        AnalyticsEvents.trackClassManageInviteClick(view.getFragmentActivity());
    }

    public void trackUserDetailsEntry() {
        AnalyticsEvents.trackClassManageDeleteClick(view.getFragmentActivity());
    }

    public void trackAboutEntry() {
        AnalyticsEvents.trackPatchDownloadSuccess(view.getFragmentActivity());
    }

    /**
     * 加载用户资料
     */
    public void loadUserInfo() {
        try {
            boolean isIntentAvailable = checkNetworkFragment(activity);
            if (isIntentAvailable) {
                JSONObject json = new JSONObject();
                userApi.getProfile(json, fragment, 1006);
            } else {
                view.reload();
            }
        } catch (Exception e) {
            logError(getClass(), "error_2", e);
        }
    }

    /**
     * 更新箭头按钮
     */
    public void updateArrowButtons(int index, View left_btn, View right_btn) {
        List<ClassEntity> classList = activity.app.getTeacherUser().getMyClass();
        //设置左右箭头
        if (classList != null && classList.size() > 3) {
            if (index >= classList.size() - 3) {
                right_btn.setVisibility(View.INVISIBLE);
                left_btn.setVisibility(View.VISIBLE);
            } else if (index >= 1) {
                right_btn.setVisibility(View.VISIBLE);
                left_btn.setVisibility(View.VISIBLE);
            } else {
                right_btn.setVisibility(View.VISIBLE);
                left_btn.setVisibility(View.INVISIBLE);
            }
        } else {
            left_btn.setVisibility(View.INVISIBLE);
            right_btn.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 更新用户界面
     */
    public void refreshUserInfoView() {
        //需要切换到主线程
        activity.runOnUiThread(new Runnable() {
            public void run() {
                TeacherUserEntity user = activity.app.getTeacherUser();
                if (user != null) {
                    view.getScoreView().setText(user.getUserName());
                    view.getNameView().setText(getPhraseSubjectName(user.getPhraseID(), user.getSubjectID()) + "老师");
                    view.getSummaryView().setText(
                            dictionary.getSchool(user.getSchoolID()).getSchoolName());
                    // A schoolVIP value of 0 shows the non-VIP icon, and any other value shows the
                    // VIP icon. Likewise, sexID 1 picks the male avatar and any other value picks
                    // the female one.
                    if (user.getSchoolVIP() == 0) {
                        view.getPhotoView().setImageResource(R.drawable.vip_non_ico);
                    } else {
                        view.getPhotoView().setImageResource(R.drawable.vip_is_ico);
                    }
                    if (user.getSexID() == 1) {
                        view.getAvatarImage().setImageResource(R.drawable.me_man_big_ico);
                    } else {
                        view.getAvatarImage().setImageResource(R.drawable.me_woman_big_ico);
                    }

                    // A null class list leaves the footer as it was, and an empty list hides it. A
                    // non-empty list gets a new adapter, with this presenter as the item listener.
                    if (user.getMyClass() != null) {
                        if (user.getMyClass().size() > 0) {
                            view.getFooterView().setVisibility(View.VISIBLE);
                            classAdapter = new MeClassAdapter(user.getMyClass(), activity);
                            view.getCheckList().setAdapter(classAdapter);
                            view.getCheckList().setOnItemClickListener(MeFragmentPresenter.this);
                        } else {
                            view.getFooterView().setVisibility(View.GONE);
                        }
                    }
                }
            }
        });
    }

    /**
     * Records the tap even when no adapter exists yet, then opens student management with the same
     * bundle keys as the ll_only_class tap.
     */
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        trackClassItemEntry();
        if (classAdapter != null) {
            Bundle bundle = new Bundle();
            bundle.putString("className", classAdapter.getItem(position).toString());
            bundle.putInt("classId", classAdapter.getItem(position).getClassID());
            bundle.putSerializable("classEntity", classAdapter.getItem(position));
            bundle.putString("FromPage", "NewMeFragment");
            activity.openActivityWithBundle(StudentManagerActivity.class, bundle);
        }
    }

    /**
     * Turns off the refresh layout while a finger is down or moving on the view, and turns it back
     * on at up or cancel. Returning false leaves the event for the view's own handling.
     */
    public boolean onTouch(View v, MotionEvent event) {
        //触屏监听
        switch (event.getAction()
                ) {
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_DOWN:
                view.getRefreshLayout().setEnabled(false);
                break;

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                view.getRefreshLayout().setEnabled(true);
                break;

            default:
                break;
        }
        return false;
    }
}
