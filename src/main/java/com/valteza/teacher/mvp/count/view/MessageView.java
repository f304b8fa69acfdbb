/*
 * Exposes a message entity, its hosting activity, and the text and progress widgets of a message
 * layout. It declares getLayoutId itself rather than extending LayoutProvider.
 */
package com.valteza.teacher.mvp.count.view;

import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valteza.teacher.base.BaseActivity;
import com.valteza.teacher.entity.MessageEntity;

public interface MessageView {
    MessageEntity getMessage();

    int getLayoutId();

    TextView getTimeTv();

    TextView getDateTv();

    TextView getQuestionCountTv();

    TextView getCountTv();

    ProgressBar getLoadingBar();

    LinearLayout getContainer();

    BaseActivity getContext();

    TextView getNameTv();

    TextView getTipTv();

    TextView getRankTv();

    TextView getScoreTv();

    TextView getDateTextView();

    TextView getPromptTv();

    ProgressBar getProgressBar();
}
