/*
 * Shows one student's wrong-question book as two tabs, uncorrected and revised, each a fragment
 * placed in R.id.student_content. The student and class ID come from the intent's "data" bundle
 * and are handed to both fragments in initData2. The transaction opened in initView2 receives the
 * fragment adds in initListener2 and is committed by the first showTab in setView. Each later tab
 * click opens its own transaction. onNewIntent forwards new question lists, or a
 * correction-success signal, to the fragments.
 */
package com.valteza.teacher.modules.deploy.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valteza.teacher.R;
import com.valteza.teacher.base.BaseFragment;
import com.valteza.teacher.base.BaseFragmentActivity;
import com.valteza.teacher.entity.QuestionsEntity;
import com.valteza.teacher.entity.StudentEntity;

import java.util.List;

public class StudentWrongBookActivity extends BaseFragmentActivity implements View.OnClickListener{
    private TextView titleText;  //页签标题文本视图
    private RelativeLayout backButton;  //返回按钮
    private ImageView otherIcon;
    private RelativeLayout otherButton;
    private Button uncorrectedButton;   //待订正按钮
    private Button revisedButton;   //已订正按钮
    private UncorrectedFragment uncorrectedFragment;    //待订正页签
    private RevisedFragment revisedFragment;    //已订正页面
    private int currentTab=0;   //当前显示的页签
    private BaseFragment[] tabFragments;    //保存对应的内容
    private Button[] tabButtons;    //按钮

    private FragmentManager fragmentManager;    //fragment 管理器
    private FragmentTransaction transaction;//fragment 事务

    private StudentEntity student;  //学生实体
    private int classId;    //班级id

    /**
     * 选择显示的Fragment
     * @param tabIndex  显示的序号
     * @param ft    事务
     */
    private void showTab(int tabIndex,FragmentTransaction ft){
        // tabFragments and tabButtons are parallel arrays, so index i names both a fragment and
        // its button. Only the chosen index is shown and selected, and every other index is hidden
        // and deselected. With tabIndex 1, uncorrected is hidden and revised shown.
        for (int i=0;i<tabFragments.length;i++){
            if(tabIndex==i){
                ft.show(tabFragments[i]);
                tabButtons[i].setSelected(true);
            }else{
                ft.hide(tabFragments[i]);
                tabButtons[i].setSelected(false);
            }
        }
        // Commits the transaction passed in, so every call needs a transaction that has not been
        // committed yet. commitAllowingStateLoss lets the switch go through even after the
        // activity's state has been saved.
        ft.commitAllowingStateLoss();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.student_wrong_book_layout;
    }

    @Override
    protected void initInstance2() {
        Bundle bundle = getIntent().getBundleExtra("data");
        if(bundle != null){
            // getInt yields 0 when the bundle has no classId.
            classId = bundle.getInt("classId");
            student = (StudentEntity) bundle.getSerializable("StudentEntity");
        }
    }

    @Override
    protected void initView2() {
        fragmentManager= getSupportFragmentManager();
        transaction=fragmentManager.beginTransaction();
        // Looking the fragments up by tag reuses instances the fragment manager restored after
        // recreation, so initListener2 sees them as added and does not add a second copy.
        uncorrectedFragment=(UncorrectedFragment)fragmentManager.findFragmentByTag("uncorrected");
        if(uncorrectedFragment==null){
            uncorrectedFragment=new UncorrectedFragment();
        }
        revisedFragment=(RevisedFragment)fragmentManager.findFragmentByTag("revised");
        if(revisedFragment==null){
            revisedFragment=new RevisedFragment();
        }
    }

    @Override
    protected void initState() {

    }

    @Override
    protected void initListener2() {
        titleText=(TextView)findView(R.id.common_title_tv);
        backButton=(RelativeLayout)findView(R.id.common_back_btn);
        otherIcon=(ImageView)findView(R.id.common_other_ico);
        otherButton=(RelativeLayout)findView(R.id.common_other_btn);
        uncorrectedButton=(Button)findView(R.id.uncorrected_btn);
        revisedButton=(Button)findView(R.id.revised_btn);
        // Each fragment not already restored is added in the transaction opened in initView2. Nothing is committed
        // until the first showTab in setView, so adding and first showing happen in one commit.
        if(!uncorrectedFragment.isAdded()){
            transaction.add(R.id.student_content,uncorrectedFragment,"uncorrected");
        }
        if(!revisedFragment.isAdded()){
            transaction.add(R.id.student_content,revisedFragment,"revised");
        }
    }

    @Override
    protected void setView() {
        super.setView();
        backButton.setVisibility(View.VISIBLE);
        otherButton.setVisibility(View.INVISIBLE);
        otherIcon.setVisibility(View.INVISIBLE);
        titleText.setText(student.getStudentName()+"的错题本");
        // tabFragments and tabButtons are first assigned here, so showTab and the tab clicks
        // depend on setView having run.
        tabFragments=new BaseFragment[]{uncorrectedFragment,revisedFragment};
        tabButtons=new Button[]{uncorrectedButton,revisedButton};
        showTab(currentTab,transaction);
    }

    @Override
    public void initData2() {
        // Both fragments receive the same student and class ID that the activity read from its
        // intent.
        uncorrectedFragment.setStudentAndClass(student,classId);
        revisedFragment.setStudent(student,classId);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.common_back_btn:
                finish();
                break;
            case R.id.uncorrected_ll:
                // Only an actual change of tab opens and commits a new transaction; tapping the
                // current tab does nothing.
                if(currentTab!=0){
                    currentTab=0;
                    showTab(currentTab,fragmentManager.beginTransaction());
                }
                break;
            case R.id.revised_ll:
                if(currentTab!=1){
                    currentTab=1;
                    showTab(currentTab,fragmentManager.beginTransaction());
                }
                break;
        }
    }

    @Override
    public void resultBack(Object... obj) {

    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        String action=intent.getAction();
        // Intents without an action are ignored, as are actions not matched below.
        if(action==null){
            return;
        }
        switch (action){
            case "com.valteza.teacher.SEND_AUDIO_REVIEW":
                Bundle bundle=intent.getBundleExtra("data");
                if(bundle!=null){
                    // The "WrongBook" list goes only to the visible tab: tab 0 replaces its
                    // questions through loadQuestions, and tab 1 receives it through
                    // refreshQuestions. A missing bundle or list changes nothing.
                    List<QuestionsEntity> questionsEntities=(List<QuestionsEntity>)bundle.getSerializable("WrongBook");
                    if(questionsEntities!=null){
                        if(currentTab==0){
                            uncorrectedFragment.loadQuestions(questionsEntities);
                        }else if(currentTab==1){
                            revisedFragment.refreshQuestions(questionsEntities);
                        }
                    }
                }
                break;
            case "com.valteza.teacher.CORREC_WRONG_BOOK_SUCCESS":
                // A successful correction reloads both tabs, whichever one is visible.
                uncorrectedFragment.onRefresh();
                revisedFragment.onRefresh();
                break;
        }
    }
}
