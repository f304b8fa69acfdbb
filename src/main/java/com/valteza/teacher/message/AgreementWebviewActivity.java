/*
 * Shows an HTML page in a WebView for teaching reports and share pages, set up from the "data"
 * bundle of the launching Intent. initInstance copies the extras into fields, initView creates the
 * data and message presenters, initListener looks up the views, initState attaches the click
 * listener, and setView sets the title bar, share controls and WebView settings from those fields.
 * Links caught from the page arrive in shouldOverrideUrl, which dispatches on the link's host to
 * export, share or plain loading. The share buttons in onClick build their text from weeklyEntity
 * or classEntity, and the url field is shared by refresh, report export and weekly sharing.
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
 * 浏览器加载界面(作业周报月报等)
 */

public class AgreementWebviewActivity extends BaseActivity implements View.OnClickListener, H5WebViewClient.AudioListener {


    /**
     * Found in initListener and configured in setupWebView; the back button also steps through its
     * page history.
     */
    private WebView webView;
    /**
     * url is the page that refresh loads, and it is also the address sent for export and the
     * weekly share link; a non-empty className makes setView show the report title text instead of
     * title.
     */
    private String className, url, title;
    private MessagePresenter webPresenter;
    /**
     * Read only when isWeekly is set and className is non-empty: 1 gives the 周报 title, any other
     * value gives 月报.
     */
    private int type;//显示内容格式类型
    private WeeklyBriefingEntity weeklyEntity;//周报实体
    private boolean isWeekly = false; //是否为周报
    /**
     * Together with isWeekly, makes setView show the share icon in the title bar.
     */
    private boolean needShare = false;
    // 显示的标题文字
    private TextView titleView;
    //显示的返回按钮.
    private RelativeLayout backLayout;
    //显示的分享按钮.
    private ImageView otherIcon;
    //显示的其他按钮
    private RelativeLayout otherLayout;
    private TextView otherText;
    //显示的分享按钮
    private RelativeLayout shareLayout;
    /**
     * 0 when the extra is absent. setView treats 1 and 2 as showing the bottom share bar, and
     * onClick builds a product (1), class invite (2) or membership (3) share from classEntity; any
     * other value shares nothing there.
     */
    private int shareType = 0;
    private TextView shareText;
    //分享图标区域
    private RelativeLayout shareIconLayout;
    //班级信息
    private ClassEntity classEntity;
    //获取数据的仓库
    private TeachingDataDao dataPresenter;

    /**
     * Turns on JavaScript for the page while turning off saved passwords and file access, and
     * removes three named JavaScript interfaces from the WebView.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void setupWebView() {
        WebSettings webSetting = webView.getSettings();
        webSetting.setJavaScriptEnabled(true);
        webView.getSettings().setSavePassword(false);
        webView.getSettings().setAllowFileAccess(false);
        webView.removeJavascriptInterface("searchBoxJavaBridge_");
        webView.removeJavascriptInterface("accessibility");
        webView.removeJavascriptInterface("accessibilityTraversal");
        // Pinch zoom stays available but the on-screen zoom buttons are hidden, and wide viewport
        // with overview mode starts wide pages zoomed out to the screen width.
        webSetting.setBuiltInZoomControls(true);
        webSetting.setLoadWithOverviewMode(true);
        webSetting.setUseWideViewPort(true);
        webSetting.setDisplayZoomControls(false);//去除WebView一开始进入H5页面的缩放的+ -号
        // This activity is handed to the client as its H5WebViewClient.AudioListener.
        webView.setWebViewClient(new H5WebViewClient(this));
    }

    /**
     * 加载H5的数据.
     */
    private void loadH5Data(String Url) {
        // Loads the address and logs it; refresh shows the progress indicator before calling this,
        // and onPageFinished hides it.
        webView.loadUrl(Url);
        AppLogger.getInstance().logInfo(getClass(), "[SetDataToH5]" + Url);
    }


    /**
     * Chooses by the host that webPresenter.extractHost takes from the link: report export,
     * knowledge promotion, class invite, parent invite, or, for any other host, loading the link
     * in this WebView.
     */
    @Override
    public void shouldOverrideUrl(WebView view, String url) {
        String host = webPresenter.extractHost(url);
        if (host.equals("onExportReport")) {
            // Export needs the teacher's e-mail; with none set only a toast is shown and no
            // request is sent. The request sends the url field, not the intercepted link.
            String email = app.getTeacherUser().getEmail();
            if (TextUtils.isEmpty(email)) {
                showToast("邮箱未设置,请在个人信息中完善.");
            } else {
                webPresenter.requestHtmlUrl(this.url, this, this);
            }
        } else if (host.equals("getID")) {

            // Needs weeklyEntity for the class ID, which is set only when the launching bundle
            // carried a WeeklyBriefingEntity.
            webPresenter.openKnowledgePromote(url, weeklyEntity.getClassID(), this);
        } else if (host.equals("onShareInvitation")) { //邀请好友
            // Builds the same class invite as share type 2 in onClick: every "$" in the invite
            // address is replaced by the class code and "&classID=<id>&type=1" is appended. The
            // message is school, "-", grade, subject, "-", class name, a space, CRLF, then "班级号:"
            // and the code. The local className hides the field.
            String params = "&classID=" + classEntity.getClassID() + "&type=" + 1;
            String inviteUrl = AppConfig.getGroupInviteUrl().replace("$", classEntity.getClassCode()) + params;
            String area = dataPresenter.getSchool(classEntity.getSchoolID()) + "-";
            String grade = String.valueOf(dataPresenter.getGrade(classEntity.getGradeID()));
            String subject = String.valueOf(dataPresenter.getSubject(classEntity.getSubjectID()));
            String className = "-" + classEntity.getClassName() + " ";
            String classCode = "班级号:" + classEntity.getClassCode();
            String msg = area + grade + subject + className + "\r\n" + classCode;
            DialogUtils.showShareUnavailable(this, "欢迎加入我的班级", msg,
                    inviteUrl, "http://assets.school.example/cover/cover.png", null);
        } else if (host.equals("parentNotice")) {
            AnalyticsEvents.trackMineParentClick(this);
            //家长链接分享.
            Map<?, ?> paramMap = webPresenter.parseUrlParams(url);
            String path = (String) paramMap.get("parent_link");
            StringBuilder subUrl = new StringBuilder(path);
            String userName = app.getTeacherUser().getUserName();
            // The user name is appended as it is, and "老师" is then added unless it already appears
            // anywhere in the built address.
            subUrl.append("?teacherName=").append(app.getTeacherUser().getUserName());
            if (!subUrl.toString().contains("老师")) {
                subUrl.append("老师");
            }
            // The share title adds 老师 only when it is missing and then 邀请您, so a name "X" and a
            // name "X老师" both end as "X老师邀请您".
            if (!userName.contains("老师")) {
                userName += "老师";
            }
            userName += "邀请您";
            DialogUtils.showShareUnavailableFromContext( this, userName, "免费开通『学伴家长通』服务，" +
                    "实时获得孩子作业、测验分析报告。", subUrl.toString(), "http://assets.school.example/cover/cover.png", null, null);
        } else {
            // Any other host is followed inside this WebView.
            webView.loadUrl(url);
        }
    }

    /**
     * Shows the progress indicator before reloading url; onPageFinished dismisses it when the load
     * ends.
     */
    @Override
    public void refresh() {
        showProgress();
        loadH5Data(url);
        AppLogger.getInstance().logInfo(getClass(), "[SetDataToH5]" + url);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        dismissProgress();
    }

    @Override
    protected void initInstance() {
        // Without the "data" bundle every field keeps its default: null strings and entities, type
        // and shareType 0, both flags false. type has no explicit default, so a missing key also
        // reads 0.
        Bundle data = getIntent().getBundleExtra("data");
        if (data != null) {
            url = data.getString("Url");
            className = data.getString("className");
            title = data.getString("Title");
            type = data.getInt("type");
            shareType = data.getInt("shareType", 0);
            isWeekly = data.getBoolean("isWeekly", false);
            needShare = data.getBoolean("needShare", false);
            // Either entity may be absent and then stays null; onClick checks weeklyEntity before
            // classEntity.
            classEntity = (ClassEntity) data.getSerializable("classEntity");
            weeklyEntity = (WeeklyBriefingEntity) data.getSerializable("WeeklyBriefingEntity");
        }

    }

    @Override
    protected void initView() {
        // Both presenters are used by the link handler and the click handler, which need them to
        // exist first.
        dataPresenter = new TeachingDataDao();
        webPresenter = new MessagePresenter();
    }

    @Override
    public void onClick(View v) {
        // Only share_icon is given this listener in initState; the cases cover back, the title-bar
        // share button and the share icon.
        int id = v.getId();
        switch (id) {
            case R.id.common_back_btn:
                // Back walks the WebView history first and closes the activity only when no
                // earlier page remains.
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    finish();
                }
                break;
            case R.id.common_other_btn:
            case R.id.share_icon:
                // A weekly briefing takes precedence; the class-based shares below run only when
                // there is none.
                if (weeklyEntity != null) {
                    String title = webPresenter.formatWeeklyBriefing(weeklyEntity);
                    String summary = webPresenter.getWeeklyBriefingText(weeklyEntity);
                    // Both rates are formatted with AppConfig.INTEGER_FORMAT and joined after the
                    // summary with commas, giving summary,作业提交率N%,作业正确率M%.
                    String submitRate = "作业提交率" + AppConfig.INTEGER_FORMAT.format(weeklyEntity.getSubmitRate()) + "%";
                    String correctRate = "作业正确率" + AppConfig.INTEGER_FORMAT.format(weeklyEntity.getCorrectRate()) + "%";
                    summary = summary + "," + submitRate + "," + correctRate;
                    // The page url itself is the shared link.
                    DialogUtils.showShareUnavailable(this, title, summary,
                            url, "http://assets.school.example/cover/cover.png", null);
                } else if (classEntity != null) {
                    switch (shareType) {
                        case 1: {
                            String tomsg = getString(R.string.product_share_title);
                            String msg = getString(R.string.product_share_msg);
                            String shareUrl = AppConfig.getAdvertisementUrl();
                            DialogUtils.showShareUnavailable(this, tomsg, msg,
                                    shareUrl, "http://assets.school.example/cover/cover.png", null);
                        }
                        break;
                        case 2: {
                            String params = "&classID=" + classEntity.getClassID() + "&type=" + 1;
                            // This local url hides the field, so the page address is left as it
                            // was.
                            String url = AppConfig.getGroupInviteUrl().replace("$", classEntity.getClassCode()) + params;
                            String area = dataPresenter.getSchool(classEntity.getSchoolID()) + "-";
                            String grade = String.valueOf(dataPresenter.getGrade(classEntity.getGradeID()));
                            String subject = String.valueOf(dataPresenter.getSubject(classEntity.getSubjectID()));
                            String className = "-" + classEntity.getClassName() + " ";
                            String classCode = "班级号:" + classEntity.getClassCode();
                            String msg = area + grade + subject + className + "\r\n" + classCode;
                            DialogUtils.showShareUnavailable(this, "欢迎加入我的班级", msg,
                                    url, "http://assets.school.example/cover/cover.png", null);
                        }
                        break;
                        case 3: {
                            String tomsg = getString(R.string.vip_rights_title);
                            String msg = getString(R.string.vip_rights_msg);
                            // Every "$" in the membership address is replaced by the class ID.
                            String shareUrl = AppConfig.getVipRightsUrl().replace("$", "" + classEntity.getClassID());
                            DialogUtils.showShareUnavailable(this, tomsg, msg,
                                    shareUrl, "http://assets.school.example/cover/cover.png", null);
                        }
                        break;
                    }
                }
                break;
        }
    }

    @Override
    protected void initState() {
        // Requires shareIconLayout, which initListener assigns.
        shareIconLayout.setOnClickListener(this);
    }

    @Override
    protected void initListener() {
        // Assigns every view field that setView, setupWebView and initState use, so it must run
        // before them.
        webView = (WebView) findView(R.id.weekly_web_view);
        titleView = (TextView) findView(R.id.common_title_tv);
        backLayout = (RelativeLayout) findView(R.id.common_back_btn);
        otherIcon = (ImageView) findView(R.id.common_other_ico);
        otherLayout = (RelativeLayout) findView(R.id.common_other_btn);
        otherText = (TextView) findView(R.id.common_other_tv);
        shareLayout = (RelativeLayout) findView(R.id.share_layout);
        shareText = (TextView) findView(R.id.share_tv);
        shareIconLayout = (RelativeLayout) findView(R.id.share_icon);
    }

    @Override
    public void resultBack(Object... obj) {
        // Expects obj[0] to be an Integer request code and obj[1] the String response.
        int requestCode = (Integer) obj[0];
        String msg = (String) obj[1];
        // 导出周报的请求结果
        if (requestCode == 1071) {
            // Only request code 1071 is handled; other codes are ignored. An exception from
            // isResultSuccessful is logged and no toast is shown.
            try {
                boolean isSuccess = webPresenter.isResultSuccessful(msg);
                if (isSuccess) {
                    showToast(getString(R.string.export_briefing_success));
                } else {
                    showToast("导出周报失败!");
                }
            } catch (Exception error) {
                logError(getClass(), "error_1", error);
            }
        }
    }

    @Override
    protected void setView() {
        // With a class name, weekly pages show 作业周报 for type 1 and 作业月报 otherwise, and other pages
        // show 作业周报; without a class name the Title extra is shown.
        super.setView();
        backLayout.setVisibility(View.VISIBLE);
        if (!TextUtils.isEmpty(className)) {
            if (isWeekly) {
                titleView.setText("作业" + (type == 1 ? "周报" : "月报"));
            } else {
                titleView.setText("作业周报");
            }
        } else {
            titleView.setText(title);
        }
        // The title-bar share icon appears for weekly pages or when needShare is set; otherwise
        // the button is made invisible but keeps its space.
        if (isWeekly || needShare) {
            otherIcon.setImageResource(R.drawable.share_ico);
            otherLayout.setVisibility(View.VISIBLE);
            otherIcon.setVisibility(View.VISIBLE);
            otherText.setVisibility(View.GONE);
        } else {
            otherLayout.setVisibility(View.INVISIBLE);
            otherIcon.setVisibility(View.INVISIBLE);
            otherText.setVisibility(View.GONE);
        }
        // shareType then overrides the title-bar button: 1 and 2 hide it for the bottom share bar
        // with its own caption, while any other value, 3 included, makes it visible again even
        // after the branch above hid it, though its icon stays hidden.
        switch (shareType) {
            case 1:
                otherLayout.setVisibility(View.INVISIBLE);
                shareLayout.setVisibility(View.VISIBLE);
                shareText.setText("让家长更了解学伴的好处（高效提分）");
                break;
            case 2:
                otherLayout.setVisibility(View.INVISIBLE);
                shareLayout.setVisibility(View.VISIBLE);
                shareText.setText("邀请学生加入班级");
                break;
            default:
                otherLayout.setVisibility(View.VISIBLE);
                shareLayout.setVisibility(View.GONE);
                break;
        }
        // WebView settings are applied last, after every view field is in place.
        setupWebView();
    }

    @Override
    protected int getLayoutId2() {
        // This layout must contain every id looked up in initListener.
        return R.layout.weekly_briefing_layout;
    }
}
