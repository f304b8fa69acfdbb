/*
 * Shows subject editions as rows with a check icon on the one at the selected list index. The
 * selection is a position, not an ID, so it must be updated if the list is reordered.
 * setSelectedEditionIndex only stores the new index; the caller has to call notifyDataSetChanged
 * for visible rows to redraw. Rows are recycled through an EditionHolder kept as the view tag.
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
import com.valteza.teacher.entity.SubjectEditionEntity;

import java.util.List;

public class SelectEditionAdapter extends BaseAdapter {
	private Context context;
	private int selectedEditionIndex = 0;
	private List<SubjectEditionEntity> editions;

	public SelectEditionAdapter(BaseActivity context,
								List<SubjectEditionEntity> entitiesEntity, int editionIndex) {
		super();
		this.context = context;
		this.editions = entitiesEntity;
		this.selectedEditionIndex = editionIndex;
	}

	@Override
	public int getCount() {
		// Both branches return the list size; the list must not be null.
		if (editions.size() > 0)
			return editions.size();
		else
			return 0;
	}

	@Override
	public Object getItem(int position) {
		return editions.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports ID 0, so item IDs cannot tell rows apart.
		return 0;
	}

	public void setSelectedEditionIndex(int editionIndex) {
		// Does not notify observers, so visible rows keep the old check mark until the adapter is
		// refreshed.
		this.selectedEditionIndex = editionIndex;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		EditionHolder holder = null;
		if (convertView == null) {
			convertView = View.inflate(context,
					R.layout.select_edition_layout, null);
			holder = new EditionHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (EditionHolder) convertView.getTag();
		}
		bindView(holder, position, selectedEditionIndex);
		return convertView;
	}

	class EditionHolder {
		// 标题文字
		public TextView nameText;
		// 选中的选项图标
		public ImageView checkIcon;

		public EditionHolder(View view) {
			this.nameText = (TextView) view
					.findViewById(R.id.select_edition_text);
			this.checkIcon = (ImageView) view
					.findViewById(R.id.select_edition_image);
		}
	}

	/**
	 * 数据绑定
	 *
	 * @param holder
	 * @param position
	 * @param editionIndex
	 */
	private void bindView(EditionHolder holder, int position, int editionIndex) {
		// 设置版本名称
		holder.nameText.setText(editions.get(position).getEditionName());
		// Exactly one row shows the icon when the index is within range; an index outside the list
		// checks none.
		if (editionIndex == position) {
			holder.checkIcon.setVisibility(View.VISIBLE);
		} else {
			holder.checkIcon.setVisibility(View.GONE);
		}
	}
}
