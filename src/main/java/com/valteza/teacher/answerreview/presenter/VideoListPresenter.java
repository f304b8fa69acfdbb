/*
 * Requests the video list for a course section and turns the reply into VideoEntity objects.
 * loadVideos sends courseSectionID under request code 1051, but only if the network check passes.
 * The result returns through the given ResultCallback, whose handler can pass the text and code to
 * parseVideos.
 */
package com.valteza.teacher.answerreview.presenter;

import com.alibaba.fastjson.JSON;
import com.valteza.teacher.base.ActivityHelper;
import com.valteza.teacher.base.BaseActivity;
import com.valteza.teacher.base.ResultCallback;
import com.valteza.teacher.entity.VideoEntity;
import com.valteza.teacher.request.KnowledgeApi;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class VideoListPresenter extends ActivityHelper {


    private KnowledgeApi model = new KnowledgeApi();

    public VideoListPresenter() {
    }

    //加载视频列表
    public void loadVideos(int sectionID,BaseActivity activity,ResultCallback callback){
        try {
            if(checkNetwork(activity)){
                JSONObject json = new JSONObject();
                json.put("courseSectionID",sectionID);
                model.getKnowledgeVideoList(json,callback, 1051);
            }
        }catch (Exception ex){
            logError(getClass(), "error_1", ex);
        }
    }


    public List<VideoEntity> parseVideos(String response,int requestCode,BaseActivity activity){
        try {
            JSONObject json = new JSONObject(response);
            if(checkActivityResponse(json,activity,requestCode)){
                 // fastjson maps the videoList array onto VideoEntity. If the array is absent,
                 // toString on null throws and the catch below logs it.
                 return JSON.parseArray(json.optJSONArray("videoList").toString(),VideoEntity.class);
            }
        }catch (Exception ex){
            logError(getClass(), "error_2", ex);
        }
        // A failed check or parse gives a new empty list rather than null, so callers can iterate
        // without a null check.
        return new ArrayList<>();
    }



}
