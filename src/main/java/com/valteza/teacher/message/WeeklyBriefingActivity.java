/*
 * Shows a homework weekly or monthly report page in a WebView and turns the page's bridge URLs
 * into native actions: exporting the report by email, opening knowledge promotion, and share
 * dialogs for class invites and parent notices. The URL, title, class, briefing entity and share
 * flags arrive in the intent's "data" bundle. setView sets the header, share controls and WebView
 * options; refresh shows a progress indicator and loads the URL, and onPageFinished dismisses it.
 * The export reply comes back through resultBack, and the share button builds share text from the
 * briefing or the class, depending on shareType.
 */
package com.valteza.teacher.message;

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
import com.valteza.teacher.config.AppConfig;
import com.valteza.teacher.dao.TeachingDataDao;
import com.valteza.teacher.entity.ClassEntity;
import com.valteza.teacher.entity.WeeklyBriefingEntity;
import com.valteza.teacher.message.listener.MessagePresenter;
import com.valteza.teacher.util.AnalyticsEvents;
import com.valteza.teacher.util.AppLogger;
import com.valteza.teacher.util.DialogUtils;

import java.util.Map;

/**
 * 作业周报,月报页面
 */

public class WeeklyBriefingActivity extends BaseActivity implements H5WebViewClient.AudioListener, View.OnClickListener {
    private String url; //加载网址
    private String title;
    private String className;
    private int type;
    private TextView titleTv;
    private RelativeLayout backBtnLayout;
    private ImageView otherIcon;
    private RelativeLayout otherBtn;
    private TextView otherTv;
    private WebView webView;//作业报告
    /**
     * Parses bridge URLs, sends the export request and builds the briefing share text; it is
     * created in initView, so handleBridgeUrl and onClick need initView to have run.
     */
    private MessagePresenter bridge;
    private boolean isWeekly = false; //是否显示周/月报
    private WeeklyBriefingEntity weeklyBriefing;
    /**
     * With isWeekly, this shows the header share icon; shareType 1 or 2 instead replaces it with
     * the bottom share bar in setView.
     */
    private boolean needShare = false;
    private int shareType = 0;
    private RelativeLayout shareLayout;
    private TextView shareTv;
    private RelativeLayout shareIcon;
    /**
     * Supplies the class ID, code and names for the invite and VIP shares, and for the
     * "onShareInvitation" bridge action.
     */
    private ClassEntity classEntity;
    private TeachingDataDao infoHelper;

    @Override
    public void handleBridgeUrl(WebView view, String data) {
        // The action is the host part of the bridge URL; names that match none of the four
        // branches are ignored.
        String method = bridge.extractHost(data);
        if (method.equals("onExportReport")) {
            // Export sends the report to the teacher's email, so the request is made only when an
            // email is set; otherwise a toast asks the user to fill it in under personal info.
            if (!TextUtils.isEmpty(app.getTeacherUser().getEmail())) {
                bridge.requestHtmlUrl(url, this, this);
            } else {
                showToast("邮箱未设置,请在个人信息中完善.");
            }
        } else if (method.equals("getID")) {
            // Needs weeklyBriefing to be present, since its class ID goes with the bridge data.
            bridge.openKnowledgePromote(data, weeklyBriefing.getClassID(), this);
        } else if (method.equals("onShareInvitation")) {
            // The invite link replaces "$" in the group invite URL with the class code and appends
            // class ID and type 1; for class code AB12 and class ID 57 it ends with AB12's filled
            // template followed by "&classID=57&type=1".
            String classID = "&classID=" + classEntity.getClassID() + "&type=" + 1;
            String url = AppConfig.getGroupInviteUrl().replace("$", classEntity.getClassCode()) + classID;
            String title = "欢迎加入我的班级";
            StringBuilder builder = new StringBuilder();
            // The share text reads school-gradesubject-class name, then a line break and the class
            // number.
            builder.append(infoHelper.getSchool(classEntity.getSchoolID()) + "-");
            builder.append(String.valueOf(infoHelper.getGrade(classEntity.getGradeID())));
            builder.append(String.valueOf(infoHelper.getSubject(classEntity.getSubjectID())));
            builder.append("-" + classEntity.getClassName() + " ");
            builder.append("\r\n");
            builder.append("班级号:" + classEntity.getClassCode());
            DialogUtils.showShareUnavailable(this, title, builder.toString(), url, "http://assets.edu-share.example/school/cover/logo.png", null);
        } else if (method.equals("parentNotice")) {
            AnalyticsEvents.trackMineParentClick(this);
            // The parent invite link comes from the bridge URL's parent_link parameter and gets
            // the teacher's name added as a teacherName query.
            Map<String, String> params = bridge.parseUrlParams(data);
            String parentInviteUrl = params.get("parent_link");
            StringBuilder url = new StringBuilder(parentInviteUrl);
            url.append("?teacherName=" + app.getTeacherUser().getUserName());
            // The suffix 老师 is added only when the whole URL does not already contain it, so a
            // user name that already ends in it is not doubled.
            if (!url.toString().contains("老师"))
                url.append("老师");
            String userName = app.getTeacherUser().getUserName();
            // For user name Li the title becomes Li老师 followed by the invite wording; for Li老师 the
            // name is used unchanged.
            String title = (userName.contains("老师") ? userName : userName + "老师") + "邀请您";
            StringBuilder str1 = new StringBuilder("免费开通『学优宝家长通』服务，实时获得孩子作业、测验分析报告。");
            DialogUtils.showShareUnavailableFromContext(this, title, str1.toString(), url.toString(), "http://assets.edu-share.example/school/cover/logo.png", null, null);
        }
    }

    @Override
    public void refresh() {
        // A progress indicator is shown before loading and is dismissed in onPageFinished; the
        // WebView must already be configured by setupWebView in setView.
        showProgress();
        loadUrl(url);
        AppLogger.getInstance().logInfo(this.getClass(), "[SetDataToH5]" + url);
    }

    @Override
    protected int getLayoutId2() {
        return R.layout.weekly_briefing_layout;
    }

    @Override
    protected void initInstance() {
        Bundle bundle = getIntent().getBundleExtra("data");
        if (bundle != null) {
            url = bundle.getString("Url");
            className = bundle.getString("className");
            title = bundle.getString("Title");
            type = bundle.getInt("type");
            shareType = bundle.getInt("shareType", 0);
            isWeekly = bundle.getBoolean("isWeekly", false);
            needShare = bundle.getBoolean("needShare", false);
            classEntity = (ClassEntity) bundle.getSerializable("classEntity");
            weeklyBriefing = (WeeklyBriefingEntity) bundle.getSerializable("WeeklyBriefingEntity");
        }
    }

    /**
     * JavaScript is enabled because the report page is an H5 page that talks back through bridge
     * URLs; saved passwords and file access are turned off.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void setupWebView() {

        // Set options
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setSavePassword(false);
        webView.getSettings().setAllowFileAccess(false);
        // Drops interfaces that some older platform WebViews register by default, so page script
        // cannot call into them.
        webView.removeJavascriptInterface("searchBoxJavaBridge_");
        webView.removeJavascriptInterface("accessibility");
        webView.removeJavascriptInterface("accessibilityTraversal");
        // The client is given this activity as its listener, which is how page completion and
        // bridge URLs get back to onPageFinished and handleBridgeUrl.
        webView.setWebViewClient(new H5WebViewClient(this));
    }

    /**
     * 加载网址
     *
     * @param url
     */
    private void loadUrl(String url) {
        webView.loadUrl(url);
        AppLogger.getInstance().logInfo(this.getClass(), "[SetDataToH5]" + url);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        dismissProgress();
    }

    @Override
    protected void initView() {
        // Creates the lookup helper for school, grade and subject names and the presenter, which
        // the click and bridge handlers use.
        infoHelper = new TeachingDataDao();
        bridge = new MessagePresenter();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.common_back_btn:
                finish();
                break;
            case R.id.common_other_btn:
            case R.id.share_icon:
                // A briefing takes precedence over the class: with one present, the class share
                // options below are never reached.
                if (weeklyBriefing != null) { //班级周报
                    String title = bridge.formatWeeklyBriefing(weeklyBriefing);
                    StringBuilder builder = new StringBuilder();
                    String detail = bridge.getWeeklyBriefingText(weeklyBriefing) + ",";
                    // Both rates are formatted with the app's integer format and get a percent
                    // sign; the share text is the briefing text, submit rate and correct rate,
                    // joined by commas.
                    String submitRate = "作业提交率" + AppConfig.INTEGER_FORMAT.format(weeklyBriefing.getSubmitRate()) + "%";
                    String correctRate = "作业正确率" + AppConfig.INTEGER_FORMAT.format(weeklyBriefing.getCorrectRate()) + "%";
                    builder.append(detail).append(submitRate).append(",").append(correctRate);
                    DialogUtils.showShareUnavailable(this, title, builder.toString(), url, "http://assets.edu-share.example/school/cover/logo.png", null);
                } else if (classEntity != null) {
                    // Types 1 to 3 share the product page, the class invite or the VIP rights
                    // page; type 0 or any other value shares nothing.
                    switch (shareType) {
                        case 1:
                            String title = getString(R.string.product_share_title);
                            StringBuilder builder = new StringBuilder();
                            builder.append(getString(R.string.product_share_msg));
                            DialogUtils.showShareUnavailable(WeeklyBriefingActivity.this, title, builder.toString(), AppConfig.getAdvertisementUrl(), "http://assets.edu-share.example/school/cover/logo.png", null);
                            break;
                        case 2://邀请班级群
                            String classID = "&classID=" + classEntity.getClassID() + "&type=" + 1;
                            String url = AppConfig.getGroupInviteUrl().replace("$", classEntity.getClassCode()) + classID;
                            title = "欢迎加入我的班级";
                            StringBuilder builder1 = new StringBuilder();
                            builder1.append(infoHelper.getSchool(classEntity.getSchoolID()) + "-");
                            builder1.append(String.valueOf(infoHelper.getGrade(classEntity.getGradeID())));
                            builder1.append(String.valueOf(infoHelper.getSubject(classEntity.getSubjectID())));
                            builder1.append("-" + classEntity.getClassName() + " ");
                            builder1.append("\r\n");
                            builder1.append("班级号:" + classEntity.getClassCode());
                            DialogUtils.showShareUnavailable(WeeklyBriefingActivity.this, title, builder1.toString(), url, "http://assets.edu-share.example/school/cover/logo.png", null);
                            break;
                        case 3:
                            title = getString(R.string.vip_rights_title);
                            // The VIP rights link replaces "$" in its template with the class ID.
                            DialogUtils.showShareUnavailable(this, title, getString(R.string.vip_rights_msg), AppConfig.getVipRightsUrl().replace("$", classEntity.getClassID() + ""), "http://assets.edu-share.example/school/cover/logo.png", null);
                            break;
                    }
                }
                break;
        }
    }

    @Override
    protected void initState() {
        // Only the bottom share bar is wired here; its clicks go to the share branch of onClick.
        shareIcon.setOnClickListener(this);
    }

    @Override
    protected void initListener() {
        webView = (WebView) findView(R.id.weekly_web_view);
        titleTv = (TextView) findView(R.id.common_title_tv);
        backBtnLayout = (RelativeLayout) findView(R.id.common_back_btn);
        otherIcon = (ImageView) findView(R.id.common_other_ico);
        otherBtn = (RelativeLayout) findView(R.id.common_other_btn);
        otherTv = (TextView) findView(R.id.common_other_tv);
        shareLayout = (RelativeLayout) findView(R.id.share_layout);
        shareTv = (TextView) findView(R.id.share_tv);
        shareIcon = (RelativeLayout) findView(R.id.share_icon);
    }

    @Override
    public void resultBack(Object... obj) {
        // Expects a request key as an Integer first and the response text as a String second; only
        // key 1071 is handled.
        int key = (int) obj[0];
        String response = (String) obj[1];
        // 导出周报请求的返回
        if (key == 1071) {
            try {
                // A failure while the response is being checked is logged and not shown, so the
                // user sees neither toast.
                if (bridge.isResultSuccessful(response)) {
                    showToast(getString(R.string.export_briefing_success));
                } else {
                    showToast("导出周报失败!");
                }
            } catch (Exception e) {
                logError(this.getClass(), "error_1", e);
            }
        }
    }

    @Override
    protected void setView() {
        super.setView();
        backBtnLayout.setVisibility(View.VISIBLE);
        // With a class name, the header is the weekly or monthly report title (type 1 gives
        // weekly, any other type monthly) when isWeekly is set, or the weekly title otherwise;
        // without one it uses the Title from the bundle.
        if (!TextUtils.isEmpty(className))
            if (isWeekly) {
                titleTv.setText("作业" + (type == 1 ? "周报" : "月报"));
            } else {
                titleTv.setText("作业周报");
            }
        else
            titleTv.setText(title);
        // The header share icon appears for weekly reports or when sharing is requested; otherwise
        // the icon slot is left blank.
        if (isWeekly || needShare) {
            otherIcon.setImageResource(R.drawable.share_ico);
            otherBtn.setVisibility(View.VISIBLE);
            otherIcon.setVisibility(View.VISIBLE);
            otherTv.setVisibility(View.GONE);
        } else {
            otherBtn.setVisibility(View.INVISIBLE);
            otherIcon.setVisibility(View.INVISIBLE);
            otherTv.setVisibility(View.GONE);
        }
        // This switch runs last, so it overrides the button visibility set just above: types 1 and
        // 2 hide the header button and show the bottom share bar, and any other type makes the
        // header button visible again and hides the bar.
        switch (shareType) {
            case 1:
                otherBtn.setVisibility(View.INVISIBLE);
                shareLayout.setVisibility(View.VISIBLE);
                shareTv.setText("让家长更了解学优宝的好处（高效提分）");
                break;
            case 2://邀请班级群
                otherBtn.setVisibility(View.INVISIBLE);
                shareLayout.setVisibility(View.VISIBLE);
                shareTv.setText("邀请学生加入班级");
                break;
            default:
                otherBtn.setVisibility(View.VISIBLE);
                shareLayout.setVisibility(View.GONE);
                break;
        }
        // The WebView is configured at the end of setView, and refresh loads the URL into it.
        setupWebView();
    }

}
