/*
 * Shows one class's students as proficiency cards, sorted into green, yellow and red containers,
 * for one of four time scopes picked by buttons. The committed class and knowledge-level indices
 * live on the parent ChartFragment. A popup with two wheels stages a new choice in
 * selectClassIndex and selectKnowledgeIndex, and OK commits it to the parent and asks the
 * presenter to load statistics with this fragment as callback. resultBack replaces studentsList
 * from the response and redraws through showAnalysis on the UI thread. popView must be inflated in
 * initInstance before initView looks up the wheels and buttons inside it.
 */
package com.valteza.teacher.modules.chart.activity;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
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
import com.valteza.teacher.entity.ClassStudentsAnalysis;
import com.valteza.teacher.entity.NewStudentKnowledgeEntity;
import com.valteza.teacher.feedback.presenter.ClassAnalysisPresenter;
import com.valteza.teacher.common.WaveProgressAnimator;
import com.valteza.teacher.modules.chart.view.WaveView;
import com.valteza.teacher.utils.WheelView.OnWheelChangedListener;
import com.valteza.teacher.utils.WheelView.Wheel3DView;
import com.valteza.teacher.utils.WheelView.WheelView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class StudentFragment extends BaseFragment implements View.OnClickListener,
        OnWheelChangedListener, View.OnTouchListener, ViewTreeObserver.OnScrollChangedListener {
    private TextView classText, knowledgeText;//上面班级，知识点文本
    private RelativeLayout knowledgeArrow;
    private RadioGroup monthGroup;
    /**
     * Card containers filled by showAnalysis: item1 takes green cards, item2 yellow and item3 red,
     * as mapped by getContainerForColor.
     */
    private LinearLayout item1, item2, item3;
    private View showPopView;//显示popwindow的view条目

    private ClassAnalysisPresenter chartModel;
    /**
     * Indexed by time scope, so entry selectTimeScopeIndex holds the students shown for the active
     * button.
     */
    private List<ClassStudentsAnalysis> studentsList;//班级汇总数组
    private LayoutInflater inflater;
    private View popView;//选择班级popwindow

    //班级知识点选择器
    private Wheel3DView classWheel, knowledgeWheel;
    private Button ok, cancel;
    private List<String> levelStr;

    /**
     * Rebuilt by the presenter each time the arrow is tapped; null until the first tap.
     */
    private PopupWindow popz;
    /**
     * Section views that every clearContainer call hides; showAnalysis passes them with
     * item1..item3 to updateLevelVisibility after drawing.
     */
    private View mv, mv1, mv2;//分类容器
    private ScrollView scrollView;

    //颜色常量
    private final String colorGreen = "green", colorYellow = "yellow", colorRed = "red";
    /**
     * Staged by the class wheel and only pushed to the parent when OK is pressed with a changed
     * value.
     */
    private int selectClassIndex = 0;//选择的班级
    /**
     * Starts at 2 and is reset to 2 by reloadAnalysis; moved only by the knowledge wheel's change
     * events.
     */
    private int selectKnowledgeIndex = 2;//选择的知识点
    /**
     * 0 two weeks, 1 one month, 2 half semester, 3 full semester, matching the onClick cases and
     * the studentsList entries.
     */
    private int selectTimeScopeIndex = 0;//选择的时间范围
    private View two_week_btn;
    private View halfMonth;
    private View month;
    private View all_year;

    @Override
    protected int getResouId() {
        return R.layout.student_fragment_layout;
    }

    @Override
    public void onScrollChanged() {

    }

    @Override
    protected void initInstance() {
        // Inflated here rather than in initView because initView reads the wheels and OK and
        // Cancel buttons out of this view.
        popView = View.inflate(myGetActivity(), R.layout.chart_student_pop, null);
        chartModel = new ClassAnalysisPresenter();
        studentsList = new ArrayList<>();
        inflater = LayoutInflater.from(myGetActivity());
        // Level names indexed by the parent's knowledge index in updateTitles and on OK.
        levelStr = chartModel.getLevelNames();
    }

    @Override
    protected void initListener() {
        two_week_btn.setOnClickListener(this);
        month.setOnClickListener(this);
        all_year.setOnClickListener(this);
        halfMonth.setOnClickListener(this);
        scrollView.getViewTreeObserver().addOnScrollChangedListener(this);
        knowledgeArrow.setOnClickListener(this);
        classWheel.setOnWheelChangedListener(this);
        knowledgeWheel.setOnWheelChangedListener(this);
        ok.setOnClickListener(this);
        cancel.setOnClickListener(this);

    }

    @Override
    protected void initView(View mRoot) {
        classText = getViewById(mRoot, R.id.chart_knowledge_text1);
        knowledgeText = getViewById(mRoot, R.id.chart_knowledge_text2);
        knowledgeArrow = getViewById(mRoot, R.id.chart_knowledge_arrow);
        showPopView = getViewById(mRoot, R.id.chart_student_show_pop);
        monthGroup = getViewById(mRoot, R.id.chart_month_rg);
        item1 = getViewById(mRoot, R.id.chart_add_view_item_1);
        item2 = getViewById(mRoot, R.id.chart_add_view_item_2);
        item3 = getViewById(mRoot, R.id.chart_add_view_item_3);
        mv = getViewById(mRoot, R.id.ll_best);
        mv1 = getViewById(mRoot, R.id.ll_ordinary);
        mv2 = getViewById(mRoot, R.id.ll_low);
        scrollView = getViewById(mRoot, R.id.chart_scroll);
        classWheel = popView.findViewById(R.id.chart_student_class_selected);
        knowledgeWheel = popView.findViewById(R.id.chart_student_knowledge_selected);
        ok = popView.findViewById(R.id.chart_student_ok_btn);
        cancel = popView.findViewById(R.id.chart_student_cancel_btn);
        two_week_btn = getViewById(mRoot, R.id.two_week_btn);
        month = getViewById(mRoot, R.id.one_month_btn);
        halfMonth = getViewById(mRoot, R.id.half_semester_btn);
        all_year = getViewById(mRoot, R.id.all_semester_btn);
    }

    @Override
    public void setView() {
        super.setView();
        // Checks the two-weeks button so the radio group agrees with selectTimeScopeIndex starting
        // at 0.
        monthGroup.check(R.id.two_week_btn);
        updateTitles();
    }

    @Override
    public void initData() {


    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // The parent holds the indices, so titles are re-read whenever this fragment is shown
        // again.
        if (!hidden) {
            updateTitles();
        }
    }


    public void updateTitles() {

        // With a null class list the class title is left untouched; with an empty list it is
        // cleared to an empty string.
        if(chartModel.getApp().getTeacherUser().getMyClass()!=null){
            classText.setText((chartModel.getApp().getTeacherUser().getMyClass().size() > 0) ?
                    chartModel.getApp().getTeacherUser().getMyClass().get(getClassIndex()) + "" : "");
        }
        knowledgeText.setText(levelStr.get(getKnowledgeIndex()));
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.two_week_btn://近两周
                // Tapping the scope that is already active returns early and skips a redraw. From
                // scope 0, tapping one month sets 1 and redraws studentsList entry 1.
                if (selectTimeScopeIndex == 0) {
                    return;
                }
                selectTimeScopeIndex = 0;
                showAnalysis(studentsList, selectTimeScopeIndex);
                break;
            case R.id.one_month_btn://近一个月
                if (selectTimeScopeIndex == 1) {
                    return;
                }
                selectTimeScopeIndex = 1;
                showAnalysis(studentsList, selectTimeScopeIndex);
                break;
            case R.id.half_semester_btn://半学期
                if (selectTimeScopeIndex == 2) {
                    return;
                }
                selectTimeScopeIndex = 2;
                showAnalysis(studentsList, selectTimeScopeIndex);
                break;
            case R.id.all_semester_btn://全学期
                if (selectTimeScopeIndex == 3) {
                    return;
                }
                selectTimeScopeIndex = 3;
                showAnalysis(studentsList, selectTimeScopeIndex);
                break;
            case R.id.chart_knowledge_arrow://选择一个知识点
                // Without any class there is nothing to pick, so a toast ("you have not created a
                // class yet") is shown instead of the popup.
                if (chartModel.getApp().getTeacherUser().getMyClass() == null ||
                        chartModel.getApp().getTeacherUser().getMyClass().size() <= 0) {
                    myGetActivity().showToast("您还未创建班级");
                    return;
                }
                // The popup is built from the parent's committed indices, so its wheels open on
                // the current choice; its width follows showPopView.
                popz = chartModel.createLevelPopup(myGetActivity(), getClassIndex(), classWheel,
                        getKnowledgeIndex(), knowledgeWheel, popView, showPopView.getWidth());
                //知识点选择器
                popz.showAtLocation(showPopView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                break;
            case R.id.chart_student_ok_btn://popwindow【确定】按钮
                // Dismissed first so that even an unchanged choice closes the popup.
                dismissPopup();
                // An unchanged class and level returns here, so no reload request is sent.
                if (selectClassIndex == getClassIndex() && selectKnowledgeIndex == getKnowledgeIndex()) {
                    return;
                }

                // The titles and request below read the indices back from the parent, so they rely
                // on selectClass storing the staged values.
                getChartFragment().selectClass(selectClassIndex, selectKnowledgeIndex);
                //更新知识点和班级
                classText.setText(chartModel.getApp().getTeacherUser().getMyClass().get(getClassIndex()) + "");
                knowledgeText.setText(levelStr.get(getKnowledgeIndex()));
                //加载班级知识点图谱
                int classID = ((ClassEntity) chartModel.getApp().getTeacherUser().getMyClass().get(getClassIndex())).getClassID();
                // Level is sent one-based: index 2 requests level 3. The response arrives later in
                // resultBack.
                chartModel.loadKnowledgeStats(myGetActivity(), classID, getKnowledgeIndex() + 1, this);
                break;
            case R.id.chart_student_cancel_btn://popwindow 【取消】按钮
                //赋初值
                chartModel.fillClassWheel(classWheel, getClassIndex());
                chartModel.fillLevelWheel(knowledgeWheel, getKnowledgeIndex());
                dismissPopup();
                break;
            case R.id.waveview:
                // The tag is the student entity attached to each wave view in showAnalysis.
                NewStudentKnowledgeEntity m = (NewStudentKnowledgeEntity) v.getTag();

                int classID1 = ((ClassEntity) chartModel.getApp().getTeacherUser().getMyClass().get(getClassIndex())).getClassID();
                Bundle bundle = new Bundle();
                bundle.putInt("knowledgeLevel", getKnowledgeIndex() + 1);
                bundle.putInt("classID", classID1);
                // Time scope text is taken from the studentsList entry of the active scope button.
                bundle.putString("timeScope", studentsList.get(selectTimeScopeIndex).getTimeScope());
                bundle.putSerializable("NewStudentKnowledgeEntity", m);
                getChartFragment().getMainActivity().openActivityWithBundle(ShowStudentKnowledgeActivity.class, bundle);
                break;
        }
    }


    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                break;
            case MotionEvent.ACTION_UP:
                break;
        }
        // Returning false leaves every touch unconsumed, so normal click and scroll handling still
        // run.
        return false;
    }

    @Override
    public void resultBack(Object... obj) {
        // obj[0] must be an Integer command code and obj[1] the response String; other types fail
        // the casts.
        int cmd = (Integer) obj[0];
        String result = (String) obj[1];
        switch (cmd) {
            // Commands 2004 and 2010 are handled identically.
            case 2004:
                studentsList.clear();
                // Parsing runs on the calling thread; only the redraw is posted to the UI thread.
                studentsList.addAll(chartModel.parseClassStudents(result, myGetActivity()));
                // A detached fragment has no activity, so the list is updated but nothing is
                // drawn.
                if (myGetActivity() != null) {
                    myGetActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showAnalysis(studentsList, selectTimeScopeIndex);
                        }
                    });
                }
                break;
            case 2010:
                studentsList.clear();
                studentsList.addAll(chartModel.parseClassStudents(result, myGetActivity()));
                if (myGetActivity() != null) {
                    myGetActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showAnalysis(studentsList, selectTimeScopeIndex);
                        }
                    });
                }
                break;
        }
        // The progress indicator is dismissed for every command, including ones not handled above.
        if (myGetActivity() != null) {
            myGetActivity().dismissProgress();
        }
    }

    /**
     * 选择班级与知识点时
     */
    @Override
    public void onWheelChanged(WheelView wheel, int oldValue, int newValue) {
        // A class change refills the level wheel at position 0; selectKnowledgeIndex follows only
        // the knowledge wheel's own change events.
        if (wheel == classWheel) {
            chartModel.fillLevelWheel(knowledgeWheel, 0);
            selectClassIndex = newValue;
        } else if (wheel == knowledgeWheel) {
            selectKnowledgeIndex = newValue;
        }
    }

    //绘制知识点掌握图谱
    @SuppressWarnings("unchecked")
    public void showAnalysis(List<ClassStudentsAnalysis> studentsList, int index) {
        // All three containers are cleared before the empty check, so empty data leaves a blank
        // view rather than stale cards.
        for (int i = 0; i < 3; i++) {
            clearContainer(i);
        }
        if (studentsList.size() <= 0) {
            return;
        }
        // The presenter's count bounds the loop over the sorted student list of entry index.
        int studentCount = chartModel.getStudentCount(studentsList, index);
        // Sorts in place using the entities' natural order, so the shared list keeps this order
        // afterwards.
        Collections.sort(studentsList.get(index).getStudentAnalisisDataList());
        for (int i = 0; i < studentCount; i++) {
            final NewStudentKnowledgeEntity student = (NewStudentKnowledgeEntity) studentsList.get(index).getStudentAnalisisDataList().get(i);
            final float p = (float) student.getProficiency();
            String color = chartModel.getProficiencyColor((float) student.getProficiency());
            String name = student.getStudentName();
            final double currentProficiency = student.getProficiency();
            final double oldProficiency = student.getProficiencyOld();
            //将内容添加到这些容器中去
            View view = inflater.inflate(R.layout.chart_imageview_layout, getContainerForColor(color), false);
            final WaveView waveView = (WaveView) view.findViewById(R.id.waveview);
            ImageView upOrDownLine = (ImageView) view.findViewById(R.id.up_or_down_ico);
            setWaveColor(color, waveView);//设置颜色
            TextView perText = view.findViewById(R.id.me_feedback_progress_text);
            TextView nameText = view.findViewById(R.id.chart_feedback_image_text);

            // Values equal after formatting with AppConfig.TWO_DECIMAL_FORMAT hide the arrow, so
            // differences below that precision show no trend.
            if (AppConfig.TWO_DECIMAL_FORMAT.format(oldProficiency).equals(AppConfig.TWO_DECIMAL_FORMAT.format(currentProficiency))) {
                upOrDownLine.setVisibility(View.GONE);
            } else {
                //设置上升下降图标
                if (currentProficiency > oldProficiency) {
                    upOrDownLine.setImageResource(R.drawable.knowledge_up_54);
                } else {
                    upOrDownLine.setImageResource(R.drawable.knowledge_down_54);
                }
                upOrDownLine.setVisibility(View.VISIBLE);
            }

            waveView.setTag(student);
            waveView.setOnClickListener(this);
            waveView.setDrawLineListener(new WaveView.DrawLineListener() {
                @Override
                public void onWaveDrawn(int common_height) {
                    //只有前面的掌握程度与当前掌握程度有变化才会执行动画效果
                    if (currentProficiency != oldProficiency) {
                        waveView.myDrawLine((float) oldProficiency, (float) currentProficiency,
                                common_height);
                    }
                }
            });
            // The fill animation starts 20 ms later on a handler from the presenter, after the
            // card is added below.
            chartModel.createHandler().postDelayed(
                    new WaveProgressAnimator(getContext(), p, waveView, perText, nameText, color, name), 20);


            ((LinearLayout) getContainerForColor(color)).addView(view);
        }
        //要把View隐藏。
        chartModel.updateLevelVisibility(item1, item2, item3, mv, mv1, mv2);
    }

    /**
     * Any colour other than the three constants returns null.
     */
    public LinearLayout getContainerForColor(String color) {
        if (colorGreen.equals(color))
            return item1;
        if (colorYellow.equals(color))
            return item2;
        if (colorRed.equals(color))
            return item3;
        return null;
    }

    /**
     * 设置波浪背景颜色
     * 0:绿色（已掌握）
     * 1：黄色（基本掌握）
     * 2:红色（未掌握）
     */
    private void setWaveColor(String color, WaveView waveView) {
        // Any colour other than green or yellow, including null, gets colour id 2.
        if (colorGreen.equals(color))
            waveView.setColorId(0);
        else if (colorYellow.equals(color))
            waveView.setColorId(1);
        else
            waveView.setColorId(2);
    }

    private ChartFragment getChartFragment() {
        // The cast requires this fragment to be nested in a ChartFragment.
        return (ChartFragment) getParentFragment();
    }


    private void dismissPopup() {
        // Safe to call before the first popup exists or after it was already closed.
        if ((popz != null) && (popz.isShowing())) {
            popz.dismiss();
        }
    }

    public void clearContainer(int index) {
        // Every call hides all three section views whatever the index; an index outside 0 to 2
        // clears no container.
        mv.setVisibility(View.GONE);
        mv1.setVisibility(View.GONE);
        mv2.setVisibility(View.GONE);
        if (index == 0) {
            item1.removeAllViews();
        } else if (index == 1) {
            item2.removeAllViews();
        } else if (index == 2) {
            item3.removeAllViews();
        }

    }

    /**
     * Committed class index held by the parent, not the staged selectClassIndex.
     */
    private int getClassIndex() {
        return getChartFragment().getClassIndex();
    }

    /**
     * The parent calls this its range index; here it indexes levelStr and, plus one, the requested
     * level.
     */
    private int getKnowledgeIndex() {
        return getChartFragment().getRangeIndex();
    }

    /**
     * Resets the staged choice, refills both wheels from the parent, clears the cards and requests
     * fresh statistics.
     */
    public void reloadAnalysis() {
        selectClassIndex = getClassIndex();
        selectKnowledgeIndex = 2;
        //设置班级选择器
        chartModel.fillClassWheel(classWheel, getClassIndex());
        //设置知识点选择器
        chartModel.fillLevelWheel(knowledgeWheel, getKnowledgeIndex());
        classWheel.setVisibleItems(6);
        knowledgeWheel.setVisibleItems(6);

        updateTitles();
        for (int index = 0; index < 3; index++) {
            clearContainer(index);
        }
        // Returns after clearing, so with no classes the view stays empty and no request is sent.
        if (chartModel.getApp().getTeacherUser().getMyClass() == null || chartModel.getApp().getTeacherUser().getMyClass().size() <= 0) {
            return;
        }
        // Reads the class wheel's current index, which was just filled from the parent's class
        // index.
        int classID = ((ClassEntity) chartModel.getApp().getTeacherUser().getMyClass().get(classWheel.getCurrentIndex())).getClassID();
        chartModel.loadKnowledgeStats(myGetActivity(), classID, getKnowledgeIndex() + 1, this);

    }

}
