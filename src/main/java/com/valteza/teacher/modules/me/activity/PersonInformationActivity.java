/*
 * Shows a teacher's profile (name, sex, birthday, email, city and area, school,
 * stage/grade/subject and textbook edition) and lets the user edit each field in a PopupWindow
 * dropped below anchorView. Each popup writes the user's in-progress choice into a pending* field.
 * Its OK button copies that into the committed field, updates the label, sets dirty and calls
 * showOtherButton, while its cancel button restores pending from committed. The save button turns
 * the committed indices into a request map and sends it, swipe-to-refresh reloads the profile, and
 * both server replies arrive in resultBack. initListener looks up views inside the layouts
 * inflated by initView, so initView must run first; refresh and setView read fields that both of
 * them set.
 */
package com.valteza.teacher.modules.me.activity;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valteza.teacher.R;
import com.valteza.teacher.base.BaseActivity;
import com.valteza.teacher.entity.GradeEntity;
import com.valteza.teacher.entity.GradeSubjectEntity;
import com.valteza.teacher.entity.PhraseEntity;
import com.valteza.teacher.entity.SchoolCityListEntity;
import com.valteza.teacher.entity.SchoolEntity;
import com.valteza.teacher.entity.SubjectEditionEntity;
import com.valteza.teacher.adapter3.SchoolAdapter;
import com.valteza.teacher.adapter3.SelectEditionAdapter;
import com.valteza.teacher.exam.upload.ClassManagePresenter;
import com.valteza.teacher.modules.account.presenter.LoginPresenter;
import com.valteza.teacher.util.DateFormats;
import com.valteza.teacher.utils.WheelView.OnWheelChangedListener;
import com.valteza.teacher.utils.WheelView.Wheel3DView;
import com.valteza.teacher.utils.WheelView.WheelView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * 个人信息 (包含完善信息)
 */
public class PersonInformationActivity extends BaseActivity implements View.OnClickListener,
        SwipeRefreshLayout.OnRefreshListener, RadioGroup.OnCheckedChangeListener, AdapterView.OnItemClickListener, OnWheelChangedListener,
        DatePicker.OnDateChangedListener {
    /* 控价原件 */
    /**
     * 主页  姓名 性别 生日  学校  教材版本
     */
    private TextView nameText, sexText, birthdayText, schoolText, courseText, emailText;
    /**
     * Label for the chosen city and area. It is filled in setView when a two-entry region is
     * stored, and again after the area popup is confirmed.
     */
    private TextView cityText;
    private TextView editionText;
    /**
     * 标题
     */
    private TextView titleText;
    /**
     * 保存按钮
     */
    private RelativeLayout saveBtnLayout, backBtn;
    /**
     * saveBtn is the confirm button inside the unsaved-changes popup. Its id equals the title-bar
     * save id, so both reach the same save branch in onClick.
     */
    private TextView saveText, saveBtn, saveCancelBtn;
    /**
     * 刷新
     */
    private SwipeRefreshLayout refreshLayout;
    /**
     * popupWindow 基准view
     */
    private View anchorView, areaPopupView;
    /**
     * 姓名修改
     */
    private EditText nameEdit;
    private TextView nameOkBtn, nameCancelBtn;
    private View nameView;
    /**
     * 性別修改
     */
    private RadioGroup sexRadioGroup;
    private View sexView;
    private TextView sexCancelBtn, sexOkBtn;
    /**
     * 出生日期修改
     */
    private DatePicker birthdayPicker;
    private View birthdayView;
    private TextView birthdayOkBtn, birthdayCancelBtn;
    /**
     * 学校修改
     */
    private View schoolView;
    private TextView schoolCancelBtn, schoolOkBtn;
    private ListView schoolList;
    /**
     * 科目修改
     */
    private Wheel3DView stageWheel, gradeWheel, subjectWheel;
    private Wheel3DView cityWheel, areaWheel;
    private View subjectView;
    private TextView subjectCancelBtn, subjectOkBtn;
    /**
     * 教材版本
     */
    private View editionView;
    private TextView editionCancelBtn, editionOkBtn;
    private ListView editionList;
    /**
     * 邮箱修改
     */
    private View emailView;
    private EditText emailEdit;
    /**
     * 数据
     */
    private String userName, birthdayString, email;
    private Date birthDate;
    /**
     * sex uses 1 for 男 and any other value (2 from the radio group) for 女. year, month and day
     * hold the committed birthday, with month 0-based as DatePicker uses it.
     */
    private int sex = 1, year, month, day;
    /**
     * Set by every OK handler that changes a value. The back button checks it to decide between
     * showing the save prompt and finishing at once.
     */
    private boolean dirty;
    private List<SchoolEntity> schools;
    private List<SchoolCityListEntity> cityRegions;
    private SchoolAdapter schoolAdapter;
    /**
     * schoolIndex is the confirmed position in schools. pendingSchoolIndex follows list taps until
     * OK copies it over or cancel resets it.
     */
    private int schoolIndex = 0, pendingSchoolIndex = 0;
    private List<SubjectEditionEntity> editions;
    private SelectEditionAdapter editionAdapter;
    /**
     * Positions in editions. The edition list is reloaded for the current subject, so these
     * indices are only meaningful against the most recent reload.
     */
    private int editionIndex = 0, pendingEditionIndex = 0;
    private List<PhraseEntity> phrases;
    /**
     * Position in phrases of the confirmed stage. The stage wheel writes pendingPhraseIndex, and
     * the subject OK button copies it here.
     */
    private int phraseIndex = 0;
    private List<GradeEntity> grades;
    private List<String> gradeNames;
    /**
     * Position within grades, and grades is the sorted grade list for the current phrase. The
     * stage wheel replaces grades while the popup is open.
     */
    private int gradeIndex = 0;
    private List<Integer> idList;
    /**
     * Position of the subject within dataManager.getGradeSubjects for the confirmed grade.
     * reloadEditions skips loading when it is -1 or less.
     */
    private int subjectIndex = 0;
    /* 待选择的 */
    private int pendingYear, pendingMonth, pendingDay, pendingPhraseIndex = 0, pendingGradeIndex = 0, pendingSubjectIndex = 0;
    private int pendingSex;
    /**
     * Text for the course label, built once in initView as "stage grade subject" from the stored
     * IDs.
     */
    private StringBuilder courseSummary;
    /* DataManager */
    private ClassManagePresenter dataManager;
    private LoginPresenter profilePresenter;
    /**
     * The map sent by the last save. It is kept so the save reply handler in resultBack can be
     * given the same values.
     */
    private Map<String, Object> requestParams;
    /**
     * PopupWindow
     */
    private PopupWindow popup, cityPopup;

    /**
     * Activity 开启标识
     */
    private boolean fromMeFragment = false;

    /* 区域选择最新索引 */
    private int cityIndex = 0, pendingCityIndex = 0;
    /**
     * Committed and pending positions for the city wheel and its area wheel. The area index counts
     * within the chosen city's getList().
     */
    private int areaIndex = 0, pendingAreaIndex = 0;


    @Override
    protected int getLayoutId2() {
        // Root layout of the screen. The popup contents are inflated separately in initView.
        return R.layout.person_information_main;
    }

    @Override
    protected void initInstance() {
        // The opener passes a "data" bundle. "From" equal to "MeFragment" marks a normal profile
        // view, with a visible back button and the person-information title. Anything else is
        // treated as the complete-your-information flow.
        Bundle extra = getIntent().getBundleExtra("data");
        if (extra != null && extra.getString("From").equals("MeFragment")) {
            fromMeFragment = true;
        }
    }

    @Override
    protected void initView() {
        // Each popup body is inflated once here and reused every time its popup is opened, so the
        // views inside keep their state between openings.
        areaPopupView = View.inflate(this, R.layout.selected_area_window, null);
        saveProfileView = View.inflate(this, R.layout.save_profile, null);
        nameView = View.inflate(this, R.layout.edit_me_information_name, null);
        sexView = View.inflate(this, R.layout.edit_me_information_sex, null);
        birthdayView = View.inflate(this, R.layout.edit_me_information_birthday, null);
        schoolView = View.inflate(this, R.layout.edit_me_information_school, null);
        subjectView = View.inflate(this, R.layout.edit_me_information_subject, null);
        editionView = View.inflate(this, R.layout.edit_me_information_edition, null);
        emailView = View.inflate(this, R.layout.change_email_layout, null);

        dataManager = new ClassManagePresenter();
        profilePresenter = new LoginPresenter();
        schools = dataManager.getSchools();

        schools = new ArrayList<>();
        editions = new ArrayList<>();
        // Region tree: each city entry's getList() holds area entries, and each area entry's
        // getsList() holds its schools.
        cityRegions = dataManager.getSchoolCities();
        /* 定义初始时的事项  编辑状态实时变化 临时变量*/
        if (app.getTeacherUser().getCityregion() != null && app.getTeacherUser().getCityregion().size() == 2) {

            // The stored region is a two-entry list of city then area. The city position is
            // searched first, and a negative result falls back to 0 so the get below stays in
            // range.
            cityIndex = dataManager.findRegionPosition(cityRegions, (SchoolCityListEntity) app.getTeacherUser().getCityregion().get(0));
            cityIndex = cityIndex < 0 ? 0 : cityIndex;

            areaIndex = dataManager.findRegionIndex(cityRegions.get(cityIndex).getList(), (SchoolCityListEntity) app.getTeacherUser().getCityregion().get(1));
            areaIndex = areaIndex < 0 ? 0 : areaIndex;
            // In this case, schools is limited to the stored area. Without a stored region the
            // full list from dataManager is used.
            schools.addAll(((SchoolCityListEntity) cityRegions.get(cityIndex).getList().get(areaIndex)).getsList());

        } else {
            schools = dataManager.getSchools();
        }
        // The search scans whichever schools list was chosen above. It returns -1 when the stored
        // school is not in that list.
        schoolIndex = findSchoolPosition(app.getTeacherUser().getSchoolID());

        phrases = dataManager.getPhrases();

        schoolAdapter = new SchoolAdapter(this, schools, schoolIndex);
        /* 获取到PhraseID 计算理论上的 Phrase */
        phraseIndex = dataManager.findPhraseIndex(phrases, app.getTeacherUser().getPhraseID());
        // A phrase that is not found falls back to the first stage, so phrases.get stays in range.
        phraseIndex = phraseIndex < 0 ? 0 : phraseIndex;
        grades = dataManager.getGradesByPhrase(phrases.get(phraseIndex).getPhraseID());
        // Grades are ordered by GradeEntity's natural ordering. The wheel and gradeIndex both
        // index this sorted list.
        Collections.sort(grades);
        gradeNames = dataManager.getGradeNames(grades);
        gradeIndex = dataManager.findGradeIndex(grades, app.getTeacherUser().getGradeID());
        // The subject position is looked up among the subjects of the stored grade, so it matches
        // what setSubjectWheel shows for that grade.
        subjectIndex = dataManager.findSubjectIndex(app.getTeacherUser().getSubjectID(), grades.get(gradeIndex).getGradeID());

        // The first edition list comes from the stored subject ID. Later loads go through
        // reloadEditions, which uses the selected grade and subject instead.
        editions.addAll(dataManager.getSubjectEditions(app.getTeacherUser().getSubjectID()));


        editionAdapter = new SelectEditionAdapter(this, editions, editionIndex);
        editionIndex = findEditionPosition(app.getTeacherUser().getEditionID());

        courseSummary = new StringBuilder();
        // The summary is built only when the stored phrase has a name. Otherwise the course label
        // stays empty.
        if (dataManager.getPhrase(app.getTeacherUser().getPhraseID()).getPhraseName() != null) {
            courseSummary.append(dataManager.getPhrase(app.getTeacherUser().getPhraseID()).getPhraseName());
            courseSummary.append(" ");
            courseSummary.append(dataManager.getGrade(app.getTeacherUser().getGradeID()).getGradeName());
            courseSummary.append(" ");
            courseSummary.append(dataManager.getSubject(app.getTeacherUser().getSubjectID()).getSubjectName());
        }


    }

    /**
     * 初始化选择器及生日等编辑状态
     */
    @Override
    public void refresh() {
        // Points every wheel at its committed index, with six rows visible. The grade wheel lists
        // the current grade names and the subject wheel the subjects of the chosen grade.
        dataManager.setStageWheel(stageWheel, phraseIndex, phrases);
        dataManager.setGradeWheel(gradeWheel, gradeIndex, gradeNames);
        dataManager.setSubjectWheel(subjectWheel, subjectIndex, grades.get(gradeIndex).getGradeID());
        stageWheel.setVisibleItems(6);
        gradeWheel.setVisibleItems(6);
        subjectWheel.setVisibleItems(6);
        dataManager.setCityWheel(cityWheel, cityIndex, cityRegions);
        // The area wheel is filled from the chosen city's area list, so cityIndex must already be
        // in range.
        dataManager.setAreaWheel(areaWheel, areaIndex, cityRegions.get(cityIndex).getList());
        cityWheel.setVisibleItems(6);
        areaWheel.setVisibleItems(6);
        try {
            userName = app.getTeacherUser().getUserName();
            // The stored birthday is an int. It is used only when its decimal form has 8 digits,
            // otherwise 19900101 stands in. That value is formatted by birthdayToChineseYearMonth
            // and then parsed back with DATE_FORMAT.
            birthDate = DateFormats.DATE_FORMAT.parse(DateFormats.birthdayToChineseYearMonth(String.valueOf(app.getTeacherUser().getBirthday()).length() == 8 ? app.getTeacherUser().getBirthday() : 19900101));
            // Date.getYear counts from 1900, so 90 becomes 1990. getMonth is already 0-based,
            // which is what DatePicker.init expects.
            year = birthDate.getYear() + 1900;
            month = birthDate.getMonth();
            day = birthDate.getDate();
            // Passing this as the listener routes later picker changes to onDateChanged, which
            // fills the pending date fields.
            birthdayPicker.init(year, month, day, this);
            pendingYear = year;
            pendingMonth = month;
            pendingDay = day;
            // The pending values start equal to the committed ones, so pressing OK without
            // touching a picker finds nothing changed.
            pendingSchoolIndex = schoolIndex;
            pendingEditionIndex = editionIndex;
            sex = app.getTeacherUser().getSexID();
            pendingSex = sex;
        } catch (Exception e) {
            // If parsing fails, the date fields and the pending copies after the failing step keep
            // their earlier values.
            logError(getClass(), "editBirthday_error_1", e);
        }
    }

    /**
     * 填充个人信息内容 及 基本数据
     */
    private void fillUserInfo() {

        nameText.setText(app.getTeacherUser().getUserName());

        // Labels are filled from the stored profile, not from pending edits. A refresh reply
        // calling this again therefore shows the server values.
        sexText.setText(String.valueOf(app.getTeacherUser().getSexID() == 1 ? "男" : "女"));

        // Uses the same 8-digit check and 19900101 fallback as refresh, so the label and the
        // picker start from the same date.
        birthdayText.setText(DateFormats.birthdayToChineseYearMonth(String.valueOf(app.getTeacherUser().getBirthday()).length() == 8 ? app.getTeacherUser().getBirthday() : 19900101));

        // The school name is looked up by the stored school ID through dataManager, not through
        // the current schools list.
        schoolText.setText(dataManager.getSchool(app.getTeacherUser().getSchoolID()).getSchoolName());

        email = app.getTeacherUser() == null ? "" : app.getTeacherUser().getEmail();
        emailText.setText(email);
    }


    @Override
    protected void initListener() {
        // Binds the screen's views and the controls inside each inflated popup body to fields. The
        // popup bodies must already exist from initView.
        backBtn = findView(R.id.common_back_btn);
        titleText = findView(R.id.common_title_tv);
        saveBtnLayout = findView(R.id.common_other_btn);
        saveText = findView(R.id.common_other_tv);

        anchorView = findView(R.id.me_information_pop);
        refreshLayout = findView(R.id.person_information_refresh);
        nameText = findView(R.id.person_information_name);
        sexText = findView(R.id.person_information_sex);
        birthdayText = findView(R.id.person_information_birthday);
        schoolText = findView(R.id.person_information_school);
        courseText = findView(R.id.person_information_course);
        editionText = findView(R.id.person_information_textbook);
        emailText = findView(R.id.email_tv);
        // Views inside popups are found on their inflated roots, not through findView on the
        // activity layout.
        emailEdit = (EditText) emailView.findViewById(R.id.email_edit);


        /* 保存对话框 */
        saveBtn = (TextView) saveProfileView.findViewById(R.id.common_other_btn);
        saveCancelBtn = (TextView) saveProfileView.findViewById(R.id.profile_save_cancel);


        /* 姓名修改*/
        nameEdit = (EditText) nameView.findViewById(R.id.me_edit_information);

        nameOkBtn = (TextView) nameView.findViewById(R.id.me_name_edit_ok);
        nameCancelBtn = (TextView) nameView.findViewById(R.id.me_name_edit_cancel);
        /**
         * 性别修改
         */
        sexRadioGroup = (RadioGroup) sexView.findViewById(R.id.me_information_rgp);
        sexOkBtn = (TextView) sexView.findViewById(R.id.me_sex_edit_ok);
        sexCancelBtn = (TextView) sexView.findViewById(R.id.me_sex_edit_cancel);
        /**
         * 出生日期修改
         */
        birthdayPicker = (DatePicker) birthdayView.findViewById(R.id.me_edit_birthday);
        birthdayOkBtn = (TextView) birthdayView.findViewById(R.id.me_birthday_edit_ok);
        birthdayCancelBtn = (TextView) birthdayView.findViewById(R.id.me_birthday_edit_cancel);
        /**
         * 学校修改
         */
        schoolOkBtn = (TextView) schoolView.findViewById(R.id.me_school_edit_ok);
        schoolCancelBtn = (TextView) schoolView.findViewById(R.id.me_school_edit_cancel);
        schoolList = (ListView) schoolView.findViewById(R.id.me_edit_school);
        /**
         * 科目修改
         */
        stageWheel = (Wheel3DView) subjectView.findViewById(R.id.me_stage);
        gradeWheel = (Wheel3DView) subjectView.findViewById(R.id.me_grade);
        subjectWheel = (Wheel3DView) subjectView.findViewById(R.id.me_subject);
        subjectCancelBtn = (TextView) subjectView.findViewById(R.id.me_subject_edit_cancel);
        subjectOkBtn = (TextView) subjectView.findViewById(R.id.me_subject_edit_ok);
        /* 版本 */
        editionOkBtn = (TextView) editionView.findViewById(R.id.me_edition_edit_ok);
        editionCancelBtn = (TextView) editionView.findViewById(R.id.me_edition_edit_cancel);
        editionList = (ListView) editionView.findViewById(R.id.me_edit_edition);

        cityWheel = (Wheel3DView) areaPopupView.findViewById(R.id.me_city);
        areaWheel = (Wheel3DView) areaPopupView.findViewById(R.id.me_area);
        // cityText is on the main layout, while cityWheel and areaWheel sit inside the area popup
        // body.
        cityText = findView(R.id.city_tv);
    }


    @Override
    protected void setView() {
        super.setView();
        // The base setView runs first, then the labels are filled from the stored profile.
        fillUserInfo();

        //更新科目显示以及 相应的version 显示
        courseText.setText(courseSummary.toString());
        // The edition label is looked up by the stored edition ID, independently of editionIndex.
        editionText.setText(dataManager.getEdition(app.getTeacherUser().getEditionID()).getEditionName());

        // The opener flag picks the back button's visibility and the title string.
        if (fromMeFragment) {
            backBtn.setVisibility(View.VISIBLE);
            titleText.setText(getResources().getString(R.string.person_information));
        } else {
            backBtn.setVisibility(View.INVISIBLE);
            titleText.setText(getResources().getString(R.string.perfect_information));
        }
        if (app.getTeacherUser().getCityregion() != null && app.getTeacherUser().getCityregion().size() == 2) {

            // Only filled when the stored region has both city and area. String.valueOf uses each
            // entity's toString for the shown names.
            cityText.setText(String.valueOf(cityRegions.get(cityIndex)) + " " + String.valueOf(cityRegions.get(cityIndex).getList().get(areaIndex)));
        }
        saveBtnLayout.setVisibility(View.VISIBLE);
        // The save button is visible but disabled at start. Each accepted edit passes it to
        // dataManager.showOtherButton.
        saveBtnLayout.setEnabled(false);
    }

    @Override
    protected void initState() {
        // Registers this activity as the single listener for taps, radio changes, wheel changes
        // and pull-to-refresh. The color scheme sets the refresh spinner's colors.
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light, android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        backBtn.setOnClickListener(this);
        saveBtn.setOnClickListener(this);
        saveCancelBtn.setOnClickListener(this);
        nameText.setOnClickListener(this);
        nameOkBtn.setOnClickListener(this);
        nameCancelBtn.setOnClickListener(this);
        sexText.setOnClickListener(this);
        sexRadioGroup.setOnCheckedChangeListener(this);
        sexOkBtn.setOnClickListener(this);
        sexCancelBtn.setOnClickListener(this);
        birthdayText.setOnClickListener(this);
        birthdayOkBtn.setOnClickListener(this);
        birthdayCancelBtn.setOnClickListener(this);
        schoolText.setOnClickListener(this);
        schoolOkBtn.setOnClickListener(this);
        schoolCancelBtn.setOnClickListener(this);
        courseText.setOnClickListener(this);
        stageWheel.setOnWheelChangedListener(this);
        gradeWheel.setOnWheelChangedListener(this);
        subjectWheel.setOnWheelChangedListener(this);
        subjectOkBtn.setOnClickListener(this);
        subjectCancelBtn.setOnClickListener(this);
        editionText.setOnClickListener(this);
        editionOkBtn.setOnClickListener(this);
        editionCancelBtn.setOnClickListener(this);
        // The title-bar save button and the prompt's saveBtn share the id that onClick routes to
        // the save branch.
        saveBtnLayout.setOnClickListener(this);
        areaWheel.setOnWheelChangedListener(this);
        cityWheel.setOnWheelChangedListener(this);


    }


    @Override
    public void onClick(View v) {
        // All taps come here and are split by view id. Opening branches assign popup, and the OK
        // and cancel branches dismiss whatever popup points to at that moment.
        switch (v.getId()) {
            case R.id.area_edit_ok:
                // Applies when the pending city or area differs from the committed one, or when
                // both committed indices are 0. In that second case, confirming the first area on
                // the first city still loads its schools.
                if (!(cityIndex == pendingCityIndex && areaIndex == pendingAreaIndex) || (cityIndex == 0 && areaIndex == 0)) {
                    //更新区域
                    cityIndex = pendingCityIndex;
                    areaIndex = pendingAreaIndex;
                    //更新学校的显示
                    schools.clear();
                    schools.addAll(((SchoolCityListEntity) cityRegions.get(cityIndex).getList().get(areaIndex)).getsList());
                    schoolAdapter.notifyDataSetChanged();
                    //更新顶部城市显示
                    cityText.setText(cityRegions.get(cityIndex).toString() + cityRegions.get(cityIndex).getList().get(areaIndex).toString());
                    //更新 学校选择
                    schoolIndex = 0;
                    pendingSchoolIndex = 0;
                    schoolText.setText(schools.get(0).getSchoolName());
                    dataManager.showOtherButton(saveText, saveBtnLayout);
                    dirty = true;
                }
                dismissAreaPopup();
                break;
            case R.id.area_edit_cancel:
                //取消  回退选择 为确定值
                pendingCityIndex = cityIndex;
                pendingAreaIndex = areaIndex;
                dismissAreaPopup();
                break;
            case R.id.city_tv:
                // The area popup is created once and reused. Both wheels are reset to the
                // committed city and area before every showing.
                if (cityPopup == null)
                    cityPopup = dataManager.createPopup(this, areaPopupView, anchorView.getWidth());
                dataManager.setCityWheel(cityWheel, cityIndex, cityRegions);
                dataManager.setAreaWheel(areaWheel, areaIndex, cityRegions.get(cityIndex).getList());

                cityPopup.setAnimationStyle(R.style.AppPopupWindowAnimation);
                cityPopup.showAsDropDown(anchorView);
                break;
            case R.id.common_back_btn:
                // With unsaved edits, back opens the save prompt, whose buttons either save or
                // finish. Without edits, it closes the screen.
                if (dirty) {
                    popup = dataManager.createPopup(this, saveProfileView, anchorView.getWidth());
                    popup.setAnimationStyle(R.style.AppPopupWindowAnimation);
                    popup.showAsDropDown(anchorView);

                } else
                    finish();
                break;
            case R.id.person_information_birthday:
                // The picker is reset to the committed date before opening, so a cancelled earlier
                // edit is not shown again.
                birthdayPicker.init(year, month, day, this);
                popup = dataManager.createPopup(this, birthdayView, anchorView.getWidth());
                popup.setAnimationStyle(R.style.AppPopupWindowAnimation);
                popup.showAsDropDown(anchorView);
                break;
            case R.id.person_information_course:
                // The subject popup holds wheels rather than a list, so no list or adapter is
                // passed.
                popup = dataManager.createPopupWithList(this, subjectView, anchorView.getWidth(), null, null, this);
                popup.setAnimationStyle(R.style.AppPopupWindowAnimation);
                popup.showAsDropDown(anchorView);
                break;
            case R.id.person_information_name:
                popup = dataManager.createPopup(this, nameView, anchorView.getWidth());
                popup.setAnimationStyle(R.style.AppPopupWindowAnimation);
                popup.showAsDropDown(anchorView);
                // The name field is prefilled from the current label, with the cursor placed at
                // its end.
                nameEdit.setText(nameText.getText().toString().trim());
                nameEdit.setSelection(nameEdit.length());
                break;
            case R.id.person_information_school:
                if (schoolAdapter != null)
                    schoolAdapter.setSelectedIndex(schoolIndex);
                popup = dataManager.createPopupWithList(this, schoolView, anchorView.getWidth(), schoolList, schoolAdapter, this);
                popup.setAnimationStyle(R.style.AppPopupWindowAnimation);
                popup.showAsDropDown(anchorView);
                break;
            case R.id.person_information_sex:
                // The radio group is set from the committed sex. When this changes the checked
                // button, onCheckedChanged sets pendingSex to match.
                sexRadioGroup.check(sex == 1 ? R.id.me_information_man : R.id.me_information_women);
                popup = dataManager.createPopup(this, sexView, anchorView.getWidth());
                popup.setAnimationStyle(R.style.AppPopupWindowAnimation);
                popup.showAsDropDown(anchorView);
                break;
            case R.id.person_information_textbook:
                // The edition list is reloaded for the currently committed grade and subject
                // before it is shown.
                reloadEditions();
                popup = dataManager.createPopupWithList(this, editionView, anchorView.getWidth(), editionList, editionAdapter,  this);
                popup.setAnimationStyle(R.style.AppPopupWindowAnimation);
                popup.showAsDropDown(anchorView);
                break;
            case R.id.rl_change_email://邮箱修改
                popup = dataManager.createPopup(this, emailView, anchorView.getWidth());
                popup.setAnimationStyle(R.style.AppPopupWindowAnimation);
                popup.showAsDropDown(anchorView);
                emailEdit.setText(emailText.getText().toString().trim());
                emailEdit.setSelection(emailText.getText().toString().trim().length());
                break;
            case R.id.me_name_edit_ok:
                userName = nameEdit.getText().toString().trim();
                // An empty trimmed name shows a toast and leaves the popup open. A non-empty name
                // updates the label and the userName used by save.
                if ("".equals(userName)) {
                    showToast("用户名不能为空");
                } else {
                    popup.dismiss();
                    //更新界面显示
                    nameText.setText(userName);
                    dataManager.showOtherButton(saveText, saveBtnLayout);
                    dirty = true;
                }
                break;
            case R.id.me_name_edit_cancel:
                popup.dismiss();
                break;
            case R.id.email_edit_ok:
                String newEmail = emailEdit.getText().toString().trim();
                // An empty address shows a toast. The same address just closes the popup. An
                // address that passes isEmailValid updates the label, dirty and email. Any other
                // address shows a toast and keeps the popup open.
                if (!TextUtils.isEmpty(newEmail)) {
                    if (newEmail.equals(email)) {
                        popup.dismiss();
                    } else {
                        if (profilePresenter.isEmailValid(newEmail)) {
                            emailText.setText(newEmail);
                            dataManager.showOtherButton(saveText, saveBtnLayout);
                            dirty = true;
                            this.email = newEmail;
                            popup.dismiss();
                        } else {
                            showToast("邮箱地址不合法");
                        }
                    }
                } else {
                    showToast("邮箱地址不能为空");
                }
                break;
            case R.id.email_edit_cancel:
                popup.dismiss();
                break;
            case R.id.profile_save_cancel:
                finish();
                break;
            case R.id.me_subject_edit_cancel:
                //回退选择器为确定值
                dataManager.setStageWheel(stageWheel, phraseIndex, phrases);
                dataManager.setGradeWheel(gradeWheel, gradeIndex, gradeNames);
                dataManager.setSubjectWheel(subjectWheel, subjectIndex, grades.get(gradeIndex).getGradeID());
                popup.dismiss();
                break;
            case R.id.me_school_edit_cancel:
                popup.dismiss();
                pendingSchoolIndex = schoolIndex;
                break;
            case R.id.me_sex_edit_cancel:
                pendingSex = sex;
                popup.dismiss();
                break;
            case R.id.me_edition_edit_ok:
                if (pendingEditionIndex != editionIndex) {
                    popup.dismiss();
                    //更新版本选择
                    editionIndex = pendingEditionIndex < 0 ? 0 : pendingEditionIndex;
                    //更新版本引用
                    editionText.setText(editions.get(editionIndex).getEditionName());
                    dataManager.showOtherButton(saveText, saveBtnLayout);
                    dirty = true;


                } else {

                    popup.dismiss();
                }
                break;
            case R.id.me_sex_edit_ok:
                if (pendingSex != sex) {
                    popup.dismiss();
                    sex = pendingSex;
                    sexText.setText(sex == 1 ? "男" : "女");
                    dataManager.showOtherButton(saveText, saveBtnLayout);
                    dirty = true;
                } else {
                    popup.dismiss();
                }
                break;
            case R.id.me_school_edit_ok:
                // Only a different list position counts as a change. Tapping the current school
                // and pressing OK just closes the popup.
                if (pendingSchoolIndex != schoolIndex) {
                    popup.dismiss();
                    schoolIndex = pendingSchoolIndex;
                    schoolText.setText(schools.get(schoolIndex).getSchoolName());
                    dataManager.showOtherButton(saveText, saveBtnLayout);
                    dirty = true;
                } else {
                    popup.dismiss();
                }
                break;
            case R.id.me_subject_edit_ok:
                // A change in any of stage, grade or subject commits all three. The label is
                // rebuilt from the lists the wheels were working with.
                if (pendingGradeIndex != gradeIndex || pendingPhraseIndex != phraseIndex || pendingSubjectIndex != subjectIndex) {
                    popup.dismiss();
                    phraseIndex = pendingPhraseIndex;
                    gradeIndex = pendingGradeIndex;
                    subjectIndex = pendingSubjectIndex;
                    courseText.setText(phrases.get(phraseIndex).getPhraseName() + " " +
                            grades.get(gradeIndex).getGradeName() + " " +
                            dataManager.getGradeSubjects(grades.get(gradeIndex).getGradeID()).get(subjectIndex));
                    dataManager.showOtherButton(saveText, saveBtnLayout);
                    // A new subject has its own editions, so the edition index is reset to 0 and
                    // the list reloaded. The first edition becomes the shown one.
                    editionIndex = 0;
                    reloadEditions();
                    editionText.setText(editions.get(editionIndex).getEditionName());
                    dirty = true;
                } else {
                    popup.dismiss();
                }
                break;
            case R.id.me_birthday_edit_ok:
                // Month is 0-based, so month + 1 is the calendar month. For example, picker month
                // 0 with day 5 passes 1 and 5 to the padding helpers. The popup closes whether or
                // not the date changed.
                if (pendingYear != year || pendingMonth != month || pendingDay != day) {
                    year = pendingYear;
                    month = pendingMonth;
                    day = pendingDay;
                    birthdayString = year + "-" +
                            dataManager.padMonth(month + 1) + "-" +
                            dataManager.padDay(day);
                    birthdayText.setText(birthdayString);
                    dataManager.showOtherButton(saveText, saveBtnLayout);
                    dirty = true;
                }
                popup.dismiss();
                break;
            case R.id.me_birthday_edit_cancel:
                pendingYear = year;
                pendingMonth = month;
                pendingDay = day;
                popup.dismiss();
                break;
            case R.id.me_edition_edit_cancel:
                popup.dismiss();
                pendingEditionIndex = editionIndex;
                break;
            case R.id.common_other_btn:
                //更新保存
                try {
                    // Save needs a non-empty userName. It holds the stored name from refresh, or
                    // the name accepted by the name popup.
                    if (userName != null && userName.length() > 0) {
                        // The email sent is whatever the label currently shows, which is either
                        // the stored value or the accepted edit.
                        String email = emailText.getText().toString().trim();
                        // The birthday sent is the year-month-day string of an edit, else the
                        // stored birthday in that form (the label shows only year and month).
                        requestParams = profilePresenter.buildProfileMap(birthdayString != null ? birthdayString : DateFormats.birthdayIntToString(app.getTeacherUser().getBirthday()),
                                editions.get(editionIndex).getEditionID(),
                                grades.get(gradeIndex).getGradeID(),
                                "",
                                phrases.get(phraseIndex).getPhraseID(),
                                schools.get(schoolIndex).getSchoolID(),
                                sex,
                                ((GradeSubjectEntity) dataManager.getGradeSubjects(grades.get(gradeIndex).getGradeID()).get(subjectIndex)).getSubjectID(),
                                userName, email);
                        // The reply returns through resultBack with code 1005.
                        profilePresenter.updateProfile(requestParams, this, this);
                    } else {
                        showToast("请输入您的姓名");
                    }
                } catch (Exception e) {
                    // Any exception while collecting the values, such as a list index out of
                    // range, shows this toast and is logged instead of sending.
                    showToast("请完善个人信息");
                    logError(getClass(), "updateProfile_error_2", e);
                }
                break;
            default:
                break;
        }
    }

    /**
     * RadioGroup Checked
     *
     * @param group     RadioGroup
     * @param checkedId 选中的按钮 id
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {

        // Reads the group's checked id and maps it to 1 for man and 2 for woman. The choice stays
        // pending until the sex OK button.
        switch (group.getCheckedRadioButtonId()) {

            case R.id.me_information_man:
                pendingSex = 1;
                break;
            case R.id.me_information_women:
                pendingSex = 2;
                break;
        }

    }


    /**
     * OnDateChangedListener 日期变化
     *
     * @param view        DatePicker
     * @param year        set year
     * @param monthOfYear the month that was set (0-11) for compatibility
     *                    with {@link java.util.Calendar}.
     * @param dayOfMonth  The day of the month that was set.
     */
    @Override
    public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        // Only the pending date changes here. The committed year, month and day move only on the
        // birthday OK button.
        this.pendingYear = year;
        this.pendingMonth = monthOfYear;
        this.pendingDay = dayOfMonth;

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Both list popups report here. The parent id tells editions from schools, and a tap only
        // moves the pending index and the adapter's highlight.
        switch (parent.getId()) {

            case R.id.me_edit_edition:
                pendingEditionIndex = position;
                editionAdapter.setSelectedEditionIndex(position);
                editionAdapter.notifyDataSetChanged();
                break;
            case R.id.me_edit_school:
                pendingSchoolIndex = position;
                schoolAdapter.setSelectedIndex(position);
                schoolAdapter.notifyDataSetChanged();
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // When the screen was not opened from MeFragment, back also calls app.onTerminate before
        // the default key handling runs.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!fromMeFragment)
                app.onTerminate();
        }
        return super.onKeyDown(keyCode, event);
    }


    @Override
    public void onRefresh() {
        // The reply returns through resultBack with code 1006, which refills the labels and stops
        // the spinner.
        profilePresenter.requestProfile(this,this);
    }

    private void reloadEditions() {
        // The list is cleared and refilled in place, which keeps editionAdapter pointing at the
        // same list. A negative subjectIndex leaves it empty.
        editions.clear();
        if (subjectIndex > -1) {
            editions.addAll(dataManager.getSubjectEditions(((GradeSubjectEntity) dataManager.getGradeSubjects(
                            grades.get(gradeIndex).getGradeID()).get(subjectIndex)).
                            getSubjectID()
                    )
            );
            // The highlight is set to the committed edition index after the list is refilled.
            if (editionAdapter != null)
                editionAdapter.setSelectedEditionIndex(editionIndex);
        }
    }


    private void dismissAreaPopup() {
        // Dismisses only when the area popup exists and is showing, so calling this before the
        // first opening does nothing.
        if (cityPopup != null && cityPopup.isShowing()) {
            cityPopup.dismiss();
        }
    }

    /**
     * 定位学校位置
     *
     * @param schoolID id
     * @return index
     */
    private int findSchoolPosition(int schoolID) {
        // Linear search by school ID over the current schools list. It returns the first match, or
        // -1 when there is none.
        for (int i = 0; i < schools.size(); i++) {
            if (schools.get(i).getSchoolID() == schoolID) {
                return i;
            }
        }
        return -1;
    }

    /**
     * 定位教材版本位置
     *
     * @param editionID id
     * @return index
     */
    private int findEditionPosition(int editionID) {
        // Linear search by edition ID over the current editions list, returning -1 when the ID is
        // absent.
        for (int i = 0; i < editions.size(); i++) {
            if (editions.get(i).getEditionID() == editionID) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public void resultBack(Object... obj) {
        // obj[0] carries the request code as an Integer and obj[1] the reply text as a String.
        // Other types would make these casts throw.
        final int keyCode = (Integer) obj[0];
        final String data = (String) obj[1];
        switch (keyCode) {
            // 个人信息刷新结果
            case 1006:
                profilePresenter.parseProfile(data, this);
                // The reply is parsed first, then the label updates and the spinner stop are
                // posted to the UI thread, where views may be changed.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        fillUserInfo();
                        refreshLayout.setRefreshing(false);
                    }
                });

                break;
            // 保存个人信息结果
            case 1005:
                // The sent map is passed along with the reply to the result handler.
                profilePresenter.handleUpdateProfileResult(data,requestParams,this);
                break;
        }
    }


    /**
     * 选择器回调的数据
     *
     * @param wheel    WheelView
     * @param oldValue old index.
     * @param newValue new index.
     */
    @Override
    public void onWheelChanged(WheelView wheel, int oldValue, int newValue) {
        // Wheel changes only touch pending indices, apart from the grades list. A stage change
        // reloads and sorts that stage's grades, then resets the grade and subject wheels to their
        // first rows.
        if (wheel == stageWheel) {
            pendingPhraseIndex = newValue;
            grades = dataManager.getGradesByPhrase(phrases.get(pendingPhraseIndex).getPhraseID());
            Collections.sort(grades);
            gradeNames = dataManager.getGradeNames(grades);
            dataManager.setGradeWheel(gradeWheel, 0, gradeNames);
            dataManager.setSubjectWheel(subjectWheel, 0, grades.get(0).getGradeID());
        } else if (wheel == gradeWheel) {
            pendingGradeIndex = newValue;
            // A grade change refills the subject wheel with that grade's subjects, starting at row
            // 0.
            dataManager.setSubjectWheel(subjectWheel, 0, grades.get(pendingGradeIndex).getGradeID());
        } else if (wheel == subjectWheel) {
            pendingSubjectIndex = newValue;
        } else if (wheel == cityWheel) {
            pendingCityIndex = newValue;

            // A city change refills the area wheel with that city's areas, starting at row 0.
            dataManager.setAreaWheel(areaWheel, 0, cityRegions.get(newValue).getList());
        } else if (wheel == areaWheel) {
            pendingAreaIndex = newValue;
        }

    }


    /**
     * Body of the unsaved-changes prompt, inflated in initView. Its buttons are looked up in
     * initListener.
     */
    private View saveProfileView;
}
