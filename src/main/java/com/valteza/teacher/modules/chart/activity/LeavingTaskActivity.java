/*
 * Collects a teacher's text and voice message for the students passed in through the launching
 * intent and hands it to a FeedbackPresenter, which this activity serves as a KnowledgeDetailView.
 * The presenter reads the screen's state back through the getters: class, time scope, knowledge,
 * selected students, attached files and proficiency score. It is also handed the views it needs to
 * draw the level and destination area. Views are wired in the lifecycle hooks, so initView must
 * run before initListener, and initListener before initState and setView, or the inflated popups
 * and buttons are still null. Server replies return through resultBack, which finishes the
 * activity once a send succeeds.
 */
package com.valteza.teacher.modules.chart.activity;

import android.Manifest;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valteza.teacher.R;
import com.valteza.teacher.base.BaseActivity;
import com.valteza.teacher.config.AppConfig;
import com.valteza.teacher.entity.FeedBackFileEntity;
import com.valteza.teacher.entity.NewKnowledgeEntity;
import com.valteza.teacher.entity.NewStudentKnowledgeEntity;
import com.valteza.teacher.entity.ReceiversData;
import com.valteza.teacher.modules.chart.view.MyHorizontalScrollView;
import com.valteza.teacher.modules.me.activity.FeedBackActivity;
import com.valteza.teacher.adapter3.FeedbackAdapter;
import com.valteza.teacher.answer.adapter.StudentKnowledgeAdapter;
import com.valteza.teacher.feedback.presenter.FeedbackPresenter;
import com.valteza.teacher.knowledge.view.KnowledgeDetailView;
import com.valteza.teacher.util.AudioPlayer;
import com.valteza.teacher.util.CommonUtils;
import com.valteza.teacher.util.DateFormats;
import com.valteza.teacher.util.DialogUtils;
import com.valteza.teacher.util.PermissionUtils;

import java.util.ArrayList;
import java.util.List;

public class LeavingTaskActivity extends BaseActivity implements View.OnClickListener, StudentKnowledgeAdapter.StudentKnowledgeClickListener,
        AdapterView.OnItemClickListener, View.OnLongClickListener, FeedbackAdapter.OnRemoveListener, View.OnTouchListener, KnowledgeDetailView {

    public final static int REQ_CODE_1 = 1;
    public final static int REQ_CODE_2 = 2;
    public final static int REQ_CODE_3 = 3;
    public final static int REQ_CODE_4 = 4;
    public final static int REQ_CODE_5 = 5;
    public final static int REQ_CODE_7 = 7;
    public final static int REQ_CODE_11 = 11;
    public final static int REQ_CODE_12 = 12;
    public final static int REQ_CODE_13 = 13;
    public final static int REQ_CODE_14 = 14;
    public final static int REQ_CODE_17 = 17;
    public final static int REQ_CODE_18 = 18;
    public final static int REQ_CODE_19 = 19;
    public final static int REQ_CODE_20 = 20;
    public final static int REQ_CODE_21 = 21;
    public final static int REQ_CODE_22 = 22;

    public static final int REQ_CODE_23 = 23;
    public static final int REQ_CODE_24 = 24;
    public static final int REQ_CODE_25 = 25;
    public static final int REQ_CODE_27 = 27;
    public static final int REQ_CODE_28 = 28;

    public static final int REQ_CODE_29 = 29;
    public static final int REQ_CODE_30 = 30;
    public static final int REQ_CODE_32 = 32;
    public static final int REQ_CODE_33 = 33;
    public static final int REQ_CODE_34 = 34;

    private TextView titleTv;
    private RelativeLayout backBtn, otherBtn;
    private ImageView otherIcon;
    private TextView otherTv;

    private MyHorizontalScrollView studentListView;
    private EditText editText;
    private TextView addVoiceBtn;

    private Button submitBtn;

    /**
     * Created in initView with this activity as its view. It is used for the title and option
     * texts, popups, recording, file naming, submitting and parsing replies.
     */
    private FeedbackPresenter taskController;
    //学生列表数据
    private List<NewStudentKnowledgeEntity> studentKnowledgeList;
    private StudentKnowledgeAdapter studentAdapter;

    private View addMsgView;
    private PopupWindow msgPopup;
    private View bottomLineView;
    private TextView taskTitleTv;
    private LinearLayout taskLayout;
    private LinearLayout taskDesIconLayout;
    private TextView desOneTv, desTwoTv, desThreeTv, desFourTv;
    /**
     * Holds the four level labels in order, so that index 0 to 3 matches the selectedTag values
     * set in onClick.
     */
    private TextView[] desTextViews;

    private ListView msgListView;
    /**
     * Canned message texts for the current taskType. They back the list in the message popup, and
     * onItemClick indexes this array by the clicked position.
     */
    private String[] optionItems;

    private View voiceView;
    private PopupWindow voicePopup;
    private ImageView recordingIcon;
    private Button talkingBtn;
    //文件列表
    private List<FeedBackFileEntity> fileList;
    /**
     * Shares fileList with the voice ListView. Any add or remove on fileList must be followed by
     * notifyDataSetChanged.
     */
    private FeedbackAdapter voiceAdapter;
    private ListView voiceListView;

    /**
     * Read from the bundle key "Type". A value of 3 switches both submitting and the final send to
     * the promotion calls, and any other value uses the normal feedback calls.
     */
    private int taskType = 0;
    /**
     * Counts 2006 results in resultBack until it reaches the number of attached files, then goes
     * back to 0.
     */
    private int pendingCount = 0;
    private int classId;
    private String timeScope;
    private int knowledgeLevel;
    private NewKnowledgeEntity knowledge;
    //接收者
    private List<ReceiversData> receivers;
    //录音器
    private MediaRecorder recorder;
    //录音动画
    AnimationDrawable recordAnimation;
    /**
     * Second values taken from DateFormats.getSecondOfTime at ACTION_DOWN and ACTION_UP. Their
     * difference is the recording length in whole seconds.
     */
    private int pressTime;
    private int releaseTime;
    /**
     * 熟练程度总分
     */
    private double score = 0;
    /**
     * 当前选中的熟练程度选择
     */
    private int selectedTag = 0;


    /**
     * Either popup may still be null if it has never been opened, so each one is checked before it
     * is dismissed.
     */
    private void dismissPopups() {
        if (msgPopup != null && msgPopup.isShowing()) {
            msgPopup.dismiss();
        }
        if (voicePopup != null && voicePopup.isShowing()) {
            voicePopup.dismiss();
        }
    }

    /**
     * Called by the presenter to store the chosen level. getPageIndex returns the same field, so
     * both calls see one shared selection.
     */
    @Override
    public void setKnowledgeLevel(int tag) {
        selectedTag = tag;
    }

    @Override
    public int getPageIndex() {
        return selectedTag;
    }

    @Override
    protected int getLayoutId2() {
        return R.layout.leaving_task_layout;
    }


    /**
     * Stops playback first when the removed entry is a voice file (type 1), so a file being played
     * is not dropped from under the player. The add-voice button is shown again because onTouch
     * hides it once a recording is kept.
     */
    @Override
    public void onRemove(int position) {
        if (1 == fileList.get(position).getType()) {
            AudioPlayer.getInstance().stop();
        }

        fileList.remove(position);
        voiceAdapter.notifyDataSetChanged();
        addVoiceBtn.setVisibility(View.VISIBLE);
        // The presenter is also told to delete its recorded file, so the removed recording is not
        // left behind.
        taskController.deleteRecordFile();

    }

    @Override
    public double getProficiency() {
        return score;
    }

    @Override
    public void setProficiency(double proficiency) {
        this.score = proficiency;
    }

    @Override
    public int getClassID() {
        return classId;
    }

    @Override
    public String getTimeScope() {
        return timeScope;
    }

    /**
     * Joins the trimmed task title and the trimmed message with CRLF. For example, "Task" and "
     * Review page 3 " give "Task\r\nReview page 3".
     */
    @Override
    public String getSubjectName() {
        return taskTitleTv.getText().toString().trim() + "\r\n" + editText.getText().toString().trim();
    }

    @Override
    public NewKnowledgeEntity getKnowledge() {
        return knowledge;
    }

    @Override
    public int getKnowledgeID() {
        return knowledgeLevel;
    }

    @Override
    public int getStudentID() {
        return taskType;
    }

    /**
     * Rebuilds the same receivers list on every call rather than creating a new one. Each selected
     * student becomes one "student" entry that carries its current and previous proficiency, so
     * earlier holders of the list see the new contents.
     */
    @Override
    public List<ReceiversData> getReceivers() {
        receivers.clear();
        for (NewStudentKnowledgeEntity nkEntity : getStudentKnowledgeList()) {
            ReceiversData rd = new ReceiversData();
            rd.setProficiency(nkEntity.getProficiency());
            rd.setProficiencyOld(nkEntity.getProficiencyOld());
            rd.setStudentOrTeacherID(nkEntity.getStudentID());
            //老师或学生
            rd.setUserType("student");
            receivers.add(rd);
        }
        return receivers;
    }

    @Override
    public BaseActivity getContext() {
        return this;
    }

    @Override
    public List<FeedBackFileEntity> getFeedbackFiles() {
        return fileList;
    }

    /**
     * Once refresh has built an adapter, only the students selected in it are returned. Before
     * that, or when the bundle list was empty, the full list from the intent is returned.
     */
    @Override
    public List<NewStudentKnowledgeEntity> getStudentKnowledgeList() {
        if (studentAdapter != null) {
            return studentAdapter.getSelectedItems();
        }
        return this.studentKnowledgeList;
    }

    @Override
    public TextView[] getLevelViews() {
        return desTextViews;
    }

    /**
     * Builds the adapter only for a non-empty list. With a null or empty list no adapter exists,
     * and getStudentKnowledgeList keeps returning the raw list.
     */
    @Override
    public void refresh() {
        if (studentKnowledgeList != null && studentKnowledgeList.size() > 0) {
            studentAdapter = new StudentKnowledgeAdapter(studentKnowledgeList, this, this);
            studentListView.initDatas(studentAdapter);
        }
    }

    /**
     * Turns off the load animation before rebinding the same adapter, so the list redraws the new
     * selection without animating again. The presenter then redraws the destination area for it.
     */
    @Override
    public void onStudentClick(int position, View v) {
        studentAdapter.setLoadAnimation(false);
        studentListView.initDatas(studentAdapter);
        taskController.refreshDestination(taskLayout, taskDesIconLayout, taskTitleTv);
    }

    /**
     * All values come from the Bundle stored under the intent extra "data". Without it, taskType,
     * classId and knowledgeLevel stay 0 and the other fields stay null. The two Serializable
     * values are cast unchecked to their entity types.
     */
    @Override
    protected void initInstance() {
        Bundle bundle = getIntent().getBundleExtra("data");
        if (bundle != null) {
            taskType = bundle.getInt("Type");
            classId = bundle.getInt("classID");
            timeScope = bundle.getString("timeScope");
            knowledgeLevel = bundle.getInt("knowledgeLevel");
            knowledge = (NewKnowledgeEntity) bundle.getSerializable("NewKnowledgeEntity");
            studentKnowledgeList = (List<NewStudentKnowledgeEntity>) bundle.getSerializable("NewStudentKnowledgeEntitys");

        }
    }

    /**
     * Both popup layouts are inflated once here and reused by every popup created later. This must
     * happen before initListener looks up views inside them.
     */
    @Override
    protected void initView() {
        taskController = new FeedbackPresenter(this);
        addMsgView = View.inflate(this, R.layout.leaving_task_addmsg_layout, null);
        voiceView = View.inflate(this, R.layout.me_feedback_voice, null);
        fileList = new ArrayList<FeedBackFileEntity>();
        voiceAdapter =
                new FeedbackAdapter(this, fileList, this);
        //接收者
        receivers = new ArrayList<>();
    }

    /**
     * Relies on initListener having already found submitBtn and talkingBtn. The talking button
     * gets both a long-click listener (start recording) and a touch listener (time the press and
     * stop).
     */
    @Override
    protected void initState() {
        submitBtn.setOnClickListener(this);
        talkingBtn.setOnLongClickListener(this);
        talkingBtn.setOnTouchListener(this);
    }

    /**
     * Looks up the main layout views and the views inside the two inflated popup layouts. It also
     * builds desTextViews in level order 0 to 3.
     */
    @Override
    protected void initListener() {
        titleTv = (TextView) findView(R.id.common_title_tv);
        backBtn = (RelativeLayout) findView(R.id.common_back_btn);
        otherIcon = (ImageView) findView(R.id.common_other_ico);
        otherBtn = (RelativeLayout) findView(R.id.common_other_btn);
        otherTv = (TextView) findView(R.id.common_other_tv);

        studentListView = (MyHorizontalScrollView) findView(R.id.student_list);
        editText = (EditText) findView(R.id.leaving_edit);
        voiceListView = (ListView) findView(R.id.voice_list);

        submitBtn = (Button) findView(R.id.leaving_submit_btn);
        addVoiceBtn = (TextView) findView(R.id.leaving_add_voice_btn);

        taskTitleTv = (TextView) findView(R.id.task_title_tv);

        bottomLineView = findView(R.id.line_bottom);
        msgListView = (ListView) addMsgView.findViewById(R.id.msg_list);

        taskLayout = (LinearLayout) findView(R.id.ll_task_view);
        taskDesIconLayout = (LinearLayout) findView(R.id.task_des_ico);
        desOneTv = (TextView) findView(R.id.des_one_tv);
        desTwoTv = (TextView) findView(R.id.des_two_tv);
        desThreeTv = (TextView) findView(R.id.des_three_tv);
        desFourTv = (TextView) findView(R.id.des_four_tv);

        recordingIcon = (ImageView) (voiceView.findViewById(R.id.me_feedback_recordding));
        talkingBtn = (Button) (voiceView.findViewById(R.id.me_feedback_talking));

        desTextViews = new TextView[]{desOneTv, desTwoTv, desThreeTv, desFourTv};
    }

    /**
     * The title, the message options and the starting message text all depend on taskType. The
     * other button is hidden, yet its text is still set.
     */
    @Override
    protected void setView() {
        super.setView();

        titleTv.setText(taskController.getPromptText(this, taskType));
        backBtn.setVisibility(View.VISIBLE);
        otherBtn.setVisibility(View.INVISIBLE);
        otherIcon.setVisibility(View.INVISIBLE);
        otherTv.setVisibility(View.INVISIBLE);
        otherTv.setText(R.string.i_want_feedback);

        optionItems = taskController.getMessageOptions(this, taskType);
        voiceListView.setAdapter(voiceAdapter);
        msgListView.setAdapter(new
                ArrayAdapter
                <String>(this, R.layout.common_simple_text_layout, optionItems));
        msgListView.setOnItemClickListener(this);

        // Only voice entries (type 1) are played, from the local url set when the recording was
        // kept.
        voiceListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                FeedBackFileEntity fileEntity = fileList.get(position);
                if (1 == fileEntity.getType()) {
                    AudioPlayer.getInstance().play(fileEntity.getUrl());
                }
            }
        });


        taskController.refreshDestination(taskLayout, taskDesIconLayout, taskTitleTv);

        editText.setText(taskController.getTypeMessage(this, knowledge, taskType));
        // Moves the cursor to the end of the prefilled text so typing continues after it.
        editText.setSelection(editText.getText().toString().trim().length());
    }

    /**
     * Closes the message popup, then appends the chosen option to the trimmed current text. For
     * example, "Good" plus option "Keep going" becomes "Good\r\nKeep going", while an empty box
     * gets just "Keep going".
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        dismissPopups();
        String msg = optionItems[position];
        String oldStr = editText.getText().toString().trim();
        if (oldStr.length() > 0) {
            editText.setText(oldStr + "\r\n" + msg);
        } else {
            editText.setText(oldStr + msg);
        }
        editText.setSelection(editText.getText().toString().trim().length());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.common_back_btn:
                finish();
                break;
            case R.id.leaving_submit_btn:
                // A rapid repeat tap returns without submitting, so one press cannot send the
                // message twice.
                if (CommonUtils.isFastClick()) {
                    return;
                }
                if (taskType == 3) {
                    taskController.submitPromotion(this);
                } else {
                    taskController.submitFeedback(this);
                }

                break;
            // Each level label can be chosen only while the total score is below its limit:
            // 0.5945, 0.6945, 0.7945 and 0.9 for levels 0 to 3. Re-selecting the current level
            // does nothing. For example, with score 0.65 level 0 is ignored but levels 1 to 3 can
            // be picked and redrawn.
            case R.id.des_one_tv:
                if (score < 0.5945
                        && selectedTag != 0) {
                    selectedTag = 0;
                    taskController.bindDestinationIcon(taskDesIconLayout, taskTitleTv, selectedTag);
                }
                break;
            case R.id.des_two_tv:
                if (score < 0.6945
                        && selectedTag != 1) {
                    selectedTag = 1;
                    taskController.bindDestinationIcon(taskDesIconLayout, taskTitleTv, selectedTag);
                }
                break;
            case R.id.des_three_tv:
                if (score < 0.7945
                        && selectedTag != 2) {
                    selectedTag = 2;
                    taskController.bindDestinationIcon(taskDesIconLayout, taskTitleTv, selectedTag);
                }
                break;
            case R.id.des_four_tv:
                if (score < 0.9
                        && selectedTag != 3) {
                    selectedTag = 3;
                    taskController.bindDestinationIcon(taskDesIconLayout, taskTitleTv, selectedTag);
                }
                break;
            case R.id.leaving_add_msg_btn:
                // The popup is sized to the bottom line view's current width and anchored at the
                // bottom centre of the screen.
                msgPopup = taskController.createPopupWindow(this, addMsgView, bottomLineView.getWidth());
                msgPopup.showAtLocation(bottomLineView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                break;
            case R.id.leaving_add_voice_btn:
                //检测读写权限和录音权限
                final String[] permissions = new String[]{Manifest.permission.RECORD_AUDIO,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE};
                // The voice popup opens at once only when recording and both storage permissions
                // are already granted. Otherwise an explanatory dialog comes first.
                if (PermissionUtils.checkPermissions(this, permissions)) {
                    voicePopup = taskController.createPopupWindow(this, voiceView, bottomLineView.getWidth());
                    voicePopup.showAtLocation(bottomLineView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                } else {
                    // The permissions are requested only after the user confirms this dialog. The
                    // popup opens only if every permission is granted, since isAll must be true.
                    DialogUtils.showCommonAlert(this, "温馨提示", "知行学堂将要申请您的录音和文件读写权限，帮助您使用录音对学生进行语音讲评，是否允许？", "是", "否", "", true, new DialogUtils.DialogListener() {
                        @Override
                        public void onConfirm(Bundle data) {
                            PermissionUtils.requestPermissions(LeavingTaskActivity.this, permissions, new PermissionUtils.PermissionCallback() {

                                @Override
                                public void onGranted(boolean isAll) {
                                    if (isAll) {
                                        //同意权限
                                        voicePopup = taskController.createPopupWindow(LeavingTaskActivity.this, voiceView, bottomLineView.getWidth());
                                        voicePopup.showAtLocation(bottomLineView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);


                                    }
                                }

                                @Override
                                public void onDenied(boolean isQuick) {
                                    // On a quick denial, a second dialog offers to open the app's
                                    // system settings page. Slower denials show nothing.
                                    if (isQuick) {
                                        //快速拒绝
                                        DialogUtils.showCommonAlert(LeavingTaskActivity.this, "提示", "您永久拒绝了知行学堂的一项重要权限请求，将会影响您的使用，是否立即前往授予权限？", "前往设置", "取消", "", true, new DialogUtils.DialogListener() {
                                            @Override
                                            public void onConfirm(Bundle data) {
                                                PermissionUtils.openAppDetailSettings(LeavingTaskActivity.this);
                                            }

                                            @Override
                                            public void onCancel() {

                                            }

                                            @Override
                                            public void onClose() {

                                            }
                                        });
                                    }
                                }

                            });
                        }

                        @Override
                        public void onCancel() {

                        }

                        @Override
                        public void onClose() {

                        }
                    });
                }


                break;

            case R.id.close_window:
            case R.id.close_talking_window:
            case R.id.cancel_btn:
                dismissPopups();
                break;

            case R.id.common_other_btn:
                //反馈
                Bundle data = new Bundle();
                // The string returned by captureActivityScreen is passed under "PhotoUrl" to the
                // feedback screen.
                data.putString("PhotoUrl", taskController.captureActivityScreen(this));
                openActivityWithBundle(FeedBackActivity.class, data);
                break;

        }
    }

    // 停止音频播放器
    @Override
    protected void onDestroy() {
        super.onDestroy();
        AudioPlayer.getInstance().stop();
    }

    /**
     * A new MediaRecorder is created for each long press and started by the presenter. The
     * recording animation is then shown. Returning true consumes the long click.
     */
    @Override
    public boolean onLongClick(View v) {
        recorder = new MediaRecorder();
        taskController.startRecording(recorder, this);
        recordingIcon.setVisibility(View.VISIBLE);
        recordingIcon.setImageResource(R.drawable.recording_anim);
        recordAnimation = (AnimationDrawable) recordingIcon.getDrawable();
        recordAnimation.start();
        return true;
    }


    @Override
    protected void onPause() {
        super.onPause();
        // 关闭音频播放器播放
        AudioPlayer.getInstance().pause();
    }

    @Override
    public boolean onTouch(View v, MotionEvent motionEvent) {
        try {
            switch (motionEvent.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Only the press time is taken here. Recording itself begins in onLongClick.
                    pressTime = DateFormats.getSecondOfTime(System.currentTimeMillis());

                    break;
                case MotionEvent.ACTION_UP:
                    // The animation is null if no long press has happened since the activity
                    // started, so it is checked before being stopped.
                    if (recordAnimation != null) {
                        recordAnimation.stop();
                    }
                    releaseTime = DateFormats.getSecondOfTime(System.currentTimeMillis());
                    taskController.stopRecording(recorder);
                    recordingIcon.setVisibility(View.GONE);
                    // A difference under one second counts as too short: the user is told so and
                    // no file entry is added. For example, a press at second 10 and a release at
                    // second 10 gives 0.
                    if (releaseTime - pressTime < 1) {
                        showToast(getResources().getString(R.string.talkingTime));


                    } else if ((releaseTime - pressTime) >= 1) {
                        FeedBackFileEntity fileEntity = new FeedBackFileEntity();
                        // The entry keeps the recorder's local path for playback and a server URL
                        // made from the file server address plus the generated file name. Its
                        // duration is stored as a string, for example "3" for a press from second
                        // 10 to second 13.
                        fileEntity.setFileName(taskController.buildFeedbackFileName(app.getTeacherUser().getUserID(), ".mp3"));
                        fileEntity.setUrl(taskController.getRecordPath());
                        fileEntity.setHttpUrl(AppConfig.getFileServerUrl() + fileEntity.getFileName());
                        fileEntity.setType(1);
                        fileEntity.setWhenLong("" + (releaseTime - pressTime));

                        fileList.add(fileEntity);
                        voiceAdapter.notifyDataSetChanged();

                        dismissPopups();

                        // The recorder reference is dropped once the recording is kept. The
                        // add-voice button is hidden, so only one voice file can be attached until
                        // it is removed in onRemove.
                        recorder = null;
                        addVoiceBtn.setVisibility(View.GONE);
                    }
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            logError(this.getClass(), "record_error", e);
        }
        // Any exception while timing or stopping is logged under "record_error". Returning false
        // leaves the button's own touch handling, including long-click detection, in place.
        return false;
    }

    /**
     * pData[0] is the result code as an int and pData[1] is the JSON reply. Codes 1031 and 1042
     * finish the screen only when the presenter accepts the reply.
     */
    @Override
    public void resultBack(Object... pData) {
        int result = (int) pData[0];
        String json = (String) pData[1];
        switch (result) {
            case 1031:
                if (taskController.parseResponse(this, json, result)) {
                    showToast("发送成功");
                    finish();
                }
                break;
            case 1042:
                if (taskController.parseResponse(this, json, result)) {
                    showToast("发送成功");
                    // After a 1042 success, an ordered broadcast with this action is sent before
                    // the activity finishes.
                    Intent intent = new Intent("com.valteza.teacher.SEND_TASK_TO_STUDENT");
                    sendOrderedBroadcast(intent, null);
                    finish();
                }
                break;
            // Each 2006 result is counted. When the count equals the number of attached files, the
            // message is sent in the form set by taskType and the count returns to 0. For example,
            // with two files the second 2006 triggers the send.
            case 2006:
                pendingCount++;
                if (pendingCount == getFeedbackFiles().size()) {
                    if (taskType == 3) {
                        taskController.sendPromotionMessage(this);
                    } else {
                        taskController.sendNormalMessage(this);
                    }

                    pendingCount = 0;
                }
                break;
        }
    }

}
