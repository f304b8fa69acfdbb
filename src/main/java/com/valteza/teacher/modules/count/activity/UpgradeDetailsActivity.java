/*
 * Shows the upgrade details of one message passed in the launch bundle with the class ID, such as
 * the message CountSubViewFragment builds from a task row. The activity is the MessageView for
 * DiagnosisPresenter: it only finds views and exposes them through getters. The presenter fills
 * those views in setView, issues the request in refresh, and receives every click and network
 * result. Audio from the shared AudioPlayer is paused when the screen pauses and stopped when it
 * is destroyed.
 */
package com.valteza.teacher.modules.count.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valteza.teacher.R;
import com.valteza.teacher.base.BaseActivity;
import com.valteza.teacher.count.presenter.DiagnosisPresenter;
import com.valteza.teacher.mvp.count.view.MessageView;
import com.valteza.teacher.entity.MessageEntity;
import com.valteza.teacher.util.AudioPlayer;

/**
 * 升级详情显示
 */
public class UpgradeDetailsActivity extends BaseActivity implements View.OnClickListener, MessageView {
    /**
     * Keys of the right- and wrong-question map that SubmitDiagnosisActivity reads from its
     * bundle.
     */
    public static final String RIGHT_KEY = "isRight";
    public static final String WRONG_KEY = "isWrong";
    private TextView titleView, questionCountText, rightCountText, wrongCountText;
    private TextView topRightText, bottomRightText, dateText, titleNameText, teacherNameText, recordSizeText, msgContentText;
    private ProgressBar topProgressBar, bottomProgressBar;
    private RelativeLayout backButton;
    private ImageView otherIcon;
    private RelativeLayout otherButton;
    private TextView otherText;
    private int classId;
    private LinearLayout recordLayout;
    private MessageEntity message;
    private DiagnosisPresenter presenter;

    /**
     * The getters do not match the views by name: this one returns the wrong-count text, getTimeTv
     * returns the title-name text and getNameTv the record-size text. Check this mapping before
     * changing a getter or a layout id.
     */
    @Override
    public TextView getPromptTv() {
        return wrongCountText;
    }

    @Override
    public ProgressBar getLoadingBar() {
        return bottomProgressBar;
    }

    @Override
    public TextView getTimeTv() {
        return titleNameText;
    }

    @Override
    public TextView getRankTv() {
        return bottomRightText;
    }

    @Override
    public LinearLayout getContainer() {
        return recordLayout;
    }

    @Override
    public TextView getScoreTv() {
        return teacherNameText;
    }

    @Override
    public TextView getNameTv() {
        return recordSizeText;
    }

    @Override
    public TextView getCountTv() {
        return rightCountText;
    }

    @Override
    public void refresh() {
        // Hands the whole request to the presenter that was created with this activity as its
        // view.
        presenter.requestDiagnosis(this);
    }

    /**
     * Returns the class ID from the bundle, not a layout; the layout resource comes from
     * getLayoutId2. The value is 0 when no bundle was passed.
     */
    @Override
    public int getLayoutId() {
        return classId;
    }

    @Override
    public TextView getDateTv() {
        return topRightText;
    }

    @Override
    public MessageEntity getMessage() {
        return message;
    }

    @Override
    public TextView getQuestionCountTv() {
        return questionCountText;
    }

    @Override
    protected int getLayoutId2() {
        return R.layout.upgrade_details_layout;
    }

    @Override
    protected void initState() {

    }

    @Override
    protected void initInstance() {
        // Without the data bundle, classId stays 0 and message stays null.
        Bundle bundle = getIntent().getBundleExtra("data");
        if (bundle != null) {
            classId = bundle.getInt("classID");
            message = (MessageEntity) bundle.getSerializable("MessageEntity");
        }
    }

    @Override
    public TextView getDateTextView() {
        return dateText;
    }

    @Override
    public TextView getTipTv() {
        return msgContentText;
    }

    @Override
    protected void initView() {
        presenter = new DiagnosisPresenter(this);
    }

    @Override
    public void onClick(View v) {
        presenter.onClick(v);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The player is a shared singleton, so it is stopped here so that playback does not
        // outlive this screen.
        AudioPlayer.getInstance().stop();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Playback is only paused, not stopped, when the screen leaves the foreground; the full
        // stop happens in onDestroy.
        AudioPlayer.getInstance().pause();
    }

    @Override
    protected void initListener() {
        titleView = (TextView) findView(R.id.common_title_tv);
        backButton = (RelativeLayout) findView(R.id.common_back_btn);
        otherIcon = (ImageView) findView(R.id.common_other_ico);
        otherButton = (RelativeLayout) findView(R.id.common_other_btn);
        otherText = (TextView) findView(R.id.common_other_tv);
        titleNameText = (TextView) findView(R.id.title_name_tv);
        topRightText = (TextView) findView(R.id.top_right_tv);
        topProgressBar = (ProgressBar) findView(R.id.top_progress_bar);
        bottomRightText = (TextView) findView(R.id.bottom_right_tv);
        bottomProgressBar = (ProgressBar) findView(R.id.bottom_progress_bar);
        questionCountText = (TextView) findView(R.id.quetstion_count_tv);
        rightCountText = (TextView) findView(R.id.right_count_tv);
        wrongCountText = (TextView) findView(R.id.wrong_count_tv);
        dateText = (TextView) findView(R.id.date_tv);
        teacherNameText = (TextView) findView(R.id.t_name_tv);
        recordLayout = (LinearLayout) findView(R.id.record_layout);
        recordSizeText = (TextView) findView(R.id.record_size_tv);
        msgContentText = (TextView) findView(R.id.msg_content_tv);
    }

    @Override
    public void resultBack(Object... obj) {
        presenter.resultBack(obj);
    }

    @Override
    protected void setView() {
        super.setView();
        // message must be non-null here, so this activity needs a launch bundle that contains a
        // MessageEntity.
        titleView.setText(message.getKnowledgeName());
        backButton.setVisibility(View.VISIBLE);
        otherButton.setVisibility(View.INVISIBLE);
        otherIcon.setVisibility(View.INVISIBLE);
        otherText.setVisibility(View.GONE);
        // Once the common header is set up, filling in the diagnosis details is left to the
        // presenter.
        presenter.showDiagnosisInfo();
    }

    @Override
    public ProgressBar getProgressBar() {
        return topProgressBar;
    }

    @Override
    public BaseActivity getContext() {
        return this;
    }
}
