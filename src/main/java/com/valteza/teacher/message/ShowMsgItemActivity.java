/*
 * Shows a received message read-only: its text in a disabled editor, its audio attachment as a
 * playable list row, its receivers as a sorted horizontal strip of students, and for message types
 * 3 and 4 a panel marking the target proficiency. The message arrives as a serialized entity in
 * the intent's "data" bundle. initView creates the empty lists and audio adapter, initListener
 * binds the views, setView fills the header and text and attaches the adapter, and refresh loads
 * the audio and receivers into the lists. Playback goes through the shared AudioPlayer, which is
 * paused when the screen pauses and stopped when it is destroyed.
 */
package com.valteza.teacher.message;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valteza.teacher.R;
import com.valteza.teacher.base.BaseActivity;
import com.valteza.teacher.entity.FeedBackFileEntity;
import com.valteza.teacher.entity.MessageEntity;
import com.valteza.teacher.entity.NewStudentKnowledgeEntity;
import com.valteza.teacher.entity.ReceiversData;
import com.valteza.teacher.answer.adapter.StudentKnowledgeAdapter;
import com.valteza.teacher.feedback.presenter.FeedbackPresenter;
import com.valteza.teacher.adapter3.FeedbackAdapter;
import com.valteza.teacher.modules.chart.view.MyHorizontalScrollView;
import com.valteza.teacher.util.AudioPlayer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ShowMsgItemActivity extends BaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener {
    private RelativeLayout backBtn;
    private ImageView otherIcon;
    private RelativeLayout otherBtn;
    private TextView otherTv;
    private TextView titleTv;
    private MyHorizontalScrollView studentScrollView;
    private EditText leavingEdit;
    private Button submitBtn;
    private TextView selectStudentTv;
    private TextView releaseMsgTv;
    private View bottomBar;
    private ListView voiceList;
    private FeedbackPresenter msgHelper;
    /**
     * Holds at most one entry per refresh, the message's audio marked with type 1; it backs
     * audioAdapter, so a list position maps straight to an index here.
     */
    private List<FeedBackFileEntity> audioItems;
    private FeedbackAdapter audioAdapter;
    /**
     * One entry per message receiver, copied from ReceiversData and sorted by the entity's own
     * ordering before it is shown.
     */
    private List<NewStudentKnowledgeEntity> studentItems;
    private StudentKnowledgeAdapter studentAdapter;
    private MessageEntity message;
    private LinearLayout taskView;
    private TextView taskTitleTv;
    private LinearLayout taskDesIcon;
    private TextView desOneTv;
    private TextView desTwoTv;
    private TextView desThreeTv;
    private TextView desFourTv;
    /**
     * The four target tabs in order, so index 0 to 3 matches the targets 0.6, 0.7, 0.8 and 0.9 in
     * setView; it stays null until setView builds it.
     */
    private TextView[] desTextViews;
    /**
     * Stays 0 when no bundle is passed; it picks the header text and decides whether the target
     * panel is shown.
     */
    public int messageType = 0;

    @Override
    public void resultBack(Object... obj) {

    }

    /**
     * Colours the tab at index des white and every other tab grey; an index outside 0 to 3 turns
     * all of them grey, and before setView has built the array the call does nothing.
     */
    private void selectDesTab(int des) {
        if (desTextViews != null) {
            for (int i = 0; i < desTextViews.length; i++) {
                if (i == des) {
                    desTextViews[i].setTextColor(getResources().getColor(R.color.color_ffffff));
                } else {
                    desTextViews[i].setTextColor(getResources().getColor(R.color.color_545454));
                }
            }
        }
    }

    @Override
    public void refresh() {
        // Does nothing without a message; otherwise it appends to the lists that initView created,
        // so initView must have run first.
        if (message != null) {
            // An audio row is added only when the audio URL is non-empty; type 1 is the value
            // onItemClick checks before it plays a row.
            if (message.getAudioMessage() != null && message.getAudioMessage().length() > 0) {
                FeedBackFileEntity audio = new FeedBackFileEntity();
                audio.setType(1);
                audio.setHttpUrl(message.getAudioMessage());
                audio.setWhenLong(message.getAudioTime());
                audioItems.add(audio);
                audioAdapter.notifyDataSetChanged();
            }
            if (message.getReceivers() != null) {
                for (ReceiversData receivers : message.getReceivers()) {
                    NewStudentKnowledgeEntity entity = new NewStudentKnowledgeEntity();
                    entity.setProficiency(receivers.getProficiency());
                    entity.setProficiencyOld(receivers.getProficiencyOld());
                    entity.setStudentName(receivers.getStudentOrteacherName());
                    entity.setStudentID(receivers.getStudentOrTeacherID());
                    studentItems.add(entity);
                }
                // Sorting before the adapter is built means the strip shows receivers in the
                // entity's natural order, not in the order the message lists them; the adapter is
                // rebuilt and handed to the scroll view on each call.
                Collections.sort(studentItems);
                studentAdapter = new StudentKnowledgeAdapter(studentItems, this, null);
                studentScrollView.initDatas(studentAdapter);
            }
        }
    }

    @Override
    protected int getLayoutId2() {
        return R.layout.leaving_task_layout;
    }

    @Override
    protected void initInstance() {
        // Without the "data" bundle, message stays null and messageType stays 0, so refresh adds
        // nothing and setView hides the task panel.
        Bundle bundle = getIntent().getBundleExtra("data");
        if (bundle != null) {
            message = (MessageEntity) bundle.getSerializable("MessageEntity");
            messageType = message.getMessageType();
        }
    }

    @Override
    protected void initView() {
        // Creates the empty audio list and its adapter, and the student list; refresh fills them
        // and setView attaches the adapter, so both depend on this running first.
        msgHelper = new FeedbackPresenter(null);
        audioItems = new ArrayList<>();
        audioAdapter = new FeedbackAdapter(this, audioItems, null);
        studentItems = new ArrayList<>();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.common_back_btn:
                finish();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The player is a shared singleton, so it is stopped here to end playback that would
        // otherwise outlive this screen.
        AudioPlayer.getInstance().stop();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes audioItems directly, which holds because voiceList's adapter is
        // audioAdapter over this same list; rows of any other type are ignored.
        FeedBackFileEntity datas = audioItems.get(position);
        if (1 == datas.getType()) {
            AudioPlayer.getInstance().play(datas.getHttpUrl());
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pausing rather than stopping leaves the player holding the current audio while the
        // screen is in the background.
        AudioPlayer.getInstance().pause();
    }

    @Override
    protected void initState() {
        // Relies on voiceList having been bound in initListener; otherwise this call fails on a
        // null list.
        voiceList.setOnItemClickListener(this);

    }

    @Override
    protected void initListener() {
        // Only binds views here; every later step that touches these fields needs this to have
        // run.
        titleTv = (TextView) findView(R.id.common_title_tv);
        backBtn = (RelativeLayout) findView(R.id.common_back_btn);
        otherIcon = (ImageView) findView(R.id.common_other_ico);
        otherBtn = (RelativeLayout) findView(R.id.common_other_btn);
        otherTv = (TextView) findView(R.id.common_other_tv);

        studentScrollView = (MyHorizontalScrollView) findView(R.id.student_list);
        leavingEdit = (EditText) findView(R.id.leaving_edit);
        voiceList = (ListView) findView(R.id.voice_list);
        submitBtn = (Button) findView(R.id.leaving_submit_btn);

        selectStudentTv = (TextView) findView(R.id.select_student_tv);
        bottomBar = findView(R.id.rl_btn_bottom);
        releaseMsgTv = (TextView) findView(R.id.release_msg_tv);
        taskTitleTv = (TextView) findView(R.id.task_title_tv);
        taskView = (LinearLayout) findView(R.id.ll_task_view);

        taskDesIcon = (LinearLayout) findView(R.id.task_des_ico);

        desOneTv = (TextView) findView(R.id.des_one_tv);
        desTwoTv = (TextView) findView(R.id.des_two_tv);
        desThreeTv = (TextView) findView(R.id.des_three_tv);
        desFourTv = (TextView) findView(R.id.des_four_tv);


    }

    @Override
    protected void setView() {
        super.setView();
        // The header text comes from the presenter according to messageType, so the same screen
        // serves several message kinds.
        titleTv.setText(msgHelper.getPromptText(this, messageType));
        selectStudentTv.setText(R.string.select_student_tv);
        bottomBar.setVisibility(View.GONE);
        submitBtn.setVisibility(View.GONE);
        releaseMsgTv.setText(R.string.release_msg_tv);
        backBtn.setVisibility(View.VISIBLE);
        otherBtn.setVisibility(View.INVISIBLE);
        otherIcon.setVisibility(View.GONE);
        otherTv.setVisibility(View.VISIBLE);
        otherTv.setText(R.string.i_want_feedback);

        // The editor is disabled and only shows the message span the presenter builds, so this
        // screen never sends anything; the submit button and bottom bar are hidden above.
        leavingEdit.setEnabled(false);
        leavingEdit.setText(msgHelper.buildMessageSpan(message, this));
        voiceList.setAdapter(audioAdapter);
        // The array is built here, before the branch below, so selectDesTab can colour the tabs.
        desTextViews = new TextView[]{desOneTv, desTwoTv, desThreeTv, desFourTv};

        // 消息类型 3、4 显示目标掌握度
        if (messageType == 4 || messageType == 3) {
            taskView.setVisibility(View.VISIBLE);
            List<ReceiversData> receivers = message.getReceivers();
            // The target is read from the first receiver only; with no receivers it falls back to
            // 0.
            double proficiencyDest = (receivers != null && !receivers.isEmpty())
                    ? receivers.get(0).getProficiencyDest() : 0;
            // Only exact values match: 0.7 selects tab 1 and the second drawable, while a value
            // such as 0.65, or the 0 fallback, highlights no tab and keeps the default background.
            if (proficiencyDest == 0.6) {
                taskDesIcon.setBackgroundResource(R.drawable.destination_one);
                selectDesTab(0);
            } else if (proficiencyDest == 0.7) {
                selectDesTab(1);
                taskDesIcon.setBackgroundResource(R.drawable.destination_two);
            } else if (proficiencyDest == 0.8) {
                selectDesTab(2);
                taskDesIcon.setBackgroundResource(R.drawable.destination_three);
            } else if (proficiencyDest == 0.9) {
                selectDesTab(3);
                taskDesIcon.setBackgroundResource(R.drawable.destination_four);
            }
        } else {
            taskView.setVisibility(View.GONE);
        }
    }
}
