/*
 * Runs the first-launch guide: a full-screen ViewPager of four GuideItemFragment pages with a row
 * of dot indicators, ending in a start button that routes the user onward. initView2 builds the
 * fragments and adapter, initListener2 finds the pager and dots, and setView attaches the adapter
 * and fills dotViews in page order. Each page change calls updateDots, which hides the dots and
 * shows the start button on the last page. jumpToNext clears the first-launch flag, picks login,
 * main or profile setup from the current user state, then finishes this activity.
 */
package com.valteza.teacher.modules.account.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.valteza.teacher.MainActivity;
import com.valteza.teacher.R;
import com.valteza.teacher.base.BaseFragment;
import com.valteza.teacher.base.BaseFragmentActivity;
import com.valteza.teacher.base.ResultCallback;
import com.valteza.teacher.common.FragmentListPagerAdapter;
import com.valteza.teacher.message.listener.DataSyncPresenter;
import com.valteza.teacher.util.AppPreferences;

import java.util.ArrayList;
import java.util.List;

/**
 * 引导界面
 */

public class GuideActivity extends BaseFragmentActivity implements ViewPager.OnPageChangeListener,
        View.OnClickListener, ResultCallback {
    private FragmentListPagerAdapter pagerAdapter;
    private List<BaseFragment> fragments;
    private List<ImageView> dotViews;
    private ViewPager pager;
    /**
     * Must stay at 4: setView only has four dot views to add, and setPageIndex only maps indexes 0
     * to 3.
     */
    private static final int PAGE_COUNT = 4;//fragment页数
    private ImageView guideDot1;
    private ImageView guideDot2;
    private ImageView guideDot3;
    private ImageView guideDot4;
    private LinearLayout dotContainer;
    private DataSyncPresenter presenter;//同步数据

    @Override
    protected int getLayoutId() {
        return R.layout.guide_activity_layout;
    }

    @Override
    protected void initInstance2() {
        //取消状态栏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Override
    protected void initView2() {
        presenter = new DataSyncPresenter();
        fragments = new ArrayList<>();
        dotViews = new ArrayList<>();
        initFragments();
        // The adapter gets the already filled list, so initFragments must run before this.
        pagerAdapter = new FragmentListPagerAdapter(getSupportFragmentManager());
        pagerAdapter.setFragments(fragments);
    }

    /**
     * 初始化fragment
     */
    private void initFragments() {
        for (int i = 0; i < PAGE_COUNT; i++) {
            GuideItemFragment fragment = new GuideItemFragment();
            fragment.setPageIndex(i);
            fragments.add(fragment);
        }
    }

    @Override
    protected void initState() {
        pager.addOnPageChangeListener(this);
    }

    @Override
    public void initData2() {
    }

    @Override
    public void resultBack(Object... results) {
        // results carries the reply code first and the response text second; only code 1002
        // reaches the data sync presenter.
        int resultCode = (int) results[0];
        String result = (String) results[1];
        if (resultCode == 1002) {
            presenter.handleBaseDataResult(result, this);
        }
    }

    @Override
    protected void initListener2() {
        pager = (ViewPager) findView(R.id.guide_pager);
        guideDot1 = (ImageView) findView(R.id.guide_potion_1);
        guideDot2 = (ImageView) findView(R.id.guide_potion_2);
        guideDot3 = (ImageView) findView(R.id.guide_potion_3);
        guideDot4 = (ImageView) findView(R.id.guide_potion_4);
        dotContainer = (LinearLayout) findView(R.id.ll_potion);
    }

    @Override
    protected void setView() {
        super.setView();
        pager.setAdapter(pagerAdapter);
        // Fills dotViews so that index i holds the dot for page i; updateDots relies on this order
        // and on the size equaling the page count.
        for (int i = 0; i < PAGE_COUNT; i++) {
            if (i == 0) {
                dotViews.add(guideDot1);
            } else if (i == 1) {
                dotViews.add(guideDot2);
            } else if (i == 2) {
                dotViews.add(guideDot3);
            } else if (i == 3) {
                dotViews.add(guideDot4);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.start_use_btn://开始使用
                jumpToNext();
                break;
        }
    }

    private void jumpToNext() {
        // The first-launch flag is cleared whichever path is taken below.
        AppPreferences.getInstance().clearFirstLaunch();
        if (app.getTeacherUser() == null) {
            // With no logged-in user, a saved last user id selects loginMode 0 and an empty one
            // selects loginMode 2 for the login screen.
            if (AppPreferences.getInstance().getLastUserId().length() > 0) {
                Bundle bundle = new Bundle();
                bundle.putInt("loginMode", 0);
                openActivityWithBundle(NewLoginAndRegistActivity.class, bundle);
            } else {
                Bundle bundle = new Bundle();
                bundle.putInt("loginMode", 2);
                openActivityWithBundle(NewLoginAndRegistActivity.class, bundle);
            }
        } else if (app.getTeacherUser().isHasProfile()) {
            openActivity(MainActivity.class);
        } else {
            openActivity(UserInitOneActivity.class);
        }
        // Finishing removes the guide from the back stack, so pressing back on the next screen
        // does not return here.
        finish();
    }

    /**
     * 更新圆点
     */
    private void updateDots(int position) {
        // On the last page, for example position 3 with four dots, the dots are hidden and the
        // start button is shown; on other pages the button is hidden and only the dot at position
        // gets the selected drawable.
        if (position == dotViews.size() - 1) {
            dotContainer.setVisibility(View.GONE);
            ((GuideItemFragment) fragments.get(position)).setButtonVisibility(View.VISIBLE);
        } else {
            dotContainer.setVisibility(View.VISIBLE);
            ((GuideItemFragment) fragments.get(position)).setButtonVisibility(View.GONE);
            for (int i = 0; i < dotViews.size(); i++) {
                if (i == position) {
                    dotViews.get(i).setImageResource(R.drawable.circular_bg_ico);
                } else {
                    dotViews.get(i).setImageResource(R.drawable.class_unchecked_nodata);
                }
            }
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Dots and button follow the selected page only; scroll events are ignored.
        updateDots(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
