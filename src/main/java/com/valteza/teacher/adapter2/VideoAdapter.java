/*
 * Fills a grid of lecture videos with a cover image and a title, sizing every cover from the
 * screen width. getView recycles cells through a ViewHolder in the view tag, and bind resizes the
 * cover and loads it with Glide.
 */
package com.valteza.teacher.adapter2;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valteza.teacher.MyApplication;
import com.valteza.teacher.R;
import com.valteza.teacher.entity.VideoEntity;

import java.util.List;

/**
 *视频列表 适配器
 */

public class VideoAdapter extends BaseAdapter{
    private List<VideoEntity> videos;
    private Context context;
    private int coverWidth;//封面宽
    private int coverHeight;//封面高
    /**
     * Shared by every holder: taken from the first cover image bound, resized to the cover size,
     * then applied to every cover.
     */
    private ViewGroup.LayoutParams layoutParams;

    public VideoAdapter(Context context, List<VideoEntity> videos) {
        super();
        this.context = context;
        this.videos = videos;
        // The cover is the screen width over 2.2 wide and 0.8 of that tall, both truncated; a
        // 1080-pixel screen gives 490 by 392.
        coverWidth = (int) (MyApplication.getInstance().screenWidth / 2.2);
        coverHeight = (int) (coverWidth * 0.8);
    }


    @Override
    public VideoEntity getItem(int arg0) {
        return videos.get(arg0);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getCount() {
        // A null list counts as zero items.
        return videos == null ? 0 : videos.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final VideoEntity item = getItem(position);
        ViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(context,
                    R.layout.lecture_vedio_gridview_layout, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        }else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.bind(item);

        return convertView;
    }

    class ViewHolder{
        private ImageView coverImg;
        private TextView titleTv;

        public ViewHolder(View convertView) {
            coverImg = (ImageView) convertView.findViewById(R.id.lectures_cover_iv);
            titleTv = (TextView) convertView.findViewById(R.id.lectures_title_tv);
        }
        public void bind(final VideoEntity item){
            if (layoutParams == null){
                layoutParams = coverImg.getLayoutParams();
                layoutParams.width = coverWidth;
                layoutParams.height = coverHeight;
            }
            coverImg.setLayoutParams(layoutParams);
            // A null or empty cover URL loads default_pic directly; otherwise the URL is loaded
            // with default_pic as the placeholder.
            if (TextUtils.isEmpty(item.getCoverURL())) {
                com.bumptech.glide.Glide.with(context).load(R.drawable.default_pic).centerCrop().into(coverImg);
            }else {
                com.bumptech.glide.Glide.with(context).load(item.getCoverURL()).placeholder(R.drawable.default_pic).centerCrop().into(coverImg);
            }
            titleTv.setText(item.getVideoName());
        }
    }

}
