/*
 * Contract for a host that pairs an array of fragments with an array of tab buttons. It exposes
 * its activity, both arrays and a click handler.
 */
package com.valteza.teacher.presenter;

import android.view.View;
import android.widget.Button;

import com.valteza.teacher.base.BaseFragment;
import com.valteza.teacher.base.BaseFragmentActivity;

/**
 * 带有标签按钮的Fragment中间件
 */
public interface FragmentHost {
    public BaseFragmentActivity getActivity();

    public BaseFragment[] getFragments();

    public Button[] getButtons();

    public void onClick(View view);
}
