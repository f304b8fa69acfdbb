/*
 * Feeds the rows of a popup menu from either a list or a string array, marking the row at
 * selectedIndex with a check icon. The constructor used decides the source: getItem and getCount
 * read labels first and datas second, and fall back to an empty source when both are null.
 */
package com.valteza.teacher.adapter2;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valteza.teacher.R;

import java.util.List;

/**
 * PopupWindow 适配器
 */

public class PopupItemAdapter extends BaseAdapter {
    private List<Object> datas;
    private String[] labels;
    private int selectedIndex;
    private Context context;

    /**
     * 构造器 处理
     *         datas 集合类型
     *         context context
     *         selectedIndex 选中id
     */
    public PopupItemAdapter(Object datas, Context context, int selectedIndex) {
        super();
        // The argument is cast to a list at runtime, so a non-list value throws ClassCastException
        // here.
        this.datas = (List<Object>) datas;
        this.context = context;
        this.selectedIndex = selectedIndex;
    }

    /**
     *  构造方法 处理
     *         datas 数组类型 String [] s
     *         context context
     *         selectedIndex 选中id
     */
    public PopupItemAdapter(String[] datas, Context context, int selectedIndex) {
        super();
        labels = datas;
        this.context = context;
        this.selectedIndex = selectedIndex;
    }

    @Override
    public String getItem(int arg0) {
        if (labels != null) {
            return labels[arg0];
        }else if (datas != null) {
            // List entries are shown through their toString.
            return datas.get(arg0).toString();
        }else {
            return "";
        }
    }

    @Override
    public long getItemId(int arg0) {
        return arg0;
    }

    @Override
    public int getCount() {
        if (labels != null) {
            return labels.length;
        }else if (datas != null){
            return datas.size();
        }else {
            return 0;
        }

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Each call inflates a fresh row; convertView is not reused.
        View view = View.inflate(context, R.layout.popupwindow_item_layout, null);
        TextView textView = (TextView) view.findViewById(R.id.item_title_tv);
        ImageView finch = (ImageView) view.findViewById(R.id.selected_ico);
        textView.setText(getItem(position));
        // Only the row whose position equals selectedIndex shows the icon, so an index outside the
        // range marks no row.
        if (selectedIndex == position) {
            finch.setVisibility(View.VISIBLE);
        } else {
            finch.setVisibility(View.GONE);
        }
        return view;
    }

}
