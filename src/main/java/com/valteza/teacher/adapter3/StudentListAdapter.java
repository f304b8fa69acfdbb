/*
 * Shows a class's students in two sections, pending applicants and joined members, from one flat
 * list that mixes TitleTypeEntity headers with StudentEntity rows. refresh sorts students into the
 * two sections by the header that comes before them, removes headers of empty sections from the
 * shared list, retitles the rest with counts, then notifies the view. Each row is bound by
 * checking which section contains the student: pending rows get accept and refuse buttons, and
 * joined rows get a delete button, all reporting position and view to the OnStudentActionListener.
 * refresh has to run after the list changes, because bind relies on the sections it rebuilds.
 */
package com.valteza.teacher.adapter3;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valteza.teacher.R;
import com.valteza.teacher.entity.StudentEntity;
import com.valteza.teacher.entity.TitleTypeEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 0 - 待审核 1 - 已加入
 */
public class StudentListAdapter extends BaseAdapter {
    private Context context;
    /**
     * Shared with the caller, and updateTitles removes header entries from this same list.
     */
    private List<Object> items;
    private OnStudentActionListener listener;

    private String className;

    // 待审核学生列表
    private List<StudentEntity> pendingStudents;
    private List<StudentEntity> joinedStudents;
    /**
     * Header objects remembered from the last pass. They are kept across refreshes even after
     * being removed from items.
     */
    private TitleTypeEntity pendingTitle;
    private TitleTypeEntity joinedTitle;

    public StudentListAdapter(Context context, List<Object> items, String className, OnStudentActionListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
        this.className = className;

        pendingStudents = new ArrayList<>();
        joinedStudents = new ArrayList<>();
    }

    /**
     * Requires items[0] to be a TitleTypeEntity, because it is cast to get the starting section
     * type.
     */
    private void updateTitles() {
        if (items.size() > 0) {
            pendingStudents.clear();
            joinedStudents.clear();
            int type = ((TitleTypeEntity) getItem(0)).getType();
            // Each header switches the current section, and each student joins the section of the
            // last header seen. For [T0, a, b, T1], pending is [a, b] and joined is empty, so T1
            // is removed and T0 becomes "待审核(2人)".
            for (Object object : items) {
                if (object instanceof TitleTypeEntity) {
                    TitleTypeEntity title = (TitleTypeEntity) object;
                    if (title.getType() != type) {
                        type = title.getType();
                    }
                    // Only types 0 and 1 are tracked; students under any other type fall into
                    // neither section.
                    if (type == 0) {
                        pendingTitle = title;
                    } else if (type == 1) {
                        joinedTitle = title;
                    }
                }
                if (object instanceof StudentEntity) {
                    StudentEntity student = (StudentEntity) object;
                    if (type == 0) {
                        pendingStudents.add(student);
                    } else if (type == 1) {
                        joinedStudents.add(student);
                    }
                }
            }
            // A section with no students loses its header from items, which shifts the positions
            // of every later entry.
            if (pendingStudents.size() == 0) {
                items.remove(pendingTitle);
            } else {
                ((TitleTypeEntity) items.get(items.indexOf(pendingTitle))).setTitle("待审核(" + pendingStudents.size() + "人)");
            }
            if (joinedStudents.size() == 0) {
                items.remove(joinedTitle);
            } else {
                ((TitleTypeEntity) items.get(items.indexOf(joinedTitle))).setTitle("已加入(" + joinedStudents.size() + "人)");
            }
        }
    }

    /**
     * Order matters here: sections and headers are rebuilt before the view is told to rebind.
     */
    public void refresh() {
        updateTitles();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        StudentViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.class_student_layout, null);
            holder = new StudentViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (StudentViewHolder) convertView.getTag();
        }
        holder.bind(position);
        return convertView;
    }

    class StudentViewHolder {
        private View topTitleView;
        private TextView titleView;

        private View topView;
        private TextView topMsgView;
        private TextView topNameView;
        private TextView acceptButton;
        private TextView refuseButton;

        private View bottomView;
        private TextView studentNameView;
        private View deleteView;

        private View.OnClickListener clickListener;

        public StudentViewHolder(View convertView) {
            topView = convertView.findViewById(R.id.top_view);
            topTitleView = convertView.findViewById(R.id.top_title);
            bottomView = convertView.findViewById(R.id.bottom_view);
            titleView = (TextView) convertView.findViewById(R.id.title_tv);
            topMsgView = (TextView) convertView.findViewById(R.id.top_msg_tv);
            topNameView = (TextView) convertView.findViewById(R.id.top_name_tv);
            acceptButton = (TextView) convertView.findViewById(R.id.accept_btn);
            refuseButton = (TextView) convertView.findViewById(R.id.refuse_btn);
            studentNameView = (TextView) convertView.findViewById(R.id.me_class_student_name);
            deleteView = convertView.findViewById(R.id.me_class_delete_student);
        }

        public void bind(final int position) {
            Object object = getItem(position);
            // A new listener on each bind captures this position. The listener tells accept,
            // refuse and delete apart by the view it is given.
            clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onStudentAction(position, view);
                }
            };
            if (object instanceof TitleTypeEntity) {
                TitleTypeEntity title = (TitleTypeEntity) object;
                topTitleView.setVisibility(View.VISIBLE);
                titleView.setText(title.getTitle());
                topView.setVisibility(View.GONE);
                bottomView.setVisibility(View.GONE);
            } else if (object instanceof StudentEntity) {
                StudentEntity student = (StudentEntity) object;
                topTitleView.setVisibility(View.GONE);
                // Membership uses the lists built by updateTitles, so a student added to items
                // without a refresh matches neither branch.
                if (pendingStudents.contains(student)) {
                    topView.setVisibility(View.VISIBLE);
                    bottomView.setVisibility(View.GONE);
                    topNameView.setText(student.getUserName());
                    topMsgView.setText("请求加入班级 " + className);
                    acceptButton.setOnClickListener(clickListener);
                    refuseButton.setOnClickListener(clickListener);
                } else if (joinedStudents.contains(student)) {
                    topView.setVisibility(View.GONE);
                    bottomView.setVisibility(View.VISIBLE);
                    studentNameView.setText(student.getUserName());
                    deleteView.setOnClickListener(clickListener);
                }
            }
        }
    }

    /**
     * position indexes items, headers included, and view is the accept, refuse or delete view that
     * was tapped.
     */
    public interface OnStudentActionListener {
        void onStudentAction(int position, View view);
    }
}
