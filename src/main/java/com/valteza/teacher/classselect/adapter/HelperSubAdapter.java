/*
 * Backs the sub-entries of one help topic: each row shows a title and forwards taps on the row
 * layout to the HelperListener supplied by HelperAdapter. Row views are reused through a tagged
 * holder. Each bind attaches a new click handler for the entry the row currently shows.
 */
package com.valteza.teacher.classselect.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valteza.teacher.R;
import com.valteza.teacher.entity.HelperSubEntity;

import java.util.List;

public class HelperSubAdapter extends BaseAdapter {

    private List<HelperSubEntity> subItems;
    private Context context;
    private HelperAdapter.HelperListener listener;

    public HelperSubAdapter(List<HelperSubEntity> datas, Context context, HelperAdapter.HelperListener listener) {
        this.subItems = datas;
        this.context = context;
        this.listener = listener;
    }

    @Override
    public HelperSubEntity getItem(int position) {
        return subItems.get(position);
    }

    @Override
    public int getCount() {
        return subItems.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        HelperSubViewHolder viewHolder;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.helper_sub_item_layout, null);
            viewHolder = new HelperSubViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (HelperSubViewHolder) convertView.getTag();
        }
        viewHolder.bind(getItem(position));
        return convertView;
    }

    public class HelperSubViewHolder {


        private TextView titleText;
        private RelativeLayout itemLayout;

        public HelperSubViewHolder(View v) {
            titleText = (TextView) v.findViewById(R.id.title);
            itemLayout = (RelativeLayout) v.findViewById(R.id.sub_helper_item);
        }

        public void bind(final HelperSubEntity subItem) {
            titleText.setText(subItem.getTitle());
            // Set anew on every bind and captures this subItem, so a reused row view reports the
            // entry it shows now, not the one it first held.
            itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // With a null listener a tap does nothing.
                    if (listener != null)
                        listener.onSubHelperClick(subItem);
                }
            });
        }
    }

}
