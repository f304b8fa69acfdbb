/*
 * Drives a teacher registration screen: it loads study phases and their subjects from a local DAO,
 * lets the user pick a phase and subject on two linked wheels, takes a name in a popup and a
 * school from another screen, and checks the form before sending an apply request. The constructor
 * must run in order: initModels sets activity and dataManager, which initViews and loadData then
 * use. Network replies come back through the public on...Result and on...Success callbacks, which
 * store messageID, the city list, or open the result screen. The verification-code countdown runs
 * on a main-thread Handler and starts only after a code request has set messageID.
 */
package com.valteza.teacher.modules.account.presenter;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.valteza.teacher.R;
import com.valteza.teacher.base.ActivityHelper;
import com.valteza.teacher.config.AppConfig;
import com.valteza.teacher.dao.TeachingDataDao;
import com.valteza.teacher.entity.PhraseEntity;
import com.valteza.teacher.entity.SchoolCityEntity;
import com.valteza.teacher.entity.SchoolCityListEntity;
import com.valteza.teacher.entity.SchoolNameEntity;
import com.valteza.teacher.entity.SubjectEntity;
import com.valteza.teacher.entity.TeacherUserEntity;
import com.valteza.teacher.message.WeeklyBriefingActivity;
import com.valteza.teacher.modules.account.activity.ApplyResultAcitivty;
import com.valteza.teacher.modules.account.activity.UserRegistActivity;
import com.valteza.teacher.request.TeacherApi;
import com.valteza.teacher.account.view.UserRegistView;
import com.valteza.teacher.util.DialogUtils;
import com.valteza.teacher.utils.WheelView.OnWheelChangedListener;
import com.valteza.teacher.utils.WheelView.Wheel3DView;
import com.valteza.teacher.utils.WheelView.WheelView;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Also the wheel listener for both pickers, so onWheelChanged must tell me_city from me_area by
 * reference.
 */
public class UserRegistPresenter extends ActivityHelper implements OnWheelChangedListener {

    private UserRegistView view;
    private TeacherApi api;
    private UserRegistActivity activity;
    private TeacherUserEntity teacherUser;
    /**
     * Toggled by the clause icon; registration is refused while it is false.
     */
    private boolean isCheck = false;
    /**
     * -1 means no verification code has been sent yet; onSendCodeResult overwrites it and
     * startCountTimer checks it.
     */
    private long messageID = -1;
    private List<PhraseEntity> phrases;//学段列表
    private TeachingDataDao dataManager;
    private TextView tvTitle;
    /**
     * 学科dialog
     */
    private PopupWindow areaEditWindow;
    private PopupWindow editNameWindow;

    private View areaEditView;
    private View editNameView;
    private EditText editText;

    private Wheel3DView me_city;
    private Wheel3DView me_area;
    /**
     * Committed phase and subject positions, used to fill the wheels each time the picker opens
     * and by refresh.
     */
    private int city_index = 0;
    private int area_index = 0;

    /**
     * Positions the wheels are on now; they become the committed pair only when the picker's OK
     * button is pressed, and are reset to it on cancel.
     */
    private int temp_city_index = 0;
    private int temp_area_index = 0;
    // 学科：学段id->该学段下的学科集合
    private Map<Integer, List<SubjectEntity>> provinceDatasMap;
    //选中的城市
    private SchoolCityEntity schoolCity;
    /**
     * Filled by onSchoolCityListResult; null after parsing makes the screen close.
     */
    private List<SchoolCityListEntity> phraseEntityList;

    public UserRegistPresenter(UserRegistView view) {
        this.view = view;
        initModels();
        initViews();
        loadData();
    }

    /**
     * Builds the apply body from the form strings plus state gathered elsewhere: the city from
     * onSchoolSelected, the phase and subject ids from refresh, the school id and the messageID
     * from the code reply. The reply comes back to onApplySuccess. Any exception while building or
     * sending is only logged.
     */
    private void register(String teacherName, String mobile, String verifyCode, String pwd) {

        try {
            if (!checkNetwork(activity))
                return;
            activity.showProgress();
            JSONObject obj = new JSONObject();

            obj.put("cityID", schoolCity.getValue());
            obj.put("messageID", messageID);
            obj.put("mobile", mobile);
            obj.put("password", pwd);
            obj.put("phraseID", teacherUser.getPhraseID());
            obj.put("schoolID", teacherUser.getSchoolID());
            obj.put("subjectID", teacherUser.getSubjectID());
            obj.put("teacherName", teacherName);
            obj.put("verifyCode", verifyCode);
            // 1080 is the request code handed to the API along with the body.
            api.applyTeacher(obj, activity, 1080);
        } catch (Exception e) {
            logError(getClass(), "error_2", e);
        }
    }

    /**
     * 提交表单
     */
    private void submitForm() {
        //获取用户真实姓名
        String teacherName = view.getAgreementText().getText().toString().trim();
        //学校
        String school = view.getHintText().getText().toString().trim();
        //科目
        String subject = view.getSendCodeText().getText().toString().trim();
        //手机号码
        String mobile = view.getCodeEdit().getText().toString().trim();
        //验证码
        String verifyCode = view.getPasswordEdit().getText().toString().trim();
        //密码
        String pwd = view.getPhoneEdit().getText().toString().trim();

        // Teacher details are checked before account fields, so only the first failing field shows
        // a toast.
        if (!validateTeacherInfo(teacherName, school, subject))
            return;

        if (!validateAccount(mobile, pwd, verifyCode))
            return;

        register(teacherName, mobile, verifyCode, pwd);
    }


    /**
     * 账号验证
     */
    private boolean validateAccount(String mobile, String pwd, String verifyCode) {
        //手机号码验证
        if (!mobile.matches(AppConfig.PHONE_REGEX)) {
            activity.showToast(activity.getString(R.string.please_enter_right_phone));
            return false;
        }
        // Null skips the code check, which lets requestVerifyCode validate just the mobile. An
        // empty string and a string that fails CODE_REGEX get different messages.
        if (verifyCode != null) {
            if ("".equals(verifyCode)) {
                activity.showToast(activity.getString(R.string.verify_code_cannot_null));
                return false;
            } else if (!verifyCode.matches(AppConfig.CODE_REGEX)) {
                activity.showToast(activity.getString(R.string.verify_code_inset_error));
                return false;
            }
        }

        //密码
        if (pwd != null && "".equals(pwd)) {
            activity.showToast(activity.getString(R.string.user_or_pwd_cannot_null));
            return false;
        }
        return true;
    }

    /**
     * 验证老师的相关信息
     *
     * @param teacherName
     * @param school
     * @param subject
     * @return
     */
    private boolean validateTeacherInfo(String teacherName, String school, String subject) {
        // Each check stops at the first empty value, so at most one toast appears per submit.
        if (TextUtils.isEmpty(teacherName)) {
            activity.showToast("请输入您的真实姓名");
            return false;
        }
        if (TextUtils.isEmpty(school)) {
            activity.showToast("请选择您任教的学校");
            return false;
        }
        if (TextUtils.isEmpty(subject)) {
            activity.showToast("请选择您任教的科目");
            return false;
        }

        return true;
    }


    /**
     * 显示退出dialog
     */
    private void showExitDialog() {
        // The callback only acts on confirm, which calls onTerminate on the activity's app object.
        showConfirmDialog(new DialogUtils.ConfirmCallback() {
            @Override
            public void onConfirm(Bundle data) {
                // Only the confirm button does anything. Cancel and close just close the
                // dialog.
                activity.app.onTerminate();
            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onClose() {

            }
        });
    }


    /**
     * 移除popwindow
     */
    private void dismissWindow() {
        // Either popup may never have been created, so both are null-checked before dismissing.
        if (editNameWindow != null && editNameWindow.isShowing()) {
            editNameWindow.dismiss();
        }
        if (areaEditWindow != null && areaEditWindow.isShowing()) {
            areaEditWindow.dismiss();
        }
    }

    /**
     * 加载阶段和科目列表
     */
    private void loadData() {
        // Builds provinceDatasMap as phase id to that phase's subject list, keeping phase order,
        // so a wheel position can be turned into subjects through getSubjects.
        phrases = dataManager.getAllPhrases();
        provinceDatasMap = new LinkedHashMap<>();
        if (phrases != null && phrases.size() > 0) {
            // 通过学段id查找其学科
            for (PhraseEntity mPhrases : phrases) {
                int phraseId = mPhrases.getPhraseID();
                List<SubjectEntity> subjects = dataManager.getSubjectsByPhrase(phraseId);
                provinceDatasMap.put(phraseId, subjects);
            }
        }
        // With no phases, or no map entries, the screen cannot offer a subject choice, so it
        // closes.
        if (phrases == null || phrases.size() == 0 || provinceDatasMap.size() == 0) {
            activity.finish();
            activity.showToast("数据有误");
        }
    }

    private void initModels() {
        api = new TeacherApi();
        activity = view.getContext();
        dataManager = new TeachingDataDao();
        // Holds the phase, subject, school and name picked across the screen until register reads
        // them.
        teacherUser = new TeacherUserEntity("");
    }

    /**
     * 初始化视图
     */
    private void initViews() {

        //选择学段和科目
        areaEditView = View.inflate(activity, R.layout.selected_area_window, null);

        //编辑姓名
        editNameView = View.inflate(activity, R.layout.edit_me_information_name, null);
        // Both popup views are inflated once here and reused; the popups that wrap them are
        // created lazily in onClick.
        editText = (EditText) editNameView.findViewById(R.id.me_edit_information);


        tvTitle = (TextView) areaEditView.findViewById(R.id.title_tv);
        me_city = (Wheel3DView) areaEditView.findViewById(R.id.me_city);
        me_area = (Wheel3DView) areaEditView.findViewById(R.id.me_area);
        setUpListener();
        setUpData();
    }

    /**
     * 刷新科目名称
     */
    private void refresh() {
        // Builds the subject label as phase name, a dash, then subject name, e.g. phase "P" at
        // city_index and subject "S" at area_index give "P-S". If either lookup throws, a toast
        // names the missing part and neither the label nor the ids change.
        StringBuilder sb = new StringBuilder();
        try {
            sb.append(phrases.get(city_index).getPhraseName()).append("-");
        } catch (Exception e) {
            view.getContext().showToast("请选择学段！");
            return;
        }
        try {
            sb.append(getSubjects(city_index).get(area_index).getSubjectName());
        } catch (Exception e) {
            view.getContext().showToast("请选择科目！");
            return;
        }
        view.getSendCodeText().setText(sb.toString());
        // The ids are stored only after both lookups have succeeded.
        this.teacherUser.setPhraseID(phrases.get(city_index).getPhraseID());
        this.teacherUser.setSubjectID(getSubjects(city_index).get(area_index).getSubjectID());
    }

    /**
     * 初始化控件的数据
     */
    private void setUpData() {
        tvTitle.setText("选择任教科目");

    }

    /**
     * 初始化监听器
     */
    private void setUpListener() {
        me_city.setOnWheelChangedListener(this);
        me_area.setOnWheelChangedListener(this);
    }

    /**
     * @param wheel3DView
     * @param phraseEntities
     * @param subjectEntities
     * @param index
     */
    private void updateWheel(final Wheel3DView wheel3DView, final List<PhraseEntity> phraseEntities,
                             final List<SubjectEntity> subjectEntities, int index) {

        // The phase list wins when both lists are given. With both null, values stays null and is
        // passed on as is. Visible items are set to the list size, so every entry is shown at
        // once.
        CharSequence[] values = null;
        if (phraseEntities != null) {
            values = new CharSequence[phraseEntities.size()];
            for (int i = 0; i < phraseEntities.size(); i++) {
                values[i] = phraseEntities.get(i).toString();
            }
            wheel3DView.setVisibleItems(phraseEntities.size());
        } else if (subjectEntities != null) {
            values = new CharSequence[subjectEntities.size()];
            for (int i = 0; i < subjectEntities.size(); i++) {
                values[i] = subjectEntities.get(i).toString();
            }
            wheel3DView.setVisibleItems(subjectEntities.size());
        }

        wheel3DView.setEntries(values);
        // Sets the selection after the entries, so index must fall inside the new entries.
        wheel3DView.setCurrentIndex(index);
    }


    /**
     * 处理点击
     *
     * @param view
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.go_to_login://返回
                // 153 is the result code returned to the caller before closing.
                this.view.getContext().setResult(153);
                this.view.getContext().finish();
                break;
            case R.id.rl_sub_btn://选择任教科目
                if (areaEditWindow == null) {
                    // The popup is built on first use, sized to the registration layout's width,
                    // and reused afterwards.
                    areaEditWindow = createCustomPopup(activity, areaEditView,
                            this.view.getRegistLayout().getWidth());
                }
                // Reloads both wheels from the committed indices, so an earlier cancel leaves the
                // picker where the last OK left it.
                updateWheel(me_city, phrases, null, city_index);
                updateWheel(me_area, null, getSubjects(city_index), area_index);
                areaEditWindow.showAtLocation(this.view.getRegistLayout(),
                        Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                break;
            case R.id.get_code_btn:
                //发送验证码
                requestVerifyCode(this.view.getCodeEdit().getText().toString().trim(), 1);
                break;
            case R.id.regist_btn:
                if (isCheck == true) {
                    // Submit runs only after the clause toggle has been turned on.
                    submitForm();
                } else {
                    (activity).showToast(activity.getString(R.string.please_consent_clause));
                }
                break;

            case R.id.clear_phone_btn:
                this.view.getCodeEdit().setText("");
                break;
            case R.id.clear_pwd_btn:
                this.view.getPhoneEdit().setText("");
                break;
            case R.id.clear_code_btn:
                this.view.getPasswordEdit().setText("");
                break;
            case R.id.me_name_edit_cancel:
                dismissWindow();
                break;
            case R.id.me_name_edit_ok:
                // Copies the popup text into teacherUser and shows it in the agreement text view,
                // which submitForm later reads as the teacher name.
                dismissWindow();
                //保存姓名
                teacherUser.setUserName(editText.getText().toString().trim());
                this.view.getAgreementText().setText(teacherUser.getUserName());
                break;
            case R.id.area_edit_cancel:
                // Restores the temporary indices so the next wheel moves start from the committed
                // selection.
                temp_city_index = city_index;
                temp_area_index = area_index;
                dismissWindow();
                break;
            case R.id.area_edit_ok:
                dismissWindow();
                // Commits the wheel positions, then refresh writes the label and ids.
                city_index = temp_city_index;
                area_index = temp_area_index;
                refresh();
                break;
            //修改姓名的popupwindow
            case R.id.rl_name_btn:
                if (editNameWindow == null) {
                    editNameWindow = createCustomPopup(activity, editNameView,
                            this.view.getRegistLayout().getWidth());
                    editNameWindow.setAnimationStyle(R.style.AppPopupWindowAnimation);
                    //解决遮挡EditText的问题
                    editNameWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                }
                //设置显示的数据
                editText.setText(teacherUser.getUserName());
                //selection 移到最后位置上面
                editText.setSelection(teacherUser.getUserName().length());
                //显示昵称
                editNameWindow.showAtLocation(this.view.getRegistLayout(),
                        Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                break;
            /**
             * 点击学校
             */
            case R.id.rl_school_btn:
                Bundle schoolBundle = new Bundle();
                // Tells the school screen which page opened it; the choice comes back through
                // onSchoolSelected.
                schoolBundle.putString("FromPage", "UserRegistActivity");//来自于用户注册的
                activity.openActivityWithBundle(SchoolSelectActivity.class, schoolBundle);
                break;
            case R.id.ll_clause_ico:
                // Flips the agreement flag and swaps the icon to match its new state.
                isCheck = !isCheck;
                if (this.isCheck) {
                    this.view.getAvatarView().setImageResource(R.drawable.login_selected_ico);
                } else {
                    this.view.getAvatarView().setImageResource(R.drawable.login_kuang_ico);
                }
                break;
            case R.id.clause_tv:
                Bundle bundle = new Bundle();
                bundle.putString("Url", "https://www.service.example/agreement/");
                bundle.putString("Title", "用户协议");
                activity.openActivityWithBundle(WeeklyBriefingActivity.class, bundle);
                break;
            case R.id.clause_tv2:
                Bundle bundle2 = new Bundle();
                bundle2.putString("Url", "https://assets.service.example/html/privacy_protocol.html");
                bundle2.putString("Title", "用户隐私保护协议");
                activity.openActivityWithBundle(WeeklyBriefingActivity.class, bundle2);
                break;

        }
    }

    /**
     * 处理后退事件
     *
     * @param keyCode
     * @param event
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Every key press shows the exit dialog and returns false.
        showExitDialog();
        return false;
    }

    public void showConfirmDialog(DialogUtils.ConfirmCallback posListener) {

        String title = view.getContext().getString(R.string.hint);
        // CRLF pairs around the message pad it with blank lines in the dialog body.
        String content = "\r\n" + view.getContext().getString(R.string.exit_apply) + "\r\n";
        String negativeBtn = view.getContext().getString(R.string.cancel);
        String positionBtn = view.getContext().getString(R.string.alert_ok);
        // Empty string for the third button label, with the boolean passed as true.
        DialogUtils.showCommonAlert(view.getContext(), title,
                content, positionBtn, negativeBtn, "", true, posListener);
    }

    /**
     * //发送验证码
     *
     * @param mobile
     */
    public void requestVerifyCode(String mobile, int position) {
        // Validates only the mobile, since the code and password are passed as null. The reply
        // goes to onSendCodeResult under request code 1066.
        try {
            if (!checkNetwork(activity))
                return;
            if (!validateAccount(mobile, null, null))
                return;
            activity.showProgress();
            JSONObject obj = new JSONObject();
            obj.put("actionType", position);
            obj.put("mobile", mobile);
            obj.put("userType", "teacher");
            api.sendVerifyCode(obj, activity, 1066);
        } catch (Exception e) {
            logError(getClass(), "error_1", e);
        }
    }

    /**
     * 加载学校城市列表
     */
    public void loadSchoolCities() {
        try {
            if (!checkNetwork(activity))
                return;
            // The reply is handled by onSchoolCityListResult under request code 2012.
            api.getSchoolCityList(activity, 2012);
        } catch (Exception e) {
            logError(getClass(), "error_1", e);
        }
    }

    /**
     * 返回数据
     */
    public List<SubjectEntity> getSubjects(int city_index) {
        // Maps a wheel position to a phase id, then to that phase's subject list. A position
        // outside phrases throws, which refresh catches.
        return provinceDatasMap.get(phrases.get(city_index).getPhraseID());
    }


    /**
     * 申请返回
     *
     * @param response
     * @param what
     */
    public void onApplySuccess(String response, int what) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            // On success it opens the result screen with the school id and closes this one, so the
            // user cannot go back to the filled form.
            if (checkActivityResponse(jsonObject, activity, what)) {
                activity.showToast("申请成功");
                Bundle bundle = new Bundle();
                bundle.putInt("SchoolId", teacherUser.getSchoolID());
                activity.openActivityWithBundle(ApplyResultAcitivty.class, bundle);
                activity.finish();
            }
        } catch (Exception e) {
            logError(getClass(), "error_4", e);
        }
    }

    /**
     * 发送验证码返回
     *
     * @param response
     * @param what
     */
    public void onSendCodeResult(String response, int what) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            if (checkActivityResponse(jsonObject, activity, what)) {
                // optLong gives 0 when the key is absent, so messageID still leaves -1 and
                // startCountTimer will run.
                messageID = jsonObject.optLong("messageID");
            }
        } catch (Exception e) {
            logError(getClass(), "error_3", e);
        }
    }

    public void onSchoolCityListResult(String response, int i) {
        try {
            JSONObject object = new JSONObject(response);
            if (checkActivityResponse(object, activity, i)) {
                // A missing array makes toString throw, and that exception is only logged.
                JSONArray schoolCityArrays = object.optJSONArray("schoolCityList");
                phraseEntityList = JSON.parseArray(schoolCityArrays.toString(), SchoolCityListEntity.class);
                if (phraseEntityList == null) {
                    activity.showToast("数据有误");
                    activity.finish();
                }

            }
        } catch (Exception e) {
            logError(getClass(), "error_8", e);
        }
    }

    public void onSchoolSelected(Intent intent) {
        String action = intent.getAction();
        // Only the school-selected broadcast action is handled; other intents are ignored.
        if (action != null && action.equals("com.valteza.teacher.SELECTED_SCHOOL_SUCCESS")) {
            Bundle bundle = intent.getBundleExtra("data");
            // Both the school and the city must be present in the bundle, as they are used without
            // null checks.
            SchoolNameEntity school = (SchoolNameEntity) bundle.getSerializable("selectedSchool");
            schoolCity = (SchoolCityEntity) bundle.getSerializable("selectedCity");
            bundle.getIntArray("Indexs");
            teacherUser.setSchoolID(school.getSchoolID());
            // The label is the city's picker text followed directly by the school name.
            view.getHintText().setText(schoolCity.getPickerViewText() + school.getSchoolName());
        }
    }

    @Override
    public void onWheelChanged(WheelView wheel3DView, int oldValue, int newvalue) {
        // Moving the phase wheel reloads the subject wheel with that phase's subjects and puts it
        // at its first entry.
        if (wheel3DView == me_city) {
            temp_city_index = newvalue;
            updateWheel(me_area, null, getSubjects(newvalue), 0);
        } else if (wheel3DView == me_area) {
            // Subject moves only change the temporary index until OK commits it.
            temp_area_index = newvalue;
        }
    }


    /**
     * 验证码倒计时秒数
     */
    private int recLen = 60;
    private Handler handler = new Handler();
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // The next tick is queued before the check, so the else branch has to remove it to
            // stop. Trace: ticks show 60, 59 … 1 about one second apart, then at 0 the button is
            // re-enabled, the tick is cancelled and recLen becomes 60 again.
            handler.postDelayed(this, 1000);
            if (recLen > 0) {
                // The title text acts as the code button here and stays disabled while the count
                // is above zero.
                view.getTitleText().setEnabled(false);
                view.getTitleText().setText("获取验证码" + "(" + recLen + ")");
                recLen--;
            } else {
                view.getTitleText().setEnabled(true);
                handler.removeCallbacks(this);
                view.getTitleText().setText(activity.getString(R.string.get_verifi_code));
                recLen = 60;
            }
        }
    };

    /**
     * 开始运行
     */
    public void startCountTimer() {
        // Runs only once a code reply has replaced the -1 sentinel in messageID.
        if (messageID != -1) {
            handler.post(runnable);
            activity.showToast("验证码已发送,请查收.");
        }
    }
}
