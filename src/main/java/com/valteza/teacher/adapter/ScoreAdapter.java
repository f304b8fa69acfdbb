/*
 * Lays out the selectable score values as square cells, five across the screen width, each
 * labelled without a trailing .0. While status is 3, the cell equal to currentScore is
 * highlighted, with one style for half-point or full-mark scores and another for the rest.
 * updateScore and setScores change the state without redrawing. Cell taps go to the listener set
 * with setListener.
 */
package com.valteza.teacher.adapter;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

import com.valteza.teacher.R;
import com.valteza.teacher.config.AppConfig;

import java.util.List;

/**
 * 选择分数控件列表
 */
public class ScoreAdapter extends BaseRecyclerAdapter {
    //选中的分数
    private double currentScore;
    //每题的分值
    private double questionScore;
    //状态
    private int status;

    public Context context;

    private CommonViewHolder.OnItemClickListener listener = null;

    private ScoreAdapter(int rid, List<Double> list) {
        super(rid, list);
    }

    /**
     * A score of -1 highlights no cell; qScore is the full mark used in the highlight test.
     */
    public ScoreAdapter(Context context, int rid, List<Double> list,double score,double qScore,int status) {
        super(rid, list);
        this.context =context;
        currentScore = score;
        questionScore=qScore;
        this.status=status;
    }

    @Override
    protected void bindItem(final CommonViewHolder viewHolder, Object item) {
        super.bindItem(viewHolder, item);
        // Cell size comes from the display width. For example, a 1080 px display with 40 px of
        // padding gives (1080-40)/5 = 208 px, before the x6 dimension is taken off.
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);

        int padding = context.getResources().getDimensionPixelSize(R.dimen.x20);
        int imgWidth = (dm.widthPixels - padding) / 5;
        imgWidth -= context.getResources().getDimensionPixelSize(R.dimen.x6);
        // The same value is used for both sizes, so the cell is square.
        viewHolder.setLinearSize(R.id.class_top_layout, imgWidth, imgWidth);

        // Scores print with one decimal unless that decimal is 0: 2.5 stays as it is, and 3.0 is
        // reformatted with INTEGER_FORMAT.
        String text = AppConfig.ONE_DECIMAL_FORMAT.format(item);
        if (text.endsWith(".0")) {
            text = AppConfig.INTEGER_FORMAT.format(item);
        }
        viewHolder.setTextValue(R.id.score_tv, text);
        // Used only to test whether the score ends in .5.
        String scoreStr = AppConfig.ONE_DECIMAL_FORMAT.format(((Double) item).doubleValue());

        //状态为3时标记当前选中的分数
        if (status == 3 && currentScore != -1 && ((Double) item == currentScore) && (scoreStr.endsWith(".5") || (currentScore == questionScore))) {
            viewHolder.setDrawableRes(R.id.class_top_layout, R.drawable.circle_gray_2);
            viewHolder.setTextColorRes(context, R.id.score_tv, R.color.color_adb3b8);
            viewHolder.setTextColorRes(context, R.id.total_scare_tv, R.color.color_adb3b8);
        } else if (status == 3 &&currentScore != -1 && currentScore == ((Double) item)) {
            viewHolder.setDrawableRes(R.id.class_top_layout, R.drawable.circle_black);
            viewHolder.setTextColorRes(context, R.id.score_tv, R.color.color_333333);
            viewHolder.setTextColorRes(context, R.id.total_scare_tv, R.color.color_333333);
        } else {
            // An unselected cell gets the layout's own look back, as a reused cell may have been
            // highlighted.
            viewHolder.setDrawableRes(R.id.class_top_layout, R.drawable.circle_gray);
            viewHolder.setTextColorRes(context, R.id.score_tv, R.color.color_333333);
            viewHolder.setTextColorRes(context, R.id.total_scare_tv, R.color.color_333333);
        }




        // Passes the cell's Double value to the listener set by setListener.
        viewHolder.setOnItemClick(R.id.class_top_layout, item, new CommonViewHolder.OnItemClickListener() {
            @Override
            public void onItemClick(View v, Object obj) {
                if (null != listener) {
                    listener.onItemClick(v, obj);
                }
            }
        });
    }

    public void setListener(CommonViewHolder.OnItemClickListener l) {
        listener = l;
    }

    /**
     * Does not redraw; the caller must notify the adapter so that bindItem runs with the new list.
     */
    public void setScores(List<Double> list) {
        dataList = list;
    }

    /**
     * The new status and score affect only cells bound afterwards, so the caller must notify the
     * adapter.
     */
    public void updateScore(int status, double score) {
        this.currentScore = score;
        this.status=status;
    }

}
