/*
 * Adapts a flat list of NewStudentKnowledgeEntity to a ListView, one wave row per student, with
 * every row sharing one answerKey. Each bind takes the wave color from the proficiency thresholds
 * in resolveState and posts a WaveProgressAnimator after 20 ms. It shows a trend icon when the old
 * and new values differ once formatted, and wires a click that reports the row position and
 * answerKey to the OnKnowledgeClickListener.
 */
package com.valteza.teacher.answer.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valteza.teacher.R;
import com.valteza.teacher.config.AppConfig;
import com.valteza.teacher.entity.NewStudentKnowledgeEntity;
import com.valteza.teacher.common.WaveProgressAnimator;
import com.valteza.teacher.modules.chart.view.WaveView;

import java.util.List;

/**
 * 学生答题解析列表的适配器
 */
public class KnowledgeItemAdapter extends BaseAdapter {

    private Context context;
    //数据集合
    private List<NewStudentKnowledgeEntity> items;
    //布局填充器
    private LayoutInflater inflater;
    //操作队列
    private Handler handler;
    //知识点类型
    private String answerKey;
    //点击事件接口
    private OnKnowledgeClickListener listener;

    /**
     * Receives the tapped row's position, the adapter's answerKey and the clicked wave view.
     */
    public interface OnKnowledgeClickListener {
        void onItemClick(int postion, String answerKey,View view);
    }


    /**
     * answerKey stays fixed for the adapter's lifetime and is echoed back in every click. The
     * Handler is bound to the Looper of the constructing thread.
     */
    public KnowledgeItemAdapter(Context context, List<NewStudentKnowledgeEntity> items, String answerKey, OnKnowledgeClickListener listener) {
        this.context = context;
        this.items = items;
        inflater = LayoutInflater.from(context);
        handler = new Handler();
        this.answerKey = answerKey;
        this.listener = listener;
    }

    @Override
    public NewStudentKnowledgeEntity getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Rows are inflated once and then recycled, with the holder stored in the view's tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.knowledge_item_layout, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.bind(position, getItem(position));
        return convertView;
    }

    /**
     * 条目ViewHolder
     */
    public class ViewHolder {
        //水球控件
        private WaveView stateWave;
        //上次得分
        private TextView preText;
        //本次得分
        private TextView indexText;
        //得分变化图标
        private ImageView trendIcon;

        public ViewHolder(View itemView) {
            stateWave = (WaveView) itemView.findViewById(R.id.answer_state_ico);
            preText = (TextView) itemView.findViewById(R.id.answer_pre_tv);
            indexText = (TextView) itemView.findViewById(R.id.answer_index_tv);
            trendIcon = (ImageView) itemView.findViewById(R.id.up_or_down_ico);
        }

        /**
         * Thresholds: 0.795 or above is green (id 0), 0.6049 or below is red (id 2), and anything
         * between is yellow (id 1). For example, 0.9 gives green, 0.7 gives yellow and 0.5 gives
         * red. The wave's color is set as a side effect.
         */
        public String resolveState(float proficiency, WaveView waveView, int postion) {
            String color;
            if(proficiency>=0.795){
                color = "green";
                waveView.setColorId(0);
            }else if(proficiency<=0.6049){
                color = "red";
                waveView.setColorId(2);
            }else{
                color = "yellow";
                waveView.setColorId(1);
            }
           return color;
        }

        public void bind(final int position, NewStudentKnowledgeEntity entity) {
            final float proficiency = (float) entity.getProficiency();
            final float oldProficiency = (float) entity.getProficiencyOld();
            // resolveState runs while the animator is being built, so the wave's color id is
            // already set when the animator runs 20 ms later.
            handler.postDelayed(new WaveProgressAnimator(context, proficiency, stateWave, preText, indexText
                    , resolveState(proficiency,stateWave,position), entity.getStudentName()), 20);
            // The two values are compared as text from AppConfig.TWO_DECIMAL_FORMAT, not exactly,
            // so a difference the format does not show leaves the icon hidden.
            if (AppConfig.TWO_DECIMAL_FORMAT.format(oldProficiency).equals(AppConfig.TWO_DECIMAL_FORMAT.format(proficiency))) {
                trendIcon.setVisibility(View.GONE);
            } else {
                trendIcon.setVisibility(View.VISIBLE);
                if (oldProficiency < proficiency) {
                    trendIcon.setImageResource(R.drawable.knowledge_up_54);
                } else {
                    trendIcon.setImageResource(R.drawable.knowledge_down_54);
                }
            }

            // Uses exact float comparison, unlike the icon check, so the old-to-new line is drawn
            // whenever the raw values differ.
            stateWave.setDrawLineListener(new WaveView.DrawLineListener() {
                @Override
                public void onWaveDrawn(int dis) {
                    if (proficiency != oldProficiency) {
                        stateWave.myDrawLine(oldProficiency, proficiency, dis);
                    }
                }
            });
            // A new listener is made on each bind and captures this row's position, so a recycled
            // view reports its current row. With a null listener a tap does nothing.
            stateWave.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(listener!=null){
                        listener.onItemClick(position,answerKey,view);
                    }
                }
            });
        }
    }
}
