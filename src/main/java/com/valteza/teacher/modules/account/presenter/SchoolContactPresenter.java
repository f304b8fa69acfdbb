/*
 * Fetches a school's customer-service phone number and stores it in the static
 * AppConfig.SUPPORT_PHONE. requestSchoolContact sends the schoolID under tag 1049 to the given
 * callback. onSchoolContactResult parses a reply and writes the number only when
 * checkActivityResponse accepts it.
 */
package com.valteza.teacher.modules.account.presenter;

import com.valteza.teacher.base.ActivityHelper;
import com.valteza.teacher.base.BaseActivity;
import com.valteza.teacher.base.ResultCallback;
import com.valteza.teacher.config.AppConfig;
import com.valteza.teacher.request.ResourceApi;

import org.json.JSONObject;

/**
 * ================================================
 * 该类封装了 校园电话的获取
 * ================================================
 */
public class SchoolContactPresenter extends ActivityHelper {
    private ResourceApi requestModel;

    public SchoolContactPresenter() {
        requestModel = new ResourceApi();
    }

    /**
     * 请求 校园电话
     *
     * @param resultListener
     */
    public void requestSchoolContact(BaseActivity context, ResultCallback resultListener, int schoolID) {
        try {
            // Without network no request is made. Exceptions are logged as error_1.
            if (checkNetwork(context)) {
                JSONObject contentObject = new JSONObject();
                contentObject.put("schoolID", schoolID);
                requestModel.getCustomerTelephone(contentObject, resultListener, 1049);
            }
        } catch (Exception e) {
            logError(this.getClass(), "error_1", e);
        }
    }

    /**
     * 响应 校园电话
     *
     * @param response
     * @param messageType
     */
    public void onSchoolContactResult(String response, BaseActivity context, int messageType) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            if (checkActivityResponse(jsonObject, context, messageType)) {
                // optString gives an empty string when telephone is absent, and that empty value
                // replaces any number stored earlier.
                AppConfig.SUPPORT_PHONE = jsonObject.optString("telephone");
            }
        } catch (Exception e) {
            logError(this.getClass(), "error_2", e);

        }
    }
}
