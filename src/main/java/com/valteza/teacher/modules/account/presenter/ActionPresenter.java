/*
 * Lets an account screen start a server request and later check the JSON reply, both through the
 * activity of the stored view. The constructor makes its own TeacherApi, and the action id passed
 * to sendRequest is the one checkResponse should later be given.
 */
package com.valteza.teacher.modules.account.presenter;

import org.json.JSONObject;

import com.valteza.teacher.account.view.BaseView;
import com.valteza.teacher.base.ActivityHelper;
import com.valteza.teacher.request.TeacherApi;

/**
 * 网络请求中间者
 */

class ActionPresenter extends ActivityHelper {

    private BaseView view;

    private TeacherApi api;


    public ActionPresenter(BaseView view) {
        this.view = view;
        api = new TeacherApi();
    }

    public boolean checkResponse(JSONObject jsonResult, int actionModel) {
        return super.checkActivityResponse(jsonResult, view.getActivity(), actionModel);
    }

    /**
     * 发送网络请求
     *
     * @param actionModel 行为类型
     * @param ID          需要发送的ID
     */
    public void sendRequest(int actionModel, int ID) {
        try {
            // Without a connection nothing is sent and no progress dialog appears. Otherwise the
            // ID and action id go unchanged to getRegionSchoolList.
            if (checkNetwork(view.getActivity())) {
							/*显示等待框*/
                view.getActivity().showProgress();
							/*根据不同的行为向服务器发起不同的请求*/
                api.getRegionSchoolList(view.getActivity(), ID, actionModel);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
