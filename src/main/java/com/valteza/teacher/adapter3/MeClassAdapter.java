/*
 * Lists the teacher's classes with their class membership state. Each row shows the class name and
 * code, student count, VIP student count, the VIP share as a percentage, the membership expiry and
 * a hint on the right. Deadlines are stored in seconds and compared in milliseconds against the
 * server time kept by the activity's app object. Rows are recycled through a MeClassHolder kept as
 * the view tag, and the last row hides its bottom divider.
 */
package com.valteza.teacher.adapter3;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valteza.teacher.R;
import com.valteza.teacher.base.BaseFragmentActivity;
import com.valteza.teacher.config.AppConfig;
import com.valteza.teacher.entity.ClassEntity;
import com.valteza.teacher.util.DateFormats;

import java.util.Date;
import java.util.List;

/**
 * 我的班级适配器
 */
public class MeClassAdapter extends BaseAdapter {
    private List<ClassEntity> classes;
    private BaseFragmentActivity context;

    public MeClassAdapter(List<ClassEntity> datas,
                          BaseFragmentActivity mContext) {
        super();
        this.classes = datas;
        this.context = mContext;
    }

    @Override
    public int getCount() {
        // The list must not be null; there is no empty fallback here.
        return classes.size();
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
    public View getView(int position, View convertView, ViewGroup parent) {
        MeClassHolder holder = null;
        if (convertView == null) {
            convertView = View
                    .inflate(context, R.layout.new_me_classlist_item, null);
            holder = new MeClassHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (MeClassHolder) convertView.getTag();
        }
        holder.bind(position);
        return convertView;
    }

    public class MeClassHolder {
        private ImageView vipIcon;
        private TextView nameText;
        private TextView codeText;

        private TextView studentCountText;
        private TextView vipDateText;
        private TextView vipCountText;
        private TextView vipOpenText;
        private TextView rightText;
        private View bottomView;

        public MeClassHolder(View v) {
            vipIcon = (ImageView) v.findViewById(R.id.is_vip_ico);//VIP图标
            nameText = (TextView) v.findViewById(R.id.class_name_tv);//班级名称
            codeText = (TextView) v.findViewById(R.id.class_code_tv);//班级号
            studentCountText = (TextView) v.findViewById(R.id.student_count_tv);//学生数
            vipDateText = (TextView) v.findViewById(R.id.vip_date_tv);//VIP时间
            vipCountText = (TextView) v.findViewById(R.id.vip_count_tv);//VIP数
            vipOpenText = (TextView) v.findViewById(R.id.vip_open_tv);//VIP开通率
            rightText = (TextView) v.findViewById(R.id.right_tv);
            bottomView = v.findViewById(R.id.bottom_view);

        }

        /**
         * 会员过期时间 单位时间戳秒
         *
         * @param vipDeadline
         */
        private void setVipDeadlineText(TextView tv, long vipDeadline) {
            StringBuilder builder = new StringBuilder();
            builder.append("班级会员有效期至");
            // 过期时间换算为毫秒
            long vipDeadlineSeconds = vipDeadline * 1000L;
            builder.append(DateFormats.dotDateFormat.format(new Date(vipDeadlineSeconds)));
            // More than 30 days left shows green with no remaining-days suffix; exactly 30 days or
            // less takes the red branch.
            if (vipDeadlineSeconds - context.app.getServerTime() > DateFormats.MILLIS_PER_DAY * 30L) {
                //会员距离过期还有30天以上
                tv.setTextColor(context.getResources().getColor(R.color.color_86c166));
            } else {
                builder.append("(剩余");
                // 以天为单位，计算过期时间
                double expireTime = vipDeadlineSeconds - context.app.getServerTime();
                expireTime = expireTime / DateFormats.MILLIS_PER_DAY;
                builder.append(AppConfig.INTEGER_FORMAT.format(expireTime));
                builder.append("天)");
                tv.setTextColor(context.getResources().getColor(R.color.color_ff0000));
            }
            tv.setText(builder.toString());

        }

        public void bind(int position) {
            ClassEntity classEntity = getItem(position);
            // The student count arrives as a string; a non-numeric value makes parseInt throw
            // NumberFormatException.
            int studentCount = Integer.parseInt(classEntity.getStudentCount());


            // Membership counts as active only while the deadline, converted to milliseconds, is
            // later than server time; a deadline of 0 shows the not-opened state.
            if ((classEntity.getVIPDeadline() * 1000L) > context.app.getServerTime()) {
                vipIcon.setImageResource(R.drawable.vip_class_ico);
                this.setVipDeadlineText(vipDateText, classEntity.getVIPDeadline());

            } else {
                vipIcon.setImageResource(R.drawable.vip_class_non_ico);
                vipDateText.setText("暂未开通班级会员");
                vipDateText.setTextColor(context.getResources().getColor(R.color.color_666666));
            }
            nameText.setText(classEntity.toString());
            codeText.setText("(" + classEntity.getClassCode() + ")");
            studentCountText.setText(studentCount + "人");
            vipCountText.setText("学生会员:" + classEntity.getStudentVIPCount() + "人");
            // Stays 0 for a class with no students, which avoids dividing by zero; e.g. 12 VIP
            // students out of 40 gives 30.0.
            double vipRatio = 0;
            if (studentCount > 0) {
                vipRatio = ((double) classEntity.getStudentVIPCount() / (double) studentCount) * 100;
            }
            vipOpenText.setText("开通占比:" + AppConfig.INTEGER_FORMAT.format(vipRatio) + "%");
            // Visibility is reset first because a recycled row may have been left INVISIBLE by an
            // earlier bind.
            rightText.setVisibility(View.VISIBLE);

            // Pending applicants take priority; otherwise classes under 10 students get an invite
            // prompt and larger ones hide the text.
            if (classEntity.getApplicantCount() > 0) {
                rightText.setText(classEntity.getApplicantCount() + "人待审核");
            } else {
                if (studentCount < 10) {
                    rightText.setText("邀请学生加入");
                } else
                    rightText.setVisibility(View.INVISIBLE);
            }

            // Only the last row hides the divider, so the list does not end with a trailing
            // separator.
            if (position == getCount() - 1) {
                bottomView.setVisibility(View.GONE);
            } else {
                bottomView.setVisibility(View.VISIBLE);
            }


        }
    }
}
