/*
 * Serves a list of AssitsCoverFragment pages to a ViewPager. setFragments swaps in a new list, and
 * getItemPosition makes the pager rebuild its pages after notifyDataSetChanged.
 */
package com.valteza.teacher.adapter2;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.View;

import com.valteza.teacher.modules.deploy.activity.AssitsCoverFragment;

import java.util.ArrayList;
import java.util.List;

public class CoverPagerAdapter extends FragmentStatePagerAdapter {
    private List<AssitsCoverFragment> fragments;

    public CoverPagerAdapter(FragmentManager fm) {
        super(fm);
        if (fragments == null) {
            fragments = new ArrayList<>();
        }
    }


    public List<AssitsCoverFragment> getFragments() {
        return fragments;
    }

    /**
     * Stores the given list itself. The pager sees the new count only after notifyDataSetChanged.
     */
    public void setFragments( List<AssitsCoverFragment> fm) {
        fragments = fm;
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    /**
     * POSITION_NONE marks every current page as gone, so the pager recreates them on each data
     * change instead of keeping stale fragments.
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    public interface ItemClickListener {
        void onItemClick3(int i, View view);
    }

}
