/*
 * Lists a teacher's classes for management. Each row shows the school and class name, a code line
 * with student and applicant counts, and three action areas. All three areas share one click
 * listener, which reports the row position and the tapped view to the OnClassActionListener given
 * to the constructor; that listener tells the actions apart by view. Rows are filled only after
 * setSchoolName has set a non-null value.
 */
package com.valteza.teacher.adapter3;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valteza.teacher.R;
import com.valteza.teacher.entity.ClassEntity;

import java.util.List;

public class ClassManagerAdapter extends BaseAdapter {
    private Context context;
    private List<ClassEntity> classes;
    /**
     * Prefix for every row's name. While it is null, bind leaves row text and click handlers
     * untouched.
     */
    private String schoolName;
    private OnClassActionListener actionListener;

    public ClassManagerAdapter(Context context, List<ClassEntity> myClass, OnClassActionListener callBack) {
        this.context = context;
        classes = myClass;
        actionListener = callBack;
    }

    @Override
    public ClassEntity getItem(int i) {
        return classes.get(i);
    }

    public void setSchoolName(String schoolName) {
        this.schoolName = schoolName;
    }

    @Override
    public int getCount() {
        // A null list counts as empty.
        return classes != null ? classes.size() : 0;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ClassManagerViewHolder viewHolder;
        if (view == null) {
            view = View.inflate(context, R.layout.class_manager_layout, null);
            viewHolder = new ClassManagerViewHolder(view);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ClassManagerViewHolder) view.getTag();
        }
        // The holder is passed in as its own argument, and bind writes to the views through it.
        viewHolder.bind(viewHolder, i);
        return view;
    }

    class ClassManagerViewHolder {
        private TextView codeView;
        private TextView nameView;
        private LinearLayout deleteView;

        private View.OnClickListener clickListener;
        private LinearLayout dissolveView;
        private LinearLayout renameView;
        private LinearLayout invitationView;

        public ClassManagerViewHolder(View view) {
            nameView = (TextView) view.findViewById(R.id.me_class_item);
            deleteView = (LinearLayout) view.findViewById(R.id.me_class_delete);
            codeView = (TextView) view.findViewById(R.id.me_class_code);
            invitationView = (LinearLayout) view.findViewById(R.id.ll_invitation);
            renameView = (LinearLayout) view.findViewById(R.id.ll_rename);
            dissolveView = (LinearLayout) view.findViewById(R.id.ll_dissolve);
        }

        public void bind(final ClassManagerViewHolder tag, final int position) {
            // Without a school name nothing is bound, so a recycled view keeps the previous row's
            // text and listeners.
            if (schoolName != null) {
                String className = classes.get(position).getClassName();
                tag.nameView.setText(schoolName + " " + className);
                StringBuilder builder = new StringBuilder();
                // Builds text such as "班级号 : A12  (共30人,2人待审核)" when there are 2 applicants, or
                // "班级号 : A12  (共30人)" when there are none.
                builder.append("班级号 : " + classes.get(position).getClassCode())
                        .append("  (共" + classes.get(position).getStudentCount() + "人");
                //显示班级待审核同学数量
                if (getItem(position).getApplicantCount() > 0) {
                    builder.append(",").append(getItem(position).getApplicantCount() + "人待审核)");
                } else {
                    builder.append(")");
                }
                tag.codeView.setText(builder.toString());
                // A new listener is made on each bind and captures the current position, so a
                // recycled view reports the row it shows now.
                clickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        actionListener.onClassAction(position, v);
                    }
                };
                // One listener serves the invitation, rename and dissolve areas; the callback
                // receives the tapped view to tell them apart.
                invitationView.setOnClickListener(clickListener);
                renameView.setOnClickListener(clickListener);
                dissolveView.setOnClickListener(clickListener);
            }
        }
    }

    /**
     * Callback for the three row actions. position indexes the adapter's class list, and view is
     * the tapped action area.
     */
    public interface OnClassActionListener {
        void onClassAction(int position, View view);
    }
}
