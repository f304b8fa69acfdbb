/*
 * Lists the applicants and members of one class, whose name, ID and source page arrive in the
 * intent's "data" bundle. initView requests the list, and resultBack applies the replies: code
 * 2000 fills the list, 1047 and 1048 apply an accepted or refused application, and 2008 removes a
 * member. Row buttons record selectedPos and open a refuse or delete popup or accept at once, so
 * each popup confirmation and its reply act on that same row. Any applied change sets dataChanged,
 * and goBack then returns to ClassManagerActivity with an action that makes it reload its classes.
 */
package com.valteza.teacher.modules.me.activity;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valteza.teacher.R;
import com.valteza.teacher.base.BaseActivity;
import com.valteza.teacher.entity.ClassEntity;
import com.valteza.teacher.entity.StudentEntity;
import com.valteza.teacher.adapter3.StudentListAdapter;
import com.valteza.teacher.widget.refresh.SwipeRefreshScrollListener;
import com.valteza.teacher.exam.upload.ClassManagePresenter;

import java.util.ArrayList;
import java.util.List;

public class ClassManagerStudentActivity extends BaseActivity implements
        View.OnClickListener, SwipeRefreshLayout.OnRefreshListener, StudentListAdapter.OnStudentActionListener {
    private ClassManagePresenter controller;
    private SwipeRefreshLayout refreshLayout;

    private RelativeLayout backBtn;
    private RelativeLayout otherBtn;
    private TextView titleTv;

    /**
     * These fields come from the "data" bundle in initInstance and keep their defaults when no
     * bundle was sent.
     */
    private String className;
    private int classId;
    /**
     * Row index recorded by onStudentAction; the popup confirmations and the replies in resultBack
     * all index students with it.
     */
    private int selectedPos;
    private View emptyTipView;

    private String fromPage;

    private View anchorView;
    private StudentListAdapter studentAdapter;
    private ListView studentListView;

    private View deleteView;
    private TextView deleteOkTv;
    private TextView deleteCancelTv;
    private TextView deleteMessageTv;
    /**
     * Rebuilt on every delete request, whereas refusePopup is created once and reused.
     */
    private PopupWindow deletePopup;

    /**
     * Holds both applicants and members as plain objects; the accept and refuse paths check for
     * StudentEntity before casting.
     */
    private List<Object> students;

    //拒绝申请的提示框及子控件
    private View refuseView;
    private PopupWindow refusePopup;
    private TextView refuseTitleTv;
    private EditText refuseMsgEt;

    /**
     * Set when an accept, refuse or removal reply succeeds; goBack uses it to decide whether
     * ClassManagerActivity must reload.
     */
    private boolean dataChanged = false;

    private void dismissRefusePopup() {
        if (refusePopup != null && refusePopup.isShowing()) {
            refusePopup.dismiss();
        }
    }

    @Override
    protected int getLayoutId2() {
        return R.layout.me_seven_grade_first_math;
    }

    @Override
    protected void initInstance() {
        // classId is used by every request on this screen, and className becomes the page title
        // and is passed to the adapter.
        Bundle bundle = getIntent().getBundleExtra("data");
        if (bundle != null) {
            className = bundle.getString("className");
            classId = bundle.getInt("classId");
            fromPage = bundle.getString("FromPage");
        }
    }

    @Override
    protected void initView() {
        students = new ArrayList<>();
        controller = new ClassManagePresenter();
        deleteView = View.inflate(this, R.layout.me_delete_student, null);
        // The first load of the list; its reply is handled as code 2000 in resultBack.
        controller.requestApplicants(this, classId, this);
        studentAdapter = new StudentListAdapter(this, students, className, this);
        refuseView = View.inflate(this, R.layout.refuse_join_class_window, null);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.common_back_btn://返回按钮
                goBack();
                break;
            case R.id.refuse_ok://拒绝理由提交
                String reason = refuseMsgEt.getText().toString().trim();
                if (TextUtils.isEmpty(reason)) {
                    // A blank reason is replaced with a string resource, so the refusal request
                    // always carries some text.
                    reason = getResources().getString(R.string.please_input_name);
                }
                Object object = students.get(selectedPos);
                if (object instanceof StudentEntity) {
                    StudentEntity student = (StudentEntity) object;
                    // A status of 2 marks a refusal, while the accept button sends 1 with an empty
                    // reason.
                    controller.auditStudent(classId, reason, 2, student.getStudentID(), this, this);
                }
                dismissRefusePopup();
                break;
            case R.id.refuse_cancel://拒绝理由取消
                dismissRefusePopup();
                break;
            case R.id.me_delete_student_cancel:
                deletePopup.dismiss();
                break;
            case R.id.me_delete_student_ok:
                // Unlike the refuse path, the row is cast straight to StudentEntity with no type
                // check.
                StudentEntity student = (StudentEntity) students.get(selectedPos);
                controller.quitClass(this, student.getStudentID(), classId, this);
                deletePopup.dismiss();
                break;
        }
    }

    @Override
    protected void initState() {
        // The delete popup buttons and the refresh gesture are wired here, on views found in
        // initListener.
        deleteCancelTv.setOnClickListener(this);
        deleteOkTv.setOnClickListener(this);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        studentListView.setOnScrollListener(new SwipeRefreshScrollListener(refreshLayout));
    }


    @Override
    protected void initListener() {
        refreshLayout = (SwipeRefreshLayout) findView(R.id.student_manager_refresh);
        titleTv = (TextView) findView(R.id.common_title_tv);
        backBtn = (RelativeLayout) findView(R.id.common_back_btn);
        otherBtn = (RelativeLayout) findView(R.id.common_other_btn);
        studentListView = (ListView) findView(R.id.me_class_lv_2);
        anchorView = findView(R.id.me_student_pop);
        deleteMessageTv = (TextView) deleteView.findViewById(R.id.me_delete_student_message);
        deleteCancelTv = (TextView) deleteView.findViewById(R.id.me_delete_student_cancel);
        deleteOkTv = (TextView) deleteView.findViewById(R.id.me_delete_student_ok);
        refuseTitleTv = (TextView) refuseView.findViewById(R.id.refuse_title_tv);
        refuseMsgEt = (EditText) refuseView.findViewById(R.id.refuse_join_msg);
        emptyTipView = findView(R.id.not_data_tv);
    }

    @Override
    public void resultBack(final Object... data) {
        // Replies carry an int code in data[0] and a String body in data[1], and are handled on
        // the UI thread.
        final int code = (int) data[0];
        final String result = (String) data[1];
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                switch (code) {
                    //同意学生加入班级
                    case 1047:
                        // On success the presenter updates the entry at selectedPos in students
                        // for this class, and the adapter redraws.
                        if (controller.isResultOk(ClassManagerStudentActivity.this, result, code)) {
                            controller.addStudentToClass(students, selectedPos, classId);
                            dataChanged = true;
                            studentAdapter.refresh();
                        }
                        break;
                    //拒绝学生加入班级
                    case 1048:
                        if (controller.isResultOk(ClassManagerStudentActivity.this, result, code)) {
                            // On success the refused applicant at selectedPos is removed from the
                            // list.
                            controller.removeItem(students, selectedPos);
                            dataChanged = true;
                            studentAdapter.refresh();
                        }
                        break;
                    //请求已加入班级中的学生列表
                    case 2000:
                        // The whole list is replaced with the parsed applicants and members; the
                        // empty tip shows only when nothing was returned.
                        students.clear();
                        students.addAll(controller.parseApplicantsAndStudents(result, ClassManagerStudentActivity.this));
                        studentAdapter.refresh();
                        refreshLayout.setRefreshing(false);
                        if(students.size()>0){
                            emptyTipView.setVisibility(View.GONE);
                        }else{
                            emptyTipView.setVisibility(View.VISIBLE);
                        }
                        break;

                    //退出班级
                    case 2008:
                        // On success the member is removed here, and the class's stored student
                        // count goes down by one.
                        if (controller.checkQuitClassResult(result, ClassManagerStudentActivity.this)) {
                            students.remove(selectedPos);
                            // The count is changed in the teacher's shared class list, so
                            // ClassManagerActivity shows the new count without a reload.
                            decreaseStudentCount();
                            dataChanged = true;
                            studentAdapter.refresh();
                        }
                        break;
                }
            }
        });
        dismissProgress();
    }

    private void decreaseStudentCount(){
        List<ClassEntity> classEntities = app.getTeacherUser().getMyClass();
        for(ClassEntity classEntity: classEntities){
            if(classEntity.getClassID()==classId){
                // The stored count is a string that must parse as a decimal integer: "5" becomes
                // "4", while "0" would give -1 and is clamped to "0".
                Integer count = Integer.parseInt(classEntity.getStudentCount())-1;
                count = count<0? 0: count;
                classEntity.setStudentCount(count+"");
                break;
            }
        }
    }

    @Override
    protected void setView() {
        super.setView();
        titleTv.setText(className);
        backBtn.setVisibility(View.VISIBLE);
        // The header's extra button is disabled because this screen offers no add action.
        otherBtn.setEnabled(false);
    }

    @Override
    public void refresh() {
        // Attaching the adapter is the only refresh step; the data itself comes from the request
        // sent in initView.
        studentListView.setAdapter(studentAdapter);
    }

    @Override
    public void onStudentAction(int position, View view) {
        this.selectedPos = position;
        switch (view.getId()) {
            case R.id.refuse_btn://拒绝
                StudentEntity student = (StudentEntity) students.get(position);
                refuseTitleTv.setText("拒绝" + student.getUserName() + "的请求");
                refuseMsgEt.setText("");
                // The refuse popup is built once and reused; only its title and cleared reason
                // field change per row.
                if (refusePopup == null) {
                    refusePopup = controller.createPopup(this, refuseView, anchorView.getWidth());
                    refusePopup.setAnimationStyle(R.style.AppPopupWindowAnimation);
                }
                refusePopup.showAsDropDown(anchorView);
                break;
            case R.id.accept_btn://同意
                Object object = students.get(position);
                if (object instanceof StudentEntity) {
                    StudentEntity student1 = (StudentEntity) object;
                    // Accepting sends status 1 with an empty reason, and no popup is shown first.
                    controller.auditStudent(classId, "", 1, student1.getStudentID(), this, this);
                }
                break;
            case R.id.me_class_delete_student:
                String string = getResources().getString(R.string.alert_delete_sure);
                StudentEntity student2 = (StudentEntity) students.get(position);
                // The confirmation text is the resource string followed by the student's user name
                // and a question mark.
                deleteMessageTv.setText(string + " " + student2.getUserName() + "?");
                deletePopup = controller.createPopup(this, deleteView, anchorView.getWidth());
                deletePopup.setAnimationStyle(R.style.AppPopupWindowAnimation);
                deletePopup.showAsDropDown(anchorView);
                break;
        }
    }

    private void goBack() {
        // Reload is requested only when this screen was opened from ClassManagerActivity and
        // something changed; otherwise it simply finishes.
        boolean isFromClassManager = fromPage.equals("ClassManagerActivity");
        if (isFromClassManager && dataChanged) {
            //返回更新数据
            openActivityWithAction(ClassManagerActivity.class, "com.valteza.teacher.CHANGE_CLASS_DATA");
        } else {
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back runs goBack before the default key handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goBack();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRefresh() {
        // A pull to refresh sends the same request as the first load, and its reply replaces the
        // whole list.
        controller.requestApplicants(this, classId, this);

    }
}
