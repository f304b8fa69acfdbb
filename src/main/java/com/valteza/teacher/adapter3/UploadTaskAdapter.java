/*
 * Lists teaching tasks, one row per task, showing subject name with a type label, submit time,
 * status, an optional title and a horizontal strip of thumbnails. Subject names are looked up on
 * every bind through the TeachingDataDao created in the constructor. The thumbnail strip is
 * cleared and rebuilt from the task's image URLs on each bind. Tapping a thumbnail calls
 * OnImageClickListener with that image's index and the task. Thumbnail sizes come from the screen
 * width.
 */
package com.valteza.teacher.adapter3;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.valteza.teacher.R;
import com.valteza.teacher.dao.TeachingDataDao;
import com.valteza.teacher.entity.TeachingTaskEntity;
import com.valteza.teacher.util.DateFormats;
import com.valteza.teacher.util.ScreenUtils;

import java.util.Date;
import java.util.List;

public class UploadTaskAdapter extends BaseAdapter {

    private List<TeachingTaskEntity> tasks;
    private Context context;
    private OnImageClickListener listener;
    private TeachingDataDao subjectDao;
    private LayoutInflater inflater;
    /**
     * Computed once in the constructor. thumbWidth becomes the strip height and thumbHeight the
     * width of each image cell.
     */
    private int thumbWidth, thumbHeight;

    public UploadTaskAdapter(Context context, List<TeachingTaskEntity> datas, OnImageClickListener listener) {
        this.tasks = datas;
        this.context = context;
        this.listener = listener;
        subjectDao = new TeachingDataDao();
        inflater = LayoutInflater.from(context);
        double screenWidth = ScreenUtils.getScreenWidth(context);
        // For 1080 px: thumbWidth = 359 (from 359.64) and thumbHeight = 359 * 0.68 = 244 (from
        // 244.12), so cells are 244 wide in a 359-high strip.
        thumbWidth = (int) (screenWidth * 0.333);
        thumbHeight = (int) (thumbWidth * 0.68);
    }

    @Override
    public TeachingTaskEntity getItem(int position) {
        return tasks.get(position);
    }

    @Override
    public int getCount() {
        return tasks.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TaskHolder holder = null;
        if (convertView == null) {
            // Passing the parent with attachToRoot false sizes the root for the list without
            // adding it to the list.
            convertView = inflater.inflate(R.layout.upload_manager_item_layout, parent, false);
            holder = new TaskHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (TaskHolder) convertView.getTag();
        }
        holder.bind(getItem(position));


        return convertView;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public class TaskHolder {


        private TextView subjectTv;
        private TextView dateTv;
        private TextView stateTv;
        private TextView nameTv;
        private TextView numberTv;
        /**
         * bigLayout, thumbnail and numberTv are reassigned for each image built in bind, so
         * afterwards they point at the last image's views.
         */
        private LinearLayout imgList;
        private LinearLayout nameLl;
        private LinearLayout bigLayout;
        private ViewGroup.LayoutParams imgLayoutParams;
        private ViewGroup.LayoutParams listLayoutParams;
        private ImageView thumbnail;

        public TaskHolder(View view) {
            subjectTv = (TextView) view.findViewById(R.id.subject_tv);
            dateTv = (TextView) view.findViewById(R.id.date_tv);
            stateTv = (TextView) view.findViewById(R.id.state_tv);
            nameTv = (TextView) view.findViewById(R.id.name_tv);
            imgList = (LinearLayout) view.findViewById(R.id.img_list);
            nameLl = (LinearLayout) view.findViewById(R.id.name_ll);
        }

        /**
         * 0 gives the test-paper label; any other value gives the exercise-set label.
         */
        private String typeLabel(int type) {
            if (type == 0)
                return "试卷";
            else
                return "习题集";
        }

        private String buildName(String title, int type) {
            return typeLabel(type) + "名称:" + title;
        }


        private void resizeImgList() {
            if (listLayoutParams == null) {
                listLayoutParams = imgList.getLayoutParams();
                listLayoutParams.height = thumbWidth;
            }
            imgList.setLayoutParams(listLayoutParams);
        }

        public void bind(final TeachingTaskEntity task) {
            resizeImgList();
            if (task != null) {
                // The lookup result is dereferenced, so every subject ID must resolve to a
                // subject.
                subjectTv.setText(subjectDao.getSubject(task.getSubjectID()).getSubjectName() + typeLabel(task.getType()));
                // The submit time is passed to Date as epoch milliseconds.
                dateTv.setText(DateFormats.dotDateTimeFormat.format(new Date(task.getSubmitTime())));
                // Status 0 means "pending entry"; every other value is shown as "entered", each
                // with its own colour.
                if (task.getStatus() == 0) {
                    stateTv.setText("待录入");
                    stateTv.setTextColor(context.getResources().getColor(R.color.color_666666));
                } else {
                    stateTv.setText("已录入");
                    stateTv.setTextColor(context.getResources().getColor(R.color.color_86c166));
                }
                // 是否显示名称
                if (TextUtils.isEmpty(task.getTitle())) {
                    nameLl.setVisibility(View.GONE);
                } else {
                    nameLl.setVisibility(View.VISIBLE);
                    nameTv.setText(buildName(task.getTitle(), task.getType()));
                }

                if (imgList != null) {
                    // The strip must be emptied first because a recycled row still holds the
                    // previous task's images.
                    imgList.removeAllViews();
                }

                if (task.getAllImgUrl() != null && task.getAllImgUrl().size() > 0) {
                    int size = task.getAllImgUrl().size();

                    for (int i = 0; i < size; i++) {
                        // Inflating with imgList as parent but not attached gives the cell
                        // LinearLayout params; it is added by hand at the end of the loop.
                        View view = inflater.inflate(R.layout.upload_img_item_layotu, imgList, false);
                        bigLayout = (LinearLayout) view.findViewById(R.id.big_ll);
                        thumbnail = (ImageView) view.findViewById(R.id.img_item);
                        numberTv = (TextView) view.findViewById(R.id.number_tv);

                        // One params object is taken from the first cell and then set on every
                        // later cell of this holder, so all of them share its width.
                        if (imgLayoutParams == null) {
                            imgLayoutParams = bigLayout.getLayoutParams();
                            imgLayoutParams.width = thumbHeight;
                        }
                        // Labels are 1-based: the first image shows "1".
                        numberTv.setText(String.valueOf(i + 1));
                        bigLayout.setLayoutParams(imgLayoutParams);
                        Glide.with(context).load(task.getAllImgUrl().get(i)).crossFade()
                                .centerCrop().into(thumbnail);
                        if (listener != null) {
                            // The loop variable keeps changing, so a final copy gives each
                            // listener its own 0-based index.
                            final int position = i;
                            view.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    listener.onImageClick(position, task);
                                }
                            });
                        }
                        imgList.addView(view);
                    }
                }
            }
        }

    }

    /**
     * 自定义图片点击监听
     */
    public interface OnImageClickListener {
        /**
         * position is the 0-based index into the task's getAllImgUrl list.
         */
        void onImageClick(int position, TeachingTaskEntity task);
    }
}
