/*
 * Supplies one row per class, sized from a third of the screen width, and highlights the row whose
 * position equals selectedIndex. getView stores a ClassItemHolder in each new row's view tag and
 * takes it back out when a row is recycled. Each bind sets the row's width, text color, underline
 * bar and right-hand separator for that position.
 */
package com.valteza.teacher.message.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valteza.teacher.R;
import com.valteza.teacher.entity.ClassEntity;
import com.valteza.teacher.util.ScreenUtils;

import java.util.List;

public class ClassListAdapter extends BaseAdapter {
    private Context context;
    private List<ClassEntity> classes;
    private int itemWidth;
    private int selectedIndex = 0;//选中的下标
    private Resources resources;

    private LayoutInflater inflater;

    public ClassListAdapter(Context context, List<ClassEntity> datas, int currentTag) {
        this.context = context;
        this.classes = datas;
        //选中数据
        this.selectedIndex = currentTag;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // One third of the screen width in pixels; adjustWidth scales it by the number of classes,
        // so on a 1080-pixel-wide screen it is 360.
        itemWidth = ScreenUtils.getScreenWidth(context) / 3;
        resources = context.getResources();
    }

    @Override
    public ClassEntity getItem(int position) {
        return classes.get(position);
    }


    /**
     * Only stores the index; rows already on screen keep their old highlight until the list binds
     * them again, for example after notifyDataSetChanged.
     */
    public void setCurrentTag(int currentTag){
        this.selectedIndex = currentTag;
    }

    @Override
    public int getCount() {
        return classes.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ClassItemHolder holder;
        if (convertView == null) {
            // Inflating with a null parent drops the XML layout parameters of the row's root view;
            // the item width is forced on bigView by adjustWidth instead.
            convertView = inflater.inflate(R.layout.msg_class_item_layout, null);
            holder = new ClassItemHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ClassItemHolder) convertView.getTag();
        }
        holder.bind(position);
        return convertView;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    public class ClassItemHolder {
        private TextView nameView;
        private View bigView;
        private View lineView;
        private View rightLine;
        private ViewGroup.LayoutParams layoutParams;

        public ClassItemHolder(View v) {
            nameView = (TextView) v.findViewById(R.id.name_tv);
            bigView = v.findViewById(R.id.big_view);
            lineView = v.findViewById(R.id.line_view);
            rightLine = v.findViewById(R.id.right_line);
        }

        /**
         * 调整item宽度
         */
        private void adjustWidth() {

            // Width is computed once per holder from the list size at its first bind, so a
            // recycled row keeps that width if classes later changes size. With itemWidth 360: one
            // class gives 1080, two give 540, three give 360, four or more give 324.
            if (layoutParams == null) {
                // -2 is WRAP_CONTENT for both dimensions; only the width is overwritten below, so
                // the height stays wrap-content.
                layoutParams = new ViewGroup.LayoutParams(-2, -2);
                if (classes.size() == 1) {
                    layoutParams.width = itemWidth * 3;
                } else if (classes.size() == 2) {
                    layoutParams.width = (int) (itemWidth * 1.5);
                } else if (classes.size() == 3) {
                    layoutParams.width = itemWidth;
                } else {
                    layoutParams.width = (int) (itemWidth * 0.9);
                }
            }
            bigView.setLayoutParams(layoutParams);
        }


        public void bind(int index) {
            //调整宽度
            adjustWidth();

            nameView.setText(getItem(index).toString());
            if (index == selectedIndex) {
                //如果是选中班级,改变文字颜色
                nameView.setTextColor(resources.getColor(R.color.color_86c166));
                //显示条
                lineView.setVisibility(View.VISIBLE);
            } else {//未选中班级
                nameView.setTextColor(resources.getColor(R.color.color_666666));
                //隐藏条
                lineView.setVisibility(View.INVISIBLE);
            }
            // The separator shows after every item except the last, so the row of classes does not
            // end with a trailing line.
            if (index < classes.size() - 1) {
                rightLine.setVisibility(View.VISIBLE);
            } else {
                rightLine.setVisibility(View.GONE);
            }
            // Runs after the selection branch so that a lone class never shows the bar, even when
            // it is the selected one.
            if(getCount()<=1){
                lineView.setVisibility(View.INVISIBLE);
            }

        }
    }
}
