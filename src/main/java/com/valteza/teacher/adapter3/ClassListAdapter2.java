/*
 * Feeds a list with one card per class. getView inflates the card layout only when no recycled
 * view is passed in, keeps the looked-up child views in a ClassHolder stored as the view's tag,
 * and rebinds that holder to the entity at each position. Binding sets the card height from a
 * width computed once in the constructor and reads the grade name from the DAO. Clicks on the card
 * and on its two buttons all go to one ClassActionListener callback, which gets the clicked view
 * so the caller can tell the three apart. A null list is treated as empty.
 */
package com.valteza.teacher.adapter3;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valteza.teacher.R;
import com.valteza.teacher.dao.TeachingDataDao;
import com.valteza.teacher.entity.ClassEntity;
import com.valteza.teacher.util.ScreenUtils;

import java.util.List;

public class ClassListAdapter2 extends BaseAdapter {
    private List<ClassEntity> classes;
    private Context context;
    private TeachingDataDao db;
    private ClassActionListener listener;
    private int itemWidth = 0;

    public ClassListAdapter2(List<ClassEntity> datas, TeachingDataDao db,
                             Context context, ClassActionListener listener) {
        super();
        this.classes = datas;
        this.context = context;
        this.db = db;
        this.listener = listener;
        // Computed once per adapter and used as each card's height, e.g. a 1080 px wide screen
        // gives (int) 378.0 = 378 px.
        itemWidth = (int) (ScreenUtils.getScreenWidth(this.context) * 0.35);
    }

    public interface ClassActionListener{
        void onClassAction(View view, int position, ClassEntity classEntity);
    }

    @Override
    public int getCount() {
        // A null list reports zero rows, so getView is not asked for any position.
        return classes == null ? 0 : classes.size();
    }

    @Override
    public ClassEntity getItem(int position) {
        // Returns null only when the list itself is null; an out-of-range position still throws
        // from List.get.
        return classes != null ? classes.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ClassHolder holder = null;
        // A recycled row already carries its holder as the tag, so inflation and view lookups
        // happen only for new rows.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.new_class_item_layout,
                    null);
            holder = new ClassHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ClassHolder) convertView.getTag();
        }
        holder.bind(getItem(position),position);
        return convertView;
    }

    public class ClassHolder {
        private ViewGroup.LayoutParams layoutParams;
        private View.OnClickListener clickListener;

        private LinearLayout containerLayout;
        private TextView nameText;
        private TextView yearText;
        private TextView rightText;
        private TextView codeText;
        private TextView countText;
        private Button inviteButton;
        private Button exitButton;


        public ClassHolder(View v) {
            containerLayout = (LinearLayout) v.findViewById(R.id.class_big_ll);
            nameText = (TextView) v.findViewById(R.id.class_name_tv);
            yearText = (TextView) v.findViewById(R.id.class_year_tv);
            rightText = (TextView) v.findViewById(R.id.right_tv);
            codeText = (TextView) v.findViewById(R.id.class_code_tv);
            countText = (TextView) v.findViewById(R.id.class_count_tv);
            inviteButton = (Button) v.findViewById(R.id.invitation_btn);
            exitButton = (Button) v.findViewById(R.id.exit_btn);
        }

        /**
         * 从数据库中读取年级名称
         */
        private String loadGradeName(int gradeID) {
            // Runs a DAO query on every bind, so each scroll that rebinds a row repeats the
            // lookup.
            return db.getGrade(gradeID).getGradeName();
        }

        /**
         * 绑定数据
         *
         * @param item
         *            班级
         */
        public void bind(final ClassEntity item,final int position) {

            // Nothing is bound for a null item.
            if (item != null) {
            	// set item height
               if (layoutParams == null) {
                   // The params object is fetched once per holder and kept; later binds reuse it
                   // with the same height.
                   layoutParams = containerLayout.getLayoutParams();
                   layoutParams.height = itemWidth;
               }

                // 监听器
                clickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(listener != null){
                            listener.onClassAction(v,position,item);
                        }
                    }
                };
                containerLayout.setLayoutParams(layoutParams);
                // The card title is the grade name followed directly by the class name, with no
                // separator.
                nameText.setText(loadGradeName(item.getGradeID()) + item.getClassName());
                yearText.setText(item.getYear()+"级");
                codeText.setText("班级号:" + item.getClassCode());
                countText.setText("班级人数:" + item.getStudentCount()+ "人");
                // set apply info
                if (item.getApplicantCount()>0) {
                    rightText.setText(item.getApplicantCount() + "人待审核");
                }else{
                    rightText.setText("");
                }

                // set button listener
                inviteButton.setOnClickListener(clickListener);
                exitButton.setOnClickListener(clickListener);
                containerLayout.setOnClickListener(clickListener);

            }
        }
    }
}
