/*
 * Shows one row per key of a map from category key to a list of image strings. Each row gets a
 * title and hint chosen by its key, plus a GridView backed by its own UploadGridAdapter that
 * shares this adapter's listener. The map's keys are copied into an array so a position can be
 * turned into a key. After keys are added or removed, reload must be called to rebuild that array
 * before the list redraws.
 */
package com.valteza.teacher.adapter3;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.valteza.teacher.R;

import java.util.List;
import java.util.Map;

/**
 * 提交资源分类列表适配器
 */

public class UploadCategoryAdapter extends BaseAdapter {

    private Context context;
    /**
     * Snapshot of the map's keys in its iteration order; row order follows it.
     */
    private String[] keys = null;
    private Map<String, List<String>> data;
    private UploadGridAdapter.OnUploadListener listener;

    public UploadCategoryAdapter(Map<String, List<String>> datas, Context context, UploadGridAdapter.OnUploadListener listener) {
        this.data = datas;
        this.context = context;
        refreshKeys();
        this.listener = listener;
    }

    private void refreshKeys() {
        keys = null;
        // The array is sized to the current key count and then filled, so it matches the map only
        // as of this call.
        keys = new String[data.keySet().size()];
        data.keySet().toArray(keys);
    }


    @Override
    public List<String> getItem(int position) {
        // Returns null when the key maps to a null list.
        return data.get(keyAt(position));
    }

    public String keyAt(int index) {
        return keys[index];
    }

    /**
     * 刷新分类
     */
    public void reload() {
        refreshKeys();
        notifyDataSetChanged();
    }


    @Override
    public int getCount() {
        // Counts from the live map while keyAt reads the snapshot, so the two agree only after
        // reload has run for the latest key set.
        return data.size();
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CategoryHolder holder = null;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.upload_item_layout, null);
            holder = new CategoryHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (CategoryHolder) convertView.getTag();
        }
        holder.bind(keyAt(position), getItem(position));


        return convertView;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public class CategoryHolder {

        private TextView titleTv;
        private TextView rightTv;
        private GridView gridView;

        public CategoryHolder(View view) {
            titleTv = (TextView) view.findViewById(R.id.title_tv);
            rightTv = (TextView) view.findViewById(R.id.right_tv);
            gridView = (GridView) view.findViewById(R.id.grid_view);
        }

        public void bind(final String key, List<String> datas) {
            // Keys other than these four leave both texts as they were on this view.
            if (key.equals("cover")) {
                titleTv.setText("封面");
                rightTv.setText("上传一张图片");
            } else if (key.equals("catalog")) {
                titleTv.setText("目录");
                rightTv.setText("上传章节目录");
            } else if (key.equals("question")) {
                titleTv.setText("习题");
                rightTv.setText("上传章节习题及答案");
            } else if (key.equals("test_paper")) {
                titleTv.setText("试卷试题");
                rightTv.setText("需上传答案");
            }

            // A new grid adapter is built on every bind so the grid always reflects this key's
            // current list; a null list leaves the grid's adapter untouched.
            if (datas != null) {
                gridView.setAdapter(new UploadGridAdapter(key, datas, context, listener));
            }
        }
    }
}
