/*
 * Lists one student per row, showing proficiency as a wave animation with an arrow for a rise or
 * fall. A selection list that starts with every student controls the colouring: selected rows get
 * a band colour and the rest turn gray. Tapping a row's wave toggles that student in the selection
 * and then calls the StudentKnowledgeClickListener; the new colour only shows once the row is
 * bound again.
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

import java.util.ArrayList;
import java.util.List;

public class StudentKnowledgeAdapter extends BaseAdapter {

    private List<NewStudentKnowledgeEntity> items;
    /**
     * Starts as a separate list holding every entry of the data list, so all rows begin coloured;
     * membership is tested with equals through contains, add and remove.
     */
    private List<NewStudentKnowledgeEntity> selectedItems;

    private LayoutInflater inflater;
    private Handler handler;
    //标识是否加载动画
    private boolean loadAnimation = true;
    private Context context;
    private StudentKnowledgeClickListener listener;

    public StudentKnowledgeAdapter(List<NewStudentKnowledgeEntity> data, Context context, StudentKnowledgeClickListener listener) {
        this.items = data;
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        handler = new Handler();
        this.listener = listener;
        selectedItems = new ArrayList<>();
        selectedItems.addAll(data);
    }

    @Override
    public NewStudentKnowledgeEntity getItem(int position) {
        return items.get(position);
    }

    /**
     * Returns the live list; changes made through it also change which rows are coloured.
     */
    public List<NewStudentKnowledgeEntity> getSelectedItems() {
        return selectedItems;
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
            String colorName;
            // E.g. a selected student at 0.82 gets green (id 0), at 0.55 red (id 2) and at 0.70
            // yellow (id 1); a student not in the list is gray (id 3) whatever the rate.
            if (selectedItems.contains(getItem(position))) {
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

        public void bind(final int position, NewStudentKnowledgeEntity entity) {
            final float proficiency = (float) entity.getProficiency();
            final float proficiencyOld = (float) entity.getProficiencyOld();
            // Passes the student's name as the row label and the current loadAnimation flag, and
            // posts the animator 20 ms later on the shared handler.
            handler.postDelayed(new WaveProgressAnimator(context, proficiency, waveView, preText, indexText, resolveColorName(proficiency, waveView, position),
                entity.getStudentName(),loadAnimation), 20);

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
                    // Exact float comparison, so the change line is skipped only when both values
                    // are identical.
                    if (proficiency != proficiencyOld) {
                        waveView.myDrawLine(proficiencyOld, proficiency, height);
                    }
                }
            });

            //点击事件
            waveView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Toggles this student's membership; remove receives an object, so it drops
                    // the first equal entry rather than acting on an index. No view is updated
                    // here, so the row keeps its colour until it is rebound.
                    if (selectedItems.contains(getItem(position))) {
                        selectedItems.remove(getItem(position));
                    } else {
                        selectedItems.add(getItem(position));
                    }
                    // Called after the selection has changed, so the listener sees the new state.
                    if (listener != null) {
                        listener.onStudentClick(position, v);
                    }
                }
            });

        }
    }

    public interface StudentKnowledgeClickListener {
        void onStudentClick(int position, View view);
    }
}
