/*
 * Shows subjects as rows with a check icon on the subject whose ID matches selectedSubjectId. The
 * selection is matched by subject ID, so it survives reordering of the list. setSelectedSubjectId
 * only stores the ID; the caller has to call notifyDataSetChanged to redraw. Rows are recycled
 * through a SubjectHolder kept as the view tag.
 */
package com.valteza.teacher.adapter3;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valteza.teacher.R;
import com.valteza.teacher.base.BaseActivity;
import com.valteza.teacher.entity.SubjectEntity;

import java.util.List;

public class SelectSubjectAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Starts at -1, which checks nothing unless some subject has that ID; the constructor
	 * overwrites it.
	 */
	private int selectedSubjectId = -1;
	private List<SubjectEntity> subjects;

	public SelectSubjectAdapter(BaseActivity context,
			List<SubjectEntity> subjectEntities, int subjectID) {
		super();
		this.context = context;
		this.subjects = subjectEntities;
		this.selectedSubjectId = subjectID;
	}

	@Override
	public int getCount() {
		// Both branches return the list size; the list must not be null.
		if (subjects.size() > 0)
			return subjects.size();
		else
			return 0;
	}

	@Override
	public Object getItem(int position) {
		return subjects.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports ID 0, so item IDs cannot tell rows apart.
		return 0;
	}

	public void setSelectedSubjectId(int subjectId) {
		// Does not notify observers, so a redraw must be requested separately.
		this.selectedSubjectId = subjectId;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SubjectHolder holder = null;
		if (convertView == null) {
			convertView = View.inflate(context,
					R.layout.select_subject_layout, null);
			holder = new SubjectHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (SubjectHolder) convertView.getTag();
		}
		bindView(holder, position, selectedSubjectId);
		return convertView;
	}

	class SubjectHolder {
		// 标题文字
		public TextView titleText;
		// 选中的选项图标
		public ImageView checkIcon;

		public SubjectHolder(View view) {
			this.titleText = (TextView) view
					.findViewById(R.id.select_subject_text);
			this.checkIcon = (ImageView) view
					.findViewById(R.id.select_subject_image);
		}
	}

	/**
	 * 数据绑定
	 *
	 * @param holder
	 * @param position
	 * @param subjectId
	 */
	private void bindView(SubjectHolder holder, int position, int subjectId) {
		// 设置科目名称
		holder.titleText.setText(subjects.get(position).getSubjectName());
		// The icon is shown or hidden on every bind, so a recycled row never keeps the previous
		// row's check.
		if (subjects.get(position).getSubjectID() == subjectId) {
			holder.checkIcon.setVisibility(View.VISIBLE);
		} else {
			holder.checkIcon.setVisibility(View.GONE);
		}
	}
}
