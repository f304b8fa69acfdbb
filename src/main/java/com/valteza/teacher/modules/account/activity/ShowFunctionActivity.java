/*
 * Runs a full-screen feature guide made of swipeable pages. The page list and presenter are
 * created in initView2, the pager is looked up in initListener2, and setView hands both to the
 * presenter to fill the pages. A tap on either entry control opens the main screen and closes the
 * guide.
 */
package com.valteza.teacher.modules.account.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.WindowManager;

import com.valteza.teacher.MainActivity;
import com.valteza.teacher.R;
import com.valteza.teacher.base.BaseFragmentActivity;
import com.valteza.teacher.modules.account.presenter.FunctionGuidePresenter;
import com.valteza.teacher.adapter3.ViewPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Description 功能引导页面
 *
 */
public class ShowFunctionActivity extends BaseFragmentActivity implements View.OnClickListener {

    private ViewPager viewPager;
    private List<View> pages;
    private ViewPagerAdapter pagerAdapter;

    private FunctionGuidePresenter presenter;

    @Override
    protected int getLayoutId() {
        return R.layout.show_function_layout;
    }

    @Override
    protected void initInstance2() {

    }

    @Override
    protected void initView2() {
        //隐藏状态栏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        presenter = new FunctionGuidePresenter();
        pages = new ArrayList<>();
    }

    @Override
    public void initData2() {

    }

    @Override
    protected void initListener2() {
        viewPager = (ViewPager) findView(R.id.content_view);
    }

    @Override
    protected void initState() {

    }

    @Override
    protected void setView() {
        super.setView();
        // The pager must already be found and the page list created by this point, since both are
        // passed to the presenter here.
        presenter.initPages(pages, pagerAdapter, viewPager, this);

    }

    @Override
    public void resultBack(Object... obj) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            //立即进入使用
            case R.id.goto_use_tv:
            case R.id.show_software_item:
                // Both controls open the main screen with gotoPage set to 4 and the given action
                // string, then finish this activity so Back does not return to the guide.
                Bundle b = new Bundle();
                b.putInt("gotoPage", 4);
                openActivityWithBundleAction(MainActivity.class, b, "com.valteza.teacher.USER_REGIST_SUCCESS");
                finish();
                break;
        }
    }

}
