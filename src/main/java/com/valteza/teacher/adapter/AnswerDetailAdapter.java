/*
 * Shows a student's answers as list rows, where each row is a group of answer tiles, one tile per
 * question. The constructor and updateData build answerLists from the StudentAnswerModel through
 * initItems. When showType is 6 or 7 the groups are corrected and uncorrected answers; for any
 * other value they are right and wrong answers. getView passes each group to an AnswerItemHolder,
 * which inflates one tile per answer, colours it by status or score, and tags it with its answer
 * for the shared click listener.
 */
package com.valteza.teacher.adapter;

import android.content.Context;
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
import com.valteza.teacher.entity.StudentAnswerModel;
import com.valteza.teacher.util.CommonUtils;

import java.util.ArrayList;
import java.util.List;

public class AnswerDetailAdapter extends BaseAdapter {

    private StudentAnswerModel dataModel;

    private Context context;

    private LayoutInflater inflater;

    /**
     * Values 6 and 7 select the status-based grouping and tile colours; any other value selects
     * the score-based right/wrong layout.
     */
    private int showType;//显示答案列表类型：对于普通答案显示正确、错误

    /**
     * One entry per row, so getCount counts groups, not answers.
     */
    private List<List<StudentAnswerEntity>> answerLists;

    /**
     * Shared by every tile. The tapped tile's background image carries its StudentAnswerEntity as
     * its tag, so the listener can tell which answer was chosen.
     */
    private View.OnClickListener clickListener;

    /**
     * Above 0, tile titles use each question's code. At 0, the default until setSectionId is
     * called, they use myIndex plus one, so index 0 reads as question 1.
     */
    private long sectionId;

    @Override
    public int getCount() {
        return answerLists.size();
    }

    @Override
    public List<StudentAnswerEntity> getItem(int position) {
        return answerLists.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AnswerItemHolder holder1;
        // Only a fresh inflation creates a holder. A recycled row reuses the holder kept in its
        // tag, and bindItems clears that row's old tiles.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.show_answer_detail_layout, parent, false);
            holder1 = new AnswerItemHolder(convertView);
            convertView.setTag(holder1);
        } else {
            holder1 = (AnswerItemHolder) convertView.getTag();
        }
        List<StudentAnswerEntity> model = getItem(position);

        holder1.bindItems(model, position);
        return convertView;
    }

    /**
     * ViewHolder
     */
    public class AnswerItemHolder {
        /**
         * bindItemView rebinds these three fields for each tile, so inside the bindItems loop they
         * point at the tile inflated most recently.
         */
        private ImageView bgImage;

        private TextView userNameText;

        private TextView userAnswerText;

        private LinearLayout itemsLayout;

        private Button checkButton;


        public AnswerItemHolder(View v) {
            itemsLayout = (LinearLayout) v.findViewById(R.id.ll_answer_items);
            checkButton = (Button) v.findViewById(R.id.check_answer_detail);
        }


        private void bindItemView(View v, StudentAnswerEntity sae) {
            bgImage = (ImageView) v.findViewById(R.id.answer_item_bg);
            userNameText = (TextView) v.findViewById(R.id.user_name_tv);
            userAnswerText = (TextView) v.findViewById(R.id.user_answer_tv);
            bgImage.setTag(sae);
            bgImage.setOnClickListener(clickListener);
        }

        /**
         * Rebuilds the row from scratch: it drops the tiles of a recycled row, hides the check
         * button, then adds one tile per answer. A null or empty group leaves the row blank.
         */
        public void bindItems(List<StudentAnswerEntity> item, int outIndex) {
            if (itemsLayout != null) {
                itemsLayout.removeAllViews();
            }
            checkButton.setVisibility(View.GONE);
            if (item != null && item.size() > 0) {
                for (int i = 0; i < item.size(); i++) {
                    StudentAnswerEntity sae = item.get(i);
                    View view = inflater.inflate(R.layout.show_answer_detail_item_layout, itemsLayout, false);
                    // Must run before the text and background calls below, because it points the
                    // holder fields at this tile's views.
                    bindItemView(view, sae);
                    if (sectionId > 0) {
                        userNameText.setText("第" + sae.getQuestionsEntity().getCode() + "题");
                    } else {
                        userNameText.setText("第" + (sae.getQuestionsEntity().getMyIndex() + 1) + "题");
                    }
                    //对于非普通作业
                    if (showType == 7 || showType == 6) {
                        // Statuses 1 and 2 share the not-completed background and differ only in
                        // their label. A status outside 1 to 3 gets no background, but its tile is
                        // still added.
                        if (sae.getStatus() == 1) {
                            //未提交的
                            bgImage.setBackgroundResource(R.drawable.answer_not_completed);
                            userAnswerText.setVisibility(View.VISIBLE);
                            userAnswerText.setText("未提交");

                        } else if (sae.getStatus() == 2) {
                            //未批改的
                            bgImage.setBackgroundResource(R.drawable.answer_not_completed);
                            userAnswerText.setVisibility(View.VISIBLE);
                            userAnswerText.setText("未批改");
                        } else if (sae.getStatus() == 3) {
                            //已经批改的
                            if (sae.getScore() == sae.getQuestionsEntity().getQuestionScore()) {
                                bgImage.setBackgroundResource(R.drawable.answer_completed);
                            } else {
                                if (sae.getScore() > 0) {
                                    bgImage.setBackgroundResource(R.drawable.answer_halfr);
                                    userAnswerText.setVisibility(View.VISIBLE);
                                    userAnswerText.setText(CommonUtils.formatScore(sae.getScore()) + "分");
                                } else {
                                    bgImage.setBackgroundResource(R.drawable.answer_error);
                                }
                            }
                        }
                        itemsLayout.addView(view);

                    } else {
                        // Here scores are read out of 100: exactly 100 is complete, anything above
                        // 0 is partial, and anything else is wrong. No score label is set.
                        if (sae.getScore() == 100) {
                            bgImage.setBackgroundResource(R.drawable.answer_completed);
                        } else if (sae.getScore() > 0) {
                            bgImage.setBackgroundResource(R.drawable.answer_halfr);

                        } else {
                            bgImage.setBackgroundResource(R.drawable.answer_error);
                        }
                        itemsLayout.addView(view);
                    }


                }
            }
        }
    }


    /**
     * The groups are rebuilt before notifyDataSetChanged, so the list reads the new count and
     * rows.
     */
    public void updateData(StudentAnswerModel dataMode) {
        this.dataModel = dataMode;
        answerLists.clear();
        initItems();
        this.notifyDataSetChanged();

    }

    private void initItems() {
        // The not-submitted answers are appended into the model's own uncorrected list, so that
        // one group holds both. The group is added whenever it is non-null, even when it is empty.
        if (showType == 7 || showType == 6) {
            //已经批改
            if (dataModel.getConrrectedAnswer() != null && dataModel.getConrrectedAnswer().size() > 0) {
                answerLists.add(dataModel.getConrrectedAnswer());
            }
            if (dataModel.getNoCorrection() != null) {
                if (dataModel.getNoSubmit() != null && dataModel.getNoSubmit().size() > 0) {
                    dataModel.getNoCorrection().addAll(dataModel.getNoSubmit());
                }
                //未批改
                answerLists.add(dataModel.getNoCorrection());
            }
        } else {
            // Each list is added only when it has answers, right before wrong.
            if (dataModel.getRightAnswer().size() > 0) {
                answerLists.add(dataModel.getRightAnswer());
            }
            if (dataModel.getWrongAnswer().size() > 0) {
                answerLists.add(dataModel.getWrongAnswer());
            }
        }

    }

    public AnswerDetailAdapter(Context context, StudentAnswerModel dataMode, int show_or_check, View.OnClickListener clickListener) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.dataModel = dataMode;
        // answerLists must exist before initItems fills it.
        this.answerLists = new ArrayList<>();
        this.clickListener = clickListener;

        this.showType = show_or_check;
        initItems();
    }

    public void setSectionId(long sectionID) {
        this.sectionId = sectionID;
    }
}
