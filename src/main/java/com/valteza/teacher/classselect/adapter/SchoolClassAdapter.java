/*
 * Lists the grades of a school, each row showing its classes in a MyGridView, and tracks which
 * classes the logged-in teacher picks. Selections live in classMap, grouped by grade ID and kept
 * in grade insertion order. Tapping a class goes through onClassClicked, which toggles the class
 * entity, updates classMap and the row's 已选 summary, then tells the OnClassSelectListener.
 * Expanding or collapsing a grade is left to the listener through onGradeClicked, and bind shows
 * the summary only for collapsed grades that have selections.
 */
package com.valteza.teacher.classselect.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valteza.teacher.MyApplication;
import com.valteza.teacher.R;
import com.valteza.teacher.dao.TeachingDataDao;
import com.valteza.teacher.entity.ClassEntity;
import com.valteza.teacher.entity.GradeEntity;
import com.valteza.teacher.entity.SchoolClassEntity;
import com.valteza.teacher.modules.chart.view.MyGridView;
import com.valteza.teacher.util.ScreenUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SchoolClassAdapter extends BaseAdapter {
    //列表数据
    private List<SchoolClassEntity> schoolClasses;
    //教学数据仓库访问对象
    private TeachingDataDao dataRepo;
    //点击事件监听者
    private OnClassSelectListener listener;
    //已选班级，按年级ID分组
    private Map<Integer, List<ClassEntity>> classMap;
    //当前上下文
    private Context context;
    //条目高度
    private int itemHeight;

    /**
     * onSelectionChanged receives the grade row position and the class index within that grade's
     * grid. onGradeClicked is handed this row's grid, summary text and arrow.
     */
    public interface OnClassSelectListener {
        // 某个item的状态发生变化时将被触发
        void onSelectionChanged(int position, int index);

        //选中班级中已被其他教师教授的环境
        void onOccupiedClassClicked(ClassEntity classEntity, SchoolClassEntity entity);

        //年级条目点击事件（展开收起）
        void onGradeClicked(int position, final MyGridView classList, TextView selected, ImageView rightIco);
    }

    /**
     * Row height is 12% of the screen height. For example, 1920 px gives 230.4, cut to 230 by the
     * int cast.
     */
    public SchoolClassAdapter(List<SchoolClassEntity> list, TeachingDataDao dao, OnClassSelectListener listener, Context context) {
        this.context = context;
        this.listener = listener;
        this.schoolClasses = list;
        this.dataRepo = dao;
        classMap = new LinkedHashMap<>();
        //获取屏幕高度
        double screenHeight = ScreenUtils.getScreenHeight(context);
        itemHeight = (int) (screenHeight * 0.12D);
    }

    @Override
    public SchoolClassEntity getItem(int position) {
        return schoolClasses.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getCount() {
        return schoolClasses.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.school_class_item_layout, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.bind(getItem(position), position);
        return convertView;
    }

    public class ViewHolder {
        //年级文字
        private TextView gradeText;
        //班级年级
        private TextView yearText;
        //已选中班级信息
        private TextView selectedText;
        //右侧箭头图标
        private ImageView arrowIcon;
        //包裹整个条目的外层布局
        private LinearLayout bigLayout;
        //班级列表
        private MyGridView classGrid;

        /**
         * Fetched and set to itemHeight on the first bind only, then the same params object is
         * re-applied on every later bind.
         */
        private ViewGroup.LayoutParams layoutParams;


        public ViewHolder(View itemView) {
            arrowIcon = (ImageView) itemView.findViewById(R.id.right_ico);
            yearText = (TextView) itemView.findViewById(R.id.year_tv);
            bigLayout = (LinearLayout) itemView.findViewById(R.id.big_ll);
            gradeText = (TextView) itemView.findViewById(R.id.grade_tv);
            classGrid = (MyGridView) itemView.findViewById(R.id.class_list);
            selectedText = (TextView) itemView.findViewById(R.id.selected_class_tv);

        }

        private void onClassClicked(int index, int position, SchoolClassEntity schoolClass) {
            // With no listener the tap is ignored entirely, so no selection is recorded.
            if (SchoolClassAdapter.this.listener == null) {
                return;
            }
            ClassEntity classEntity = schoolClass.getClassList().get(index);
            //如果选中班级为自己则不做处理
            if (classEntity.getCurrentTeacherID() == MyApplication.getInstance().getTeacherUser().getTeacherID()) {
                return;
            }
            //如果选中班级已经有老师在教授，则提示
            if (classEntity.getCurrentTeacherID() != 0 && !classEntity.getIsMyClass()) {
                listener.onOccupiedClassClicked(classEntity, schoolClass);
            } else {
                // Flips ownership and clears the teacher fields. With the ID now 0, the next tap
                // on this class reaches this branch again and flips it back.
                schoolClass.getClassList().get(index).setIsMyClass(!classEntity.getIsMyClass());
                schoolClass.getClassList().get(index).setCurrentTeacherName("");
                schoolClass.getClassList().get(index).setCurrentTeacherID(0);
                // The first pick in a grade creates that grade's list. A class already listed is
                // removed, and a grade left empty is dropped, so containsKey means at least one
                // pick. Otherwise the class is appended.
                if (!classMap.containsKey(schoolClass.getGradeID())) {
                    classMap.put(schoolClass.getGradeID(), new ArrayList<ClassEntity>());
                    classMap.get(schoolClass.getGradeID()).add(schoolClass.getClassList().get(index));
                } else {
                    if (classMap.get(schoolClass.getGradeID()).contains(schoolClass.getClassList().get(index))) {
                        classMap.get(schoolClass.getGradeID()).remove(schoolClass.getClassList().get(index));
                        if (classMap.get(schoolClass.getGradeID()).size() == 0) {
                            classMap.remove(schoolClass.getGradeID());
                        }
                    } else {
                        classMap.get(schoolClass.getGradeID()).add(schoolClass.getClassList().get(index));
                    }
                }
                // Updates this row's summary directly, then refreshes the list, and only then
                // notifies the listener.
                selectedText.setText(buildSelectedText(schoolClass.getGradeID()));
                notifyDataSetChanged();
                listener.onSelectionChanged(position, index);
            }
        }

        /**
         * Sorts the grade's list in place and joins class names with commas after 已选:. For
         * example, 1班 and 3班 give 已选:1班,3班. A grade with no entry gives an empty string.
         */
        private String buildSelectedText(int gradeID) {
            StringBuilder builder = new StringBuilder();
            if (classMap.containsKey(gradeID)) {
                builder.append("已选:");
                Collections.sort(classMap.get(gradeID));
                for (int j = 0; j < classMap.get(gradeID).size(); j++) {
                    builder.append(classMap.get(gradeID).get(j).getClassName());
                    if ((classMap.get(gradeID).size() - 1) > j) {
                        builder.append(",");
                    }
                }
            }
            return builder.toString();
        }

        public void bind(final SchoolClassEntity item, final int position) {
            if (layoutParams == null) {
                layoutParams = bigLayout.getLayoutParams();
                layoutParams.height = itemHeight;
            }
            bigLayout.setLayoutParams(layoutParams);
            // Empty grade names are looked up in the repository and written back into the list, so
            // later binds skip the lookup.
            if (TextUtils.isEmpty(item.getGradeName())) {
                GradeEntity gradeEntity = dataRepo.getGrade(item.getGradeID());
                schoolClasses.get(position).setGradeName(gradeEntity.getName());
            }
            gradeText.setText(schoolClasses.get(position).getGradeName());
            //如果该年级中存在班级，则展示班级列表
            if (item.getClassList() != null && item.getClassList().size() > 0) {
                arrowIcon.setVisibility(View.VISIBLE);
                yearText.setText(item.getYear() + "级");
                // A new ClassListAdapter is built on every bind over this grade's own class list.
                ClassListAdapter classListAdapter = new ClassListAdapter(item.getClassList(), context);
                classGrid.setAdapter(classListAdapter);
                // The summary is shown only when this grade has picks and its grid is GONE; in
                // every other case it is hidden.
                if (classMap.containsKey(item.getGradeID()) && classGrid.getVisibility() == View.GONE) {
                    selectedText.setVisibility(View.VISIBLE);
                    selectedText.setText(buildSelectedText(item.getGradeID()));
                } else {
                    selectedText.setVisibility(View.GONE);
                }
                // The row and grid listeners are replaced on every bind so a recycled row reports
                // its current position and entity.
                bigLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (SchoolClassAdapter.this.listener != null) {
                            SchoolClassAdapter.this.listener.onGradeClicked(position, classGrid, selectedText, arrowIcon);
                        }
                    }
                });
                //班级点击事件
                classGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
                        onClassClicked(index, position, item);
                    }
                });
            }
            //如果该年级没有班级，则提示无该科目
            else {
                // A grade with no classes shows 无 plus the subject name plus 科目, and its adapter
                // and listeners are cleared, since a recycled row may still hold those from a
                // grade that had classes.
                arrowIcon.setVisibility(View.GONE);
                yearText.setText("无" + dataRepo.getSubject(item.getSubjectID()).getSubjectName() + "科目");
                selectedText.setVisibility(View.GONE);
                classGrid.setAdapter(null);
                bigLayout.setOnClickListener(null);
                classGrid.setOnItemClickListener(null);
            }
        }
    }

    /**
     * Returns the field itself, so changes made through it show up in later binds and summaries.
     */
    public Map<Integer, List<ClassEntity>> getClassMap() {
        return classMap;
    }

    /**
     * Replacing the map does not redraw anything; notifyDataSetChanged is needed afterwards for
     * the summaries to change.
     */
    public void setClassMap(Map<Integer, List<ClassEntity>> classMap) {
        this.classMap = classMap;
    }
}
