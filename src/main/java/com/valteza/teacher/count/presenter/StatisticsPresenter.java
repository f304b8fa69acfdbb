/*
 * Backs a class statistics fragment. It sends the class and knowledge analysis requests with fixed
 * codes through the caller's listener, and its parse methods take that code back to check each
 * reply before handing entities to the view. It also drives the fragment's tabs, child fragments,
 * cover flow and selection wheels. Class data comes from the logged-in teacher's class list.
 */
package com.valteza.teacher.count.presenter;

import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.dalong.francyconverflow.FancyCoverFlow;
import com.valteza.teacher.base.ActivityHelper;
import com.valteza.teacher.base.ResultCallback;
import com.valteza.teacher.dao.TeachingDataDao;
import com.valteza.teacher.entity.ClassEntity;
import com.valteza.teacher.entity.CountReportDataModel;
import com.valteza.teacher.entity.CountStatisticsDataEntity;
import com.valteza.teacher.entity.CountStudentDataModel;
import com.valteza.teacher.entity.CountTaskEntity;
import com.valteza.teacher.util.AnalyticsEvents;
import com.valteza.teacher.utils.WheelView.Wheel3DView;
import com.valteza.teacher.mvp.count.view.CountFragmentView;
import com.valteza.teacher.request.ClassAnalysisApi;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class StatisticsPresenter extends ActivityHelper {

    private CountFragmentView view;
    private ClassAnalysisApi model;

    public StatisticsPresenter(CountFragmentView view) {
        this.view = view;
        model = new ClassAnalysisApi();
    }

    /**
     * Tab buttons and tab contents are parallel arrays indexed alike. Unselected contents become
     * INVISIBLE, so they keep their layout space.
     */
    private void selectTab(int index) {
        for (int i = 0; i < view.getTabButtons().length; i++) {
            view.getTabButtons()[i].setSelected(index == i);
            if (index == i) {
                view.getTabContents()[i].setVisibility(View.VISIBLE);
            } else {
                view.getTabContents()[i].setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Treats id as a position in the teacher's class list, not as a class identifier. With three
     * classes, 0 to 2 return a class, and 3 or -1 return null.
     */
    @Override
    public ClassEntity findClassById(int id) {
        if (getClassList() != null && getClassList().size() > id && id >= 0) {
            return getClassList().get(id);
        } else {
            return null;
        }

    }

    public List<ClassEntity> getClassList() {
        return view.getBaseActivity().app.getTeacherUser().getMyClass();
    }

    /**
     * 请求知识点的统计数据
     * @param classID
     * @param knowledgeLevel
     * @param listener
     */
    public void requestKnowledgeData(int classID, int knowledgeLevel, ResultCallback listener) {
        try {
            if (checkNetworkFragment(view.getBaseActivity())) {
                JSONObject json = new JSONObject();
                json.put("classID", classID);
                json.put("knowledgeLevel", knowledgeLevel);
                model.getClassStudentsCompareAnalysis(json, listener, 1035);
            }
        } catch (Exception e) {
            logError(getClass(), "error_2", e);
        }
    }

    /**
     * 请求班级的统计数据
     * @param classID
     * @param listener
     */
    public void requestClassReport(int classID, ResultCallback listener) {
        try {
            if (checkNetworkFragment(view.getBaseActivity())) {
                // Only this request method shows progress. Its three requests share one listener
                // and are told apart by codes 1039, 1040 and 1098.
                view.getBaseActivity().showProgress();
                JSONObject json = new JSONObject();
                json.put("classID", classID);
                model.getClassStudentAnalyseResult(json, listener, 1039);
                model.getClassPromotionTaskList(json, listener, 1040);
                model.getStudentStatistics(json, listener, 1098);
            }
        } catch (Exception e) {
            logError(getClass(), "error_1", e);
        }
    }

    /**
     * 请求班级的学习统计数据
     * @param classID
     * @param listener
     */
    public void requestClassStatistics(int classID, ResultCallback listener) {
        try {
            if (checkNetworkFragment(view.getBaseActivity())) {
                JSONObject json = new JSONObject();
                json.put("classID", classID);
                model.getClassStudyStatisticsData(json, listener, 1041);
            }
        } catch (Exception e) {
            logError(getClass(), "error_3", e);
        }
    }

    public String getSubjectName(int subjectID){
        return new TeachingDataDao().getSubject(subjectID).getSubjectName();
    }

    /**
     * Parsing the report of the class's performance
     * @param json
     */
    public void parseReport(String json, int requestCode) {
        try {
            JSONObject s = new JSONObject(json);
            if (checkFragmentResponse(s, view.getBaseActivity(), requestCode)) {
                CountReportDataModel reportSType = JSON.parseObject(s.toString(), CountReportDataModel.class);
                // The four lists are sorted in their elements' natural order before display. A
                // null list throws, so the error is logged and no report is shown.
                Collections.sort(reportSType.getSkilledList());
                Collections.sort(reportSType.getAscendFastList());

                Collections.sort(reportSType.getNotskilledList());
                Collections.sort(reportSType.getDescendFastList());
                view.showReport(reportSType);
            }
        } catch (Exception e) {
            logError(getClass(), "error_5", e);
        }
    }

    /**
     * 处理点击切换指标数据时调用这个方法
     * @param url
     */
    public void handleNextKnowledge(String url) {
        try {
            String hostInfo = extractHost(url);
            Map<String, String> param = parseUrlParams(url);
            // Only an onNextKnowledge URL switches tabs, to its dataIndex parameter. A null host,
            // or a missing or non-numeric dataIndex, throws and is logged, and the tab stays as it
            // was.
            if (hostInfo.equals("onNextKnowledge")) {
                int dataIndex = Integer.parseInt(param.get("dataIndex"));
                view.setCurrentTab(dataIndex);
            }
        } catch (Exception e) {
            logError(getClass(), "error_7", e);
        }
    }

    /**
     * 处理班级的统计数据逻辑
     * @param json
     */
    public void handleStatisticsList(String json, int requestCode) {
        try {
            JSONObject s = new JSONObject(json);
            if (checkFragmentResponse(s, view.getBaseActivity(), requestCode)) {
                // The list the adapter holds is refilled in place rather than replaced. A missing
                // dataList throws before the clear, so the list keeps its rows. The refill and the
                // refresh are posted to the UI thread because this may run on a callback thread.
                final List<CountStatisticsDataEntity> statistics = JSON.parseArray(s.optJSONArray("dataList").toString(), CountStatisticsDataEntity.class);

                view.getBaseActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        view.getStatisticsList().clear();
                        view.getStatisticsList().addAll(statistics);
                        view.getAdapter().notifyDataSetChanged();
                    }
                });
            }
        } catch (Exception e) {
            logError(getClass(), "error_8", e);
        }
    }

    /**
     * Never returns null: a failed check or a parse error yields an empty list.
     */
    public List<CountStudentDataModel> parseStudentList(String json, int requestCode) {
        List<CountStudentDataModel> studentsList = new ArrayList<>();
        try {
            JSONObject s = new JSONObject(json);
            if (checkFragmentResponse(s, view.getBaseActivity(), requestCode)) {
                JSONArray dataList = s.optJSONArray("dataList");
                studentsList.addAll(JSON.parseArray(dataList.toString(), CountStudentDataModel.class));
            }
        } catch (Exception e) {
            logError(getClass(), "error_4", e);
        }
        return studentsList;
    }

    public void handlePromotionTasks(String json, int requestCode) {
        try {
            JSONObject s = new JSONObject(json);
            if (checkFragmentResponse(s, view.getBaseActivity(), requestCode)) {
                // A missing promotionTasks array throws on toString and is logged, and the view is
                // then not updated.
                JSONArray promotionTasks = s.optJSONArray("promotionTasks");
                List<CountTaskEntity> taskList = JSON.parseArray(promotionTasks.toString(), CountTaskEntity.class);
                view.showPromotionTasks(taskList);
            }
        } catch (Exception e) {
            logError(getClass(), "error_6", e);
        }
    }

    /**
     * 统计参数
     * @param className
     * @param index
     */
    public void openStudentList(String className, int index){
        // Index 0, 1 and 2 map to excellent, task and weak; any other index keeps the excellent
        // default.
        String studentType="excellent";
        switch (index) {
            case 0:
                studentType = "excellent";
                break;
            case 1:
                studentType = "task";
                break;
            case 2:
                studentType = "weak";
                break;
        }

        AnalyticsEvents.trackPageSelection(view.getBaseActivity(), className, "student", studentType);
    }

    public void showStudentData(CountStudentDataModel entity) {
        if (entity != null) {
            // The entity is serialized to JSON and inlined as a JavaScript object literal, with
            // the current knowledge level label as a single-quoted string. A null entity shows a
            // toast instead.
            String s = JSON.toJSONString(entity);
            String knowledge = view.getFragment().knowledgeLevels[view.getFragment().getKnowledgeIndex()];
            view.loadUrl(1, "javascript:initData_class_student(" + s + ",'" + knowledge + "')");
        } else {
            view.getBaseActivity().showToast("暂无数据");
        }
    }

    public void setupCoverFlow(FancyCoverFlow fcf) {
        // Unselected items are drawn at alpha 0.8 and scale 0.3, with no spacing or rotation. The
        // flow starts on its first item.
        fcf.setUnselectedAlpha(0.8f);
        fcf.setUnselectedSaturation(1f);
        fcf.setUnselectedScale(0.3f);
        fcf.setSpacing(0);
        fcf.setMaxRotation(0);
        fcf.setScaleDownGravity(0.5f);
        fcf.setActionDistance(Integer.MAX_VALUE);
        fcf.setSelection(0);
    }

    /**
     * Shows only the fragment at index and hides the rest, then commits and syncs the tab buttons.
     * The transaction is committed here, so a caller must not commit it again.
     */
    public void switchTab(FragmentTransaction ft, int index){
        for (int i = 0; i < view.getFragments().length; i++){
            if (i == index)
                ft.show(view.getFragments()[i]);
            else
                ft.hide(view.getFragments()[i]);
        }
        ft.commit();
        selectTab(index);
    }

    /**
     * The parameter named view hides the presenter's view field, so inside this method view means
     * the wheel. The wheel shows as many rows as there are classes, and each entry is the class's
     * toString text.
     */
    public void fillClassWheel(Wheel3DView view, int currentIndex){
        view.setVisibleItems(getClassList().size());

        CharSequence[] entries = new CharSequence[getClassList().size()];
        for (int j = 0; j < getClassList().size(); j++)
            entries[j] = getClassList().get(j).toString();

        view.setEntries(entries);
        view.setCurrentIndex(currentIndex);
    }

    /**
     * Copies the labels into a CharSequence array for the wheel and selects currentIndex.
     */
    public void fillKnowledgeWheel(Wheel3DView view, String[] kList, int currentIndex){
        CharSequence[] enties = new CharSequence[kList.length];
        for (int i = 0; i < kList.length; i++)
            enties[i] = kList[i];
        view.setEntries(enties);
        view.setCurrentIndex(currentIndex);
    }
}
