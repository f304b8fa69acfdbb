/*
 * Binds banner entities from the loop adapter's data list into full-size pages, and sends taps on
 * each page to one optional listener. onCreateViewHolder inflates a page and wires its two click
 * targets once per holder. onBindItem then sets the title and stores the current banner in the
 * holder, so those fixed listeners report whichever banner the page shows now. The listener is
 * read at tap time, so setBannerClickListener takes effect for pages created before or after the
 * call.
 */
package com.valteza.teacher.classselect.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valteza.teacher.R;
import com.valteza.teacher.entity.BannerPagerEntity;
import com.valteza.teacher.modules.deploy.view.BannerItemLayout;
import com.valteza.teacher.modules.deploy.view.RLoopRecyclerView;

/**
 * banner适配器
 */
public class BannerAdapter extends RLoopRecyclerView.LoopAdapter<BannerAdapter.BannerViewHolder> {

    /**
     * Used only to obtain a LayoutInflater for new pages.
     */
    private Context context;
    /**
     * Stays null until set, and taps are ignored while it is null.
     */
    private BannerItemLayout.OnBannerClickListener listener;

    public BannerAdapter(Context context) {
        this.context = context;
    }


    @Override
    public void onBindItem(BannerViewHolder holder, int position) {
        TextView titleText = (TextView) holder.itemView.findViewById(R.id.banner_title);
        // Reads dataList at the same position twice: once for the title text, once for the banner
        // stored in the holder.
        titleText.setText(this.dataList.get(position).getTitle());
        holder.setBanner(this.dataList.get(position));
    }

    @Override
    public BannerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(this.context).inflate(R.layout.banner_item_layout, parent, false);
        // Replaces the params produced by inflation so each page fills its parent in both width
        // and height.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        view.setLayoutParams(params);
        return new BannerViewHolder(view);
    }


    /**
     * 设置回调
     *
     * @param listener
     */
    public void setBannerClickListener(BannerItemLayout.OnBannerClickListener listener) {
        this.listener = listener;
    }


    class BannerViewHolder extends RecyclerView.ViewHolder {

        /**
         * Overwritten on every bind; the click handlers read it when tapped, so a recycled holder
         * reports the banner it currently shows.
         */
        private BannerPagerEntity banner;

        public BannerViewHolder(View itemView) {
            super(itemView);
            itemView.findViewById(R.id.banner_item).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onBannerItemClick(v, banner);
                    }
                }
            });

            // The close button reports through openBannerMessage rather than onBannerItemClick,
            // passing the same stored banner.
            itemView.findViewById(R.id.close_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.openBannerMessage(v, banner);
                    }
                }
            });
        }

        public void setBanner(BannerPagerEntity banner) {
            this.banner = banner;
        }
    }


}
