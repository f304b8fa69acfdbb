/*
 * Fills ranking rows from ExamStudentScoreEntity items, each showing rank, score and name. Preset
 * title strings take precedence over the numeric rank and score. When there is no score title, the
 * submission status decides whether a formatted score or a not-submitted label appears. count
 * mirrors the list size and is refreshed by the public constructor and by setItems.
 */
package com.valteza.teacher.adapter;

import android.content.Context;
import android.text.TextUtils;

import com.valteza.teacher.R;
import com.valteza.teacher.entity.ExamStudentScoreEntity;
import com.valteza.teacher.util.CommonUtils;

import java.util.List;

public class StudentScoreAdapter extends BaseRecyclerAdapter {
    private Context context;
    private int count;

    private StudentScoreAdapter(int layoutId, List list) {
        super(layoutId, list);
    }

    public StudentScoreAdapter(Context context,  int layoutId, List<ExamStudentScoreEntity> studentScoreEntities) {
        super(layoutId, studentScoreEntities);
        this.context = context;
        this.count = studentScoreEntities.size();
    }

    @Override
    protected void bindItem(CommonViewHolder holder, Object item) {
        super.bindItem(holder, item);
        // When count is zero nothing is bound.
        if (count > 0) {
            ExamStudentScoreEntity scoreEntity = (ExamStudentScoreEntity) item;
            // An empty or null rownumTitle falls back to the numeric rownum.
            if (TextUtils.isEmpty(scoreEntity.getRownumTitle())) {
                holder.setTextValue(R.id.student_ranking_tv, String.valueOf(scoreEntity.getRownum()));
            } else {
                holder.setTextValue(R.id.student_ranking_tv, scoreEntity.getRownumTitle());
            }
            if (TextUtils.isEmpty(scoreEntity.getAllScoreTitle())) {
                // Status 1 shows 未提交; statuses 2 and 3 both show allScore through formatScore; any
                // other status sets no score text.
                switch (scoreEntity.getStatus()) {
                    case 1:
                        holder.setTextValue(R.id.student_score_tv, "未提交");
                        break;
                    case 2:
                        holder.setTextValue(R.id.student_score_tv, CommonUtils.formatScore(scoreEntity.getAllScore()));
                        break;
                    case 3:
                        holder.setTextValue(R.id.student_score_tv, CommonUtils.formatScore(scoreEntity.getAllScore()));
                        break;
                }
            } else {
                holder.setTextValue(R.id.student_score_tv, scoreEntity.getAllScoreTitle());
            }
            holder.setTextValue(R.id.student_name_tv, scoreEntity.getStudentName());
        }
    }

    /**
     * Keeps count in step with the new list; the view refreshes only after notifyDataSetChanged is
     * called.
     */
    public void setItems(List<ExamStudentScoreEntity> studentScoreEntities) {
        this.dataList = studentScoreEntities;
        count = studentScoreEntities.size();
    }

}
