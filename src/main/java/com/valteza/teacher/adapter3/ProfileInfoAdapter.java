/*
 * Backs a list of profile rows built from a list of ProfileDataEntity. getView reuses each row
 * view through the ProfileHolder stored in its tag, and bind then sets that row's spacer, divider,
 * height, icon and texts. Row height is fixed once, in the constructor, from the screen width.
 * "school" and "phone" rows get a top spacer, only the last row shows the bottom line, and "phone"
 * rows hide the right-side view.
 */
package com.valteza.teacher.adapter3;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valteza.teacher.R;
import com.valteza.teacher.entity.ProfileDataEntity;
import com.valteza.teacher.util.ScreenUtils;

import java.util.List;

public class ProfileInfoAdapter extends BaseAdapter {

    private Context context;
    /**
     * Held by reference, so getCount and getItem always read the caller's current list.
     */
    private List<ProfileDataEntity> items;
    private int itemHeight;

    public ProfileInfoAdapter(Context context, List<ProfileDataEntity> datas) {
        this.context = context;
        this.items = datas;
        double width = ScreenUtils.getScreenWidth(context);
        // Rows are 12% of screen width, truncated: a 1080 px wide screen gives 129 (from 129.6).
        itemHeight = (int) (width * 0.12);
    }


    @Override
    public ProfileDataEntity getItem(int position) {
        return items.get(position);
    }


    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ProfileHolder holder = null;
        // A fresh view gets a new holder attached as its tag, and a recycled view hands back the
        // holder it already carries.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.user_info_item_layout, null);
            holder = new ProfileHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ProfileHolder) convertView.getTag();
        }
        // The position is passed so bind can recognise the last row.
        holder.bind(getItem(position), position);

        return convertView;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public class ProfileHolder {


        private View topView, rightView, bottomLine;
        private TextView titleTv;
        private TextView contentTv;
        private ImageView rightIco;
        private RelativeLayout rowLayout;
        /**
         * Cached on the first bind with the height already applied, then reused for every later
         * bind of this holder.
         */
        private ViewGroup.LayoutParams layoutParams;

        public ProfileHolder(View view) {
            topView = (View) view.findViewById(R.id.top_view);
            rightView = (View) view.findViewById(R.id.right_view);
            bottomLine = view.findViewById(R.id.bottom_line);
            titleTv = (TextView) view.findViewById(R.id.title_tv);
            rowLayout = (RelativeLayout) view.findViewById(R.id.big_rl);
            rightIco = (ImageView) view.findViewById(R.id.right_ico);
            contentTv = (TextView) view.findViewById(R.id.content_tv);
        }


        public void bind(ProfileDataEntity item, int position) {
            // The type string is dereferenced here, so an item with a null type throws. Both
            // branches set visibility because a recycled row may still show the previous item's
            // state.
            if (item.getType().equals("school") || item.getType().equals("phone")) {
                // 学校和手机号条目上方显示分组间隔
                topView.setVisibility(View.VISIBLE);
            } else {
                topView.setVisibility(View.GONE);
            }
            // Only the final position shows the bottom line, e.g. position 4 when getCount() is 5.
            if (position == getCount() - 1) {
                bottomLine.setVisibility(View.VISIBLE);
            } else {
                bottomLine.setVisibility(View.GONE);
            }
            if (layoutParams == null) {
                layoutParams = rowLayout.getLayoutParams();
                layoutParams.height = itemHeight;
            }
            rowLayout.setLayoutParams(layoutParams);
            rightIco.setImageResource(item.getIcoResource());
            // INVISIBLE, unlike GONE, keeps the right view's space, so phone rows stay aligned
            // with the others.
            if (!item.getType().equals("phone")) {
                rightView.setVisibility(View.VISIBLE);
            } else {
                rightView.setVisibility(View.INVISIBLE);
            }
            titleTv.setText(item.getTitle());
            contentTv.setText(item.getContent());
        }

    }
}
