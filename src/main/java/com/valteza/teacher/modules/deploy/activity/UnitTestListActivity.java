/*
 * Shows a paged list of exam papers for one category, filtered by area, type, year and grade. The
 * category comes from the launching bundle and sets filterTypeId, which currentFilter uses to pick
 * one filter set from filterList. The 1072 branch of resultBack stores the filter options and then
 * loads page one. Popup choices update the index fields and regionId, which requestPapers turns
 * into request IDs. Pull-down reloads page one under code 1073, pull-up fetches the next page
 * under 1074, and resultBack applies both results on the UI thread.
 */
package com.valteza.teacher.modules.deploy.activity;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.valteza.teacher.R;
import com.valteza.teacher.base.BaseActivity;
import com.valteza.teacher.entity.CityEntity;
import com.valteza.teacher.entity.FilefilterEntity;
import com.valteza.teacher.entity.PaperDataModel;
import com.valteza.teacher.entity.PaperEntity;
import com.valteza.teacher.adapter2.CityAdapter;
import com.valteza.teacher.adapter2.PaperAdapter;
import com.valteza.teacher.adapter2.PopupItemAdapter;
import com.valteza.teacher.answerreview.presenter.PaperFilterModel;
import com.valteza.teacher.util.DateFormats;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class UnitTestListActivity extends BaseActivity implements View.OnClickListener, PullToRefreshBase.OnRefreshListener2<ListView>, AdapterView.OnItemClickListener {
    private static final int PAGE_TYPE_ONE = 1;
    private static final int PAGE_TYPE_TWO = 2;
    private String assistTitle = "";
    /**
     * Category read from the launching bundle; only 26 and 27 give a title and a filterTypeId, and
     * any other value leaves filterTypeId at 0.
     */
    private int assistId;
    private int filterTypeId = 0;

    private TextView titleTv;
    private RelativeLayout backBtn;
    private ImageView otherIcon;
    private RelativeLayout otherBtn;

    private TextView areaTv;
    private TextView typeTv;
    private TextView yearTv;
    private TextView gradeTv;
    private View bottomLine;
    private View rightLine;
    private View gradeBtn;
    private View popupAnchorView;
    private PullToRefreshListView contentList;
    private ListView popupListView;
    private PopupWindow popupWindow;
    private View popupContentView;
    private View areaPopupView;
    private ListView leftListView, rightListView;
    private PopupWindow areaConsWindow;
    /**
     * cityIndex is the committed city row, with -1 meaning none chosen yet; subCityIndex is the
     * committed row in that city's sub-list, where row 0 stands for the whole city.
     */
    private int cityIndex = -1, subCityIndex = 0;
    private int typeIndex = 0, yearIndex = 0, gradeIndex = 0;

    //筛选相关对象
    private PopupItemAdapter filterAdapter;
    private PaperDataModel paperDataModel;
    private PaperAdapter paperAdapter;
    private PaperFilterModel dataManager;
    private List<FilefilterEntity> filterList;
    //区域相关对象
    private CityAdapter leftAdapter, rightAdapter;
    private List<CityEntity> subCities;
    /**
     * lastRegionId is set only when a 1073 result arrives, so it holds the region of the last
     * completed first-page load.
     */
    private int regionId, lastRegionId;
    //特殊区域Id集合
    private static List<Integer> specialRegionIds;

    /**
     * First-page loads always use pageStart 1 with 20 items per page.
     */
    private final int pageStart = 1, pageSize = 20;
    private Handler handler = new Handler();
    /**
     * Tells the shared filter popup which selection to update: 1 type, 2 year, 3 grade; 0 means no
     * filter button has been pressed.
     */
    private int filterMode = 0;
    /**
     * Left-column city the user is browsing in the area popup; it becomes cityIndex only once a
     * right-column item is tapped.
     */
    private int selectedCityIndex = 0;

    @Override
    protected void initInstance() {
        // With no "data" bundle, assistTitle stays empty and filterTypeId stays 0, so
        // currentFilter finds no match unless a filter entry has type 0.
        Bundle data = getIntent().getBundleExtra("data");
        if (data != null) {
            assistId = data.getInt("AssistId");
            if (assistId == 27) {
                assistTitle = "中考模拟";
                filterTypeId = 2;
            } else if(assistId == 26){
                assistTitle = "阶段检测";
                filterTypeId = 1;
            }
        }
    }

    @Override
    protected void initView() {
        popupContentView = View.inflate(this, R.layout.common_listview_layout, null);
        areaPopupView = View.inflate(this, R.layout.filter_list_layout, null);
        dataManager = new PaperFilterModel();
        filterList = new ArrayList<>();
        subCities = new ArrayList<>();
        specialRegionIds = new ArrayList<>();
        paperDataModel = new PaperDataModel();
        paperDataModel.setPaperList(new ArrayList<PaperEntity>());
        // The adapter is built on the model's paper list, so each parse into paperDataModel is
        // shown after notifyDataSetChanged.
        paperAdapter = new PaperAdapter(this, paperDataModel.getPaperList());
        specialRegionIds.add(2);
        specialRegionIds.add(25);
        specialRegionIds.add(27);
        specialRegionIds.add(32);
    }


    @Override
    protected int getLayoutId2() {
        return R.layout.unit_testlist_layout;
    }

    @Override
    protected void setView() {
        super.setView();
        // Uses views found in initListener, so those views must be bound before this runs.
        titleTv.setText(assistTitle);
        backBtn.setVisibility(View.VISIBLE);
        otherBtn.setVisibility(View.INVISIBLE);
        otherIcon.setVisibility(View.INVISIBLE);
        // Grade filtering is offered only for category 1; category 2 hides the grade button and
        // its divider.
        if (filterTypeId == 1) {
            setFilterVisibility(View.VISIBLE);
        } else if (filterTypeId == 2) {
            setFilterVisibility(View.GONE);
        }
        // The initial area and regionId come from the teacher's first city region, so that list
        // must hold at least one entry.
        areaTv.setText(app.getTeacherUser().getCityregion().get(0).getName());
        regionId = app.getTeacherUser().getCityregion().get(0).getRegionID();
        typeTv.setText("类型");
        yearTv.setText("年份");
        gradeTv.setText("年级");
        contentList.setAdapter(paperAdapter);
        contentList.setMode(PullToRefreshBase.Mode.BOTH);
    }

    @Override
    protected void initListener() {
        titleTv = (TextView) findView(R.id.common_title_tv);
        backBtn = (RelativeLayout) findView(R.id.common_back_btn);
        otherIcon = (ImageView) findView(R.id.common_other_ico);
        otherBtn = (RelativeLayout) findView(R.id.common_other_btn);

        areaTv = (TextView) findView(R.id.screen_area_tv);
        typeTv = (TextView) findView(R.id.screen_type_tv);
        yearTv = (TextView) findView(R.id.screen_year_tv);
        gradeTv = (TextView) findView(R.id.screen_grade_tv);
        bottomLine = findView(R.id.bottom_line);
        rightLine = findView(R.id.right_line);
        contentList = (PullToRefreshListView) findView(R.id.content_list);
        gradeBtn = findView(R.id.screen_grade_btn);

        popupAnchorView = findView(R.id.popup_show_view);
        leftListView = (ListView) areaPopupView.findViewById(R.id.left_listview);
        rightListView = (ListView) areaPopupView.findViewById(R.id.right_listview);
        popupListView = (ListView) popupContentView.findViewById(R.id.common_listview);
    }

    private void setFilterVisibility(int visibility) {
        rightLine.setVisibility(visibility);
        gradeBtn.setVisibility(visibility);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Example: on page 2 of 2 the next index is 3, which exceeds the total, so no request is
        // sent and a toast explains why.
        int nexPageIndex = paperDataModel.getCurrentPageNumber() + 1;
        if (nexPageIndex <= paperDataModel.getTotalPageNumber()) {
            requestPapers(nexPageIndex, 1074);
            // Fallback that closes the refresh header after 3 seconds if no result has done so
            // yet.
            handler.postDelayed(refreshCompleteTask, 3000L);
        } else {
            // Nothing to load, so the spinner is closed at once.
            handler.post(refreshCompleteTask);
            if (paperDataModel.getPaperList().size() <= 0) {
                showToast("暂无数据,请更换过滤条件后再试.");
            } else {
                showToast(getString(R.string.no_more_data));
            }
        }

    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        String label = DateFormats.chineseMonthDayTimeFormat.format(new Date());
        // Update the LastUpdatedLabel
        refreshView.getLoadingLayoutProxy().setLastUpdatedLabel("上次刷新:" + label);
        // Pull-down always restarts at page one under code 1073, the code also used for filter
        // changes.
        requestPapers(pageStart, 1073);
        handler.postDelayed(refreshCompleteTask, 3000L);
    }

    private Runnable refreshCompleteTask = new Runnable() {
        @Override
        public void run() {
            // The isRefreshing check makes this task safe to run twice, once from the timeout and
            // once from a result.
            if (contentList != null && contentList.isRefreshing()) {
                contentList.onRefreshComplete();
            }
        }
    };


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // List positions are one ahead of paper indexes: tapping position 1 opens paper 0.
        PaperEntity paper = paperDataModel.getPaperList().get(position - 1);
        Bundle bd = new Bundle();
        bd.putSerializable("PaperEntity", paper);
        bd.putInt("AssistId", assistId);
        openActivityWithBundle(ShowPaperQuestionActivity.class, bd);
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        switch (viewId) {
            case R.id.close_window_ll:
                dismissPopups();
                break;
            case R.id.common_back_btn:
                finish();
                break;
            case R.id.screen_area_btn:
                showAreaPopup();
                break;
            case R.id.screen_type_btn:
                filterMode = 1;
                // Each filter button builds a new adapter over its option list with the current
                // choice marked, then shows it in the one shared popup list.
                filterAdapter = new PopupItemAdapter(currentFilter().getType(), this, typeIndex);
                showFilterPopup();
                break;
            case R.id.screen_year_btn:
                filterMode = 2;
                filterAdapter = new PopupItemAdapter(currentFilter().getYear(), this, yearIndex);
                showFilterPopup();
                break;
            case R.id.screen_grade_btn:
                filterMode = 3;
                filterAdapter = new PopupItemAdapter(currentFilter().getGrade(), this, gradeIndex);
                showFilterPopup();
                break;
        }
    }

    /**
     * 隐藏所有弹出框
     */
    private void dismissPopups() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        if (areaConsWindow != null && areaConsWindow.isShowing()) {
            areaConsWindow.dismiss();
        }
    }


    /**
     * 弹出一个级联选择区域的窗口
     */
    private void showAreaPopup() {
        // The left column lists all cities with cityIndex marked; with no committed city yet, the
        // right column shows the first city's sub-list.
        leftAdapter = new CityAdapter(currentFilter().getCity(), this, 1, cityIndex);
        selectedCityIndex = cityIndex != -1 ? cityIndex : 0;
        subCities.clear();
        if (cityIndex != -1) {
            subCities.addAll(currentFilter().getCity().get(cityIndex).getSubs());
        } else {
            subCities.addAll(currentFilter().getCity().get(0).getSubs());
        }
        rightAdapter = new CityAdapter(subCities, this, 2, subCityIndex);
        leftListView.setAdapter(leftAdapter);
        rightListView.setAdapter(rightAdapter);
        leftListView.setSelection(leftAdapter.getSelectedIndex());
        rightListView.setSelection(rightAdapter.getSelectedIndex());
        // A new popup window is created on every open, as wide as bottomLine.
        areaConsWindow = dataManager.createPopupWindow(this, areaPopupView, bottomLine.getWidth());
        areaConsWindow.setAnimationStyle(R.style.popupInoutAniStyle);
        areaConsWindow.showAsDropDown(bottomLine);
    }


    /**
     * 显示相应的筛选对话框
     */
    private void showFilterPopup() {
        popupListView.setAdapter(filterAdapter);
        popupWindow = dataManager.createPopupWindow(this, popupContentView, bottomLine.getWidth());
        popupWindow.setAnimationStyle(R.style.popupInoutAniStyle);
        popupWindow.showAsDropDown(popupAnchorView);
    }

    @Override
    public void refresh() {
        // Fetches the filter options for this screen, with the activity as context and callback.
        dataManager.requestFilters(this, this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        dataManager.openHelp(this);
    }

    @Override
    protected void initState() {
        contentList.setOnRefreshListener(this);
        contentList.setOnItemClickListener(this);
        //设定监听器
        popupListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                boolean needUpdateData = false;
                // A tap changes state only if it picks a different row than the stored index;
                // picking the same row just closes the popup.
                if (filterMode != 0) {
                    if (filterMode == 1) {
                        if (typeIndex != position) {
                            needUpdateData = true;
                            typeIndex = position;
                            typeTv.setText(currentFilter().getType().get(position).toString());
                        }
                    } else if (filterMode == 2) {
                        if (yearIndex != position) {
                            needUpdateData = true;
                            yearIndex = position;
                            yearTv.setText(currentFilter().getYear().get(position).toString());
                        }
                    } else if (filterMode == 3) {
                        if (gradeIndex != position) {
                            needUpdateData = true;
                            gradeIndex = position;
                            gradeTv.setText(currentFilter().getGrade().get(position).toString());
                        }
                    }
                }
                dismissPopups();
                // Only a changed choice reloads, always from page one with a progress indicator.
                if (needUpdateData) {
                    //重新获取数据
                    showProgress();
                    requestPapers(pageStart, 1073);
                }

            }
        });
        //设定监听器
        leftListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Browsing a city changes only the popup's display state; cityIndex, subCityIndex
                // and regionId stay the same until a right-column tap.
                selectedCityIndex = position;
                leftAdapter.setSelectedIndex(position);
                //右侧要把第一项设为选中
                rightAdapter.setSelectedIndex(0);
                subCities.clear();
                subCities.addAll(currentFilter().getCity().get(selectedCityIndex).getSubs());
                leftAdapter.notifyDataSetChanged();
                rightAdapter.notifyDataSetChanged();
            }
        });
        //设定监听器
        rightListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                subCityIndex = position;
                cityIndex = selectedCityIndex;
                // Row 0 selects the whole city by its own ID and name; other rows select that
                // sub-entry's ID and name.
                if (position == 0) {
                    regionId = currentFilter().getCity().get(cityIndex).getCityID();
                    areaTv.setText(currentFilter().getCity().get(cityIndex).getCityName());
                } else {
                    regionId = currentFilter().getCity().get(cityIndex).getSubs().get(subCityIndex).getCityID();
                    areaTv.setText(currentFilter().getCity().get(cityIndex).getSubs().get(subCityIndex).getCityName());
                }
                dismissPopups();
                // Reload only when the region differs from the last loaded one; choosing the same
                // area again sends no request.
                if (regionId != lastRegionId) {
                    showProgress();
                    requestPapers(pageStart, 1073);
                }

            }
        });
    }

    /**
     * 获取当前分类对应的筛选数据
     */
    private FilefilterEntity currentFilter() {
        // Linear search that returns the first filter set whose type ID equals filterTypeId, or
        // null when filterList is empty or has no match.
        for (int i = 0; i < filterList.size(); i++) {
            if (filterList.get(i).getTypeID() == filterTypeId) {
                return filterList.get(i);
            }
        }
        return null;
    }

    private void requestPapers(int pageIndex, int requsetCode) {
        // Page type rule: a special region gives type 1 only on its whole-city row. Other regions
        // give type 1 once a city is committed and either it is the first city or its whole-city
        // row is chosen. Everything else gives type 2. Example: region 25 with subCityIndex 0
        // gives 1, and cityIndex 3 with subCityIndex 2 gives 2.
        int pageType = PAGE_TYPE_TWO;
        if (specialRegionIds.contains(regionId)) {
            if (subCityIndex == 0) {
                pageType = PAGE_TYPE_ONE;
            }
        } else {
            if (cityIndex != -1) {
                if (cityIndex == 0 || subCityIndex == 0) {
                    pageType = PAGE_TYPE_ONE;
                }
            }
        }
        // Converts the stored row indexes into IDs from the current filter set, so currentFilter
        // must return a non-null set whose lists cover those indexes.
        int gradeId = currentFilter().getGrade().get(gradeIndex).getGradeID();
        int paperTypeID = currentFilter().getType().get(typeIndex).getPaperTypeID();
        int yearID = currentFilter().getYear().get(yearIndex).getYearID();
        dataManager.requestPapers(regionId, pageType, gradeId, pageIndex, pageSize, paperTypeID, filterTypeId, yearID, requsetCode, this, this);
    }

    @Override
    public void resultBack(Object... obj) {
        // Callers pass the request code first and the response text second.
        final int code = (Integer) obj[0];
        final String data = (String) obj[1];
        // Every branch touches views or adapters, so the work runs on the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                switch (code) {
                    case 1072:
                        filterList.clear();
                        // Replaces the stored filter sets, then expands the options of the set for
                        // this category before the first page load uses its indexes.
                        filterList.addAll(dataManager.parseFilterList(data, code, UnitTestListActivity.this));
                        dataManager.addAllFilterOptions(currentFilter());
                        //请求到筛选数据后,立即请求对应的试卷列表数据,并展示.
                        requestPapers(pageStart, 1073);
                        break;
                    case 1073:
                        // Records the region just loaded; the area popup compares against it to
                        // skip reloading the same region.
                        lastRegionId = regionId;
                        handler.post(refreshCompleteTask);
                        dismissProgress();
                        // Parse comes before notifyDataSetChanged so the adapter redraws from the
                        // updated list and the empty check sees the new size.
                        dataManager.parsePaperData(data, code, paperDataModel, UnitTestListActivity.this);
                        paperAdapter.notifyDataSetChanged();
                        if (paperDataModel.getPaperList().size() <= 0) {
                            showToast("暂无数据,请更换过滤条件后再试.");
                        }
                        break;
                    case 1074:
                        dismissProgress();
                        // Next-page results follow the same parse-then-notify order but show no
                        // empty-list toast.
                        dataManager.parsePaperData(data, code, paperDataModel, UnitTestListActivity.this);
                        paperAdapter.notifyDataSetChanged();
                        handler.post(refreshCompleteTask);
                        break;
                }
            }
        });
    }

}
