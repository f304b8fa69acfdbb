/*
 * Builds the student rows inside one group, switching between two layouts by the key. When the key
 * equals StudentGroupAdapter.KEY_AUDIT, each row shows the applicant panel with accept and refuse
 * buttons; for any other key it shows the member panel with a VIP icon, contact details and three
 * group labels, one highlighted by groupID 0, 1 or 2. Every clickable control in a row shares one
 * listener that reports the key, row position and clicked view to StudentActionListener. setKey
 * switches the mode and triggers a redraw.
 */
package com.valteza.teacher.adapter3;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valteza.teacher.R;
import com.valteza.teacher.entity.StudentEntity;

import java.util.List;

public class StudentAdapter extends BaseAdapter{
    private Context context;
    private StudentActionListener listener;
    private List<StudentEntity> students;
    private String key;
    private String className;

    public StudentAdapter(Context context, List<StudentEntity> data,String key,String className,
                          StudentActionListener listener){
        super();
        this.context = context;
        this.students = data;
        this.key = key;
        this.className = className;
        this.listener = listener;
    }

    /**
     * Redraws right away, so every visible row rebinds in the new mode.
     */
    public void setKey(String key){
        this.key = key;
        notifyDataSetChanged();
    }


    public interface StudentActionListener {
        void onStudentAction(String key,int position,View view);
    }


    @Override
    public int getCount() {
        // The list must not be null.
        return students.size();
    }

    @Override
    public StudentEntity getItem(int position) {
        return students.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        StudentHolder holder = null;
        // The holder is stored as the tag so recycled rows skip the view lookups.
        if(convertView == null){
            convertView = View.inflate(context, R.layout.student_item_layout,null);
            holder = new StudentHolder(convertView);
            convertView.setTag(holder);
        }else{
            holder = (StudentHolder) convertView.getTag();
        }
        holder.bind(getItem(position),position);
        return convertView;
    }

    public class StudentHolder{
       private TextView nameText;
       private TextView phoneText;
       private View topView;
       private View bottomView;
       private View buttonBackground;
       private TextView groupAText;
       private TextView groupBText;
       private TextView groupCText;
       private ImageView vipIcon;

       private TextView topNameText;
       private TextView topMsgText;
       private TextView acceptButton;
       private TextView refuseButton;

        private View.OnClickListener clickListener;


        public StudentHolder(View v){
            nameText = (TextView)v.findViewById(R.id.student_name_tv);
            phoneText = (TextView)v.findViewById(R.id.phone_tv);
            topView = v.findViewById(R.id.top_view);
            buttonBackground = v.findViewById(R.id.btn_bg);
            vipIcon = (ImageView)v.findViewById(R.id.vip_ico);
            bottomView = v.findViewById(R.id.bottom_view);

            topNameText = (TextView)v.findViewById(R.id.top_name_tv);
            topMsgText = (TextView)v.findViewById(R.id.top_msg_tv);
            acceptButton = (TextView)v.findViewById(R.id.accept_btn);
            refuseButton = (TextView)v.findViewById(R.id.refuse_btn);

            groupAText = (TextView)v.findViewById(R.id.a_group);
            groupBText = (TextView)v.findViewById(R.id.b_group);
            groupCText = (TextView)v.findViewById(R.id.c_group);
        }

        public void bind(StudentEntity entity,final int position){
            // An empty click listener makes this background consume taps, so a tap that misses the
            // buttons stops there.
            buttonBackground.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 拦截点击，不做处理
                }
            });

            // Rebuilt on each bind to capture this row's position; key is the adapter field and is
            // read when the click happens, so it reflects the latest setKey.
            clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onStudentAction(key, position,v);
                    }
                }
            };
            // key must not be null because equals is called on it.
            if(key.equals(StudentGroupAdapter.KEY_AUDIT)){
                topView.setVisibility(View.VISIBLE);
                bottomView.setVisibility(View.GONE);
                topNameText.setText(entity.getUserName());
                topMsgText.setText("("+entity.getMobile()+")");
                // Accept and refuse share the listener; the receiver tells them apart by the View
                // argument.
                acceptButton.setOnClickListener(clickListener);
                refuseButton.setOnClickListener(clickListener);

            }else{
                // Each branch sets both panels' visibility, so a row recycled from the other mode
                // shows only one panel.
                topView.setVisibility(View.GONE);
                bottomView.setVisibility(View.VISIBLE);

                groupAText.setOnClickListener(clickListener);
                groupBText.setOnClickListener(clickListener);
                groupCText.setOnClickListener(clickListener);

                // A value of 0 means non-VIP; any other value shows the VIP icon.
                if(entity.getStudentVIP() == 0){
                    vipIcon.setImageResource(R.drawable.student_non_vip);
                }else{
                    vipIcon.setImageResource(R.drawable.student_is_vip_ico);
                }

                nameText.setText(entity.getUserName());
                phoneText.setText("("+entity.getMobile()+")");

                int groupId = entity.getGroupID();
                // groupID 0, 1 and 2 highlight labels A, B and C with the open background and
                // white text, and dim the other two; any other value changes none of the three.
                if(groupId == 0){
                    groupAText.setBackgroundResource(R.drawable.student_a_group_open);
                    groupBText.setBackgroundResource(R.drawable.student_b_group_close);
                    groupCText.setBackgroundResource(R.drawable.student_c_group_close);
                    groupAText.setTextColor(context.getResources().getColor(R.color.color_ffffff));
                    groupBText.setTextColor(context.getResources().getColor(R.color.color_44ddd23b));
                    groupCText.setTextColor(context.getResources().getColor(R.color.color_44ab3b3a));
                }else if(groupId == 1){
                    groupAText.setBackgroundResource(R.drawable.student_a_group_close);
                    groupBText.setBackgroundResource(R.drawable.student_b_group_open);
                    groupCText.setBackgroundResource(R.drawable.student_c_group_close);
                    groupAText.setTextColor(context.getResources().getColor(R.color.color_4486c166));
                    groupBText.setTextColor(context.getResources().getColor(R.color.color_ffffff));
                    groupCText.setTextColor(context.getResources().getColor(R.color.color_44ab3b3a));

                }else if(groupId == 2){
                    groupAText.setBackgroundResource(R.drawable.student_a_group_close);
                    groupBText.setBackgroundResource(R.drawable.student_b_group_close);
                    groupCText.setBackgroundResource(R.drawable.student_c_group_open);
                    groupAText.setTextColor(context.getResources().getColor(R.color.color_4486c166));
                    groupBText.setTextColor(context.getResources().getColor(R.color.color_44ddd23b));
                    groupCText.setTextColor(context.getResources().getColor(R.color.color_ffffff));

                }
            }

        }

    }


}
