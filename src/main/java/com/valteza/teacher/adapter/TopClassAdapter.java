/*
 * Binds class ranking tiles in a recycler list. Each tile is sized to fit five across the screen
 * and shows the class's score, name and rank.
 */
package com.valteza.teacher.adapter;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.valteza.teacher.R;
import com.valteza.teacher.config.AppConfig;
import com.valteza.teacher.entity.TopClassEntity;

import java.util.List;

public class TopClassAdapter extends BaseRecyclerAdapter{
    /**
     * Read by bindItem for screen metrics and dimensions; only the public constructor sets it.
     */
    public Context context;

    private TopClassAdapter(int layoutID, List<TopClassEntity> dataList) {
        super(layoutID, dataList);
    }

    @Override
    protected void bindItem(CommonViewHolder holder, Object item) {
        super.bindItem(holder, item);
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        int itemWidth = context.getResources().getDimensionPixelSize(R.dimen.x20);
        //设置item
        int viewSize = (outMetrics.widthPixels - itemWidth) / 5 - context.getResources().getDimensionPixelSize(R.dimen.x6);
        holder.setLinearSize(R.id.class_top_layout, viewSize, viewSize);
        holder.setLinearSize(R.id.student_name_tv, LinearLayout.LayoutParams.WRAP_CONTENT, viewSize);

        String format_score = AppConfig.ONE_DECIMAL_FORMAT.format(((TopClassEntity) item).getEverageScore());
        // When the one-decimal text ends in ".0", the score is reformatted with the integer
        // format, so whole scores show without a trailing ".0".
        if (format_score.endsWith(".0")) {
            format_score = AppConfig.INTEGER_FORMAT.format(((TopClassEntity) item).getEverageScore());
        }
        holder.setTextValue(R.id.score_tv, format_score);
        holder.setTextValue(R.id.student_name_tv, ((TopClassEntity) item).getClassName());
        holder.setTextValue(R.id.student_ranking_tv, "第" + String.valueOf(((TopClassEntity) item).getRanking()) + "名");
    }

    /**
     * Replaces only the list reference; no change notification is sent here.
     */
    public void setData(List<TopClassEntity> dataList) {
        this.dataList = dataList;
    }

    public TopClassAdapter(Context context, int layoutID, List<TopClassEntity> dataList) {
        super(layoutID, dataList);
        this.context = context;
    }
}
