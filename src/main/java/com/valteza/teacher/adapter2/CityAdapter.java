/*
 * Feeds a list of CityEntity items into a list view, one text row per city showing its name. The
 * row at selectedIndex gets its own colour, and type picks which of two colours the other rows
 * use.
 */
package com.valteza.teacher.adapter2;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valteza.teacher.R;
import com.valteza.teacher.entity.CityEntity;

import java.util.List;

public class CityAdapter extends BaseAdapter {
    private List<CityEntity> cities;
    private Context context;
    private int selectedIndex;
    private int type;

    /**
     * A negative index is clamped to 0, so the first city starts highlighted. An index past the
     * end is kept and then matches no row.
     */
    public CityAdapter(List<CityEntity> datas, Context context, int type, int index) {
        this.cities = datas;
        this.context = context;
        this.type = type;
        if (index >= 0) {
            selectedIndex = index;
        } else {
            selectedIndex = 0;
        }
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public CityEntity getItem(int position) {
        return cities.get(position);
    }

    /**
     * Only stores the index. Rows show the new highlight the next time getView runs, for example
     * after notifyDataSetChanged.
     */
    public void setSelectedIndex(int mIndex) {
        this.selectedIndex = mIndex;
    }


    @Override
    public int getCount() {
        return cities.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is not reused, so every call inflates a fresh row view.
        View view = View.inflate(context, R.layout.popupwindow_item_layout, null);
        TextView textView = (TextView) view.findViewById(R.id.item_title_tv);
        textView.setText(getItem(position).getCityName());
        if (selectedIndex == position) {
            textView.setTextColor(context.getResources().getColor(R.color.color_86c166));
        } else {
            // Unselected rows use one colour when type is 1 and another for every other type
            // value.
            if (type == 1) {
                textView.setTextColor(context.getResources().getColor(R.color.color_333333));
            } else {
                textView.setTextColor(context.getResources().getColor(R.color.color_666666));
            }
        }
        return view;
    }
}
