/*
 * Shows a web page whose address and title come from the "data" bundle, in a WebView with
 * JavaScript enabled and an H5WebViewClient built with this activity as its listener. Links reach
 * handleBridgeUrl, which splits each link in two. parseAction takes the text between "//" and "?"
 * as an action name. parseParams reads the query into a map. Three actions open the share dialog,
 * an outside link or a parent invitation, and any other link loads in the same WebView. The url
 * and title fields are read in initInstance, and setView and the share fallbacks use them later.
 */
package com.valteza.teacher.modules.deploy.activity;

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
import com.valteza.teacher.util.AnalyticsEvents;
import com.valteza.teacher.util.CommonUtils;
import com.valteza.teacher.util.DialogUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

public class HowToUseWebActivity extends BaseActivity implements View.OnClickListener, H5WebViewClient.AudioListener {
    private TextView titleTv;

    private RelativeLayout backBtn;
    private ImageView otherIco;
    private TextView otherTv;
    private RelativeLayout otherBtn;
    private WebView webView;

    /**
     * Starting page address, also the fallback share link; stays null when the "data" bundle is
     * missing.
     */
    private String url;
    private String title;

    @Override
    public void onPageFinished(WebView view, String url) {

    }

    @Override
    public void handleBridgeUrl(WebView view, String url) {
        if (url != null && !TextUtils.isEmpty(url)) {
            String action = parseAction(url);
            Map<String, String> params;
            String shareUrl;
            String shareTitle;
            String shareText;
            switch (action) {
                case "onShareCurrentUrl":
                    params = parseParams(url);
                    shareUrl = params.get("url");
                    shareTitle = params.get("title");
                    shareText = params.get("textMessage");
                    // A missing url parameter falls back to the page this activity was opened
                    // with, not the page now showing.
                    if (TextUtils.isEmpty(shareUrl)) {
                        shareUrl = this.url;
                    }
                    if (TextUtils.isEmpty(shareTitle)) {
                        shareTitle = title;
                    } else {
                        // Title and text arrive percent-encoded in the query; if decoding throws,
                        // the raw encoded value is kept and shared as is.
                        try {
                            shareTitle = URLDecoder.decode(shareTitle, "UTF-8");
                        } catch (UnsupportedEncodingException localUnsupportedEncodingException2) {
                            localUnsupportedEncodingException2.printStackTrace();
                        }
                    }
                    if (TextUtils.isEmpty(shareText)) {
                        shareText = "";
                    } else {
                        try {
                            shareText = URLDecoder.decode(shareText, "UTF-8");
                        } catch (UnsupportedEncodingException localUnsupportedEncodingException3) {
                            localUnsupportedEncodingException3.printStackTrace();
                        }
                    }
                    DialogUtils.showShareUnavailable(this, shareTitle, shareText, shareUrl,
                            "http://assets.teacherapp.example/school/cover/logo.png", null);
                    break;
                case "goToOutLink":
                    String outLink = parseParams(url).get("outLink");
                    if (!TextUtils.isEmpty(outLink)) {
                        CommonUtils.openUrl(this, outLink);
                    }
                    break;
                case "parentNotice":
                    AnalyticsEvents.trackMineParentClick(this);
                    // The invite link is parent_link plus a teacherName query built from the
                    // logged-in user's name.
                    String webHost = parseParams(url).get("parent_link");
                    StringBuilder sb1 = new StringBuilder(webHost);
                    sb1.append("?teacherName=").append(app.getTeacherUser().getUserName());
                    // This check looks at the whole built link, so the suffix is skipped when it
                    // already appears anywhere in it; teacherName below is checked on its own.
                    if (!sb1.toString().contains("老师")) {
                        sb1.append("老师");
                    }
                    String teacherName = app.getTeacherUser().getUserName();
                    if (!teacherName.contains("老师")) {
                        teacherName = teacherName + "老师";
                    }
                    DialogUtils.showShareUnavailableFromContext(this, teacherName + "邀请您", "免费开通『示例学习助手』服务，实时获得孩子作业、测验分析报告。", sb1.toString(),
                            "http://assets.teacherapp.example/school/cover/logo.png", null, null);
                    break;
                default:
                    // Every other link, including one whose action could not be parsed, is loaded
                    // in this WebView.
                    webView.loadUrl(url);

            }
        }
    }

    @Override
    protected int getLayoutId2() {
        return R.layout.howtouse_layout;
    }

    @Override
    protected void initInstance() {
        // Extras come under the "data" key; without them url and title stay null and setView loads
        // a null address.
        Bundle bundle = getIntent().getBundleExtra("data");
        if (bundle != null) {
            url = bundle.getString("url");
            title = bundle.getString("title");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.common_back_btn:
                finish();
                break;
            case R.id.common_other_btn:
                // The share button always shares the starting url and title with empty text,
                // whatever page the WebView has moved to.
                DialogUtils.showShareUnavailable(this, title, "", url,
                        "http://assets.teacherapp.example/school/cover/logo.png", null);
                break;
        }
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void initListener() {
        // Views are looked up here rather than in initView, so initState and setView, which use
        // these fields, must run after this method.
        titleTv = (TextView) findViewById(R.id.common_title_tv);
        backBtn = (RelativeLayout) findViewById(R.id.common_back_btn);
        webView = (WebView) findViewById(R.id.web_view);
        otherBtn = (RelativeLayout) findViewById(R.id.common_other_btn);
        otherIco = (ImageView) findViewById(R.id.common_other_ico);
        otherTv = (TextView) findViewById(R.id.common_other_tv);
    }

    @Override
    protected void initState() {
        backBtn.setOnClickListener(this);
        otherBtn.setOnClickListener(this);
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void setView() {
        backBtn.setVisibility(View.VISIBLE);
        titleTv.setText(title);
        otherIco.setImageResource(R.drawable.share_ico);
        otherBtn.setVisibility(View.VISIBLE);
        otherIco.setVisibility(View.VISIBLE);
        otherTv.setVisibility(View.GONE);
        // Caching is off, so every load goes to the network. File access and password saving are
        // turned off, and the three named JavaScript interfaces are removed from the page's reach.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new H5WebViewClient(this));
        webView.getSettings().setSavePassword(false);
        webView.getSettings().setAllowFileAccess(false);
        webView.removeJavascriptInterface("searchBoxJavaBridge_");
        webView.removeJavascriptInterface("accessibility");
        webView.removeJavascriptInterface("accessibilityTraversal");
        // Loaded last, after the client is set, so links on the first page already go through
        // handleBridgeUrl.
        webView.loadUrl(url);
    }

    @Override
    public void resultBack(Object... objects) {

    }

    @Override
    public void refresh() {

    }

    public String parseAction(String url) {
        // Takes the part before the first "?" and then the part after the first "//". A link with
        // no "//" throws on index 1; the error is logged and "" is returned.
        String action = "";
        try {
            url = url.split("\\?")[0];
            url = url.split("\\/\\/")[1];
            action = url;
        } catch (Exception e) {
            logError(getClass(), "BasePresenter_error_1", e);
        }
        return action;
    }

    /**
     * 解析URL参数
     *
     * @param url 页面链接
     * @return 页面链接参数
     */
    public Map<String, String> parseParams(String url) {
        Map<String, String> params = new HashMap<>();
        try {
            String[] split1 = url.split("\\?");
            if (split1 != null && split1.length > 1) {
                String[] split2 = split1[1].split("&");
                if (split2 != null && split2.length > 0) {
                    for (String param : split2) {
                        split1 = param.split("=");
                        if (split1.length > 1) {
                            params.put(split1[0], split1[1]);
                        } else {
                            params.put(split1[0], "");
                        }
                    }
                }
            }
        } catch (Exception e) {
            logError(getClass(), "BasePresenter_error_2", e);
        }
        return params;
    }
}
