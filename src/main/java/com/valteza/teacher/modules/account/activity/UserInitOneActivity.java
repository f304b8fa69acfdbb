/*
 * Keeps no logic of its own: it looks up the header and form views and hands them to
 * UserInitOnePresenter through the UserInitOneView getters. Clicks, the back key and new intents
 * are forwarded to the presenter. A school chosen in ThreeLevelSelectorActivity returns here as a
 * new intent, which the presenter handles in onSchoolSelected. The presenter is created in
 * initView, while setView and the getters rely on initListener having found the views.
 */
package com.valteza.teacher.modules.account.activity;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valteza.teacher.R;
import com.valteza.teacher.base.BaseActivity;
import com.valteza.teacher.entity.PhraseEntity;
import com.valteza.teacher.entity.SchoolCityListEntity;
import com.valteza.teacher.entity.SubjectEntity;
import com.valteza.teacher.modules.account.presenter.UserInitOnePresenter;
import com.valteza.teacher.account.view.UserInitOneView;

import java.util.List;
import java.util.Map;

/**
 * 教师初始化页面1
 */
public class UserInitOneActivity extends BaseActivity implements View.OnClickListener, UserInitOneView {

    private TextView titleView;
    private RelativeLayout backBtn, otherBtn;
    private ImageView otherIcon;
    private TextView otherText;

    private View bottomView, emailBtn;
    private TextView emailView, subjectView;
    private TextView teacherNameView, schoolNameView;
    private View bottomLine;
    private View nameRightView;
    private View schoolRightView;
    private View textbookRightView;

    /**
     * 控制器
     **/
    private UserInitOnePresenter presenter;

    /**
     * The getters map the presenter's names onto differently named fields: getStepOneText returns
     * subjectView, getHintText returns emailView, getSkipLayout returns schoolRightView,
     * getStepTwoLayout returns textbookRightView and getNextButton returns nameRightView.
     */
    @Override
    public TextView getNameText() {
        return teacherNameView;
    }

    @Override
    public TextView getStepOneText() {
        return subjectView;
    }

    @Override
    public TextView getHintText() {
        return emailView;
    }

    @Override
    public TextView getStepTwoText() {
        return schoolNameView;
    }

    @Override
    public View getStepOneLayout() {
        return bottomLine;
    }

    @Override
    public View getSkipLayout() {
        return schoolRightView;
    }

    @Override
    public View getStepTwoLayout() {
        return textbookRightView;
    }

    @Override
    public View getNextButton() {
        return nameRightView;
    }

    @Override
    public void refresh() {

    }

    private SchoolCityListEntity school;
    private List<SchoolCityListEntity> schoolList;
    private Map<Integer, List<SubjectEntity>> subjectMap;
    private List<PhraseEntity> phraseList;

    @Override
    public UserInitOneActivity getContext() {
        return this;
    }

    @Override
    protected int getLayoutId2() {
        return R.layout.user_init_one_layout;
    }

    @Override
    protected void initInstance() {
    }

    @Override
    protected void initView() {
        // The presenter is built from this view before setView calls refreshView on it.
        presenter = new UserInitOnePresenter(this);
    }

    @Override
    protected void setView() {
        super.setView();
        titleView.setText("教师初始化");
        // The back control is hidden, and the header's right slot shows a grey skip label in place
        // of its icon.
        backBtn.setVisibility(View.INVISIBLE);
        otherBtn.setVisibility(View.VISIBLE);
        otherIcon.setVisibility(View.GONE);
        otherText.setVisibility(View.VISIBLE);
        otherText.setText("跳过");
        otherText.setTextColor(getResources().getColor(R.color.color_999999));
        bottomView.setVisibility(View.VISIBLE);
        emailBtn.setVisibility(View.VISIBLE);
        // Runs after the header and bottom bar are configured, so the presenter fills in content
        // on a prepared screen.
        presenter.refreshView();
    }

    @Override
    protected void initState() {

    }

    @Override
    public void onClick(View view) {
        presenter.onClick(view);
    }


    @Override
    public void resultBack(Object... obj) {

    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The presenter is only notified; its answer is ignored and the key still reaches the
            // default handling, so back proceeds as usual.
            presenter.onKeyDown(keyCode, event);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // The presenter is given the new intent directly, since super.onNewIntent does not replace
        // the one returned by getIntent.
        presenter.onSchoolSelected(intent);
        super.onNewIntent(intent);
    }

    @Override
    protected void initListener() {
        // Assigns every view field that setView and the getters read.
        titleView = (TextView) findView(R.id.common_title_tv);
        backBtn = (RelativeLayout) findView(R.id.common_back_btn);
        otherBtn = (RelativeLayout) findView(R.id.common_other_btn);
        otherIcon = (ImageView) findView(R.id.common_other_ico);
        otherText = (TextView) findView(R.id.common_other_tv);

        emailView = (TextView) findView(R.id.email_tv);
        subjectView = (TextView) findView(R.id.subject_tv);
        bottomView = findView(R.id.bottom_view);
        emailBtn = findView(R.id.rl_email_btn);

        schoolNameView = (TextView) findView(R.id.school_name_tv);
        teacherNameView = (TextView) findView(R.id.teacher_name_tv);

        bottomLine = findView(R.id.bottom_line);
        nameRightView = findView(R.id.name_right_view);
        schoolRightView = findView(R.id.school_right_view);
        textbookRightView = findView(R.id.textbook_right_view);
    }

}
