/*
 * Hosts two tabs, MyGroupFragment and ShareGroupFragment, in one container and shows one while
 * hiding the other. The title bar's button opens a popup for creating a new group. Fragments are
 * looked up by tag first so that ones restored by the FragmentManager are reused. The transaction
 * that adds them stays open until setView's first switchTab commits it. The activity relays
 * between tabs: the own-groups tab calls addToShareGroup and removeSharedGroup, and
 * notifyGroupUnshared goes back to it. bottomLine is the anchor and width source for every bottom
 * popup here and in the fragments.
 */
package com.valteza.teacher.modules.deploy.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valteza.teacher.R;
import com.valteza.teacher.base.BaseFragment;
import com.valteza.teacher.base.BaseFragmentActivity;
import com.valteza.teacher.entity.QuestionGroupEntity;
import com.valteza.teacher.entity.TeachingAssistEntity;
import com.valteza.teacher.answerreview.presenter.QuestionGroupPresenter;

public class NewQuestionGroupActivity extends BaseFragmentActivity implements View.OnClickListener {
    private TextView titleTv;
    private RelativeLayout backBtn;
    private ImageView otherIco;
    private TextView otherTv;
    private RelativeLayout otherBtn;
    private Button myGroupBtn;
    private Button shareGroupBtn;

    private MyGroupFragment myGroupFragment;
    private ShareGroupFragment shareGroupFragment;
    /**
     * Index into both fragments and tabButtons: 0 is the own-groups tab, 1 the shared tab.
     */
    private int currentTab = 0;
    private BaseFragment[] fragments;
    private Button[] tabButtons;

    private FragmentManager fragmentManager;
    /**
     * Opened in initView2 and committed only by the first switchTab in setView; later tab switches
     * open their own transaction.
     */
    private FragmentTransaction transaction;
    private View bottomLine;
    private EditText groupNameEd;
    private ImageView diffIco;
    private View addDialogView;
    private PopupWindow addPopup;
    private QuestionGroupPresenter groupHelper;
    private TeachingAssistEntity teachingAssist;

    @Override
    protected int getLayoutId() {
        return R.layout.new_question_group_layout;
    }

    @Override
    protected void initInstance2() {
        Bundle bundle = getIntent().getBundleExtra("data");
        if (bundle != null) {
            teachingAssist = (TeachingAssistEntity) bundle.getSerializable("TeachingAssistEntity");
        }
    }

    @Override
    protected void initView2() {
        fragmentManager = getSupportFragmentManager();
        // Looking up by tag reuses fragments the FragmentManager restored, so they are not added a
        // second time.
        myGroupFragment = (MyGroupFragment) fragmentManager.findFragmentByTag("MyGroupFragment");
        if (myGroupFragment == null) {
            myGroupFragment = new MyGroupFragment();
        }
        shareGroupFragment = (ShareGroupFragment) fragmentManager.findFragmentByTag("ShareGroupFragment");
        if (shareGroupFragment == null) {
            shareGroupFragment = new ShareGroupFragment();
        }
        fragments = new BaseFragment[]{myGroupFragment, shareGroupFragment};
        transaction = fragmentManager.beginTransaction();
        if (!myGroupFragment.isAdded()) {
            transaction.add(R.id.coutent_view, myGroupFragment, "MyGroupFragment");
        }
        if (!shareGroupFragment.isAdded()) {
            transaction.add(R.id.coutent_view, shareGroupFragment, "ShareGroupFragment");
        }
        groupHelper = new QuestionGroupPresenter();
        // The add-group layout is inflated once; its EditText and icon are looked up in
        // initListener2 and reused for every popup.
        addDialogView = View.inflate(this, R.layout.add_question_group_layout, null);
    }

    @Override
    public void initData2() {

    }

    @Override
    protected void initListener2() {
        titleTv = (TextView) findView(R.id.common_title_tv);
        backBtn = (RelativeLayout) findView(R.id.common_back_btn);
        otherIco = (ImageView) findView(R.id.common_other_ico);
        otherBtn = (RelativeLayout) findView(R.id.common_other_btn);
        otherTv = (TextView) findView(R.id.common_other_tv);
        myGroupBtn = (Button) findView(R.id.my_group_btn);
        shareGroupBtn = (Button) findView(R.id.share_group_btn);
        bottomLine = findView(R.id.bottom_line);
        groupNameEd = (EditText) addDialogView.findViewById(R.id.group_name_ed);
        diffIco = (ImageView) addDialogView.findViewById(R.id.question_group_diff_ico);
    }

    @Override
    protected void initState() {

    }

    @Override
    protected void setView() {
        super.setView();
        titleTv.setText(R.string.question_group_manager);
        backBtn.setVisibility(View.VISIBLE);
        otherBtn.setVisibility(View.VISIBLE);
        otherIco.setVisibility(View.VISIBLE);
        otherTv.setVisibility(View.GONE);
        otherIco.setImageResource(R.drawable.append);
        diffIco.setImageResource(R.drawable.new_difficulty_0);
        tabButtons = new Button[]{myGroupBtn, shareGroupBtn};
        switchTab(currentTab, transaction);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.common_back_btn:
                finish();
                break;
            case R.id.common_other_btn:
                // The name field is cleared on every open. The popup is built once with
                // bottomLine's width and then reused.
                groupNameEd.setText("");
                if (addPopup == null) {
                    addPopup = groupHelper.createPopupWindow(this,
                            addDialogView, bottomLine.getWidth());
                }
                addPopup.setAnimationStyle(R.style.AppPopupWindowAnimation);
                addPopup.showAtLocation(bottomLine, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                break;
            case R.id.ll_append_cancel:
                dismissAddPopup();
                break;
            case R.id.ll_append_ok:
                // The trimmed name must be 1 to 12 characters. "  Algebra  " becomes "Algebra", 7
                // characters, and is accepted; a 13-character name gets a toast and the popup
                // stays open.
                String groupName = groupNameEd.getText().toString().trim();
                if (groupName.equals("")) {
                    showToast(getString(R.string.inset_question_group_name));
                } else if (groupName.length() > 12) {
                    showToast(getString(R.string.question_name_max_length));
                } else {
                    dismissAddPopup();
                    // This activity is passed as the callback, so the reply arrives in resultBack
                    // below.
                    groupHelper.createQuestionGroupFromFragment(this, null, groupName, this);
                }
                break;
            case R.id.my_group_btn:
                // Tapping the tab already shown is ignored, so no empty transaction is committed.
                if (currentTab != 0) {
                    currentTab = 0;
                    switchTab(0, fragmentManager.beginTransaction());
                }
                break;
            case R.id.share_group_btn:
                if (currentTab != 1) {
                    currentTab = 1;
                    switchTab(1, fragmentManager.beginTransaction());
                }
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The presenter's question cache is cleared on every resume, including the return from
        // other screens.
        groupHelper.clearQuestionCache(this);
    }

    @Override
    public void resultBack(Object... objects) {
        final int flag = (Integer) objects[0];
        final String msg = (String) objects[1];
        // Only the create-group reply is handled; its parsed group goes to the top of the
        // own-groups list on the UI thread. The progress dialog is dismissed for any flag.
        if (flag == 1022) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    myGroupFragment.addGroup(groupHelper.parseQuestionGroupFromFragment(NewQuestionGroupActivity.this, msg, flag));
                }
            });

        }
        dismissProgress();
    }

    public void addToShareGroup(QuestionGroupEntity entity) {
        if (shareGroupFragment != null) {
            // The entity is changed in place, so the same object in the own-groups list also gets
            // the current teacher's ID and name.
            entity.setTeacherID(app.getTeacherUser().getTeacherID());
            entity.setTeacherName(app.getTeacherUser().getUserName());
            shareGroupFragment.addGroup(entity);
        }
    }

    public void notifyGroupUnshared(final int groupId) {
        if (myGroupFragment != null) {
            myGroupFragment.setGroupUnshared(groupId);
        }
    }

    private void switchTab(int position, FragmentTransaction transaction) {
        // Positions beyond fragments are ignored. tabButtons must already be set, which setView
        // does before its first switchTab.
        if (fragments == null || fragments.length <= position) {
            return;
        }
        for (int i = 0; i < fragments.length; i++) {
            if (i == position) {
                transaction.show(fragments[i]);
                tabButtons[i].setTextColor(getResources().getColor(R.color.color_86c166));
            } else {
                transaction.hide(fragments[i]);
                tabButtons[i].setTextColor(getResources().getColor(R.color.color_545454));
            }
        }
        // A committed transaction cannot be reused, so each call needs a fresh one, which onClick
        // supplies.
        transaction.commit();
    }

    /**
     * Both fragments use this view as the anchor and width source for their bottom popups.
     */
    public View getBottomLine() {
        return bottomLine;
    }

    public void removeSharedGroup(QuestionGroupEntity entity) {
        if (shareGroupFragment != null) {
            shareGroupFragment.removeGroup(entity);
        }
    }

    private void dismissAddPopup() {
        if (addPopup != null && addPopup.isShowing()) {
            addPopup.dismiss();
        }
    }
}
