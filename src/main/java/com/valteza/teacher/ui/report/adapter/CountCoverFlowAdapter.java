/*
 * Supplies circular statistic cards to a FancyCoverFlow from a list of CountStatisticsDataEntity
 * held by reference, so changes to that list appear once the adapter is notified. Card sizes come
 * from the screen width in the constructor. getCoverFlowItem inflates or reuses a view and its
 * ItemViewHolder, whose bind styles the card by entity type. Only type 1 cards forward clicks to
 * OnDetailClickListener. getCompareText builds a comparison sentence from an item's data and
 * average.
 */
package com.valteza.teacher.ui.report.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalong.francyconverflow.FancyCoverFlow;
import com.dalong.francyconverflow.FancyCoverFlowAdapter;
import com.valteza.teacher.R;
import com.valteza.teacher.entity.CountStatisticsDataEntity;
import com.valteza.teacher.util.ScreenUtils;

import java.util.List;

/**
 * The class Count cover flow adapter.
 *
 */
public class CountCoverFlowAdapter extends FancyCoverFlowAdapter {

    /**
     * The context.
     */
    private Context context;
    /**
     * The datas.
     */
    private List<CountStatisticsDataEntity> datas;

    /**
     * The item width.
     */
    private int itemWidth;
    /**
     * The item height.
     */
    private int itemHeight;

    /**
     * The listener.
     */
    private OnDetailClickListener listener;


    /**
     * The Item layout params.
     */
    private FancyCoverFlow.LayoutParams itemLayoutParams;

    /**
     * Instantiates a new Count cover flow adapter.
     *
     * @param context  the context
     * @param datas    the datas
     * @param listener the listener
     */
    public CountCoverFlowAdapter(Context context, List<CountStatisticsDataEntity> datas, OnDetailClickListener listener) {
        this.context = context;
        this.listener = listener;
        this.datas = datas;
        // Both sizes are fractions of the screen width, truncated to int. For example, a 1080 px
        // wide screen gives itemWidth 464 (from 464.4) and itemHeight 583 (from 583.2).
        itemWidth = (int) (ScreenUtils.getScreenWidth(context) * 0.43);
        itemHeight = (int) (ScreenUtils.getScreenWidth(context) * 0.54);
    }

    /**
     * On detail click listener.
     *
     */
    public interface OnDetailClickListener {
        /**
         * On detail click.
         *
         * @param view the view
         */
        void onDetailClick(View view);
    }


    /**
     * Views are inflated only when there is nothing to recycle, and the holder is stored as the
     * view's tag for reuse. Every item view shares one lazily created layout-params object.
     */
    @Override
    public View getCoverFlowItem(int position, View convertView, ViewGroup parent) {
        ItemViewHolder itemViewHolder;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.count_cover_flow_item, null);
            if (itemLayoutParams == null) {
                // Cards are 40 px wider than the circle; with the 1080 px example that is 504 by
                // 583.
                itemLayoutParams = new FancyCoverFlow.LayoutParams(itemWidth + 40, itemHeight);
            }
            convertView.setLayoutParams(itemLayoutParams);
            itemViewHolder = new ItemViewHolder(convertView);
            convertView.setTag(itemViewHolder);
        } else {
            itemViewHolder = (ItemViewHolder) convertView.getTag();

        }
        // Runs on both paths, because a recycled view still shows the previous item's content
        // until it is rebound.
        itemViewHolder.bind(position);
        return convertView;
    }

    @Override
    public CountStatisticsDataEntity getItem(int i) {
        return datas.get(i);
    }

    /**
     * Get compare text string.
     *
     * @param position the position
     * @param aim      the aim
     * @return the string
     */
    public String getCompareText(int position, String aim) {
        // Replaces every "?" in aim according to this item's data versus its average: equal gives
        // 等于, greater gives 高于, anything else gives 低于.
        if (getItem(position).getData() == getItem(position).getAverageData()) {
            return aim.replace("?", "等于");
        }
        return aim.replace("?", getItem(position).getData() > getItem(position).getAverageData() ? "高于" : "低于");
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    /**
     * The id is the item's, so a reload (another class) counts as a new selection and the
     * comparison text under the cards follows the new data.
     */
    @Override
    public long getItemId(int i) {
        return datas.get(i).hashCode();
    }


    /**
     * The type Item view holder.
     *
     */
    public class ItemViewHolder {
        /**
         * Taken from bigBg on the first bind and kept, so later binds reapply the same object
         * without resizing it again.
         */
        private ViewGroup.LayoutParams layoutParams;

        private LinearLayout bigBg;
        private TextView topLeftTv;
        private TextView topRightTv;
        private TextView centerTv;
        private View checkDetailBtn;
        private TextView bottomLeftTitle;
        private TextView bottomLeftContent;
        private View bottomLine;
        private View llBottomRight;
        private View bigBtn;
        private TextView bottomRightContent;
        private CharSequence bottomLeftTitleText;

        /**
         * Instantiates a new Item view holder.
         *
         * @param root the root
         */
        public ItemViewHolder(View root) {
            bigBg = (LinearLayout) root.findViewById(R.id.big_bg);
            topLeftTv = (TextView) root.findViewById(R.id.top_left_tv);
            topRightTv = (TextView) root.findViewById(R.id.top_right_tv);
            centerTv = (TextView) root.findViewById(R.id.center_tv);
            checkDetailBtn = root.findViewById(R.id.check_detail_btn);
            bottomLeftTitle = (TextView) root.findViewById(R.id.bottom_left_title);
            // The layout's original title is kept so bind can restore it after a type 99 card has
            // replaced it with a URL.
            bottomLeftTitleText = bottomLeftTitle.getText();
            bottomLeftContent = (TextView) root.findViewById(R.id.bottom_left_content);
            bottomLine = root.findViewById(R.id.bottom_line);
            llBottomRight = root.findViewById(R.id.ll_bottom_right);
            bigBtn = root.findViewById(R.id.big_btn);
            bottomRightContent = (TextView) root.findViewById(R.id.bottom_right_content);
        }

        /**
         * Bind.
         *
         * @param position the position
         */
        public void bind(int position) {
            // Type selects the background, the value suffixes and the detail button: 1, 2, 3 and
            // 99 each have their own branch.
            int type = getItem(position).getType();
            //  大圆形view  宽高相同
            if (layoutParams == null) {
                layoutParams = bigBg.getLayoutParams();
                layoutParams.width = itemWidth;
                layoutParams.height = itemWidth;
            }
            bigBg.setLayoutParams(layoutParams);

            // Every bind first restores the default visibility, text and colours, because a
            // recycled holder may still carry a type 99 layout with hidden fields and a blue
            // title.
            int resId = -1;//基础设置
            topLeftTv.setVisibility(View.VISIBLE);
            topRightTv.setVisibility(View.VISIBLE);
            checkDetailBtn.setVisibility(View.GONE);
            centerTv.setText(getItem(position).getDataName());
            llBottomRight.setVisibility(View.VISIBLE);
            bottomLine.setVisibility(View.VISIBLE);
            bottomLeftContent.setVisibility(View.VISIBLE);
            bottomLeftTitle.setTextColor(context.getResources().getColor(R.color.color_666666));
            bottomLeftTitle.setText(bottomLeftTitleText);
            switch (type) {
                //   根据不同类型 显示不同数据
                case 1:
                    resId = R.drawable.green_round_bg;
                    // Negative values show a dash placeholder, so data 85 shows 85% and -1 shows
                    // -%.
                    topLeftTv.setText(getItem(position).getData() >= 0 ? getItem(position).getData() + "%" : "-%");
                    topRightTv.setVisibility(View.GONE);
                    checkDetailBtn.setVisibility(View.VISIBLE);
                    bottomLeftContent.setText(getItem(position).getMaxData() >= 0 ? getItem(position).getMaxData() + "%" : "-%");
                    bottomRightContent.setText(getItem(position).getAverageData() >= 0 ? getItem(position).getAverageData() + "%" : "-%");
                    break;
                case 2:
                    resId = R.drawable.yellow_round_bg;
                    // Types 2 and 3 format their values identically and differ only in background.
                    topLeftTv.setText(getItem(position).getData() >= 0 ? getItem(position).getData() + "" : "-");
                    bottomLeftContent.setText(getItem(position).getMaxData() >= 0 ? getItem(position).getMaxData() + "次" : "-次");
                    bottomRightContent.setText(getItem(position).getAverageData() >= 0 ? getItem(position).getAverageData() + "次" : "-次");
                    break;
                case 3:
                    resId = R.drawable.green_round_bg;
                    topLeftTv.setText(getItem(position).getData() >= 0 ? getItem(position).getData() + "" : "-");
                    bottomLeftContent.setText(getItem(position).getMaxData() >= 0 ? getItem(position).getMaxData() + "次" : "-次");
                    bottomRightContent.setText(getItem(position).getAverageData() >= 0 ? getItem(position).getAverageData() + "次" : "-次");
                    break;
                // A type 99 card hides its numbers and lines, centres fixed text, and puts the
                // item's url in the bottom-left title in a separate colour.
                case 99:
                    resId = R.drawable.blue_round_bg;
                    topLeftTv.setVisibility(View.GONE);
                    topRightTv.setVisibility(View.GONE);
                    centerTv.setText("查看更多教学数据 \n请电脑登录校园中心");
                    llBottomRight.setVisibility(View.GONE);
                    bottomLine.setVisibility(View.GONE);
                    bottomLeftTitle.setTextColor(context.getResources().getColor(R.color.color_3cbffc));
                    bottomLeftTitle.setText(getItem(position).getUrl());
                    bottomLeftContent.setVisibility(View.GONE);
                    break;
            }
            bigBg.setBackgroundResource(resId);
            // The detail click is attached only for type 1 with a listener; otherwise it is
            // cleared, so a recycled view from a type 1 card does not keep its handler.
            if (listener != null && type == 1) {
                bigBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        listener.onDetailClick(view);
                    }
                });
            } else {
                bigBtn.setOnClickListener(null);
            }
        }
    }
}
