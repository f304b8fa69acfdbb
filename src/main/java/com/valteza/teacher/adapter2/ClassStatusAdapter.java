/*
 * Feeds a list of per-class homework status entries into cells whose width is a fraction of the
 * screen, so that one, two or three classes together span the row. getView inflates a cell or
 * reuses one, then the ViewHolder binds the label and color from resolveStatus and sizes the cell
 * through applyLayoutParams, in that order. Every holder reads the adapter's items list and
 * itemWidth, so the item count decides both which cell hides its divider and how wide each cell
 * is.
 */
package com.valteza.teacher.adapter2;

import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valteza.teacher.R;
import com.valteza.teacher.base.BaseFragmentActivity;
import com.valteza.teacher.entity.IndexStatusEntity;
import com.valteza.teacher.config.AppConfig;
import com.valteza.teacher.util.ScreenUtils;

import java.util.List;

/**
 * 首页 作业情况 布局 适配器
 */

public class ClassStatusAdapter extends BaseAdapter{
    private List<IndexStatusEntity> items;
    private BaseFragmentActivity activity;
    private LayoutInflater inflater;
    /**
     * One third of the screen width in pixels, fixed at construction; a 1080-pixel screen gives
     * 360.
     */
    private int itemWidth;

    /**
     * 首页 作业情况 布局 构造方法
     * @param datas 数据集合
     * @param mActivity activity
     */
    public ClassStatusAdapter(List<IndexStatusEntity> datas , BaseFragmentActivity mActivity){
        items = datas;
        activity = mActivity;
        inflater = (LayoutInflater)mActivity.getSystemService(BaseFragmentActivity.LAYOUT_INFLATER_SERVICE);
        itemWidth = ScreenUtils.getScreenWidth(activity)/3;
    }

    @Override
    public IndexStatusEntity getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (null == convertView) {
            // Inflating without a parent gives the layout root no LayoutParams from XML, which is
            // why applyLayoutParams sets them on big_view after each bind.
            convertView = inflater.inflate(R.layout.index_class_item_layout, null);
            holder =  new ViewHolder(convertView);
            convertView.setTag(holder);
        }else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Binding runs before sizing, and both run on every call, so recycled cells are rebound
        // and resized for their new position.
        holder.bind(getItem(position) , position);
        holder.applyLayoutParams();
        return convertView;
    }

    private class ViewHolder {
        private TextView completeTv;
        private TextView classNameTv;
        private View bigView;//layoutParams 主要view
        private View rightLine;
        private ViewGroup.LayoutParams layoutParams;

        public ViewHolder(View itemView) {
            bigView = itemView.findViewById(R.id.big_view);
            rightLine = itemView.findViewById(R.id.right_line);
            completeTv = (TextView) itemView.findViewById(R.id.complete_tv);
            classNameTv = (TextView) itemView.findViewById(R.id.class_name_tv);
        }

        /**
         * Maps the entry's status code to a label and a text color, returned as a two-slot array
         * of String then Integer that bind unpacks by position. Code 0 and unknown codes read 'no
         * data', 1 'awaiting submission', 2 'awaiting grading' and 4 'overdue', all in
         * color_aaaaaa; only code 3 shows the correct rate. Any exception is logged and yields an
         * empty label.
         */
        public Object[] resolveStatus(IndexStatusEntity statusEntity){
            int status;
            int color = R.color.color_333333;
            int percentage;
            String htmlText;
            try {
                color = ContextCompat.getColor(activity ,R.color.color_aaaaaa );
                status = statusEntity.getStatus();
                switch (status){
                    case 0://暂无作业
                        htmlText = "暂无数据";
                        break;
                    case 1://未提交
                        htmlText = "待提交";
                        break;
                    case 2://未批阅
                        htmlText = "待批改";
                        break;
                    case 3://已完成
                        // The correct rate is right count over total count as a percentage; 4
                        // right of 5 gives 80.0, which is formatted through
                        // AppConfig.INTEGER_FORMAT and parsed back into an int. A total of zero
                        // skips the division and counts as 0%.
                        if (statusEntity.getTotalCount() > 0) {
                            double doubleResult = 100 * (statusEntity.getRightCount() / (double) statusEntity.getTotalCount());
                            percentage = Integer.parseInt(AppConfig.INTEGER_FORMAT.format(doubleResult));//获取正确率
                        } else {
                            //解决出现除数为0的问题
                            percentage=0;
                        }
                        // A rate of 80 or more uses color_86c166, 30 or less uses color_ab3b3a,
                        // and anything between uses color_ddd23a; 50% falls in the middle band.
                        if (percentage >= 80) {
                            color = ContextCompat.getColor(activity ,R.color.color_86c166);
                        } else if (percentage <= 30) {
                            color = ContextCompat.getColor(activity ,R.color.color_ab3b3a);
                        } else {
                            color = ContextCompat.getColor(activity ,R.color.color_ddd23a);
                        }
                        htmlText = percentage+"%";
                        break;
                    case 4://逾期
                        htmlText = "逾期";
                        break;
                    default:
                        htmlText = "暂无数据";
                        break;
                }
            }catch (Exception e) {
                activity.logError(getClass() , "error_1" , e);
                htmlText = "";
            }
            return new Object[]{htmlText ,color};
        }

        public void bind(IndexStatusEntity status , int position ){
            // The right divider shows on every cell except the last; with three items, positions 0
            // and 1 show it and position 2 hides it.
            if (position < items.size() - 1)
                rightLine.setVisibility(View.VISIBLE);
            else
                rightLine.setVisibility(View.GONE);
            Object[] objects = resolveStatus(status);
            String text = (String) objects[0];
            int color = (Integer) objects[1];
            completeTv.setText(text);
            completeTv.setTextColor(color);
            classNameTv.setText(status.getClassName());
        }

        public void applyLayoutParams(){
            // The params are built on this holder's first call and reused afterwards, so a
            // recycled cell keeps the width it was first given.
            if (layoutParams == null) {
                layoutParams = new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                );
                // Width follows the item count: one item takes three thirds (the full screen), two
                // items take 1.5 thirds each, and three or more take one third; on a 1080-pixel
                // screen that is 1080, 540 or 360 pixels.
                if (items.size() == 1) {
                    layoutParams.width = itemWidth * 3;
                } else if (items.size() == 2) {
                    layoutParams.width = (int) (itemWidth * 1.5);
                } else {
                    layoutParams.width = itemWidth;
                }
            }
            bigView.setLayoutParams(layoutParams);
        }
    }


}
