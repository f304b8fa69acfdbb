/*
 * Shows the shared question groups in a pull-to-refresh list inside NewQuestionGroupActivity and
 * lets the teacher unshare or export one. Groups load through QuestionGroupPresenter the first
 * time the fragment is shown, or on a pull down. Replies come back to resultBack as a code and a
 * string: 1053 fills the list, 1054 confirms an unshare and 1068 confirms an export. A long press
 * stores selectedPosition and opens a popup, and its buttons act on that stored position.
 * refreshDoneTask stops the refresh spinner and is posted from several places, so whichever run
 * comes first ends it.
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

/**
 * 共享试题组
 */

public class ShareGroupFragment extends BaseFragment implements PullToRefreshBase.OnRefreshListener2<ListView>, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, View.OnClickListener {

    private View emptyView;
    private ImageView emptyIcon;
    private TextView emptyText;
    private PullToRefreshListView groupListView;
    private List<QuestionGroupEntity> groups;
    private QuestionGroupAdapter adapter;
    private View popupView;
    private PopupWindow popupWindow;
    private TextView shareButton;
    private View deleteButton,exportButton;
    private View centerLine,closeButton,exportLine;

    private QuestionGroupPresenter groupService;
    private Vibrator vibrator;

    /**
     * Handler() binds to the Looper of the thread that builds the fragment. refreshDoneTask
     * touches views, so that thread must be the UI thread.
     */
    private Handler handler = new Handler();

    /**
     * Stays true until the fragment is first shown. While true, addGroup and removeGroup ignore changes, because
     * the first load will fill the list.
     */
    private boolean firstShowPending=true;
    /**
     * Index into groups, not a list position, of the last long-pressed group. It is -1 until the
     * first long press, and onClick and the 1054 reply both read it.
     */
    private int selectedPosition=-1;

    /**
     * 隐藏操作弹窗
     */
    private void dismissPopup(){
        if(popupWindow!=null){
            if(popupWindow.isShowing()){
                popupWindow.dismiss();
            }
        }
    }

    /**
     * 获取父Activity
     */
    private NewQuestionGroupActivity getNewGroupActivity(){
        return (NewQuestionGroupActivity)myGetActivity();
    }

    /**
     * The isRefreshing check makes extra runs harmless. Up to three runs can be queued per load:
     * one at 3500 ms from a pull, one at 500 ms from refreshEmptyState and one immediately after a
     * load.
     */
    private Runnable refreshDoneTask=new Runnable() {
        @Override
        public void run() {
            if(groupListView!=null){
                if(groupListView.isRefreshing()){
                    groupListView.onRefreshComplete();
                }
            }
        }
    };

    @Override
    protected int getResouId() {
        return R.layout.my_group_fragment_layout;
    }

    @Override
    protected void initInstance() {
        groups = new ArrayList<>();
        groupService = new QuestionGroupPresenter();
        adapter=new QuestionGroupAdapter(myGetActivity(),groups,1);
        // initView reads the popup buttons from popupView, so that step depends on this inflation
        // happening first.
        popupView = View.inflate(myGetActivity(), R.layout.del_or_share_item_window,null);
        vibrator=(Vibrator)myGetActivity().getSystemService(Context.VIBRATOR_SERVICE);
    }

    @Override
    public void initData() {

    }

    @Override
    protected void initListener() {
        groupListView.setOnRefreshListener(this);
        groupListView.setOnItemClickListener(this);
        shareButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        exportButton.setOnClickListener(this);
        groupListView.getRefreshableView().setOnItemLongClickListener(this);
    }

    @Override
    protected void initView(View parent) {
        groupListView = (PullToRefreshListView) getViewById(parent, R.id.my_group_list);
        emptyView = getViewById(parent, R.id.empty_list_view);
        emptyIcon=(ImageView)getViewById(parent, R.id.empty_ico);
        emptyText=(TextView)getViewById(parent, R.id.empty_tv);

        shareButton = (TextView) popupView.findViewById(R.id.share_item_btn);
        deleteButton = popupView.findViewById(R.id.del_item_btn);
        centerLine = popupView.findViewById(R.id.center_line_view);
        closeButton= popupView.findViewById(R.id.close_del_msg_btn);
        exportLine= popupView.findViewById(R.id.export_line);
        exportButton = popupView.findViewById(R.id.export_group_btn);
    }

    @Override
    protected void setView() {
        super.setView();
        refreshEmptyState();
        // The shared popup layout becomes an unshare menu: the share button is relabelled "cancel
        // sharing", and delete and both separators are hidden, leaving unshare, export and close.
        shareButton.setText("取消共享");
        deleteButton.setVisibility(View.GONE);
        centerLine.setVisibility(View.GONE);
        exportLine.setVisibility(View.GONE);

        // Only pull-from-start is enabled, which is why onPullUpToRefresh can stay empty.
        groupListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        groupListView.setEmptyView(emptyView);
        groupListView.setAdapter(adapter);
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        String date = DateFormats.chineseMonthDayTimeFormat.format(new Date());
        refreshView.getLoadingLayoutProxy().setLastUpdatedLabel("上次刷新:" + date);
        loadGroups();
        // This is a fallback: if no reply ever arrives, the spinner still stops after 3.5 seconds.
        handler.postDelayed(refreshDoneTask, 3500);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The refreshable list counts its header as position 0, so position 1 maps to
        // groups.get(0).
        QuestionGroupEntity group=groups.get(position-1);
        Bundle bundle = new Bundle();
        bundle.putInt("Type", 0);
        bundle.putSerializable("QuestionGroupEntity", group);
        myGetActivity().openActivityWithBundle(ShowQuestionGroupActivity.class, bundle);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        selectedPosition=position-1;
        vibrator.vibrate(30);
        // Only the group's owner sees the unshare button and its separator. Everyone else sees
        // just export and close.
        if(groups.get(selectedPosition).getTeacherID()==myGetActivity().app.getTeacherUser().getTeacherID()){
            shareButton.setVisibility(View.VISIBLE);
            centerLine.setVisibility(View.VISIBLE);
        }else {
            shareButton.setVisibility(View.GONE);
            centerLine.setVisibility(View.GONE);
        }
        // The popup is built once, sized to the activity's bottom line, and reused for every later
        // long press.
        if(popupWindow==null){
            popupWindow=groupService.createPopupWindow(myGetActivity(),popupView,getNewGroupActivity().getBottomLine().getWidth());
            popupWindow.setAnimationStyle(R.style.AppPopupWindowAnimation);
        }
        popupWindow.showAtLocation(getNewGroupActivity().getBottomLine(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0,0);
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.share_item_btn:
                QuestionGroupEntity group=groups.get(selectedPosition);
                dismissPopup();
                // The group stays in the list for now. It is removed only when the 1054 reply
                // reports success.
                groupService.shareQuestionGroup(myGetActivity(),group.getQuestionGroupID(),0,this);
                break;
            case R.id.export_group_btn:
                dismissPopup();
                // Exporting needs an email on the teacher profile. Without one, the popup closes,
                // a toast is shown and no request is sent.
                if(TextUtils.isEmpty(myGetActivity().app.getTeacherUser().getEmail())){
                    myGetActivity().showToast("邮箱未设置,请在个人信息中完善.");
                    return;
                }
                // The result arrives in resultBack under code 1068.
                groupService.loadQuestionGroupDetail(groups.get(selectedPosition),myGetActivity(),this);
                break;
            case R.id.close_del_msg_btn:
                dismissPopup();
                break;
        }
    }

    private void loadGroups(){
            // When offline, no request is sent. The empty view shows the no-network state and a
            // toast explains why.
            if(NetworkUtils.isNetworkAvailable(getActivity())){
                groupService.loadShareQuestionGroups(myGetActivity(),ShareGroupFragment.this);
            }else {
                refreshEmptyState();
                myGetActivity().showToast(getActivity().getString(R.string.not_network));
            }
    }
    /**
     * 首次显示时加载数据
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if(!hidden){
            // Only the first show loads data, with a progress dialog; after that only a pull
            // reloads. The flag is cleared before the load returns, so addGroup and removeGroup
            // start applying changes immediately.
            if(firstShowPending){
                firstShowPending=false;
                myGetActivity().showProgress();
                loadGroups();
            }
        }
    }

    /**
     * 添加新组
     * @param group
     */
    public void addGroup(QuestionGroupEntity group){
        if(firstShowPending){
            return;
        }
        // New groups go to the top, and a group the list already contains is not added again.
        if(!groups.contains(group)){
            groups.add(0,group);
            adapter.notifyDataSetChanged();
        }
    }
    /**
     * 删除组
     * @param group
     */
    public void removeGroup(QuestionGroupEntity group){
        if(firstShowPending){
            return;
        }
        if(groups==null){
            return;
        }
        if(groups.size()>0){
            int index=-1;
            for(int i=0;i<groups.size();i++){
                // Groups are matched by ID, not by object, so another instance with the same ID is
                // removed too. Only the first match is removed.
                if(groups.get(i).getQuestionGroupID()==group.getQuestionGroupID()){
                    index=i;
                    break;
                }
            }
            if(index>=0&&index<groups.size()){
                groups.remove(index);
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * 加载原始数据
     * @param groups1
     */
    private void onGroupsLoaded(List<QuestionGroupEntity> groups1){
        // A null result, a refused or unreadable reply, leaves the current list unchanged. Any list,
        // an empty one too, replaces it.
        if (groups1!=null) {
            groups.clear();
            groups.addAll(groups1);
            adapter.notifyDataSetChanged();
        }
        refreshEmptyState();
        // Stops the spinner right away instead of waiting for the delayed runs.
        handler.post(refreshDoneTask);
    }

    /**
     * 更新空列表提示
     */
    public void refreshEmptyState() {
        // Runs on the UI thread, so this can be called from any thread. When online with a
        // non-empty list the text is left alone, since the empty view is not on screen then.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(!NetworkUtils.isNetworkAvailable(getActivity())){
                    emptyText.setText("暂无网络");
                    emptyIcon.setImageResource(R.drawable.no_network_ico);
                }else{
                    if(groups.size()<=0){
                        emptyText.setText("暂无共享题组");
                        emptyIcon.setImageResource(R.drawable.no_data_ico);
                    }
                }
            }
        });
        // This is the 500 ms run of refreshDoneTask, so every empty-state update also ends a
        // pending refresh.
        handler.postDelayed(refreshDoneTask,500);
    }

    /**
     * 处理服务器返回结果
     *
     * @param obj
     */
    @Override
    public void resultBack(final Object... obj) {
        // obj[0] must be an Integer code and obj[1] a String, otherwise the casts throw
        // ClassCastException.
        final int code = (int) obj[0];
        final String data = (String) obj[1];
        myGetActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                switch (code) {
                    case 1053:
                        List<QuestionGroupEntity> loadedGroups=groupService.parseSharedQuestionGroupList(myGetActivity(),data,code);
                        onGroupsLoaded(loadedGroups);
                        break;
                    case 1054:
                        if(groupService.isResultSuccessFromFragment(myGetActivity(),data,code)){
                            // The activity is notified before the removal because the ID is read
                            // at selectedPosition. Removing first would report the group that
                            // shifted into that slot.
                            getNewGroupActivity().notifyGroupUnshared(groups.get(selectedPosition).getQuestionGroupID());
                            groups.remove(selectedPosition);
                            adapter.notifyDataSetChanged();
                        }
                        break;
                    case 1068:
                        if(groupService.isResultSuccessFromFragment(myGetActivity(),data,code)){
                            myGetActivity().showToast(getString(R.string.export_briefing_success));
                        }
                        break;
                }
            }
        });
        // This runs on the calling thread right after posting, so it can happen before the posted
        // handling.
        myGetActivity().dismissProgress();
    }
}
