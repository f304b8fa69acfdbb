/*
 * Shows one student's answer image in a zoomable view, with a progress layout on screen while the
 * image loads. The image address and user name come in through setters. initData reads the address
 * once, when it starts a Glide request. That request's callback is the only place that puts the
 * bitmap in the view and swaps the progress layout for the image. userName is only stored and
 * returned here.
 */
package com.valteza.teacher.entity;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.valteza.teacher.R;
import com.valteza.teacher.base.BaseFragment;
import com.valteza.teacher.modules.check.diyview.ZoomImageView;

/**
 * 类名：AnswerModelFragment
 * 包名：com.valteza.teacher.entity
 * 简述：小题原卷批改 答案模型对应的fragment实体类
 */
public class AnswerModelFragment extends BaseFragment {
    /**
     * Both views are bound in initView and used by setView and the load callback, so they stay
     * null until initView has run.
     */
    private ZoomImageView answer_img;
    private LinearLayout ll_progress;
    /**
     * 答案图片
     */
    private String studentAnswer = "";
    /**
     * 用户名
     */
    private String userName = "";

    public String getStudentAnswer() {
        return studentAnswer;
    }

    public String getUserName() {
        return userName;
    }

    @Override
    protected void initInstance() {

    }

    @Override
    protected void initView(View view) {
        answer_img = (ZoomImageView) getViewById(view, R.id.answer_img);
        ll_progress = (LinearLayout) getViewById(view, R.id.ll_progress);
    }

    @Override
    protected void initListener() {

    }

    /**
     * The value must be set before initData runs, because initData reads it only once, when it
     * starts the request.
     */
    public void setStudentAnswer(String studentAnswer) {
        this.studentAnswer = studentAnswer;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    /**
     * Makes the progress layout visible; it stays visible until the load callback hides it.
     */
    @Override
    protected void setView() {
        super.setView();
        ll_progress.setVisibility(View.VISIBLE);
    }

    @Override
    protected int getResouId() {
        return R.layout.answer_model_fragment_layout;
    }

    @Override
    public void initData() {
        // 加载答案图片，完成后隐藏进度条并显示图片
        Glide.with(getActivity()).load(studentAnswer)
                .asBitmap()
                .fitCenter()
                .into(new SimpleTarget<Bitmap>(myGetActivity().app.screenWidth, myGetActivity().app.screenHeight) {
                    // The target asks Glide for a bitmap sized to the screen width and height held
                    // by the activity's app object, and fitCenter scales the image to fit inside
                    // that size.
                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                        // A null resource leaves both views as they were, so the progress layout
                        // stays visible and the image stays as it was.
                        if (resource != null) {
                            answer_img.setImageBitmap(resource);
                            ll_progress.setVisibility(View.GONE);
                            answer_img.setVisibility(View.VISIBLE);
                        }
                    }
                });
    }

    @Override
    public void resultBack(Object... obj) {

    }
}
