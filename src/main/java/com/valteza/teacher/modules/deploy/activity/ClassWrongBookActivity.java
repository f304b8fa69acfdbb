/*
 * Shows a class's wrong-answer book: its students split into three groups, each in its own list,
 * plus a button that asks the server to urge the whole class to correct mistakes. The class id,
 * name, index and a JSON class array come as strings in the launching intent's "data" bundle.
 * refresh asks WrongBookPresenter for the class summary, and resultBack receives each reply by
 * numeric code. Code 1060 loads and groups the students and rebuilds the three adapters; code 1061
 * reports the urge result. Tapping a student opens StudentWrongBookActivity with that student and
 * the class id.
 */
package com.valteza.teacher.modules.deploy.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valteza.teacher.R;
import com.valteza.teacher.base.BaseActivity;
import com.valteza.teacher.entity.StudentEntity;
import com.valteza.teacher.adapter2.StudentAdapter;
import com.valteza.teacher.answerreview.presenter.WrongBookPresenter;
import com.valteza.teacher.modules.check.diyview.MyListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * 班级错题本界面
 */

public class ClassWrongBookActivity extends BaseActivity implements View.OnClickListener,
        StudentAdapter.OnStudentClickListener {
    /**
     * Taken from the bundle, or read from classData at index in setView when the bundle gives an
     * empty name.
     */
    private String className;
    private int classId;
    private int index;
    /**
     * Parsed from the bundle string; setView reads it only when className is empty.
     */
    private JSONArray classData;

    private WrongBookPresenter presenter;
    private View deleteStudentView;
    /**
     * Every student received so far; the presenter fills the three group lists from it.
     */
    private List<StudentEntity> students;
    private List<StudentEntity> groupAStudents;
    private List<StudentEntity> groupBStudents;
    private List<StudentEntity> groupCStudents;
    private TextView titleText;
    private RelativeLayout backBtn;
    private ImageView otherIcon;
    private RelativeLayout otherBtn;
    private MyListView groupAList;
    private MyListView groupBList;
    private MyListView groupCList;
    private View bottomLine;
    /**
     * Created on the first press of the urge button and reused for every later press.
     */
    private PopupWindow popupWindow;
    private TextView deleteTitle;
    private TextView deleteMessage;

    //关闭弹窗
    private void dismissPopup() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    //跳转到学生的错题本
    private void openStudentWrongBook(StudentEntity student) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("StudentEntity", student);
        bundle.putInt("classId", classId);
        openActivityWithBundle(StudentWrongBookActivity.class, bundle);
    }

    @Override
    protected void initInstance() {
        try {
            // If classID or index is missing or not numeric, parseInt throws. The exception is
            // caught and logged, and classId and index keep their default of 0.
            Bundle bundle = getIntent().getBundleExtra("data");
            if (bundle != null) {
                String classID = bundle.getString("classID");
                className = bundle.getString("className");
                classId = Integer.parseInt(classID);
                index = Integer.parseInt(bundle.getString("index"));
                classData = new JSONArray(bundle.getString("classData"));
            }
        } catch (Exception e) {
            logError(this.getClass(), "error_1", e);
        }
    }

    @Override
    protected void initView() {
        // Inflated here so initListener can look up its title and message views; it is the content
        // of the urge confirmation popup.
        deleteStudentView = View.inflate(this, R.layout.me_delete_student, null);
        presenter = new WrongBookPresenter();
        students = new ArrayList<>();
        groupAStudents = new ArrayList<>();
        groupBStudents = new ArrayList<>();
        groupCStudents = new ArrayList<>();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.common_back_btn:
                finish();
                break;
            case R.id.common_other_btn:
                // The popup is offered only once at least one student has loaded; otherwise a
                // toast is shown instead.
                if (students != null && students.size() > 0) {
                    if (popupWindow == null) {
                        // The popup width is read from bottomLine at the first press and then kept
                        // for every later showing.
                        popupWindow = presenter.createCustomPopup(this, deleteStudentView, bottomLine.getWidth());
//                        弹出方式
                        popupWindow.setAnimationStyle(R.style.AppPopupWindowAnimation);
                    }
                    popupWindow.showAtLocation(bottomLine, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                } else {
                    showToast("\u672c\u73ed\u6682\u65e0\u5b66\u751f");
                }
                break;
            case R.id.me_delete_student_cancel:
                dismissPopup();
                break;
            case R.id.me_delete_student_ok:
                dismissPopup();
                // Confirming sends one urge request for the whole class; the reply arrives later
                // through resultBack.
                presenter.remindWrongbookClass(classId, this, this);
                break;
            case R.id.close_window:
                dismissPopup();
                break;
            default:
                break;
        }
    }

    @Override
    public void refresh() {
        presenter.loadClassWrongbookSummary(this, classId, this);
    }

    @Override
    public void resultBack(Object... obj) {
        // obj[0] must be the Integer result code and obj[1] the response string. Codes other than
        // 1060 and 1061 match no case but still dismiss the progress indicator.
        int code = (int) obj[0];
        String result = (String) obj[1];
        switch (code) {
            case 1060:
//                错题本成员
                List<StudentEntity> studentList = presenter.parseStudentList(result,
                        this, code);
                if (studentList != null) {
                    // New students are appended to the existing list rather than replacing it.
                    // groupStudents then splits the whole list into the three group lists.
                    students.addAll(studentList);
                    presenter.groupStudents(groupAStudents, groupBStudents,
                            groupCStudents, this.students);
                    refreshAdapters();
                }
                break;
            case 1061:
//                催促订正
                if (presenter.isResultSuccessful(result)) {
                    showToast("\u50ac\u4fc3\u8ba2\u6b63\u6210\u529f");
                } else {
                    showToast("\u50ac\u4fc3\u8ba2\u6b63\u5931\u8d25");

                }
                break;
        }
        dismissProgress();
    }

    //刷新适配器
    private void refreshAdapters() {
        // The lists are updated on the UI thread whichever thread resultBack runs on. The 0, 1 and
        // 2 passed to each adapter come back as which in onStudentClick.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                groupAList.setAdapter(new StudentAdapter(ClassWrongBookActivity.this,
                        groupAStudents, 0, ClassWrongBookActivity.this));
                groupBList.setAdapter(new StudentAdapter(ClassWrongBookActivity.this,
                        groupBStudents, 1, ClassWrongBookActivity.this));
                groupCList.setAdapter(new StudentAdapter(ClassWrongBookActivity.this,
                        groupCStudents, 2, ClassWrongBookActivity.this));
            }
        });
    }

    @Override
    protected void initListener() {
        titleText = (TextView) findView(R.id.common_title_tv);
        backBtn = (RelativeLayout) findView(R.id.common_back_btn);
        otherIcon = (ImageView) findView(R.id.common_other_ico);
        otherBtn = (RelativeLayout) findView(R.id.common_other_btn);
        groupAList = (MyListView) findView(R.id.group_a_list);
        groupBList = (MyListView) findView(R.id.group_b_list);
        groupCList = (MyListView) findView(R.id.group_c_list);
        bottomLine = findView(R.id.bottom_line);

        // deleteStudentView must already be inflated, so initView has to run before this method.
        deleteTitle = (TextView) deleteStudentView.findViewById(R.id.del_student_title);
        deleteMessage = (TextView) deleteStudentView.findViewById(R.id.me_delete_student_message);
    }

    @Override
    protected void setView() {
        super.setView();

        otherIcon.setImageResource(R.drawable.urge_ico);
        backBtn.setVisibility(View.VISIBLE);
        otherBtn.setVisibility(View.VISIBLE);
        otherIcon.setVisibility(View.VISIBLE);

        try {
            if (TextUtils.isEmpty(className)) {
                // If classData is null or index is out of range, the exception is caught and the
                // title is built from an empty name.
                className = classData.getJSONObject(index).optString("className");
            }
        } catch (Exception e) {
            className = "";
            logError(this.getClass(), "error_2", e);
        }
        titleText.setText(className + "\u9519\u9898\u672c");
        deleteTitle.setText(R.string.order_reminder_tv);
        deleteMessage.setText(R.string.whether_urge);
    }

    @Override
    protected int getLayoutId2() {
        return R.layout.class_wrong_book_layout;
    }

    @Override
    protected void initState() {

    }

    @Override
    public void onStudentClick(int position, int which) {
        // which selects the group, matching the 0, 1 and 2 given to the adapters. A position
        // outside that group is ignored; for example, position 3 in a group of 3 students opens
        // nothing.
        switch (which) {
            case 0:
                if (groupAStudents.size() > position) {
                    openStudentWrongBook(groupAStudents.get(position));
                }
                break;
            case 1:
                if (groupBStudents.size() > position) {
                    openStudentWrongBook(groupBStudents.get(position));
                }
                break;
            case 2:
                if (groupCStudents.size() > position) {
                    openStudentWrongBook(groupCStudents.get(position));
                }
                break;
        }
    }
}
