/*
 * Gives the code driving a fragment screen the fragment itself and its host activity. It also
 * exposes the avatar, name, summary, date, score and photo views, the header and footer layouts,
 * the arrow icon, a swipe-refresh layout and a list.
 */
package com.valteza.teacher.views;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valteza.teacher.base.BaseFragmentActivity;
import com.valteza.teacher.modules.check.diyview.MyListView;
import com.valteza.teacher.modules.me.activity.NewMeFragment;

public interface MeFragmentView {
    NewMeFragment getMeFragment();
    BaseFragmentActivity getFragmentActivity();
    ImageView getAvatarImage();
    TextView getNameView();
    TextView getSummaryView();
    TextView getDateView();
    SwipeRefreshLayout getRefreshLayout();

    ImageView getArrowIcon();
    RelativeLayout getHeaderLayout();

    TextView getScoreView();

    RelativeLayout getFooterLayout();

    ImageView getPhotoView();

    MyListView getCheckList();

    View getFooterView();

    /**
     * Asks the implementer to load its contents again.
     */
    void reload();
}
