/*
 * Shows every wrong-book answer of one question inside a single list row rather than one row per
 * answer. getCount reports one row, and getView hands the whole answer list to the holder. The
 * holder clears its container and inflates one child per answer: the student name on an
 * "incomplete" background. For an empty list it adds a single message saying the question is fully
 * corrected. A tap on a child reports that answer's index through OnAnswerClickListener.
 */
package com.valteza.teacher.adapter2;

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
import com.valteza.teacher.entity.WrongBookAnswerEntity;

import java.util.List;

public class WrongBookAnswerAdapter extends BaseAdapter {

    public interface OnAnswerClickListener {
        void onAnswerClick(int position);
    }

    /**
     * Shared reference to the caller's list. Each bind reads its current contents, so changes
     * appear after notifyDataSetChanged.
     */
    private List<WrongBookAnswerEntity> answers;

    private Context context;

    private LayoutInflater inflater;

    private OnAnswerClickListener listener;

    public WrongBookAnswerAdapter(List<WrongBookAnswerEntity> data, Context context,
                                  OnAnswerClickListener myListener) {
        this.answers = data;
        this.context = context;
        this.listener = myListener;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public WrongBookAnswerEntity getItem(int position) {
        return answers.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        AnswerDetailHolder holder;
        if (convertView == null) {
            // Passing parent with attachToRoot false gives the row its layout params from the list
            // without adding it to the list yet.
            convertView = inflater.inflate(R.layout.show_answer_detail_layout, parent, false);
            holder = new AnswerDetailHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (AnswerDetailHolder) convertView.getTag();
        }

        holder.bind(answers);

        return convertView;
    }

    @Override
    public int getCount() {
        // Always one row, even for an empty list, because that single row holds all answers or the
        // completed message.
        return 1;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    public class AnswerDetailHolder {

        private ImageView backgroundIv;
        private TextView userNameTv;
        private TextView userAnswerTv;
        private LinearLayout itemsLayout;
        private Button checkButton;

        public AnswerDetailHolder(View view) {
            itemsLayout = (LinearLayout) view.findViewById(R.id.ll_answer_items);
            checkButton =(Button)  view.findViewById(R.id.check_answer_detail);

        }

        /**
         * Overwrites the holder's three view fields with the children of the view just inflated.
         * bind must therefore call this before touching backgroundIv, userNameTv or userAnswerTv
         * for that entity. The final position is captured so each child reports its own index.
         */
        private void bindItem(View view, final int position) {
            backgroundIv = (ImageView) view.findViewById(R.id.answer_item_bg);
            userNameTv = (TextView) view.findViewById(R.id.user_name_tv);
            userAnswerTv = (TextView) view.findViewById(R.id.user_answer_tv);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(listener!=null)listener.onAnswerClick(position);
                }
            });
        }

        public void bind(List<WrongBookAnswerEntity> item) {
            // The check button is hidden on every bind.
            checkButton.setVisibility(View.GONE);

            // Old children are removed first, so a recycled row does not keep answers from its
            // previous bind.
            if (itemsLayout != null) itemsLayout.removeAllViews();

            if (item != null && item.size() > 0) {
                for (int i = 0; i < item.size(); i++) {
                    WrongBookAnswerEntity entity = item.get(i);
                    View view = inflater.inflate(R.layout.show_answer_detail_item_layout, itemsLayout, false);
                    bindItem(view, i);
                    // These lines act on the view passed to bindItem just above; moving them
                    // before that call would change the previous child instead. At i = 2, for
                    // example, the fields point into the third child.
                    userAnswerTv.setVisibility(View.GONE);
                    backgroundIv.setBackgroundResource(R.drawable.answer_not_completed);
                    userNameTv.setText(entity.getStudentName());
                    itemsLayout.addView(view);
                }
            }else{
                // Built in code with 20 px padding on each side and 18 sp text.
                TextView textView = new TextView(context);
                textView.setPadding(20, 20, 20, 20);
                textView.setTextSize(18);
                textView.setText("该题已批改完成");
                itemsLayout.addView(textView);
            }

        }
    }
}
