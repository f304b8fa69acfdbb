/*
 * Lists help topics, each row showing a theme title above a nested list of its sub-entries. Each
 * bind builds a new HelperSubAdapter over the topic's content list and gives it the same
 * HelperListener. A tap on any sub-entry therefore reaches the listener passed to this adapter.
 * refresh swaps the whole topic list and redraws.
 */
package com.valteza.teacher.classselect.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valteza.teacher.R;
import com.valteza.teacher.entity.HelperEntity;
import com.valteza.teacher.entity.HelperSubEntity;
import com.valteza.teacher.modules.check.diyview.MyListView;

import java.util.List;

public class HelperAdapter extends BaseAdapter {

    private List<HelperEntity> helpers;
    private Context context;
    private HelperListener listener;
    /**
     * Holds only the most recently built sub-adapter; every row bind overwrites it.
     */
    private HelperSubAdapter subAdapter;


    public HelperAdapter(List<HelperEntity> datas, Context context, HelperListener listener) {
        this.helpers = datas;
        this.context = context;
        this.listener = listener;
    }

    @Override
    public HelperEntity getItem(int position) {
        return helpers.get(position);
    }

    @Override
    public int getCount() {
        return helpers.size();
    }

    /**
     * Replaces the list reference rather than copying into it, then notifies the view so count and
     * items are read again.
     */
    public void refresh(List<HelperEntity> datas) {
        this.helpers = datas;
        notifyDataSetChanged();

    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        HelperViewHolder viewHolder;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.helper_item_layout, null);
            viewHolder = new HelperViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (HelperViewHolder) convertView.getTag();
        }
        viewHolder.bind(getItem(position));
        return convertView;
    }

    public class HelperViewHolder {


        private TextView theme;
        private MyListView subList;

        public HelperViewHolder(View v) {
            theme = (TextView) v.findViewById(R.id.theme);
            subList = (MyListView) v.findViewById(R.id.mySubListView);
        }

        public void bind(HelperEntity item) {

            // Builds a new adapter on every bind, so a recycled row drops the previous topic's
            // sub-entries.
            subAdapter = new HelperSubAdapter(item.getContentList(), context, listener);
            subList.setAdapter(subAdapter);
            theme.setText(item.getTheme());
        }
    }


    public interface HelperListener {
        void onSubHelperClick(HelperSubEntity helperSub);
    }
}
