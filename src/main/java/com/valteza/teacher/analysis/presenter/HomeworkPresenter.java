/*
 * Drives the recent-homework screen: it sends class, homework, detail and report requests through
 * HomeworkApi and parses the replies into entities. It also builds a two-wheel popup for choosing
 * a class and then one of its homeworks. All state lives in the HomeworkListView, which supplies
 * the class list, the map from class ID to homeworks and the selected indices. Wheel changes are
 * written back to that view. parseHomeworkList fills the same map that refreshHomeworkWheel and
 * findHomeworkIndex read.
 */
package com.valteza.teacher.analysis.presenter;

import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.alibaba.fastjson.JSON;
import com.valteza.teacher.R;
import com.valteza.teacher.base.ActivityHelper;
import com.valteza.teacher.base.BaseFragmentActivity;
import com.valteza.teacher.base.ResultCallback;
import com.valteza.teacher.dao.TeachingDataDao;
import com.valteza.teacher.entity.ClassEntity;
import com.valteza.teacher.entity.HomeworkDetailData;
import com.valteza.teacher.entity.HomeworkEntity;
import com.valteza.teacher.request.HomeworkApi;
import com.valteza.teacher.callback.HomeworkListView;
import com.valteza.teacher.utils.WheelView.OnWheelChangedListener;
import com.valteza.teacher.utils.WheelView.Wheel3DView;
import com.valteza.teacher.utils.WheelView.WheelView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class HomeworkPresenter extends ActivityHelper {

    /**
     * Local lookup used by getSubjectName.
     */
    private TeachingDataDao subjectDao;

    private HomeworkApi request;

    /**
     * Holds the class list, the homework map and the selected indices that this presenter reads
     * and updates.
     */
    private HomeworkListView view;

    public HomeworkPresenter(HomeworkListView view) {
        this.view = view;
        request = new HomeworkApi();
        subjectDao = new TeachingDataDao();
    }

    /**
     * 根据所选班级刷新作业选择器
     *
     * @param classWheel
     * @param homeworkWheel
     */
    private void refreshHomeworkWheel(Wheel3DView classWheel, WheelView homeworkWheel, int listViewIndex) {
        CharSequence[] entries;
        // Relies on the class wheel's entries being built from view.getClassList() in the same
        // order, so the wheel's index picks the matching class.
        int classID = view.getClassList().get(classWheel.getCurrentIndex()).getClassID();
        List<HomeworkEntity> homeworkList = view.getHomeworkMap().get(classID);
        // A class with no homework shows an empty wheel instead of failing.
        if (homeworkList == null) {//当前班级没有作业列表
            homeworkList = new ArrayList<>();
        }
        entries = new CharSequence[homeworkList.size()];
        for (int i = 0; i < homeworkList.size(); i++) {
            entries[i] = homeworkList.get(i).toString();
        }
        homeworkWheel.setEntries(entries);
        homeworkWheel.setCurrentIndex(listViewIndex);
    }

    /**
     * 查找到classID班级当前作业所在的索引
     *
     * @return
     */
    public int findHomeworkIndex(int classID, int sHid) {
        // Expects the map to hold a list for classID. On a match it also raises the app's
        // change-homework flag, and with no match it returns 0, the first homework.
        for (int i = 0; i < view.getHomeworkMap().get(classID).size(); i++) {
            if (view.getHomeworkMap().get(classID).get(i).getHomeworkID() == sHid) {
                view.getBaseActivity().app.setChangeHomework(true);
                return i;
            }
        }
        return 0;
    }


    /**
     * 解析最近作业列表
     *
     * @param resultString
     * @param homeworkMap
     * @param classList
     * @param baseFragmentActivity
     */
    public void parseHomeworkList(String resultString, Map<Integer, List<HomeworkEntity>> homeworkMap, List<ClassEntity> classList, BaseFragmentActivity baseFragmentActivity) {
        try {
            JSONObject result = new JSONObject(resultString);
            // Only a reply accepted for request code 1014 changes the map.
            if (checkFragmentResponse(result, baseFragmentActivity, 1014)) {
                JSONArray homeworkListJson = result.optJSONArray("homeworkList");
                List<HomeworkEntity> homeworks = JSON.parseArray(homeworkListJson.toString(), HomeworkEntity.class);
                // The map is cleared only when there are both homeworks and classes, so an empty
                // reply keeps the previous grouping.
                if (homeworks != null && homeworks.size() > 0 && classList != null && classList.size() > 0) {
                    homeworkMap.clear();
                    for (ClassEntity aClassList : classList) {
                        List<HomeworkEntity> list = new ArrayList<>();
                        int classID = aClassList.getClassID();
                        // Groups homeworks by class and attaches the ClassEntity to each. For
                        // example, homeworks with class IDs [3, 5, 3] and classes [3, 5] give {3:
                        // [first, third], 5: [second]}. Homeworks whose class is not in classList
                        // are left out of the map.
                        for (int j = 0, size = homeworks.size(); j < size; j++) {
                            if (classID == homeworks.get(j).getClassID()) {
                                homeworks.get(j).setClassEntity(aClassList);
                                list.add(homeworks.get(j));
                            }
                        }
                        if (list.size() > 0) {
                            if (homeworkMap.containsKey(classID)) {
                                homeworkMap.get(classID).addAll(list);
                            } else {
                                homeworkMap.put(classID, list);
                            }
                            // Assigned homeworks leave the pool, so each later class scans fewer
                            // items.
                            homeworks.removeAll(list);
                        }
                    }
                }
            }
        } catch (Exception e) {
            logError(getClass(), "error_6", e);
        }
    }

    /**
     * 解析最近作业详情
     *
     * @param resultString
     * @param baseFragmentActivity
     */
    public HomeworkDetailData parseHomeworkDetail(String resultString, BaseFragmentActivity baseFragmentActivity) {
        try {
            JSONObject result = new JSONObject(resultString);
            if (checkFragmentResponse(result, baseFragmentActivity, 1015)) {
                // The whole reply object is mapped onto HomeworkDetailData; null is returned when
                // the response check fails or parsing throws.
                HomeworkDetailData homeworkDetailData = JSON.parseObject(result.toString(), HomeworkDetailData.class);
                return homeworkDetailData;
            }
        } catch (Exception e) {
            logError(getClass(), "error_4", e);
        }
        return null;
    }

    /**
     * 解析获取班级列表的数据
     *
     * @param resultString
     * @param baseFragmentActivity
     */
    public List<ClassEntity> parseClassList(String resultString, BaseFragmentActivity baseFragmentActivity) {
        try {
            JSONObject result = new JSONObject(resultString);
            if (checkFragmentResponse(result, baseFragmentActivity, 1012)) {
                // If "classList" is missing, the null array makes toString throw. The catch logs
                // it and the method returns null.
                JSONArray classListJson = result.optJSONArray("classList");
                List<ClassEntity> classList = JSON.parseArray(classListJson.toString(), ClassEntity.class);
                return classList;
            }
        } catch (Exception e) {
            logError(getClass(), "error_5", e);
        }
        return null;
    }

    /**
     * 获取最近班级列表
     *
     * @param baseFragmentActivity
     * @param resultCallback
     */
    public void requestClassList(BaseFragmentActivity baseFragmentActivity, ResultCallback resultCallback) {
        // Sends an empty request body with code 1012. Unlike requestRecentHomeworks, it shows no
        // progress indicator.
        try {
            if (checkNetworkFragment(baseFragmentActivity)) {
                JSONObject jsonObject = new JSONObject();
                request.getTeacherClasses(jsonObject, resultCallback, 1012);
            }
        } catch (Exception e) {
            logError(getClass(), "error_2", e);
        }

    }

    /**
     * 创建班级弹窗
     *
     * @param mWidth
     * @param clickListener
     * @return
     */
    public PopupWindow createClassPopup(int mWidth, View.OnClickListener clickListener) {
        // OK, cancel and the close view all share one listener, which must tell them apart by
        // view.
        View popupView = View.inflate(view.getBaseActivity(), R.layout.wheel_view_selected_layout, null);
        final Wheel3DView classWheel = (Wheel3DView) popupView.findViewById(R.id.class_selected);
        final Wheel3DView homeworkWheel = (Wheel3DView) popupView.findViewById(R.id.homework_selected);
        View btRefresh = popupView.findViewById(R.id.close_pop_window);
        Button okButton = (Button) popupView.findViewById(R.id.ok_btn);
        Button cancelButton = (Button) popupView.findViewById(R.id.cancel_btn);
        okButton.setOnClickListener(clickListener);
        cancelButton.setOnClickListener(clickListener);
        btRefresh.setOnClickListener(clickListener);

        //初始化3D滚轮数据源
        CharSequence[] entries = new CharSequence[view.getClassList().size()];
        for (int i = 0; i < view.getClassList().size(); i++) {
            entries[i] = view.getClassList().get(i).toString();
        }
        classWheel.setEntries(entries);
        // The class wheel starts at the view's status index, and the homework wheel starts at its
        // tab index through the refreshHomeworkWheel call below.
        classWheel.setCurrentIndex(view.getStatus());
        classWheel.setVisibleItems(6);
        homeworkWheel.setVisibleItems(6);
        //设置滚动监听器
        OnWheelChangedListener onWheelChangedListener = new OnWheelChangedListener() {
            @Override
            public void onWheelChanged(WheelView wheel, int oldValue, int newValue) {
                // A class change refills the homework wheel at index 0 and stores the new class
                // index with setTabIndex. A homework change stores its index with
                // setHomeworkIndex.
                if (wheel == classWheel) {
                    refreshHomeworkWheel(classWheel, homeworkWheel, 0);
                    view.setTabIndex(newValue);
                } else {// 作业选择滚轮
                    view.setHomeworkIndex(newValue);
                }
            }
        };
        classWheel.setOnWheelChangedListener(onWheelChangedListener);
        homeworkWheel.setOnWheelChangedListener(onWheelChangedListener);
        refreshHomeworkWheel(classWheel, homeworkWheel, view.getTabIndex());

        // Full height, with a colour-resource background behind the wheels; focusable and
        // outside-touchable let a tap outside the popup dismiss it.
        PopupWindow pw = new PopupWindow(popupView, mWidth, ViewGroup.LayoutParams.MATCH_PARENT);
        pw.setBackgroundDrawable(ContextCompat.getDrawable(view.getBaseActivity(), R.color.color_80000000));
        pw.setWidth(mWidth);
        pw.setFocusable(true);
        pw.setTouchable(true);
        pw.setOutsideTouchable(true);
        return pw;
    }


    /**
     * 根据科目ID找到对应的名称
     *
     * @param subjectID
     * @return
     */
    public String getSubjectName(int subjectID) {
        // Looks the subject up in the local DAO; an ID it does not know yields null there, and
        // calling getSubjectName on it throws.
        return subjectDao.getSubject(subjectID).getSubjectName();
    }

    /**
     * 发送最近作业列表请求
     *
     * @param baseFragmentActivity
     * @param size
     * @param resultCallback
     */
    public void requestRecentHomeworks(BaseFragmentActivity baseFragmentActivity, int size, ResultCallback resultCallback) {
        // Shows progress, then asks for the most recent size homeworks under code 1014, which
        // parseHomeworkList checks.
        try {
            if (checkNetworkFragment(baseFragmentActivity)) {
                baseFragmentActivity.showProgress();
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("count", size);
                request.getRecentHomeworks(jsonObject, resultCallback, 1014);
            }
        } catch (Exception e) {
            logError(getClass(), "error_1", e);
        }
    }

    /**
     * 发送最近作业详情请求
     *
     * @param baseFragmentActivity
     * @param classID
     * @param homeworkID
     * @param resultCallback
     */
    public void requestHomeworkDetail(BaseFragmentActivity baseFragmentActivity, int classID, int homeworkID, ResultCallback resultCallback) {
        // Sends classID and homeworkID under code 1015, which parseHomeworkDetail checks; no
        // progress indicator is shown.
        try {
            if (checkNetworkFragment(baseFragmentActivity)) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("classID", classID);
                jsonObject.put("homeworkID", homeworkID);
                request.getRecentHomeworkDetail(jsonObject, resultCallback, 1015);
            }
        } catch (Exception e) {
            logError(getClass(), "error_3", e);
        }
    }

    /**
     * 学情轨迹分析报告
     *
     * @param resultCallback
     * @param type
     */
    public void requestTimeScopeReport(ResultCallback resultCallback, int type) {

        try {
            if (checkNetworkFragment(view.getBaseActivity())) {
                // The report is requested only when the teacher has an email set; otherwise a
                // toast asks for one and nothing is sent.
                if (!TextUtils.isEmpty(view.getBaseActivity().app.getTeacherUser().getEmail())) {
                    view.getBaseActivity().showProgress();
                    JSONObject json = new JSONObject();
                    json.put("classID", view.getCurrentClass().getClassID());
                    json.put("homeworkID", view.getCurrentHomework().getHomeworkID());
                    String str = "";
                    // Maps type 0 to 3 onto the scope strings below. Any other type sends an empty
                    // timeScope.
                    switch (type) {
                        case 0:
                            str = "D";
                            break;
                        case 1:
                            str = "1W";
                            break;
                        case 2:
                            str = "1M";
                            break;
                        case 3:
                            str = "4M";
                            break;
                        default:
                            break;
                    }
                    json.put("timeScope", str);
                    request.getRecentHomeworkBriefing(json, resultCallback, 1050);
                } else {
                    view.getBaseActivity().showToast("邮箱未设置,请在个人信息中完善.");
                }
            }
        } catch (Exception e) {
            logError(getClass(), "error_7", e);
        }
    }

    /**
     * 展示难度分层
     * @param difficulty
     * @param difficultyIV
     */
    public void showDifficultyIcon(int difficulty, ImageView difficultyIV) {
        // A null view is ignored. A non-null view is always made visible, and levels outside 1 to
        // 4 leave its current image unchanged.
        if (difficultyIV != null)
        {
            difficultyIV.setVisibility(View.VISIBLE);
            switch (difficulty) {
                case 1:
                    difficultyIV.setImageResource(R.drawable.difficulty_one);
                    break;
                case 2:
                    difficultyIV.setImageResource(R.drawable.difficulty_two);
                    break;
                case 3:
                    difficultyIV.setImageResource(R.drawable.difficulty_three);
                    break;
                case 4:
                    difficultyIV.setImageResource(R.drawable.difficulty_four);
                    break;
                default:
                    break;
            }
        }
    }
}
