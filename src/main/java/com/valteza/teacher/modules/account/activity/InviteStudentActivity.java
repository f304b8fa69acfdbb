/*
 * Shows the student invitation screen, with a list of classes, an empty-state text, a complete
 * button and a skip action in the title bar. InviteStudentPresenter does the work: refresh asks it
 * for the class list, clicks and results are forwarded to it, and setView hands it the list, empty
 * text and button. Back needs two presses within one second to exit the app.
 */
package com.valteza.teacher.modules.account.activity;

import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valteza.teacher.R;
import com.valteza.teacher.base.BaseActivity;
import com.valteza.teacher.modules.account.presenter.InviteStudentPresenter;

import java.util.Calendar;

/**
 * 邀请学生的界面
 */

public class InviteStudentActivity extends BaseActivity implements View.OnClickListener{
    private TextView titleTv;
    private RelativeLayout backBtn;
    private RelativeLayout otherBtn;
    private ImageView otherIco;
    private TextView otherTv;
    private ListView listView;
    private TextView emptyTv;
    private Button completeBtn;
    private InviteStudentPresenter presenter;

    @Override
    protected int getLayoutId2() {
        return R.layout.invite_student_layout;
    }

    @Override
    protected void initInstance() {

    }

    @Override
    protected void initView() {
        presenter = new InviteStudentPresenter(this);
    }

    @Override
    protected void initState() {

    }

    @Override
    public void refresh() {
        presenter.requestClassList(this);
    }

    @Override
    protected void initListener() {
        titleTv = (TextView) findView(R.id.common_title_tv);
        backBtn = (RelativeLayout) findView(R.id.common_back_btn);
        otherBtn = (RelativeLayout) findView(R.id.common_other_btn);
        otherIco = (ImageView) findView(R.id.common_other_ico);
        otherTv = (TextView) findView(R.id.common_other_tv);
        listView = (ListView) findView(R.id.item_list_view);
        completeBtn = (Button) findView(R.id.complete_btn);
        emptyTv = (TextView) findView(R.id.empty_tv);
    }

    @Override
    public void onClick(View v) {
        presenter.onClick(v);
    }

    @Override
    public void resultBack(Object... results) {
        presenter.resultBack(results);
    }

    @Override
    protected void setView() {
        super.setView();
        titleTv.setText("邀请学生");
        // The back arrow is hidden but keeps its space; the right-side action shows only the skip
        // text, with its icon removed from the layout.
        backBtn.setVisibility(View.INVISIBLE);
        otherBtn.setVisibility(View.VISIBLE);
        otherTv.setVisibility(View.VISIBLE);
        otherIco.setVisibility(View.GONE);
        otherTv.setText("跳过");
        otherTv.setTextColor(getResources().getColor(R.color.color_999999));
        // bindViews must come after initListener has found these views, or the presenter receives
        // nulls.
        presenter.bindViews(listView,emptyTv,completeBtn);
    }

    private long lastBackTime;// 上次返回键点击的时间
    private long currentTime;// 当前返回键点击的时间
    private final long EXIT_INTERVAL = 1000L;// 退出需要的二次点击间隔时间

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 如果按下的是返回键
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            currentTime = Calendar.getInstance().getTimeInMillis();// 拿当前的时间
            // For example, with lastBackTime at 0 the first press is far past 1000 ms and only
            // shows the hint; a second press 800 ms later passes the check and terminates the app
            // before default back handling.
            if (currentTime - lastBackTime <= EXIT_INTERVAL) {
                app.onTerminate();
                return super.onKeyDown(keyCode, event);
            }
            showToast(getString(R.string.window_exit_app));
            lastBackTime = currentTime;
            // The first press skips super.onKeyDown, so the default back handling is not started.
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
