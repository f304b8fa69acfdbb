/*
 * Fills one table row per ExamQuestionScoreEntity. The row holds the question number, the
 * full-score and zero-score counts, the max, min and summed scores, the total possible score, and
 * the percentage of that total obtained. Score values pass through CommonUtils.formatScore. Rows
 * at even positions of dataList get a shaded background on every cell through
 * applyStripedBackground.
 */
package com.valteza.teacher.adapter;

import android.content.Context;

import com.valteza.teacher.R;
import com.valteza.teacher.entity.ExamQuestionScoreEntity;
import com.valteza.teacher.util.CommonUtils;

import java.util.List;

public class ScoreStatisticsAdapter extends BaseRecyclerAdapter {
    private Context context;
    private int count;

    private ScoreStatisticsAdapter(int layoutId, List list) {
        super(layoutId, list);
    }

    public ScoreStatisticsAdapter(Context context,  int layoutId, List<ExamQuestionScoreEntity> questionDatas) {
        super(layoutId, questionDatas);
        this.context = context;
        this.count = questionDatas.size();
    }

    @Override
    protected void bindItem(CommonViewHolder holder, Object item) {
        super.bindItem(holder, item);
        ExamQuestionScoreEntity questionScoreEntity = (ExamQuestionScoreEntity) item;
        // myIndex is zero-based, so index 0 shows as question 1.
        holder.setTextValue(R.id.question_num_tv, String.valueOf(questionScoreEntity.getMyIndex() + 1));
        holder.setTextValue(R.id.full_score_count_tv, String.valueOf(questionScoreEntity.getFullScoreCount()));
        holder.setTextValue(R.id.zero_score_count_tv, String.valueOf(questionScoreEntity.getZoreScoreCount()));
        holder.setTextValue(R.id.max_score_tv, CommonUtils.formatScore(questionScoreEntity.getMaxScore()));
        holder.setTextValue(R.id.min_score_tv, CommonUtils.formatScore(questionScoreEntity.getMinScore()));
        holder.setTextValue(R.id.all_score_tv, CommonUtils.formatScore(questionScoreEntity.getAllScore()));
        holder.setTextValue(R.id.total_score_tv, CommonUtils.formatScore(questionScoreEntity.getTotalAllScore()));
        // The rate is allScore * 100 / totalAllScore in float, then rounded: 45 of 60 gives 75.0,
        // shown as 75%. A total of 0 yields NaN or Infinity rather than an exception, and
        // Math.round turns these into 0 or Integer.MAX_VALUE.
        float p = (float) questionScoreEntity.getAllScore() * 100 / (float) questionScoreEntity.getTotalAllScore();
        holder.setTextValue(R.id.get_total_rate_tv, (Math.round(p)) + "%");
        /*开始条纹*/
        int index = dataList.indexOf(questionScoreEntity);
        if (index % 2 == 0) {
            applyStripedBackground(holder);
        }
    }

    /**
     * Replaces the backing list only; nothing redraws until notifyDataSetChanged is called.
     */
    public void setItems(List<ExamQuestionScoreEntity> questionDatas) {
        this.dataList = questionDatas;
    }

    /**
     * Applies the same shaded drawable to each of the eight cells of a row.
     */
    public void applyStripedBackground(CommonViewHolder holder) {
        holder.setTextBackgroundRes(R.id.question_num_tv, R.drawable.table_bg_with_color_bg);
        holder.setTextBackgroundRes(R.id.full_score_count_tv, R.drawable.table_bg_with_color_bg);
        holder.setTextBackgroundRes(R.id.zero_score_count_tv, R.drawable.table_bg_with_color_bg);
        holder.setTextBackgroundRes(R.id.max_score_tv, R.drawable.table_bg_with_color_bg);
        holder.setTextBackgroundRes(R.id.min_score_tv, R.drawable.table_bg_with_color_bg);
        holder.setTextBackgroundRes(R.id.all_score_tv, R.drawable.table_bg_with_color_bg);
        holder.setTextBackgroundRes(R.id.total_score_tv, R.drawable.table_bg_with_color_bg);
        holder.setTextBackgroundRes(R.id.get_total_rate_tv, R.drawable.table_bg_with_color_bg);
    }

}
