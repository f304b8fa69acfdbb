/*
 * Shows classes as fixed-width cells and styles each one by who teaches it, compared with the
 * logged-in teacher. getView reuses a ClassViewHolder tagged on each row view. bind picks one of
 * four looks: taught by the logged-in teacher, marked as the user's class, free, or taught by
 * someone else. The cell width is computed once, in the constructor, from the screen width.
 */
package com.valteza.teacher.classselect.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valteza.teacher.MyApplication;
import com.valteza.teacher.R;
import com.valteza.teacher.entity.ClassEntity;
import com.valteza.teacher.util.ScreenUtils;

import java.util.List;

public class ClassListAdapter extends BaseAdapter {

    private List<ClassEntity> classes;
    private Context context;
    private int itemWidth;

    public ClassListAdapter(List<ClassEntity> datas, Context context) {
        this.classes = datas;
        this.context = context;

        // Fits about 5.7 cells across the screen; for example, a 1080 px screen gives 1080 / 5.7 ≈
        // 189.47, truncated to 189.
        this.itemWidth = (int) ((double) ScreenUtils.getScreenWidth(context) / 5.7);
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

        ClassViewHolder viewHolder;
        if (convertView == null) {
            // On first use the row is inflated and its holder is stored as the tag; later calls
            // get the same holder back from the tag.
            convertView = View.inflate(context, R.layout.init_class_item_layout, null);
            viewHolder = new ClassViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ClassViewHolder) convertView.getTag();
        }
        viewHolder.bind(getItem(position));
        return convertView;
    }


    public class ClassViewHolder {

        private LinearLayout bigLayout;
        private TextView nameText;
        private TextView classText;

        /**
         * Captured from the inflated layout on the first bind and then reused; its width is set to
         * itemWidth only once.
         */
        private ViewGroup.LayoutParams layoutParams;

        public ClassViewHolder(View v) {
            bigLayout = (LinearLayout) v.findViewById(R.id.big_ll);
            nameText = (TextView) v.findViewById(R.id.t_name_tv);
            classText = (TextView) v.findViewById(R.id.class_item_tv);

        }

        public void bind(ClassEntity item) {
            if (layoutParams == null) {
                layoutParams = bigLayout.getLayoutParams();
                layoutParams.width = itemWidth;
            }
            // Applied again on every bind so the cell always keeps the computed width.
            bigLayout.setLayoutParams(layoutParams);
            classText.setText(item.getClassName());
            // Compares the class's current teacher ID with the logged-in teacher's ID; this check
            // takes priority over getIsMyClass.
            if (item.getCurrentTeacherID() == MyApplication.getInstance().getTeacherUser().getTeacherID()) {
                // 自己班级
                nameText.setVisibility(View.VISIBLE);
                nameText.setText("任教班级");
                classText.setBackgroundResource(R.drawable.init_class_item_c_bg);
                nameText.setTextColor(context.getResources().getColor(R.color.color_ab3b3a));
                classText.setTextColor(context.getResources().getColor(R.color.color_999999));
            } else {
                // Hides the label by default, and only the other-teacher branch shows it again, so
                // a recycled row never keeps an old name.
                nameText.setVisibility(View.GONE);
                if (item.getIsMyClass()) {
                    //自己的班
                    classText.setBackgroundResource(R.drawable.init_class_item_s_bg);
                    classText.setTextColor(context.getResources().getColor(R.color.color_ffffff));
                } else {
                    //空闲班级
                    if (TextUtils.isEmpty(item.getCurrentTeacherName()) && item.getCurrentTeacherID() == 0) {
                        classText.setBackgroundResource(R.drawable.init_class_item_n_bg);
                        classText.setTextColor(context.getResources().getColor(R.color.color_75a75a));
                    } else {
                        // Another teacher holds the class: their name is shown, and the cell uses
                        // the same background and color as the logged-in teacher's class.
                        nameText.setVisibility(View.VISIBLE);
                        nameText.setText(item.getCurrentTeacherName());
                        classText.setBackgroundResource(R.drawable.init_class_item_c_bg);
                        classText.setTextColor(context.getResources().getColor(R.color.color_999999));
                    }
                }
            }

        }
    }
}
