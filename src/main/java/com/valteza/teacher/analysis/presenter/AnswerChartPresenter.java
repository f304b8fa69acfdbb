/*
 * Sorts answer records into groups and shows them as a donut chart. groupByShowState buckets
 * records by show state, and classifyByState maps those buckets to string keys, ranking the
 * submitted ones into top, middle and weak groups. buildChartEntities later reads the grouped map
 * back through the view and makes one slice entity per key. setupChart styles a PieChart and fills
 * it through buildPieChartData, which also takes its center text from the view's detail data.
 * requestClassStudents and parseStudentMap are a separate request and parse pair, tied together by
 * request code 1016.
 */
package com.valteza.teacher.analysis.presenter;

import android.graphics.Color;

import com.alibaba.fastjson.JSON;
import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.github.mikephil.charting.utils.PercentFormatter;
import com.valteza.teacher.base.ActivityHelper;
import com.valteza.teacher.base.BaseFragmentActivity;
import com.valteza.teacher.base.ResultCallback;
import com.valteza.teacher.config.AppConfig;
import com.valteza.teacher.entity.PieChartDataEntity;
import com.valteza.teacher.entity.StudentAnswerModel;
import com.valteza.teacher.entity.StudentEntity;
import com.valteza.teacher.request.HomeworkApi;
import com.valteza.teacher.callback.StudentAnswerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 单题作答情况主持类
 */
public class AnswerChartPresenter extends ActivityHelper {
    /**
     * Supplies the student count, the grouped answer map and the detail data that the chart
     * methods read; the presenter keeps none of these itself.
     */
    private StudentAnswerView view;
    /**
     * Created once per presenter and used only for the class-student request.
     */
    private HomeworkApi http;
    public AnswerChartPresenter(StudentAnswerView view){
        http=new HomeworkApi();
        this.view=view;
    }

    /**
     * 获取班级中所有学生
     */
    public void requestClassStudents(BaseFragmentActivity fragmentActivity, int classID, ResultCallback listener){
        try {
            // When the network check fails, this method sends nothing. The response reaches
            // listener tagged with request code 1016, the same code parseStudentMap checks.
            if(checkNetworkFragment(fragmentActivity)){
               JSONObject params=new JSONObject();
                params.put("classID",classID);
                http.getClassStudents(params,listener,1016);
            }
        }catch (Exception e){
            // Failures while building the params or sending are logged, not rethrown.
            logError(getClass(),"error_2",e);
        }
    }

    /**
     * 按照学生答题状态分组
     *
     * @param studentItems 初始需要分组的list
     */
    public Map<Integer, List<StudentAnswerModel>> groupByShowState(List<StudentAnswerModel> studentItems) {
        // Keys are raw show-state values, and each list keeps the input order. A null or empty
        // input yields an empty map. For example, states [2,0,2] give {2:[first,third],
        // 0:[second]}.
        Map<Integer, List<StudentAnswerModel>> result = new HashMap<>();
        if (studentItems != null&&studentItems.size()>0) {
            for (StudentAnswerModel model : studentItems) {
                int key = model.getShowState();
                if (result.containsKey(key)) {
                    result.get(key).add(model);
                } else {
                    List<StudentAnswerModel> temp = new ArrayList<>();
                    temp.add(model);
                    result.put(key, temp);
                }
            }
        }

        return result;
    }
    /**
     * 解析一个班中所有的学生信息
     */
    public Map<Integer, StudentEntity> parseStudentMap(String response, BaseFragmentActivity fragmentActivity) {
        // Stays empty when the response check fails or parsing throws before the loop.
        Map<Integer, StudentEntity> result = new HashMap<>();
        try {
            JSONObject object = new JSONObject(response);
            // 1016 must match the code used in requestClassStudents.
            if (checkFragmentResponse(object,fragmentActivity, 1016)) {
                List<StudentEntity> studentEntities = JSON.
                        parseArray(object.optJSONArray("studentList").
                                toString(), StudentEntity.class);
                // Keyed by student ID, so a repeated ID keeps the last entity in the list.
                for (StudentEntity entity : studentEntities) {
                    result.put(entity.getStudentID(), entity);
                }
            }
        } catch (Exception e) {
            logError(getClass(),"error_3",e);
        }
        return result;
    }
    /**
     * 根据水平对学生作答情况分类
     */
    public void classifyByState(Map<Integer, List<StudentAnswerModel>> tempData,String weight,BaseFragmentActivity context,Map<String, List<StudentAnswerModel>> targetData) {
        try {
            // A null or empty input leaves targetData untouched, including any old entries.
            if (tempData != null && tempData.size() > 0) {
                targetData.clear();
                //已提交学生分组
                if (tempData.containsKey(2)) {
                    // This runs first because classifyAnswers clears targetData itself; run after
                    // the puts below, it would erase them. Show states map to keys as follows: 2
                    // to the ranked groups, 1 to no_corr, 0 to no_submit, 3 to is_timeout, 4 to
                    // not_submit.
                    classifyAnswers(tempData.get(2),weight,context,targetData);
                }
                //未批改学生
                if (tempData.containsKey(1)) {
                    // The lists are stored by reference, so later changes to them show through in
                    // targetData.
                    targetData.put("no_corr", tempData.get(1));
                }
                //未提交
                if (tempData.containsKey(0)) {
                    targetData.put("no_submit", tempData.get(0));
                }
                //逾期提交
                if (tempData.containsKey(3)) {
                    targetData.put("is_timeout", tempData.get(3));
                }
                //未完成
                if (tempData.containsKey(4)) {
                    targetData.put("not_submit", tempData.get(4));
                }
            }
        } catch (Exception e) {
            // Only logged; targetData keeps whatever was put before the failure.
            logError(getClass(),"error_2",e);
        }
    }

    /**
     * 已提交的学生分组（学优，中等，学困）
     */
    private void classifyAnswers(List<StudentAnswerModel> data,String weight,BaseFragmentActivity context,Map<String, List<StudentAnswerModel>> targetData) {
        try {
            // Treats the front of data as the top end and the back as the weak end. Only the first
            // and third parts of weight are read, and the middle group is whatever is left between
            // the two.
            if (data != null && data.size() > 0) {
                targetData.clear();
                List<StudentAnswerModel> best = new ArrayList<>();
                List<StudentAnswerModel> normal = new ArrayList<>();
                List<StudentAnswerModel> weak = new ArrayList<>();
                List<List<StudentAnswerModel>> tempData = new ArrayList<>();
                List<StudentAnswerModel> temp = new ArrayList<>();
                // Splits data into runs of consecutive records with exactly equal rightPro, so
                // tied students always land in the same group. For example, rates 1,1,0.8,0.5,0.5
                // give the runs [1,1], [0.8] and [0.5,0.5]. The last run is added at the final
                // index because no later change of rate would flush it.
                double first = data.get(0).getRightPro();
                int subCount = data.size();
                for (int i = 0; i < subCount; i++) {
                    StudentAnswerModel itemEntity = data.get(i);
                    if (itemEntity.getRightPro() == first) {
                        temp.add(itemEntity);
                    } else {
                        tempData.add(temp);
                        temp = new ArrayList<>();
                        temp.add(itemEntity);
                        first = itemEntity.getRightPro();
                    }
                    if (i == (subCount - 1)) {
                        tempData.add(temp);
                    }
                }
                //获取分组权重
                String[] strings = weight.split(":");
                double x = Integer.parseInt(strings[0]);
                x = x / 10;
                double y = Integer.parseInt(strings[2]);
                y = y / 10;
                //根据权重计算出的各组学生数量
                int maxCount = Integer.parseInt(AppConfig.INTEGER_FORMAT.format(subCount * x));
                int minCount = Integer.parseInt(AppConfig.INTEGER_FORMAT.format(subCount * y));
                // The targets never drop below 1, so any non-empty data asks for at least one top
                // and one weak student, even with a zero share.
                if (maxCount < 1) {
                    maxCount = 1;
                }
                if (minCount < 1) {
                    minCount = 1;
                }
                //遍历外层列表（外层列表已经将学生安装得分进行分组）
                if(tempData.get(0).get(0).getRightPro()>0){
                    // Whole runs are added until the target is met, so ties can push best past
                    // maxCount. With 10 students and weight "2:6:2" the target comes from 10 × 0.2
                    // = 2, but a first run of three students leaves best with three.
                    for (int i = 0; i < tempData.size(); i++) {
                        best.addAll(tempData.get(i));
                        if (best.size() >= maxCount) {
                            break;
                        }
                    }
                }
                if (best.size() < subCount) {
                    // Runs are taken from the end. The loop also stops once top and weak together
                    // cover every student, which keeps the two groups from sharing a run.
                    for (int i = tempData.size() - 1; i >= 0; i--) {
                        weak.addAll(tempData.get(i));
                        if (best.size() + weak.size() == data.size() || weak.size() >= minCount) {
                            break;
                        }
                    }
                    if (weak.size() > 0) {
                        // Sorting uses StudentAnswerModel's own ordering and reorders only the
                        // weak list; data and the slice below are not affected.
                        Collections.sort(weak);
                    }
                }
                if (best.size() + weak.size() < subCount) {
                    // The middle group is the slice of data between the top prefix and the weak
                    // suffix. This works because each end was filled with whole runs from that
                    // end.
                    normal.addAll(data.subList(best.size(), data.size() - weak.size()));
                }
                // Empty groups get no key, so callers can't count on all three keys being present.
                if (best.size() > 0) {
                    targetData.put("is_best", best);
                }
                if (normal.size() > 0) {
                    targetData.put("is_ordinary", normal);
                }
                if (weak.size() > 0) {
                    targetData.put("is_weak", weak);
                }
            }
        } catch (Exception e) {
            // Logged only; targetData may then hold nothing, since it was cleared above.
            logError(getClass(), "error_1", e);
        }
    }

    /**
     * 创建饼状图数据实体
     *
     */
    public List<PieChartDataEntity> buildChartEntities() {
        // Makes one entity per key in the view's answer map, in the map's iteration order. The
        // proportion is group size over the view's student count, so 3 of 30 gives 0.1.
        List<PieChartDataEntity> entities = new ArrayList<>();
        int count = view.getStudentCount();
        for (String key : view.getStudentAnswerMap().keySet()) {
            PieChartDataEntity chartDataEntity = new PieChartDataEntity();
            chartDataEntity.setCount(view.getStudentAnswerMap().get(key).size());
            chartDataEntity.setProportion(((float) chartDataEntity.getCount()) / (float) count);
            // Type codes 1 to 7 pick slice colors in buildPieChartData; any other key leaves the
            // entity's type unset.
            if(key.equals("is_best")){
                chartDataEntity.setType(1);
            }else if(key.equals("is_ordinary")){
                chartDataEntity.setType(2);
            }else if(key.equals("is_weak")){
                chartDataEntity.setType(3);
            }else if(key.equals("no_corr")){
                chartDataEntity.setType(4);
            }else if(key.equals("is_timeout")){
                chartDataEntity.setType(5);
            }else if(key.equals("no_submit")){
                chartDataEntity.setType(6);
            }else if(key.equals("not_submit")){
                chartDataEntity.setType(7);
            }
            entities.add(chartDataEntity);
        }
        return entities;
    }

    /**
     * 初始化饼状图
     */
    public void setupChart(PieChart mChart, List<PieChartDataEntity> pieChartDataEntities,
                           OnChartValueSelectedListener listener) {
        // Percent mode has the chart treat each slice as a share of the total.
        mChart.setUsePercentValues(true);
        mChart.setDescription("");
        mChart.setDrawHoleEnabled(true);
        mChart.setHoleColorTransparent(true);
        mChart.setTransparentCircleRadius(60f);
        mChart.setTransparentCircleColor(Color.WHITE);
        mChart.setHoleRadius(50f);
        mChart.setRotationAngle(90);
        mChart.setRotationEnabled(true);
        mChart.setOnChartValueSelectedListener(listener);
        //更新饼图数据
        buildPieChartData(pieChartDataEntities, mChart);

        mChart.animateY(1500, Easing.EasingOption.EaseInOutQuad);

        Legend l = mChart.getLegend();
        l.setPosition(Legend.LegendPosition.RIGHT_OF_CHART);
        l.setXEntrySpace(7f);
        l.setYEntrySpace(7f);
    }

    /**
     * 构造饼状图数据
     */
    private void buildPieChartData(List<PieChartDataEntity> pieChartDataEntities,
                                   PieChart mChart) {
        List<Entry> entries1 = new ArrayList<>();
        List<String> xVals = new ArrayList<>();
        List<Integer> colors = new ArrayList<>();
        // A null list draws one grey placeholder slice labelled 逾期, so the chart still has a slice
        // to show.
        if (pieChartDataEntities== null) {
            entries1.add(new Entry(1, 0));
            xVals.add("逾期");
            colors.add(Color.parseColor("#aaaaaa"));
        }else{
            for (int i = 0; i < pieChartDataEntities.size(); i++) {
                // Entry index i pairs each proportion with label xVals[i]. Labels are head counts
                // such as "3人".
                entries1.add(new Entry(pieChartDataEntities.get(i).getProportion(), i));
                xVals.add(pieChartDataEntities.get(i).getCount()+"人");
                // Top, middle and weak groups get green, yellow and red; types 4 to 7 all share
                // grey.
                switch (pieChartDataEntities.get(i).getType()){
                    case 1:
                        colors.add(Color.parseColor("#86c166"));
                        break;
                    case 2:
                        colors.add(Color.parseColor("#ddd23b"));
                        break;
                    case 3:
                        colors.add(Color.parseColor("#ab3b3a"));
                        break;
                    case 4:
                    case 5:
                    case 6:
                    case 7:
                        colors.add(Color.parseColor("#aaaaaa"));
                        break;
                }
            }
        }
        // Holo blue is appended after the per-slice colors.
        colors.add(ColorTemplate.getHoloBlue());
        PieDataSet dataSets = new PieDataSet(entries1, "");
        dataSets.setSliceSpace(0f);
        dataSets.setSelectionShift(0);
        dataSets.setColors(colors);
        PieData data = new PieData(xVals, dataSets);
        data.setValueFormatter(new PercentFormatter());
        // A value text size of 0, together with setDrawSliceText(false), keeps the slices
        // unlabelled; the legend carries the head-count labels.
        data.setValueTextSize(0f);
        data.setValueTextColor(Color.parseColor("#fcfcfc"));
        mChart.setDrawSliceText(false);
        mChart.setData(data);
        mChart.setRotationEnabled(true);
        mChart.setDrawCenterText(true);
        // Pending corrections take priority over pending submissions for the red center. Only when
        // both lists are empty does the center turn green with 已完成.
        if(view.getDetailData().getNoCorrStudents().size()>0){
            mChart.setCenterText(view.getDetailData().getNoCorrStudents().size()+"人待批改");
            mChart.setHoleColor(Color.parseColor("#ab3b3a"));
        }else if(view.getDetailData().getNoSubmitStudent().size()>0){
            mChart.setHoleColor(Color.parseColor("#ab3b3a"));
            mChart.setCenterText(view.getDetailData().getNoSubmitStudent().size()+"人待提交");
        }else{
            mChart.setHoleColor(Color.parseColor("#86c166"));
            mChart.setCenterText("已完成");
        }

        mChart.setCenterTextSize(12f);
        // undo all highlights
        mChart.highlightValues(null);
        mChart.setCenterTextColor(Color.parseColor("#ffffff"));
        mChart.setBackgroundColor(Color.parseColor("#ffffff"));
        // Forces a redraw with the new data and styling.
        mChart.invalidate();
    }
}
