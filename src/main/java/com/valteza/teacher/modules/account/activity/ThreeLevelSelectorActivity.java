/*
 * Runs a three-step picker over a nested list: top-level entries from the "SchoolList" extra,
 * their getList() children, and those children's getsList() items. Each level is a
 * SelectorItemFragment page in a ViewPager, with three buttons acting as tabs, and selectedIndexes
 * holds the chosen position per level, where -1 means no choice. Picking at level 0 or 1 rebuilds
 * the pages up to the next level and moves there. Picking at level 2 sends the indexes and chosen
 * objects to the page named by "FromPage". initView2 needs the extras read by initInstance2, and
 * setView needs the adapter from initView2 and the views found in initListener2.
 */
package com.valteza.teacher.modules.account.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;

import com.valteza.teacher.R;
import com.valteza.teacher.base.BaseFragment;
import com.valteza.teacher.base.BaseFragmentActivity;
import com.valteza.teacher.common.FragmentListPagerAdapter;
import com.valteza.teacher.entity.SchoolCityListEntity;
import com.valteza.teacher.modules.me.activity.UserInfoActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 三级导航页面
 */
public class ThreeLevelSelectorActivity extends BaseFragmentActivity implements ViewPager.OnPageChangeListener, View.OnClickListener, SelectorItemFragment.ItemSelectListener {

    private FragmentListPagerAdapter pagerAdapter;
    private List<BaseFragment> fragments;
    private ViewPager pager;
    private Button oneBtn, twoBtn, threeBtn;
    private Button[] levelButtons;
    private List<SchoolCityListEntity> schoolList;

    private String fromPage;
    /**
     * Passed to setOffscreenPageLimit; it stays 0 without extras, and ViewPager treats values
     * below 1 as its default of one page on each side.
     */
    private int pageLimit = 0;
    /**
     * Page the tab buttons were last updated for; onPageSelected refreshes the buttons before
     * storing the new page, so updateLevelButtons compares against the previous page.
     */
    private int currentLevel = 0;

    /**
     * One index per level from the "Indexs" extra; it must hold at least three entries, since
     * level 2 writes slot 2, and -1 marks a level with no choice yet.
     */
    private int[] selectedIndexes;

    /**
     * The level-0 and level-1 indexes that the level-1 and level-2 pages were last built for;
     * createLevelFragments compares against them to keep or drop the old highlight.
     */
    private int lastProvinceIndex = -1, lastCityIndex = -1;

    @Override
    protected int getLayoutId() {
        return R.layout.three_level_selector;
    }

    @Override
    protected void initInstance2() {
        overridePendingTransition(R.anim.fade_out, R.anim.fade_in);
        Bundle data = this.getIntent().getBundleExtra("data");
        if (data != null) {
            schoolList = (List<SchoolCityListEntity>) data.getSerializable("SchoolList");
            fromPage = data.getString("FromPage");
            selectedIndexes = data.getIntArray("Indexs");
            pageLimit = data.getInt("Count");
            // Seeds the last-built markers with the incoming choice, so the first build keeps the
            // preselected highlights.
            lastProvinceIndex = selectedIndexes[0];
            lastCityIndex = selectedIndexes[1];
        }
    }

    @Override
    protected void initView2() {
        pagerAdapter = new FragmentListPagerAdapter(getSupportFragmentManager());
        fragments = new ArrayList<>();
        // A non-negative level-0 index means a prior choice exists, so one page per array entry is
        // restored and the pager opens on the last one; for example [3,5,2] gives three pages with
        // currentLevel 2. Otherwise only the level-0 page is shown, with no highlight.
        if (selectedIndexes[0] >= 0) {
            createLevelFragments(selectedIndexes.length);
            currentLevel = selectedIndexes.length - 1;
        } else {
            SelectorItemFragment itemFragment = new SelectorItemFragment();
            itemFragment.updateData(schoolList, null, selectedIndexes[0], 0, ThreeLevelSelectorActivity.this);
            fragments.add(itemFragment);
        }
    }

    /**
     * 创建并编辑fragment
     **/
    private void createLevelFragments(int fragCount) {
        // Page i lists level i; the level-1 and level-2 pages keep the stored highlight only when
        // their parent index equals the one they were last built for, else they open with -1 and
        // reset the later tab labels to the placeholder. Example: built for level-0 index 3, the
        // user picks 7, so the level-1 page opens with -1 and lastProvinceIndex becomes 7.
        for (int i = 0; i < fragCount; i++) {
            SelectorItemFragment itemFragment = new SelectorItemFragment();
            if (i == 0) {
                itemFragment.updateData(schoolList, null, selectedIndexes[0], i, ThreeLevelSelectorActivity.this);
            } else if (i == 1) {
                if (lastProvinceIndex == selectedIndexes[0]) {
                    itemFragment.updateData(schoolList.get(selectedIndexes[0]).getList(), null, selectedIndexes[1], i, ThreeLevelSelectorActivity.this);
                } else {
                    itemFragment.updateData(schoolList.get(selectedIndexes[0]).getList(), null, -1, i, ThreeLevelSelectorActivity.this);
                    // levelButtons stays null until setView creates it, so pages built from
                    // initView2 skip the label reset.
                    if (levelButtons != null) {
                        levelButtons[1].setText("请选择");
                        levelButtons[2].setText("请选择");
                    }
                }
                lastProvinceIndex = selectedIndexes[0];
            } else if (i == 2) {
                if (lastCityIndex == selectedIndexes[1]) {
                    itemFragment.updateData(null, schoolList.get(selectedIndexes[0]).getList().get(selectedIndexes[1]).getsList(), selectedIndexes[2], i, ThreeLevelSelectorActivity.this);
                } else {
                    itemFragment.updateData(null, schoolList.get(selectedIndexes[0]).getList().get(selectedIndexes[1]).getsList(), -1, i, ThreeLevelSelectorActivity.this);
                    if (levelButtons != null) {
                        levelButtons[2].setText("请选择");
                    }
                }
                lastCityIndex = selectedIndexes[1];
            }
            fragments.add(itemFragment);
        }
    }

    @Override
    protected void initState() {
        // pager is assigned in initListener2, which must have run before the listener is attached
        // here.
        pager.addOnPageChangeListener(this);
    }

    @Override
    protected void initListener2() {
        pager = (ViewPager) findView(R.id.content_page);
        oneBtn = (Button) findView(R.id.one_btn);
        twoBtn = (Button) findView(R.id.two_btn);
        threeBtn = (Button) findView(R.id.three_btn);
    }

    @Override
    protected void setView() {
        super.setView();
        levelButtons = new Button[]{oneBtn, twoBtn, threeBtn};
        pagerAdapter.setFragments(fragments);
        pager.setAdapter(pagerAdapter);
        pager.setOffscreenPageLimit(pageLimit);
        pager.setCurrentItem(currentLevel);
        // currentLevel may already be 2 from a restored choice, so this call takes the backward
        // branch of updateLevelButtons. That branch shows all three tabs, selects the third, and
        // fills every label when all three indexes are set.
        updateLevelButtons(0);
    }

    @Override
    public void initData2() {

    }

    @Override
    public void resultBack(Object... obj) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close_window_btn:
            case R.id.rl_close_window:
                finish();
                // Called right after finish, so the fade pair applies to this screen's exit.
                overridePendingTransition(R.anim.fade_out, R.anim.fade_in);
                break;
            case R.id.one_btn:
                if (currentLevel != 0) {
                    // currentLevel is set before the pager moves, so any resulting onPageSelected
                    // sees no level change and only updates which tab is selected, leaving the
                    // labels alone.
                    pager.setCurrentItem(currentLevel = 0);
                }
                break;
            case R.id.two_btn:
                if (currentLevel != 1) {
                    pager.setCurrentItem(currentLevel = 1);
                }
                break;
            case R.id.three_btn:
                if (currentLevel != 2) {
                    pager.setCurrentItem(currentLevel = 2);
                }
                break;
        }

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageScrollStateChanged(int index) {

    }

    @Override
    public void onPageSelected(int index) {
        // Buttons are refreshed before currentLevel moves on, so a swipe forward labels the tab of
        // the level just left.
        updateLevelButtons(index);
        currentLevel = index;
    }


    private void updateLevelButtons(int index) {
        for (int i = 0; i < levelButtons.length; i++) {
            if (i == index) {
                levelButtons[i].setSelected(true);
                levelButtons[i].setVisibility(View.VISIBLE);
            } else {
                levelButtons[i].setSelected(false);
            }
        }
        // Moving forward, the previous level's tab gets the chosen item's text. Reaching page 1
        // labels tab 0 with the entry at selectedIndexes[0], and reaching page 2 labels tab 1 with
        // its child at selectedIndexes[1].
        if (index > currentLevel) {
            if (index == 1) {
                levelButtons[0].setText(schoolList.get(selectedIndexes[0]).toString());
            } else if (index == 2) {
                levelButtons[1].setText(schoolList.get(selectedIndexes[0]).getList().get(selectedIndexes[1]).toString());
            } else {
                levelButtons[2].setText(schoolList.get(selectedIndexes[0]).getList().get(selectedIndexes[1]).getsList().get(selectedIndexes[2]).toString());
            }
        } else if (index < currentLevel) {
            // Going from the last page back to the first makes all three tabs visible with the
            // third selected, and refills the labels only when every level has a choice.
            if (currentLevel == 2) {
                if (index == 0) {
                    for (int i = 0; i < levelButtons.length; i++) {
                        levelButtons[i].setVisibility(View.VISIBLE);
                        if (i == 2) {
                            levelButtons[i].setSelected(true);
                        } else {
                            levelButtons[i].setSelected(false);
                        }
                    }
                    if (selectedIndexes[0] >= 0 && selectedIndexes[1] >= 0 && selectedIndexes[2] >= 0) {
                        levelButtons[0].setText(schoolList.get(selectedIndexes[0]).toString());
                        levelButtons[1].setText(schoolList.get(selectedIndexes[0]).getList().get(selectedIndexes[1]).toString());
                        levelButtons[2].setText(schoolList.get(selectedIndexes[0]).getList().get(selectedIndexes[1]).getsList().get(selectedIndexes[2]).toString());
                    }
                }
            }
        }
    }

    @Override
    public void onItemSelected(int currentIndex, int index, Object valueObject) {
        // The choice is stored first so createLevelFragments builds the next page from it.
        selectedIndexes[currentIndex] = index;
        if (currentIndex == 0) {
            // Level 0: two pages are rebuilt and the pager moves to level 1. The pages are built
            // before slots 1 and 2 are cleared, so createLevelFragments still sees the old level-1
            // index. The third tab stays hidden until it becomes the selected tab again.
            fragments.clear();
            createLevelFragments(2);
            pagerAdapter.notifyDataSetChanged();
            pager.setCurrentItem(currentIndex + 1);
            selectedIndexes[1] = -1;
            selectedIndexes[2] = -1;
            levelButtons[2].setVisibility(View.INVISIBLE);
        } else if (currentIndex == 1) {
            // Level 1: three pages are rebuilt for the new choice, the pager moves to the last
            // one, and the level-2 slot is cleared.
            fragments.clear();
            createLevelFragments(3);
            pagerAdapter.notifyDataSetChanged();
            pager.setCurrentItem(currentIndex + 1);
            selectedIndexes[2] = -1;
        } else if (currentIndex == 2) {
            // Level 2 ends the pick: the bundle carries the indexes, the chosen item as "School"
            // and the top-level entry as "City", and goes to the activity matching fromPage with
            // the selection action. A missing or unmatched fromPage sends nothing, and this screen
            // stays open either way.
            if (fromPage != null) {
                Bundle mBundle = new Bundle();
                mBundle.putIntArray("Indexs", selectedIndexes);
                mBundle.putSerializable("School", (Serializable) valueObject);
                mBundle.putSerializable("City", schoolList.get(selectedIndexes[0]));
                if (fromPage.equals("UserRegistActivity")) {
                    openActivityWithBundleAction(UserRegistActivity.class, mBundle, "com.valteza.teacher.SELECTED_SCHOOL_SUCCESS");
                } else if (fromPage.equals("UserInitOneActivity")) {
                    openActivityWithBundleAction(UserInitOneActivity.class, mBundle, "com.valteza.teacher.SELECTED_SCHOOL_SUCCESS");
                } else if (fromPage.equals("UserInfoActivity")) {
                    openActivityWithBundleAction(UserInfoActivity.class, mBundle, "com.valteza.teacher.SELECTED_SCHOOL_SUCCESS");
                }
            }
        }
    }

}
