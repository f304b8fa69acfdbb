/*
 * Supplies one row per class to an AdapterView, each showing the student count, the class entity's
 * toString text and a red hint. Every row gets the same width, taken from the screen width and the
 * list size at construction time. getView reuses a holder stored in the view's tag, binds the
 * row's data, then reapplies that width.
 */
package com.valteza.teacher.adapter3;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valteza.teacher.R;
import com.valteza.teacher.base.BaseFragmentActivity;
import com.valteza.teacher.entity.ClassEntity;
import com.valteza.teacher.util.ScreenUtils;

import java.util.List;

/**
 * 班级列表数据源
 */
public class ClassListAdapter extends BaseAdapter {
    private List<ClassEntity> classes;
    private LayoutInflater inflater;
    private BaseFragmentActivity context;

    /**
     * Pixel width given to every row. It is set once in the constructor, so later changes to the
     * list size leave it as it was.
     */
    private int itemWidth;

    public ClassListAdapter(List<ClassEntity> classes, BaseFragmentActivity context) {
        this.classes = classes;
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Exactly two classes split the screen in halves, and any other count uses thirds. On a
        // 1080 px screen that gives 540 or 360.
        if (classes.size() == 2) {
            itemWidth = ScreenUtils.getScreenWidth(this.context) / 2;
        } else {
            itemWidth = ScreenUtils.getScreenWidth(this.context) / 3;
        }
    }

    @Override
    public ClassEntity getItem(int position) {
        return classes.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getCount() {
        return classes.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ClassViewHolder holder;
        if (convertView == null) {
            // Inflated with no parent, so the XML root's own layout params are not applied and the
            // width comes from applyItemWidth instead.
            convertView = inflater.inflate(R.layout.me_class_item_layout, null);
            holder = new ClassViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ClassViewHolder) convertView.getTag();
        }
        //绑定数据
        holder.bind(getItem(position), position);
        holder.applyItemWidth();
        return convertView;
    }

    public class ClassViewHolder {
        //右侧的分割线
        private View rightLine;
        // 学生数量
        private TextView countView;
        // 班级名字
        private TextView nameView;
        // 待审核人数或邀请提示
        private TextView redView;

        private ViewGroup.LayoutParams layoutParams;
        private RelativeLayout bigView;

        public ClassViewHolder(View convertView) {
            bigView = (RelativeLayout) convertView.findViewById(R.id.big_view);
            rightLine = convertView.findViewById(R.id.right_line);
            countView = (TextView) convertView.findViewById(R.id.item_count_tv);
            nameView = (TextView) convertView.findViewById(R.id.item_class_name);
            redView = (TextView) convertView.findViewById(R.id.red_tv);
        }

        public void bind(ClassEntity entity, int position) {
            // The divider shows on every row except the last, judged against the list's current
            // size.
            if (position < classes.size() - 1) {
                rightLine.setVisibility(View.VISIBLE);
            } else {
                rightLine.setVisibility(View.GONE);
            }
            countView.setText(entity.getStudentCount() + "");
            nameView.setText(entity.toString());
            // Reset to visible because a recycled view may have been made INVISIBLE by an earlier
            // row.
            redView.setVisibility(View.VISIBLE);
            // Pending applicants take priority over the invite hint. With 3 applicants and 5
            // students the row shows "3人待审核". With 0 applicants and 8 students it shows "邀请学生加入".
            // With 0 applicants and 25 students the hint is hidden but keeps its space.
            if (entity.getApplicantCount() > 0) {
                redView.setText(entity.getApplicantCount() + "人待审核");
            } else if (Integer.parseInt(entity.getStudentCount()) <= 10) {
                redView.setText("邀请学生加入");
            } else {
                redView.setVisibility(View.INVISIBLE);
            }
        }

        public void applyItemWidth() {
            // Created once per holder and reused on later binds, with the width taken from the
            // adapter's itemWidth.
            if (layoutParams == null) {
                layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
                layoutParams.width = itemWidth;
            }
            bigView.setLayoutParams(layoutParams);
        }

    }
}
