/*
 * ListView adapter for a class's answers to one question, with one row per student showing the
 * answer image, a check button and a score mark. Each row's AnswerItemHolder is cached on the
 * view's tag. bindAnswer sizes the image from the screen width, sets the name, and picks the score
 * mark by showType: types 6 to 9 use the grading status and score, and the others map fixed score
 * values to images. Button taps go to the OnCheckClickListener with the row position, and Glide
 * loads the answer image.
 */
package com.valteza.teacher.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.valteza.teacher.R;
import com.valteza.teacher.entity.StudentAnswerEntity;
import com.valteza.teacher.util.ScreenUtils;

import java.util.List;

/**
 * 查看 班级学生回答 的适配器
 */
public class StudentAnswerAdapter extends BaseAdapter {

    private Context context;

    private List<StudentAnswerEntity> answers;

    private OnCheckClickListener checkListener;

    private int screenWidth ;

    private int imageHeight;

    /**
     * Decides which score-mark scheme bindAnswer uses; the values 6 to 9 select the status-based
     * one.
     */
    private int showType;

    public StudentAnswerAdapter(Context context, List<StudentAnswerEntity> datas,int showType) {
        this.context = context;
        answers = datas;
        screenWidth = ScreenUtils.getScreenWidth(context);
        // Answer images are 52% of the screen width tall, so a 1080 px wide screen gives (int)
        // 561.6 = 561.
        imageHeight = (int) (screenWidth*0.52);
        this.showType = showType;
    }

    @Override
    public StudentAnswerEntity getItem(int position) {
        return answers.get(position);
    }

    public void setCheckListener(OnCheckClickListener checkListener) {
        this.checkListener = checkListener;
    }

    @Override
    public int getCount() {
        return answers.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AnswerItemHolder itemHolder = null;
        if (convertView == null) {
            // The view is inflated with no parent, so the root view's layout params from XML are
            // not applied.
            convertView = View.inflate(context, R.layout.all_answer_item_layout, null);
            itemHolder = new AnswerItemHolder(convertView);
            convertView.setTag(itemHolder);
        } else {
            itemHolder = (AnswerItemHolder) convertView.getTag();
        }
        itemHolder.bindAnswer(getItem(position), position);
        return convertView;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    class AnswerItemHolder {

        private TextView studentName;

        private ImageView answerImage;

        //检查和批阅
        private TextView checkBtn;

        //得分并根据得分设置背景
        private ImageView scoreImg;
        private TextView scoreTv;

        public AnswerItemHolder(View itemView) {
            studentName = (TextView) itemView.findViewById(R.id.student_name_tv);
            answerImage = (ImageView) itemView.findViewById(R.id.student_answer);
            checkBtn = (TextView) itemView.findViewById(R.id.check_btn);
            scoreImg = (ImageView) itemView.findViewById(R.id.score_img);
            scoreTv =(TextView) itemView.findViewById(R.id.score_tv);
        }

        public void bindAnswer(StudentAnswerEntity choiceAnswer, final int position) {
            // The height is set on every bind, so a recycled row keeps the same image size.
            ViewGroup.LayoutParams layoutParams = answerImage.getLayoutParams();
            layoutParams.height = imageHeight;
            answerImage.setLayoutParams(layoutParams);
            try {
                // An exception while reading the name, such as a missing user, is printed, and the
                // rest of the row still binds.
                studentName.setText(choiceAnswer.getUserEntity().getUserName()
                        + "的答案");
            } catch (Exception e) {
                e.printStackTrace();
            }
            // For status 1 or 2 the mark and score text are hidden and the button reads 批改. Status
            // 3 shows right_bg_ico at full marks and wrong_bg_ico at zero; any other score shows
            // half_right, with the score and the total in scoreTv.
            if(showType==6 || showType==7 || showType==8 || showType==9) {
                switch (choiceAnswer.getStatus()) {
                    case 1:
                    case 2:
                        scoreImg.setVisibility(View.GONE);
                        scoreTv.setVisibility(View.GONE);
                        checkBtn.setText("批改");
                        break;
                    case 3:
                        checkBtn.setText(R.string.check_tv);
                        // Full marks is checked first, so a question worth 0 points with a score
                        // of 0 shows the right mark.
                        if (choiceAnswer.getScore() == choiceAnswer.getQuestionsEntity()
                                .getQuestionScore()) {
                            scoreImg.setImageResource(R.drawable.right_bg_ico);
                            scoreImg.setVisibility(View.VISIBLE);
                            scoreTv.setVisibility(View.GONE);
                        } else if (choiceAnswer.getScore() == 0) {
                            scoreImg.setImageResource(R.drawable.wrong_bg_ico);
                            scoreImg.setVisibility(View.VISIBLE);
                            scoreTv.setVisibility(View.GONE);
                        } else {
                            scoreImg.setImageResource(R.drawable.half_right);
                            scoreImg.setVisibility(View.VISIBLE);
                            scoreTv.setVisibility(View.VISIBLE);
                            scoreTv.setText("得分:"+choiceAnswer.getScore()+"(共"+choiceAnswer.getQuestionsEntity().getQuestionScore() +"分）");
                        }
                        break;
                }
            }else {
                // The score is truncated to int. Only 0, 30, 60 and 100 change the image, and 0
                // does so only when status is 3. Other values show no image.
                scoreImg.setImageDrawable(null);
                switch ((int) choiceAnswer.getScore()) {
                    case 30:
                        scoreImg.setImageResource(R.drawable.half_30);
                        break;
                    case 60:
                        scoreImg.setImageResource(R.drawable.half_60);
                        break;
                    case 0:
                        if (choiceAnswer.getStatus() == 3) {
                            scoreImg.setImageResource(R.drawable.wrong_bg_ico);
                        }
                        break;
                    case 100:
                        scoreImg.setImageResource(R.drawable.right_bg_ico);
                        break;
                }
            }
            // The listener is called directly, so setCheckListener must run before any button tap.
            checkBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    checkListener.onCheckClick(position);
                }
            });
            // Glide loads whatever getAnswer returns into the sized image view.
            Glide.with(context).load(choiceAnswer.getAnswer()).into(answerImage);
            // The entity is stored on the score image's tag, where getTag can read it.
            scoreImg.setTag(choiceAnswer);
        }
    }


    /**
     * position is the row index and can be passed to getItem.
     */
    public interface OnCheckClickListener {
        void onCheckClick(int position);
    }

}
