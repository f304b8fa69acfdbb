/*
 * Builds, without showing, a popup that displays a student's answer image loaded by Glide from the
 * userAnswer string. Taps on the image container go to the given listener.
 */
package com.valteza.teacher.analysis.presenter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.bumptech.glide.Glide;
import com.valteza.teacher.R;
import com.valteza.teacher.base.ActivityHelper;

public class AnswerPopupFactory extends ActivityHelper {

    /**
     * 创建展示学生答案弹窗
     *
     * @param context
     * @param itemClickListener
     * @param userAnswer        学生答案
     * @param mWidth
     * @return
     */
    public PopupWindow createAnswerPopup(Context context, View.OnClickListener itemClickListener, String userAnswer, int mWidth) {
        View popupView = View.inflate(context, R.layout.user_answer_popwindow_layout, null);
        // The answer picture fills the container, and tapping the container reaches the listener,
        // as in CheckAllAnswerActivity.
        LinearLayout answerContainer = (LinearLayout) popupView.findViewById(R.id.ll_answer_img);
        // Inflating with the container as root attaches the image item to it, so the ImageView can
        // then be found inside the container.
        View.inflate(context, R.layout.zoom_image_item_layout, answerContainer);
        Glide.with(context).load(userAnswer).into((ImageView) answerContainer.findViewById(R.id.user_answer_img));
        answerContainer.setOnClickListener(itemClickListener);
        PopupWindow pw = new PopupWindow(popupView, mWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The transparent background, together with focusable and outside-touchable, lets a tap
        // outside the popup dismiss it.
        pw.setBackgroundDrawable(context.getResources().getDrawable(android.R.color.transparent));
        pw.setWidth(mWidth);
        pw.setFocusable(true);
        pw.setTouchable(true);
        pw.setOutsideTouchable(true);
        return pw;
    }


}
