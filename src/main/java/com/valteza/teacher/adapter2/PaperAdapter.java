/*
 * Lists exam papers, each row showing the paper name, its question count and up to three tab
 * labels. getView reuses rows through the ViewHolder stored in the view tag, and bind fills a row
 * from one PaperEntity.
 */
package com.valteza.teacher.adapter2;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valteza.teacher.R;
import com.valteza.teacher.entity.PaperEntity;

import java.util.List;

/**
 * 试卷列表适配器
 */

public class PaperAdapter extends BaseAdapter{
    private List<PaperEntity> papers;
    private Context context;

    public PaperAdapter(Context context, List<PaperEntity> papers) {
        this.context = context;
        this.papers = papers;
    }

    @Override
    public PaperEntity getItem(int position) {
        return papers.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getCount() {
        return papers.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (null == convertView) {
            // A new row is inflated only when none is handed in for recycling; the holder kept in
            // the tag caches the five text views so later binds skip findViewById.
            convertView = View.inflate(context , R.layout.paper_item_layout , null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        }else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.bind(getItem(position));

        return convertView;
    }

    public class ViewHolder {

        private TextView paperNameTv;
        private TextView leftTv;
        private TextView centerTv;
        private TextView rightTv;
        private TextView bottomTv;

        public ViewHolder(View itemView) {
            leftTv = (TextView) itemView.findViewById(R.id.left_tv);
            centerTv = (TextView) itemView.findViewById(R.id.center_tv);
            rightTv = (TextView) itemView.findViewById(R.id.right_tv);
            bottomTv = (TextView) itemView.findViewById(R.id.bottom_tv);
            paperNameTv = (TextView) itemView.findViewById(R.id.paper_name_tv);
        }

        public void bind(PaperEntity paper){
            paperNameTv.setText(paper.getPaperName());
            // The count is shown as '共N道', that is, N in total.
            bottomTv.setText("共"+paper.getQuestionNumber()+"道");
            // Tabs fill the left, center and right slots in order, and slots past the tab count
            // are set INVISIBLE rather than GONE so the filled slots keep their positions; with
            // two tabs, left and center are shown and right is blank.
            switch (paper.getTabs().size()){
                case 0:
                    leftTv.setVisibility(View.INVISIBLE);
                    centerTv.setVisibility(View.INVISIBLE);
                    rightTv.setVisibility(View.INVISIBLE);
                    break;
                case 1:
                    leftTv.setVisibility(View.VISIBLE);
                    centerTv.setVisibility(View.INVISIBLE);
                    rightTv.setVisibility(View.INVISIBLE);
                    // Tab elements are cast to CharSequence, so the tab list must hold strings or
                    // other CharSequence values.
                    leftTv.setText((CharSequence) paper.getTabs().get(0));
                    break;
                case 2:
                    leftTv.setVisibility(View.VISIBLE);
                    centerTv.setVisibility(View.VISIBLE);
                    rightTv.setVisibility(View.INVISIBLE);
                    leftTv.setText((CharSequence) paper.getTabs().get(0));
                    centerTv.setText((CharSequence) paper.getTabs().get(1));
                    break;
                case 3:
                    leftTv.setVisibility(View.VISIBLE);
                    centerTv.setVisibility(View.VISIBLE);
                    rightTv.setVisibility(View.VISIBLE);
                    leftTv.setText((CharSequence) paper.getTabs().get(0));
                    centerTv.setText((CharSequence) paper.getTabs().get(1));
                    rightTv.setText((CharSequence) paper.getTabs().get(2));
                    break;
            }
        }
    }

}
