/*
 * Hosts a WebView that shows question details, a student's wrong-question list or lists of student
 * answers from bundled HTML assets, chosen by the integer type read from the intent bundle, and
 * lets the teacher attach recorded voice comments to a question. Data read in initInstance is
 * pushed into the page as JSON through javascript: URLs once the page finishes loading. Recording
 * runs through two popups: the first sets audioTarget, and the second holds a button whose long
 * press starts a MediaRecorder and whose release stops it and submits the clip. AudioPresenter
 * uploads and saves the clip and reports back through resultBack, after which the audio list is
 * sent to the page again. On back, the isCorrected and uploaded flags decide which activity is
 * reopened with the updated data.
 */
package com.valteza.teacher.common;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.valteza.teacher.R;
import com.valteza.teacher.base.BaseActivity;
import com.valteza.teacher.config.AppConfig;
import com.valteza.teacher.entity.AudiosEntity;
import com.valteza.teacher.entity.QuestionsEntity;
import com.valteza.teacher.entity.StudentAnswerEntity;
import com.valteza.teacher.entity.StudentEntity;
import com.valteza.teacher.presenter.AudioPresenter;
import com.valteza.teacher.modules.check.activity.ShowUserAnswerActivity;
import com.valteza.teacher.modules.deploy.activity.ShowQuestionGroupActivity;
import com.valteza.teacher.modules.deploy.activity.StudentWrongBookActivity;
import com.valteza.teacher.modules.me.activity.FeedBackActivity;
import com.valteza.teacher.util.AppLogger;
import com.valteza.teacher.util.AudioPlayer;
import com.valteza.teacher.util.DialogUtils;
import com.valteza.teacher.util.PermissionUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Activity that serves as its own web-page, click, long-click, touch and presenter callback, so
 * every callback reads and writes the same fields below.
 */
@SuppressLint("SetJavaScriptEnabled")
public class CommonWebViewActivity extends BaseActivity implements H5WebViewClient.AudioListener, View.OnClickListener, AudioPresenter.NetCallback, View.OnLongClickListener, View.OnTouchListener {
    //根据不同的Type展示不同的视图
    public static final int TYPE_QUESTION_DETAIL = 1;//当前WebView用来展示试题详情
    public static final int TYPE_WRONG_DETAIL = 2;//当前WebView用来展示错题详情
    public static final int TYPE_STUDENT_ANSWER_DETAIL = 3;//当前WebView用来展示该学生的错题本
    private RelativeLayout backButton;
    private TextView titleText,otherText;
    private ImageView otherIcon;
    private RelativeLayout otherButton;
    private WebView webView;
    /**
     * Stays 0 when the intent carries no bundle, which sends onPageFinished and loadPage to their
     * fallback student-answer branches.
     */
    private int type = 0;
    /**
     * Position passed to the wrong-question page together with the list, only for
     * TYPE_STUDENT_ANSWER_DETAIL.
     */
    private int index;
    private PopupWindow talkingPopup,recordPopup;
    private List<QuestionsEntity> wrongQuestions;
    private StudentEntity student;
    private Bundle dataBundle;
    private View audioSelectedView;
    private AudioPresenter audioPresenter;
    /**
     * Audience code of the next recording: 1 from to_student_btn, 2 from to_all_error_btn, 3 from
     * to_all_student_btn. saveAudio attaches the student's name and ID only for 1.
     */
    private int audioTarget = 0;
    private Button talkingButton;
    private ImageView recordingImage;
    private View feedbackVoiceView,bottomLine,toStudentButton,subLayout;
    private List<StudentAnswerEntity> studentAnswers;
    private MediaRecorder recorder;
    /**
     * Set once a save succeeds in resultBack, so goBack returns the changed audio lists instead of
     * just finishing.
     */
    private boolean uploaded = false;
    private QuestionsEntity question;
    /**
     * Millisecond timestamps from onTouch. duration stays in the field after release because
     * saveAudio reads it later, when the upload result arrives.
     */
    private long pressStartTime = 0,pressEndTime = 0,duration = 0;
    private StudentAnswerEntity currentAnswer;
    public AnimationDrawable recordingAnimation;
    /**
     * Set by onNewIntent after an answer is corrected; it takes priority over uploaded in goBack.
     */
    private boolean isCorrected = false;

    /**
     * Both popups are created lazily, so either may still be null here.
     */
    private void dismissPopups() {
        if (talkingPopup != null && talkingPopup.isShowing()) {
            talkingPopup.dismiss();
        }
        if (recordPopup != null && recordPopup.isShowing()) {
            recordPopup.dismiss();
        }
    }

    //WebView数据加载完毕后数据处理
    @Override
    public void onPageFinished(WebView webView, String url) {
        // Serialises the data matching the page type into a call on the loaded page. Types with no
        // branch of their own fall through to the student-answer list.
        if (type == TYPE_QUESTION_DETAIL || type == TYPE_WRONG_DETAIL) {
            //题目详情页
            if (null != question) {
                runJavaScript("javascript:setQuestionDetail( " + JSON.toJSONString(question) + ")");
            }
        } else if (type == TYPE_STUDENT_ANSWER_DETAIL) {
            if (wrongQuestions != null) {
                // student is read without a null check, so a WrongBook bundle needs a Student
                // entry as well.
                runJavaScript("javascript:lookStudentAnswer_dateil(" + JSON.toJSONString(wrongQuestions) + "," + index + "," + JSON.toJSONString(student.getStudentName()) + ")");
            }
        } else if (studentAnswers != null && studentAnswers.size() > 0) {
            // Disabling fastjson's circular-reference detection writes repeated objects out in
            // full instead of as $ref markers, which the page script could not resolve.
            runJavaScript("javascript:getStudentQuestionDetail(" + JSON.toJSONString(audioPresenter.buildAnswerDetails(studentAnswers), SerializerFeature.DisableCircularReferenceDetect) + ")");
        }
        // Pairs with showProgress in loadPage, and runs whether or not any data was sent.
        dismissProgress();
    }

    @Override
    public void onPageStarted(WebView webView, String s) {
        // Hands the page URL, the current data bundle and this activity to the presenter.
        audioPresenter.handlePageStart(s, dataBundle, this);

    }

    /**
     * objects[0] is an int result code and objects[1] a String path. Code 1069 carries an upload
     * result and code 1070 carries a save result, so one recording arrives here twice: first 1069,
     * then 1070 after saveAudio.
     */
    @Override
    public void resultBack(Object... objects) {
        int code = (int) objects[0];
        String path = (String) objects[1];
        switch (code) {
            case 1069:
                // The literal "error" marks a failed upload. Any other value is a relative path,
                // and the image base path is put in front of it, so a path "a.mp3" is saved as
                // that base followed by "a.mp3".
                if (!path.equals("error")) {
                    AudiosEntity audiosEntity = new AudiosEntity();
                    audiosEntity.setType(audioTarget);
                    saveAudio(AppConfig.getImgBasePath() + path, audiosEntity);
                } else {
                    dismissProgress();
                    showToast("上传语音失败,请重试!");
                }
                break;
            case 1070:
                dismissProgress();
                // The progress indicator is dismissed before the check, so it closes on both
                // success and failure.
                if (audioPresenter.isUploadSuccessful(path, code)) {
                    uploaded = true;
                    List<AudiosEntity> audios = new ArrayList<>();
                    // Picks the audio list with the same priority used elsewhere and copies it
                    // into a new list, which is serialised with the presenter's current index for
                    // the page's addAudio.
                    if (TYPE_STUDENT_ANSWER_DETAIL == type) {
                        audios.addAll(wrongQuestions.get(audioPresenter.getCurrentIndex()).getAudios());
                    } else if (studentAnswers != null && studentAnswers.size() > 0) {
                        audios.addAll(studentAnswers.get(0).getQuestionsEntity().getAudios());
                    } else if (question != null) {
                        audios.addAll(question.getAudios());
                    }
                    runJavaScript("javascript:addAudio(" + audioPresenter.getCurrentIndex() + "," + JSON.toJSONString(audios) + ")");
                }
                break;
        }
    }

    /**
     * i is the question position in the wrong-question list and j the audio position in that
     * question's list. Only TYPE_STUDENT_ANSWER_DETAIL uses i.
     */
    @Override
    public void deleteVideo(final int i, final int j) {
        DialogUtils.showCommonAlert(this, "提示", "确定要删除这条语音记录吗?", "确定", "取消", "", true, new DialogUtils.ConfirmCallback() {
            @Override
            public void onConfirm(Bundle data) {
                // Stops playback before the entry is removed, in case the clip being deleted is
                // the one playing.
                AudioPlayer.getInstance().stop();
                // The clip is removed from the in-memory list first, and the shortened list is
                // then saved through the presenter.
                if (TYPE_WRONG_DETAIL == type || TYPE_QUESTION_DETAIL == type) {
                    question.getAudios().remove(j);
                    audioPresenter.saveAudios(question.getAudios(), question.getQuestionID(), CommonWebViewActivity.this);
                } else if (TYPE_STUDENT_ANSWER_DETAIL == type) {
                    wrongQuestions.get(i).getAudios().remove(j);
                    audioPresenter.saveAudios(wrongQuestions.get(i).getAudios(), wrongQuestions.get(i).getQuestionID(), CommonWebViewActivity.this);
                } else if (studentAnswers != null && studentAnswers.size() > 0) {
                    studentAnswers.get(0).getQuestionsEntity().getAudios().remove(j);
                    audioPresenter.saveAudios(studentAnswers.get(0).getQuestionsEntity().getAudios(), studentAnswers.get(0).getQuestionsEntity().getQuestionID(), CommonWebViewActivity.this);
                }
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onClose() {
            }
        });
    }

    /**
     * Fills the new entry and appends it to the audio list of the current question, then saves the
     * whole list. Unlike the type-based branches in deleteVideo and playVideo, this checks
     * wrongQuestions first, then studentAnswers, then question.
     */
    private void saveAudio(String audio, AudiosEntity audiosEntity) {
        int sid = 0, qid = 0;
        String studentName = "";
        if (wrongQuestions != null) {
            sid = student.getStudentID();
            studentName = student.getStudentName();
            qid = wrongQuestions.get(audioPresenter.getCurrentIndex()).getQuestionID();
        } else if (studentAnswers != null) {
            sid = studentAnswers.get(0).getStudentID();
            studentName = studentAnswers.get(0).getUserEntity().getUserName();
            qid = studentAnswers.get(0).getQuestionID();
        }
        // Only audioTarget 1 ties the clip to a student. Other targets store an empty name and ID
        // 0.
        if (audioTarget == 1) {
            audiosEntity.setStudentName(studentName);
            audiosEntity.setStudentID(sid);
        } else {
            audiosEntity.setStudentName("");
            audiosEntity.setStudentID(0);
        }
        audiosEntity.setSrc(audio);
        // Whole seconds, truncated: a 2750 ms press stores 2.
        audiosEntity.setDuration((int) (duration / 1000));
        if (wrongQuestions != null) {
            wrongQuestions.get(audioPresenter.getCurrentIndex()).getAudios().add(audiosEntity);
            audioPresenter.saveAudios(wrongQuestions.get(audioPresenter.getCurrentIndex()).getAudios(), qid, CommonWebViewActivity.this);
        } else if (studentAnswers != null) {
            studentAnswers.get(0).getQuestionsEntity().getAudios().add(audiosEntity);
            audioPresenter.saveAudios(studentAnswers.get(0).getQuestionsEntity().getAudios(), qid, CommonWebViewActivity.this);
        } else if (question != null) {
            question.getAudios().add(audiosEntity);
            audioPresenter.saveAudios(question.getAudios(), question.getQuestionID(), CommonWebViewActivity.this);
        }
    }

    /**
     * Every entry is optional, so any of these fields can stay null. The lists are cast unchecked
     * from their Serializable form.
     */
    @Override
    protected void initInstance() {
        Bundle bundle = getIntent().getBundleExtra("data");
        if (bundle != null) {
            dataBundle = bundle;
            index = bundle.getInt("Index");
            type = bundle.getInt("Type");
            student = (StudentEntity) bundle.getSerializable("Student");
            wrongQuestions = (List<QuestionsEntity>) bundle.getSerializable("WrongBook");
            question = (QuestionsEntity) bundle.getSerializable("Question");
            studentAnswers = (List<StudentAnswerEntity>) bundle.getSerializable("StudentAnswer");
            currentAnswer = (StudentAnswerEntity) bundle.getSerializable("StudentAnswerEntity");
        }
    }

    @Override
    protected int getLayoutId2() {
        return R.layout.show_useranswer_layout;
    }

    /**
     * Used both for javascript: calls and for loading asset pages, since both go through loadUrl.
     * Posting to the view's queue makes callbacks from any thread run on the UI thread in the
     * order they were issued.
     */
    public void runJavaScript(final String javaCode) {
        if (webView != null) {
            webView.post(new Runnable() {
                @Override
                public void run() {
                    webView.loadUrl(javaCode);
                }
            });
        }
        // The script is logged even when webView is null and nothing runs.
        AppLogger.getInstance().logInfo(getClass(), "[SetDataToH5]" + javaCode);
    }

    /**
     * Uses the same type-based choice of list as deleteVideo. If no branch matches or the path is
     * empty, nothing is played.
     */
    @Override
    public void playVideo(int i, int j) {
        String path = "";
        if (TYPE_WRONG_DETAIL == type || TYPE_QUESTION_DETAIL == type) {
            path = question.getAudios().get(j).getSrc();
        } else if (TYPE_STUDENT_ANSWER_DETAIL == type) {
            path = wrongQuestions.get(i).getAudios().get(j).getSrc();
        } else if (studentAnswers != null && studentAnswers.size() > 0) {
            path = studentAnswers.get(0).getQuestionsEntity().getAudios().get(j).getSrc();
        }
        if (!TextUtils.isEmpty(path)) {
            AudioPlayer.getInstance().play(path);
        }
    }

    @Override
    public int getShowType() {
        return type;
    }

    /**
     * The audience-selection popup is built once, sized to the width of bottomLine, and reused on
     * later calls.
     */
    @Override
    public void startQuestionAudio(int index) {
        if (talkingPopup == null) {
            talkingPopup = audioPresenter.createCustomPopup(this, audioSelectedView, bottomLine.getWidth());
            talkingPopup.setAnimationStyle(R.style.AppPopupWindowAnimation);
        }
        talkingPopup.showAtLocation(bottomLine, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    /**
     * Shows the recording popup at once when all three permissions are held. Otherwise it first
     * explains the request in a dialog and asks for them only if the user confirms.
     */
    private void checkPermissionAndRecord() {
        String[] permissions = {
                android.Manifest.permission.RECORD_AUDIO,
                android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE
        };
        if (PermissionUtils.checkPermissions(this, permissions)) {
            if (recordPopup == null) {
                recordPopup = audioPresenter.createCustomPopup(this, feedbackVoiceView, bottomLine.getWidth());
            }
            recordPopup.showAtLocation(bottomLine, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        } else {
            DialogUtils.showCommonAlert(this, "温馨提示", "智学通将要申请您的录音和文件读写权限，帮助您使用录音对学生进行语音讲评，是否允许？", "是", "否", "", true, new DialogUtils.ConfirmCallback() {
                @Override
                public void onConfirm(Bundle data) {
                    PermissionUtils.requestPermissions(CommonWebViewActivity.this, permissions, new PermissionUtils.PermissionCallback() {
                        @Override
                        public void onGranted(boolean allGranted) {
                            // The popup appears only when every permission was granted. A partial
                            // grant does nothing.
                            if (allGranted) {
                                if (recordPopup == null) {
                                    recordPopup = audioPresenter.createCustomPopup(CommonWebViewActivity.this, feedbackVoiceView, bottomLine.getWidth());
                                }
                                recordPopup.showAtLocation(bottomLine, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                            }
                        }

                        @Override
                        public void onDenied(boolean neverAskAgain) {
                            // A plain denial is dropped silently. Only a permanent refusal offers
                            // a dialog that opens the app's system settings.
                            if (neverAskAgain) {
                                DialogUtils.showCommonAlert(CommonWebViewActivity.this, "提示", "您永久拒绝了智学通的一项重要权限请求，将会影响您的使用，是否立即前往授予权限？",
                                        "前往设置", "取消", "", true,
                                        new DialogUtils.ConfirmCallback() {
                                            @Override
                                            public void onConfirm(Bundle data) {
                                                PermissionUtils.openAppDetailSettings(CommonWebViewActivity.this);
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
    }

    /**
     * Inflates both popup content views. This must run before initListener, which looks up buttons
     * inside them.
     */
    @Override
    protected void initView() {
        audioPresenter = new AudioPresenter(this);
        audioSelectedView = View.inflate(this, R.layout.send_audio_selected_layout, null);
        feedbackVoiceView = View.inflate(this, R.layout.me_feedback_voice, null);
    }

    @Override
    public void onClick(View view) {
        // The buttons inside the popups land here too, so the popup layouts presumably wire their
        // clicks to this activity.
        switch (view.getId()) {
            case R.id.cancel_btn:
            case R.id.close_talking_window:
                dismissPopups();
                break;
            case R.id.close_window:
                dismissPopups();
                break;
            case R.id.common_back_btn:
                goBack();
                break;
            case R.id.common_other_btn:
                // Builds the feedback screen's bundle with a screenshot path from the presenter.
                // IDs that cannot be found stay 0.
                int questionId = 0, homeworkId = 0, studentId = 0, answerId = 0;
                Bundle bundle = new Bundle();
                bundle.putString("PhotoUrl", audioPresenter.captureActivityScreen(this));
                if (this.type == TYPE_QUESTION_DETAIL || this.type == TYPE_WRONG_DETAIL) {
                    //题目详情页
                    questionId = question.getQuestionID();
                }

                // When a current answer is present, its question ID replaces the one taken from
                // question, and the answer, homework and student IDs come from it.
                if (null != currentAnswer) {
                    questionId = currentAnswer.getQuestionID();
                    answerId = currentAnswer.getAnswerID();
                    if (null != currentAnswer.getQuestionsEntity()) {
                        homeworkId = currentAnswer.getQuestionsEntity().getHomeworkID();
                    } else {
                        homeworkId = 0;
                    }
                    studentId = currentAnswer.getStudentID();
                }
                bundle.putInt("QuestionId", questionId);
                bundle.putInt("HomeworkId", homeworkId);
                bundle.putInt("StudentId", studentId);
                bundle.putInt("AnswerID", answerId);
                bundle.putInt("QuestionId", questionId);
                openActivityWithBundle(FeedBackActivity.class, bundle);
                break;
            // The three audience buttons differ only in the audioTarget they set. Each closes the
            // selection popup, opens the recording popup through the permission check, and stops
            // any clip that is playing.
            case R.id.to_student_btn:
                dismissPopups();
                audioTarget = 1;
                checkPermissionAndRecord();
                AudioPlayer.getInstance().stop();
                break;
            case R.id.to_all_student_btn:
                dismissPopups();
                audioTarget = 3;
                checkPermissionAndRecord();
                AudioPlayer.getInstance().stop();
                break;
            case R.id.to_all_error_btn:
                dismissPopups();
                audioTarget = 2;
                checkPermissionAndRecord();
                AudioPlayer.getInstance().stop();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // AudioPlayer is a shared instance that outlives this activity, so playback has to be
        // stopped here.
        AudioPlayer.getInstance().stop();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // goBack runs first, and the default back handling still follows because the key is passed
        // on to super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goBack();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onLongClick(View view) {
        // Starts the recording animation, then a new recorder for this press. Failures are only
        // logged, and the recording image may already be showing.
        try {
            //开始录音的时候播放动画
            recordingImage.setVisibility(View.VISIBLE);
            recordingImage.setImageResource(R.drawable.recording_anim);
            recordingAnimation = (AnimationDrawable) recordingImage.getDrawable();
            recordingAnimation.start();

            recorder = new MediaRecorder();
            audioPresenter.startRecording(recorder, this);
        } catch (Exception e) {
            e.printStackTrace();
            logError(getClass(), "error_1", e);
        }
        // Returning true consumes the long press, so no click event fires for the same touch.
        return true;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        String action = intent.getAction();
        // Handles the result of correcting an answer. The answer list is replaced with the single
        // corrected entry, and dataBundle is updated so later presenter calls see it. This expects
        // studentAnswers to be non-null and the intent to carry a "data" bundle.
        if (null != action && action.equals("com.valteza.teacher.CORRECT_ANSWER_CALLBACK")) {
            //已经批改过一个学生
            dataBundle = intent.getBundleExtra("data");
            isCorrected = true;
            studentAnswers.clear();
            StudentAnswerEntity currentAnswer = (StudentAnswerEntity) dataBundle.getSerializable("StudentAnswerEntity");
            studentAnswers.add(currentAnswer);
            dataBundle.putSerializable("StudentAnswer", (Serializable) studentAnswers);
            // Sends only the new score to the page, which is not reloaded.
            runJavaScript("javascript:correctSomeData(" + currentAnswer.getScore() + ")");
        }

    }

    /**
     * A corrected answer takes priority, then uploaded audio, and otherwise the activity just
     * finishes. If uploaded is set but none of the three data sources exists, nothing happens.
     */
    public void goBack() {
        if (isCorrected) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("StudentAllAnswer", (Serializable) studentAnswers);
            openActivityWithBundleAction(ShowUserAnswerActivity.class, bundle, "com.valteza.teacher.CORRECT_ALL_HOMEWORK_SUCCESS");
        } else if (uploaded) {
            Bundle bundle = new Bundle();
            if (wrongQuestions != null) {
                bundle.putSerializable("WrongBook", (Serializable) wrongQuestions);
                openActivityWithBundleAction(StudentWrongBookActivity.class, bundle, "com.valteza.teacher.SEND_AUDIO_REVIEW");
            } else if (studentAnswers != null) {
                bundle.putSerializable("audio", (Serializable) studentAnswers.get(0).getQuestionsEntity().getAudios());
                openActivityWithBundleAction(ShowUserAnswerActivity.class, bundle, "com.valteza.teacher.SEND_AUDIO_REVIEW");
            } else if (question != null) {
                bundle.putSerializable("Question", question);
                openActivityWithBundleAction(ShowQuestionGroupActivity.class, bundle, "com.valteza.teacher.SEND_AUDIO_REVIEW");
            }
        } else {
            finish();
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        try {
            switch (event.getAction()) {
                // Only the press start is recorded here. The recording itself is started by
                // onLongClick.
                case MotionEvent.ACTION_DOWN: {//按下
                    pressStartTime = System.currentTimeMillis();
                    break;
                }
                case MotionEvent.ACTION_UP: {
                    if (recordingAnimation != null) {
                        recordingAnimation.stop();
                    }
                    pressEndTime = System.currentTimeMillis();
                    audioPresenter.stopRecording(recorder);
                    recordingImage.setVisibility(View.GONE);
                    duration = pressEndTime - pressStartTime;
                    // Releases shorter than one second are discarded with a toast, and the
                    // recorder is kept: an 800 ms press is dropped, while a 1500 ms press is
                    // submitted.
                    if (duration < 1000) {
                        pressStartTime = 0;
                        pressEndTime = 0;
                        duration = 0;
                        showToast(getResources().getString(R.string.talkingTime));
                    } else {
                        dismissPopups();
                        // qid and sid follow the same priority as saveAudio. With only a question,
                        // sid stays 0.
                        int qid = 0, sid = 0;
                        if (wrongQuestions != null) {
                            qid = wrongQuestions.get(audioPresenter.getCurrentIndex()).getQuestionID();
                            sid = student.getStudentID();
                        } else if (studentAnswers != null) {
                            qid = studentAnswers.get(0).getQuestionID();
                            sid = studentAnswers.get(0).getStudentID();
                        } else if (question != null) {
                            qid = question.getQuestionID();
                        }
                        // Submission is asynchronous, and its outcome reaches resultBack as code
                        // 1069. The recorder reference is cleared so the next long press creates a
                        // fresh one.
                        audioPresenter.submitVoice(audioTarget, sid, qid, this);
                        recorder = null;
                    }
                    break;
                }
            }
        } catch (Exception e) {
            logError(getClass(), "error_2", e);
        }
        // Returning false leaves the button's own handling, including long-press detection, in
        // place.
        return false;
    }

    /**
     * Needs talkingButton, which initListener finds inside the recording popup's view.
     */
    @Override
    protected void initState() {
        talkingButton.setOnLongClickListener(this);
        talkingButton.setOnTouchListener(this);
    }

    /**
     * Despite its name, this looks up views rather than registering listeners. The last three come
     * from the inflated popup views, not from the activity layout.
     */
    @Override
    protected void initListener() {
        titleText = (TextView) findView(R.id.common_title_tv);
        backButton = (RelativeLayout) findView(R.id.common_back_btn);
        otherIcon = (ImageView) findView(R.id.common_other_ico);
        otherButton = (RelativeLayout) findView(R.id.common_other_btn);
        otherText = (TextView) findView(R.id.common_other_tv);
        webView = (WebView) findView(R.id.answer_webview);
        subLayout = findView(R.id.sub_layout);
        bottomLine = findView(R.id.bottom_line);
        talkingButton = (Button) feedbackVoiceView.findViewById(R.id.me_feedback_talking);
        recordingImage = (ImageView) feedbackVoiceView.findViewById(R.id.me_feedback_recordding);
        toStudentButton = audioSelectedView.findViewById(R.id.to_student_btn);
    }

    /**
     * The title depends on the type. In the fallback case a user name "X" gives "X答题情况", and a
     * missing user gives just the suffix.
     */
    private void updateTitle() {
        String title = "";
        if (type == TYPE_QUESTION_DETAIL || type == TYPE_WRONG_DETAIL) {
            //题目详情页
            title = "题目详情";

        } else if (type == TYPE_STUDENT_ANSWER_DETAIL) {
            title = student.getStudentName() + "的错题";
        } else {
            if (studentAnswers != null && studentAnswers.size() > 0 &&
                    studentAnswers.get(0) != null && studentAnswers.get(0).getUserEntity() != null) {
                title = studentAnswers.get(0).getUserEntity().getUserName();
            }
            title += "答题情况";
        }

        titleText.setText(title);
    }

    /**
     * Sets up the title bar with the feedback button, configures the WebView, hides the to-student
     * option for wrong-question details, and finally loads the page.
     */
    @Override
    protected void setView() {
        super.setView();
        updateTitle();
        subLayout.setVisibility(View.GONE);
        backButton.setVisibility(View.VISIBLE);
        otherButton.setVisibility(View.VISIBLE);
        otherIcon.setVisibility(View.GONE);
        otherText.setText(R.string.i_want_feedback);
        otherText.setVisibility(View.VISIBLE);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new H5WebViewClient(this));
        WebSettings webSettings = webView.getSettings();
        webSettings.setSavePassword(false);
        webSettings.setAllowFileAccess(false);
        // Removes these JavaScript interface names from the WebView, in case they are registered.
        webView.removeJavascriptInterface("searchBoxJavaBridge_");
        webView.removeJavascriptInterface("accessibility");
        webView.removeJavascriptInterface("accessibilityTraversal");
        if (type == TYPE_WRONG_DETAIL) {
            toStudentButton.setVisibility(View.GONE);
        } else {
            toStudentButton.setVisibility(View.VISIBLE);
        }
        loadPage();
    }

    /**
     * The progress indicator shown here is dismissed in onPageFinished. Types 8 and 9 share one
     * exam asset, and any other unlisted type loads the default answer list.
     */
    private void loadPage() {
        showProgress();
        if (type == TYPE_QUESTION_DETAIL) {
            runJavaScript("file:///android_asset/question_detail.html");
        } else if (type == TYPE_WRONG_DETAIL) {
            runJavaScript("file:///android_asset/wrong_detail.html");
        } else if (type == TYPE_STUDENT_ANSWER_DETAIL) {
            runJavaScript("file:///android_asset/lookStudentAnswer_dateil.html");
        } else if (type == 9 || type == 8) {
            runJavaScript("file:///android_asset/studentExamAnswer_question_list.html");
        } else {
            runJavaScript("file:///android_asset/studentAnswer_question_list.html");
        }
    }

    @Override
    public BaseActivity getContext() {
        return this;
    }

    @Override
    public void refresh() {

    }

    /**
     * Pauses the shared player whenever the activity leaves the foreground. onDestroy stops it
     * fully.
     */
    @Override
    protected void onPause() {
        super.onPause();
        AudioPlayer.getInstance().pause();
    }
}
