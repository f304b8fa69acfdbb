/*
 * ListView adapter where each row is one named group of questions, shown as a horizontally
 * scrolling strip of answer-rate balls. loadKeys copies the group map's keys into an array, and
 * that array alone decides row count and order, so changes to the map show only after refresh.
 * Each row's holder rebuilds its strip on bind and creates a WaveProgressAnimator per question for
 * the shared Handler to run. Taps are reported as the group key plus the index inside that group.
 */
package com.valteza.teacher.adapter;

import android.content.Context;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valteza.teacher.R;
import com.valteza.teacher.common.WaveProgressAnimator;
import com.valteza.teacher.entity.QuestionAnswerModel;
import com.valteza.teacher.modules.chart.view.WaveView;

import java.util.List;
import java.util.Map;

/**
 * 按分组横向显示题目的正确率
 */

public class QuestionDetailAdapter extends BaseAdapter {

    private Map<String, List<QuestionAnswerModel>> groups;

    /**
     * Snapshot of the map's keys in its iteration order; a row position indexes this array.
     */
    private String[] groupKeys = null;

    private Context context;

    private OnDetailClickListener listener;

    private LayoutInflater inflater;

    private Handler handler;

    private View.OnTouchListener touchListener;

    public QuestionDetailAdapter(Context context, Map<String, List<QuestionAnswerModel>> modelMap,
                                 OnDetailClickListener listener,View.OnTouchListener touchListener) {
        this.context = context;
        this.groups = modelMap;
        // Keys are loaded before anything reads groupKeys, and the map must be non-null here.
        loadKeys();
        inflater = LayoutInflater.from(context);
        this.listener = listener;
        // The Handler binds to the looper of the thread that builds the adapter, so the animators
        // run there.
        handler = new Handler();
        this.touchListener=touchListener;
    }

    @Override
    public List<QuestionAnswerModel> getItem(int position) {
        return groups.get(keyAt(position));
    }

    private String keyAt(int position) {
        // A position past the key snapshot throws ArrayIndexOutOfBoundsException.
        return groupKeys[position];
    }

    @Override
    public int getCount() {
        return groupKeys.length;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        List<QuestionAnswerModel> datas = getItem(position);
        DetailGroupHolder detailGroupHolder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.answer_details_list_layout, parent, false);
            detailGroupHolder = new DetailGroupHolder(convertView);
            // The holder is kept on the row view's tag, so a recycled convertView gets it back
            // without new lookups.
            convertView.setTag(detailGroupHolder);
        } else {
            detailGroupHolder = (DetailGroupHolder) convertView.getTag();
        }
        detailGroupHolder.bindGroup(keyAt(position), datas);
        return convertView;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void refresh() {
        loadKeys();
        notifyDataSetChanged();
    }


    /**
     * Holds the strip container and its scroll view; the per-cell fields are reassigned for each
     * cell, so after binding they point at the last one.
     */
    class DetailGroupHolder {
        private LinearLayout container;
        private HorizontalScrollView scrollView;

        private WaveView waveView;
        private TextView indexTv;
        private TextView preTv;
        private View audioIco;
        public DetailGroupHolder(View itemView) {
           container = (LinearLayout) itemView.findViewById(R.id.ll_answer_items);
            scrollView = (HorizontalScrollView) itemView.findViewById(R.id.scroll_view_h);
        }

        public void bindGroup(final String key, List<QuestionAnswerModel> data){
            // The container is emptied first, so a null or empty group shows no cells from the
            // row this holder bound earlier.
            if(container!=null)
            container.removeAllViews();
            if(data!=null && data.size()>0){
                for (int i=0; i<data.size();i++){
                    final QuestionAnswerModel model=data.get(i);
                    final int index=model.getQuestionsEntity().getMyIndex();//索引号

                    View itemView = inflater.inflate(R.layout.answer_detail_item_layout, container, false);
                    waveView = (WaveView) itemView.findViewById(R.id.answer_state_ico);//圆球
                    indexTv = (TextView) itemView.findViewById(R.id.answer_index_tv);//第几题
                    preTv = (TextView) itemView.findViewById(R.id.answer_pre_tv);//正确率
                    audioIco=itemView.findViewById(R.id.audio_ico);
                    // The audio icon shows only when the question has at least one audio; a null
                    // list counts as none.
                    if(model.getQuestionsEntity().getAudios()!=null && model.getQuestionsEntity().getAudios().size()>0){
                        audioIco.setVisibility(View.VISIBLE);
                    }else {
                        audioIco.setVisibility(View.GONE);
                    }
                    // The row key picks the style. is_best, is_ordinary and is_weak use waves 0 to
                    // 2 and keep the numeric target, while no_corr and no_submit use wave 3 with a
                    // fixed label. Any other key leaves only the target set.
                    WaveProgressAnimator animator = new WaveProgressAnimator(handler, waveView, preTv);
                    // getRightPro is already a percentage (HomeworkDetailData averages 0 to 100
                    // scores), so 75 is a target of 75.
                    animator.setTargetValue((float) model.getRightPro());
                    //题目分数正确率分布等级（好中差）
                    if(key.equals("is_best")){
                        animator.setTextColors(ContextCompat.getColor(context, R.color.color_ffffff), ContextCompat.getColor(context, R.color.color_86c166));
                        animator.setWaveColor(0);
                    }else  if(key.equals("is_ordinary")){
                        animator.setTextColors(ContextCompat.getColor(context, R.color.color_ffffff), ContextCompat.getColor(context, R.color.color_ddd23b));
                        animator.setWaveColor(1);
                    }else  if(key.equals("is_weak")){
                        animator.setTextColors(ContextCompat.getColor(context, R.color.color_ffffff), ContextCompat.getColor(context, R.color.color_ab3b3a));
                        animator.setWaveColor(2);
                    }else  if(key.equals("no_corr")){
                        animator.setTextColors(ContextCompat.getColor(context, R.color.color_ffffff), ContextCompat.getColor(context, R.color.color_aaaaaa));
                        animator.setWaveColor(3);
                        animator.setCenterText("待批改");
                    }else  if(key.equals("no_submit")){
                        animator.setTextColors(ContextCompat.getColor(context, R.color.color_ffffff), ContextCompat.getColor(context, R.color.color_aaaaaa));
                        animator.setWaveColor(3);
                        animator.setCenterText("待提交");
                    }

                    if (!animator.isFinished()) {
                        handler.post(animator);
                    }


                    // myIndex is zero-based, so an index of 0 shows as 第1题.
                    indexTv.setText("第" + (index + 1) + "题");

                    // position is the cell's index inside this group, not the question's myIndex,
                    // and the listener gets it together with the key.
                    final int position = i;

                    //点击回调
                    itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (listener != null)
                                listener.onDetailClick(key,position);
                        }
                    });
                    container.addView(itemView);
                }
                // The touch listener is attached only when the group has cells, and it is the
                // value held at bind time.
                scrollView.setOnTouchListener(touchListener);
            }
        }

    }

    /**
     * Affects only rows bound after the call, because bindGroup reads the field at that point.
     */
    public void setTouchListener(View.OnTouchListener touchListener) {
        this.touchListener = touchListener;
    }

    public interface OnDetailClickListener {
        void onDetailClick(String key, int position);
    }

    private void loadKeys() {
        groupKeys = null;
        // Builds a fresh array sized to the current key set, so refresh picks up added or removed
        // groups.
        groupKeys = new String[groups.keySet().size()];
        groups.keySet().toArray(groupKeys);
    }
}
