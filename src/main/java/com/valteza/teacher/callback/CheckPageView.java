/*
 * Declares the paged check screen's surface: a page switch, the fragment and button arrays it
 * pages through, a loading flag, and accessors for its host activity, tab fragment manager, check
 * fragment and individual views, none with behaviour of its own.
 */
package com.valteza.teacher.callback;

import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.valteza.teacher.base.BaseFragment;
import com.valteza.teacher.base.BaseFragmentActivity;
import com.valteza.teacher.modules.check.activity.NewCheckDataFragment;

public interface CheckPageView {
    void showPage(int page);

    BaseFragment[] getFragments();

    View getContentView();

    void setLoading(boolean loading);

    NewCheckDataFragment getCheckFragment();

    BaseFragmentActivity getBaseActivity();

    Button[] getButtons();

    View getRootView();

    View getBottomView();

    TextView getTitleView();

    FragmentManager getTabFragmentManager();

    ImageView getImageView();
}
