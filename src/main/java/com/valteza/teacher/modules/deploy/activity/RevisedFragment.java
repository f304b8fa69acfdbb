/*
 * Shows the student's wrong-question list in a local HTML page hosted by a WebView, with
 * pull-to-refresh. initData loads the asset page once. The H5WebViewClient built with this
 * fragment reports page start and finish back here, and finishing sets pageLoaded and asks
 * WrongBookPresenter for the first page, with this fragment as the result callback. Results come
 * back through resultBack by request code and go to the presenter for parsing. The WrongBookView
 * methods push question JSON into the page through JavaScript calls and keep wrongBook's list
 * matching what the page shows.
 */
package com.valteza.teacher.modules.deploy.activity;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.webkit.WebView;

import com.alibaba.fastjson.JSON;
import com.valteza.teacher.R;
import com.valteza.teacher.base.BaseFragment;
import com.valteza.teacher.base.BaseFragmentActivity;
import com.valteza.teacher.base.ResultCallback;
import com.valteza.teacher.answerreview.presenter.WrongBookPresenter;
import com.valteza.teacher.common.H5WebViewClient;
import com.valteza.teacher.common.H5WebViewClient.AudioListener;
import com.valteza.teacher.entity.QuestionsEntity;
import com.valteza.teacher.entity.StudentEntity;
import com.valteza.teacher.entity.WrongBookData;
import com.valteza.teacher.modules.deploy.view.WrongBookView;
import com.valteza.teacher.util.AppLogger;

import java.util.ArrayList;
import java.util.List;

public class RevisedFragment extends BaseFragment implements WrongBookView, AudioListener,
        SwipeRefreshLayout.OnRefreshListener {

    // 初始页码
    private final int initialPage = 1;
    //刷新组件
    private SwipeRefreshLayout refreshLayout;

    //H5网页容器
    private WebView webView;

    //错题本业务逻辑处理类
    private WrongBookPresenter presenter;
    //错题本数据
    private WrongBookData wrongBook;
    //页面是否已加载
    private boolean pageLoaded = false;
    //当前学生信息
    private StudentEntity student;
    //当前辅导班ID
    private int classId;

    private final int startIndex = 1;
    private final int pageSize = 20;

    @SuppressLint("SetJavaScriptEnabled")
    private void loadInitialPage() {
        if (!pageLoaded) {
            webView.getSettings().setJavaScriptEnabled(true);
            webView.setWebViewClient(new H5WebViewClient(this));
            webView.getSettings().setSavePassword(false);
            webView.getSettings().setAllowFileAccess(false);
            webView.removeJavascriptInterface("searchBoxJavaBridge_");
            webView.removeJavascriptInterface("accessibility");
            webView.removeJavascriptInterface("accessibilityTraversal");
            loadUrl("file:///android_asset/wrongBookList.html");
        } else {
            //已经加载过页面就直接请求数据
            presenter.loadWrongBookPage(1, pageSize, 0, this);
        }
    }

    @Override
    public void onPageStarted(WebView webView, String url) {
        presenter.handleH5Url(url);
    }

    @Override
    public void onPageFinished(WebView webView, String url) {
        //页面已加载
        pageLoaded = true;
        // Data is requested only after the page has finished loading, so later JavaScript calls go
        // to a loaded page; page 1 with 20 questions is asked for.
        presenter.loadWrongBookPage(1, pageSize, 0, this);
    }

    @Override
    public BaseFragmentActivity getBaseActivity() {
        return myGetActivity();
    }

    @Override
    public WrongBookData getWrongBookData() {
        return wrongBook;
    }

    @Override
    public int getStatus() {
        return this.startIndex;
    }

    @Override
    public int getClassId() {
        return classId;
    }

    @Override
    public StudentEntity getStudent() {
        return student;
    }

    @Override
    public int getPageSize() {
        return pageSize;
    }

    public void loadUrl(final String url) {
        // WebView must be driven from the UI thread, so the load is posted there and callers may
        // use this from any thread; the log line runs at once on the caller's thread, possibly
        // before the load.
        getBaseActivity().runOnUiThread(new Runnable() {
            public void run() {
                webView.loadUrl(url);
            }
        });
        AppLogger.getInstance().logInfo(this.getClass(), "[SetDataToH5]" + url);
    }

    @Override
    protected int getResouId() {
        return R.layout.revised_fragment_layout;
    }

    @Override
    public ResultCallback getResultCallback() {
        return this;
    }

    @Override
    public void initData() {
        loadInitialPage();
    }

    @Override
    protected void initInstance() {
        // The question list is created empty here, so later clears and appends never meet a null
        // list.
        presenter = new WrongBookPresenter(this);
        wrongBook = new WrongBookData();
        wrongBook.setQuestionList(new ArrayList<QuestionsEntity>());
    }

    @Override
    protected void initListener() {
        refreshLayout.setOnRefreshListener(this);
    }

    @Override
    protected void initView(View mRootView) {
        refreshLayout = (SwipeRefreshLayout) getViewById(mRootView, R.id.revised_refresh);
        webView = (WebView) getViewById(mRootView, R.id.revised_webview);
    }

    @Override
    public void onRefresh() {
        // The page list is cleared first, then initData either reloads the page or requests page 1
        // again. The spinner stops when a result with code 1064 arrives or 3000 ms later,
        // whichever is first; refreshDone ignores a layout that is not refreshing, so running it
        // twice does no harm.
        loadUrl("javascript:removeAllQuestions()");
        initData();
        handler.postDelayed(refreshDone, 3000);
    }

    private Handler handler = new Handler();
    //取消下拉刷新的动画效果
    private Runnable refreshDone = new Runnable() {
        @Override
        public void run() {
            if (refreshLayout != null && refreshLayout.isRefreshing()) {
                refreshLayout.setRefreshing(false);
            }
        }
    };

    @Override
    public void appendQuestions(List<QuestionsEntity> questions) {
        // Null or empty input is ignored; otherwise the page gets the new questions first and they
        // are then added to the end of wrongBook's list, keeping both in the same order.
        if (questions != null && questions.size() > 0) {
            //只加载题目
            loadUrl("javascript:appendQuestionList(" + JSON.toJSONString(questions) + ")");
            //把新题目追加在当前列表后面
            wrongBook.getQuestionList().addAll(questions);
        }
    }

    @Override
    public void resultBack(Object... obj) {
        // obj[0] must be the Integer request code and obj[1] the response string; other codes are
        // ignored. Both codes are parsed the same way, and only 1064 also stops the refresh
        // spinner.
        int requestCode = (int) obj[0];
        String result = (String) obj[1];
        switch (requestCode) {
            case 1064:
                presenter.parseWrongBook(result, requestCode);
                handler.post(refreshDone);
                break;
            case 1065:
                presenter.parseWrongBook(result, requestCode);
                break;
        }
    }

    @Override
    protected void setView() {
        super.setView();
        refreshLayout.setColorSchemeResources(android.R.color.holo_green_light, android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
    }

    public void refreshQuestions(List<QuestionsEntity> questions) {
        // This replaces rather than appends: page and list are both emptied before the new
        // questions go in, and questions must be non-null. The page call gets the questions, total
        // pages, total count, 1 and the subject name in single quotes.
        loadUrl("javascript:removeAllQuestions()");
        wrongBook.getQuestionList().clear();
        wrongBook.getQuestionList().addAll(questions);
        loadUrl("javascript:initQuestionsForAndroid(" + JSON.toJSONString(questions) + "," + wrongBook.getTotalPageNumber() + "," +
                wrongBook.getTotalNumber() + ",1,'" + wrongBook.getSubjectName() + "')");
    }

    public void setStudent(StudentEntity student, int classId) {
        this.student = student;
        this.classId = classId;
    }

    @Override
    public void showQuestions(List<QuestionsEntity> questions) {
        // The list is emptied even for null input, and the page is re-initialised only for
        // non-null questions. A null or empty result shows a toast only while the fragment is not
        // hidden.
        wrongBook.getQuestionList().clear();
        if (questions != null) {
            //只加载题目
            wrongBook.getQuestionList().addAll(questions);
            loadUrl("javascript:initQuestionsForAndroid(" + JSON.toJSONString(questions) + "," + wrongBook.getTotalPageNumber() + "," +
                    wrongBook.getTotalNumber() + ",1,'" + wrongBook.getSubjectName() + "')");
        }
        if (!isHidden()) {
            if (questions == null || questions.size() <= 0) {
                getBaseActivity().showToast(
                        getBaseActivity().getString(R.string.not_data));
            }
        }
    }
}
