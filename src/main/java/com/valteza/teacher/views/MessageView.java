/*
 * Exposes a host activity and one text view for showing a message.
 */
package com.valteza.teacher.views;

import android.widget.TextView;

import com.valteza.teacher.base.BaseActivity;

public interface MessageView {
    BaseActivity getContext();
    TextView getMessageView();
}
