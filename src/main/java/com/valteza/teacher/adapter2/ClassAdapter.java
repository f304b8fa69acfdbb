/*
 * Shows one row per ClassEntity, each with an "all" toggle and three group toggles indexed 0 to 2.
 * Two maps keyed by class ID hold the state: availableMap has the group indices each class offers,
 * and selectedMap has the ones the user has ticked. requestData asks the presenter for data with
 * this adapter as the callback, and resultBack then hands both maps to the presenter and redraws
 * the list. Each row's holder reads the maps to paint its icons and edits selectedMap in place on
 * clicks. getSelectedMap gives the caller that live map.
 */
package com.valteza.teacher.adapter2;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valteza.teacher.R;
import com.valteza.teacher.base.BaseActivity;
import com.valteza.teacher.base.ResultCallback;
import com.valteza.teacher.entity.ClassEntity;
import com.valteza.teacher.answerreview.presenter.HomeworkPublishPresenter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ClassAdapter extends BaseAdapter implements ResultCallback {
    private List<ClassEntity> classes;
    private HomeworkPublishPresenter presenter;
    private BaseActivity activity;
    /**
     * Maps a class ID to the group indices, out of 0, 1 and 2, that the class has. A class missing
     * from this map is drawn greyed out and ignores clicks.
     */
    private Map<Integer, List<Integer>> availableMap;
    /**
     * Maps a class ID to its ticked group indices. Keys are only added after availableMap is
     * checked for the same class, which refreshChecks relies on when it reads availableMap for a
     * key found here.
     */
    private Map<Integer, List<Integer>> selectedMap;

    public ClassAdapter(BaseActivity context, List<ClassEntity> dataList, HomeworkPublishPresenter presenter) {
        this.activity = context;
        this.classes = dataList;
        this.presenter = presenter;
        availableMap = new HashMap<>();
        selectedMap = new HashMap<>();
    }

    /**
     * The presenter reports back through resultBack on this adapter.
     */
    public void requestData() {
        presenter.requestDetailList(activity, this);
    }

    @Override
    public ClassEntity getItem(int position) {
        return classes.get(position);
    }

    /**
     * Returns the map itself, not a copy, so later clicks change what the caller holds.
     */
    public Map<Integer, List<Integer>> getSelectedMap() {
        return selectedMap;
    }

    @Override
    public int getCount() {
        return classes.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ClassViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(activity, R.layout.deploy_class_item_layout, null);
            holder = new ClassViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ClassViewHolder) convertView.getTag();
        }
        holder.bind(getItem(position));
        return convertView;
    }

    @Override
    public void resultBack(Object... obj) {
        // obj[0] must be an int code and obj[1] a String, or these casts throw.
        int code = (int) obj[0];
        String select_class = (String) obj[1];
        // Only code 1058 reloads the groups, but the progress indicator is dismissed for every
        // code.
        if (code == 1058) {
            presenter.loadClassGroups(select_class, activity, code, availableMap, selectedMap);
            // notifyDataSetChanged is posted to the UI thread so rows repaint there whatever
            // thread delivered the callback.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    notifyDataSetChanged();
                }
            });
        }
        activity.dismissProgress();
    }

    /**
     * Holds one row's views. The three option arrays keep the group controls in index order 0, 1,
     * 2, so loop indices and group numbers line up.
     */
    public class ClassViewHolder {
        private TextView nameTv;
        private View allBtn, aBtn, bBtn, cBtn;
        private ImageView allIco, aIco, bIco, cIco;
        private TextView aTv, bTv, cTv;
        private View[] optionButtons;
        private ImageView[] optionIcons;
        private TextView[] optionTexts;
        private View.OnClickListener clickListener;

        public ClassViewHolder(View v) {
            allBtn = v.findViewById(R.id.class_all_btn);
            aBtn = v.findViewById(R.id.class_a_btn);
            bBtn = v.findViewById(R.id.class_b_btn);
            cBtn = v.findViewById(R.id.class_c_btn);
            allIco = (ImageView) v.findViewById(R.id.class_all_ico);
            aIco = (ImageView) v.findViewById(R.id.class_a_ico);
            bIco = (ImageView) v.findViewById(R.id.class_b_ico);
            cIco = (ImageView) v.findViewById(R.id.class_c_ico);
            nameTv = (TextView) v.findViewById(R.id.class_name_tv);
            aTv = (TextView) v.findViewById(R.id.class_a_tv);
            bTv = (TextView) v.findViewById(R.id.class_b_tv);
            cTv = (TextView) v.findViewById(R.id.class_c_tv);
            optionButtons = new View[]{aBtn, bBtn, cBtn};
            optionIcons = new ImageView[]{aIco, bIco, cIco};
            optionTexts = new TextView[]{aTv, bTv, cTv};
        }

        /**
         * Group -1 asks only whether the class is in availableMap. Any other value asks whether
         * that group index is listed for the class.
         */
        private boolean isChecked(int classId, int group) {
            if (group == -1) {
                return availableMap.containsKey(classId);
            }
            return availableMap.containsKey(classId) && availableMap.get(classId).contains(group);
        }

        /**
         * Drops a class whose selection list has become empty, so later containsKey checks treat
         * it as having nothing ticked.
         */
        private void removeEmptySelection(int classId) {
            if (selectedMap.containsKey(classId)) {
                if (selectedMap.get(classId).size() <= 0) {
                    selectedMap.remove(classId);
                }
            }
        }

        /**
         * Repaints the whole row from data, which is selectedMap here. Each path sets every option
         * icon's tag to a Boolean, and the click handlers later read that tag as the ticked state.
         * Example: availableMap {5: [0, 2]} and data {5: [0]} give the all icon unchecked, group 0
         * checked, group 1 greyed as no data and group 2 unchecked. Adding 2 makes both sizes 2,
         * so the all icon becomes checked.
         */
        private void refreshChecks(int classId, Map<Integer, List<Integer>> data) {
            if (data.containsKey(classId)) {
                if (data.get(classId).size() == availableMap.get(classId).size()) {
                    allIco.setImageResource(R.drawable.class_is_checked);
                } else {
                    allIco.setImageResource(R.drawable.class_unchecked);
                }
                nameTv.setTextColor(activity.getResources().getColor(R.color.color_545454));
                for (int i = 0; i < optionIcons.length; i++) {
                    if (data.get(classId).contains(i)) {
                        optionIcons[i].setImageResource(R.drawable.class_is_checked);
                        optionTexts[i].setTextColor(activity.getResources().getColor(R.color.color_545454));
                        optionIcons[i].setTag(true);
                    } else {
                        if (availableMap.get(classId).contains(i)) {
                            optionIcons[i].setImageResource(R.drawable.class_unchecked);
                            optionTexts[i].setTextColor(activity.getResources().getColor(R.color.color_545454));
                        } else {
                            optionIcons[i].setImageResource(R.drawable.class_unchecked_nodata);
                            optionTexts[i].setTextColor(activity.getResources().getColor(R.color.color_8d8d8d));
                        }
                        optionIcons[i].setTag(false);
                    }
                }
            } else {
                // Class has no groups at all, so the name, the all icon and every option are
                // greyed.
                if (!availableMap.containsKey(classId)) {
                    allIco.setImageResource(R.drawable.class_unchecked_nodata);
                    nameTv.setTextColor(activity.getResources().getColor(R.color.color_8d8d8d));
                    for (int i = 0; i < optionIcons.length; i++) {
                        optionIcons[i].setImageResource(R.drawable.class_unchecked_nodata);
                        optionTexts[i].setTextColor(activity.getResources().getColor(R.color.color_8d8d8d));
                        optionIcons[i].setTag(false);
                    }
                } else {
                    allIco.setImageResource(R.drawable.class_unchecked);
                    nameTv.setTextColor(activity.getResources().getColor(R.color.color_545454));
                    for (int i = 0; i < optionIcons.length; i++) {
                        if (availableMap.get(classId).contains(i)) {
                            optionIcons[i].setImageResource(R.drawable.class_unchecked);
                            optionTexts[i].setTextColor(activity.getResources().getColor(R.color.color_545454));
                            optionIcons[i].setTag(false);
                        } else {
                            optionIcons[i].setImageResource(R.drawable.class_unchecked_nodata);
                            optionTexts[i].setTextColor(activity.getResources().getColor(R.color.color_8d8d8d));
                            optionIcons[i].setTag(false);
                        }
                    }
                }
            }
        }

        private void bindClicks() {
            allBtn.setOnClickListener(clickListener);
            for (View view : optionButtons) {
                view.setOnClickListener(clickListener);
            }
        }

        /**
         * Repaints only once the ticked count equals the available count. That is what turns the
         * all icon on after the last group is picked.
         */
        private void refreshIfComplete(int classId) {
            if (selectedMap.containsKey(classId) && selectedMap.get(classId).size() == availableMap.get(classId).size()) {
                refreshChecks(classId, selectedMap);
            }
        }

        /**
         * A new listener is built on each bind and captures this item's classId, so a recycled row
         * acts on the class it now shows.
         */
        public void bind(ClassEntity item) {
            final int classId = item.getClassID();
            clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switch (v.getId()) {
                        case R.id.class_all_btn:
                            if (isChecked(classId, -1)) {
                                // Toggles between every available group ticked and none ticked.
                                // The all button does nothing for a class not in availableMap.
                                if (selectedMap.containsKey(classId) && selectedMap.get(classId).size() == availableMap.get(classId).size()) {
                                    selectedMap.remove(classId);
                                } else {
                                    // A new list is filled from availableMap instead of sharing
                                    // its list, so later removals from the selection leave
                                    // availableMap intact.
                                    selectedMap.put(classId, new ArrayList<Integer>());
                                    selectedMap.get(classId).addAll(availableMap.get(classId));
                                }
                                refreshChecks(classId, selectedMap);
                            }
                            break;
                        case R.id.class_a_btn:
                            if (isChecked(classId, 0)) {
                                // The tag was set by refreshChecks during bind, which is why bind
                                // must call it before any click can arrive.
                                boolean isSelected = (boolean) optionIcons[0].getTag();
                                optionIcons[0].setTag(!isSelected);
                                if (isSelected) {
                                    // The cast to Integer makes List.remove(Object) drop the value
                                    // 0, not the element at index 0.
                                    selectedMap.get(classId).remove((Integer) 0);
                                    aIco.setImageResource(R.drawable.class_unchecked);
                                    // Any deselection means not every group is ticked, so the all
                                    // icon is cleared directly without a full repaint.
                                    allIco.setImageResource(R.drawable.class_unchecked);
                                    removeEmptySelection(classId);
                                } else {
                                    if (selectedMap.containsKey(classId)) {
                                        selectedMap.get(classId).add(0);
                                    } else {
                                        List<Integer> l = new ArrayList<>();
                                        l.add(0);
                                        selectedMap.put(classId, l);
                                    }
                                    aIco.setImageResource(R.drawable.class_is_checked);
                                    refreshIfComplete(classId);
                                }
                            }
                            break;
                        case R.id.class_b_btn:
                            if (isChecked(classId, 1)) {
                                boolean isSelected = (boolean) optionIcons[1].getTag();
                                optionIcons[1].setTag(!isSelected);
                                if (isSelected) {
                                    selectedMap.get(classId).remove((Integer) 1);
                                    bIco.setImageResource(R.drawable.class_unchecked);
                                    allIco.setImageResource(R.drawable.class_unchecked);
                                    removeEmptySelection(classId);
                                } else {
                                    if (selectedMap.containsKey(classId)) {
                                        selectedMap.get(classId).add(1);
                                    } else {
                                        List<Integer> l = new ArrayList<>();
                                        l.add(1);
                                        selectedMap.put(classId, l);
                                    }
                                    bIco.setImageResource(R.drawable.class_is_checked);
                                    refreshIfComplete(classId);
                                }
                            }
                            break;
                        case R.id.class_c_btn:
                            if (isChecked(classId, 2)) {
                                boolean isSelected = (boolean) optionIcons[2].getTag();
                                optionIcons[2].setTag(!isSelected);
                                if (isSelected) {
                                    selectedMap.get(classId).remove((Integer) 2);

                                    cIco.setImageResource(R.drawable.class_unchecked);
                                    allIco.setImageResource(R.drawable.class_unchecked);
                                    removeEmptySelection(classId);
                                } else {
                                    if (selectedMap.containsKey(classId)) {
                                        selectedMap.get(classId).add(2);
                                    } else {
                                        List<Integer> l = new ArrayList<>();
                                        l.add(2);
                                        selectedMap.put(classId, l);
                                    }
                                    cIco.setImageResource(R.drawable.class_is_checked);
                                    refreshIfComplete(classId);
                                }
                            }
                            break;
                    }
                }
            };
            // Order matters here: the listener already exists when bindClicks attaches it, and
            // refreshChecks then sets the icon tags that the listener reads.
            nameTv.setText(item.toString());
            bindClicks();
            refreshChecks(classId, selectedMap);
        }
    }
}
