/*
 * Presenter for a page with two child fragments. It tracks the current tab, shows one fragment and
 * hides the rest in a single transaction, and marks the matching button as selected. It also
 * requests the teacher's class list and parses the reply, fills a wheel with class names, and
 * switches a hint icon between new-data and nothing states. The class-list reply goes to the
 * callback the caller supplies under tag 1012, and the caller passes the text to parseClassList.
 * The listener, lifecycle and release methods have empty bodies.
 */
package com.valteza.teacher.analysis.presenter;

import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.valteza.teacher.MainActivity;
import com.valteza.teacher.R;
import com.valteza.teacher.callback.CheckPageView;
import com.valteza.teacher.base.ActivityHelper;
import com.valteza.teacher.base.BaseFragmentActivity;
import com.valteza.teacher.base.ResultCallback;
import com.valteza.teacher.entity.ClassEntity;
import com.valteza.teacher.modules.check.activity.NewCheckDataFragment;
import com.valteza.teacher.request.HomeworkApi;
import com.valteza.teacher.utils.WheelView.OnWheelChangedListener;
import com.valteza.teacher.utils.WheelView.Wheel3DView;
import com.valteza.teacher.utils.WheelView.WheelView;

import java.util.List;

import org.json.JSONObject;

/**
 * Description:数据概况总控器
 */
public class ExamTabPresenter extends ActivityHelper implements View.OnClickListener, OnWheelChangedListener {
    //当前选中的tab下标
    private int currentIndex = 0;
    private BaseFragmentActivity activity;
    private HomeworkApi requester;
    private NewCheckDataFragment fragment;

    //数据总视图
    private CheckPageView tabView;

    /**
     * The view must already supply its base activity and check fragment when this runs.
     */
    public ExamTabPresenter(CheckPageView view) {
        tabView = view;
        activity = view.getBaseActivity();
        fragment = tabView.getCheckFragment();
        requester = new HomeworkApi();
        initListeners();
    }

    private void initListeners() {

    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    /**
     * 请求班级列表
     *
     * @param fragmentActivity
     * @param listener
     */
    public void requestClassList(BaseFragmentActivity fragmentActivity, ResultCallback listener) {
        try {
            // When offline, progress is hidden and a no-network toast is shown instead of sending
            // the request.
            if (checkNetworkFragment(fragmentActivity)) {
                tabView.getBaseActivity().showProgress();
                JSONObject object = new JSONObject();
                // The reply goes to listener rather than to this presenter.
                requester.getTeacherClasses(object, listener, 1012);
            } else {
                tabView.getBaseActivity().dismissProgress();
                tabView.getBaseActivity().showToast("暂无网络");
            }
        } catch (Exception e) {
            logError(getClass(), "error_2", e);
        }
    }


    public MainActivity getMainActivity() {
        // Throws ClassCastException when the base activity is not a MainActivity.
        return (MainActivity) this.activity;
    }

    /**
     * 初始化页面（消息入口提示）
     */
    public void setupView() {
        // The page starts with the nothing icon.
        showNewDataHint(0);
    }

    public void onHiddenChanged(boolean hidde) {

    }

    /**
     * Returns null on a rejected reply or a parse error, so callers must check before using the
     * list.
     */
    public List<ClassEntity> parseClassList(String result, BaseFragmentActivity activity) {
        try {
            JSONObject object = new JSONObject(result);
            if (checkFragmentResponse(object, activity, 1012)) {
                List<ClassEntity> classEntityList = JSON.parseArray(
                        object.optJSONArray("classList").toString(), ClassEntity.class);
                return classEntityList;
            }
        } catch (Exception e) {
            logError(getClass(), "error_3", e);
        }
        return null;
    }

    /**
     * 填充最上面班级选择
     */
    public void fillClassWheel(Wheel3DView wheelView, List<ClassEntity> myClass, int selectIndex) {
        // selectIndex is the starting position and must lie within myClass.
        wheelView.setVisibleItems(myClass.size());
        CharSequence[] values = new CharSequence[myClass.size()];
        for (int i = 0; i < myClass.size(); i++) {
            values[i] = myClass.get(i).toString();
        }
        wheelView.setEntries(values);
        wheelView.setCurrentIndex(selectIndex);
    }

    /**
     * 显示完成课件个数提示
     *
     * @param completeCount
     */
    public void showNewDataHint(int completeCount) {
        // The content view becomes visible even when there is no image view to update.
        tabView.getContentView().setVisibility(View.VISIBLE);
        if (tabView.getImageView() != null) {
            // Any positive count shows the new-data icon; zero or a negative count shows the
            // nothing icon.
            if (completeCount > 0) {
                tabView.getImageView().setImageResource(R.drawable.weekly_new_ico);
            } else {
                tabView.getImageView().setImageResource(R.drawable.weekly_nothing_ico);
            }
        }
    }

    /**
     * 切换tab页（第几项，fragmentTransaction对象）
     *
     * @param index
     */
    public void switchTab(int index, FragmentTransaction fragmentTransaction) {
        this.currentIndex = index;
        // The fragment and button arrays are matched by index. An index outside the array hides
        // every fragment and deselects every button.
        for (int i = 0; i < tabView.getFragments().length; i++) {
            if (i == index) {
                fragmentTransaction.show(tabView.getFragments()[i]);
                tabView.getButtons()[i].setSelected(true);
            } else {
                fragmentTransaction.hide(tabView.getFragments()[i]);
                tabView.getButtons()[i].setSelected(false);
            }
        }
        // commitAllowingStateLoss lets the switch go through after the activity state has been
        // saved, though such a change can be lost on restore.
        fragmentTransaction.commitAllowingStateLoss();
    }

    public void release() {

    }

    @Override
    public void onWheelChanged(WheelView wheel, int oldIndex, int newIndex) {

    }

    /**
     * 点击事件（题目、考试两个按钮切换页面）
     */
    @Override
    public void onClick(View v) {
        // The question button opens page 0 and the exam button page 1. Other IDs are ignored.
        switch (v.getId()) {
            case R.id.question_btn:
                tabView.showPage(0);
                break;
            case R.id.exam_btn:
                tabView.showPage(1);
                break;
        }
    }
}
