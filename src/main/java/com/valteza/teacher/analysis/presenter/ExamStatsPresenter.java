/*
 * Copies the view's exam report into its text views: student counts as "taken/class", average, max
 * and min scores, and fine and pass rates rounded to whole percentages.
 */
package com.valteza.teacher.analysis.presenter;

import com.valteza.teacher.base.ActivityHelper;
import com.valteza.teacher.callback.ExamReportView;
import com.valteza.teacher.util.CommonUtils;

public class ExamStatsPresenter extends ActivityHelper {
    private ExamReportView view;

    public ExamStatsPresenter(ExamReportView view) {
        this.view = view;
    }

    /**
     * 更新报告数据
     */
    public void updateStatistics(){
        view.getAverageView().setText(view.getReportEntity().getExamStudentCount() + "/" + view.getReportEntity().getClasStudentCount());
        view.getPassView().setText(view.getReportEntity().getAverageScore() + "");
        view.getExcellentView().setText(CommonUtils.formatScore(view.getReportEntity().getMaxScore()));
        view.getCountView().setText(CommonUtils.formatScore(view.getReportEntity().getMinScore()));
        int scoreNumber = CommonUtils.roundToInt(view.getReportEntity().getFineRate());
        int rankNumber = CommonUtils.roundToInt(view.getReportEntity().getPassRate());
        view.getScoreView().setText(scoreNumber + "%");
        view.getRankView().setText(rankNumber + "%");
    }
}
