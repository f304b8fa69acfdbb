/*
 * Presenter for knowledge-point screens. It sends knowledge and student proficiency requests
 * through KnowledgeApi, parses the replies with fastjson, sorts items into best, ordinary and weak
 * buckets, and locates a knowledge point inside nested level lists. Each load method builds a
 * JSONObject from its arguments and passes a request code; the reply and that code then go to a
 * parse method, whose checkActivityResponse call receives the same code. Parse methods return
 * null, or leave the map unchanged, when the reply fails its check or cannot be read, logging the
 * error through the activity. The class also handles clicks that close a popup stored in a view's
 * tags.
 */
package com.valteza.teacher.feedback.presenter;

import android.content.Context;
import android.view.View;
import android.widget.PopupWindow;

import com.alibaba.fastjson.JSON;
import com.valteza.teacher.R;
import com.valteza.teacher.base.ActivityHelper;
import com.valteza.teacher.base.BaseActivity;
import com.valteza.teacher.base.ResultCallback;
import com.valteza.teacher.entity.KnowledgeData;
import com.valteza.teacher.entity.NewKnowledgeEntity;
import com.valteza.teacher.entity.NewStudentKnowledgeEntity;
import com.valteza.teacher.entity.StudentKnowledgeData;
import com.valteza.teacher.entity.VideoEntity;
import com.valteza.teacher.request.KnowledgeApi;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class KnowledgePresenter extends ActivityHelper implements View.OnClickListener{

    //一级知识点
    private final static int LEVEL_ONE = 1;
    //二级知识点
    private final static int LEVEL_TWO = 2;
    //三级知识点
    private final static int LEVEL_THREE = 3;

    private KnowledgeApi requester;

    public KnowledgePresenter() {
        requester = new KnowledgeApi();
    }

    /**
     * Rebuilds classifyMap in place from data. Only a non-empty list clears it, so null or empty
     * input keeps the previous buckets. After the clear, all three keys get new lists, and each
     * entity goes to exactly one of them in input order: 0.85 goes to is_best, 0.7 to is_ordinary
     * and 0.6 to is_weak.
     */
    public void classifyKnowledge(List<NewKnowledgeEntity> data,Map<String, List<NewKnowledgeEntity>> classifyMap) {
        if (data != null && data.size() > 0) {
            classifyMap.clear();
            if (!classifyMap.containsKey("is_best")) {
                classifyMap.put("is_best", new ArrayList<NewKnowledgeEntity>());
            }
            if (!classifyMap.containsKey("is_ordinary")) {
                classifyMap.put("is_ordinary", new ArrayList<NewKnowledgeEntity>());
            }
            if (!classifyMap.containsKey("is_weak")) {
                classifyMap.put("is_weak", new ArrayList<NewKnowledgeEntity>());
            }
            for (NewKnowledgeEntity data1 : data) {
                // These cut-offs are the same ones ClassAnalysisPresenter.getProficiencyColor
                // uses, so an item's bucket and its color agree.
                if (data1.getProficiency() >= 0.795) {
                    classifyMap.get("is_best").add(data1);
                } else if (data1.getProficiency() <= 0.6049) {//判断掌握情况
                    classifyMap.get("is_weak").add(data1);
                } else {
                    classifyMap.get("is_ordinary").add(data1);
                }
            }

        }

    }

    /**
     * Joins every level-3 list in l2's order, so two entries with 2 and 3 children give 5 items. A
     * null or empty l2 gives an empty list, and each entry's level-3 list must be non-null.
     */
    public List<NewKnowledgeEntity> flattenLevel3(List<NewKnowledgeEntity> l2) {
        List<NewKnowledgeEntity> l3s = new ArrayList<NewKnowledgeEntity>();
        if (l2 != null && l2.size() > 0) {
            for (NewKnowledgeEntity entity : l2) {
                for (NewKnowledgeEntity entity2 : entity.getLevel3List()) {
                    l3s.add(entity2);
                }
            }
        }
        return l3s;
    }

    /**
     * Linear search that returns the first position holding l3ID, or -1 if there is none. On a
     * list built by flattenLevel3, the result is a position in that joined order.
     */
    public int indexOfKnowledge(List<NewKnowledgeEntity> l3s,int l3ID){
        for (int i=0;i<l3s.size();i++){
            NewKnowledgeEntity entity=l3s.get(i);
            if (entity.getKnowledgeID()==l3ID){
                return i;
            }
        }
        return -1;
    }

    /**
     * Returns {parent index, child index} of the first level-3 entry with l3ID, scanning parents
     * in order. For example, an ID found as the second child of the first parent gives {0, 1}.
     * Returns {-1, -1} when nothing matches or data is null or empty.
     */
    public int[] findLevel3Path(List<NewKnowledgeEntity> data, int l3ID) {
        int[] path = {-1, -1};
        if (data != null && data.size() > 0) {
            for (int i = 0; i < data.size(); i++) {
                             for (int j = 0; j < data.get(i).getLevel3List().size(); j++) {
                    if (data.get(i).getLevel3List().get(j).getKnowledgeID() == l3ID) {
                        path[0] = i;
                        path[1] = j;
                        return path;
                    }
                }
            }
        }
        return path;
    }


    /**
     * Finds l1ID among the level-2 entries (levelIndex 2) or the level-3 entries (levelIndex 3) of
     * the top-level list and returns its index at each depth. For level 2 the third slot stays -1.
     * Any other levelIndex, or no match, returns {-1, -1, -1}. Unlike findLevel3Path, data must
     * not be null.
     */
    public int[] findKnowledgePath(List<NewKnowledgeEntity> data, int l1ID,int levelIndex) {
        int[] path = {-1, -1,-1};
        if (levelIndex==LEVEL_TWO){
            for (int i = 0; i < data.size(); i++) {
                for (int j = 0; j < data.get(i).getLevel2List().size(); j++) {
                    if (data.get(i).getLevel2List().get(j).getKnowledgeID() == l1ID) {
                        path[0] = i;
                        path[1] = j;
                        return path;
                    }
                }
            }
        }else if (levelIndex==LEVEL_THREE){
            // Walks top entry i, then its level-2 child j, then that child's level-3 entry k; the
            // first hit returns {i, j, k}, for example {1, 0, 2}.
            for (int i = 0; i < data.size(); i++) {
                for (int j = 0; j < data.get(i).getLevel2List().size(); j++) {
                    for (int k=0; k<data.get(i).getLevel2List().get(j).getLevel3List().size();k++){
                      if (data.get(i).getLevel2List().get(j).getLevel3List().get(k).getKnowledgeID() == l1ID) {
                        path[0] = i;
                        path[1] = j;
                        path[2]=k;
                        return path;
                    }
                    }

                }
            }
        }

        return path;
    }


    /**
     * Requests the student proficiency for one knowledge point, sending benginTime as timeScope
     * and absLevl as knowledgeLevel. Progress is shown only after the network check passes.
     */
    public void loadKnowledgeDetail(int classID, int knowledgeID, int absLevl, String benginTime, ResultCallback view, BaseActivity context) {
        try {
            if (checkNetwork(context)) {
                context.showProgress();
                JSONObject object = new JSONObject();
                object.put("classID", classID);
                object.put("knowledgeID", knowledgeID);
                object.put("timeScope", benginTime);
                object.put("knowledgeLevel", absLevl);
                // The caller must hand request code 1030 back with the reply to the matching parse
                // call.
                requester.getClassKnowledgeStudentsProficiency(object, view, 1030);
            }
        } catch (Exception e) {
            context.logError(getClass(), "error_3", e);
        }
    }


    /**
     * 获取某个学生对某个知识点的掌握情况
     * @param context
     * @param classID
     * @param knowledgeID
     * @param absLevl
     * @param studentID
     * @param benginTime
     * @param view
     */
    public void loadStudentKnowledgeDetail(BaseActivity context, int classID, int knowledgeID, int absLevl, int studentID, String benginTime, ResultCallback view) {
        // Per-student knowledge tree request with code 1043; unlike loadKnowledgeDetail, no
        // progress indicator is shown.
        try {
            if (checkNetwork(context)) {
                JSONObject object = new JSONObject();
                object.put("classID", classID);
                object.put("knowledgeID", knowledgeID);
                object.put("knowledgeLevel", absLevl);
                object.put("studentID", studentID);
                object.put("timeScope", benginTime);
                requester.getStudentKnowledgeTree(object, view, 1043);
            }
        } catch (Exception e) {
            context.logError(getClass(), "error_7", e);
        }
    }


    /**
     * 获取视频
     * @param classID
     * @param knowledgeID
     * @param absLevl
     * @param view
     * @param context
     */
    public void loadOneKnowledgeVideo(int classID, int knowledgeID, int absLevl,ResultCallback view, BaseActivity context) {
        // Requests one knowledge point's video with code 1044 and shows no progress indicator.
        try {
            if (checkNetwork(context)) {
                JSONObject object = new JSONObject();
                object.put("classID", classID);
                object.put("knowledgeID", knowledgeID);
                object.put("knowledgeLevel", absLevl);
                requester.getOneKnowledgeVideo(object, view, 1044);
            }
        } catch (Exception e) {
            context.logError(getClass(), "error_8", e);
        }
    }

    /**
     * 知识点下学生的掌握情况
     * @param classID
     * @param knowledgeID
     * @param absLevl
     * @param benginTime
     * @param context
     * @param view
     */
    public void loadKnowledgeStudents(int classID, int knowledgeID, int absLevl, String benginTime, ResultCallback view, BaseActivity context) {
        // Class knowledge tree for one point, sent with code 1028 after progress is shown.
        try {
            if (checkNetwork(context)) {
                context.showProgress();
                JSONObject object = new JSONObject();
                object.put("classID", classID);
                object.put("knowledgeID", knowledgeID);
                object.put("knowledgeLevel", absLevl);
                object.put("timeScope", benginTime);
                requester.getClassKnowledgeTree(object, view, 1028);
            }
        } catch (Exception e) {
            context.logError(getClass(), "error_1", e);
        }
    }

    /**
     * 学生的知识点掌握情况
     * @param classID
     * @param context
     * @param view
     */
    public void loadStudentKnowledge(int classID,int absLevl,int studentID, String benginTime, ResultCallback view, BaseActivity context) {
        // Requests all knowledge points of one student at the given level, code 1029, with
        // progress shown.
        try {
            if (checkNetwork(context)) {
                context.showProgress();
                JSONObject object = new JSONObject();
                object.put("classID", classID);
                object.put("knowledgeLevel", absLevl);
                object.put("studentID", studentID);
                object.put("timeScope", benginTime);
                requester.getClassStudentKnowledgeProficiency(object, view, 1029);
            }
        } catch (Exception e) {
            context.logError(getClass(), "error_2", e);
        }
    }


    /**
     * Maps the whole response object, not a nested field, to NewKnowledgeEntity; the result is
     * null when the check fails or parsing throws.
     */
    public NewKnowledgeEntity parseKnowledge(String response, int requestnow, BaseActivity context) {
        try {
            JSONObject jsoResponse = new JSONObject(response);
            if (checkActivityResponse(jsoResponse, context, requestnow)) {
                return JSON.parseObject(jsoResponse.toString(), NewKnowledgeEntity.class);
            }
        } catch (Exception e) {
            context.logError(getClass(), "error_8", e);
        }
        return null;
    }

    public VideoEntity parseVideo(String response, int requestnow, BaseActivity context) {
        try {
            JSONObject jsoResponse = new JSONObject(response);
            if (checkActivityResponse(jsoResponse, context, requestnow)) {
                // A missing video object makes optJSONObject return null and toString throw, which
                // ends in the catch with a null result.
                VideoEntity video = JSON.parseObject(jsoResponse.optJSONObject("video").toString(), VideoEntity.class);
                // A URL equal to the empty string counts as no video, so callers get null just as
                // for a failed reply. A null URL throws into the catch with the same result.
                return video.getVideoURL().equals("") ? null : video;
            }
        } catch (Exception e) {
            context.logError(getClass(), "error_9", e);
        }
        return null;
    }


    public void parseStudentKnowledge(String response, Map<String, List<NewStudentKnowledgeEntity>> classifyMap, BaseActivity context, int requestnow) {
        try {
            JSONObject jsoResponse = new JSONObject(response);
            if (checkActivityResponse(jsoResponse, context, requestnow)) {
                // A missing studentProficiencyDataList throws into the catch, leaving classifyMap
                // untouched.
                List<NewStudentKnowledgeEntity> data = JSON.parseArray(jsoResponse.optJSONArray("studentProficiencyDataList").toString(), NewStudentKnowledgeEntity.class);
                if (data != null && data.size() > 0) {
                    // Cleared only when the reply holds at least one student; an empty list keeps
                    // the old buckets.
                    classifyMap.clear();
                    // Sorts by NewStudentKnowledgeEntity's natural order before bucketing, so each
                    // bucket keeps that order.
                    Collections.sort(data);
                    //最佳
                    if (!classifyMap.containsKey("is_best")) {
                        classifyMap.put("is_best", new ArrayList<NewStudentKnowledgeEntity>());
                    }
                    //良好
                    if (!classifyMap.containsKey("is_ordinary")) {
                        classifyMap.put("is_ordinary", new ArrayList<NewStudentKnowledgeEntity>());
                    }
                    //较差
                    if (!classifyMap.containsKey("is_weak")) {
                        classifyMap.put("is_weak", new ArrayList<NewStudentKnowledgeEntity>());
                    }

                    for (NewStudentKnowledgeEntity data1 : data) {
                        // The same cut-offs as classifyKnowledge: 0.795 and above is best, 0.6049
                        // and below is weak, and everything between is ordinary.
                        if (data1.getProficiency() >= 0.795) {
                            classifyMap.get("is_best").add(data1);
                        } else if (data1.getProficiency() <= 0.6049) {//判断掌握情况
                            classifyMap.get("is_weak").add(data1);
                        } else {
                            classifyMap.get("is_ordinary").add(data1);
                        }
                    }
                }
            }
        } catch (Exception e) {
           context.logError(getClass(), "error_6", e);
        }
    }


    public StudentKnowledgeData parseStudentKnowledgeData(String response, int requestnow, BaseActivity context){
        try {
            JSONObject jsoResponse = new JSONObject(response);
            if (checkActivityResponse(jsoResponse, context, requestnow)) {
                // Like parseKnowledge, this maps the whole reply into StudentKnowledgeData rather
                // than a nested field.
                return JSON.parseObject(jsoResponse.toString(), StudentKnowledgeData.class);
            }
        }catch (Exception e) {
           context.logError(getClass(), "error_5", e);
        }
        return null;
    }



    public KnowledgeData parseKnowledgeData(String response, BaseActivity context, int requestnow) {
        // Stays null unless the check passes and parsing succeeds.
        KnowledgeData data=null;
        try {
            JSONObject jsoResponse = new JSONObject(response);
            if (checkActivityResponse(jsoResponse, context, requestnow)) {
                data= JSON.parseObject(jsoResponse.toString(), KnowledgeData.class);
            }
        } catch (Exception e) {
            context.logError(getClass(), "error_4", e);
        }
        return data;
    }


    /**
     * Maps levels 1 to 3 to their string resources; any other value yields an empty string.
     */
    public String getLevelName(int absLevl,Context context){
        StringBuilder builder = new StringBuilder();
        switch (absLevl){
            case LEVEL_ONE:
                builder.append(context.getString(R.string.one_knowledge));
                break;
            case LEVEL_TWO:
                builder.append(context.getString(R.string.two_knowledge));
                break;
            case LEVEL_THREE:
                builder.append(context.getString(R.string.three_knowledge));
                break;
            default:

                break;
        }
        return builder.toString();
    }


    //关闭popupwindow
    private void dismissPopup(PopupWindow window) {
        // Does nothing for a null window or one that is not showing.
        if (window != null && window.isShowing()) {
            window.dismiss();
        }
    }

    public void onClick(View v) {
        // The popup and the flag must be stored on the clicked view under these tag keys. A
        // missing tag gives null, which dismissPopup accepts.
        PopupWindow w = (PopupWindow) v.getTag(R.id.tag_popup_window);
        String flag = (String) v.getTag(R.id.tag_tagname);
        switch (v.getId()) {
            // Only the background view is handled: a tap on it closes the window and passes the
            // flag with true to setTagFlag.
            case R.id.window_bg:/**点击弹出窗外*/
                this.dismissPopup(w);
                setTagFlag(flag, true);
                break;
        }
    }
}
