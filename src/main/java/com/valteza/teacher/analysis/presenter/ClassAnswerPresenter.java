/*
 * Loads a class's students, groups a homework's question answers by submission state, and draws
 * the resulting distribution as a pie chart. The request goes out under code 1016, and
 * parseStudentMap checks the response against that same code before indexing students by ID.
 * groupByShowState buckets answers by their integer show state, and splitByState turns those
 * buckets into string-keyed groups. Only bucket 2 is ranked by correct rate into best, ordinary
 * and weak; buckets 1 and 0 pass through unranked. buildPieEntries then converts the view's
 * grouped map into slice entities that setupPieChart styles and renders, with fillPieChart setting
 * colours and the centre status text.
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
import com.valteza.teacher.entity.QuestionAnswerModel;
import com.valteza.teacher.entity.StudentEntity;
import com.valteza.teacher.request.HomeworkApi;
import com.valteza.teacher.callback.QuestionStatsView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ClassAnswerPresenter extends ActivityHelper {
    /**
     * Keys of the string-keyed state groups; the first five select pie types 1 to 5 in
     * buildPieEntries, and fillPieChart colours slices by those types.
     */
    public static final String BEST_KEY = "is_best";
    public static final String ORDINARY_KEY = "is_ordinary";
    public static final String WEAK_KEY = "is_weak";
    public static final String NO_CORR_KEY = "no_corr";
    public static final String NO_SUBMIT_KEY = "no_submit";
    public static final String TIMEOUT_KEY = "is_timeout";
    public static final String NOT_SUBMIT_KEY = "not_submit";

    private QuestionStatsView view;

    private HomeworkApi requestService = new HomeworkApi();

    public ClassAnswerPresenter(QuestionStatsView view){
        this.view = view;
    }


    /**
     * Does nothing if the network check fails; the 1016 passed here must match the code that
     * parseStudentMap checks in the response.
     */
    public void loadClassAnswers(BaseFragmentActivity activity, int classID, ResultCallback listener){
        try {
            if (checkNetworkFragment(activity)) {
                JSONObject object = new JSONObject();
                object.put("classID", classID);
                requestService.getClassStudents(object,listener, 1016);
            }
        }catch (Exception e){
            logError(getClass(),"error_2",e);
        }
    }

    /**
     * 解析班级全部学生数据
     */
    public Map<Integer,StudentEntity> parseStudentMap(String json,BaseFragmentActivity activity){
        Map<Integer,StudentEntity> lists = new HashMap<>();
        try {
            JSONObject object = new JSONObject(json);
            if (checkFragmentResponse(object, activity, 1016)) {
                List<StudentEntity> studentList = JSON.parseArray(
                        object.optJSONArray("studentList").toString(),
                        StudentEntity.class);
                for(StudentEntity student:studentList){
                    lists.put(student.getStudentID(), student);
                }
            }
        }catch (Exception e){
            logError(getClass(),"error_3",e);
        }
        return lists;
    }


    /**
     * 将问题按回答类型分组
     */
    public Map<Integer, List<QuestionAnswerModel>> groupByShowState(List<QuestionAnswerModel> questionItems) {
        Map<Integer, List<QuestionAnswerModel>> groups = new HashMap<>();
        if (questionItems != null && questionItems.size() > 0) {
            int stateKey;
            for (QuestionAnswerModel questionAnswerModel : questionItems ) {
                stateKey = questionAnswerModel.getShowState();
                if (groups.containsKey(stateKey)) {
                    groups.get(stateKey).add(questionAnswerModel);
                } else {
                    List<QuestionAnswerModel> tempList = new ArrayList<>();
                    tempList.add(questionAnswerModel);
                    groups.put(stateKey, tempList);
                }
            }
        }
        return groups;
    }

    /**
     * 根据数据生成饼图实体数据
     */
    public List<PieChartDataEntity> buildPieEntries(){
        int totalCount = view.getQuestionCount();
        PieChartDataEntity pieData;
        List<PieChartDataEntity> pieDatas = new ArrayList<>();
        for(String key:view.getQuestionAnswerMap().keySet()){
            pieData = new PieChartDataEntity();
            pieData.setCount(view.getQuestionAnswerMap().get(key).size());
            pieData.setProportion((float)pieData.getCount()/totalCount);
            if(key.equals(BEST_KEY)){
                pieData.setType(1);
            }else if(key.equals(ORDINARY_KEY)){
                pieData.setType(2);
            }else if(key.equals(WEAK_KEY)){
                pieData.setType(3);
            }else if(key.equals(NO_CORR_KEY)){
                pieData.setType(4);
            }else if(key.equals(NO_SUBMIT_KEY)){
                pieData.setType(5);
            }
            pieDatas.add(pieData);
        }
        return pieDatas;
    }

    /**
     * fillPieChart is called after the chart options are set and before the animation starts, so
     * the animation plays over the new data.
     */
    public void setupPieChart(PieChart mChart, List<PieChartDataEntity> pieDatas, OnChartValueSelectedListener listener){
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
        fillPieChart(pieDatas, mChart);
        mChart.animateY(1500, Easing.EasingOption.EaseInOutQuad);
        Legend mLegend = mChart.getLegend();
        mLegend.setPosition(Legend.LegendPosition.RIGHT_OF_CHART);
        mLegend.setXEntrySpace(7f);
        mLegend.setYEntrySpace(7f);
    }

    /**
     * 填充饼图数据
     */
    private void fillPieChart(List<PieChartDataEntity> pieDatas, PieChart mPieChart) {
        ArrayList<Entry> yVals = new ArrayList<Entry>();
        ArrayList<String> xVals = new ArrayList<String>();
        ArrayList<Integer> colors = new ArrayList<>();

        // A null list draws one placeholder slice of value 1 in grey, labelled as overdue.
        if(pieDatas==null){
            yVals.add(new Entry(1, 0));
            xVals.add("逾期");
            colors.add(Color.parseColor("#aaaaaa"));
        }else {
            for (int i = 0; i < pieDatas.size(); i++) {
                // The x-index is the list position, which ties each slice to its label in xVals
                // and to its colour in colors.
                yVals.add(new Entry(pieDatas.get(i).getProportion(), i));
                xVals.add(pieDatas.get(i).getCount() + "题");
                switch (pieDatas.get(i).getType()) {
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
                        colors.add(Color.parseColor("#aaaaaa"));
                        break;
                    case 5:
                        colors.add(Color.parseColor("#aaaaaa"));
                        break;
                }
            }
        }
        // Appended after the per-slice colours, so it only comes into play for an entry beyond
        // those that received a colour.
        colors.add(ColorTemplate.getHoloBlue());
        PieDataSet dataSet = new PieDataSet(yVals, "");
        dataSet.setSliceSpace(0f);
        dataSet.setSelectionShift(0f);
        dataSet.setColors(colors);

        PieData data = new PieData(xVals, dataSet);
        data.setValueFormatter(new PercentFormatter());
        // A text size of 0 together with setDrawSliceText(false) hides the value and label text on
        // the slices; only the legend and centre text stay readable.
        data.setValueTextSize(0f);
        data.setValueTextColor(Color.parseColor("#fcfcfc"));
        mPieChart.setDrawSliceText(false);
        mPieChart.setData(data);
        mPieChart.setRotationEnabled(true);
        mPieChart.setDrawCenterText(true);
        // Pending corrections take priority over pending submissions; only when neither applies
        // does the hole turn green with a completed label.
        if(view.getDetailData().getNoCorrQuestions().size() > 0){
            mPieChart.setHoleColor(Color.parseColor("#ab3b3a"));
            mPieChart.setCenterText(view.getDetailData().getNoCorrQuestions().size() + "题待批改");
        }else if(view.getDetailData().isHaveNotSumbit()) {
            mPieChart.setHoleColor(Color.parseColor("#ab3b3a"));
            mPieChart.setCenterText(view.getDetailData().getQuestionList().size() + "题待提交");
        }else{
            mPieChart.setHoleColor(Color.parseColor("#86c166"));
            mPieChart.setCenterText("已完成");
        }
        mPieChart.setCenterTextSize(12);
        // Clears any selection left from earlier data, and invalidate forces a redraw with the new
        // settings.
        mPieChart.highlightValues(null);
        mPieChart.setCenterTextColor(Color.parseColor("#ffffff"));
        mPieChart.setBackgroundColor(Color.parseColor("#ffffff"));
        mPieChart.invalidate();
    }

    /**
     * 根据正确率比例分配构思，自动分组对应的答题状态
     * @param answerStateMap 每个实体类对应的答题状态
     * @param rightProportion 正确率比例
     */
    public void splitByState(Map<Integer,List<QuestionAnswerModel>> answerStateMap,
                             String rightProportion,
                             BaseFragmentActivity activity,
                             Map<String, List<QuestionAnswerModel>> stateGroup){
        try {
            if (answerStateMap != null && answerStateMap.size() > 0) {
                stateGroup.clear();

                if (answerStateMap.containsKey(2)) {
                    classifyAnswers(answerStateMap.get(2), rightProportion, activity, stateGroup);
                }

                if (answerStateMap.containsKey(1)) {
                    stateGroup.put(NO_CORR_KEY, answerStateMap.get(1));
                }
                if (answerStateMap.containsKey(0)) {
                    stateGroup.put(NO_SUBMIT_KEY, answerStateMap.get(0));
                }
            }
        }catch (Exception e){
            logError(getClass(),"error_2",e);
        }
    }

    /**
     * 根据正答率自动分类学生答案数据
     *
     * @param list       题目数据
     * @param proportion 比例值
     */
    private void classifyAnswers(List<QuestionAnswerModel> list, String proportion, BaseFragmentActivity activity, Map<String, List<QuestionAnswerModel>> stateGroup) {
        try {
            if (list == null || list.size() <= 0) return;
            int tempCount, bestCount;
            List<QuestionAnswerModel> bestAnswers = new ArrayList<>();
            List<QuestionAnswerModel> regularAnswers = new ArrayList<>();
            List<QuestionAnswerModel> weakAnswers = new ArrayList<>();
            int totalCount = list.size();
            List<List<QuestionAnswerModel>> tempList = new ArrayList<>();
            List<QuestionAnswerModel> subList = new ArrayList<>();
            // Splits the list into runs of consecutive equal correct rates, so tied answers always
            // stay in the same class.
            double firstRightPro = list.get(0).getRightPro();
            QuestionAnswerModel tempAnswer;
            for (int i = 0; i < totalCount; i++) {
                tempAnswer = list.get(i);
                if (tempAnswer.getRightPro() == firstRightPro) {
                    subList.add(tempAnswer);
                } else {
                    tempList.add(subList);
                    subList = new ArrayList<>();
                    subList.add(tempAnswer);
                    firstRightPro = tempAnswer.getRightPro();
                }
                // The run still open at the end is added here, which also covers a one-element
                // list.
                if (i == totalCount - 1) {
                    tempList.add(subList);
                }
            }

            //优秀题目
            String[] arr = proportion.split(":");
            try {
                tempCount = Integer.parseInt(arr[0]);
            }catch (Exception e){
                logError(getClass(),"error_1",e);
                return;
            }
            // Converts tenths to a fraction, e.g. "3:4:3" gives 0.3, which is then multiplied by
            // the answer count to get a target size.
            Double rate = Double.parseDouble(tempCount + "") / 10;
            try {
                tempCount = Integer.parseInt(AppConfig.INTEGER_FORMAT.format(rate * totalCount));
            }catch (Exception e){
                logError(getClass(),"error_1",e);
                return;
            }
            bestCount = tempCount;
            //落后题目
            try {
                tempCount = Integer.parseInt(arr[2]);
            }catch (Exception e){
                logError(getClass(),"error_1",e);
                return;
            }
            rate = Double.parseDouble(tempCount + "") / 10;
            try {
                tempCount = Integer.parseInt(AppConfig.INTEGER_FORMAT.format(rate * totalCount));
            }catch (Exception e){
                logError(getClass(),"error_1",e);
                return;
            }
            // Each class gets a target of at least one answer, even for short lists.
            if (bestCount < 1) {
                bestCount = 1;
            }
            if (tempCount < 1) {
                tempCount = 1;
            }
            // Best takes whole runs from the front until it reaches its target, so ties can
            // overshoot. It stays empty if the first run's rate is 0. Example: runs of 2, 2, 4 and
            // 2 answers with targets of 3 give a best of 4.
            if (tempList.get(0).get(0).getRightPro() > 0) {
                for (int i = 0; i < tempList.size(); i++) {
                    bestAnswers.addAll(tempList.get(i));
                    if (bestAnswers.size() >= bestCount)
                        break;
                }
            }
            if (bestAnswers.size() < totalCount) {
                for (int i = tempList.size() - 1; i >= 0; i--) {
                    weakAnswers.addAll(tempList.get(i));
                    // Stopping when best plus weak covers the whole list keeps the two from
                    // sharing a run. In the same example, weak takes 2 and then 4, reaches all 10
                    // answers and stops, leaving ordinary empty.
                    if (bestAnswers.size() + weakAnswers.size() == list.size() || weakAnswers.size() >= tempCount) {
                        break;
                    }
                }
            }
            if (bestAnswers.size() + weakAnswers.size() < totalCount) {
                // Ordinary is the slice between the best front and the weak tail, which relies on
                // both being contiguous at the ends.
                regularAnswers.addAll(list.subList(bestAnswers.size(), list.size() - weakAnswers.size()));
            }
            // Empty classes are left out, so their keys are absent and produce no pie slice.
            if (bestAnswers.size() > 0)
                stateGroup.put(BEST_KEY, bestAnswers);
            if (regularAnswers.size() > 0)
                stateGroup.put(ORDINARY_KEY, regularAnswers);
            if (weakAnswers.size() > 0)
                stateGroup.put(WEAK_KEY, weakAnswers);
        }catch (Exception e){
            logError(getClass(),"error_1",e);
        }
    }
}
