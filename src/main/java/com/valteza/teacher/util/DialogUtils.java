/*
 * Builds and shows the app's modal UI: popups, alert and custom dialogs, progress dialogs and
 * toasts for confirmations, score correction, reminders, a notification tip, sharing and the user
 * agreement. Each method inflates a layout, finds views by id, fills in text and wires clicks that
 * report to a caller-supplied interface declared here (ConfirmCallback, ScoreInputCallback,
 * HalfScoreCallback, RemindCallback) or to a plain click listener. Methods named show… display at
 * once, while every create… method returns a configured window that the caller must show and
 * dismiss itself. The lasting side effects are the agreement flag written to AppPreferences and an
 * analytics event on share.
 */
package com.valteza.teacher.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;

import com.valteza.teacher.MyApplication;
import com.valteza.teacher.R;
import com.valteza.teacher.base.BaseActivity;
import com.valteza.teacher.message.AgreementWebviewActivity;
import com.valteza.teacher.message.WeeklyBriefingActivity;

/**
 * Holds only static helpers and no fields, so every call builds fresh views and windows and
 * nothing carries over from one dialog to the next.
 */
public class DialogUtils {
    /**
     * Changes the opacity of the activity's whole window, from 0.0 transparent to 1.0 opaque. The
     * attributes object has to be written back with setAttributes, because editing the returned
     * params alone does not update the window. showHalfScoreWindow calls this with 1.0 when its
     * popup closes.
     */
    public static void setWindowAlpha(float bgAlpha, Activity mActivity) {
        WindowManager.LayoutParams params = mActivity.getWindow().getAttributes();
        params.alpha = bgAlpha;
        mActivity.getWindow().setAttributes(params);
    }

    /**
     * Shows a full-width popup anchored at the bottom, with caller text for the title, message and
     * both buttons. Each of the three controls calls the callback first and then dismisses, so the
     * popup closes even when callback is null. The commit button hands back the same bundle that
     * was passed in.
     */
    public static void showRemindAlert(final Context context, final View parentView, String title, String msg, String commitTxt, String cancelTxt, final Bundle bundle, final ConfirmCallback callback) {
        View view = View.inflate(context, R.layout.remind_allstudents_alert_layout, null);
        View closeIco = view.findViewById(R.id.close_window);
        View commitBtn = view.findViewById(R.id.commit_btn);
        View cancelBtn = view.findViewById(R.id.cancel_btn);
        TextView tip_tv = (TextView) view.findViewById(R.id.tip_tv);
        TextView cancel_tv = (TextView) view.findViewById(R.id.cancel_tv);
        TextView ok_tv = (TextView) view.findViewById(R.id.commit_tv);
        TextView title_tv=(TextView) view.findViewById(R.id.title_tv);
        title_tv.setText(title);
        ok_tv.setText(commitTxt);
        cancel_tv.setText(cancelTxt);

        tip_tv.setText(msg);
        // Width is the screen width from ScreenUtils and height matches the parent, so the
        // color_80000000 backdrop set below fills the area behind the layout.
        final PopupWindow popupWindow = new PopupWindow(view, ScreenUtils.getScreenWidth(context),
                ViewGroup.LayoutParams.MATCH_PARENT);
        // The close icon reports onClose rather than onCancel, so callers can tell it apart from
        // the cancel button.
        closeIco.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(callback!=null)
                {
                    callback.onClose();
                }
                popupWindow.dismiss();
            }
        });
        commitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(callback!=null)
                {
                    callback.onConfirm(bundle);
                }
                popupWindow.dismiss();
            }
        });
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(callback!=null)
                {
                    callback.onCancel();
                }
                popupWindow.dismiss();
            }
        });
        popupWindow.setWidth(ScreenUtils.getScreenWidth(context));
        popupWindow
                .setBackgroundDrawable(ContextCompat.getDrawable(context,R.color.color_80000000));
        // Focusable lets the back key close the popup; closing it that way runs none of the
        // callback methods, because no dismiss listener is set.
        popupWindow.setFocusable(true);
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);
        // Zero offsets with bottom and horizontal-center gravity; parentView supplies the window
        // token, so it must already be attached to a window.
        popupWindow.showAtLocation(parentView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);


    }

    /**
     * Shows an AlertDialog whose window content is replaced by common_alert_layout. A null or
     * empty title, ok or cancel text keeps whatever the layout defines, and an empty otherTxt
     * removes the third button. Buttons map cancel to onCancel, ok to onConfirm(null) and other to
     * onClose.
     */
    public static void showCommonAlert(final Context context, String titile, String content, String okTxt, String cancelTxt, String otherTxt,final boolean cancelable ,final ConfirmCallback callback) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        View contentView = LayoutInflater.from(context).inflate(R.layout.common_alert_layout, null);
        TextView tip_tv = (TextView) contentView.findViewById(R.id.tip_tv);
        tip_tv.setText(content);
        View cancelBtn = contentView.findViewById(R.id.cancel_btn);
        View okBtn = contentView.findViewById(R.id.ok_btn);
        View otherBtn=contentView.findViewById(R.id.other_btn);
        TextView cancel_tv = (TextView) contentView.findViewById(R.id.cancel_tv);
        TextView ok_tv = (TextView) contentView.findViewById(R.id.ok_tv);
        TextView other_tv=contentView.findViewById(R.id.other_tv);
        View subLine=contentView.findViewById(R.id.sub_line1);
        RelativeLayout otherLayout=contentView.findViewById(R.id.other_layout);
        // The other-button row and sub_line1 are hidden together, so the divider never stays next
        // to a missing button.
        if(!TextUtils.isEmpty(otherTxt))
        {
            other_tv.setText(otherTxt);
        }else
        {
            otherLayout.setVisibility(View.GONE);
            subLine.setVisibility(View.GONE);
        }
        TextView title_tv=(TextView)contentView.findViewById(R.id.title_tv);
        if(!TextUtils.isEmpty(titile))
        {
            title_tv.setText(titile);
        }
        if(!TextUtils.isEmpty(okTxt))
        {
            ok_tv.setText(okTxt);
        }
        if(!TextUtils.isEmpty(cancelTxt))
        {
            cancel_tv.setText(cancelTxt);
        }




        final Dialog dialog = builder.create();
        // show() must come before setContentView on the window: AlertDialog installs its own
        // layout when it is first shown, which would replace a content view set earlier.
        dialog.show();
        dialog.getWindow().setContentView(contentView);
        // The same flag controls back-key cancel, outside-touch cancel and, in the listeners
        // below, whether a button click closes the dialog.
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(cancelable);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(cancelable)
                {
                    // With cancelable false the click only reaches the callback and the dialog
                    // stays on screen. When it is true, cancel() comes before the callback on all
                    // three buttons.
                    dialog.cancel();
                }
                if(callback!=null)
                {
                    callback.onCancel();
                }

            }
        });
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(cancelable)
                {
                    dialog.cancel();
                }
                if(callback!=null)
                {
                    callback.onConfirm(null);
                }
            }
        });
        otherBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(cancelable)
                {
                    dialog.cancel();
                }
                if(callback!=null)
                {
                    callback.onClose();
                }
            }
        });
    }

    /**
     * 创建PopupWindow
     */
    public static PopupWindow createCorrectScorePopup(final Context context, View.OnClickListener listener, final ScoreInputCallback callback) {
        // 一个自定义的布局，作为显示的内容
        View contentView = View.inflate(context, R.layout.correct_alert_layout, null);
        // Builds a full-width score-entry popup without showing it. The close icon and cancel
        // button both go to the caller's listener, which is where the popup has to be dismissed;
        // commit only parses and reports, leaving the window open.
        View closeIco = contentView.findViewById(R.id.close_window);
        View commitBtn = contentView.findViewById(R.id.commit_btn);
        View cancelBtn = contentView.findViewById(R.id.cancel_btn);
        TextView tip_tv = (TextView) contentView.findViewById(R.id.tip_tv);
        tip_tv.setText("请输入修改分数,(仅支持整数和0.5分批改)");
        EditText score_ed = (EditText) contentView.findViewById(R.id.score_ed);
        closeIco.setOnClickListener(listener);
        commitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(callback!=null)
                {
                    try {
                        // "7.5" reaches onScoreInput as 7.5 and "8" as 8.0; empty or non-numeric
                        // text throws NumberFormatException, which lands in the catch and shows
                        // the toast instead. With a null callback nothing is parsed.
                        double scoreCorrect=Double.valueOf(score_ed.getText().toString());

                        callback.onScoreInput(scoreCorrect);

                    }catch (Exception e)
                    {
                        e.printStackTrace();
                        Toast.makeText(context.getApplicationContext(),"仅支持整数和0.5分批改！",Toast.LENGTH_SHORT).show();
                    }

                }
            }
        });
        cancelBtn.setOnClickListener(listener);
        PopupWindow popupWindow = new PopupWindow(contentView,
                ScreenUtils.getScreenWidth(context), ViewGroup.LayoutParams.MATCH_PARENT);

        popupWindow.setWidth(ScreenUtils.getScreenWidth(context));
        popupWindow
                .setBackgroundDrawable(ContextCompat.getDrawable(context, R.color.color_80000000));
        // Focusable is what allows the EditText inside the popup to receive keyboard input.
        popupWindow.setFocusable(true);
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);

        return popupWindow;
    }

    /**
     * Receives the score from the correction popup's commit button, only after the text parsed as
     * a number.
     */
    public interface ScoreInputCallback {
        /**
         * 分数输入回调
         */
        void onScoreInput(double scoreCorrect);
    }

    /**
     * Shows a small three-button popup just above the anchor view v, centered on it horizontally.
     * halfcorrect_status hides the submit button and also changes how far the popup is lifted.
     * context must be an Activity, because the dismiss listener casts it to reset the window
     * alpha.
     */
    public static void showHalfScoreWindow(final Context context,String halfScoreStr,boolean halfcorrect_status, final HalfScoreCallback callback, final View v) {
        WindowManager manager = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE));
        DisplayMetrics dm = new DisplayMetrics();
        manager.getDefaultDisplay().getMetrics(dm);
        int paddingSize = context.getResources().getDimensionPixelSize(R.dimen.x20);
        // Example: a 1080 px wide screen with x20 resolving to 40 px gives width 1040 and
        // btn_width 208, so each button becomes a 208 px square.
        final int width = dm.widthPixels - paddingSize;
        final int btn_width = width / 5;
        View view = View.inflate(context, R.layout.correct_window_layout, null);
        View half_btn = view.findViewById(R.id.half_btn);
        TextView half_tv = (TextView) view.findViewById(R.id.half_tv);
        half_tv.setText(halfScoreStr);
        View submit_btn = view.findViewById(R.id.submit_btn);
        View cancel_btn = view.findViewById(R.id.cancel_btn);

        if (halfcorrect_status) {
            submit_btn.setVisibility(View.GONE);
        } else {
            submit_btn.setVisibility(View.VISIBLE);
        }
        // One LayoutParams object, read from half_btn, is set on all three buttons, so they share
        // that instance and any later change to lp resizes all of them.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) half_btn.getLayoutParams();
        lp.width = btn_width;
        lp.height = btn_width;
        half_btn.setLayoutParams(lp);
        submit_btn.setLayoutParams(lp);
        cancel_btn.setLayoutParams(lp);
        // WRAP_CONTENT in both directions makes the popup take its content's size, which is
        // measured below to compute its position.
        final PopupWindow popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(true);
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);
        half_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                if (callback != null) {
                    callback.onHalfScore();
                }
            }
        });
        submit_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                if (callback != null) {
                    callback.onSubmit();
                }
            }
        });
        cancel_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                if (callback != null) {
                    callback.onCancel();
                }
            }
        });
        // Every way the popup closes, by one of the buttons or a touch outside, ends here and sets
        // the activity window back to alpha 1.0; the cast throws ClassCastException if context is
        // not an Activity.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setWindowAlpha(1.0f, (Activity) context);
            }
        });
        // measure(0, 0) passes MeasureSpec UNSPECIFIED on both axes, giving the content's natural
        // size before it is on screen, which the offsets need.
        view.measure(0, 0);
        int h = view.getMeasuredHeight();
        int w = view.getMeasuredWidth();
        int[] l = new int[2];
        v.getLocationOnScreen(l);
        // Anchor left plus half the anchor width minus half the popup width centers the popup on
        // the anchor. Example: anchor at x = 300, 100 px wide, popup 600 px wide gives 300 + 50 -
        // 300 = 50.
        int xoff = l[0] + v.getWidth() / 2 - w / 2;
        int yoff = 0;
        // The lift is half the popup height when submit is hidden and two thirds otherwise. The
        // integer division runs first: h = 301 gives 301 / 3 = 100, then 200.
        if (halfcorrect_status) {
            yoff = h / 2;
        } else {
            yoff = h / 3 * 2;
        }
        // The popup's top sits the lift above the anchor's top edge, so the remaining h minus lift
        // pixels extend down over the anchor. With NO_GRAVITY these offsets are screen
        // coordinates.
        yoff = l[1] - yoff;
        // 设置PopupWindow显示在自定义menuw位置
        popupWindow.showAtLocation(v, Gravity.NO_GRAVITY, xoff, yoff);
    }

    /**
     * Answers the half-score popup: half_btn calls onHalfScore, submit_btn onSubmit and cancel_btn
     * onCancel, each after the popup has been dismissed. Closing by a touch outside calls none of
     * them.
     */
    public interface HalfScoreCallback {
        void onSubmit();

        void onHalfScore();

        void onCancel();
    }

    /**
     * Three outcomes shared by several dialogs here. onConfirm carries the bundle given to
     * showRemindAlert, while the other callers pass null. onClose comes from the close icon in
     * showRemindAlert and from the third button in showCommonAlert.
     */
    public interface ConfirmCallback {
        void onCancel();

        void onConfirm(Bundle bundle);

        void onClose();

    }

    /**
     * The same three callbacks under the name most callers use.
     */
    public interface DialogListener extends ConfirmCallback {
    }

    /**
     * Builds a full-width push-notification tip popup without showing it. Html.fromHtml turns the
     * font tag into a gray span over the second sentence. Close and commit share one listener, so
     * the caller tells them apart by view id and dismisses the popup itself.
     */
    public static PopupWindow createPermissionPopup(Context context, View.OnClickListener listener) {
        // 一个自定义的布局，作为显示的内容
        View contentView = View.inflate(context, R.layout.permission_alert_layout, null);
        View closeIco = contentView.findViewById(R.id.close_btn);
        View commitBtn = contentView.findViewById(R.id.commit_btn);
        TextView tip_tv = (TextView) contentView.findViewById(R.id.tip_tv);
        String tipStr = "为了您能及时收到作业 , 建议您开启 “ 消息推送 ” <font color='#999999'>需到系统设置中 , 将 “ 乐知堂教师端 ” 消息推送打开</font>";
        tip_tv.setText(Html.fromHtml(tipStr));
        // 设置按钮的点击事件
        closeIco.setOnClickListener(listener);
        commitBtn.setOnClickListener(listener);
        PopupWindow popupWindow = new PopupWindow(contentView,
                ScreenUtils.getScreenWidth(context), ViewGroup.LayoutParams.MATCH_PARENT);

        popupWindow.setWidth(ScreenUtils.getScreenWidth(context));
        popupWindow
                .setBackgroundDrawable(ContextCompat.getDrawable(context, R.color.color_80000000));
        popupWindow.setFocusable(true);
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);

        return popupWindow;
    }

    /**
     * 创建PopupWindow
     */
    public static PopupWindow createRemindAllPopup(Context context, View.OnClickListener listener, final RemindCallback callback) {
        // 一个自定义的布局，作为显示的内容
        View contentView = View.inflate(context, R.layout.remind_allstudents_alert_layout, null);
        // Uses the same layout as showRemindAlert but keeps the layout's own title and button text
        // and sets a fixed tip. Close and cancel both go to the caller's listener; commit calls
        // onRemindAll and leaves the popup open, so closing it is up to the caller. Returned
        // unshown.
        View closeIco = contentView.findViewById(R.id.close_window);
        View commitBtn = contentView.findViewById(R.id.commit_btn);
        View cancelBtn = contentView.findViewById(R.id.cancel_btn);
        TextView tip_tv = (TextView) contentView.findViewById(R.id.tip_tv);
        tip_tv.setText("是否催促学生提交作业？");
        closeIco.setOnClickListener(listener);
        commitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onRemindAll();
                }
            }
        });
        cancelBtn.setOnClickListener(listener);
        PopupWindow popupWindow = new PopupWindow(contentView,
                ScreenUtils.getScreenWidth(context), ViewGroup.LayoutParams.MATCH_PARENT);

        popupWindow.setWidth(ScreenUtils.getScreenWidth(context));
        popupWindow
                .setBackgroundDrawable(ContextCompat.getDrawable(context,R.color.color_80000000));
        popupWindow.setFocusable(true);
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);

        return popupWindow;
    }

    /**
     * 创建PopupWindow
     */
    public static PopupWindow createRemindOneStudentPopup(Context context, View.OnClickListener listener, final RemindCallback callback, String name) {
        // 一个自定义的布局，作为显示的内容
        View contentView = View.inflate(context, R.layout.remind_one_student_alert_layout, null);
        // The student's name is substituted through String.format, so the cui_someone resource
        // needs a matching placeholder for the name to appear in the title.
        View closeIco = contentView.findViewById(R.id.close_window);
        TextView title_tv = (TextView) contentView.findViewById(R.id.title_tv);
        title_tv.setText(String.format(context.getString(R.string.cui_someone),name));
        View cuiBtn = contentView.findViewById(R.id.send_cui_msg_btn);
        // Declared final so the click handler can pass this same view to onPhoneClick. Neither
        // button dismisses the popup; only the caller's listener on the close icon is in a
        // position to do that.
        final View phoneBtn = contentView.findViewById(R.id.phone_btn);
        closeIco.setOnClickListener(listener);
        cuiBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onRemindOne();
                }
            }
        });
        phoneBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onPhoneClick(phoneBtn);
                }
            }
        });
        PopupWindow popupWindow = new PopupWindow(contentView,
                ScreenUtils.getScreenWidth(context), ViewGroup.LayoutParams.MATCH_PARENT);

        popupWindow.setWidth(ScreenUtils.getScreenWidth(context));
        popupWindow
                .setBackgroundDrawable(ContextCompat.getDrawable(context, R.color.color_80000000));
        popupWindow.setFocusable(true);
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);

        return popupWindow;
    }

    /**
     * Shows a custom dialog at once with title, date, message and button text. The ok button
     * cancels the dialog and then calls listener, which must be non-null or the click throws
     * NullPointerException; the close button only cancels.
     */
    public static void showVipStateDialog(final Context context, String title, String message, String btn_txt, String date, final View.OnClickListener listener) {
        View contentView = LayoutInflater.from(context).inflate(R.layout.vip_state_layout, null);
        TextView title_tv = (TextView) contentView.findViewById(R.id.title_tv);
        TextView date_tv = (TextView) contentView.findViewById(R.id.date_tv);
        TextView content_tv = (TextView) contentView.findViewById(R.id.content_tv);
        title_tv.setText(title);
        date_tv.setText(date);
        content_tv.setText(message);

        TextView btn = (TextView) contentView.findViewById(R.id.ok_btn);
        View close_btn = contentView.findViewById(R.id.close_btn);
        View parLayout = contentView.findViewById(R.id.par_layout);
        // The panel is sized from the screen: 80% of the width by 49% of the height, truncated to
        // int. Example: 1080 × 1920 gives 864 × 940, since 1920 × 0.49 = 940.8.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams((int) (ScreenUtils.getScreenWidth(context) * 0.8),
                (int) (ScreenUtils.getScreenHeight(context) * 0.49));
        parLayout.setLayoutParams(lp);


        btn.setText(btn_txt);

            final Dialog dialog = new CustomDialog(context, 0, 0, contentView, R.style.DialogTheme);
        // Cancelable, so the back key also closes the dialog, and that path does not call
        // listener.
        dialog.setCancelable(true);
        dialog.show();

        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
                listener.onClick(v);
            }
        });
        close_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.cancel();

            }
        });
    }

    /**
     * Returns an unshown ProgressDialog. Only null falls back to the please_wait string; an empty
     * string is kept and shows an empty message.
     */
    public static ProgressDialog createProgressDialog(Context context, String showMessage) {
        ProgressDialog dialog = new ProgressDialog(context);
        if (showMessage != null) {
            dialog.setMessage(showMessage);
        } else {
            dialog.setMessage(context.getString(R.string.please_wait));
        }
        return dialog;
    }

    /**
     * Same message rule as createProgressDialog, plus the cancelable flag, which decides whether
     * the back key can close it.
     */
    public static ProgressDialog createCancelableProgressDialog(Context context, String showMessage, boolean cancelable) {
        ProgressDialog dialog = new ProgressDialog(context);
        if (showMessage != null) {
            dialog.setMessage(showMessage);
        } else {
            dialog.setMessage(context.getString(R.string.please_wait));
        }
        dialog.setCancelable(cancelable);
        return dialog;
    }

    /**
     * Builds a full-width share prompt without showing it. Both close views report onCancel and
     * the commit view reports onConfirm(null). Each dismisses only inside the callback check, so
     * with a null callback the buttons leave the popup open.
     */
    public static PopupWindow createWechatSharePopup(final Context mContext, final ConfirmCallback callback) {
        View view = View.inflate(mContext, R.layout.wechat_share_window_layout, null);
        View wechat_share_close_ico = view.findViewById(R.id.wechat_share_close_ico);
        View wechat_share_commit = view.findViewById(R.id.wechat_share_commit);
        View close_wechat_share_window = view.findViewById(R.id.close_wechat_share_window);
        final PopupWindow popupWindow = new PopupWindow(view, ScreenUtils.getScreenWidth(mContext),
                ViewGroup.LayoutParams.MATCH_PARENT);

        popupWindow.setWidth(ScreenUtils.getScreenWidth(mContext));
        popupWindow
                .setBackgroundDrawable(ContextCompat.getDrawable(mContext, R.color.color_80000000));
        popupWindow.setFocusable(true);
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);
        wechat_share_close_ico.setOnClickListener(new View.OnClickListener() {// 关闭微信分享窗口
            @Override
            public void onClick(View v) {
                // 关闭微信分享窗口
                if (callback != null) {
                    callback.onCancel();
                    popupWindow.dismiss();
                }

            }
        });
        wechat_share_commit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The analytics event is recorded on every commit tap, before the callback check
                // and whatever its outcome.
                AnalyticsEvents.trackMessageParentClick(mContext);
                if (callback != null) {
                    callback.onConfirm(null);
                    popupWindow.dismiss();
                }
            }
        });
        close_wechat_share_window.setOnClickListener(new View.OnClickListener() {// 关闭微信分享窗口
            @Override
            public void onClick(View v) {
                // 关闭微信分享窗口
                if (callback != null) {
                    callback.onCancel();
                    popupWindow.dismiss();
                }

            }
        });
        return popupWindow;
    }

    /**
     * Shows a fixed short toast and returns, as do the two variants below.
     */
    public static void showShareUnavailable(Context context, final String title, final String content, final String url, final String logoUrl, final Object imgPathOrBitmap) {
        Toast.makeText(context,"系统维护，暂不支持分享", Toast.LENGTH_SHORT).show();
    }
    public static void showShareUnavailableWithCallback(Context context, final String title, final String content, final String url, final String logoUrl, final Object imgPathOrBitmap,final ShareContentCustomizeCallback customizeCallback) {
        Toast.makeText(context,"系统维护，暂不支持分享", Toast.LENGTH_SHORT).show();
    }
    public static void showShareUnavailableFromContext(final Context context,final String title, final String content, final String url, final String logoUrl, final Object imgPathOrBitmap,final ShareContentCustomizeCallback customizeCallback) {
        Toast.makeText(context,"系统维护，暂不支持分享", Toast.LENGTH_SHORT).show();
    }
    /**
     * Builds the agreement prompt without showing it: a text with two tappable titles, plus agree
     * and exit buttons. Tapping a title opens an activity through openActivityWithBundle; agree
     * stores the read flag and confirms; exit dismisses and calls the application's onTerminate.
     */
    public static PopupWindow createAgreementPopup(final BaseActivity activity, final MyApplication application, final ConfirmCallback callback) {
        View view = View.inflate(activity, R.layout.agreement_dialog_layout, null);
        View agree_btn = view.findViewById(R.id.agree_btn);
        View exit_btn = view.findViewById(R.id.exit_btn);
        TextView agreement_tv = view.findViewById(R.id.agreement_tv);
        final PopupWindow popupWindow = new PopupWindow(view, ScreenUtils.getScreenWidth(activity),
                ViewGroup.LayoutParams.MATCH_PARENT);

        popupWindow.setWidth(ScreenUtils.getScreenWidth(activity));
        popupWindow
                .setBackgroundDrawable(ContextCompat.getDrawable(activity, R.color.color_80000000));
        popupWindow.setFocusable(true);
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);
        final ForegroundColorSpan service = new ForegroundColorSpan(Color.parseColor("#86c166"));
        // Two separate span objects are needed, because attaching one span instance a second time
        // to the same Spannable only moves it to the new range.
        final ForegroundColorSpan privacy = new ForegroundColorSpan(Color.parseColor("#86c166"));
        //service
        ClickableSpan clickableSpanService = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Bundle bundle = new Bundle();
                bundle.putString("Url", "https://www.teacherapp.example/agreement/");
                bundle.putString("Title", "用户协议");
                // The service title opens WeeklyBriefingActivity and the privacy title below opens
                // AgreementWebviewActivity; both receive a Url and a Title in the bundle.
                activity.openActivityWithBundle(WeeklyBriefingActivity.class, bundle);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // Draws the title in the text view's link color and drops the default underline;
                // the privacy span below does the same.
                ds.setColor(ds.linkColor);
                ds.setUnderlineText(false);
            }
        };
        //privacy
        ClickableSpan clickableSpanPrivacy = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Bundle bundle = new Bundle();
                bundle.putString("Url", "https://assets.teacherapp.example/html/privacy_protocol.html");
                bundle.putString("Title", "用户隐私保护协议");
                activity.openActivityWithBundle(AgreementWebviewActivity.class, bundle);

            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(ds.linkColor);
                ds.setUnderlineText(false);
            }
        };
        // Span offsets are char indices into this exact string. Three leading spaces plus ten
        // characters put the first opening bracket at 13, and ends are exclusive, so 13–22 covers
        // the first bracketed title and 23–36 the second. Any edit to the text means recomputing
        // all four offsets.
        SpannableStringBuilder builder = new SpannableStringBuilder("   您可以通过阅读完整版《乐知堂用户协议》及《乐知堂用户隐私保护协议》了解详细信息\n    如您同意，请点击同意，开始我们的服务。");
        builder.setSpan(clickableSpanService, 13, 22, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(clickableSpanPrivacy, 23, 36, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(service, 13, 22, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(privacy, 23, 36, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
        //设置从点击span后 所执行动作的类（默认情况下，点击可点击的范围后是没有反应的）
        agreement_tv.setMovementMethod(LinkMovementMethod.getInstance());
        agreement_tv.setText(builder);

        agree_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                // The flag is saved before onConfirm runs, so code in the callback already sees
                // the agreement as read.
                AppPreferences.getInstance().setReadAgreement(true);
                if (callback != null) {
                    callback.onConfirm(null);
                }

            }
        });
        exit_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 不同意的话强退
                popupWindow.dismiss();
                // Unlike the agree path, nothing is written to AppPreferences here.
                application.onTerminate();
            }
        });
        return popupWindow;
    }

    /**
     * Reports taps from the reminder popups: onRemindAll from the remind-all commit button,
     * onRemindOne from the single-student message button, and onPhoneClick with the phone button
     * view itself.
     */
    public interface RemindCallback {
        void onRemindOne();
        void onRemindAll();
        void onPhoneClick(View v);
    }
}
