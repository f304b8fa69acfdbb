/*
 * Shows the teacher's message list, opens a detail page for a tapped message and deletes a message
 * after a long press. Loading starts in refresh through the presenter, whose reply comes back in
 * resultBack with code 1032 and is parsed, sorted and shown by showMessages. A long press stores
 * selectedPosition and shows a popup, and its delete button sends the delete request. That reply
 * returns with code 1033, and removeMessage then drops the entry at the same position. New pushes
 * arrive as ordered broadcasts through PageMessageReceiver and are put at the top by
 * addNewMessage. The messages list is the adapter's own backing list, so every change is followed
 * by notifyDataSetChanged.
 */
package com.valteza.teacher.message;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valteza.teacher.MainActivity;
import com.valteza.teacher.R;
import com.valteza.teacher.base.BaseActivity;
import com.valteza.teacher.entity.MessageEntity;
import com.valteza.teacher.message.adapter.MessageListAdapter;
import com.valteza.teacher.message.listener.MessagePresenter;
import com.valteza.teacher.modules.deploy.activity.ClassWrongBookActivity;
import com.valteza.teacher.modules.me.activity.StudentManagerActivity;
import com.valteza.teacher.util.AppPreferences;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 消息列表页
 */

public class MessageListActivity extends BaseActivity implements View.OnClickListener, PageMessageReceiver.Listener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

    private TextView titleView;//标题
    private RelativeLayout backButton;//返回按钮

    private ImageView otherIcon;
    private RelativeLayout otherButton;
    private TextView otherTextView;

    private ListView listView;
    private TextView noDataView;//无数据显示视图
    private TextView newMsgView;//新消息提示
    private View bottomLine;
    private View delPopupView;//删除消息弹窗视图
    private PopupWindow popupWindow;
    private MessageListAdapter adapter;
    /**
     * Created once in initView and handed to the adapter. Later loads only clear and refill it and
     * never reassign it, so the adapter keeps seeing the same list.
     */
    private List<MessageEntity> messages;
    private PageMessageReceiver pageReceiver;
    /**
     * Matches only the new-notification action, with priority 100, so in the ordered broadcast
     * this page is offered the intent before any lower-priority receivers.
     */
    private IntentFilter receiverFilter;
    private MessagePresenter presenter;
    private Vibrator vibrator;//震动器
    /**
     * Created with the activity, so it posts to the activity's thread, which the banner-hiding
     * task needs in order to touch views.
     */
    private Handler handler = new Handler();

    /**
     * Set by the long press and read by both the delete button and removeMessage. It stays -1
     * until the first long press.
     */
    private int selectedPosition = -1;
    /**
     * Only the id of the last accepted push is kept, so just back-to-back repeats are dropped. For
     * example, pushes 5, 5, 6, 5 add three rows, because the last 5 no longer equals the stored 6.
     */
    private int lastMessageId = -1; //保留最后一条消息Id


    /**
     * 退出页面
     */
    private void exitPage() {
        // Passing 0 to the new-message count before finishing treats the messages as seen once the
        // user leaves this page.
        AppPreferences.getInstance().updateNewMsgCount(0);
        finish();
    }

    /**
     * 销毁popupWindow
     */
    private void dismissPopup() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    /**
     * 删除消息
     *
     * @param isSuccess 是否成功
     */
    private void removeMessage(boolean isSuccess) {
        if (isSuccess) {
            // Removes by position rather than by id, so it relies on the list not having changed
            // between the long press and the server reply.
            messages.remove(selectedPosition);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 显示消息列表数据
     *
     * @param messageList 消息集合
     */
    private void showMessages(List<MessageEntity> messageList) {
        if (messageList != null && messageList.size() > 0) {
            // Sorted by MessageEntity's own natural order before the contents are replaced.
            Collections.sort(messageList);
            messages.clear();
            messages.addAll(messageList);
            listView.setVisibility(View.VISIBLE);
            noDataView.setVisibility(View.GONE);
            adapter.notifyDataSetChanged();
        } else {
            listView.setVisibility(View.GONE);
            noDataView.setVisibility(View.VISIBLE);
        }
    }


    /**
     * 获取新消息并列表展示出来
     *
     * @param message 新消息
     */
    public void addNewMessage(MessageEntity message) {
        if (message != null && message.getMessageID() != lastMessageId) {
            lastMessageId = message.getMessageID();
            // Index 0 puts the pushed message at the top, ahead of the sorted history.
            messages.add(0, message);
            listView.setVisibility(View.VISIBLE);
            noDataView.setVisibility(View.GONE);
            adapter.notifyDataSetChanged();
            newMsgView.setVisibility(View.VISIBLE);
            // Each accepted message posts its own hide task 5000 ms out. Earlier posts are not
            // removed, so an older task can hide the banner early.
            handler.postDelayed(hideNewMsgTask, 5 * 1000);
        }
    }

    private Runnable hideNewMsgTask = new Runnable() {
        @Override
        public void run() {
            newMsgView.setVisibility(View.GONE);
        }
    };


    @Override
    public void refresh() {
        // Only starts the load, and the list appears later through resultBack. The receiver is
        // registered in this same method, and onDestroy unregisters it.
        presenter.loadAllMessages(this, this);
        registerReceiver(pageReceiver, receiverFilter); //注册广播监听器
    }


    @Override
    protected void initView() {
        delPopupView = View.inflate(this, R.layout.del_message_layout, null);
        presenter = new MessagePresenter();
        messages = new ArrayList<>();
        adapter = new MessageListAdapter(messages, this);
        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        pageReceiver = new PageMessageReceiver(this);
        receiverFilter = new IntentFilter();
        // Must match the action that MyMsgReceiver sends and that onNotificationReceived checks.
        receiverFilter.addAction("com.valteza.teacher.RECEIVE_NEW_NOTIFICATION");
        receiverFilter.setPriority(100);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.common_back_btn://点击返回按钮
                exitPage();
                break;
            case R.id.new_msg_tv:
                listView.smoothScrollToPosition(0);
                newMsgView.setVisibility(View.GONE);
                break;
            case R.id.close_del_msg_btn://取消删除消息
                dismissPopup();
                break;
            case R.id.del_msg_btn://删除消息
                dismissPopup();
                // The id and type are read from the row chosen by the long press. The reply (code
                // 1033) then removes that same position.
                presenter.deleteMessage(adapter.getItem(selectedPosition).getMessageID(), adapter.getItem(selectedPosition).getMessageType(), this, this);
                break;
        }
    }

    @Override
    protected void initInstance() {

    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(pageReceiver);
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        MessageEntity message = adapter.getItem(position);
        Bundle bundle = new Bundle();
        // Types 11, 12, 18 and 19 all open ShowSystemMsgActivity with the whole entity. Types 7,
        // 13, 14 and 17 go to their own pages with only the fields those pages read. Any other
        // type opens ShowMsgItemActivity.
        switch (message.getMessageType()) {
            case 7:
                bundle.putString("className", message.getClassName());
                bundle.putInt("classId", message.getClassID());
                bundle.putSerializable("classEntity", presenter.findClassById(message.getClassID()));
                bundle.putString("FromPage", "MessageListActivity");
                openActivityWithBundle(StudentManagerActivity.class, bundle);
                break;
            case 11:
                bundle.putSerializable("MessageEntity", message);
                openActivityWithBundle(ShowSystemMsgActivity.class, bundle);
                break;
            case 12:
                bundle.putSerializable("MessageEntity", message);
                openActivityWithBundle(ShowSystemMsgActivity.class, bundle);
                break;
            case 13:
                // Concatenating with an empty string turns the int id into a string, for example
                // 42 becomes "42", for a page that reads the id as a string.
                bundle.putString("classID", "" + message.getClassID());
                bundle.putString("className", message.getClassName());
                openActivityWithBundle(ClassWrongBookActivity.class, bundle);
                break;
            case 14:
                // For this type the message text itself is the page URL.
                bundle.putString("Url", message.getTextMessage()); //消息URL
                bundle.putString("className", message.getClassName());
                openActivityWithBundle(WeeklyBriefingActivity.class, bundle);
                break;
            case 17:
                // Type 17 does not use the bundle. Instead it stores the class index and homework
                // id on the application and opens MainActivity with an action.
                app.setClassIndex(presenter.findClassIndex(message.getClassID(), this));
                app.setSelectedHid(message.getHomeworkid());
                openActivityWithAction(MainActivity.class, "com.valteza.teacher.CHECK_SELECTED_HOMRWORK");
                break;
            case 18:
            case 19:
                bundle.putSerializable("MessageEntity", message);
                openActivityWithBundle(ShowSystemMsgActivity.class, bundle);
                break;
            default:
                bundle.putSerializable("MessageEntity", message);
                openActivityWithBundle(ShowMsgItemActivity.class, bundle);
        }
        // Runs after whichever page was opened, including the default case, and the adapter is
        // passed in so the presenter can refresh the row.
        presenter.markItemRead(messages.get(position), adapter, this, this);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Remembered for the delete button, because the popup's click handler has no position of
        // its own.
        selectedPosition = position;
        // A 30 ms vibration confirms the long press.
        vibrator.vibrate(30);
        if (popupWindow == null) {
            // Built lazily on the first long press and then reused, with its width taken from the
            // bottom line view as measured at that moment.
            popupWindow = presenter.createCustomPopup(this, delPopupView, bottomLine.getWidth());
            //为PopupWindow设置动画效果
            popupWindow.setAnimationStyle(R.style.AppPopupWindowAnimation);
        }
        popupWindow.showAtLocation(bottomLine, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        // Returning true consumes the long press, so the item click does not also fire.
        return true;
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {//点击返回按钮
            // Back goes through exitPage so the new-message count is reset, and the event is still
            // passed on to the superclass.
            exitPage();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void initState() {
        // Only the list and the new-message banner get listeners here. The popup buttons and the
        // back button are handled in onClick by id.
        listView.setOnItemClickListener(this);
        newMsgView.setOnClickListener(this);
        listView.setOnItemLongClickListener(this);
    }

    @Override
    protected void initListener() {
        titleView = (TextView) findView(R.id.common_title_tv);
        backButton = (RelativeLayout) findView(R.id.common_back_btn);

        otherIcon = (ImageView) findView(R.id.common_other_ico);
        otherButton = (RelativeLayout) findView(R.id.common_other_btn);
        otherTextView = (TextView) findView(R.id.common_other_tv);

        listView = (ListView) findView(R.id.msg_list);
        noDataView = (TextView) findView(R.id.no_data_tv);
        newMsgView = (TextView) findView(R.id.new_msg_tv);
        bottomLine = findView(R.id.bottom_line);
    }


    @Override
    public void resultBack(final Object... obj) {
        // obj[0] is expected to be the int result code and obj[1] the string payload. Any other
        // shape fails the casts.
        final int resultCode = (int) obj[0];
        final String resultData = (String) obj[1];
        // Parsing and list updates run inside a runnable posted to the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                switch (resultCode) {
                    case 1032: //加载消息
                        showMessages(presenter.parseMessageList(resultData, resultCode, MessageListActivity.this));
                        break;
                    case 1033: //删除消息
                        removeMessage(presenter.checkResult(resultData, resultCode, MessageListActivity.this));
                        break;
                }
            }
        });
        // This sits outside the runnable, so the progress indicator is dismissed right after
        // posting, whatever the result code.
        dismissProgress();
    }

    @Override
    public void onNotificationReceived(Context context, Intent intent) {
        String action = intent.getAction();
        if (action.equals("com.valteza.teacher.RECEIVE_NEW_NOTIFICATION")) {
            // Aborting stops this ordered broadcast here, so lower-priority receivers of the same
            // action do not get it while this page is registered.
            pageReceiver.abortBroadcast(); //广播消被此处消费，不再传递
            Bundle data = intent.getBundleExtra("data");
            if (data != null) {
                // The push's "message" string is read from the "data" bundle that MyMsgReceiver
                // wrapped it in.
                addNewMessage(presenter.parseMessage(data.getString("message"), this));
            }
        }
    }

    @Override
    protected void setView() {
        super.setView();
        titleView.setText(getString(R.string.message_tv));
        backButton.setVisibility(View.VISIBLE);

        // The "other" button is made invisible rather than gone, so it keeps its space in the
        // title bar even though its text is set.
        otherButton.setVisibility(View.INVISIBLE);
        otherIcon.setVisibility(View.GONE);
        otherTextView.setVisibility(View.VISIBLE);
        otherTextView.setText(R.string.i_want_feedback);

        // The adapter is already bound to the messages list, so later loads only need
        // notifyDataSetChanged.
        listView.setAdapter(adapter);
    }

    @Override
    protected int getLayoutId2() {
        return R.layout.message_list_layout;
    }


}
