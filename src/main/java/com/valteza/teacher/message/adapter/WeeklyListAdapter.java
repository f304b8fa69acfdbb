/*
 * Renders weekly briefing entries as fixed-height rows, each with an icon chosen by weekly type, a
 * title, a day text and a homework count. Each row also shows submit and correct rates as
 * percentages colored by band. The row height is computed once in the constructor from the screen
 * width and applied through each holder's layout params on every bind. Holders are cached in the
 * row's view tag and rebound by position.
 */
package com.valteza.teacher.message.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valteza.teacher.R;
import com.valteza.teacher.config.AppConfig;
import com.valteza.teacher.entity.WeeklyBriefingEntity;
import com.valteza.teacher.util.ScreenUtils;

import java.util.List;

/**
 * 描述：作业简报列表Adapter
 */
public class WeeklyListAdapter extends BaseAdapter {

    private Context context;
    private List<WeeklyBriefingEntity> weeklyList;
    private Resources resources;

    private int itemHeight;

    public WeeklyListAdapter(List<WeeklyBriefingEntity> datas, Context context) {
        this.weeklyList = datas;
        this.context = context;
        resources = context.getResources();
        // Row height is 35% of the screen width, e.g. 378 pixels on a 1080-pixel-wide screen, so
        // rows keep the same proportion across devices.
        itemHeight = (int) (ScreenUtils.getScreenWidth(context) * 0.35);
    }

    @Override
    public WeeklyBriefingEntity getItem(int position) {
        return weeklyList.get(position);
    }

    @Override
    public int getCount() {
        return weeklyList.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        WeeklyItemHolder holder;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.weekly_item_layout, null);
            holder = new WeeklyItemHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (WeeklyItemHolder) convertView.getTag();
        }
        holder.bind(position);

        return convertView;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public class WeeklyItemHolder {
        private LinearLayout bigLayout;
        private ImageView typeIcon;
        private TextView titleView;
        private TextView timeView;
        private TextView leftView;
        private TextView centerView;
        private TextView rightView;

        private ViewGroup.LayoutParams layoutParams;

        public WeeklyItemHolder(View v) {
            bigLayout = (LinearLayout) v.findViewById(R.id.big_ll);
            typeIcon = (ImageView) v.findViewById(R.id.type_ico);
            titleView = (TextView) v.findViewById(R.id.title_tv);
            timeView = (TextView) v.findViewById(R.id.time_text);
            leftView = (TextView) v.findViewById(R.id.left_text);
            centerView = (TextView) v.findViewById(R.id.center_text);
            rightView = (TextView) v.findViewById(R.id.right_text);
        }

        /**
         * Bands a percentage value: 80 and above gives color_86c166, 60 and below gives
         * color_ee0000, and anything between, such as 75, gives color_feba01. Exactly 60 falls in
         * the low band and exactly 80 in the high one.
         */
        private int colorForRate(double value) {
            if (value >= 80) {
                return resources.getColor(R.color.color_86c166);
            } else if (value <= 60) {
                return resources.getColor(R.color.color_ee0000);
            }
            return resources.getColor(R.color.color_feba01);
        }

        private void updateHeight() {
            if (layoutParams == null) {
                // Reuses bigLayout's own layout params, so the width and other inflated settings
                // stay as they are. Only the height is replaced, and only on the holder's first
                // bind.
                layoutParams = bigLayout.getLayoutParams();
                layoutParams.height = itemHeight;
            }
            bigLayout.setLayoutParams(layoutParams);
        }

        public void bind(int index) {
            updateHeight();
            WeeklyBriefingEntity data = getItem(index);
            //类别
            if (data.getWeeklyType() == 1) {
                typeIcon.setImageResource(R.drawable.w_report_ico);
            } else {
                typeIcon.setImageResource(R.drawable.m_report_ico);
            }
            //标题日期
            titleView.setText(data.getWeeklyTitle());
            //时间
            timeView.setText(data.getDayTime());
            //作业次数
            leftView.setText(data.getHomeworkCount() + "次");
            //提交率
            centerView.setText(AppConfig.INTEGER_FORMAT.format(data.getSubmitRate()) + "%");
            // The same value drives both the printed percentage and its color band, so the text
            // and its color always agree.
            centerView.setTextColor(colorForRate(data.getSubmitRate()));
            //批改率
            rightView.setText(AppConfig.INTEGER_FORMAT.format(data.getCorrectRate()) + "%");
            rightView.setTextColor(colorForRate(data.getCorrectRate()));
        }
    }
}
