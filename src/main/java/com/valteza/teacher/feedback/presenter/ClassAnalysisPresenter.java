/*
 * Presenter for a class analysis screen. It sends class knowledge and student analysis requests
 * through ClassRequests, parses the JSON replies into entity lists with fastjson, and fills
 * pickers, popups and empty-state views. Each load method puts classID and knowledgeLevel into a
 * JSONObject and tags the call with a request code. The matching parse method checks the reply
 * against that same code, so the two must stay paired. The AnalysisView passed to the second
 * constructor is needed by showEmptyState and the refresh runnable; the no-argument constructor
 * leaves it null.
 */
package com.valteza.teacher.feedback.presenter;

import android.content.Context;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.alibaba.fastjson.JSON;
import com.valteza.teacher.MyApplication;
import com.valteza.teacher.R;
import com.valteza.teacher.base.ActivityHelper;
import com.valteza.teacher.base.BaseFragmentActivity;
import com.valteza.teacher.base.ResultCallback;
import com.valteza.teacher.dao.TeachingDataDao;
import com.valteza.teacher.entity.ClassEntity;
import com.valteza.teacher.entity.ClassKnowledgeAnalysis;
import com.valteza.teacher.entity.ClassStudentsAnalysis;
import com.valteza.teacher.knowledge.view.AnalysisView;
import com.valteza.teacher.modules.chart.activity.KnowledgeFragment;
import com.valteza.teacher.request.ClassRequests;
import com.valteza.teacher.util.NetworkUtils;
import com.valteza.teacher.utils.WheelView.Wheel3DView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ClassAnalysisPresenter extends ActivityHelper {

    private ClassRequests requestSender;
    /**
     * Ends a pull-to-refresh that is still running. showEmptyState posts it with a delay, and it
     * does nothing if the list is missing or no longer refreshing.
     */
    private Runnable refreshRunnable = new Runnable() {
        public void run() {
            if (view.getListView() != null && view.getListView().isRefreshing())
                view.getListView().onRefreshComplete();
        }
    };

    /**
     * Both constructors set this from MyApplication.getInstance(), and getClassList reads the
     * teacher user's classes through it.
     */
    private MyApplication app;

    public MyApplication getApp() {
        return app;
    }


    /**
     * Goes through the application object on every call, so fillClassWheel re-reads the list on
     * each loop step.
     */
    public List<ClassEntity> getClassList() {
        return getApp().getTeacherUser().getMyClass();
    }

    /**
     * Null when the no-argument constructor was used. showEmptyState and refreshRunnable
     * dereference it, so only a presenter built with a view may reach them.
     */
    private AnalysisView view;

    public ClassAnalysisPresenter() {
        requestSender = new ClassRequests();
        if (app == null) {
            app = MyApplication.getInstance();
        }
    }

    public ClassAnalysisPresenter(AnalysisView view) {
        this.view = view;
        requestSender = new ClassRequests();
        if (app == null) {
            app = MyApplication.getInstance();
        }
    }

    /**
     * 获取某个一级知识点的知识点(几个)
     * @param data
     * @param pageIndex
     * @return
     */
    public int getKnowledgeCount(List<ClassKnowledgeAnalysis> data, int pageIndex) {
        // Returns the full size of the knowledge list of the entry at pageIndex, so 5 items give 5
        // and 2 give 2; a null or empty data list gives 0. pageIndex must lie inside data or get
        // throws.
        return data != null && data.size() > 0 ? (data.get(pageIndex).getKnowledgeAnalisisDataList().size() < 3 ? data.get(pageIndex).getKnowledgeAnalisisDataList().size() : data.get(pageIndex).getKnowledgeAnalisisDataList().size()) : 0;
    }


    /**
     * 获取某个一级知识点的学生(几个)
     * @param data
     * @param studentPageIndex
     * @return
     */
    public int getStudentCount(List<ClassStudentsAnalysis> data, int studentPageIndex) {
        // Same rule as getKnowledgeCount, applied to the student list of the entry at
        // studentPageIndex; a null or empty data list gives 0.
        return data != null && data.size() > 0 ? (data.get(studentPageIndex).getStudentAnalisisDataList().size() < 3 ? data.get(studentPageIndex).getStudentAnalisisDataList().size() : data.get(studentPageIndex).getStudentAnalisisDataList().size()) : 0;
    }

    public void bindScrollViews(HorizontalScrollView[] views, KnowledgeFragment listener) {
    }

    /**
     * 获取科目名称
     * @param subjectID
     * @return
     */
    public String getSubjectName(int subjectID) {
        // Creates a new TeachingDataDao for each lookup and returns the name of the subject it
        // finds for subjectID.
        return new TeachingDataDao().getSubject(subjectID).getSubjectName();
    }


    /**
     * 获取班级的一级知识点
     * @param context
     * @param view
     */
    public void loadClassKnowledge(BaseFragmentActivity context, int classID, int levl, ResultCallback view) {
        try {
            // Nothing is sent and no progress is shown unless checkNetworkFragment passes; any
            // exception from the JSON puts or the request is only logged.
            if (checkNetworkFragment(context)) {
                context.showProgress();
                JSONObject object = new JSONObject();
                object.put("classID", classID);
                object.put("knowledgeLevel", levl);
                // Request code 2003 is the same code that parseClassKnowledge passes to
                // checkFragmentResponse.
                requestSender.getClassKnowledgeAnalysis(object,view, 2003);
            }
        }catch (Exception e) {
            logError(getClass(), "error_1", e);
        }
    }

    /**
     * 解析返回的班级一级知识点数据
     * @param response
     * @param context
     * @return
     */
    public List<ClassKnowledgeAnalysis> parseClassKnowledge(String response, BaseFragmentActivity context) {
        // Starts as an empty list, so a failed check, unreadable JSON or a missing dataList all
        // return an empty list, never null. A missing dataList makes optJSONArray return null, and
        // its toString then throws into the catch.
        List<ClassKnowledgeAnalysis> data = new ArrayList<>();
        try {
            JSONObject jsoResponse = new JSONObject(response);
            if (checkFragmentResponse(jsoResponse, context, 2003)) {
                data = JSON.parseArray(jsoResponse.optJSONArray("dataList").toString(), ClassKnowledgeAnalysis.class);
            }
        } catch (Exception e) {
            logError(getClass(), "analysis_error_1", e);
        }
        return data;
    }

    /**
     * 获取一级知识点对应的学生
     * @param context
     * @param view
     */
    public void loadClassStudents(BaseFragmentActivity context, int classID, int levl, ResultCallback view) {
        try {
            if (checkNetworkFragment(context)) {
                context.showProgress();
                JSONObject object = new JSONObject();
                object.put("classID", classID);
                object.put("knowledgeLevel", levl);
                // Request code 2004 pairs with the check in parseClassStudents.
                requestSender.getClassStudentsAnalysis(object, view, 2004);
            }
        } catch (Exception e) {
            logError(getClass(), "error_2", e);
        }
    }

    /**
     * 解析返回的班级一级知识点对应的学生数据
     * @param response
     * @param context
     * @return
     */
    public List<ClassStudentsAnalysis> parseClassStudents(String response, BaseFragmentActivity context) {
        // Same fallbacks as parseClassKnowledge: any failure leaves this empty list as the result.
        List<ClassStudentsAnalysis> data = new ArrayList<>();
        try {
            JSONObject jsoResponse = new JSONObject(response);
            if (checkFragmentResponse(jsoResponse, context, 2004)) {
                data = JSON.parseArray(jsoResponse.optJSONArray("dataList").toString(), ClassStudentsAnalysis.class);
            }
        } catch (Exception e) {
            logError(getClass(), "analysis_error_2", e);
        }
        return data;
    }

    /**
     * 获取知识点级别名称
     * @return
     */
    public List<String> getLevelNames() {
        // Builds a new three-item list on each call; the positions 0 to 2 are the indices
        // fillLevelWheel shows.
        List<String> data = new ArrayList<String>();
        data.add("一级知识点");
        data.add("二级知识点");
        data.add("三级知识点");
        return data;
    }


    /**
     * 根据列表是否为空显示或隐藏对应的标题
     * @param bestList
     * @param ordinaryList
     * @param weakList
     * @param best
     * @param ordinary
     * @param weak
     */
    public void updateLevelVisibility(LinearLayout bestList, LinearLayout ordinaryList, LinearLayout weakList,
                                      View best, View ordinary, View weak
    ) {
        // Each header is hidden exactly when its list has no child views, so an empty weak list
        // hides only the weak header.
        best.setVisibility(bestList.getChildCount() == 0 ? View.GONE : View.VISIBLE);
        ordinary.setVisibility(ordinaryList.getChildCount() == 0 ? View.GONE : View.VISIBLE);
        weak.setVisibility(weakList.getChildCount() == 0 ? View.GONE : View.VISIBLE);
    }
    /**
     * 获取掌握程度对应的颜色
     * @param pro
     * @return
     */
    public String getProficiencyColor(float pro) {
        // The cut-offs match KnowledgePresenter's buckets: 0.8 gives green, 0.7 gives yellow, 0.6
        // gives red. Values between 0.6049 and 0.795, both exclusive, are yellow.
        String color = "";
        if (pro >= 0.795) {
            color = "green";
        } else if (pro <= 0.6049) {
            color = "red";
        } else {
            color = "yellow";
        }
        return color;
    }

    //无数据
    public void showEmptyState() {
        // Chooses the no-data or the no-network message and icon by the current network state.
        if (NetworkUtils.isNetworkAvailable(view.getContext())) {
            view.getEmptyText().setText("暂无数据");
            view.getEmptyImage().setImageResource(R.drawable.no_data_ico);

        } else {
            view.getEmptyText().setText("暂无网络");
            view.getEmptyImage().setImageResource(R.drawable.no_network_ico);
        }
        // After 200 ms, refreshRunnable ends the refresh indicator once the empty view has been
        // set.
        view.getListView().postDelayed(refreshRunnable, 200);
    }

    public Handler createHandler() {
        return new Handler();
    }

    /**
     * 填充班级切换的滚筒
     * @param chartClassSelected
     * @param classIndex
     */
    public void fillClassWheel(Wheel3DView chartClassSelected, int classIndex) {
        try {
            // One label per class, taken from each ClassEntity's toString. An exception, for
            // example from a missing teacher user, is logged instead of thrown.
            CharSequence[] classNames = new CharSequence[getClassList().size()];
            for (int i = 0; i < getClassList().size(); i++) {
                classNames[i] = getClassList().get(i).toString();
            }
            chartClassSelected.setEntries(classNames);
            chartClassSelected.setCurrentIndex(classIndex);
        } catch (Exception e) {
            logError(getClass(), "_error_3", e);
        }
    }

    /**
     * 填充知识点级别的滚筒
     * @param levelPicker
     * @param levelIndex
     */
    public void fillLevelWheel(Wheel3DView levelPicker, int levelIndex) {
        // Each getLevelNames call builds a new list; levelIndex selects one of its three entries.
        CharSequence[] levels = new CharSequence[getLevelNames().size()];
        for (int i = 0; i < getLevelNames().size(); i++) {
            levels[i] = getLevelNames().get(i);
        }
        levelPicker.setEntries(levels);
        levelPicker.setCurrentIndex(levelIndex);
    }


    public LayoutInflater getInflater(BaseFragmentActivity context) {
        return LayoutInflater.from(context);
    }


    public PopupWindow createLevelPopup(Context context, int classIndex,
                                        Wheel3DView chartClassSelected,
                                        int levelIndex, Wheel3DView levelPicker, View contentView, int width) {
        // Both wheels are positioned before the popup is built, so it opens on the current level
        // and class.
        fillLevelWheel(levelPicker, levelIndex);
        chartClassSelected.setCurrentIndex(classIndex);
        // The width comes from the caller and is set again after construction; the height fills
        // the parent.
        PopupWindow window = new PopupWindow(contentView, width,
                ViewGroup.LayoutParams.MATCH_PARENT
        );
        window.setWidth(width);

        // A semi-transparent background plus focus and outside touch let a tap outside the content
        // close the window.
        window.setBackgroundDrawable(ContextCompat.getDrawable(context, R.color.color_80000000));
        window.setFocusable(true);
        window.setTouchable(true);
        window.setOutsideTouchable(true);
        return window;
    }


    /**
     * 获取学生掌握知识点的数据
     * @param context
     * @param view
     */
    public void loadStudentKnowledge(BaseFragmentActivity context, int classID, int levl, ResultCallback view) {
        try {
            // Unlike loadClassKnowledge, this shows no progress, and without a network it switches
            // straight to the empty state, which needs the view.
            if (checkNetworkFragment(context)) {
                JSONObject object = new JSONObject();
                object.put("classID", classID);
                object.put("knowledgeLevel", levl);
                // Sent with request code 2009.
                requestSender.getClassKnowledgeProficiency(object, view, 2009);
            } else {
                showEmptyState();
            }
        } catch (Exception e) {
            logError(getClass(), "error_1", e);
        }
    }



    /**
     * 知识点掌握情况
     * @param context
     * @param view
     */
    public void loadKnowledgeStats(BaseFragmentActivity context,int classID, int levl, ResultCallback view) {
        try {
            if (checkNetworkFragment(context)) {
                JSONObject object = new JSONObject();
                object.put("classID", classID);
                object.put("knowledgeLevel", levl);
                // Sent with request code 2010; otherwise this mirrors loadStudentKnowledge,
                // including the empty state shown when there is no network.
                requestSender.getClassStudentsProficiency(object, view, 2010);
            } else {
                showEmptyState();
            }
        } catch (Exception e) {
            logError(getClass(), "error_2", e);
        }
    }


}
