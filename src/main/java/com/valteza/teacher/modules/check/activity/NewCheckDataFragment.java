/*
 * Hosts the check page, with two child tabs (a homework fragment and a weekly-exam fragment) and a
 * class picker. It is the view for ExamTabPresenter, which switches tabs, builds the popup, fills
 * the wheel and parses the class list through the accessors below. Class data arrives through
 * setClassList, or initData asks the presenter for it and the reply comes back in resultBack under
 * request code 1012. Picking a class takes two steps: the wheel stores pendingClassIndex, and only
 * the OK branch copies it to selectedClassIndex and reloads both children. initInstance must run
 * before initView, which uses the transaction, fragments and popup view that initInstance creates.
 */
package com.valteza.teacher.modules.check.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.valteza.teacher.MainActivity;
import com.valteza.teacher.R;
import com.valteza.teacher.base.BaseFragment;
import com.valteza.teacher.base.BaseFragmentActivity;
import com.valteza.teacher.entity.ClassEntity;
import com.valteza.teacher.message.NewMsgListActivity;
import com.valteza.teacher.analysis.presenter.ExamTabPresenter;
import com.valteza.teacher.callback.CheckPageView;
import com.valteza.teacher.utils.WheelView.Wheel3DView;
import com.valteza.teacher.utils.WheelView.OnWheelChangedListener;
import com.valteza.teacher.utils.WheelView.WheelView;

import java.util.ArrayList;
import java.util.List;

public class NewCheckDataFragment extends BaseFragment implements  CheckPageView, View.OnClickListener, OnWheelChangedListener
{
    private ImageView                       msgIcon;
    private Button                          questionBtn, examBtn, cancelBtn, okBtn;
    private Button[]                        btns;
    private LinearLayout                    msgLayout;
    private View                            bottomLine, wrongbookTopView, changeClassBtn, closePopBtn;
    /**
     * Holds the homework fragment at 0 and the weekly-exam fragment at 1, the same 0/1 numbering
     * that showPage documents.
     */
    private BaseFragment                    fragments[];
    private NewCheckHoemworkFragment homeworkFragment;
    private NewWeekExamFragment     weekExamFragment;
    private TextView                        subNameTv;
    private FragmentManager                 fragmentManager;
    /**
     * Created in initInstance. initView adds both children to it, and setView passes it to the
     * first switchTab call.
     */
    private FragmentTransaction             fragmentTransaction;
    private ExamTabPresenter presenter;

    /* 班级切换弹窗 */
    private PopupWindow           classPopup;
    private Wheel3DView           wheelView;
    private View                  selectedView;                                //班级选择弹窗的内容view
    private List<ClassEntity>     classList   =new ArrayList<>();
    private int                   selectedClassIndex=0;                       //当前选中的节点

    private void dismissClassPopup(){
        if(classPopup!=null&&classPopup.isShowing()){
            classPopup.dismiss();
        }
    }
    /**
     * Clears only the weekly-exam fragment's class. The title text and the homework fragment keep
     * their current state.
     */
    public  void clearClassData(){
        weekExamFragment.setClassEntity(null);
    }

    /**
     * 切换到某一个页面
     *
     * @param i
     *            0:作业 1:周练
     */
    @Override
    public void showPage(int i)
    {
        // Starts a new transaction for every switch, separate from the field transaction used for
        // the initial tab.
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        presenter.switchTab(i, fragmentTransaction);
    }

    @Override
    public void setLoading(boolean status)
    {

    }

    @Override
    public BaseFragment[] getFragments()
    {
        return fragments;
    }

    @Override
    public View getContentView()
    {
        return msgLayout;
    }

    /**
     * Holds the index chosen on the wheel or passed to setSelectedClass but not yet applied. The
     * OK branch of onClick compares it with selectedClassIndex.
     */
    private int pendingClassIndex=0;
    /**
     * 选择某个班级
     * @param selectClassID
     */
    public void setSelectedClass(int selectClassID){
        // Reuses the OK-button path, so nothing changes when the list is empty or the index equals
        // the current one. For example, with 0 current, setSelectedClass(2) applies class 2, while
        // setSelectedClass(0) only dismisses the popup. okBtn must already be bound by initView.
        pendingClassIndex=selectClassID;
        onClick(okBtn);
    }
    /**
     * 重新刷新作业数据
     */
    public void reloadHomeworkData(){
        if(homeworkFragment!=null)
            homeworkFragment.reloadHomeworkData();
    }
    /**
     * 全部刷新
     */
    public void refreshAll()
    {
        if(homeworkFragment!=null)
            homeworkFragment.refreshOnShow();
        if(weekExamFragment!=null)
            weekExamFragment.reloadData2();
    }
    /**
     * 重置作业状态
     */
    public void resetHomeworkState()
    {
        if(homeworkFragment!=null)
            homeworkFragment.resetState();
    }

    /**
     * 刷新作业数量
     *
     * @param num
     *            待检查作业数量
     */
    public void updateHomeworkCount(int num)
    {
        if(homeworkFragment!=null)
            homeworkFragment.updateCount(num);

    }

    /**
     * 设置班级列表信息
     * @param myClass
     */
    public void setClassList(List<ClassEntity> myClass){
        classList=myClass;
        // A new list always resets the selection to the first class, even when the list is null or
        // empty.
        selectedClassIndex=0;
        if (myClass!= null && myClass.size() > 0){
            // A NullPointerException here, such as from a title view that is not yet bound, is
            // only printed, so the weekly-exam fragment below still receives the first class.
            try
            {
                subNameTv.setText(myClass.get(selectedClassIndex).toShortString());
            } catch (NullPointerException e)
            {
                e.printStackTrace();
            }
            weekExamFragment.setClassEntity(myClass.get(selectedClassIndex));
        }
    }

    public void refreshHomeworkStatus()
    {
        if(homeworkFragment!=null)
            homeworkFragment.resetNeedReload();

    }

    @Override
    public BaseFragmentActivity getBaseActivity()
    {
        return myGetActivity();
    }

    @Override
    public Button[] getButtons()
    {
        return btns;
    }

    @Override
    public View getRootView()
    {
        // bottomLine also anchors the class popup in onClick and supplies its width.
        return bottomLine;
    }

    @Override
    public View getBottomView()
    {
        return wrongbookTopView;
    }

    @Override
    public void initData()
    {
        // Requests the list only when none is held, so a list already given through setClassList
        // is not fetched again.
        if(classList==null||classList.size()==0){
            presenter.requestClassList(myGetActivity(),this);
        }
    }

    @Override
    protected void initInstance()
    {
        fragmentManager = getChildFragmentManager();
        fragmentTransaction = fragmentManager.beginTransaction();
        presenter = new ExamTabPresenter(this);
        homeworkFragment = new NewCheckHoemworkFragment();
        weekExamFragment = new NewWeekExamFragment();
        fragments = new BaseFragment[]{   homeworkFragment,weekExamFragment};
        // The popup content is inflated here, before initView, because initView looks up the
        // close, OK, cancel and wheel views inside it.
        selectedView= View.inflate(myGetActivity(),R.layout.new_check_selected_view,null);

    }

    @Override
    protected void initListener()
    {
        changeClassBtn.setOnClickListener(this);
        questionBtn.setOnClickListener(this);
        examBtn.setOnClickListener(this);
        msgLayout.setOnClickListener(this);
        wheelView.setOnWheelChangedListener(this);
        cancelBtn.setOnClickListener(this);
        closePopBtn.setOnClickListener(this);
        okBtn.setOnClickListener(this);
    }

    @Override
    protected void initView(View v)
    {
        msgIcon = (ImageView) getViewById(v, R.id.msg_ico);
        questionBtn = (Button) getViewById(v, R.id.question_btn);
        examBtn = (Button) getViewById(v, R.id.exam_btn);
        changeClassBtn = (View) getViewById(v, R.id.change_class_btn);
        msgLayout = (LinearLayout) getViewById(v, R.id.msg_btn);
        subNameTv = (TextView) getViewById(v, R.id.sub_name_tv);
        bottomLine = (View) getViewById(v, R.id.bottom_line);
        wrongbookTopView = (View) getViewById(v, R.id.wrongbook_top_view);
        // Both children share the homework_content container and are tagged "question" and
        // "weekExam".
        fragmentTransaction.add(R.id.homework_content, homeworkFragment, "question");
        fragmentTransaction.add(R.id.homework_content, weekExamFragment, "weekExam");
        closePopBtn=(View)selectedView.findViewById(R.id.close_pop_window);
        okBtn=(Button)selectedView.findViewById(R.id.ok_btn);
        cancelBtn=(Button)selectedView.findViewById(R.id.cancel_btn);
        wheelView = (Wheel3DView) selectedView.findViewById(R.id.selected_view);
    }

    @Override
    public TextView getTitleView()
    {
        return subNameTv;
    }

    @Override
    public FragmentManager getTabFragmentManager()
    {
        return fragmentManager;
    }

    @Override
    public void onClick(View v)
    {
        // The presenter sees every click first, including the two tab buttons, which have no case
        // below.
        presenter.onClick(v);
        switch (v.getId())
        {
            case R.id.cancel_btn:
            case R.id.close_pop_window:
                dismissClassPopup();
                break;
            case R.id.ok_btn: //班级选中
                // Applies the wheel choice only when it differs. For example, selected 0 and
                // pending 2 stores 2 in the app and sets the title. It then points homework at
                // class 2 with homework index 0, marks its data not ready and reloads it. Finally
                // it hands class 2 to the weekly-exam fragment. Equal indexes or an empty list go
                // straight to dismissing.
                if (classList!= null && classList.size() > 0&&pendingClassIndex!=selectedClassIndex){
                    selectedClassIndex=pendingClassIndex;
                    myGetActivity().app.setClassIndex(selectedClassIndex);
                    //页面的内容
                    subNameTv.setText(classList.get(selectedClassIndex).toShortString());
                    homeworkFragment.setClassIndex(selectedClassIndex);
                    homeworkFragment.setHomeworkIndex(0);

                    homeworkFragment.setDataReady(false);
                    homeworkFragment.reloadHomeworkData();
                    //刷新周练
                    weekExamFragment.changeClassEntity(classList.get(selectedClassIndex));
                }
                dismissClassPopup();
                break;
            case R.id.change_class_btn:
                if (classList!= null && classList.size() > 0) {
                    //展示班级信息
                    if (classPopup == null) {
                        // Built once, with bottomLine's width, and reused on later opens.
                        classPopup = presenter.createPopupWindow(myGetActivity(), selectedView, bottomLine.getWidth());
                    }
                    // Refilled on every open so the wheel shows the current list with the applied
                    // selection.
                    presenter.fillClassWheel(wheelView,classList,selectedClassIndex);
                    classPopup.showAtLocation(bottomLine, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                }else{
                    // With no classes a toast is shown and no popup opens.
                    myGetActivity().showToast("您还没有创建班级");
                    break;
                }
                break;
            case R.id.msg_btn:
                Bundle bundle = new Bundle();
                // The message list receives index 1. The host activity must be a MainActivity,
                // because the cast below throws otherwise.
                bundle.putInt("index", 1);
                getBaseActivity().openActivityWithBundle(NewMsgListActivity.class, bundle);
                ((MainActivity)getActivity()).refreshCountIndex(0);
                break;
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden){
        super.onHiddenChanged(hidden);

        // The presenter is null until initInstance, so a hide or show change before then reaches
        // only the superclass.
        if (presenter!=null)
        {
            presenter.onHiddenChanged(hidden);
        }
    }


    @Override
    public void onResume()
    {
        super.onResume();
    }

    @Override
    protected void setView()
    {
        super.setView();
        presenter.setupView();
        // Button order matches the fragments array: question tab 0, exam tab 1. The first tab is
        // then shown using the transaction that already holds both children.
        btns = new Button[]{questionBtn, examBtn};
        presenter.switchTab(0, fragmentTransaction);
    }

    @Override
    public void resultBack(final Object... args)
    {
        // All list handling and view updates in the reply are posted to the UI thread.
        getBaseActivity().runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                // args[0] must be a boxed Integer request code and args[1] the response string.
                // Any code other than 1012 is ignored.
                int request=(int)args[0];
                String result=(String)args[1];
                if (request==1012){  //用户班级列表
                    // Unlike setClassList, this keeps whatever is parsed, even null or empty, and
                    // in that case clears the weekly-exam class.
                    classList = presenter.parseClassList(result,myGetActivity());
                    if (classList!= null && classList.size() > 0){
                        selectedClassIndex=0;
                        subNameTv.setText(classList.get(selectedClassIndex).toShortString());
                        weekExamFragment.setClassEntity(classList.get(selectedClassIndex));

                    }else{ //清空当前的班级
                        clearClassData();

                    }
                }
            }
        });
    }

    @Override
    protected int getResouId()
    {
        return R.layout.new_check_data_layout;
    }


    @Override
    public void onWheelChanged(WheelView wheel, int oldValue, int newValue)
    {
        if (wheel == wheelView)
        {
            // Only records the index. Nothing is applied until OK, and cancel or close leaves
            // selectedClassIndex unchanged.
            pendingClassIndex=newValue;
        }
    }

    @Override
    public NewCheckDataFragment getCheckFragment()
    {
        return this;
    }

    @Override
    public ImageView getImageView()
    {
        return msgIcon;
    }

}
