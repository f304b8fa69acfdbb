/*
 * Declares the homework statistics screen: a pie chart and text and image views to fill, refresh
 * and empty-state hooks, a page index and loaded flag, and the detail data with question answers
 * and student answers grouped under String keys. It repeats getHomeworkMap, getStatus and
 * getCurrentHomework from HomeworkListView with identical signatures without extending it.
 */
package com.valteza.teacher.callback;

import android.widget.ImageView;
import android.widget.TextView;

import com.github.mikephil.charting.charts.PieChart;
import com.valteza.teacher.base.BaseFragmentActivity;
import com.valteza.teacher.entity.ClassEntity;
import com.valteza.teacher.entity.HomeworkDetailData;
import com.valteza.teacher.entity.HomeworkEntity;
import com.valteza.teacher.entity.QuestionAnswerModel;
import com.valteza.teacher.entity.StudentAnswerModel;
import com.valteza.teacher.entity.StudentEntity;

import java.util.List;
import java.util.Map;

public interface HomeworkStatsView {
    void refreshChart();

    PieChart getPieChart();

    int getPageIndex();

    Map<String, List<QuestionAnswerModel>> getQuestionAnswerMap();

    TextView getTitleView();

    void showEmpty();

    BaseFragmentActivity getBaseActivity();

    boolean isLoaded();

    TextView getSubtitleView();

    void setTimeSpan(long timeSpan);

    ImageView getImageView();

    ClassEntity getCurrentClass();

    TextView getCountView();

    void refreshData();

    void setRefreshing(boolean refresh);

    Map<Integer, List<HomeworkEntity>> getHomeworkMap();

    int getStatus();

    HomeworkEntity getCurrentHomework();

    /**
     * Takes a student position, a question position and the entity to apply there; neither
     * position has a stated range.
     */
    void updateStudent(int studentPosition, int questionPosition, StudentEntity studentEntity);

    HomeworkDetailData getDetailData();

    Map<String, List<StudentAnswerModel>> getStudentAnswerMap();
}
