/*
 * Supplies teaching-assist cover cards to a FancyCoverFlow carousel, each card a third of the
 * screen wide and 1.4 times as tall. getCoverFlowItem inflates a card or reuses one, gives each
 * new card a shared carousel LayoutParams, and the ViewHolder then sizes the cover image and loads
 * it with Glide. The adapter holds both params objects and creates each only once, so all cards
 * and all cover images share the same instances.
 */
package com.valteza.teacher.adapter2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalong.francyconverflow.FancyCoverFlow;
import com.dalong.francyconverflow.FancyCoverFlowAdapter;
import com.valteza.teacher.R;
import com.valteza.teacher.entity.TeachingAssistEntity;
import com.valteza.teacher.util.ScreenUtils;

import java.util.List;

/**
 * 首页 作业辅导 列表 适配器
 */
public class CoverFlowAdapter extends FancyCoverFlowAdapter {
    private ViewGroup.LayoutParams layoutParams;
    private FancyCoverFlow.LayoutParams coverParams;
    private Context context;
    private int itemWidth;
    /**
     * 1.4 times itemWidth, truncated; a 1080-pixel screen gives cards of 360 by 504.
     */
    private int itemHeight;
    private List<TeachingAssistEntity> assists;

    public CoverFlowAdapter(Context context, List<TeachingAssistEntity> assists) {
        super();
        this.context = context;
        this.assists = assists;
        itemWidth = ScreenUtils.getScreenWidth(context)/3;
        itemHeight = (int) (itemWidth*1.4f);
    }

    @Override
    public View getCoverFlowItem(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.assits_cover_layout, null);
            // One FancyCoverFlow.LayoutParams is created lazily and attached to every newly
            // inflated card, so all cards get the same size.
            if (coverParams == null) {
                coverParams = new FancyCoverFlow.LayoutParams(itemWidth,itemHeight);
            }
            convertView.setLayoutParams(coverParams);
            //创建, 绑定 ViewHolder
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }
        holder.bind(getItem(position));
        return convertView;
    }

    @Override
    public TeachingAssistEntity getItem(int position) {
        return assists.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getCount() {
        return assists.size();
    }

    public class ViewHolder {
        private ImageView coverImg;
        private TextView titleTv;

        public ViewHolder(View itemView) {
            coverImg = (ImageView) itemView.findViewById(R.id.assits_cover_img);//封面
            titleTv = (TextView) itemView.findViewById(R.id.homework_title);//标题
        }

        /**
         * 填充 每个item 的列表数据
         * @param assistEntity 作业辅导sentity
         */
        public void bind(TeachingAssistEntity assistEntity){
            // The first bind takes that image's own LayoutParams and resizes it to the card size;
            // the same object is then applied to every later cover image.
            if (layoutParams == null){
                layoutParams = coverImg.getLayoutParams();
                layoutParams.width = itemWidth;
                layoutParams.height = itemHeight;
            }
            coverImg.setLayoutParams(layoutParams);
            if (assistEntity != null) {
                String imgURL = assistEntity.getTeachingAssistCover();
                // Entry ID 10 loads the local scan_to_deploy drawable instead of its cover URL;
                // other entries load their URL with main_bottom_r_cmg shown while it loads.
                if (assistEntity.getTeachingAssistID() == 10) {// 扫码下载
                    com.bumptech.glide.Glide.with(context).load(R.drawable.scan_to_deploy).placeholder(R.drawable.scan_to_deploy).centerCrop().into(coverImg);
                } else {
                    com.bumptech.glide.Glide.with(context).load(imgURL).placeholder(R.drawable.main_bottom_r_cmg).centerCrop().into(coverImg);
                }
            } else {// 没有作业辅导 ， 显示 默认界面
                // A null entry shows the default main_bottom_r_cmg image with no network load.
                com.bumptech.glide.Glide.with(context).load(R.drawable.main_bottom_r_cmg).centerCrop().into(coverImg);
            }
        }
    }
}
