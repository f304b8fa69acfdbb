/*
 * Lists classes for inviting students, each row showing grade, year, class code and head count,
 * plus an invite button. getView reuses a tagged holder. bind first forces the row to a height
 * computed from the screen width, then fills the texts. It then attaches a click handler that
 * passes the row position and the button view to the InviteClickListener.
 */
package com.valteza.teacher.classselect.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valteza.teacher.R;
import com.valteza.teacher.entity.ClassEntity;
import com.valteza.teacher.util.ScreenUtils;

import java.util.List;

public class InviteClassAdapter extends BaseAdapter {

    private List<ClassEntity> classes;
    private Context context;
    private int itemHeight;
    private InviteClickListener listener;

    public InviteClassAdapter(List<ClassEntity> datas, InviteClickListener listener, Context context) {
        this.classes = datas;
        this.context = context;
        this.listener = listener;
        // The height is 23% of the screen width; for example, 1080 px gives 248.4, truncated to
        // 248.
        this.itemHeight = (int) ((double) ScreenUtils.getScreenWidth(context) * 0.23);
    }

    @Override
    public ClassEntity getItem(int position) {
        return classes.get(position);
    }

    @Override
    public int getCount() {
        return classes.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        InviteClassViewHolder viewHolder;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.invite_student_classlist_item_layout, null);
            viewHolder = new InviteClassViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (InviteClassViewHolder) convertView.getTag();
        }
        // Passes the position rather than the item so the click handler can report it.
        viewHolder.bind(position);
        return convertView;
    }

    public class InviteClassViewHolder {

        private LinearLayout layout;  //年级，班级

        private TextView gradeText; //年级
        private TextView gradeSubText; //年级中的小年级
        private TextView classCodeText; //班级
        private TextView countText; //班级人数
        private TextView inviteButton; //邀请按钮

        private ViewGroup.LayoutParams layoutParams;

        public InviteClassViewHolder(View v) {
            layout = (LinearLayout) v.findViewById(R.id.big_ll);
            gradeText = (TextView) v.findViewById(R.id.grade_tv);
            gradeSubText = (TextView) v.findViewById(R.id.grade_sub_tv);
            classCodeText = (TextView) v.findViewById(R.id.class_code_tv);
            countText = (TextView) v.findViewById(R.id.count_tv);
            inviteButton = (TextView) v.findViewById(R.id.invitation_btn);
        }

        public void bind(final int position) {

            adjustHeight();
            ClassEntity classEntity = getItem(position);
            // The grade text comes from the entity's toString.
            gradeText.setText(classEntity.toString());
            gradeSubText.setText(classEntity.getYear() + "级");
            classCodeText.setText(classEntity.getClassCode());
            // Builds the head-count text as a fixed label, the student count, then a fixed unit
            // suffix.
            countText.setText("班级人数:" + classEntity.getStudentCount() + "人");
            // Rebuilt on every bind with the current position, so a recycled row reports the index
            // it now shows.
            inviteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null)
                        listener.onInviteClick(position, v);
                }
            });

        }


        /**
         * The first call captures the layout's params and sets their height; later calls reuse
         * that same object, and the params are applied on every bind.
         */
        public void adjustHeight() {
            if (layoutParams == null) {
                layoutParams = layout.getLayoutParams();
                layoutParams.height = itemHeight;
            }
            layout.setLayoutParams(layoutParams);
        }


    }

    public interface InviteClickListener {
        void onInviteClick(int position, View view);
    }
}
