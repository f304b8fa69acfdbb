/*
 * Shows the "me" menu page. initView looks up the title bar and menu rows, initData sets the title
 * and disables the title bar's extra button, and initListener sends row taps to onClick. onClick
 * opens the matching screen through the host activity. initView must run before the other two,
 * since both use the fields it fills.
 */
package com.valteza.teacher.modules.me.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valteza.teacher.R;
import com.valteza.teacher.base.BaseFragment;

/**
 * 我
 */
public class MeFragment extends BaseFragment implements View.OnClickListener {
    private TextView personInfoView;
    private TextView classManagerView;
    private TextView feedbackView;
    private TextView aboutView;
    private LinearLayout logoffLayout;
    private TextView titleText;
    private RelativeLayout otherButton;
    private TextView describeView;

    @Override
    protected void initInstance() {

    }

    @Override
    public void initData() {
        titleText.setText(getResources().getString(R.string.me));
        otherButton.setEnabled(false);
    }

    @Override
    protected void initListener() {
        personInfoView.setOnClickListener(this);
        classManagerView.setOnClickListener(this);
        feedbackView.setOnClickListener(this);
        aboutView.setOnClickListener(this);
        describeView.setOnClickListener(this);
    }

    @Override
    protected void initView(View view) {
        otherButton = (RelativeLayout) getViewById(view, R.id.common_other_btn);
        titleText = (TextView) getViewById(view, R.id.common_title_tv);
        personInfoView = (TextView) getViewById(view, R.id.me_person_information);
        classManagerView = (TextView) getViewById(view, R.id.me_class_manager);
        feedbackView = (TextView) getViewById(view, R.id.me_feedback);
        aboutView = (TextView) getViewById(view, R.id.me_about_weidoctor);
        logoffLayout = (LinearLayout) getViewById(view, R.id.user_logoff);
        describeView = (TextView) getViewById(view, R.id.me_software_describe);
    }

    @Override
    public void resultBack(Object... obj) {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.me_person_information:
                // The person-information screen is the only one opened with extras: a From key set
                // to this fragment's name.
                Bundle bundle = new Bundle();
                bundle.putString("From", "MeFragment");
                myGetActivity().openActivityWithBundle(PersonInformationActivity.class, bundle);
                break;
            case R.id.me_class_manager:
                myGetActivity().openActivity(ClassManagerActivity.class);
                break;
            case R.id.me_feedback:
                myGetActivity().openActivity(FeedBackActivity.class);
                break;
            case R.id.me_about_weidoctor:
                myGetActivity().openActivity(VDoctorActivity.class);
                break;
            case R.id.me_software_describe:
                // There is no break here, so control falls into default, which only breaks; the
                // outcome is the same.
                myGetActivity().openActivity(SoftwareDescribeActivity.class);
            default:
                break;
        }
    }

    @Override
    protected int getResouId() {
        return R.layout.me_fragment_layout;
    }
}
