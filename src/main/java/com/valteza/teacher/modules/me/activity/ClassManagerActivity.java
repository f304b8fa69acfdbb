/*
 * Shows the teacher's classes in a pull-to-refresh list and lets the teacher add, rename, dissolve
 * and share a class through drop-down popups placed under anchorView. Each action is sent through
 * ClassManagePresenter with this activity as the callback. Results come back through resultBack,
 * keyed by a numeric code, and update the list held by app.getTeacherUser().getMyClass() in place
 * before the adapter is notified. selectedPos is set when a row button is pressed and links each
 * popup confirmation, and its later server result, to the same class. A successful change sets
 * dataChanged, so leaving the screen goes through MainActivity with an action instead of a plain
 * finish.
 */
package com.valteza.teacher.modules.me.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valteza.teacher.MainActivity;
import com.valteza.teacher.R;
import com.valteza.teacher.base.BaseActivity;
import com.valteza.teacher.config.AppConfig;
import com.valteza.teacher.entity.ClassEntity;
import com.valteza.teacher.entity.GradeEntity;
import com.valteza.teacher.entity.PhraseEntity;
import com.valteza.teacher.entity.SchoolEntity;
import com.valteza.teacher.adapter3.ClassManagerAdapter;
import com.valteza.teacher.widget.refresh.SwipeRefreshScrollListener;
import com.valteza.teacher.exam.upload.ClassManagePresenter;
import com.valteza.teacher.util.DialogUtils;
import com.valteza.teacher.util.NetworkUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ClassManagerActivity extends BaseActivity implements
        View.OnClickListener, SwipeRefreshLayout.OnRefreshListener,
        ClassManagerAdapter.OnClassActionListener, AdapterView.OnItemClickListener {
    /**
     * Presenter that supplies the phrase, grade, subject and school lookups, builds the popups and
     * sends every server request; the replies return to resultBack.
     */
    private ClassManagePresenter controller;

    private SwipeRefreshLayout refreshLayout;
    private RelativeLayout backBtn;
    private RelativeLayout otherBtn;
    private TextView titleTv;
    private ImageView otherIco;

    private View anchorView;
    private ClassManagerAdapter classAdapter;
    private TextView emptyTipTv;
    private ListView classListView;

    /**
     * Set whenever an add, rename or dissolve reply is handled; goBack reads it to decide whether
     * MainActivity must be told that the class data changed.
     */
    private boolean dataChanged = false;

    //当前用户所在的学校
    private SchoolEntity schoolEntity;
    //要操作的班级的位置
    private int selectedPos = -1;

    //添加或更改班级名称时的提示框及子控件
    private PopupWindow appendPopup;
    /**
     * The OK button carries the popup mode, ADD_TYPE or RENAME_TYPE, as its tag: showInputPopup
     * writes it and onClick reads it back.
     */
    private TextView appendOkTv;
    private TextView appendCancelTv;
    private TextView windowTitleTv;
    private TextView classSubjectTv;
    private EditText classNameEt;
    private View appendView;

    //删除班级时的提示框及子控件
    private TextView deleteOkTv;
    private TextView deleteCancelTv;
    private EditText deletePwdEt;
    private View deleteView;

    /**
     * Index lookups below point into these lists; gradeList is sorted before it is indexed, so
     * gradeIndex refers to the sorted order.
     */
    private List<PhraseEntity> phraseList;
    private List<GradeEntity> gradeList;

    private int phraseIndex;
    private int gradeIndex;
    private int subjectIndex;

    /**
     * Guide popup opened by setView; while it is showing, onKeyDown returns false instead of
     * handling the key.
     */
    private PopupWindow activePopup;

    /**
     * Popup modes, stored on the OK button's tag to tell an add confirmation from a rename
     * confirmation.
     */
    private final static int ADD_TYPE = 1;
    private final static int RENAME_TYPE = 2;

    /**
     * A single bundle reused for every row click; onItemClick overwrites the same four keys each
     * time before opening the next screen.
     */
    private Bundle argsBundle;

    @Override
    protected int getLayoutId2() {
        return R.layout.me_class_manager;
    }


    @Override
    protected void initInstance() {
    }

    /**
     * With changes pending, this reopens MainActivity with an action naming the change instead of
     * finishing, so the class data can be reloaded there.
     */
    private void goBack() {
        if (dataChanged) {
            openActivityWithAction(MainActivity.class, "com.valteza.teacher.CHANGE_CLASS_DATA_CALLBACK");
        } else {
            finish();
        }
    }

    @Override
    protected void initView() {
        // Guarantees a non-null list before it is handed to the adapter; resultBack later clears,
        // adds to or removes from this same list.
        if (app.getTeacherUser().getMyClass() == null) {
            app.getTeacherUser().setMyClass(new ArrayList<ClassEntity>());
        }
        classAdapter = new ClassManagerAdapter(this, app.getTeacherUser().getMyClass(), this);
        argsBundle = new Bundle();
        // The popup layouts are inflated here because initListener looks up their child views, so
        // they must exist first.
        appendView = View.inflate(this, R.layout.me_append_class, null);
        deleteView = View.inflate(this, R.layout.me_delete_class, null);
        controller = new ClassManagePresenter();
        phraseList = controller.getPhrases();
        // An unknown phrase ID falls back to the first phrase, so phraseList.get(phraseIndex)
        // below always gets a valid index when the list is non-empty.
        phraseIndex = controller.findPhraseIndex(phraseList, app.getTeacherUser().getPhraseID());
        if (phraseIndex < 0) phraseIndex = 0;
        gradeList = controller.getGradesByPhrase(phraseList.get(phraseIndex).getPhraseID());
        Collections.sort(gradeList);
        gradeIndex = controller.findGradeIndex(gradeList, app.getTeacherUser().getGradeID());
        // The subject index is relative to the subjects of the grade at gradeIndex; showInputPopup
        // and the invite title look it up the same way.
        subjectIndex = controller.findSubjectIndex(app.getTeacherUser().getSubjectID(), gradeList.get(gradeIndex).getGradeID());

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.common_back_btn:
                goBack();
                break;
            case R.id.common_other_btn:
                // Adding is refused when the profile has no matching grade or subject, because the
                // popup's subject line reads both indexes.
                if (gradeIndex < 0 || subjectIndex < 0) {
                    showToast("请完善个人信息");
                    return;
                }
                showInputPopup(R.string.alert_content_title, ADD_TYPE);
                break;
            case R.id.me_append_ok:
                // Only an exactly empty name is rejected; unlike the password below, the name is
                // not trimmed, so a name of spaces is sent as typed.
                String newName = classNameEt.getText().toString();
                if("".equals(newName)){
                    showToast("班级名称不能为空");
                    return;
                }
                // The tag written by showInputPopup decides whether this confirmation adds a new
                // class by name or renames the class at selectedPos.
                int Type = (Integer) v.getTag();
                if (Type == ADD_TYPE) {
                    controller.queryClassByName(this, newName, this);
                } else if (Type == RENAME_TYPE) {
                    int classID = app.getTeacherUser().getMyClass().get(selectedPos).getClassID();
                    controller.renameClass(this, classID, newName, this);
                }
                // The popup closes as soon as the request is sent; the list changes only later,
                // when resultBack handles the reply.
                appendPopup.dismiss();
                break;
            case R.id.me_append_cancel:
                appendPopup.dismiss();
                break;
            case R.id.me_delete_ok:
                // The password is trimmed, so input made only of spaces counts as empty and is
                // rejected.
                String pwd = deletePwdEt.getText().toString().trim();
                if (TextUtils.isEmpty(pwd)) {
                    showToast("请输入登录密码");
                    return;
                }
                int classID = app.getTeacherUser().getMyClass().get(selectedPos).getClassID();
                controller.dissolveClass(this, classID, pwd, this);
                // onClassAction stores the delete popup in appendPopup as well, so this dismiss
                // closes the delete dialog that was just confirmed.
                appendPopup.dismiss();
                break;
            case R.id.me_delete_cancel:
                appendPopup.dismiss();
                break;
        }
    }

    @Override
    protected void initState() {
        // Every view wired here is looked up in initListener, so that method has to run before
        // this one.
        appendOkTv.setOnClickListener(this);
        appendCancelTv.setOnClickListener(this);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        deleteOkTv.setOnClickListener(this);
        classListView.setOnScrollListener(new SwipeRefreshScrollListener(refreshLayout));
        deleteCancelTv.setOnClickListener(this);
        classListView.setOnItemClickListener(this);
        otherBtn.setOnClickListener(this);
    }

    @Override
    protected void initListener() {
        // The page views come from the activity layout, while the popup child views come from
        // appendView and deleteView, which initView inflated.
        refreshLayout = (SwipeRefreshLayout) findView(R.id.class_manager_refresh);
        titleTv = (TextView) findView(R.id.common_title_tv);
        backBtn = (RelativeLayout) findView(R.id.common_back_btn);
        otherBtn = (RelativeLayout) findView(R.id.common_other_btn);
        otherIco = (ImageView) findView(R.id.common_other_ico);
        anchorView = findView(R.id.me_class_pop);
        classListView = (ListView) findView(R.id.me_class_lv_1);
        emptyTipTv = (TextView) findView(R.id.not_data_tv);

        classNameEt = (EditText) appendView.findViewById(R.id.me_append_et);
        appendOkTv = (TextView) appendView.findViewById(R.id.me_append_ok);
        appendCancelTv = (TextView) appendView.findViewById(R.id.me_append_cancel);
        classSubjectTv = (TextView) appendView.findViewById(R.id.me_show_class_and_subject);
        windowTitleTv = (TextView) appendView.findViewById(R.id.window_title);

        deleteOkTv = (TextView) deleteView.findViewById(R.id.me_delete_ok);
        deleteCancelTv = (TextView) deleteView.findViewById(R.id.me_delete_cancel);
        deletePwdEt = (EditText) deleteView.findViewById(R.id.login_pwd);
    }

    @Override
    public void resultBack(final Object... data) {
        // Replies arrive as an int code in data[0] and a String body in data[1].
        final int code = (int) data[0];
        final String result = (String) data[1];
        // Posting to the UI thread keeps the list and view updates on the UI thread, whichever
        // thread delivers the reply.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                switch (code) {
                    //获取班级列表
                    case 1012:
                        // A null parse result leaves the old list on screen; the refresh spinner
                        // and empty tip are updated only when a list was parsed.
                        List<ClassEntity> classList = controller.parseClassList(result, ClassManagerActivity.this);
                        if (app.getTeacherUser() != null && classList != null) {
                            // The same list object that was handed to the adapter in initView is
                            // cleared and refilled rather than replaced.
                            app.getTeacherUser().getMyClass().clear();
                            app.getTeacherUser().getMyClass().addAll(classList);
                            classAdapter.notifyDataSetChanged();
                            refreshLayout.setRefreshing(false);
                            refreshEmptyTip();
                        }
                        break;
                    case 1046:
                        // An empty parsed name means the rename did not succeed, and the list is
                        // left unchanged.
                        String newClassName = controller.parseRenamedClassName(result, ClassManagerActivity.this, code);
                        if (!TextUtils.isEmpty(newClassName)) {
                            // The class at selectedPos is renamed, which is the row whose rename
                            // button opened the popup.
                            app.getTeacherUser().getMyClass().get(selectedPos).setClassName(newClassName);
                            classAdapter.notifyDataSetChanged();
                            dataChanged = true;
                        }
                        break;
                    //添加班级
                    case 2001:
                        // A null parse result adds nothing, but the adapter is still notified and
                        // dataChanged is still set.
                        ClassEntity clazz = controller.parseClass(result, ClassManagerActivity.this);
                        if (app.getTeacherUser().getMyClass() == null) {
                            app.getTeacherUser().setMyClass(new ArrayList<ClassEntity>());
                        }
                        if (clazz != null) {
                            app.getTeacherUser().getMyClass().add(clazz);
                        }
                        classAdapter.notifyDataSetChanged();
                        dataChanged = true;
                        refreshEmptyTip();
                        break;
                    //解散班级
                    case 2002:
                        // The row at selectedPos is removed only when the presenter accepts the
                        // reply; dataChanged is set either way.
                        if (controller.checkJoinClassResult(result, ClassManagerActivity.this)) {
                            app.getTeacherUser().getMyClass().remove(selectedPos);
                        }
                        classAdapter.notifyDataSetChanged();
                        dataChanged = true;
                        refreshEmptyTip();
                        break;
                }
                // The progress indicator is dismissed after every reply, including codes that
                // match no case.
                dismissProgress();
            }
        });

    }

    @Override
    protected void setView() {
        super.setView();
        titleTv.setText(getResources().getString(R.string.class_manager));
        otherIco.setImageResource(R.drawable.append);
        otherBtn.setVisibility(View.VISIBLE);
        backBtn.setVisibility(View.VISIBLE);
        otherIco.setVisibility(View.VISIBLE);

        //提示页面的显示切换
        anchorView.post(new Runnable() {
            @Override
            public void run() {
                // Deferred with post so the popup is placed once anchorView has been laid out; the
                // guide is shown only while app.classManagerActivity is false.
                if (!app.classManagerActivity) {
                    activePopup = showPopupWindow(R.drawable.page_guide_5, "ClassManagerActivity",
                            anchorView, controller);
                }
            }
        });

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        String action = intent.getAction();
        if (!TextUtils.isEmpty(action)) {
            // This action is sent by ClassManagerStudentActivity.goBack after it changed class
            // data; reloading the class list brings the counts and members up to date.
            if (action.equals("com.valteza.teacher.CHANGE_CLASS_DATA")) {
                controller.fetchMyClasses(this, this);
            }
        }
    }

    //刷新班级列表页面
    @Override
    public void refresh() {
        // Looks up the teacher's school for the adapter's school name, attaches the adapter,
        // updates the empty tip and then requests the class list from the server.
        this.schoolEntity = controller.getSchool(app.getTeacherUser().getSchoolID());
        classAdapter.setSchoolName(schoolEntity.getSchoolName());
        classListView.setAdapter(classAdapter);
        refreshEmptyTip();
        controller.fetchMyClasses(this, this);
    }

    //显示班级名称和学科信息
    private void showInputPopup(int rid, final int Type) {
        // The mode tag set here is read back when OK is pressed.
        appendOkTv.setTag(Type);
        // Rename pre-fills the current name with the cursor at its end; add starts from an empty
        // field.
        if (RENAME_TYPE == Type) {
            String name = app.getTeacherUser().getMyClass().get(selectedPos).getClassName();
            classNameEt.setText(name);
            classNameEt.setSelection(name.length());
        } else {
            classNameEt.setText("");
        }
        windowTitleTv.setText(rid);
        // A new popup is built on each call, as wide as anchorView, and assigned to appendPopup so
        // the OK and cancel handlers can dismiss it.
        appendPopup = controller.createPopup(this, appendView, anchorView.getWidth());
        appendPopup.setAnimationStyle(R.style.AppPopupWindowAnimation);
        appendPopup.showAsDropDown(anchorView);
        // Shows the grade name followed by the subject name, or nothing when the profile has no
        // matching subject.
        if (subjectIndex >= 0) {
            classSubjectTv.setText(gradeList.get(gradeIndex).getGradeName() + " " +
                    controller.getGradeSubjects(gradeList.get(gradeIndex).getGradeID()).get(subjectIndex).getSubjectName());
        } else {
            classSubjectTv.setText("");
        }
    }

    private void refreshEmptyTip() {
        // The network check comes first, so with no connection the network message is shown even
        // when classes are listed; with a connection and 0 rows, the add-a-class prompt is shown.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            emptyTipTv.setVisibility(View.VISIBLE);
            emptyTipTv.setText("网络连接失败,请查检网络");
        } else if (classAdapter.getCount() <= 0) {
            emptyTipTv.setVisibility(View.VISIBLE);
            emptyTipTv.setText("暂无班级,马上添加一个吧!");
        } else {
            emptyTipTv.setVisibility(View.GONE);
        }
    }

    /**
     * 适配器中的按钮回调
     */
    @Override
    public void onClassAction(int position, View view) {
        // Remembered for every button; the delete and rename confirmations and their replies all
        // act on this row.
        selectedPos = position;
        switch (view.getId()) {
            //解散班级
            case R.id.ll_dissolve:
                deletePwdEt.setText("");
                // The delete popup reuses the appendPopup field, which is what the delete OK and
                // cancel handlers dismiss.
                appendPopup = controller.createPopup(this, deleteView, anchorView.getWidth());
                appendPopup.setAnimationStyle(R.style.AppPopupWindowAnimation);
                appendPopup.showAsDropDown(anchorView);
                break;
            //重命名班级
            case R.id.ll_rename:
                showInputPopup(R.string.rename_class_name, RENAME_TYPE);
                break;
            //分享(邀请组员)
            case R.id.ll_invitation:
                ClassEntity clazz = app.getTeacherUser().getMyClass().get(position);
                // String.replace swaps every "$" in the invite URL template for the class code.
                String shareUrl = AppConfig.getGroupInviteUrl().replace("$", clazz.getClassCode());
                // Built as school name, "-", grade name plus subject name with no separator
                // between them, "-", class name and a trailing space; the subject part is omitted
                // when subjectIndex is negative.
                String title = schoolEntity.getSchoolName()
                        + "-" + gradeList.get(gradeIndex).getGradeName()
                        + (subjectIndex < 0 ? "" : controller.getGradeSubjects(gradeList.get(gradeIndex).getGradeID()).get(subjectIndex).getSubjectName())
                        + "-" + clazz.getClassName() + " ";
                String text = "班级号:" + clazz.getClassCode();
                String imagePath = "http://assets.example/school/cover/logo.png";
                DialogUtils.showShareUnavailable(this, "欢迎加入我的班级", title + "\r\n" + text, shareUrl, imagePath,
                        null);
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The class name, ID, entity and source page are passed on; "FromPage" holds the same
        // string that ClassManagerStudentActivity.goBack compares against.
        argsBundle.putString("className", app.getTeacherUser().getMyClass().get(position).getClassName());
        argsBundle.putInt("classId", app.getTeacherUser().getMyClass().get(position).getClassID());
        argsBundle.putSerializable("classEntity", app.getTeacherUser().getMyClass().get(position));
        argsBundle.putString("FromPage", "ClassManagerActivity");
        openActivityWithBundle(StudentManagerActivity.class, argsBundle);
    }

    @Override
    public void onRefresh() {
        controller.fetchMyClasses(this, this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While the guide popup is showing, key presses are not handled here; otherwise Back first
        // runs goBack and then falls through to the default handling.
        if (activePopup != null && activePopup.isShowing()) {
            return false;
        }else   if (keyCode == KeyEvent.KEYCODE_BACK) {
            goBack();
        }
        return super.onKeyDown(keyCode, event);
    }
}
