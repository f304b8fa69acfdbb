/*
 * Drives the student management screen: one outer row per key of the map, such as the audit list
 * and groups a, b and c. Each row holds its own nested MyListView backed by a StudentAdapter. The
 * map's keys are copied into an array in the map's iteration order, and refresh() must be called
 * after keys change so that count and positions match. getView inflates a fresh row and
 * GroupHolder every time. The holder copies the group's students into the list the nested adapter
 * reads, builds a title header, and sends nested clicks to GroupClickListener with header-adjusted
 * positions.
 */
package com.valteza.teacher.adapter3;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valteza.teacher.R;
import com.valteza.teacher.entity.StudentEntity;
import com.valteza.teacher.modules.check.diyview.MyListView;
import com.valteza.teacher.util.ScreenUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 学生管理列表适配器
 */
public class StudentGroupAdapter extends BaseAdapter {
    private Context context;
    private Map<String, List<StudentEntity>> studentMap;
    private String className;
    private GroupClickListener clickListener;
    private StudentAdapter.StudentActionListener studentActionListener;
    private int titleHeight;
    /**
     * Audit rows use the applicant layout in StudentAdapter and a taller title here; the other
     * three keys pick a group icon.
     */
    public static final String KEY_AUDIT = "audit";
    public static final String KEY_GROUP_A = "a";
    public static final String KEY_GROUP_B = "b";
    public static final String KEY_GROUP_C = "c";

    // 组键名的数组
    private String[] groupKeys = null;

    public StudentGroupAdapter(Context context, Map<String, List<StudentEntity>> mapData,
                               String className,GroupClickListener groupClickListener,StudentAdapter.StudentActionListener studentActionListener) {
        super();
        this.context = context;
        this.studentMap = mapData;
        this.className = className;
        this.clickListener = groupClickListener;
        this.studentActionListener = studentActionListener;
        // The audit title's height, e.g. a 1080 px wide screen gives (int) 108.0 = 108 px.
        titleHeight = (int) (ScreenUtils.getScreenWidth(context) * 0.1);
        refreshKeys();
    }

    public interface GroupClickListener{
        void onGroupClick(String key,int position);
        void onGroupLongClick(String key,int position);

    }

    // 获取键名
    private String getKey(int index) {
        return groupKeys[index];
    }

    // 刷新键名数组
    private void refreshKeys() {
        // Row order follows the map's key iteration order, for example insertion order for a
        // LinkedHashMap.
        groupKeys = null;
        groupKeys = new String[studentMap.keySet().size()];
        studentMap.keySet().toArray(groupKeys);
    }

    public void refresh() {
        refreshKeys();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Reflects the last key copy, not the live map, until refresh() is called.
        return groupKeys.length;
    }

    @Override
    public List<StudentEntity> getItem(int position) {
        // Looks up the group by the copied key; a key missing from the map yields null from
        // Map.get.
        return studentMap.get(getKey(position));
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // 组内数据
        List<StudentEntity> studentEntities = getItem(position);
        // 组名
        String groupName = getKey(position);
        // convertView is ignored, so every call builds a new row, nested adapter and header from
        // scratch.
        convertView = View.inflate(context, R.layout.student_manager_sub, null);
        new GroupHolder(convertView, groupName).bind(studentEntities, groupName);
        return convertView;
    }

    // 每组UI的持有者
    public class GroupHolder {

        /**
         * This holder owns the list, and the nested StudentAdapter is given the same list
         * instance, so bind's clear and addAll change what the nested list shows.
         */
        private List<StudentEntity> students = new ArrayList<>();
        private MyListView listView;
        private StudentAdapter studentAdapter;
        private View titleView;
        private ImageView groupIcon;
        private TextView rightText;
        private TextView contentText;
        private View noStudentView;

        public GroupHolder(View view, String groupName) {

            // 初始化列表
            studentAdapter = new StudentAdapter(context, students,
                    groupName, className, studentActionListener);
            listView = ((MyListView) view.findViewById(R.id.list_view));
            // 标题控件初始化
            titleView = View.inflate(context, R.layout.student_list_title_view, null);
            groupIcon = ((ImageView) titleView.findViewById(R.id.group_ico));
            rightText = (TextView) titleView.findViewById(R.id.right_tv);
            contentText = (TextView) titleView.findViewById(R.id.content_tv);
            noStudentView = titleView.findViewById(R.id.no_student_ll);
            // The header is added before the adapter is set, the order a plain ListView requires
            // on older platform versions.
            listView.addHeaderView(titleView);
            listView.setAdapter(studentAdapter);
        }

        /**
         * 绑定组标题
         *
         * @param key
         * @param studentEntities
         */
        private void bindTitle(final String key, List<StudentEntity> studentEntities) {

            // An empty group shows the no-student view; otherwise the count text, e.g. "3人", is
            // set and that view hidden.
            if (studentEntities.size() <= 0) {
                noStudentView.setVisibility(View.VISIBLE);
            } else {
                contentText.setText(studentEntities.size() + "人");
                noStudentView.setVisibility(View.GONE);
            }
            // Hidden by default and shown again only for group A.
            rightText.setVisibility(View.INVISIBLE);
            // For the audit key the title text is replaced with the applicant count and its height
            // is set to titleHeight.
            if (key.equals(KEY_AUDIT)) {
                contentText.setText("申请加入 (" + studentEntities.size() + "人)");
                ViewGroup.LayoutParams layoutParams = contentText.getLayoutParams();
                layoutParams.height = titleHeight;
                contentText.setLayoutParams(layoutParams);
                groupIcon.setVisibility(View.GONE);
            } else {
                groupIcon.setVisibility(View.VISIBLE);
                if (key.equals(KEY_GROUP_A)) {
                    rightText.setVisibility(View.VISIBLE);
                    groupIcon.setImageResource(R.drawable.group_a_ico);
                } else if (key.equals(KEY_GROUP_B)) {
                    groupIcon.setImageResource(R.drawable.group_b_ico);
                } else if (key.equals(KEY_GROUP_C)) {
                    groupIcon.setImageResource(R.drawable.group_c_ico);
                }
            }

            // 列表有标题头，位置需减一
            listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                    if (clickListener != null) {
                        clickListener.onGroupLongClick(key,position-1);
                    }
                    // Returning true consumes the long press so it is not also delivered as a
                    // normal click.
                    return true;
                }
            });

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (clickListener != null) {
                        clickListener.onGroupClick(key,position-1);
                    }
                }
            });
        }

        /**
         * 绑定数据
         *
         * @param list
         * @param key
         */
        public void bind(List<StudentEntity> list, String key) {

            // 数据复制
            students.clear();
            // The data is copied before setKey runs, because setKey calls notifyDataSetChanged and
            // the nested rows then rebind from this list.
            students.addAll(list);
            // 标题
            bindTitle(key, list);
            studentAdapter.setKey(key);

        }

    }
}
