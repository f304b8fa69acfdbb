/*
 * Runs the first step of teacher profile setup. At construction it loads study phases, each
 * phase's subjects and the province/city/district school tree from the local DAO. It then offers
 * popups for the name, the email and a two-wheel phase/subject picker. Confirmed edits are written
 * straight onto the app's shared teacher user object and copied into the view's labels. The wheels
 * write into temporary indices, which only the picker's OK button copies into the committed
 * indices. refreshView sets the flags that decide whether the school and subject rows open their
 * pickers, and checkAndNext validates the user before step two opens.
 */
package com.valteza.teacher.modules.account.presenter;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.valteza.teacher.R;
import com.valteza.teacher.base.ActivityHelper;
import com.valteza.teacher.config.AppConfig;
import com.valteza.teacher.dao.TeachingDataDao;
import com.valteza.teacher.entity.PhraseEntity;
import com.valteza.teacher.entity.SchoolCityListEntity;
import com.valteza.teacher.entity.SchoolEntity;
import com.valteza.teacher.entity.SubjectEntity;
import com.valteza.teacher.entity.TeacherUserEntity;
import com.valteza.teacher.modules.account.activity.ThreeLevelSelectorActivity;
import com.valteza.teacher.modules.account.activity.UserInitOneActivity;
import com.valteza.teacher.modules.account.activity.UserInitTwoActivity;
import com.valteza.teacher.account.view.UserInitOneView;
import com.valteza.teacher.utils.WheelView.OnWheelChangedListener;
import com.valteza.teacher.utils.WheelView.Wheel3DView;
import com.valteza.teacher.utils.WheelView.WheelView;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class UserInitOnePresenter extends ActivityHelper implements
        OnWheelChangedListener {
    /**
     * Gives access to the step's labels and layouts and to the activity via getContext.
     */
    private UserInitOneView view;
    private UserInitOneActivity activity;
    /**
     * Local data source for phases, subjects, schools and the city/school tree.
     */
    private TeachingDataDao model;
    /**
     * 教学学段列表
     */
    private List<PhraseEntity> phraseList;
    /**
     * 教学学段和科目集合
     */
    private Map<Integer, List<SubjectEntity>> subjectsByPhrase;
    /**
     * 省市区三级学校列表
     */
    private List<SchoolCityListEntity> cityList;
    /**
     * 选中的城市---三级列表
     */
    private SchoolCityListEntity selectedCity;
    /**
     * 自定义的修改用户昵称弹出窗
     */
    private PopupWindow nameWindow;
    /**
     * 自定义的修改用户邮箱弹出窗
     */
    private PopupWindow emailWindow;
    /**
     * 选择任教科目弹出窗
     */
    private PopupWindow areaWindow;
    /**
     * 姓名输入框布局
     */
    private View nameEditView;
    /**
     * 邮箱输入框布局
     */
    private View emailView;
    /**
     * 任教科目选择布局
     */
    private View areaView;
    /**
     * 姓名、邮箱输入框
     */
    private EditText nameEdit, emailEdit;
    /**
     * 信息缺失标记
     */
    private boolean hasNoName = false, hasNoSchool = false, hasNoSubject = false;
    /**
     * 学段、科目联动滚轮
     */
    private Wheel3DView cityWheel, areaWheel;
    /**
     * 选择学校时三级列表的位置索引
     */
    private int provinceIndex = -1, cityIndex = -1, areaIndex = -1;
    /**
     * 选择教学学段\科目
     */
    private int phraseIndex = 0, tempPhraseIndex = 0, subjectIndex = 0, tempSubjectIndex = 0;
    /**
     * 标题文本
     */
    private TextView areaTitle;

    /**
     * loadData runs before initViews, so getSubjects and setupWheel can index into phraseList and
     * subjectsByPhrase once clicks arrive. The activity is taken from the view, so the view must
     * already be able to return it.
     */
    public UserInitOnePresenter(UserInitOneView view){
        this.view = view;
        activity = view.getContext();
        model = new TeachingDataDao();
        loadData();
        initViews();
    }

    /**
     * Both wheels report here, and they are told apart by identity. Moving the phase wheel
     * rebuilds the subject wheel from that phase's subjects at position 0. Only the temporary
     * indices change; phraseIndex and subjectIndex stay as they were until area_edit_ok.
     */
    @Override
    public void onWheelChanged(WheelView wheelView, int oldIndex, int newIndex) {
        if (wheelView == cityWheel) {
            tempPhraseIndex = newIndex;
            setupWheel(areaWheel, null, getSubjects(newIndex), 0);
        } else if (wheelView == areaWheel) {
            tempSubjectIndex = newIndex;
        }
    }

    /**
     * 隐藏所有的弹出窗口
     */
    private void dismissPopups() {
        // Each popup is created lazily, so it may still be null when a cancel button arrives.
        if (nameWindow != null && nameWindow.isShowing()) {
            nameWindow.dismiss();
        }
        if (emailWindow != null && emailWindow.isShowing()) {
            emailWindow.dismiss();
        }
        if (areaWindow != null && areaWindow.isShowing()) {
            areaWindow.dismiss();
        }
    }

    /**
     * 根据ID获取学校名称
     *
     * @param schoolID 学校ID
     * @return 学校名称
     */
    private String schoolNameOf(int schoolID) {
        // A school ID unknown to the DAO blanks the label instead of throwing.
        SchoolEntity _school = model.getSchool(schoolID);
        return _school == null ? "" : _school.getSchoolName();
    }

    /**
     * 获取学段和科目中文
     *
     * @param phraseID  学段ID
     * @param subjectID 科目ID
     * @return 学段-科目
     */
    private String phraseSubjectText(int phraseID, int subjectID) {
        PhraseEntity _phrase = model.getPhrase(phraseID);
        SubjectEntity _subject = model.getSubject(subjectID);
        // If either lookup fails, no half label is shown. For example, a known phase with an
        // unknown subject ID gives an empty result rather than "Phase-null".
        if (_phrase == null || _subject == null) {
            return "";
        } else {
            return _phrase.getPhraseName() + "-" + _subject.getSubjectName();
        }
    }

    /**
     * 跳转到教师信息初始化第二步页面
     */
    private void goToInitTwo() {
        // The title is the step-two label, a dash, then the step-one label with every dash
        // removed. For example, "North School" and "Junior-Math" give "North School-JuniorMath".
        StringBuilder _title = new StringBuilder();
        _title.append(view.getStepTwoText().getText()).append("-")
                .append(view.getStepOneText().getText().toString().replace("-", ""));
        Bundle _bundle = new Bundle();
        _bundle.putString("Title", _title.toString());
        // The same literal is what the step-two presenter's complete button checks when it chooses
        // to submit the full account info.
        _bundle.putString("FromPage", "UserInitOneActivity");
        activity.openActivityWithBundle(UserInitTwoActivity.class, _bundle);
    }

    /**
     * 数据加载
     */
    private void loadData() {
        // Subjects are cached per phase ID in phase order, so getSubjects can turn a wheel
        // position into a subject list without further DAO calls.
        phraseList = model.getAllPhrases();
        subjectsByPhrase = new LinkedHashMap<>();
        if (phraseList != null && phraseList.size() > 0) {
            for (PhraseEntity _phrase : phraseList) {
                subjectsByPhrase.put(_phrase.getPhraseID(), model
                        .getSubjectsByPhrase(_phrase.getPhraseID()));
            }
        }
        cityList = model.getAllCitySchools();
        // Without phases, subjects or the school tree the pickers cannot work, so the activity is
        // closed with a toast. The constructor still goes on into initViews afterwards.
        if (phraseList == null || phraseList.size() == 0
                || subjectsByPhrase.size() == 0 || cityList == null) {
            activity.finish();
            activity.showToast("数据有误");
        }
    }

    /**
     * 初始化UI控件及相关的布局
     */
    private void initViews() {
        // The three popup contents are inflated once and reused. Their PopupWindows are created on
        // first open in onClick.
        nameEditView = View.inflate(activity, R.layout.edit_me_information_name, null);
        areaView = View.inflate(activity, R.layout.selected_area_window, null);
        emailView = View.inflate(activity, R.layout.change_email_layout, null);
        emailEdit = (EditText) emailView.findViewById(R.id.email_edit);
        nameEdit = (EditText) nameEditView.findViewById(R.id.me_edit_information);
        areaTitle = (TextView) areaView.findViewById(R.id.title_tv);
        cityWheel = (Wheel3DView) areaView.findViewById(R.id.me_city);
        areaWheel = (Wheel3DView) areaView.findViewById(R.id.me_area);
        areaTitle.setText("选择任教科目");
        cityWheel.setOnWheelChangedListener(this);
        areaWheel.setOnWheelChangedListener(this);

    }

    /**
     * 数据检查
     */
    private void checkAndNext() {
        // Checks follow the screen order and stop at the first gap, so only one toast appears. The
        // ID checks treat zero or a negative value as unset.
        TeacherUserEntity _user = activity.app.getTeacherUser();
        if (TextUtils.isEmpty(_user.getUserName())) {
            activity.showToast("请输入您的真实姓名");
            return;
        }
        if (_user.getSchoolID() <= 0) {
            activity.showToast("请选择您任教的学校");
            return;
        }
        if (_user.getPhraseID() <= 0 || _user.getSubjectID() <= 0) {
            activity.showToast("请选择您任教的科目");
            return;
        }
        if (TextUtils.isEmpty(_user.getEmail())) {
            activity.showToast("请输入您的常用邮箱");
            return;
        }
        goToInitTwo();
    }

    /**
     * 修改邮箱
     */
    private void saveEmail() {
        // An empty field just closes the popup and keeps the stored email. A non-empty value must
        // match AppConfig.EMAIL_REGEX; otherwise the popup stays open with a toast so the user can
        // fix it.
        String _email = emailEdit.getText().toString().trim();
        if (!TextUtils.isEmpty(_email)) {
            if (_email.matches(AppConfig.EMAIL_REGEX)) {
                dismissPopups();
                // The email is shown in the hint text, and rl_email_btn later reads it back from
                // there to prefill the editor.
                view.getHintText().setText(_email);
                activity.app.getTeacherUser().setEmail(_email);
            } else {
                activity.showToast("邮箱地址不合法");
            }
        } else {
            dismissPopups();
        }
    }

    /**
     * 保存科目名称
     */
    private void applySubjectSelection() {
        // Reads the committed indices, so it must run after area_edit_ok has copied the temporary
        // ones. It writes a label such as "Senior-Physics" and stores both IDs on the shared user.
        String phraseName = phraseList.get(phraseIndex).getPhraseName();
        String subjectName = getSubjects(phraseIndex).get(subjectIndex).getSubjectName();
        view.getStepOneText().setText(phraseName + "-" + subjectName);
        activity.app.getTeacherUser().setPhraseID(phraseList.get(phraseIndex).getPhraseID());
        activity.app.getTeacherUser().setSubjectID(getSubjects(phraseIndex).get(subjectIndex).getSubjectID());
    }

    /**
     * 设置滚轮样式
     *
     * @param wheel    滚轮对象
     * @param phrases  学段列表数据
     * @param subjects 科目列表数据
     * @param index    展示列表的当前选中项下标
     */
    private void setupWheel(Wheel3DView wheel, List<PhraseEntity> phrases,
                            List<SubjectEntity> subjects, int index) {
        // Phases win when both lists are passed. The visible item count equals the list length, so
        // every entry shows at once, and each label comes from the entity's toString.
        int _phraseSize = 0;
        CharSequence[] _items = null;
        if (phrases != null) {
            _phraseSize = phrases.size();
            _items = new CharSequence[_phraseSize];
            for (int i = 0; i < _phraseSize; i++) {
                _items[i] = phrases.get(i).toString();
            }
            wheel.setVisibleItems(_phraseSize);
        } else if (subjects != null) {
            _phraseSize = subjects.size();
            _items = new CharSequence[_phraseSize];
            for (int i = 0; i < _phraseSize; i++) {
                _items[i] = subjects.get(i).toString();
            }
            wheel.setVisibleItems(_phraseSize);
        }
        wheel.setEntries(_items);
        // index must fall inside the new entries; callers pass 0 or a committed index.
        wheel.setCurrentIndex(index);
    }

    /**
     * 点击的控件
     *
     * @param v v
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.common_other_btn:
                // Opens step two directly, without the checks in checkAndNext.
                goToInitTwo();
                break;
            case R.id.me_name_edit_cancel:
                dismissPopups();
                break;
            case R.id.me_name_edit_ok:
                dismissPopups();
                // The trimmed name is stored even when it is empty; checkAndNext stops on an empty
                // name later.
                activity.app.getTeacherUser().setUserName(nameEdit.getText().toString().trim());
                view.getNameText().setText(activity.app.getTeacherUser().getUserName());
                break;
            case R.id.email_edit_cancel:
                dismissPopups();
                break;
            case R.id.email_edit_ok:
                saveEmail();
                break;
            case R.id.area_edit_cancel:
                // Cancel resets the temporary indices to the committed ones, which discards any
                // wheel movement made while the picker was open.
                tempPhraseIndex = phraseIndex;
                tempSubjectIndex = subjectIndex;
                dismissPopups();
                break;
            case R.id.area_edit_ok:
                dismissPopups();
                // The indices are copied before applySubjectSelection reads them; the other order
                // would save the previous choice.
                phraseIndex = tempPhraseIndex;
                subjectIndex = tempSubjectIndex;
                applySubjectSelection();
                break;
            case R.id.rl_name_btn:
                // The popup is built on first use with the step-one layout's width and is kept for
                // later opens.
                if (nameWindow == null) {
                    nameWindow = createCustomPopup(activity, nameEditView, view.getStepOneLayout().getWidth());
                    nameWindow.setAnimationStyle(R.style.AppPopupWindowAnimation);
                }
                // Prefills the current name and puts the cursor at its end.
                if (activity.app.getTeacherUser().getUserName() != null) {
                    nameEdit.setText(activity.app.getTeacherUser().getUserName());
                    nameEdit.setSelection(activity.app.getTeacherUser().getUserName().length());
                }
                nameWindow.showAtLocation(view.getStepOneLayout(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                showKeyboard(nameEdit);
                break;
            case R.id.rl_school_btn:
                // Only opens while refreshView found no school. The last province/city/district
                // indices are passed so the selector can reopen at the previous choice; each is -1
                // before any selection. Count 3 asks for three levels.
                if (hasNoSchool) {
                    Bundle _bundle = new Bundle();
                    _bundle.putSerializable("SchoolList", (Serializable) cityList);
                    _bundle.putIntArray("Indexs", new int[]{provinceIndex, cityIndex, areaIndex});
                    _bundle.putString("FromPage", "UserInitOneActivity");
                    _bundle.putInt("Count", 3);
                    activity.openActivityWithBundle(ThreeLevelSelectorActivity.class, _bundle);
                }
                break;
            case R.id.rl_email_btn:
                if (emailWindow == null) {
                    emailWindow = createCustomPopup(activity, emailView, view.getStepOneLayout().getWidth());
                }
                // Prefilled from the hint text rather than from the user object.
                emailEdit.setText(view.getHintText().getText().toString().trim());
                emailEdit.setSelection(view.getHintText().getText().toString().trim().length());
                emailWindow.showAtLocation(view.getStepOneLayout(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                showKeyboard(emailEdit);
                break;
            case R.id.rl_sub_btn:
                // Only opens while refreshView found the phase or subject unset. Both wheels are
                // rebuilt from the committed indices each time the picker opens.
                if (hasNoSubject) {
                    if (areaWindow == null) {
                        areaWindow = createCustomPopup(activity, areaView, view.getStepOneLayout().getWidth());
                    }
                    setupWheel(cityWheel, phraseList, null, phraseIndex);
                    setupWheel(areaWheel, null, getSubjects(phraseIndex), subjectIndex);
                    areaWindow.showAtLocation(view.getStepOneLayout(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                }
                break;
            case R.id.next_btn:
                checkAndNext();
                break;
            default:
                break;
        }
    }

    /**
     * 学校选择回调
     *
     * @param intent intent
     */
    public void onSchoolSelected(Intent intent) {
        // Intents with any other action, or with none, are ignored. The bundle must hold School,
        // City and a three-element Indexs array. The indices are kept so the next selector opens
        // at this choice. The label is the city name directly followed by the school name.
        String action = intent.getAction();
        if (action != null && action.equals("com.valteza.teacher.SELECTED_SCHOOL_SUCCESS")) {
            Bundle _bundle = intent.getBundleExtra("data");
            SchoolEntity _school = (SchoolEntity) _bundle.getSerializable("School");
            selectedCity = (SchoolCityListEntity) _bundle.getSerializable("City");
            int[] _arrays = _bundle.getIntArray("Indexs");
            activity.app.getTeacherUser().setSchoolID(_school.getSchoolID());
            view.getStepTwoText().setText(selectedCity.getName() + _school.getSchoolName());
            provinceIndex = _arrays[0];
            cityIndex = _arrays[1];
            areaIndex = _arrays[2];
        }
    }

    public void onKeyDown(int keyCode, KeyEvent event) {
        // Whatever keyCode and event are passed, this only calls the application's onTerminate.
        activity.app.onTerminate();
    }

    /**
     * 刷新界面显示信息
     */
    public void refreshView() {
        // The flags set here gate rl_school_btn and rl_sub_btn in onClick, so this should run
        // before those clicks are handled. When a school is known, the label shows only its DAO
        // name, without the city prefix that onSchoolSelected adds.
        TeacherUserEntity _user = activity.app.getTeacherUser();
        if (_user != null) {
            hasNoName = TextUtils.isEmpty(_user.getUserName());
            if (!hasNoName) {
                view.getNameText().setText(_user.getUserName());
            }

            hasNoSchool = _user.getSchoolID() <= 0;
            if (hasNoSchool) {
                view.getSkipLayout().setVisibility(View.VISIBLE);
            } else {
                view.getStepTwoText().setText(schoolNameOf(_user.getSchoolID()));
                view.getSkipLayout().setVisibility(View.INVISIBLE);
            }
            hasNoSubject = _user.getPhraseID() <= 0 || _user.getSubjectID() <= 0;
            if (hasNoSubject) {
                view.getStepTwoLayout().setVisibility(View.VISIBLE);
            } else {
                view.getStepOneText().setText(phraseSubjectText(_user.getPhraseID(), _user.getSubjectID()));
                view.getStepTwoLayout().setVisibility(View.INVISIBLE);
            }
            if (!TextUtils.isEmpty(_user.getEmail())) {
                view.getHintText().setText(_user.getEmail());
            }
        }
    }

    /**
     * 根据教学学段对象获取下级科目列表
     *
     * @param phraseIndex 教学学段对象索引
     * @return 科目列表
     */
    public List<SubjectEntity> getSubjects(int phraseIndex) {
        // Maps a wheel position to the phase at that position and returns its cached subjects. A
        // position outside phraseList throws, and a phase whose subjects the DAO returned as null
        // gives null.
        return subjectsByPhrase.get(phraseList.get(phraseIndex).getPhraseID());
    }
}
