/*
 * Handles user input on the teacher's message list: pull-down reload, tapping a message to open
 * the screen that matches its type, and long-pressing to offer deletion. The constructor inflates
 * the delete menu and fetches the vibrator, and bindListeners must then be called to attach this
 * object to the list and to the menu's two buttons. A long press stores the pressed row in
 * selectedPosition and shows the menu, and the delete button later reads that same field.
 * Reloading, deleting and updating messages are passed on to the fragment's host, which owns the
 * data.
 */
package com.valteza.teacher.message.listener;

import android.content.Context;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.valteza.teacher.MainActivity;
import com.valteza.teacher.MyApplication;
import com.valteza.teacher.R;
import com.valteza.teacher.base.ActivityHelper;
import com.valteza.teacher.base.BaseFragmentActivity;
import com.valteza.teacher.config.AppConfig;
import com.valteza.teacher.entity.ClassEntity;
import com.valteza.teacher.entity.MessageEntity;
import com.valteza.teacher.util.AnalyticsEvents;
import com.valteza.teacher.util.CommonUtils;
import com.valteza.teacher.util.DateFormats;
import com.valteza.teacher.message.MsgWebViewActivity;
import com.valteza.teacher.message.ShowMsgItemActivity;
import com.valteza.teacher.message.ShowSystemMsgActivity;
import com.valteza.teacher.message.WeeklyBriefingActivity;
import com.valteza.teacher.message.adapter.MessageListAdapter;
import com.valteza.teacher.message.fragment.ShowMsgListFragment;
import com.valteza.teacher.modules.count.activity.UpgradeDetailsActivity;
import com.valteza.teacher.modules.deploy.activity.ClassWrongBookActivity;
import com.valteza.teacher.modules.deploy.activity.HowToUseWebActivity;
import com.valteza.teacher.modules.me.activity.StudentManagerActivity;

import java.util.Date;
import java.util.List;

/**
 * ShowMsgListFragment事件监听助手
 */

public class MessageListListener extends ActivityHelper
        implements PullToRefreshBase.OnRefreshListener2<ListView>, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, View.OnClickListener
{
    /**
     * Supplies the adapter used to read tapped rows and the host fragment that reloads, deletes
     * and updates messages.
     */
    private ShowMsgListFragment fragment;
    private PullToRefreshListView listView;

    /**
     * Stays null until the first long press creates it, which is why dismissDeletePopup checks for
     * null.
     */
    private PopupWindow deletePopup;//删除消息的弹出窗口
    private View deleteLayout, deleteButton, closeButton;//弹出菜单视图

    private Vibrator vibrator;//震动器
    /**
     * Adapter index of the last long-pressed row, already shifted past the header row; it stays -1
     * until a long press sets it.
     */
    private int selectedPosition = -1;//被删除的数据仓库中的位置

    private BaseFragmentActivity activity;

    public MessageListListener(ShowMsgListFragment fragment, PullToRefreshListView listView)
    {
        this.fragment = fragment;
        this.listView = listView;
        // Used to open every target screen and to reach the teacher's class list through app.
        activity = fragment.getHostFragment().getBaseActivity();
        // Only the menu's view is inflated here; the PopupWindow itself is built on the first long
        // press, when the list's width is known.
        initDeletePopup();
    }

    private void initDeletePopup()
    {
        //申明删除弹出菜单
        deleteLayout = View.inflate(fragment.getActivity(),
                R.layout.del_message_layout, null);
        vibrator = (Vibrator)
                fragment.getActivity()
                        .getSystemService
                                (Context.VIBRATOR_SERVICE);
        deleteButton = deleteLayout.findViewById(R.id.del_msg_btn);
        closeButton = deleteLayout.findViewById(R.id.close_del_msg_btn);
    }

    /**
     * 隐藏弹出菜单
     */
    private void dismissDeletePopup()
    {
        if (deletePopup != null && deletePopup.isShowing())
        {
            deletePopup.dismiss();
        }
    }

    /**
     * 延迟停止刷新数据
     */
    public void delayStopRefresh(int time)
    {
        // Posting on the list view runs stopRefreshTask on the UI thread after the given number of
        // milliseconds.
        listView.postDelayed(stopRefreshTask, time);
    }

    /**
     * 延迟停止刷新任务
     */
    private Runnable stopRefreshTask = new Runnable()
    {
        @Override
        public void run()
        {
            // The spinner is only closed if it is still spinning, so a refresh that was already
            // completed elsewhere makes this task do nothing.
            if (listView != null && listView.isRefreshing())
                listView.onRefreshComplete();
        }
    };

    //获取班级在数据仓库的位置
    public int findClassIndex(int classID)
    {
        // Linear search over the teacher's classes; a missing list and an unknown ID both return
        // 0, the same as the first class. For class IDs [5, 9], classID 9 gives 1 and classID 7
        // gives 0.
        if (activity.app.getTeacherUser().getMyClass() != null)
            for (int i = 0; i < activity.app.getTeacherUser().getMyClass().size(); i++)
                if (activity.app.getTeacherUser().getMyClass().get(i).getClassID() == classID)
                    return i;
        return 0;
    }

    public void bindListeners()
    {
        listView.setOnRefreshListener(this);//下拉刷新监听
        listView.setOnItemClickListener(this);//单击事件监听
        // Long clicks are registered on the inner ListView from getRefreshableView, while refresh
        // and single clicks are set on the wrapper.
        listView.getRefreshableView().setOnItemLongClickListener(this);//长按事件监听
        //删除点击监听
        deleteButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> pullToRefreshBase)
    {

    }
    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView)
    {
        //设置更新时间
        String label = DateFormats.dateFormat.format(new Date());
        // Records the time of this refresh so the label shows it the next time the user pulls
        // down.
        refreshView.getLoadingLayoutProxy().setLastUpdatedLabel("上次刷新:"+label);
        fragment.getHostFragment().initData();
        // The stop is scheduled without waiting for initData's result, so the spinner closes after
        // 3000 ms unless something closed it first.
        delayStopRefresh(3000);
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.close_del_msg_btn://关闭删除提示框
                dismissDeletePopup();
                break;
            case R.id.del_msg_btn://点击删除按钮
                //关闭删除布局，删除消息
                dismissDeletePopup();
                // selectedPosition was set by the long press that opened this menu, so it already
                // excludes the header row; the host receives the class ID, that index and the
                // entity.
                MessageEntity entity = fragment.getAdapter().getItem(selectedPosition);
                //删除消息
                fragment.getHostFragment().deleteMessage(entity.getClassID(),selectedPosition, fragment.getAdapter().getItem(selectedPosition));
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        MessageListAdapter adapter = fragment.getAdapter();
        // The list counts a header row ahead of the adapter's data, so tapping the first message
        // (position 1) reads adapter item 0.
        int messageIndex = position-1;
        MessageEntity entity = adapter.getItem(messageIndex);
        // Each case fills the bundle with the keys its target screen reads, and names and types
        // differ per screen: for example classId is an int for StudentManagerActivity, but classID
        // is a String for ClassWrongBookActivity.
        Bundle bundle = new Bundle();
        //判断跳转的页面
        switch (entity.getMessageType())
        {
            case 7://审核看护用户消息
                bundle.putString("className", entity.getClassName());
                bundle.putInt("classId", entity.getClassID());
                // findClassById returns null when the class is not among the teacher's classes,
                // and that null is stored in the bundle as it is.
                bundle.putSerializable("classEntity",findClassById(entity.getClassID()));
                bundle.putString("FromPage","MessageListActivity");
                activity.openActivityWithBundle(StudentManagerActivity.class, bundle);
                break;
            case 11://下架课程消息
                bundle.putSerializable("MessageEntity", entity);
                activity.openActivityWithBundle(ShowSystemMsgActivity.class, bundle);
                break;
            case 12://过期消息
                bundle.putSerializable("MessageEntity", entity);
                activity.openActivityWithBundle(ShowSystemMsgActivity.class, bundle);
                break;
            case 13://查看错题
                bundle.putString("classID",""+entity.getClassID());
                bundle.putString("className",entity.getClassName());
                activity.openActivityWithBundle(ClassWrongBookActivity.class, bundle);
                break;
            case 14://周简报
                bundle.putString("Url", entity.getTextMessage());
                bundle.putString("className", entity.getClassName());
                bundle.putString("type", "weekly");
                activity.openActivityWithBundle(WeeklyBriefingActivity.class, bundle);
                break;
            case 17://展示未批改的作业列表
                //选中项
                activity.app.setClassIndex(findClassIndex(entity.getClassID()));
                activity.app.setSelectedHid(entity.getHomeworkid());
                activity.openActivityWithAction(MainActivity.class,"com.valteza.teacher.CHECK_SELECTED_HOMRWORK");
                break;
            // Types 18 and 19 fall through to the same system-message screen.
            case 18://进入老师升级的提醒弹出页面
            case 19://进入错题专辑通知
                bundle.putSerializable("MessageEntity", entity);
                activity.openActivityWithBundle(ShowSystemMsgActivity.class, bundle);
                break;
            case 20://跳转H5页面

                bundle.putString("titleTv",entity.getTitle());
                bundle.putString("Url",entity.getTextMessage());
                activity.openActivityWithBundle(MsgWebViewActivity.class,bundle);
                break;
            case 21://测试系统消息
                bundle.putSerializable("MessageEntity", entity);
                activity.openActivityWithBundle(ShowSystemMsgActivity.class, bundle);
                break;
            case 22://添加关注学生通知
                bundle.putString("className", entity.getClassName());
                bundle.putInt("classId", entity.getClassID());
                bundle.putSerializable("classEntity",findClassById(entity.getClassID()));
                bundle.putString("FromPage","MessageListActivity");
                activity.openActivityWithBundle(StudentManagerActivity.class, bundle);
                break;
            case 3://题库升级消息
            case 4://课程包升级消息
                bundle.putSerializable("MessageEntity", entity);
                bundle.putInt("classID", entity.getClassID());
                activity.openActivityWithBundle(UpgradeDetailsActivity.class, bundle);
                break;
            case 23://学生考点雷达
                // Types 23 and 24 differ only in the PageIndex handed to MainActivity.
                bundle.putInt("PageIndex",2);
                bundle.putInt("classId", entity.getClassID());
                bundle.putString("tag",entity.getTag());
                bundle.putString("timeScope",entity.getTimeScope());
                activity.openActivityWithBundleAction(MainActivity.class, bundle,"com.valteza.teacher.GOTO_NEXT_PAGE");
                break;
            case 24://考点推荐
                bundle.putInt("PageIndex",3);
                bundle.putInt("classId", entity.getClassID());
                bundle.putString("tag",entity.getTag());
                bundle.putString("timeScope",entity.getTimeScope());
                activity.openActivityWithBundleAction(MainActivity.class, bundle,"com.valteza.teacher.GOTO_NEXT_PAGE");
                break;
            case 1:
            case 2:
                bundle.putSerializable("MessageEntity", entity);
                bundle.putInt("classID", entity.getClassID());
                activity.openActivityWithBundle(ShowMsgItemActivity.class, bundle);
                break;
            case 25://普通学生列表
                bundle.putString("className", entity.getClassName());
                bundle.putInt("classId", entity.getClassID());
                bundle.putSerializable("classEntity", findClassById(entity.getClassID()));
                bundle.putInt("index", 1);
                bundle.putString("FromPage","NewMsgListActivity");
                activity.openActivityWithBundle(StudentManagerActivity.class, bundle);
                break;
            case 27://新手提醒
                // Case 27 builds its own bundle with lowercase url and title keys; url prefers the
                // message's URL and falls back to its text.
                Bundle b = new Bundle();
                // 优先使用url，没有时使用消息内容
                if(!TextUtils.isEmpty(entity.getUrl())){
                    b.putString("url",entity.getUrl());
                }else {
                    b.putString("url",entity.getTextMessage());
                }
                b.putString("title",entity.getTitle());
                activity.openActivityWithBundle(HowToUseWebActivity.class,b);
                break;
            case 33://打开家长链接页面
                // The analytics event is recorded before opening; the page address comes from
                // AppConfig, not from the message.
                AnalyticsEvents.trackMessageParentClick(activity);
                bundle.putString("Url", AppConfig.getParentNoticeUrl());
                bundle.putString("Title", activity.getResources().getString(R.string.parent_link_title));
                bundle.putBoolean("needShare",false);
                bundle.putInt("shareType",4);
                activity.openActivityWithBundle(WeeklyBriefingActivity.class, bundle);
                break;
            case 28://学生拍照答题
                Bundle bundle1 = new Bundle();
                bundle1.putString("classID",String.valueOf(entity.getClassID()));
                bundle1.putString("className",entity.getClassName());
                bundle1.putString("index","0");
                activity.openActivityWithBundle(ClassWrongBookActivity.class,bundle1);
                break;
            case 32://按消息内容跳转
                // Nothing opens when the text is empty, but updateMessage below still runs.
                if(!TextUtils.isEmpty(entity.getTextMessage())){
                    CommonUtils.openUrl(activity,entity.getTextMessage());
                }
                break;
            // Any type not listed, including unknown ones, is shown on the system-message screen.
            default://其他消息
                bundle.putSerializable("MessageEntity", entity);
                activity.openActivityWithBundle(ShowSystemMsgActivity.class, bundle);
                break;
        }
        // Runs after every branch, even when case 32 opened nothing, handing the host the adapter
        // index and entity of the tapped message.
        fragment.getHostFragment().updateMessage(entity.getClassID(), messageIndex, entity);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
    {
        // Same header-row shift as onItemClick: position 1 becomes index 0.
        selectedPosition = position-1;
        // Vibrates for 30 ms as feedback that the long press registered.
        vibrator.vibrate(30);
        // The popup is built once, sized to the list's width at the first long press, then reused;
        // later long presses only show it again.
        if(deletePopup == null)
        {
            //初始化删除菜单
            deletePopup = createCustomPopup(fragment.getContext(),
                    deleteLayout, listView.getWidth());
            //设置显示动画
            deletePopup.setAnimationStyle(R.style.AppPopupWindowAnimation);
        }
        //弹出删除选项
        deletePopup.showAtLocation(listView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        // Returning true consumes the long press, so onItemClick does not also fire for the same
        // touch.
        return true;
    }

    /**
     * Reads the class list through the MyApplication singleton and returns the first class with a
     * matching ID; unlike findClassIndex it returns null, not a default, when nothing matches.
     */
    @Override
    public ClassEntity findClassById(int classId){
        List<ClassEntity> list = MyApplication.getInstance().getTeacherUser().getMyClass();
        if(list!=null&&list.size()>0){
            for(ClassEntity entity:list){
                if(entity.getClassID()==classId){
                    return entity;
                }
            }
        }
        return null;
    }
}
