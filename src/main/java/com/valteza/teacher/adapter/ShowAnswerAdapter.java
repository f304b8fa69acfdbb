/*
 * Lists students' answers grouped by an outer index. Each outer item is a list of
 * StudentAnswerEntity, drawn as one row that holds a check button and one freshly inflated child
 * view per answer. getView reads the question type from the host AnswerCheckView's current
 * question on every call. bind uses that type together with showType and isEnd to choose each
 * child's name, answer text and background drawable. Clicks on a child or on the check button are
 * passed, with their outer and inner indexes, to the OnAnswerClickListener when one has been set.
 */
package com.valteza.teacher.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valteza.teacher.R;
import com.valteza.teacher.entity.StudentAnswerEntity;
import com.valteza.teacher.entity.StudentEntity;
import com.valteza.teacher.callback.AnswerCheckView;
import com.valteza.teacher.util.CommonUtils;

import java.util.List;
import java.util.Map;

public class ShowAnswerAdapter extends BaseAdapter {
    private OnAnswerClickListener listener;
    private List<List<StudentAnswerEntity>> data;
    private AnswerCheckView hostView;
    private LayoutInflater inflater;
    /**
     * Values 8 and 9 select the status-driven branch of bind; any other value uses the
     * score-driven branch.
     */
    private int showType;//答案详情显示类型
    /**
     * Read only in the score-driven branch, for a zero score with status 1: true shows the answer
     * as not submitted with the error background, false as pending submission.
     */
    private boolean isEnd;

    public ShowAnswerAdapter(AnswerCheckView answerCheckView, List<List<StudentAnswerEntity>> data, boolean isEnd, int showType) {
        hostView = answerCheckView;
        this.data = data;
        this.isEnd = isEnd;
        this.showType = showType;
        // The inflater is taken once from the host's context and reused for both rows and answer
        // children.
        inflater = LayoutInflater.from(answerCheckView.getContext());
    }

    @Override
    public List<StudentAnswerEntity> getItem(int i) {
        return data.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    /**
     * Replaces the outer list without notifying; call notifyDataSetChanged to redraw.
     */
    public void setData(List<List<StudentAnswerEntity>> data) {
        this.data = data;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public View getView(int index, View view, ViewGroup viewGroup) {
        AnswerItemViewHolder holder;
        if (view == null) {
            view = inflater.inflate(R.layout.show_answer_detail_layout, viewGroup, false);
            holder = new AnswerItemViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (AnswerItemViewHolder) view.getTag();
        }
        // The question type comes from the host at bind time rather than from the items, so every
        // row follows whichever question the host currently reports.
        int questionType = hostView.getCurrentQuestion().getQuestionsEntity().getQuestionType();
        holder.bind(getItem(index), index, questionType);
        return view;
    }

    /**
     * outIndex is the row's position in data; index is the answer's position within that row's
     * list.
     */
    public interface OnAnswerClickListener {
        void onCheckClick(int outIndex);

        void onItemClick(int outIndex, int index);
    }

    public void setOnAnswerClickListener(OnAnswerClickListener myListener) {
        listener = myListener;
    }

    public class AnswerItemViewHolder {
        private ImageView bgImage;
        private TextView userNameText, answerText;
        private Button checkButton;
        private LinearLayout itemContainer;

        public AnswerItemViewHolder(View v) {
            itemContainer = (LinearLayout) v.findViewById(R.id.ll_answer_items);
            checkButton = (Button) v.findViewById(R.id.check_answer_detail);
        }

        /**
         * Repoints the holder's bgImage, userNameText and answerText at the given child, so bind
         * must call this before setting any text or background for that child; these fields always
         * refer to the most recently inflated child.
         */
        private void bindItem(View view, final int outIndex, final int index) {
            bgImage = (ImageView) view.findViewById(R.id.answer_item_bg);
            userNameText = (TextView) view.findViewById(R.id.user_name_tv);
            answerText = (TextView) view.findViewById(R.id.user_answer_tv);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onItemClick(outIndex, index);
                    }
                }
            });
        }

        /**
         * Types 3 and up, except 7, get a visible button whose click reports outIndex, replacing
         * any listener a recycled row carried; all other types hide the button with GONE.
         */
        private void bindCheckButton(int questionType, final int outIndex) {
            if (questionType >= 3 && questionType != 7) {//非客观题和范读题有批改按钮
                checkButton.setVisibility(View.VISIBLE);
                checkButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if(listener != null){
                            listener.onCheckClick(outIndex);
                        }
                    }
                });
            } else {
                checkButton.setVisibility(View.GONE);
            }
        }

        /**
         * 绑定答案选项
         *
         * @param outIndex     外层列表序号
         */
        public void bind(List<StudentAnswerEntity> data, int outIndex, int questionType) {
            // Children are rebuilt on every bind, so a recycled row must first drop the previous
            // item's answer views.
            if(itemContainer != null){
                itemContainer.removeAllViews();
            }

            bindCheckButton(questionType, outIndex);

            // A null or empty list leaves the row showing only the check button state.
            if (data != null && data.size() > 0) {
                for (int i = 0; i < data.size(); i++) {
                    StudentAnswerEntity entity = data.get(i);

                    // Each child is inflated against itemContainer for its layout params but is
                    // attached only at the end of the loop body.
                    View view = inflater.inflate(R.layout.show_answer_detail_item_layout, itemContainer, false);
                    bindItem(view, outIndex, i);
                    try {
                        // The name comes from the answer's own user when present; otherwise it is
                        // looked up in the app-wide student map stored for the host's current
                        // index, keyed by studentID.
                        if (entity.getUserEntity() != null && !TextUtils.isEmpty(entity.getUserEntity().getUserName())) {
                            userNameText.setText(entity.getUserEntity().getUserName());
                        } else {
                            int currentQuestionIndex = hostView.getCurrentIndex();

                            Map<Integer, StudentEntity> students = (Map<Integer, StudentEntity>) hostView.getContext().app.getStudents().get(currentQuestionIndex);
                            userNameText.setText(students.get(entity.getStudentID()).getUserName());
                        }
                    } catch (Exception e) {
                        userNameText.setText("");
                    }
                    if (showType == 8 || showType == 9) {//新批改答案详情显示
                        // Status values outside 1 to 3 match no case, leaving the inflated child's
                        // default text and background.
                        switch (entity.getStatus()) {//答案状态 1无答案,2待批改,3已批改
                            case 1:
                                answerText.setVisibility(View.VISIBLE);
                                answerText.setText(view.getContext().getString(R.string.no_submit));
                                bgImage.setBackgroundResource(R.drawable.answer_not_completed);
                                break;
                            case 2:
                                answerText.setVisibility(View.VISIBLE);
                                answerText.setText(view.getContext().getString(R.string.pending_check));
                                bgImage.setBackgroundResource(R.drawable.answer_not_completed);
                                break;
                            case 3:
                                // Full marks means the score equals the question's full score;
                                // objective types (below 3, or 7) then show the student's answer,
                                // while other types hide the text.
                                if (entity.getScore() == entity.getQuestionsEntity().getQuestionScore()) {//正确
                                    bgImage.setBackgroundResource(R.drawable.answer_completed);
                                    if (questionType < 3 || questionType == 7) {
                                        answerText.setVisibility(View.VISIBLE);
                                        if (!TextUtils.isEmpty(entity.getAnswer())) {
                                            // The marker NT is shown as 未作答; an empty answer sets
                                            // nothing, so the freshly inflated child keeps its
                                            // layout default.
                                            if (!entity.getAnswer().equals("NT")) {
                                                answerText.setText(entity.getAnswer());
                                            } else {
                                                answerText.setText("未作答");
                                            }
                                        }
                                    } else {
                                        answerText.setVisibility(View.GONE);
                                    }

                                } else if (entity.getScore() > 0) {//部分正确
                                    if (questionType < 3 || questionType == 7) {
                                        answerText.setVisibility(View.VISIBLE);
                                        if (!TextUtils.isEmpty(entity.getAnswer())) {
                                            if (!entity.getAnswer().equals("NT")) {
                                                answerText.setText(entity.getAnswer());
                                            } else {
                                                answerText.setText("未作答");
                                            }
                                        }
                                    } else {
                                        answerText.setVisibility(View.VISIBLE);
                                        answerText.setText(CommonUtils.formatScore(entity.getScore()) + "分");
                                    }
                                    bgImage.setBackgroundResource(R.drawable.answer_halfr);
                                } else {//零分（都是错误）

                                    if (questionType < 3 || questionType == 7) {
                                        answerText.setVisibility(View.VISIBLE);
                                        if (!TextUtils.isEmpty(entity.getAnswer())) {
                                            if (!entity.getAnswer().equals("NT")) {
                                                answerText.setText(entity.getAnswer());
                                            } else {
                                                answerText.setText("未作答");
                                            }
                                        }
                                    } else {
                                        answerText.setVisibility(View.GONE);
                                    }
                                    bgImage.setBackgroundResource(R.drawable.answer_error);
                                }
                                break;
                        }
                    } else {
                        //旧答案详情显示
                        if (entity.getScore() == 100) {//获得满分显示打对
                            bgImage.setBackgroundResource(R.drawable.answer_completed);
                            if (questionType < 3 || questionType == 7) {
                                answerText.setVisibility(View.VISIBLE);
                                answerText.setText(entity.getAnswer());
                            } else {
                                answerText.setVisibility(View.GONE);
                            }
                        } else {
                            if (questionType < 3 || questionType == 7) {
                                answerText.setVisibility(View.VISIBLE);
                                if (!TextUtils.isEmpty(entity.getAnswer())) {
                                    if (!entity.getAnswer().equals("NT")) {
                                        answerText.setText(entity.getAnswer());
                                    } else {
                                        answerText.setText("未作答");
                                    }
                                }
                            } else if (entity.getScore() > 0 && entity.getScore() < 100) {//部分正确显示分数
                                answerText.setVisibility(View.VISIBLE);
                                answerText.setText(CommonUtils.formatScore(entity.getScore()) + "%");
                            } else {
                                answerText.setVisibility(View.GONE);
                            }
                            // A zero score with a status below 3 means no graded answer yet and
                            // overrides the text chosen above; a zero score with status 3 or more
                            // keeps that text and only gets the error background.
                            if (entity.getScore() == 0) {
                                if (entity.getStatus() < 3) {
                                    answerText.setVisibility(View.VISIBLE);
                                    if (entity.getStatus() == 1) {//未提交
                                        if (isEnd) {//习题结束
                                            answerText.setText(view.getContext().getString(R.string.no_submit));
                                            bgImage.setBackgroundResource(R.drawable.answer_error);
                                        } else {//习题未结束
                                            answerText.setText(view.getContext().getString(R.string.pending_submission));
                                            bgImage.setBackgroundResource(R.drawable.answer_not_completed);
                                        }
                                    } else if (entity.getStatus() == 2) {//待批改
                                        answerText.setText(view.getContext().getString(R.string.pending_check));
                                        bgImage.setBackgroundResource(R.drawable.answer_not_completed);
                                    }
                                } else {//错误答案
                                    bgImage.setBackgroundResource(R.drawable.answer_error);
                                }
                            } else {
                                // Any nonzero score other than 100 gets the half-right background,
                                // including a score above 100.
                                bgImage.setBackgroundResource(R.drawable.answer_halfr);
                            }
                        }
                    }
                    // The child is attached only after its name, text and background are all set.
                    itemContainer.addView(view);
                }
            }
        }
    }

}
