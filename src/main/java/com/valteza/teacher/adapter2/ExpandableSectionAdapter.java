/*
 * Backs an expandable list where each group is an ExercisesStructureEntity section and its
 * children are the entries of that section's unit list. Group rows show the section name and an
 * arrow that reflects expansion. Child rows show the unit name plus a count label whose wording
 * and visibility depend on type. Ids are plain positions, and hasStableIds returns false.
 */
package com.valteza.teacher.adapter2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valteza.teacher.R;
import com.valteza.teacher.entity.ExercisesStructureEntity;

import java.util.List;

public class ExpandableSectionAdapter extends BaseExpandableListAdapter {
    private Context context;
    private List<ExercisesStructureEntity> sections;
    /**
     * Compared only against 25, in ChildViewHolder.bind.
     */
    private int type;

    public ExpandableSectionAdapter(Context context, List<ExercisesStructureEntity> childs, int type) {
        this.context = context;
        this.sections = childs;
        this.type = type;
    }

    /**
     * Returns the child's section name, or null when the group's unit list is null or empty.
     */
    @Override
    public String getChild(int groupPosition, int childPosition) {
        if (sections.get(groupPosition).getUnitList() != null
                && sections.get(groupPosition).getUnitList().size() > 0) {
            return sections.get(groupPosition).getUnitList().get(childPosition).getSectionName();
        }
        return null;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ChildViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.child_child_item, null);
            holder = new ChildViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ChildViewHolder) convertView.getTag();
        }
        holder.bind(groupPosition, childPosition);
        return convertView;
    }

    /**
     * A null unit list counts as zero children, so the group shows no rows beneath it.
     */
    @Override
    public int getChildrenCount(int groupPosition) {
        return sections.get(groupPosition).getUnitList() != null ? sections.get(groupPosition).getUnitList().size() : 0;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public Object getGroup(int groupPosition) {
        // Returns null for a null or empty section list.
        return sections != null && sections.size() > 0 ? sections.get(groupPosition) : null;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public int getGroupCount() {
        return sections != null ? sections.size() : 0;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.child_group_item, null);
            holder = new GroupViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (GroupViewHolder) convertView.getTag();
        }
        // Unlike getGroup and getGroupCount, this reads sections with no null check, so it relies
        // on the list being non-null whenever a group row is requested.
        holder.bind(sections.get(groupPosition), isExpanded);
        return convertView;
    }

    class GroupViewHolder {
        private TextView nameTv;
        private ImageView arrowIco;

        public GroupViewHolder(View v) {
            nameTv = (TextView) v.findViewById(R.id.childGroupTV);
            arrowIco = (ImageView) v.findViewById(R.id.child_group_ico);
        }

        /**
         * The arrow appears only when the section has units: down while expanded, up while
         * collapsed.
         */
        public void bind(ExercisesStructureEntity model, boolean isExpanded) {
            nameTv.setText(model.getSectionName());
            if (model.getUnitList() != null && model.getUnitList().size() > 0) {
                if (isExpanded) {
                    arrowIco.setImageResource(R.drawable.common_down_arrow);
                } else {
                    arrowIco.setImageResource(R.drawable.common_up_arrow);
                }
                arrowIco.setVisibility(View.VISIBLE);
            } else {
                arrowIco.setVisibility(View.GONE);
            }
        }
    }


    class ChildViewHolder {
        private TextView titleTv;
        private TextView countTv;

        public ChildViewHolder(View v) {
            titleTv = (TextView) v.findViewById(R.id.childChildTV);
            countTv = (TextView) v.findViewById(R.id.child_question_count_tv);
        }

        public void bind(int groupPosition, int childPosition) {
            // The unit list is read without a null check. getChildrenCount returns 0 for a null
            // list, so no child row is requested in that case.
            int questionNum = sections.get(groupPosition).getUnitList().get(childPosition).getQuestionNum();
            titleTv.setText(sections.get(groupPosition).getUnitList().get(childPosition).getSectionName());
            // type 25 counts videos; its count label stays hidden
            if (type == 25) {
                countTv.setText(questionNum + "个视频");
                countTv.setVisibility(View.GONE);
            } else {
                // Other types show the count as 共 + questionNum + 题, so 12 becomes 共12题. The label
                // is made visible again because a recycled row may have had it hidden.
                countTv.setText("共" + questionNum + "题");
                countTv.setVisibility(View.VISIBLE);
            }
        }

        public void bindTitle(String text) {
            titleTv.setText(text);
        }
    }
}
