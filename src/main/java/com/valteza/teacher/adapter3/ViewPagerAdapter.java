/*
 * Pages through a fixed list of prebuilt views: instantiateItem adds the view at the position to
 * the container and returns that same view as the page key. isViewFromObject then matches pages by
 * identity.
 */
package com.valteza.teacher.adapter3;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class ViewPagerAdapter extends PagerAdapter {
    private List<View> views;

    public ViewPagerAdapter(List<View> dataList) {
        views = dataList;
    }

    @Override
    public int getCount() {
        return views.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The page key is the view itself, so identity comparison is enough.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        container.addView(views.get(position));
        return (views.get(position));
    }

}
