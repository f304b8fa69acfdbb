/*
 * Shows one level of a location or school picker as a list and reports the tapped row to a
 * listener. Levels 0 and 1 list city entities and level 2 lists schools; the fragment keeps its
 * own lists and copies incoming data into them in updateData. The adapter is built in initData
 * from those lists, the stored selected index and the level; later updates change the selection
 * and ask it to redraw.
 */
package com.valteza.teacher.modules.account.activity;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.valteza.teacher.R;
import com.valteza.teacher.base.BaseFragment;
import com.valteza.teacher.entity.SchoolCityListEntity;
import com.valteza.teacher.entity.SchoolEntity;
import com.valteza.teacher.classselect.adapter.PopupListAdapter;

import java.util.ArrayList;
import java.util.List;

public class SelectorItemFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    private ListView listView;
    private List<SchoolCityListEntity> cityList;
    private List<SchoolEntity> schoolList;

    private PopupListAdapter adapter;

    private int selectedIndex = 0;
    private int level = 0;

    private ItemSelectListener listener;

    /**
     * Replaces the list for the given level by clearing and refilling the fragment's own list
     * rather than swapping in the caller's, so the list handed to the adapter stays the same
     * object. A null city list leaves the city list empty; a level other than 0, 1 or 2 changes no
     * list but still stores the index, level and listener.
     */
    public void updateData(List<SchoolCityListEntity> cityList, List<SchoolEntity> schoolList, int selectedIndex, int level, ItemSelectListener listener) {
        switch (level) {

            case 0:
            case 1:
                if (this.cityList == null) {
                    this.cityList = new ArrayList<>();
                }
                this.cityList.clear();
                if (cityList != null)
                    this.cityList.addAll(cityList);
                break;
            case 2:
                if (this.schoolList == null) {
                    this.schoolList = new ArrayList<>();
                }
                this.schoolList.clear();
                this.schoolList.addAll(schoolList);
                break;
        }
        this.selectedIndex = selectedIndex;
        this.level = level;
        this.listener = listener;

        // Before initData has built the adapter the new values are only stored, and initData picks
        // them up when it creates the adapter.
        if (adapter != null) {
            adapter.setSelectedIndex(selectedIndex);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected int getResouId() {
        return R.layout.selector_item_layout;
    }

    @Override
    protected void initInstance() {

    }

    @Override
    public void initData() {

        adapter = new PopupListAdapter(cityList, schoolList, myGetActivity(),
                selectedIndex, level);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

    }

    @Override
    protected void initView(View view) {
        listView = (ListView) getViewById(view, R.id.item_list);
    }

    @Override
    protected void initListener() {

    }

    @Override
    public void resultBack(Object... obj) {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The tapped row becomes the highlighted one at once, before the listener is told.
        adapter.setSelectedIndex(position);
        adapter.notifyDataSetChanged();
        if (listener != null) {
            switch (level) {

                case 0:
                case 1:
                    // The listener receives the level, the row position and the entity at that
                    // position; any level other than 0 or 1 is read from the school list.
                    listener.onItemSelected(level, position, cityList.get(position));
                    break;
                default:
                    listener.onItemSelected(level, position, schoolList.get(position));
                    break;
            }

        }
    }

    public interface ItemSelectListener {
        void onItemSelected(int level, int selectedIndex, Object obj);
    }
}
