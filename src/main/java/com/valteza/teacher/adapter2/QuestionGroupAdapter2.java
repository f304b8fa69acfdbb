/*
 * Binds a list of question groups into recycled rows, each showing the group name, its update
 * time, a difficulty icon and a delete control. getView inflates a row only when Android supplies
 * no recycled view, and it keeps a GroupViewHolder in the view's tag. On every call it rebinds
 * that holder to the item at the position. A delete tap is passed, with the row position, to the
 * OnItemClickListener given at construction; the adapter itself never removes an item.
 */
package com.valteza.teacher.adapter2;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valteza.teacher.R;
import com.valteza.teacher.entity.QuestionGroupEntity;
import com.valteza.teacher.util.DateFormats;

import java.util.Date;
import java.util.List;

/**
 *  试题适配器
 */
public class QuestionGroupAdapter2 extends BaseAdapter {


    private Context context;
    /**
     * The caller's list is kept by reference. After changing its contents, the caller must call
     * notifyDataSetChanged for the rows to redraw.
     */
    private List<QuestionGroupEntity> groups;
    private OnItemClickListener itemClickListener;



    public QuestionGroupAdapter2(Context context, List<QuestionGroupEntity> datas,OnItemClickListener listener) {
        this.context = context;
        this.groups = datas;
        this.itemClickListener=listener;
    }

    @Override
    public QuestionGroupEntity getItem(int position) {
      return groups.get(position);
    }

    @Override
    public int getCount() {
        return groups.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        GroupViewHolder holder;

            if(convertView==null){
                convertView=View.inflate(context, R.layout.question_group_item_layout,null);
                holder=new GroupViewHolder(convertView);
                convertView.setTag(holder);
            }else{
                holder=(GroupViewHolder)convertView.getTag();

            }
            holder.bind(getItem(position), position);

        return convertView;
    }

    @Override
    public long getItemId(int position) {
        // The row position is used as the id, so an id stays tied to an item only while the list
        // order is unchanged.
        return position;
    }

    private class GroupViewHolder {

        private TextView nameTv;
        private TextView timeTv;
        private ImageView difficultyIcon;
        private LinearLayout delButton;
        private View bottomLine;

        public GroupViewHolder(View view){
            nameTv=(TextView) view.findViewById(R.id.group_name_tv);
            timeTv=(TextView)view.findViewById(R.id.update_time_tv);
            difficultyIcon=(ImageView)view.findViewById(R.id.difficulty_ico);
            delButton=(LinearLayout) view.findViewById(R.id.del_btn);
            bottomLine=view.findViewById(R.id.bottom_line);
        }

        public void bind(QuestionGroupEntity item, final int position){
            if(item!=null){
                nameTv.setText(item.getQuestionGroupName());
                // The stored update time is multiplied by 1000, so it is read as seconds since the
                // epoch. For example, 1700000000 becomes a Date at 1700000000000 ms before it is
                // formatted to the minute.
                timeTv.setText("更新于" + DateFormats.dateTimeMinuteFormat.format(new Date(item.getUpdateTime() * 1000L)));

                // A new listener is set on each bind, so the captured position matches the item
                // now shown in the recycled row.
                delButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(itemClickListener!=null)
                            itemClickListener.onDeleteClick(position,v);
                    }
                });

                //设置难度图标
                int diff=item.getDifficulty();
                // Only difficulties 0 through 4 set an icon here; any other value sets no image.
                switch (diff){
                    case 0:difficultyIcon.setImageResource(R.drawable.difficulty_zero);break;
                    case 1:difficultyIcon.setImageResource(R.drawable.difficulty_one);break;
                    case 2:difficultyIcon.setImageResource(R.drawable.difficulty_two);break;
                    case 3:difficultyIcon.setImageResource(R.drawable.difficulty_three);break;
                    case 4:difficultyIcon.setImageResource(R.drawable.difficulty_four);break;
                }

            }

        }
    }

    public interface OnItemClickListener {
        /**
         * Receives the list position of the row whose delete control was tapped, plus the tapped
         * view.
         */
        void onDeleteClick(int position, View view);
    }
}
