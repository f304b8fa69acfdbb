/*
 * Lists every student's answer to one question, received in the "data" bundle, and lets the
 * teacher open an answer image full screen or send one answer to CheckSingleHomeworkActivity for
 * marking. The row sent for marking is remembered in clickedIndex. When a
 * CORRECT_SINGLE_HOMEWORK_SUCCESS intent comes back through onNewIntent, that row's score and
 * status are updated and dataChanged is set. goBack then either finishes or, if something changed,
 * sends the whole updated list to ShowUserAnswerActivity with the CORRECT_ALL_HOMEWORK_SUCCESS
 * action. The adapter is built in initView from the list read in initInstance, and setView and
 * initState use views looked up in initListener, so these hooks depend on running in that order.
 */
package com.valteza.teacher.modules.check.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.valteza.teacher.R;
import com.valteza.teacher.base.BaseActivity;
import com.valteza.teacher.entity.StudentAnswerEntity;
import com.valteza.teacher.adapter.StudentAnswerAdapter;
import com.valteza.teacher.analysis.presenter.AnswerPopupFactory;
import com.valteza.teacher.modules.check.diyview.ZoomImageView;
import com.valteza.teacher.modules.me.activity.FeedBackActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 查看所有回答题目
 */
public class CheckAllAnswerActivity extends BaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener,StudentAnswerAdapter.OnCheckClickListener{
    private TextView titleText;
    private RelativeLayout backButton;
    private ImageView otherIcon;
    private RelativeLayout otherButton;
    private TextView otherText;
    private ListView answerList;
    private StudentAnswerAdapter answerAdapter;
    /**
     * Updated in place by onNewIntent and sent back whole by goBack; initView replaces null with
     * an empty list, so later code never sees null.
     */
    private List<StudentAnswerEntity> studentAnswers;
    private int classId;
    private int homeworkId;
    //==============================图片操作相关==============================
    private RelativeLayout answerImagePopup;
    private LinearLayout answerImageContainer;
    private LayoutInflater inflater;
    private ZoomImageView answerImageView;

    //数据编辑开关
    private int[] clickedIndex=new int[1];
    /**
     * Set once a marking result arrives; goBack uses it to choose between returning the updated
     * list and simply finishing.
     */
    private boolean dataChanged=false;
    //单题批改数据传递
    private int showType;
    private AnswerPopupFactory photoUrlHelper;



    @Override
    protected int getLayoutId2() {
        return R.layout.check_all_answer_activity;
    }

    /**
     * Rebuilds the popup content on each opening: the container is emptied and a fresh zoom view
     * is inflated. The view stays hidden until Glide delivers the bitmap, so neither a blank view
     * nor an earlier image is shown. The row's answer field is the image source, decoded to fit
     * within the screen width and height.
     */
    private void loadAnswerImage(final int position) {
        answerImageContainer.removeAllViews();
        View convertView = inflater.inflate(R.layout.zoom_image_item_layout, answerImageContainer, false);
        answerImageView = (ZoomImageView) convertView.findViewById(R.id.user_answer_img);
        answerImageView.setVisibility(View.GONE);
        answerImageContainer.addView(convertView);
        //===========================加载图片===========================
        Glide.with(this)
                .load(studentAnswers.get(position).getAnswer())
                .asBitmap()
                .fitCenter()
                .into(new SimpleTarget<Bitmap>(app.screenWidth, app.screenHeight) {
                    @Override
                    public void onResourceReady(Bitmap bitmap, com.bumptech.glide.request.animation.GlideAnimation<? super Bitmap> glideAnimation) {
                        // A null bitmap leaves the zoom view hidden.
                        if (bitmap != null) {
                            answerImageView.setImageBitmap(bitmap);
                            answerImageView.setVisibility(View.VISIBLE);
                        }
                    }
                });
    }
    @Override
    public void resultBack(Object... obj) {

    }

    @Override
    public void onCheckClick(int index) {
        // Remembered so the result arriving later in onNewIntent can be matched to this row.
        clickedIndex[0] = index;
        Bundle bundle = new Bundle();
        bundle.putInt("ClassId", classId);
        bundle.putInt("HomeworkId", homeworkId);
        bundle.putSerializable("StudentAnswer", studentAnswers.get(index));
        bundle.putInt("Type", 1);
        bundle.putInt("showType",showType);
        openActivityWithBundle(CheckSingleHomeworkActivity.class, bundle);
    }

    @Override
    protected void initInstance() {
        Bundle bundle = getIntent().getBundleExtra("data");
        // Without the bundle, studentAnswers stays null and the ids and showType stay 0; initView
        // then substitutes an empty list.
        if (bundle != null) {
            studentAnswers = (List<StudentAnswerEntity>) bundle.getSerializable("StudentAllAnswer");
            classId = bundle.getInt("ClassId");
            homeworkId = bundle.getInt("HomeworkId");
            showType=bundle.getInt("showType");
        }

    }

    @Override
    protected void initView() {
        photoUrlHelper = new AnswerPopupFactory();
        if (studentAnswers == null) {
            studentAnswers = new ArrayList<>();
        }
        inflater = LayoutInflater.from(this);
        answerAdapter = new StudentAnswerAdapter(this, studentAnswers,showType);
    }

    @Override
    public void refresh() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.common_back_btn: //返回
                goBack();
                break;
            case R.id.common_other_btn://跳转意见反馈
                Bundle bundle = new Bundle();
                int question = 0;
                // With no answers, the feedback carries question id 0; otherwise the first
                // answer's question id stands for the whole list.
                if (studentAnswers != null && studentAnswers.size() > 0)
                    question = studentAnswers.get(0).getQuestionID();
                // A capture of the current screen is attached as the PhotoUrl string.
                bundle.putString("PhotoUrl",photoUrlHelper.captureActivityScreen(this));
                bundle.putInt("QuestionId", question);
                bundle.putInt("HomeworkId", homeworkId);
                bundle.putInt("QuestionId", question);
                openActivityWithBundle(FeedBackActivity.class, bundle);
                break;
            case R.id.ll_answer_img:
                // Tapping the image area closes an open popup and drops the full-screen flag set
                // when it opened.
                if (answerImagePopup.getVisibility()==View.VISIBLE) {
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    answerImagePopup.setVisibility(View.GONE);
                }
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Item taps are ignored while the popup is showing; otherwise the window goes full screen
        // before the tapped row's image is loaded.
        if(answerImagePopup.getVisibility()==View.GONE){
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            answerImagePopup.setVisibility(View.VISIBLE);
            loadAnswerImage(position);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back first closes an open image popup and leaves full screen without navigating;
            // with no popup open, goBack decides between finishing and returning the updated list.
            if(answerImagePopup.getVisibility()==View.VISIBLE){
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                answerImagePopup.setVisibility(View.GONE);
                return false;
            }else
                goBack();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        String action = intent.getAction();
        Bundle bundle = intent.getBundleExtra("data");
        // Only a marking-success intent that carries a bundle changes anything; any other new
        // intent is ignored.
        if (action != null && action.equals("com.valteza.teacher.CORRECT_SINGLE_HOMEWORK_SUCCESS")) {
            if (clickedIndex != null && bundle != null) {
                // Set before the student check, so even a non-matching result makes goBack return
                // the list.
                dataChanged=true;
                boolean isRight = bundle.getBoolean("isRight");
                double score = bundle.getDouble("Score");
                int studentId = bundle.getInt("StudentId");
                // The student id check keeps a result from being written onto a row other than the
                // one sent; the score is stored and status is set to 3 together.
                if (studentAnswers.get(clickedIndex[0]).getStudentID() == studentId) {
                    studentAnswers.get(clickedIndex[0]).setScore(score);
                    studentAnswers.get(clickedIndex[0]).setStatus(3);
                    if (answerAdapter != null)
                        answerAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    protected void initState() {
        // Relies on answerList having been looked up in initListener.
        answerList.setOnItemClickListener(this);
    }

    @Override
    protected void initListener() {
        // This hook is where every view reference is looked up; initState and setView use these
        // fields afterwards.
        titleText = (TextView) findView(R.id.common_title_tv);
        backButton = (RelativeLayout) findView(R.id.common_back_btn);
        otherIcon = (ImageView) findView(R.id.common_other_ico);
        otherText = (TextView) findView(R.id.common_other_tv);
        otherButton = (RelativeLayout) findView(R.id.common_other_btn);
        answerList = (ListView) findView(R.id.all_answer_list);
        answerImagePopup = (RelativeLayout) findView(R.id.popuwindow_answer);
        answerImageContainer = (LinearLayout) findView(R.id.ll_answer_img);
    }

    @Override
    protected void setView() {
        super.setView();
        titleText.setText("所有学生答案");
        backButton.setVisibility(View.VISIBLE);
        otherButton.setVisibility(View.VISIBLE);
        otherIcon.setVisibility(View.GONE);
        otherText.setVisibility(View.VISIBLE);
        otherText.setText(R.string.i_want_feedback);
        // The adapter's per-row check action reports back through onCheckClick.
        answerAdapter.setCheckListener(this);
        answerList.setAdapter(answerAdapter);
    }

    public void goBack() {
        // When changes were made, the list is delivered to ShowUserAnswerActivity under the
        // all-homework success action instead of finishing.
        if (dataChanged) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("StudentAllAnswer", (Serializable) studentAnswers);
            openActivityWithBundleAction(ShowUserAnswerActivity.class, bundle, "com.valteza.teacher.CORRECT_ALL_HOMEWORK_SUCCESS");
        } else
            finish();
    }

}
