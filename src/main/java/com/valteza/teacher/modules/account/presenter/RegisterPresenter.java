/*
 * Runs the combined login and registration screen. One login method covers password login, code
 * login, registration and password-change login; each is validated by validateInput and sent
 * through one TeacherApi with its own action id, which onLoginResult receives back as actionModel.
 * The presenter also requests a server-issued message ID for verify codes, reloads the school,
 * grade and subject reference tables into the local database, and checks for app updates. The last
 * phone passed to login is kept in a field so failed-login replies can be recorded with it.
 * onVersionCheckResult ends by switching the screen to login mode 0 whatever the reply.
 */
package com.valteza.teacher.modules.account.presenter;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.valteza.teacher.MainActivity;
import com.valteza.teacher.R;
import com.valteza.teacher.base.ActivityHelper;
import com.valteza.teacher.base.BaseActivity;
import com.valteza.teacher.base.ResultCallback;
import com.valteza.teacher.config.AppConfig;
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
import com.valteza.teacher.entity.UpdateEntity;
import com.valteza.teacher.modules.account.activity.NewLoginAndRegistActivity;
import com.valteza.teacher.modules.account.activity.UserInitOneActivity;
import com.valteza.teacher.request.TeacherApi;
import com.valteza.teacher.util.AnalyticsEvents;
import com.valteza.teacher.util.AppPreferences;
import com.valteza.teacher.util.AppUpdater2;
import com.valteza.teacher.util.DateFormats;
import com.valteza.teacher.util.NetworkUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterPresenter extends ActivityHelper {

    //用户手机号
    private String phone = "";

    private TeacherApi api = new TeacherApi();

    //本地数据库控制器
    private TeachingDataDao dbHelper = new TeachingDataDao();

    /**
     * 检查输入内容格式
     *
     * @param phone
     * @param pwd
     * @param code
     * @param context
     * @return 返回true,校验通过，false校验未通过
     */
    private boolean validateInput(String phone, String pwd, String code, BaseActivity context) {
        //检查手机号
        if (!phone.matches(AppConfig.PHONE_REGEX)) {
            context.showToast(context.getString(R.string.please_enter_right_phone));
            return false;
        }
        // A null code or pwd skips its check, which is how requestVerifyCode validates only the
        // phone. An empty value is rejected before the format check runs.
        if (code != null) {
            //检查验证码
            if ("".equals(code)) {
                context.showToast(context.getString(R.string.verify_code_cannot_null));
                return false;
            } else if (!code.matches(AppConfig.CODE_REGEX)) {
                context.showToast(context.getString(R.string.verify_code_inset_error));
                return false;
            }
        }
        if (pwd != null) {
            //检查密码
            if ("".equals(pwd)) {
                context.showToast(context.getString(R.string.user_or_pwd_cannot_null));
                return false;
            }
        }
        return true;
    }


    /**
     * 处理结果信息头
     *
     * @param responseJson json响应数据
     * @param context      上下文对象
     */
    private void handleErrorHeader(JSONObject responseJson, BaseActivity context) {
        // A missing responseHeader makes toString throw here. onLoginResult and onCodeLoginResult
        // catch this in their own blocks.
        String responseHeaderJson = responseJson.optJSONObject("responseHeader").toString();
        ResultHeaderEntity responseHeader = JSON.parseObject(responseHeaderJson, ResultHeaderEntity.class);
        if (responseHeader.getCode() == 44) {//提示升级
            // Code 44 sends a version check with the activity as callback, and 1020 is the id
            // onVersionCheckResult checks.
            requestVersionCheck(context, context);
        }
    }

    /**
     * 记录用户登录错误
     *
     * @param context 上下文对象
     * @param tip     错误提示
     */
    private void showErrorToast(Context context, String tip) {
        // Shows no toast. It records an analytics event with the tip and the phone from the most
        // recent login call, which stays empty until login has run.
        AnalyticsEvents.trackExamError(context, tip, phone);
    }


    /**
     * 登录操作
     *
     * @param phone    手机号
     * @param code     短信验证码
     * @param pwd      登录密码
     * @param check    是否勾选用户协议，注册时有效
     * @param type     登录方式 0：密码登录 1：验证码登录 2：注册登录 3：修改密码登录
     * @param mID      需要代入的消息ID
     * @param context  上下文对象
     * @param listener 回调监听者
     */
    public void login(String phone, String code, String pwd, boolean check, int type, long mID, BaseActivity context, ResultCallback listener) {
        try {
            // When checkNetwork returns false, nothing further happens here, including no dialog.
            if (checkNetwork(context)) {
                // Stored before validation, so even a rejected phone becomes the one later error
                // records use.
                this.phone = phone;
                // Stays false unless the chosen branch validates. Types outside 0 to 3, and type 2
                // without the agreement checked, keep it false, which dismisses the dialog below.
                boolean processStatus = false;
							/*显示等待框*/
                context.showProgress();
							/*组装登录数据*/
                JSONObject params = new JSONObject();
                // mobile and userType go into every request type, and each case adds only its own
                // fields.
                params.put("mobile", phone);
                params.put("userType", "teacher");
							/*处理手机号登录*/
                switch (type) {
                    case 0://密码登录
								/*检查输入参数*/
                        processStatus = validateInput(phone, pwd, null, context);
                        if (processStatus) {
										/*保存登录数据*/
                            params.put("password", pwd);
										/*开始登录*/
                            api.teacherLogin(params, listener, 1001);
                        }
                        break;
                    case 1://验证码登录

								/*检查输入参数*/
                        processStatus = validateInput(phone, null, code, context);
                        // Code login sends mID as messageID alongside the code, with no password,
                        // under id 1067.
                        if (processStatus) {
										/*保存登录数据*/
                            params.put("messageID", mID);//服务器下发的验证码ID
                            params.put("verifyCode", code);//验证码
										/*开始登录*/
                            api.teacherLoginWithVerifyCode(params, listener, 1067);
                        }
                        break;
                    case 2:
                        // The agreement checkbox gates registration before any validation. When
                        // unchecked, a fixed toast is shown and nothing is sent.
                        if (check) {
								/*检查输入参数*/
                            processStatus = validateInput(phone, pwd, code, context);
                            if (processStatus) {
										/*保存登录数据*/
                                params.put("appkey_sms", "YOUR_SMS_APP_KEY");//mob短信平台的appKey
                                params.put("password", pwd);//密码
                                params.put("messageID", mID);//服务器下发的验证码ID
                                params.put("verifyCode", code);//验证码
										/*开始注册*/
                                api.register(params, listener, 1000);
                            }
                        } else {
                            context.showToast("请阅读并同意<<启明星服务协议>>");
                        }
                        break;
                    case 3:
								/*检查输入参数*/
                        processStatus = validateInput(phone, pwd, code, context);

                        // Password-change login sends password, code and message ID with id 1003,
                        // and no app key.
                        if (processStatus) {
										/*保存登录数据*/
                            params.put("password", pwd);//密码
                            params.put("verifyCode", code);//验证码
                            params.put("messageID", mID);//服务器下发的验证码ID
										/*开始修改密码后登录*/
                            api.changePassword(params, listener, 1003);
                        }
                        break;
                }
                // For example, type 2 with check false leaves processStatus false, so the dialog
                // shown above is dismissed here. When a request was sent, the dialog is left
                // showing.
                if (!processStatus) {//不通过参数校验
								/*隐藏等待框*/
                    context.dismissProgress();
                }
            }
        } catch (Exception e) {
            // Logged through the activity's logError rather than the inherited one.
            context.logError(getClass(), "error_3", e);
        }
    }

    /**
     * 发起验证码请求
     *
     * @param accessType 请求验证码类型
     * @param mobile     请求的手机号
     * @param context    上下文对象
     * @param listener   回调监听者
     */
    public void requestVerifyCode(String mobile, int accessType, BaseActivity context, ResultCallback listener) {
        try {
            if (checkNetwork(context)) {
                // Only the phone is validated, and a bad number shows its toast without any
                // dialog.
                if (validateInput(mobile, null, null, context)) {
							/*显示等待框*/
                    context.showProgress();
							/*组装请求数据*/
                    JSONObject params = new JSONObject();
                    // accessType goes out unchanged as actionType, with request id 1066.
                    params.put("actionType", accessType);
                    params.put("mobile", mobile);
                    params.put("userType", "teacher");
							/*向服务器发起请求*/
                    api.sendVerifyCode(params, listener, 1066);
                }
            }
        } catch (Exception e) {
            context.logError(getClass(), "error_1", e);
        }
    }

    /**
     * 关闭登录页面
     *
     * @param context 登录页面
     */
    public void closeActivity(NewLoginAndRegistActivity context) {
        context.finish();
    }

    /**
     * 请求基础数据
     *
     * @param listener 回调监听者
     * @param context  上下文对象
     */
    public void loadBaseData(ResultCallback listener, BaseActivity context) {
        try {
            // Sends no parameters, and 1002 is the id onBaseDataLoaded checks.
            if (NetworkUtils.isNetworkConnected(context)) {
							/*发送获取请求*/
                api.getData(listener, 1002);
            } else {
                context.showToast(context.getString(R.string.not_network));
            }
        } catch (JSONException e) {
            logError(getClass(), "error_1", e);
        }
    }

    /**
     * 请求基础数据的回调
     *
     * @param result  请求结果
     * @param context 上下文对象
     */
    public void onBaseDataLoaded(String result, BaseActivity context) {
        try {
						/*解析结果*/
            JSONObject jsonResult = new JSONObject(result);
            // All eleven tables are cleared before any list is parsed. A reply missing one of the
            // arrays therefore throws after the clearing, leaving the tables empty and the saved
            // flag unset.
            if (checkActivityResponse(jsonResult, context, 1002)) {
							/*清空数据表中已存在的数据*/
                dbHelper.clearTable("tb_school");
                dbHelper.clearTable("tb_phrase");
                dbHelper.clearTable("tb_subject");
                dbHelper.clearTable("tb_edition");
                dbHelper.clearTable("tb_grade");
                dbHelper.clearTable("tb_phrase_grade");
                dbHelper.clearTable("tb_grade_subject");
                dbHelper.clearTable("tb_subject_edition");
                dbHelper.clearTable("tb_city_school");
                dbHelper.clearTable("tab_phrase_subject");
                dbHelper.clearTable("tab_teacher_grade");
							/*解析JSON数据*/
                List<SchoolEntity> schools = JSON.parseArray(jsonResult.optJSONArray("schoolList").toString(), SchoolEntity.class);
                List<PhraseEntity> phrases = JSON.parseArray(jsonResult.optJSONArray("phraseList").toString(), PhraseEntity.class);
                List<SubjectEntity> subjects = JSON.parseArray(jsonResult.optJSONArray("subjectList").toString(), SubjectEntity.class);
                List<EditionEntity> editions = JSON.parseArray(jsonResult.optJSONArray("editionList").toString(), EditionEntity.class);
                List<GradeEntity> grades = JSON.parseArray(jsonResult.optJSONArray("gradeList").toString(), GradeEntity.class);
                List<PhraseGradeIDEntity> pharseGradeList = JSON.parseArray(jsonResult.optJSONArray("phraseGradeIDList").toString(), PhraseGradeIDEntity.class);
                List<GradeSubjectEntity> gradeSubjectList = JSON.parseArray(jsonResult.optJSONArray("gradeSubjectList").toString(), GradeSubjectEntity.class);
                List<SubjectEditionEntity> editionList = JSON.parseArray(jsonResult.optJSONArray("subjectEditionList").toString(), SubjectEditionEntity.class);
                List<SchoolCityListEntity> schoolCityList = JSON.parseArray(jsonResult.optJSONArray("schoolCityList").toString(), SchoolCityListEntity.class);
                List<PhraseSubjectEntity> phraseSubjectList = JSON.parseArray(jsonResult.optJSONArray("phraseSubjectList").toString(), PhraseSubjectEntity.class);
                List<TeacherGradeEntity> teacherGradeList = JSON.parseArray(jsonResult.optJSONArray("teacherGradeList").toString(), TeacherGradeEntity.class);
							/*存入数据*/
                int size1 = dbHelper.saveSchools(schools);
                int size2 = dbHelper.savePhrases(phrases);
                int size3 = dbHelper.saveSubjects(subjects);
                int size4 = dbHelper.saveEditions(editions);
                int size10 = dbHelper.savePhraseSubjects(phraseSubjectList);
                int size5 = dbHelper.saveGrades(grades);
                int size6 = dbHelper.savePhraseGrades(pharseGradeList);
                int size7 = dbHelper.saveGradeSubjects(gradeSubjectList);
                int size8 = dbHelper.saveSubjectEditions(editionList);
                int size9 = dbHelper.saveCitySchools(schoolCityList);
                int size11 = dbHelper.saveTeacherGrades(teacherGradeList);
							/*数据全部保存完成，更新首页跳转，进入主界面*/
                if (size1 == schools.size()
                        && size2 == phrases.size()
                        && size3 == subjects.size()
                        && size4 == editions.size()
                        && size5 == grades.size()
                        && size6 == pharseGradeList.size()
                        && size7 == gradeSubjectList.size()
                        && size8 == editionList.size()
                        && size9 == schoolCityList.size()
                        && size10 == phraseSubjectList.size()
                        && size11 == teacherGradeList.size()
                        ) {
                    // Set only when every count equals its list size. For example, 120 schools
                    // parsed but 119 saved leaves it unset, while an empty list with a count of 0
                    // still matches.
                    AppPreferences.getInstance().setConfigDataSaved();//设置数据保存标志位
                }
            }

        } catch (Exception e) {
            logError(getClass(), "error_2", e);
        }
    }

    /**
     * 更新检测的回调
     *
     * @param result  请求结果
     * @param context 界面对象
     */
    public void onVersionCheckResult(String result, final NewLoginAndRegistActivity context) {
        try {
            JSONObject jsonResult = new JSONObject(result);
            // Makes the same update decision as the login presenter's handler: the check date is
            // stored first. A non-zero updateType with a newer versionCode saves the raw reply and
            // starts AppUpdater2.checkUpdate, and every other case clears the saved data. For
            // example, server 15 against installed 14 starts an update, while 14 against 14 clears
            // the data.
            if (checkActivityResponse(jsonResult, context, 1020)) {
							/*记录本次更新提示时间*/
                AppPreferences.getInstance().setLastGetVersionDate(DateFormats.formatDate(System.currentTimeMillis()));
							/*解析当前版本信息*/
                UpdateEntity update = JSON.parseObject(jsonResult.toString(), UpdateEntity.class);
							/*当前版本有升级才判断远程版本*/
                if (update != null) {
								/*检查版本更新的类型*/
                    if (update.getUpdateType() != 0) {
									/*检查需要更新的数据是否是新的版本*/
                        if (update.getVersionCode() > AppUpdater2.getVersionCode(context)) {
										/*有新的更新包，则保存本地信息，提醒用户更新*/
                            AppPreferences.getInstance().saveVersionUpdateData(context, result);
										/*开始更新*/
                            AppUpdater2.checkUpdate(context, update, this);
                        } else {
										/*清除更新数据*/
                            AppPreferences.getInstance().saveVersionUpdateData(context, "");
                        }
                    } else {
									/*清除更新数据*/
                        AppPreferences.getInstance().saveVersionUpdateData(context, "");
                    }
                } else {
								/*清除更新数据*/
                    AppPreferences.getInstance().saveVersionUpdateData(context, "");
                }
            }
        } catch (Exception e) {
            logError(getClass(), "error_7", e);
        }
        //朝主线程交换信息
        context.runOnUiThread(new Runnable() {
            // This block sits outside the try, so the screen returns to login mode 0 after every
            // reply, including a failed check or a parse error. The final context parameter is
            // what lets the anonymous Runnable use it.
            @Override
            public void run() {
                //更新控件的状态
                context.switchLoginMode(0);
            }
        });


    }

    /**
     * 从验证码请求结果中获取消息ID
     *
     * @param result      请求结果
     * @param actionModel 处理行为类型
     * @param context     上下文对象
     * @return
     */
    public long parseMessageId(String result, int actionModel, BaseActivity context) {
        try {
            JSONObject jsonResult = new JSONObject(result);
            // Pass the same action id the request used. A failed check or a parse error returns
            // -1, while a passing reply without messageID gives 0 from optLong.
            if (checkActivityResponse(jsonResult, context, actionModel)) {
							/*获取消息ID*/
                return jsonResult.optLong("messageID");
            }
        } catch (Exception e) {
            context.logError(getClass(), "error_2", e);
        }
        //未获取到mID
        return -1;
    }

    /**
     * 登录/注册回调
     *
     * @param result      结果
     * @param actionModel 请求类型
     * @param context     上下文对象
     */
    public void onLoginResult(String result, int actionModel, BaseActivity context) {
        try {
            JSONObject jsonResult = new JSONObject(result);
            // actionModel is the id the request was sent with; for example, 1067 after login type
            // 1.
            if (checkActivityResponse(jsonResult, context, actionModel)) {

                // On success, the token and the user parsed from the whole reply are saved. The
                // main screen or profile setup is then opened according to the profile flag, and
                // the screen finishes.
                TeacherUserEntity teacherUser = JSON.parseObject(result, TeacherUserEntity.class);
                //保存登录数据
                saveLogin(jsonResult.optString("token"), teacherUser);
                //跳入新的用户资料填写页面
                if (context.app.getTeacherUser().isHasProfile()) {
                    context.openActivityWithAction(MainActivity.class, "com.valteza.teacher.LOGIN_SUCCESS");
                } else {
                    context.openActivity(UserInitOneActivity.class);
                }
                context.finish();
            } else {
                // A failure handles code 44 and then records the header's msg with the stored
                // phone. If handleErrorHeader throws, the record is skipped.
                handleErrorHeader(jsonResult, context);
							/*记录错误信息*/
                showErrorToast(context, jsonResult.optJSONObject("responseHeader").optString("msg"));
            }

        } catch (Exception e) {
            logError(getClass(), "error_6", e);
        }
    }

    /**
     * 请求版本更新接口
     *
     * @param context  上下文对象
     * @param listener 回调监听者
     */
    public void requestVersionCheck(Context context, ResultCallback listener) {
        try {
            JSONObject params = new JSONObject();
            // The same request as the login presenter's: only the installed version code, with id
            // 1020 and no connection check.
            params.put("currentVersionCode", AppUpdater2.getVersionCode(context));
            api.checkVersion(params, listener, 1020);
        } catch (Exception e) {
            logError(getClass(), "error_4", e);
        }

    }

    /**
     * 验证码快速登陆结果回调
     *
     * @param result
     * @param context
     */
    public void onCodeLoginResult(String result, BaseActivity context) {
        try {
            JSONObject jsonResult = new JSONObject(result);
            // Success always opens profile setup without reading the profile flag, unlike
            // onLoginResult.
            if (checkActivityResponse(jsonResult, context, 1000)) {
                TeacherUserEntity teacherUser = JSON.parseObject(result, TeacherUserEntity.class);
                //保存登录数据
                saveLogin(jsonResult.optString("token"), teacherUser);
                //跳入新的用户资料填写页面
                context.openActivity(UserInitOneActivity.class);
                context.finish();
            } else {
                handleErrorHeader(jsonResult, context);
            }

        } catch (Exception ex) {
            logError(getClass(), "error_5", ex);
        }
    }

}
