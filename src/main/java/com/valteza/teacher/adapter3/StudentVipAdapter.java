/*
 * Lists student groups by VIP state. Each row shows the group title with its student count and the
 * entity's toString text. Every getView inflates a new row instead of reusing convertView, and
 * picks text colors by whether getIsVIP returns 0.
 */
package com.valteza.teacher.adapter3;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valteza.teacher.R;
import com.valteza.teacher.entity.StudentVipEntity;

import java.util.List;

public class StudentVipAdapter extends BaseAdapter {
    private List<StudentVipEntity> vipList;
    private Context context;

    public StudentVipAdapter(List<StudentVipEntity> vipList, Context context) {
        this.vipList = vipList;
        this.context = context;
    }

    @Override
    public StudentVipEntity getItem(int position) {
        return vipList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getCount() {
        return vipList.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        StudentVipEntity vip = getItem(position);
        // convertView is replaced on every call, so no holder or tag is used.
        convertView = View.inflate(context, R.layout.class_student_vip_layout, null);
        TextView titleTv = (TextView) convertView.findViewById(R.id.title_tv);
        TextView contentTv = (TextView) convertView.findViewById(R.id.content_tv);
        // When isVIP is 0, the title uses color_333333 and the content color_ff0000. Any other
        // value gives a color_999999 title and color_333333 content.
        if (vip.getIsVIP() == 0) {
            titleTv.setTextColor(context.getResources().getColor(R.color.color_333333));
            contentTv.setTextColor(context.getResources().getColor(R.color.color_ff0000));
        } else {
            titleTv.setTextColor(context.getResources().getColor(R.color.color_999999));
            contentTv.setTextColor(context.getResources().getColor(R.color.color_333333));
        }
        // For example, title "A" with 4 students shows "A(4人)". getStudentDataList must not be
        // null here.
        titleTv.setText(vip.getTitle() + "(" + vip.getStudentDataList().size() + "人)");
        contentTv.setText(vip.toString());
        return convertView;
    }
}
