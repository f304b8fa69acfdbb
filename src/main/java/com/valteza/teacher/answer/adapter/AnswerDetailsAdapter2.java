/*
 * Shows knowledge points split into groups, one list row per group, each row holding a title and a
 * stack of item views rebuilt on every bind. The group map's keys are copied into an array that
 * list positions index into, so refresh must follow any change to the map's keys. Binding a group
 * inflates one item per entity and starts a wave progress animation for it on the shared handler.
 * It also sets a rise or fall arrow and passes item clicks to the GroupClickListener with the
 * item's index inside its group and the group key.
 */
package com.valteza.teacher.answer.adapter;

import android.content.Context;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valteza.teacher.R;
import com.valteza.teacher.common.WaveProgressAnimator;
import com.valteza.teacher.config.AppConfig;
import com.valteza.teacher.entity.NewKnowledgeEntity;
import com.valteza.teacher.modules.chart.view.WaveView;

import java.util.List;
import java.util.Map;

public class AnswerDetailsAdapter2 extends BaseAdapter {

    /**
     * Group key mapped to its knowledge entities; values are read live, but new or removed keys
     * only take effect after refreshKeys runs.
     */
    private Map<String, List<NewKnowledgeEntity>> groups;
    /**
     * Keys copied in key-set iteration order; list position n shows the group under groupKeys[n],
     * and getCount is this array's length.
     */
    private String[] groupKeys = null;
    private LayoutInflater inflater;
    private Context context;
    /**
     * Created on the constructing thread, so every animator posted to it runs on that thread's
     * Looper, which must exist when the adapter is built.
     */
    private Handler handler;
    private GroupClickListener listener;

    public AnswerDetailsAdapter2(Context context, Map<String, List<NewKnowledgeEntity>> data, GroupClickListener listener) {
        this.context = context;
        this.groups = data;
        // Must run before getCount is first called, because groupKeys starts as null.
        refreshKeys();
        this.listener = listener;
        this.inflater = LayoutInflater.from(this.context);
        this.handler = new Handler();
    }

    private String getGroupKey(int groupPosition) {
        return groupKeys[groupPosition];
    }

    /**
     * Rebuilds the array sized to the current key count, e.g. a map holding is_best and
     * is_ordinary gives length 2 and therefore two rows.
     */
    private void refreshKeys() {
        groupKeys = null;
        groupKeys = new String[groups.keySet().size()];
        groups.keySet().toArray(groupKeys);
    }

    @Override
    public List<NewKnowledgeEntity> getItem(int position) {
        // Returns the whole list for the group, not one entity; the value must be non-null because
        // bindGroup calls size on it.
        return groups.get(getGroupKey(position));
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getCount() {
        return groupKeys.length;
    }

    @Override
    public View getView(final int groupPosition, View convertView, ViewGroup parent) {
        GroupViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.answer_details_list_layout, parent, false);
            holder = new GroupViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (GroupViewHolder) convertView.getTag();
        }
        // Binding always clears and rebuilds the item views, so a recycled row never keeps items
        // from the group it showed before.
        holder.bindGroup(getItem(groupPosition), getGroupKey(groupPosition));
        return convertView;
    }

    /**
     * Call after the map gains or loses keys; notifyDataSetChanged alone would keep the old key
     * array and count.
     */
    public void refresh() {
        refreshKeys();
        notifyDataSetChanged();
    }

    private class GroupViewHolder {
        private LinearLayout groupContainer;
        private LinearLayout itemsContainer;
        private TextView titleText;

        /**
         * These three are overwritten for each item inflated in bindGroup, so after binding they
         * point at the last item's views.
         */
        private ImageView arrowView;
        private TextView preText;
        private TextView indexText;

        public GroupViewHolder(View v) {
            groupContainer = (LinearLayout) v.findViewById(R.id.big_ll_view);
            itemsContainer = (LinearLayout) v.findViewById(R.id.ll_answer_items);
            titleText = (TextView) v.findViewById(R.id.title_tv);
        }

        public void bindGroup(List<NewKnowledgeEntity> items, final String groupKey) {
            if (itemsContainer != null) {
                // Items are appended in the loop below, so without this a reused row would also
                // show the previous group's items.
                itemsContainer.removeAllViews();
            }
            // An empty group hides the whole row instead of showing a title with nothing under it.
            if (items.size() <= 0) {
                groupContainer.setVisibility(View.GONE);
            } else {
                groupContainer.setVisibility(View.VISIBLE);
                titleText.setVisibility(View.VISIBLE);
                // Only is_best and is_ordinary get their own titles; any other key falls through
                // to the third title.
                if (groupKey.equals("is_best")) {
                    titleText.setText("优秀");
                } else if ("is_ordinary".equals(groupKey)) {
                    titleText.setText("中等");
                } else {
                    titleText.setText("薄弱");
                }
                for (int i = 0; i < items.size(); i++) {
                    // Copied to a final local so the click listener built in this pass reports
                    // this item's index within its group.
                    final int itemIndex = i;
                    NewKnowledgeEntity entity = items.get(i);

                    // Inflated against itemsContainer for layout params but not attached; addView
                    // at the end of the pass attaches it.
                    View view = inflater.inflate(R.layout.knowledge_item_layout, itemsContainer, false);
                    final WaveView waveView = (WaveView) view.findViewById(R.id.answer_state_ico);
                    indexText = (TextView) view.findViewById(R.id.answer_index_tv);
                    preText = (TextView) view.findViewById(R.id.answer_pre_tv);
                    arrowView = (ImageView) view.findViewById(R.id.up_or_down_ico);

                    WaveProgressAnimator progressAnimator = new WaveProgressAnimator(handler, waveView, preText);
                    // The target is a percentage, e.g. a proficiency of 0.82 gives 82.
                    progressAnimator.setTargetValue((float) entity.getProficiency() * 100);

                    // Bands pick text and wave colours: 0.80 uses wave colour 0, 0.60 uses 2, and
                    // 0.70 falls between and uses 1.
                    if (entity.getProficiency() >= 0.7950) {
                        progressAnimator.setTextColors(ContextCompat.getColor(context, R.color.color_ffffff), ContextCompat.getColor(context, R.color.color_86c166));
                        progressAnimator.setWaveColor(0);
                    } else if (entity.getProficiency() <= 0.6049) {
                        progressAnimator.setTextColors(ContextCompat.getColor(context, R.color.color_ffffff), ContextCompat.getColor(context, R.color.color_ab3b3a));
                        progressAnimator.setWaveColor(2);
                    } else {
                        progressAnimator.setTextColors(ContextCompat.getColor(context, R.color.color_ffffff), ContextCompat.getColor(context, R.color.color_ddd23b));
                        progressAnimator.setWaveColor(1);
                    }

                    // Runs the animation on the shared handler after 20 ms instead of inline
                    // during binding.
                    handler.postDelayed(progressAnimator, 20);

                    final float proficiency = (float) entity.getProficiency();
                    final float proficiencyOld = (float) entity.getProficiencyOld();
                    // Old and new values are compared as strings from the shared two-decimal
                    // formatter, so values whose formatted forms match show no arrow even if the
                    // raw numbers differ.
                    if (AppConfig.TWO_DECIMAL_FORMAT.format(entity.getProficiency()).equals(AppConfig.TWO_DECIMAL_FORMAT.format(entity.getProficiencyOld()))) {
                        arrowView.setVisibility(View.GONE);
                    } else {
                        if (proficiency > proficiencyOld) {
                            arrowView.setImageResource(R.drawable.knowledge_up_54);
                        } else {
                            arrowView.setImageResource(R.drawable.knowledge_down_54);
                        }
                        arrowView.setVisibility(View.VISIBLE);
                    }
                    indexText.setText(entity.getKnowledgeName());
                    // Each time the wave finishes drawing, it reports its height and the
                    // old-to-new line is drawn at that height; here this happens even when both
                    // values are equal.
                    waveView.setDrawLineListener(new WaveView.DrawLineListener() {
                        @Override
                        public void onWaveDrawn(int height) {
                            waveView.myDrawLine(proficiencyOld, proficiency, height);
                        }
                    });

                    //点击事件
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (listener != null) {
                                listener.onGroupItemClick(itemIndex, groupKey, v);
                            }
                        }
                    });
                    itemsContainer.addView(view);
                }
            }
        }
    }


    public interface GroupClickListener {
        void onGroupItemClick(int position, String groupKey, View view);
    }
}
