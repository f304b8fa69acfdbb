/*
 * Loads a list of skill entries for a helper screen. requestSkillList sends a request tagged 2013
 * with this presenter as the callback. resultBack routes that tag to onSkillListResult, which
 * parses skillList into HelperEntity objects and passes them to the view on the UI thread.
 */
package com.valteza.teacher.modules.account.presenter;

import com.alibaba.fastjson.JSON;
import com.valteza.teacher.base.ActivityHelper;
import com.valteza.teacher.base.ResultCallback;
import com.valteza.teacher.entity.HelperEntity;
import com.valteza.teacher.modules.me.activity.HelperActivity;
import com.valteza.teacher.request.TeacherApi;
import com.valteza.teacher.account.view.HelperView;
import com.valteza.teacher.util.AppLogger;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HelperPresenter extends ActivityHelper implements ResultCallback {
    private TeacherApi model;
    private HelperView view;
    private HelperActivity activity;

    public HelperPresenter(HelperView view) {
        this.view = view;
        activity = view.getContext();
        model = new TeacherApi();
    }

    public void requestSkillList() {
        try {
            // Without network no request is made. Any exception is logged through AppLogger.
            if (checkNetwork(activity))
                model.getUseOfSkills(this, 2013);
        } catch (Exception e) {
            AppLogger.getInstance().logError(getClass(), "[Exception]" + e.toString());
        }
    }

    public void onSkillListResult(String response, int messageType) {
        // Parsing runs on the calling thread, and only the view update is posted to the UI thread.
        // A rejected reply shows nothing. A missing skillList makes getJSONArray throw
        // JSONException, which is printed and dropped.
        try {
            JSONObject jsonObject = new JSONObject(response);
            if (checkActivityResponse(jsonObject, activity, messageType)) {
                final List<HelperEntity> skills = JSON.parseArray(jsonObject.getJSONArray("skillList").toString(), HelperEntity.class);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        view.showHelpers(skills);
                    }
                });
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void resultBack(Object... objs) {
        // Tags other than 2013 are ignored.
        final int type = (int) objs[0];
        final String result = (String) objs[1];
        if (type == 2013) {
            onSkillListResult(result, type);
        }
    }
}
