/*
 * Shows a section tree of exercise resources in an ExpandableListView: top-level entries are
 * groups, and each group's unitList holds its children. A child with no units of its own is drawn
 * as a clickable leaf row. A child that has units is drawn as a nested ExpandableListView backed
 * by ExpandableSectionAdapter, whose height is set by hand on expand and collapse. Leaf taps go to
 * LeafClickListener and taps inside a nested list go to NestedChildClickListener, each with the
 * outer positions captured when the view was built. The type value is handed down to the nested
 * adapter and, at 25, hides the count labels.
 */
package com.valteza.teacher.adapter2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.valteza.teacher.R;
import com.valteza.teacher.entity.ExercisesStructureEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 习题资源树形适配器
 */
public class ExerciseTreeAdapter extends BaseExpandableListAdapter {
    private List<ExercisesStructureEntity> groups;
    private Context context;
    private LeafClickListener groupListener;
    private NestedChildClickListener childListener;
    /**
     * At 25 the counts are worded as a video total and the count labels are hidden; any other
     * value shows a 'N questions in total' label.
     */
    private int type; //类型：25 时按视频计数

    //构造方法
    public ExerciseTreeAdapter(Context context, List<ExercisesStructureEntity> parents, int type) {
        super();
        this.context = context;
        groups = parents;
        this.type = type;
    }

    //子视图： 该 点击事件 会传递 groupPosition， childPosition，以及 该item展开后子视图列表中 点击position
    public interface NestedChildClickListener {
        void onNestedChildClick(int groupPosition, int childPosition, int innerPosition);
    }

    @Override
    public int getGroupCount() {
        // A null group list counts as empty; the other methods index the list directly.
        return groups != null ? groups.size() : 0;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return groups.get(groupPosition).getUnitList() != null ? groups.get(groupPosition).getUnitList().size() : 0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public ExercisesStructureEntity getChild(int groupPosition, int childPosition) {
        // The unit list elements are cast to ExercisesStructureEntity, so a child is itself a node
        // with its own unitList.
        return (ExercisesStructureEntity) groups.get(groupPosition).getUnitList().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are plain positions, so they do not follow an entry when the data changes.
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupViewHolder holder;
        if (null == convertView) {
            convertView = LayoutInflater.from(context).inflate(R.layout.parent_group_item, null);
            holder = new GroupViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (GroupViewHolder) convertView.getTag();
        }
        holder.bind(groups.get(groupPosition), isExpanded);
        return convertView;
    }

    //叶节点的回调
    public interface LeafClickListener {
        void onLeafClick(int groupPosition, int childPosition);
    }

    /**
     * Registers the leaf callback; it fires from leaf child rows, not from group headers.
     */
    public void setGroupClickListener(LeafClickListener mTwoViewClickListrner) {
        this.groupListener = mTwoViewClickListrner;
    }

    public void setChildClickListener(NestedChildClickListener treeViewClickListener) {
        this.childListener = treeViewClickListener;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // Child views are built anew on every call without reusing convertView, since the same
        // position may need either a leaf row or a whole nested list.
        final ExercisesStructureEntity child = (ExercisesStructureEntity) groups.get(groupPosition).getUnitList().get(childPosition);
        // An empty unitList marks a leaf; the list is expected to be non-null here.
        if (child.getUnitList().size() == 0) {//判断 当前对象的 集合的数量 是否为0 ，若为 0 ，证明已经是 叶节点
            final View view = LayoutInflater.from(context).inflate(R.layout.child_group_item, null);
            TextView nameTv = (TextView) view.findViewById(R.id.childGroupTV);
            nameTv.setText(child.getSectionName());
            TextView questionNumberTv = (TextView) view.findViewById(R.id.question_count_tv);
            if (type == 25) {
                questionNumberTv.setText(child.getQuestionNum() + "个视频");
                questionNumberTv.setVisibility(View.GONE);
            }else {
                questionNumberTv.setText("共" + child.getQuestionNum() + "题");
                questionNumberTv.setVisibility(View.VISIBLE);
            }

            // The icon is made INVISIBLE rather than GONE, so it still takes its space in the row.
            view.findViewById(R.id.child_group_ico).setVisibility(View.INVISIBLE);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (groupListener != null)
                        groupListener.onLeafClick(groupPosition, childPosition);
                }
            });
            return view;
        } else {//是叶上的节点，继续展开了
            final ExpandableListView listView = createListView();
            // The nested adapter receives a one-element list holding this child, so the child
            // becomes the single group header of the inner list and its units become the inner
            // children.
            List<ExercisesStructureEntity> entities = new ArrayList<>();
            ExercisesStructureEntity tempEntity = getChild(groupPosition, childPosition);
            entities.add(tempEntity);
            ExpandableSectionAdapter expandableAdapter = new ExpandableSectionAdapter(context, entities, type);
            listView.setAdapter(expandableAdapter);
            listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
                @Override
                public boolean onChildClick(ExpandableListView parent, View v, int groupIndex, int childIndex, long id) {
                    // Forwards the outer group and child positions plus the index tapped inside
                    // the nested list; returning false leaves the click unconsumed.
                    if (childListener != null)
                        childListener.onNestedChildClick(groupPosition, childPosition, childIndex);
                    return false;
                }
            });
            listView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
                @Override
                public void onGroupExpand(int groupPosition) {
                    // The expanded height is one x66 row for the header plus one per unit; a child
                    // with 4 units gets 5 times x66.
                    AbsListView.LayoutParams params = new AbsListView.LayoutParams(
                            AbsListView.LayoutParams.MATCH_PARENT,
                            (int) context.getResources().getDimension(R.dimen.x66) * (child.getUnitList().size() + 1)
                    );
                    listView.setLayoutParams(params);
                }
            });
            listView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
                @Override
                public void onGroupCollapse(int groupPosition) {
                    // Collapsing shrinks the nested list back to a single x66 header row.
                    AbsListView.LayoutParams params = new AbsListView.LayoutParams(
                            AbsListView.LayoutParams.MATCH_PARENT,
                            (int) context.getResources().getDimension(R.dimen.x66)
                    );
                    listView.setLayoutParams(params);
                }
            });
            return listView;
        }
    }

    /**
     * Builds the nested list at full width with a starting height of one x56 row, no dividers and
     * no built-in group indicator, so only the layouts' own arrow icons are shown.
     */
    public ExpandableListView createListView() {
        ExpandableListView listView = new ExpandableListView(context);
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT,
                (int) context.getResources().getDimension(R.dimen.x56)
        );
        listView.setLayoutParams(params);
        listView.setDividerHeight(0);
        listView.setChildDivider(null);
        listView.setGroupIndicator(null);
        return listView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }


    class GroupViewHolder {
        private ImageView arrowIcon;
        private TextView titleTv;
        private TextView countTv;

        public GroupViewHolder(View itemView) {
            titleTv = (TextView) itemView.findViewById(R.id.parentGroupTV);
            arrowIcon = (ImageView) itemView.findViewById(R.id.parent_group_ico);
            countTv = (TextView) itemView.findViewById(R.id.parent_count_tv);
        }

        /**
         * A group with units shows the arrow (down when expanded, up when collapsed) and hides the
         * count. A group without units hides the arrow but keeps its space, and shows the count
         * under the same type 25 rule as leaf rows.
         */
        public void bind(ExercisesStructureEntity group, boolean isExpanded) {
            titleTv.setText(group.getSectionName());
            if (group.getUnitList() != null && group.getUnitList().size() > 0) {
                if (isExpanded) {
                    arrowIcon.setImageResource(R.drawable.common_down_arrow);
                } else {
                    arrowIcon.setImageResource(R.drawable.common_up_arrow);
                }
                arrowIcon.setVisibility(View.VISIBLE);
                countTv.setVisibility(View.GONE);
            } else {
                if (type == 25) {
                    countTv.setText(group.getQuestionNum() + "个视频");
                    countTv.setVisibility(View.GONE);
                }else {
                    countTv.setText("共" + group.getQuestionNum() + "题");
                    countTv.setVisibility(View.VISIBLE);
                }
                arrowIcon.setVisibility(View.INVISIBLE);
            }
        }
    }
}
