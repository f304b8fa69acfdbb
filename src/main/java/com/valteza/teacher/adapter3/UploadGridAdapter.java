/*
 * Shows the image thumbnails for one upload category key, together with an add cell, and reports
 * add, open and delete taps through OnUploadListener along with the key. Cell width and height
 * come from the screen width. An empty list still gives one cell, which has a null item and is
 * shown as the add cell. For "cover" the single cell is either the add cell or the image, and
 * tapping the image asks to add again. For other keys position 0 is always drawn as the add cell
 * and later cells show an image, a delete button and a countdown number.
 */
package com.valteza.teacher.adapter3;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.valteza.teacher.R;
import com.valteza.teacher.util.ScreenUtils;

import java.util.List;

public class UploadGridAdapter extends BaseAdapter {

    private Context context;
    private List<String> items;
    private int itemWidth, itemHeight;
    private OnUploadListener listener;
    private String key;

    public UploadGridAdapter(String key, List<String> datas, Context context, OnUploadListener listener) {
        this.key = key;
        this.items = datas;
        this.context = context;
        this.listener = listener;
        double width = ScreenUtils.getScreenWidth(context);
        // With a 1080 px screen: width 1080 / 4.8 = 225 and height 225 * 1.4 = 315.
        itemWidth = (int) (width / 4.8);
        itemHeight = (int) (itemWidth * 1.4);
    }

    @Override
    public String getItem(int position) {
        // Positions past the list return null, which bind treats as the add cell.
        if (items.size() > position) {
            return items.get(position);
        } else {
            return null;
        }
    }

    @Override
    public int getCount() {
        // An empty list still reports one cell so the add button appears.
        if (items.size() > 0) {
            return items.size();
        } else {
            return 1;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GridItemHolder holder = null;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.upload_grid_item_layout, null);
            holder = new GridItemHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (GridItemHolder) convertView.getTag();
        }
        holder.bind(getItem(position), position);
        return convertView;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    public class GridItemHolder {

        private LinearLayout bigLayout;
        private LinearLayout addBtn;
        private ImageView delBtn;
        private TextView numberTv;
        private ImageView thumbnail;
        /**
         * Filled on the first resizeLayout of this holder with the computed size, then reused for
         * every later bind.
         */
        private ViewGroup.LayoutParams layoutParams;

        public GridItemHolder(View view) {
            bigLayout = (LinearLayout) view.findViewById(R.id.big_ll);
            addBtn = (LinearLayout) view.findViewById(R.id.add_btn);
            delBtn = (ImageView) view.findViewById(R.id.del_btn);
            numberTv = (TextView) view.findViewById(R.id.number_tv);
            thumbnail = (ImageView) view.findViewById(R.id.thumbnail_img);
        }

        private void resizeLayout() {
            if (layoutParams == null) {
                layoutParams = bigLayout.getLayoutParams();
                layoutParams.width = itemWidth;
                layoutParams.height = itemHeight;
            }
            bigLayout.setLayoutParams(layoutParams);
        }

        private void updateVisibility(boolean isAddBtn, int position) {
            if (isAddBtn) {
                addBtn.setVisibility(View.VISIBLE);
                delBtn.setVisibility(View.GONE);
                thumbnail.setVisibility(View.GONE);
                numberTv.setVisibility(View.GONE);
            } else {
                addBtn.setVisibility(View.GONE);
                delBtn.setVisibility(View.VISIBLE);
                thumbnail.setVisibility(View.VISIBLE);
                numberTv.setVisibility(View.VISIBLE);
                // Numbers count down from the end: with getCount() 4, position 1 shows "3" and
                // position 3 shows "1".
                numberTv.setText(getCount() - position + "");
            }
        }

        public void bind(final String item, final int position) {
            resizeLayout();
            // Both a null and an empty string mark the add cell.
            boolean isAddBtn = TextUtils.isEmpty(item);
            if (key.equals("cover")) {
                // 封面是单张，没有删除按钮，和数字
                updateVisibility(isAddBtn, position);
                // updateVisibility has just shown the delete button and number for an image, so
                // the cover hides them again.
                if (!isAddBtn) {
                    delBtn.setVisibility(View.GONE);
                    numberTv.setVisibility(View.GONE);
                    if (listener != null) {
                        // 封面单张的，不是添加图片，可以直接点击更换图片
                        thumbnail.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // 就当成点击了添加按钮
                                listener.onAddClick(key);
                            }
                        });
                    }
                }
            } else {
                // 非封面多张图片
                if (position == 0) {
                    updateVisibility(true, position);
                } else {
                    updateVisibility(false, position);
                }
                if (listener != null) {
                    // The thumbnail at position 0 is hidden there, so this tap only reaches image
                    // cells.
                    thumbnail.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // 只可能在非默认位置点击
                            listener.onItemClick(key, position);
                        }
                    });
                }
            }

            // Add cells skip the load, and their thumbnail is hidden anyway.
            if (!isAddBtn) {
                // 非添加图片，才加载图片
                Glide.with(context).load(item).crossFade().fitCenter().into(thumbnail);
            }
            // Listeners are set again on each bind so a recycled cell reports its current position
            // rather than an old one.
            if (listener != null) {
                addBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        listener.onAddClick(key);
                    }
                });
                delBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        listener.onDeleteClick(key, position);
                    }
                });
            }
        }
    }

    /**
     * 自定义点击监听
     */
    public interface OnUploadListener {

        /**
         * Called both from the add cell and from tapping an existing cover image.
         */
        void onAddClick(String key);

        /**
         * The position is the grid position, which for non-cover keys counts the add cell at 0.
         */
        void onItemClick(String key, int position);

        void onDeleteClick(String key, int position);
    }
}
