/*
 * Four-wheel picker for choosing a school by province, city and district. The region tree comes
 * from local text parsed in refresh. When a city or district has no sub-regions, its school list
 * is fetched through ActionPresenter, tagged 2021 for a city and 2024 for a district. Each wheel's
 * listener clears the selections below it and, where sub-regions exist, selects their first entry,
 * so choosing a province cascades down. The OK button sends the chosen school and the deepest
 * chosen region to the page named in the FromPage extra, together with a fixed action string.
 */
package com.valteza.teacher.modules.account.presenter;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSON;
import com.contrarywind.listener.OnItemSelectedListener;
import com.contrarywind.view.WheelView;
import com.valteza.teacher.R;
import com.valteza.teacher.base.BaseActivity;
import com.valteza.teacher.entity.SchoolCityEntity;
import com.valteza.teacher.entity.SchoolNameEntity;
import com.valteza.teacher.modules.account.activity.UserInitOneActivity;
import com.valteza.teacher.modules.account.activity.UserRegistActivity;
import com.valteza.teacher.modules.me.activity.UserInfoActivity;
import com.valteza.teacher.classselect.adapter.SchoolCityAdapter;
import com.valteza.teacher.classselect.adapter.SchoolNameAdapter;
import com.valteza.teacher.account.view.BaseView;
import com.valteza.teacher.util.CommonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SchoolSelectActivity extends BaseActivity implements View.OnClickListener, BaseView {
    /**
     * The third and fourth wheels change role. The third shows a city's districts, or its schools
     * when the city has no districts. The fourth shows a district's schools, or its sub-regions.
     */
    private WheelView provinceWheel, cityWheel, districtWheel, schoolWheel;
    private SchoolCityAdapter provinceAdapter, cityAdapter, districtAdapter, schoolAdapter;
    private SchoolNameAdapter schoolListAdapter;
    private RelativeLayout closeLayout;
    private Button cancelButton, okButton;
    private SchoolCityEntity selectedProvince, selectedCity, selectedDistrict;
    private ActionPresenter schoolListPresenter;
    private SchoolNameEntity selectedSchool;
    /**
     * Region whose school list was last requested. A reply is dropped when the current selection
     * is no longer this same object.
     */
    private SchoolCityEntity requestedCity, requestedDistrict;
    private OnItemSelectedListener provinceListener, cityListener, districtListener;
    /**
     * Page name read from the data bundle. When it is empty, OK does nothing even after a school
     * is chosen.
     */
    private String fromPage;

    @Override
    protected int getLayoutId2() {
        return R.layout.wheel_view_test;
    }

    @Override
    protected void initInstance() {
        overridePendingTransition(R.anim.fade_out, R.anim.fade_in);
        schoolListPresenter = new ActionPresenter(this);
        Bundle bundle = this.getIntent().getBundleExtra("data");
        if (bundle != null) {
            fromPage = bundle.getString("FromPage");
        }
    }

    @Override
    protected void initState() {

    }

    @Override
    protected void initListener() {
        closeLayout.setOnClickListener(SchoolSelectActivity.this);
        cancelButton.setOnClickListener(this);
        okButton.setOnClickListener(this);
    }

    @Override
    protected void initView() {
        provinceWheel = (WheelView) findView(R.id.wheelview1);
        cityWheel = (WheelView) findView(R.id.wheelview2);
        districtWheel = (WheelView) findView(R.id.wheelview3);
        schoolWheel = (WheelView) findView(R.id.wheelview4);
        closeLayout = (RelativeLayout) findView(R.id.rl_close_window);
        cancelButton = (Button) findView(R.id.cancel_btn);
        okButton = (Button) findView(R.id.ok_btn);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel_btn:
                finish();
                break;
            case R.id.ok_btn:
                // The district is preferred over the city, so a school found under a district is
                // returned with that district. A FromPage name that matches none of the three
                // pages sends nothing.
                if (selectedSchool == null) {
                    showToast("您还没有选学校！");
                } else {
                    if (!TextUtils.isEmpty(fromPage)) {
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("selectedSchool", selectedSchool);
                        SchoolCityEntity city = selectedDistrict;
                        // The city can be null when the chosen province has no children, because
                        // the province listener then selects no city.
                        if (city == null) {
                            city = selectedCity;
                        }
                        if (city == null) {
                            showToast("没选择城市");
                            return;
                        }
                        bundle.putSerializable("selectedCity", city);
                        if (fromPage.equals("UserRegistActivity")) {
                            openActivityWithBundleAction(UserRegistActivity.class, bundle, "com.valteza.teacher.SELECTED_SCHOOL_SUCCESS");
                        } else if (fromPage.equals("UserInitOneActivity")) {
                            openActivityWithBundleAction(UserInitOneActivity.class, bundle, "com.valteza.teacher.SELECTED_SCHOOL_SUCCESS");
                        } else if (fromPage.equals("UserInfoActivity")) {
                            openActivityWithBundleAction(UserInfoActivity.class, bundle, "com.valteza.teacher.SELECTED_SCHOOL_SUCCESS");
                        }
                    }
                }
                break;
            case R.id.rl_close_window:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public BaseActivity getActivity() {
        return this;
    }

    @Override
    public void resultBack(Object... objs) {
        // Parsing and dismissing the progress dialog both run on the UI thread. Every tag goes to
        // onSchoolListResult, which acts only on 2021 and 2024 but shows the load-failure toast
        // for any rejected reply.
        int messageType = (int) objs[0];
        final String result = (String) objs[1];
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                onSchoolListResult(result, messageType);
                dismissProgress();
            }
        });
    }
    //res data
    public void onSchoolListResult(String response, int messageType) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            // A rejected reply shows the load-failure toast. An accepted reply with a missing or
            // empty list shows the no-schools toast instead.
            if (schoolListPresenter.checkResponse(jsonObject, messageType)) {
                ArrayList<SchoolNameEntity> schoolList;
                switch (messageType) {
                    case 2021:
                        // If the user picked another city while the request was in flight,
                        // selectedCity differs from requestedCity and the reply is discarded, so
                        // an old list cannot fill the wheel for the new city.
                        if (requestedCity != selectedCity) {
                            break;
                        }
                        // The list is cached on the city entity and shown on the third wheel,
                        // because this city has no district level. The first school is preselected
                        // so OK works without scrolling.
                        schoolList = (ArrayList<SchoolNameEntity>) JSON.parseArray(jsonObject.optString("schoolList"), SchoolNameEntity.class);
                        if (schoolList != null && schoolList.size() > 0) {
                            selectedCity.setSchoolList(schoolList);
                            schoolListAdapter = new SchoolNameAdapter(selectedCity.getSchoolList());
                            districtWheel.setAdapter(schoolListAdapter);
                            districtWheel.setCurrentItem(0);
                            selectedSchool = selectedCity.getSchoolList().get(districtWheel.getCurrentItem());
                            districtWheel.setVisibility(View.VISIBLE);
                        } else {
                            showToast("该地区暂无微博士注册学校！");
                        }
                        break;
                    case 2024:
                        // Same check as for 2021, against the district chosen when the request was
                        // sent.
                        if (requestedDistrict != selectedDistrict) {
                            break;
                        }
                        // Cached on the district and shown on the fourth wheel, with its first
                        // school preselected.
                        schoolList = (ArrayList<SchoolNameEntity>) JSON.parseArray(jsonObject.optString("schoolList"), SchoolNameEntity.class);
                        if (schoolList != null && schoolList.size() > 0) {
                            selectedDistrict.setSchoolList(schoolList);
                            schoolListAdapter = new SchoolNameAdapter(selectedDistrict.getSchoolList());
                            schoolWheel.setAdapter(schoolListAdapter);
                            schoolWheel.setCurrentItem(0);
                            selectedSchool = selectedDistrict.getSchoolList().get(schoolWheel.getCurrentItem());
                            schoolWheel.setVisibility(View.VISIBLE);
                        } else {
                            showToast("该地区暂无微博士注册学校！");
                        }
                        break;
                }
            } else {
                showToast("学校列表拉取失败！");
            }


        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void setView() {
        // super.setView runs first. All four wheels then get the same non-cyclic style, colours,
        // line spacing and text size.
        super.setView();
        provinceWheel.setCyclic(false);
        cityWheel.setCyclic(false);
        districtWheel.setCyclic(false);
        schoolWheel.setCyclic(false);
        provinceWheel.setDividerColor(Color.parseColor("#86c166"));
        provinceWheel.setTextColorCenter(Color.parseColor("#86c166"));
        provinceWheel.setLineSpacingMultiplier(2.5f);
        provinceWheel.setTextSize(getResources().getDimension(R.dimen.x20));
        cityWheel.setDividerColor(Color.parseColor("#86c166"));
        cityWheel.setTextColorCenter(Color.parseColor("#86c166"));
        cityWheel.setLineSpacingMultiplier(2.5f);
        cityWheel.setTextSize(getResources().getDimension(R.dimen.x20));
        districtWheel.setDividerColor(Color.parseColor("#86c166"));
        districtWheel.setTextColorCenter(Color.parseColor("#86c166"));
        districtWheel.setLineSpacingMultiplier(2.5f);
        districtWheel.setTextSize(getResources().getDimension(R.dimen.x20));
        schoolWheel.setDividerColor(Color.parseColor("#86c166"));
        schoolWheel.setTextColorCenter(Color.parseColor("#86c166"));
        schoolWheel.setLineSpacingMultiplier(2.5f);
        schoolWheel.setTextSize(getResources().getDimension(R.dimen.x20));
    }

    @Override
    public void refresh() {
        // Builds the province list from the cityRegionList array in the text returned by
        // CommonUtils.readCityRegionText. Each entry carries its nested children.
        List<SchoolCityEntity> cities = JSON.parseArray(
                JSON.parseObject(CommonUtils.readCityRegionText(SchoolSelectActivity.this)).getJSONArray("cityRegionList").toJSONString()
                , SchoolCityEntity.class);
        provinceAdapter = new SchoolCityAdapter(cities);
        provinceWheel.setAdapter(provinceAdapter);
        // The listeners are kept in fields because they call each other through those fields. The
        // cascade can only start after all three are assigned, which is why the first selection is
        // made at the end of refresh.
        provinceWheel.setOnItemSelectedListener(provinceListener = new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                // Lower wheels are hidden and lower selections dropped first. A province without
                // children therefore leaves only the province wheel showing and no school
                // selected.
                cityWheel.setVisibility(View.GONE);
                districtWheel.setVisibility(View.GONE);
                schoolWheel.setVisibility(View.GONE);
                selectedSchool = null;
                selectedProvince = cities.get(index);
                selectedCity = null;
                selectedDistrict = null;
                if (selectedProvince.isHasChildren()) {
                    cityAdapter = new SchoolCityAdapter(selectedProvince.getChildren());
                    cityWheel.setAdapter(cityAdapter);
                    cityWheel.setCurrentItem(0);
                    cityWheel.setVisibility(View.VISIBLE);
                    // Selects the first city explicitly so its districts or schools load without
                    // the user touching the city wheel.
                    cityListener.onItemSelected(0);
                }
            }
        });

        cityWheel.setOnItemSelectedListener(cityListener = new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                districtWheel.setVisibility(View.GONE);
                schoolWheel.setVisibility(View.GONE);
                selectedSchool = null;
                selectedDistrict = null;
                // Does nothing until a province has been chosen.
                if (selectedProvince != null) {
                    selectedCity = selectedProvince.getChildren().get(index);
                    if (selectedCity.isHasChildren()) {
                        districtAdapter = new SchoolCityAdapter(selectedCity.getChildren());
                        districtWheel.setAdapter(districtAdapter);
                        districtWheel.setCurrentItem(0);
                        districtWheel.setVisibility(View.VISIBLE);
                        districtListener.onItemSelected(0);
                    } else {
                        // A city without districts is a leaf. Its schools are fetched under tag
                        // 2021 and shown on the third wheel, and requestedCity records which city
                        // asked, for the stale-reply check.
                        selectedSchool = null;
                        requestedCity = selectedCity;
                        schoolListPresenter.sendRequest(2021, selectedCity.getValue());
                    }
                }
            }
        });
        districtWheel.setOnItemSelectedListener(districtListener = new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                schoolWheel.setVisibility(View.GONE);
                selectedSchool = null;
                if (selectedCity != null) {
                    // The third wheel's index means a district when the city has districts, and a
                    // school from the city's cached list when it has none.
                    if (selectedCity.isHasChildren()) {
                        selectedDistrict = selectedCity.getChildren().get(index);
                        // A district with sub-regions shows them on the fourth wheel and leaves no
                        // school selected. Otherwise its schools are fetched under tag 2024.
                        if (selectedDistrict.isHasChildren()) {
                            schoolAdapter = new SchoolCityAdapter(selectedDistrict.getChildren());
                            schoolWheel.setAdapter(schoolAdapter);
                            schoolWheel.setCurrentItem(0);
                            schoolWheel.setVisibility(View.VISIBLE);
                        } else {
                            selectedSchool = null;
                            requestedDistrict = selectedDistrict;
                            schoolListPresenter.sendRequest(2024, selectedDistrict.getValue());
                        }
                    } else {
                        // If the city's school list has not arrived, or the index is out of range,
                        // the exception is printed and selectedSchool stays null.
                        try {
                            selectedSchool = selectedCity.getSchoolList().get(index);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
        schoolWheel.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                // Picks from the district's cached school list. Schools shown on the third wheel
                // leave selectedDistrict null, so this listener ignores them. If no list is
                // cached, the exception is printed and the selection stays unchanged.
                if (selectedDistrict != null) {
                    try {
                        selectedSchool = selectedDistrict.getSchoolList().get(index);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        // The first province is shown, so it is selected too.
        provinceListener.onItemSelected(0);
    }
}
