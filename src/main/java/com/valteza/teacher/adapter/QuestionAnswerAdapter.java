/*
 * Feeds QuestionAnswerModel rows to a list view. getView inflates or reuses a row and passes the
 * item to the holder's bind. bind shows an audio marker, a 第n题 label and a wave gauge that
 * animates toward the item's rightPro. The adapter-wide answerType string picks the gauge's text
 * colors, its wave color index and, for the unmarked or unsubmitted types, a fixed center text, so
 * every row in one adapter is styled alike. A single Handler created in the constructor is shared
 * by all rows and runs each row's WaveProgressAnimator.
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
import com.valteza.teacher.entity.QuestionAnswerModel;
import com.valteza.teacher.modules.chart.view.WaveView;
import com.valteza.teacher.util.ScreenUtils;

import java.util.List;

public class QuestionAnswerAdapter extends BaseAdapter {
    private int itemWidth;
    private Context context;
    private Handler handler;
    private List<QuestionAnswerModel> answers;
    private String answerType;

    public QuestionAnswerAdapter(Context context, String answerType, List<QuestionAnswerModel> answers) {
        this.answerType = answerType;
        this.context = context;
        this.answers = answers;
        itemWidth=(int) (ScreenUtils.getScreenWidth(context)/6.5);
        // new Handler() binds to the looper of the constructing thread, so the adapter must be
        // built on a thread that has one, normally the UI thread; every animator posted in bind
        // runs there.
        handler=new Handler();
    }

    @Override
    public QuestionAnswerModel getItem(int position) {
        return answers.get(position);
    }

    @Override
    public int getCount() {
        return answers.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        QuestionAnswerViewHolder holder;
        // A row is inflated only when the list offers no recycled view; a recycled view already
        // carries its holder as its tag, so the findViewById lookups run once per row view rather
        // than once per bind.
        if (view == null) {
            view = View.inflate(context, R.layout.new_answer_detail_item_view, null);
            holder = new QuestionAnswerViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (QuestionAnswerViewHolder) view.getTag();
        }
        holder.bind(getItem(i));
        return view;
    }

    public class QuestionAnswerViewHolder {
        private TextView indexText,preText;
        private View audioIcon;
        private WaveView stateIcon;
        private ViewGroup.LayoutParams layoutParams;
        private RelativeLayout bigLayout;

        public QuestionAnswerViewHolder(View v) {
            stateIcon = (WaveView) v.findViewById(R.id.answer_state_ico);
            indexText = (TextView) v.findViewById(R.id.answer_index_tv);
            preText=(TextView) v.findViewById(R.id.answer_pre_tv);
            bigLayout = (RelativeLayout) v.findViewById(R.id.big_rl);
            audioIcon = v.findViewById(R.id.audio_ico);
        }

        public void bind(QuestionAnswerModel item) {
            // myIndex is zero-based and is shifted by one for the label at the end of bind, so
            // index 0 shows as 第1题 and index 4 as 第5题.
            int num=item.getQuestionsEntity().getMyIndex();
            //音频
            if(item.getQuestionsEntity().getAudios()!=null&&item.getQuestionsEntity().getAudios().size()>0){
                audioIcon.setVisibility(View.VISIBLE);
            }else{
                audioIcon.setVisibility(View.GONE);
            }
            // A fresh animator is built on every bind for this row's gauge and percentage text;
            // rightPro is passed as the target without scaling.
            WaveProgressAnimator pa=new WaveProgressAnimator(handler,stateIcon,preText);
            pa.setTargetValue((float)item.getRightPro());
            // answerType is compared with equals, so it must not be null; a value matching none of
            // the branches leaves the animator's default colors and text.
            if (answerType.equals("is_best")){
                pa.setTextColors(ContextCompat.getColor(context,R.color.color_ffffff),ContextCompat.getColor(context,R.color.color_86c166));
                pa.setWaveColor(0);
            }else if (answerType.equals("is_ordinary")){
                pa.setTextColors(ContextCompat.getColor(context,R.color.color_ffffff),ContextCompat.getColor(context,R.color.color_ddd23b));
                pa.setWaveColor(1);
            }else if (answerType.equals("is_weak")){
                pa.setTextColors(ContextCompat.getColor(context,R.color.color_ffffff),ContextCompat.getColor(context,R.color.color_ab3b3a));
                pa.setWaveColor(2);
            }else if (answerType.equals("no_corr")){
                pa.setTextColors(ContextCompat.getColor(context,R.color.color_ffffff),ContextCompat.getColor(context,R.color.color_aaaaaa));
                pa.setWaveColor(3);
                pa.setCenterText("待批改");
            }else if (answerType.equals("no_submit")){
                pa.setTextColors(ContextCompat.getColor(context,R.color.color_ffffff),ContextCompat.getColor(context,R.color.color_aaaaaa));
                pa.setWaveColor(3);
                pa.setCenterText("待提交");
            }else if (answerType.equals("not_submit")){
                pa.setTextColors(ContextCompat.getColor(context,R.color.color_ffffff),ContextCompat.getColor(context,R.color.color_aaaaaa));
                pa.setWaveColor(3);
                pa.setCenterText("未提交");
            }
            // The animator is posted to the shared handler only while it reports unfinished, so an
            // already complete one is never run.
            if(!pa.isFinished()){handler.post(pa);}
            indexText.setText("第" + (num+1) + "题");
        }
    }
}
