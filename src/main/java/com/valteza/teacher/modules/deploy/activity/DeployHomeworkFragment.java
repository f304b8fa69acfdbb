/*
 * Runs the homework-publishing home screen, which shows three things: a cover-flow carousel of
 * teaching-assist tools split across two tabs, a strip of class-status cards that snaps one card
 * at a time, and a looping banner that scrolls on its own. initInstance creates the presenter and
 * collections that initView, setView, initListener and initData then rely on, so it has to run
 * before them. initData fires presenter requests, and their answers come back through resultBack,
 * keyed by an integer command code. Each answer is parsed by the presenter and then posted to the
 * UI thread. currentTab picks which list from assistListMap is copied into assistList. currentPage
 * and itemWidth together drive the class strip's scroll position. bannerTimer is started on resume
 * or refresh and cancelled on pause.
 */
package com.valteza.teacher.modules.deploy.activity;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalong.francyconverflow.FancyCoverFlow;
import com.valteza.teacher.MainActivity;
import com.valteza.teacher.R;
import com.valteza.teacher.base.BaseFragment;
import com.valteza.teacher.config.AppConfig;
import com.valteza.teacher.entity.BannerPagerEntity;
import com.valteza.teacher.entity.IndexStatusEntity;
import com.valteza.teacher.entity.TeachingAssistEntity;
import com.valteza.teacher.message.NewMsgListActivity;
import com.valteza.teacher.message.WeeklyBriefingActivity;
import com.valteza.teacher.modules.deploy.view.BannerItemLayout;
import com.valteza.teacher.modules.deploy.view.MyHorizontalScrollView;
import com.valteza.teacher.modules.deploy.view.RLoopRecyclerView;
import com.valteza.teacher.adapter2.ClassStatusAdapter;
import com.valteza.teacher.adapter2.CoverFlowAdapter;
import com.valteza.teacher.adapter2.CoverPagerAdapter;
import com.valteza.teacher.answerreview.presenter.HomeworkPublishPresenter;
import com.valteza.teacher.classselect.adapter.BannerAdapter;
import com.valteza.teacher.util.AnalyticsEvents;
import com.valteza.teacher.util.AppPreferences;
import com.valteza.teacher.util.CommonUtils;
import com.valteza.teacher.util.DialogUtils;
import com.valteza.teacher.util.NetworkUtils;
import com.valteza.teacher.util.PermissionUtils;
import com.valteza.teacher.util.ScreenUtils;
import com.uuzuche.lib_zxing.activity.CaptureActivity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class DeployHomeworkFragment extends BaseFragment implements CoverPagerAdapter.ItemClickListener, SwipeRefreshLayout.OnRefreshListener, View.OnTouchListener, View.OnClickListener, AdapterView.OnItemClickListener, MyHorizontalScrollView.ScrollListener, MyHorizontalScrollView.TabClickListener, RLoopRecyclerView.PageChangedListener, BannerItemLayout.BannerItemListener {

    //滚动视图
    private FancyCoverFlow assistCoverFlow;
    /**
     * Built over assistList in initInstance; assistList is only ever cleared and refilled in
     * place, and each change is followed by notifyDataSetChanged.
     */
    private CoverFlowAdapter assistAdapter;
    private SwipeRefreshLayout refreshLayout;

    /**
     * The list the cover flow currently shows, refilled from assistListMap for currentTab.
     */
    private List<TeachingAssistEntity> assistList;
    /**
     * Keyed by tab, 0 for the left tab and 1 for the right. It starts with an empty list for each
     * key and is replaced as a whole when a 1008 result is parsed.
     */
    private Map<Integer, List<TeachingAssistEntity>> assistListMap;
    /**
     * Filled from 1018 results. An entry's position here is the index that onClassItemClick and
     * the index_* buttons use to look it up.
     */
    private List<IndexStatusEntity> indexStatusList;
    /**
     * Compared with getTeachingAssistID() in onItemClick3 to choose what a tapped assist item
     * opens.
     */
    public static final int ASSIST_ID_SCAN = 10;
    public static final int ASSIST_ID_DEFAULT = 20;
    public static final int ASSIST_ID_STRUCTURE = 21;
    public static final int ASSIST_ID_NEW_GROUP = 22;
    public static final int ASSIST_ID_STRUCTURE_ALT = 23;
    public static final int ASSIST_ID_SHOW_GROUP = 24;
    public static final int ASSIST_ID_UNIT_TEST_A = 25;
    public static final int ASSIST_ID_UNIT_TEST_B = 26;
    public static final int ASSIST_ID_HOW_TO_USE = 27;

    private View leftLayout;
    private View rightLayout;
    private View leftView;
    private View rightView;
    private TextView leftText;
    private TextView rightText;

    private LinearLayout msgBtn;
    public MainActivity getMainActivity() {

        return ((MainActivity) getActivity());
    }

    public ImageView logoImage;
    private ImageView msgImage;

    private MyHorizontalScrollView classScrollView;

    private ClassStatusAdapter classAdapter;
    private View leftBtn;
    private View rightBtn;
    private View classStateView;
    private RelativeLayout bannerLayout;
    private LinearLayout bannerPointLayout;
    private RLoopRecyclerView bannerRecycler;
    private TextView testText;

    /**
     * Index of the class card aligned to the strip's left edge. The strip snaps to scroll x =
     * currentPage * itemWidth.
     */
    private int currentPage;
    private View[] tabViews;
    private View[] tabLayouts;
    private TextView[] tabTexts;
    /**
     * 0 is the left tab and 1 is the right; it indexes assistListMap and the tab view arrays built
     * in setView.
     */
    private Integer currentTab = 0;
    private BannerAdapter bannerAdapter;
    /**
     * At most one timer is kept; every start and every stop cancels the existing one first, so
     * only one auto-scroll task ticks at a time.
     */
    private Timer bannerTimer;


    private HomeworkPublishPresenter presenter;
    /**
     * Bound to the looper of the thread that constructs the fragment. Timer ticks and
     * refresh-spinner hiding are posted here so they touch views on that thread.
     */
    private Handler handler = new Handler();
    /**
     * One third of the screen width, set in initInstance, so three class cards span the screen.
     * For example, 1080 px gives 360.
     */
    private int itemWidth = 0;
    /**
     * Starts empty and is reassigned, not mutated, when a 2011 result is parsed.
     */
    private List<BannerPagerEntity> bannerList = new ArrayList<>();

    /**
     * Adds one 8x8 dot per banner with a 10 px gap on each side, all showing the unchecked image.
     * refreshBanner clears the old dots first, so the child count ends up equal to
     * bannerList.size().
     */
    private void addBannerPoints() {
        try {
            for (int i = 0; i < bannerList.size(); i++) {
                ImageView icon_imageview = new ImageView(getMainActivity());
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(8, 8);
                params.setMargins(10, 0, 10, 0);
                params.gravity = Gravity.CENTER_HORIZONTAL;
                icon_imageview.setLayoutParams(params);
                //初始值，只一个可用
                icon_imageview.setImageResource(R.drawable.class_unchecked_nodata);
                //加入到线性容器中
                bannerPointLayout.addView(icon_imageview);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Empties the carousel and resets the strip page, so nothing old shows until fresh assist data
     * is parsed.
     */
    private void clearAssistList() {
        currentPage = 0;
        assistList.clear();
        assistAdapter.notifyDataSetChanged();
    }

    /**
     * Requires assistListMap to hold a list for currentTab. Tab styles are updated after the
     * adapter is notified.
     */
    private void refreshAssistList() {
        assistList.clear();
        assistList.addAll(assistListMap.get(currentTab));
        assistAdapter.notifyDataSetChanged();
        presenter.updateTabStyles(tabLayouts, tabTexts, tabViews, currentTab);
        //滚动到第一项
        if (currentTab == 0) {
            assistCoverFlow.setSelection(0);
        } else if (currentTab == 1) {
            assistCoverFlow.setSelection(0);
        }
    }

    /**
     * 展示班级状态
     */
    private void showClassStates(List<IndexStatusEntity> state) {
        // Arrow visibility is updated even when there is no data. Each call builds a new adapter.
        // INVISIBLE hides the strip but keeps its space in the layout.
        try {
            presenter.updateArrowVisibility(currentPage, state, leftBtn, rightBtn);
            if (state != null && state.size() > 0) {
                //有数据
                classStateView.setVisibility(View.VISIBLE);
                classAdapter = new ClassStatusAdapter(state, myGetActivity());
                classScrollView.initDatas(classAdapter);
            } else {
                //没有数据
                classStateView.setVisibility(View.INVISIBLE);
            }
        } catch (Exception e) {
            printLog(getClass(), "error_2", e);
        }
    }

    /**
     * 点亮底部小圆点
     */
    private void highlightBannerPoint(int posi) {
        // Runs only when the dot count matches the banner count, so a stale dot row is left as is.
        // If posi is outside 0..size-1, every dot stays unchecked.
        if (bannerPointLayout.getChildCount() == bannerList.size()) {
            for (int i = 0; i < bannerList.size(); i++) {
                if (i == posi) {
                    ((ImageView) bannerPointLayout.getChildAt(i)).setImageResource(R.drawable.circular_bg_ico);
                } else {
                    ((ImageView) bannerPointLayout.getChildAt(i)).setImageResource(R.drawable.class_unchecked_nodata);
                }
            }
        }
    }

    @Override
    public void openBannerMessage(View item, BannerPagerEntity message) {
        // Passes this fragment as the receiver for the mark-read result.
        presenter.markMessageRead(message.getMessageID(), message.getMessageType(), this);
    }

    /** 班级状态左右归位调用 */
    @Override
    public void onScrollStateChanged(MyHorizontalScrollView.ScrollType scrollType) {
        switch (scrollType) {
            case IDLE:
                // Once scrolling stops, snaps to the left edge of currentPage as onScrollChanged
                // last computed it. For example, page 2 with itemWidth 360 scrolls to x 720.
                classScrollView.scrollTo(currentPage * itemWidth, 0);
                break;
            default:
                break;
        }
    }

    /** 班级状态左右滑动调用 */
    @Override
    public void onScrollChanged(int l, int t, int oldl, int oldt) {
        if (l >= 0) {
            // Starts from the floor page. When x grew (l > oldl) and more than half a card is past
            // that page's left edge, it rounds up. With itemWidth 360: l=200, oldl=150 gives 0,
            // then 1 because 200 > 180. l=900, oldl=880 gives 2, offset 180, not over half, so it
            // stays 2. If x shrank or did not move, the floor page is kept.
            currentPage = l / itemWidth;
            //向左滑动时，超过半个item则归位到下一项
            if (l >= oldl) {
                if (l > oldl) {
                    if (currentPage <= 0) {
                        if (l > itemWidth / 2) {
                            currentPage = currentPage + 1;
                        }
                    } else {
                        //当前坐标到当前项左侧的距离
                        int itemOffset = l - currentPage * itemWidth;
                        if (itemOffset > itemWidth / 2) {
                            currentPage = currentPage + 1;
                        }
                    }
                }
            }
            //计算完成后更新左右按钮
            presenter.updateArrowVisibility(currentPage, indexStatusList, leftBtn, rightBtn);
        }
    }

    /** 启动轮播器 */
    public void startBannerAutoScroll() {
        //轮播定时器
        if (bannerTimer != null) {
            bannerTimer.cancel();
            bannerTimer = null;
        }
        bannerTimer = new Timer();
        // TimerTask runs on the timer's own thread, so the RecyclerView work is handed to handler
        // instead of being done here.
        TimerTask bannerScrollTask = new TimerTask() {
            @Override
            public void run() {
                // 每3.5秒滚动到下一张
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        int current = bannerRecycler.getCurrentPosition();
                        // Each tick moves one position past the current one. onBannerPageSelected
                        // maps positions back into the banner count for the dots.
                        bannerRecycler.smoothScrollToPosition(current + 1);
                    }
                });
            }
        };
        // First tick after 3.5 s, then every 3.5 s until cancel.
        bannerTimer.schedule(bannerScrollTask, 3500, 3500);
    }

    @Override
    public void onBannerItemClick(View item, BannerPagerEntity Entity) {
        //点中banner以后，都要调用接口标记已读
        presenter.markMessageRead(Entity.getMessageID(), Entity.getMessageType(), this);
        // Types 32, 33, 27 and 28 each open something. Any other type only gets the mark-read
        // call.
        switch (Entity.getMessageType()) {
            case 32:
                // A non-empty URL is preferred; otherwise the text message is what gets opened.
                if (!TextUtils.isEmpty(Entity.getUrl())) {
                    CommonUtils.openUrl(getMainActivity(), Entity.getUrl());
                } else {
                    CommonUtils.openUrl(getMainActivity(), Entity.getTextMessage());
                }
                break;
            case 33:
                AnalyticsEvents.trackParentInviteClick(getMainActivity());
                Bundle bundle = new Bundle();
                bundle.putString("Url", AppConfig.getParentNoticeUrl());
                bundle.putString("Title", getMainActivity().getResources().getString(R.string.parent_link_title));
                bundle.putBoolean("needShare", false);
                bundle.putInt("shareType", 4);
                getMainActivity().openActivityWithBundle(WeeklyBriefingActivity.class, bundle);
                // The activity-opening branches (33, 27, 28) reset the banner position after
                // launching; type 32 does not.
                bannerRecycler.resetCurrentPostion();
                break;
            case 27:
                bundle = new Bundle();
                if (!TextUtils.isEmpty(Entity.getUrl())) {
                    bundle.putString("url", Entity.getUrl());
                } else {
                    bundle.putString("url", Entity.getTextMessage());
                }
                bundle.putString("title", Entity.getTitle());
                getMainActivity().openActivityWithBundle(HowToUseWebActivity.class, bundle);
                bannerRecycler.resetCurrentPostion();
                break;
            case 28:
                bundle = new Bundle();
                bundle.putString("classID", String.valueOf(Entity.getClassID()));
                bundle.putString("className", Entity.getClassName());
                bundle.putString("index", "0");
                getMainActivity().openActivityWithBundle(ClassWrongBookActivity.class, bundle);
                bannerRecycler.resetCurrentPostion();
                break;
        }
    }

    @Override
    public void onBannerPageSelected(int selectedPosi) {
        if (bannerList.size() != 0) {
            // Adding the size before the modulo keeps the result non-negative for positions down
            // to minus the size. With 3 banners, 7 maps to 1 and -1 maps to 2. An empty list is
            // skipped, which avoids dividing by zero.
            highlightBannerPoint((selectedPosi + bannerList.size()) % bannerList.size());
        }
    }

    public void refreshBanner() {
        // The dots must be rebuilt before highlightBannerPoint, because its count check would
        // otherwise skip the update. Then the adapter takes the current list and the timer
        // restarts.
        clearBannerPoints();
        addBannerPoints();
        highlightBannerPoint(0);
        bannerAdapter.setData(bannerList);
        bannerAdapter.notifyDataSetChanged();
        //开启自动轮播
        startBannerAutoScroll();
    }

    /**
     * Any positive count shows the new-message icon; zero or negative shows the empty one. Before
     * initView has bound msgImage, nothing happens.
     */
    public void updateMessageIcon(int num) {
        if (msgImage != null) {
            if (num > 0) {
                msgImage.setImageResource(R.drawable.message_new_ico);
            } else {
                msgImage.setImageResource(R.drawable.message_nothing_ico);
            }
        }
    }

    public void clearBannerPoints() {
        bannerPointLayout.removeAllViews();
    }

    @Override
    public void initData() {
        // Clears the carousel, then sends the presenter's requests; their answers arrive later in
        // resultBack.
        clearAssistList();
        presenter.loadAssistData(myGetActivity(), this, this);
        presenter.requestCourseList(myGetActivity(), this);
        presenter.requestStatusList(this);

        // A new banner adapter is made on every call, including each pull-to-refresh, and it is
        // handed the current bannerList.
        bannerRecycler.setLayoutManager(new LinearLayoutManager(getMainActivity(), LinearLayoutManager.HORIZONTAL, false));
        bannerAdapter = new BannerAdapter(getMainActivity());
        bannerAdapter.setData(bannerList);
        bannerAdapter.setBannerClickListener(this);
        bannerRecycler.setAdapter(bannerAdapter);
        bannerRecycler.setOnPageChangedListener(this);
    }

    @Override
    protected void initInstance() {
        //需要加载的数据
        presenter = new HomeworkPublishPresenter(myGetActivity());
        // Both tab keys get an empty list up front, so refreshAssistList can run before any assist
        // data arrives.
        assistListMap = new LinkedHashMap<>();
        assistListMap.put(0, new ArrayList<>());
        assistListMap.put(1, new ArrayList<>());
        assistList = new ArrayList<>();
        indexStatusList = new ArrayList<>();
        // Computed once here. If the screen width were under 3 px, onScrollChanged would divide by
        // zero.
        itemWidth = ScreenUtils.getScreenWidth(myGetActivity()) / 3;
        assistAdapter = new CoverFlowAdapter(getMainActivity(), assistList);
    }

    @Override
    protected void initListener() {
        leftLayout.setOnClickListener(this);
        rightLayout.setOnClickListener(this);
        leftBtn.setOnClickListener(this);
        rightBtn.setOnClickListener(this);
        assistCoverFlow.setOnTouchListener(this);
        msgBtn.setOnClickListener(this);
        assistCoverFlow.setOnItemClickListener(this);//单击Item
        refreshLayout.setOnRefreshListener(this);

        //状态列表
        classScrollView.setListener(this);//滚动监听
        classScrollView.setOnTouchListener(this);
        classScrollView.setOnItemClickListener(this);//单击Item
        presenter.resetSelectionIfChanged();
    }

    @Override
    protected void initView(View view) {
        assistCoverFlow = (FancyCoverFlow) getViewById(view, R.id.assits_list);
        msgBtn = (LinearLayout) getViewById(view, R.id.chart_msg_btn);
        msgImage = (ImageView) getViewById(view, R.id.chart_msg_ico);

        refreshLayout = (SwipeRefreshLayout) getViewById(view, R.id.refresh_layout);
        logoImage = (ImageView) getViewById(view, R.id.logo_ico);
        classScrollView = (MyHorizontalScrollView) getViewById(view, R.id.class_list);
        leftBtn = getViewById(view, R.id.left_btn);
        rightBtn = getViewById(view, R.id.right_btn);
        classStateView = getViewById(view, R.id.class_state);
        leftLayout = getViewById(view, R.id.left_ll);
        rightLayout = getViewById(view, R.id.right_ll);
        leftText = (TextView) getViewById(view, R.id.left_tv);
        rightText = (TextView) getViewById(view, R.id.right_tv);
        leftView = getViewById(view, R.id.left_view);
        rightView = getViewById(view, R.id.right_view);
        testText = (TextView) getViewById(view, R.id.testTv);

        bannerLayout = (RelativeLayout) getViewById(view, R.id.bannerLayout);
        bannerPointLayout = (LinearLayout) getViewById(view, R.id.bannerPointLayout);
        bannerRecycler = (RLoopRecyclerView) getViewById(view, R.id.recycler_view);
    }

    @Override
    public void onItemClick3(int postion, View view) {
        // postion indexes assistList, so it must come from the current carousel contents. An empty
        // list does nothing.
        if (assistList != null && assistList.size() > 0) {
            TeachingAssistEntity assistInfo = assistList.get(postion);
            // The bundle carries the tapped entity under "TeachingAssistEntity" into every
            // activity opened below. The scan and default branches don't use it.
            Bundle bundle = new Bundle();
            bundle.putSerializable("TeachingAssistEntity", assistInfo);
            if (assistInfo.getTeachingAssistID() == ASSIST_ID_NEW_GROUP) {
                presenter.openUploadPage();
                myGetActivity().openActivityWithBundle(NewQuestionGroupActivity.class, bundle);
            } else if (assistInfo.getTeachingAssistID() == ASSIST_ID_STRUCTURE_ALT || assistInfo.getTeachingAssistID() == ASSIST_ID_STRUCTURE) {
                if (assistInfo.getTeachingAssistID() == ASSIST_ID_STRUCTURE) {
                    presenter.openHelpPage();
                }
                myGetActivity().openActivityWithBundle(ShowStructureActivity.class, bundle);
            } else if (assistInfo.getTeachingAssistID() == ASSIST_ID_SHOW_GROUP) {
                presenter.openGradePage();
                bundle.putInt("Type", 1);
                myGetActivity().openActivityWithBundle(ShowQuestionGroupActivity.class, bundle);
            } else if (assistInfo.getTeachingAssistID() == ASSIST_ID_UNIT_TEST_B || assistInfo.getTeachingAssistID() == ASSIST_ID_HOW_TO_USE) {
                if (assistInfo.getTeachingAssistID() == ASSIST_ID_UNIT_TEST_B) {
                    presenter.openClassPage();
                } else {
                    presenter.openMessagePage();
                }
                bundle.putInt("AssistId", assistInfo.getTeachingAssistID());
                myGetActivity().openActivityWithBundle(UnitTestListActivity.class, bundle);
            } else if (assistInfo.getTeachingAssistID() == ASSIST_ID_DEFAULT) {
                presenter.showUploadTypePopup();
            } else if (assistInfo.getTeachingAssistID() == ASSIST_ID_SCAN) {
                // With camera permission already granted, the scanner opens at once. Because
                // startActivityForResult is called on the activity, request code 16's result goes
                // to MainActivity rather than to this fragment.
                if(PermissionUtils.checkPermission(getContext(),Manifest.permission.CAMERA)){
                    //已有相机权限，直接扫码
                    Intent intent = new Intent(getMainActivity(), CaptureActivity.class);
                    getMainActivity().startActivityForResult(intent, 16);
                }else{
                    // Without permission, an explanation dialog comes first. Only confirming it
                    // leads to the system request; cancel and close do nothing.
                    DialogUtils.showCommonAlert(getMainActivity(), "温馨提示", "示例应用将要申请您的相机权限，辅助您使用扫码专属习题集布置作业功能，是否允许？", "是", "否", "", true,
                        new DialogUtils.ConfirmCallback() {
                            @Override
                            public void onConfirm(Bundle dialogBundle) {
                                PermissionUtils.requestPermissions(getContext(),
                                    new String[]{Manifest.permission.CAMERA},
                                    new PermissionUtils.PermissionCallback() {
                                        @Override
                                        public void onGranted(boolean allGranted) {
                                            Intent intent = new Intent(getMainActivity(), CaptureActivity.class);
                                            getMainActivity().startActivityForResult(intent, 16);
                                        }

                                        @Override
                                        public void onDenied(boolean shouldShowRequestNever) {
                                            // On denial, offers to open the app's system settings
                                            // page; declining does nothing.
                                            DialogUtils.showCommonAlert(getContext(), "提示", "您永久拒绝了示例应用的一项权限请求，将影响部分功能，是否立即前往授予权限？", "前往设置", "取消", "", true, new DialogUtils.ConfirmCallback() {
                                                @Override
                                                public void onConfirm(Bundle dialogBundle) {
                                                    PermissionUtils.openAppDetailSettings(getContext());
                                                }

                                                @Override
                                                public void onCancel() {

                                                }

                                                @Override
                                                public void onClose() {

                                                }
                                            });
                                        }
                                    });
                            }

                            @Override
                            public void onCancel() {

                            }

                            @Override
                            public void onClose() {

                            }
                        });

                }



            } else {
                // Every ID not matched above, ASSIST_ID_UNIT_TEST_A among them, lands here and
                // opens ShowStructureActivity.
                presenter.openNoticePage();
                myGetActivity().openActivityWithBundle(ShowStructureActivity.class, bundle);
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.left_ll:
                // openFilePage receives the tab being left, because currentTab is changed only
                // afterwards.
                presenter.openFilePage(currentTab);
                currentTab = 0;
                refreshAssistList();
                break;
            case R.id.right_ll:
                presenter.openFilePage(currentTab);
                currentTab = 1;
                refreshAssistList();
                break;
            case R.id.right_btn:
                //滚动至下一项
                classScrollView.scrollTo((currentPage + 1) * itemWidth, 0);
                break;
            case R.id.left_btn:
                //滚动至上一项
                classScrollView.scrollTo((currentPage - 1) * itemWidth, 0);
                break;
            case R.id.index_left_btn:
                // The left, right and centre buttons map to status indexes 1, 2 and 0. The size
                // check guards the get. The app's class index is set before the check tab is shown
                // at page 0.
                if (indexStatusList.size() > 1 && presenter.isStatusAvailable(indexStatusList.get(1), myGetActivity())) {
                    myGetActivity().app.setClassIndex(1);
                    if(myGetActivity().app.isChangeHomework()){
                        myGetActivity().app.setNeedChangeHomework(true);
                    }
                    getMainActivity().selectCheckTab();
                    getMainActivity().getCheckFragment().showPage(0);
                }
                break;
            case R.id.index_right_btn:
                if (indexStatusList.size() > 2 && presenter.isStatusAvailable(indexStatusList.get(2), myGetActivity())) {
                    myGetActivity().app.setClassIndex(2);
                    if(myGetActivity().app.isChangeHomework()){
                        myGetActivity().app.setNeedChangeHomework(true);
                    }
                    getMainActivity().selectCheckTab();
                    getMainActivity().getCheckFragment().showPage(0);
                }
                break;
            case R.id.index_centre_btn:
                if (indexStatusList.size() > 0 && presenter.isStatusAvailable(indexStatusList.get(0), myGetActivity())) {
                    myGetActivity().app.setClassIndex(0);
                    if(myGetActivity().app.isChangeHomework()){
                        myGetActivity().app.setNeedChangeHomework(true);
                    }
                    getMainActivity().selectCheckTab();
                    getMainActivity().getCheckFragment().showPage(0);
                }
                break;
            case R.id.chart_msg_btn:
                //进入消息列表
                presenter.openPlanPage();
                // Opens the message list and resets the count index to 0.
                getMainActivity().openActivity(NewMsgListActivity.class);
                getMainActivity().refreshCountIndex(0);
                break;
        }
    }

    @Override
    public void onRefresh() {
        // With a network, user data and this screen's data are reloaded. Without one, a toast is
        // shown and the spinner is hidden after 1 s.
        if(NetworkUtils.isNetworkAvailable(getContext())) {
            //重新加载数据
            getMainActivity().refreshUserData();
            initData();
        }else{
            myGetActivity().showToast(getContext().getString(R.string.not_network));
            handler.postDelayed(hideRefreshTask,1000L);
        }
        //设置超时
        if(refreshLayout.isRefreshing()){
            // A fallback hide after 5 s. resultBack also hides the spinner after each result, so
            // whichever comes first clears it.
            handler.postDelayed(hideRefreshTask,5000L);
        }
    }

    private Runnable hideRefreshTask=new Runnable() {
        @Override
        public void run() {
            refreshLayout.setRefreshing(false);
        }
    };

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Acts only when the tapped position equals the selected item's id; taps on other items
        // are ignored here.
        if (assistCoverFlow.getSelectedItemId() == position) {
            //只有点击当前选中的item才响应
            onItemClick3(position, view);
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // Passes the tab that is current when the fragment resumes.
        presenter.openFilePage(currentTab);
        // The timer restarts only when banners exist, since onPause cancelled it.
        if (bannerList != null && bannerList.size() > 0) {
            startBannerAutoScroll();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops auto-scroll while the fragment is not resumed; onResume starts it again.
        if (bannerTimer != null) {
            bannerTimer.cancel();
            bannerTimer = null;
        }
    }

    //滑动时禁用下拉刷新
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // While a finger is down or moving on the carousel or class strip, pull-to-refresh is
        // turned off so horizontal drags aren't taken as a pull. Up or cancel turns it back on.
        // Returning false lets the view still handle the event.
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_DOWN:
                refreshLayout.setEnabled(false);
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                refreshLayout.setEnabled(true);
                break;
        }
        return false;
    }

    @Override
    public void resultBack(Object... result) {
        try {
            // result[0] must be an Integer command and result[1] the raw String. A wrong type or
            // length is caught below and logged.
            int cmd = (Integer) result[0];
            String data = (String) result[1];
            switch (cmd) {
                case 1018:
                    // The list is cleared and refilled in place on the calling thread; only
                    // drawing it is posted to the UI thread.
                    indexStatusList.clear();
                    indexStatusList.addAll(presenter.parseHomeworkStatus(data, myGetActivity(), cmd));
                    myGetActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showClassStates(indexStatusList);
                        }
                    });
                    break;
                case 1008:
                    // A new assist payload resets to the left tab and replaces the whole map, so
                    // refreshAssistList reads the new lists.
                    currentTab = 0;
                    assistListMap = presenter.parseAssistTabs(data, myGetActivity());
                    getMainActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            refreshAssistList();
                        }
                    });
                    break;
                case 1077:
                    // When the presenter accepts this result, the status list is requested again.
                    if (presenter.checkResult(data)) {
                        presenter.requestStatusList(this);
                    }
                    break;
                case 2011:
                    // Reassigned before the UI runnable, which reads bannerList when it runs. The
                    // layout stays INVISIBLE while the dots, adapter and position are rebuilt,
                    // then becomes VISIBLE. A null or empty list hides it with GONE and stops the
                    // timer.
                    bannerList = presenter.parseBannerList(data);
                    getMainActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (bannerList != null && bannerList.size() > 0) {
                                //有数据才显示
                                bannerLayout.setVisibility(View.INVISIBLE);
                                refreshBanner();
                                bannerRecycler.resetCurrentPostion();
                                bannerLayout.setVisibility(View.VISIBLE);
                            } else {
                                //没有数据则隐藏并停止轮播
                                bannerLayout.setVisibility(View.GONE);
                                if (bannerTimer != null) {
                                    bannerTimer.cancel();
                                    bannerTimer = null;
                                }
                            }
                        }
                    });
                    break;
            }
            // Hides the refresh spinner after any parsed result, including unknown codes. It is
            // skipped if an exception was thrown above.
            handler.post(hideRefreshTask);
        } catch (Exception e) {
            e.printStackTrace();
            printLog(getClass(), "error_1", e);
        }

    }


    @Override
    protected void setView() {
        super.setView();
        // Index 0 is left and 1 is right in all three arrays, matching the values of currentTab
        // passed to updateTabStyles.
        tabLayouts = new View[]{leftLayout, rightLayout};
        tabTexts = new TextView[]{leftText, rightText};
        tabViews = new View[]{leftView, rightView};
        presenter.configureCoverFlow(assistCoverFlow);
        assistCoverFlow.setAdapter(assistAdapter);
        assistCoverFlow.setSelection(0);
        //关闭滚动条
        classScrollView.setHorizontalScrollBarEnabled(false);
        refreshLayout.setColorSchemeResources(android.R.color.holo_green_light, android.R.color.holo_red_light);
        //是否显示测试字样
        if (AppPreferences.getInstance().getEnvironment() == 0) {
            testText.setVisibility(View.VISIBLE);
        } else {
            testText.setVisibility(View.GONE);
        }

    }


    @Override
    protected int getResouId() {
        return R.layout.deploy_homework_fragment;
    }

    @Override
    public void onClassItemClick(View item, int index) {
        // index is the card's position in indexStatusList. The presenter resolves that entry's
        // class ID to the class index, which is given both to the app and to the check fragment's
        // selection.
        if (presenter.isStatusAvailable(indexStatusList.get(index), myGetActivity())) {
            myGetActivity().app.setClassIndex(presenter.findClassIndex(indexStatusList.get(index).getClassID()));
            if(myGetActivity().app.isChangeHomework()){
                myGetActivity().app.setNeedChangeHomework(true);
            }
            getMainActivity().selectCheckTab();
            getMainActivity().getCheckFragment().showPage(0);
            getMainActivity().getCheckFragment().setSelectedClass(presenter.findClassIndex(indexStatusList.get(index).getClassID()));
        }
    }

}
