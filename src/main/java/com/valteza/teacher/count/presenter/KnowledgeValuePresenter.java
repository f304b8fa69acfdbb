/*
 * Sends a request for a student's detail on one knowledge point and level, using code 1100, and
 * pulls the per-level values array out of a reply. Both methods catch and log their own errors
 * rather than throwing.
 */
package com.valteza.teacher.count.presenter;

import com.valteza.teacher.base.ActivityHelper;
import com.valteza.teacher.base.BaseActivity;
import com.valteza.teacher.base.ResultCallback;
import com.valteza.teacher.request.ResourceApi;

import org.json.JSONObject;

public class KnowledgeValuePresenter extends ActivityHelper {

    private ResourceApi model;

    public KnowledgeValuePresenter() {
        model = new ResourceApi();
    }

    /**
     * Requests the student's detail for the given knowledge point and level.
     */
    public void submitKnowledgeLevel(int studentID,int classID,int knowledgeID,int level,BaseActivity activity, ResultCallback listener) {
        try {
            JSONObject json = new JSONObject();
            json.put("studentID", studentID);
            json.put("classID", classID);
            json.put("knowledgeID", knowledgeID);
            json.put("knowledgeLevel", level);

            // Sent without a network check. Any failure while building the request is logged under
            // the activity's class.
            model.getStudentKnowledgeDetail(json, listener, 1100);
        } catch (Exception e) {
            logError(activity.getClass(), "error_1", e);
        }
    }

    /**
     * Returns the values array as JSON text. It returns an empty string when the reply fails
     * checkActivityResponse or cannot be parsed. A missing values array also gives an empty
     * string, because calling toString on the null result throws and the error is caught.
     */
    public String parseKnowledgeValues(BaseActivity activity, String json, int requestCode){
        try {
            JSONObject j = new JSONObject(json);
            if (checkActivityResponse(j, activity, requestCode)) {
                // 知识点各级信息
                return j.optJSONArray("values").toString();
            }

        }catch (Exception e){
            logError(getClass(), "error_2", e);
        }
        return "";
    }
}
