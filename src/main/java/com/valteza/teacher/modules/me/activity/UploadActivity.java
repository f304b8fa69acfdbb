/*
 * Hosts the upload screen as a thin SelectionView shell. It finds the title bar, image list,
 * upload button and divider, then hands clicks, activity results, back presses and async results
 * to an UploadPresenter, which reads the views back through the getter methods. The upload type
 * arrives in the launching intent and sets both the title and the selected index. The presenter is
 * created in initView and used from setView on, so every forwarded callback assumes initView has
 * already run.
 */
package com.valteza.teacher.modules.me.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valteza.teacher.R;
import com.valteza.teacher.base.BaseActivity;
import com.valteza.teacher.exam.upload.UploadPresenter;
import com.valteza.teacher.views.SelectionView;
import com.valteza.teacher.util.DialogUtils;

public class UploadActivity extends BaseActivity implements SelectionView, View.OnClickListener {

    private TextView titleText;
    private RelativeLayout backButton;
    private ListView imageList;
    private Button uploadButton;
    private UploadPresenter uploadPresenter;
    private ProgressDialog progressDialog2;
    private View bottomLine, otherButton, otherIcon;
    private TextView otherText;

    //上传类型
    private int uploadType = 0;


    @Override
    protected int getLayoutId2() {
        return R.layout.upload_activity_layout;
    }

    @Override
    protected void initInstance() {
        Bundle infoBundle = getIntent().getBundleExtra("data");
        if (infoBundle != null) {
            uploadType = infoBundle.getInt("UploadType");
        }

    }

    @Override
    protected void initView() {
        uploadPresenter = new UploadPresenter(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        uploadPresenter.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        uploadPresenter.onClick(v);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // For the back key the presenter's answer is returned as it is and super is not called, so
        // the presenter alone decides whether the press is consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return uploadPresenter.handleBack();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void resultBack(Object... obj) {
        uploadPresenter.resultBack(obj);
    }

    @Override
    protected void initState() {

    }

    @Override
    public void refresh() {

    }

    @Override
    protected void initListener() {
        otherButton = findView(R.id.common_other_btn);
        otherIcon = findView(R.id.common_other_ico);
        otherText = (TextView) findView(R.id.common_other_tv);
        titleText = (TextView) findView(R.id.common_title_tv);
        backButton = (RelativeLayout) findView(R.id.common_back_btn);
        imageList = (ListView) findView(R.id.image_list);
        uploadButton = (Button) findView(R.id.upload_btn);
        bottomLine = findView(R.id.bottom_line);
    }

    @Override
    protected void setView() {
        super.setView();
        titleText.setText(uploadPresenter.getUploadTitle(uploadType));
        backButton.setVisibility(View.VISIBLE);
        otherButton.setVisibility(View.VISIBLE);
        otherIcon.setVisibility(View.GONE);
        otherText.setVisibility(View.VISIBLE);
        // The subject name is shown as a plain label, or an empty string when the presenter has no
        // subject, and the button is disabled so tapping it does nothing.
        otherText.setText(uploadPresenter.getSubject() == null ? "" : uploadPresenter.getSubject().getSubjectName());
        otherButton.setEnabled(false);

        uploadPresenter.initView();
    }

    @Override
    public int getSelectedIndex() {
        return uploadType;
    }

    @Override
    public Button getConfirmButton() {
        return uploadButton;
    }

    @Override
    public void resetState() {
        // The progress dialog is created lazily on first use and reused afterwards. The second
        // check also covers a null result from DialogUtils and keeps an already showing dialog
        // from being shown again.
        if (progressDialog2 == null) {
            progressDialog2 = DialogUtils.createCancelableProgressDialog(this, "提交中,请稍候...", false);
        }
        if (progressDialog2 != null && !progressDialog2.isShowing()) {
            progressDialog2.show();
        }

    }

    @Override
    public ListView getListView() {
        return imageList;
    }

    @Override
    public BaseActivity getContext() {
        return this;

    }

    @Override
    public void dismissDialog() {
        if (progressDialog2 != null && progressDialog2.isShowing()) {
            progressDialog2.dismiss();
        }
    }

    @Override
    public View getDividerView() {
        return bottomLine;
    }
}
