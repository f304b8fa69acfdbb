/*
 * Shows the chapter structure of one teaching assist as an expandable list and opens the exercise
 * screen for whichever node the teacher taps. The assist arrives in the intent's "data" bundle.
 * refresh either builds the list from a structure the assist already holds or asks
 * HomeworkPublishPresenter for it, and resultBack stores the parsed structure and builds the list
 * on the UI thread. Group, leaf and nested-child taps all end in openExerciseActivity, which
 * passes the tapped node and its parent on. The selected-question list on the shared teacher user
 * is loaded in initView and counted on the check button in onResume.
 */
package com.valteza.teacher.modules.deploy.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valteza.teacher.R;
import com.valteza.teacher.adapter2.ExerciseTreeAdapter;
import com.valteza.teacher.answerreview.presenter.HomeworkPublishPresenter;
import com.valteza.teacher.base.BaseActivity;
import com.valteza.teacher.entity.ExercisesStructureEntity;
import com.valteza.teacher.entity.TeachingAssistEntity;

import java.util.List;

public class ShowStructureActivity extends BaseActivity implements ExerciseTreeAdapter.NestedChildClickListener
        , ExerciseTreeAdapter.LeafClickListener, View.OnClickListener, ExpandableListView.OnGroupExpandListener {
    private TextView titleText;
    private RelativeLayout backButton;
    private Button checkSelectButton;
    private TeachingAssistEntity teachingAssistEntity;
    private ExpandableListView structureList;
    private ExerciseTreeAdapter adapter;
    private HomeworkPublishPresenter presenter;
    private LinearLayout selectButtonLayout;


    @Override
    protected int getLayoutId2() {
        return R.layout.show_structure_layout;
    }

    @Override
    protected void initInstance() {
        // Without a "data" bundle teachingAssistEntity stays null, and refresh then shows the
        // title "未知" instead of requesting anything.
        Bundle bundle = getIntent().getBundleExtra("data");
        if(bundle!=null){
            teachingAssistEntity= (TeachingAssistEntity) bundle.getSerializable("TeachingAssistEntity");
        }
    }

    @Override
    protected void initView() {
        // The presenter is created here because setView, refresh and onResume all call it. The
        // persisted selection for this teacher, keyed by the teacher ID as a string, replaces the
        // user's selected list so that the count shown in onResume reflects it.
        presenter= new HomeworkPublishPresenter();
        //读取已选习题
        app.getTeacherUser().setSelectedQuestion(presenter.loadSelectedQuestions(app.getTeacherUser().getTeacherID() + ""));
    }

    @Override
    protected void initState() {
        // These buttons are only assigned in initListener, so that method must have run before
        // this one or these calls hit null.
        backButton.setOnClickListener(this);
        checkSelectButton.setOnClickListener(this);
    }
    @Override
    protected void initListener() {
        titleText=(TextView)findView(R.id.common_title_tv);
        backButton=(RelativeLayout)findView(R.id.common_back_btn);
        checkSelectButton=(Button)findView(R.id.check_select_btn);
        selectButtonLayout= (LinearLayout) findView(R.id.ll_select_btn);
        backButton.setVisibility(View.VISIBLE);
    }

    @Override
    protected void setView() {
        super.setView();
        // The assist with ID 25 takes its own path: the presenter's schedule page is opened and
        // the selection button bar is hidden. openExerciseActivity makes the same split, sending
        // this assist to PlayVKeiActivity instead of SelectExercisesActivity.
        if(teachingAssistEntity.getTeachingAssistID()==25){
            presenter.openSchedulePage();
            selectButtonLayout.setVisibility(View.GONE);
        }else{
            selectButtonLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void refresh() {
        //根据教辅的id请求数据
        if (teachingAssistEntity != null) {
            // A structure already present, for example one stored by an earlier resultBack, is
            // reused. Otherwise the detail request answers through resultBack with code 1009.
            if (teachingAssistEntity.getStructure() != null) {
                setupStructureList();
            }else{
                presenter.requestAssistDetail(teachingAssistEntity.getTeachingAssistID(),this,this);
            }
            titleText.setText(teachingAssistEntity.getTeachingAssistName());
        } else {
            titleText.setText("未知");
        }
    }

    //设置结构
    private void setupStructureList() {
        // Runs on every call, so each new structure gets a fresh adapter bound to the assist's
        // current list and ID.
        structureList=(ExpandableListView)findViewById(R.id.stru_expan_list);
        structureList.setOnGroupExpandListener(this);
        adapter=new ExerciseTreeAdapter(this, teachingAssistEntity.getStructure(),teachingAssistEntity.getTeachingAssistID());
        structureList.setAdapter(adapter);
        adapter.setChildClickListener(this);
        adapter.setGroupClickListener(this);
        structureList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v,
                                        int groupPosition, long id) {
                // A top-level group with no units is itself a leaf, so tapping it opens the
                // exercises directly with the group as its own parent. Returning false still lets
                // the list run its default expand handling.
                if(teachingAssistEntity.getStructure().get(groupPosition).getUnitList()==null||teachingAssistEntity.getStructure().get(groupPosition).getUnitList().size()==0){
                    ExercisesStructureEntity entity=teachingAssistEntity.getStructure().get(groupPosition);
                    openExerciseActivity(entity,entity);
                }
                return false;
            }
        });
    }


    private void openExerciseActivity(ExercisesStructureEntity structureEntity,ExercisesStructureEntity parentStructureEntity) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("TeachingAssistEntity", teachingAssistEntity);
        bundle.putSerializable("ExercisesStructureEntity", structureEntity);
        // The receiving screens read these exact keys, including the spelling
        // "parentEtuctureEntity", so renaming a key here means changing the reading side too.
        bundle.putSerializable("parentEtuctureEntity",parentStructureEntity);
        if(teachingAssistEntity.getTeachingAssistID()==25){
            openActivityWithBundle(PlayVKeiActivity.class,bundle);
        }else{
            openActivityWithBundle(SelectExercisesActivity.class, bundle);
        }

    }

    @Override
    public void onLeafClick(int groupPosition, int childPosition) {
         // Second-level leaf: the unit at childPosition inside group groupPosition. It is passed
         // as its own parent, as childless groups are.
         ExercisesStructureEntity structureEntity=teachingAssistEntity.getStructure().get(groupPosition).getUnitList().get(childPosition);
        openExerciseActivity(structureEntity,structureEntity);
    }

    @Override
    public void onNestedChildClick(int position, int nestedPosition, int nestedChildPosition) {
        // Third level: position 1, nestedPosition 0 and nestedChildPosition 2 take group 1, its
        // first unit, and that unit's third child. The first unit is passed as the parent.
        ExercisesStructureEntity structureEntity=teachingAssistEntity.getStructure().get(position).getUnitList().get(nestedPosition).getUnitList().get(nestedChildPosition);
        ExercisesStructureEntity  parentStructureEntity=teachingAssistEntity.getStructure().get(position).getUnitList().get(nestedPosition);
        openExerciseActivity(structureEntity,parentStructureEntity);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.common_back_btn:
                finish();
                break;
            case R.id.check_select_btn:
                // The checked-selection screen opens only when at least one question is selected;
                // a null or empty list gives a toast instead.
                if(app.getTeacherUser().getSelectedQuestion()!=null && app.getTeacherUser().getSelectedQuestion().size()>0){
                    Bundle bundle=new Bundle();
                    bundle.putString("FromPage","ShowStructureActivity");
                    openActivityWithBundle(CheckSelectedActivity.class,bundle);
                }else{
                    showToast("您还未选择习题");
                }
                break;
        }
    }

    @Override
    public void resultBack(Object... obj) {
        // obj[0] is the request code and obj[1] the raw response text. A code other than 1009 only
        // dismisses the progress dialog.
        int HandleIntent = (int) obj[0];
        String MessageStr = (String) obj[1];
        if (HandleIntent == 1009) {
            List<ExercisesStructureEntity> list = presenter.parseExercisesStructure(MessageStr,this);
               // Storing the parsed list on the assist lets later refresh calls build the list
               // without another request.
               teachingAssistEntity.setStructure(list);
            // The list is built through runOnUiThread because setupStructureList creates and binds
            // views.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setupStructureList();
                }
            });
        }
        dismissProgress();
    }

    @Override
    public void onGroupExpand(int groupPosition) {
        List<ExercisesStructureEntity> unitList=teachingAssistEntity.getStructure().get(groupPosition).getUnitList();
        // Accordion behaviour: expanding a group that has units collapses every other group, so
        // with four groups, expanding group 2 collapses 0, 1 and 3. Expanding a group without
        // units leaves the others as they are.
        if(unitList!=null && unitList.size()>0){
            for (int i = 0; i < teachingAssistEntity.getStructure().size(); i++) {
                if (i != groupPosition) {
                    structureList.collapseGroup(i);
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        StringBuffer buffer=new StringBuffer();
        // The label is the check_selected string followed by the count in brackets, for example
        // "(3)" for three selected questions. It is rebuilt on every resume, so returning from the
        // selection screens updates it.
        buffer.append(getString(R.string.check_selected)).append("(")
                .append(app.getTeacherUser().getSelectedQuestion().size()).append(")");
        checkSelectButton.setText(buffer.toString());
        presenter.openDownloadPage();
    }
}
