/*
 * Shows one paper's questions in a local HTML page inside a WebView and lets the teacher pick
 * questions, with the running count shown on the check-selection button. setView loads
 * question_list.html; when the page finishes, pageLoaded is set and code 1075 is requested through
 * DeployH5Presenter. resultBack passes 1075 and 1076 replies to the presenter, and
 * onQuestionsLoaded marks the selected ones and pushes the list into the page as a javascript:
 * URL. The selection is kept per teacher by the presenter and re-read when an intent with the
 * page-close action arrives.
 */
package com.valteza.teacher.modules.deploy.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.valteza.teacher.R;
import com.valteza.teacher.base.BaseActivity;
import com.valteza.teacher.common.H5WebViewClient;
import com.valteza.teacher.entity.PaperEntity;
import com.valteza.teacher.entity.QuestionsEntity;
import com.valteza.teacher.modules.deploy.view.DeployView;
import com.valteza.teacher.answerreview.presenter.DeployH5Presenter;
import com.valteza.teacher.util.AppLogger;
import com.paradoxie.shopanimlibrary.a_2;

import java.util.ArrayList;
import java.util.List;

public class ShowPaperQuestionActivity extends BaseActivity implements View.OnClickListener, H5WebViewClient.AudioListener, DeployView {
    private TextView titleView;
    private Button checkSelectButton;
    private RelativeLayout backButton, otherButton;
    private ImageView otherIcon, animImage;
    private WebView webView;

    private DeployH5Presenter paperModel;

    private List<QuestionsEntity> questions;
    private PaperEntity paperEntity;

    private List<Integer> selectedIds;

    private a_2 shopAnimator;


    @Override
    protected int getLayoutId2() {
        return R.layout.show_paper_question_layout;
    }

    @Override
    protected void initInstance() {
        // Without the "data" bundle, assistId stays -1 and paperEntity stays null.
        Bundle bundle = getIntent().getBundleExtra("data");
        if (bundle != null) {
            assistId = bundle.getInt("AssistId");
            paperEntity = (PaperEntity) bundle.getSerializable("PaperEntity");
        }
    }

    @Override
    protected void initView() {
        paperModel = new DeployH5Presenter(this);
        questions = new ArrayList<>();
        // The teacher ID, turned into a string, keys both loads. The selected questions go onto
        // the shared teacher user, where refresh and onClick read them, and the IDs are kept here
        // for marking.
        app.getTeacherUser().setSelectedQuestion(paperModel.loadLocalQuestions(app.getTeacherUser().getTeacherID() + ""));
        selectedIds = paperModel.loadLocalQuestionIds(app.getTeacherUser().getTeacherID() + "");
        shopAnimator = new a_2();
    }

    @Override
    protected void initListener() {
        // setView uses these views, so this lookup must run before it.
        titleView = (TextView) findView(R.id.common_title_tv);
        backButton = (RelativeLayout) findView(R.id.common_back_btn);
        otherIcon = (ImageView) findView(R.id.common_other_ico);
        otherButton = (RelativeLayout) findView(R.id.common_other_btn);
        webView = (WebView) findView(R.id.paper_webview);
        checkSelectButton = (Button) findView(R.id.check_select_btn);
    }

    /**
     * Example: a touch at (120, 300) is stored as (100, 280) and becomes the animation's start
     * point.
     */
    private final int touchOffset = 20;
    private int[] touchPoint = new int[2];

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Only ACTION_DOWN is recorded, and every event is still passed on unchanged.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            touchPoint[0] = (int) event.getX() - touchOffset;
            touchPoint[1] = (int) event.getY() - touchOffset;
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    protected void setView() {
        super.setView();
        titleView.setText("试卷详情");
        backButton.setVisibility(View.VISIBLE);
        otherButton.setVisibility(View.INVISIBLE);
        otherIcon.setVisibility(View.INVISIBLE);
        loadWebPage();
    }

    @Override
    public void playAnimation() {
        try {
            int[] end_location = new int[2];
            checkSelectButton.getLocationInWindow(end_location);
            // Example: a button at x=500 with width 300 gives an end x of 500 + 300 - 110 = 690.
            end_location[0] += (checkSelectButton.getWidth() - 110);
            animImage = new ImageView(this);
            animImage.setImageResource(R.drawable.anim_ico);
            shopAnimator.e(700);
            shopAnimator.c(this, animImage, touchPoint, end_location);
            shopAnimator.d(new a_2.b_2() {
                @Override
                public void a(a_2 helper) {
                }

                @Override
                public void b(a_2 helper) {
                    // The count label is updated from this second callback, not when playAnimation
                    // starts.
                    refresh();
                }
            });
        } catch (Exception e) {
            // Any failure is only logged, and refresh is not reached on this path.
            logError(getClass(), "error_1", e);
        }
    }

    /**
     * 刷新已选习题数量
     */
    @Override
    public void refresh() {
        StringBuffer sb = new StringBuffer();
        // Example: with three selected questions the button reads the check_selected text followed
        // by "(3)".
        sb.append(getString(R.string.check_selected)).append("(").append(app.getTeacherUser().getSelectedQuestion().size()).append(")");
        checkSelectButton.setText(sb.toString());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null) {
            String action = intent.getAction();
            // On this action, the selected IDs are re-read and the page is cleared and rebuilt
            // with the current questions, so marks made elsewhere show up.
            if (action != null && action.equals("com.valteza.teacher.CHECK_HOMEWORK_PAGE_CLOSE")) {
                selectedIds = paperModel.loadLocalQuestionIds("" + app.getTeacherUser().getTeacherID());
                paperModel.markSelectedQuestions(selectedIds, questions);
                loadUrl("javascript:removeAllQuestions()");
                // The name and tabs go through JSON.toJSONString so they reach the script as
                // quoted literals, while the question number is inserted as is.
                loadUrl("javascript:initQuestionList(" + JSON.toJSONString(questions) + "," + paperEntity.getQuestionNumber() + "," + JSON.toJSONString(paperEntity.getPaperName()) + "," + JSON.toJSONString(paperEntity.getTabs()) + ")");
                refresh();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.common_back_btn:
                finish();
                break;
            case R.id.check_select_btn:
                // A null or empty selection only shows a toast. Otherwise CheckSelectedActivity
                // opens, told which page it came from.
                if(app.getTeacherUser().getSelectedQuestion()==null||app.getTeacherUser().getSelectedQuestion().size()<=0){
                    showToast("您还未选择习题");
                }else {
                    Bundle bundle = new Bundle();
                    bundle.putString("FromPage", "ShowPaperQuestionActivity");
                    openActivityWithBundle(CheckSelectedActivity.class, bundle);
                }
                break;
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void loadWebPage() {
        // The first call configures the WebView and loads the asset page. Once the page has
        // loaded, a call here only asks for the data again.
        if (!pageLoaded) {
            showProgress();
            WebSettings webSettings = webView.getSettings();
            webSettings.setJavaScriptEnabled(true);
            webView.setWebViewClient(new H5WebViewClient(this));
            webView.getSettings().setSavePassword(false);
            //禁用文件访问
            webView.getSettings().setAllowFileAccess(false);
            webView.removeJavascriptInterface("searchBoxJavaBridge_");
            webView.removeJavascriptInterface("accessibility");
            webView.removeJavascriptInterface("accessibilityTraversal");
            loadUrl("file:///android_asset/question_list.html");
        } else {
            requestWebData(1075);
        }
    }

    @Override
    public void loadUrl(final String url) {
        // webView.loadUrl is posted to the UI thread so this can be called from any thread. The
        // log line runs at once on the caller's thread, possibly before the load.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl(url);
            }
        });
        AppLogger.getInstance().logInfo(getClass(), "[SetDataToH5]" + url);
    }

    @Override
    public List<QuestionsEntity> getQuestions() {
        return questions;
    }

    @Override
    public PaperEntity getPaperEntity() {
        return paperEntity;
    }

    @Override
    public void onSelectionChanged() {
        refresh();
    }

    @Override
    public int getAssistId() {
        return assistId;
    }

    @Override
    public void onExtraDataRequested() {
        requestWebData(1076);
    }

    /**
     * 请求习题数据
     *
     * @param requestType
     */
    @Override
    public void requestWebData(int requestType) {
        // Only 1075, sent after the page loads, and 1076, sent when the page asks for extra data,
        // start a load. Any other value is ignored.
        if (requestType == 1075 || requestType == 1076) {
            paperModel.loadPaper(this, requestType);
        }
    }

    /**
     * 习题加载完成后传给H5页面
     *
     * @param questionsEntities
     */
    @Override
    public void onQuestionsLoaded(List<QuestionsEntity> questionsEntities) {
        questions.clear();
        // Each question is given the paper's name as its unit name before being stored. An empty
        // result leaves questions empty, and the page still receives an empty array.
        for (QuestionsEntity questionsEntity : questionsEntities) {
            questionsEntity.setUnitName(paperEntity.getPaperName());
        }
        if (questionsEntities.size() > 0) {
            questions.addAll(questionsEntities);
        }
        paperModel.markSelectedQuestions(selectedIds, questions);
        loadUrl("javascript:initQuestionsForAndroid(" + JSON.toJSONString(questions) + "," + paperEntity.getQuestionNumber() + "," + JSON.toJSONString(paperEntity.getPaperName()) + "," + JSON.toJSONString(paperEntity.getTabs()) + ")");
        // Closes the progress shown in loadWebPage.
        dismissProgress();
    }

    /**
     * 页面开始加载时调用
     *
     * @param url
     */
    @Override
    public void onPageStarted(WebView view, String url) {
        // Every URL the page starts loading, the asset page included, is handed to the presenter
        // to read as a message from the page.
        paperModel.handleH5Message(url);
    }

    /**
     * 页面加载完成时调用
     *
     * @param view
     * @param url
     */
    @Override
    public void onPageFinished(WebView view, String url) {
        // Set before the request so later loadWebPage calls skip setup. Each page finish requests
        // 1075 again.
        pageLoaded = true;
        requestWebData(1075);
    }

    private boolean pageLoaded = false;
    private int assistId = -1;

    @Override
    public BaseActivity getContext() {
        return this;
    }

    @Override
    public void resultBack(Object... obj) {
        int code = (int) obj[0];
        String data = (String) obj[1];
        // Other codes are ignored. This reply is not moved to the UI thread here, but loadUrl
        // posts its own work.
        if (code == 1075 || code == 1076) {
            paperModel.handleQuestionListResult(data, code);
        }
    }

    @Override
    protected void initState() {

    }
}
