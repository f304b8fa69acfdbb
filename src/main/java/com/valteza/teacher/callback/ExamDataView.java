/*
 * Declares the exam-data screen's contract: show methods receive lists of scores, classes,
 * questions, student exam states and top classes, while getters hand out the individual text
 * views, layouts, buttons and scroll view for a caller to fill directly. Loading has three entry
 * points (showLoading, hideLoading, setLoading) and refreshing has setRefreshing, reloadData and
 * refreshLayout; how these overlap is up to the implementer.
 */
package com.valteza.teacher.callback;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.valteza.teacher.base.BaseFragment;
import com.valteza.teacher.base.BaseFragmentActivity;
import com.valteza.teacher.entity.ClassEntity;
import com.valteza.teacher.entity.ExamScoreEntity;
import com.valteza.teacher.entity.QuestionsEntity;
import com.valteza.teacher.entity.StudentExamStateEntity;
import com.valteza.teacher.entity.TopClassEntity;
import com.valteza.teacher.modules.check.activity.NewCheckDataFragment;

import java.util.List;

public interface ExamDataView {
    void showScores(List<ExamScoreEntity> scores);

    TextView getScoreView();

    TextView getRankView();

    void reloadData();

    NewCheckDataFragment getCheckFragment();

    BaseFragment getFragment();

    /**
     * The pull-to-refresh scroll view itself is returned, so a caller can drive its refresh state
     * directly as well as through setRefreshing.
     */
    PullToRefreshScrollView getScrollView();

    void showLoading();

    void hideLoading();

    void setLoading(boolean loading);

    TextView getAverageView();

    RelativeLayout getRootLayout();

    void showClasses(List<ClassEntity> classes);

    /**
     * The selected class is meant to match one of the classes passed to showClasses; the interface
     * does not say what is returned before any list is shown.
     */
    ClassEntity getSelectedClass();

    LinearLayout getTopLayout();

    LinearLayout getChartLayout();

    LinearLayout getListLayout();

    void showQuestions(List<QuestionsEntity> questions);

    LinearLayout getSummaryLayout();

    BaseFragmentActivity getBaseActivity();

    LinearLayout getFooterLayout();

    void showExamState(List<StudentExamStateEntity> list);

    TextView getMaxView();

    View getEmptyView();

    void setRefreshing(boolean refresh);

    void showTopClasses(List<TopClassEntity> topClasses);

    TextView getMinView();

    TextView getPassRateView();

    void refreshLayout();

    TextView getExcellentView();

    TextView getCountView();

    Button getDetailButton();

    boolean isExpanded();

    TextView getTotalView();

    Button getRetryButton();

    TextView getTimeView();

    TextView getNoticeView();

    TextView getLabelView();

    LinearLayout getBottomLayout();
}
