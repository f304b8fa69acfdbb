/*
 * Binds ExamScoreEntity items as equal-width cells laid out side by side. On each bind the screen
 * width, minus a padding dimension, is divided by the item count, and the title and count views
 * are sized to that width before their text is filled. The count field mirrors the list size and
 * is refreshed only by the public constructor and by setItems.
 */
package com.valteza.teacher.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.valteza.teacher.R;
import com.valteza.teacher.entity.ExamScoreEntity;

import java.util.List;

public class ScoreDetailAdapter extends BaseRecyclerAdapter {
    private Context context;
    private int count;

    private ScoreDetailAdapter(int layoutId, List list) {
        super(layoutId, list);
    }

    public ScoreDetailAdapter(Context context,  int layoutId, List<ExamScoreEntity> scoreEntities) {
        super(layoutId, scoreEntities);
        this.context = context;
        this.count = scoreEntities.size();
    }

    @Override
    protected void bindItem(CommonViewHolder holder, Object item) {
        super.bindItem(holder, item);
        // With an empty list nothing is bound, and this check also keeps the division below from
        // dividing by zero.
        if (count > 0) {
            WindowManager wm = (WindowManager) context
                    .getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics metrics = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(metrics);
            int pad = context.getResources().getDimensionPixelSize(R.dimen.x30);
            // Example: a 1080 px wide screen with 30 px of padding and 5 items gives (1080 - 30) /
            // 5 = 210 px per cell; integer division drops any remainder.
            int width = (metrics.widthPixels - pad) / count;
            ExamScoreEntity scoreEntity = (ExamScoreEntity) item;
            holder.setLinearSize(R.id.score_detail_title, context.getResources().getDimensionPixelSize(R.dimen.x50), width);
            holder.setLinearSize(R.id.score_detail_count, context.getResources().getDimensionPixelSize(R.dimen.x40), width);
            holder.setTextValue(R.id.score_detail_title, scoreEntity.getScoreName());
            // A non-empty countTitle replaces the numeric count, which otherwise is turned into
            // text by string concatenation.
            if (TextUtils.isEmpty(scoreEntity.getCountTitle())) {
                holder.setTextValue(R.id.score_detail_count, scoreEntity.getCount() + "");
            } else {
                holder.setTextValue(R.id.score_detail_count, scoreEntity.getCountTitle());
            }
        }

    }

    /**
     * Swaps the list and recomputes count without notifying, so the view refreshes only after
     * notifyDataSetChanged is called.
     */
    public void setItems(List<ExamScoreEntity> scoreEntities) {
        this.dataList = scoreEntities;
        count = scoreEntities.size();
    }

}
