/*
 * Shows the results of one exam for the selected class: header figures, a class ranking strip, a
 * score distribution strip, and the questions and students each split into five groups by status
 * and rank. The fragment implements ExamDataView and hands itself to an ExamDetailPresenter, which
 * gets its widgets through the getters and delivers data through the show methods; every click
 * goes to the presenter before the fragment handles its own. The ten group lists are shared by
 * reference with their adapters, so refreshLayout has to empty them before showQuestions and
 * showExamState append a new batch, and reloadData then redraws them. A tap on a question or a
 * student builds a model from the presenter's answer map and opens ShowUserAnswerActivity.
 */
package com.valteza.teacher.modules.check.activity;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.valteza.teacher.R;
import com.valteza.teacher.base.BaseFragment;
import com.valteza.teacher.base.BaseFragmentActivity;
import com.valteza.teacher.config.AppConfig;
import com.valteza.teacher.entity.ClassEntity;
import com.valteza.teacher.entity.ExamScoreEntity;
import com.valteza.teacher.entity.QuestionAnswerModel;
import com.valteza.teacher.entity.QuestionsEntity;
import com.valteza.teacher.entity.StudentAnswerEntity;
import com.valteza.teacher.entity.StudentAnswerModel;
import com.valteza.teacher.entity.StudentEntity;
import com.valteza.teacher.entity.StudentExamStateEntity;
import com.valteza.teacher.entity.TopClassEntity;
import com.valteza.teacher.adapter.QuestionAdapter;
import com.valteza.teacher.adapter.ScoreDetailAdapter;
import com.valteza.teacher.adapter.StudentRankAdapter;
import com.valteza.teacher.adapter.TopClassAdapter;
import com.valteza.teacher.analysis.presenter.ExamDetailPresenter;
import com.valteza.teacher.callback.ExamDataView;
import com.valteza.teacher.util.CommonUtils;
import com.valteza.teacher.util.DialogUtils;
import com.valteza.teacher.util.SpaceItemDecoration;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 新模考界面
 */

public class NewWeekExamFragment extends BaseFragment implements ExamDataView, View.OnClickListener, StudentRankAdapter.StudentClickListener, QuestionAdapter.QuestionClickListener {

    //刷新界面
    private PullToRefreshScrollView refreshView;
    //结束下拉刷新
    private Runnable stopRefreshRunnable = new Runnable() {
        @Override
        public void run() {
            // Checks for null because refreshView is only set in initView, and checks isRefreshing
            // so running this when no refresh is in progress changes nothing.
            if (refreshView != null && refreshView.isRefreshing()) {
                refreshView.setRefreshing(false);
            }
        }
    };

    //班级排行榜适配器
    private TopClassAdapter topClassAdapter;
    //分数分布适配器
    private ScoreDetailAdapter scoreListAdapter;
    //班级排行数据列表
    private ArrayList<TopClassEntity> topClassList = new ArrayList<>();
    //分数分布数据数据列表
    private ArrayList<ExamScoreEntity> examScoreList = new ArrayList<>();

    //班级排行榜（横滑列表）
    private LinearLayoutManager topStudentListManager;
    //班级排行榜（九宫格列表）
    private GridLayoutManager topStudentGridManager;

    //题目、学生列表切换模式（列表，九宫格列表）
    private int examModeFlag = 1;
    //班级排行榜切换模式（列表，九宫格列表）
    private int topClassModeFlag = 1;


    /**
     * Each ExamDataView getter hands the presenter the widget it fills for that slot. The pairing
     * goes by what is returned, not by the getter's name: this one returns moreReportView,
     * getTimeView returns examNameView and getNoticeView returns myTotalScoreView. Pointing a
     * getter at another field moves the presenter's output onto that widget.
     */
    @Override
    public TextView getExcellentView() {
        return moreReportView;
    }

    @Override
    public TextView getTimeView() {
        return examNameView;
    }

    @Override
    public TextView getNoticeView() {
        return myTotalScoreView;
    }

    @Override
    public TextView getRankView() {
        return maxScoreView;
    }

    @Override
    public TextView getCountView() {
        return avgScoreView;
    }

    @Override
    public TextView getTotalView() {
        return passRateView;
    }

    /**
     * Returns examStatusView, not a rate widget; passRateView is handed out by getTotalView
     * instead.
     */
    @Override
    public TextView getPassRateView() {
        return examStatusView;
    }

    @Override
    public TextView getAverageView() {
        return submitDateView;
    }

    @Override
    public TextView getMaxView() {
        return studentCountView;
    }

    @Override
    public TextView getMinView() {
        return myRankingView;
    }

    @Override
    public TextView getLabelView() {
        return minScoreView;
    }

    @Override
    public TextView getScoreView() {
        return fineRateView;
    }

    /**
     * Both tab buttons are handed out here and also registered in initListener. A tap on either
     * reaches the presenter only through the forwarding call at the top of onClick, because the
     * fragment's own switch has no case for them.
     */
    @Override
    public Button getDetailButton() {
        return studentSubmitButton;
    }

    @Override
    public Button getRetryButton() {
        return questionSubmitButton;
    }


    /**
     * Stays null until setClassEntity or changeClassEntity stores a class, and both of them accept
     * null.
     */
    @Override
    public ClassEntity getSelectedClass() {
        return classEntity;
    }

    @Override
    public RelativeLayout getRootLayout() {
        return parentRankingLayout;
    }

    @Override
    public LinearLayout getSummaryLayout() {
        return studentTabLayout;
    }

    @Override
    public LinearLayout getBottomLayout() {
        return questionsTabLayout;
    }

    @Override
    public LinearLayout getTopLayout() {
        return classDetailsLayout;
    }

    @Override
    public LinearLayout getFooterLayout() {
        return scoreDetailsLayout;
    }

    @Override
    public LinearLayout getListLayout() {
        return classRankingLayout;
    }

    @Override
    public LinearLayout getChartLayout() {
        return bigDataLayout;
    }

    /**
     * The presenter's empty view is correctingImageLayout, not emptyListView; emptyListView is
     * toggled only by this fragment, in initData and setLoading.
     */
    @Override
    public View getEmptyView() {
        return correctingImageLayout;
    }

    /**
     * 切换布局控件（列表 --- 九宫格）
     */
    private LinearLayout changeModeLayout;
    private ImageView showModeIcon;
    private ImageView topClassShowTypeIcon;//班级排行切换模式图标
    private RelativeLayout moreReportLayout;
    private LinearLayout scoreDetailsLayout;

    //分数分布列表
    private RecyclerView scoreDetailListView;
    private RelativeLayout examTitleLayout;
    private TextView examStatusView;


    //无内容时提示
    private RelativeLayout emptyListView;
    /**
     * Found from R.id.correcting_img and given to the presenter as its empty view through
     * getEmptyView.
     */
    private RelativeLayout correctingImageLayout;

    //题目列表五个展示列表（横向列表）
    private LinearLayoutManager rightStudentsLinearManager;
    private LinearLayoutManager halfStudentsLinearManager;
    private LinearLayoutManager wrongStudentsLinearManager;
    private LinearLayoutManager correctingStudentsLinearManager;
    private LinearLayoutManager noSubmitStudentsLinearManager;
    //题目列表5个展示列表（网格）
    private GridLayoutManager rightStudentsGrid5;
    private GridLayoutManager halfStudentsGrid5;
    private GridLayoutManager wrongStudentsGrid5;
    private GridLayoutManager correctingStudentsGrid5;
    private GridLayoutManager noSubmitStudentsGrid5;

    //学生列表五个展示列表（横向列表）
    private LinearLayoutManager topStudentsLinearManager;
    private LinearLayoutManager halfTopStudentsLinearManager;
    private LinearLayoutManager wrongTopStudentsLinearManager;
    private LinearLayoutManager correctingTopStudentsLinearManager;
    private LinearLayoutManager noSubmitTopStudentsLinearManager;
    //学生列表5个展示列表（网格）
    private GridLayoutManager rightStudentsGridManager;
    private GridLayoutManager halfStudentsGridManager;
    private GridLayoutManager wrongStudentsGridManager;
    private GridLayoutManager correctingStudentsGridManager;
    private GridLayoutManager noSubmitStudentsGridManager;

    /**
     * initView looks up all of its widgets by id in this layout.
     */
    @Override
    protected int getResouId() {
        return R.layout.new_exam_layout;
    }

    @Override
    protected void initView(View view) {
        // Only looks up widgets and sets the two rate labels. Adapters, layout managers and
        // listeners are attached later, in setView and initListener, and both of those rely on
        // every field found here.
        refreshView = (PullToRefreshScrollView) getViewById(view, R.id.refresh_view);
        topStudentListView = (RecyclerView) getViewById(view, R.id.top_student_list_view);
        scoreDetailListView = (RecyclerView) getViewById(view, R.id.score_detail_listview);
        examNameView = (TextView) getViewById(view, R.id.exam_name_tv);
        submitDateView = (TextView) getViewById(view, R.id.submit_date_tv);
        examTitleLayout = (RelativeLayout) getViewById(view, R.id.exam_title_layout);
        examStatusView = (TextView) getViewById(view, R.id.exam_status_tv);
        bigDataLayout = (LinearLayout) getViewById(view, R.id.big_data_layout);

        //数据头部布局
        classRankingLayout = (LinearLayout) getViewById(view, R.id.class_ranking_layout);
        classDetailsLayout = (LinearLayout) getViewById(view, R.id.class_details_layout);
        myTotalScoreView = (TextView) getViewById(view, R.id.my_total_score_tv);
        myRankingView = (TextView) getViewById(view, R.id.my_ranking_tv);
        studentCountView = (TextView) getViewById(view, R.id.student_count_tv);
        avgScoreView = (TextView) getViewById(view, R.id.avg_score_tv);
        maxScoreView = (TextView) getViewById(view, R.id.max_score_tv);
        minScoreView = (TextView) getViewById(view, R.id.min_score_tv);
        passRateView = (TextView) getViewById(view, R.id.pass_rate_tv);
        fineRateView = (TextView) getViewById(view, R.id.fine_rate_tv);
        scoreDetailsLayout = (LinearLayout) getViewById(view, R.id.score_details_layout);
        contentLayout = (LinearLayout) getViewById(view, R.id.content_layout);
        emptyListView = (RelativeLayout) getViewById(view, R.id.empty_list_view);
        detailLayout = (LinearLayout) getViewById(view, R.id.detail_layout);
        correctingImageLayout = (RelativeLayout) getViewById(view, R.id.correcting_img);
        //题目列表
        rightQuestionsRecycler = (RecyclerView) getViewById(view, R.id.right_qustions_recyclerview);
        halfQuestionsRecycler = (RecyclerView) getViewById(view , R.id.half_qustions_recyclerview);
        wrongQuestionsRecycler = (RecyclerView) getViewById(view, R.id.wrong_qustions_recyclerview);
        correctingQuestionsRecycler = (RecyclerView) getViewById(view, R.id.correcting_qustions_recyclerview);
        noSubmitQuestionsRecycler = (RecyclerView) getViewById(view, R.id.no_submit_qustions_recyclerview);
        //学生列表
        rightStudentsRecycler = (RecyclerView) getViewById(view, R.id.right_students_recyclerview);
        halfStudentsRecycler = (RecyclerView) getViewById(view , R.id.half_students_recyclerview);
        wrongStudentsRecycler = (RecyclerView) getViewById(view, R.id.wrong_students_recyclerview);
        correctingStudentsRecycler = (RecyclerView) getViewById(view, R.id.correcting_students_recyclerview);
        noSubmitStudentsRecycler = (RecyclerView) getViewById(view, R.id.no_submit_students_recyclerview);

        //底部布局控件
        studentSubmitButton = (Button) getViewById(view, R.id.student_btn_sub);
        questionSubmitButton = (Button) getViewById(view, R.id.question_btn_sub);
        changeModeLayout = (LinearLayout) getViewById(view, R.id.change_mode_btn);
        showModeIcon = (ImageView) getViewById(view, R.id.show_mode_ico);
        questionsTabLayout = (LinearLayout) getViewById(view, R.id.questions_tab_layout);
        studentTabLayout = (LinearLayout) getViewById(view, R.id.student_tab_layout);
        topClassShowTypeIcon = (ImageView) getViewById(view, R.id.top_class_show_type_icon);

        //学生列表头部布局
        rightStudentsLayout = (LinearLayout) getViewById(view, R.id.right_students_layout);
        halfStudentsLayout = (LinearLayout) getViewById(view, R.id.half_students_layout);
        wrongStudentsLayout = (LinearLayout) getViewById(view , R.id.wrong_students_layout);
        correctingStudentsLayout = (LinearLayout) getViewById(view, R.id.correcting_students_layout);
        noSubmitStudentsLayout = (LinearLayout) getViewById(view, R.id.no_submit_students_layout);
        rightStudentsCountView = (TextView) getViewById(view, R.id.right_students_count_tv);
        halfStudentsCountView = (TextView) getViewById(view, R.id.half_students_count_tv);
        wrongStudentsCountView = (TextView) getViewById(view, R.id.wrong_students_count_tv);
        correctingStudentsCountView = (TextView) getViewById(view, R.id.correcting_students_count_tv);
        noSubmitStudentsCountView = (TextView) getViewById(view, R.id.no_submit_students_count_tv);

        //问题列表头部布局
        rightQuestionsLayout = (LinearLayout) getViewById(view, R.id.right_questions_layout);
        halfQuestionsLayout = (LinearLayout) getViewById(view, R.id.half_questions_layout);
        wrongQuestionsLayout = (LinearLayout) getViewById(view, R.id.wrong_questions_layout);
        correctingQuestionsLayout = (LinearLayout) getViewById(view, R.id.correcting_questions_layout);
        noSubmitQuestionsLayout = (LinearLayout) getViewById(view, R.id.no_submit_questions_layout);
        rightQuestionsCountView = (TextView) getViewById(view, R.id.right_questions_count_tv);
        halfQuestionsCountView = (TextView) getViewById(view, R.id.half_questions_count_tv);
        wrongQuestionsCountView = (TextView) getViewById(view, R.id.wrong_questions_count_tv);
        correctingQuestionsCountView = (TextView) getViewById(view, R.id.correcting_questions_count_tv);
        noSubmitQuestionsCountView = (TextView) getViewById(view, R.id.no_submit_questions_count_tv);

        //报告区域
        moreReportLayout = (RelativeLayout) getViewById(view, R.id.moreport_layout);
        moreReportView = (TextView) getViewById(view, R.id.more_report_tv);
        highRightRateView = (TextView) getViewById(view, R.id.high_right_rate_tv);
        lowRightRateView = (TextView) getViewById(view, R.id.low_right_rate_tv);
        callServerButton = (TextView) getViewById(view, R.id.call_server_btn);
        // The span runs from index 5 to the end, which skips the five leading characters, so only
        // "(top20%)" takes the color; the next label does the same with "(last10%)".
        SpannableString spannableString = new SpannableString("正确率较高(top20%)");
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#86C166")), 5, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        SpannableString spannableString2 = new SpannableString("正确率较低(last10%)");
        spannableString2.setSpan(new ForegroundColorSpan(Color.parseColor("#AB3B3A")), 5, spannableString2.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        highRightRateView.setText(spannableString);
        lowRightRateView.setText(spannableString2);
        // Given to the presenter as its root layout through getRootLayout.
        parentRankingLayout = (RelativeLayout) getViewById(view, R.id.parent_ranking_layout);
    }


    /**
     * 班级排行榜界面
     */
    /*** 班级排行榜列表 ***/
    private RecyclerView topStudentListView;

    /*** 题目、学生分类列表 ***/
    private RecyclerView rightQuestionsRecycler;
    private RecyclerView halfQuestionsRecycler;
    private RecyclerView wrongQuestionsRecycler;
    private RecyclerView correctingQuestionsRecycler;
    private RecyclerView noSubmitQuestionsRecycler;
    private RecyclerView rightStudentsRecycler;
    private RecyclerView halfStudentsRecycler;
    private RecyclerView wrongStudentsRecycler;
    private RecyclerView correctingStudentsRecycler;
    private RecyclerView noSubmitStudentsRecycler;

    //班级排行头部布局
    private TextView myTotalScoreView;
    private TextView myRankingView;
    private TextView studentCountView;
    private TextView avgScoreView;
    private TextView fineRateView;
    private TextView passRateView;
    private TextView maxScoreView;
    private TextView minScoreView;

    /**
     * Shown when setRefreshing(true) runs the presenter's view updates, and hidden when
     * setRefreshing is called with false.
     */
    private LinearLayout detailLayout;

    //考试信息
    private TextView examNameView;
    private TextView submitDateView;

    //5个问题列表布局
    private LinearLayout rightQuestionsLayout;
    private LinearLayout halfQuestionsLayout;
    private LinearLayout wrongQuestionsLayout;
    private LinearLayout correctingQuestionsLayout;
    private LinearLayout noSubmitQuestionsLayout;

    private LinearLayout bigDataLayout;


    //学生列表适配器
    private StudentRankAdapter rightStudentAdapter;
    private StudentRankAdapter halfStudentAdapter;
    private StudentRankAdapter wrongStudentAdapter;
    private StudentRankAdapter correctingStudentAdapter;
    private StudentRankAdapter noSubmitStudentAdapter;

    //题目列表适配器
    private QuestionAdapter rightQuestionAdapter;
    private QuestionAdapter halfQuestionAdapter;
    private QuestionAdapter wrongQuestionAdapter;
    private QuestionAdapter correctingQuestionAdapter;
    private QuestionAdapter noSubmitQuestionAdapter;

    /**
     * 底部按钮
     */
    private Button studentSubmitButton;
    private Button questionSubmitButton;

    /*** 切换Tab（试卷、题目） ***/
    private LinearLayout questionsTabLayout;
    private LinearLayout studentTabLayout;

    //页面初始化
    @Override
    public void initData() {
        // With no class the screen gets the same empty state as setLoading(false): content hidden,
        // empty list and call button visible, then the presenter's exitIfVisible.
        examPresenter.setupRefresh();
        if(classEntity == null){
            contentLayout.setVisibility(View.GONE);
            emptyListView.setVisibility(View.VISIBLE);
            callServerButton.setVisibility(View.VISIBLE);
            examPresenter.exitIfVisible();
        }
    }

    @Override
    protected void initInstance() {
        examPresenter = new ExamDetailPresenter(this);
        // initAdapters builds every adapter over the list fields as they stand now, so the ten
        // group lists must be filled and cleared in place to stay in step with their adapters.
        // getBaseActivity supplies the adapters' context here.
        initAdapters();
        // The managers made here are attached later by applyLayoutManagers and
        // applyScoreLayoutManager. topStudentListManager is the exception and is made in setView.
        initLayoutManagers();
    }

    @Override
    protected void initListener() {
        // Every listener is this fragment, so each of these clicks passes through onClick, which
        // calls the presenter's onClick before its own switch.
        examTitleLayout.setOnClickListener(this);
        studentSubmitButton.setOnClickListener(this);
        questionSubmitButton.setOnClickListener(this);
        changeModeLayout.setOnClickListener(this);
        topClassShowTypeIcon.setOnClickListener(this);
        moreReportLayout.setOnClickListener(this);
        callServerButton.setOnClickListener(this);
    }

    /**
     * The class whose exam data is shown. Clicks and model building read its class ID, which is
     * the key into both the presenter's answer map and the app's student map.
     */
    private ClassEntity classEntity ;
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public void setClassEntity(ClassEntity classEntity){
        this.classEntity = classEntity;
        // A non-null class starts a reload through the presenter's loadHomeworkList. Null takes
        // the disconnected path of setLoading, which shows the empty state and calls
        // exitIfVisible.
        if(classEntity != null){
            reloadData2();
        }else{
            examPresenter.exitIfVisible();
            setLoading(false);
        }
    }

    public void changeClassEntity(ClassEntity classEntity){
        this.classEntity = classEntity;
        // Unlike setClassEntity, this loads the homework list whether or not the class is null.
        examPresenter.loadHomeworkList();
    }


    @Override
    public boolean isExpanded() {
        // The screen counts as expanded whenever the fragment is not hidden.
        return !isHidden();
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public void setRefreshing(boolean isRefresh) {
        // True shows detailLayout and asks the presenter, in this order, to update the status, the
        // average, the class rank, the report stats, the score header and the tabs. False only
        // hides detailLayout and runs none of them.
        if(isRefresh){
            detailLayout.setVisibility(View.VISIBLE);
            examPresenter.updateStatusView();
            examPresenter.updateAverageScore();
            examPresenter.updateClassRankView();
            examPresenter.updateReportStats();
            examPresenter.addScoreHeader();
            examPresenter.refreshTabs();

        }else{
            detailLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public BaseFragment getFragment() {
        return this;
    }

    @Override
    public PullToRefreshScrollView getScrollView() {
        return refreshView;
    }

    @Override
    public BaseFragmentActivity getBaseActivity() {
        // This activity is the context for every adapter, layout manager, toast and opened screen
        // in this class.
        return myGetActivity();
    }

    @Override
    public void showLoading() {
        // Only redraws the score distribution strip from the items scoreListAdapter already holds;
        // nothing else on screen changes.
        scoreListAdapter.notifyDataSetChanged();
    }

    @Override
    public NewCheckDataFragment getCheckFragment() {
        // Casts the parent fragment, so this fragment has to be hosted as a child of
        // NewCheckDataFragment for showClasses to work.
        return (NewCheckDataFragment) getParentFragment();
    }

    @Override
    public void showClasses(List<ClassEntity> myClass) {
        // The class list is not kept here; it is passed up for the parent to hold.
        getCheckFragment().setClassList(myClass);
    }

    @Override
    public void showTopClasses(List<TopClassEntity> topClasses) {
        // Replaces the field instead of filling the list topClassAdapter was built on, so the
        // ranking strip does not change until hideLoading hands the new list over with setData.
        // The cast requires an ArrayList from the caller.
        topClassList = (ArrayList<TopClassEntity>) topClasses;
    }

    @Override
    public void showScores(List<ExamScoreEntity> scores) {
        // The cast requires an ArrayList. setItems points the adapter at the new list right away,
        // but the strip is only redrawn when showLoading runs.
        examScoreList = (ArrayList<ExamScoreEntity>) scores;
        scoreListAdapter.setItems(examScoreList);
    }

    @Override
    public void showQuestions(List<QuestionsEntity> questions) {
        // Sorts each question into one of five lists by status, and by rank when the status is 3.
        // Example: statuses 1, 2, 3 with rank 2, and 3 with rank 5 give one not-submitted, one
        // correcting and one half question, and nothing for the last one. Any rank or status
        // outside 1 to 3 drops the question. Items are appended, so refreshLayout must clear the
        // lists first, or the questions from the earlier batch stay and repeat.
        for(QuestionsEntity questionsEntity : questions){
            switch (questionsEntity.getStatus()){
                case 1:
                    noSubmitQuestionList.add(questionsEntity);
                    break;
                case 2:
                    correctingQuestionList.add(questionsEntity);
                    break;
                case 3:
                    if (questionsEntity.getQuestionRank() == 1)
                        rightQuestionList.add(questionsEntity);
                    else if (questionsEntity.getQuestionRank() == 2)
                        halfQuestionList.add(questionsEntity);
                    else if (questionsEntity.getQuestionRank() == 3)
                        wrongQuestionList.add(questionsEntity);
                    break;
            }
        }
        // Counts come from the lists just filled. Each adapter then gets its list again, along
        // with the presenter's sectionId.
        updateQuestionCounts();
        rightQuestionAdapter.setQuestions(rightQuestionList,examPresenter.sectionId);
        halfQuestionAdapter.setQuestions(halfQuestionList,examPresenter.sectionId);
        wrongQuestionAdapter.setQuestions(wrongQuestionList,examPresenter.sectionId);
        correctingQuestionAdapter.setQuestions(correctingQuestionList,examPresenter.sectionId);
        noSubmitQuestionAdapter.setQuestions(noSubmitQuestionList,examPresenter.sectionId);
    }



    @Override
    public void showExamState(List<StudentExamStateEntity> studentExamStates) {
        // Same split as showQuestions, keyed on the student's status and then on studentRanking: 1
        // is not submitted, 2 is being corrected, and 3 splits into rank 1, 2 or 3. Other values
        // are dropped, and items are appended to whatever refreshLayout last left.
        for(StudentExamStateEntity studentExamStateEntity : studentExamStates){
            switch (studentExamStateEntity.getStatus()){
                case 1:
                    noSubmitStudentStates.add(studentExamStateEntity);
                    break;
                case 2:
                    correctingStudentStates.add(studentExamStateEntity);
                    break;
                case 3:
                    if (studentExamStateEntity.getStudentRanking() == 1)
                        rightStudentStates.add(studentExamStateEntity);
                    else if (studentExamStateEntity.getStudentRanking() == 2)
                        halfStudentStates.add(studentExamStateEntity);
                    else if (studentExamStateEntity.getStudentRanking() == 3)
                        wrongStudentStates.add(studentExamStateEntity);
                    break;
            }
        }
        // Section headers are updated first. Each student adapter then gets its list, which is the
        // same object it was built on in initAdapters.
        updateStudentCounts();
        rightStudentAdapter.setStudents(rightStudentStates);
        halfStudentAdapter.setStudents(halfStudentStates);
        wrongStudentAdapter.setStudents(wrongStudentStates);
        correctingStudentAdapter.setStudents(correctingStudentStates);
        noSubmitStudentAdapter.setStudents(noSubmitStudentStates);
    }

    @Override
    public void refreshLayout() {
        // Empties all ten group lists in place. The adapters hold these same objects, so after
        // reloadData every group shows empty until showQuestions and showExamState fill it again.
        // The top class and score lists are not touched.
        rightStudentStates.clear();
        wrongStudentStates.clear();
        halfStudentStates.clear();
        correctingStudentStates.clear();
        noSubmitStudentStates.clear();
        rightQuestionList.clear();
        wrongQuestionList.clear();
        halfQuestionList.clear();
        correctingQuestionList.clear();
        noSubmitQuestionList.clear();
    }

    @Override
    public void reloadData(){
        // Redraws all ten group adapters from their current lists. The ranking strip is redrawn
        // only by hideLoading and the score strip only by showLoading.
        rightStudentAdapter.notifyDataSetChanged();
        halfStudentAdapter.notifyDataSetChanged();
        wrongStudentAdapter.notifyDataSetChanged();
        correctingStudentAdapter.notifyDataSetChanged();
        noSubmitStudentAdapter.notifyDataSetChanged();
        rightQuestionAdapter.notifyDataSetChanged();
        halfQuestionAdapter.notifyDataSetChanged();
        wrongQuestionAdapter.notifyDataSetChanged();
        correctingQuestionAdapter.notifyDataSetChanged();
        noSubmitQuestionAdapter.notifyDataSetChanged();
    }

    public void reloadData2(){
        // Starts the same presenter load that setClassEntity and changeClassEntity use, for the
        // class already stored.
        examPresenter.loadHomeworkList();
    }

    //初始化适配器
    public void initAdapters(){
        // Each adapter is built over the list that its field holds at this moment. For the ten
        // groups this stays the live list, because those fields are only ever cleared or appended
        // to. topClassList and examScoreList are replaced later, which is why they are handed over
        // again with setData and setItems.
        topClassAdapter = new TopClassAdapter(getBaseActivity(),R.layout.top_class_item, topClassList);
        scoreListAdapter = new ScoreDetailAdapter(getBaseActivity(),R.layout.score_list_item,examScoreList);
        rightStudentAdapter = new StudentRankAdapter(getBaseActivity(),R.layout.top_class_item, rightStudentStates);
        halfStudentAdapter = new StudentRankAdapter(getBaseActivity(),R.layout.top_class_item, halfStudentStates);
        wrongStudentAdapter = new StudentRankAdapter(getBaseActivity(),R.layout.top_class_item, wrongStudentStates);
        correctingStudentAdapter = new StudentRankAdapter(getBaseActivity(),R.layout.top_class_item, correctingStudentStates);
        noSubmitStudentAdapter = new StudentRankAdapter(getBaseActivity(),R.layout.top_class_item, noSubmitStudentStates);
        // All five student adapters report taps to onStudentClick and all five question adapters
        // report to onQuestionClick. This is why those callbacks branch on the tapped entity's
        // status and not on its group.
        rightStudentAdapter.setStudentClickListener(this);
        halfStudentAdapter.setStudentClickListener(this);
        wrongStudentAdapter.setStudentClickListener(this);
        correctingStudentAdapter.setStudentClickListener(this);
        noSubmitStudentAdapter.setStudentClickListener(this);
        rightQuestionAdapter = new QuestionAdapter(getBaseActivity(),R.layout.exam_question_detail_item, rightQuestionList);
        halfQuestionAdapter = new QuestionAdapter(getBaseActivity(),R.layout.exam_question_detail_item, halfQuestionList);
        wrongQuestionAdapter = new QuestionAdapter(getBaseActivity(),R.layout.exam_question_detail_item, wrongQuestionList);
        correctingQuestionAdapter = new QuestionAdapter(getBaseActivity(),R.layout.exam_question_detail_item, correctingQuestionList);
        noSubmitQuestionAdapter = new QuestionAdapter(getBaseActivity(),R.layout.exam_question_detail_item, noSubmitQuestionList);
        rightQuestionAdapter.setItemClickListener(this);
        halfQuestionAdapter.setItemClickListener(this);
        wrongQuestionAdapter.setItemClickListener(this);
        correctingQuestionAdapter.setItemClickListener(this);
        noSubmitQuestionAdapter.setItemClickListener(this);
    }

    public void initLayoutManagers(){


        /** 题目列表布局管理器 **/
        //列表
        rightStudentsLinearManager = new LinearLayoutManager(getBaseActivity());
        // These five horizontal managers serve the question recyclers, as applyLayoutManagers
        // shows. Each recycler gets its own list manager and its own grid manager, because a
        // RecyclerView LayoutManager can be attached to only one RecyclerView at a time. Switching
        // modes therefore hands each recycler back its own pair.
        rightStudentsLinearManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        halfStudentsLinearManager = new LinearLayoutManager(getBaseActivity());
        halfStudentsLinearManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        wrongStudentsLinearManager = new LinearLayoutManager(getBaseActivity());
        wrongStudentsLinearManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        correctingStudentsLinearManager = new LinearLayoutManager(getBaseActivity());
        correctingStudentsLinearManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        noSubmitStudentsLinearManager = new LinearLayoutManager(getBaseActivity());
        noSubmitStudentsLinearManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        //列表（网格）
        rightStudentsGrid5 = new GridLayoutManager(getBaseActivity(),5);
        halfStudentsGrid5 = new GridLayoutManager(getBaseActivity(),5);
        wrongStudentsGrid5 = new GridLayoutManager(getBaseActivity(),5);
        correctingStudentsGrid5 = new GridLayoutManager(getBaseActivity(),5);
        noSubmitStudentsGrid5 = new GridLayoutManager(getBaseActivity(),5);

        /** 学生列表布局管理器 **/
        //列表
        topStudentsLinearManager = new LinearLayoutManager(getBaseActivity());
        // The matching horizontal managers for the five student recyclers.
        topStudentsLinearManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        halfTopStudentsLinearManager = new LinearLayoutManager(getBaseActivity());
        halfTopStudentsLinearManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        wrongTopStudentsLinearManager = new LinearLayoutManager(getBaseActivity());
        wrongTopStudentsLinearManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        correctingTopStudentsLinearManager = new LinearLayoutManager(getBaseActivity());
        correctingTopStudentsLinearManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        noSubmitTopStudentsLinearManager = new LinearLayoutManager(getBaseActivity());
        noSubmitTopStudentsLinearManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        //列表（网格）
        rightStudentsGridManager = new GridLayoutManager(getBaseActivity(),5);
        halfStudentsGridManager = new GridLayoutManager(getBaseActivity(),5);
        wrongStudentsGridManager = new GridLayoutManager(getBaseActivity(),5);
        correctingStudentsGridManager = new GridLayoutManager(getBaseActivity(),5);
        noSubmitStudentsGridManager = new GridLayoutManager(getBaseActivity(),5);
        // Grid for the class ranking strip, used when topClassModeFlag is not 1; its horizontal
        // counterpart is created in setView.
        topStudentGridManager = new GridLayoutManager(getBaseActivity(),5);
    }

    public void bindAdapters(){
        // Pairs each recycler with its group adapter. setView calls this after
        // applyLayoutManagers, so each recycler already has a manager when it gets its adapter.
        rightQuestionsRecycler.setAdapter(rightQuestionAdapter);
        halfQuestionsRecycler.setAdapter(halfQuestionAdapter);
        wrongQuestionsRecycler.setAdapter(wrongQuestionAdapter);
        correctingQuestionsRecycler.setAdapter(correctingQuestionAdapter);
        noSubmitQuestionsRecycler.setAdapter(noSubmitQuestionAdapter);
        rightStudentsRecycler.setAdapter(rightStudentAdapter);
        halfStudentsRecycler.setAdapter(halfStudentAdapter);
        wrongStudentsRecycler.setAdapter(wrongStudentAdapter);
        correctingStudentsRecycler.setAdapter(correctingStudentAdapter);
        noSubmitStudentsRecycler.setAdapter(noSubmitStudentAdapter);
    }

    public void applyLayoutManagers(){
        // Mode 1 shows every group as a horizontal strip, and any other value shows it as a
        // five-column grid; the icon changes with it. The question recyclers and the student
        // recyclers always switch together.
        if(examModeFlag == 1){
            showModeIcon.setImageResource(R.drawable.show_mode_bg);
            rightQuestionsRecycler.setLayoutManager(rightStudentsLinearManager);
            halfQuestionsRecycler.setLayoutManager(halfStudentsLinearManager);
            wrongQuestionsRecycler.setLayoutManager(wrongStudentsLinearManager);
            correctingQuestionsRecycler.setLayoutManager(correctingStudentsLinearManager);
            noSubmitQuestionsRecycler.setLayoutManager(noSubmitStudentsLinearManager);
            rightStudentsRecycler.setLayoutManager(topStudentsLinearManager);
            halfStudentsRecycler.setLayoutManager(halfTopStudentsLinearManager);
            wrongStudentsRecycler.setLayoutManager(wrongTopStudentsLinearManager);
            correctingStudentsRecycler.setLayoutManager(correctingTopStudentsLinearManager);
            noSubmitStudentsRecycler.setLayoutManager(noSubmitTopStudentsLinearManager);
        }else{
            showModeIcon.setImageResource(R.drawable.show_mode_2_bg);
            rightQuestionsRecycler.setLayoutManager(rightStudentsGrid5);
            halfQuestionsRecycler.setLayoutManager(halfStudentsGrid5);
            wrongQuestionsRecycler.setLayoutManager(wrongStudentsGrid5);
            correctingQuestionsRecycler.setLayoutManager(correctingStudentsGrid5);
            noSubmitQuestionsRecycler.setLayoutManager(noSubmitStudentsGrid5);
            rightStudentsRecycler.setLayoutManager(rightStudentsGridManager);
            halfStudentsRecycler.setLayoutManager(halfStudentsGridManager);
            wrongStudentsRecycler.setLayoutManager(wrongStudentsGridManager);
            correctingStudentsRecycler.setLayoutManager(correctingStudentsGridManager);
            noSubmitStudentsRecycler.setLayoutManager(noSubmitStudentsGridManager);
        }
    }

    public void applyScoreLayoutManager(){

        // Same switch for the class ranking strip, driven by its own flag, so the two modes change
        // independently. When the flag is 1 this needs topStudentListManager from setView.
        if(topClassModeFlag == 1){
            topClassShowTypeIcon.setImageResource(R.drawable.show_mode_bg);
            topStudentListView.setLayoutManager(topStudentListManager);
        }else{
            topClassShowTypeIcon.setImageResource(R.drawable.show_mode_2_bg);
            topStudentListView.setLayoutManager(topStudentGridManager);
        }
    }

    /*** 题目 ***/
    //题目列表
    private ArrayList<QuestionsEntity> rightQuestionList = new ArrayList<>();
    private ArrayList<QuestionsEntity> halfQuestionList = new ArrayList<>();
    private ArrayList<QuestionsEntity> wrongQuestionList = new ArrayList<>();
    private ArrayList<QuestionsEntity> correctingQuestionList = new ArrayList<>();
    private ArrayList<QuestionsEntity> noSubmitQuestionList = new ArrayList<>();


    public List<QuestionsEntity> sortQuestions(List<QuestionsEntity> dataList){
        // Sorts the passed list in place by ascending getMyIndex and returns that same object,
        // after printing it unsorted to standard output.
        System.out.println("排序前：" + dataList);
        Collections.sort(dataList, new Comparator<QuestionsEntity>() {
            @Override
            public int compare(QuestionsEntity o1, QuestionsEntity o2) {
                    // Returns 1, 0 or -1 by comparing the two indexes, so myIndex values 3, 1, 2
                    // end up as 1, 2, 3. Collections.sort is stable, so questions with equal
                    // indexes keep the order they came in.
                    if (o1.getMyIndex() > o2.getMyIndex()) {
                        return 1;
                    } else if (o1.getMyIndex() == o2.getMyIndex())
                        return 0;
                    return -1;
            }
        });
        return dataList;
    }

    /**
     * 学生列表（五个展示列表）
     */
    private ArrayList<StudentExamStateEntity> rightStudentStates = new ArrayList<>();
    private ArrayList<StudentExamStateEntity> halfStudentStates = new ArrayList<>();
    private ArrayList<StudentExamStateEntity> wrongStudentStates = new ArrayList<>();
    private ArrayList<StudentExamStateEntity> correctingStudentStates = new ArrayList<>();
    private ArrayList<StudentExamStateEntity> noSubmitStudentStates = new ArrayList<>();

    //页面控件
    private LinearLayout rightStudentsLayout;
    private LinearLayout halfStudentsLayout;
    private LinearLayout wrongStudentsLayout;
    private LinearLayout correctingStudentsLayout;
    private LinearLayout noSubmitStudentsLayout;
    private TextView rightStudentsCountView;
    private TextView halfStudentsCountView;
    private TextView wrongStudentsCountView;
    private TextView correctingStudentsCountView;
    private TextView noSubmitStudentsCountView;

    private TextView rightQuestionsCountView;
    private TextView halfQuestionsCountView;
    private TextView wrongQuestionsCountView;
    private TextView correctingQuestionsCountView;
    private TextView noSubmitQuestionsCountView;

    private TextView highRightRateView;
    private TextView lowRightRateView;
    private TextView moreReportView;
    private TextView callServerButton;
    private RelativeLayout parentRankingLayout;

    private LinearLayout classRankingLayout;
    private LinearLayout classDetailsLayout;
    private LinearLayout contentLayout;


    /*** 数据处理 ***/
    private ExamDetailPresenter examPresenter;

    @Override
    public void hideLoading() {
        // Hands topClassAdapter the list last stored by showTopClasses and redraws the ranking
        // strip. Until this runs, the adapter keeps the list it had.
        topClassAdapter.setData(topClassList);
        topClassAdapter.notifyDataSetChanged();
    }

    @Override
    public void setLoading(boolean isNetworkConnected) {
        if(isNetworkConnected){
            // Content is shown only when the network is connected and the presenter's homework
            // list is non-null and has at least one item; refreshHomeworkInfo then fills it. A
            // null or empty list, or no connection, leads to the empty state with the support call
            // button and exitIfVisible.
            if(examPresenter.getHomeworkList() != null && examPresenter.getHomeworkList().size() > 0){
                contentLayout.setVisibility(View.VISIBLE);
                emptyListView.setVisibility(View.GONE);
                callServerButton.setVisibility(View.GONE);
                examPresenter.refreshHomeworkInfo();
            }else{

                contentLayout.setVisibility(View.GONE);
                emptyListView.setVisibility(View.VISIBLE);
                callServerButton.setVisibility(View.VISIBLE);
                examPresenter.exitIfVisible();
            }
        }else{
            contentLayout.setVisibility(View.GONE);
            emptyListView.setVisibility(View.VISIBLE);
            callServerButton.setVisibility(View.VISIBLE);
            examPresenter.exitIfVisible();
        }
    }

    /*** 学生点击事件 ***/
    @Override
    public void onStudentClick(View v, StudentExamStateEntity studentExamStateEntity) {
        // Reads classEntity and the presenter's selected homework before looking at the status, so
        // both must be set even when the tap only ends in a toast.
        Bundle bundle = new Bundle();
        bundle.putInt("ClassID", classEntity.getClassID());
        bundle.putInt("HomeworkID", examPresenter.getSelectedHomework().getHomeworkID());
        // The answer model is built on every tap, including for a status 1 student whose model is
        // never used.
        StudentAnswerModel studentAnswerModel = buildStudentAnswerModel(studentExamStateEntity);
        // Status 1 only shows a toast. Status 2 opens ShowUserAnswerActivity with Type 7 and the
        // model under StudentNoCheckAnswer. Status 3 opens it with Type 6 and the model under
        // StudentAnswerDetails. Any other status does nothing.
        switch (studentExamStateEntity.getStatus()){
            case 1:
                getBaseActivity().showToast("该学生暂未提交");
                break;
            case 2:
                bundle.putSerializable("StudentNoCheckAnswer",studentAnswerModel);
                bundle.putInt("Type", 7);
                getBaseActivity().openActivityWithBundle(ShowUserAnswerActivity.class, bundle);
                break;
            case 3:
                bundle.putSerializable("StudentAnswerDetails",studentAnswerModel);
                bundle.putInt("Type", 6);
                getBaseActivity().openActivityWithBundle(ShowUserAnswerActivity.class, bundle);
                break;
        }
    }


    /*** 题目点击事件 ***/
    @Override
    public void onQuestionClick(View v, QuestionsEntity questionsEntity) {
        Bundle b = new Bundle();
        // Status 2 sends Type 9 and status 3 sends Type 8. Status 1 shows a toast and returns
        // before anything is opened.
        b.putInt("ClassID", classEntity.getClassID());
        b.putInt("HomeworkID", examPresenter.getSelectedHomework().getHomeworkID());
        if(questionsEntity.getStatus() == 2){
            b.putInt("Type", 9);
        }else if(questionsEntity.getStatus() == 3){
            b.putInt("Type", 8);
        }else if(questionsEntity.getStatus() == 1){
            getBaseActivity().showToast("该题目尚未提交");
            return;
        }
        // The rest of the bundle is the same for both opened types.
        b.putBoolean("isEnd", true);
        // Passes the app's students for this class, looked up by class ID, as the StudentList
        // extra.
        b.putSerializable("StudentList", (Serializable) getBaseActivity().app.getStudents().get(classEntity.getClassID()));
        // The model holds every student's answer to this question, built from the presenter's
        // answer map.
        b.putSerializable("QuestionAnswerModel",buildQuestionAnswerModel(questionsEntity));
        getBaseActivity().openActivityWithBundle(ShowUserAnswerActivity.class, b);
    }


    /*** 更新题目列表数量 ***/
    public void updateQuestionCounts(){
        // A group with no questions hides its whole section; otherwise the section is shown and
        // its count reads like "共3题" for three questions. Visibility is set in both branches, so a
        // section hidden on an earlier pass appears again once it has items.
        if(rightQuestionList.size() == 0){
            rightQuestionsLayout.setVisibility(View.GONE);
        }else{
            rightQuestionsLayout.setVisibility(View.VISIBLE);
            rightQuestionsCountView.setText("共" + rightQuestionList.size() + "题");
        }
        if(halfQuestionList.size() == 0)
            halfQuestionsLayout.setVisibility(View.GONE);
        else{
            halfQuestionsLayout.setVisibility(View.VISIBLE);
            halfQuestionsCountView.setText("共" + halfQuestionList.size() + "题");
        }
        if(wrongQuestionList.size() == 0)
            wrongQuestionsLayout.setVisibility(View.GONE);
        else{
            wrongQuestionsLayout.setVisibility(View.VISIBLE);
            wrongQuestionsCountView.setText("共" + wrongQuestionList.size() + "题");
        }
        if(correctingQuestionList.size() == 0)
            correctingQuestionsLayout.setVisibility(View.GONE);
        else{
            correctingQuestionsLayout.setVisibility(View.VISIBLE);
            correctingQuestionsCountView.setText("共" + correctingQuestionList.size() + "题");
        }
        if(noSubmitQuestionList.size() == 0)
            noSubmitQuestionsLayout.setVisibility(View.GONE);
        else{
            noSubmitQuestionsLayout.setVisibility(View.VISIBLE);
            noSubmitQuestionsCountView.setText("共" + noSubmitQuestionList.size() + "题");
        }
    }

    /*** 更新学生列表数量 ***/
    public void updateStudentCounts(){
        // Same rule for the student sections, with the count written like "共12人".
        if(rightStudentStates.size() == 0)
            rightStudentsLayout.setVisibility(View.GONE);
        else{
            rightStudentsLayout.setVisibility(View.VISIBLE);
            rightStudentsCountView.setText("共" + rightStudentStates.size() + "人");
        }
        if(halfStudentStates.size() == 0)
            halfStudentsLayout.setVisibility(View.GONE);
        else{
            halfStudentsLayout.setVisibility(View.VISIBLE);
            halfStudentsCountView.setText("共" + halfStudentStates.size() + "人");
        }
        if(wrongStudentStates.size() == 0)
            wrongStudentsLayout.setVisibility(View.GONE);
        else{
            wrongStudentsLayout.setVisibility(View.VISIBLE);
            wrongStudentsCountView.setText("共" + wrongStudentStates.size() + "人");
        }
        if(correctingStudentStates.size() == 0)
            correctingStudentsLayout.setVisibility(View.GONE);
        else{
            correctingStudentsLayout.setVisibility(View.VISIBLE);
            correctingStudentsCountView.setText("共" + correctingStudentStates.size() + "人");
        }
        if(noSubmitStudentStates.size() == 0)
            noSubmitStudentsLayout.setVisibility(View.GONE);
        else{
            noSubmitStudentsLayout.setVisibility(View.VISIBLE);
            noSubmitStudentsCountView.setText("共" + noSubmitStudentStates.size() + "人");
        }
    }

    /*** 所有控件点击事件监听 ***/
    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public void onClick(View v) {
        // The presenter sees every click first, including the ones handled below, so a view id
        // handled in both places runs both actions.
        examPresenter.onClick(v);
        switch (v.getId()){
            // Flips examModeFlag between 1 and 2 and reapplies the managers to all ten group
            // recyclers at once.
            case R.id.change_mode_btn:
                //切换列表展示模式
                if(examModeFlag == 1){
                    examModeFlag = 2;
                }else{
                    examModeFlag = 1;
                }
                applyLayoutManagers();
                break;
            // Flips the ranking strip's own flag; the group lists keep their mode.
            case R.id.top_class_show_type_icon:
                //切换班级排名展示模式
                if(topClassModeFlag == 1){
                    topClassModeFlag = 2;
                }else{
                    topClassModeFlag = 1;
                }
                applyScoreLayoutManager();
                break;
            // Opens the exam report with the class short name, the selected homework's name and
            // the presenter's report entity, so classEntity and a selected homework must both
            // exist at this point.
            case R.id.moreport_layout:
                Bundle bundle = new Bundle();
                bundle.putString("classShortName",classEntity.toShortString());
                bundle.putString("examName",examPresenter.getSelectedHomework().getHomeworkName());
                bundle.putSerializable("examReportEntity",examPresenter.getExamReport());
                getBaseActivity().openActivityWithBundle(ShowExamReportActivity.class,bundle);
                break;
            case R.id.call_server_btn:
                Bundle b = new Bundle();
                b.putString("phone", AppConfig.SUPPORT_PHONE);
                // Shows a confirm dialog with AppConfig.SUPPORT_PHONE as its message and a bundle
                // that carries the same number. Only confirming places the call; cancel and close
                // do nothing.
                DialogUtils.showRemindAlert(getBaseActivity(), v, "拨打电话", AppConfig.SUPPORT_PHONE, "确定", "取消", b, new DialogUtils.DialogListener() {
                    @Override
                    public void onConfirm(Bundle opt) {
                        // The call goes through CommonUtils with the activity only; the bundle
                        // passed back in opt is not read.
                        CommonUtils.callServicePhone(getBaseActivity());
                    }

                    @Override
                    public void onCancel() {

                    }

                    @Override
                    public void onClose() {

                    }
                });
                break;
        }
    }

    /**
     * 构造一份学生答卷信息
     */
    public StudentAnswerModel buildStudentAnswerModel(StudentExamStateEntity studentExamStateEntity){
        // Builds one student's answer sheet for ShowUserAnswerActivity from the exam state row and
        // from the presenter's answers for the current class.
        StudentAnswerModel studentAnswerModel = new StudentAnswerModel();
        studentAnswerModel.setCountScore(studentExamStateEntity.getExamScore());
        studentAnswerModel.setStudentId(studentExamStateEntity.getStudentID());
        // As the lookups below show, the class's answer map is keyed first by student ID and then
        // holds that student's StudentAnswerEntity values.
        ConcurrentHashMap<Integer,ConcurrentHashMap<Integer,StudentAnswerEntity>> concurrentHashMap = (ConcurrentHashMap) examPresenter.getStudentAnswers().get(classEntity.getClassID());
        // At this point the question count is the number of students in the map. It is replaced by
        // the number of questions when the map is not empty. Example: 25 students and 10 questions
        // give 10, while an empty map leaves 0.
        studentAnswerModel.setQuestionCount(concurrentHashMap.size());
        studentAnswerModel.setStudent(new StudentEntity(studentExamStateEntity.getStudentID(),studentExamStateEntity.getStudentName()));
        // With an empty map the model keeps only the score, the student ID, the count above and a
        // student built from ID and name; its questions and section ID are never set.
        if(concurrentHashMap.size() > 0){
            studentAnswerModel.setQuestionCount(examPresenter.getQuestionList().size());
            // Copies of the presenter's questions, which the question list shows with their own
            // status, take this student's answers.
            List<QuestionsEntity> questionsEntities = JSON.parseArray(JSON.toJSONString(examPresenter.getQuestionList()), QuestionsEntity.class);
            for (QuestionsEntity questionsEntity : questionsEntities) {
                // For each question, every answer of this student is scanned. If several answers
                // share a question ID, the last one read wins, and a question with no matching
                // answer keeps the presenter's values.
                for (StudentAnswerEntity studentAnswers : concurrentHashMap.get(studentAnswerModel.getStudentId()).values()) {
                    if (questionsEntity.getQuestionID() == studentAnswers.getQuestionID()) {
                        // This writes into this student's copies only, so the next student
                        // built starts again from the presenter's questions.
                        questionsEntity.setMyAnswer(studentAnswers.getAnswer());
                        questionsEntity.setStatus(studentAnswers.getStatus());
                        questionsEntity.setScore(studentAnswers.getScore());
                    }
                }
            }
            // sortQuestions reorders the copied list in place. The same list, now sorted, is
            // passed on together with this student's answer map.
            studentAnswerModel.setQuestions(sortQuestions(questionsEntities), concurrentHashMap.get(studentAnswerModel.getStudentId()));
            //构造一份学生信息
            StudentEntity studentEntity = new StudentEntity();
            // Replaces the student set earlier with one that also fills userName from the
            // student's name.
            studentEntity.setStudentID(studentExamStateEntity.getStudentID());
            studentEntity.setStudentName(studentExamStateEntity.getStudentName());
            studentEntity.setUserName(studentExamStateEntity.getStudentName());
            studentAnswerModel.setStudent(studentEntity);
            // The presenter's sectionId travels with the model, as it does with the question
            // adapters in showQuestions.
            studentAnswerModel.setSectionID(examPresenter.sectionId);
            studentAnswerModel.setStudentId(studentExamStateEntity.getStudentID());
        }
        return studentAnswerModel;
    }


    /**
     * 构造题目作答信息
     */
    public QuestionAnswerModel buildQuestionAnswerModel(QuestionsEntity questionsEntity){
        // Gathers every student's answer to one question for ShowUserAnswerActivity. countScore is
        // taken from the question's own score, and the question count from the presenter's list.
        QuestionAnswerModel questionAnswerModel = new QuestionAnswerModel();
        questionAnswerModel.setCountScore(questionsEntity.getScore());
        questionAnswerModel.setQuestionCount(examPresenter.getQuestionList().size());
        List<StudentAnswerEntity> studentAnswerEntities = new ArrayList<>();
        ConcurrentHashMap<Integer,ConcurrentHashMap<Integer,StudentAnswerEntity>> map = (ConcurrentHashMap) examPresenter.getStudentAnswers().get(classEntity.getClassID());
        // Walks every student in the class map and keeps each answer whose question ID matches; a
        // student with no answer to this question adds nothing.
        for(ConcurrentHashMap<Integer,StudentAnswerEntity> allStudentAnswers : map.values()){
            for(StudentAnswerEntity studentAnswerEntity : allStudentAnswers.values()){
                if(studentAnswerEntity.getQuestionID() == questionsEntity.getQuestionID()){
                    // This is the presenter's own StudentAnswerEntity, not a copy.
                    // setQuestionsEntity here and setUserEntity below therefore change the objects
                    // stored in the presenter's answer map.
                    StudentAnswerEntity stuAnswerEntity = studentAnswerEntity;
                    stuAnswerEntity.setQuestionsEntity(questionsEntity);
                    studentAnswerEntities.add(stuAnswerEntity);
                }
            }
        }
        for(StudentAnswerEntity stdAnswers : studentAnswerEntities){
            // The exam state is looked up by the answer's student ID, and it supplies the name
            // used for both studentName and userName.
            StudentExamStateEntity sd = (StudentExamStateEntity) examPresenter.getStudentExamStates().get(stdAnswers.getStudentID());
            StudentEntity studentEntity = new StudentEntity();
            studentEntity.setStudentID(stdAnswers.getStudentID());
            studentEntity.setStudentName(sd.getStudentName());
            studentEntity.setUserName(sd.getStudentName());
            stdAnswers.setUserEntity(studentEntity);
        }
        questionAnswerModel.setQuestionsEntity(questionsEntity);
        questionAnswerModel.setAllStudentAnswer(studentAnswerEntities);
        questionAnswerModel.setSectionID(examPresenter.sectionId);
        return questionAnswerModel;
    }

    @Override
    protected void setView() {
        // Wires the lists after the presenter's listeners are bound. The horizontal manager for
        // the ranking strip is built before applyScoreLayoutManager needs it, and the decorations,
        // layout managers and adapters follow.
        super.setView();
        examPresenter.bindListeners();
        topStudentListManager = new LinearLayoutManager(getActivity());
        topStudentListManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        // One decoration, spaced by the x3 dimension, is shared by the ranking strip and all ten
        // group recyclers. The score strip gets its own with zero spacing.
        SpaceItemDecoration spaceItemDecoration = new SpaceItemDecoration(getBaseActivity().getResources().getDimensionPixelOffset(R.dimen.x3));
        topStudentListView.addItemDecoration(spaceItemDecoration);
        topStudentListView.setAdapter(topClassAdapter);
        applyScoreLayoutManager();
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        scoreDetailListView.setLayoutManager(linearLayoutManager);
        // Orientation is set after the manager is attached. The score strip is always horizontal
        // and has no grid mode.
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        SpaceItemDecoration spaceItemDecoration2 = new SpaceItemDecoration(0);
        scoreDetailListView.addItemDecoration(spaceItemDecoration2);
        scoreDetailListView.setAdapter(scoreListAdapter);
        rightQuestionsRecycler.addItemDecoration(spaceItemDecoration);
        halfQuestionsRecycler.addItemDecoration(spaceItemDecoration);
        wrongQuestionsRecycler.addItemDecoration(spaceItemDecoration);
        correctingQuestionsRecycler.addItemDecoration(spaceItemDecoration);
        noSubmitQuestionsRecycler.addItemDecoration(spaceItemDecoration);
        rightStudentsRecycler.addItemDecoration(spaceItemDecoration);
        halfStudentsRecycler.addItemDecoration(spaceItemDecoration);
        wrongStudentsRecycler.addItemDecoration(spaceItemDecoration);
        correctingStudentsRecycler.addItemDecoration(spaceItemDecoration);
        noSubmitStudentsRecycler.addItemDecoration(spaceItemDecoration);
        // Managers are applied in the current modes before bindAdapters attaches the adapters.
        applyLayoutManagers();
        bindAdapters();
    }

    /**
     * Results passed back here are ignored.
     */
    @Override
    public void resultBack(Object... obj) {
    }
}
