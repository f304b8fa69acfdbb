/*
 * Lists the exercises of one teaching-aid section in a local HTML page and lets the teacher select
 * them, with the selection held on the app's teacher user. setView configures the WebView and
 * loads online_question_bank.html for teaching-aid IDs 23 and 21, or question_list.html otherwise;
 * when loading finishes it sets pageLoaded and calls loadFirstPage. HomeworkPublishPresenter sends
 * the requests and answers through resultBack with code 1010 for the first page and 1011 for later
 * ones, and parsed questions are kept in questionsData, marked against selectedIds and pushed to
 * the page by JavaScript calls. Clicks in the page arrive as URLs that handleWebUrl turns into
 * paging, selection and detail actions, and for IDs 23 and 21 three filter popups restart loading
 * from page 1.
 */
package com.valteza.teacher.modules.deploy.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.valteza.teacher.R;
import com.valteza.teacher.base.BaseActivity;
import com.valteza.teacher.adapter2.PopupItemAdapter;
import com.valteza.teacher.answerreview.presenter.HomeworkPublishPresenter;
import com.valteza.teacher.common.CommonWebViewActivity;
import com.valteza.teacher.entity.ExercisesStructureEntity;
import com.valteza.teacher.entity.QuestionsData;
import com.valteza.teacher.entity.QuestionsEntity;
import com.valteza.teacher.entity.TeachingAssistEntity;
import com.valteza.teacher.modules.me.activity.FeedBackActivity;
import com.valteza.teacher.util.AppLogger;
import com.paradoxie.shopanimlibrary.a_2;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 描述 : 具体的加载习题列表
 */

public class SelectExercisesActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    //标题
    private TextView titleView;
    //返回按钮
    private RelativeLayout backButton;
    //其他图标
    private ImageView otherIcon;
    //其他按钮
    private RelativeLayout otherButton;
    //H5网页容器
    private WebView webView;
    //页面是否已加载
    private boolean pageLoaded = false;
    //业务逻辑处理类
    private HomeworkPublishPresenter controller;
    //教辅数据
    private TeachingAssistEntity teachingAssist;
    //模块数据
    private ExercisesStructureEntity structure;
    //单元数据
    private ExercisesStructureEntity parentStructure;
    //习题对象
    private QuestionsData questionsData;
    private final int defaultPage = 1;
    /**
     * Number of questions asked for per request, for the first page and for each later page.
     */
    private static final int PAGE_SIZE = 50;

    private boolean loadingMore = false;

    private void handleWebUrl(String url){
        // Receives every URL the page tries to open, since shouldOverrideUrlLoading cancels all
        // navigation. controller.extractHost gives the action name and parseUrlParams its
        // parameters; null or empty URLs, onLoadFinish and unknown actions do nothing.
        if(url!=null && !"".equals(url)){
            //网页点击事件
            String actionName = controller.extractHost(url);
            Map<String,String> params = controller.parseUrlParams(url);
            if(actionName.equals("getMore")){
                //加载更多
                loadNextPage();
            }else if(actionName.equals("onSelectQuestion")){
                //选题
                int updateIndex = controller.updateQuestionAtIndex(params,teachingAssist.getTeachingAssistID(),questionsData.getQuestionList(),this,false,teachingAssist.getTeachingAssistName());
                // A positive return plays playAddAnimation, whose callback refreshes the button
                // count; zero or less only refreshes the count.
                if(updateIndex>0){
                    //有选中更新动画回调
                    playAddAnimation();
                }else{
                    //无选中 只刷新界面
                    refresh();
                }
            }else if(actionName.equals("onLoadFinish")){
                //页面加载完成
            }else if(actionName.equals("onSelectAll")){
                //全选
                controller.updateSelectionState(questionsData.getQuestionList(), teachingAssist.getTeachingAssistID(), true,this,false,teachingAssist.getTeachingAssistName());
                //刷新页面
                refresh();
            }else if(actionName.equals("unSelectAll")){
                //取消全选
                controller.updateSelectionState(questionsData.getQuestionList(), teachingAssist.getTeachingAssistID(), false,this,false,null);
                //刷新页面
                refresh();
            }else if(actionName.equals("onOpenQuestion")){
                //查看题目详情
                int index = Integer.parseInt(params.get("index"));
                // The page must send an index param that parses as a number within the bounds of
                // questionList, the list held here.
                Bundle bundle = new Bundle();
                bundle.putInt("Type",1);
                bundle.putSerializable("Question",questionsData.getQuestionList().get(index));
                openActivityWithBundle(CommonWebViewActivity.class,bundle);
            }
        }
    }

    private void setQuestionsToH5(final String data) {
        // Null or empty strings are skipped, but a serialized empty list is "[]" and still reaches
        // the page. The call carries the JSON array and the total question count, e.g.
        // initQuestionsForAndroid([...],37).
        if (data != null && !data.equals("")) {
            runOnUiThread(new Runnable() {
                public void run() {
                    webView.loadUrl("javascript:initQuestionsForAndroid(" + data + "," + questionsData.getTotalNumber() + ")");
                }
            });

            AppLogger.getInstance().logInfo(this.getClass(), "[SetDataToH5]" + data);
        }
    }

    private void appendQuestionsToH5(final String data) {
        // Unlike setQuestionsToH5, only the newly loaded questions are sent, with no total count.
        if (data != null && !data.equals("")) {
            runOnUiThread(new Runnable() {
                public void run() {
                    webView.loadUrl("javascript:appendQuestionList(" + data + ")");
                }
            });
        }
    }

    private void clearQuestionsInH5() {
        runOnUiThread(new Runnable() {
            public void run() {
                webView.loadUrl("javascript:removeAllQuestions()");
            }
        });
    }

    private void initQuestionListInH5(final String data) {
        // Used after the selected-questions page closes to redraw the whole held list with updated
        // selection flags; it calls initQuestionList instead of initQuestionsForAndroid.
        if (data != null && !data.equals("")) {
            runOnUiThread(new Runnable() {
                public void run() {
                    webView.loadUrl("javascript:initQuestionList("
                            + data + "," + questionsData.getTotalNumber() + ")");
                }
            });
        }
    }

    private PopupItemAdapter listAdapter;
    private View popupContent;
    private PopupWindow popupWindow;

    private ImageView animImage;
    private a_2 animHelper;

    private void dismissPopup() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    private View screenLayout;
    private TextView screenLeftView;
    private TextView screenCenterView;
    private TextView screenRightView;
    private int screenType = 0;
    private String[] typeTitles;
    private int leftIndex = 0;
    private String[] difficultyTitles;
    private int centerIndex = 0;
    private String[] appearTitles;
    private int rightIndex = 0;
    private List<Integer> selectedIds;

    private void showScreenPopup() {
        // listAdapter must already be set for the chosen filter by onClick; the popup is sized to
        // screenLayout's width and shown below it.
        listView.setAdapter(listAdapter);
        popupWindow = controller.createPopupWindow(this, popupContent, screenLayout.getWidth());
        popupWindow.setAnimationStyle(R.style.AppPopupWindowAnimation);
        popupWindow.showAsDropDown(screenLayout);
    }

    private SwipeRefreshLayout refreshLayout;
    private ListView listView;

    public void loadFirstPage(){
        // Does nothing until the page has loaded. The filter indices go in the order centerIndex,
        // leftIndex, rightIndex (difficulty, type, appearance count), followed by the section's
        // course section ID and level, the teaching-aid ID, page 1 and PAGE_SIZE, tagged 1010 so
        // that resultBack replaces the list.
        if(pageLoaded){
            //加载页面成功 加载第一页数据
            int structureID = structure.getCourseSectionID();
            int unitID = structure.getLevel();
            int taID = teachingAssist.getTeachingAssistID();
            controller.requestQuestionList(centerIndex,leftIndex,rightIndex,structureID,unitID,taID,1,PAGE_SIZE,this,this, 1010);
        }
    }

    public void loadNextPage(){
        if(pageLoaded && !loadingMore){
            //加载页面成功 加载下一页数据
            int structureID = structure.getCourseSectionID();
            int unitID = structure.getLevel();
            int taID = teachingAssist.getTeachingAssistID();
            //是否还有更多数据
            if (questionsData.getCurrentPageNumber()!=0) {
                if((questionsData.getCurrentPageNumber()+1)>questionsData.getTotalPageNumber()){
                    // 已无更多可加载
                    showToast(getString(R.string.no_more_data));
                    return;
                }
            }
            // Set before sending so that further getMore clicks return early while waiting; only
            // resultBack clears it, on code 1011.
            loadingMore = true;
            controller.requestQuestionList(centerIndex,leftIndex,rightIndex,structureID,unitID,taID,questionsData.getCurrentPageNumber()+1,PAGE_SIZE,this,this, 1011);
        }
    }

    @Override
    public void refresh() {
        // The label is the check_selected string followed by the count in parentheses, e.g. "(3)"
        // for three selected questions. The count comes from the app-wide teacher user, not from
        // this page's list.
        StringBuffer buffer = new StringBuffer();
        buffer.append(getString(R.string.check_selected));
        buffer.append("(");
        buffer.append(app.getTeacherUser().getSelectedQuestion().size());
        buffer.append(")");
        checkButton.setText(buffer.toString());
    }

    private int[] touchPos = new int[2];

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Each touch-down point is stored in touchPos, shifted 20 px left and up, for
        // playAddAnimation to hand to the animation helper. Every event is still passed on, so
        // normal touch handling is unchanged.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            touchPos[0] = (int) ev.getX() - 20;
            touchPos[1] = (int) ev.getY() - 20;
        }
        return super.dispatchTouchEvent(ev);
    }

    private boolean isOnlineBank = false;
    @Override
    protected void initInstance() {
        Intent intent = getIntent();
        Bundle bundle = intent.getBundleExtra("data");
        if (bundle != null) {
            teachingAssist = (TeachingAssistEntity) bundle.getSerializable("TeachingAssistEntity");
            structure = (ExercisesStructureEntity) bundle.getSerializable("ExercisesStructureEntity");
            parentStructure = (ExercisesStructureEntity) bundle.getSerializable("parentEtuctureEntity");
            // IDs 23 and 21 make setView load the online-bank page instead of the plain question
            // list.
            if (teachingAssist.getTeachingAssistID() == 23 || teachingAssist.getTeachingAssistID() == 21) {
                isOnlineBank = true;
            } else {
                isOnlineBank = false;
            }
        }
    }

    @Override
    protected void initView() {
        // popupContent is inflated here because initListener looks up listView inside it. The
        // presenter and an empty question list exist before any request can return, and the stored
        // selection and selectedIds are loaded for the teacher ID as a string.
        popupContent = View.inflate(this, R.layout.common_listview_layout, null);
        controller = new HomeworkPublishPresenter();
        questionsData = new QuestionsData();
        questionsData.setQuestionList(new ArrayList<QuestionsEntity>());
        app.getTeacherUser().setSelectedQuestion(controller.loadSelectedQuestions(app.getTeacherUser().getTeacherID() + ""));
        selectedIds = controller.loadTeacherQuestions(app.getTeacherUser().getTeacherID() + "");
        animHelper = new a_2();
    }

    private Button checkButton;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.common_back_btn:
                //关闭当前界面
                finish();
                break;
            case R.id.common_other_btn:
                //反馈操作
                Bundle bundle = new Bundle();
                // The screenshot returned by captureActivityScreen is passed to the feedback
                // screen as PhotoUrl.
                bundle.putString("PhotoUrl", controller.captureActivityScreen(this));
                openActivityWithBundle(FeedBackActivity.class, bundle);
                break;
            case R.id.screen_left_btn:
                //显示左边习题类型
                screenType = 0;
                // screenType records which list the popup shows, so onItemClick knows which index
                // to change; the adapter is built with that list's current index.
                listAdapter = new PopupItemAdapter(typeTitles, this, leftIndex);
                showScreenPopup();
                break;
            case R.id.screen_center_btn:
                //显示中间习题难度
                screenType = 1;
                listAdapter = new PopupItemAdapter(difficultyTitles, this, centerIndex);
                showScreenPopup();
                break;
            case R.id.screen_right_btn:
                //显示右边习题出现次数
                screenType = 2;
                listAdapter = new PopupItemAdapter(appearTitles, this, rightIndex);
                showScreenPopup();
                break;
            case R.id.check_select_btn:
                //查看已选习题
                if(app.getTeacherUser().getSelectedQuestion()==null || app.getTeacherUser().getSelectedQuestion().size()<=0){
                    showToast("您还未选择习题");
                }else{
                    Bundle checkBundle = new Bundle();
                    checkBundle.putString("FromPage","SelectExercisesActivity");
                    openActivityWithBundle(CheckSelectedActivity.class,checkBundle);
                }
                break;
            case R.id.close_window_ll:
                dismissPopup();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parnet, View view, int position, long id) {
        // The popup closes in every case. Picking the entry that is already active returns without
        // reloading; otherwise the label changes, the page list is cleared, selectedIds is
        // reloaded and loading restarts from page 1 with the new filter.
        dismissPopup();
        switch (screenType) {
            case 0:
                if (leftIndex == position) return;
                leftIndex = position;
                screenLeftView.setText(typeTitles[position]);
                break;
            case 1:
                if (centerIndex == position) return;
                centerIndex = position;
                screenCenterView.setText(difficultyTitles[position]);
                break;
            case 2:
                if (rightIndex == position) return;
                rightIndex = position;
                screenRightView.setText(appearTitles[position]);
                break;
        }
        clearQuestionsInH5();
        selectedIds = controller.loadTeacherQuestions(app.getTeacherUser().getTeacherID() + "");
        loadFirstPage();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent == null) return;
        String action = intent.getAction();
        // On this action the selection is re-synced without refetching: stored IDs are reloaded,
        // the flags on the held list are updated, the whole list is redrawn in the page and the
        // button count is refreshed.
        if(action!=null && action.equals("com.valteza.teacher.CHECK_HOMEWORK_PAGE_CLOSE")){
            //当前页面关闭回来初题目选择更新
            selectedIds = controller.loadTeacherQuestions(app.getTeacherUser().getTeacherID() + "");
            //个体题目信息列表更新
            controller.syncSelectionWithList(selectedIds,questionsData.getQuestionList());
            //清除h5问题列表
            clearQuestionsInH5();
            //刷新H5页面
            initQuestionListInH5(JSON.toJSONString(questionsData.getQuestionList()));
            //刷新当前页面中选择数目
            refresh();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        controller.openCoursePage();
    }

    @Override
    protected void initState() {
        // checkButton and listView are assigned in initListener, so this needs that method to have
        // run first.
        checkButton.setOnClickListener(this);
        listView.setOnItemClickListener(this);
    }

    @Override
    protected void initListener() {
        // listView is found in the popup layout, not the activity layout, so popupContent must
        // already have been inflated by initView.
        titleView = (TextView) findView(R.id.common_title_tv);
        backButton = (RelativeLayout) findView(R.id.common_back_btn);
        otherIcon = (ImageView) findView(R.id.common_other_ico);
        otherButton = (RelativeLayout) findView(R.id.common_other_btn);
        webView = (WebView) findView(R.id.select_exercises_webview);
        checkButton = (Button) findView(R.id.check_select_btn);
        screenLayout = findView(R.id.screen_layout);
        screenLeftView = (TextView) findView(R.id.screen_left_tv);
        screenCenterView = (TextView) findView(R.id.screen_center_tv);
        screenRightView = (TextView) findView(R.id.screen_right_tv);
        refreshLayout = (SwipeRefreshLayout) findView(R.id.content_swipe);
        listView = (ListView) popupContent.findViewById(R.id.common_listview);
    }

    @Override
    public void resultBack(Object... objects) {
        // objects[0] must be the Integer request code and objects[1] the response string. The
        // progress shown in setView is dismissed after either code and after unknown codes as
        // well.
        int resultCode = (int) objects[0];
        String data = (String) objects[1];
        switch (resultCode){
            case 1010:
                //第一页解析
                questionsData.getQuestionList().clear();
                controller.appendQuestionPage(data,questionsData,this);
                controller.setUnitName(parentStructure.getSectionName(),questionsData);
                controller.syncSelectionWithList(selectedIds,questionsData.getQuestionList());
                //设置第一页内容到H5
                setQuestionsToH5(JSON.toJSONString(questionsData.getQuestionList()));
                break;
            case 1011:
                //下一页解析
                List<QuestionsEntity> questionsEntities = controller.parseQuestionsPage(data,questionsData,this);
                controller.syncSelectionWithList(selectedIds,questionsEntities);
                questionsData.getQuestionList().addAll(questionsEntities);
                appendQuestionsToH5(JSON.toJSONString(questionsEntities));
                loadingMore = false;
                break;
        }
        dismissProgress();
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void setView() {
        super.setView();
        showProgress();
        // Pull-to-refresh is turned off, so paging happens only through the page's getMore action.
        refreshLayout.setEnabled(false);
        // The filter bar shows only for IDs 23 and 21, and each label starts at the first entry of
        // its array to match indices that begin at 0. For other IDs the arrays stay null and the
        // bar is hidden.
        if (teachingAssist.getTeachingAssistID() == 23 || teachingAssist.getTeachingAssistID() == 21) {
            screenLayout.setVisibility(View.VISIBLE);
            typeTitles = getResources().getStringArray(R.array.screen_question_type_title);
            difficultyTitles = getResources().getStringArray(R.array.screen_difficulty_title);
            appearTitles = getResources().getStringArray(R.array.screen_appear_title);
            screenLeftView.setText(typeTitles[0]);
            screenCenterView.setText(difficultyTitles[0]);
            screenRightView.setText(appearTitles[0]);
        }else{
            screenLayout.setVisibility(View.GONE);
        }
        titleView.setText(structure.getSectionName());
        backButton.setVisibility(View.VISIBLE);
        otherButton.setVisibility(View.INVISIBLE);
        otherIcon.setVisibility(View.INVISIBLE);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setSavePassword(false);
        webView.getSettings().setAllowFileAccess(false);
        webView.removeJavascriptInterface("searchBoxJavaBridge_");
        webView.removeJavascriptInterface("accessibility");
        webView.removeJavascriptInterface("accessibilityTraversal");
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageFinished(WebView view, String url) {
                // pageLoaded is set before loadFirstPage, which returns early without it, so data
                // is requested only once the page has loaded.
                super.onPageFinished(view, url);
                //将网页已加载标记设置为真
                pageLoaded = true;
                //调用加载第一页
                loadFirstPage();
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                super.onReceivedSslError(view, handler, error);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                //拦截网页点击请求
                handleWebUrl(url);
                // Returning true keeps the WebView from navigating, so every link the page opens
                // is treated as an action by handleWebUrl.
                return true;
            }
        });
        if (isOnlineBank) {
            webView.loadUrl("file:///android_asset/online_question_bank.html");
        } else {
            webView.loadUrl("file:///android_asset/question_list.html");
        }
    }

    public void playAddAnimation() {
        try {
            // The end point is checkButton's position in the window with x moved to 110 px left of
            // its right edge, e.g. a button at x 600 that is 200 wide gives 690. touchPos from
            // dispatchTouchEvent is passed to the helper along with it, and any exception is
            // logged rather than thrown.
            int[] end = new int[2];
            checkButton.getLocationInWindow(end);
            end[0] += (checkButton.getWidth() - 110);
            animImage = new ImageView(this);
            animImage.setImageResource(R.drawable.anim_ico);
            animHelper.e(700L);
            animHelper.c(this, animImage, touchPos, end);
            animHelper.d(new a_2.b_2() {

                @Override
                public void b(a_2 mAnimHelper) {
                    refresh();

                }

                @Override
                public void a(a_2 mAnimHelper) {
                    //do nothing
                }

            });
        }catch (Exception e){
            logError(this.getClass(),"error_1",e);
        }
    }



    @Override
    protected int getLayoutId2() {
        return R.layout.select_exercises_layout;
    }
}
