/*
 * Defines a selection list with a confirm button, a divider and the selected index, plus calls to
 * reset its state or dismiss its dialog.
 */
package com.valteza.teacher.views;

import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.valteza.teacher.base.BaseActivity;

public interface SelectionView {
    BaseActivity getContext();
    void resetState();
    ListView getListView();
    Button getConfirmButton();
    void dismissDialog();
    int getSelectedIndex();
    View getDividerView();

}
