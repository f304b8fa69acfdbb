/*
 * Shows one gauge row per StudentAnswerModel. getView reuses or inflates the row, and bind builds
 * a WaveProgressAnimator that fills the row's WaveView toward the student's rightPro as a
 * percentage. The animator is styled from the adapter-wide answerType, and the row is labelled
 * with the student's name. One Handler, created in the constructor, runs the animators for every
 * row.
 */
package com.valteza.teacher.adapter;

import android.content.Context;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valteza.teacher.R;
import com.valteza.teacher.common.WaveProgressAnimator;
import com.valteza.teacher.entity.StudentAnswerModel;
import com.valteza.teacher.entity.StudentEntity;
import com.valteza.teacher.modules.chart.view.WaveView;
import com.valteza.teacher.util.ScreenUtils;

import java.util.List;

public class StudentAnswerAdapter2 extends BaseAdapter {
    private int itemWidth;
    private Context context;
    private Handler handler;
    private List<StudentAnswerModel> answers;
    private String answerType;

    public StudentAnswerAdapter2(Context context, String type, List<StudentAnswerModel> answers) {
        this.answerType = type;
        this.answers = answers;
        this.context = context;
        itemWidth = (int) (ScreenUtils.getScreenWidth(context) / 6.5);
        // The Handler binds to the constructing thread's looper; the adapter has to be built on
        // the UI thread so that the posted animators run where they can update views.
        handler = new Handler();
    }

    @Override
    public StudentAnswerModel getItem(int i) {
        return answers.get(i);
    }

    @Override
    public int getCount() {
        return answers.size();
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        StudentAnswerViewHolder holder;
        // A row is inflated only when no recycled view is given; reused views bring their holder
        // through the tag.
        if (view == null) {
            view = View.inflate(context, R.layout.new_answer_detail_item_view, null);
            holder = new StudentAnswerViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (StudentAnswerViewHolder) view.getTag();
        }
        holder.bind(getItem(i));
        return view;
    }


    public class StudentAnswerViewHolder {
        private TextView indexText, preText;
        private WaveView stateIcon;
        private RelativeLayout bigLayout;
        private ViewGroup.LayoutParams layoutParams;

        public StudentAnswerViewHolder(View v) {
            stateIcon = (WaveView) v.findViewById(R.id.answer_state_ico);
            indexText = (TextView) v.findViewById(R.id.answer_index_tv);
            preText = (TextView) v.findViewById(R.id.answer_pre_tv);
            bigLayout = (RelativeLayout) v.findViewById(R.id.big_rl);
        }

        public void bind(StudentAnswerModel item) {
            WaveProgressAnimator pa = new WaveProgressAnimator(handler, stateIcon, preText);
            // rightPro is scaled by 100 before use, so 0.8 targets 80.
            pa.setTargetValue(100 * (float) item.getRightPro());
            // The two submission types are handled first and set only colors and center text;
            // every other value falls into the correctness branch. answerType must be non-null for
            // equals.
            if (answerType.equals("no_submit")) {//待提交
                pa.setTextColors(ContextCompat.getColor(context, R.color.color_ffffff), ContextCompat.getColor(context, R.color.color_aaaaaa));
                pa.setWaveColor(3);
                pa.setCenterText("待提交");
            } else if (answerType.equals("not_submit")) {//未提交
                pa.setTextColors(ContextCompat.getColor(context, R.color.color_ffffff), ContextCompat.getColor(context, R.color.color_aaaaaa));
                pa.setWaveColor(3);
                pa.setCenterText("未提交");
            } else {//1,有效答案正确性的
                pa.setTargetValue(100 * (float) item.getRightPro());
                // Each correctness type pairs white with its own second color and a wave color
                // index. no_corr and is_timeout also replace the value text with a fixed label,
                // and an unmatched type keeps the animator's defaults.
                if (answerType.equals("is_best")) {
                    pa.setTextColors(ContextCompat.getColor(context, R.color.color_ffffff), ContextCompat.getColor(context, R.color.color_86c166));
                    pa.setWaveColor(0);
                } else if (answerType.equals("is_ordinary")) {
                    pa.setTextColors(ContextCompat.getColor(context, R.color.color_ffffff), ContextCompat.getColor(context, R.color.color_ddd23b));
                    pa.setWaveColor(1);
                } else if (answerType.equals("is_weak")) {
                    pa.setTextColors(ContextCompat.getColor(context, R.color.color_ffffff), ContextCompat.getColor(context, R.color.color_ab3b3a));
                    pa.setWaveColor(2);
                } else if (answerType.equals("no_corr")) {
                    pa.setTextColors(ContextCompat.getColor(context, R.color.color_ffffff), ContextCompat.getColor(context, R.color.color_aaaaaa));
                    pa.setWaveColor(3);
                    pa.setCenterText("待批改");
                } else if (answerType.equals("is_timeout")) {
                    pa.setTextColors(ContextCompat.getColor(context, R.color.color_ffffff), ContextCompat.getColor(context, R.color.color_aaaaaa));
                    pa.setWaveColor(3);
                    pa.setCenterText("逾期");
                }
            }
            // Every bind creates a new animator, and only one that reports unfinished is posted to
            // the shared handler.
            if (!pa.isFinished()) {
                handler.post(pa);
            }
            StudentEntity student = item.getStudent();
            // Without a student entity the row falls back to the numeric studentId, turned into
            // text by concatenation.
            indexText.setText(student != null ? student.getUserName() : item.getStudentId() + "");
        }
    }
}
