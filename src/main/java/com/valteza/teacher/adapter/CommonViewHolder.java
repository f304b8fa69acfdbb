/*
 * Row view holder that finds child views by id once, caches them, and offers chained setters that
 * return the holder, so a bindItem body can set several fields in one expression. Every setter
 * goes through findView, so the cache fills as views are first touched. bindWaveProgress builds a
 * WaveProgressAnimator for a question's ball from its status and rank and posts it to the given
 * Handler. It also toggles the audio icon and sends the ball's click to the listener with the
 * question as data.
 */
package com.valteza.teacher.adapter;

import android.content.Context;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valteza.teacher.R;
import com.valteza.teacher.common.WaveProgressAnimator;
import com.valteza.teacher.entity.QuestionsEntity;
import com.valteza.teacher.modules.chart.view.WaveView;
import com.valteza.teacher.util.SpaceItemDecoration;

import java.util.HashMap;

public class CommonViewHolder extends RecyclerView.ViewHolder {

    /**
     * Keyed by view id, it stores whatever findViewById returned, including null.
     */
    private HashMap<Integer, View> viewCache = new HashMap<>();

    public CommonViewHolder(View itemView) {
        super(itemView);
    }

    public CommonViewHolder addDecoration(Integer viewId, SpaceItemDecoration decoration) {
        RecyclerView findViewById = (RecyclerView) findView(viewId);
        findViewById.addItemDecoration(decoration);
        return this;
    }

    public <T> T findView(Integer viewId) {
        View view = viewCache.get(viewId);
        // A cached null reads the same as an absent entry, so a missing id is searched again on
        // every call.
        if (view == null) {
            view = itemView.findViewById(viewId);
            viewCache.put(viewId, view);
        }
        // The cast is unchecked: the type is chosen at the call site, and a wrong one fails there
        // with ClassCastException.
        return (T) view;
    }

    public CommonViewHolder setImageRes(Integer viewId, Integer resId) {
        ImageView findViewById = (ImageView) findView(viewId);
        // Only this setter and setTextValue skip a missing view; the others dereference the
        // result, so their id must exist in the item layout.
        if (findViewById != null)
            findViewById.setImageResource(resId);
        return this;
    }

    /**
     * A null listener is allowed, and the click then does nothing; the given data is passed back
     * unchanged.
     */
    public void setOnItemClick(Integer viewId, final Object data, final OnItemClickListener listener) {
        View findViewById = (View) findView(viewId);
        findViewById.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onItemClick(v, data);
            }
        });
    }

    public CommonViewHolder setRecyclerAdapter(Integer viewId, BaseRecyclerAdapter viewAdapter) {
        RecyclerView findViewById = (RecyclerView) findView(viewId);
        findViewById.setAdapter(viewAdapter);
        return this;
    }

    public CommonViewHolder setLayoutManager2(Integer viewId, RecyclerView.LayoutManager layout) {
        RecyclerView findViewById = (RecyclerView) findView(viewId);
        findViewById.setLayoutManager(layout);
        return this;
    }

    public CommonViewHolder setRelativeSize(Integer viewId, int height, int width) {
        View findViewById = (View) findView(viewId);
        // The cast requires the view's parent to be a RelativeLayout, and height comes before
        // width in the arguments.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) findViewById
                .getLayoutParams();
        layoutParams.width = width;
        layoutParams.height = height;
        findViewById.setLayoutParams(layoutParams);
        return this;
    }

    public CommonViewHolder setTextValue(Integer viewId, String text) {
        TextView findViewById = (TextView) findView(viewId);
        if(findViewById!=null)
        findViewById.setText(text);
        return this;
    }

    public CommonViewHolder setTextColorRes(Context context, Integer viewId, int colorResId) {
        TextView findViewById = (TextView) findView(viewId);
        findViewById.setTextColor(ContextCompat.getColor(context, colorResId));
        return this;
    }

    public CommonViewHolder setTextBackgroundRes(Integer viewId, Integer srcId) {
        TextView findViewById = (TextView) findView(viewId);
        findViewById.setBackgroundResource(srcId);
        return this;
    }

    public CommonViewHolder setBackgroundRes(Integer viewId, int resId) {
        View findViewById = (View) findView(viewId);
        findViewById.setBackgroundResource(resId);
        return this;
    }

    public CommonViewHolder setDrawableRes(Integer viewId, int resId) {
        View find = (View) findView(viewId);
        find.setBackgroundResource(resId);
        return this;
    }

    public CommonViewHolder setLinearSize(Integer viewId, int height, int width) {
        View findViewById = (View) findView(viewId);
        // Works like setRelativeSize, but the view's parent must be a LinearLayout.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) findViewById
                .getLayoutParams();
        layoutParams.width = width;
        layoutParams.height = height;
        findViewById.setLayoutParams(layoutParams);
        return this;
    }

    public CommonViewHolder setVisibilityRes(Integer viewId, int resId) {
        View find = (View) findView(viewId);
        // The value goes straight to setVisibility, so it must be View.VISIBLE, INVISIBLE or GONE
        // rather than a resource id.
        find.setVisibility(resId);
        return this;
    }

    /**
     * 显示进度圆球
     *
     * @param context
     * @param handler
     * @param progressId
     * @param tvId
     * @param data
     * @param listener
     */
    public void bindWaveProgress(Context context, Handler handler, Integer progressId, Integer tvId, final QuestionsEntity data, final OnItemClickListener listener) {
        //显示正确率进度
        WaveView waveView = (WaveView) findView(progressId);
        TextView tip = (TextView) findView(tvId);
        WaveProgressAnimator animator = new WaveProgressAnimator(handler, waveView, tip);
        // Status 1 and 2 show grey text and wave 3 with a label instead of a number. Status 3
        // takes the wave and text color from the rank and fills the ball to the right rate. Any
        // other status or rank sets nothing on the animator.
        switch (data.getStatus()) {
            case 1: //未提交
                animator.setTextColors(ContextCompat.getColor(context, R.color.color_ffffff), ContextCompat.getColor(context, R.color.color_aaaaaa));
                animator.setWaveColor(3);
                animator.setCenterText("未提交");
                break;
            case 2: //待批改
                animator.setTextColors(ContextCompat.getColor(context, R.color.color_ffffff), ContextCompat.getColor(context, R.color.color_aaaaaa));
                animator.setWaveColor(3);
                animator.setCenterText("待批改");
                break;
            case 3: //已批改
                if (data.getQuestionRank() == 1) { //优
                    animator.setTextColors(ContextCompat.getColor(context, R.color.color_ffffff), ContextCompat.getColor(context, R.color.color_86c166));
                    animator.setWaveColor(0);
                    animator.setTargetValue(data.getRightRate());
                } else if (data.getQuestionRank() == 2) { //良
                    animator.setTextColors(ContextCompat.getColor(context, R.color.color_ffffff), ContextCompat.getColor(context, R.color.color_ddd23b));
                    animator.setWaveColor(1);
                    animator.setTargetValue(data.getRightRate());
                } else if (data.getQuestionRank() == 3) { //差
                    animator.setTextColors(ContextCompat.getColor(context, R.color.color_ffffff), ContextCompat.getColor(context, R.color.color_ab3b3a));
                    animator.setWaveColor(2);
                    animator.setTargetValue(data.getRightRate());
                }
                break;
        }
        // Posting runs the animator on the handler's thread; the post is skipped when the animator
        // already reports finished.
        if (!animator.isFinished()) {
            handler.post(animator);
        }
        //显示含音频
        ImageView audio_ico = (ImageView) findView(R.id.audio_ico);
        if (data.getAudios() != null && data.getAudios().size() > 0) {
            audio_ico.setVisibility(View.VISIBLE);
        } else {
            audio_ico.setVisibility(View.GONE);
        }

        waveView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onItemClick(v, data);
            }
        });
        // The question is also stored as the ball's tag, where getTag can read it.
        waveView.setTag(data);
    }

    /**
     * Callback for both setOnItemClick and the ball click; data is whatever object the binding
     * passed, which for the ball is a QuestionsEntity.
     */
    public interface OnItemClickListener {
        void onItemClick(View view, Object data);
    }
}
