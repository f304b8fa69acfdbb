/*
 * Fetches the teacher's weekly briefings and hands them out to ShowWeeklyBriefFragment pages, one
 * per class. loadWeeklyBriefing sends the request through MessageRequests, or makes each such page
 * show its empty state when the network check fails. parseWeeklyResult takes the response string,
 * groups the briefings by class into classGroups, and gives each page the list for its own class
 * ID, with key 0 holding every briefing.
 */
package com.valteza.teacher.message.listener;

import com.alibaba.fastjson.JSON;
import com.valteza.teacher.base.ActivityHelper;
import com.valteza.teacher.base.BaseFragment;
import com.valteza.teacher.base.BaseFragmentActivity;
import com.valteza.teacher.base.ResultCallback;
import com.valteza.teacher.entity.WeeklyBriefingEntity;
import com.valteza.teacher.message.fragment.ShowWeeklyBriefFragment;
import com.valteza.teacher.request.MessageRequests;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class WeeklyBriefingLoader extends ActivityHelper
{
    private BaseFragmentActivity activity;
    private MessageRequests model;

    /**
     * Keyed by class ID in order of first appearance, with key 0 for the full list; it is rebuilt
     * on each parse.
     */
    private Map<Integer, List<WeeklyBriefingEntity>> classGroups;//分班级列表数据

    public WeeklyBriefingLoader(BaseFragmentActivity activity)
    {
        this.activity = activity;
        model = new MessageRequests();//消息请求接口
        classGroups = new LinkedHashMap<>();
    }


    /**
     * 按班级分组
     */
    private void groupByClass(List<WeeklyBriefingEntity> src)
    {
        // Cleared first so classes missing from the latest response disappear; a null or empty
        // input leaves the map empty, and every page then receives null.
        classGroups.clear();
        if(src!=null&&src.size()>0)
        {
            int classId = -1;
            for (WeeklyBriefingEntity msg : src)
            {
                if(classId!=msg.getClassID())
                    classId = msg.getClassID();

                // For class IDs [5, 5, 9] the map becomes {5: [a, b], 9: [c], 0: [a, b, c]}. Key 0
                // is put last and is the src list itself, so it replaces any group built for a
                // class ID of 0.
                if(!classGroups.containsKey(classId))
                {
                    List<WeeklyBriefingEntity> target = new ArrayList<>();
                    classGroups.put(classId, target);
                }

                List<WeeklyBriefingEntity> target = classGroups.get(classId);
                target.add(msg);
            }
            //转入全部
            classGroups.put(0,src);
        }
    }

    /**
     * 加载全部简报
     */
    public void loadWeeklyBriefing(ResultCallback listener
            ,List<BaseFragment> list)
    {
        try {
            // Without a network no request is sent; the pages are only told to show their empty
            // state.
            if(checkNetworkFragment(activity))
            {
                activity.showProgress();
                // Sends an empty JSON body; the response goes to the caller's listener together
                // with the request code.
                model.getWeeklyMessage(
                        new JSONObject(),listener, 1093
                );
            }else{
                for(BaseFragment fragment:list){
                    if(fragment instanceof  ShowWeeklyBriefFragment){
                        ((ShowWeeklyBriefFragment)fragment).updateEmptyState();
                    }
                }
            }
        }catch (Exception e)
        {
            logError(getClass(), "error_1", e);
        }
    }

    /**
     * 解析加载简报结果
     */
    public void parseWeeklyResult(String result,int type,List<BaseFragment> list)
    {
        try {
            JSONObject object = new JSONObject(result);
            // Only a response accepted by checkFragmentResponse is parsed; otherwise the pages
            // keep what they already show.
            if(checkFragmentResponse(object,activity,type))
            {
                // If weeklyList is missing, optJSONArray yields null and toString throws, so the
                // catch block logs it and no page is updated.
                List<WeeklyBriefingEntity> parseResult = JSON.parseArray(
                        object.optJSONArray("weeklyList").toString(), WeeklyBriefingEntity.class
                );
                groupByClass(parseResult);
                // Each page receives the map entry for its own class ID, which is null when that
                // class had no briefings in this response.
                for(BaseFragment fragment:list){
                    if(fragment instanceof ShowWeeklyBriefFragment){
                        ((ShowWeeklyBriefFragment)fragment).updateBriefings(classGroups.get(((ShowWeeklyBriefFragment)fragment).getClassEntity().getClassID()));
                    }
                }
            }
        }catch (Exception e)
        {
            logError(getClass(),"error_2",e);
        }
    }

    public void onBriefingChanged(WeeklyBriefingEntity msg)
    {
    }
}
