/*
 * Shows the about screen: the app version, a marker for a newer version, the logo, a privacy
 * agreement entry, a filing-record entry, software description and a support phone dialog. The
 * last saved update data from AppPreferences is parsed into updateInfo in initView. It drives both
 * the new-version marker and what tapping the weidoctor entry does. Network work goes through a
 * VersionController: refresh requests contact info, and the replies come back through resultBack
 * keyed by an int code. Views are found in initListener, and both initState and setView depend on
 * them being found first.
 */
package com.valteza.teacher.modules.me.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.valteza.teacher.R;
import com.valteza.teacher.base.BaseActivity;
import com.valteza.teacher.config.AppConfig;
import com.valteza.teacher.entity.UpdateEntity;
import com.valteza.teacher.exam.upload.VersionController;
import com.valteza.teacher.message.AgreementWebviewActivity;
import com.valteza.teacher.util.AppPreferences;
import com.valteza.teacher.util.AppUpdater2;
import com.valteza.teacher.util.CommonUtils;
import com.valteza.teacher.util.DialogUtils;

/**
 * @description 微医生
 */

public class VDoctorActivity extends BaseActivity implements View.OnClickListener {
    private TextView titleText, versionText, agreementButton, beianText;
    private TextView weidoctorText;
    private RelativeLayout backButton, otherButton;
    private VersionController vDoctorPresenter;
    private ImageView logoImage;
    private View newVersionIcon;
    private UpdateEntity updateInfo;

    @Override
    protected int getLayoutId2() {
        return R.layout.about_weidoctor_layout;
    }

    @Override
    protected void initInstance() {

    }

    @Override
    protected void initView() {
        vDoctorPresenter = new VersionController();
        updateInfo = JSON.parseObject(AppPreferences.getInstance().getVersionUpdateData(this), UpdateEntity.class);
    }

    @Override
    public void resultBack(Object... obj) {
        // obj[0] must be an Integer and obj[1] a String. Code 1049 carries the contact-info reply
        // and 1020 the update-info reply, and any other code is ignored.
        final int where = (int) obj[0];
        final String c = (String) obj[1];
        switch (where) {
            case 1049:
                vDoctorPresenter.onContactInfoResult(c, this, where);
                break;
            case 1020:
                // Only the update reply is posted to the UI thread; the contact reply is handled
                // on whatever thread delivered the result.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        vDoctorPresenter.onUpdateInfoResult(c, VDoctorActivity.this);
                    }
                });
                break;
        }
    }

    @Override
    public void refresh() {
        vDoctorPresenter.requestContactInfo(this, this);
    }

    @Override
    protected void initState() {
        weidoctorText.setOnClickListener(this);
        agreementButton.setOnClickListener(this);
        beianText.setOnClickListener(this);
    }

    @Override
    protected void initListener() {
        titleText = (TextView) this.findView(R.id.common_title_tv);
        backButton = (RelativeLayout) this.findView(R.id.common_back_btn);
        otherButton = (RelativeLayout) this.findView(R.id.common_other_btn);
        weidoctorText = (TextView) this.findView(R.id.me_weidoctor);
        beianText = (TextView) this.findView(R.id.app_beian_tv);
        versionText = (TextView) this.findView(R.id.version_tv);
        newVersionIcon = this.findView(R.id.have_new_version_ico);
        agreementButton = (TextView) this.findView(R.id.agreement_btn);
        logoImage = (ImageView) findViewById(R.id.me_logo);
    }

    @Override
    protected void setView() {
        super.setView();
        titleText.setText(getResources().getString(R.string.about_weidoctor));
        backButton.setVisibility(View.VISIBLE);
        otherButton.setEnabled(false);
        // Appends to the label text already in the layout, so calling setView twice would append
        // the version twice.
        versionText.setText(versionText.getText().toString() + "V" + AppUpdater2.getVersionName(this));
        // The marker appears only when saved data exists and its version code is higher than the
        // installed one. For example, saved 12 against installed 10 shows it, while 10 against 10
        // hides it.
        if (this.updateInfo != null && this.updateInfo.getVersionCode() > AppUpdater2.getVersionCode(this)) {
            newVersionIcon.setVisibility(View.VISIBLE);
        } else {
            newVersionIcon.setVisibility(View.GONE);
        }
        if (UserManager.useAlternateLogo) {
            logoImage.setImageResource(R.drawable.me_logo2);
        } else {
            logoImage.setImageResource(R.drawable.me_logo);
        }

    }

    public void openUrl(String url) {
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // resolveActivity returns null when no installed app can open the URI. In that case
        // nothing happens, instead of startActivity throwing ActivityNotFoundException.
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivity(intent);
        }
    }

    @Override
    public void onClick(View view) {
        Bundle bundle;
        switch (view.getId()) {
            case R.id.common_back_btn: {
                finish();
            }
            break;
            case R.id.app_beian_tv: {
                String gseturl = "https://beian.miit.gov.cn/#/Integrated/index";
                openUrl(gseturl);
            }
            break;
            case R.id.me_weidoctor: {
                // An update starts only when saved data exists, its update type is non-zero and it
                // is newer than the installed build. Otherwise fresh update info is requested from
                // the presenter, which is given this activity as its callback.
                if (updateInfo != null && updateInfo.getUpdateType() != 0 && updateInfo.getVersionCode() > AppUpdater2.getVersionCode(this)) {
                    //如果有新版本,执行更新操作
                    AppUpdater2.checkUpdate(VDoctorActivity.this, updateInfo, vDoctorPresenter);
                } else {
                    //无新版本,查看最新的版本信息
                    vDoctorPresenter.requestUpdateInfo(this, this);
                }
            }
            break;
            case R.id.agreement_btn: {
                bundle = new Bundle();
                bundle.putString("Url", "https://assets.app.example/html/privacy_protocol.html");
                bundle.putString("Title", "用户隐私保护协议");
                openActivityWithBundle(AgreementWebviewActivity.class, bundle);
            }
            break;
            case R.id.software_introduce: {
                openActivity(SoftwareDescribeActivity.class);
            }
            break;
            case R.id.me_phone: {
                bundle = new Bundle();
                bundle.putString("phone", AppConfig.SUPPORT_PHONE);
                // The phone number is shown as the message and is also put in the bundle.
                // Confirming dials through CommonUtils.callServicePhone, while close and cancel do
                // nothing.
                DialogUtils.showRemindAlert(VDoctorActivity.this, view, "拨打电话", AppConfig.SUPPORT_PHONE, "确定", "取消", bundle, new DialogUtils.DialogListener() {
                    @Override
                    public void onConfirm(Bundle bundle) {
                        CommonUtils.callServicePhone(VDoctorActivity.this);
                    }

                    @Override
                    public void onClose() {

                    }

                    @Override
                    public void onCancel() {
                    }
                });
            }
            break;
        }
    }
}
