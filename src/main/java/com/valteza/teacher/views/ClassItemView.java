/*
 * Lists what the code driving a single-class screen may use: its host activity, the class entity,
 * row layouts, status text, action buttons and a pull-to-refresh list.
 */
package com.valteza.teacher.views;

import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.valteza.teacher.base.BaseActivity;
import com.valteza.teacher.entity.ClassEntity;

public interface ClassItemView {
    BaseActivity getContext();
    ClassEntity getClassEntity();

    /**
     * Lets the driving code ask the screen to redraw.
     */
    void refresh();

    LinearLayout[] getRowLayouts();

    TextView getStatusView();

    Button[] getActionButtons();

    PullToRefreshListView getClassListView();


}
