/*
 * Shows the student's uncorrected wrong-book questions in a WebView that runs a local HTML page,
 * with data pushed into the page as javascript: URLs. initData calls loadWebPage, which the first
 * time configures the WebView and loads the asset. onPageFinished then marks the page loaded and
 * requests page 1 from WrongBookPresenter, whose responses come back through resultBack and are
 * parsed by the presenter. showQuestions and appendQuestions write lists into both wrongBookData
 * and the page, and loadQuestions lets the host activity replace them directly. Pull-to-refresh
 * clears the page, reloads the data and hides the spinner on a 1062 response or after three
 * seconds.
 */
package com.valteza.teacher.modules.deploy.activity;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.webkit.WebView;

import com.alibaba.fastjson.JSON;
import com.valteza.teacher.R;
import com.valteza.teacher.answerreview.presenter.WrongBookPresenter;
import com.valteza.teacher.base.BaseFragment;
import com.valteza.teacher.base.BaseFragmentActivity;
import com.valteza.teacher.base.ResultCallback;
import com.valteza.teacher.common.H5WebViewClient;
import com.valteza.teacher.entity.QuestionsEntity;
import com.valteza.teacher.entity.StudentEntity;
import com.valteza.teacher.entity.WrongBookData;
import com.valteza.teacher.modules.deploy.view.WrongBookView;
import com.valteza.teacher.util.AppLogger;

import java.util.ArrayList;
import java.util.List;

/**
 * 待订正页签页面
 */
public class UncorrectedFragment extends BaseFragment implements WrongBookView, H5WebViewClient.AudioListener, SwipeRefreshLayout.OnRefreshListener {
    private StudentEntity student;  //学生实例
    private int classId;    //所属班级id
    private WrongBookPresenter presenter;   //错题本数据处理中心
    private WebView webView;    //H5视图
    private boolean pageLoaded = false ; //页面是否加载完成的标记
    private WrongBookData wrongBookData;    //页面数据初始化
    private SwipeRefreshLayout refreshLayout;   //下拉刷新组件

    /**
     * Every request from this fragment uses page 1, 20 questions and start index 0; getStatus and
     * getPageSize report these same values.
     */
    private final int startIndex = 0; //指定查询的末尾位置
    private final int defaultPage = 1;   //默认请求的页数
    private final int pageSize = 20;    //默认显示的数量

    /**
     * 加载URL
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void loadWebPage(){
        // Configuration and the asset load happen only until onPageFinished sets pageLoaded. Later
        // calls, such as the one from onRefresh, skip straight to requesting page 1 for the page
        // already loaded.
        if(!pageLoaded){
            myGetActivity().showProgress();
            // JavaScript is required because all data reaches the page through javascript: URLs in
            // runScript. Saved passwords and file access are switched off, and the three named
            // interfaces are removed, before the page loads.
            webView.getSettings().setJavaScriptEnabled(true);
            // The client is given this fragment, whose onPageStarted and onPageFinished continue
            // the load.
            webView.setWebViewClient(new H5WebViewClient(this));
            webView.getSettings().setSavePassword(false);
            webView.getSettings().setAllowFileAccess(false);
            webView.removeJavascriptInterface("searchBoxJavaBridge_");
            webView.removeJavascriptInterface("accessibility");
            webView.removeJavascriptInterface("accessibilityTraversal");
            runScript("file:///android_asset/wrongBookList.html");
        }else {
            presenter.loadWrongBookPage(defaultPage,pageSize,startIndex,this);
        }
    }

    @Override
    public BaseFragmentActivity getBaseActivity() {
        return myGetActivity();
    }

    @Override
    public ResultCallback getResultCallback() {
        return this;
    }

    @Override
    public StudentEntity getStudent() {
        return student;
    }

    @Override
    public WrongBookData getWrongBookData() {
        return wrongBookData;
    }

    @Override
    public int getClassId() {
        return classId;
    }

    public void runScript(final String script) {
        // loadUrl is posted to the UI thread, so callers on any thread can use this. The log line
        // is written at once on the calling thread, possibly before the script runs.
        getBaseActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl(script);
            }
        });
        AppLogger.getInstance().logInfo(getClass(),"[SetDataToH5]"+script);
    }

    @Override
    protected int getResouId() {
        return R.layout.uncorrected_fragment_yout;
    }

    @Override
    public void initData() {
        loadWebPage();
    }

    @Override
    protected void initInstance() {
        presenter=new WrongBookPresenter(this);
        wrongBookData=new WrongBookData();
        wrongBookData.setQuestionList(new ArrayList<QuestionsEntity>());
    }

    @Override
    protected void initListener() {
        refreshLayout.setOnRefreshListener(this);
    }

    @Override
    protected void initView( View view) {
        refreshLayout = (SwipeRefreshLayout) getViewById(view,R.id.uncorrected_refre);
        webView = (WebView) getViewById(view,R.id.uncorrected_webview);
    }

    @Override
    public void onRefresh() {
        // The page is emptied first, and initData then requests page 1 again. The delayed task
        // stops the spinner after 3000 ms if no 1062 response has already done so.
        runScript("javascript:removeAllQuestions()");
        initData();
        handler.postDelayed(hideRefreshTask,3000);
    }

    /**
     * 加载问题列表
     * @param questionList  问题数据
     */
    @Override
    public void showQuestions(List<QuestionsEntity> questionList) {
        // The stored list is replaced, not extended. A null list leaves it empty and sends nothing
        // to the page.
        wrongBookData.getQuestionList().clear();
        if(questionList != null){
            wrongBookData.getQuestionList().addAll(questionList);
            // The arguments are the question JSON, total pages, total count, a literal 0 and the
            // quoted subject name. With 3 pages, 45 questions and subject Math this becomes
            // initQuestionsForAndroid([...],3,45,0,"Math").
            runScript("javascript:initQuestionsForAndroid("+JSON.toJSONString(questionList)+","+wrongBookData.getTotalPageNumber()+","+wrongBookData.getTotalNumber()+",0,"+toJsString(wrongBookData.getSubjectName())+")");
        }
        // The no-data toast appears only while this tab is visible, so an empty result for a
        // hidden tab stays silent.
        if(!isHidden() && (questionList == null || questionList.size()<=0)){
            getBaseActivity().showToast(getBaseActivity().getString(R.string.not_data));
        }
    }

    @Override
    public void appendQuestions(List<QuestionsEntity> questionsEntityList) {
        // Null or empty batches are ignored; otherwise the page and the stored list grow by the
        // same questions.
        if(questionsEntityList != null && questionsEntityList.size() > 0){
            runScript("javascript:appendQuestionList("+ JSON.toJSONString(questionsEntityList)+")");
            wrongBookData.getQuestionList().addAll(questionsEntityList);
        }

    }

    @Override
    public int getStatus() {
        return startIndex;
    }

    @Override
    public int getPageSize() {
        return pageSize;
    }

    @Override
    public void onPageStarted(WebView view, String url) {
        presenter.handleH5Url(url);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        // The flag is set before the request so that any later loadWebPage call skips reloading
        // the asset.
        pageLoaded = true;
        presenter.loadWrongBookPage(defaultPage,pageSize,startIndex,this);
    }

    /**
     * Needs a non-null list, since addAll throws on null. The page and the stored list are both
     * cleared before the new questions go in.
     */
    public void loadQuestions(List<QuestionsEntity> questionsEntities){
        runScript("javascript:removeAllQuestions()");
        wrongBookData.getQuestionList().clear();
        wrongBookData.getQuestionList().addAll(questionsEntities);
        runScript("javascript:initQuestionsForAndroid("+ JSON.toJSONString(questionsEntities)+","+wrongBookData.getTotalPageNumber()+","+wrongBookData.getTotalNumber()+",0,"+toJsString(wrongBookData.getSubjectName())+")");
    }

    private static String toJsString(String value) {
        // String.valueOf turns a null name into the text null, and toJSONString then quotes and
        // escapes the result. So null becomes "null" and ab"c becomes "ab\"c" inside the script.
        return JSON.toJSONString(String.valueOf(value));
    }

    @Override
    public void resultBack(Object... obj) {
        // obj[0] is the request code and obj[1] the response text. Codes 1062 and 1063 are parsed
        // by the presenter, only 1062 stops the refresh spinner at once, and any other code is
        // ignored.
        int HandleIntent = (int) obj[0];
        String MessageStr = (String) obj[1];
        if(HandleIntent == 1062){
            presenter.parseWrongBook(MessageStr,HandleIntent);
            handler.post(hideRefreshTask);
        }else if(HandleIntent == 1063){
            presenter.parseWrongBook(MessageStr,HandleIntent);
        }
        // The progress dialog is dismissed for every code, but only when myGetActivity returns an
        // activity.
        if(myGetActivity()!=null){
            myGetActivity().dismissProgress();
        }
    }

    @Override
    protected void setView() {
        super.setView();
        refreshLayout.setColorSchemeResources(android.R.color.holo_green_light,
                android.R.color.holo_orange_light,android.R.color.holo_red_light);
    }

    /**
     * Set by the host activity; getStudent and getClassId hand these values out through the
     * WrongBookView interface.
     */
    public void setStudentAndClass(StudentEntity student,int classId){
        this.student=student;
        this.classId=classId;
    }

    /**
     * Created together with the fragment, so it posts to the looper of the thread that constructed
     * the fragment.
     */
    private Handler handler=new Handler();
    private Runnable hideRefreshTask=new Runnable() {
        @Override
        public void run() {
            // Checks refreshLayout for null and for an active refresh, so the task does nothing if
            // it runs before the view exists or after a 1062 response has already stopped the
            // spinner.
            if(refreshLayout!=null&&refreshLayout.isRefreshing()){
                refreshLayout.setRefreshing(false);
            }
        }
    };

}
