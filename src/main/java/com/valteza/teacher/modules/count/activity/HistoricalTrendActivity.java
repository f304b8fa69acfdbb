/*
 * Shows a student's historical proficiency for one knowledge point in a WebView page. refresh
 * loads a bundled HTML page. When the page finishes, the presenter submits the student, class,
 * knowledge ID and level from the launch bundle. resultBack parses a flag-1100 response into JSON
 * and hands it to the page's initValues function. The progress indicator shown by refresh is
 * dismissed on every result, whatever its flag.
 */
package com.valteza.teacher.modules.count.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valteza.teacher.R;
import com.valteza.teacher.base.BaseActivity;
import com.valteza.teacher.common.H5WebViewClient;
import com.valteza.teacher.count.presenter.KnowledgeValuePresenter;
import com.valteza.teacher.util.AppLogger;

/**
 * 历史掌握度数据
 */

public class HistoricalTrendActivity extends BaseActivity implements View.OnClickListener, H5WebViewClient.AudioListener {
    private TextView titleView;
    private RelativeLayout backButton;
    private ImageView otherIcon;
    private WebView webView;
    private RelativeLayout otherButton;
    /**
     * These four IDs are read from the launch bundle in initInstance; each stays 0 when no bundle
     * is passed.
     */
    private int classId;
    private int studentId;
    private int knowledgeLevel;
    private int knowledgeId;
    private KnowledgeValuePresenter presenter;

    @Override
    public void refresh() {
        showProgress();
        loadPage("file:///android_asset/proficiency_detail.html");
    }

    @Override
    public void onPageStarted(WebView view, String url) {

    }

    /**
     * The request waits until the page has finished loading, so the script function that receives
     * the values is already on the page.
     */
    @Override
    public void onPageFinished(WebView view, String url) {
        presenter.submitKnowledgeLevel(studentId, classId, knowledgeId, knowledgeLevel, this, this);
    }

    @Override
    protected int getLayoutId2() {
        return R.layout.history_trend_layout;
    }

    @Override
    protected void initState() {

    }

    @Override
    protected void initInstance() {
        Bundle bundle = getIntent().getBundleExtra("data");
        if (bundle != null) {
            studentId = bundle.getInt("studentID");
            classId = bundle.getInt("classID");
            knowledgeId = bundle.getInt("knowledgeID");
            knowledgeLevel = bundle.getInt("knowledgeLevel");
        }
    }

    @Override
    protected void initView() {
        presenter = new KnowledgeValuePresenter();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.common_back_btn) {
            finish();
        }
    }

    @Override
    protected void initListener() {
        titleView = (TextView) findView(R.id.common_title_tv);
        backButton = (RelativeLayout) findView(R.id.common_back_btn);
        otherIcon = (ImageView) findView(R.id.common_other_ico);
        otherButton = (RelativeLayout) findView(R.id.common_other_btn);
        webView = (WebView) findView(R.id.history_content);
    }

    @Override
    public void resultBack(Object... obj) {
        // obj[0] is the response flag and obj[1] the raw response string; any other flag, or an
        // empty parsed JSON, leaves the page unchanged.
        int flag = (int) obj[0];
        String result = (String) obj[1];
        if (flag == 1100) {
            String json = presenter.parseKnowledgeValues(this, result, flag);
            // The JSON is spliced into the script URL as its argument; for example, a parsed value
            // [1,2] becomes javascript:initValues([1,2]).
            if (!TextUtils.isEmpty(json)) {
                loadPage("javascript:initValues(" + json + ")");
            }
        }
        dismissProgress();
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void setView() {
        super.setView();
        backButton.setVisibility(View.VISIBLE);
        otherButton.setVisibility(View.INVISIBLE);
        otherIcon.setVisibility(View.INVISIBLE);
        titleView.setText("历史掌握度分析");

        // JavaScript must be enabled for the injected javascript: calls to run; alongside it, file
        // access is turned off and the three named bridge interfaces are removed.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new H5WebViewClient(this));
        webView.getSettings().setSavePassword(false);
        webView.getSettings().setAllowFileAccess(false);
        webView.removeJavascriptInterface("searchBoxJavaBridge_");
        webView.removeJavascriptInterface("accessibility");
        webView.removeJavascriptInterface("accessibilityTraversal");
    }

    /**
     * 在WebView中加载页面或脚本
     **/
    public void loadPage(final String url) {
        // loadUrl is posted to the UI thread so resultBack can call this from any thread; the log
        // line may be written before the posted load runs.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl(url);
            }
        });

        AppLogger.getInstance().logInfo(getClass(), "[SetDataToH5]" + url);
    }
}
