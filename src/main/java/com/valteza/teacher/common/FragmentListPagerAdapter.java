/*
 * Serves ViewPager pages by list index from a list of BaseFragment that the caller supplies and
 * can replace; the list must be set before the pager asks for a count or an item.
 */
package com.valteza.teacher.common;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.valteza.teacher.base.BaseFragment;

import java.util.List;

public class FragmentListPagerAdapter extends FragmentStatePagerAdapter
{
    private List<BaseFragment> fragments;

    public FragmentListPagerAdapter(FragmentManager fm)
    {
        super(fm);

    }

    public List<BaseFragment> getFragments()
    {
        return fragments;
    }

    public void setFragments(List<BaseFragment> fragments)
    {
        this.fragments = fragments;
    }

    @Override
    public int getCount()
    {
        return fragments.size();
    }

    @Override
    public Fragment getItem(int arg0)
    {
        return fragments.get(arg0);
    }


    /**
     * Returning POSITION_NONE makes notifyDataSetChanged drop and rebuild every page, so a
     * replaced list takes effect.
     */
    @Override
    public int getItemPosition(Object object)
    {
        return POSITION_NONE;
    }

}
