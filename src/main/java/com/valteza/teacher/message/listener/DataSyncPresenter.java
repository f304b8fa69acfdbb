/*
 * Downloads the base teaching data under request code 1002 and replaces the local tables with it.
 * requestBaseData sends the request through TeacherApi when a network is available; otherwise it
 * only shows a toast. handleBaseDataResult takes the reply string for that request and checks it.
 * It then empties eleven tables, parses eleven arrays from the reply and saves each one through
 * TeachingDataDao. It sets the config-data-saved preference only when every save count matches its
 * list size. Errors are logged rather than thrown, so a caller sees a failed sync only as the
 * missing preference.
 */
package com.valteza.teacher.message.listener;

import com.alibaba.fastjson.JSON;
import com.valteza.teacher.R;
import com.valteza.teacher.base.ActivityHelper;
import com.valteza.teacher.base.BaseFragmentActivity;
import com.valteza.teacher.base.ResultCallback;
import com.valteza.teacher.dao.TeachingDataDao;
import com.valteza.teacher.entity.EditionEntity;
import com.valteza.teacher.entity.GradeEntity;
import com.valteza.teacher.entity.GradeSubjectEntity;
import com.valteza.teacher.entity.PhraseEntity;
import com.valteza.teacher.entity.PhraseGradeIDEntity;
import com.valteza.teacher.entity.PhraseSubjectEntity;
import com.valteza.teacher.entity.SchoolCityListEntity;
import com.valteza.teacher.entity.SchoolEntity;
import com.valteza.teacher.entity.SubjectEditionEntity;
import com.valteza.teacher.entity.SubjectEntity;
import com.valteza.teacher.entity.TeacherGradeEntity;
import com.valteza.teacher.request.TeacherApi;
import com.valteza.teacher.util.AppPreferences;
import com.valteza.teacher.util.NetworkUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DataSyncPresenter extends ActivityHelper {

    /**
     * Created in the constructor and used only to send the 1002 request.
     */
    private TeacherApi api;
    /**
     * Owns the local tables that handleBaseDataResult clears and refills.
     */
    private TeachingDataDao database;

    public DataSyncPresenter(){
        api = new TeacherApi();
        database = new TeachingDataDao();
    }

    /**
     * 请求基础数据
     */
    public void requestBaseData(ResultCallback listener, BaseFragmentActivity context){
        try {
            // When offline, no request is sent, so the listener receives no 1002 reply for this
            // call.
            if (NetworkUtils.isNetworkAvailable(context))
                api.getData(listener,1002);
            else
                context.showToast(context.getString(R.string.not_network));
        } catch (JSONException e) {
            // Only the request build can throw here. The error is logged under error_1 and no
            // callback follows.
            logError(getClass(),"error_1",e);
        }
    }

    /**
     * 处理基础数据服务器返回数据
     * @param result
     * @param context
     */
    public void handleBaseDataResult(String result, BaseFragmentActivity context){
        try {
            // A reply that is not valid JSON throws here and ends in the catch below, with no
            // table touched.
            JSONObject object = new JSONObject(result);
            // Request code 1002 is passed so the response check can tie the reply to this request.
            // A rejected reply leaves every table as it was.
            if (checkFragmentResponse(object,context, 1002)){

                //清空表数据
                database.clearTable("tb_school");
                // Clearing runs before any array is parsed. If a later parse or save throws, the
                // tables stay empty or partly filled and the saved flag is not set.
                database.clearTable("tb_phrase");
                database.clearTable("tb_subject");
                database.clearTable("tb_edition");
                database.clearTable("tb_grade");
                database.clearTable("tb_phrase_grade");
                database.clearTable("tb_grade_subject");
                database.clearTable("tb_subject_edition");
                database.clearTable("tb_city_school");
                database.clearTable("tab_phrase_subject");
                database.clearTable("tab_teacher_grade");

                //解析结果
                List<SchoolEntity> schoolList = JSON.parseArray(object.optJSONArray("schoolList").toString(),SchoolEntity.class);
                // optJSONArray yields null for a missing key, and calling toString on it throws.
                // So a reply lacking any one array stops the sync here and goes to the catch.
                List<PhraseEntity> phraseList = JSON.parseArray(object.optJSONArray("phraseList").toString(),PhraseEntity.class);
                List<SubjectEntity> subjectList = JSON.parseArray(object.optJSONArray("subjectList").toString(),SubjectEntity.class);
                List<EditionEntity> editionList = JSON.parseArray(object.optJSONArray("editionList").toString(),EditionEntity.class);
                List<GradeEntity> gradeList = JSON.parseArray(object.optJSONArray("gradeList").toString(),GradeEntity.class);
                List<PhraseGradeIDEntity> phraseGradeIDList = JSON.parseArray(object.optJSONArray("phraseGradeIDList").toString(),PhraseGradeIDEntity.class);
                List<GradeSubjectEntity> gradeSubjectList = JSON.parseArray(object.optJSONArray("gradeSubjectList").toString(),GradeSubjectEntity.class);
                List<SubjectEditionEntity> subjectEditionList = JSON.parseArray(object.optJSONArray("subjectEditionList").toString(),SubjectEditionEntity.class);
                List<SchoolCityListEntity> schoolCityList = JSON.parseArray(object.optJSONArray("schoolCityList").toString(),SchoolCityListEntity.class);
                List<PhraseSubjectEntity> phraseSubjectList = JSON.parseArray(object.optJSONArray("phraseSubjectList").toString(),PhraseSubjectEntity.class);
                List<TeacherGradeEntity> teacherGradeList = JSON.parseArray(object.optJSONArray("teacherGradeList").toString(),TeacherGradeEntity.class);

                //数据存入数据库
                int i_1 = database.saveSchools(schoolList);
                // Each save returns the number of rows it stored. These counts are compared with
                // the list sizes below, in a different order from the saves.
                int i_2 = database.savePhrases(phraseList);
                int i_3 = database.saveSubjects(subjectList);
                int i_4 = database.saveEditions(editionList);
                int i_5 = database.savePhraseSubjects(phraseSubjectList);
                int i_6 = database.saveGrades(gradeList);
                int i_7 = database.savePhraseGrades(phraseGradeIDList);
                int i_8 = database.saveGradeSubjects(gradeSubjectList);
                int i_9 = database.saveSubjectEditions(subjectEditionList);
                int i_10 = database.saveCitySchools(schoolCityList);
                int i_11 = database.saveTeacherGrades(teacherGradeList);

                // All eleven counts must match. For example, 30 schools of which 29 are stored
                // leaves the flag unset even if every other table is complete.
                if (i_1 == schoolList.size()
                        && i_2 == phraseList.size()
                        && i_3 == subjectList.size()
                        && i_4 == editionList.size()
                        && i_6 == gradeList.size()
                        && i_7 == phraseGradeIDList.size()
                        && i_8 == gradeSubjectList.size()
                        && i_9 == subjectEditionList.size()
                        && i_10 == schoolCityList.size()
                        && i_5 == phraseSubjectList.size()
                        && i_11 == teacherGradeList.size()){
                    // This flag is the only sign of a full sync. A partial save leaves earlier
                    // state in the preferences untouched.
                    AppPreferences.getInstance().setConfigDataSaved();
                }
            }
        } catch (Exception e) {
            // Catches parse, DAO and null errors alike under one tag.
            logError(getClass(),"error_2",e);
        }
    }
}
