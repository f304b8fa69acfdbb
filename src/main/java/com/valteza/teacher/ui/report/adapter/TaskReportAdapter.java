/*
 * Shows a score-rate report list in which each row is titled by one map key and holds a
 * horizontally scrolling strip of wave tiles, one per task entity in that key's list. Row
 * positions index a snapshot of the map's keys, taken in the map's iteration order, and refresh()
 * has to run after the map changes to rebuild that snapshot. Each bind clears and rebuilds the
 * strip. It colors tiles by score-rate band, posts a delayed progress animation labelled with
 * student and task, and marks rises or falls against the previous rate. Tile clicks and strip
 * touches go to the listeners given at construction.
 */
package com.valteza.teacher.ui.report.adapter;

import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valteza.teacher.R;
import com.valteza.teacher.base.BaseFragmentActivity;
import com.valteza.teacher.entity.CountTaskEntity;
import com.valteza.teacher.common.WaveProgressAnimator;
import com.valteza.teacher.modules.chart.view.WaveView;

import java.util.List;
import java.util.Map;

/**
 * 得分率报告列表适配器
 */
public class TaskReportAdapter extends BaseAdapter {
    private BaseFragmentActivity context;
    private LayoutInflater inflater;
    /**
     * The caller's map itself; changes to it take effect only after refresh().
     */
    private Map<String, List<CountTaskEntity>> dataMap;
    /**
     * Position-to-key index read by getCount, getItem, getKey and bind.
     */
    private String[] keys;
    private View.OnClickListener clickListener;
    /**
     * The no-argument Handler binds to the constructing thread's Looper, where the tile animations
     * then run.
     */
    private Handler handler;
    private View.OnTouchListener touchListener;
    public TaskReportAdapter(BaseFragmentActivity context, Map<String, List<CountTaskEntity>> bigDatas,
                             View.OnClickListener listener,View.OnTouchListener touchListener){
        this.context=context;
        dataMap=bigDatas;
        clickListener=listener;
        // Must follow the dataMap assignment, since refreshKeys reads it.
        refreshKeys();
        handler=new Handler();
        this.touchListener=touchListener;
        inflater=LayoutInflater.from(this.context);
    }
    /**
     * 刷新list数据索引map
     */
    private void refreshKeys() {
        keys = null;
        // Array order is the map's key order at the moment of the call.
        keys = new String[dataMap.keySet().size()];
        dataMap.keySet().toArray(keys);
    }

    @Override
    public int getCount() {
        return keys.length;
    }

    @Override
    public List<CountTaskEntity> getItem(int position) {
        // Returns null for a key removed from the map since the last refresh.
        return dataMap.get(getKey(position));
    }

    public String getKey(int tempPosition) {
        return keys[tempPosition];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TaskItemHolder holder;
        // Inflates and tags a holder only for new rows; recycled rows reuse the holder in their
        // tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.answer_details_list_layout, parent, false);
            holder = new TaskItemHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (TaskItemHolder) convertView.getTag();
        }
        holder.bind(getItem(position),position);
        return convertView;
    }
    /**
     * 刷新数据
     */
    public void refresh() {
        refreshKeys();
        notifyDataSetChanged();
    }
    public class TaskItemHolder {
        private TextView titleView;
        private LinearLayout itemsLayout;
        private HorizontalScrollView scrollView;

        public TaskItemHolder(View convertView) {
            titleView = (TextView) convertView.findViewById(R.id.title_tv);
            itemsLayout = (LinearLayout) convertView.findViewById(R.id.ll_answer_items);
            scrollView = ((HorizontalScrollView) convertView.findViewById(R.id.scroll_view_h));

        }


        /**
         * 根据得分率等级设置波浪图颜色
         */
        private void setWaveColor(String level, WaveView mWaveview) {
            // Color id 0 is used for green, 1 for yellow, and 2 for red or any other level.
            if("green".equals(level)){
                mWaveview.setColorId(0);
            }else if("yellow".equals(level)){
                mWaveview.setColorId(1);
            }else{
                mWaveview.setColorId(2);
            }
        }

        public void bind(List<CountTaskEntity> datas,int position) {
            try{
                if (itemsLayout != null) {
                    // Recycled rows still hold old tiles, which are removed before rebuilding.
                    itemsLayout.removeAllViews();
                }
                String key=getKey(position);
                titleView.setText(key);
                titleView.setVisibility(View.VISIBLE);
                // A null list throws here; the catch logs it, and the row is left with its title
                // but no tiles.
                for (CountTaskEntity chartDataEntity : datas) {

                    final float proficiency= (float) chartDataEntity.getProficiency();
                    final float oldProficiency= (float) chartDataEntity.getProficiencyOld();
                    View  parent = inflater.inflate(R.layout.chart_imageview_layout, itemsLayout,false);
                    final WaveView waveView= (WaveView) parent.findViewById(R.id.waveview);
                    final ImageView upOrDownIcon = (ImageView) parent.findViewById(R.id.up_or_down_ico);
                    TextView textViewPro = (TextView) parent.findViewById(R.id.me_feedback_progress_text);
                    TextView textViewKnow = (TextView) parent.findViewById(R.id.chart_feedback_image_text);
                    String level =rateToLevel(proficiency);
                    setWaveColor(level, waveView);
                    //设置进度条
                    String studentName = chartDataEntity.getStudentName();
                    String taskName=chartDataEntity.getKnowledgeName();
                    // The progress animation runs 20 ms later on the handler.
                    handler.postDelayed(new WaveProgressAnimator(parent.getContext(), proficiency,
                            waveView,
                            textViewPro, textViewKnow,
                            level, studentName+"\r\n"+taskName), 20);
                    // Exact float comparison: equal rates hide the arrow, and any difference shows
                    // it.
                    if(proficiency==oldProficiency){
                        upOrDownIcon.setVisibility(View.GONE);
                    }else{
                        if(proficiency>oldProficiency){
                            upOrDownIcon.setImageResource(R.drawable.knowledge_up_54);
                        }else{
                            upOrDownIcon.setImageResource(R.drawable.knowledge_down_54);
                        }
                        upOrDownIcon.setVisibility(View.VISIBLE);
                    }
                    // The click listener reads the entity back from the tag.
                    waveView.setTag(chartDataEntity);
                    waveView.setOnClickListener(clickListener);
                    // The previous-rate line needs the startX reported once the wave has been
                    // drawn.
                    waveView.setDrawLineListener(new WaveView.DrawLineListener() {
                        @Override
                        public void onWaveDrawn(int startX) {
                            //波浪框绘制完成后，绘制上一次得分率
                            waveView.myDrawLine(oldProficiency,proficiency,startX);
                        }
                    });
                    itemsLayout.addView(parent);
                }
                scrollView.setOnTouchListener(touchListener);
            }catch (Exception e){
                context.logError(getClass(),"_error_1:",e);
            }
        }
        /**
         * 根据得分率转换颜色
         *
         * @param rate 得分率
         * @return string 颜色码
         */
        private String rateToLevel(float rate) {
            // Same bands as the knowledge report: at or above 0.795 is green and at or below
            // 0.6049 is red. For example, 0.65 falls in yellow.
            if (rate >= 0.795) {
                return "green";
            } else if (rate <= 0.6049) {
                return "red";
            }
            return "yellow";
        }
    }
}
