/*
 * Lists schools by name and marks the one at selectedIndex with a check icon. The selected index
 * comes from the constructor or setSelectedIndex. Each getView compares it with the row position,
 * so at most one row shows the check.
 */
package com.valteza.teacher.adapter3;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valteza.teacher.R;
import com.valteza.teacher.base.BaseActivity;
import com.valteza.teacher.entity.SchoolEntity;

import java.util.List;

public class SchoolAdapter extends BaseAdapter {
    private Context context;
    private List<SchoolEntity> schools;
    /**
     * A value that matches no position, such as -1, shows no check.
     */
    private int selectedIndex = 0;

    public SchoolAdapter(BaseActivity context, List<SchoolEntity> schools, int selectedIndex) {
        this.context = context;
        this.schools = schools;
        this.selectedIndex = selectedIndex;
    }

    private void bindView(SchoolViewHolder holder, int position, int selectedIndex) {
        holder.nameView.setText(schools.get(position).getSchoolName());
        // Other rows are set to GONE explicitly so a recycled view does not keep an earlier check.
        if (selectedIndex == position) {
            holder.checkView.setVisibility(View.VISIBLE);
        } else {
            holder.checkView.setVisibility(View.GONE);
        }
    }

    /**
     * Only stores the index. The caller must call notifyDataSetChanged for rows already on screen
     * to update.
     */
    public void setSelectedIndex(int index) {
        selectedIndex = index;
    }

    @Override
    public int getCount() {
        // Always equal to schools.size(), because a size is never negative.
        return schools.size() > 0 ? schools.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return schools.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SchoolViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.select_school_layout, null);
            holder = new SchoolViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (SchoolViewHolder) convertView.getTag();
        }
        bindView(holder, position, selectedIndex);
        return convertView;
    }

    class SchoolViewHolder {
        TextView nameView;
        ImageView checkView;

        public SchoolViewHolder(View convertView) {
            nameView = (TextView) convertView.findViewById(R.id.select_school_text);
            checkView = (ImageView) convertView.findViewById(R.id.select_school_image);
        }
    }
}
