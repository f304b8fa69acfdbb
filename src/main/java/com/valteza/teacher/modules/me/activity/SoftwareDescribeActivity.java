/*
 * Shows the software-description menu with a back button and a title, and opens
 * ShowSoftwareDesActivity with an integer "Type" in its bundle that selects the section to show.
 * The views are looked up in initListener and only used in setView, so setView relies on
 * initListener having run first; onClick reacts only to the ids in its switch.
 */
package com.valteza.teacher.modules.me.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valteza.teacher.R;
import com.valteza.teacher.base.BaseActivity;

/**
 * @description 功能描述
 */

public class SoftwareDescribeActivity extends BaseActivity implements View.OnClickListener{
    private TextView titleText;
    private RelativeLayout backButton, otherButton;
    private Bundle bundle;

    @Override
    protected int getLayoutId2() {
         return R.layout.software_describe_layout;
    }

    @Override
    protected void initInstance() {

    }

    @Override
    protected void initView() {

    }

    @Override
    public void resultBack(Object... obj) {

    }

    @Override
    public void refresh() {

    }

    @Override
    protected void initState() {

    }

    /**
     * Despite its name, this only looks up the title bar views; no listeners are attached here.
     */
    @Override
    protected void initListener() {
        titleText = (TextView) this.findView(R.id.common_title_tv);
        backButton = (RelativeLayout) this.findView(R.id.common_back_btn);
        otherButton = (RelativeLayout) this.findView(R.id.common_other_btn);
    }

    @Override
    protected void setView() {
        super.setView();
        // INVISIBLE hides the right-hand title bar button but keeps its space in the layout,
        // unlike GONE.
        otherButton.setVisibility(View.INVISIBLE);
        backButton.setVisibility(View.VISIBLE);
        titleText.setText(R.string.software_describe);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.common_back_btn:
                finish();
                break;
            case R.id.deploy_homework_btn:
                // Each section button builds a fresh bundle whose Type runs from 1 to 5 in the
                // order deploy homework, check homework, count, chart, me; for example
                // check_homework_btn sends Type 2. Ids not listed match no case and do nothing.
                bundle=new Bundle();
                bundle.putInt("Type",1);
                openActivityWithBundle(ShowSoftwareDesActivity.class,bundle);
                break;
            case R.id.check_homework_btn:
                bundle=new Bundle();
                bundle.putInt("Type",2);
                openActivityWithBundle(ShowSoftwareDesActivity.class,bundle);
                break;
            case R.id.count_text_btn:
                bundle=new Bundle();
                bundle.putInt("Type",3);
                openActivityWithBundle(ShowSoftwareDesActivity.class,bundle);
                break;
            case R.id.chart_text_btn:
                bundle=new Bundle();
                bundle.putInt("Type",4);
                openActivityWithBundle(ShowSoftwareDesActivity.class,bundle);
                break;
            case R.id.me_text_btn:
                bundle=new Bundle();
                bundle.putInt("Type",5);
                openActivityWithBundle(ShowSoftwareDesActivity.class,bundle);
                break;
        }
    }
}
