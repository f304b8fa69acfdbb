/*
 * Shows a message's web page. The title and URL come from the intent's "data" bundle. The WebView
 * runs with JavaScript on, password saving and file access off, and several named JavaScript
 * interfaces removed. refresh shows progress and loads the URL, and onPageFinished hides the
 * progress again. H5WebViewClient sends navigations back through shouldOverrideUrl. A URL whose
 * host is "goToOutLink" has its outLink parameter opened by CommonUtils.openUrl, and any other URL
 * is loaded in the same WebView.
 */
package com.valteza.teacher.message;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valteza.teacher.R;
import com.valteza.teacher.base.BaseActivity;
import com.valteza.teacher.common.H5WebViewClient;
import com.valteza.teacher.message.listener.MessageBasePresenter;
import com.valteza.teacher.util.AppLogger;
import com.valteza.teacher.util.CommonUtils;

/**
 * 消息网页显示页面
 */

public class MsgWebViewActivity extends BaseActivity implements H5WebViewClient.AudioListener, View.OnClickListener {

    private TextView titleView;//标题
    private RelativeLayout backButton;//返回按钮

    private ImageView otherIcon;
    private RelativeLayout otherButton;
    private TextView otherTextView;
    private WebView webView;
    private String url;
    private String title;
    /**
     * Used only to split navigated URLs into a host and query parameters.
     */
    private MessageBasePresenter urlHelper;

    /**
     * 初始化WebView
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView() {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setSavePassword(false);
        settings.setAllowFileAccess(false);
        // Removes these interface names so page scripts cannot reach any objects registered under
        // them.
        webView.removeJavascriptInterface("searchBoxJavaBridge_");
        webView.removeJavascriptInterface("accessibility");
        webView.removeJavascriptInterface("accessibilityTraversal");
        // This client reports URL loads and page finishes back to this activity as its
        // AudioListener.
        webView.setWebViewClient(new H5WebViewClient(this));
    }

    @Override
    public void shouldOverrideUrl(WebView view, String mUrl) {
        String host = urlHelper.extractHost(mUrl);
        switch (host) {
            case "goToOutLink":
                String outLink = urlHelper.parseUrlParams(mUrl).get("outLink");
                // A missing or empty outLink parameter makes the click do nothing.
                if (!TextUtils.isEmpty(outLink)) {
                    CommonUtils.openUrl(this, outLink);
                }
                break;
            default:
                // Every other host is loaded in this same WebView.
                webView.loadUrl(mUrl);
        }
    }


    @Override
    public void refresh() {
        // A missing or empty URL leaves the page blank and shows no progress, since onPageFinished
        // would never come to dismiss it.
        if (!TextUtils.isEmpty(url)) {
            showProgress();
            webView.loadUrl(url);
            AppLogger.getInstance().logInfo(getClass(), "[SetDataToH5]" + url);
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        dismissProgress();
    }

    @Override
    protected void initInstance() {
        Bundle data = getIntent().getBundleExtra("data");
        // Assumes the intent carries a "data" bundle. "titleTv" may be missing, and setView then
        // falls back to a default title.
        title = data.getString("titleTv");
        url = data.getString("Url");
    }

    @Override
    protected void initView() {
        urlHelper = new MessageBasePresenter();
    }

    @Override
    protected void initState() {
    }

    @Override
    protected void initListener() {
        titleView = (TextView) findView(R.id.common_title_tv);
        backButton = (RelativeLayout) findView(R.id.common_back_btn);

        otherIcon = (ImageView) findView(R.id.common_other_ico);
        otherButton = (RelativeLayout) findView(R.id.common_other_btn);
        otherTextView = (TextView) findView(R.id.common_other_tv);

        webView = (WebView) findView(R.id.web_view);
    }

    @Override
    public void resultBack(Object... obj) {
    }

    @Override
    protected void setView() {
        super.setView();
        // A null title falls back to the fixed "消息" title.
        titleView.setText(title == null ? "消息" : title);
        backButton.setVisibility(View.VISIBLE);

        otherButton.setVisibility(View.INVISIBLE);
        otherIcon.setVisibility(View.GONE);
        otherTextView.setVisibility(View.GONE);
        // Called here because the WebView is only looked up in initListener.
        initWebView();
    }


    @Override
    protected int getLayoutId2() {
        return R.layout.msg_webview_layout;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.common_back_btn:
                finish();
                break;
        }
    }
}
