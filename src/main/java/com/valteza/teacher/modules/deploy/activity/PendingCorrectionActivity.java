/*
 * Shows a teacher the batch of wrong-book questions still to correct: a local HTML page in a
 * WebView shows the questions, and a list of student answers sits below it. refresh() loads the
 * asset page first. When the page reports it has finished, the same loadContent path runs again
 * with fetchFromServer set, which asks the presenter for page 1 of up to 20 questions. Replies
 * arrive in resultBack, where the presenter parses them, and onDataLoaded pushes the questions
 * into the page as JSON. The presenter is given this activity as its view and works on the lists
 * and adapter returned by the getters, so both sides share the same objects.
 */
package com.valteza.teacher.modules.deploy.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.valteza.teacher.R;
import com.valteza.teacher.base.BaseActivity;
import com.valteza.teacher.adapter2.WrongBookAnswerAdapter;
import com.valteza.teacher.answerreview.presenter.WrongBookQuestionPresenter;
import com.valteza.teacher.common.H5WebViewClient;
import com.valteza.teacher.entity.WrongBookAnswerEntity;
import com.valteza.teacher.entity.WrongBookQuestionEntity;
import com.valteza.teacher.modules.deploy.view.PendingCorrectionView;
import com.valteza.teacher.modules.me.activity.FeedBackActivity;
import com.valteza.teacher.util.AppLogger;

import java.util.ArrayList;
import java.util.List;

public class PendingCorrectionActivity extends BaseActivity implements PendingCorrectionView, View.OnClickListener, H5WebViewClient.AudioListener
        , WrongBookAnswerAdapter.OnAnswerClickListener {
    private WebView webView;
    private ListView listView;
    private TextView titleText;
    private TextView otherText;
    private RelativeLayout backButton;
    private RelativeLayout otherButton;
    private ImageView otherIcon;
    private View bottomLine;
    /**
     * Remaining question count shown in the title. It starts from the caller's QuestionCount
     * extra, is lowered by decrementQuestionCount, and is passed back when returning to the group
     * screen.
     */
    private int questionCount = 0;
    /**
     * Chooses which branch of loadContent runs: false loads the HTML page and true fetches the
     * data. onPageFinished sets it to true and refresh() resets it to false.
     */
    private boolean fetchFromServer = false;
    /**
     * Only the first page is requested, holding at most 20 questions; this matches the 20-question
     * limit stated in the notice text set in setView.
     */
    private final int startPage = 1;
    private final int pageSize = 20;
    private WrongBookQuestionPresenter presenter;
    private List<WrongBookQuestionEntity> questions;
    private List<WrongBookAnswerEntity> answers;
    private WrongBookAnswerAdapter adapter;
    /**
     * Popup content inflated once and reused as a notice. setView hides its cancel button, so only
     * the OK button closes it through onClick.
     */
    private View deleteView;
    private PopupWindow popupWindow;
    private TextView deleteTitle;
    private TextView deleteMessage;
    private View deleteCancel;

    /**
     * Passes the current remaining count back to the group screen. Both the title back button and
     * the hardware back key call this.
     */
    private void openQuestionGroup() {
        Bundle bundle = new Bundle();
        bundle.putInt("QuestionCount", questionCount);
        openActivityWithBundleAction(ShowQuestionGroupActivity.class, bundle, "com.valteza.teacher.CORREC_WRONG_BOOK_SUCCESS");
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void loadContent() {
        // The progress indicator stays up across both loading passes and is dismissed in
        // resultBack once the server replies.
        showProgress();
        if (fetchFromServer) {
            presenter.loadCorrectingQuestions(startPage, pageSize, this);
        } else {
            // JavaScript must be on because onDataLoaded delivers the data by calling a page
            // function through a javascript: URL. A new client is created on every refresh, and it
            // reports page start and finish back to this activity.
            webView.getSettings().setJavaScriptEnabled(true);
            webView.setWebViewClient(new H5WebViewClient(this));
            webView.getSettings().setSavePassword(false);
            // Blocking file access does not stop the android_asset page below from loading,
            // because asset URLs are exempt from this setting.
            webView.getSettings().setAllowFileAccess(false);

            // 移除系统注入的Js接口
            webView.removeJavascriptInterface("searchBoxJavaBridge_");
            webView.removeJavascriptInterface("accessibility");
            webView.removeJavascriptInterface("accessibilityTraversal");
            // The load is posted through runScript, so this pass returns before the page exists;
            // the data fetch starts later from onPageFinished.
            runScript("file:///android_asset/studentAnswer_question_list.html");
        }
    }

    @Override
    public void decrementQuestionCount() {
        // The count may fall below zero. refreshTitle clamps it, so a count of 0 followed by one
        // decrement still shows 0, not -1.
        questionCount--;
    }

    private void dismissPopup() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    @Override
    public void onAnswerClick(int position) {
        // The question is picked by the presenter's current index, which must point into
        // questions. position is the tapped answer row, passed on as Index, and Type is set to 1.
        WrongBookQuestionEntity question = questions.get(presenter.getCurrentIndex());
        Bundle bundle = new Bundle();
        bundle.putSerializable("WrongBookQuestionEntity", question);
        bundle.putInt("Index", position);//答案索引
        bundle.putInt("Type", 1);
        openActivityWithBundle(CorrectingActivity.class, bundle);
    }

    @Override
    public void showPopup() {
        // The popup is created once and cached, so its width is bottomLine's width at the first
        // show; later size changes of that view do not affect it.
        if (null == popupWindow) {
            popupWindow = presenter.createPopupWindow(this, deleteView, bottomLine.getWidth());
            popupWindow.setAnimationStyle(R.style.AppPopupWindowAnimation);// 动画效果
        }
        popupWindow.showAtLocation(bottomLine, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    @Override
    public void onDataLoaded(List<WrongBookQuestionEntity> lists) {
        // A null or empty reply keeps the previous questions and only shows a toast.
        if (null != lists && lists.size() > 0) {
            questions.clear();
            questions.addAll(lists);
            //加载学生题目
            runScript("javascript:getStudentQuestionDetail(" + JSON.toJSONString(questions) + ")");
            presenter.refreshList();
        } else {
            showToast("获取数据失败!");
        }
    }

    @Override
    public void onPageStarted(WebView webView, String url) {
        // Page navigations are interpreted by the presenter rather than here.
        presenter.handleH5Url(url);
    }

    @Override
    public void refreshTitle() {
        if (questionCount < 0) {
            questionCount = 0;
        }
        titleText.setText("待批改错题(共" + questionCount + "题)");
    }

    @Override
    public void onPageFinished(WebView webView, String url) {
        // Every finished page load triggers a server fetch, so reloading the page through
        // refresh() also reloads the questions.
        fetchFromServer = true;
        this.loadContent();
    }

    @Override
    public void runScript(final String paramString) {
        // Posting to the UI thread lets callers on any thread use this method. The log line runs
        // at once on the caller's thread, so it can appear before the load happens.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl(paramString);
            }
        });
        AppLogger.getInstance().logInfo(this.getClass(), "[SetDataToH5]" + paramString);
    }

    /**
     * 初始化数据
     */
    @Override
    protected void initInstance() {
        Bundle bundle = getIntent().getBundleExtra("data");
        if (null != bundle) {
            // Without the data bundle the count stays at 0.
            questionCount = bundle.getInt("QuestionCount");
        }
    }

    @Override
    protected int getLayoutId2() {
        return R.layout.pending_correction_layout;
    }

    @Override
    protected void initView() {
        // Inflated without a parent because it becomes the content of a PopupWindow rather than
        // part of the activity layout.
        deleteView = View.inflate(this, R.layout.me_delete_student, null);
        presenter = new WrongBookQuestionPresenter(this);
        questions = new ArrayList<>();
        answers = new ArrayList<>();
        // The adapter wraps the same answers list that getAnswers returns, so changes to that list
        // appear once the adapter is notified.
        adapter = new WrongBookAnswerAdapter(answers, this, this);
    }

    @Override
    protected void initListener() {
        titleText = (TextView) this.findView(R.id.common_title_tv);
        backButton = (RelativeLayout) this.findView(R.id.common_back_btn);
        otherIcon = (ImageView) this.findView(R.id.common_other_ico);
        otherText = (TextView) this.findView(R.id.common_other_tv);
        otherButton = (RelativeLayout) this.findView(R.id.common_other_btn);
        webView = (WebView) this.findView(R.id.answer_webview);
        listView = (ListView) this.findView(R.id.answer_list);
        bottomLine = this.findView(R.id.bottom_line);
        deleteTitle = (TextView) deleteView.findViewById(R.id.del_student_title);
        deleteMessage = (TextView) deleteView.findViewById(R.id.me_delete_student_message);
        deleteCancel = deleteView.findViewById(R.id.me_delete_student_cancel);
    }

    @Override
    public void refresh() {
        fetchFromServer = false;
        loadContent();
    }

    @Override
    protected void initState() {
        listView.setAdapter(adapter);
    }

    @Override
    public void onRetry() {
        this.refresh();
    }

    @Override
    public void resultBack(Object... params) {
        // params are positional: [0] is the result code and [1] is the raw JSON. Only code 1078 is
        // parsed, but the progress is dismissed for any code.
        int resultCode = (int) params[0];
        String json = (String) params[1];
        if (resultCode == 1078) {
            presenter.parseQuestions(json, resultCode);
        }
        dismissProgress();
    }

    @Override
    protected void setView() {
        super.setView();
        this.refreshTitle();
        backButton.setVisibility(View.VISIBLE);
        otherButton.setVisibility(View.VISIBLE);
        otherIcon.setVisibility(View.GONE);
        otherText.setVisibility(View.VISIBLE);
        otherText.setText(R.string.i_want_feedback);

        // The shared delete dialog is turned into a one-button notice here.
        deleteCancel.setVisibility(View.GONE);
        deleteTitle.setText("提示");
        deleteMessage.setText("每次批改题目以20题为上限,批改完成后自动进入下一组.");
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.common_back_btn:
                openQuestionGroup();
                break;
            case R.id.common_other_btn:
                Bundle bundle = new Bundle();
                bundle.putString("PhotoUrl", presenter.captureActivityScreen(this));
                // The question id is only passed once a question at the current index has loaded.
                int currentIndex = presenter.getCurrentIndex();
                if (currentIndex >= 0 && currentIndex < questions.size()) {
                    bundle.putInt("QuestionId", questions.get(currentIndex).getQuestionID());
                }
                openActivityWithBundle(FeedBackActivity.class, bundle);
                break;
            // The popup's close control and its OK button both just dismiss it; nothing else
            // follows.
            case R.id.close_window://关闭
            case R.id.me_delete_student_ok:
                dismissPopup();
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCoder, KeyEvent event) {
        if (keyCoder == KeyEvent.KEYCODE_BACK) { //  点击返回键
            openQuestionGroup();
        }
        // After the group screen is opened, the key event is still passed on to the base class.
        return super.onKeyDown(keyCoder, event);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A correction made on another screen comes back as a new intent to this existing
        // instance, and the presenter handles it.
        presenter.onCorrectionResult(intent);
    }

    @Override
    public int getQuestionCount() {
        return questionCount;
    }

    @Override
    public WrongBookAnswerAdapter getAdapter() {
        return adapter;
    }

    /**
     * Returns the live list rather than a copy, so anything the presenter reads or changes is this
     * screen's data.
     */
    @Override
    public List<WrongBookQuestionEntity> getQuestions() {
        return questions;
    }

    @Override
    public List<WrongBookAnswerEntity> getAnswers() {
        return answers;
    }

    @Override
    public BaseActivity getContext() {
        return this;
    }
}
