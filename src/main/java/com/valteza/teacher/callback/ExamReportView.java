/*
 * Declares read access to an exam class report entity and the text views for its score, rank,
 * average, pass, excellent and count figures.
 */
package com.valteza.teacher.callback;

import android.widget.TextView;

import com.valteza.teacher.entity.ExamClassReportEntity;

public interface ExamReportView {
    TextView getScoreView();

    TextView getRankView();

    ExamClassReportEntity getReportEntity();

    TextView getAverageView();

    TextView getPassView();

    TextView getExcellentView();

    TextView getCountView();
}
