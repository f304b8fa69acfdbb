/*
 * Runs the login screen's network and storage steps. loadSchoolData requests base data with code
 * 1002, and saveBasicData replaces the local tables with it. requestVerifyCode starts a trusted
 * login with code 1101. handleLoginResult stores the session and navigates after a delay, and
 * checkAppVersion asks the server about updates with code 1020. Responses reach the caller's
 * ResultCallback, which passes the result string back into saveBasicData or handleLoginResult.
 * checkActivityResponse, inherited from ActivityHelper, decides whether a response counts as
 * success. Failures are logged through logError instead of being thrown.
 */
package com.valteza.teacher.presenter;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.valteza.teacher.MainActivity;
import com.valteza.teacher.R;
import com.valteza.teacher.base.ActivityHelper;
import com.valteza.teacher.base.BaseActivity;
import com.valteza.teacher.base.ResultCallback;
import com.valteza.teacher.dao.TeachingDataDao;
import com.valteza.teacher.entity.EditionEntity;
import com.valteza.teacher.entity.GradeEntity;
import com.valteza.teacher.entity.GradeSubjectEntity;
import com.valteza.teacher.entity.PhraseEntity;
import com.valteza.teacher.entity.PhraseGradeIDEntity;
import com.valteza.teacher.entity.PhraseSubjectEntity;
import com.valteza.teacher.entity.ResultHeaderEntity;
import com.valteza.teacher.entity.SchoolCityListEntity;
import com.valteza.teacher.entity.SchoolEntity;
import com.valteza.teacher.entity.SubjectEditionEntity;
import com.valteza.teacher.entity.SubjectEntity;
import com.valteza.teacher.entity.TeacherGradeEntity;
import com.valteza.teacher.entity.TeacherUserEntity;
import com.valteza.teacher.request.TeacherApi;
import com.valteza.teacher.util.AppPreferences;
import com.valteza.teacher.util.AppUpdater2;
import com.valteza.teacher.util.NetworkUtils;
import com.valteza.teacher.modules.account.activity.UserInitOneActivity;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录页面控制器
 */
public class LoginPresenter extends ActivityHelper{
    private TeachingDataDao dbManager;
    private TeacherApi apiRequest;
    /**
     * Created with no arguments, so it posts to the Looper of the thread that builds the
     * presenter. The delayed navigation in handleLoginResult runs on that thread.
     */
    private Handler handler;

    public LoginPresenter(){
        apiRequest = new TeacherApi();
        handler = new Handler();
        dbManager = new TeachingDataDao();
    }

    /**
     * 处理相关错误码
     */
    private void handleErrorCode(JSONObject jsonObject, BaseActivity activity){
        ResultHeaderEntity header = JSON.parseObject(jsonObject.optJSONObject("responseHeader").toString(),ResultHeaderEntity.class);
        int errorCode = header.getCode();
        if(errorCode == 44){
            // The activity is passed as both the Context and the ResultCallback, so the activity
            // itself receives the version response with code 1020.
            checkAppVersion(activity, activity);
        }
    }

    /**
     * 加载学校相关基础数据
     */
    public void loadSchoolData(ResultCallback listener, BaseActivity activity){
        try {
            if(NetworkUtils.isNetworkAvailable(activity)){
                apiRequest.getData(listener, 1002);
            }else{
                activity.showToast(activity.getString(R.string.not_network));
            }
        } catch (JSONException e) {
            logError(getClass(), "error_1", e);
        }
    }

    /**
     * 保存返回的基础数据到数据库中
     */
    public void saveBasicData(String result, BaseActivity activity) {
        try {
            JSONObject backJson = new JSONObject(result);
            // Only a response that checkActivityResponse accepts for 1002 changes storage. Any
            // other response leaves all tables as they were.
            if(checkActivityResponse(backJson, activity, 1002)) {
                // All eleven tables are cleared before parsing. If a parse or save below throws,
                // the tables can stay empty or partly filled, and the saved flag is not set.
                dbManager.clearTable("tb_school");
                dbManager.clearTable("tb_phrase");
                dbManager.clearTable("tb_subject");
                dbManager.clearTable("tb_edition");
                dbManager.clearTable("tb_grade");
                dbManager.clearTable("tb_phrase_grade");
                dbManager.clearTable("tb_grade_subject");
                dbManager.clearTable("tb_subject_edition");
                dbManager.clearTable("tb_city_school");
                dbManager.clearTable("tab_phrase_subject");
                dbManager.clearTable("tab_teacher_grade");

                // optJSONArray returns null for a missing key, so toString throws here, and the
                // exception falls through to the catch below.
                List<SchoolEntity> schools = JSON.parseArray(backJson.optJSONArray("schoolList").toString(), SchoolEntity.class);
                List<PhraseEntity> phrases = JSON.parseArray(backJson.optJSONArray("phraseList").toString(), PhraseEntity.class);
                List<SubjectEntity> subjects = JSON.parseArray(backJson.optJSONArray("subjectList").toString(), SubjectEntity.class);
                List<EditionEntity> editions = JSON.parseArray(backJson.optJSONArray("editionList").toString(), EditionEntity.class);
                List<GradeEntity> grades = JSON.parseArray(backJson.optJSONArray("gradeList").toString(), GradeEntity.class);
                List<PhraseGradeIDEntity> phraseGradeIDs = JSON.parseArray(backJson.optJSONArray("phraseGradeIDList").toString(), PhraseGradeIDEntity.class);
                List<GradeSubjectEntity> gradeSubjects = JSON.parseArray(backJson.optJSONArray("gradeSubjectList").toString(), GradeSubjectEntity.class);
                List<SubjectEditionEntity> subjectEditions = JSON.parseArray(backJson.optJSONArray("subjectEditionList").toString(), SubjectEditionEntity.class);
                List<SchoolCityListEntity> citySchools = JSON.parseArray(backJson.optJSONArray("schoolCityList").toString(), SchoolCityListEntity.class);
                List<PhraseSubjectEntity> phraseSubjectEntities = JSON.parseArray(backJson.optJSONArray("phraseSubjectList").toString(), PhraseSubjectEntity.class);
                List<TeacherGradeEntity> teacherGradeEntities = JSON.parseArray(backJson.optJSONArray("teacherGradeList").toString(), TeacherGradeEntity.class);

                // Each save returns a count that is compared below with the parsed list size.
                // Phrase subjects are saved before grades, which is not the parse order.
                int isSchoolSave = dbManager.saveSchools(schools);
                int isPhraseSave = dbManager.savePhrases(phrases);
                int isSubjectSave = dbManager.saveSubjects(subjects);
                int isEditionSave = dbManager.saveEditions(editions);
                int isPhraseSubjects = dbManager.savePhraseSubjects(phraseSubjectEntities);
                int isGradeSave = dbManager.saveGrades(grades);
                int isPhraseGradeIDSave = dbManager.savePhraseGrades(phraseGradeIDs);
                int isGradeSubjectSave = dbManager.saveGradeSubjects(gradeSubjects);
                int isSubjectEditionSave = dbManager.saveSubjectEditions(subjectEditions);
                int isCitySchoolSave = dbManager.saveCitySchools(citySchools);
                int isTeacherGrades = dbManager.saveTeacherGrades(teacherGradeEntities);
                // The config flag is set only when every count matches. For example, 12 parsed
                // schools with saveSchools returning 11 leave the flag unset.
                if(isSchoolSave == schools.size() && isPhraseSave == phrases.size() && isSubjectSave == subjects.size() &&
                        isEditionSave == editions.size() && isGradeSave == grades.size() && isPhraseGradeIDSave == phraseGradeIDs.size()
                        && isGradeSubjectSave == gradeSubjects.size() && isSubjectEditionSave == subjectEditions.size() && isCitySchoolSave == citySchools.size()
                        && isPhraseSubjects == phraseSubjectEntities.size() && isTeacherGrades == teacherGradeEntities.size()){
                    AppPreferences.getInstance().setConfigDataSaved();
                }
            }
        } catch (Exception e) {
            logError(getClass(), "error_2", e);
        }
        // Sits after the try block, so this line is logged whether or not the saves succeeded.
        Log.e("DBC", "SaveDB success!!!");
    }

    /**
     * 请求验证码，与信任登录相同
     */
    public void requestVerifyCode(String phone, ResultCallback listener, BaseActivity activity) {
        try {
            if (checkNetwork(activity))
                apiRequest.trustedLogin(phone, listener, 1101);
        } catch (JSONException e) {
            logError(getClass(), "error_3", e);
        }
    }

    /**
     * 处理用户登陆返回信息
     */
    public void handleLoginResult(String result, int requestResult, final BaseActivity activity) {
        try {
            JSONObject backJson = new JSONObject(result);
            if(checkActivityResponse(backJson, activity, requestResult)) {
                TeacherUserEntity entity = JSON.parseObject(result, TeacherUserEntity.class);
                saveLogin(backJson.optString("token"), entity);
                // Waits 3000 ms, then chooses the next screen from activity.app.getTeacherUser()
                // rather than the local entity. A user with a profile goes to MainActivity with
                // the login-success action, and any other user goes to UserInitOneActivity. The
                // login activity is then finished.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (activity.app.getTeacherUser().isHasProfile()) {
                            activity.openActivityWithAction(MainActivity.class, "com.valteza.teacher.LOGIN_SUCCESS");
                        } else {
                            activity.openActivity(UserInitOneActivity.class);
                        }
                        activity.finish();
                    }
                }, 3000);
            }else{
                handleErrorCode(backJson, activity);
            }
        } catch (Exception e) {
            logError(getClass(), "error_6", e);
        }
    }

    /**
     * 检测应用版本更新
     */
    public void checkAppVersion(Context context, ResultCallback listener){
        try{
            JSONObject data = new JSONObject();
            data.put("currentVersionCode", AppUpdater2.getVersionCode(context));
            apiRequest.checkVersion(data, listener, 1020);
        }catch (Exception e){
            logError(getClass(), "error_4", e);
        }
    }
}
