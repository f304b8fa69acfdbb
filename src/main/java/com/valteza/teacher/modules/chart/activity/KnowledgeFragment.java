/*
 * Shows a class's knowledge-proficiency analysis as wave tiles, sorted into green, yellow and red
 * columns, for one of four time ranges. A popup with two 3D wheels picks the class and level.
 * Confirming calls presenter.loadStudentKnowledge, and the reply comes back through resultBack,
 * which parses it into analysisList and redraws on the UI thread through showAnalysis. The
 * committed class and level indices live in the parent ChartFragment; this fragment keeps only the
 * pending wheel picks and the chosen range.
 */
package com.valteza.teacher.modules.chart.activity;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.valteza.teacher.R;
import com.valteza.teacher.base.BaseFragment;
import com.valteza.teacher.config.AppConfig;
import com.valteza.teacher.entity.ClassEntity;
import com.valteza.teacher.entity.ClassKnowledgeAnalysis;
import com.valteza.teacher.entity.NewKnowledgeEntity;
import com.valteza.teacher.feedback.presenter.ClassAnalysisPresenter;
import com.valteza.teacher.common.WaveProgressAnimator;
import com.valteza.teacher.modules.chart.view.WaveView;
import com.valteza.teacher.utils.WheelView.Wheel3DView;
import com.valteza.teacher.utils.WheelView.WheelView;
import com.valteza.teacher.utils.WheelView.OnWheelChangedListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 描述：知识点Fragment
 The type Knowledge fragment.
 */
public class KnowledgeFragment extends BaseFragment implements View.OnClickListener, OnWheelChangedListener, View.OnTouchListener,ViewTreeObserver.OnScrollChangedListener {
    //popupwindwos数据显示的控件
    private PopupWindow popupWindow;
    /**
     * Inflated once in initInstance with no parent. initView looks up the wheels and OK/Cancel
     * buttons inside it, so initInstance has to run before initView.
     */
    private View popupView;
    private Wheel3DView classWheel;
    private Wheel3DView knowledgeWheel;
    //年级学段
    private Button okBtn;
    private Button cancelBtn;
    private ClassAnalysisPresenter presenter;
    //绑定点击显示popup
    private View anchorView;
    //主界面的分析数据
    private RadioGroup monthGroup;
    private View twoWeekBtn;
    private View oneMonthBtn;
    private View halfSemesterBtn;
    private View allSemesterBtn;
    //数据条目
    private View bestSection;
    private View ordinarySection;
    private View lowSection;
    private LinearLayout greenLayout;
    private LinearLayout yellowLayout;
    private LinearLayout redLayout;
    //班级知识
    private TextView classText;
    private TextView knowledgeText;
    private RelativeLayout knowledgeArrow;
    private ScrollView scrollView;
    private HorizontalScrollView scrollRow1;
    private HorizontalScrollView scrollRow2;
    private HorizontalScrollView scrollRow3;

    /*数据部分*/
    private LayoutInflater inflater;

    /**
     * clearItemViews empties every layout held here and then clears the list.
     */
    private List<LinearLayout> addedLayouts;
    /**
     * Holds one entry per time range, indexed by the tab value (0 two weeks, 1 one month, 2 half
     * semester, 3 whole semester). The same instance is cleared and refilled on each response.
     */
    private List<ClassKnowledgeAnalysis> analysisList;
    /**
     * Level names indexed by the parent's level index, used for the header text and after OK.
     */
    private List<String> knowledgeNames;

    //颜色标志符
    private final String greenKey="green";
    /**
     * These strings are compared with presenter.getProficiencyColor output to pick both the column
     * layout and the wave colour.
     */
    private final String yellowKey = "yellow";
    private final String redKey= "red";

    //最后选择的时间段
    private int selectedRange =0;
    /**
     * Pending wheel positions, written by onWheelChanged. On OK they are compared with the
     * parent's committed indices.
     */
    private int selectedClass=0;
    private int selectedKnowledge=2;
    /**
     * Makes loadData show the progress dialog only on its first call.
     */
    private boolean firstLoad=true;
    private HorizontalScrollView[] scrollRows;

    @Override
    protected int getResouId() {
        return R.layout.knowledge_fragment_layout;
    }

    @Override
    public void initData() {
    }

    @Override
    protected void initInstance() {
        popupView = View.inflate(myGetActivity(), R.layout.chart_knowledge_pop, null);
        addedLayouts = new ArrayList<>();
        presenter = new ClassAnalysisPresenter();
        analysisList = new ArrayList<>();
        knowledgeNames = presenter.getLevelNames();
        inflater = presenter.getInflater(myGetActivity());
    }

    @Override
    protected void initListener() {
        knowledgeArrow.setOnClickListener(this);
        classWheel.setOnWheelChangedListener(this);
        knowledgeWheel.setOnWheelChangedListener(this);
        okBtn.setOnClickListener(this);
        cancelBtn.setOnClickListener(this);
        twoWeekBtn.setOnClickListener(this);
        oneMonthBtn.setOnClickListener(this);
        halfSemesterBtn.setOnClickListener(this);
        allSemesterBtn.setOnClickListener(this);
        scrollView.getViewTreeObserver().addOnScrollChangedListener(this);
        presenter.bindScrollViews(scrollRows,this);
    }

    @Override
    protected void initView(View view) {
        monthGroup = (RadioGroup) getViewById(view, R.id.chart_month_rg);
        classText=(TextView) getViewById(view, R.id.chart_knowledge_text1);
        knowledgeText=(TextView) getViewById(view, R.id.chart_knowledge_text2);
        knowledgeArrow=(RelativeLayout) getViewById(view, R.id.chart_knowledge_arrow);
        anchorView=getViewById(view, R.id.chart_show_pop);
        //数据显示条目
        greenLayout = (LinearLayout)getViewById(view,R.id.chart_add_view_item_1);
        yellowLayout =(LinearLayout)getViewById(view,R.id.chart_add_view_item_2);
        redLayout=(LinearLayout)getViewById(view,R.id.chart_add_view_item_3);
        bestSection = getViewById(view,R.id.ll_best);
        ordinarySection = getViewById(view,R.id.ll_ordinary);
        lowSection = getViewById(view,R.id.ll_low);
        //年级学段
        classWheel =  popupView.findViewById(R.id.chart_class_selected);
        knowledgeWheel =  popupView.findViewById(R.id.chart_knowledge_selected);
        okBtn = popupView.findViewById(R.id.chart_ok_btn);
        cancelBtn = popupView.findViewById(R.id.chart_cancel_btn);
        twoWeekBtn=getViewById(view, R.id.two_week_btn);
        oneMonthBtn=getViewById(view, R.id.one_month_btn);
        halfSemesterBtn=getViewById(view, R.id.half_semester_btn);
        allSemesterBtn=getViewById(view, R.id.all_semester_btn);
        scrollView=(ScrollView) getViewById(view,R.id.chart_scroll);
        scrollRow1=(HorizontalScrollView) getViewById(view,R.id.knowledge_h_1);
        scrollRow2=(HorizontalScrollView) getViewById(view,R.id.knowledge_h_2);
        scrollRow3=(HorizontalScrollView) getViewById(view,R.id.knowledge_h_3);
    }

    @Override
    protected void setView() {
        super.setView();
        // Checks the two-week button so the UI agrees with selectedRange's starting value 0.
        monthGroup.check(R.id.two_week_btn);
        updateHeaderText();
        scrollRows=new HorizontalScrollView[]{
                scrollRow1,scrollRow2,scrollRow3
        };
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.chart_knowledge_arrow:
                // The popup only opens when the teacher's class list is non-null and non-empty.
                // Otherwise a toast is shown.
                if (presenter.getApp().getTeacherUser().getMyClass() != null && presenter.getApp().getTeacherUser().getMyClass().size() > 0) {
                    // The popup is rebuilt on every tap from the current parent indices, sized to
                    // the anchor's width.
                    popupWindow=presenter.createLevelPopup(myGetActivity(),getClassIndex(),classWheel,getKnowledgeIndex(),knowledgeWheel,popupView,anchorView.getWidth());
                    popupWindow.showAtLocation(anchorView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                } else {
                    myGetActivity().showToast("您还未创建班级");
                }
                break;
            case R.id.chart_cancel_btn:
                //重置选择
                presenter.fillClassWheel(classWheel,getClassIndex());
                presenter.fillLevelWheel(knowledgeWheel, getKnowledgeIndex());
                dismissPopup();
                break;
            case R.id.chart_ok_btn:
                //确认选择
                dismissPopup();
                //重复设置则不操作
                if(selectedClass==getClassIndex()&&selectedKnowledge==getKnowledgeIndex()){
                    return;
                }
                // The pending picks are handed to the parent first. The lines below read the
                // indices back through getClassIndex and getKnowledgeIndex.
                getChartFragment().selectClass(selectedClass,selectedKnowledge);
                classText.setText(presenter.getApp().getTeacherUser().getMyClass().get(getClassIndex()) + " ");
                knowledgeText.setText(knowledgeNames.get(getKnowledgeIndex()));
                // The level sent to the server is the wheel index plus one, e.g. index 2 requests
                // level 3.
                presenter.loadStudentKnowledge(myGetActivity(), ((ClassEntity) presenter.getApp().getTeacherUser().getMyClass().get(getClassIndex())).getClassID(),
                        getKnowledgeIndex() + 1, this);
                break;
            case R.id.two_week_btn:
                // Each range button returns early when its range is already shown. Otherwise it
                // records the range and redraws from the cached analysisList without a new
                // request.
                if(selectedRange==0){
                    return;
                }else{
                    selectedRange=0;
                }
                showAnalysis(analysisList,0);
                break;
            case R.id.one_month_btn:
                if(selectedRange==1){
                    return;
                }else{
                    selectedRange=1;
                }
                showAnalysis(analysisList,1);
                break;
            case R.id.half_semester_btn:
                if(selectedRange==2){
                    return;
                }else{
                    selectedRange=2;
                }
                showAnalysis(analysisList,2);
                break;
            case R.id.all_semester_btn:
                if(selectedRange==3){
                    return;
                }else{
                    selectedRange=3;
                }
                showAnalysis(analysisList,3);
                break;
            //点击知识点波浪图控件
            case R.id.waveview:
                // The tag is set in showAnalysis on every wave view, so it is always the tile's
                // NewKnowledgeEntity.
                NewKnowledgeEntity knowledge = (NewKnowledgeEntity) v.getTag();
                int classId= ((ClassEntity) presenter.getApp().getTeacherUser().getMyClass().get(getClassIndex())).getClassID();
                Bundle bundle = new Bundle();
                bundle.putInt("Level",getKnowledgeIndex()+1);//知识点
                bundle.putInt("ClassId",classId);//班级ID
                // The time scope comes from the analysis entry of the range on screen. Wave tiles
                // only exist after showAnalysis drew a non-empty list.
                bundle.putString("TimeScope",analysisList.get(selectedRange).getTimeScope());//时间段
                bundle.putSerializable("NewKnowledgeEntity", knowledge);//选择的知识点实体
                bundle.putInt("Typte",0);

                getChartFragment().getMainActivity().openActivityWithBundle(ShowKnowledgeTreeActivity.class, bundle);
                break;
            default:
                break;
        }
    }
    //请求结果回调
    @Override
    public void resultBack(Object... s) {
        // s[0] carries the request's action id and s[1] the raw response string.
        int actionId = (int) s[0];

        String result = (String)s[1];
        switch (actionId) {
            // Both action ids are handled the same way: replace the cached list, then redraw.
            case 2003:
                analysisList.clear();
                // Parsing runs on the calling thread. The list is refilled before the runnable is
                // posted, so the redraw reads the new data.
                analysisList.addAll(presenter.parseClassKnowledge(result, myGetActivity()));
                //主线程
                if(myGetActivity()!=null) {
                    // View changes are posted to the UI thread. When the fragment has no activity
                    // they are skipped, leaving analysisList updated but undrawn.
                    myGetActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            clearItemViews();
                            showAnalysis(analysisList,selectedRange);
                        }
                    });
                }
                break;
            case 2009:
                analysisList.clear();
                analysisList.addAll(presenter.parseClassKnowledge(result, myGetActivity()));
                //主线程
                if(myGetActivity()!=null) {
                    myGetActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            clearItemViews();
                            showAnalysis(analysisList,selectedRange);
                        }
                    });
                }
                break;
            default:
                break;
        }

        // The progress dialog is dismissed for every action id, including ones not handled above.
        if(myGetActivity()!=null) {
            myGetActivity().dismissProgress();
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning false leaves the touch event unconsumed, so the view's normal handling still
        // runs.
        event.getAction();
        return false;
    }

    @Override
    public void onScrollChanged() {

    }

    @Override
    public void onWheelChanged(WheelView wheel, int oldValue, int newValue) {
        // Changing the class resets the level wheel to position 0. selectedKnowledge changes here
        // only when knowledgeWheel itself reports a change.
        if (wheel == classWheel) {//当年级学段改变的时候，知识点选择也跟着变化
            presenter.fillLevelWheel(knowledgeWheel, 0);
            selectedClass=newValue;
        } else if (wheel == knowledgeWheel) {
            selectedKnowledge=newValue;
        }
    }
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // When the fragment becomes visible again, the header is redrawn from the parent's current
        // indices.
        if (!hidden) {
                updateHeaderText();
        }
    }
    /**得到知识点的索引*/
    private int getKnowledgeIndex() {
        // The level index is taken from the parent's getRangeIndex.
        return getChartFragment().getRangeIndex();
    }

    /**得到班级的索引*/
    private int getClassIndex() {
        return getChartFragment().getClassIndex();
    }

    /**得到主Fragment*/
    private ChartFragment getChartFragment(){
        return (ChartFragment) getParentFragment();
    }

    //设置波的颜色
    private void setWaveColor(String colorImgStr,WaveView waveView){
        // Any string other than the green or yellow key gets colour id 2.
        if(greenKey.equals(colorImgStr)){
            waveView.setColorId(0);
        }else if(yellowKey.equals(colorImgStr)) {
            waveView.setColorId(1);
        }else{
            waveView.setColorId(2);
        }
    }

    /**清除样式条目*/
    public void clearItemViews(){
        if(addedLayouts!=null && addedLayouts.size()>0){
            for(LinearLayout linearLayout:addedLayouts){
                linearLayout.removeAllViews();
            }
            addedLayouts.clear();
        }
    }

    /**清除某一列*/
    public void clearColumn(int index){
        // Every call hides all three section headers, whatever the index. showAnalysis shows them
        // again through updateLevelVisibility.
        bestSection.setVisibility(View.GONE);
        ordinarySection.setVisibility(View.GONE);
        lowSection.setVisibility(View.GONE);
        //先移除数据
        if(index==0){
            greenLayout.removeAllViews();
        }else if(index==1){
            yellowLayout.removeAllViews();
        }else if(index==2){
            redLayout.removeAllViews();
        }
    }

    /**隐藏弹出框*/
    public void dismissPopup(){
        if(popupWindow!=null && popupWindow.isShowing()){
            popupWindow.dismiss();
        }
    }

    /**获得要显示数据的LinearLayout实体*/
    public LinearLayout getColumnLayout(String colorString){
        // Returns null for any string other than the three keys.
        if(greenKey.equals(colorString)){
            return greenLayout;
        }else if(yellowKey.equals(colorString)){
            return yellowLayout;
        }else if(redKey.equals(colorString)){
            return redLayout;
        }
        return null;
    }

    /**初始化数据*/
    public void loadData() {
        // Resets the pending picks: the class to the parent's index, the level to 2, which is the
        // field's starting value.
        selectedClass=getClassIndex();
        selectedKnowledge=2;
        presenter.fillClassWheel(classWheel,getClassIndex());
        presenter.fillLevelWheel(knowledgeWheel, getKnowledgeIndex());
        // Both wheels show six rows.
        classWheel.setVisibleItems(6);
        knowledgeWheel.setVisibleItems(6);
        updateHeaderText();
        //重置选择
        for(int i=0;i<3;i++){
            clearColumn(i);
        }
        if (presenter.getApp().getTeacherUser().getMyClass() != null && presenter.getApp().getTeacherUser().getMyClass().size() > 0) {
            int classId = ((ClassEntity) presenter.getApp().getTeacherUser().getMyClass().get(getClassIndex())).getClassID();
            // Only the first load shows the progress dialog. Later reloads run silently, and
            // resultBack dismisses the dialog either way.
            if(firstLoad){
                myGetActivity().showProgress();
                firstLoad=false;
            }
            presenter.loadStudentKnowledge(myGetActivity(), classId, getKnowledgeIndex()+1, this);
        }
    }

    /**显示分析数据*/
    public void showAnalysis(List<ClassKnowledgeAnalysis> analysises,int tab){
        for(int i=0;i<3;i++){
            clearColumn(i);
        }
        // An empty list returns before updateLevelVisibility, leaving all columns empty and all
        // section headers hidden.
        if(analysises.size()<=0){
            return;
        }
        //得到对应数据的范围
        int currentKnowledgeNumCount= presenter.getKnowledgeCount(analysises,tab);
        // Sorts the tab's list in place with the elements' own ordering. The cached list stays
        // reordered, so a later redraw of the same range sees it sorted.
        Collections.sort(analysises.get(tab).getKnowledgeAnalisisDataList());
        //刚进入界面时候默认是两周
        for(int i=0;i<currentKnowledgeNumCount;i++) {
            NewKnowledgeEntity knowledge=(NewKnowledgeEntity) analysises.get(tab).getKnowledgeAnalisisDataList().get(i);
            float progress=(float)knowledge.getProficiency();
            // The colour string decides both the target column and, through setWaveColor, the wave
            // colour.
            String colorImgStr=  presenter.getProficiencyColor(progress);
            String knowledgeName=knowledge.getKnowledgeName();
            // The column is passed only for layout parameters (attachToRoot is false). The tile is
            // added to the same column at the end of the loop.
            View view = inflater.inflate(R.layout.chart_imageview_layout, getColumnLayout(colorImgStr), false);
            WaveView waveView = view.findViewById(R.id.waveview);
            ImageView imageView= view.findViewById(R.id.up_or_down_ico);
            //数据变化
            final double newData=knowledge.getProficiency();
            final double oldData=knowledge.getProficiencyOld();
            setWaveColor(colorImgStr,waveView);
            // Old and new proficiency count as unchanged when AppConfig.TWO_DECIMAL_FORMAT formats
            // them the same, which hides the arrow. Otherwise the arrow points up or down.
            if( AppConfig.TWO_DECIMAL_FORMAT.format(oldData).equals(AppConfig.TWO_DECIMAL_FORMAT.format(newData))){//无改变
                imageView.setVisibility(View.GONE);
            }else{
                if(newData> oldData ){
                    imageView.setImageResource(R.drawable.knowledge_up_54);
                }else{
                    imageView.setImageResource(R.drawable.knowledge_down_54);
                }
                imageView.setVisibility(View.VISIBLE);
            }
            TextView textView = view.findViewById(R.id.me_feedback_progress_text);
            TextView knowledgeText= view.findViewById(R.id.chart_feedback_image_text);
            waveView.setTag(knowledge);
            waveView.setOnClickListener(this);
            // The line callback compares the raw doubles, not the formatted text. A change too
            // small to alter the formatted value still draws a line while the arrow stays hidden.
            waveView.setDrawLineListener(new WaveView.DrawLineListener() {
                @Override
                public void onWaveDrawn(int waveHeight) {
                    if(newData!=oldData){
                        waveView.myDrawLine((float)oldData,(float)newData,waveHeight);
                    }
                }
            });
            // Each tile's fill and text animation is posted 20 ms later on a handler from the
            // presenter, with the tile's progress and colour.
            presenter.createHandler().postDelayed(new WaveProgressAnimator(myGetActivity(),progress,waveView,textView,knowledgeText,colorImgStr,knowledgeName), 20);
            getColumnLayout(colorImgStr).addView(view);
        }
        // After all tiles are added, the presenter decides which section headers to show based on
        // the three column layouts.
        presenter.updateLevelVisibility(greenLayout, yellowLayout, redLayout, bestSection, ordinarySection, lowSection);
    }
    public void updateHeaderText(){
        // The class name is only written when the class list is non-null. It stays empty when the
        // list is empty.
        if(presenter.getApp().getTeacherUser().getMyClass()!=null){
            String myClassName="";
            if(presenter.getApp().getTeacherUser().getMyClass().size()>0){
                // Concatenating onto an empty string uses the class entry's string form, the same
                // text the OK branch writes.
                myClassName+=presenter.getApp().getTeacherUser().getMyClass().get(getClassIndex());
            }
            classText.setText(myClassName);
        }
        // The level name is always refreshed, whatever the state of the class list.
        knowledgeText.setText(knowledgeNames.get(getKnowledgeIndex()));
    }

}
