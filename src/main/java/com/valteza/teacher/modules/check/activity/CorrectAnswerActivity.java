/*
 * Lets a teacher grade one student's answer to one question. The answer entity comes from the
 * launching bundle, either from a student's answer list or from a question's answer list, and its
 * image is loaded with Glide. Question types 6 to 9 are graded on a score grid or through a
 * typed-score popup. Other types use wrong, partial and right buttons on a 0–100 scale. Every
 * grading path stores the value in newScore and calls AnswerScoreController. resultBack copies
 * newScore into the entity on success, and finishWithResult reports the change back to the
 * originating screen.
 */
package com.valteza.teacher.modules.check.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.valteza.teacher.R;
import com.valteza.teacher.base.BaseActivity;
import com.valteza.teacher.common.CommonWebViewActivity;
import com.valteza.teacher.config.AppConfig;
import com.valteza.teacher.entity.StudentAnswerEntity;
import com.valteza.teacher.entity.StudentAnswerModel;
import com.valteza.teacher.modules.check.diyview.ZoomImageView;
import com.valteza.teacher.modules.me.activity.FeedBackActivity;
import com.valteza.teacher.adapter.CommonViewHolder;
import com.valteza.teacher.adapter.ScoreAdapter;
import com.valteza.teacher.analysis.presenter.AnswerScoreController;
import com.valteza.teacher.util.CommonUtils;
import com.valteza.teacher.util.DialogUtils;
import com.valteza.teacher.util.SpaceItemDecoration;

import java.util.ArrayList;
import java.util.List;

/**
 * setView uses views found in initListener and the adapter built in initView, so those must run
 * before it; initView in turn needs totalScore and currentAnswer from initInstance.
 */
public class CorrectAnswerActivity extends BaseActivity implements View.OnClickListener {

    //班级id
    private int classId;
    //作业id
    private int homeworkId;
    //上一页的来源(学生或问题)
    private String fromPage;
    //当前选中的位置
    private int itemIndex;
    //当前的答案
    private String answerText;
    //题目类型
    private int displayType;
    //当前页面的标题
    private StringBuilder titleBuilder;
    //标题文本控件
    private TextView titleText;
    //返回按钮
    private RelativeLayout backButton;
    //其他按钮的图标
    private ImageView otherIcon;
    //其他按钮的文本
    private TextView otherText;
    //其他按钮
    private RelativeLayout otherButton;
    //题目原图
    private ZoomImageView answerImage;
    //加载原图的进度条
    private LinearLayout progressLayout;
    //评分布局
    private RecyclerView examCorrectList;
    //当前学生答案数据
    private StudentAnswerModel answerModel;
    //班级=>作业的批改管理类
    private AnswerScoreController correctHelper;
    /**
     * Holds the score grid and its bottom tip; shown only for question types 6 to 9.
     */
    private LinearLayout examCorrectLayout;
    /**
     * Full score of the question; it is the upper limit of the grid and of typed scores, and the
     * test for the "full" flag sent with each submission.
     */
    private double totalScore;
    private TextView bottomTipText;
    private LinearLayout bigScoreLayout;
    private TextView currentScoreText;
    private TextView studentScoreText;
    private RelativeLayout correctButton;
    private ScoreAdapter correctAdapter;
    /**
     * Created on first use by showScorePopup and reused afterwards; the close and cancel buttons
     * only dismiss it.
     */
    private PopupWindow scorePopup;
    //最初分数,目前的分数,最初的答题状态
    private double lastScore = 0;
    /**
     * The score being submitted, kept here so that resultBack can write it into currentAnswer once
     * the server confirms.
     */
    private double newScore = 0;
    /**
     * Together with lastScore, the value at entry that finishWithResult compares against to decide
     * whether anything changed.
     */
    private int answerStatus = -1;

    /**
     * Snapshot taken in initView and never updated afterwards; it drives the grid highlight and
     * the half-point checks. It stays -1 when there is no answer.
     */
    private double currentScore = -1;
    private int currentStatus = -1;
    private LinearLayout homeworkCorrectLayout;
    /**
     * Kept so that the 30 and 60 choices can close the rate popup before submitting.
     */
    private PopupWindow ratePopup;
    @Override
    protected int getLayoutId2() {
        return R.layout.correct_answer_layout;
    }

    @Override
    protected void initInstance() {
        Bundle bundle = getIntent().getBundleExtra("data");
        if (bundle != null) {
            // If the bundle is missing, none of these fields is set and currentAnswer stays null.
            classId = bundle.getInt("ClassId");
            homeworkId = bundle.getInt("HomeworkId");
            fromPage = bundle.getString("FromPage");
            itemIndex = bundle.getInt("Index");
            displayType = bundle.getInt("showType");
            // A "Student" source keeps the whole answer model because updateTitle later reads the
            // student name from it. A "Question" source carries only the list of answers.
            if (fromPage.equals("Student")) {
                //来自学生
                answerModel = (StudentAnswerModel) bundle.getSerializable("StudentAnswerDetails");
                currentAnswer = answerModel.getMyAnswers().get(itemIndex);
            } else if (fromPage.equals("Question")) {
                //来自问题详情
                List<StudentAnswerEntity> answerEntities = (List<StudentAnswerEntity>) bundle.getSerializable("StudentAnswer");
                currentAnswer = answerEntities.get(itemIndex);
            }
            answerText = currentAnswer.getAnswer();
            // lastScore and answerStatus record the values at entry. resultBack later changes the
            // entity itself, not these copies.
            lastScore = currentAnswer.getScore();
            answerStatus = currentAnswer.getStatus();
            totalScore = currentAnswer.getQuestionsEntity().getQuestionScore();
            // isHalf 0 means grid taps submit whole points directly; any other value offers a +0.5
            // choice first. The toggle in onClick can change it locally.
            isHalf=currentAnswer.getQuestionsEntity().getIsHalf();
        }
    }

    @Override
    protected void initView() {
        titleBuilder = new StringBuilder();
        correctHelper = new AnswerScoreController();
        List<Double> scoreData = new ArrayList<>();
        if (currentAnswer != null) {
            currentScore = currentAnswer.getScore();
            currentStatus = currentAnswer.getStatus();
        }
        // Builds whole scores from 0 up to the largest integer not above totalScore. A half score
        // already held is inserted before the next integer. Example: total 5 and current 2.5 give
        // 0, 1, 2, 2.5, 3, 4, 5, because 2.5 + 0.5 equals 3. A current score of -1 never matches,
        // so nothing is inserted.
        for (int i = 0; i <= totalScore; i++) {
            if (currentScore+0.5 == i){
                scoreData.add(currentScore);
            }
            scoreData.add((double) i);
        }
        // The adapter receives the current score and status so that it can mark the cell already
        // awarded.
        correctAdapter = new ScoreAdapter(this, R.layout.exam_correct_item,
                scoreData, currentScore, totalScore, currentStatus);
    }

    @Override
    protected void initListener() {
        titleText = (TextView) findView(R.id.common_title_tv);
        backButton = (RelativeLayout) findView(R.id.common_back_btn);
        otherIcon = (ImageView) findView(R.id.common_other_ico);
        otherText = (TextView) findView(R.id.common_other_tv);
        otherButton = (RelativeLayout) findView(R.id.common_other_btn);
        answerImage = (ZoomImageView) findView(R.id.answer_img);
        progressLayout = (LinearLayout) findView(R.id.ll_progress);
        wrongButton= (ImageView) findView(R.id.check_wrong_btn);
        halfButton= (ImageView) findView(R.id.check_half_btn);
        rightButton= (ImageView) findView(R.id.check_right_btn);
        homeworkCorrectLayout= (LinearLayout) findView(R.id.homework_correct_layout);
        examCorrectLayout = (LinearLayout) findView(R.id.exam_correct_layout);
        examCorrectList = (RecyclerView) findView(R.id.exam_correct_list);
        bottomTipText = (TextView) findView(R.id.correct_exam_bottom_tv);
        bigScoreLayout = (LinearLayout) findView(R.id.exam_correct_big_score_layout);
        currentScoreText = (TextView) findView(R.id.current_score_tv);
        studentScoreText= (TextView) findView(R.id.score_student_tv);
        correctButton= (RelativeLayout) findView(R.id.correct_btn);
        half_toggle = (TextView) findView(R.id.isHalf_tv);
        half_check_icon = (ImageView) findView(R.id.half_check_icon);
    }

    @Override
    protected void setView() {
        super.setView();
        backButton.setVisibility(View.VISIBLE);
        otherButton.setVisibility(View.VISIBLE);
        otherIcon.setVisibility(View.GONE);
        otherText.setVisibility(View.VISIBLE);
        otherText.setText(R.string.i_want_feedback);
        // Types 6 to 9 get the score grid; every other type gets the homework layout with the
        // wrong, partial and right buttons.
        if (displayType == 6 || displayType == 7||displayType == 8 || displayType == 9) {
            examCorrectLayout.setVisibility(View.VISIBLE);
            homeworkCorrectLayout.setVisibility(View.GONE);
            // More than 15 cells (for example, a total of 15 gives 16) replace the grid with a
            // large current-score label. Grading then goes through the typed-score popup.
            if (correctAdapter.getItemCount() > 15) {
                bigScoreLayout.setVisibility(View.VISIBLE);
                examCorrectList.setVisibility(View.GONE);
                // Status 2 means not yet graded, so a pending label replaces the number.
                if (currentStatus == 2) {
                    currentScoreText.setText("待批改");
                } else {
                    currentScoreText.setText(CommonUtils.formatScore(currentScore) + "分");
                }
            } else {
                bigScoreLayout.setVisibility(View.GONE);
                examCorrectList.setVisibility(View.VISIBLE);
            }
            // Only statuses 2 (ungraded) and 3 (graded) change the bottom tip; any other status
            // leaves the layout's own text.
            if (currentAnswer != null && currentAnswer.getQuestionsEntity() != null) {
                if (currentAnswer.getStatus() == 2) {
                    bottomTipText.setText("批改结果:未批改");
                } else if (currentAnswer.getStatus() == 3) {
                    bottomTipText.setText("批改结果:" + CommonUtils.formatScore(currentScore) +
                            "分(共" + CommonUtils.formatScore(currentAnswer.getQuestionsEntity().getQuestionScore()) + "分)");
                }
            }
        }else {
            examCorrectLayout.setVisibility(View.GONE);
            homeworkCorrectLayout.setVisibility(View.VISIBLE);

        }
        updateTitle();
        loadAnswerImage();
        // The decoration and the 5-column grid are attached even when the grid is hidden or the
        // homework layout is shown.
        SpaceItemDecoration spaceItemDecoration=new SpaceItemDecoration(getResources().getDimensionPixelOffset(R.dimen.x5));
        examCorrectList.addItemDecoration(spaceItemDecoration);
        GridLayoutManager layoutManager = new GridLayoutManager(this, 5);
        examCorrectList.setLayoutManager(layoutManager);
        examCorrectList.setAdapter(correctAdapter);

        updateHalfIcon();

    }
    @Override
    protected void initState() {
        correctAdapter.setListener(new CommonViewHolder.OnItemClickListener() {
            @Override
            public void onItemClick(View view, final Object item) {
                // In whole-point mode a tap submits the value at once. Re-tapping the score
                // already saved on a graded answer only shows a toast.
                if (isHalf==0){
                    newScore = (Double) item;
                    boolean isFull = (Double) item == totalScore;
                    //批改题目
                    if (currentAnswer.getStatus() != 2 && lastScore == (Double) item) {
                        showToast("当前题目评分已经是" + AppConfig.ONE_DECIMAL_FORMAT.format((Double) item) + "分");
                    } else {
                        correctHelper.submitAnswerScore(currentAnswer, classId, homeworkId, isFull, newScore, CorrectAnswerActivity.this, CorrectAnswerActivity.this);
                    }
                }else {
                    String score = AppConfig.ONE_DECIMAL_FORMAT.format((Double) item);
                    // An already graded answer counts as a repeat only when the saved score is a
                    // half value or the full score. A saved whole score below full still gets the
                    // +0.5 popup.
                    if(currentAnswer.getStatus() != 2 && lastScore == (Double) item && (score.endsWith(".5")||lastScore == totalScore)){
                        showToast("当前题目评分已经是" + AppConfig.ONE_DECIMAL_FORMAT.format((Double) item) + "分");
                    }else if((Double) item != totalScore&&(Double) item != currentScore - 0.5&&(Double) item != lastScore-0.5){
                        String itemString = AppConfig.ONE_DECIMAL_FORMAT.format((Double) item);
                        DialogUtils.setWindowAlpha(0.5f,CorrectAnswerActivity.this);
                        boolean isLast=false;
                        // isLast tells the popup that the plain whole value is the score already
                        // saved.
                        if(currentAnswer.getStatus() != 2&&lastScore == (Double) item){
                                isLast=true;
                        }

                        DialogUtils.showHalfScoreWindow(CorrectAnswerActivity.this, "+0.5", isLast, new DialogUtils.HalfScoreCallback() {
                            @Override
                            public void onSubmit() {
                                newScore = (Double) item;
                                boolean isFull = (Double) item == totalScore;
                                correctHelper.submitAnswerScore(currentAnswer, classId, homeworkId, isFull, newScore,
                                        CorrectAnswerActivity.this, CorrectAnswerActivity.this);
                            }

                            @Override
                            public void onHalfScore() {
                                // Submits the tapped value plus 0.5, for example 3 becomes 3.5.
                                // The full flag is still computed from the tapped whole value.
                                newScore = (Double) item + 0.5;
                                boolean isFull = (Double) item == totalScore;
                                correctHelper.submitAnswerScore(currentAnswer, classId, homeworkId, isFull, newScore,
                                        CorrectAnswerActivity.this, CorrectAnswerActivity.this);
                            }

                            @Override
                            public void onCancel() {

                            }
                        },view);
                    }else {
                        newScore = (Double) item;
                        boolean isFull = (Double) item == totalScore;
                        //批改题目
                        correctHelper.submitAnswerScore(currentAnswer, classId, homeworkId, isFull, newScore, CorrectAnswerActivity.this, CorrectAnswerActivity.this);
                    }
                }
            }
        });
        correctButton.setOnClickListener(this);
        half_toggle.setOnClickListener(this);
        half_check_icon.setOnClickListener(this);
    }

    @Override
    public void refresh() {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.common_back_btn:
        finishWithResult();
        break;
            case  R.id.common_other_btn:
                /*我要反馈*/
            Bundle bundle1=new Bundle();
            // Zero is sent for every id when no answer is loaded.
            int questionId=0,studentId=0,answerId=0,status=0;
            if (currentAnswer!=null){
                questionId=currentAnswer.getQuestionID();
                studentId=currentAnswer.getStudentID();
                answerId=currentAnswer.getAnswerID();
                status=currentStatus;
            }
            bundle1.putInt("QuestionId",questionId);
            bundle1.putInt("HomeworkId",homeworkId);
            bundle1.putInt("StudentId",studentId);
            bundle1.putInt("AnswerID",answerId);
            bundle1.putInt("status",status);
            // A screenshot of this screen is captured and its path is passed to the feedback page
            // as PhotoUrl.
            String shotPath=correctHelper.captureActivityScreen(this);
            bundle1.putString("PhotoUrl",shotPath);
            openActivityWithBundle(FeedBackActivity.class,bundle1);
            break;
            case R.id.close_window:
            case R.id.cancel_btn:{
                if(scorePopup!=null){
                    scorePopup.dismiss();
                }
            }
            break;
            // Homework answers are scored out of 100; the partial choices submit 30 or 60 and are
            // never flagged as full.
            case R.id.correct_rate_30:
                dismissRatePopup();
                newScore=30;
                correctHelper.submitAnswerScoreInt(currentAnswer, classId, homeworkId, false,  30, this, this);
                break;
            case R.id.correct_rate_60:
                dismissRatePopup();
                newScore=60;
                correctHelper.submitAnswerScoreInt(currentAnswer, classId, homeworkId, false, 60, this, this);
                break;
            case R.id.check_wrong_btn:
                newScore=0;
                correctHelper.submitAnswerScoreInt(currentAnswer, classId, homeworkId, false, 0, this, this);
                break;
            case  R.id.check_half_btn:
                ratePopup = correctHelper.showCorrectRatePopup(this, v, this);
                 break;
            case R.id.check_right_btn:
                newScore=100;
                // Only the right button sends the full flag, with 100.
                correctHelper.submitAnswerScoreInt(currentAnswer, classId, homeworkId, true, 100, this, this);
                break;
            case R.id.correct_btn:
                showScorePopup();
                break;
            case R.id.isHalf_tv:
            case R.id.half_check_icon:
                // Toggling changes only this screen's grading mode for later grid taps; nothing is
                // submitted.
                if (isHalf==0){
                    isHalf=1;
                }else {
                    isHalf=0;
                }
                updateHalfIcon();
                break;
        }

    }

    private void dismissRatePopup() {
        if(ratePopup!=null&&ratePopup.isShowing()){
            ratePopup.dismiss();
        }
    }

    private void finishWithResult(){
        // If the score and status still match the entry values, the screen simply closes.
        // Otherwise the updated entity is sent back to the originating screen with the callback
        // action, together with the index so that the caller can find the item.
        if(lastScore==currentAnswer.getScore()&&answerStatus==currentAnswer.getStatus()){
            finish();
        }else{
            Bundle bundle=new Bundle();
            bundle.putInt("Index",itemIndex);
            bundle.putString("FromPage",fromPage);
            bundle.putInt("ClassId",classId);
            bundle.putInt("HomeworkId",homeworkId);
            bundle.putSerializable("StudentAnswerEntity",currentAnswer);
            if (fromPage.equals("Student")){
                openActivityWithBundleAction(ShowUserAnswerActivity.class,bundle,"com.valteza.teacher.CORRECT_ANSWER_CALLBACK");
            }else if (fromPage.equals("Question")){
                openActivityWithBundleAction(CommonWebViewActivity.class,bundle,"com.valteza.teacher.CORRECT_ANSWER_CALLBACK");
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // Back reports any change through finishWithResult and then still passes the key to
            // the superclass.
            case KeyEvent.KEYCODE_BACK :
                finishWithResult();
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void resultBack(Object... data) {
        dismissProgress();
        //请求接口的唯一标示
        int action= (int) data[0];
        String resultJson= (String) data[1];
        switch (action){
            case 1017:
            case 2019:
                if(correctHelper.parseResult(resultJson,action,this)){
                    //批改成功,更新当前的分数
                    currentAnswer.setScore(newScore);
                    currentAnswer.setStatus(3);
                    finishWithResult();
                }
                break;
        }
    }

    /**
     * 更新标题
     */
    private void updateTitle(){
        // The title reads name-第N题. A student source numbers by position in the student's answers,
        // so itemIndex 0 gives 第1题. A question source uses the question's own index plus one.
        if (fromPage.equals("Student")){
            //来自学生页面
            titleBuilder.append(answerModel.getStudent().getUserName());
            titleBuilder.append("-").append("第"+(itemIndex+1)+"题");
            studentScoreText.setText((answerModel.getStudent().getUserName() + "的得分"));
        }else if (fromPage.equals("Question")){
            //来自题目列表
            titleBuilder.append(currentAnswer.getUserEntity().getUserName()).append("-");
            String questionNumber = "" + (currentAnswer.getQuestionsEntity().getMyIndex() + 1);
            titleBuilder.append("第" + questionNumber + "题");
            studentScoreText.setText((currentAnswer.getUserEntity().getUserName() + "的得分"));
        }
        titleText.setText(titleBuilder.toString());
    }

    /**
     * 加载答案图片
     */
    private void loadAnswerImage(){
        // answerText is used as the image source. The bitmap is decoded to fit the screen size,
        // and the progress view is swapped for the image only once a bitmap arrives.
        Glide.with(this).load(answerText).asBitmap().fitCenter().
                into(new SimpleTarget<Bitmap>(app.screenWidth,app.screenHeight) {
            @Override
            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                if(resource!=null){
                    answerImage.setImageBitmap(resource);
                    progressLayout.setVisibility(View.GONE);
                    answerImage.setVisibility(View.VISIBLE);
                }
            }
        });
    }
    /**
     * The answer being graded; it is shared by every grading path, and resultBack mutates it on
     * success.
     */
    private StudentAnswerEntity currentAnswer;
    private   int isHalf=0;
    private TextView half_toggle;
    private ImageView half_check_icon;
    private ImageView wrongButton;
    private ImageView halfButton;
    private ImageView rightButton;

    /**
     * A typed score must not exceed totalScore, its formatted form must end in .5 or .0, and its
     * plain string form must have exactly one fractional digit. For example, 3.5 passes; 3.25
     * fails with the whole-or-half toast because "25" has two digits; 7 against a total of 5 fails
     * with the over-total toast.
     */
    public boolean isValidScore(double data) {
        boolean isValid = true;
        String score = AppConfig.ONE_DECIMAL_FORMAT.format(data);


        String datastr = String.valueOf(data);
        String dotString = datastr.substring(datastr.lastIndexOf(".") + 1, datastr.length());
        if (data <= totalScore&&(score.endsWith(".5")||score.endsWith(".0"))&&dotString.length()==1){
            isValid = true;
        } else {
            if (data > totalScore) {
                showToast("请输入小于题目总分的分值！");
                isValid = false;
            } else {
                showToast("仅支持整数和0.5分批改！");
                isValid = false;

            }
        }
        return isValid;
    }
    /**
     * The icon mirrors isHalf; 0 shows the unchecked image.
     */
    public void updateHalfIcon(){
        if(isHalf==0){
            half_check_icon.setImageResource(R.drawable.half_unchecked);
        }else {
            half_check_icon.setImageResource(R.drawable.half_checked);

        }
    }
    /**
     * 显示评分框
     */
    public void showScorePopup() {
        // The popup is built once and reused. Its callback validates each entry, then submits it
        // with the full flag set when it equals totalScore.
        if (scorePopup == null) {
            scorePopup = DialogUtils.createCorrectScorePopup(this, this, new DialogUtils.ScoreInputCallback() {
                @Override
                public void onScoreInput(double score) {
                    if (isValidScore(score)) {
                        boolean isFull = score == totalScore;
                        newScore  = score;
                        correctHelper.submitAnswerScore(currentAnswer, classId, homeworkId, isFull, newScore, CorrectAnswerActivity.this, CorrectAnswerActivity.this);
                    }
                }
            });
        }
        scorePopup.showAtLocation(titleText, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }
}
