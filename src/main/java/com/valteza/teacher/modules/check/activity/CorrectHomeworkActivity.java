/*
 * Grades one question's answers one student at a time. Each student in the clicked question's
 * not-yet-corrected list gets an AnswerModelFragment page in a ViewPager. The intent bundle is
 * read in initInstance2. initView2 builds the pages and the score adapter, and initListener2 binds
 * the views, so both must run before setView and initState use those objects. Exam entries
 * (showType 6–9) grade with a score grid or a typed-in score. Other entries use wrong/half/right
 * buttons. Every grade goes through the presenter, and resultBack marks the page corrected and
 * moves on. Most steps share currentIndex, currentAnswer, currentScore, currentStatus, fullScore
 * and isHalf.
 */
package com.valteza.teacher.modules.check.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valteza.teacher.R;
import com.valteza.teacher.adapter.CommonViewHolder;
import com.valteza.teacher.adapter.ScoreAdapter;
import com.valteza.teacher.analysis.presenter.AnswerScoreController;
import com.valteza.teacher.base.BaseFragment;
import com.valteza.teacher.base.BaseFragmentActivity;
import com.valteza.teacher.common.FragmentListPagerAdapter;
import com.valteza.teacher.config.AppConfig;
import com.valteza.teacher.entity.AnswerModelFragment;
import com.valteza.teacher.entity.ClickStudentItemDataModel;
import com.valteza.teacher.entity.NoCheckQuestionDataModel;
import com.valteza.teacher.entity.QuestionAnswerModel;
import com.valteza.teacher.entity.StudentAnswerEntity;
import com.valteza.teacher.entity.StudentAnswerModel;
import com.valteza.teacher.entity.StudentEntity;
import com.valteza.teacher.modules.me.activity.FeedBackActivity;
import com.valteza.teacher.util.CommonUtils;
import com.valteza.teacher.util.DialogUtils;
import com.valteza.teacher.util.SpaceItemDecoration;

import java.util.ArrayList;
import java.util.List;

/**
 * 逐个学生批改题目答案
 */
public class CorrectHomeworkActivity extends BaseFragmentActivity implements View.OnClickListener, ViewPager.OnPageChangeListener {

    /**
     * Both ids come from the intent bundle and are passed unchanged to every score submission.
     */
    private int homeworkId;
    private int classId;

    //自定义标题
    private TextView titleText;//标题
    private RelativeLayout backButton;//返回按钮
    private ImageView otherIcon;//右边的小图标
    private TextView otherText;//右边的文字
    private RelativeLayout otherButton;//右边的按钮

    private ViewPager answerViewPager;//答案的滑动页
    private FragmentListPagerAdapter pagerAdapter;//fragment页面的适配器
    private List<BaseFragment> fragments;//答案的fragment页
    private AnswerScoreController presenter;//批改的控制器
    /**
     * Taken from noCheckQuestions at the clicked question's index. Position i here is also pager
     * page i and fragments.get(i), so these three lists must stay aligned.
     */
    private List<StudentEntity> students;//所有未被批改的学生信息

    private ImageView wrongButton;//错按钮
    private ImageView halfButton;//半对按钮
    private ImageView rightButton;//对按钮

    /**
     * Set by loadCurrentAnswer from the current answer's question score. It is the upper bound for
     * the score grid and for typed-in scores.
     */
    private double fullScore;//当前题目总分
    /**
     * 0 means half points are off. loadCurrentAnswer resets it from the question on every page
     * load, and the half toggle flips it locally, so a toggle lasts only until the page changes.
     */
    private int isHalf = 0;

    private StudentAnswerModel studentAnswerModel;
    private List<StudentAnswerEntity> studentAnswerList;
    private QuestionAnswerModel questionAnswerModel;

    /**
     * Its index selects the question inside noCheckQuestions, and its childIndex gives the
     * starting page. Both are parsed with Integer.parseInt.
     */
    private ClickStudentItemDataModel clickedStudentItem;
    /**
     * Page positions graded successfully in this session, each added once by resultBack. The list
     * goes back to ShowUserAnswerActivity and is used to disable grading on pages already done.
     */
    private ArrayList<Integer> correctedStudentIndexes;

    /**
     * Stays -1 until initView2 sets it from childIndex. After that it is both the pager position
     * and the index into students.
     */
    private int currentIndex = -1;//当前的答案索引
    private StudentAnswerEntity currentAnswer;//当前条目的答题信息

    private StringBuilder titleBuilder;

    private TextView bottomText;
    private View checkBg;
    /**
     * A status of 2 is treated throughout as pending, in which case the score text shows "待批改"
     * instead of this value.
     */
    private double currentScore = -1;//当前选中选项的评分
    private int currentStatus = -1;//当前选中选项的状态
    private RecyclerView examCorrectList;//考试批改区
    private LinearLayout examCorrectLayout;//考试批改区
    private LinearLayout homeworkCorrectLayout;//作业批改区
    private ScoreAdapter scoreAdapter;//选择分数的适配器
    /**
     * Rebuilt in place by refreshScoreOptions on every page change and handed to scoreAdapter.
     */
    private List<Double> scoreOptions = new ArrayList<>();//可选分数
    private List<NoCheckQuestionDataModel> noCheckQuestions;
    /**
     * Values 6, 7, 8 and 9 select the exam grading layout in setView; any other value shows the
     * homework buttons.
     */
    private int showType;//代表从哪个入口进入当前activity

    private TextView correctExamBottomText;
    private LinearLayout examBigScoreLayout;
    private TextView currentScoreText;
    private TextView scoreStudentText;
    private RelativeLayout correctButton;//批改按钮
    private TextView halfToggleText;//半对的文字
    private ImageView halfCheckIcon;//半对的图标
    /**
     * Created on first use by showCorrectPopup and reused afterwards. halfPopup instead holds
     * whatever the presenter returns for the half-right button.
     */
    private PopupWindow correctPopup;
    private PopupWindow halfPopup;

    @Override
    protected int getLayoutId() {
        return R.layout.correcting_homework_layout;
    }

    /**
     * Returns the question index and the corrected page positions to ShowUserAnswerActivity,
     * opened with a custom action string. Called from the back button, the back key, and
     * resultBack once every page is corrected.
     */
    private void openUserAnswerPage() {
        Bundle bundle = new Bundle();
        bundle.putInt("QuestionIndex", Integer.parseInt(clickedStudentItem.getIndex()));
        bundle.putIntegerArrayList("StudentIndex", correctedStudentIndexes);
        openActivityWithBundleAction(ShowUserAnswerActivity.class, bundle, "com.valteza.teacher.CORRECT_HOMEWORK_BACK");
    }

    @Override
    protected void initInstance2() {
        // Without a "data" bundle every field below keeps its default. The three answer sources
        // are tried in a fixed priority everywhere: questionAnswerModel, then studentAnswerModel,
        // then studentAnswerList.
        Bundle intentData = getIntent().getBundleExtra("data");
        if (intentData != null) {
            classId = intentData.getInt("ClassID");
            homeworkId = intentData.getInt("HomeworkID");
            questionAnswerModel = (QuestionAnswerModel) intentData.getSerializable("QuestionAnswerModel");
            clickedStudentItem = (ClickStudentItemDataModel) intentData.getSerializable("ClickStudentItemDataModel");
            noCheckQuestions = (List<NoCheckQuestionDataModel>) intentData.getSerializable("NoCheckQuestionDataModel");
            studentAnswerModel = (StudentAnswerModel) intentData.getSerializable("StudentAnswer");
            studentAnswerList = (List<StudentAnswerEntity>) intentData.getSerializable("StudentAnswerList");
            showType = intentData.getInt("showType");
            Log.e("DBC", "showType--->" + showType);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * Grading is allowed only on pages not yet in correctedStudentIndexes. The reload runs only
     * when the position differs from currentIndex, so the first page shown relies on the loading
     * already done in initView2.
     */
    @Override
    public void onPageSelected(int position) {
        setCheckButtonsEnabled(!correctedStudentIndexes.contains(position));
        if (currentIndex != position) {
            currentIndex = position;
            // The order matters: loadCurrentAnswer sets fullScore and isHalf before
            // refreshScoreOptions and updateHalfIcon read them.
            loadCurrentAnswer();

            updateTitle(currentIndex);

            refreshScoreOptions();

            updateHalfIcon();
            // Same display rule as setView: a pending answer shows "待批改" instead of its stored
            // score.
            if (currentStatus == 2) {
                currentScoreText.setText("待批改");
            } else {
                currentScoreText.setText(CommonUtils.formatScore(currentScore) + "分");
            }
            if (currentAnswer != null && currentAnswer.getQuestionsEntity() != null) {
                correctExamBottomText.setText("批改结果:" + CommonUtils.formatScore(currentScore) + "分(共" + CommonUtils.formatScore(currentAnswer.getQuestionsEntity().getQuestionScore()) + "分)");
            }
        }
    }

    /**
     * Posts through runOnUiThread so it can be called from any thread. Disabling also shows the
     * checkBg overlay and switches the label to "已批改".
     */
    private void setCheckButtonsEnabled(final boolean enabled) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                wrongButton.setEnabled(enabled);
                halfButton.setEnabled(enabled);
                rightButton.setEnabled(enabled);
                if (enabled) {
                    checkBg.setVisibility(View.GONE);
                    bottomText.setText("批改结果");
                } else {
                    checkBg.setVisibility(View.VISIBLE);
                    bottomText.setText("已批改");
                }
            }
        });
    }

    /**
     * Clears and reuses titleBuilder to build "<name>的答案", and sets the score label to
     * "<name>的得分". The shown callers always pass currentIndex, which is the index the name is read
     * from.
     */
    private void updateTitle(int index) {
        if (fragments.get(index) instanceof AnswerModelFragment) {
            titleBuilder.delete(0, titleBuilder.length());
            titleBuilder.append(((AnswerModelFragment) fragments.get(currentIndex)).getUserName());
            titleBuilder.append("的答案");
            titleText.setText(titleBuilder.toString());
            scoreStudentText.setText(((AnswerModelFragment) fragments.get(currentIndex)).getUserName() + "的得分");
        }
    }

    @Override
    public void initData2() {

    }

    /**
     * Builds one page per student of the clicked question, filling each page's answer from the
     * first answer source present. The presenter looks the answer up by student id and the clicked
     * item.
     */
    @Override
    protected void initView2() {
        presenter = new AnswerScoreController();
        fragments = new ArrayList<>();
        titleBuilder = new StringBuilder();
        correctedStudentIndexes = new ArrayList<>();
        if (noCheckQuestions != null && noCheckQuestions.size() > 0 && clickedStudentItem != null) {
            students = noCheckQuestions.get(Integer.parseInt(clickedStudentItem.getIndex())).getNoCheckStudentID();
            for (StudentEntity student : students) {
                AnswerModelFragment fragment = new AnswerModelFragment();
                fragment.setUserName(student.getUserName());
                if (questionAnswerModel != null) {
                    fragment.setStudentAnswer(presenter.findUncorrectedAnswer(questionAnswerModel.getNoCorrAnswer(), student.getStudentID(), clickedStudentItem).getAnswer());
                } else if (studentAnswerModel != null) {
                    fragment.setStudentAnswer(presenter.findUncorrectedAnswer(studentAnswerModel.getNoCorrection(), student.getStudentID(), clickedStudentItem).getAnswer());
                } else if (studentAnswerList != null) {
                    fragment.setStudentAnswer(presenter.findUncorrectedAnswer(studentAnswerList, student.getStudentID(), clickedStudentItem).getAnswer());
                }

                fragments.add(fragment);
            }
        }
        // The starting page comes from the clicked item's childIndex, so it must be a valid
        // position in students.
        currentIndex = Integer.parseInt(clickedStudentItem.getChildIndex());

        loadCurrentAnswer();


        pagerAdapter = new FragmentListPagerAdapter(getSupportFragmentManager());
        pagerAdapter.setFragments(fragments);

        scoreOptions.clear();

        loadCurrentAnswer();
        // Seeds the score and status before the adapter exists, because ScoreAdapter takes them in
        // its constructor.
        if (currentAnswer != null) {
            currentScore = currentAnswer.getScore();
            currentStatus = currentAnswer.getStatus();
        }
        scoreAdapter = new ScoreAdapter(this, R.layout.exam_correct_item, scoreOptions, currentScore, fullScore, currentStatus);
        // Must come after the adapter is created, since refreshScoreOptions pushes the rebuilt
        // list into scoreAdapter.
        refreshScoreOptions();
    }

    /**
     * 加载当前的答案
     */
    public void loadCurrentAnswer() {
        if (questionAnswerModel != null) {
            currentAnswer = presenter.findUncorrectedAnswer(questionAnswerModel.getNoCorrAnswer(), students.get(currentIndex).getStudentID(), clickedStudentItem);
        } else if (studentAnswerModel != null) {
            currentAnswer = presenter.findUncorrectedAnswer(studentAnswerModel.getNoCorrection(), students.get(currentIndex).getStudentID(), clickedStudentItem);
        } else if (studentAnswerList != null) {
            currentAnswer = presenter.findUncorrectedAnswer(studentAnswerList, students.get(currentIndex).getStudentID(), clickedStudentItem);
        }
        fullScore = currentAnswer.getQuestionsEntity().getQuestionScore();
        isHalf = currentAnswer.getQuestionsEntity().getIsHalf();
    }

    /**
     * 刷新批改的分数
     */
    public void refreshScoreOptions() {
        if (currentAnswer != null) {
            //本题的得分
            currentScore = currentAnswer.getScore();
            //本题的批改状态
            currentStatus = currentAnswer.getStatus();
        }
        scoreOptions.clear();
        for (int i = 0; i <= fullScore; i++) {
            if (currentScore + 0.5 == i) {
                scoreOptions.add(currentScore);
            }
            scoreOptions.add((double) i);
        }

        scoreAdapter.setScores(scoreOptions);
        scoreAdapter.updateScore(currentStatus, currentScore);
        scoreAdapter.notifyDataSetChanged();
    }

    /**
     * Shows the checked half icon whenever isHalf is non-zero.
     */
    public void updateHalfIcon() {
        if (isHalf == 0) {
            halfCheckIcon.setImageResource(R.drawable.half_unchecked);
        } else {
            halfCheckIcon.setImageResource(R.drawable.half_checked);
        }
    }

    /**
     * Only looks up views here; the listeners are attached later in initState.
     */
    @Override
    protected void initListener2() {
        titleText = (TextView) findView(R.id.common_title_tv);
        backButton = (RelativeLayout) findView(R.id.common_back_btn);
        otherIcon = (ImageView) findView(R.id.common_other_ico);
        otherText = (TextView) findView(R.id.common_other_tv);
        otherButton = (RelativeLayout) findView(R.id.common_other_btn);
        answerViewPager = (ViewPager) findView(R.id.answer_viewpager);
        wrongButton = (ImageView) findView(R.id.check_wrong_btn);
        halfButton = (ImageView) findView(R.id.check_half_btn);
        rightButton = (ImageView) findView(R.id.check_right_btn);
        checkBg = findView(R.id.check_bg);
        bottomText = (TextView) findView(R.id.correct_bottom_tv);
        examCorrectLayout = (LinearLayout) findView(R.id.exam_correct_layout);
        examCorrectList = (RecyclerView) findView(R.id.exam_correct_list);
        homeworkCorrectLayout = (LinearLayout) findView(R.id.homework_correct_layout);
        correctExamBottomText = (TextView) findView(R.id.correct_exam_bottom_tv);
        examBigScoreLayout = (LinearLayout) findView(R.id.exam_correct_big_score_layout);
        currentScoreText = (TextView) findView(R.id.current_score_tv);
        scoreStudentText = (TextView) findView(R.id.score_student_tv);
        correctButton = (RelativeLayout) findView(R.id.correct_btn);
        halfToggleText = (TextView) findView(R.id.isHalf_tv);
        halfCheckIcon = (ImageView) findView(R.id.half_check_icon);
    }

    /**
     * 显示批改对话框
     */
    public void showCorrectPopup() {
        if (correctPopup == null) {
            correctPopup = DialogUtils.createCorrectScorePopup(this, this, new DialogUtils.ScoreInputCallback() {
                @Override
                public void onScoreInput(double inputScore) {
                    if (isValidScore(inputScore)) {
                        boolean isCorrect = inputScore == fullScore;

                        presenter.submitScoreWithTotal(currentAnswer.getAnswerID(), classId,
                                homeworkId, isCorrect, currentAnswer.getQuestionID(), inputScore,
                                currentAnswer.getStudentID(),
                                currentAnswer.getQuestionsEntity().getQuestionScore(),
                                CorrectHomeworkActivity.this, CorrectHomeworkActivity.this);
                    }
                }
            });
        }
        correctPopup.showAtLocation(titleText, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    /**
     * Accepts a score no greater than fullScore whose decimal string has exactly one digit after
     * the point, and whose formatted form ends in ".5" or ".0". Examples: 3.5 gives "5" and
     * passes; 7.0 gives "0" and passes; 3.25 gives "25" and fails. A rejected score shows either
     * the over-total toast or the half-point-only toast.
     */
    public boolean isValidScore(double inputScore) {
        String formatScore = AppConfig.ONE_DECIMAL_FORMAT.format(inputScore);

        String inputScoreStr = String.valueOf(inputScore);
        String decimalStr = inputScoreStr.substring(inputScoreStr.lastIndexOf(".") + 1, inputScoreStr.length());
        if (inputScore <= fullScore) {
            if ((formatScore.endsWith(".5") || formatScore.endsWith(".0")) && decimalStr.length() == 1) {
                return true;
            }
        }
        if (inputScore > fullScore) {
            showToast("请输入小于题目总分的分值！");
        } else {
            showToast("仅支持整数和0.5分批改！");
        }
        return false;
    }

    @Override
    protected void setView() {
        super.setView();

        backButton.setVisibility(View.VISIBLE);
        otherButton.setVisibility(View.VISIBLE);

        otherIcon.setVisibility(View.GONE);
        otherText.setVisibility(View.VISIBLE);
        otherText.setText(R.string.i_want_feedback);

        answerViewPager.setOffscreenPageLimit(fragments.size());
        answerViewPager.setAdapter(pagerAdapter);
        answerViewPager.setCurrentItem(currentIndex);
        updateTitle(currentIndex);

        // Entry types 6–9 use the exam score area; every other type uses the homework
        // right/half/wrong buttons.
        if (showType == 6 || showType == 7 || showType == 8 || showType == 9) {
            examCorrectLayout.setVisibility(View.VISIBLE);
            homeworkCorrectLayout.setVisibility(View.GONE);

            // With more than 15 score options the grid is replaced by the large-score layout. For
            // example, fullScore 15 already yields 16 whole-number options.
            if (scoreAdapter.getItemCount() > 15) {
                //如果分数段多余15个显示大分数的类型
                examBigScoreLayout.setVisibility(View.VISIBLE);
                examCorrectList.setVisibility(View.GONE);
                if (currentStatus == 2) {
                    currentScoreText.setText("待批改");
                } else {
                    currentScoreText.setText(CommonUtils.formatScore(currentScore) + "分");
                }
            } else {
                examBigScoreLayout.setVisibility(View.GONE);
                examCorrectList.setVisibility(View.VISIBLE);
            }

            if (currentAnswer != null && currentAnswer.getQuestionsEntity() != null) {
                correctExamBottomText.setText("批改结果:" + CommonUtils.formatScore(currentScore) + "分(共" + CommonUtils.formatScore(currentAnswer.getQuestionsEntity().getQuestionScore()) + "分)");
            }
        } else {
            examCorrectLayout.setVisibility(View.GONE);
            homeworkCorrectLayout.setVisibility(View.VISIBLE);
        }


        // The five-column score grid is set up for every entry type, even when its layout is
        // hidden.
        SpaceItemDecoration decoration = new SpaceItemDecoration(getResources().getDimensionPixelOffset(R.dimen.x5));
        examCorrectList.addItemDecoration(decoration);
        GridLayoutManager layoutManager = new GridLayoutManager(this, 5);
        examCorrectList.setLayoutManager(layoutManager);
        examCorrectList.setAdapter(scoreAdapter);

        updateHalfIcon();
    }

    @Override
    protected void initState() {
        answerViewPager.addOnPageChangeListener(this);
        scoreAdapter.setListener(new CommonViewHolder.OnItemClickListener() {
            @Override
            public void onItemClick(View view, final Object item) {
                // With half points off, tapping the score an already graded answer already has is
                // refused. Otherwise only the whole part is submitted; for example, a tapped 2.5
                // submits 2, and isCorrect compares that 2 with fullScore.
                if (isHalf == 0) {
                    //如果当前的得分状态不是待批改状态
                    if (currentAnswer.getStatus() != 2) {
                        //并且当前点击的分数和当前的分数相同
                        if ((Double) item == currentScore) {
                            showToast("当前题目评分已经是" + AppConfig.ONE_DECIMAL_FORMAT.format((Double) item) + "分");
                            return;
                        }
                    }
                    boolean isCorrect = ((Double) item).intValue() == fullScore;
                    presenter.submitScoreWithTotal(currentAnswer.getAnswerID(), classId, homeworkId, isCorrect, currentAnswer.getQuestionID(), ((Double) item).intValue(),
                            currentAnswer.getStudentID(), currentAnswer.getQuestionsEntity().getQuestionScore(), CorrectHomeworkActivity.this, CorrectHomeworkActivity.this);
                } else {
                    // With half points on, a tap is refused only when the answer is graded, the
                    // tapped value equals the current score, and that score is a .5 value or
                    // equals fullScore.
                    String itemDoubleStr = AppConfig.ONE_DECIMAL_FORMAT.format((Double) item);

                    //如果当前的得分状态不是待批改状态
                    if (!(currentAnswer.getStatus() != 2 //当前分数的状态不是未批改
                            && ((Double) item).doubleValue() == currentScore//并且当前分数等于用户点击分数
                            && (itemDoubleStr.endsWith(".5")
                            || currentScore == fullScore))//并且是.5或满分
                            ) {
                        // The full score, or exactly half a point below the current score, is
                        // submitted directly. Example: currentScore 3.5 and a tap on 3 submits 3
                        // without asking.
                        if (((Double) item).doubleValue() == fullScore || ((Double) item).doubleValue() == currentScore - 0.5
                                ) {
                            boolean isCorrect = ((Double) item).doubleValue() == fullScore;
                            presenter.submitScoreWithTotal(currentAnswer.getAnswerID(), classId, homeworkId, isCorrect, currentAnswer.getQuestionID(), (double) item,
                                    currentAnswer.getStudentID(), currentAnswer.getQuestionsEntity().getQuestionScore(), CorrectHomeworkActivity.this, CorrectHomeworkActivity.this);
                        } else {
                            // Any other tap dims the window and offers "+0.5". isShowHalf is true
                            // only when the tapped value is the graded answer's current score.
                            // Example: fullScore 5, graded 3, tap 3 opens the window; onSubmit
                            // sends 3 and onHalfScore sends 3.5.
                            DialogUtils.setWindowAlpha(0.5f, CorrectHomeworkActivity.this);
                            boolean isShowHalf = false;
                            //作为原来的得分,如果为待批改状态不启用
                            if ((currentAnswer.getStatus() != 2)) {
                                //如果现在当前的评分存在了并且不是待批改
                                if (currentScore == ((Double) item).doubleValue()) {
                                    isShowHalf = true;
                                }
                            }

                            DialogUtils.showHalfScoreWindow(
                                    CorrectHomeworkActivity.this,
                                    "+0.5", isShowHalf, new DialogUtils.HalfScoreCallback() {
                                        @Override
                                        public void onSubmit() {
                                            boolean isCorrect = ((Double) item).doubleValue() == fullScore;
                                            presenter.submitScoreWithTotal(currentAnswer.getAnswerID(),
                                                    classId, homeworkId, isCorrect, currentAnswer.getQuestionID(),
                                                    (double) item, currentAnswer.getStudentID(), currentAnswer.getQuestionsEntity().getQuestionScore(),
                                                    CorrectHomeworkActivity.this, CorrectHomeworkActivity.this);
                                        }

                                        @Override
                                        public void onHalfScore() {
                                            // isCorrect is computed from the tapped value, not
                                            // from the raised value that is sent.
                                            double doubleNumber = (Double) item + 0.5;
                                            boolean isCorrect = ((Double) item).doubleValue() == fullScore;
                                            presenter.submitScoreWithTotal(currentAnswer.getAnswerID(),
                                                    classId, homeworkId, isCorrect, currentAnswer.getQuestionID(),
                                                    doubleNumber, currentAnswer.getStudentID(), currentAnswer.getQuestionsEntity().getQuestionScore(),
                                                    CorrectHomeworkActivity.this, CorrectHomeworkActivity.this);
                                        }

                                        @Override
                                        public void onCancel() {

                                        }
                                    }, view
                            );
                        }
                    } else {
                        showToast("当前题目评分已经是" + AppConfig.ONE_DECIMAL_FORMAT.format((Double) item) + "分");
                    }
                }
            }
        });

        // These three views call onClick through this activity. The other ids handled there are
        // listed for the views of the popups built with this activity as listener.
        correctButton.setOnClickListener(this);
        halfToggleText.setOnClickListener(this);
        halfCheckIcon.setOnClickListener(this);
    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            //返回按钮
            case R.id.common_back_btn:
                openUserAnswerPage();
                break;
            case R.id.common_other_btn:
                Bundle bundle = new Bundle();
                // The feedback page gets a screen capture path from the presenter, plus the
                // current answer, question and student ids when an answer is loaded.
                bundle.putString("PhotoUrl", presenter.captureFragmentScreen(this));
                if (currentAnswer != null) {
                    bundle.putInt("AnswerID", currentAnswer.getAnswerID());
                    bundle.putInt("QuestionId", currentAnswer.getQuestionID());
                    bundle.putInt("StudentId", currentAnswer.getStudentID());
                }
                openActivityWithBundle(FeedBackActivity.class, bundle);
                break;
            case R.id.correct_btn:
                showCorrectPopup();
                break;
            case R.id.isHalf_tv:
            case R.id.half_check_icon:
                // Flips half-point mode for the current page only; the next page load resets it
                // from the question.
                if (isHalf == 0) {
                    isHalf = 1;
                } else {
                    isHalf = 0;
                }
                updateHalfIcon();
                break;
            case R.id.check_wrong_btn://错按钮
                presenter.submitScoreWithoutTotal(currentAnswer.getAnswerID(), classId, homeworkId, false, currentAnswer.getQuestionID(), 0.0, currentAnswer.getStudentID(), this, this);
                break;
            case R.id.check_half_btn://半对按钮
                halfPopup = presenter.showCorrectRatePopup(this, v, this);
                break;
            case R.id.check_right_btn://对按钮
                presenter.submitScoreWithoutTotal(currentAnswer.getAnswerID(), classId, homeworkId, true, currentAnswer.getQuestionID(), 100.0, currentAnswer.getStudentID(), this, this);
                break;
            case R.id.cancel_btn:
            case R.id.close_window:
                if (correctPopup != null) {
                    correctPopup.dismiss();
                }
                break;
            // Both partial-credit choices close the half popup, if it is showing, before
            // submitting.
            case R.id.correct_rate_30:
                if (halfPopup != null && halfPopup.isShowing()) {
                    halfPopup.dismiss();
                }
                presenter.submitScoreWithoutTotal(currentAnswer.getAnswerID(), classId, homeworkId, false, currentAnswer.getQuestionID(), 30.0, currentAnswer.getStudentID(), this, this);
                break;
            case R.id.correct_rate_60:
                if (halfPopup != null && halfPopup.isShowing()) {
                    halfPopup.dismiss();
                }
                presenter.submitScoreWithoutTotal(currentAnswer.getAnswerID(), classId, homeworkId, false, currentAnswer.getQuestionID(), 60.0, currentAnswer.getStudentID(), this, this);
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            openUserAnswerPage();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void resultBack(final Object... obj) {
        final int code = (int) obj[0];
        final String message = (String) obj[1];
        dismissProgress();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if ((code == 1017 || code == 2019)) {
                    if (presenter.parseFragmentResult(message, code, CorrectHomeworkActivity.this)) {
                        if (!correctedStudentIndexes.contains(currentIndex)) {
                            correctedStudentIndexes.add(currentIndex);
                            setCheckButtonsEnabled(false);
                            // Leaves once all pages are corrected. Otherwise it moves to the next
                            // page, or wraps to page 0 after the last one. Example: 3 pages,
                            // grading page 2 with page 0 already done gives size 2, so it wraps to
                            // page 0, where onPageSelected keeps grading disabled.
                            if (correctedStudentIndexes.size() == fragments.size()) {
                                openUserAnswerPage();
                            } else if (currentIndex < fragments.size() - 1) {
                                answerViewPager.setCurrentItem(currentIndex + 1);
                            } else {
                                answerViewPager.setCurrentItem(0);
                            }
                        }
                    }
                }
            }
        });
    }

    public void refreshView() {
    }
}
