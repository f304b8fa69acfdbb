/*
 * Drives a teacher profile editing screen: a list of ten profile rows, each backed by a
 * ProfileDataEntity, opens a bottom popup whose choice is written into a local copy of the app's
 * teacher user. Only the changed field is sent to the server. The constructor runs initViews
 * before loadUserInfo, which copies the app user through a fastjson round trip so that edits stay
 * local. Wheel, radio and date callbacks only record a pending choice, and the popup's OK button
 * commits it; cancel discards it. Server replies reach resultBack with request code 1005 for saves
 * and 1006 for refreshes, then onSaveResult or onRefreshResult either publishes the local copy or
 * restores it from the app user.
 */
package com.valteza.teacher.exam.upload;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.valteza.teacher.MainActivity;
import com.valteza.teacher.R;
import com.valteza.teacher.base.ActivityHelper;
import com.valteza.teacher.config.AppConfig;
import com.valteza.teacher.dao.TeachingDataDao;
import com.valteza.teacher.entity.PhraseEntity;
import com.valteza.teacher.entity.ProfileDataEntity;
import com.valteza.teacher.entity.SchoolCityListEntity;
import com.valteza.teacher.entity.SchoolEntity;
import com.valteza.teacher.entity.SubjectEntity;
import com.valteza.teacher.entity.TeacherGradeEntity;
import com.valteza.teacher.entity.TeacherUserEntity;
import com.valteza.teacher.adapter3.ProfileInfoAdapter;
import com.valteza.teacher.views.UserInfoView;
import com.valteza.teacher.modules.account.activity.ChangePwdActivity;
import com.valteza.teacher.modules.me.activity.UserInfoActivity;
import com.valteza.teacher.request.TeacherApi;
import com.valteza.teacher.util.CommonUtils;
import com.valteza.teacher.util.DateFormats;
import com.valteza.teacher.util.DialogUtils;
import com.valteza.teacher.util.ScreenUtils;
import com.valteza.teacher.utils.WheelView.OnWheelChangedListener;
import com.valteza.teacher.utils.WheelView.Wheel3DView;
import com.valteza.teacher.utils.WheelView.WheelView;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Acts as the click listener for every profile row and as the listener for pull-to-refresh, list
 * clicks, wheels, the gender radio group and both date pickers, so each callback below is routed
 * to the right state by comparing the source widget.
 */
public class ProfileEditPresenter extends ActivityHelper implements
        ProfileDataEntity.ClickListener, PullToRefreshBase.OnRefreshListener2<ListView>,
        AdapterView.OnItemClickListener, OnWheelChangedListener, RadioGroup.OnCheckedChangeListener,
        DatePicker.OnDateChangedListener {

    private UserInfoView view;
    private UserInfoActivity activity;
    private TeachingDataDao dataModel;
    private TeacherApi api;

    /**
     * Holds the rows in a fixed order built by loadUserInfo; onItemClick and refreshProfileItem
     * index into it through selectedItemIndex, so the order must match the adapter rows.
     */
    private List<ProfileDataEntity> profileItems;
    private ProfileInfoAdapter adapter;

    private int headerHeight;
    private View headerView;
    private ImageView headerImage;
    private EditText emailEdit;

    /**
     * Popup contents are inflated once in initViews and reused each time a popup is opened; the
     * popup is recreated around them.
     */
    private View sexView, nameView, areaView, emailView, birthdayView,
            yearView, levelView;
    private PopupWindow popupWindow;
    private TextView popupTitle;
    private EditText n_e_i_tv;
    private RadioGroup sexGroup;
    private DatePicker birthdayPicker, yearPicker;
    private TextView yearTitle;

    /**
     * cityWheel and areaWheel sit in the area layout but are filled with phrases and subjects, and
     * levelWheel holds teacher grades.
     */
    private Wheel3DView cityWheel, areaWheel, levelWheel, knowledgeWheel;
    private List<PhraseEntity> phrases;
    /**
     * Maps a phrase id to its subject list, in the same order as phrases because a LinkedHashMap
     * keeps insertion order.
     */
    private Map<Integer, List<SubjectEntity>> subjectsByPhrase;
    private List<SchoolCityListEntity> cities;
    private SchoolCityListEntity selectedCity;
    private List<TeacherGradeEntity> teacherGrades;
    /**
     * Start at -1 so restoreSelection can tell that no city or area matched; the school and area
     * lookups are skipped while an earlier index is still negative.
     */
    private int cityIndex = -1, areaIndex = -1, schoolIndex = -1;
    private int phraseIndex = 0, subjectIndex=0;
    /**
     * The temp indices track what the open wheel currently shows; they are copied into
     * phraseIndex, subjectIndex or gradeIndex only on OK and are reset from them on cancel.
     */
    private int tempPhraseIndex=0,tempSubjectIndex = 0, tempGradeIndex;
    private int gradeIndex;
    /**
     * Pending gender: 1 for the man button and 2 for the women button, set as soon as the radio
     * group changes and compared with the user's value on OK.
     */
    private int sexId;

    private int pickerMode = 0;//0:生日，1:任教年份

    /**
     * Month fields are zero-based, matching DatePicker and java.util.Date, and are turned into
     * one-based text only in buildDateString.
     */
    private int birthYear, birthMonth, birthDay;
    private int yearOfTeachingYear, yearOfTeachingMonth, yearOfTeachingDay;

    /**
     * Index into profileItems of the row last clicked; refreshProfileItem and the failure path of
     * onSaveResult re-initialise only this row.
     */
    private int selectedItemIndex = 0;
    private TeacherUserEntity user;
    /**
     * Set after any successful save, after which exitPage goes to MainActivity instead of just
     * finishing.
     */
    private boolean fromRegister = false;

    public ProfileEditPresenter(UserInfoView view) {
        this.view = view;
        activity = view.getContext();
        dataModel = new TeachingDataDao();
        api = new TeacherApi();
        profileItems = new ArrayList<>();
        adapter = new ProfileInfoAdapter(activity, profileItems);
        // initViews must run first because loadUserInfo calls updateGenderIcon, which needs
        // headerImage.
        initViews();
        loadUserInfo();
    }

    private void dismissPopup() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    /**
     * Builds a yyyyMMdd string from a zero-based month; month > 8 means month + 1 already has two
     * digits. Example: year 1990, month 0, day 5 gives "1990" + "01" + "05" = "19900105".
     */
    private String buildDateString(int year, int month, int day) {
        String m = (month > 8) ? (month + 1) + "" : ("0" + (month + 1));
        String d = (day > 9) ? (day + "") : ("0" + day);
        return year + m + d;
    }

    /**
     * Treats an int with exactly eight digits as a stored date and parses it; any other length,
     * such as 0 for an unset birthday, falls back to 19900101. If parsing throws, the current time
     * is returned instead.
     */
    private Date toDate(int d) {
        try {
            String s = String.valueOf(d);
            if (s.length() == 8) {
                return DateFormats.dateFormat.parse(DateFormats.birthdayIntToString(d));
            } else {
                return DateFormats.dateFormat.parse(DateFormats.birthdayIntToString(19900101));
            }

        } catch (Exception e) {
            logError(getClass(), "error_1", e);
        }
        return new Date();
    }

    private void loadUserInfo() {//加载当前资料
        profileItems.clear();
        // Serialises and re-parses the app user so that edits to this copy do not reach the
        // app-wide user until a save succeeds.
        user = JSON.parseObject(JSON.toJSONString(activity.app.getTeacherUser()), TeacherUserEntity.class);
        profileItems.add(new ProfileDataEntity("name", user, dataModel, this));
        profileItems.add(new ProfileDataEntity("gender", user, dataModel, this));
        profileItems.add(new ProfileDataEntity("birthday", user, dataModel, this));
        profileItems.add(new ProfileDataEntity("year", user, dataModel, this));
        profileItems.add(new ProfileDataEntity("school", user, dataModel, this));
        profileItems.add(new ProfileDataEntity("subject", user, dataModel, this));
        profileItems.add(new ProfileDataEntity("level", user, dataModel, this));
        profileItems.add(new ProfileDataEntity("phone", user, dataModel, this));
        profileItems.add(new ProfileDataEntity("email", user, dataModel, this));
        profileItems.add(new ProfileDataEntity("change_pwd", user, dataModel, this));
        // Each row is constructed with this presenter as its click listener, so row clicks come
        // back to the click* methods below.
        updateGenderIcon();
        sexId = user.getSexID();
        // Loads the lookup data that the popups use: phrases, the subjects of each phrase, the
        // city and school tree and the teacher grades.
        phrases = dataModel.getAllPhrases();
        subjectsByPhrase = new LinkedHashMap<>();
        if (phrases != null && phrases.size() > 0) {
            for (PhraseEntity p : phrases) {
                subjectsByPhrase.put(p.getPhraseID(), dataModel.getSubjectsByPhrase(p.getPhraseID()));
            }
        }
        cities = dataModel.getAllCitySchools();
        teacherGrades = dataModel.getAllTeacherGrades();
        List<SchoolCityListEntity> schoolCityList = user.getCityregion();
        // Without phrases, subjects or cities, the subject and school popups would have nothing to
        // show, so the screen is closed with a toast and restoreSelection is not run.
        if (phrases == null || phrases.size() == 0 || subjectsByPhrase.size() == 0 || cities == null) {
            activity.finish();
            activity.showToast("数据有误");
        } else {
            restoreSelection(schoolCityList);
        }


    }

    /**
     * Turns the ids stored on user into positions in the local lookup lists so that the wheels
     * open on the current values; an id with no match leaves that index at its previous value.
     */
    private void restoreSelection(List<SchoolCityListEntity> schoolCityList) {

        // The region list is expected as [city, area], so at least two entries and a non-zero
        // school id are needed before the region and school lookup runs.
        if (schoolCityList != null && schoolCityList.size() >= 2
                && user.getSchoolID() != 0) {

            for (int i = 0; i < cities.size(); i++) {
                if (cities.get(i).getRegionID() == schoolCityList.get(0).getRegionID()) {
                    cityIndex = i;
                    break;
                }
            }

            // The cityIndex >= 0 check in the loop condition skips the area search when no city
            // matched.
            for (int i = 0; cityIndex >= 0 && i < cities.get(cityIndex).getList().size(); i++) {
                if (((SchoolCityListEntity) cities.get(cityIndex).getList().get(i)).getRegionID() == schoolCityList.get(1).getRegionID()) {
                    areaIndex = i;
                    break;
                }
            }

            // An empty list stands in when city or area was not found, so schoolIndex simply stays
            // unchanged.
            List<SchoolEntity> sList = (cityIndex < 0 || areaIndex < 0) ? new ArrayList<SchoolEntity>()
                    : ((SchoolCityListEntity) cities.get(cityIndex).getList().get(areaIndex)).getsList();
            for (int i = 0; i < sList.size(); i++) {
                if (user.getSchoolID() == sList.get(i).getSchoolID()) {
                    schoolIndex = i;
                    break;
                }
            }
        }

        for (int i = 0; i < phrases.size(); i++) {
            if (user.getPhraseID() == phrases.get(i).getPhraseID()) {
                phraseIndex = i;
                tempPhraseIndex = i;
                break;
            }
        }

        // Subjects are looked up under the phrase just resolved, so subjectIndex always refers to
        // a position within that phrase's list.
        List<SubjectEntity> subjectEntities = subjectsByPhrase.get(phrases.get(phraseIndex).getPhraseID());
        for (int j = 0; j < subjectEntities.size(); j++) {
            if (user.getSubjectID() == subjectEntities.get(j).getSubjectID()) {
                subjectIndex = j;
                tempSubjectIndex = j;
                break;
            }
        }

        // gradeIndex stays 0 when the user's grade does not match; the OK handler for grades
        // treats a grade of 0 as unsaved.
        if(teacherGrades!=null && teacherGrades.size()>0){

            for (int i = 0; i < teacherGrades.size(); i++) {
                if (teacherGrades.get(i).getTeacherGradeID() == user.getTeacherGrade()) {
                    gradeIndex = i;
                    tempGradeIndex = i;
                    break;
                }
            }
        }
    }

    private void initViews() {
        headerView = View.inflate(activity, R.layout.user_info_header_view, null);
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT; the height is then replaced with a fixed
        // pixel value.
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(-1, -2);
        // The header takes 16.5% of the screen height, truncated; for example 1920 * 0.165 = 316.8
        // gives 316 px.
        headerHeight = (int) (ScreenUtils.getScreenHeight(activity) * 0.165);
        params.height = headerHeight;
        headerView.setLayoutParams(params);
        headerImage = (ImageView) headerView.findViewById(R.id.header_ico);

        nameView = View.inflate(activity, R.layout.edit_me_information_name, null);
        sexView = View.inflate(activity, R.layout.edit_me_information_sex, null);
        birthdayView = View.inflate(activity, R.layout.edit_me_information_birthday, null);
        // The birthday layout is inflated a second time so that the teaching-year popup has its
        // own DatePicker; onDateChanged tells the two apart by identity.
        yearView = View.inflate(activity, R.layout.edit_me_information_birthday, null);
        areaView = View.inflate(activity, R.layout.selected_area_window, null);
        levelView = View.inflate(activity, R.layout.chart_knowledge_pop, null);
        emailView = View.inflate(activity, R.layout.change_email_layout, null);

        emailEdit = (EditText) emailView.findViewById(R.id.email_edit);
        n_e_i_tv = (EditText) nameView.findViewById(R.id.me_edit_information);

        popupTitle = (TextView) areaView.findViewById(R.id.title_tv);
        cityWheel = (Wheel3DView) areaView.findViewById(R.id.me_city);
        areaWheel = (Wheel3DView) areaView.findViewById(R.id.me_area);

        sexGroup = (RadioGroup) sexView
                .findViewById(R.id.me_information_rgp);

        birthdayPicker = (DatePicker) birthdayView.findViewById(R.id.me_edit_birthday);
        yearPicker = (DatePicker) yearView.findViewById(R.id.me_edit_birthday);
        yearTitle = (TextView) yearView.findViewById(R.id.b_title_tv);

        levelWheel = (Wheel3DView) levelView.findViewById(R.id.chart_class_selected);
        knowledgeWheel = (Wheel3DView) levelView.findViewById(R.id.chart_knowledge_selected);
        // Only the grade wheel of this layout is used, so the second wheel is hidden.
        knowledgeWheel.setVisibility(View.GONE);

        // The area layout is reused for phrase and subject selection, so its title is set once
        // here.
        popupTitle.setText("选择任教科目");

        cityWheel.setOnWheelChangedListener(this);
        areaWheel.setOnWheelChangedListener(this);
        levelWheel.setOnWheelChangedListener(this);
        sexGroup.setOnCheckedChangeListener(this);

    }

    /**
     * Re-reads the clicked row's display data from the local user and redraws the list; it must be
     * called after the user field is changed.
     */
    private void refreshProfileItem() {
        profileItems.get(selectedItemIndex).initData(
                user,
                dataModel);
        adapter.notifyDataSetChanged();
    }

    private void updateGenderIcon() {
        headerImage.setImageResource(user.getSexID() == 1 ? R.drawable.me_man_small_ico : R.drawable.me_woman_small_ico);
    }

    /**
     * Fills a wheel with the grades' toString text and selects index; the visible item count
     * equals the entry count.
     */
    private void setupGradeWheel(Wheel3DView wheelView, List<TeacherGradeEntity> listEntities, int index) {
        wheelView.setVisibleItems(listEntities.size());
        CharSequence[] strings = new CharSequence[listEntities.size()];
        for (int i = 0; i < listEntities.size(); i++) {
            strings[i] = listEntities.get(i).toString();
        }
        wheelView.setEntries(strings);
        wheelView.setCurrentIndex(index);
    }

    /**
     * Fills a wheel from phrases when that list is given and from subjects otherwise, so callers
     * pass null for the list they do not want; if both are null the entries become null.
     */
    private void setupPhraseWheel(Wheel3DView wheelView, List<PhraseEntity> phraseEntities, List<SubjectEntity> subjectEntities, int index) {
        CharSequence[] strings = null;
        if (phraseEntities != null) {
            wheelView.setVisibleItems(phraseEntities.size());
            strings = new CharSequence[phraseEntities.size()];
            for (int i = 0; i < phraseEntities.size(); i++) {
                strings[i] = phraseEntities.get(i).toString();
            }
        } else if (subjectEntities != null) {
            strings = new CharSequence[subjectEntities.size()];
            for (int i = 0; i < subjectEntities.size(); i++) {
                strings[i] = subjectEntities.get(i).toString();
            }
            wheelView.setVisibleItems(subjectEntities.size());
        }
        wheelView.setEntries(strings);
        wheelView.setCurrentIndex(index);
    }

    /**
     * Handles every OK, cancel and close button of the popups. Each OK first closes the popup,
     * then stops early when the value is unchanged, so no request is sent. Otherwise it writes the
     * value into user, redraws the row and sends only the changed keys through saveProfile2.
     */
    public void onPopupButtonClick(View view) {
        switch (view.getId()) {
            case R.id.common_back_btn:
                exitPage();
                break;
            case R.id.close_pop_window://关闭弹出层
                dismissPopup();
                break;
            case R.id.me_name_edit_cancel://取消修改用户名
                dismissPopup();
                break;
            case R.id.me_name_edit_ok://完成修改用户名
                String userName = n_e_i_tv.getText().toString().trim();
                // An empty name keeps the popup open and shows a toast instead of saving.
                if (userName.length() > 0) {
                    dismissPopup();
                    if (userName.equals(user.getUserName())) {
                        break;
                    }
                    user.setUserName(userName);
                    refreshProfileItem();
                    Map<String, Object> valueMap = new LinkedHashMap<>();
                    valueMap.put("userName", userName);
                    saveProfile2(valueMap);
                } else {//用户姓名为空
                    activity.showToast("请输入您的姓名");
                }
                break;
            case R.id.me_sex_edit_cancel://取消修改性别
                // onCheckedChanged has already overwritten sexId, so cancel restores it from the
                // user to keep the next comparison correct.
                sexId = user.getSexID();
                dismissPopup();
                break;
            case R.id.me_sex_edit_ok://完成修改性别
                dismissPopup();
                if (sexId == user.getSexID()) {
                    break;
                }
                user.setSexID(sexId);
                updateGenderIcon();
                refreshProfileItem();
                Map<String, Object> sexMap = new LinkedHashMap<>();
                sexMap.put("sexID", sexId);
                saveProfile2(sexMap);
                break;
            case R.id.area_edit_cancel://取消修改任教科目
                dismissPopup();
                tempPhraseIndex = phraseIndex;
                tempSubjectIndex = subjectIndex;
                break;
            case R.id.area_edit_ok://完成修改任教科目
                dismissPopup();
                if (phraseIndex == tempPhraseIndex && subjectIndex == tempSubjectIndex) {
                    break;
                }
                phraseIndex = tempPhraseIndex;
                subjectIndex = tempSubjectIndex;
                user.setPhraseID(phrases.get(tempPhraseIndex).getPhraseID());
                // The subject id is read from the subject list of the newly committed phrase, so
                // the saved phrase and subject pair always come from the same list.
                user.setSubjectID(subjectsByPhrase.get(phrases.get(phraseIndex).getPhraseID()).get(subjectIndex).getSubjectID());

                refreshProfileItem();
                Map<String, Object> cityMap = new LinkedHashMap<>();
                cityMap.put("phraseID", user.getPhraseID());
                cityMap.put("subjectID", user.getSubjectID());
                saveProfile2(cityMap);

                break;
            case R.id.email_edit_cancel://取消修改邮箱
                dismissPopup();
                break;
            case R.id.email_edit_ok://完成修改邮箱
                String email = emailEdit.getText().toString().trim();
                // An empty or unchanged email only closes the popup; a malformed email keeps it
                // open with a toast so that the user can correct it.
                if (TextUtils.isEmpty(email) || email.equals(user.getEmail())) {
                    dismissPopup();
                    break;
                }
                if (!email.matches(AppConfig.EMAIL_REGEX)) {
                    activity.showToast("邮箱地址不合法");
                    break;
                }
                dismissPopup();
                user.setEmail(email);
                refreshProfileItem();
                Map<String, Object> emailMap = new LinkedHashMap<>();
                emailMap.put("email", user.getEmail());
                saveProfile2(emailMap);

                break;
            case R.id.me_birthday_edit_cancel:
                dismissPopup();
                break;
            case R.id.me_birthday_edit_ok:
                dismissPopup();
                if (pickerMode == 0) {//生日
                    String dateString = buildDateString(birthYear, birthMonth, birthDay);
                    // Compared as text against the stored int; for an unset birthday of 0, toDate
                    // opened the picker on 19900101, so confirming without a change still saves
                    // "19900101".
                    if (dateString.equals(String.valueOf(user.getBirthday()))) {
                        break;
                    }
                    user.setBirthday(Integer.parseInt(dateString));
                    refreshProfileItem();
                    Map<String, Object> birthdayMap = new LinkedHashMap<>();
                    birthdayMap.put("birthday", Integer.parseInt(dateString));
                    saveProfile2(birthdayMap);
                } else if (pickerMode == 1) {//任教年份
                    String dateString = buildDateString(yearOfTeachingYear, yearOfTeachingMonth, yearOfTeachingDay);
                    if (dateString.equals(String.valueOf(user.getYearOfTeaching()))) {
                        break;
                    }
                    user.setYearOfTeaching(Integer.parseInt(dateString));

                    refreshProfileItem();
                    Map<String, Object> yearMap = new LinkedHashMap<>();
                    yearMap.put("yearOfTeaching", Integer.parseInt(dateString));
                    saveProfile2(yearMap);
                    break;

                }
                break;
            case R.id.chart_cancel_btn:
                dismissPopup();
                tempGradeIndex = gradeIndex;
                break;
            case R.id.chart_ok_btn:
                dismissPopup();
                // Skipping when the index is unchanged applies only when a grade is already
                // stored; with grade 0, gradeIndex defaults to 0, so confirming the first entry
                // would otherwise look unchanged and never be saved.
                if (tempGradeIndex == gradeIndex && user.getTeacherGrade() != 0) {
                    break;
                }
                gradeIndex = tempGradeIndex;
                user.setTeacherGrade(teacherGrades.get(gradeIndex).getTeacherGradeID());
                refreshProfileItem();
                Map<String, Object> gradeMap = new LinkedHashMap<>();
                gradeMap.put("teacherGrade", user.getTeacherGrade());
                saveProfile2(gradeMap);
                break;
        }
    }

    /**
     * Applies a school chosen on another screen; the bundle carries the school, its city and an
     * [city, area, school] index array. The user's region list is rebuilt from the local cities
     * tree with those indices, and only schoolID is sent.
     */
    public void onSchoolSelected(Intent intent) {

        String action = intent.getAction();
        if (action != null) {
            if (action.equals("com.valteza.teacher.SELECTED_SCHOOL_SUCCESS")) {
                Bundle bundle = intent.getBundleExtra("data");
                SchoolEntity school = (SchoolEntity) bundle.getSerializable("School");
                selectedCity = (SchoolCityListEntity) bundle.getSerializable("City");
                int[] indexs = bundle.getIntArray("Indexs");
                cityIndex = indexs[0];
                areaIndex = indexs[1];
                schoolIndex = indexs[2];
                if (user.getSchoolID() != school.getSchoolID()) {
                    user.setSchoolID(school.getSchoolID());
                    SchoolCityListEntity city = cities.get(cityIndex);
                    SchoolCityListEntity area = (SchoolCityListEntity) city.getList().get(areaIndex);
                    user.getCityregion().clear();
                    user.getCityregion().add(city);
                    user.getCityregion().add(area);
                    refreshProfileItem();
                    Map<String, Object> schoolMap = new LinkedHashMap<>();
                    schoolMap.put("schoolID", school.getSchoolID());
                    saveProfile2(schoolMap);
                }
            }
        }

    }

    /**
     * Requests the profile with code 1006; without a network the pull-to-refresh spinner is
     * stopped after 500 ms, because no reply will arrive to stop it.
     */
    public void requestProfileRefresh() {
        try {
            if (checkNetwork(activity)) {
                JSONObject requestObj = new JSONObject();
                api.getProfile(requestObj, activity, 1006);
            } else {
                handler.postDelayed(refreshCompleteTask, 500);
            }
        } catch (Exception e) {
            logError(getClass(), "error_4", e);
        }
    }


    /**
     * Takes a position in phrases, not a phrase id, and returns that phrase's subjects from
     * subjectsByPhrase.
     */
    public List<SubjectEntity> getSubjectsOfPhrase(int phrasePosition) {
        return subjectsByPhrase.get(phrases.get(phrasePosition).getPhraseID());
    }

    /**
     * Stamps the last-updated label, starts the refresh and schedules the stop task after 3500 ms
     * so that the spinner ends even if no reply comes.
     */
    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        String label = DateFormats.chineseMonthDayTimeFormat
                .format(new Date());
        refreshView.getLoadingLayoutProxy().setLastUpdatedLabel("上次刷新:"
                + label);
        requestProfileRefresh();
        handler.postDelayed(refreshCompleteTask, 3500);
    }

    /**
     * bindListView allows pulling only from the start, so this stays empty.
     */
    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

    }

    /**
     * Opens the name popup prefilled with the row text and the caret at min(length, 5); for
     * example, a 9-character name puts the caret at 5.
     */
    @Override
    public void clickNameView(ProfileDataEntity entity) {
        if (entity != null) {
            dismissPopup();
            popupWindow = createCustomPopup(activity, nameView, view
                    .getContentView().getWidth());
            // Resize mode lets the bottom popup move above the soft keyboard that showKeyboard
            // opens.
            popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            n_e_i_tv.setText(entity.getContent());
            int selectionIndex = entity.getContent().length() > 5 ? 5 : entity
                    .getContent().length();
            n_e_i_tv.setSelection(selectionIndex);
            popupWindow.showAtLocation(view.getContentView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0,
                    0);
            showKeyboard(n_e_i_tv);
        }
    }

    @Override
    public void clickEmailView(ProfileDataEntity entity) {
        if (entity != null) {
            dismissPopup();
            popupWindow = createCustomPopup(activity, emailView, view
                    .getContentView().getWidth());
            popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            emailEdit.setText(entity.getContent());
            emailEdit.setSelection(entity.getContent().length());
            popupWindow.showAtLocation(view.getContentView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0,
                    0);
            showKeyboard(emailEdit);
        }
    }

    @Override
    public void clickPhoneView(ProfileDataEntity entity) {

    }

    @Override
    public void clickChangePwdView(ProfileDataEntity entity) {
        activity.openActivity(ChangePwdActivity.class);
    }

    /**
     * Seeds the birthday picker from the stored int and sets pickerMode so that the shared OK
     * button knows which fields to save; the deprecated Date getters return year - 1900 and a
     * zero-based month, so 1900 is added back and the month passes straight to DatePicker.
     */
    @Override
    public void clickBirthdayView(ProfileDataEntity entity) {
        if (entity != null) {
            dismissPopup();
            pickerMode = 0;
            popupWindow = createCustomPopup(activity, birthdayView, view
                    .getContentView().getWidth());

            Date date = toDate(user.getBirthday());
            birthYear = date.getYear() + 1900;
            birthMonth = date.getMonth();
            birthDay = date.getDate();
            // If the user confirms without touching the picker, the fields still hold these seeded
            // values, so OK compares them with the stored value.
            birthdayPicker.init(birthYear, birthMonth, birthDay, this);

            popupWindow.showAtLocation(view.getContentView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0,
                    0);
        }
    }

    /**
     * Same as the birthday popup but with the second picker and the yearOfTeaching fields,
     * selected through pickerMode 1.
     */
    @Override
    public void clickYearView(ProfileDataEntity entity) {
        if (entity != null) {
            dismissPopup();
            pickerMode = 1;
            popupWindow = createCustomPopup(activity, yearView, view
                    .getContentView().getWidth());

            Date date = toDate(user.getYearOfTeaching());
            yearOfTeachingYear = date.getYear() + 1900;
            yearOfTeachingMonth = date.getMonth();
            yearOfTeachingDay = date.getDate();

            yearTitle.setText("任教年份");
            yearPicker.init(yearOfTeachingYear, yearOfTeachingMonth, yearOfTeachingDay, this);
            popupWindow.showAtLocation(view.getContentView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0,
                    0);

        }
    }

    /**
     * Changing school is not done here: a dialog shows a message with AppConfig.SUPPORT_PHONE
     * formatted in, and confirming calls the service phone.
     */
    @Override
    public void clickSchoolView(ProfileDataEntity entity) {
        if (entity != null) {
            String title = activity.getString(R.string.hint);
            String msg = String.format("\r\n" + activity.getString(R.string.change_shcool_alert) + "\r\n", AppConfig.SUPPORT_PHONE);
            String cancelStr = activity.getString(R.string.cancel);
            String ok = activity.getString(R.string.alert_ok);
            Bundle args = new Bundle();
            DialogUtils.showRemindAlert(activity, view.getContentView(), title, msg,
                    ok, cancelStr, args, new DialogUtils.ConfirmCallback() {
                        @Override
                        public void onConfirm(Bundle bundle) {
                            CommonUtils.callServicePhone(activity);
                        }

                        @Override
                        public void onCancel() {

                        }

                        @Override
                        public void onClose() {

                        }
                    });
        }
    }

    /**
     * Checking the radio button fires onCheckedChanged, which sets sexId to the user's current
     * value before the popup appears.
     */
    @Override
    public void clickGenderView(ProfileDataEntity entity) {
        if (entity != null) {
            dismissPopup();
            popupWindow = createCustomPopup(activity, sexView, view
                    .getContentView().getWidth());

            sexGroup.check(user.getSexID() == 1 ? R.id.me_information_man : R.id.me_information_women);

            popupWindow.showAtLocation(view.getContentView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        }
    }

    /**
     * Unlike the other popup openers, this one does not check the entity for null.
     */
    @Override
    public void clickLevelView(ProfileDataEntity entity) {
        dismissPopup();
        popupWindow = createCustomPopup(activity, levelView, view.getContentView().getWidth());
        setupGradeWheel(levelWheel, teacherGrades, gradeIndex);

        popupWindow.showAtLocation(view.getContentView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    /**
     * The first wheel lists phrases at the committed phraseIndex and the second lists that
     * phrase's subjects at subjectIndex; scrolling the first refills the second through
     * onWheelChanged.
     */
    @Override
    public void clickSubjectView(ProfileDataEntity entity) {
        if (entity != null) {
            dismissPopup();
            popupWindow = createCustomPopup(activity, areaView, view
                    .getContentView().getWidth());

            setupPhraseWheel(cityWheel, phrases,null,phraseIndex);
            setupPhraseWheel(areaWheel, null,getSubjectsOfPhrase(phraseIndex),subjectIndex);

            popupWindow.showAtLocation(view.getContentView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0,
                    0);
        }
    }

    /**
     * Copies the changed keys into a JSON request in map order and sends it with code 1005;
     * without a network nothing is sent and no progress is shown.
     */
    public void saveProfile2(Map<String, Object> valueMap) {
        try {
            if (checkNetwork(activity)) {
                activity.showProgress();
                JSONObject requestObj = new JSONObject();
                for (String key : valueMap.keySet()) {
                    requestObj.put(key, valueMap.get(key));
                }
                api.updateProfile(requestObj, activity, 1005);
            }
        } catch (Exception e) {
            logError(getClass(), "error_2", e);
        }
    }


    /**
     * Once a save has succeeded, fromRegister is true and back opens MainActivity with the
     * registration-success action; otherwise the activity just finishes.
     */
    public void exitPage() {
        if (fromRegister) {
            activity.openActivityWithAction(MainActivity.class, "com.valteza.teacher.USER_REGIST_SUCCESS");
        } else {
            activity.finish();
        }
    }

    /**
     * Must be called by the view to attach the list; the header is added before the adapter is
     * set, which older ListView versions require.
     */
    public void bindListView() {
        view.getListView().getRefreshableView().addHeaderView(headerView);
        view.getListView().setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        view.getListView().setAdapter(adapter);
        view.getListView().setOnItemClickListener(this);
        view.getListView().setOnRefreshListener(this);
    }

    /**
     * On success the profile is stored through saveProfile and a fresh copy of the local user
     * becomes the app user, so later local edits do not alias it. On failure the local user is
     * re-read from the app user, the wheel indices are restored and the clicked row shows the old
     * value again.
     */
    public void onSaveResult(String result, int type) {
        try {
            JSONObject jsonObject = new JSONObject(result);
            if (checkActivityResponse(jsonObject, activity, type)) {
                saveProfile(user.queryProFile());
                TeacherUserEntity newUser = JSON.parseObject(JSON.toJSONString(user), TeacherUserEntity.class);
                activity.app.setTeacherUser(newUser);
                fromRegister = true;
                activity.showToast("修改成功");
            } else {
                user = JSON.parseObject(JSON.toJSONString(activity.app.getTeacherUser()), TeacherUserEntity.class);
                restoreSelection(user.getCityregion());
                profileItems.get(selectedItemIndex).initData(
                        activity.app.getTeacherUser(),
                        dataModel);
                adapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            logError(getClass(), "error_3", e);
        }

    }

    /**
     * Stops the spinner after 500 ms whatever the outcome; on success the reply is stored and
     * every row is rebuilt from the refreshed app user through loadUserInfo.
     */
    public void onRefreshResult(String result, int type) {
        try {
            handler.postDelayed(refreshCompleteTask, 500);
            JSONObject jsonObject = new JSONObject(result);
            if (checkActivityResponse(jsonObject, activity, type)) {
                saveProfileFromJson(jsonObject);
                loadUserInfo();
                adapter.notifyDataSetChanged();
            }

        } catch (Exception e) {
            logError(getClass(), "error_5", e);
        }
    }

    /**
     * Posts refreshCompleteTask; the 500 ms and 3500 ms posts can both be pending, so the task
     * checks isRefreshing before completing.
     */
    private Handler handler = new Handler();
    //刷新超时后结束下拉刷新状态
    private Runnable refreshCompleteTask = new Runnable() {
        @Override
        public void run() {
            if (view.getListView() != null
                    && view.getListView().isRefreshing()) {
                view.getListView().onRefreshComplete();
            }
        }
    };

    /**
     * Reads the checked id from the group, which matches checkedId; any other id leaves sexId
     * unchanged.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (group.getCheckedRadioButtonId()) {
            case R.id.me_information_man:
                sexId = 1;
                break;
            case R.id.me_information_women:
                sexId = 2;
                break;
        }
    }

    /**
     * Only records pending indices; a phrase change also refills the subject wheel with that
     * phrase's subjects at position 0.
     */
    @Override
    public void onWheelChanged(WheelView wheel, int oldValue, int newValue) {
        if (wheel == cityWheel) {//阶段
            tempPhraseIndex = newValue;
            setupPhraseWheel(areaWheel,null,getSubjectsOfPhrase(newValue),0);
        } else if (wheel == areaWheel) {//科目
            tempSubjectIndex = newValue;
        }else if(wheel == levelWheel){//年级
            tempGradeIndex = newValue;
        }
    }

    /**
     * Identifies the source picker by reference because both pickers come from the same layout and
     * share view ids.
     */
    @Override
    public void onDateChanged(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {
        if (birthdayPicker == view) {
            birthYear = year;
            birthMonth = monthOfYear;
            birthDay = dayOfMonth;
        } else if (view == yearPicker) {
            yearOfTeachingYear = year;
            yearOfTeachingMonth = monthOfYear;
            yearOfTeachingDay = dayOfMonth;
        }
    }

    /**
     * Positions 0 and 1 are taken by rows ahead of the profile items, so position 2 maps to index
     * 0; for example, position 4 gives index 2, the birthday row.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        if (position > 1) {
            selectedItemIndex = position - 2;
            // itemClick on the row leads back to one of the click* methods of this presenter.
            profileItems.get(selectedItemIndex).itemClick();
        }
    }

    /**
     * Receives [request code, response text] from the API, which may arrive off the UI thread, and
     * dispatches to the matching handler on the UI thread.
     */
    public void resultBack(Object[] obj) {
        final int type = (int) obj[0];
        final String result = (String) obj[1];
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                switch (type) {
                    case 1006://用户信息刷新
                        onRefreshResult(result, type);
                        break;
                    case 1005://保存个人信息
                        onSaveResult(result, type);
                        break;
                }

            }
        });
        // The progress indicator is dismissed here without waiting for the posted runnable to run.
        activity.dismissProgress();
    }
}
