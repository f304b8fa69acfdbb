/*
 * Shows a swipeable series of full-screen guide images chosen by a Type value from the launch
 * bundle. initInstance2 reads the type, and setView picks the title and image set, builds one page
 * per image through addPages and hands the pages to ViewPagerAdapter. Tapping a page moves to the
 * next one. Tapping the last page closes this activity, and for the four helper types it first
 * opens MainActivity with an action naming a screen. onPageSelected keeps currentPage and the
 * arrows in step with the pager.
 */
package com.valteza.teacher.modules.me.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valteza.teacher.MainActivity;
import com.valteza.teacher.R;
import com.valteza.teacher.base.BaseFragmentActivity;
import com.valteza.teacher.adapter3.ViewPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 软件功能介绍
 */
public class ShowSoftwareDesActivity extends BaseFragmentActivity
        implements View.OnClickListener, ViewPager.OnPageChangeListener {

    /**
     * Types 1 to 5 only show guides; types 6 to 9 are helper guides that also lead to a target
     * screen in openTargetPage. TYPE_COUNT is an ordinary type value, not a count of types.
     */
    public static final int TYPE_DEPLOY_HOMEWORK = 1;
    public static final int TYPE_CHECK_HOMEWORK = 2;
    public static final int TYPE_COUNT = 3;
    public static final int TYPE_CHART = 4;
    public static final int TYPE_ME = 5;
    public static final int TYPE_DEPLOY_HELPER = 6;
    public static final int TYPE_INVITE_HELPER = 7;
    public static final int TYPE_CHECK_HELPER = 8;
    public static final int TYPE_MANAGE_STUDENTS_HELPER = 9;
    private RelativeLayout backButton;
    private TextView titleText;
    private ViewPager pager;
    private List<View> pageViews;
    private ViewPagerAdapter pagerAdapter;
    private ImageView leftArrow;
    private ImageView rightArrow;

    /**
     * Defaults to 1, deploy homework, when the launch intent has no data bundle.
     */
    private int type = 1;
    private int currentPage = 0;

    @Override
    protected int getLayoutId() {
        return R.layout.show_software_describe_layout;
    }

    @Override
    protected void initInstance2() {
        Bundle extras = getIntent().getBundleExtra("data");
        // Bundle.getInt returns 0 when Type is missing, which matches no case in setView and
        // leaves the guide with no pages.
        if (extras != null) {
            type = extras.getInt("Type");
        }
    }

    @Override
    protected void initView2() {
        pageViews = new ArrayList<>();
    }

    @Override
    protected void initState() {
        backButton.setOnClickListener(this);
        pager.addOnPageChangeListener(this);
    }

    @Override
    protected void initListener2() {
        leftArrow = (ImageView) findView(R.id.left_img);
        rightArrow = (ImageView) findView(R.id.right_img);
        backButton = (RelativeLayout) findView(R.id.common_back_btn);
        titleText = (TextView) findView(R.id.software_title_tv);
        pager = (ViewPager) findView(R.id.show_software_page);
    }

    private void addPages(int[] images) {
        // Clearing first makes each call replace the pages instead of appending. Each page's tag
        // holds its index so onClick knows which page was tapped.
        pageViews.clear();
        View pageItem;
        View item;
        for (int i = 0; i < images.length; i++) {
            pageItem = View.inflate(this, R.layout.show_software_item_layout, null);
            item = pageItem.findViewById(R.id.show_software_item);
            item.setBackgroundResource(images[i]);
            item.setOnClickListener(this);
            item.setTag(i);
            pageViews.add(pageItem);
        }
    }

    @Override
    protected void setView() {
        super.setView();
        switch (type) {
            case TYPE_DEPLOY_HOMEWORK:
                titleText.setText(R.string.deploy_homework);
                int[] deployHomeworkImages = new int[]{
                        R.drawable.page_guide_1,
                        R.drawable.page_guide_6
                };
                addPages(deployHomeworkImages);
                break;
            case TYPE_CHECK_HOMEWORK:
                titleText.setText(R.string.check_homework);
                int[] checkHomeworkImages = new int[]{
                        R.drawable.page_guide_check_1,
                        R.drawable.page_guide_check_2,
                        R.drawable.show_audio_guide
                };
                addPages(checkHomeworkImages);
                break;
            case TYPE_COUNT:
                titleText.setText(R.string.count_text);
                int[] statisticsImages = new int[]{
                        R.drawable.count_guide_1,
                        R.drawable.count_guide_2
                };
                addPages(statisticsImages);
                break;
            case TYPE_CHART:
                titleText.setText(R.string.chart_text);
                int[] chartImages = new int[]{
                        R.drawable.page_guide_3,
                        R.drawable.page_guide_4
                };
                addPages(chartImages);
                break;
            case TYPE_ME:
                titleText.setText(R.string.me_text);
                int[] meImages = new int[]{
                        R.drawable.page_guide_5,
                        R.drawable.page_guide_student_m_1,
                        R.drawable.page_guide_student_m_2
                };
                addPages(meImages);
                break;
            case TYPE_DEPLOY_HELPER:
                titleText.setText(R.string.deploy_helper);
                int[] deployHelperImages = new int[]{
                        R.drawable.deploy_helper_1,
                        R.drawable.deploy_helper_2,
                        R.drawable.deploy_helper_3,
                        R.drawable.deploy_helper_4,
                        R.drawable.deploy_helper_5
                };
                addPages(deployHelperImages);
                break;
            case TYPE_INVITE_HELPER:
                titleText.setText(R.string.invite_helper);
                int[] inviteHelperImages = new int[]{
                        R.drawable.invite_student_1,
                        R.drawable.invite_student_2
                };
                addPages(inviteHelperImages);
                break;
            case TYPE_CHECK_HELPER:
                titleText.setText(R.string.check_homework_helper);
                int[] checkHelperImages = new int[]{
                        R.drawable.page_guide_check_1,
                        R.drawable.page_guide_check_2,
                        R.drawable.page_guide_check_3
                };
                addPages(checkHelperImages);
                break;
            case TYPE_MANAGE_STUDENTS_HELPER:
                titleText.setText(R.string.manage_students_helper);
                int[] manageHelperImages = new int[]{
                        R.drawable.manage_student_guide1,
                        R.drawable.manage_student_guide2
                };
                addPages(manageHelperImages);
                break;
            default:
                break;
        }
        // The right arrow is shown only when there is more than one page.
        if (pageViews.size() > 1) {
            rightArrow.setVisibility(View.VISIBLE);
        } else {
            rightArrow.setVisibility(View.GONE);
        }
        pagerAdapter = new ViewPagerAdapter(pageViews);
        // An offscreen limit equal to the page count keeps every page inflated, so none is rebuilt
        // while swiping.
        pager.setOffscreenPageLimit(pageViews.size());
        pager.setAdapter(pagerAdapter);
        pager.setCurrentItem(currentPage);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.common_back_btn:
                finish();
                break;
            case R.id.show_software_item:
                // The tag is the Integer index set in addPages. With 2 pages, tapping page 0 gives
                // position 1, which is less than 2, so the pager moves on. Tapping page 1 gives 2,
                // so openTargetPage runs and the activity finishes. For types 1 to 5
                // openTargetPage does nothing, so the last tap just closes the guide.
                int position = (int) view.getTag();
                position++;
                if (position < pageViews.size()) {
                    pager.setCurrentItem(position);
                } else {
                    openTargetPage();
                    finish();
                }
                break;
            case R.id.left_img:
                pager.setCurrentItem(currentPage - 1);
                break;
        }
    }

    public void openTargetPage() {
        // The invite and manage-students guides send the same me-fragment action, and the other
        // two helper types send their own. Types without a case open nothing.
        switch (type) {
            case TYPE_DEPLOY_HELPER:
                openActivityWithAction(MainActivity.class, "com.valteza.teacher.GO_TO_DEPLOY_HOMEWORK");
                break;
            case TYPE_INVITE_HELPER:
                openActivityWithAction(MainActivity.class, "com.valteza.teacher.GO_TO_ME_FRAGMENT");
                break;
            case TYPE_CHECK_HELPER:
                openActivityWithAction(MainActivity.class, "com.valteza.teacher.GO_TO_CHECK_HOMEWORK");
                break;
            case TYPE_MANAGE_STUDENTS_HELPER:
                openActivityWithAction(MainActivity.class, "com.valteza.teacher.GO_TO_ME_FRAGMENT");
                break;
        }
    }

    @Override
    public void initData2() {

    }

    @Override
    public void resultBack(Object... obj) {
    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {

    }

    @Override
    public void onPageSelected(int i) {
        // Both arrows are made visible first, so an arrow hidden for the previous page comes back.
        // With 3 pages, page 0 hides the left arrow, page 2 hides the right one, and page 1 shows
        // both.
        currentPage = i;
        leftArrow.setVisibility(View.VISIBLE);
        rightArrow.setVisibility(View.VISIBLE);
        if (i == 0) {
            leftArrow.setVisibility(View.GONE);
        } else if (i == pageViews.size() - 1) {
            rightArrow.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }
}
