/*
 * Lists the students of one group, with each row showing a name, a not-corrected count and a
 * corrected rate. The group icon is chosen for groupId 0, 1 or 2. An empty list still yields one
 * placeholder row, which reaches the holder as a null item. Taps on a row's bottom area go to the
 * OnStudentClickListener with the row position and the group id.
 */
package com.valteza.teacher.adapter2;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valteza.teacher.R;
import com.valteza.teacher.config.AppConfig;
import com.valteza.teacher.entity.StudentEntity;

import java.util.List;

public class StudentAdapter extends BaseAdapter {
    private List<StudentEntity> students;
    private Context context;
    private int groupId;
    private OnStudentClickListener listener;

    public StudentAdapter(Context context, List<StudentEntity> datas, int groupId ,OnStudentClickListener listener) {
        this.students = datas;
        this.context = context;
        this.groupId = groupId;
        this.listener = listener;
    }

    /**
     * Positions at or past the end give null, which the holder draws as the placeholder.
     */
    public StudentEntity getItem(int position) {
        if(students.size()>position){
            return students.get(position);
        }
        return null;
    }

    /**
     * Returns 1 for an empty list so that the placeholder row is drawn.
     */
    @Override
    public int getCount() {
        if(students.size()>0){
            return students.size();
        }
        return 1;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        StudentEntity item = getItem(position);
        StudentViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.class_wrong_book_item_layout, null);
            holder = new StudentViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (StudentViewHolder) convertView.getTag();
        }
        holder.bind(item, position);
        return convertView;
    }


    public class StudentViewHolder {
        private View topView, lineView, bottomView;
        private ImageView groupIco, arrowIco;
        private TextView nameTv, notConfirmedTv, orderRateTv;

        public StudentViewHolder(View v) {
            topView = v.findViewById(R.id.top_view_rl);
            lineView = v.findViewById(R.id.line_view);
            groupIco = (ImageView) v.findViewById(R.id.group_ico);
            arrowIco = (ImageView) v.findViewById(R.id.arrow_ico);
            nameTv = (TextView) v.findViewById(R.id.name_tv);
            notConfirmedTv = (TextView) v.findViewById(R.id.not_confirmed_tv);
            orderRateTv = (TextView) v.findViewById(R.id.order_rate_tv);
            bottomView = v.findViewById(R.id.bottom_view_rl);
        }

        public void bind(StudentEntity item ,final int position) {
            // The listener is replaced on each bind so a recycled row reports its current
            // position. The first argument passed is that row position.
            bottomView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onStudentClick(position ,groupId);
                }
            });
            // The header view is shown only above the first row.
            if(position==0){
                topView.setVisibility(View.VISIBLE);
                lineView.setVisibility(View.VISIBLE);
            }else{
                topView.setVisibility(View.GONE);
            }
            // Any groupId other than 0, 1 or 2 leaves the icon unchanged, including whatever a
            // recycled row had.
            if(groupId == 0){
                groupIco.setImageResource(R.drawable.group_a_ico);
            }else if(groupId == 1){
                groupIco.setImageResource(R.drawable.group_b_ico);
            }else if(groupId == 2){
                groupIco.setImageResource(R.drawable.group_c_ico);
            }

            if(item!=null){
                if(position==students.size()){
                    lineView.setVisibility(View.GONE);
                }else{
                    lineView.setVisibility(View.VISIBLE);
                }
                nameTv.setText(item.getStudentName());
                notConfirmedTv.setText(""+item.getNotCorrectedCount());
                // Counts of 100 or more get one colour and lower counts another.
                if(item.getNotCorrectedCount()>=100){
                    notConfirmedTv.setTextColor(context.getResources().getColor(R.color.color_af3933));
                }else{
                    notConfirmedTv.setTextColor(context.getResources().getColor(R.color.color_333333));
                }
                // A negative rate means no wrong questions this month, and that message is shown
                // instead of a percentage.
                if(item.getCorrectedRate()<0){
                    orderRateTv.setText("本月无错题");
                    orderRateTv.setTextColor(context.getResources().getColor(R.color.color_999999));
                }else {
                    // Rates below 0.6 get one colour and the rest another. The rate is a fraction,
                    // so 0.75 becomes 75.0 before INTEGER_FORMAT formats the shown number.
                    if(item.getCorrectedRate()<0.6){
                        orderRateTv.setTextColor(context.getResources().getColor(R.color.color_af3933));
                    }else{
                        orderRateTv.setTextColor(context.getResources().getColor(R.color.color_86c166));
                    }
                    orderRateTv.setText(AppConfig.INTEGER_FORMAT.format(item.getCorrectedRate()*100.0)+"%");
                }
            }else{
                // Placeholder row: the arrow, name and rate are hidden, and the count field
                // carries the "no students yet" text.
                arrowIco.setVisibility(View.GONE);
                lineView.setVisibility(View.VISIBLE);
                nameTv.setVisibility(View.INVISIBLE);
                orderRateTv.setVisibility(View.INVISIBLE);
                notConfirmedTv.setTextColor(context.getResources().getColor(R.color.color_999999));
                notConfirmedTv.setText("暂无学生");
            }
        }
    }

    public interface OnStudentClickListener {
        void onStudentClick(int studentId, int groupId);
    }


}
