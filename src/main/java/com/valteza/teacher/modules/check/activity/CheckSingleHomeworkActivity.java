/*
 * Screen where a teacher marks one student's answer to one question and reports the result to the
 * screen that opened it. The lifecycle hooks share state through fields: initInstance2 reads the
 * ids, the answer entity and the question's full score, initView2 builds the one-page answer pager
 * and the score list from them, initListener2 binds the views, and initState and setView wire and
 * lay them out. Every marking path stores its result in score and isRight and submits through
 * checkPresenter with this activity as callback. resultBack then sends those two values back to
 * the calling screen when parsing succeeds.
 */
package com.valteza.teacher.modules.check.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valteza.teacher.R;
import com.valteza.teacher.base.BaseFragment;
import com.valteza.teacher.base.BaseFragmentActivity;
import com.valteza.teacher.common.FragmentListPagerAdapter;
import com.valteza.teacher.config.AppConfig;
import com.valteza.teacher.entity.AnswerModelFragment;
import com.valteza.teacher.entity.StudentAnswerEntity;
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
 * 批改作业的页面
 * 传入参数:
 * ClassId：当前班级id
 * HomeworkId：当前作业id
 * StudentAnswer：当前学生的答案实体
 * Type：类型 0 代表从ShowUserAnswerActivity跳转过来的
 * 1 代表从CheckAllAnswerActivity跳转过来的
 */
public class CheckSingleHomeworkActivity extends BaseFragmentActivity implements View.OnClickListener {
    //标题
    private TextView titleTv;
    //左侧按钮
    private RelativeLayout backBtn;
    //右侧按钮图标
    private ImageView otherIco;
    //右侧按钮
    private RelativeLayout otherBtn;
    //右侧按钮文字
    private TextView otherTv;

    /**
     * Shows the student's answer; its adapter only ever holds the single fragment built in
     * initView2.
     */
    private ViewPager answerViewPager;//答题内容
    /**
     * The wrong, half and right buttons are handled by id in onClick, which submits fixed values
     * without the question's full score.
     */
    private ImageView wrongBtn;//错误
    private ImageView halfBtn;//半对
    private ImageView rightBtn;//正确

    //批改考试的父布局
    private LinearLayout examCorrectLayout;
    //批改考试的列表
    private RecyclerView examCorrectList;
    //批改作业的父布局
    private LinearLayout homeworkCorrectLayout;
    //考试批改的评分列表的适配器
    private ScoreAdapter correctAdapter;
    //考试底部提示
    private TextView correctExamBottomTv;
    //大分数父布局
    private LinearLayout examCorrectBigScoreLayout;
    //分数学生文字
    private TextView scoreStudentTv;
    //当前的分数
    private TextView currentScoreTv;
    //输入评分按钮
    private RelativeLayout correctBtn;

    //分批按钮的文字
    private TextView isHalfTv;
    //0.5分批按钮
    private ImageView halfCheckIcon;


    //半对评分的弹窗
    private PopupWindow halfPopup;
    /**
     * Created on first use in showScorePopup and reused afterwards; the close_window and
     * cancel_btn ids in onClick dismiss it.
     */
    private PopupWindow scorePopup;
    /**
     * Does every score submission and parses the reply in resultBack; it also supplies the
     * screenshot path sent to the feedback screen.
     */
    private AnswerScoreController checkPresenter;

    //答题内容的适配器
    private FragmentListPagerAdapter pagerAdapter;

    //答题内容的fragment集合
    private List<BaseFragment> fragments;
    //学生姓名
    private String studentName = "";

    //当前题目的总分
    private double totalScore;
    //是否分批
    private int isHalf = 0;
    //跳转过来页面的类型
    private int checkType = 0;

    /**
     * Class id, homework id and answer come from the "data" bundle and are passed with every
     * submission.
     */
    private int classId;
    private int homeworkId;
    private StudentAnswerEntity studentAnswer;
    /**
     * Stays -1 when there is no answer entity; then studentScore + 0.5 is -0.5, which never
     * matches a list value, so no extra entry is added to the score list.
     */
    private double studentScore = -1;
    /**
     * Status 2 is shown as not yet marked and status 3 as marked with a score; the tap handler
     * also uses status 2 to allow resubmitting the same value.
     */
    private int answerStatus = -1;
    /**
     * Hold the most recently submitted values so resultBack can return them to the calling screen.
     */
    private boolean isRight = false;
    private double score = 0;

    //显示类型：6-9 显示考试评分布局
    private int showType;

    /**
     * Values of isHalf: the tap handler submits directly in MODE_NORMAL and offers a "+0.5" choice
     * otherwise; onClick switches between 0 and 1.
     */
    public static final int MODE_NORMAL = 0;
    public static final int MODE_HALF = 1;

    @Override
    protected int getLayoutId() {
        return R.layout.correcting_homework_layout;
    }

    @Override
    protected void initInstance2() {
        // If the bundle is missing, every field keeps its default and studentAnswer stays null.
        Bundle bundle = getIntent().getBundleExtra("data");
        if (bundle != null) {
            classId = bundle.getInt("ClassId");
            homeworkId = bundle.getInt("HomeworkId");
            studentAnswer = (StudentAnswerEntity) bundle.getSerializable("StudentAnswer");
            checkType = bundle.getInt("Type");
            showType=bundle.getInt("showType");
            // totalScore bounds both the score list built in initView2 and the check in
            // isValidScore; isHalf picks the starting marking mode.
            totalScore = studentAnswer.getQuestionsEntity().getQuestionScore();
            isHalf = studentAnswer.getQuestionsEntity().getIsHalf();
        }

    }

    @Override
    public void initData2() {

    }

    @Override
    protected void initView2() {
        checkPresenter = new AnswerScoreController();
        fragments = new ArrayList<>();
        if (studentAnswer != null) {
            // Only one fragment is ever added, so the pager has a single page with the student's
            // name and answer.
            AnswerModelFragment fragment = new AnswerModelFragment();
            fragment.setUserName(studentAnswer.getUserEntity().getUserName());
            fragment.setStudentAnswer(studentAnswer.getAnswer());
            fragments.add(fragment);
            studentName = studentAnswer.getUserEntity().getUserName();
        }

        pagerAdapter = new FragmentListPagerAdapter(getSupportFragmentManager());
        pagerAdapter.setFragments(fragments);
        // Filled with the scores offered as grid items.
        List<Double> scoreList = new ArrayList<>();
        if (studentAnswer != null) {
            studentScore = studentAnswer.getScore();
            answerStatus = studentAnswer.getStatus();
        }
        // Adds every whole number from 0 up to totalScore, and puts an x.5 current score just
        // before the next integer. Example: totalScore 5 and studentScore 2.5 give 0, 1, 2, 2.5,
        // 3, 4, 5.
        for (double i = 0; i <= totalScore; i++) {
            if (studentScore + 0.5==i) {
                scoreList.add(studentScore);
            }
            scoreList.add(i);
        }
        // The adapter also gets the current score, full score and status alongside the list.
        correctAdapter = new ScoreAdapter(this, R.layout.exam_correct_item, scoreList, studentScore, totalScore, answerStatus);
    }

    @Override
    protected void initState() {
        correctAdapter.setListener(new CommonViewHolder.OnItemClickListener() {
            @Override
            public void onItemClick(View v, final Object item) {
                //不分批，直接默认批改全部
                if (isHalf == MODE_NORMAL) {
                    // In normal mode the tapped value is submitted exactly as it is.
                    score = (double) item;

                    // Tapping the score an already marked answer has shows a toast and sends
                    // nothing; an unmarked answer (status 2) always submits.
                    if (studentAnswer.getStatus() != 2 &&
                            score == studentScore) {
                        showToast("当前题目评分已经是" + AppConfig.ONE_DECIMAL_FORMAT.format((double) item) + "分");
                    } else {
                        // The answer counts as right only when the tapped value equals the full
                        // score.
                        if ((double) item == totalScore) {
                            isRight = true;
                        } else {
                            isRight = false;
                        }
                        // Unlike the buttons in onClick, this path also sends the question's full
                        // score.
                        checkPresenter.submitScoreWithTotal(studentAnswer.getAnswerID(), classId, homeworkId, isRight,
                                studentAnswer.getQuestionID(), score, studentAnswer.getStudentID(),
                                studentAnswer.getQuestionsEntity().getQuestionScore(), CheckSingleHomeworkActivity.this, CheckSingleHomeworkActivity.this);
                    }
                } else {
                    String itemScore = AppConfig.ONE_DECIMAL_FORMAT.format((double) item);
                    boolean isHalfScore = false;
                    // Duplicate taps are blocked only for x.5 values or when the student already
                    // has full marks. A whole-number match such as 3 on a current score of 3 falls
                    // through to the popup instead.
                    if (itemScore.endsWith(".5") || studentScore == totalScore) {
                        isHalfScore = true;
                    }

                    if (studentAnswer.getStatus() != 2 &&
                            (double) item == studentScore && isHalfScore) {

                        showToast("当前题目评分已经是" + AppConfig.ONE_DECIMAL_FORMAT.format((double) item) + "分");

                    } else {

                        // The full score and the integer just below an x.5 current score are
                        // submitted without the popup. Example: with studentScore 2.5, tapping 2
                        // submits 2 directly.
                        if ((double) item == totalScore || (double) item == studentScore - 0.5) {
                            //总分或者减0.5分的到此为止
                            score = (double) item;
                            isRight = (double) item == totalScore;
                            checkPresenter.submitScoreWithTotal(studentAnswer.getAnswerID(), classId, homeworkId, isRight,
                                    studentAnswer.getQuestionID(), score, studentAnswer.getStudentID(),
                                    studentAnswer.getQuestionsEntity().getQuestionScore(), CheckSingleHomeworkActivity.this, CheckSingleHomeworkActivity.this);
                        } else {
                            // Every other tap opens the "+0.5" popup; this flag, passed to it, is
                            // true when the tap repeats the current score of a marked answer.
                            boolean isShowHalfScore = false;
                            if (studentAnswer.getStatus() != 2) {
                                if (studentScore == (double) item) {
                                    isShowHalfScore = true;
                                }

                            }
                            // The window is dimmed to 0.5 before the popup call and set to 0.8
                            // after that call returns.
                            DialogUtils.setWindowAlpha(0.5f, CheckSingleHomeworkActivity.this);
                            DialogUtils.showHalfScoreWindow(CheckSingleHomeworkActivity.this, "+0.5",
                                    isShowHalfScore, new DialogUtils.HalfScoreCallback() {
                                        @Override
                                        public void onSubmit() {
                                            // Plain submit keeps the tapped value.
                                            score = (double) item;
                                            isRight = (double) item == totalScore;
                                            checkPresenter.submitScoreWithTotal(studentAnswer.getAnswerID(), classId, homeworkId, isRight,
                                                    studentAnswer.getQuestionID(), score, studentAnswer.getStudentID(),
                                                    studentAnswer.getQuestionsEntity().getQuestionScore(), CheckSingleHomeworkActivity.this, CheckSingleHomeworkActivity.this);
                                        }

                                        @Override
                                        public void onHalfScore() {
                                            // Adds half a point, so tapping 3 submits 3.5. isRight
                                            // is still tested against the tapped value, and
                                            // full-score taps never reach this branch.
                                            score = (double) item + 0.5;
                                            isRight = (double) item == totalScore;
                                            checkPresenter.submitScoreWithTotal(studentAnswer.getAnswerID(), classId, homeworkId, isRight,
                                                    studentAnswer.getQuestionID(), score, studentAnswer.getStudentID(),
                                                    studentAnswer.getQuestionsEntity().getQuestionScore(), CheckSingleHomeworkActivity.this, CheckSingleHomeworkActivity.this);
                                        }

                                        @Override
                                        public void onCancel() {

                                        }
                                    }, v);
                            DialogUtils.setWindowAlpha(0.8f, CheckSingleHomeworkActivity.this);
                        }
                    }
                }
            }
        });
        // Only these three views get this activity as listener here.
        correctBtn.setOnClickListener(this);
        isHalfTv.setOnClickListener(this);
        halfCheckIcon.setOnClickListener(this);


    }

    @Override
    public void resultBack(Object... obj) {
        // Callbacks arrive as a type code followed by the response body string.
        int type = (int) obj[0];
        String data = (String) obj[1];
        // Only these two type codes are parsed; any other result only closes the progress
        // indicator.
        if (type == 1017 || type == 2019) {
            //评分，isRight代表是否正确,score-评分
            if (checkPresenter.parseFragmentResult(data, type, CheckSingleHomeworkActivity.this)) {
                showToast(getString(R.string.check_success));
                // The calling screen receives the submitted correctness, score and student id.
                Bundle bundle = new Bundle();
                bundle.putBoolean("isRight", isRight);
                bundle.putDouble("Score", score);
                bundle.putInt("StudentId", studentAnswer.getStudentID());
                // checkType picks which screen gets the result under the shared action string; any
                // other value sends nothing.
                if (checkType == 0) {
                    openActivityWithBundleAction(ShowUserAnswerActivity.class, bundle, "com.valteza.teacher.CORRECT_SINGLE_HOMEWORK_SUCCESS");
                } else if (checkType == 1) {
                    openActivityWithBundleAction(CheckAllAnswerActivity.class, bundle, "com.valteza.teacher.CORRECT_SINGLE_HOMEWORK_SUCCESS");
                }
            }

        }
        // Runs for every callback, so the progress indicator closes whether or not the submission
        // succeeded.
        dismissProgress();
    }

    /**
     * 判断分数是否有效
     *
     * @param score 输入的分数
     * @return 分数是否有效
     */
    public boolean isValidScore(double score) {
        // A score is valid when it is at most totalScore, its one-decimal text ends in ".5" or
        // ".0", and String.valueOf gives a single digit after the point. Example: 3.5 gives "5"
        // and passes, while 3.25 gives "25" and is rejected.
        boolean isHalfScore = false;
        String format = AppConfig.ONE_DECIMAL_FORMAT.format(score);
        String text = String.valueOf(score);
        String name = text.substring(text.lastIndexOf(".") + 1, text.length());
        if (score <= totalScore &&
                (format.endsWith(".5") || format.endsWith(".0"))
                && name.length() == 1) {
            isHalfScore = true;
        } else {
            // Exceeding the full score gets its own message; every other rejection shows the
            // half-point message.
            if (score > totalScore) {
                showToast("请输入小于题目总分的分值！");
            } else {
                showToast("仅支持整数和0.5分批改！");
            }
        }
        return isHalfScore;
    }

    /**
     * 更新按钮样式
     */
    public void updateHalfIcon() {
        // The icon reflects isHalf, which the question sets first and onClick switches later.
        if (isHalf == 0) {
            halfCheckIcon.setImageResource(R.drawable.half_unchecked);
        } else {
            halfCheckIcon.setImageResource(R.drawable.half_checked);
        }
    }

    @Override
    protected void initListener2() {

        // Binds the views that setView and the listeners use.
        titleTv = (TextView) findView(R.id.common_title_tv);
        backBtn = (RelativeLayout) findView(R.id.common_back_btn);
        otherIco = (ImageView) findView(R.id.common_other_ico);
        otherBtn = (RelativeLayout) findView(R.id.common_other_btn);
        otherTv = (TextView) findView(R.id.common_other_tv);

        answerViewPager = (ViewPager) findView(R.id.answer_viewpager);
        wrongBtn = (ImageView) findView(R.id.check_wrong_btn);
        halfBtn = (ImageView) findView(R.id.check_half_btn);
        rightBtn = (ImageView) findView(R.id.check_right_btn);
        examCorrectLayout = (LinearLayout) findView(R.id.exam_correct_layout);
        examCorrectList = (RecyclerView) findView(R.id.exam_correct_list);
        homeworkCorrectLayout = (LinearLayout) findView(R.id.homework_correct_layout);
        correctExamBottomTv = (TextView) findView(R.id.correct_exam_bottom_tv);
        examCorrectBigScoreLayout = (LinearLayout) findView(R.id.exam_correct_big_score_layout);
        currentScoreTv = (TextView) findView(R.id.current_score_tv);
        scoreStudentTv = (TextView) findView(R.id.score_student_tv);
        correctBtn = (RelativeLayout) findView(R.id.correct_btn);

        isHalfTv = (TextView) findView(R.id.isHalf_tv);
        halfCheckIcon = (ImageView) findView(R.id.half_check_icon);


    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.common_back_btn://返回按钮
                finish();
                break;
            case R.id.common_other_btn://反馈按钮
                Bundle bundle = new Bundle();
                // The feedback screen gets a screenshot path from the presenter plus the question,
                // homework and student ids.
                bundle.putString("PhotoUrl", checkPresenter.captureFragmentScreen(CheckSingleHomeworkActivity.this));
                bundle.putInt("QuestionId", studentAnswer.getQuestionID());
                bundle.putInt("HomeworkId", homeworkId);
                bundle.putInt("StudentId", studentAnswer.getStudentID());
                openActivityWithBundle(FeedBackActivity.class, bundle);
                break;

            case R.id.correct_btn://显示评分弹窗
                showScorePopup();

                break;

            // Both ids close the score popup; the null check covers a tap before the popup has
            // been created.
            case R.id.close_window://关闭评分窗口
            case R.id.cancel_btn://关闭评分窗口

                if (scorePopup != null) {
                    scorePopup.dismiss();
                }
                break;
            case R.id.check_wrong_btn://点击错误按钮
                // Marking wrong submits 0 without the full score.
                isRight = false;
                score = 0;
                checkPresenter.submitScoreWithoutTotal(studentAnswer.getAnswerID(), classId, homeworkId, isRight,
                        studentAnswer.getQuestionID(), score, studentAnswer.getStudentID(),
                        CheckSingleHomeworkActivity.this, CheckSingleHomeworkActivity.this);

                break;
            case R.id.check_right_btn://点击正确按钮
                // Marking right submits 100 without the full score.
                isRight = true;
                score = 100;
                checkPresenter.submitScoreWithoutTotal(studentAnswer.getAnswerID(), classId, homeworkId, isRight,
                        studentAnswer.getQuestionID(), score, studentAnswer.getStudentID(),
                        CheckSingleHomeworkActivity.this, CheckSingleHomeworkActivity.this);
                break;
            case R.id.check_half_btn://点击半对按钮
                // The popup returned is kept so the correct_rate_30 and correct_rate_60 cases
                // below can close it.
                halfPopup = checkPresenter.showCorrectRatePopup(this, v, this);
                break;
            case R.id.correct_rate_30://按30分提交
                // The rate popup is closed first, then 30 is submitted as not right.
                if (halfPopup != null && halfPopup.isShowing()) {
                    halfPopup.dismiss();
                }
                isRight = false;
                score = 30;
                checkPresenter.submitScoreWithoutTotal(studentAnswer.getAnswerID(), classId, homeworkId, isRight,
                        studentAnswer.getQuestionID(), score, studentAnswer.getStudentID(),
                        CheckSingleHomeworkActivity.this, CheckSingleHomeworkActivity.this);
                break;
            case R.id.correct_rate_60://按60分提交
                // Same as the 30 case but submits 60.
                if (halfPopup != null && halfPopup.isShowing()) {
                    halfPopup.dismiss();
                }
                isRight = false;
                score = 60;
                checkPresenter.submitScoreWithoutTotal(studentAnswer.getAnswerID(), classId, homeworkId, isRight,
                        studentAnswer.getQuestionID(), score, studentAnswer.getStudentID(),
                        CheckSingleHomeworkActivity.this, CheckSingleHomeworkActivity.this);
                break;
            case R.id.isHalf_tv:
            case R.id.half_check_icon:
                // Switches between normal and half-point marking; the next tap in the score grid
                // reads the new value.
                if (isHalf == 0) {
                    isHalf = 1;
                } else {
                    isHalf = 0;
                }
                updateHalfIcon();
                break;
        }
    }


    /**
     * 显示评分弹窗
     */
    public void showScorePopup() {
        // The callback is attached only when the popup is first built; later calls reuse the same
        // popup.
        if (scorePopup == null) {
            scorePopup = DialogUtils.createCorrectScorePopup(this, CheckSingleHomeworkActivity.this, new DialogUtils.ScoreInputCallback() {
                @Override
                public void onScoreInput(double score) {

                    // An invalid score already got a toast inside isValidScore and nothing is
                    // submitted.
                    if (isValidScore(score)) {
                        if (score == totalScore) {
                            isRight = true;
                        } else {
                            isRight = false;
                        }

                        // The parameter hides the field, so the activity's field is named
                        // explicitly so that resultBack reports this value.
                        CheckSingleHomeworkActivity.this.score = score;
                        checkPresenter.submitScoreWithTotal(studentAnswer.getAnswerID(), classId, homeworkId, isRight,
                                studentAnswer.getQuestionID(), CheckSingleHomeworkActivity.this.score,
                                studentAnswer.getStudentID(), studentAnswer.getQuestionsEntity().getQuestionScore(),
                                CheckSingleHomeworkActivity.this, CheckSingleHomeworkActivity.this);
                    }
                }
            });
        }
        // Shown at the bottom centre of the window that holds the title view.
        scorePopup.showAtLocation(titleTv, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    @Override
    protected void setView() {
        super.setView();
        backBtn.setVisibility(View.VISIBLE);
        otherBtn.setVisibility(View.VISIBLE);
        otherIco.setVisibility(View.GONE);
        otherTv.setVisibility(View.VISIBLE);
        otherTv.setText(R.string.i_want_feedback);

        // The title stays without a name when no answer entity was passed.
        titleTv.setText(studentName + "答题情况");
        answerViewPager.setAdapter(pagerAdapter);

        // Values 6 to 9 of showType show the exam score layout; any other value shows the homework
        // buttons.
        if(showType==6||showType==7||showType==8||showType==9){
            //需要评分信息
            examCorrectLayout.setVisibility(View.VISIBLE);
            homeworkCorrectLayout.setVisibility(View.GONE);
            // With more than 15 scores the grid is swapped for a single large score panel.
            // Example: totalScore 20 gives 21 items.
            if (correctAdapter.getItemCount() > 15) {
                examCorrectBigScoreLayout.setVisibility(View.VISIBLE);
                examCorrectList.setVisibility(View.GONE);
                if (answerStatus == 2) {
                    //待评分
                    currentScoreTv.setText("待批改");

                } else {
                    currentScoreTv.setText(CommonUtils.formatScore(studentScore) + "分");
                }
                if (studentAnswer != null) {
                    scoreStudentTv.setText(studentAnswer.getUserEntity().getUserName() + "的得分");
                }

            } else {
                examCorrectBigScoreLayout.setVisibility(View.GONE);
                examCorrectList.setVisibility(View.VISIBLE);
            }
            if (studentAnswer != null) {
                if (null != studentAnswer.getQuestionsEntity()) {
                    // Only statuses 2 and 3 set the bottom text; any other status leaves it
                    // unchanged.
                    if (studentAnswer.getStatus() == 2) {
                        correctExamBottomTv.setText("批改结果:未批改");
                    } else if (studentAnswer.getStatus() == 3) {
                        correctExamBottomTv.setText("批改结果:" + CommonUtils.formatScore(studentScore) + "分" +
                                "(共" + CommonUtils.formatScore(studentAnswer.getQuestionsEntity().getQuestionScore()) + "分)");
                    }

                }
            }
        }else{
            examCorrectLayout.setVisibility(View.GONE);
            homeworkCorrectLayout.setVisibility(View.VISIBLE);
        }


        // Five-column grid with x5 spacing; the adapter is attached even when the homework layout
        // is the one shown.
        SpaceItemDecoration decoration = new SpaceItemDecoration(getResources().getDimensionPixelOffset(R.dimen.x5));
        examCorrectList.addItemDecoration(decoration);
        GridLayoutManager layoutManager = new GridLayoutManager(this, 5);
        examCorrectList.setLayoutManager(layoutManager);
        examCorrectList.setAdapter(correctAdapter);
        // Sets the half-point icon from the starting isHalf value.
        updateHalfIcon();
    }
}
