/*
 * Builds the rows of an answer sheet list, one row per group key taken from either the presenter's
 * student answer map or its question answer map, as chosen by showType. Each row has a header with
 * the group's title and member count, and a body that lists the group's members. loadKeys copies
 * the chosen map's key set into an array, and that array fixes the row order and count, so refresh
 * must follow any change to the presenter's maps. getView reuses row views through
 * AnswerViewHolder. The holder shows members either as a GridView with a child adapter
 * (MODE_ORDER) or as inflated cells with an animated wave percentage (other modes). Taps on
 * members and on the reminder icon go back to the AnswerItemListener with the group key, an index
 * and showType.
 */
package com.valteza.teacher.adapter;

import android.content.Context;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valteza.teacher.R;
import com.valteza.teacher.common.WaveProgressAnimator;
import com.valteza.teacher.entity.QuestionAnswerModel;
import com.valteza.teacher.entity.StudentAnswerModel;
import com.valteza.teacher.entity.StudentEntity;
import com.valteza.teacher.modules.chart.view.WaveView;
import com.valteza.teacher.callback.HomeworkStatsView;
import com.valteza.teacher.util.AppPreferences;

import java.util.List;

/**
 * 答题单
 */
@SuppressWarnings("unchecked")
public class AnswerSheetAdapter extends BaseAdapter {

    /**
     * Values for showType. TYPE_CLASS reads groups from the presenter's student answer map and
     * binds them with bindStudents; TYPE_QUESTION reads from the question answer map and binds
     * with bindQuestions.
     */
    public static final int TYPE_CLASS = 0;
    public static final int TYPE_QUESTION = 1;
    /**
     * Values for displayMode. MODE_ORDER shows each group as a grid backed by a child adapter; any
     * other value shows a row of wave-progress cells.
     */
    public static final int MODE_SCORE = 0;
    public static final int MODE_ORDER = 1;
    /**
     * Group keys in the iteration order of the presenter's map; keys[i] is the key for row i. Only
     * loadKeys rebuilds this array.
     */
    private String[] keys = null;

    private int showType = 0;
    /**
     * Created in the constructor, so it is bound to the looper of the thread that builds the
     * adapter. Every WaveProgressAnimator made for a cell is posted to it.
     */
    private Handler handler;
    //显示模式
    private int displayMode = MODE_SCORE;
    private HomeworkStatsView presenter;
    private AnswerItemListener listener;

    private Context context;

    public AnswerSheetAdapter(HomeworkStatsView presenter, int showType, AnswerItemListener listener) {
        this.presenter = presenter;
        this.showType = showType;
        // The starting mode comes from the saved preference; setDisplayMode can change it later.
        displayMode = AppPreferences.getInstance().getCheckHomeworkShowMode();
        context = presenter.getBaseActivity();
        // loadKeys reads presenter and showType, so it must run after both are assigned.
        loadKeys();
        this.listener = listener;
        handler = new Handler();
        // Used in getView to inflate rows and in the holder to inflate member cells.
        inflater = LayoutInflater.from(context);
    }

    private LayoutInflater inflater;

    @Override
    public long getItemId(int position) {
        // The row id is the position, so ids shift when keys are reloaded.
        return position;
    }

    private void loadKeys() {
        keys = null;
        switch (showType) {
            case TYPE_CLASS:
                // The array is sized from the key set and then filled by toArray, which gives
                // exactly one slot per group key.
                keys = new String[presenter.getStudentAnswerMap().keySet().size()];
                presenter.getStudentAnswerMap().keySet().toArray(keys);
                break;
            case TYPE_QUESTION:
                keys = new String[presenter.getQuestionAnswerMap().keySet().size()];
                presenter.getQuestionAnswerMap().keySet().toArray(keys);
                break;
        }
    }

    /**
     * Has no bounds check, so position must lie in 0..getCount()-1.
     */
    public String getKey(int position) {
        return keys[position];
    }

    @Override
    public int getCount() {
        // The count is the number of keys captured by the last loadKeys, not the live size of the
        // map.
        return keys.length;
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself; callers that need the group key use getKey.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A row is inflated only when no recycled view is passed in. Its holder is stored as the
        // tag so that recycled rows skip the view lookups.
        AnswerViewHolder viewHolder = null;
        if (null == convertView) {
            convertView = inflater.inflate(R.layout.new_homework_item_layout, parent, false);
            viewHolder = new AnswerViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (AnswerViewHolder) convertView.getTag();
        }
        // The member list is fetched live from the presenter's map using the cached key. If a key
        // has disappeared since loadKeys, the list is null and the binder returns without changing
        // the row.
        String key = getKey(position);
        switch (showType) {
            case TYPE_CLASS:
                viewHolder.bindStudents(key, presenter.getStudentAnswerMap().get(key), position);
                break;
            case TYPE_QUESTION:
                viewHolder.bindQuestions(key, presenter.getQuestionAnswerMap().get(key), position);
                break;
        }
        return convertView;
    }

    /**
     * 更新列表
     */
    public void refresh() {
        // Keys must be reloaded before notifyDataSetChanged, so that the list view asks for the
        // new count.
        loadKeys();
        notifyDataSetChanged();
    }

    /**
     * Only rows bound after this call use the new mode; visible rows change only when they are
     * bound again, for example after refresh.
     */
    public void setDisplayMode(int displayMode) {
        this.displayMode = displayMode;
    }

    /**
     * Does not reload keys, so refresh must follow. Otherwise the rows keep the old map's keys
     * while getView looks them up in the new map.
     */
    public void setShowType(int showType) {
        this.showType = showType;
    }


    /**
     * Holds the fixed views of one group row. Both binders rewrite the header and the member area
     * on every bind because the row may be recycled.
     */
    class AnswerViewHolder {
        //答题详情
        private LinearLayout answerContainer;
        //标题
        private TextView titleText;
        //状态类型
        private TextView typeText;
        //数量文本
        private TextView countText;
        //分隔线
        private View bottomLine;
        //网格模式列表
        private GridView gridView;

        /**
         * Shown in score mode and hidden in order mode, always the opposite of gridView.
         */
        private View horizontalView;

        //波浪效果
        private WaveView waveView;
        //答题序号文本
        private TextView indexText;
        //百分比
        private TextView preText;
        //音频图标
        private View audioIcon;

        //提醒按钮
        private ImageView reminderIcon;

        /**
         * Looks up the header, grid and container views once for each newly inflated row.
         */
        public AnswerViewHolder(View v) {
            answerContainer = (LinearLayout) v.findViewById(R.id.ll_answer_items);
            titleText = (TextView) v.findViewById(R.id.title_tv);
            typeText = (TextView) v.findViewById(R.id.type_tv);
            countText = (TextView) v.findViewById(R.id.count_tv);
            bottomLine = v.findViewById(R.id.bottom_linek);
            gridView = (GridView) v.findViewById(R.id.grid_view);
            horizontalView = v.findViewById(R.id.horizontal_view);
            reminderIcon = (ImageView) v.findViewById(R.id.cui_icon);
        }


        /**
         * 绑定试题列表
         */
        public void bindQuestions(final String key, List<QuestionAnswerModel> questionList, final int position) {
            // A null or empty list returns at once and leaves the row exactly as it was last
            // bound.
            if (null == questionList || questionList.size() <= 0) {
                return;
            }
            if (null != answerContainer) {
                // Removes the cells left from an earlier bind. Without this, a recycled row would
                // show the new cells appended after the old ones.
                answerContainer.removeAllViews();
            }
            // Question groups always hide the reminder icon.
            reminderIcon.setVisibility(View.GONE);
            // Each known key sets the title. is_best and is_weak also color the type text; the
            // other keys only clear it.
            if (key.equals("is_best")) {
                titleText.setText("正确率较高");
                typeText.setTextColor(ContextCompat.getColor(context, R.color.color_86c166));
                typeText.setText("(top20%)");
            } else if (key.equals("is_ordinary")) {
                titleText.setText("正确率中等");
                typeText.setText("");
            } else if (key.equals("is_weak")) {
                titleText.setText("正确率较低");
                typeText.setTextColor(ContextCompat.getColor(context, R.color.color_ab3b3a));
                typeText.setText("(last10%)");
            } else if (key.equals("no_corr")) {
                titleText.setText("待批改");
                typeText.setText("");
            } else if (key.equals("no_submit")) {
                titleText.setText("待提交");
                typeText.setText("");
            } else if (key.equals("not_submit")) {
                titleText.setText("未提交");
                typeText.setText("");
            }
            // For example, a group of 7 questions shows 共7题.
            countText.setText("共" + questionList.size() + "题");

            // Order mode passes the whole list to QuestionAnswerAdapter, and a tap reports the
            // grid position as the index.
            if (displayMode == MODE_ORDER) {
                gridView.setVisibility(View.VISIBLE);
                horizontalView.setVisibility(View.GONE);
                gridView.setAdapter(new QuestionAnswerAdapter(context, key, questionList));
                gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        listener.onAnswerItemClick(key, position, showType);
                    }
                });
            } else {
                gridView.setVisibility(View.GONE);
                horizontalView.setVisibility(View.VISIBLE);
                // Score mode inflates one cell per question into answerContainer, and each cell
                // gets its own animator and click listener.
                for (int i = 0; i < questionList.size(); i++) {
                    final QuestionAnswerModel model = questionList.get(i);
                    // Copied into a final local so that the click listener keeps this iteration's
                    // index.
                    final int currentIndex = i;
                    // The label adds 1 to this value, so getMyIndex 0 shows 第1题.
                    int questionIndex = model.getQuestionsEntity().getMyIndex();
                    View v = inflater.inflate(R.layout.answer_detail_item_layout, answerContainer, false);
                    // These holder fields are overwritten for each cell; within one iteration they
                    // refer to the cell that was just inflated.
                    waveView = (WaveView) v.findViewById(R.id.answer_state_ico);
                    indexText = (TextView) v.findViewById(R.id.answer_index_tv);
                    preText = (TextView) v.findViewById(R.id.answer_pre_tv);
                    audioIcon= v.findViewById(R.id.audio_ico);


                    // The audio icon shows only when getAudios is non-null and has at least one
                    // entry.
                    if (null != model.getQuestionsEntity().getAudios() && model.getQuestionsEntity().getAudios().size() > 0) {
                        audioIcon.setVisibility(View.VISIBLE);
                    } else {
                        audioIcon.setVisibility(View.GONE);
                    }


                    // Each animator moves its own waveView and preText toward the target.
                    // getRightPro is used as it is here, while student cells multiply it by 100.
                    WaveProgressAnimator animator = new WaveProgressAnimator(handler, waveView, preText);
                    animator.setTargetValue((float) model.getRightPro());

                    horizontalView.setVisibility(View.VISIBLE);
                    gridView.setVisibility(View.GONE);

                    // Wave colors 0, 1 and 2 go with the is_best, is_ordinary and is_weak groups.
                    // Color 3, grey text and a fixed center label go with no_corr, no_submit and
                    // not_submit.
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
                    } else if (key.equals("not_submit")) {
                        animator.setTextColors(ContextCompat.getColor(context, R.color.color_ffffff), ContextCompat.getColor(context, R.color.color_aaaaaa));
                        animator.setWaveColor(3);
                        animator.setCenterText("未提交");
                    }
                    // An animator that is already finished when created is not posted.
                    if (!animator.isFinished()) {
                        handler.post(animator);
                    }
                    indexText.setText("第" + (questionIndex + 1) + "题");

                    v.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Reports the group key, this cell's list index and showType; a tap
                            // does nothing when no listener is set.
                            if (null != listener) {
                                listener.onAnswerItemClick(key, currentIndex, showType);
                            }
                        }
                    });
                    answerContainer.addView(v);
                }
            }
        }

        /**
         * 绑定学生列表
         */
        public void bindStudents(final String key, List<StudentAnswerModel> studentList, final int position) {
            // A null or empty student list leaves the row untouched, as in bindQuestions.
            if (null == studentList || studentList.size() <= 0) {
                return;
            }
            if (null != answerContainer) {
                answerContainer.removeAllViews();
            }
            // Unlike question groups, student groups also handle is_timeout, and the reminder icon
            // is visible only for no_submit and not_submit.
            if (key.equals("is_best")) {
                titleText.setText("优秀学生");
                typeText.setTextColor(ContextCompat.getColor(context, R.color.color_86c166));
                typeText.setText("(top20%)");
                reminderIcon.setVisibility(View.GONE);
            } else if (key.equals("is_ordinary")) {
                titleText.setText("良好学生");
                typeText.setText("");
                reminderIcon.setVisibility(View.GONE);
            } else if (key.equals("is_weak")) {
                titleText.setText("待提升学生");
                typeText.setTextColor(ContextCompat.getColor(context, R.color.color_ab3b3a));
                typeText.setText("(last10%)");
                reminderIcon.setVisibility(View.GONE);
            } else if (key.equals("no_corr")) {
                titleText.setText("待批改学生");
                typeText.setText("");
                reminderIcon.setVisibility(View.GONE);
            } else if (key.equals("no_submit")) {
                titleText.setText("待提交学生");
                typeText.setText("");
                reminderIcon.setVisibility(View.VISIBLE);
            } else if (key.equals("is_timeout")) {
                titleText.setText("逾期");
                typeText.setText("");
                reminderIcon.setVisibility(View.GONE);
            } else if (key.equals("not_submit")) {
                titleText.setText("未提交学生");
                reminderIcon.setVisibility(View.VISIBLE);
                typeText.setText("");
            }
            // For example, a group of 12 students shows (共12人).
            countText.setText("(共" + studentList.size() + "人)");

            // A reminder tap passes the row position as the index, not a member index.
            reminderIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (null!=listener){
                        listener.onReminderClick(key,position,showType);
                    }
                }
            });

            // Order mode passes the list to StudentAnswerAdapter2 and reports grid taps by their
            // position.
            if (displayMode == MODE_ORDER) {
                gridView.setVisibility(View.VISIBLE);
                horizontalView.setVisibility(View.GONE);
                gridView.setAdapter(new StudentAnswerAdapter2(context, key, studentList));
                if (displayMode == MODE_ORDER) {
                    gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            listener.onAnswerItemClick(key, position, showType);
                        }
                    });
                }

            } else {
                gridView.setVisibility(View.GONE);
                horizontalView.setVisibility(View.VISIBLE);
                // Builds one wave cell per student, in list order, using the same steps as the
                // question cells.
                for (int i = 0; i < studentList.size(); i++) {
                    final StudentAnswerModel model = studentList.get(i);
                    View v = inflater.inflate(R.layout.answer_detail_item_layout, answerContainer, false);
                    waveView = (WaveView) v.findViewById(R.id.answer_state_ico);
                    indexText = (TextView) v.findViewById(R.id.answer_index_tv);
                    preText = (TextView) v.findViewById(R.id.answer_pre_tv);


                    WaveProgressAnimator animator = new WaveProgressAnimator(handler, waveView, preText);
                    // Student rates are scaled by 100: a getRightPro of 0.85 gives a target of 85.
                    animator.setTargetValue((float) model.getRightPro() * 100);
                    // Uses the same color scheme as the question cells, and is_timeout also gets
                    // color 3 with the label 逾期.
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
                    } else if (key.equals("is_timeout")) {
                        animator.setTextColors(ContextCompat.getColor(context, R.color.color_ffffff), ContextCompat.getColor(context, R.color.color_aaaaaa));
                        animator.setWaveColor(3);
                        animator.setCenterText("逾期");
                    } else if (key.equals("not_submit")) {
                        animator.setTextColors(ContextCompat.getColor(context, R.color.color_ffffff), ContextCompat.getColor(context, R.color.color_aaaaaa));
                        animator.setWaveColor(3);
                        animator.setCenterText("未提交");
                    }
                    // Student animators are posted without the isFinished check that question
                    // cells use.
                    handler.post(animator);
                    StudentEntity student = model.getStudent();
                    // Shows the student's user name, or the student id as text when no
                    // StudentEntity is attached.
                    indexText.setText(student != null ? student.getUserName() : "" + model.getStudentId());
                    // A final copy so that each cell's listener reports its own list index.
                    final int currentIndex = i;
                    v.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (null != listener) {
                                listener.onAnswerItemClick(key, currentIndex, showType);
                            }
                        }
                    });
                    answerContainer.addView(v);
                }
            }
        }
    }


    /**
     * Tap callbacks. pKey is the group key. currentIndex is a member index for answer taps and the
     * row position for reminder taps. showType is the adapter's type at bind time.
     */
    public interface AnswerItemListener {
        void onAnswerItemClick(String pKey, int currentIndex, int showType);

        void onReminderClick(String pKey,int currentIndex, int showType);
    }


}
