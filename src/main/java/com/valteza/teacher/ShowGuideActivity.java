/*
 * Full-screen guide page that shows one image and hands both its display and its click handling to
 * a GuidePresenter. initInstance reads "fromPage" from the intent's "data" bundle, and
 * getTitleText exposes that value to the presenter. initView creates the presenter, initListener
 * finds the image view and setView asks the presenter to load the image. The back key is kept from
 * the base handling, and refresh closes the page when no source page was given.
 */
package com.valteza.teacher;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.valteza.teacher.base.BaseActivity;
import com.valteza.teacher.presenter.GuidePresenter;
import com.valteza.teacher.presenter.HeaderView;

public class ShowGuideActivity extends BaseActivity implements View.OnClickListener, HeaderView {
    private String fromPage;
    private ImageView guideImage;
    private GuidePresenter presenter;

    @Override
    public ImageView getImageView() {
        return guideImage;
    }

    @Override
    public void refresh() {
        // TextUtils.isEmpty treats both null and "" as empty, so a missing bundle or key also
        // closes the page.
        if (TextUtils.isEmpty(fromPage)) {
            finish();
        }
    }

    @Override
    protected void initState() {

    }

    @Override
    protected void initInstance() {
        // Swaps in the fade animations for this activity's transition.
        overridePendingTransition(R.anim.fade_out, R.anim.fade_in);
        // The bundle is optional. Without it fromPage stays null, and getTitleText returns null.
        Bundle bundle = getIntent().getBundleExtra("data");
        if (bundle != null) {
            fromPage = bundle.getString("fromPage");
        }
    }

    @Override
    protected void initView() {
        presenter = new GuidePresenter(this);
    }

    @Override
    public void onClick(View v) {
        presenter.onClick(v);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key returns false without calling super.onKeyDown, while every other key goes
        // to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void initListener() {
        // guideImage, and with it getImageView, is null until this runs.
        guideImage = (ImageView) findView(R.id.guide_page_img);
    }

    @Override
    protected void setView() {
        super.setView();
        presenter.setGuideImage();
    }

    @Override
    public void resultBack(Object... obj) {

    }

    @Override
    public String getTitleText() {
        return fromPage;
    }

    @Override
    public BaseActivity getContext() {
        return this;
    }

    @Override
    protected int getLayoutId2() {
        return R.layout.show_guide_layout;
    }
}
