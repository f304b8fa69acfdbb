/*
 * Builds a teacher's homework report screen. It requests classes, recent homework lists, homework
 * details and class student lists through HomeworkApi, and parses each JSON reply into entities.
 * Student and question results are bucketed first by show state and then, for graded items, into
 * best, ordinary and weak groups by right rate. Those groups fill two donut PieCharts with the
 * submit rate and the average right rate. All shared state lives on HomeworkStatsView: the detail
 * data, the current homework and class, and the two string-keyed answer maps that refreshReport
 * fills and that updateCharts, getAverageRightRate and openDetailPage read afterwards.
 */
package com.valteza.teacher.analysis.presenter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.PercentFormatter;
import com.valteza.teacher.R;
import com.valteza.teacher.callback.HomeworkStatsView;
import com.valteza.teacher.base.ActivityHelper;
import com.valteza.teacher.base.BaseFragmentActivity;
import com.valteza.teacher.base.ResultCallback;
import com.valteza.teacher.config.AppConfig;
import com.valteza.teacher.dao.TeachingDataDao;
import com.valteza.teacher.entity.ClassEntity;
import com.valteza.teacher.entity.HomeworkDetailData;
import com.valteza.teacher.entity.HomeworkEntity;
import com.valteza.teacher.entity.QuestionAnswerModel;
import com.valteza.teacher.entity.StudentAnswerModel;
import com.valteza.teacher.entity.StudentEntity;
import com.valteza.teacher.request.HomeworkApi;
import com.valteza.teacher.util.AnalyticsEvents;
import com.valteza.teacher.util.AppLogger;
import com.valteza.teacher.util.AppPreferences;
import com.valteza.teacher.util.DialogUtils;
import com.valteza.teacher.util.ScreenUtils;
import com.valteza.teacher.modules.check.activity.ShowUserAnswerActivity;
import com.valteza.teacher.utils.WheelView.Wheel3DView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends ActivityHelper, which supplies the network check, the response check, result parsing and
 * logError used throughout; every failure path below logs through logError with a distinct code
 * instead of throwing.
 */
public class HomeworkReportPresenter extends ActivityHelper {
    /**
     * Used for colour lookups, progress, toasts, opening ShowUserAnswerActivity and reading the
     * app's teacher and student data; the analytics methods near the end skip their event when it
     * is null.
     */
    private BaseFragmentActivity activity;

    /**
     * Owns the state the presenter reads and writes: detail data, current homework and class,
     * homework map, and the student and question answer maps keyed by strings such as is_best,
     * no_corr and not_submit.
     */
    private HomeworkStatsView view;
    /**
     * Only read by getSubjectName3 to look up a subject by id.
     */
    private TeachingDataDao model;
    /**
     * Every network request goes through this object, with the result delivered to the
     * ResultCallback passed by the caller together with a numeric request code.
     */
    private HomeworkApi request;

    /**
     * Each presenter creates its own dao and api objects; it needs a view whose getBaseActivity()
     * is already available, because the activity is read only once here.
     */
    public HomeworkReportPresenter(HomeworkStatsView view) {
        this.view = view;
        model = new TeachingDataDao();
        request = new HomeworkApi();
        // The activity is captured once here, and most methods use this reference. Some methods
        // call view.getBaseActivity() each time instead.
        this.activity = view.getBaseActivity();
    }

    /**
     * 根据传进来的数据填充图表
     *
     * @param leftPieChart 饼状图
     * @param pieChartData 比例，小于0时隐藏图表
     */
    private void setupPieChart(PieChart leftPieChart, float pieChartData, OnChartValueSelectedListener listener) {
        // A negative rate hides the chart and returns before any data is set, so old data stays
        // attached but invisible; updateCharts passes -1 for exactly this. Zero is not hidden and
        // is drawn by fillPieChart as a full grey ring.
        if (pieChartData < 0) {
            leftPieChart.setVisibility(View.INVISIBLE);
            return;
        } else {
            leftPieChart.setVisibility(View.VISIBLE);
        }
        // With percent values on, MPAndroidChart shows each slice as a share of the total; because
        // the two slices always sum to 1, the share equals the rate itself.
        leftPieChart.setUsePercentValues(true);
        leftPieChart.setDescription("");
        //设置中间空心
        leftPieChart.setDrawHoleEnabled(true);
        //设置空心透明
        leftPieChart.setHoleColorTransparent(true);
        // The semi-transparent circle reaches 60% of the radius and the hole 50%, so the slices
        // appear as a ring with a thin white band inside.
        leftPieChart.setTransparentCircleRadius(60f);//半透明圈
        leftPieChart.setTransparentCircleColor(Color.WHITE);
        leftPieChart.setHoleRadius(50f);
        leftPieChart.setRotationAngle(90);
        // enable rotation of the chart by touch
        leftPieChart.setRotationEnabled(true);
        // 设置选中监听
        if (listener != null) {
            leftPieChart.setOnChartValueSelectedListener(listener);
        }
        // Data must be attached before animateY, since the animation replays the slices that are
        // already set.
        fillPieChart(leftPieChart, pieChartData);
        // 执行动画，经历的时间、图表的动画
        leftPieChart.animateY(1500, Easing.EasingOption.EaseInOutQuad);
        // The legend is styled after the data is set; every x label is an empty string, so legend
        // entries carry no text.
        Legend l = leftPieChart.getLegend();
        l.setPosition(Legend.LegendPosition.RIGHT_OF_CHART);
        l.setXEntrySpace(7f);
        l.setYEntrySpace(7f);
    }
    /**************
     * 以下是答案、图表相关算法
     ****************/

    /**
     * 按分数对试题排序，分数相同时按题号排序
     */
    private void sortQuestionsByScore(List<QuestionAnswerModel> weakQuestionAnswers) {
        QuestionAnswerModel value;
        // Null or empty input is left untouched.
        if (weakQuestionAnswers != null && weakQuestionAnswers.size() > 0) {
            for (int i = 0; i < weakQuestionAnswers.size(); i++) {
                // j stops one short of the last position, so the last element moves only when it
                // is the i side of a swap.
                for (int j = 0; j < weakQuestionAnswers.size() - 1; j++) {
                    //如果分数相同，按照问题序号顺序排列
                    if (weakQuestionAnswers.get(i).getCountScore() == weakQuestionAnswers.get(j).getCountScore()) {
                        if (weakQuestionAnswers.get(i).getQuestionsEntity().getMyIndex() < weakQuestionAnswers.get(j).getQuestionsEntity().getMyIndex()) {
                            value = weakQuestionAnswers.get(i);
                            weakQuestionAnswers.set(i, weakQuestionAnswers.get(j));
                            weakQuestionAnswers.set(j, value);
                        }
                    } else if ((weakQuestionAnswers.get(i).getCountScore() > weakQuestionAnswers.get(j).getCountScore())) {
                        value = weakQuestionAnswers.get(i);
                        weakQuestionAnswers.set(i, weakQuestionAnswers.get(j));
                        weakQuestionAnswers.set(j, value);
                    }
                }
            }
        }
    }

    /**
     * 未提交+未做人数
     */
    private int countNotSubmitted() {
        // Counts students in the two not-handed-in buckets of the student answer map;
        // splitStudentResults fills no_submit from show state 0 and not_submit from show state 4.
        // A missing key adds nothing, so the result is 0 before refreshReport has run.
        int count = 0;
        if (view.getStudentAnswerMap().containsKey("not_submit")) {
            count = view.getStudentAnswerMap().get("not_submit").size();
        }
        if (view.getStudentAnswerMap().containsKey("no_submit")) {
            count += view.getStudentAnswerMap().get("no_submit").size();
        }
        return count;
    }

    /**
     * 根据优秀，一般，拙劣的比例分为三组分别排序----试题详情
     */
    private void classifyQuestions(List<QuestionAnswerModel> questionItems, String weight, Map<String, List<QuestionAnswerModel>> questionAnswerMap) {
        // Splits the graded questions into best, ordinary and weak groups by right rate and stores
        // only the non-empty groups in the map. The whole body is guarded, so a malformed weight
        // string or any other failure is logged and no group is put; the caller has already
        // cleared the map, so the groups are then simply absent.
        try {
            if (questionItems != null && questionItems.size() > 0) {
                List<QuestionAnswerModel> bestQuestionAnswers = new ArrayList<>();
                List<QuestionAnswerModel> mediumQuestionAnswers = new ArrayList<>();
                List<QuestionAnswerModel> weakQuestionAnswers = new ArrayList<>();
                //按正确率分割后的数据
                List<List<QuestionAnswerModel>> listItems = new ArrayList<>();
                List<QuestionAnswerModel> tempItems = new ArrayList<>();
                int questionCount = questionItems.size();
                // Groups the input into runs of consecutive items with the same right rate; equal
                // rates that are not next to each other land in separate runs. Example: rates
                // [0.9, 0.9, 0.7, 0.5] give runs [[0.9, 0.9], [0.7], [0.5]].
                double minRightRate = questionItems.get(0).getRightPro();
                for (int i = 0; i < questionCount; i++) {
                    QuestionAnswerModel answers = questionItems.get(i);
                    //分割原始数据
                    if (answers.getRightPro() == minRightRate) {
                        tempItems.add(answers);
                    } else {
                        listItems.add(tempItems);
                        tempItems = new ArrayList<>();
                        tempItems.add(answers);
                        minRightRate = answers.getRightPro();
                    }
                    // The last run is only appended when the loop reaches the final item, because
                    // a run is otherwise closed only when the rate changes.
                    if (i == questionCount - 1) {
                        listItems.add(tempItems);
                    }
                }
                int bestCount;
                int weakCount;
                // The first and third colon-separated fields are read as tenths of the question
                // count. Example: weight "3:4:3" with 10 questions gives products of 3.0 for both,
                // formatted with AppConfig.INTEGER_FORMAT and parsed back to int.
                String[] weightArr = weight.split(":");
                double bestTemp = Integer.parseInt(weightArr[0]);
                bestTemp = bestTemp / 10.0;
                double badTemp = Integer.parseInt(weightArr[2]);
                badTemp = badTemp / 10.0;
                bestCount = Integer.parseInt(AppConfig.INTEGER_FORMAT.format(questionCount * bestTemp));
                weakCount = Integer.parseInt(AppConfig.INTEGER_FORMAT.format(questionCount * badTemp));
                // Both targets are raised to at least 1, so even a single question or a zero
                // weight yields a best and a weak candidate.
                if (bestCount < 1) {
                    bestCount = 1;
                }
                if (weakCount < 1) {
                    weakCount = 1;
                }
                //最优
                if (listItems.get(0).get(0).getRightPro() > 0) {
                    for (int i = 0; i < listItems.size(); i++) {
                        if (listItems.get(i).get(0).getRightPro() > 0) {
                            bestQuestionAnswers.addAll(listItems.get(i));
                            if (bestQuestionAnswers.size() >= bestCount) {
                                break;
                            }
                        }
                    }
                }
                //拙劣
                if (bestQuestionAnswers.size() < questionCount) {
                    for (int i = listItems.size() - 1; i >= 0; i--) {
                        weakQuestionAnswers.addAll(listItems.get(i));
                        if ((bestQuestionAnswers.size() + weakQuestionAnswers.size()) == questionItems.size()) {
                            break;
                        } else {
                            if (weakQuestionAnswers.size() >= weakCount) {
                                break;
                            }
                        }
                    }
                    // The weak group is reordered by score for display, while best and ordinary
                    // keep the input order.
                    if (weakQuestionAnswers.size() > 0) {
                        sortQuestionsByScore(weakQuestionAnswers);
                    }
                }
                //马马虎虎
                if (bestQuestionAnswers.size() + weakQuestionAnswers.size() < questionCount) {
                    mediumQuestionAnswers.addAll(questionItems.subList(bestQuestionAnswers.size(), questionItems.size() - weakQuestionAnswers.size()));
                }
                // Only non-empty groups are stored, so readers must treat a missing key as an
                // empty group, as hasCorrectedAnswers and getAverageRightRate do.
                if (bestQuestionAnswers.size() > 0) {
                    questionAnswerMap.put("is_best", bestQuestionAnswers);
                }
                if (mediumQuestionAnswers.size() > 0) {
                    questionAnswerMap.put("is_ordinary", mediumQuestionAnswers);
                }
                if (weakQuestionAnswers.size() > 0) {
                    questionAnswerMap.put("is_weak", weakQuestionAnswers);
                }
            }
        } catch (Exception e) {
            logError(getClass(), "error_10", e);
        }
    }

    /**
     * 根据优秀，一般，拙劣的比例分为三组分别排序
     */
    private void classifyStudents(List<StudentAnswerModel> studentItems, String weight, Map<String, List<StudentAnswerModel>> studentAnswerMap) {
        // Same run-based split as classifyQuestions, applied to graded student answers and writing
        // into the student answer map.
        try {
            if (studentItems != null && studentItems.size() > 0) {
                // The map is cleared here, which is why splitStudentResults calls this before
                // adding its other state keys; calling it afterwards would wipe them.
                studentAnswerMap.clear();
                List<StudentAnswerModel> bestStudentAnswers = new ArrayList<>();
                List<StudentAnswerModel> mediumStudentAnswers = new ArrayList<>();
                List<StudentAnswerModel> badStudentAnswers = new ArrayList<>();
                //按正确率分割后的数据
                List<List<StudentAnswerModel>> listItems;
                listItems = new ArrayList<>();
                List<StudentAnswerModel> tempItems = new ArrayList<>();
                int studentCount = studentItems.size();
                double minRightRate = studentItems.get(0).getRightPro();
                for (int i = 0; i < studentCount; i++) {
                    StudentAnswerModel answers = studentItems.get(i);
                    //分割原始数据
                    if (answers.getRightPro() == minRightRate) {
                        tempItems.add(answers);
                    } else {
                        listItems.add(tempItems);
                        tempItems = new ArrayList<>();
                        tempItems.add(answers);
                        minRightRate = answers.getRightPro();
                    }
                    if (i == studentCount - 1) {
                        listItems.add(tempItems);
                    }
                }
                int exCount;
                int badCount;
                String[] weightArr = weight.split(":");
                double exTemp = Integer.parseInt(weightArr[0]);
                exTemp = exTemp / 10.0;
                double badTemp = Integer.parseInt(weightArr[2]);
                badTemp = badTemp / 10.0;
                // For 40 students and weight "2:6:2" both products are 8.0, giving targets of 8
                // best and 8 weak before whole runs are added.
                exCount = Integer.parseInt(AppConfig.INTEGER_FORMAT.format(studentCount * exTemp));
                badCount = Integer.parseInt(AppConfig.INTEGER_FORMAT.format(studentCount * badTemp));
                if (exCount < 1) {
                    exCount = 1;
                }
                if (badCount < 1) {
                    badCount = 1;
                }
                //最优
                if (listItems.get(0).get(0).getRightPro() > 0) {
                    for (int i = 0; i < listItems.size(); i++) {
                        if (listItems.get(i).get(0).getRightPro() > 0) {
                            bestStudentAnswers.addAll(listItems.get(i));
                            if (bestStudentAnswers.size() >= exCount) {
                                break;
                            }
                        }
                    }
                }
                //拙劣
                if (bestStudentAnswers.size() < studentCount) {
                    for (int i = listItems.size() - 1; i >= 0; i--) {
                        badStudentAnswers.addAll(listItems.get(i));
                        if ((bestStudentAnswers.size() + badStudentAnswers.size()) == studentItems.size()) {
                            break;
                        } else {
                            if (badStudentAnswers.size() >= badCount) {
                                break;
                            }
                        }
                    }
                    // Collections.sort uses StudentAnswerModel's natural ordering, unlike the
                    // question path, which uses sortQuestionsByScore.
                    if (badStudentAnswers.size() > 0) {
                        //根据分数来排序
                        Collections.sort(badStudentAnswers);
                    }
                }
                //马马虎虎
                if (bestStudentAnswers.size() + badStudentAnswers.size() < studentCount) {
                    mediumStudentAnswers.addAll(studentItems.subList(bestStudentAnswers.size(), studentItems.size() - badStudentAnswers.size()));
                }
                if (bestStudentAnswers.size() > 0) {
                    studentAnswerMap.put("is_best", bestStudentAnswers);
                }
                if (mediumStudentAnswers.size() > 0) {
                    studentAnswerMap.put("is_ordinary", mediumStudentAnswers);
                }
                if (badStudentAnswers.size() > 0) {
                    studentAnswerMap.put("is_weak", badStudentAnswers);
                }
            }
        } catch (Exception e) {
            logError(getClass(), "error_8", e);
        }
    }

    /**
     * 是否有已分组的学生答案（拙劣组需已有批改）
     */
    private boolean hasCorrectedAnswers() {
        // Returns true when any best or ordinary student exists; the weak group alone counts only
        // when the detail data reports that corrections exist. fillPieChart uses a false result to
        // show "-%" on the view's main chart.
        List<StudentAnswerModel> bestStudentAnswers = view.getStudentAnswerMap().get("is_best");
        List<StudentAnswerModel> mediumStudentAnswers = view.getStudentAnswerMap().get("is_ordinary");
        List<StudentAnswerModel> badStudentAnswers = view.getStudentAnswerMap().get("is_weak");
        if (bestStudentAnswers != null && bestStudentAnswers.size() > 0) {
            return true;
        }
        if (mediumStudentAnswers != null && mediumStudentAnswers.size() > 0) {
            return true;
        }
        return (badStudentAnswers != null && badStudentAnswers.size() > 0 && view.getDetailData().isHaveCorrected());
    }

    /**
     * 填充分析饼状图
     *
     * @param leftPieChart 饼状图
     * @param pieChartData 比例
     */
    private void fillPieChart(PieChart leftPieChart, float pieChartData) {
        //饼状图数据填充
        ArrayList<Entry> yVals1 = new ArrayList<Entry>();
        // A positive rate gives two slices, the rate and its remainder, for example 0.7 and 0.3;
        // zero or below gives one full slice in the grey colour.
        ArrayList<String> xVals = new ArrayList<String>();
        ArrayList<Integer> colors = new ArrayList<>();
        if (pieChartData > 0) {
            yVals1.add(new Entry(pieChartData, 0));
            yVals1.add(new Entry((1 - pieChartData), 1));
            xVals.add("");
            xVals.add("");
            // The first slice's colour is chosen by threshold: 0.8 and above uses color_86c166,
            // 0.6 and below uses color_ab3b3a, and anything between, such as 0.7, uses
            // color_ddd23b.
            if (pieChartData >= .8f) {
                colors.add(ContextCompat.getColor(activity, R.color.color_86c166));
            } else if (pieChartData <= .6f) {
                colors.add(ContextCompat.getColor(activity, R.color.color_ab3b3a));
            } else {
                colors.add(ContextCompat.getColor(activity, R.color.color_ddd23b));
            }
            colors.add(ContextCompat.getColor(activity, R.color.color_cccccc));
        } else {
            yVals1.add(new Entry(1, 0));
            xVals.add("");
            colors.add(ContextCompat.getColor(activity, R.color.color_cccccc));
        }
        //y轴
        PieDataSet dataSet = new PieDataSet(yVals1, "");
        // Zero slice spacing and zero selection shift keep the ring solid and stop a tapped slice
        // from sliding outward.
        dataSet.setSliceSpace(0f);
        dataSet.setSelectionShift(0f);
        dataSet.setColors(colors);
        PieData data = new PieData(xVals, dataSet);
        data.setValueFormatter(new PercentFormatter());
        // A value text size of 0 hides the per-slice percentages, so the centre text is the only
        // number shown.
        data.setValueTextSize(0f);
        data.setValueTextColor(ContextCompat.getColor(activity, R.color.color_fcfcfc));
        leftPieChart.setDrawSliceText(false);
        leftPieChart.setData(data);
        leftPieChart.setRotationEnabled(true);
        leftPieChart.setDrawCenterText(true);//设置中间是否显示文字
        //中间显示的正确率操作  设置中间文字
        if (!hasCorrectedAnswers() && leftPieChart == view.getPieChart()) {
            leftPieChart.setCenterText("-%");
            leftPieChart.setCenterTextColor(ContextCompat.getColor(activity, R.color.color_cccccc));
        } else {
            // The centre shows the rate times 100 formatted through AppConfig.INTEGER_FORMAT, for
            // example 0.875 becomes 87.5 before formatting; its colour follows the first slice, or
            // color_ab3b3a when the rate is zero or below.
            leftPieChart.setCenterText(AppConfig.INTEGER_FORMAT.format(pieChartData * 100) + "%");
            if (pieChartData <= 0) {
                leftPieChart.setCenterTextColor(ContextCompat.getColor(activity, R.color.color_ab3b3a));
            } else {
                leftPieChart.setCenterTextColor(colors.get(0));
            }
        }
        leftPieChart.setHoleColor(ContextCompat.getColor(activity, R.color.color_ffffff));
        leftPieChart.setCenterTextSize(22);
        // Passing null clears any highlighted slice left from earlier data.
        leftPieChart.highlightValues(null);
        leftPieChart.setBackgroundColor(ContextCompat.getColor(activity, R.color.color_ffffff));
        // invalidate forces a redraw so the new data and centre text appear at once.
        leftPieChart.invalidate();
    }

    /**
     * 刷新分析报表ui
     */
    public void refreshReport() {
        // With no detail data or no student answer metadata, both answer maps are emptied so the
        // charts and lists fall back to empty values.
        if (view.getDetailData() == null || view.getDetailData().getStudentAnswerMetaList().size() <= 0) {
            view.getStudentAnswerMap().clear();
            view.getQuestionAnswerMap().clear();
        } else {
            HomeworkEntity entity = view.getCurrentHomework();
            // With detail data but no current homework, the maps keep their previous contents.
            if (entity != null) {
                //作业结束时间
                view.getDetailData().setEndTime(entity.getEndTime());
                //学生答案分组
                view.getDetailData().handleStudentList();
                splitStudentResults(groupStudentsByShowState(view.getDetailData().getStudentItems()), view.getDetailData().getWeight(), view.getStudentAnswerMap());
                //试题分组
                view.getDetailData().handleQuestionList();
                splitQuestionResults(groupQuestionsByShowState(view.getDetailData().getQuestionItems()), view.getDetailData().getWeight(), view.getQuestionAnswerMap());
            }
        }
        // showEmpty is posted to the UI thread, so refreshReport can be called from a network
        // callback thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                view.showEmpty();
            }
        });
    }

    /**
     * 设置试题难度提示
     *
     * @param difficulty 试题难度等级
     * @param imageView  试题难度控件
     */
    public void showDifficulty(int difficulty, ImageView imageView, View difficultLayout) {
        // Only levels 1 to 4 set an image; any other level still makes the views visible but keeps
        // whatever image they already had.
        if (imageView != null) {
            difficultLayout.setVisibility(View.VISIBLE);
            imageView.setVisibility(View.VISIBLE);
            switch (difficulty) {
                case 1:
                    imageView.setImageResource(R.drawable.difficulty_one);
                    break;
                case 2:
                    imageView.setImageResource(R.drawable.difficulty_two);
                    break;
                case 3:
                    imageView.setImageResource(R.drawable.difficulty_three);
                    break;
                case 4:
                    imageView.setImageResource(R.drawable.difficulty_four);
                    break;
            }
        }
    }

    /***************
     * 以下是一些常用转场方法
     **********************/

    /**
     * 设置班级列表项目
     *
     * @param classWheel 班级滚轮
     * @param classList  从服务器获取到的班级数据
     * @param classIndex 当前显示的班级序号
     */
    public void setClassWheel(Wheel3DView classWheel, List<ClassEntity> classList, int classIndex) {
        // The wheel shows as many rows as there are classes, each labelled by the entity's
        // toString; classIndex should be a valid position in classList.
        classWheel.setVisibleItems(classList.size());
        CharSequence[] data = new CharSequence[classList.size()];
        for (int i = 0; i < classList.size(); i++) {
            data[i] = classList.get(i).toString();
        }
        classWheel.setEntries(data);
        classWheel.setCurrentIndex(classIndex);
    }

    /**
     * 设置作业列表项目
     */
    public void setHomeworkWheel(Wheel3DView homeworkWheel, List<HomeworkEntity> homeworkList, int homeworkIndex) {
        // Mirrors setClassWheel for homework entries, labelled by HomeworkEntity.toString.
        homeworkWheel.setVisibleItems(homeworkList.size());
        CharSequence[] data2 = new CharSequence[homeworkList.size()];
        for (int i = 0; i < homeworkList.size(); i++) {
            data2[i] = homeworkList.get(i).toString();
        }
        homeworkWheel.setEntries(data2);
        homeworkWheel.setCurrentIndex(homeworkIndex);
    }

    /**
     * 显示切换背景
     */
    public void setShowModeBackground(ImageView iconRight, ImageView iconRight2) {
        if (iconRight != null && iconRight2 != null) {
            // Both icons get the same drawable, chosen from the stored show mode: 0 gives one
            // image and any other value the alternative.
            if (AppPreferences.getInstance().getCheckHomeworkShowMode() == 0) {
                iconRight.setImageResource(R.drawable.show_mode_bg);
                iconRight2.setImageResource(R.drawable.show_mode_bg);
            } else {
                iconRight.setImageResource(R.drawable.show_mode_2_bg);
                iconRight2.setImageResource(R.drawable.show_mode_2_bg);
            }
        }
    }

    /**
     * 空界面显示方法
     *
     * @param type 0 无网络 4 无作业
     */
    public void showEmptyView(int type) {
        // The title view is made visible for every type, but only 0 and 4 change the subtitle and
        // image; other types leave the previous text and image.
        view.getTitleView().setVisibility(View.VISIBLE);
        switch (type) {
            case 0:
                view.getSubtitleView().setText("暂无网络");
                view.getImageView().setImageResource(R.drawable.no_network_ico);
                break;
            case 4:
                view.getSubtitleView().setText("暂无作业");
                view.getImageView().setImageResource(R.drawable.homework_empty_ico);
                break;
        }
    }
    /**************************
     * 以下是作业统计部分
     ******************************/

    /**
     * 更新图表中心数据
     *
     * @param leftPieChart     左边饼状图
     * @param rightPieChart    右边饼状图
     * @param correctionStatus 未提交人数
     * @param imageCorrection  待批改图标
     * @param labelCorrection  提示文字
     * @param isClearData      是否清空数据
     */
    public void updateCharts(PieChart leftPieChart, PieChart rightPieChart, TextView correctionStatus, ImageView imageCorrection, TextView labelCorrection, boolean isClearData) {
        // Clearing hides both charts and blanks the labels; the not-submitted text keeps its
        // visibility but is emptied.
        if (isClearData) {
            setupPieChart(leftPieChart, -1, null);
            setupPieChart(rightPieChart, -1, null);
            imageCorrection.setVisibility(View.INVISIBLE);
            correctionStatus.setText("");
            labelCorrection.setText("");
        } else {
            // The left chart shows getSubmitRate and the right chart getAverageRightRate; both
            // return 0 on failure, which fillPieChart draws as a full grey ring.
            setupPieChart(leftPieChart, getSubmitRate(), null);
            setupPieChart(rightPieChart, getAverageRightRate(), null);
            // countNotSubmitted is evaluated twice, once for the test and once for the text, both
            // against the same student answer map.
            if (countNotSubmitted() > 0) {
                correctionStatus.setVisibility(View.VISIBLE);
                correctionStatus.setText("未提交" + countNotSubmitted() + "人");
            } else {
                correctionStatus.setVisibility(View.INVISIBLE);
            }
            if (view.getDetailData() != null) {
                int noCorrectCount = view.getDetailData().getNoCorrStudents().size();
                // Pending corrections take priority over the submitted count. Otherwise the
                // submitted figure is total minus not handed in: 40 students with 5 not handed in
                // shows "已提交35人".
                if (noCorrectCount > 0) {
                    imageCorrection.setVisibility(View.VISIBLE);
                    labelCorrection.setText("待批改" + noCorrectCount + "人");
                    labelCorrection.setTextColor(ContextCompat.getColor(activity, R.color.color_ab3b3a));
                } else {
                    int studentCount = view.getDetailData().getStudentCount();
                    studentCount -= countNotSubmitted();
                    imageCorrection.setVisibility(View.GONE);
                    labelCorrection.setText("已提交" + studentCount + "人");
                    labelCorrection.setTextColor(ContextCompat.getColor(activity, R.color.color_999999));
                }
            }
        }
    }

    /********************
     * 获取一些常用数值
     *****************************/

    /**
     * 获取提交率
     */
    public float getSubmitRate() {
        // Rate of students who handed in. Example: 40 students and 5 in no_submit or not_submit
        // give 35 / 40 = 0.875. Zero students, or missing detail data (whose NullPointerException
        // is caught and logged), give 0.
        float rate = 0;
        try {
            //学生总人数
            int studentCount = view.getDetailData().getStudentCount();
            if (studentCount > 0) {
                rate = (studentCount - countNotSubmitted()) / (float) studentCount;
            }
        } catch (Exception e) {
            logError(getClass(), "error_11", e);
        }
        return rate;
    }

    /**
     * 打开未批改答案页面
     */
    public void openNoCheckAnswers() {
        // Opens ShowUserAnswerActivity with Type 5 and the detail data's list of unchecked user
        // questions, which must be Serializable for the cast to succeed.
        Bundle bundle = new Bundle();
        bundle.putInt("ClassID", view.getDetailData().getClassID());
        bundle.putInt("HomeworkID", view.getDetailData().getHomeworkID());
        bundle.putSerializable("StudentAllAnswerDetails", (Serializable) view.getDetailData().getNoCheckUserQuestion());
        bundle.putInt("Type", 5);
        activity.openActivityWithBundle(ShowUserAnswerActivity.class, bundle);
    }

    /**
     * 请求作业简评
     */
    public void requestBriefing(ResultCallback onCallBackListener) {
        // Sends grade, homework, school, subject and teacher ids of the current homework through
        // HomeworkApi.deleteTeacherHomework with request code 1091; the reply arrives in
        // onCallBackListener. Nothing is sent when the network check fails.
        try {
            if (checkNetworkFragment(activity)) {
                JSONObject jsonObject = new JSONObject();
                HomeworkEntity compositeSingle = view.getCurrentHomework();
                if (compositeSingle != null) {
                    // The current homework's class entity must be set, as parseHomeworkList does;
                    // otherwise the failure is caught and logged as error_16.
                    jsonObject.put("gradeID", compositeSingle.getClassEntity().getGradeID());
                    jsonObject.put("homeworkID", compositeSingle.getHomeworkID());
                    jsonObject.put("schoolID", compositeSingle.getClassEntity().getSchoolID());
                    jsonObject.put("subjectID", compositeSingle.getClassEntity().getSubjectID());
                    jsonObject.put("teacherID", activity.app.getTeacherUser().getTeacherID());
                    request.deleteTeacherHomework(jsonObject, onCallBackListener, 1091);
                } else {
                    activity.showToast("数据有误");
                }
            }
        } catch (Exception e) {
            logError(getClass(), "error_16", e);
        }
    }

    /**
     * 显示提示框
     *
     * @param checkEmail      提示类型 0 确认删除 1 邮箱未设置 2 无法删除
     * @param activity        Activity
     * @param alertCallBackID 自定义提示框回调
     */
    public void showDeleteDialog(int checkEmail, BaseFragmentActivity activity, DialogUtils.ConfirmCallback alertCallBackID) {
        // The activity parameter shadows the field, so the dialog belongs to the caller's
        // activity. Types other than 0, 1 and 2 show the dialog with empty content.
        String title = "提示";
        String content = "";
        switch (checkEmail) {
            case 0:
                content = "确定要删除这次作业吗?";
                break;
            case 1:
                content = "邮箱未设置,请在个人信息中完善.";
                break;
            case 2:
                content = "本次作业已有学生提交,暂无法删除,请谅解";
                break;
        }
        DialogUtils.showCommonAlert(activity, title, content, "确定", "取消", "", true, alertCallBackID);
    }

    /**
     * 请求班级学生列表
     */
    public void requestStudentList(BaseFragmentActivity baseActivity, int classID, ResultCallback resultCallback) {
        // Request code 1016 matches the one parseStudentList checks the reply with.
        try {
            if (checkNetworkFragment(baseActivity)) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("classID", classID);
                request.getClassStudents(jsonObject, resultCallback, 1016);
            }
        } catch (Exception e) {
            logError(getClass(), "error_13", e);
        }
    }

    /**
     * 获取作业正确率
     *
     * @return 作业正确率
     */
    public float getAverageRightRate() {
        // Plain mean of right rates over every student in the best, ordinary and weak groups, so
        // students in no_corr, no_submit, is_timeout or not_submit are excluded. Example: rates
        // 1.0, 0.5 and 0.6 give 2.1 / 3 = 0.7.
        float rate = 0;
        try {
            int count = 0;
            double rightRate = 0;
            List<StudentAnswerModel> bestStudentAnswers = view.getStudentAnswerMap().get("is_best");
            List<StudentAnswerModel> mediumStudentAnswers = view.getStudentAnswerMap().get("is_ordinary");
            List<StudentAnswerModel> badStudentAnswers = view.getStudentAnswerMap().get("is_weak");
            if (bestStudentAnswers != null && bestStudentAnswers.size() > 0) {
                count += bestStudentAnswers.size();
                for (StudentAnswerModel studentAnswer : bestStudentAnswers) {
                    rightRate += studentAnswer.getRightPro();
                }
            }
            if (mediumStudentAnswers != null && mediumStudentAnswers.size() > 0) {
                count += mediumStudentAnswers.size();
                for (StudentAnswerModel studentAnswer : mediumStudentAnswers) {
                    rightRate += studentAnswer.getRightPro();
                }
            }
            if (badStudentAnswers != null && badStudentAnswers.size() > 0) {
                count += badStudentAnswers.size();
                for (StudentAnswerModel studentAnswer : badStudentAnswers) {
                    rightRate += studentAnswer.getRightPro();
                }
            }
            // With no graded students the method returns 0 instead of dividing by zero.
            if (count == 0) {
                return rate;
            }
            rate = (float) (rightRate / count);
        } catch (Exception e) {
            logError(getClass(), "error_12", e);
        }
        return rate;
    }

    /**
     * 创建提示框
     *
     * @param onDismissListener 弹窗dismiss事件
     * @param clickListener     根据id区分各个按钮事件
     * @return 返回 PopupWindow 数组 [0] 背景 [1] 弹出框
     */
    public PopupWindow[] createPopupWindows(Context context, PopupWindow.OnDismissListener onDismissListener, View.OnClickListener clickListener) {
        // Builds, but does not show, a full-screen translucent backdrop in slot 0 and a menu
        // window in slot 1; the caller shows and dismisses them.
        PopupWindow window[] = new PopupWindow[2];
        View popupView;
        PopupWindow bgPopupWindow;
        PopupWindow popupWindow;
        //背景
        popupView = View.inflate(context, R.layout.translucent_background, null);
        bgPopupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        //弹窗
        popupView = View.inflate(context, R.layout.homework_more_layout, null);
        TextView textSend = (TextView) popupView.findViewById(R.id.export_briefing);
        TextView textDelete = (TextView) popupView.findViewById(R.id.del_homework_btn);
        // The export and delete entries share one click listener, which tells them apart by view
        // id.
        textSend.setOnClickListener(clickListener);
        textDelete.setOnClickListener(clickListener);
        popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The menu is 28% of the screen width, truncated to int: a 1080-pixel-wide screen gives
        // 302.
        popupWindow.setWidth((int) (ScreenUtils.getScreenWidth(context) * 0.28));
        // A background drawable is set so the window reacts to outside touches and can be
        // dismissed by them, which needs one on some platform versions.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setOnDismissListener(onDismissListener);
        window[0] = bgPopupWindow;
        window[1] = popupWindow;
        return window;
    }
    /****************
     * 以下是网络请求部分
     *********************/

    /**
     * 获取作业详情
     */
    public void deleteHomework(ResultCallback resultCallback) {
        // Requests the current homework's detail through getRecentHomeworkDetail with request code
        // 1015, only while the view reports it is not loaded; offline it shows the no-network
        // empty view.
        try {
            if (checkNetworkFragment(activity)) {
                if (!view.isLoaded()) {
                    //正在刷新
                    view.setRefreshing(true);
                    // The homework is read before view.refreshData() runs, so the request targets
                    // the homework selected when the call began.
                    HomeworkEntity compositeSingle = view.getCurrentHomework();
                    view.refreshData();
                    if (null != compositeSingle) {
                        activity.showProgress();
                        int homeworkID = compositeSingle.getHomeworkID();
                        int classID = compositeSingle.getClassEntity().getClassID();
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("classID", classID);
                        jsonObject.put("homeworkID", homeworkID);
                        request.getRecentHomeworkDetail(jsonObject, resultCallback, 1015);
                    } else {
                        // With no current homework there is nothing to fetch, so the chart is
                        // refreshed from the state the view already holds.
                        view.refreshChart();
                    }
                }
            } else {
                showEmptyView(0);
            }
        } catch (Exception e) {
            logError(getClass(), "error_5", e);
        }
    }

    /**
     * 查找作业的序号
     */
    public int findHomeworkIndex(int id, int sHid) {
        // id must be a key of the homework map. The first homework with a matching id sets the
        // app's change-homework flag and returns its position; with no match the result is 0 and
        // the flag is not set, so index 0 alone cannot tell a match from a miss.
        for (int i = 0; i < view.getHomeworkMap().get(id).size(); i++) {
            if (view.getHomeworkMap().get(id).get(i).getHomeworkID() == sHid) {
                view.getBaseActivity().app.setChangeHomework(true);
                return i;
            }
        }
        return 0;
    }

    /**
     * 请求作业列表
     */
    public void requestLatestHomework(BaseFragmentActivity baseActivity, int count, ResultCallback resultCallback) {
        try {
            // count limits how many recent homeworks are requested under code 1014, the code
            // parseHomeworkList checks against. Offline, the no-network empty view is shown and
            // the view's time span is set to 500 ms.
            if (checkNetworkFragment(baseActivity)) {
                baseActivity.showProgress();
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("count", count);
                request.getRecentHomeworks(jsonObject, resultCallback, 1014);
            } else {
                showEmptyView(0);
                view.setTimeSpan(500L);
            }
        } catch (Exception e) {
            logError(getClass(), "error_1", e);
        }

    }

    /**
     * 请求班级列表
     */
    public void requestClassList(BaseFragmentActivity baseActivity, ResultCallback resultCallback) {
        try {
            if (checkNetworkFragment(baseActivity)) {
                // The class list request carries an empty JSON body and code 1012, which
                // parseClassList checks.
                request.getTeacherClasses(new JSONObject(), resultCallback, 1012);
            } else {
                view.setTimeSpan(500L);
                showEmptyView(0);
            }
        } catch (Exception e) {
            logError(getClass(), "error_2", e);
        }

    }

    /***************
     * 以下是数据解析部分
     *********************/

    /**
     * 对试题详情数据分组
     *
     * @param data 试题详情数据
     * @return Map<状态标记, 分组后的试题列表>
     */
    public Map<Integer, List<QuestionAnswerModel>> groupQuestionsByShowState(List<QuestionAnswerModel> data) {
        // Buckets questions by show state, keeping input order inside each bucket; null or empty
        // input gives an empty map. splitQuestionResults reads states 0 to 3 and ignores any other
        // bucket.
        Map<Integer, List<QuestionAnswerModel>> result = new HashMap<>();
        if (data != null && data.size() > 0) {
            for (QuestionAnswerModel questionAnswerModel : data) {
                int showState = questionAnswerModel.getShowState();
                if (result.containsKey(showState)) {
                    result.get(showState).add(questionAnswerModel);
                } else {
                    List<QuestionAnswerModel> temp = new ArrayList<>();
                    temp.add(questionAnswerModel);
                    result.put(showState, temp);
                }
            }
        }
        return result;
    }

    /**
     * 对学生答案数据分组
     *
     * @param data 学生答案列表
     * @return Map<状态标记, 分组后的学生答案列表>
     */
    public Map<Integer, List<StudentAnswerModel>> groupStudentsByShowState(List<StudentAnswerModel> data) {
        // Same bucketing for student answers; splitStudentResults reads states 0 to 4.
        Map<Integer, List<StudentAnswerModel>> result = new HashMap<>();
        if (data != null && data.size() > 0) {
            for (StudentAnswerModel studentAnswerModel : data) {
                int showState = studentAnswerModel.getShowState();
                if (result.containsKey(showState)) {
                    result.get(showState).add(studentAnswerModel);
                } else {
                    List<StudentAnswerModel> temp = new ArrayList<>();
                    temp.add(studentAnswerModel);
                    result.put(showState, temp);
                }
            }
        }
        return result;
    }

    /**
     * 根据id获取科目名称
     */
    public String getSubjectName3(int subjectID) {
        // Looks the subject up in TeachingDataDao and returns its name.
        return model.getSubject(subjectID).getSubjectName();
    }

    /**
     * 解析学生信息列表
     *
     * @param response        返回结果
     * @param baseFragmentAct Activity
     * @return 学生信息表(Key=studentID, Value=学生信息)
     */
    public Map<Integer, StudentEntity> parseStudentList(String response, BaseFragmentActivity baseFragmentAct) {
        // Returns students keyed by studentID; a repeated id keeps the later entry. A reply that
        // fails the check gives an empty map, and an exception is logged and returns whatever was
        // added so far.
        Map<Integer, StudentEntity> map = new HashMap<>();
        try {
            JSONObject jsonObject = new JSONObject(response);
            if (checkFragmentResponse(jsonObject, baseFragmentAct, 1016)) {
                List<StudentEntity> studentEntities = JSON.parseArray(jsonObject.optJSONArray("studentList").toString(), StudentEntity.class);
                for (StudentEntity student : studentEntities) {
                    map.put(student.getStudentID(), student);
                }
            }
        } catch (Exception e) {
            logError(getClass(), "error_14", e);
        }

        return map;
    }

    /**
     * 解析服务器返回信息
     *
     * @param response 服务器返回结果
     */
    public boolean parseSubmitResult(String response) {
        try {
            // Any exception while reading the reply counts as failure and yields false.
            return isResultSuccessful(response);
        } catch (Exception e) {
            logError(getClass(), "error_17", e);
        }
        return false;
    }

    /**
     * 解析最近n次作业列表
     *
     * @param response     服务器返回结果
     * @param homeworkList 作业列表
     */
    public void parseHomeworkList(String response, Map<Integer, List<HomeworkEntity>> homeworkList, List<ClassEntity> myClassList) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            // Splits the recent homework list by class. Each homework whose classID matches a
            // class in myClassList gets that class attached and goes into the map under the class
            // id; homework with no matching class is dropped.
            if (checkFragmentResponse(jsonObject, activity, 1014)) {
                List<HomeworkEntity> recentlyHomework = JSON.parseArray(jsonObject.optJSONArray("homeworkList").toString(), HomeworkEntity.class);
                if (recentlyHomework != null && recentlyHomework.size() > 0) {
                    if (myClassList != null && myClassList.size() > 0) {
                        // The map is rebuilt only when both the homework list and the class list
                        // are non-empty; with homework but no classes the old map is kept.
                        view.getTitleView().setVisibility(View.GONE);
                        homeworkList.clear();
                        for (ClassEntity compositeResult : myClassList) {
                            //临时数据
                            List<HomeworkEntity> singleHomeworks = new ArrayList<>();
                            //班级ID
                            int classID = compositeResult.getClassID();
                            int size = recentlyHomework.size();
                            for (int i = 0; i < size; i++) {
                                if (classID == recentlyHomework.get(i).getClassID()) {
                                    recentlyHomework.get(i).setClassEntity(compositeResult);
                                    singleHomeworks.add(recentlyHomework.get(i));
                                }
                            }
                            if (singleHomeworks.size() > 0) {
                                if (homeworkList.containsKey(classID)) {
                                    homeworkList.get(classID).addAll(singleHomeworks);
                                } else {
                                    homeworkList.put(classID, singleHomeworks);
                                }
                                // Matched homework is removed from the pending list, so later
                                // classes scan fewer entries and a homework is attached to one
                                // class at most.
                                recentlyHomework.removeAll(singleHomeworks);
                            }
                        }
                    }
                } else {
                    // An empty or missing homework list shows the no-homework empty view without
                    // touching the map.
                    showEmptyView(4);
                }
            }
        } catch (Exception e) {
            logError(getClass(), "error_4", e);
        }
    }

    /**
     * 解析一次作业的详情
     *
     * @param response        服务器返回结果
     * @param baseFragmentAct Activity
     */
    public HomeworkDetailData parseHomeworkDetail(String response, BaseFragmentActivity baseFragmentAct) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            if (checkFragmentResponse(jsonObject, baseFragmentAct, 1015)) {
                // The whole reply object is mapped onto HomeworkDetailData by fastjson; null is
                // returned when the check fails or parsing throws.
                return JSON.parseObject(jsonObject.toString(), HomeworkDetailData.class);
            }
        } catch (Exception e) {
            logError(getClass(), "error_6", e);
        }
        return null;
    }

    /**
     * 解析班级列表
     */
    public List<ClassEntity> parseClassList(String response, BaseFragmentActivity baseFragmentAct) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            if (checkFragmentResponse(jsonObject, baseFragmentAct, 1012)) {
                // Returns null rather than an empty list on a failed check or error, so callers
                // must test for null.
                return JSON.parseArray(jsonObject.optJSONArray("classList").toString(), ClassEntity.class);
            }
        } catch (Exception e) {
            logError(getClass(), "error_3", e);
        }

        return null;
    }

    /**
     * 对结果进行分类--试题详情
     */
    public void splitQuestionResults(Map<Integer, List<QuestionAnswerModel>> data, String weight, Map<String, List<QuestionAnswerModel>> questionAnswerMap) {
        // Null or empty input leaves the map exactly as it was, not cleared. Otherwise show state
        // 2 is classified into best, ordinary and weak groups, 1 goes to no_corr, 0 to no_submit
        // and 3 to not_submit.
        try {
            if (data != null && data.size() > 0) {
                questionAnswerMap.clear();
                if (data.containsKey(2)) {
                    classifyQuestions(data.get(2), weight, questionAnswerMap);
                }
                if (data.containsKey(1)) {
                    questionAnswerMap.put("no_corr", data.get(1));
                }
                if (data.containsKey(0)) {
                    questionAnswerMap.put("no_submit", data.get(0));
                }
                if (data.containsKey(3)) {
                    questionAnswerMap.put("not_submit", data.get(3));
                }
            }
        } catch (Exception e) {
            logError(getClass(), "error_9", e);
        }
    }

    /**
     * 对学生答案详情分组
     *
     * @param data             按状态分组的学生答案
     * @param studentAnswerMap 分类结果
     */
    public void splitStudentResults(Map<Integer, List<StudentAnswerModel>> data, String weight, Map<String, List<StudentAnswerModel>> studentAnswerMap) {
        // Same mapping as for questions except that state 3 is stored as is_timeout and state 4 as
        // not_submit, so not_submit means a different state here than in the question map.
        try {
            if (data != null && data.size() > 0) {
                studentAnswerMap.clear();
                // Classification must come first because classifyStudents clears the map before
                // filling it.
                if (data.containsKey(2)) {
                    classifyStudents(data.get(2), weight, studentAnswerMap);
                }
                if (data.containsKey(1)) {
                    studentAnswerMap.put("no_corr", data.get(1));
                }
                if (data.containsKey(0)) {
                    studentAnswerMap.put("no_submit", data.get(0));
                }
                if (data.containsKey(3)) {
                    studentAnswerMap.put("is_timeout", data.get(3));
                }
                if (data.containsKey(4)) {
                    studentAnswerMap.put("not_submit", data.get(4));
                }
            }
        } catch (Exception e) {
            logError(getClass(), "error_7", e);
        }
    }

    /**
     * 发送作业简评到邮箱
     *
     * @param dateType 日期简评类型 0 代表每日简评 1 代表一周简评 2 代表一个月简评 3 代表四个月简评
     */
    public void requestEmailBriefing(ResultCallback resultCallback, int dateType) {
        try {
            // Uses view.getBaseActivity() on each call instead of the cached field. Nothing is
            // sent without a non-empty teacher email; a toast is shown instead.
            if (checkNetworkFragment(view.getBaseActivity())) {
                if (!TextUtils.isEmpty(view.getBaseActivity().app.getTeacherUser().getEmail())) {
                    view.getBaseActivity().showProgress();
                    String timeScope = "";
                    JSONObject jsonObject = new JSONObject();
                    // A missing current class or homework throws here and is caught and logged as
                    // error_15 after the progress indicator has been shown.
                    jsonObject.put("classID", view.getCurrentClass().getClassID());
                    jsonObject.put("homeworkID", view.getCurrentHomework().getHomeworkID());
                    //简评时间范围 {1W:一周 1M:一月 D:当天 4M:四月}
                    switch (dateType) {
                        case 0:
                            timeScope = "D";
                            break;
                        case 1:
                            timeScope = "1W";
                            break;
                        case 2:
                            timeScope = "1M";
                            break;
                        case 3:
                            timeScope = "4M";
                            break;
                    }
                    jsonObject.put("timeScope", timeScope);
                    request.getRecentHomeworkBriefing(jsonObject, resultCallback, 1050);
                } else {
                    view.getBaseActivity().showToast("邮箱未设置,请在个人信息中完善.");
                }
            }
        } catch (Exception e) {
            logError(getClass(), "error_15", e);
        }
    }
    /*************************
     * 以下是打开详情页面方法
     *************************************/

    /**
     * 打开详情界面
     *
     * @param questionNo 分组key
     * @param number     分组内的序号
     * @param type       0 按学生查看 1 按试题查看
     */
    public void openDetailPage(String questionNo, int number, int type) {
        // questionNo is a key of the answer map chosen by type and number is a position inside
        // that group; a missing key or position throws and is logged as error_18 without opening
        // anything.
        try {
            Bundle bundle = new Bundle();
            bundle.putInt("ClassID", view.getDetailData().getClassID());
            bundle.putInt("HomeworkID", view.getDetailData().getHomeworkID());
            if (type == 0) {
                // The student view always records its analytics event first, even when no page is
                // opened afterwards.
                openCheckPage();
                // Students who have not handed in have no answer to show, so the app's student
                // table is looked up by class id and then by student id and passed to
                // view.updateStudent instead of opening a page.
                if (questionNo.equals("no_submit") || questionNo.equals("not_submit")) {
                    StudentEntity student = null;
                    // A separate try keeps a failed student lookup from reaching the outer
                    // handler, so the failure is logged with its own message.
                    try {
                        student = view.getBaseActivity().app.getStudents().get(view.getDetailData().getClassID()).get(view.getStudentAnswerMap().get(questionNo).get(number).getStudentId());
                        view.updateStudent(view.getDetailData().getClassID(), view.getDetailData().getHomeworkID(), student);
                    } catch (Exception e) {
                        AppLogger.getInstance().logError(getClass(), "[Exception]:getStudentEntity faild");
                        e.printStackTrace();
                    }
                }
                if (!questionNo.equals("no_submit") && !questionNo.equals("not_submit")) {
                    // Uncorrected and timed-out answers open with Type 3 under the
                    // StudentNoCheckAnswer key; graded answers open with Type 2 under
                    // StudentAnswerDetails.
                    if (questionNo.equals("no_corr") || questionNo.equals("is_timeout")) {
                        bundle.putSerializable("StudentNoCheckAnswer", (Serializable) view.getStudentAnswerMap().get(questionNo).get(number));
                        bundle.putInt("Type", 3);
                    } else {
                        bundle.putSerializable("StudentAnswerDetails", (Serializable) view.getStudentAnswerMap().get(questionNo).get(number));
                        bundle.putInt("Type", 2);
                    }
                    activity.openActivityWithBundle(ShowUserAnswerActivity.class, bundle);
                }
            } else if (type == 1) {
                // In the question view, the no_corr group opens with Type 1 and every other group
                // with Type 0.
                if (questionNo.equals("no_corr")) {
                    bundle.putInt("Type", 1);
                } else {
                    bundle.putInt("Type", 0);
                }
                // The end time is in seconds and multiplied by 1000 to compare with
                // System.currentTimeMillis, so isEnd is true once the deadline has passed.
                bundle.putBoolean("isEnd", view.getDetailData().getEndTime() * 1000L < System.currentTimeMillis());
                bundle.putSerializable("StudentList", (Serializable) activity.app.getStudents().get(view.getDetailData().getClassID()));
                bundle.putSerializable("QuestionAnswerModel", (Serializable) view.getQuestionAnswerMap().get(questionNo).get(number));
                activity.openActivityWithBundle(ShowUserAnswerActivity.class, bundle);
            }
        } catch (Exception e) {
            logError(getClass(), "error_18", e);
        }
    }

    /**
     * 统计打印按钮点击
     */
    public void openScoreChart() {
        // activity is null if view.getBaseActivity() returned null at construction; analytics calls
        // are then skipped.
        if (this.activity != null)
            AnalyticsEvents.trackHomeworkCheckPrintClick(this.activity);
    }

    /**
     * 统计删除按钮点击
     */
    public void openAnswerChart() {
        // Records only the delete-button analytics event.
        if (this.activity != null)
            AnalyticsEvents.trackHomeworkCheckDeleteClick(this.activity);
    }

    /**
     * 统计批改按钮点击
     */
    public void openRankChart() {
        // Records only the correct-button analytics event.
        if (this.activity != null)
            AnalyticsEvents.trackHomeworkCheckCorrectClick(this.activity);
    }

    /**
     * 点击导出报告统计
     *
     * @param type 0 当前 1 周 2 月 3 学期
     */
    public void exportReport(int type) {
        // Types 0 to 3 map to current, week, month and term; any other value falls back to
        // current.
        String timeType = "current";
        switch (type) {
            case 0:
                timeType = "current";
                break;
            case 1:
                timeType = "week";
                break;
            case 2:
                timeType = "month";
                break;
            case 3:
                timeType = "term";
                break;
        }
        if (this.activity != null)
            AnalyticsEvents.trackExport(this.activity, timeType);
    }

    /**
     * 统计排名按钮点击
     */
    public void openAnalysisOne() {
        // Records only the rank-button analytics event.
        if (this.activity != null)
            AnalyticsEvents.trackHomeworkCheckRankClick(this.activity);
    }

    /**
     * 统计周报按钮点击
     */
    public void openAnalysisTwo() {
        // Records only the weekly-report analytics event.
        if (this.activity != null)
            AnalyticsEvents.trackHomeworkCheckWeeklyReportClick(this.activity);
    }

    /**
     * 点击按学生查看统计
     */
    public void openCheckPage() {
        // Also called from openDetailPage for every by-student open.
        if (this.activity != null)
            AnalyticsEvents.trackHomeworkByStudentView(this.activity);
    }

    /**
     * 点击按作业查看统计
     */
    public void openDetailList() {
        // Records only the by-exercise view event.
        if (this.activity != null)
            AnalyticsEvents.trackHomeworkByExerciseView(this.activity);
    }

    /**
     * 点击筛选作业统计
     */
    public void openFilter(String className, String homeworkName) {
        // Passes the selected class and homework names through to the analytics event.
        if (this.activity != null)
            AnalyticsEvents.trackHomeworkSelect(this.activity, className, homeworkName);
    }

    /**
     * 提醒学生提交作业
     *
     * @param requestTimes 请求类型
     */
    public void requestCorrectionNotify(int classID, int homeworkID,
                                               int[] studentIDArr, ResultCallback baseInterface, int requestTimes) {

        // Builds classID, homeworkID and a studentIDList array in the order of studentIDArr, and
        // sends it with the caller's request code. Only JSONException is caught here, so other
        // runtime failures reach the caller.
        try {
            if (checkNetworkFragment(view.getBaseActivity())) {
                JSONObject object=new JSONObject();
                object.put("classID",classID);
                object.put("homeworkID",homeworkID);
                JSONArray array=new JSONArray();
                for (int id:
                     studentIDArr) {
                    array.put(id);
                }
                object.put("studentIDList",array);
                request.remindStudentsSubmitHomework(object,baseInterface,requestTimes);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 切换选择tab时文字的颜色
     */
    public void switchTabColor(Button studentBtn, Button studentBtnSub, Button questionBtn,
                               Button questionBtnSub, int pageTabFlag) {
        // Flag 0 highlights the two student buttons and dims the question buttons, 1 does the
        // reverse, and any other value leaves all colours unchanged.
        if (pageTabFlag == 0) {
            studentBtn.setTextColor(activity.getResources().getColor(R.color.color_86c166));
            studentBtnSub.setTextColor(activity.getResources().getColor(R.color.color_86c166));
            questionBtn.setTextColor(activity.getResources().getColor(R.color.color_333333));
            questionBtnSub.setTextColor(activity.getResources().getColor(R.color.color_333333));
        } else if (pageTabFlag == 1) {
            studentBtn.setTextColor(activity.getResources().getColor(R.color.color_333333));
            studentBtnSub.setTextColor(activity.getResources().getColor(R.color.color_333333));
            questionBtn.setTextColor(activity.getResources().getColor(R.color.color_86c166));
            questionBtnSub.setTextColor(activity.getResources().getColor(R.color.color_86c166));
        }
    }

}
