/*
 * Manages a teacher's question groups: it lists them, creates a group from a name typed into a
 * drop-down popup, deletes one after a confirmation popup, and opens a group when tapped.
 * refresh() asks the presenter for the overview, and each reply comes back to resultBack, where
 * the result code selects the action. Code 1021 replaces the whole sorted list, 1022 inserts a
 * created group at the top, and 1023 removes the group at selectedIndex. The presenter builds both
 * popups lazily at topView's width, and dismissPopups closes them together.
 */
package com.valteza.teacher.modules.deploy.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valteza.teacher.R;
import com.valteza.teacher.base.BaseActivity;
import com.valteza.teacher.adapter2.QuestionGroupAdapter2;
import com.valteza.teacher.answerreview.presenter.QuestionGroupPresenter;
import com.valteza.teacher.entity.QuestionGroupEntity;
import com.valteza.teacher.entity.TeachingAssistEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class QuestionGroupActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener
        , QuestionGroupAdapter2.OnItemClickListener {
    public static final int PAGE_SIZE = 50;
    private TextView titleText;
    private ImageView otherIcon;
    private RelativeLayout backButton;
    private RelativeLayout otherButton;
    private ListView groupList;//题组列表
    private List<QuestionGroupEntity> groups;//题组列表
    private QuestionGroupAdapter2 adapter;//题组适配器
    private QuestionGroupPresenter presenter;
    private View addView;//弹出窗口
    private PopupWindow addPopup;//弹出窗口控制器
    private EditText groupNameEdit;
    private ImageView diffIcon;
    private View topView;
    private TeachingAssistEntity teachingAssist;//讲义辅导
    private TextView otherText;
    private View deleteView;
    private PopupWindow deletePopup;
    private TextView deleteTitle;
    private TextView deleteMessage;
    /**
     * Row chosen for deletion by onDeleteClick, -1 until a delete icon is tapped. It is read again
     * by the confirm button and by the delete reply.
     */
    private int selectedIndex = -1;

    /**
     * 关闭窗口
     */
    private void dismissPopups() {
        if (addPopup != null && addPopup.isShowing()) {
            addPopup.dismiss();
        }
        if (deletePopup != null && deletePopup.isShowing()) {
            deletePopup.dismiss();
        }
    }

    /**
     * 显示题组
     */
    private void showGroups(final List<QuestionGroupEntity> lists) {
        // A null or empty reply hides the list but leaves the old entries in groups.
        if (null != lists && lists.size() > 0) {
            groups.clear();
            groups.addAll(lists);
            // Orders the groups by QuestionGroupEntity's own comparison before they are displayed.
            Collections.sort(groups);
            adapter.notifyDataSetChanged();
            groupList.setVisibility(View.VISIBLE);
        } else {
            groupList.setVisibility(View.GONE);
        }
    }

    @Override
    public void refresh() {
        presenter.loadGroupOverview(this, this);
    }

    @Override
    public void onDeleteClick(int position, View view) {
        // The index is stored so that the confirm button and the later 1023 reply act on the same
        // row; the list must not change between these steps.
        selectedIndex = position;
        deleteMessage.setText("确定删除" + groups.get(position).getQuestionGroupName() + "吗?");
        if (null == deletePopup) {
            // The popup is built once, at the width topView has at that moment; the animation is
            // reapplied on every show.
            deletePopup = presenter.createPopupWindow(this, deleteView, topView.getWidth());
        }
        deletePopup.setAnimationStyle(R.style.AppPopupWindowAnimation);// 动画效果
        deletePopup.showAsDropDown(topView);
    }

    /**
     * 初始化数据
     */
    @Override
    protected void initInstance() {
        Bundle bundle = getIntent().getBundleExtra("data");
        if (null != bundle) {
            teachingAssist = (TeachingAssistEntity) bundle.getSerializable("TeachingAssistEntity");
        }
    }

    @Override
    protected int getLayoutId2() {
        return R.layout.questiongroup_activity_layout;
    }

    @Override
    protected void initView() {
        groups = new ArrayList<>();
        presenter = new QuestionGroupPresenter();
        adapter = new QuestionGroupAdapter2(this, groups, this);
        addView = View.inflate(this, R.layout.add_question_group_layout, null);
        deleteView = View.inflate(this, R.layout.me_delete_class, null);
    }

    @Override
    protected void initListener() {
        titleText = (TextView) this.findView(R.id.common_title_tv);
        backButton = (RelativeLayout) this.findView(R.id.common_back_btn);
        otherIcon = (ImageView) this.findView(R.id.common_other_ico);
        otherButton = (RelativeLayout) this.findView(R.id.common_other_btn);
        otherText = (TextView) findView(R.id.common_other_tv);
        topView = this.findView(R.id.top_view);
        groupList = (ListView) this.findView(R.id.question_group_list);
        groupNameEdit = (EditText) addView.findViewById(R.id.group_name_ed);
        diffIcon = (ImageView) addView.findViewById(R.id.question_group_diff_ico);
        deleteTitle = (TextView) deleteView.findViewById(R.id.del_title_tv);
        deleteMessage = (TextView) deleteView.findViewById(R.id.me_delete_message);
    }

    @Override
    protected void initState() {
        backButton.setOnClickListener(this);
        otherButton.setOnClickListener(this);
        groupList.setOnItemClickListener(this);
    }

    @Override
    public void resultBack(Object... params) {
        final int resultCode = (int) params[0];
        final String json = (String) params[1];
        // Progress is dismissed for every result code, before the UI-thread work runs.
        dismissProgress();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                switch (resultCode) {
                    case 1021:
                        showGroups(presenter.parseQuestionGroupList(QuestionGroupActivity.this, json, resultCode));
                        break;
                    case 1022:
                        QuestionGroupEntity questionGroup = presenter.parseQuestionGroup(QuestionGroupActivity.this, json, resultCode);
                        if (null != questionGroup) {
                            // A created group is placed first without re-sorting, and the list is
                            // made visible in case it was hidden while empty.
                            groups.add(0, questionGroup);
                            groupList.setVisibility(View.VISIBLE);
                            adapter.notifyDataSetChanged();
                        }
                        break;
                    case 1023:
                        if (presenter.isResultSuccess(QuestionGroupActivity.this, json, resultCode)) {
                            // The row at the stored index is removed only when the server reports
                            // success; a failed delete leaves it in place.
                            groups.remove(selectedIndex);
                            adapter.notifyDataSetChanged();
                            if (groups.size() <= 0) {
                                groupList.setVisibility(View.GONE);
                            }
                        }
                        break;
                }
            }
        });
    }

    @Override
    protected void setView() {
        super.setView();
        titleText.setText(R.string.question_group_manager);
        backButton.setVisibility(View.VISIBLE);
        otherButton.setVisibility(View.VISIBLE);
        otherIcon.setVisibility(View.VISIBLE);
        otherText.setVisibility(View.GONE);
        otherIcon.setImageResource(R.drawable.append);
        groupList.setAdapter(adapter);
        deleteTitle.setText(getString(R.string.del_question_group));
    }


    @Override
    public void onClick(View view) {
        // Handles the title bar buttons and the buttons inside both popup layouts, told apart by
        // view id.
        switch (view.getId()) {
            case R.id.common_back_btn:
                finish();
                break;
            case R.id.common_other_btn:
                // The add form is reset on every open, so a cancelled name does not reappear.
                groupNameEdit.setText("");
                diffIcon.setImageResource(R.drawable.new_difficulty_0);
                if (null == addPopup) {
                    addPopup = presenter.createPopupWindow(this, addView, topView.getWidth());
                }
                addPopup.setAnimationStyle(R.style.AppPopupWindowAnimation);// 动画效果
                addPopup.showAsDropDown(topView);
                break;
            case R.id.ll_append_cancel://取消
                dismissPopups();
                break;
            case R.id.ll_append_ok://新建题组
                // The trimmed name must be non-empty and at most 12 characters. For example, "
                // Algebra  " becomes "Algebra" (7 characters) and passes, while a 13-character
                // name is rejected with a toast and the popup stays open.
                String groupName = groupNameEdit.getText().toString().trim();
                if (groupName.equals("")) {
                    showToast(getString(R.string.inset_question_group_name));
                    return;
                }
                if (groupName.length() > 12) {
                    showToast(getString(R.string.question_name_max_length));
                    return;
                }
                // The popup closes before the request is sent; the new group appears only when the
                // 1022 reply arrives.
                dismissPopups();
                presenter.createQuestionGroup(this, null, groupName, this);
                break;
            case R.id.me_delete_cancel:
                dismissPopups();
                break;
            case R.id.me_delete_ok:
                dismissPopups();
                // Deletes the group at selectedIndex; its row stays until the 1023 reply confirms
                // success.
                presenter.deleteQuestionGroup(this, this, groups.get(selectedIndex));
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        QuestionGroupEntity group = groups.get(position);
        Bundle bundle = new Bundle();
        // Type 0 and this screen's teaching-assist entity are passed along with the tapped group.
        bundle.putInt("Type", 0);
        bundle.putSerializable("TeachingAssistEntity", teachingAssist);
        bundle.putSerializable("QuestionGroupEntity", group);
        openActivityWithBundle(ShowQuestionGroupActivity.class, bundle);
    }
}
