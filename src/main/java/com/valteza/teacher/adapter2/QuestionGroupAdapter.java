/*
 * Lists question groups with a name, an update time, a difficulty icon and a share label whose
 * meaning depends on the mode given at construction. getView recycles rows through a ViewHolder in
 * the view tag, and bind fills each row. MODE_SHARE shows whether the group is shared.
 * MODE_TEACHER shows whose share it is, by comparing the group's teacher against the signed-in
 * teacher from MyApplication.
 */
package com.valteza.teacher.adapter2;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valteza.teacher.MyApplication;
import com.valteza.teacher.R;
import com.valteza.teacher.entity.QuestionGroupEntity;
import com.valteza.teacher.util.DateFormats;

import java.util.Date;
import java.util.List;

/**
 * 适配器
 * 用于包含 共享/我的 导航栏的 界面
 */

public class QuestionGroupAdapter extends BaseAdapter{
    private List<QuestionGroupEntity> groups;
    private Context context;
    /**
     * Either MODE_SHARE or MODE_TEACHER; any other value leaves the share label untouched on bind.
     */
    private int mode;
    /**
     * 整个APP的共享模式 一般有两个
     * {@link #MODE_SHARE} 共享界面
     * {@link #MODE_TEACHER} 老师 教师界面
     */
    public static final int MODE_SHARE = 0;
    public static final int MODE_TEACHER = 1;


    /**
     * 构造函数 参数焦点 需要注意 mode
     * @param context contenxt
     * @param groups
     * @param mode
     */
    public QuestionGroupAdapter(Context context, List<QuestionGroupEntity> groups, int mode) {
        super();
        this.context = context;
        this.groups = groups;
        this.mode = mode;
    }

    @Override
    public QuestionGroupEntity getItem(int arg0) {
        return this.groups.get(arg0);
    }

    @Override
    public long getItemId(int arg0) {
        return arg0;
    }

    @Override
    public int getCount() {
        return this.groups.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holderView;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.my_group_item_layout, null);
            holderView = new ViewHolder(convertView);
            convertView.setTag(holderView);
        }else {
            holderView = (ViewHolder) convertView.getTag();
        }
        holderView.bind(getItem(position));
        return convertView;
    }

    class ViewHolder{
        private TextView nameTv;
        private TextView updateTimeTv;//更新时间
        private ImageView difficultyIcon;
        private TextView shareTv;

        public ViewHolder(View convertView) {
            nameTv = (TextView) convertView.findViewById(R.id.group_name_tv);
            updateTimeTv = (TextView) convertView.findViewById(R.id.update_time_tv);
            difficultyIcon = (ImageView) convertView.findViewById(R.id.diff_ico);
            shareTv = (TextView) convertView.findViewById(R.id.is_share_tv);
        }

        public void bind(QuestionGroupEntity item){
            // A null item is skipped.
            if (item != null){
                nameTv.setText(item.getQuestionGroupName());
                // updateTime is in seconds and is multiplied by 1000 into milliseconds for Date,
                // so 60 becomes 60000; the long literal makes the multiplication happen in long,
                // so an int seconds value cannot overflow.
                updateTimeTv.setText(DateFormats.slashDateTimeFormat.format(new Date(item.getUpdateTime()*1000L)));
                int difficulty = item.getDifficulty();//难度
                // Levels 0 to 3 each have their own icon, 4 and 5 share the top icon, and values
                // outside 0 to 5 set no icon.
                switch (difficulty){
                    case 0:
                        difficultyIcon.setImageResource(R.drawable.difficulty_zero);
                        break;
                    case 1:
                        difficultyIcon.setImageResource(R.drawable.difficulty_one);
                        break;
                    case 2:
                        difficultyIcon.setImageResource(R.drawable.difficulty_two);
                        break;
                    case 3:
                        difficultyIcon.setImageResource(R.drawable.difficulty_three);
                        break;
                    case 4:
                    case 5:
                        difficultyIcon.setImageResource(R.drawable.difficulty_four);
                        break;
                }
                if (mode == MODE_SHARE){
                    // A share flag of 0 hides the label without collapsing its space; any other
                    // value shows 'shared' ('已共享').
                    if (item.getShare() == 0){
                        shareTv.setVisibility(View.INVISIBLE);
                    }else {
                        shareTv.setText("已共享");
                        shareTv.setVisibility(View.VISIBLE);
                    }
                }else if (mode == MODE_TEACHER){
                    // Groups owned by the signed-in teacher read 'my share'; others read the
                    // owning teacher's name followed by '共享'. In this mode the label is always
                    // visible.
                    if (item.getTeacherID() == MyApplication.getInstance().getTeacherUser().getTeacherID()){
                        shareTv.setText("我的共享");
                    }else {
                        shareTv.setText(item.getTeacherName()+"共享");
                    }
                    shareTv.setVisibility(View.VISIBLE);
                }
            }
        }
    }
}
