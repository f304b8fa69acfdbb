/*
 * Shows the questions a student answered right or wrong in a WebView answer card, one list at a
 * time. The two lists arrive in a map inside the launch bundle, keyed by UpgradeDetailsActivity's
 * RIGHT_KEY and WRONG_KEY, together with which list to show first. refresh loads the bundled page;
 * when it finishes, the current list is serialized with fastjson and passed to
 * getStudentAnswerCard. The switch button flips showRight and reloads. The feedback button sends a
 * screenshot and the question at the presenter's index to FeedBackActivity.
 */
package com.valteza.teacher.modules.count.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.valteza.teacher.R;
import com.valteza.teacher.base.BaseActivity;
import com.valteza.teacher.common.H5WebViewClient;
import com.valteza.teacher.count.presenter.H5ResultPresenter;
import com.valteza.teacher.entity.QuestionsEntity;
import com.valteza.teacher.modules.me.activity.FeedBackActivity;
import com.valteza.teacher.util.AppLogger;

import java.util.List;
import java.util.Map;

/**
 * 显示本次做题结果
 */
@SuppressLint("SetJavaScriptEnabled")
public class SubmitDiagnosisActivity extends BaseActivity implements View.OnClickListener, H5WebViewClient.AudioListener {
    private TextView titleView;
    private RelativeLayout backButton;
    private WebView webView;
    private ImageView switchIcon;
    private List<QuestionsEntity> rightList;
    private List<QuestionsEntity> wrongList;
    private H5ResultPresenter presenter;
    /**
     * Selects the list that updateSwitch, onPageFinished and both buttons act on; false means the
     * wrong answers are shown.
     */
    private boolean showRight = false;

    /**
     * 切换答对或答错列表
     *
     * @param showRight 是否展示答对列表
     **/
    private void updateSwitch(boolean showRight) {
        // The title names the list being shown, while the icon is set to the other list's button
        // image (error_btn while right answers show).
        this.showRight = showRight;
        if (showRight) {
            titleView.setText(R.string.diagnosis_right);
            switchIcon.setImageResource(R.drawable.error_btn);
        } else {
            titleView.setText(R.string.diagnosis_wrong);
            switchIcon.setImageResource(R.drawable.right_btn);
        }
    }

    /**
     * 默认选中答错题列表或答对题列表
     */
    public void selectInitialTab() {
        // Wrong answers take priority: a null or empty wrong list falls back to the right list,
        // even when that list is empty too.
        if (wrongList != null && wrongList.size() > 0) {
            updateSwitch(false);
        } else {
            updateSwitch(true);
        }
    }

    @Override
    public void onPageStarted(WebView view, String url) {
        // Each URL the page starts loading is handed to the presenter to interpret.
        presenter.handleH5Result(url);
    }

    @Override
    public void refresh() {
        showProgress();
        loadPage("file:///android_asset/studentAnswer_card.html");
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        String json;
        // Only the list selected by showRight is sent, so a switch needs a full page reload to
        // redraw the card.
        if (showRight) {
            json = JSON.toJSONString(rightList);
        } else {
            json = JSON.toJSONString(wrongList);
        }
        loadPage("javascript:getStudentAnswerCard(" + json + ",0)");
        // The progress shown by refresh is dismissed as soon as the script load is requested, not
        // when the page has drawn the card.
        dismissProgress();
    }

    /**
     * 在WebView中加载页面或脚本
     **/
    public void loadPage(final String url) {
        // Posted to the UI thread so callers on any thread can load pages or scripts; the URL is
        // logged right away, whether or not the load has run yet.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl(url);
            }
        });

        AppLogger.getInstance().logInfo(getClass(), "[SetDataToH5]" + url);
    }

    @Override
    protected int getLayoutId2() {
        return R.layout.submit_diagnosis_layout;
    }

    @Override
    protected void initState() {

    }

    @Override
    protected void initInstance() {
        Bundle bundle = getIntent().getBundleExtra("data");
        if (bundle != null) {
            // The map is used without a null check, so any bundle passed must contain it;
            // showRight defaults to false when the key is absent.
            Map map = (Map) bundle.getSerializable("QuestionsEntity");
            showRight = bundle.getBoolean("showRight");
            rightList = (List<QuestionsEntity>) map.get(UpgradeDetailsActivity.RIGHT_KEY);
            wrongList = (List<QuestionsEntity>) map.get(UpgradeDetailsActivity.WRONG_KEY);
        }
    }

    @Override
    protected void initView() {
        presenter = new H5ResultPresenter();
    }

    @Override
    public void onClick(View view) {
        Bundle bundle;
        switch (view.getId()) {
            case R.id.feedback_btn://意见反馈
                bundle = new Bundle();
                bundle.putString("PhotoUrl", presenter.captureActivityScreen(this));
                // QuestionId is added only when the presenter's index falls inside the shown list;
                // for example, index 3 with three wrong answers adds none. The feedback screen
                // opens either way.
                int id = presenter.getIndex();
                if (showRight) {
                    if (null != rightList && rightList.size() > id) {
                        bundle.putInt("QuestionId", rightList.get(id).getQuestionID());
                    }
                } else {
                    if (null != wrongList && wrongList.size() > id) {
                        bundle.putInt("QuestionId", wrongList.get(id).getQuestionID());
                    }
                }
                openActivityWithBundle(FeedBackActivity.class, bundle);
                break;
            case R.id.switch_btn:
                // Switching is refused with a toast when the target list is null or empty, leaving
                // showRight and the page unchanged.
                if (showRight) {
                    if (wrongList == null || wrongList.size() <= 0) {
                        showToast("没有错误的题");
                        return;
                    }
                } else {
                    if (rightList == null || rightList.size() <= 0) {
                        showToast("没有正确的题");
                        return;
                    }
                }
                // The flag is flipped before refresh, so onPageFinished sends the newly selected
                // list.
                updateSwitch(!showRight);
                refresh();
                break;
            case R.id.common_back_btn://返回按钮
                finish();
                break;
        }
    }

    @Override
    protected void initListener() {
        titleView = (TextView) findView(R.id.common_title_tv);
        backButton = (RelativeLayout) findView(R.id.common_back_btn);
        webView = (WebView) findView(R.id.web_view);
        switchIcon = (ImageView) findView(R.id.switch_ico);
    }

    @Override
    public void resultBack(Object... obj) {

    }

    @Override
    protected void setView() {
        super.setView();
        // The title and icon follow the showRight value read from the bundle.
        updateSwitch(showRight);
        backButton.setVisibility(View.VISIBLE);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new H5WebViewClient(this));
        webView.getSettings().setSavePassword(false);
        webView.getSettings().setAllowFileAccess(false);
        webView.removeJavascriptInterface("searchBoxJavaBridge_");
        webView.removeJavascriptInterface("accessibility");
        webView.removeJavascriptInterface("accessibilityTraversal");
    }
}
