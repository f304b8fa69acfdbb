/*
 * Drives a change-password screen through two network calls. A get-code click checks only the
 * phone number and sends a code request tagged 1066. resultBack then stores the returned
 * messageID, disables the view's submit button and starts a one-second countdown that re-enables
 * the button after 60 ticks. A change click checks phone, code and password and sends them with
 * that messageID under tag 1003; an accepted reply closes the activity. resultBack moves each
 * reply onto the UI thread, so the view and the fields here change only on that thread.
 */
package com.valteza.teacher.modules.account.presenter;

import android.os.Handler;
import android.view.View;

import com.valteza.teacher.R;
import com.valteza.teacher.base.ActivityHelper;
import com.valteza.teacher.config.AppConfig;
import com.valteza.teacher.modules.account.activity.ChangePwdActivity;
import com.valteza.teacher.request.TeacherApi;
import com.valteza.teacher.account.view.ChangePwdView;

import org.json.JSONObject;

/**
 * ================================================
 * 该类封装了 修改教师密码
 * ================================================
 */
public class ChangePwdPresenter extends ActivityHelper {
    private ChangePwdView view;
    private TeacherApi model;
    private ChangePwdActivity activity;
    private Handler handler;
    private Runnable countdownRunnable;
    /**
     * Seconds left in the send-code cooldown. The runnable counts it down to 0 and then sets it
     * back to 60, so the next countdown starts from 60 again.
     */
    private int countdownSeconds = 60;
    /**
     * Set from each 1066 reply. It is -1 when that reply was rejected or could not be parsed. It
     * is sent with the password change whatever its value.
     */
    private long messageId = -1;

    public ChangePwdPresenter(ChangePwdView view) {
        handler = new Handler();
        this.view = view;
        model = new TeacherApi();
        activity = view.getContext();
        countdownRunnable = new Runnable() {
            @Override
            public void run() {
                // The runnable schedules its next run before doing this tick, so it repeats every
                // second until the else branch removes the pending callback. Example: starting at
                // 60, runs 1 to 60 show 60s down to 1s, and run 61 re-enables the button, restores
                // the label and resets the counter.
                handler.postDelayed(this, 1000);
                if (countdownSeconds > 0) {
                    view.getSubmitButton().setText("获取验证码(" + countdownSeconds + "s)");
                    countdownSeconds--;
                } else {
                    view.getSubmitButton().setEnabled(true);
                    handler.removeCallbacks(this);
                    view.getSubmitButton().setText(activity.getString(R.string.get_verifi_code));
                    countdownSeconds = 60;
                }
            }
        };
    }

    /**
     * Dispatches the screen's clicks by view id. The code-clear button empties the
     * confirm-password field, which is the field submitPasswordChange reads as the verification
     * code.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.change_btn:
                //修改密码
                submitPasswordChange();
                break;
            case R.id.common_back_btn:
                activity.finish();
                break;
            case R.id.code_clear_btn:
                view.getConfirmPwdEdit().setText("");
                break;
            case R.id.get_code_btn:
                //发送验证码
                requestVerifyCode();
                break;
            case R.id.phone_clear_btn:
                view.getPhoneEdit().setText("");
                break;
            case R.id.pwd_clear_btn:
                view.getOldPwdEdit().setText("");
                break;
        }
    }

    /**
     * objs holds the request tag and the response text. Tags other than 1066 and 1003 are ignored.
     * For 1003 the progress dialog is dismissed before the result is handled, because a success
     * finishes the activity.
     */
    public void resultBack(Object[] objs) {
        final int type = (int) objs[0];
        final String response = (String) objs[1];
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                switch (type) {
                    case 1066:
                        messageId = parseMessageId(response, type);
                        // Only an accepted code reply starts the cooldown. A rejected one leaves
                        // the button enabled so the user can ask again.
                        if (messageId != -1) {
                            view.getSubmitButton().setEnabled(false);
                            handler.post(countdownRunnable);
                            activity.showToast("验证码已发送,请查收.");
                        }
                        activity.dismissProgress();
                        break;
                    case 1003:
                        activity.dismissProgress();
                        onPasswordChangeResult(response, type);
                        break;
                }

            }
        });
    }

    /**
     * 请求 更改登陆密码接口
     */
    private void submitPasswordChange() {
        try {
            // Nothing is sent when the network check or validation fails. Exceptions, including
            // JSON put errors, are logged as error_3.
            if (checkNetwork(activity)) {
                String phone = view.getPhoneEdit().getText().toString().trim();
                // The code is read from the confirm-password field and the password from the
                // old-password field, matching the fields the corresponding clear buttons empty.
                String verifyCode = view.getConfirmPwdEdit().getText().toString().trim();
                String password = view.getOldPwdEdit().getText().toString().trim();
                if (validateChangeInput(phone, password, verifyCode)) {
                    activity.showProgress();
                    JSONObject contentObject = new JSONObject();
                    contentObject.put("messageID", messageId);
                    contentObject.put("mobile", phone);
                    contentObject.put("password", password);
                    contentObject.put("verifyCode", verifyCode);
                    model.changePassword(contentObject, activity, 1003);
                }
            }
        } catch (Exception e) {
            activity.logError(getClass(), "error_3", e);
        }
    }

    /**
     * Checks phone, then code, then password, and stops at the first failure with a toast. A null
     * code or password skips that check, which is how requestVerifyCode checks only the phone.
     * String.matches must match the whole string, so partial matches fail.
     */
    private boolean validateChangeInput(String phone, String password, String verifyCode) {
        if (!phone.matches(AppConfig.PHONE_REGEX)) {
            activity.showToast(activity.getString(R.string.please_enter_right_phone));
            return false;
        }
        if (verifyCode != null) {
            if ("".equals(verifyCode)) {
                activity.showToast(activity.getString(R.string.verify_code_cannot_null));
                return false;
            }
            if (!verifyCode.matches(AppConfig.CODE_REGEX)) {
                activity.showToast(activity.getString(R.string.verify_code_inset_error));
                return false;
            }
        }


        // The password is only required to be non-empty; no pattern is applied.
        if (password != null) {
            if ("".equals(password)) {
                activity.showToast(activity.getString(R.string.user_or_pwd_cannot_null));
                return false;
            }
        }

        return true;
    }

    /**
     * 响应 更改登陆密码接口 的返回
     *
     * @param response
     * @param messageType
     */
    private void onPasswordChangeResult(String response, int messageType) {
        // Shows success and closes the screen only when checkActivityResponse accepts the reply. A
        // parse error is logged as error_4.
        try {
            JSONObject jsonObject = new JSONObject(response);
            if (checkActivityResponse(jsonObject, activity, messageType)) {
                activity.showToast("修改密码成功");
                activity.finish();
            }
        } catch (Exception e) {
            activity.logError(getClass(), "error_4", e);
        }
    }

    public void requestVerifyCode() {
        try {
            if (checkNetwork(activity)) {
                String phone = view.getPhoneEdit().getText().toString().trim();
                // Null code and password restrict validation to the phone. The request also
                // carries a fixed actionType of 2 and the teacher user type.
                if (validateChangeInput(phone, null, null)) {
                    activity.showProgress();
                    JSONObject contentObject = new JSONObject();
                    contentObject.put("actionType", 2);
                    contentObject.put("mobile", phone);
                    contentObject.put("userType", "teacher");
                    model.sendVerifyCode(contentObject, activity, 1066);
                }
            }
        } catch (Exception e) {
            activity.logError(getClass(), "error_1", e);
        }
    }


    /**
     * 解析 发送验证码结果的返回messageID
     *
     * @param response
     * @param messageID
     * @return
     */
    public long parseMessageId(String response, int messageID) {
        // Returns -1 on a rejected reply or a parse error. On an accepted reply, optLong yields 0
        // if messageID is absent, and 0 still counts as a sent code in resultBack. The second
        // parameter is the request tag, not a message id.
        long messageId = -1;
        try {
            JSONObject jsonObject = new JSONObject(response);
            if (checkActivityResponse(jsonObject, activity, messageID)) {
                messageId = jsonObject.optLong("messageID");
            }
        } catch (Exception e) {
            activity.logError(getClass(), "error_2", e);
        }
        return messageId;
    }


    public void release() {

    }
}
