/*
 * Shows one homework or exam question with its students' answers, a single student's answer sheet,
 * or a list of answers still to be graded, using local HTML pages in a WebView plus a native
 * answer list, and lets the teacher open grading screens and attach voice comments. showType, read
 * from the launch bundle in initInstance, selects the branch in nearly every method. setView
 * configures the WebView and loadPage opens the page, after which onPageFinished sends the mode's
 * data to it as JSON through runJavaScript. Grading screens report back through onNewIntent
 * actions that rewrite answerGroups, noCheckQuestions or the answer sheets and set dataChanged,
 * which goBack turns into the CORRECT_HOMEWORK_OVER action for MainActivity. A voice comment goes
 * from a target button through checkPermissionAndRecord, a long press that starts recording and a
 * release in onTouch that uploads it, to resultBack, where tag 1069 leads to saveAudio and tag
 * 1070 pushes the saved list to the page.
 */
package com.valteza.teacher.modules.check.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.valteza.teacher.MainActivity;
import com.valteza.teacher.R;
import com.valteza.teacher.ShowGuideActivity;
import com.valteza.teacher.base.BaseActivity;
import com.valteza.teacher.common.CommonWebViewActivity;
import com.valteza.teacher.common.H5WebViewClient;
import com.valteza.teacher.config.AppConfig;
import com.valteza.teacher.entity.AudiosEntity;
import com.valteza.teacher.entity.NoCheckQuestionDataModel;
import com.valteza.teacher.entity.QuestionAnswerModel;
import com.valteza.teacher.entity.StudentAnswerEntity;
import com.valteza.teacher.entity.StudentAnswerModel;
import com.valteza.teacher.entity.StudentEntity;
import com.valteza.teacher.modules.check.diyview.ZoomImageView;
import com.valteza.teacher.modules.me.activity.FeedBackActivity;
import com.valteza.teacher.adapter.AnswerDetailAdapter;
import com.valteza.teacher.adapter.ShowAnswerAdapter;
import com.valteza.teacher.analysis.presenter.CorrectHomeworkPresenter;
import com.valteza.teacher.callback.AnswerCheckView;
import com.valteza.teacher.util.AppLogger;
import com.valteza.teacher.util.AudioPlayer;
import com.valteza.teacher.util.DialogUtils;
import com.valteza.teacher.util.PermissionUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Describe:查看学生答案详情页面
 */
public class ShowUserAnswerActivity extends BaseActivity implements View.OnClickListener, AnswerCheckView,
        ShowAnswerAdapter.OnAnswerClickListener, View.OnLongClickListener,
        View.OnTouchListener, H5WebViewClient.AudioListener {
    @Override
    protected int getLayoutId2() {
        return R.layout.show_useranswer_layout;
    }

    /*原题详情-----------------------0*/
    public static final int TYPE_QUESTION_DETAIL = 0;
    /*正在批改的原题------------------1*/
    public static final int TYPE_CORRECTING_QUESTION = 1;
    /*学生作业详情-------------------2*/
    public static final int TYPE_STUDENT_ANSWER = 2;
    /**
     * The three modes 3, 4 and 5 all load correcting_question_list.html and show the title 查看待批改.
     * They differ in the bundle data onPageFinished builds the pending list from and in the
     * presenter hook onResume calls.
     */
    public static final int TYPE_WRONG_CORRECTING = 3;
    public static final int TYPE_HALF_CORRECTING = 4;
    public static final int TYPE_UNCORRECTED = 5;
    /*查看学生考试作答详情--------------6*/
    public static final int TYPE_EXAM_STUDENT_ANSWER = 6;
    /*查看考试未订正题目-----------------7*/
    public static final int TYPE_EXAM_NO_CHECK = 7;
    /*显示所有学生答案详情-------------8*/
    public static final int TYPE_QUESTION_ALL_DETAIL = 8;
    /*批改所有学生的答案-----------------9*/
    public static final int TYPE_QUESTION_ALL_CHECKED = 9;


    /*页面类型*/
    public int showType = TYPE_QUESTION_DETAIL;
    /**
     * Question with its answers, from bundle key "QuestionAnswerModel". Modes 0, 8 and 9 read and
     * write its audio list, and onItemClick and onCheckClick copy its question entity into each
     * answer they pass on.
     */
    private QuestionAnswerModel questionAnswer;
    /**
     * One student's answer sheet from bundle key "StudentAnswerDetails". In modes 2 and 6 it backs
     * the detail adapter, and its questions are indexed by presenter.getCurrentPosition() for
     * audio work.
     */
    private StudentAnswerModel studentAnswer;
    /**
     * Answer sheet from bundle key "StudentNoCheckAnswer". Mode 7 uses it where modes 2 and 6 use
     * studentAnswer, and mode 3 builds its pending list from it.
     */
    private StudentAnswerModel noCheckStudentAnswer;
    /**
     * Created in initView with this activity passed in; data building, recording, uploads and
     * saves are delegated to it.
     */
    private CorrectHomeworkPresenter presenter;
    /*作业id*/
    private int homeworkId;
    /*班级Id*/
    private int classId;
    private TextView titleText;
    private RelativeLayout backButton;
    private ImageView otherIcon;
    private RelativeLayout otherButton;
    private TextView otherText;
    private WebView webView;
    private ListView answerList;
    /*存放未批改的题数据*/
    private List<NoCheckQuestionDataModel> noCheckQuestions;
    /**
     * Adapter for answerList in modes 0, 8 and 9. It is built over answerGroups, so changes made
     * in place only show after notifyDataSetChanged, and a replaced list must first be passed in
     * with setData.
     */
    private ShowAnswerAdapter answerAdapter;
    /**
     * Built in updateTitle only for modes 2, 6 and 7, before loadPage attaches it to answerList;
     * in the other modes it stays null.
     */
    private AnswerDetailAdapter detailAdapter;


    /**
     * Answers most recently sent to a grading screen; updateAllCorrected removes exactly these
     * from group currentGroup[0] before adding the returned results.
     */
    private List<StudentAnswerEntity> selectedAnswers;


    /**
     * Sheet for choosing who a voice comment is for; setCheckStatus builds it once and then reuses
     * it.
     */
    private PopupWindow audioPopup;
    private PopupWindow overlayPopup;

    private View subLayout;
    private View bottomLine;


    private LayoutInflater inflater;
    /**
     * Recording sheet built lazily from recordLayout in checkPermissionAndRecord; dismissPopups
     * closes it before an upload starts.
     */
    private PopupWindow recordPopup;
    private View recordLayout;
    /**
     * A new recorder is made for each long press; onTouch passes it to stopRecord on release and
     * clears the field after a recording that is long enough.
     */
    private MediaRecorder recorder;
    private PopupWindow detailPopup;
    private View toStudentButton;
    /**
     * Target of the next voice comment, set by the target buttons in onClick: 1 for one student, 2
     * for the class's wrong answers, 3 for the whole class. saveAudio fills in a student only for
     * 1.
     */
    private int audioTarget = 0;
    private View audioSelectedView;
    private Button talkingButton;
    /**
     * Bundle value "isEnd", given to ShowAnswerAdapter when it is constructed.
     */
    private boolean isEnd = false;
    private long pressEndTime;
    /**
     * Length in milliseconds of the last recording that was accepted; saveAudio stores it in whole
     * seconds.
     */
    private long duration;
    AnimationDrawable recordingAnimation;     //话筒摇晃动画
    private ImageView recordingImage;

    private View answerPopupLayout;
    private LinearLayout answerImageContainer;//大图点评容器
    private ZoomImageView zoomImageView;//大图图片
    private long pressStartTime;
    private View topLine;//页头部区域
    private View popupAnswerView;//答案放大页面


    @Override
    public void resultBack(Object... obj) {
        // Expects obj[0] to be an Integer tag and obj[1] a String; tags other than the two below
        // are ignored.
        int tag = (int) obj[0];
        String result = (String) obj[1];
        switch (tag) {
            case 1069:
                // For tag 1069 the result is either "error" or a path that is appended to
                // AppConfig.getImgBasePath(). On success the progress stays visible while
                // saveAudio stores the new clip.
                if (!result.equals("error")) {
                    AudiosEntity audiosEntity = new AudiosEntity();
                    audiosEntity.setType(audioTarget);
                    String audioUrl = AppConfig.getImgBasePath() + result;
                    saveAudio(audioUrl, audiosEntity);
                } else {
                    dismissProgress();
                    showToast("上传语音失败,请重试!");
                }
                break;
            case 1070:
                dismissProgress();
                // For tag 1070 the screen is marked changed only when the presenter accepts the
                // result. The current question's audio list is then sent, with the current
                // position, to the page's addAudio.
                if (presenter.checkSaveResult(result, tag)) {
                    dataChanged = true;
                    List<AudiosEntity> allAudios = null;
                    // Uses the same mode split as saveAudio so that the list read back is the one
                    // that was just changed. Modes outside these groups leave allAudios null.
                    if (showType == TYPE_QUESTION_DETAIL || showType == TYPE_QUESTION_ALL_DETAIL || showType == TYPE_QUESTION_ALL_CHECKED) {
                        allAudios = questionAnswer.getQuestionsEntity().getAudios();
                    } else if (showType == TYPE_STUDENT_ANSWER || showType == TYPE_EXAM_STUDENT_ANSWER) {
                        allAudios = studentAnswer.getQuestions().get(presenter.getCurrentPosition()).getAudios();
                    } else if (showType == TYPE_EXAM_NO_CHECK) {
                        allAudios = noCheckStudentAnswer.getQuestions().get(presenter.getCurrentPosition()).getAudios();
                    }
                    runJavaScript("javascript:addAudio(" + presenter.getCurrentPosition() + "," + JSON.toJSONString(allAudios) + ")");
                }
                break;
        }
    }


    @Override
    @SuppressLint("SetJavaScriptEnabled")
    protected void setView() {
        // updateTitle must run before loadPage because it builds detailAdapter, which loadPage
        // attaches to answerList in modes 2, 6 and 7.
        super.setView();
        updateTitle();
        // In modes 0 and 8 the single-student target button is hidden, so only the class-wide
        // targets remain.
        if (showType == TYPE_QUESTION_DETAIL || showType == TYPE_QUESTION_ALL_DETAIL) {
            toStudentButton.setVisibility(View.GONE);
        } else {
            toStudentButton.setVisibility(View.VISIBLE);
        }

        backButton.setVisibility(View.VISIBLE);
        otherButton.setVisibility(View.VISIBLE);
        otherIcon.setVisibility(View.GONE);
        otherText.setVisibility(View.VISIBLE);
        otherText.setText(R.string.i_want_feedback);
        // JavaScript must be on because every data transfer to the page is a javascript: URL sent
        // through runJavaScript.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new H5WebViewClient(this));

        /*保存密码*/
        webView.getSettings().setSavePassword(false);
        /*不可读取文件*/
        webView.getSettings().setAllowFileAccess(false);
        /*防止向后兼容漏洞*/
        webView.removeJavascriptInterface("searchBoxJavaBridge_");
        webView.removeJavascriptInterface("accessibility");
        webView.removeJavascriptInterface("accessibilityTraversal");
        popupAnswerView.setVisibility(View.VISIBLE);
        loadPage();
        // Posting to topLine delays the guide check until the view has been laid out. The guide
        // screen opens only while app.showAudioGuide is false.
        topLine.post(new Runnable() {
            @Override
            public void run() {
                if (!app.showAudioGuide) {
                    Bundle bundle = new Bundle();
                    bundle.putString("fromPage", "ShowAudioGuide");
                    openActivityWithBundle(ShowGuideActivity.class, bundle);
                }
            }
        });
    }

    /**
     * 打开相应的H5页面
     */
    private void loadPage() {
        // showProgress is paired with the dismissProgress at the end of onPageFinished. Modes 1,
        // 3, 4 and 5 share one page and attach no list adapter.
        showProgress();
        switch (showType) {
            case TYPE_QUESTION_DETAIL:
            case TYPE_QUESTION_ALL_DETAIL:
            case TYPE_QUESTION_ALL_CHECKED:
                // runJavaScript hands its string to loadUrl, so it loads asset pages as well as
                // running scripts.
                runJavaScript("file:///android_asset/title_question_list.html");
                answerList.setAdapter(answerAdapter);
                break;
            case TYPE_CORRECTING_QUESTION:
                runJavaScript("file:///android_asset/correcting_question_list.html");
                break;
            case TYPE_STUDENT_ANSWER:
                runJavaScript("file:///android_asset/studentAnswer_question_list.html");
                answerList.setAdapter(detailAdapter);
                break;
            case TYPE_EXAM_STUDENT_ANSWER:
            case TYPE_EXAM_NO_CHECK:
                runJavaScript("file:///android_asset/studentExamAnswer_question_list.html");
                answerList.setAdapter(detailAdapter);
                break;
            case TYPE_UNCORRECTED:
                runJavaScript("file:///android_asset/correcting_question_list.html");
                break;
            case TYPE_HALF_CORRECTING:
                runJavaScript("file:///android_asset/correcting_question_list.html");
                break;
            case TYPE_WRONG_CORRECTING:
                runJavaScript("file:///android_asset/correcting_question_list.html");
                break;
        }
    }

    @Override
    protected void initState() {
        // Both listeners are needed: the long click starts recording, and the touch listener times
        // the press and stops recording on release.
        talkingButton.setOnLongClickListener(this);
        talkingButton.setOnTouchListener(this);
    }

    @Override
    protected void initView() {
        // The three layouts inflated below must exist before initListener looks up views inside
        // them.
        inflater = LayoutInflater.from(this);
        presenter = new CorrectHomeworkPresenter(this);
        noCheckQuestions = new ArrayList<>();
        selectedAnswers = new ArrayList<>();
        answerGroups = new ArrayList<>();
        // The adapter receives isEnd and showType with the values they hold at this moment, and it
        // shares the answerGroups list object.
        answerAdapter = new ShowAnswerAdapter(this, answerGroups, isEnd, showType);
        answerAdapter.setOnAnswerClickListener(this);
        answerPopupLayout = View.inflate(this, R.layout.user_answer_popwindow_layout, null);
        audioSelectedView = View.inflate(this, R.layout.send_audio_selected_layout, null);
        recordLayout = View.inflate(this, R.layout.me_feedback_voice, null);

    }

    @Override
    protected void initListener() {
        // Binds views rather than listeners. The lookups in answerPopupLayout, recordLayout and
        // audioSelectedView depend on initView having inflated those layouts.
        titleText = (TextView) findView(R.id.common_title_tv);
        backButton = (RelativeLayout) findView(R.id.common_back_btn);
        otherIcon = (ImageView) findView(R.id.common_other_ico);
        otherButton = (RelativeLayout) findView(R.id.common_other_btn);
        otherText = (TextView) findView(R.id.common_other_tv);
        webView = (WebView) findView(R.id.answer_webview);
        subLayout = findView(R.id.sub_layout);
        answerList = (ListView) findView(R.id.answer_list);
        bottomLine = findView(R.id.bottom_line);
        topLine = findView(R.id.top_line);
        popupAnswerView = answerPopupLayout.findViewById(R.id.popuwindow_answer);
        answerImageContainer = (LinearLayout) answerPopupLayout.findViewById(R.id.ll_answer_img);
        talkingButton = (Button) recordLayout.findViewById(R.id.me_feedback_talking);
        recordingImage = (ImageView) recordLayout.findViewById(R.id.me_feedback_recordding);
        toStudentButton = audioSelectedView.findViewById(R.id.to_student_btn);
    }

    @Override
    protected void initInstance() {
        // All launch data comes from the "data" bundle. Without it, showType stays
        // TYPE_QUESTION_DETAIL and every model field stays null.
        Bundle bundle = getIntent().getBundleExtra("data");
        if (bundle != null) {
            showType = bundle.getInt("Type");
            classId = bundle.getInt("ClassID");
            homeworkId = bundle.getInt("HomeworkID");
            isEnd = bundle.getBoolean("isEnd");
            questionAnswer = (QuestionAnswerModel) bundle.getSerializable("QuestionAnswerModel");
            noCorrAnswers = (Set<QuestionAnswerModel>) bundle.getSerializable("NoCorrAnswerList");
            noCheckStudents = (Map<Integer, List<Integer>>) bundle.getSerializable("NoCheckStudentList");
            students = (Map<Integer, StudentEntity>) bundle.getSerializable("StudentList");
            studentAnswer = (StudentAnswerModel) bundle.getSerializable("StudentAnswerDetails");
            noCheckStudentAnswer = (StudentAnswerModel) bundle.getSerializable("StudentNoCheckAnswer");
            allStudentAnswers = (Map<Integer, List<StudentAnswerEntity>>) bundle.getSerializable("StudentAllAnswerDetails");
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Only modes 0 to 5 notify the presenter: modes 0, 1 and 4 use the question hook, and
        // modes 2, 3 and 5 use the student hook. Modes 6 to 9 do nothing extra on resume.
        if (showType == TYPE_QUESTION_DETAIL || showType == TYPE_CORRECTING_QUESTION) {
            presenter.onQuestionPageResume();
            return;
        }

        if (showType == TYPE_STUDENT_ANSWER || showType == TYPE_WRONG_CORRECTING) {
            presenter.onStudentPageResume();
            return;
        }

        if (showType == TYPE_HALF_CORRECTING) {
            presenter.onQuestionPageResume();
            return;
        }

        if (showType == TYPE_UNCORRECTED) {
            presenter.onStudentPageResume();
            return;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pausing stops a clip from playing on behind another screen; onDestroy stops playback
        // completely.
        AudioPlayer.getInstance().pause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AudioPlayer.getInstance().stop();
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            /*答案详情*/
            case R.id.answer_item_bg:
                // The list item carries its StudentAnswerEntity as its view tag, and the page
                // swipes to that entity's question index.
                StudentAnswerEntity entity = (StudentAnswerEntity) view.getTag();
                runJavaScript("javascript:swiprToQuestion(" + entity.getQuestionsEntity().getMyIndex() + ")");
                break;

            /*标题相关按钮*/
            /*返回键*/
            case R.id.common_back_btn:
                goBack();
                break;
            /*我要反馈*/
            case R.id.common_other_btn:
                Bundle bundle = new Bundle();
                // The screenshot is taken before FeedBackActivity opens, so it shows this screen.
                bundle.putString("PhotoUrl", presenter.captureActivityScreen(this));
                // Ids stay 0 when the mode or the data does not supply them; for example, modes 4
                // and 5 send the homework id with zeros.
                int QuestionId = 0, StudentId = 0, AnswerID = 0, status = 0;
                Log.e("DBC", "showType-->" + showType);
                switch (showType) {
                    //原题详情
                    case TYPE_QUESTION_DETAIL:
                    case TYPE_CORRECTING_QUESTION:
                    case TYPE_QUESTION_ALL_DETAIL:
                    case TYPE_QUESTION_ALL_CHECKED:
                        if (questionAnswer != null) {
                            QuestionId = questionAnswer.getQuestionsEntity().getQuestionID();
                            status = questionAnswer.getQuestionsEntity().getStatus();
                        }
                        break;
                    case TYPE_STUDENT_ANSWER:
                    case TYPE_EXAM_STUDENT_ANSWER:
                        Log.e("DBC", "studentAnswerModel:" + studentAnswer);
                        // The size check covers the question lookup by pageIndex. The answer id
                        // and status are read from myAnswers at getCurrentPosition().
                        if (studentAnswer != null && studentAnswer.getQuestions().size() > presenter.pageIndex) {
                            QuestionId = studentAnswer.getQuestions().get(presenter.pageIndex).getQuestionID();
                            StudentId = studentAnswer.getStudentId();
                            AnswerID = studentAnswer.getMyAnswers().get(presenter.getCurrentPosition()).getAnswerID();
                            status = studentAnswer.getMyAnswers().get(presenter.getCurrentPosition()).getStatus();
                        }
                        break;
                    case TYPE_EXAM_NO_CHECK:
                    case TYPE_WRONG_CORRECTING:
                        if (noCheckStudentAnswer != null && noCheckStudentAnswer.getQuestions().size() > presenter.pageIndex) {
                            QuestionId = noCheckStudentAnswer.getQuestions().get(presenter.pageIndex).getQuestionID();
                            StudentId = noCheckStudentAnswer.getStudentId();
                            AnswerID = noCheckStudentAnswer.getMyAnswers().get(presenter.getCurrentPosition()).getAnswerID();
                            status = noCheckStudentAnswer.getMyAnswers().get(presenter.getCurrentPosition()).getStatus();
                        }
                        break;
                }
                Log.e("DBC", "SHOW_TYPE:" + showType);
                bundle.putInt("QuestionId", QuestionId);
                bundle.putInt("HomeworkId", homeworkId);
                bundle.putInt("StudentId", StudentId);
                bundle.putInt("AnswerID", AnswerID);
                bundle.putInt("status", status);
                openActivityWithBundle(FeedBackActivity.class, bundle);
                break;
            /*强调全班*/
            case R.id.to_all_student_btn:
                // Each target button stores the type both in the presenter and in audioTarget,
                // closes any open sheets, and stops playback so a clip does not play over the
                // recording.
                presenter.setAudioType(3);
                dismissPopups();
                audioTarget = 3;
                checkPermissionAndRecord();
                AudioPlayer.getInstance().stop();
                break;
            /*面向个人*/
            case R.id.to_student_btn:
                presenter.setAudioType(1);
                dismissPopups();
                audioTarget = 1;
                checkPermissionAndRecord();
                AudioPlayer.getInstance().stop();
                break;
            /*全班错题*/
            case R.id.to_all_error_btn:
                presenter.setAudioType(2);
                dismissPopups();
                audioTarget = 2;
                checkPermissionAndRecord();
                AudioPlayer.getInstance().stop();
                break;
            /*关闭对话框*/
            case R.id.close_window:
            case R.id.cancel_btn:
                dismissPopups();
                break;
            case R.id.close_talking_window:
                dismissPopups();
                break;

        }
    }

    /**
     * 关闭所有popwindow
     */
    private void dismissPopups() {
        // Closes whichever of the target, recording and detail sheets are showing; an exception
        // while dismissing is logged and not thrown.
        try {
            if (audioPopup != null && audioPopup.isShowing()) {
                audioPopup.dismiss();
            }
            if (recordPopup != null && recordPopup.isShowing()) {
                recordPopup.dismiss();
            }
            if (detailPopup != null && detailPopup.isShowing()) {
                detailPopup.dismiss();
            }
        } catch (Exception e) {
            logError(this.getClass(), "error_4", e);
        }
    }

    /**
     * 批改作业回退
     */
    private void goBack() {
        // Any change made on this screen makes MainActivity open with the CORRECT_HOMEWORK_OVER
        // action. Without changes, the correcting modes (1, 3, 4, 5, 7, 9) still send that action,
        // and the viewing modes open MainActivity plainly.
        if (dataChanged) {
            openActivityWithAction(MainActivity.class, "com.valteza.teacher.CORRECT_HOMEWORK_OVER");
            return;
        }
        if (showType == TYPE_CORRECTING_QUESTION || showType == TYPE_EXAM_NO_CHECK || showType == TYPE_QUESTION_ALL_CHECKED
                || showType == TYPE_WRONG_CORRECTING || showType == TYPE_HALF_CORRECTING || showType == TYPE_UNCORRECTED) {
            openActivityWithAction(MainActivity.class, "com.valteza.teacher.CORRECT_HOMEWORK_OVER");
        } else {
            openActivity(MainActivity.class);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Results from the screens this one opened arrive here as actions; an intent without an
        // action is ignored.
        String ACTION = intent.getAction();
        Bundle bundle = intent.getBundleExtra("data");
        if (ACTION == null) {
            return;
        }
        /*[批改返回]---清理已批改的题----*/
        if (ACTION.equals("com.valteza.teacher.CORRECT_HOMEWORK_BACK")) {
            // Only modes that show a pending list prune it; in the other modes this action has no
            // effect.
            if (showType == TYPE_CORRECTING_QUESTION || showType == TYPE_EXAM_NO_CHECK || showType == TYPE_QUESTION_ALL_CHECKED
                    || showType == TYPE_WRONG_CORRECTING || showType == TYPE_HALF_CORRECTING || showType == TYPE_UNCORRECTED) {
                removeCorrectedQuestions(bundle);
            }
            return;
        }
        /*[单个批改返回]---作业批改成功【单个】，更新数据------*/
        if (ACTION.equals("com.valteza.teacher.CORRECT_SINGLE_HOMEWORK_SUCCESS")) {
            updateSingleCorrected(bundle);
            return;
        }
        /*[全班批改返回]---作业批改成功【全班】，更新数据------*/
        if (ACTION.equals("com.valteza.teacher.CORRECT_ALL_HOMEWORK_SUCCESS")) {
            updateAllCorrected(bundle);
            return;
        }
        /*[学生答案点评返回]-----*/
        if (ACTION.equals("com.valteza.teacher.CORRECT_ANSWER_CALLBACK")) {
            // Expects a non-null bundle with "Index" and "StudentAnswerEntity". Removing and then
            // adding at the same index replaces the entry in place; for example, index 2 of five
            // stays at position 2.
            dataChanged = true;
            int index = bundle.getInt("Index");
            StudentAnswerEntity studentAnswerEntity = (StudentAnswerEntity) bundle.getSerializable("StudentAnswerEntity");
            // Mode 7 edits the unchecked sheet and every other mode edits studentAnswer. Both
            // paths update the presenter and detailAdapter, so they depend on detailAdapter, which
            // updateTitle builds only in modes 2, 6 and 7.
            if (showType == TYPE_EXAM_NO_CHECK) {
                getLastStudentAnswer().getMyAnswers().remove(index);
                getLastStudentAnswer().getMyAnswers().add(index, studentAnswerEntity);
                presenter.updateNoCheckAnswer(studentAnswerEntity, showType);
                detailAdapter.updateData(getLastStudentAnswer());
            } else {
                getStudentAnswer().getMyAnswers().remove(index);
                getStudentAnswer().getMyAnswers().add(index, studentAnswerEntity);
                presenter.updateStudentAnswer(studentAnswerEntity, showType);
                detailAdapter.updateData(getStudentAnswer());
            }
            runJavaScript("javascript:correctSomeData(" + studentAnswerEntity.getScore() + ")");
            return;
        }
        /*[强调音频返回]------*/
        if (ACTION.equals("com.valteza.teacher.SEND_AUDIO_REVIEW")) {
            // The change flag is set in every mode, but only modes 0 and 8 replace the question's
            // audio list. Clearing and refilling keeps the same list object inside questionAnswer.
            dataChanged = true;
            if (showType == TYPE_QUESTION_DETAIL || showType == TYPE_QUESTION_ALL_DETAIL) {
                List<AudiosEntity> list = (List<AudiosEntity>) bundle.getSerializable("audio");
                questionAnswer.getQuestionsEntity().getAudios().clear();
                questionAnswer.getQuestionsEntity().getAudios().addAll(list);
                runJavaScript("javascript:addAudio(" + presenter.getCurrentPosition() + "," + JSON.toJSONString(list) + ")");
            }
        }
    }

    /*是否更新过数据*/
    private boolean dataChanged=false;

    @Override
    public boolean onKeyDown(final int keyCode, KeyEvent event) {
        // While overlayPopup is showing, key presses are reported as unhandled and skip both
        // goBack and the default handling. A back press runs goBack and then still reaches
        // super.onKeyDown.
        if (overlayPopup != null && overlayPopup.isShowing()) {
            return false;
        }
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goBack();
        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * 课后作业 <br>
     * 点击点击事件<br>
     *
     * @param broupPostion 主题位置
     * @param childPositon 子节点位置
     */
    @Override
    public void onItemClick(int broupPostion, int childPositon) {
        if (answerGroups != null && answerGroups.size() > 0) {
            // The tapped position is saved so that updateSingleCorrected can find the same answer
            // when the grading result comes back.
            clickedPosition[0] = broupPostion;
            clickedPosition[1] = childPositon;
            Bundle bundle = new Bundle();
            bundle.putInt("ClassId", classId);
            bundle.putInt("HomeworkId", homeworkId);
            // The answer gets the question entity before it is serialized into the bundle, so the
            // next screen has the question data.
            answerGroups.get(broupPostion).get(childPositon).setQuestionsEntity(questionAnswer.getQuestionsEntity());
            if (showType != TYPE_QUESTION_ALL_DETAIL && showType != TYPE_QUESTION_ALL_CHECKED) {
                try {
                    // The student is looked up in app.getStudents() by class id and then by
                    // student id. Any failure is printed, and the answer goes on without a
                    // student.
                    answerGroups.get(broupPostion).get(childPositon).setUserEntity((StudentEntity) ((Map) app.getStudents().get(classId)).get(answerGroups.get(broupPostion).get(childPositon).getStudentID()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Only question types of 3 or more, other than 7, open a grading screen. Status 2
            // opens the single check and status 3 the web screen; other statuses do nothing.
            if (questionAnswer.getQuestionsEntity().getQuestionType() >= 3 && questionAnswer.getQuestionsEntity().getQuestionType() != 7) {
                if (answerGroups.get(broupPostion).get(childPositon).getStatus() == 2) {
                    bundle.putSerializable("StudentAnswer", answerGroups.get(broupPostion).get(childPositon));
                    bundle.putInt("Type", 0);
                    bundle.putInt("showType", showType);
                    openActivityWithBundle(CheckSingleHomeworkActivity.class, bundle);
                } else {
                    if (answerGroups.get(broupPostion).get(childPositon).getStatus() == 3) {
                        // Both branches build the same bundle. The single answer becomes
                        // selectedAnswers and its group becomes currentGroup, so a later
                        // updateAllCorrected removes it from this group.
                        if (showType == TYPE_QUESTION_ALL_DETAIL || showType == TYPE_QUESTION_ALL_CHECKED) {
                            currentGroup[0] = broupPostion;
                            selectedAnswers.clear();
                            bundle.putString("FromPage", "Question");
                            ArrayList<StudentAnswerEntity> andSetTempList = new ArrayList<>();
                            andSetTempList.add(answerGroups.get(broupPostion).get(childPositon));
                            selectedAnswers.addAll(andSetTempList);
                            bundle.putSerializable("StudentAnswer", andSetTempList);
                            bundle.putSerializable("StudentAnswerEntity", (answerGroups.get(broupPostion).get(childPositon)));
                            bundle.putInt("Type", showType);
                            bundle.putInt("showType", showType);
                            openActivityWithBundle(CommonWebViewActivity.class, bundle);
                        } else {
                            currentGroup[0] = broupPostion;
                            selectedAnswers.clear();
                            bundle.putString("FromPage", "Question");
                            ArrayList<StudentAnswerEntity> andSetTempList = new ArrayList<>();
                            andSetTempList.add(answerGroups.get(broupPostion).get(childPositon));
                            selectedAnswers.addAll(andSetTempList);
                            bundle.putSerializable("StudentAnswer", andSetTempList);
                            bundle.putSerializable("StudentAnswerEntity", (answerGroups.get(broupPostion).get(childPositon)));
                            bundle.putInt("Type", showType);
                            bundle.putInt("showType", showType);
                            openActivityWithBundle(CommonWebViewActivity.class, bundle);
                        }
                    }
                }
            }
        }
    }

    /**
     * 单个批改完成,数据变更
     *
     * @param result 中间页面返回的结果
     */
    private void updateSingleCorrected(Bundle result) {
        // Relies on clickedPosition from onItemClick still pointing at the graded answer. When the
        // student id does not match, nothing moves, but dataChanged is still set and the adapter
        // is refreshed.
        if (result == null) {
            return;
        }
        // Outside modes 8 and 9, group 0 holds right answers. A right result moves the entity
        // there, creating group 0 when only one group exists, and a wrong one re-appends it to the
        // end of its own group. For example, groups [[X],[Y,Z]] with Y at (1,0) graded right
        // become [[X,Y],[Z]].
        if (showType != TYPE_QUESTION_ALL_CHECKED && showType != TYPE_QUESTION_ALL_DETAIL) {
            dataChanged = true;
            boolean isRight = result.getBoolean("isRight");
            double score = result.getDouble("Score");
            int studentId = result.getInt("StudentId");
            if (answerGroups.get(clickedPosition[0]).get(clickedPosition[1]).getStudentID() == studentId) {
                StudentAnswerEntity entity = answerGroups.get(clickedPosition[0]).get(clickedPosition[1]);
                entity.setScore(score);
                entity.setStatus(3);
                answerGroups.get(clickedPosition[0]).remove(clickedPosition[1]);
                if (isRight) {
                    if (answerGroups.size() == 1) {
                        List<StudentAnswerEntity> temp = new ArrayList<>();
                        temp.add(entity);
                        answerGroups.add(0, temp);
                    } else {
                        answerGroups.get(0).add(entity);
                    }
                } else {
                    answerGroups.get(clickedPosition[0]).add(entity);
                }
            }
        } else {
            // In modes 8 and 9 the sides swap: group 1 takes right answers and group 0 wrong ones.
            // With a single group, a right answer stays in group 0 and a wrong one gets a new
            // group inserted at index 0.
            dataChanged = true;
            boolean isRight = result.getBoolean("isRight");
            double score = result.getDouble("Score");
            int studentId = result.getInt("StudentId");

            if (answerGroups.get(clickedPosition[0]).get(clickedPosition[1]).getStudentID() == studentId) {
                StudentAnswerEntity entity = answerGroups.get(clickedPosition[0]).get(clickedPosition[1]);
                entity.setScore(score);
                entity.setStatus(3);
                answerGroups.get(clickedPosition[0]).remove(clickedPosition[1]);
                if (isRight) {
                    if (answerGroups.size() == 1) {
                        answerGroups.get(0).add(entity);
                    } else {
                        answerGroups.get(1).add(entity);
                    }
                } else {
                    if (answerGroups.size() == 1) {
                        List<StudentAnswerEntity> temp = new ArrayList<>();
                        temp.add(entity);
                        answerGroups.add(0, temp);
                    } else {
                        answerGroups.get(0).add(entity);
                    }
                }
            }
        }
        answerAdapter.notifyDataSetChanged();
    }

    @SuppressWarnings("unchecked")
    private void updateAllCorrected(Bundle result) {
        if (result == null) {
            return;
        }
        //全班批改页面的结果返回
        List<StudentAnswerEntity> answers = (List<StudentAnswerEntity>) result.getSerializable("StudentAllAnswer");
        dataChanged = true;
        // The answers sent from currentGroup[0] are removed first. The returned ones are then
        // split under key 100 (full marks) and key 0 (the rest) and added back to the groups.
        answerGroups.get(currentGroup[0]).removeAll(selectedAnswers);
        Map<Integer, List<StudentAnswerEntity>> tempMap = new HashMap<>();
        // An empty or absent result only removes the sent answers and refreshes the list.
        if (answers != null && answers.size() > 0) {
            if (showType == TYPE_QUESTION_ALL_CHECKED || showType == TYPE_QUESTION_ALL_DETAIL) {
                for (StudentAnswerEntity item : answers) {
                    // In modes 8 and 9, full marks means a score exactly equal to the question's
                    // own score; for example, 5 of 5 goes under key 100 and 4.5 of 5 under key 0.
                    if (item.getScore() == item.getQuestionsEntity().getQuestionScore()) {
                        if (!tempMap.containsKey(100)) {
                            tempMap.put(100, new ArrayList<StudentAnswerEntity>());
                        }
                        tempMap.get(100).add(item);
                    } else {
                        if (!tempMap.containsKey(0)) {
                            tempMap.put(0, new ArrayList<StudentAnswerEntity>());
                        }
                        tempMap.get(0).add(item);
                    }
                }
                // With two groups, index 1 is the full-mark group and index 0 the rest, the same
                // layout updateSingleCorrected uses for these modes.
                if (answerGroups.size() == 2) {
                    if (tempMap.containsKey(100)) {//满分的一组
                        answerGroups.get(1).addAll(tempMap.get(100));
                    }
                    if (tempMap.containsKey(0)) {//未满分的一组
                        answerGroups.get(0).addAll(tempMap.get(0));
                    }
                } else if (answerGroups.size() == 1) {
                    // With one non-empty group, a first entry of status 3 means that group takes
                    // the non-full answers and a full-mark group is appended. Otherwise a non-full
                    // group is inserted at 0, and full-mark answers are then added to the list at
                    // index 0.
                    if (answerGroups.get(0).size() > 0) {
                        if (answerGroups.get(0).get(0).getStatus() == 3) {
                            if (tempMap.containsKey(0)) {
                                answerGroups.get(0).addAll(tempMap.get(0));
                            }
                            if (tempMap.containsKey(100)) {
                                answerGroups.add(new ArrayList<StudentAnswerEntity>());
                                answerGroups.get(1).addAll(tempMap.get(100));
                            }
                        } else {
                            if (tempMap.containsKey(0)) {
                                answerGroups.add(0, new ArrayList<StudentAnswerEntity>());
                                answerGroups.get(0).addAll(tempMap.get(0));
                            }
                            if (tempMap.containsKey(100)) {
                                answerGroups.get(0).addAll(tempMap.get(100));
                            }
                        }
                    } else {
                        // When the only group is now empty, full marks fill it and the rest go
                        // into a new group 1. With no full marks, key 0 must exist because the
                        // result list was not empty.
                        if (tempMap.containsKey(100)) {//满分的一组，继续添加
                            answerGroups.get(0).addAll(tempMap.get(100));
                            if (tempMap.containsKey(0)) {//有未满分的一组
                                answerGroups.add(new ArrayList<StudentAnswerEntity>());
                                answerGroups.get(1).addAll(tempMap.get(0));
                            }
                        } else {
                            answerGroups.get(0).addAll(tempMap.get(0));
                        }

                    }
                }
                // Indices of emptied groups are collected first and removed afterwards, so the
                // scan does not run over a list that is shrinking.
                List<Integer> needRemove = new ArrayList<>();
                for (int i = 0; i < answerGroups.size(); i++) {
                    if (answerGroups.get(i).size() == 0) {
                        needRemove.add(i);
                    }
                }
                for (Integer index : needRemove) {
                    answerGroups.remove((int) index);
                }
            } else {
                // The other modes split on a literal score of 100.0 and keep all-correct answers
                // at index 0 and the rest at index 1; for example, a returned 100.0 joins group 0
                // when two groups exist.
                for (StudentAnswerEntity item : answers) {
                    if (item.getScore() == 100.0) {
                        if (!tempMap.containsKey(100)) {
                            tempMap.put(100, new ArrayList<StudentAnswerEntity>());
                        }
                        tempMap.get(100).add(item);
                    } else {
                        if (!tempMap.containsKey(0)) {
                            tempMap.put(0, new ArrayList<StudentAnswerEntity>());
                        }
                        tempMap.get(0).add(item);
                    }
                }
                if (answerGroups.size() == 2) {
                    if (tempMap.containsKey(100)) {//全部正确的一组
                        answerGroups.get(0).addAll(tempMap.get(100));
                    }
                    if (tempMap.containsKey(0)) {//未全对的一组
                        answerGroups.get(1).addAll(tempMap.get(0));
                    }
                } else if (answerGroups.size() == 1) {
                    // With one non-empty group, the score of its first entry decides whether it is
                    // the all-correct group. The missing side is appended at index 1 or inserted
                    // at index 0, so the all-correct group stays first.
                    if (answerGroups.get(0).size() > 0) {
                        if (answerGroups.get(0).get(0).getScore() == 100.0) {//当前为全对的一组
                            if (tempMap.containsKey(100)) {//全部正确的一组，继续添加
                                answerGroups.get(0).addAll(tempMap.get(100));
                            }
                            if (tempMap.containsKey(0)) {//有未全对的一组
                                answerGroups.add(new ArrayList<StudentAnswerEntity>());
                                answerGroups.get(1).addAll(tempMap.get(0));
                            }
                        } else {
                            if (tempMap.containsKey(0)) {//未全对的一组,继续添加
                                answerGroups.get(0).addAll(tempMap.get(0));
                            }
                            if (tempMap.containsKey(100)) {//全部正确的一组，新建
                                answerGroups.add(0, new ArrayList<StudentAnswerEntity>());
                                answerGroups.get(0).addAll(tempMap.get(100));
                            }
                        }
                    } else {
                        if (tempMap.containsKey(100)) {//全部正确的一组，继续添加
                            answerGroups.get(0).addAll(tempMap.get(100));
                            if (tempMap.containsKey(0)) {//有未全对的一组
                                answerGroups.add(new ArrayList<StudentAnswerEntity>());
                                answerGroups.get(1).addAll(tempMap.get(0));
                            }
                        } else {
                            answerGroups.get(0).addAll(tempMap.get(0));
                        }

                    }
                }
                List<Integer> needRemove = new ArrayList<>();
                for (int i = 0; i < answerGroups.size(); i++) {
                    if (answerGroups.get(i).size() == 0) {
                        needRemove.add(i);
                    }
                }
                for (Integer index : needRemove) {
                    answerGroups.remove((int) index);
                }
            }
        }
        answerAdapter.notifyDataSetChanged();
    }

    /**
     * Group and child index of the answer last tapped in onItemClick, read by
     * updateSingleCorrected.
     */
    private final int[] clickedPosition = new int[2];
    /**
     * Group whose answers were last sent to grading, read by updateAllCorrected.
     */
    private final int[] currentGroup = new int[1];

    @Override
    public void onCheckClick(final int broupPostion) {
        // Collects every answer in the group whose status is not 1 and sends that batch to
        // CheckAllAnswerActivity. If none qualify, a toast says the students have not submitted;
        // for example, statuses [1,2,3] send two answers.
        currentGroup[0] = broupPostion;
        selectedAnswers.clear();
        for (int i = 0; i < answerGroups.get(broupPostion).size(); i++) {
            if (answerGroups.get(broupPostion).get(i).getStatus() != 1) {
                answerGroups.get(broupPostion).get(i).setQuestionsEntity(questionAnswer.getQuestionsEntity());
                // Student entities come from app.getStudents() and are attached only outside modes
                // 6 to 9.
                if (showType != TYPE_QUESTION_ALL_DETAIL && showType != TYPE_EXAM_NO_CHECK && showType != TYPE_EXAM_STUDENT_ANSWER && showType != TYPE_QUESTION_ALL_CHECKED) {
                    answerGroups.get(broupPostion).get(i).setUserEntity((StudentEntity) ((Map) app.getStudents().get(classId)).get(answerGroups.get(broupPostion).get(i).getStudentID()));
                }
                selectedAnswers.add(answerGroups.get(broupPostion).get(i));
            }
        }
        if (selectedAnswers.size() > 0) {
            Bundle bundle = new Bundle();
            bundle.putInt("ClassId", classId);
            bundle.putInt("HomeworkId", homeworkId);
            // selectedAnswers itself is serialized, and it is kept so updateAllCorrected can
            // remove these answers from the group when results return.
            bundle.putSerializable("StudentAllAnswer", (Serializable) selectedAnswers);
            bundle.putInt("showType", showType);
            openActivityWithBundle(CheckAllAnswerActivity.class, bundle);
            return;
        }
        showToast("学生尚未提交作业");
    }

    /**
     * 查看答案大图
     */
    @Override
    public void setCurrentIndex(int currentIndex) {
        Bundle bundle = new Bundle();
        // The answer field at currentIndex is passed as the image address, and the transition
        // animation is applied right after the launch.
        bundle.putString("imageUrl", studentAnswer.getMyAnswers().get(currentIndex).getAnswer());
        openActivityWithBundle(ShowAnswerImageActivity.class, bundle);
        overridePendingTransition(R.anim.show_paper_in_anim, R.anim.show_paper_out_anim);
    }

    @Override
    public void onPageStarted(WebView view, String url) {
        presenter.onPageStart(url, showType);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        // Each mode pushes its data as JSON into a page function once the page has loaded. If
        // inputs are absent the push is skipped, but the progress shown by loadPage is still
        // dismissed.
        switch (showType) {
            case TYPE_QUESTION_DETAIL:
            case TYPE_QUESTION_ALL_DETAIL:
            case TYPE_QUESTION_ALL_CHECKED:
                if (questionAnswer != null) {
                    // Circular reference detection is turned off so fastjson writes repeated
                    // objects in full instead of as $ref placeholders.
                    runJavaScript("javascript:getAllStudentQuestionList(" + JSON.toJSONString(questionAnswer.getQuestionsEntity(), SerializerFeature.DisableCircularReferenceDetect) + ")");
                    // Grouping replaces answerGroups, and the new list is handed to the adapter
                    // before the refresh.
                    answerGroups = presenter.groupAnswers(answerGroups, showType);
                    answerAdapter.setData(answerGroups);
                    answerAdapter.notifyDataSetChanged();
                }
                break;
            case TYPE_CORRECTING_QUESTION:
                if (questionAnswer != null && students != null) {
                    // The build call receives this activity; getNoCheckList exposes the same list
                    // that is serialized on the next line.
                    presenter.buildNoCheckFromQuestion(questionAnswer, students, this);
                    runJavaScript("javascript:getCorrectingQuestionList(" + JSON.toJSONString(noCheckQuestions) + ")");
                }
                break;
            case TYPE_STUDENT_ANSWER:
            case TYPE_EXAM_STUDENT_ANSWER:
                if (studentAnswer != null) {
                    runJavaScript("javascript:getStudentQuestionDetail(" + JSON.toJSONString(presenter.buildAnswerDetails(studentAnswer.getMyAnswers(), showType)) + "," + studentAnswer.getSectionID() + ")");
                }
                break;
            case TYPE_EXAM_NO_CHECK:
                if (noCheckStudentAnswer != null) {
                    runJavaScript("javascript:getStudentQuestionDetail(" + JSON.toJSONString(presenter.buildAnswerDetails(noCheckStudentAnswer.getMyAnswers(), showType)) + "," + noCheckStudentAnswer.getSectionID() + ")");
                }
                break;
            case TYPE_UNCORRECTED:
                if (allStudentAnswers != null && allStudentAnswers.size() > 0) {
                    presenter.buildNoCheckFromAllAnswers(allStudentAnswers);
                    runJavaScript("javascript:getCorrectingQuestionList(" + JSON.toJSONString(noCheckQuestions) + ")");
                }
                break;
            case TYPE_HALF_CORRECTING:
                if (noCorrAnswers != null && noCheckStudents != null && students != null) {
                    presenter.buildNoCheckFromAnswerSet(noCorrAnswers, noCheckStudents, students, this);
                    runJavaScript("javascript:getCorrectingQuestionList(" + JSON.toJSONString(noCheckQuestions) + ")");
                }
                break;
            case TYPE_WRONG_CORRECTING:
                if (noCheckStudentAnswer != null) {
                    presenter.buildNoCheckFromStudentAnswer(noCheckStudentAnswer, showType);
                    runJavaScript("javascript:getCorrectingQuestionList(" + JSON.toJSONString(noCheckQuestions) + ")");
                }
                break;
        }
        dismissProgress();
    }

    @Override
    public List<StudentAnswerEntity> getAnswersByStudent(Integer key) {
        // Looks up one student's answers in the map from bundle key "StudentAllAnswerDetails"; the
        // result is null for a student who has no entry.
        return allStudentAnswers.get(key);
    }

    @Override
    public int getCurrentIndex() {
        // Returns the class id from the launch bundle.
        return classId;
    }

    @Override
    public int getTotalCount() {
        // Returns the homework id from the launch bundle.
        return homeworkId;
    }

    @Override
    public int getCheckedCount() {
        // Returns the page mode.
        return showType;
    }

    @Override
    public QuestionAnswerModel getCurrentQuestion() {
        return questionAnswer;
    }

    @Override
    public StudentAnswerModel getStudentAnswer() {
        return studentAnswer;
    }

    @Override
    public List<NoCheckQuestionDataModel> getNoCheckList() {
        return noCheckQuestions;
    }

    @Override
    public Set<QuestionAnswerModel> getQuestionSet() {
        return noCorrAnswers;
    }



    @Override
    public void refresh() {

    }

    @Override
    public BaseActivity getContext() {
        return this;
    }

    @Override
    public StudentAnswerModel getLastStudentAnswer() {
        return noCheckStudentAnswer;
    }

    @Override
    public void updateScore(int questionIndex, int itemIndex) {
        // Plays the tapped clip. itemIndex picks the clip; in modes 2 and 6 questionIndex also
        // picks the question. Modes other than 0, 2, 6 and 8 pass an empty address to the player.
        String audioUrl;//点击播放的语音链接
        if (showType == TYPE_QUESTION_DETAIL || showType == TYPE_QUESTION_ALL_DETAIL) {
            audioUrl = questionAnswer.getQuestionsEntity().getAudios().get(itemIndex).getSrc();
        } else if (showType == TYPE_STUDENT_ANSWER || showType == TYPE_EXAM_STUDENT_ANSWER) {
            audioUrl = studentAnswer.getQuestions().get(questionIndex).getAudios().get(itemIndex).getSrc();
        } else {
            audioUrl = "";
        }
        Log.e("DBC", "播放音频地址---》" + audioUrl);

        AudioPlayer.getInstance().play(audioUrl);
    }

    @Override
    public void setCheckStatus(int itemIndex) {
        // The target sheet is built once at bottomLine's width and is shown at the bottom centre
        // each time.
        if (audioPopup == null) {
            audioPopup = presenter.createPopupWindow(this, audioSelectedView, bottomLine.getWidth());
            audioPopup.setAnimationStyle(R.style.AppPopupWindowAnimation);
        }
        audioPopup.showAtLocation(bottomLine, Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM, 0, 0);
    }

    @Override
    public void updateQuestion(final int i, final int j) {
        // Asks for confirmation before deleting clip j of question i; cancelling or closing leaves
        // the list unchanged.
        DialogUtils.showCommonAlert(this, "提示", "确定要删除这条语音记录吗?", "确定", "取消", "", true, new DialogUtils.ConfirmCallback() {
            @Override
            public void onConfirm(Bundle bundle) {
                deleteAudio(i, j);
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
     * 删除音频
     *
     * @param outIndex
     * @param inIndex
     */
    private void deleteAudio(int outIndex, int inIndex) {
        // Stops playback first so the removed clip is no longer playing, then removes the clip by
        // index and saves the remaining list for that question. Modes other than 0, 2, 6 and 8
        // change nothing, and exceptions such as a bad index are logged.
        try {
            AudioPlayer.getInstance().stop();
            if (showType == TYPE_QUESTION_DETAIL || showType == TYPE_QUESTION_ALL_DETAIL) {
                questionAnswer.getQuestionsEntity().getAudios().remove(inIndex);
                presenter.saveAudios(questionAnswer.getQuestionsEntity().getAudios(), questionAnswer.getQuestionsEntity().getQuestionID(), this);
            } else if (showType == TYPE_STUDENT_ANSWER || showType == TYPE_EXAM_STUDENT_ANSWER) {
                studentAnswer.getQuestions().get(outIndex).getAudios().remove(inIndex);
                presenter.saveAudios(studentAnswer.getQuestions().get(outIndex).getAudios(), studentAnswer.getQuestions().get(outIndex).getQuestionID(), this);
            }
        } catch (Exception e) {
            logError(this.getClass(), "error_3", e);
        }
    }

    /**
     * 检查录音权限,并显示录音窗口
     */
    private void checkPermissionAndRecord() {
        // Recording needs microphone and storage access. When all three are granted, the record
        // sheet opens at once; otherwise an explanation dialog comes first.
        final String[] permission = {Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        if (PermissionUtils.checkPermissions(this, permission)) {
            if (recordPopup == null) {
                recordPopup = presenter.createPopupWindow(this, recordLayout, bottomLine.getWidth());
            }
            recordPopup.showAtLocation(bottomLine, Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM, 0, 0);
            return;
        }
        DialogUtils.showCommonAlert(this, "温馨提示", "本应用将要申请您的录音和文件读写权限，帮助您使用录音对学生进行语音讲评，是否允许？", "是", "否", "", true, new DialogUtils.ConfirmCallback() {
            @Override
            public void onConfirm(Bundle bundle) {
                PermissionUtils.requestPermissions(ShowUserAnswerActivity.this, permission, new PermissionUtils.PermissionCallback() {
                    @Override
                    public void onGranted(boolean success) {
                        // The sheet opens only on success; an ordinary denial does nothing.
                        if (success) {
                            if (recordPopup == null) {
                                recordPopup = presenter.createPopupWindow(ShowUserAnswerActivity.this,
                                        recordLayout, bottomLine.getWidth());
                            }
                            recordPopup.showAtLocation(bottomLine, Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM, 0, 0);
                        }
                    }

                    @Override
                    public void onDenied(boolean quit) {
                        // When the denial is reported as permanent, the user is offered the app's
                        // settings page.
                        if (quit) {
                            DialogUtils.showCommonAlert(ShowUserAnswerActivity.this, "提示", "您永久拒绝了本应用的一项重要权限请求，将会影响您的使用，是否立即前往授予权限？", "前往设置", "取消", "", true, new DialogUtils.ConfirmCallback() {
                                @Override
                                public void onConfirm(Bundle bundle) {
                                    PermissionUtils.openAppDetailSettings(ShowUserAnswerActivity.this);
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

    @Override
    public boolean onLongClick(View v) {
        try {
            // Each long press builds a new MediaRecorder, and returning true consumes the long
            // click. If starting fails, the error is logged and no animation starts.
            recorder = new MediaRecorder();
            presenter.startRecord(recorder, this);
            recordingImage.setVisibility(View.VISIBLE);
            recordingImage.setImageResource(R.drawable.recording_anim);
            recordingAnimation = (AnimationDrawable) recordingImage.getDrawable();
            recordingAnimation.start();
        } catch (Exception e) {
            logError(this.getClass(), "error_1", e);
        }
        return true;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        try {
            // Times the press: down stores the start, and up stops the animation and the recorder
            // and measures the hold. A hold under 1000 ms is rejected with a toast, so 800 ms
            // resets the timers, while 2500 ms closes the sheets and uploads using audioTarget and
            // the ids for the current mode.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    pressStartTime = System.currentTimeMillis();
                    break;
                case MotionEvent.ACTION_UP:
                    if (recordingAnimation != null) {
                        recordingAnimation.stop();
                    }
                    pressEndTime = System.currentTimeMillis();
                    presenter.stopRecord(recorder);
                    recordingImage.setVisibility(View.GONE);
                    duration = pressEndTime - pressStartTime;
                    if (duration < 1000) {
                        pressStartTime = 0;
                        pressEndTime = 0;
                        duration = 0;
                        showToast(getResources().getString(R.string.talkingTime));
                        return false;
                    } else {
                        dismissPopups();
                        int questionId = 0, studentId = 0;
                        // Question-mode uploads send student id 0. Modes 2, 6 and 7 send the
                        // sheet's student and the question at the current position.
                        if (showType == TYPE_QUESTION_DETAIL || showType == TYPE_QUESTION_ALL_DETAIL || showType == TYPE_QUESTION_ALL_CHECKED) {
                            questionId = questionAnswer.getQuestionsEntity().getQuestionID();
                        } else if (showType == TYPE_STUDENT_ANSWER || showType == TYPE_EXAM_STUDENT_ANSWER) {
                            questionId = studentAnswer.getQuestions().get(presenter.getCurrentPosition()).getQuestionID();
                            studentId = studentAnswer.getStudentId();
                        } else if (showType == TYPE_EXAM_NO_CHECK) {
                            questionId = noCheckStudentAnswer.getQuestions().get(presenter.getCurrentPosition()).getQuestionID();
                            studentId = noCheckStudentAnswer.getStudentId();
                        }
                        presenter.uploadAudio(audioTarget, studentId, questionId, this);
                        // Clearing the reference means the next long press starts with a new
                        // recorder.
                        recorder = null;
                        return false;
                    }
            }
        } catch (Exception e) {
            logError(this.getClass(), "error_2", e);
        }
        // Returning false leaves the event to the button, so its long click can still fire.
        return false;
    }

    /**
     * 话筒录音结束保存录音文件<br>
     * 记录语音类并且添加到列表
     *
     * @param src 音频路径
     * @param audio 音频实体
     */
    private void saveAudio(String src, AudiosEntity audio) {
        // Only a recording aimed at one student (audioTarget 1) carries a name and id, taken first
        // from the presenter's student lookup, then from studentAnswer's student, then from
        // noCheckStudentAnswer's. Class-wide clips store an empty name and id 0.
        String studentName = "";
        int studentId = 0;
        if (audioTarget == 1) {
            if (studentAnswer != null && presenter.findStudent(studentAnswer.getStudentId()) != null) {
                studentName = presenter.findStudent(studentAnswer.getStudentId()).getUserName();
                studentId = studentAnswer.getStudentId();
            } else if (studentAnswer != null && studentAnswer.getStudent() != null) {
                studentName = studentAnswer.getStudent().getStudentName();
                studentId = studentAnswer.getStudent().getStudentID();
            } else if (noCheckStudentAnswer != null && noCheckStudentAnswer.getStudent() != null) {
                studentName = noCheckStudentAnswer.getStudent().getStudentName();
                studentId = noCheckStudentAnswer.getStudent().getStudentID();
            }
            audio.setStudentName(studentName);
            audio.setStudentID(studentId);
        } else {
            audio.setStudentName("");
            audio.setStudentID(0);
        }
        audio.setSrc(src);
        // Duration is stored in whole seconds; for example, 2500 ms becomes 2.
        audio.setDuration((int) (duration / 1000));
        // The clip is appended to the same list that resultBack later reads for the page, and then
        // the whole list is saved for the question.
        if (showType == TYPE_QUESTION_DETAIL || showType == TYPE_QUESTION_ALL_DETAIL || showType == TYPE_QUESTION_ALL_CHECKED) {
            questionAnswer.getQuestionsEntity().getAudios().add(audio);
            presenter.saveAudios(questionAnswer.getQuestionsEntity().getAudios(), questionAnswer.getQuestionsEntity().getQuestionID(), this);
        } else if (showType == TYPE_STUDENT_ANSWER || showType == TYPE_EXAM_STUDENT_ANSWER || showType == TYPE_EXAM_NO_CHECK) {
            if (showType == TYPE_EXAM_NO_CHECK) {
                noCheckStudentAnswer.getQuestions().get(presenter.getCurrentPosition()).getAudios().add(audio);
                presenter.saveAudios(noCheckStudentAnswer.getQuestions().get(presenter.getCurrentPosition()).getAudios(), noCheckStudentAnswer.getQuestions().get(presenter.getCurrentPosition()).getQuestionID(), this);
            } else {
                studentAnswer.getQuestions().get(presenter.getCurrentPosition()).getAudios().add(audio);
                presenter.saveAudios(studentAnswer.getQuestions().get(presenter.getCurrentPosition()).getAudios(), studentAnswer.getQuestions().get(presenter.getCurrentPosition()).getQuestionID(), this);
            }
        }
    }

    /**
     * Pending question set from bundle key "NoCorrAnswerList", used in mode 4 and returned by
     * getQuestionSet.
     */
    private Set<QuestionAnswerModel> noCorrAnswers;
    /**
     * Map from bundle key "NoCheckStudentList", used together with noCorrAnswers in mode 4.
     */
    private Map<Integer, List<Integer>> noCheckStudents;
    /**
     * Students from bundle key "StudentList", required in modes 1 and 4.
     */
    private Map<Integer, StudentEntity> students;
    /**
     * Answers by student from bundle key "StudentAllAnswerDetails"; mode 5 builds its pending list
     * from it.
     */
    private Map<Integer, List<StudentAnswerEntity>> allStudentAnswers;
    /*所有学生答案分组*/
    private List<List<StudentAnswerEntity>> answerGroups;

    /**
     * 清理已批改的题
     *
     * @param result 返回的结果
     */
    private void removeCorrectedQuestions(Bundle result) {
        // The bundle lists the positions of the students graded for the question at
        // "QuestionIndex". If they cover all of its pending students, the question is dropped, or
        // the screen leaves through goBack when it is the last question; otherwise only those
        // students are removed.
        if (result == null) {
            return;
        }
        List<Integer> list = result.getIntegerArrayList("StudentIndex");
        int index = result.getInt("QuestionIndex");
        if (list != null && list.size() > 0) {
            if (noCheckQuestions.size() > 1) {
                if (noCheckQuestions.get(index).getNoCheckStudentID().size() == list.size()) {
                    noCheckQuestions.remove(index);
                } else {
                    // Entities are gathered before removeAll so the positions stay valid while
                    // removing; for example, positions [0,2] of [A,B,C,D] leave [B,D].
                    List<StudentEntity> row = new ArrayList<>();
                    for (int studentIndex : list) {
                        row.add(noCheckQuestions.get(index).getNoCheckStudentID().get(studentIndex));
                    }
                    noCheckQuestions.get(index).getNoCheckStudentID().removeAll(row);
                }
            } else {
                if (noCheckQuestions.get(index).getNoCheckStudentID().size() == list.size()) {
                    goBack();
                } else {
                    List<StudentEntity> row = new ArrayList<>();
                    for (int studentIndex : list) {
                        row.add(noCheckQuestions.get(index).getNoCheckStudentID().get(studentIndex));
                    }
                    noCheckQuestions.get(index).getNoCheckStudentID().removeAll(row);
                }
            }
            // The page's list is cleared and then redrawn from the updated data.
            runJavaScript("javascript:removeAllQuestions()");
            runJavaScript("javascript:getCorrectingQuestionList(" + JSON.toJSONString(noCheckQuestions) + ")");
        }
    }

    private void updateTitle() {
        switch (showType) {
            case TYPE_QUESTION_DETAIL:
            case TYPE_QUESTION_ALL_DETAIL:
            case TYPE_QUESTION_ALL_CHECKED:
                if (questionAnswer != null && questionAnswer.getQuestionsEntity() != null) {
                    // Section homework titles use the question's code, and other titles use its
                    // zero-based index plus one; for example, index 0 gives 第1题详情.
                    if (questionAnswer.getSectionID() > 0) {
                        titleText.setText("第" + questionAnswer.getQuestionsEntity().getCode() + "题详情");
                    } else {
                        titleText.setText("第" + (questionAnswer.getQuestionsEntity().getMyIndex() + 1) + "题详情");
                    }
                }
                subLayout.setVisibility(View.VISIBLE);
                break;
            case TYPE_CORRECTING_QUESTION:
                // Mode 1 has no null check, so it needs questionAnswer with a question entity.
                if (questionAnswer.getSectionID() > 0) {
                    titleText.setText("第" + questionAnswer.getQuestionsEntity().getCode() + "题详情");
                } else {
                    titleText.setText("第" + (questionAnswer.getQuestionsEntity().getMyIndex() + 1) + "题详情");
                }
                subLayout.setVisibility(View.GONE);
                break;
            case TYPE_STUDENT_ANSWER:
            case TYPE_EXAM_STUDENT_ANSWER:
                try {
                    // If the presenter lookup throws, the name comes from the sheet's own student.
                    titleText.setText(presenter.findStudent(studentAnswer.getStudentId()).getUserName() + "的答题情况");
                } catch (Exception e) {
                    e.printStackTrace();
                    titleText.setText(studentAnswer.getStudent().getStudentName() + "的答题情况");
                }
                detailAdapter = new AnswerDetailAdapter(this, studentAnswer, showType, this);
                detailAdapter.setSectionId(studentAnswer.getSectionID());
                subLayout.setVisibility(View.VISIBLE);
                break;
            case TYPE_UNCORRECTED:
                titleText.setText("查看待批改");
                subLayout.setVisibility(View.GONE);
                break;
            case TYPE_HALF_CORRECTING:
                titleText.setText("查看待批改");
                subLayout.setVisibility(View.GONE);
                break;
            case TYPE_WRONG_CORRECTING:
                titleText.setText("查看待批改");
                subLayout.setVisibility(View.GONE);
                break;
            case TYPE_EXAM_NO_CHECK:
                try {
                    titleText.setText(presenter.findStudent(noCheckStudentAnswer.getStudentId()).getUserName() + "的答题情况");
                } catch (Exception e) {
                    e.printStackTrace();
                    titleText.setText(noCheckStudentAnswer.getStudent().getStudentName() + "的答题情况");
                }
                detailAdapter = new AnswerDetailAdapter(this, noCheckStudentAnswer, showType, this);
                detailAdapter.setSectionId(noCheckStudentAnswer.getSectionID());
                subLayout.setVisibility(View.VISIBLE);
                break;
        }
    }


    /**
     * 在WebView中加载地址或执行脚本
     */
    public void runJavaScript(final String url) {
        // Loading is posted to the WebView's queue so it runs on the UI thread after pending work;
        // the string is logged even when webView is null.
        if (webView != null) {
            webView.post(new Runnable() {
                @Override
                public void run() {
                    webView.loadUrl(url);
                }
            });
        }
        AppLogger.getInstance().logInfo(this.getClass(), "[SetDataToH5]" + url);
    }

}
