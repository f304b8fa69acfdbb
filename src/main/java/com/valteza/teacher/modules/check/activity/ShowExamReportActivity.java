/*
 * Displays a class's exam report, taken from the ExamClassReportEntity in the "data" bundle. It
 * shows summary figures, a horizontal list of score entries, and two switchable vertical lists of
 * per-question and per-student results. initInstance reads the bundle, initListener finds the
 * views and initState attaches the click listeners. initView builds the presenter and the three
 * adapters from the report's lists. ExamStatsPresenter fills the summary text views through the
 * getters below, and refresh runs it and then loads the score entries. A missing bundle or report
 * shows a toast and finishes.
 */
package com.valteza.teacher.modules.check.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valteza.teacher.R;
import com.valteza.teacher.base.BaseActivity;
import com.valteza.teacher.entity.ExamClassReportEntity;
import com.valteza.teacher.entity.ExamQuestionScoreEntity;
import com.valteza.teacher.entity.ExamScoreEntity;
import com.valteza.teacher.entity.ExamStudentScoreEntity;
import com.valteza.teacher.adapter.ScoreDetailAdapter;
import com.valteza.teacher.adapter.ScoreStatisticsAdapter;
import com.valteza.teacher.adapter.StudentScoreAdapter;
import com.valteza.teacher.analysis.presenter.ExamStatsPresenter;
import com.valteza.teacher.callback.ExamReportView;
import com.valteza.teacher.util.SpaceItemDecoration;

import java.util.ArrayList;

public class ShowExamReportActivity extends BaseActivity implements ExamReportView, View.OnClickListener
{

    private TextView studentCountTv, avgScoreTv, maxScoreTv, minScoreTv, passRateTv, fineRateTv, titleTv;
    private RelativeLayout backBtn;
    /**
     * Starts empty. The score adapter is built on this list, and refresh later swaps in the
     * report's score list.
     */
    private ArrayList<ExamScoreEntity> scoreList = new ArrayList<ExamScoreEntity>();
    private ArrayList<ExamQuestionScoreEntity> questionScoreList = new ArrayList<ExamQuestionScoreEntity>();
    private ArrayList<ExamStudentScoreEntity> studentScoreList = new ArrayList<ExamStudentScoreEntity>();
    private ScoreStatisticsAdapter questionAdapter;
    private ScoreDetailAdapter scoreAdapter;
    private StudentScoreAdapter studentAdapter;
    private RecyclerView scoreDetailRecycler, questionRecycler, studentRecycler;
    private ExamClassReportEntity examReport;
    private String classShortName, examName;
    private ExamStatsPresenter reportPresenter;
    private LinearLayout questionTitleLayout;
    private Button questionBtnSub, studentBtnSub;

    @Override
    protected int getLayoutId2()
    {
        return R.layout.exam_report_layout;
    }

    /**
     * These presenter accessors map as follows: pass → average score, count → minimum, score →
     * fine rate, rank → pass rate, excellent → maximum, average → student count.
     */
    @Override
    public TextView getPassView()
    {
        return avgScoreTv;
    }

    @Override
    public TextView getCountView()
    {
        return minScoreTv;
    }

    @Override
    public TextView getScoreView()
    {
        return fineRateTv;
    }

    @Override
    public TextView getRankView()
    {
        return passRateTv;
    }

    @Override
    public TextView getExcellentView()
    {
        return maxScoreTv;
    }

    @Override
    public TextView getAverageView()
    {
        return studentCountTv;
    }

    @Override
    public ExamClassReportEntity getReportEntity()
    {
        // Null when the bundle was missing or held no "examReportEntity".
        return examReport;
    }

    @Override
    public void refresh()
    {
        // Depends on initView having created reportPresenter and scoreAdapter, which happens only
        // when examReport is non-null.
        reportPresenter.updateStatistics();
        // The cast requires getScoreList to return an ArrayList. The adapter then switches from
        // the empty initial list to the report's list.
        scoreList = (ArrayList<ExamScoreEntity>) examReport.getScoreList();
        scoreAdapter.setItems(scoreList);
        scoreAdapter.notifyDataSetChanged();

    }

    @Override
    protected void initInstance()
    {
        Bundle bundle = getIntent().getBundleExtra("data");
        if (bundle != null)
        {
            examReport = (ExamClassReportEntity) bundle.getSerializable("examReportEntity");
            // Falls back to an empty class name and a default exam label when the keys are absent.
            // setView joins the two with a space for the title.
            classShortName = bundle.getString("classShortName", "");
            examName = bundle.getString("examName", "测验数据");
        }
        else
        {
            showToast("数据有误");
            // finish() does not stop this method, which is why initView checks examReport for null
            // again.
            finish();
        }

    }

    @Override
    protected void setView()
    {
        super.setView();
        titleTv.setText(classShortName + " " + examName);
        backBtn.setVisibility(View.VISIBLE);
        titleTv.setVisibility(View.VISIBLE);
        // Only the selected state is set here. Text colours and list visibility change in onClick.
        questionBtnSub.setSelected(true);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        scoreDetailRecycler.setLayoutManager(layoutManager);
        // The score entries scroll horizontally, while the student and question lists below scroll
        // vertically. Each of the three gets a SpaceItemDecoration(0).
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        SpaceItemDecoration spaceItemDecoration = new SpaceItemDecoration(0);
        scoreDetailRecycler.addItemDecoration(spaceItemDecoration);
        scoreDetailRecycler.setAdapter(scoreAdapter);

        LinearLayoutManager layoutManagers = new LinearLayoutManager(this);
        studentRecycler.setLayoutManager(layoutManagers);
        layoutManagers.setOrientation(LinearLayoutManager.VERTICAL);
        SpaceItemDecoration spaceItemDecoration1 = new SpaceItemDecoration(0);
        studentRecycler.addItemDecoration(spaceItemDecoration1);
        studentRecycler.setAdapter(studentAdapter);

        LinearLayoutManager layoutManager2 = new LinearLayoutManager(this);
        questionRecycler.setLayoutManager(layoutManager2);
        layoutManager2.setOrientation(LinearLayoutManager.VERTICAL);
        SpaceItemDecoration spaceItemDecoration2 = new SpaceItemDecoration(0);
        questionRecycler.addItemDecoration(spaceItemDecoration2);
        questionRecycler.setAdapter(questionAdapter);
    }

    @Override
    protected void initView()
    {
        if (examReport != null)
        {
            // The cast requires an ArrayList. A header row carrying the rank, name and score
            // titles is inserted at position 0, so the student adapter's first row is the column
            // headings.
            studentScoreList = (ArrayList<ExamStudentScoreEntity>) examReport.getResultList();
            ExamStudentScoreEntity entity = new ExamStudentScoreEntity();
            entity.setRownumTitle("名次");
            entity.setStudentName("姓名");
            entity.setAllScoreTitle("得分");
            studentScoreList.add(0, entity);
            // Also cast to ArrayList, so getQuestionScoreList must return one.
            questionScoreList = (ArrayList<ExamQuestionScoreEntity>) examReport.getQuestionScoreList();
            reportPresenter = new ExamStatsPresenter(this);
            // Built on the still-empty scoreList. Its rows appear only after refresh supplies the
            // report's scores.
            scoreAdapter = new ScoreDetailAdapter(this, R.layout.score_list_item, scoreList);
            studentAdapter = new StudentScoreAdapter(this, R.layout.student_report_item, studentScoreList);
            questionAdapter = new ScoreStatisticsAdapter(this, R.layout.question_report_item, questionScoreList);
        }
        else
        {
            showToast("数据有误");
            finish();
        }
    }

    @Override
    protected void initState()
    {
        // Needs the views that initListener finds. A null view here would throw.
        backBtn.setOnClickListener(this);
        questionBtnSub.setOnClickListener(this);
        studentBtnSub.setOnClickListener(this);
    }

    @Override
    protected void initListener()
    {
        studentCountTv = (TextView) findView(R.id.student_count_tv);
        avgScoreTv = (TextView) findView(R.id.avg_score_tv);
        maxScoreTv = (TextView) findView(R.id.max_score_tv);
        minScoreTv = (TextView) findView(R.id.min_score_tv);
        passRateTv = (TextView) findView(R.id.pass_rate_tv);
        fineRateTv = (TextView) findView(R.id.fine_rate_tv);
        titleTv = (TextView) findView(R.id.common_title_tv);
        backBtn = (RelativeLayout) findView(R.id.common_back_btn);
        scoreDetailRecycler = (RecyclerView) findView(R.id.score_detail_listview);
        questionBtnSub = (Button) findView(R.id.question_btn_sub);
        studentBtnSub = (Button) findView(R.id.student_btn_sub);
        questionRecycler = (RecyclerView) findView(R.id.question_report_recyclerview);
        studentRecycler = (RecyclerView) findView(R.id.student_report_recyclerview);
        questionTitleLayout = (LinearLayout) findView(R.id.question_report_title);
    }

    @Override
    public void resultBack(Object... params)
    {
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.common_back_btn:
                finish();
                break;
            case R.id.question_btn_sub:
                // The two sub-buttons set mirror states: the tapped one is selected and coloured
                // color_86c166, the other is deselected and coloured color_333333. This branch
                // shows the question list and its header layout, and the student branch hides
                // both.
                questionBtnSub.setSelected(true);
                studentBtnSub.setSelected(false);
                questionBtnSub.setTextColor(getResources().getColor(R.color.color_86c166));
                studentBtnSub.setTextColor(getResources().getColor(R.color.color_333333));
                studentRecycler.setVisibility(View.GONE);
                questionRecycler.setVisibility(View.VISIBLE);
                questionTitleLayout.setVisibility(View.VISIBLE);
                break;
            case R.id.student_btn_sub:
                questionBtnSub.setSelected(false);
                studentBtnSub.setSelected(true);
                questionBtnSub.setTextColor(getResources().getColor(R.color.color_333333));
                studentBtnSub.setTextColor(getResources().getColor(R.color.color_86c166));
                studentRecycler.setVisibility(View.VISIBLE);
                questionRecycler.setVisibility(View.GONE);
                questionTitleLayout.setVisibility(View.GONE);
                break;
        }
    }
}
