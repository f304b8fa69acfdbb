/*
 * Drives the account screens' login, password reset, profile and version-check flows. Most request
 * methods check the connection and, where they take user input, validate it through validateInput
 * before sending JSON through one shared TeacherApi with an action id (1000, 1001, 1003, 1005,
 * 1006 or 1020). The matching result method checks the reply against that same id. Successful
 * login-type replies go through saveLogin, open either the main screen or the profile setup
 * screen, and finish the current activity. A failed reply whose header code is 44 starts a version
 * check, and 1020 is the id onUpdateCheckResult checks for.
 */
package com.valteza.teacher.modules.account.presenter;

import android.content.Context;
import android.view.View;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.valteza.teacher.MainActivity;
import com.valteza.teacher.R;
import com.valteza.teacher.base.ActivityHelper;
import com.valteza.teacher.base.BaseActivity;
import com.valteza.teacher.base.ResultCallback;
import com.valteza.teacher.config.AppConfig;
import com.valteza.teacher.entity.ResultHeaderEntity;
import com.valteza.teacher.entity.TeacherUserEntity;
import com.valteza.teacher.entity.UpdateEntity;
import com.valteza.teacher.modules.account.activity.UserInitOneActivity;
import com.valteza.teacher.request.TeacherApi;
import com.valteza.teacher.util.AppPreferences;
import com.valteza.teacher.util.AppUpdater2;
import com.valteza.teacher.util.DateFormats;
import com.valteza.teacher.util.NetworkUtils;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginPresenter extends ActivityHelper {

    private TeacherApi api = new TeacherApi();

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
            // phone must be non-null, because matches is called on it directly.
            context.showToast(context.getString(R.string.please_enter_right_phone));
            return false;
        }
        // A null code or pwd skips that check entirely, so callers pass null to validate only the
        // phone, or the phone plus one field. An empty string is rejected before the format check
        // runs.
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
        // Reaching here means the phone matched and each non-null field passed. The first failure
        // shows exactly one toast and stops.
        return true;
    }


    /**
     * 处理结果信息头
     *
     * @param responseJson json响应数据
     * @param context      上下文对象
     */
    private void handleErrorHeader(JSONObject responseJson, BaseActivity context) {
        // optJSONObject returns null when the reply has no responseHeader object, so toString then
        // throws. Each caller catches this in its own catch block.
        String responseHeaderJson = responseJson.optJSONObject("responseHeader").toString();
        ResultHeaderEntity responseHeader = JSON.parseObject(responseHeaderJson, ResultHeaderEntity.class);
        // Only code 44 acts. The activity is passed both as the Context and as the ResultCallback,
        // so the version-check request is given the activity as its callback.
        if (responseHeader.getCode() == 44) {//提示升级
            requestVersionCheck(context, context);
        }
    }

    /**
     * 切换登录方式
     */
    public void switchMode(View pwdLine, View codeLine, View btnCode,
                                EditText etPwd, View pwdView, boolean isUserClick, int loginMode) {
        // Only these three views are guarded. pwdView and etPwd are used without a null check, so
        // they must be non-null whenever the first three are.
        if (pwdLine == null || codeLine == null || btnCode == null) {
            return;
        }
        // When isUserClick is true, the password line and code button are shown and the code line
        // is hidden with INVISIBLE, so its space stays. pwdView is shown only when loginMode is 4;
        // for example, loginMode 2 gives GONE.
        if (isUserClick) {
            pwdLine.setVisibility(View.VISIBLE);
            codeLine.setVisibility(View.INVISIBLE);
            btnCode.setVisibility(View.VISIBLE);
            if (loginMode == 4) {
                pwdView.setVisibility(View.VISIBLE);
            } else {
                pwdView.setVisibility(View.GONE);
            }
            etPwd.setHint(R.string.set_pwd_tx);
        } else {
            // The other state is the mirror: the code line is shown, the password line stays in
            // the layout but is invisible, and the code button is removed. pwdView is always
            // shown, and the login password hint is used.
            pwdLine.setVisibility(View.INVISIBLE);
            codeLine.setVisibility(View.VISIBLE);
            btnCode.setVisibility(View.GONE);
            pwdView.setVisibility(View.VISIBLE);
            etPwd.setHint(R.string.login_pwd_ed);
        }
    }

    /**
     * 提交重置密码
     *
     * @param mobile     手机号
     * @param pwd        密码
     * @param code       手机验证码
     * @param context    上下文对象
     * @param listener   回调监听者
     */
    public void resetPassword(String mobile, String pwd, String code, BaseActivity context, ResultCallback listener) {
        try {
            // The connection is checked before validation, so when offline the user sees the
            // no-network toast even for bad input.
            if (NetworkUtils.isNetworkConnected(context)) {
								/*检查输入参数*/
                if (!validateInput(mobile, pwd, code, context)) {
                    return;
                }

							/*组装参数*/
                JSONObject params = new JSONObject();
                // The same parameter set is built in register. Only the API call and the action
                // id differ.
                params.put("appkey_sms", "YOUR_SMS_APP_KEY");
                params.put("mobile", mobile);
                params.put("password", pwd);
                params.put("userType", "teacher");
                params.put("verifyCode", code);
							/*发送请求*/
                api.changePassword(params, listener, 1003);
            } else {
                context.showToast(context.getString(R.string.not_network));
            }
        } catch (JSONException e) {
            // Only JSONException is caught, the checked exception JSONObject.put declares.
            // Anything else thrown here, such as from a null mobile in validateInput, propagates
            // to the caller.
            logError(getClass(), "error_3", e);
        }
    }

    /**
     * 重置密码结果回调
     *
     * @param result
     * @param context
     */
    public void onResetPasswordResult(String result, BaseActivity context) {
        try {
            JSONObject jsonResult = new JSONObject(result);
            // 1003 is the action id resetPassword sends, so both halves of the reset flow use the
            // same id.
            if (checkActivityResponse(jsonResult, context, 1003)) {
                // The whole reply, not a nested object, is parsed into TeacherUserEntity, while
                // the token is read separately from the top level.
                TeacherUserEntity teacherUser = JSON.parseObject(result, TeacherUserEntity.class);
                //保存登录数据
                saveLogin(jsonResult.optString("token"), teacherUser);
                //跳入新的用户资料填写页面
                if (context.app.getTeacherUser().isHasProfile()) {
                    context.openActivityWithAction(MainActivity.class, "com.valteza.teacher.CHANGE_PWD_SUCCESS");
                } else {
                    context.openActivity(UserInitOneActivity.class);
                }
                // The current screen is finished on success whichever screen was opened, so it is
                // removed from the back stack.
                context.finish();
            } else {
                handleErrorHeader(jsonResult, context);
            }

        } catch (Exception e) {
            logError(getClass(), "error_11", e);
        }
    }

    /**
     * 校验邮箱
     *
     * @param email 待校验的Email
     * @return true:是 false:否
     */
    public boolean isEmailValid(String email) {
        // email must be non-null. String.matches requires a whole-string match, so any string not
        // fully matching EMAIL_REGEX returns false.
        if (!email.matches(AppConfig.EMAIL_REGEX)) {//邮箱格式错误
            return false;
        }
        return true;
    }

    /**
     * 请求登录后的用户资料
     *
     * @param context  上下文对象
     * @param listener 请求后的数据回调
     */
    public void requestProfile(BaseActivity context, ResultCallback listener) {
        try {
            // Sends an empty JSON body with id 1006, the id parseProfile checks. No progress
            // dialog is shown here.
            if (NetworkUtils.isNetworkConnected(context)) {
							/*发送请求*/
                api.getProfile(new JSONObject(), listener, 1006);
            } else {
                context.showToast(context.getString(R.string.not_network));
            }
        } catch (Exception e) {
            logError(getClass(), "error_6", e);
        }
    }


    /**
     * 发起获取短信验证码请求
     *
     * @param context
     * @param type      获取验证码的类型
     */
    public void getVerifyCode(String mobile, BaseActivity context, int type) {
        try {
						/*检查输入参数*/
            if (!validateInput(mobile, null, null, context)) {
                // Only the phone is validated, because null pwd and code skip their checks. No
                // connection check is made before the progress dialog and the call.
                return;
            }
						/*显示等待框*/
            context.showProgress();
						/*向mob平台发起获取验证码的请求*/
            if (type == 0) {
                // type 0 and type 1 each make a different call with the same arguments. Any other
                // value makes no call, though the progress dialog is already showing.
                cn.smssdk.e.i("86", mobile);
            } else if (type == 1) {
                cn.smssdk.e.n("86", mobile);
            }

        } catch (Exception ex) {
            logError(getClass(), "error_4", ex);
        }
    }

    /**
     * 版本更新回调
     *
     * @param result  版本更新信息结果
     * @param context 上下文对象
     */
    public void onUpdateCheckResult(String result, BaseActivity context) {
        try {
            JSONObject responseJson = new JSONObject(result);
            // After a valid 1020 reply, the check date is stored and then one of two things
            // happens. No entity, an updateType of 0, or a versionCode not above the installed one
            // all clear the saved update data. Only a newer version stores the raw reply and calls
            // AppUpdater2.checkUpdate with this presenter. For example, server 13 against
            // installed 12 starts an update, while 12 against 12 clears the data.
            if (checkActivityResponse(responseJson, context, 1020)) {
								/*记录本次更新提示时间*/
                AppPreferences.getInstance().setLastGetVersionDate(DateFormats.formatDate(System.currentTimeMillis()));
								/*解析当前版本信息*/
                UpdateEntity update = JSON.parseObject(responseJson.toString(), UpdateEntity.class);
								/*检查版本更新数据内容*/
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
        } catch (Exception ex) {
            logError(getClass(), "error_10", ex);
        }
    }

    /**
     * 用户资料请求结果回调
     *
     * @param result
     * @param context
     */
    public void parseProfile(String result, BaseActivity context) {

        try {
            JSONObject responseJson = new JSONObject(result);
            // 1006 matches requestProfile. The whole top-level reply is handed to
            // saveProfileFromJson, and a failed check saves nothing.
            if (checkActivityResponse(responseJson, context, 1006)) {
							/*保存个人信息*/
                saveProfileFromJson(responseJson);
            }
        } catch (Exception ex) {
            logError(getClass(), "error_13", ex);
        }
    }

    /**
     * 密码登录结果回调
     *
     * @param result
     * @param context
     */
    public void onPasswordLoginResult(String result, BaseActivity context) {
        try {
            JSONObject jsonResult = new JSONObject(result);
            // 1001 matches login.
            if (checkActivityResponse(jsonResult, context, 1001)) {
                // Follows the same success path as onResetPasswordResult, except the main screen
                // is opened with the LOGIN_SUCCESS action.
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
                handleErrorHeader(jsonResult, context);
            }
        } catch (Exception ex) {
            logError(getClass(), "error_8", ex);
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
            // Sends only the installed version code under currentVersionCode, with id 1020. No
            // connection check is made first.
            params.put("currentVersionCode", AppUpdater2.getVersionCode(context));
            api.checkVersion(params, listener, 1020);
        } catch (Exception e) {
            logError(getClass(), "error_9", e);
        }

    }

    /**
     * 验证码登录结果回调
     *
     * @param result
     * @param context
     */
    public void onCodeLoginResult(String result, BaseActivity context) {
        try {
            JSONObject jsonResult = new JSONObject(result);
            // 1000 matches register, which calls api.register.
            if (checkActivityResponse(jsonResult, context, 1000)) {
                // Unlike the other login replies, success always opens the profile setup screen
                // without reading the profile flag.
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
            logError(getClass(), "error_7", ex);
        }
    }

    /**
     * 校验短信验证码
     *
     * @param activity
     * @param mobile
     * @param pwd
     * @param verifyCode
     */
    public void verifySmsCode(BaseActivity activity, String mobile, String pwd, String verifyCode) {
        // Uses the inherited checkNetwork rather than NetworkUtils. There is no try block here, so
        // exceptions from validation reach the caller. A null pwd or verifyCode skips that field's
        // check.
        if (checkNetwork(activity)) {
					/*检查输入参数*/
            if (!validateInput(mobile, pwd, verifyCode, activity)) {
                return;
            }
						/*显示等待框*/
            activity.showProgress();
						/*向mob平台发起验证请求*/
            cn.smssdk.e.u("86", mobile, verifyCode);
        }
    }

    /**
     * 提交注册资料
     *
     * @param par      提交的参数
     * @param context  上下文对象
     * @param listener 回调监听者
     */
    public void updateProfile(Map<String, Object> par, BaseActivity context, ResultCallback listener) {
        try {
            if (NetworkUtils.isNetworkConnected(context)) {
                // A null map sends nothing and shows no message, even when online.
                if (par != null) {
							/*显示等待框*/
                    context.showProgress();
							/*转换Map数据为Json数据*/
                    JSONObject params = new JSONObject(par);
							/*发送请求*/
                    api.updateProfile(params, listener, 1005);
                }
            } else {
                context.showToast(context.getString(R.string.not_network));
            }
        } catch (Exception e) {
            logError(getClass(), "error_5", e);
        }
    }

    /**
     * 保存用户资料后回调
     *
     * @param result
     * @param par
     * @param context
     */
    public void handleUpdateProfileResult(String result, Map<String, Object> par, BaseActivity context) {
        try {
            JSONObject jsonResult = new JSONObject(result);
            // 1005 matches updateProfile. Because the stored map is read first, putAll lets
            // submitted keys replace stored ones. For example, a stored name and school plus a
            // submitted school keep the old name and take the new school.
            if (checkActivityResponse(jsonResult, context, 1005)) {
                // The submitted map is saved locally, not data from the response, over the stored
                // profile that holds the fields the form does not send.
                Map<String, Object> profile = context.app.getTeacherUser().queryProFile();
                profile.putAll(par);
                saveProfile(profile);
                //从完善资料页面跳入主界面
                if (context.app.getTeacherUser().isHasProfile()) {
                    context.openActivityWithAction(MainActivity.class, "com.valteza.teacher.USER_REGIST_SUCCESS");
                    // Only the success-with-profile case finishes the screen; otherwise it stays
                    // open.
                    context.finish();
                }
            }
        } catch (Exception e) {
            logError(getClass(), "error_12", e);
        }
    }

    /**
     * 密码登录
     *
     * @param mobile   用户手机号
     * @param pwd      登录密码
     * @param context  上下文对象
     * @param listener 回调监听者
     */
    public void login(String mobile, String pwd, BaseActivity context, ResultCallback listener) {
        try {
            if (NetworkUtils.isNetworkConnected(context)) {
						/*检查输入参数*/
                if (!validateInput(mobile, pwd, null, context)) {
                    // Returns before the progress dialog is shown, so rejected input leaves no
                    // dialog open.
                    return;
                }
							/*显示等待框*/
                context.showProgress();
							/*组装参数*/
                JSONObject params = new JSONObject();
                params.put("mobile", mobile);
                params.put("password", pwd);
                params.put("userType", "teacher");
                // 1001 is the id onPasswordLoginResult checks, and userType is always the literal
                // teacher.
                api.teacherLogin(params, listener, 1001);
            } else {
                context.showToast(context.getString(R.string.not_network));
            }

        } catch (Exception e) {
            logError(getClass(), "error_1", e);
        }

    }

    /**
     * 验证码快速登陆
     *
     * @param mobile     用户手机号
     * @param verifyCode 验证码
     * @param context    上下文对象
     * @param listener   回调监听者
     */
    public void register(String mobile, String pwd, String verifyCode, BaseActivity context, ResultCallback listener) {
        try {
            if (NetworkUtils.isNetworkConnected(context)) {
						/*检查输入参数*/
                if (!validateInput(mobile, pwd, verifyCode, context)) {
                    return;
                }
							/*组装参数*/
                JSONObject params = new JSONObject();
                params.put("appkey_sms", "YOUR_SMS_APP_KEY");
                params.put("mobile", mobile);
                params.put("password", pwd);
                params.put("userType", "teacher");
                params.put("verifyCode", verifyCode);
                // Sent with id 1000. Unlike login, no progress dialog is shown before this
                // request, and phone, password and code are all validated first.
                api.register(params, listener, 1000);
            } else {
                context.showToast(context.getString(R.string.not_network));
            }

        } catch (Exception e) {
            logError(getClass(), "error_2", e);
        }
    }

}
