/*
 * Shows each student's exam result as a square cell a fifth of the screen width wide, with the
 * student's name and a rank label. getStatus chooses the look. Statuses 1 and 2 show a grey circle
 * with a dash and hide the total and rank views. Status 3 shows the score and colors the circle by
 * getStudentRanking. Taps on a cell go to the StudentClickListener with that cell's entity.
 */
package com.valteza.teacher.adapter;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

import com.valteza.teacher.R;
import com.valteza.teacher.config.AppConfig;
import com.valteza.teacher.entity.StudentExamStateEntity;

import java.util.List;

public class StudentRankAdapter extends BaseRecyclerAdapter {

    public Context context;

    private StudentClickListener listener;

    private StudentRankAdapter(int rid, List<StudentExamStateEntity> list) {
        super(rid, list);
    }

    public StudentRankAdapter(Context context, int rid, List<StudentExamStateEntity> list) {
        super(rid, list);
        this.context = context;
    }

    @Override
    protected void bindItem(final CommonViewHolder viewHolder, Object item) {
        super.bindItem(viewHolder, item);


        // Cell width is (display width minus the x20 padding) / 5, less the x6 dimension, as in
        // the score grid.
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);

        int padding = context.getResources().getDimensionPixelSize(R.dimen.x20);
        int imgWidth = (dm.widthPixels - padding) / 5;
        imgWidth -= context.getResources().getDimensionPixelSize(R.dimen.x6);

        viewHolder.setLinearSize(R.id.class_top_layout, imgWidth, imgWidth);
        // Matches the name view to the cell width in one dimension, so the name lines up under its
        // cell.
        viewHolder.setLinearSize(R.id.student_name_tv, -2, imgWidth);

        StudentExamStateEntity entity = (StudentExamStateEntity) item;
        int state = entity.getStatus();
        // Statuses 1 and 2 show a dash in place of a score and hide the total and rank views.
        if (state == 1 || state == 2) {
            viewHolder.setBackgroundRes(R.id.class_top_layout, R.drawable.circle_gray);
            viewHolder.setTextValue(R.id.score_tv, "-");
            viewHolder.setTextColorRes(context, R.id.score_tv, R.color.color_adb3b8);
            viewHolder.setVisibilityRes(R.id.total_scare_tv, View.GONE);
            viewHolder.setVisibilityRes(R.id.student_ranking_tv, View.GONE);
        } else if (state == 3) {
            // Drops a trailing .0: 88.0 is reformatted with INTEGER_FORMAT, while 88.5 stays as it
            // is.
            String text = AppConfig.ONE_DECIMAL_FORMAT.format(entity.getExamScore());
            if (text.endsWith(".0")) {
                text = AppConfig.INTEGER_FORMAT.format(entity.getExamScore());
            }
            viewHolder.setTextValue(R.id.score_tv, text);
            // Only rankings 1, 2 and 3 set a colored circle; other values keep the cell's current
            // background.
            if (entity.getStudentRanking() == 1) {
                viewHolder.setBackgroundRes(R.id.class_top_layout, R.drawable.circle_green);
            } else if (entity.getStudentRanking() == 3) {
                viewHolder.setBackgroundRes(R.id.class_top_layout, R.drawable.circle_red);
            } else if (entity.getStudentRanking() == 2) {
                viewHolder.setBackgroundRes(R.id.class_top_layout, R.drawable.circle_yellow);
            }
        }
        viewHolder.setTextValue(R.id.student_name_tv, entity.getStudentName());
        // The rank label is set for every status, even when its view is hidden. For example,
        // getRanking 4 gives 第4名.
        viewHolder.setTextValue(R.id.student_ranking_tv, "第" + String.valueOf(entity.getRanking()) + "名");

        viewHolder.setOnItemClick(R.id.class_top_layout, item, new CommonViewHolder.OnItemClickListener() {
            @Override
            public void onItemClick(View v, Object obj) {
                // The listener receives the entity bound to the tapped cell; taps are ignored
                // while no listener is set.
                if (null != listener) {
                    StudentExamStateEntity e = (StudentExamStateEntity) obj;
                    listener.onStudentClick(v, e);
                }
            }
        });
    }

    /**
     * Replaces the list without notifying; the caller must refresh the adapter to redraw.
     */
    public void setStudents(List<StudentExamStateEntity> list) {
        dataList = list;
    }

    public void setStudentClickListener(StudentClickListener l) {
        listener = l;
    }

    public interface StudentClickListener {
        void onStudentClick(View v, StudentExamStateEntity entity);
    }
}
