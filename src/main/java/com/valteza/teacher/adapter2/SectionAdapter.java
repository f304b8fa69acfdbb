/*
 * Flat list adapter over ExercisesStructureEntity sections that shows only each section's name. It
 * reuses the child_child_item row layout with a view holder.
 */
package com.valteza.teacher.adapter2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valteza.teacher.R;
import com.valteza.teacher.entity.ExercisesStructureEntity;

import java.util.ArrayList;
import java.util.List;

public class SectionAdapter extends BaseAdapter {
    private Context context;
    private List<ExercisesStructureEntity> sections;

    public SectionAdapter(Context context, ArrayList<ExercisesStructureEntity> childs) {
        this.context = context;
        this.sections = childs;
    }

    @Override
    public int getCount() {
        // A null list yields zero rows.
        return sections != null ? sections.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Returns null instead of throwing for a null or empty list or an out-of-range position.
        return getCount() > 0 && position >= 0 && position < sections.size() ? sections.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SectionViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.child_child_item, null);
            holder = new SectionViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (SectionViewHolder) convertView.getTag();
        }
        // Only the name view is filled, and nothing else in the shared layout is touched here.
        holder.bindName(sections.get(position).getSectionName());
        return convertView;
    }

    class SectionViewHolder {
        private TextView nameTv;

        public SectionViewHolder(View v) {
            nameTv = (TextView) v.findViewById(R.id.childChildTV);
        }

        public void bindName(String text) {
            nameTv.setText(text);
        }
    }


}
