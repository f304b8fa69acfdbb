/*
 * Lets a teacher mark students' answers to a wrong-book question as wrong, right or partly right,
 * one answer per ViewPager page, and send feedback with a screenshot. The Type bundle value
 * selects the mode. TYPE_PENDING pages through every student answer of a WrongBookQuestionEntity,
 * while TYPE_STUDENT shows a single student's answer to one question. Marks are sent through
 * AnswerScorePresenter.submitScore and the reply arrives in resultBack as code 1079. Pending mode
 * then drops the marked answer and moves on, and student mode leaves once the correction is
 * confirmed; goBack picks the return target in both modes.
 */
package com.valteza.teacher.modules.deploy.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valteza.teacher.R;
import com.valteza.teacher.base.BaseFragment;
import com.valteza.teacher.base.BaseFragmentActivity;
import com.valteza.teacher.common.FragmentListPagerAdapter;
import com.valteza.teacher.entity.AnswerModelFragment;
import com.valteza.teacher.entity.QuestionsEntity;
import com.valteza.teacher.entity.StudentEntity;
import com.valteza.teacher.entity.WrongBookAnswerEntity;
import com.valteza.teacher.entity.WrongBookQuestionEntity;
import com.valteza.teacher.answerreview.presenter.AnswerScorePresenter;
import com.valteza.teacher.modules.me.activity.FeedBackActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 批改或订正错误的的界面
 */

public class CorrectingActivity extends BaseFragmentActivity implements View.OnClickListener,
        ViewPager.OnPageChangeListener {

    /**
     * Possible values of type. With any other value the type-specific branches are all skipped and
     * the pager stays empty.
     */
    public static final int TYPE_PENDING = 0x01;
    public static final int TYPE_STUDENT = 0x02;
    private int type;

    private AnswerScorePresenter correctingHelper;

    private RelativeLayout backBtn;

    private RelativeLayout otherBtn;
    private ImageView otherIcon;
    private TextView otherText;
    private ViewPager answerPager;

    private List<BaseFragment> fragments;
    private FragmentListPagerAdapter pagerAdapter;
    private WrongBookQuestionEntity questionEntity;
    private List<WrongBookAnswerEntity> answers;
    private List<QuestionsEntity> questions;
    private QuestionsEntity question;
    private StudentEntity student;
    /**
     * Index of the page on screen. In pending mode it also indexes answers, because pages and
     * answers are added and removed together.
     */
    private int position = 0;
    /**
     * Set from the 1079 reply in student mode. When true, goBack opens StudentWrongBookActivity
     * instead of just finishing.
     */
    private boolean corrected = false;
    /**
     * Score of the last mark sent: 0 for wrong, 100 for right, 30 or 60 for partly right.
     */
    private int score = 0;
    private PopupWindow popupWindow;
    private TextView titleText;

    //关闭弹窗
    private void dismissPopup() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    @Override
    protected void initInstance2() {
        Bundle bundle = getIntent().getBundleExtra("data");
        if (bundle != null) {
//            当前位置
            position = bundle.getInt("Index");
            type = bundle.getInt("Type");
            questions = (List<QuestionsEntity>) bundle.getSerializable("WrongBook");
            student = (StudentEntity) bundle.getSerializable("Student");
            if (questions != null) {
//                当前题目
                question = questions.get(position);
                // The bundle index first selects the question from the list. position is then
                // reset to 0 because student mode shows that one question on a single page.
                position = 0;
            }
//            错误答案列表
            questionEntity = (WrongBookQuestionEntity) bundle.getSerializable("WrongBookQuestionEntity");

        }
    }

    @Override
    protected void initView2() {
        correctingHelper = new AnswerScorePresenter();
        answers = new ArrayList<>();
        if (questionEntity != null) {
            // answers is a separate copy. Removals from it do not change the entity's list;
            // getCurrentAnswer and showNext read the copy.
            answers.addAll(getAnswerList());
        }
        fragments = new ArrayList<>();
        pagerAdapter = new FragmentListPagerAdapter(getSupportFragmentManager());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.common_back_btn:
                goBack();
                break;
            case R.id.common_other_btn:
                //                提交反馈
                Bundle bundle = new Bundle();
                // The feedback screen gets a screenshot made by the presenter plus question and
                // answer ids. In pending mode the answer id is that of the answer on the current
                // page.
                bundle.putString("PhotoUrl", correctingHelper.captureFragmentScreen(this));
                if (type == TYPE_PENDING) {
//                    传题目ID和答案ID
                    bundle.putInt("QuestionId", questionEntity.getQuestionID());
                    bundle.putInt("AnswerID", getCurrentAnswer().getAnswerID());
                } else if (type == TYPE_STUDENT) {
//                    传题目ID和待订正的答案ID
                    bundle.putInt("QuestionId", question.getQuestionID());
                    bundle.putInt("AnswerID", question.getErrorAnswerID());
                }
                openActivityWithBundle(FeedBackActivity.class, bundle);
                break;
            case R.id.check_wrong_btn:
                // Only the 100 score is sent with true; 0, 30 and 60 are all sent as not correct.
                score = 0;
                correctingHelper.submitScore(getCurrentAnswer(), question, student,
                        false, score, this, this);
                break;
            case R.id.check_right_btn:
                score = 100;
                correctingHelper.submitScore(getCurrentAnswer(), question, student,
                        true, score, this, this);
                break;
            case R.id.check_half_btn:
//                选择正确率
                popupWindow = correctingHelper.showCorrectRatePopup(this, v, this);
                break;
            case R.id.correct_rate_30:
                dismissPopup();
                score = 30;
                correctingHelper.submitScore(getCurrentAnswer(), question, student,
                        false, score, this, this);
                break;
            case R.id.correct_rate_60:
                dismissPopup();
                score = 60;
                correctingHelper.submitScore(getCurrentAnswer(), question, student,
                        false, score, this, this);
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back runs goBack and then still passes the key on to the superclass.
            goBack();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 获取答案列表
     *
     * @return 答案列表
     */
    private List<WrongBookAnswerEntity> getAnswerList() {
        if (questionEntity != null) {
            return questionEntity.getStudentAnswerMetaList();
        }
        return null;
    }

    /**
     * 获取当前答案
     *
     * @return 当前答案
     */
    private WrongBookAnswerEntity getCurrentAnswer() {
        // Returns null whenever questionEntity is null. Otherwise it reads the local copy at
        // position, so position must lie within answers.
        if (getAnswerList() != null) {
            return answers.get(position);
        }
        return null;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Keeps position in step with swiping, so marks, feedback and the title all use the answer
        // on screen.
        this.position = position;
        updateTitle();
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void initData2() {
        if (type == TYPE_PENDING) {
            for (WrongBookAnswerEntity answer : getAnswerList()) {
                AnswerModelFragment fragment = new AnswerModelFragment();
                fragment.setUserName(answer.getStudentName());
                fragment.setStudentAnswer(answer.getStudentAnswer());
                fragments.add(fragment);
            }
            // Keeps every answer page alive so that no fragment is recreated while paging.
            answerPager.setOffscreenPageLimit(getAnswerList().size());
        } else if (type == TYPE_STUDENT) {
            AnswerModelFragment fragment = new AnswerModelFragment();
            fragment.setUserName(student.getStudentName());

            fragment.setStudentAnswer(question.getMyAnswer());

            fragments.add(fragment);
        }
        pagerAdapter.setFragments(fragments);
        answerPager.setAdapter(pagerAdapter);
        // Opens on the page given by position, as set in initInstance2.
        answerPager.setCurrentItem(position);
        answerPager.addOnPageChangeListener(this);
    }

    @Override
    public void resultBack(final Object... obj) {
        final int code = (int) obj[0];
        final String result = (String) obj[1];
        // The UI work is posted to the UI thread, while dismissProgress below runs directly and
        // may run before that work does.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (code == 1079) {
                    if (type == TYPE_PENDING) {
//                        待批订正：删除答案列表，并进入下一题，如果已没有答案，就直接返回
                        int index = correctingHelper.parseStudentIndex(result,
                                CorrectingActivity.this, code, answers);
                        // index is the answers slot that the presenter found for the marked
                        // student. Any value outside 0 to size-1 ends the session through goBack.
                        if (index >= 0 && index < answers.size()) {
                            answers.remove(index);
                            // answers and fragments are removed at the same index so that page i
                            // still shows answer i.
                            fragments.remove(index);
                            showNext();
                        } else {
                            goBack();
                        }
                    } else if (type == TYPE_STUDENT) {
//                        标记已订正
                        corrected = correctingHelper.parseScoreResult(result,
                                CorrectingActivity.this, code);
                        if (corrected) {
                            goBack();
                        }
                    }
                }
            }
        });

        dismissProgress();
    }

    //显示下一个
    private void showNext() {
//        如果已没有答案就返回
        int size = answers.size();
        // When nothing is left to mark, goBack hands the now-empty list back.
        if (size <= 0) {
            goBack();
        } else {
//            如果存在就看后面还有没有，有就显示后面的，没有就跳到第一个
            int next = position < size ? position : 0;
            // next keeps the same slot, which now holds the following answer, or wraps to 0 past
            // the end. With 3 answers at position 1, one removal leaves 2 and next is 1, the old
            // third answer; at position 2, next is 0. The adapter gets the shorter list before the
            // page changes.
            pagerAdapter.setFragments(fragments);
            pagerAdapter.notifyDataSetChanged();
            position = next;
            answerPager.setCurrentItem(next);
            updateTitle();
        }
    }

    //返回
    private void goBack() {
        Bundle bundle = new Bundle();
        if (type == TYPE_PENDING) {
            // The answers still unmarked are sent to PendingCorrectionActivity together with the
            // action string.
            bundle.putSerializable("WrongBookAnswers", (Serializable) answers);
            openActivityWithBundleAction(PendingCorrectionActivity.class, bundle,
                    "com.valteza.teacher.CORREC_WRONG_BOOK_SUCCESS");
        } else if (type == TYPE_STUDENT) {
            if (corrected) {
                openActivityWithAction(StudentWrongBookActivity.class,
                        "com.valteza.teacher.CORREC_WRONG_BOOK_SUCCESS");
            } else {
                // An uncorrected student answer just closes this screen, with nothing passed back.
                finish();
            }
        }
    }

    @Override
    protected void initListener2() {
        titleText = (TextView) findView(R.id.common_title_tv);
        backBtn = (RelativeLayout) findView(R.id.common_back_btn);
        otherIcon = (ImageView) findView(R.id.common_other_ico);
        otherText = (TextView) findView(R.id.common_other_tv);
        otherBtn = (RelativeLayout) findView(R.id.common_other_btn);
        answerPager = (ViewPager) findView(R.id.answer_viewpager);
    }

    @Override
    protected void setView() {
        super.setView();

        backBtn.setVisibility(View.VISIBLE);

        otherBtn.setVisibility(View.VISIBLE);
        otherIcon.setVisibility(View.GONE);
        otherText.setVisibility(View.VISIBLE);
        otherText.setText(R.string.i_want_feedback);
        // In pending mode the title reads the current answer, so answers must be non-empty when
        // setView runs.
        updateTitle();
    }

    //修改title
    private void updateTitle() {
        if (type == TYPE_PENDING) {
            titleText.setText(getCurrentAnswer().getStudentName() + "\u7684\u7b54\u6848");
        } else if (type == TYPE_STUDENT) {
            titleText.setText(student.getStudentName() + "\u7684\u7b54\u6848");
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.correcting_homework_layout;
    }

    @Override
    protected void initState() {

    }
}
