/*
 * Lists knowledge points one row each, showing proficiency as a wave progress animation with a
 * rise or fall arrow and a colour band. A selected index decides the colouring: only the selected
 * position, or every position when it is -1, gets its band colour, and the rest turn gray. Each
 * bind posts a new animator on the shared handler and sends clicks on the wave view to the
 * KnowledgeClickListener with the row position and the adapter's fixed level.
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
import com.valteza.teacher.entity.NewKnowledgeEntity;
import com.valteza.teacher.common.WaveProgressAnimator;
import com.valteza.teacher.modules.chart.view.WaveView;

import java.util.List;

public class KnowledgeAdapter extends BaseAdapter {

    private Context context;
    private List<NewKnowledgeEntity> items;
    private LayoutInflater inflater;

    /**
     * Fixed at construction and passed unchanged to every click callback.
     */
    private int level;
    /**
     * -1 colours every row; any other value colours only that position. setSelectedIndex only
     * stores the value, so rows change colour once they are bound again.
     */
    private int selectedIndex;
    /**
     * Created on the constructing thread, so posted animators run on that thread's Looper.
     */
    private Handler handler;
    //标识是否加载动画
    private boolean loadAnimation = true;
    private KnowledgeClickListener listener;

    public KnowledgeAdapter(Context context, List<NewKnowledgeEntity> data, int selectedIndex, int level, KnowledgeClickListener listener) {
        this.context = context;
        this.selectedIndex = selectedIndex;
        this.items = data;
        this.inflater = LayoutInflater.from(context);
        handler = new Handler();
        this.level = level;
        this.listener = listener;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    @Override
    public NewKnowledgeEntity getItem(int position) {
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

    public int getLevel() {
        return level;
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    public void setLoadAnimation(boolean loadAnimation) {
        this.loadAnimation = loadAnimation;
    }

    public class ViewHolder {
        private ImageView arrowView;
        private TextView preText;
        private TextView indexText;
        private WaveView waveView;

        public ViewHolder(View v) {
            waveView = (WaveView) v.findViewById(R.id.answer_state_ico);
            preText = (TextView) v.findViewById(R.id.answer_pre_tv);
            indexText = (TextView) v.findViewById(R.id.answer_index_tv);
            arrowView = (ImageView) v.findViewById(R.id.up_or_down_ico);
        }

        /**
         * 用于判断波浪颜色
         *
         * @return 颜色名称
         */
        public String resolveColorName(float rightRate, WaveView mWaveview, int position) {
            // Sets the wave's colour id as a side effect and returns the matching name for the
            // animator; e.g. with selectedIndex 2, position 0 is gray (id 3) whatever its rate,
            // while position 2 at 0.82 is green (id 0).
            String colorName;
            if (position == selectedIndex || selectedIndex == -1) {
                // Bands: 0.7950 and above is green, 0.6049 and below is red, and anything between,
                // such as 0.70, is yellow.
                if (rightRate >= 0.7950) {
                    mWaveview.setColorId(0);
                    colorName = "green";
                } else if (rightRate <= 0.6049) {
                    mWaveview.setColorId(2);
                    colorName = "red";
                } else {
                    mWaveview.setColorId(1);
                    colorName = "yellow";
                }
            } else {
                mWaveview.setColorId(3);
                colorName = "gray";
            }
            return colorName;
        }

        public void bind(final int position, NewKnowledgeEntity entity) {
            final float proficiency = (float) entity.getProficiency();
            final float proficiencyOld = (float) entity.getProficiencyOld();
            // resolveColorName runs while the arguments are built, so the wave colour id is set
            // before the animator is posted 20 ms later.
            handler.postDelayed(new WaveProgressAnimator(context, proficiency, waveView, preText, indexText,
                resolveColorName(proficiency, waveView, position),
                entity.getKnowledgeName()), 20);

            //设置涨跌图标
            if (AppConfig.TWO_DECIMAL_FORMAT.format(proficiencyOld).equals(AppConfig.TWO_DECIMAL_FORMAT.format(proficiency))) {
                arrowView.setVisibility(View.GONE);
            } else {
                arrowView.setVisibility(View.VISIBLE);
                if (proficiencyOld < proficiency) {
                    arrowView.setImageResource(R.drawable.knowledge_up_54);
                } else {
                    arrowView.setImageResource(R.drawable.knowledge_down_54);
                }
            }

            waveView.setDrawLineListener(new WaveView.DrawLineListener() {
                @Override
                public void onWaveDrawn(int height) {
                    // Exact float comparison: the change line is skipped only when both values are
                    // identical, even if the arrow above is hidden for a smaller difference.
                    if (proficiency != proficiencyOld) {
                        waveView.myDrawLine(proficiencyOld, proficiency, height);
                    }
                }
            });


            // Lets a click handler read the bound entity from the clicked view.
            waveView.setTag(entity);
            //点击事件
            waveView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemClick(position, level, v);
                    }
                }
            });
        }
    }

    public interface KnowledgeClickListener {
        void onItemClick(int position, int level, View view);
    }
}
