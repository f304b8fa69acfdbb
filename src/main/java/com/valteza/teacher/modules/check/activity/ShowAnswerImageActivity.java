/*
 * Shows one answer image full screen in a ZoomImageView. initInstance reads the "imageUrl" entry
 * of the "data" bundle and initListener binds the views. refresh then loads the image with Glide
 * and reveals the view once a bitmap arrives. Rotation resets the zoom view, and closing plays an
 * exit animation.
 */
package com.valteza.teacher.modules.check.activity;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.valteza.teacher.R;
import com.valteza.teacher.base.BaseActivity;
import com.valteza.teacher.modules.check.diyview.ZoomImageView;

/**
 * 全屏展示答案图片
 */
public class ShowAnswerImageActivity extends BaseActivity implements View.OnClickListener {

    private String imageUrl;//图片地址
    private ZoomImageView answerImage;
    private LinearLayout fullLayout;
    @Override
    protected int getLayoutId2() {
        // 设置全屏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // requestWindowFeature only takes effect before the content view is set; the layout id is
        // returned after both window settings.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        return R.layout.zoom_image_item_layout;
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    protected void initInstance() {
        Bundle bundle = getIntent().getBundleExtra("data");
        if (bundle != null) {
            // Without the bundle, imageUrl stays null and refresh loads nothing.
            imageUrl = bundle.getString("imageUrl");
        }

    }

    @Override
    public void refresh() {
        if (imageUrl != null && !TextUtils.isEmpty(imageUrl)) {
            // Decodes a bitmap scaled with fitCenter to the app's stored screen width and height.
            // answerImage must already be bound by initListener.
            Glide.with(this).load(imageUrl).asBitmap().fitCenter().into(new SimpleTarget<Bitmap>(app.screenWidth, app.screenHeight){
                @Override
                public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                    // The view becomes visible only when a non-null bitmap arrives. A failed load
                    // leaves it as the layout set it.
                    if (resource != null) {
                        answerImage.setImageBitmap(resource);
                        answerImage.setVisibility(View.VISIBLE);

                    }
                }
            });

        }

    }

    @Override
    protected void initView() {

    }

    @Override
    protected void initState() {

    }

    @Override
    protected void initListener() {
        answerImage = (ZoomImageView) findViewById(R.id.user_answer_img);
        fullLayout = (LinearLayout) findViewById(R.id.full_layout);

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        // Both branches apply the same reset, redraw and finger reset. Only the total ratio
        // differs: 1 in portrait and 1.5 in landscape.
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
        {
            answerImage.setTotalRatio(1);
            answerImage.setCurrentStatus(2);
            answerImage.invalidate();
            answerImage.resetFingerXY();
        }
        else
        {
            answerImage.setTotalRatio(1.5f);
            answerImage.setCurrentStatus(2);
            answerImage.invalidate();
            answerImage.resetFingerXY();
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Uses no enter animation (0) for the screen being returned to and show_paper_out_anim for
        // this one leaving.
        overridePendingTransition(0,R.anim.show_paper_out_anim);
    }

    @Override
    public void resultBack(Object... params) {

    }
}
