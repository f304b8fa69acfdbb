/*
 * ListView adapter where each row is one named group of students for a question, shown as a
 * horizontal strip of balls with a student label under each. Like QuestionDetailAdapter, it
 * snapshots the map's keys with loadKeys, so row count and order change only after refresh. It
 * reuses that class's click interface to report the group key and the student's index in the
 * group. Each bind rebuilds the strip and posts one WaveProgressAnimator per student to the shared
 * Handler.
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
import com.valteza.teacher.entity.StudentAnswerModel;
import com.valteza.teacher.entity.StudentEntity;
import com.valteza.teacher.modules.chart.view.WaveView;

import java.util.List;
import java.util.Map;

/**
 * 按分组横向显示学生的答题情况
 */

public class StudentDetailAdapter extends BaseAdapter {

    private Map<String, List<StudentAnswerModel>> groups;

    /**
     * Keys in the map's iteration order; a row position indexes this array.
     */
    private String[] groupKeys = null;

    private Context context;

    /**
     * Callback interface taken from QuestionDetailAdapter; the int is the cell's index in the
     * group.
     */
    private QuestionDetailAdapter.OnDetailClickListener listener;

    private LayoutInflater inflater;

    private Handler handler;

    private View.OnTouchListener touchListener;

    public StudentDetailAdapter(Context context,
                                Map<String, List<StudentAnswerModel>> modelMap,
                                QuestionDetailAdapter.OnDetailClickListener listener, View.OnTouchListener touchListener) {
        this.context = context;
        this.groups = modelMap;
        loadKeys();
        inflater = LayoutInflater.from(context);
        // Created on the constructing thread's looper, where every animator then runs.
        handler = new Handler();
        this.listener = listener;
        this.touchListener=touchListener;
    }

    @Override
    public List<StudentAnswerModel> getItem(int position) {
        return groups.get(keyAt(position));
    }

    /**
     * Public, unlike in QuestionDetailAdapter; a position beyond the snapshot throws
     * ArrayIndexOutOfBoundsException.
     */
    public String keyAt(int position) {
        return groupKeys[position];
    }

    @Override
    public int getCount() {
        return groupKeys.length;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        List<StudentAnswerModel> datas = getItem(position);
        StudentGroupHolder detailGroupHolder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.answer_details_list_layout, parent, false);
            detailGroupHolder = new StudentGroupHolder(convertView);
            convertView.setTag(detailGroupHolder);
        } else {
            detailGroupHolder = (StudentGroupHolder) convertView.getTag();
        }
        detailGroupHolder.bindGroup(keyAt(position), datas);
        return convertView;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Must be called after the map's key set changes, because getCount reads the snapshot, not the
     * map.
     */
    public void refresh() {
        loadKeys();
        notifyDataSetChanged();
    }

    private void loadKeys() {
        // A new array sized to the current key set replaces the old one, so refresh sees added or
        // removed groups.
        groupKeys = null;
        groupKeys = new String[groups.keySet().size()];
        groups.keySet().toArray(groupKeys);
    }

    /**
     * The ball, label and rate fields are reassigned for every cell, so after a bind they refer to
     * the last cell.
     */
    class StudentGroupHolder {
        private LinearLayout container;
        private HorizontalScrollView scrollView;

        private WaveView waveView;
        private TextView indexTv;
        private TextView preTv;

        public StudentGroupHolder(View itemView) {
            container = (LinearLayout) itemView.findViewById(R.id.ll_answer_items);
            scrollView = (HorizontalScrollView) itemView.findViewById(R.id.scroll_view_h);
        }

        public void bindGroup(final String key, List<StudentAnswerModel> data) {
            if (container != null) {
                // The holder is reused across rows, so previous children are cleared first, also
                // for a null or empty group.
                container.removeAllViews();
            }
            // The cell layout is the one QuestionDetailAdapter uses, but no audio icon is set
            // here.
            if (data != null && data.size() > 0) {
                for (int i = 0; i < data.size(); i++) {
                    StudentAnswerModel model = data.get(i);
                    View itemView = inflater.inflate(R.layout.answer_detail_item_layout, container, false);
                    waveView = (WaveView) itemView.findViewById(R.id.answer_state_ico);
                    indexTv = (TextView) itemView.findViewById(R.id.answer_index_tv);
                    preTv = (TextView) itemView.findViewById(R.id.answer_pre_tv);
                    WaveProgressAnimator animator = new WaveProgressAnimator(handler, waveView, preTv);
                    // The rate is multiplied by 100 before it becomes the target, so 0.75 gives
                    // 75.
                    animator.setTargetValue((float) model.getRightPro() * 100);

                    // Same styles as QuestionDetailAdapter, plus is_timeout (逾期) and not_submit
                    // (未提交), both on wave 3 with a fixed label. An unlisted key leaves only the
                    // target set. key must be non-null, because equals is called on it.
                    if (key.equals("is_best")) {
                        animator.setTextColors(ContextCompat.getColor(context, R.color.color_ffffff), ContextCompat.getColor(context, R.color.color_86c166));
                        animator.setWaveColor(0);
                    } else if (key.equals("is_ordinary")) {
                        animator.setTextColors(ContextCompat.getColor(context, R.color.color_ffffff), ContextCompat.getColor(context, R.color.color_ddd23b));
                        animator.setWaveColor(1);
                    } else if (key.equals("is_weak")) {
                        animator.setTextColors(ContextCompat.getColor(context, R.color.color_ffffff), ContextCompat.getColor(context, R.color.color_ab3b3a));
                        animator.setWaveColor(2);
                    } else if (key.equals("no_corr")) {
                        animator.setTextColors(ContextCompat.getColor(context, R.color.color_ffffff), ContextCompat.getColor(context, R.color.color_aaaaaa));
                        animator.setWaveColor(3);
                        animator.setCenterText("待批改");
                    } else if (key.equals("no_submit")) {
                        animator.setTextColors(ContextCompat.getColor(context, R.color.color_ffffff), ContextCompat.getColor(context, R.color.color_aaaaaa));
                        animator.setWaveColor(3);
                        animator.setCenterText("待提交");
                    }else if (key.equals("is_timeout")) {
                        animator.setTextColors(ContextCompat.getColor(context, R.color.color_ffffff), ContextCompat.getColor(context, R.color.color_aaaaaa));
                        animator.setWaveColor(3);
                        animator.setCenterText("逾期");
                    }else if (key.equals("not_submit")) {
                        animator.setTextColors(ContextCompat.getColor(context, R.color.color_ffffff), ContextCompat.getColor(context, R.color.color_aaaaaa));
                        animator.setWaveColor(3);
                        animator.setCenterText("未提交");
                    }

                    // The animator is posted whether or not it reports finished.
                    handler.post(animator);

                    StudentEntity student = model.getStudent();

                    // Shows the student's name when the model has a student, and otherwise the
                    // student id as text, so a null student with id 42 shows 42.
                    indexTv.setText(student != null ? student.getUserName() : model.getStudentId() + "");

                    // Captured per cell, so each click reports its own index in the group.
                    final int position = i;

                    itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (listener != null)
                                listener.onDetailClick(key, position);
                        }
                    });

                    container.addView(itemView);
                }
                // The touch listener is attached only when the group has cells.
                scrollView.setOnTouchListener(touchListener);
            }

        }

    }
}
