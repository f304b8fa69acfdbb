/*
 * Lists the teacher's question groups in a pull-to-refresh list, and lets a long press open a
 * bottom popup to share or unshare, export or delete the chosen group, with deletion confirmed in
 * a second popup. Network work goes through QuestionGroupPresenter, which reports back by calling
 * resultBack with an integer flag and a response string. resultBack then updates groupList and the
 * adapter on the UI thread. selectedPosition, set on long press, is the index that every menu
 * action and every result branch reads. The host activity must be a NewQuestionGroupActivity,
 * which supplies the popup anchor and mirrors share changes.
 */
package com.valteza.teacher.modules.deploy.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.valteza.teacher.R;
import com.valteza.teacher.base.BaseFragment;
import com.valteza.teacher.entity.QuestionGroupEntity;
import com.valteza.teacher.adapter2.QuestionGroupAdapter;
import com.valteza.teacher.answerreview.presenter.QuestionGroupPresenter;
import com.valteza.teacher.util.DateFormats;
import com.valteza.teacher.util.NetworkUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MyGroupFragment extends BaseFragment implements PullToRefreshBase.OnRefreshListener2<ListView>, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, View.OnClickListener {

    private PullToRefreshListView listView;
    private View emptyView;
    private TextView emptyTv;
    private ImageView emptyIco;

    /**
     * Shared with the adapter by reference and only changed in place (cleared, added to, removed
     * from) before notifyDataSetChanged, so this object must not be replaced.
     */
    private List<QuestionGroupEntity> groupList;
    private QuestionGroupAdapter adapter;
    private QuestionGroupPresenter groupHelper;

    private View shareMenuView;
    private PopupWindow shareMenuPopup;
    private TextView shareItemBtn;
    private View delItemBtn;
    private View closeDelMsgBtn;
    private View centerLineView;

    private Vibrator vibrator;

    private View deleteDialogView;
    private TextView deleteTitleTv;
    private TextView deleteMessageTv;
    private View loginPwdView;
    private View deleteCancelBtn;
    private View deleteOkBtn;
    private PopupWindow deletePopup;
    private View exportGroupBtn;


    /**
     * Bound to the looper of the thread that creates the fragment; used only to run
     * refreshCompleteTask, now or after a delay.
     */
    private Handler handler = new Handler();
    /**
     * Makes initData show the progress indicator only on its first call, not on later
     * pull-to-refresh loads.
     */
    private boolean firstLoad = true;

    /**
     * Index into groupList of the last long-pressed group, -1 before any long press; menu clicks
     * and the asynchronous result branches all read it.
     */
    private int selectedPosition = -1;

    @Override
    protected int getResouId() {
        return R.layout.my_group_fragment_layout;
    }

    @Override
    protected void initInstance() {
        groupList = new ArrayList<>();
        groupHelper = new QuestionGroupPresenter();
        adapter = new QuestionGroupAdapter(myGetActivity(), groupList, 0);
        vibrator = (Vibrator) myGetActivity().getSystemService(Context.VIBRATOR_SERVICE);
        // Both popup layouts are inflated once here so initView can look up their children and the
        // popups can be reused.
        shareMenuView = View.inflate(myGetActivity(), R.layout.del_or_share_item_window, null);
        deleteDialogView = View.inflate(myGetActivity(), R.layout.me_delete_class, null);
    }

    @Override
    protected void initView(View rootView) {
        listView = (PullToRefreshListView) getViewById(rootView, R.id.my_group_list);
        emptyView = getViewById(rootView, R.id.empty_list_view);
        emptyIco = (ImageView) getViewById(rootView, R.id.empty_ico);
        emptyTv = (TextView) getViewById(rootView, R.id.empty_tv);

        closeDelMsgBtn = shareMenuView.findViewById(R.id.close_del_msg_btn);
        shareItemBtn = (TextView) shareMenuView.findViewById(R.id.share_item_btn);
        delItemBtn = shareMenuView.findViewById(R.id.del_item_btn);
        centerLineView = shareMenuView.findViewById(R.id.center_line_view);

        loginPwdView = deleteDialogView.findViewById(R.id.login_pwd);
        deleteTitleTv = (TextView) deleteDialogView.findViewById(R.id.del_title_tv);
        deleteMessageTv = (TextView) deleteDialogView.findViewById(R.id.me_delete_message);
        deleteCancelBtn = deleteDialogView.findViewById(R.id.me_delete_cancel);
        deleteOkBtn = deleteDialogView.findViewById(R.id.me_delete_ok);
        exportGroupBtn = shareMenuView.findViewById(R.id.export_group_btn);
    }

    @Override
    protected void initListener() {
        listView.setOnItemClickListener(this);
        // Long clicks go to the inner ListView from getRefreshableView, while item clicks and
        // refresh are set on the wrapper.
        listView.getRefreshableView().setOnItemLongClickListener(this);
        listView.setOnRefreshListener(this);
        closeDelMsgBtn.setOnClickListener(this);
        shareItemBtn.setOnClickListener(this);
        delItemBtn.setOnClickListener(this);
        deleteCancelBtn.setOnClickListener(this);
        deleteOkBtn.setOnClickListener(this);
        exportGroupBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close_del_msg_btn:
                dismissShareMenu();
                break;
            case R.id.share_item_btn:
                // Reads the group chosen by the last long press; a group with a null or empty
                // question ID list gets a toast and no request.
                QuestionGroupEntity groupEntity = groupList.get(selectedPosition);
                if (groupEntity.getQuestionIDList() != null && groupEntity.getQuestionIDList().size() > 0) {
                    // Toggles sharing: a current value of 0 requests 1, any other value requests
                    // 0.
                    int share = groupEntity.getShare() == 0 ? 1 : 0;
                    groupHelper.shareQuestionGroup(myGetActivity(), groupEntity.getQuestionGroupID(), share, this);
                } else {
                    myGetActivity().showToast("空题组不能共享");
                }
                dismissShareMenu();
                break;
            case R.id.export_group_btn:
                dismissShareMenu();
                // Export needs an email on the teacher user; with none, a toast is shown and no
                // request is made.
                if (TextUtils.isEmpty(myGetActivity().app.getTeacherUser().getEmail())) {
                    myGetActivity().showToast("邮箱未设置,请在个人信息中完善.");
                } else {
                    groupHelper.loadQuestionGroupDetail(groupList.get(selectedPosition), myGetActivity(), this);
                }
                break;
            case R.id.del_item_btn:
                dismissShareMenu();
                deleteMessageTv.setText("确定删除 " + groupList.get(selectedPosition).getQuestionGroupName() + " 吗?");
                // Created on first delete and reused, sized to the width of the host's bottom
                // line; the animation style is set again on every show.
                if (deletePopup == null) {
                    deletePopup = groupHelper.createPopupWindow(myGetActivity(),
                            deleteDialogView, getGroupActivity().getBottomLine().getWidth());
                }
                deletePopup.setAnimationStyle(R.style.AppPopupWindowAnimation);
                deletePopup.showAtLocation(getGroupActivity().getBottomLine(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                break;
            case R.id.me_delete_cancel:
                dismissDeleteDialog();
                break;
            case R.id.me_delete_ok:
                dismissDeleteDialog();
                // The dialog closes before the request, and the group leaves the list only in
                // resultBack when the presenter reports success.
                groupHelper.deleteQuestionGroupFromFragment(myGetActivity(), this, groupList.get(selectedPosition));
                break;
        }
    }

    @Override
    protected void setView() {
        super.setView();
        refreshEmptyState();
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        listView.setEmptyView(emptyView);
        listView.setAdapter(adapter);
        // The shared delete dialog layout has a password field, hidden here so confirming is just
        // OK or Cancel.
        loginPwdView.setVisibility(View.GONE);
        deleteTitleTv.setText("删除题组");
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The list view's positions are one higher than groupList indices, so tapping the first
        // group gives position 1 and index 0.
        QuestionGroupEntity groupEntity = groupList.get(position - 1);
        Bundle bundle = new Bundle();
        bundle.putInt("Type", 0);
        bundle.putSerializable("QuestionGroupEntity", groupEntity);
        myGetActivity().openActivityWithBundle(ShowQuestionGroupActivity.class, bundle);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Same offset as item clicks: position 3 selects groupList index 2.
        selectedPosition = position - 1;
        vibrator.vibrate(30);
        // An unshared group gets the share label and a visible delete button; a shared group gets
        // the unshare label and the delete button and divider are hidden.
        if (groupList.get(selectedPosition).getShare() == 0) {
            shareItemBtn.setText("共享题组");
            setEmptyVisibility(View.VISIBLE);
        } else {
            shareItemBtn.setText("取消共享");
            setEmptyVisibility(View.GONE);
        }
        if (shareMenuPopup == null) {
            shareMenuPopup = groupHelper.createPopupWindow(myGetActivity(),
                    shareMenuView, getGroupActivity().getBottomLine().getWidth());
            shareMenuPopup.setAnimationStyle(R.style.AppPopupWindowAnimation);
        }
        shareMenuPopup.showAtLocation(getGroupActivity().getBottomLine(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        return true;
    }


    @Override
    public void initData() {
        if (firstLoad) {
            myGetActivity().showProgress();
            firstLoad = false;
        }
        // Without network no request is made; refreshEmptyState switches the empty view to its
        // no-network state and schedules the end of the refresh animation.
        if (NetworkUtils.isNetworkAvailable(getActivity())) {
            groupHelper.loadGroupOverviewFromFragment(myGetActivity(), this);
        } else {
            refreshEmptyState();
            myGetActivity().showToast(getActivity().getString(R.string.not_network));
        }
    }

    @Override
    public void resultBack(Object... objects) {
        // objects[0] must be an Integer flag and objects[1] a String response, or these casts
        // throw ClassCastException.
        final int flag = (Integer) objects[0];
        final String msg = (String) objects[1];
        // Presenter callbacks may arrive off the main thread, so list and adapter changes are
        // posted to the UI thread.
        getGroupActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                switch (flag) {
                    // On success this branch removes the group at selectedPosition and refreshes
                    // the list.
                    case 1023:
                        if (groupHelper.isResultSuccessFromFragment(myGetActivity(), msg, flag)) {
                            groupList.remove(selectedPosition);
                            adapter.notifyDataSetChanged();
                        }
                        break;
                    case 1021:
                        // The parsed list may be null, in which case showGroups keeps the current
                        // contents.
                        showGroups(groupHelper.parseQuestionGroupListFromFragment(myGetActivity(), msg, flag));
                        break;
                    // This branch marks the selected group shared and adds it to the host's shared
                    // list; the 1054 branch below reverses both.
                    case 1052:
                        if (groupHelper.isResultSuccessFromFragment(myGetActivity(), msg, flag)) {
                            groupList.get(selectedPosition).setShare(1);
                            adapter.notifyDataSetChanged();
                            getGroupActivity().addToShareGroup(groupList.get(selectedPosition));
                        }
                        break;
                    case 1054:
                        if (groupHelper.isResultSuccessFromFragment(myGetActivity(), msg, flag)) {
                            groupList.get(selectedPosition).setShare(0);
                            adapter.notifyDataSetChanged();
                            getGroupActivity().removeSharedGroup(groupList.get(selectedPosition));
                        }
                        break;
                    case 1068:
                        if (groupHelper.isResultSuccessFromFragment(myGetActivity(), msg, flag)) {
                            myGetActivity().showToast(getString(R.string.export_briefing_success));
                        }
                        break;
                }
            }
        });
        // Runs on the calling thread right after posting, not inside the runnable.
        myGetActivity().dismissProgress();
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        String label = DateFormats.chineseMonthDayTimeFormat.format(new Date());
        refreshView.getLoadingLayoutProxy().setLastUpdatedLabel("上次刷新:" + label);
        initData();
        // Ends the refresh animation after 3.5 seconds even if no result arrives;
        // refreshCompleteTask does nothing once refreshing has stopped.
        handler.postDelayed(refreshCompleteTask, 3500);
    }

    /**
     * Left empty; setView enables only pulling from the start.
     */
    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

    }

    /**
     * 题组被创建成功的回调
     *
     * @param questionGroupEntity
     */
    public void addGroup(QuestionGroupEntity questionGroupEntity) {
        // A null group is ignored; a new one goes to index 0 so it shows at the top.
        if (questionGroupEntity != null) {
            groupList.add(0, questionGroupEntity);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Clears the share flag on the first group whose ID matches; the adapter is refreshed even
     * when none matches.
     */
    public void setGroupUnshared(int groupId) {
        if (groupList != null && groupList.size() > 0) {
            for (QuestionGroupEntity entity : groupList) {
                if (entity.getQuestionGroupID() == groupId) {
                    entity.setShare(0);
                    break;
                }
            }
        }
        adapter.notifyDataSetChanged();
    }

    private void dismissShareMenu() {
        if (shareMenuPopup != null && shareMenuPopup.isShowing()) {
            shareMenuPopup.dismiss();
        }
    }

    private void dismissDeleteDialog() {
        if (deletePopup != null && deletePopup.isShowing()) {
            deletePopup.dismiss();
        }
    }

    /**
     * Throws ClassCastException if the host is not a NewQuestionGroupActivity; popup anchoring and
     * share mirroring rely on this cast.
     */
    private NewQuestionGroupActivity getGroupActivity() {
        return (NewQuestionGroupActivity) myGetActivity();
    }

    /**
     * The parameter shadows the field: this.groupList is the adapter's list, whose contents are
     * swapped in place, and a null result leaves it as it was.
     */
    private void showGroups(List<QuestionGroupEntity> groupList) {
        if (groupList != null) {
            this.groupList.clear();
            this.groupList.addAll(groupList);
            adapter.notifyDataSetChanged();
        }
        refreshEmptyState();
        // A load result has arrived, so the refresh animation is ended at once rather than waiting
        // for the delayed posts.
        handler.post(refreshCompleteTask);
    }

    /**
     * Shows or hides the share menu's delete button together with its divider line.
     */
    private void setEmptyVisibility(int visibility) {
        delItemBtn.setVisibility(visibility);
        centerLineView.setVisibility(visibility);
    }

    /**
     * With network, the empty view's text and icon change only when groupList is empty; without
     * network, the no-network text and icon are set whatever the list holds.
     */
    public void refreshEmptyState() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (NetworkUtils.isNetworkAvailable(getActivity())) {
                    if (groupList.size() <= 0) {
                        emptyTv.setText("暂无题组,马上创建吧");
                        emptyIco.setImageResource(R.drawable.no_data_ico);
                    }
                } else {
                    emptyTv.setText("暂无网络");
                    emptyIco.setImageResource(R.drawable.no_network_ico);
                }
            }
        });
        // Also ends any running refresh animation half a second later.
        handler.postDelayed(refreshCompleteTask, 500);
    }

    /**
     * Guarded by isRefreshing, so it can be posted several times (at once, after 500 ms and after
     * 3500 ms) and only the first run while refreshing has any effect.
     */
    private Runnable refreshCompleteTask = new Runnable() {
        @Override
        public void run() {
            if (listView != null && listView.isRefreshing()) {
                listView.onRefreshComplete();
            }
        }
    };
}
