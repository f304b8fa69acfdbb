/*
 * Backs a popup selection list that shows either SchoolCityListEntity items or SchoolEntity items,
 * chosen by level. Levels 0 and 1 read the first list and any other level reads the second, so the
 * count and the items always come from the same list. The row at selectedIndex is drawn with a
 * visible icon and the highlight color. setSelectedIndex only stores the index; rows change the
 * next time getView runs.
 */
package com.valteza.teacher.classselect.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valteza.teacher.R;
import com.valteza.teacher.entity.SchoolCityListEntity;
import com.valteza.teacher.entity.SchoolEntity;

import java.util.List;

public class PopupListAdapter extends BaseAdapter {

    private List<SchoolCityListEntity> data;
    private List<SchoolEntity> data2;
    private Context context;
    private int selectedIndex; //已选中的位置
    /**
     * A value of 0 or 1 selects data; any other value selects data2, which must then be non-null.
     */
    private int level;


    public PopupListAdapter(List<SchoolCityListEntity> datas, List<SchoolEntity> datas2, Context context, int selectedIndex, int level) {
        this.data = datas;
        this.data2 = datas2;
        this.context = context;
        this.selectedIndex = selectedIndex;
        this.level = level;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    @Override
    public int getCount() {
        if (level == 0 || level == 1) {
            return data.size();
        } else {
            return data2.size();
        }
    }

    @Override
    public Object getItem(int position) {
        if (level == 0 || level == 1) {
            return data.get(position);
        } else {
            return data2.get(position);
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row view is inflated on every call, so nothing from a previous row carries over.
        convertView = View.inflate(context, R.layout.popupwindow_item_layout, null);
        TextView item_tv = (TextView) convertView.findViewById(R.id.item_title_tv);
        View selected_ico = convertView.findViewById(R.id.selected_ico);
        // The row text is the item's toString.
        item_tv.setText(getItem(position).toString());
        // For example, with selectedIndex 2, row 2 shows the icon and every other row sets it
        // INVISIBLE, which keeps its space so the texts stay aligned.
        if (selectedIndex == position) {
            selected_ico.setVisibility(View.VISIBLE);
            item_tv.setTextColor(context.getResources().getColor(R.color.color_86c166));
        } else {
            selected_ico.setVisibility(View.INVISIBLE);
            item_tv.setTextColor(context.getResources().getColor(R.color.color_666666));
        }
        return convertView;
    }

}
