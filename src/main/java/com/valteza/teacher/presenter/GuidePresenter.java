/*
 * A presenter for a screen that shows one or more full-screen guide images, chosen by the title
 * text its HeaderView reports. setGuideImage picks the first image for that title. Each click on
 * the guide image then moves to the next image or closes the screen. The int field pageStep counts
 * which image is showing and is shared by both methods, so setGuideImage is meant to run before
 * the first click. Finishing calls setTagFlag with the title and true, then closes the activity
 * with a fade animation.
 */
package com.valteza.teacher.presenter;

import android.view.View;

import com.valteza.teacher.R;
import com.valteza.teacher.base.ActivityHelper;
import com.valteza.teacher.base.BaseActivity;

public class GuidePresenter extends ActivityHelper {

    private HeaderView view;
    private BaseActivity activity;
    /**
     * Number of the guide image now shown, starting at 1. onClick only ever raises it, and a
     * title's last step closes the screen, so the count never goes back.
     */
    private int pageStep = 1;

    /**
     * The activity is read once from the view. Every branch of onClick that ends the guide
     * finishes this same activity.
     */
    public GuidePresenter(HeaderView view) {
        this.view = view;
        this.activity = view.getContext();
    }

    /**
     * 设置对应的引导页的图片
     */
    public void setGuideImage() {
        // The title text chooses the first image, and the first title that matches wins. A title
        // not listed here leaves the ImageView unchanged. For example, "StudentManager" shows
        // page_guide_student_m_1, and later clicks go to _2 and then _3.
        if (view.getTitleText().equals("CheckFragment")) {//查重页面
            view.getImageView().setImageResource(R.drawable.page_guide_check_1);
        } else if (view.getTitleText().equals("StudentManager")) {//学生管理学生页
            view.getImageView().setImageResource(R.drawable.page_guide_student_m_1);
        } else if (view.getTitleText().equals("ClassManagerActivity")) {//学生管理班级页
            view.getImageView().setImageResource(R.drawable.page_guide_5);
        } else if (view.getTitleText().equals("DeployHomeworkFragment")) {//布置作业
            view.getImageView().setImageResource(R.drawable.deploy_guide_4);
        } else if (view.getTitleText().equals("WrongBookActivity")) {//错题本
            view.getImageView().setImageResource(R.drawable.wrong_guide_1);
        } else if (view.getTitleText().equals("ShowAudioGuide")) {//语音教学
            view.getImageView().setImageResource(R.drawable.voice_guide_1);
        } else if (view.getTitleText().equals("MeFragment")) {//我的
            view.getImageView().setImageResource(R.drawable.me_guide_1);
        } else if (view.getTitleText().equals("CountFragment")) {//统计
            view.getImageView().setImageResource(R.drawable.count_guide_1);
        } else if (view.getTitleText().equals("CountKDetailsActivity")) {//下个页面的引导
            view.getImageView().setImageResource(R.drawable.count_k_guide);
        } else if (view.getTitleText().equals("ShowQuestionsFromQRCodeActivity")){
            view.getImageView().setImageResource(R.drawable.onekey_deploy1);
        }
    }

    public void onClick(View v) {
        // Clicks on any other view are ignored, so pageStep only moves on taps of the guide image.
        if (v.getId() == R.id.guide_page_img) {
            if (view.getTitleText().equals("CheckFragment")) {//查重页面
                if (pageStep == 1) {//第一页展示
                    pageStep = 2;
                    view.getImageView().setImageResource(R.drawable.page_guide_check_2);
                } else if (pageStep == 2) {//第二页展示
                    // After the last image, setTagFlag is called with the title before finish(),
                    // so the flag is set even though the screen is closing.
                    // overridePendingTransition comes right after finish() so the fade replaces
                    // the default exit animation.
                    setTagFlag(view.getTitleText(), true);
                    activity.finish();
                    activity.overridePendingTransition(R.anim.fade_out, R.anim.fade_in);
                }
            } else if (view.getTitleText().equals("StudentManager")) {//学生管理学生页
                if (pageStep == 1) {//第一页展示
                    pageStep = 2;
                    view.getImageView().setImageResource(R.drawable.page_guide_student_m_2);
                } else if (pageStep == 2) {
                    pageStep = 3;
                    view.getImageView().setImageResource(R.drawable.page_guide_student_m_3);
                } else if (pageStep == 3) {//第三页展示
                    setTagFlag(view.getTitleText(), true);
                    activity.finish();
                    activity.overridePendingTransition(R.anim.fade_out, R.anim.fade_in);
                }
            } else if (view.getTitleText().equals("DeployHomeworkFragment")) {//布置作业
                // This title has a single image, so the first click ends the guide at once and
                // pageStep stays at 1.
                if (pageStep == 1) {//第一页展示
                    setTagFlag(view.getTitleText(), true);
                    activity.finish();
                    activity.overridePendingTransition(R.anim.fade_out, R.anim.fade_in);
                }
            } else if (view.getTitleText().equals("WrongBookActivity")) {//错题本
                if (pageStep == 1) {//第一页展示
                    pageStep = 2;
                    view.getImageView().setImageResource(R.drawable.wrong_guide_2);
                } else if (pageStep == 2) {//第二页展示
                    setTagFlag(view.getTitleText(), true);
                    activity.finish();
                    activity.overridePendingTransition(R.anim.fade_out, R.anim.fade_in);
                }
            } else if (view.getTitleText().equals("ShowAudioGuide")) {//语音教学
                if (pageStep == 1) {//第一页展示
                    pageStep = 2;
                    view.getImageView().setImageResource(R.drawable.voice_guide_2);
                } else if (pageStep == 2) {//第二页展示
                    setTagFlag(view.getTitleText(), true);
                    activity.finish();
                    activity.overridePendingTransition(R.anim.fade_out, R.anim.fade_in);
                }
            } else if (view.getTitleText().equals("MeFragment")) {//我的
                if (pageStep == 1) {//第一页展示
                    pageStep = 2;
                    view.getImageView().setImageResource(R.drawable.me_guide_2);
                } else if (pageStep == 2) {//第二页展示
                    setTagFlag(view.getTitleText(), true);
                    activity.finish();
                    activity.overridePendingTransition(R.anim.fade_out, R.anim.fade_in);
                }
            } else if (view.getTitleText().equals("CountFragment")) {//统计
                if (pageStep == 1) {//第一页展示
                    pageStep = 2;
                    view.getImageView().setImageResource(R.drawable.count_guide_2);
                } else if (pageStep == 2) {//第二页展示
                    setTagFlag(view.getTitleText(), true);
                    activity.finish();
                    activity.overridePendingTransition(R.anim.fade_out, R.anim.fade_in);
                }
            } else if (view.getTitleText().equals("ShowQuestionsFromQRCodeActivity")){
                if (pageStep == 1) {//第一页展示
                    pageStep = 2;
                    view.getImageView().setImageResource(R.drawable.onekey_deploy2);
                } else if (pageStep == 2) {//第二页展示
                    setTagFlag(view.getTitleText(), true);
                    activity.finish();
                    activity.overridePendingTransition(R.anim.fade_out, R.anim.fade_in);
                }
            }else {
                // Any title without its own branch ends on the first click. This includes
                // "ClassManagerActivity" and "CountKDetailsActivity", which do get an image in
                // setGuideImage but have no further pages.
                setTagFlag(view.getTitleText(), true);
                activity.finish();
                activity.overridePendingTransition(R.anim.fade_out, R.anim.fade_in);
            }
        }
    }
}
