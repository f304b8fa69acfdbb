/*
 * Shows either a saved question group or the wrong-question book in a WebView that loads a local
 * HTML page, and lets the teacher pick questions for homework. Data loading starts when the page
 * finishes: onPageFinished sets pageLoaded and calls refreshData, which asks
 * QuestionGroupPresenter for data. Replies come back through resultBack, keyed by a request tag,
 * and are pushed into the page with javascript: URLs. The page signals back by navigating to URLs,
 * which the onPageStarted callback hands to handleJsCall to dispatch on the event name. In
 * wrong-book mode the filter indexes feed every page request, and the selected-question count kept
 * on app.getTeacherUser() is shown on checkSelectButton by refresh.
 */
package com.valteza.teacher.modules.deploy.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.valteza.teacher.R;
import com.valteza.teacher.ShowGuideActivity;
import com.valteza.teacher.adapter2.PopupItemAdapter;
import com.valteza.teacher.answerreview.presenter.HomeworkPublishPresenter;
import com.valteza.teacher.answerreview.presenter.QuestionGroupPresenter;
import com.valteza.teacher.base.BaseActivity;
import com.valteza.teacher.common.CommonWebViewActivity;
import com.valteza.teacher.common.H5WebViewClient;
import com.valteza.teacher.entity.QuestionGroupEntity;
import com.valteza.teacher.entity.QuestionsEntity;
import com.valteza.teacher.entity.WrongBookData;
import com.valteza.teacher.util.AppLogger;
import com.valteza.teacher.modules.me.activity.FeedBackActivity;
import com.paradoxie.shopanimlibrary.a_2;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 展示题组或错题本的wabview
 */
public class ShowQuestionGroupActivity extends BaseActivity implements H5WebViewClient.AudioListener, View.OnClickListener, AdapterView.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener {
    /**
     * Values of type, read from the "Type" int in the "data" bundle; setView and the event
     * handlers branch on them, and any other value loads no page.
     */
    public static final int TYPE_QUESTION_GROUP=0;//展示题组
    public static final int TYPE_WRONG_BOOK=1;//展示错题本
    /**
     * Sent as the page size with both the first-page request (tag 1026) and each load-more request
     * (tag 1027).
     */
    private static final int PAGE_SIZE = 20;//每页请求的题目数

    private View screenLayout;
    private TextView screenLeftText;
    private TextView screenCenterText;
    private TextView screenRightText;
    private ListView filterListView;
    /**
     * Filter labels, loaded only in wrong-book mode; onItemClick indexes them with the clicked
     * row, so popup row positions must match these arrays.
     */
    private String[] questionTypeTitles, difficultyTitles, correctRateTitles;
    private View filterListLayout;
    private PopupWindow screenPopup;
    private PopupItemAdapter filterAdapter;
    private View screenCenterButton;
    private View topLine;
    private View bottomLine;
    private PopupWindow dialogPopup;
    /**
     * Created on the first onRemind event and reused after that; dismissPopups closes it along
     * with the filter popup.
     */
    private PopupWindow remindPopup;
    /**
     * Inflated once in initView and used as the content of remindPopup; setView fills in its title
     * and message and hides its cancel button.
     */
    private View deleteStudentView;
    private TextView deleteStudentTitle,deleteStudentMessage;
    private View deleteStudentCancelButton;


    private TextView titleText;
    private RelativeLayout backButton;
    private ImageView  animImageView;
    private a_2 shopAnimator;
    private ImageView otherIcon;
    private RelativeLayout otherButton;
    private WebView webView;
    private Button checkSelectButton;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Fetches question data, builds the popups and holds the pending-correction count read through
     * getQuestionsNumber.
     */
    private QuestionGroupPresenter questionDataManager;
    /**
     * Loads the teacher's stored selection and marks list items against selectedQuestionIds.
     */
    private HomeworkPublishPresenter questionSelectionManager;

    private QuestionGroupEntity questionGroup;
    /**
     * Set only in initInstance; it stays 0, question-group mode, when the intent has no "data"
     * bundle.
     */
    private int type;//要展示的类型 0-题组 1-错题本
    /**
     * Starts with an empty list; a 1026 reply refills it and each 1027 reply appends to it, and
     * its page numbers decide whether loadMore asks for another page.
     */
    private WrongBookData wrongBook;

    /**
     * Reloaded when a filter changes and when the selection page closes, then passed to
     * syncSelectionWithList to mark the matching questions in each list.
     */
    private List<Integer> selectedQuestionIds;
    /**
     * False until the first onPageFinished; refreshData and loadMore do nothing before then, so no
     * data is sent to a page that has not loaded.
     */
    private boolean pageLoaded = false;
    private final int initialFlag = 1;
    /**
     * Set when a 1027 request is sent and cleared only when its reply reaches resultBack; while it
     * is set, further getMore events are ignored.
     */
    private boolean loadingMore = false;//加载更多正在请求标记，防止重复请求

    /********************
     *  筛选题目数据的暂存进行参数
     **************************/
    private int questionTypeIndex = 0;
    /**
     * Selected row in each filter list, 0 meaning the first label shown at start; all three are
     * sent with every page request in requestPage.
     */
    private int difficultyIndex = 0;
    private int correctRateIndex = 0;
    /**
     * Tells onItemClick which index to update; set by the filter button pressed before the popup
     * opens.
     */
    private int activeFilter = 0;  //0-类型，1-难度，2-正确率

    /**
     * Filled from the 1059 reply and empty until then; the page-init methods send the longer
     * argument list only when it is not empty.
     */
    private String classData="";
    private Handler handler = new Handler();
    /**
     * Stops the pull-to-refresh spinner. It is posted at once on a 1026 reply and again 3 seconds
     * after onRefresh, so the spinner ends even without a reply; the isRefreshing check lets both
     * posts run.
     */
    private Runnable stopRefreshRunnable = new Runnable() {
        @Override
        public void run() {
            if (swipeRefreshLayout != null && swipeRefreshLayout.isRefreshing()) {
                swipeRefreshLayout.setRefreshing(false);
            }
        }
    };

    @Override
    protected int getLayoutId2() {
        return R.layout.select_exercises_layout;
    }

    @Override
    protected void initInstance() {
        // Extras sit in a nested Bundle under "data"; without it, type stays 0 and questionGroup
        // stays null.
        Bundle bundle = getIntent().getBundleExtra("data");
        if(bundle != null){
            type = bundle.getInt("Type");
            questionGroup = (QuestionGroupEntity) bundle.getSerializable("QuestionGroupEntity");
        }
    }

    @Override
    protected void initView() {
        // Both layouts are inflated without a parent because they become popup content;
        // initListener looks up their children, so it depends on these views already existing.
        filterListLayout = View.inflate(this, R.layout.common_listview_layout, null);
        deleteStudentView = View.inflate(this, R.layout.me_delete_student, null);

        //选择题测组数据管理类初始化
        questionDataManager = new QuestionGroupPresenter();
        questionSelectionManager =  new HomeworkPublishPresenter();
        //初始化错题本数据
        wrongBook = new WrongBookData();
        wrongBook.setQuestionList(new ArrayList<QuestionsEntity>());

        //读取本地已选题目数据
        app.getTeacherUser().setSelectedQuestion(questionSelectionManager.loadSelectedQuestions(""+ app.getTeacherUser().getTeacherID()));
        //读取当前老师已有的题目ID
        selectedQuestionIds = questionSelectionManager.loadTeacherQuestions("" + app.getTeacherUser().getTeacherID());

        shopAnimator=new a_2();
    }

    @Override
    protected void initState() {
        // These views are found in initListener, which must have run before this.
        checkSelectButton.setOnClickListener(this);
        filterListView.setOnItemClickListener(this);
        swipeRefreshLayout.setOnRefreshListener(this);
    }

    @Override
    protected void initListener() {
        //初始化控件
        titleText =   (TextView)findView(R.id.common_title_tv);
        backButton = (RelativeLayout)findView(R.id.common_back_btn);
        otherIcon = (ImageView)findView(R.id.common_other_ico);
        otherButton = (RelativeLayout)findView(R.id.common_other_btn);
        swipeRefreshLayout =(SwipeRefreshLayout)findView(R.id.content_swipe);
        webView = (WebView)findView(R.id.select_exercises_webview);
        checkSelectButton = (Button) findView(R.id.check_select_btn);
        bottomLine =findView(R.id.bottom_line);
        //筛选控件初始化
        screenLayout = findView(R.id.screen_layout);
        screenLeftText = (TextView) findView(R.id.screen_left_tv);
        screenCenterText = (TextView) findView(R.id.screen_center_tv);
        screenRightText = (TextView) findView(R.id.screen_right_tv);
        screenCenterButton = findView(R.id.screen_center_btn);
        topLine = findView(R.id.top_line);
        filterListView = (ListView) filterListLayout.findViewById(R.id.common_listview);
        deleteStudentTitle = (TextView)deleteStudentView.findViewById(R.id.del_student_title);
        deleteStudentMessage = (TextView)deleteStudentView.findViewById(R.id.me_delete_student_message);
        deleteStudentCancelButton = deleteStudentView.findViewById(R.id.me_delete_student_cancel);
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void setView() {
        super.setView();
        showProgress();
        swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_red_light, android.R.color.holo_green_light,
                android.R.color.holo_orange_light, android.R.color.holo_blue_bright);
        backButton.setVisibility(View.VISIBLE);
        otherButton.setVisibility(View.INVISIBLE);
        otherIcon.setVisibility(View.INVISIBLE);

        deleteStudentTitle.setText("月订证率");
        deleteStudentMessage.setText("每月班级作业错题平均订正率");
        deleteStudentCancelButton.setVisibility(View.GONE);

        //WebView加载web资源
        webView.getSettings().setJavaScriptEnabled(true);
        // The client is given this activity as its listener, which is how onPageStarted and
        // onPageFinished below receive page events.
        webView.setWebViewClient(new H5WebViewClient(this));
        // Saved passwords and file access are turned off and three platform-added JavaScript
        // interfaces are removed; the page reaches the app through URL navigation handled in
        // handleJsCall.
        webView.getSettings().setSavePassword(false);
        webView.getSettings().setAllowFileAccess(false);
        webView.removeJavascriptInterface("searchBoxJavaBridge_");
        webView.removeJavascriptInterface("accessibility");
        webView.removeJavascriptInterface("accessibilityTraversal");
        // Question-group mode: the refresh gesture starts disabled and the filter bar is hidden,
        // and all questions arrive in one 1024 reply.
        if(type==TYPE_QUESTION_GROUP){
            swipeRefreshLayout.setEnabled(false);
            titleText.setText(questionGroup.getQuestionGroupName());
            screenLayout.setVisibility(View.GONE);
            //加载js显示题目页面
            webView.loadUrl("file:///android_asset/question_list.html");
        }else if(type==TYPE_WRONG_BOOK) {
            // Wrong-book mode: the labels start at index 0 to match the default filter indexes.
            // The difficulty button is hidden, so difficultyIndex stays 0 and the first label
            // stays shown.
            swipeRefreshLayout.setEnabled(true);
            screenLayout.setVisibility(View.VISIBLE);
            titleText.setText(getString(R.string.wrong_book_title));
            questionTypeTitles = getResources().getStringArray(R.array.screen_question_type_title);
            difficultyTitles = getResources().getStringArray(R.array.screen_difficulty_title);
            correctRateTitles = getResources().getStringArray(R.array.screen_correct_rate);
            screenCenterButton.setVisibility(View.GONE);
            screenLeftText.setText(questionTypeTitles[0]);
            screenCenterText.setText(difficultyTitles[0]);
            screenRightText.setText(correctRateTitles[0]);
            webView.loadUrl("file:///android_asset/wrongBookHome.html");

            // Posted so the guide opens after the first layout pass. It opens only while
            // app.showQuestionsFromQRCodeActivity is false.
            topLine.post(new Runnable() {
                @Override
                public void run() {
                    if(!app.showQuestionsFromQRCodeActivity){
                        Bundle bundle=new Bundle();
                        bundle.putString("fromPage","WrongBookActivity");
                        openActivityWithBundle(ShowGuideActivity.class,bundle);
                    }
                }
            });
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.common_back_btn://返回按钮
                 finish();
                break;
            case R.id.screen_left_btn://题目类别筛选
                //更新筛选状态
                activeFilter=0;
                filterAdapter = new PopupItemAdapter(questionTypeTitles,this,questionTypeIndex);
                showFilterPopup();
                break;
            case R.id.screen_center_btn://题目难度筛选
                //更新筛选状态
                activeFilter=1;
                filterAdapter = new PopupItemAdapter(difficultyTitles,this,difficultyIndex);
                showFilterPopup();
                break;
            case R.id.screen_right_btn: //题目正确率筛选
                //更新筛选状态
                activeFilter =2;
                filterAdapter = new PopupItemAdapter(correctRateTitles,this,correctRateIndex);
                showFilterPopup();
                break;
            case R.id.check_select_btn: //查看已选题目
                 // The selection page opens only when at least one question is selected, and
                 // FromPage tells it which of the two modes it came from.
                 if(app.getTeacherUser().getSelectedQuestion() != null && app.getTeacherUser().getSelectedQuestion().size() >0 ){
                     Bundle bundle = new Bundle();
                     if(type==TYPE_QUESTION_GROUP){
                         bundle.putString("FromPage","ShowQuestionGroupActivity");
                     }else{
                         bundle.putString("FromPage","ShowQuestionGroupActivity_wrong");
                     }
                     openActivityWithBundle(CheckSelectedActivity.class, bundle);
                 }else{
                      showToast("您还未选择习题");
                 }
                break;
            // The remind popup's OK button and both close views share this case; dismissPopups
            // closes whichever popup is showing.
            case R.id.me_delete_student_ok:
            case R.id.close_window://关闭弹出框
            case R.id.close_window_ll://关闭弹出框
                dismissPopups();
                break;
            case R.id.common_other_btn: //反馈按钮
                Bundle bundle = new Bundle();
                bundle.putString("PhotoUrl",questionDataManager.captureActivityScreen(this));
                openActivityWithBundle(FeedBackActivity.class, bundle);
                break;
        }

    }

    //弹窗消失操作
    private void dismissPopups(){
        // Each popup is checked on its own, so calling this with nothing showing does nothing;
        // remindPopup is kept for reuse, while screenPopup is rebuilt on every open.
        if (screenPopup != null && screenPopup.isShowing()) {
            screenPopup.dismiss();
        }
        if(remindPopup!=null && remindPopup.isShowing()){
            remindPopup.dismiss();
        }
    }

    //分页请求数据接口
    //pageNumber:请请求的页码数
    //what:请求数据的标记
    private void requestPage(int pageNumber, int what) {
        // queryQuestions takes difficulty, page, size, type and rate in that order; resultBack
        // tells replies apart by the same what tag, which it reads from arg[0].
        questionDataManager.queryQuestions(this, difficultyIndex,
                pageNumber, PAGE_SIZE, questionTypeIndex, correctRateIndex, this, what);
    }

    //解析Web中发送过来的指令
    private void handleJsCall(String url){
        // Navigations with no URL are ignored.
        if(url==null || "".equals(url)){
            return;
        }
        //解析请求event
        String event = questionDataManager.extractHost(url);
        //解析请求参数
        Map<String, String> params = questionDataManager.parseUrlParams(url);
        if(event.equals("getMore")){//加载更多数据
            loadMore();
        }else if(event.equals("onCorrect")) { //错题订正
            // The pending-correction page opens only when the stored count is above zero; the
            // count is passed on and later replaced through CORREC_WRONG_BOOK_SUCCESS in
            // onNewIntent.
            if (questionDataManager.getQuestionsNumber() > 0) {
                Bundle bundle = new Bundle();
                bundle.putInt("QuestionCount", questionDataManager.getQuestionsNumber());
                openActivityWithBundle(PendingCorrectionActivity.class, bundle);
            } else {
                showToast("暂无需要批改的错题");
            }
        }else if(event.equals("onSelectQuestion")){//选择单道试题
            // The result of updateQuestionAtIndex picks the path: above 0 plays the add animation,
            // which calls refresh when it ends, otherwise refresh runs at once, so the button
            // count is updated either way.
            int count =0;
            if(type==TYPE_QUESTION_GROUP){
                count = questionSelectionManager.updateQuestionAtIndex(params, questionGroup.getQuestionGroupID(),
                        questionGroup.getQuestionList(),this, true,"已存题组");
            }else if(type==TYPE_WRONG_BOOK){
                count = questionSelectionManager.updateQuestionAtIndex(params, 24,
                        wrongBook.getQuestionList(),this, false,"错题本");
            }
            //选择题目增加一个购物车动画效果
            if(count>0){
                playAddAnimation();
            }else{
                refresh();
            }
        }else if(event.equals("onLoadFinish")){
            //不做任何处理
        }else if(event.equals("onSelectAll")){//全选操作
            // Select-all and unselect-all both update every question in the current list and then
            // refresh the count; the unselect calls pass null as the last argument.
            if(type==TYPE_QUESTION_GROUP){
                questionSelectionManager.updateSelectionState(questionGroup.getQuestionList(), questionGroup.getQuestionGroupID(), true,this, true,"已存题组");
            }else if(type==TYPE_WRONG_BOOK){
                questionSelectionManager.updateSelectionState(wrongBook.getQuestionList(), 24, true,this, false,"错题本");
            }
            refresh();
        }else if(event.equals("unSelectAll")){ //取消全选操作
            if(type==TYPE_QUESTION_GROUP){
                questionSelectionManager.updateSelectionState(questionGroup.getQuestionList(), questionGroup.getQuestionGroupID(), false,this, true,null);
            }else if(type==TYPE_WRONG_BOOK){
                questionSelectionManager.updateSelectionState(wrongBook.getQuestionList(), 24, false,this, false,null);
            }
            refresh();
        }else if(event.equals("onOpenQuestion")){//跳转题目消息页面
            // The page's index is used as a position in the list held here, so it must match the
            // page's order; both come from the same list serialized with JSON.
            int index = Integer.parseInt(params.get("index"));
            Bundle bundle = new Bundle();
            if(TYPE_WRONG_BOOK==type) {
                bundle.putInt("Type", 2);
                bundle.putSerializable("Question", wrongBook.getQuestionList().get(index));
            }else if(activeFilter==0){ //类型
                bundle.putInt("Type", 1);
                bundle.putSerializable("Question",questionGroup.getQuestionList().get(index));
            }
            openActivityWithBundle(CommonWebViewActivity.class, bundle);
        }else if(event.equals("onOpenClass")){ //进入班级错本
            // Passes the page's ClassID and index along with the classData stored from the 1059
            // reply.
            Bundle bundle = new Bundle();
            bundle.putString("classID",params.get("ClassID"));
            bundle.putString("classData",classData);
            bundle.putString("index",params.get("index"));
            openActivityWithBundle(ClassWrongBookActivity.class, bundle);
        }else if (event.equals("onRemind")){ //显示提示弹窗
                // The popup is built once, using bottomLine's width at that moment, and reused on
                // later onRemind events.
                if(remindPopup==null){
                    //创建弹窗
                    remindPopup = questionDataManager.createCustomPopup
                            (this, deleteStudentView, bottomLine.getWidth());
                    remindPopup.setAnimationStyle(R.style.AppPopupWindowAnimation);
                }
                //显示弹出框
                remindPopup.showAtLocation(bottomLine, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL,0,0);
        }else if(event.equals("onRoll")){//监听列表的滚动
         // Pull-to-refresh is on only while the page reports "True" for isTop, so a pull in the
         // middle of the list scrolls the page instead of reloading.
         if(params.get("isTop").equals("True")){
              swipeRefreshLayout.setEnabled(true);
          }else{//禁用下拉刷新控件
              swipeRefreshLayout.setEnabled(false);
          }
        }
        // Every non-empty URL is logged, including events that match no branch.
        AppLogger.getInstance().logInfo(this.getClass(), "[H5Result]" + url);
    }

    @Override
    public void onPageStarted(WebView view, String url) {
        handleJsCall(url);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        // Every finished page load sets the flag and requests data: submitQuestionGroup in group
        // mode, page 1 in wrong-book mode.
        pageLoaded = true;
        refreshData();
    }

    //初始化web资源数据
    //js方法：function initQuestionsForAndroid(data,total)
    private void initQuestionsToWeb( final String data, final int total,final String correctedRate) {
        // Returns without touching the page when the serialized data is null or empty. An empty
        // list serializes to "[]", which passes this check, so the page is still called with total
        // 0 after the toast.
        if(data == null || data.equals("") ) return;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(total <=0 ){
                    showToast("暂无数据");
                }
                if(!TextUtils.isEmpty(correctedRate)){
                    // With corrected-rate data the call gets four arguments: list, total, rate
                    // data and pending-correction count; otherwise it gets two. data and
                    // correctedRate are inserted as raw script text, so they must be valid
                    // JavaScript literals.
                    webView.loadUrl("javascript:initQuestionsForAndroid(" + data + "," + total +  ","+correctedRate+","+questionDataManager.getQuestionsNumber()+")");
                }else{
                    webView.loadUrl("javascript:initQuestionsForAndroid(" + data + "," + total + ")");
                }
            }
        });
    }

    //加载更多下页的数据
    private void loadMore() {
        if (pageLoaded && !loadingMore) {
            if(type==TYPE_WRONG_BOOK) {
                // Example: current page 3 of 3 gives 4 > 3, so the toast is shown and nothing is
                // sent; current page 0, with nothing loaded yet, skips the check. Group mode never
                // pages.
                if (wrongBook.getCurrentPageNumber() != 0 && wrongBook.getCurrentPageNumber() + 1 > wrongBook.getTotalPageNumber()) {
                    showToast(getString(R.string.no_more_data));
                    return;
                }
                // The flag is set before sending, so a second getMore that arrives before the
                // reply is ignored.
                loadingMore = true;
                requestPage(wrongBook.getCurrentPageNumber() + 1, 1027);
            }
        }
    }

    //追加数据到Web(加载更多)
    //js方法：function appendQuestionList(data)
    private void appendQuestions( final String data) {
        // Adds rows to the page without clearing it; resultBack has already appended the same
        // questions to the list held here.
        if(data == null || data.equals("") ) return;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl("javascript:appendQuestionList(" + data + ")");
            }
        });
        AppLogger.getInstance().logInfo(this.getClass(), "[SetDataToH5]" + data);
    }

    //清空web中的试题数据
    private void clearWebQuestions(){
        // Callers follow this with a new page-1 request or initQuestionList2, so old rows and new
        // rows never sit together.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl("javascript:removeAllQuestions()");
            }
        });
    }

    //初始化问题列表
    private void initQuestionList2(final String data, final int total,final String correctedRate) {
        // Unlike initQuestionsToWeb it calls initQuestionList and shows no toast; onNewIntent uses
        // it to redraw the list from memory without a new request.
        if(data == null || data.equals("") ) return;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(TextUtils.isEmpty(correctedRate)) {
                    webView.loadUrl("javascript:initQuestionList(" + data + "," + total + ")");
                }else{
                    webView.loadUrl("javascript:initQuestionList(" + data + "," + total + ","+correctedRate+","+questionDataManager.getQuestionsNumber()+")");
                }
            }
        });
    }

    //显示筛选框
    private void showFilterPopup() {
        //配置PopupWindow
        filterListView.setAdapter(filterAdapter);
        // A new popup is created on each open, using the filter bar's width; the window dims to
        // 0.6 and the dismiss listener restores 1, including when dismissPopups closes it.
        screenPopup = questionDataManager.createPopupWindow(this,filterListLayout,screenLayout.getWidth());
        screenPopup.setAnimationStyle(R.style.popupInoutAniStyle);
        screenPopup.showAsDropDown(screenLayout);
        setWindowAlpha(0.6f);
        screenPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setWindowAlpha(1f);
            }
        });
    }

    //设置窗口透明度
    public void setWindowAlpha(float alpha) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = alpha;
        getWindow().setAttributes(lp);
    }

    //刷新数据
    public void refreshData() {
        // Does nothing before the page has loaded; onRefresh clears the page first so the reloaded
        // data replaces the old rows.
        if (pageLoaded) {
            if(type==TYPE_QUESTION_GROUP){
                questionDataManager.submitQuestionGroup(this,this,questionGroup);
            }else if(type==TYPE_WRONG_BOOK) {
                requestPage(1, 1026);
            }
        }
    }

    //刷新选题数据总数显示
    @Override
    public void refresh() {
        // Builds the label followed by the count, e.g. the check_selected text plus "(3)" when
        // three questions are selected.
        StringBuffer text = new StringBuffer();
        text.append(getString(R.string.check_selected));
        text.append("(");
        text.append(app.getTeacherUser().getSelectedQuestion().size());
        text.append(")");
        checkSelectButton.setText(text.toString());
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        //关闭弹出框
        dismissPopups();
        // Picking the current row only closes the popup. Choosing row 2 in the correct-rate list
        // sets correctRateIndex to 2, shows correctRateTitles[2], clears the page, reloads the
        // question IDs and requests page 1 with tag 1026.
        if (activeFilter == 0) {
            if (questionTypeIndex == i) {
                return;
            }
            questionTypeIndex = i;
            screenLeftText.setText(questionTypeTitles[i]);
        } else if (activeFilter == 1) {
            if (difficultyIndex == i) {
                return;
            }
            difficultyIndex = i;
            screenCenterText.setText(difficultyTitles[i]);
        } else if (activeFilter == 2) {
            if (correctRateIndex == i) {
                return;
            }
            correctRateIndex = i;
            screenRightText.setText(correctRateTitles[i]);
        }
        clearWebQuestions();
        selectedQuestionIds = questionSelectionManager.loadTeacherQuestions("" + app.getTeacherUser().getTeacherID());
        requestPage(1, 1026);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While dialogPopup is showing, the key is reported as not handled and the default key
        // handling is skipped.
        if(dialogPopup != null && dialogPopup.isShowing()){
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Records the touch-down point shifted 20 px up and left; the activity sees every touch
        // before the WebView, so this is the tap that selected a question and becomes the
        // animation's start point.
        if(ev.getAction() == MotionEvent.ACTION_DOWN){
            touchPosition[0]=(int)ev.getX()-20;
            touchPosition[1]=(int)ev.getY()-20;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // CHECK_HOMEWORK_PAGE_CLOSE resyncs the selection flags and redraws the page from the list
        // in memory without a network request; the wrong-book branch also resends classData.
        if(intent != null){
            String action = intent.getAction();
            if(action != null) {
                if (action.equals("com.valteza.teacher.CHECK_HOMEWORK_PAGE_CLOSE")) { //选题页面关闭
                    //更新本地已选题数据
                    selectedQuestionIds = questionSelectionManager.loadTeacherQuestions("" + app.getTeacherUser().getTeacherID());
                    if(type==TYPE_QUESTION_GROUP){
                        questionSelectionManager.syncSelectionWithList(selectedQuestionIds, questionGroup.getQuestionList());
                        clearWebQuestions();
                        initQuestionList2(JSON.toJSONString(questionGroup.getQuestionList()),questionGroup.getQuestionList().size(),"");
                    }else if(type==TYPE_WRONG_BOOK){
                        questionSelectionManager.syncSelectionWithList(selectedQuestionIds, wrongBook.getQuestionList());
                        clearWebQuestions();
                        initQuestionList2(JSON.toJSONString(wrongBook.getQuestionList()),wrongBook.getQuestionList().size(),classData);
                    }
                    refresh();
                }else if(action.equals("com.valteza.teacher.CORREC_WRONG_BOOK_SUCCESS")) { //订正完成
                    // The new count comes in the "data" bundle and is pushed to the page through
                    // getWrongNum.
                    Bundle bundle = intent.getBundleExtra("data");
                    questionDataManager.setQuestionsNumber(bundle.getInt("QuestionCount"));
                    webView.loadUrl("javascript:getWrongNum(" + questionDataManager.getQuestionsNumber() + ")");
                } else if (action.equals("com.valteza.teacher.SEND_AUDIO_REVIEW")) {
                    // The question's audios are replaced in the list in memory only; the page is
                    // not redrawn here.
                    Bundle bundle = intent.getBundleExtra("data");
                    QuestionsEntity question = (QuestionsEntity) bundle.getSerializable("Question");
                    if(TYPE_WRONG_BOOK==type){
                        questionDataManager.replaceQuestionAudios(wrongBook.getQuestionList(), question);
                    } else if(activeFilter==0){ //类型
                        questionDataManager.replaceQuestionAudios(questionGroup.getQuestionList(), question);
                    }
                }
            }
        }
    }

    @Override
    public void onRefresh() {
        // Clears the page, then requests data; the spinner stops after 3 seconds at the latest, or
        // earlier when a 1026 reply arrives.
        clearWebQuestions();
        refreshData();
        handler.postDelayed(stopRefreshRunnable, 3000L);
    }

    @Override
    public void resultBack(Object... arg) {
        // arg[0] is the request tag and arg[1] the raw reply string. The 1026 branch sends nothing
        // to the page; the wrong-book list is pushed there in the 1059 branch, together with
        // classData.
        int action = (int) arg[0];
        String result = (String) arg[1];
        if(action == 1026){ //加载错题数据
            questionDataManager.updateWrongBook(result, wrongBook, this, action);
            questionDataManager.setWrongBookUnitName(wrongBook);
            questionSelectionManager.syncSelectionWithList(selectedQuestionIds, wrongBook.getQuestionList());
            questionDataManager.loadQuestionStatistics(this, this);
            handler.post(stopRefreshRunnable);
        } else if(action==1027){ //加载更多错题数据
            // The new page is synced and appended to the list in memory before it is sent, so
            // onOpenQuestion indexes keep matching the page's order; loadingMore is cleared here.
            List<QuestionsEntity> newQuestions = questionDataManager.parseWrongBookQuestions(result, wrongBook, this, action);
            questionSelectionManager.syncSelectionWithList(selectedQuestionIds, newQuestions);
            wrongBook.getQuestionList().addAll(newQuestions);
            appendQuestions(JSON.toJSONString(newQuestions));
            loadingMore=false;
        }else if(action== 1024){ //查询题组试题
            questionDataManager.parseQuestionGroupQuestions(result, questionGroup, this,action);
            questionDataManager.setQuestionGroupUnitName(questionGroup.getQuestionGroupName(),questionGroup);
            questionSelectionManager.syncSelectionWithList(selectedQuestionIds, questionGroup.getQuestionList());
            initQuestionsToWeb(JSON.toJSONString(questionGroup.getQuestionList()),questionGroup.getQuestionList().size(),"");
        }else if(action==1059){
            classData =questionDataManager.parseCorrectedRateList(result,this,action);
            initQuestionsToWeb(JSON.toJSONString(wrongBook.getQuestionList()), wrongBook.getQuestionList().size(),classData);
        }
        // Progress is hidden after any reply, even one whose tag matches no branch.
        dismissProgress();
    }

    /**
     * 产生悬浮动画
     */
    private int[] touchPosition=new int[2];
    /**
     * The end point is the check button's window position moved right by its width minus 110 px;
     * e.g. x 500 and width 300 give 690. The start is touchPosition, and the second listener
     * callback calls refresh. Exceptions are logged.
     */
    public void playAddAnimation(){
        try {
            int[] endPosition = new int[2];
            checkSelectButton.getLocationInWindow(endPosition);
            endPosition[0]+=checkSelectButton.getWidth()-110;   //offset:110
            animImageView = new ImageView(this);
            animImageView.setImageResource(R.drawable.anim_ico);
            shopAnimator.e(700);
            shopAnimator.c(this, animImageView, touchPosition, endPosition);
            shopAnimator.d(new a_2.b_2() {
                @Override
                public void a(a_2 animator) {

                }

                @Override
                public void b(a_2 animator) {
                    refresh();
                }
            });
        } catch (Exception e) {
            logError(getClass(), "error_1", e);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Asks the presenter to save its cache on every resume, including the first start and each
        // return from a child page.
        questionDataManager.saveQuestionCache(this);
    }
}
