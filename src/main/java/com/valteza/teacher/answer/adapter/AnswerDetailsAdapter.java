/*
 * Feeds a ListView from a map of level keys to lists of NewKnowledgeEntity. Each map key becomes
 * one row, and each entity in that key's list becomes a wave item added to the row's horizontal
 * strip. Row order comes from an array of the map's keys taken at construction and by refresh(),
 * so getCount and getItem read that array rather than the live map. Each wave is colored by its
 * row's key, animated by a delayed WaveProgressAnimator, marked with an up or down trend icon, and
 * tagged with its entity before the shared click listener is attached.
 */
package com.valteza.teacher.answer.adapter;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valteza.teacher.R;
import com.valteza.teacher.config.AppConfig;
import com.valteza.teacher.entity.NewKnowledgeEntity;
import com.valteza.teacher.common.WaveProgressAnimator;
import com.valteza.teacher.modules.chart.view.WaveView;

import java.util.List;
import java.util.Map;

/**
 * 答题解析列表的适配器
 */
public class AnswerDetailsAdapter extends BaseAdapter {
    //数据集合
    private Map<String, List<NewKnowledgeEntity>> dataMap;
    //布局填充器
    private LayoutInflater inflater;
    //最新答题知识点的key
    private String[] titles = null;
    //当前上下文
    private Context context;
    //操作队列
    private Handler handler;
    //波浪点击事件
    private View.OnClickListener clickListener;

    /**
     * The key array is taken here, so the map must already hold the keys to show; later key
     * changes need refresh(). The Handler is bound to the Looper of the thread running this
     * constructor, and the wave animators are posted to it.
     */
    public AnswerDetailsAdapter(Context context, Map<String, List<NewKnowledgeEntity>> dataMap
            , View.OnClickListener clickListener) {
        this.context = context;
        this.dataMap = dataMap;
        refreshTitles();
        inflater = LayoutInflater.from(context);
        this.clickListener = clickListener;
        handler = new Handler();
    }

    private String titleAt(int position) {
        return titles[position];
    }

    /**
     * Copies the current key set into a new array in the map's iteration order, so row N shows the
     * Nth key; an empty map gives zero rows.
     */
    private void refreshTitles() {
        titles = null;
        titles = new String[dataMap.keySet().size()];
        dataMap.keySet().toArray(titles);
    }

    @Override
    public List<NewKnowledgeEntity> getItem(int position) {
        return dataMap.get(titleAt(position));
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getCount() {
        return titles.length;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Rows are inflated once and then recycled, with the ViewHolder kept in the view's tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.answer_details_list_layout, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.bind(getItem(position), position);
        return convertView;
    }

    /**
     * Call after the map's keys change: the keys are re-read before notifyDataSetChanged so
     * getCount and getItem match the new map.
     */
    public void refresh() {
        refreshTitles();
        notifyDataSetChanged();
    }

    public class ViewHolder {
        private TextView titleText;
        private LinearLayout answerItems;
        private HorizontalScrollView scrollView;

        public ViewHolder(View itemView) {
            titleText = (TextView) itemView.findViewById(R.id.title_tv);
            answerItems = (LinearLayout) itemView.findViewById(R.id.ll_answer_items);
            scrollView = (HorizontalScrollView) itemView.findViewById(R.id.scroll_view_h);
        }

        /**
         * 根据水球的标题展示知识点的描述
         */
        private String applyLevelLabel(String key, TextView titleText) {
            // The row key picks both the label and the color name: "is_best" gives 优秀 and green,
            // "is_weak" gives 薄弱 and red, and any other key gives 中等 and yellow. The returned
            // color name drives setWaveColor and the animator.
            if (key.equals("is_best")) {
                titleText.setText("优秀");
                return "green";
            } else if (key.equals("is_weak")) {
                titleText.setText("薄弱");
                return "red";
            } else {
                titleText.setText("中等");
                return "yellow";
            }
        }

        /**
         * 根据颜色设置波浪颜色
         */
        private void setWaveColor(String color, WaveView waveView) {
            // green sets color id 0, yellow sets 1, and anything else, red included, sets 2.
            if ("green".equals(color)) {
                waveView.setColorId(0);
            } else if ("yellow".equals(color)) {
                waveView.setColorId(1);
            } else {
                waveView.setColorId(2);
            }
        }

        public void bind(List<NewKnowledgeEntity> list, int position) {
            try {
                if (answerItems != null) {
                    // A recycled row still holds the previous row's waves, so they are cleared
                    // before this row's items are added.
                    answerItems.removeAllViews();
                }
                String title = titleAt(position);
                titleText.setVisibility(View.VISIBLE);
                for (NewKnowledgeEntity entity : list) {
                    final View itemView = inflater.inflate(R.layout.chart_imageview_layout, answerItems, false);
                    final WaveView waveView = (WaveView) itemView.findViewById(R.id.waveview);
                    final ImageView imageView = (ImageView) itemView.findViewById(R.id.up_or_down_ico);
                    final TextView progress = (TextView) itemView.findViewById(R.id.me_feedback_progress_text);
                    final TextView indexText = (TextView) itemView.findViewById(R.id.chart_feedback_image_text);
                    String color = applyLevelLabel(title, titleText);
                    setWaveColor(color, waveView);
                    final float proficiency = (float) entity.getProficiency();
                    final float pro = (float) entity.getProficiencyOld();
                    // The fill animation runs 20 ms later through the adapter's Handler. The + ""
                    // makes the name a String, so a null name shows as the text null.
                    handler.postDelayed(new WaveProgressAnimator(itemView.getContext(), proficiency, waveView, progress, indexText, color, entity.getKnowledgeName() + ""), 20);
                    // Exact float comparison: an unchanged value hides the icon, a rise shows the
                    // up arrow and a fall the down arrow. For example, old 0.5 and new 0.7 shows
                    // up.
                    if (proficiency == pro) {
                        imageView.setVisibility(View.GONE);
                    } else {
                        if (proficiency > pro) {
                            imageView.setImageResource(R.drawable.knowledge_up_54);
                        } else {
                            imageView.setImageResource(R.drawable.knowledge_down_54);
                        }
                        imageView.setVisibility(View.VISIBLE);
                    }
                    // The entity is stored as the wave's tag so the shared click listener can tell
                    // which knowledge point was tapped.
                    waveView.setTag(entity);
                    waveView.setOnClickListener(clickListener);
                    // Once the wave reports it has drawn, a line is drawn from the old proficiency
                    // to the new one, using the distance the wave passes in.
                    waveView.setDrawLineListener(new WaveView.DrawLineListener() {
                        @Override
                        public void onWaveDrawn(int dis) {
                            waveView.myDrawLine(pro, proficiency, dis);
                        }
                    });
                    answerItems.addView(itemView);
                }
            } catch (Exception ex) {
                // Any exception stops the rest of this row and keeps the items already added. It
                // is logged only when the server type is not 2.
                if (AppConfig.getServerType() != 2) {
                    Log.i("Dev", getClass().getSimpleName() + "_error_1:" + ex.toString());
                }
            }
        }
    }
}
