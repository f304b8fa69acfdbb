/*
 * Binds a list of QuestionsEntity to recycler cells, each showing a wave progress view and a 第N题
 * label, and forwards taps to a QuestionClickListener. setQuestions replaces the list and sets
 * sectionId, which decides how the label number is derived.
 */
package com.valteza.teacher.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.View;

import com.valteza.teacher.R;
import com.valteza.teacher.entity.QuestionsEntity;

import java.util.List;

/**
 * 题目列表适配器
 */
public class QuestionAdapter extends BaseRecyclerAdapter {
    private QuestionClickListener listener;

    public long sectionId;
    private Handler handler;


    private Context context;

    private QuestionAdapter(int rid, List list) {
        super(rid, list);
    }

    public QuestionAdapter(Context context, int rid, List<QuestionsEntity> list) {
        super(rid, list);
        this.context = context;
        this.dataList = list;
        // Bound to the looper of the thread that builds the adapter; each cell's wave progress
        // animation runs on it.
        this.handler = new Handler();
    }

    @Override
    protected void bindItem(final CommonViewHolder viewHolder, Object item) {
        super.bindItem(viewHolder, item);
        final QuestionsEntity questionsEntity = (QuestionsEntity) item;
        // Passes the entity bound to this cell to the listener; a tap is ignored while no listener
        // is set.
        viewHolder.bindWaveProgress(context, handler, R.id.answer_state_ico, R.id.answer_pre_tv, questionsEntity, new CommonViewHolder.OnItemClickListener() {
            @Override
            public void onItemClick(View v, Object obj) {
                if (null != listener) {
                    listener.onQuestionClick(v, (QuestionsEntity) obj);
                }
            }
        });
        // A positive sectionId labels the cell by the question's code. Zero or less labels it by
        // getMyIndex plus 1, so index 4 shows 第5题.
        if (sectionId > 0) {
            viewHolder.setTextValue(R.id.answer_index_tv, "第" + questionsEntity.getCode() + "题");
        } else {
            viewHolder.setTextValue(R.id.answer_index_tv, "第" + (questionsEntity.getMyIndex() + 1) + "题");
        }

    }

    /**
     * Only swaps the data and key and does not notify; the caller must refresh the adapter.
     */
    public void setQuestions(List<QuestionsEntity> list, long key) {
        dataList = list;
        sectionId = key;
    }

    public void setItemClickListener(QuestionClickListener l) {
        listener = l;
    }


    public interface QuestionClickListener {
        void onQuestionClick(View v, QuestionsEntity entity);
    }

}
