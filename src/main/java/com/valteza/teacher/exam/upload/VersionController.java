/*
 * Wraps two server lookups, each as a request method with a matching result handler: the app
 * version check and the support telephone number. Each request sends nothing unless checkNetwork
 * passes, and its reply goes to the caller's callback tagged 1020 or 1049. The caller is expected
 * to pass the reply text on to the matching result method. The result methods store what they
 * learn in AppPreferences or AppConfig, and the version result may start the update flow.
 */
package com.valteza.teacher.exam.upload;

import com.alibaba.fastjson.JSON;
import com.valteza.teacher.base.ActivityHelper;
import com.valteza.teacher.base.BaseActivity;
import com.valteza.teacher.base.ResultCallback;
import com.valteza.teacher.config.AppConfig;
import com.valteza.teacher.entity.UpdateEntity;
import com.valteza.teacher.request.TeacherApi;
import com.valteza.teacher.util.AppPreferences;
import com.valteza.teacher.util.AppUpdater2;
import com.valteza.teacher.util.DateFormats;

import org.json.JSONObject;

public class VersionController extends ActivityHelper {
    private TeacherApi api;

    public VersionController() {
        api = new TeacherApi();
    }

    /**
     * 检测升级信息
     */
    public void requestUpdateInfo(BaseActivity activity, ResultCallback callback) {
        try {
            if (checkNetwork(activity)) {
                JSONObject json = new JSONObject();
                // The server receives the installed version code so that it can compare versions.
                json.put("currentVersionCode", AppUpdater2.getVersionCode(activity));
                api.checkVersion(json, callback,1020);
            }
        } catch (Exception e) {
            logError(getClass(), "error_1", e);
        }
    }
    /**
     * 检测升级结果回调
     * @param result 返回的数据
     * @param activity 页面环境
     */
    public void onUpdateInfoResult(String result, BaseActivity activity) {
        try {
            JSONObject json = new JSONObject(result);
            if (checkActivityResponse(json, activity
                    , 1020)) {

                // The check date is saved on any accepted reply, whether or not an update exists.
                AppPreferences.getInstance().setLastGetVersionDate(
                        DateFormats.formatDate(System.currentTimeMillis()));
                UpdateEntity updateEntity = JSON.parseObject(json.toString(),
                        UpdateEntity.class);
                // An update is offered only when updateType is non-zero and the server version is
                // higher, e.g. local 12 against server 13; an equal version or updateType 0 clears
                // the saved data and shows a toast.
                if (updateEntity != null && updateEntity.getUpdateType() != 0 &&
                        updateEntity.getVersionCode() > AppUpdater2.getVersionCode(activity)) {
                    // The raw reply text is kept so the update data can be read again later.
                    AppPreferences.getInstance().saveVersionUpdateData(activity, result);
                    AppUpdater2.checkUpdate(activity, updateEntity,VersionController.this);
                } else {
                    AppPreferences.getInstance().saveVersionUpdateData(activity, "");

                    activity.showToast("\u5f53\u524d\u4e3a\u6700\u65b0\u7248\u672c");

                }
            }
        } catch (Exception e) {
            logError(getClass(), "error_3", e);
        }
    }

    public void requestContactInfo(BaseActivity activity, ResultCallback callback){
        try{
            if(checkNetwork(activity)){
                JSONObject params = new JSONObject();
                api.getCustomerTelephone(params, callback, 1049);
            }
        }catch (Exception e){
            logError(getClass(), "error_2", e);
        }
    }
    public void onContactInfoResult(String result, BaseActivity activity,int methodCode){
        try{
            JSONObject json = new JSONObject(result);
            if(checkActivityResponse(json, activity, methodCode)){
                // The number goes into a static field shared across the app; an absent field gives
                // "" through optString.
                AppConfig.SUPPORT_PHONE = json.optString("telephone");
            }
        }catch (Exception e){
            logError(getClass(), "error_4", e);
        }
    }

}
