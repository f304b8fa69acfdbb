/*
 * Shows the result screen after an application, displays the app version, and asks the presenter
 * for school contact data for the school id passed in the launching intent. initInstance reads the
 * id from the "data" bundle, refresh sends it to SchoolContactPresenter, and resultBack routes the
 * matching reply back to the same presenter. A click either closes the screen or offers to dial
 * the support number through a confirm dialog.
 */
package com.valteza.teacher.modules.account.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.valteza.teacher.R;
import com.valteza.teacher.base.BaseActivity;
import com.valteza.teacher.config.AppConfig;
import com.valteza.teacher.modules.account.presenter.SchoolContactPresenter;
import com.valteza.teacher.util.AppUpdater2;
import com.valteza.teacher.util.CommonUtils;
import com.valteza.teacher.util.DialogUtils;

/**
 * 申请结果的界面
 */

public class ApplyResultAcitivty extends BaseActivity implements View.OnClickListener {
    private TextView versionTv;
    private SchoolContactPresenter presenter;
    /**
     * Stays 0 when the intent carries no "data" bundle, and is then sent as is by refresh.
     */
    private int schoolId;

    @Override
    protected int getLayoutId2() {
        return R.layout.apply_result_layout;
    }

    @Override
    protected void initInstance() {
        Bundle bundle = getIntent().getBundleExtra("data");
        if(bundle != null){
            schoolId = bundle.getInt("SchoolId");
        }
    }

    @Override
    protected void initView() {
        presenter = new SchoolContactPresenter();
    }

    @Override
    protected void initState() {

    }

    @Override
    protected void setView() {
        super.setView();
        // versionTv is assigned in initListener, so that step must have run before setView or this
        // line throws.
        versionTv.setText("微博士 "+ AppUpdater2.getVersionName(this));
    }

    @Override
    protected void initListener() {
        versionTv = (TextView) findView(R.id.version_tv);
    }

    @Override
    public void refresh() {
        presenter.requestSchoolContact(this,this,schoolId);
    }

    @Override
    public void resultBack(Object... results) {
        // results holds the reply code first and the response text second; only code 1049 is
        // handed on, and other codes are dropped.
        int resultCode = (int) results[0];
        String result = (String) results[1];
        if (resultCode == 1049){
            presenter.onSchoolContactResult(result,this,resultCode);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ok_btn:
                this.finish();
                break;
            case R.id.text_tv:
                Bundle bundle = new Bundle();
                bundle.putString("phone", AppConfig.SUPPORT_PHONE);
                // The bundle with the phone number goes to the dialog; on confirm CommonUtils
                // places the call, while cancel and close do nothing.
                DialogUtils.showRemindAlert(this, v, "拨打电话", AppConfig.SUPPORT_PHONE, "确定", "取消", bundle, new DialogUtils.ConfirmCallback() {
                    @Override
                    public void onConfirm(Bundle data) {
                        CommonUtils.callServicePhone(ApplyResultAcitivty.this);
                    }

                    @Override
                    public void onCancel() {

                    }

                    @Override
                    public void onClose() {

                    }
                });
                break;
        }
    }
}
