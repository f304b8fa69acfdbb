/*
 * Hosts a tab strip of classes and one ShowWeeklyBriefFragment per class in a shared container,
 * shown one at a time. The strip has an "all" entry at index 0. initInstance builds the class
 * list, adapter, open transaction, Handler and WeeklyBriefingLoader. setView adds and commits the
 * children, and initData has the loader fetch briefings for the fragments list. Results reach
 * resultBack on any thread and are posted through the Handler. Only type 1093 is parsed into the
 * fragments, and the progress dialog is dismissed for every result. Unlike the message host, it
 * keeps no map from class ID to fragment.
 */
package com.valteza.teacher.message.fragment;

import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.LinearLayout;

import com.valteza.teacher.R;
import com.valteza.teacher.base.BaseFragment;
import com.valteza.teacher.base.BaseFragmentActivity;
import com.valteza.teacher.entity.ClassEntity;
import com.valteza.teacher.entity.MessageEntity;
import com.valteza.teacher.entity.TeacherUserEntity;
import com.valteza.teacher.message.adapter.ClassListAdapter;
import com.valteza.teacher.message.listener.WeeklyBriefingLoader;
import com.valteza.teacher.modules.deploy.view.MyHorizontalScrollView;

import java.util.ArrayList;
import java.util.List;

/**
 * Description:周报显示界面
 */

public class WeeklyBriefingFragment extends BaseFragment implements MyHorizontalScrollView.TabClickListener {

    /**
     * Created in initInstance, so it runs posted work on that thread's looper.
     */
    private Handler handler;
    private WeeklyBriefingLoader briefingPresenter;
    private MyHorizontalScrollView classScrollView;//班级列表
    private ClassListAdapter classAdapter;
    private List<ClassEntity> classList;
    private List<BaseFragment> fragments;//页卡内容
    private FragmentManager fragmentManager;
    /**
     * Opened in initInstance and committed once by setView via switchTab.
     */
    private FragmentTransaction transaction;
    private int selectedIndex = 0;

    /**
     * Shows the fragment at position and hides the rest; an index out of range hides every one.
     */
    private void switchTab(final int position, FragmentTransaction ft) {
        for (int i = 0; i < fragments.size(); i++) {
            if (position == i) {
                ft.show(fragments.get(i));
            } else {
                ft.hide(fragments.get(i));
            }
        }

        // Assumes equal tab widths: a first tab 100 px wide with position 3 scrolls to 300 px.
        // post waits until the strip has been laid out.
        if (classAdapter.getCount() > 3) {
            // 将上面的班级列表滚动到选中项
            classScrollView.post(new Runnable() {

                @Override
                public void run() {
                    LinearLayout linearLayout = (LinearLayout) classScrollView
                            .getChildAt(0);
                    classScrollView.smoothScrollTo(linearLayout.getChildAt(0).getWidth() * position, 0);
                }
            });
        }
        // Does not throw if the state has already been saved, though the change may then be lost
        // on restore.
        ft.commitAllowingStateLoss();
    }

    /**
     * 有新消息时重新加载周报
     *
     * @param msg
     */
    public void onNewMessage(MessageEntity msg) {
        // msg is not read; every new message reloads the briefings for all classes.
        initData();
    }

    public BaseFragmentActivity getBaseActivity() {
        return myGetActivity();
    }


    @Override
    public void initData() {
        // The loader gets the same fragments instance that setView fills, so any fragments added
        // later are visible to it too.
        briefingPresenter.loadWeeklyBriefing(WeeklyBriefingFragment.this, fragments);

    }

    @Override
    protected void initInstance() {
        classList = new ArrayList<ClassEntity>();
        fragments = new ArrayList<BaseFragment>();
        fragmentManager = getChildFragmentManager();
        transaction = fragmentManager.beginTransaction();
        handler = new Handler();
        briefingPresenter = new WeeklyBriefingLoader(myGetActivity());
        TeacherUserEntity userEntity = myGetActivity().app.getTeacherUser();
        if (userEntity != null && userEntity.getMyClass() != null) {
            classList.addAll(userEntity.getMyClass());
        }
        ClassEntity temp = new ClassEntity();
        // Unlike the message host, the whole "全部" label sits in the grade name and the class name
        // is empty.
        temp.setGradeName("全部");
        temp.setClassName("");
        classList.add(0, temp);
        classAdapter = new ClassListAdapter(myGetActivity(), classList,
                selectedIndex);
    }

    @Override
    protected void initListener() {
        classScrollView.setOnItemClickListener(this);
    }

    @Override
    protected void initView(View view) {
        classScrollView = (MyHorizontalScrollView) getViewById(view, R.id.class_list);
    }

    @Override
    public void resultBack(Object... obj) {
        // Expects an Integer type code at obj[0] and a String at obj[1]; other types fail the
        // cast, and fewer than two elements throw.
        final int type = (Integer) obj[0];
        final String result = (String) obj[1];
        // The work runs through handler, so parsing and UI updates happen on the Handler's thread
        // whatever thread delivered the result.
        handler.post(new Runnable() {
            @Override
            public void run() {
                // 周报列表请求的返回结果
                if (type == 1093) {
                    briefingPresenter.parseWeeklyResult(result, type,fragments);
                }
                // The dismiss runs for every result type, and an exception there is printed and
                // swallowed so the posted task ends normally.
                try {
                    getBaseActivity().dismissProgress();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    protected int getResouId() {
        // Reuses the message list layout, which supplies the class_list strip and the
        // msg_viewpager container.
        return R.layout.message_list_fragment_layout;
    }

    @Override
    protected void setView() {
        super.setView();
        classScrollView.setHorizontalScrollBarEnabled(false);
        classScrollView.initDatas(classAdapter);
        if (classList != null && classList.size() > 0) {
            for (int i = 0; i < classList.size(); i++) {
                // Tags are tab indexes as strings; a fragment left under the same tag is removed
                // first, so the container holds one list per tab.
                Fragment old = fragmentManager.findFragmentByTag(i + "");
                if (old != null) {
                    transaction.remove(old);
                }
                ShowWeeklyBriefFragment frag = new ShowWeeklyBriefFragment();
                frag.setClassEntity(classList.get(i));
                frag.setHostFragment(this);
                fragments.add(frag);
                transaction.add(R.id.msg_viewpager, frag, i + "");
            }
        }
        // Commits all child additions together with the initial show/hide state.
        switchTab(selectedIndex, transaction);
    }

    @Override
    public void onClassItemClick(View v, int position) {
        // Updates the highlight and rebuilds the strip, then shows the chosen list in a new
        // transaction.
        selectedIndex = position;
        classAdapter.setCurrentTag(position);
        classScrollView.initDatas(classAdapter);
        FragmentTransaction ft = fragmentManager.beginTransaction();
        switchTab(selectedIndex, ft);
    }
}
