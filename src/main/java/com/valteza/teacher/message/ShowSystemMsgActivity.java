/*
 * Shows the detail of a system message passed in the intent's "data" bundle: sender, formatted
 * send time and content, with a header chosen by message type. initInstance reads the message,
 * initListener binds the views, setView sets the header from the message type, and refresh fills
 * in the body. setView reads the message type without a null check, so it needs the bundle to
 * carry the message.
 */
package com.valteza.teacher.message;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valteza.teacher.R;
import com.valteza.teacher.base.BaseActivity;
import com.valteza.teacher.entity.MessageEntity;
import com.valteza.teacher.util.DateFormats;

/**
 * 系统消息详情页面
 */
public class ShowSystemMsgActivity extends BaseActivity implements View.OnClickListener {
    private RelativeLayout backBtn;
    private ImageView otherIcon;
    private RelativeLayout otherBtn;
    private TextView otherTv;
    private TextView titleTv;
    private TextView msgTypeTv;
    private TextView contentTv;
    private TextView senderTv;
    private TextView sendTimeTv;
    /**
     * Null when the intent has no "data" bundle; refresh checks for this, setView does not.
     */
    private MessageEntity message;


    @Override
    public void resultBack(Object... obj) {

    }

    @Override
    public void refresh() {
        // For message type 11 the stored text is not shown; a fixed string resource takes its
        // place, while sender and time still come from the message.
        if (message != null) {
            if (message.getMessageType() != 11) {
                contentTv.setText(message.getTextMessage());
            } else {
                contentTv.setText(R.string.submit_feedback);
            }
            senderTv.setText(message.getSenderName());
            // The creation time is shown through DateFormats' slash date-time format, not as it is
            // stored.
            sendTimeTv.setText(DateFormats.formatSlashDateTime(message.getCreateTime()));
        }
    }

    @Override
    protected int getLayoutId2() {
        return R.layout.show_system_msg_layout;
    }

    @Override
    protected void initInstance() {
        Bundle bundle = getIntent().getBundleExtra("data");
        if (bundle != null) {
            message = (MessageEntity) bundle.getSerializable("MessageEntity");
        }
    }

    @Override
    protected void initView() {

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.common_back_btn:
                finish();
                break;
        }
    }

    @Override
    protected void initState() {

    }

    @Override
    protected void initListener() {
        titleTv = (TextView) findView(R.id.common_title_tv);
        backBtn = (RelativeLayout) findView(R.id.common_back_btn);
        otherIcon = (ImageView) findView(R.id.common_other_ico);
        otherBtn = (RelativeLayout) findView(R.id.common_other_btn);
        otherTv = (TextView) findView(R.id.common_other_tv);
        msgTypeTv = (TextView) findView(R.id.msg_type_tv);
        sendTimeTv = (TextView) findView(R.id.msg_send_time);
        contentTv = (TextView) findView(R.id.msg_content_tv);
        senderTv = (TextView) findView(R.id.msg_sender_name);
    }

    @Override
    protected void setView() {
        super.setView();
        // Type 21 uses the message's own title and hides the type label; every other type shows
        // the label under a fixed "message details" title.
        if (message.getMessageType() == 21) {
            msgTypeTv.setVisibility(View.GONE);
            titleTv.setText(message.getTitle());
        } else {
            msgTypeTv.setVisibility(View.VISIBLE);
            titleTv.setText(getString(R.string.message_details_tv));
        }
        backBtn.setVisibility(View.VISIBLE);
        otherBtn.setVisibility(View.INVISIBLE);
        otherIcon.setVisibility(View.GONE);
        otherTv.setVisibility(View.VISIBLE);
        // The "other" slot shows a feedback label, but its button is left invisible.
        otherTv.setText(R.string.i_want_feedback);
    }
}
