/*
 * Shows knowledge-point statistics for one class in a WebView that loads a bundled HTML page,
 * where the teacher can drill through up to three knowledge levels. A finished page load starts a
 * data request through CountPresenter, and resultBack hands the reply to the presenter, which
 * builds the mark titles and resets navigation. Taps inside the page arrive at handleBridgeUrl,
 * which goes one level deeper or, at level three, opens the promotion view; the count back button
 * climbs back up and trims the shared path builder. Four range buttons choose which parsed model
 * getKnowledgeModel returns, and a popup wheel chooses the starting level.
 */
package com.valteza.teacher.modules.count.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valteza.teacher.R;
import com.valteza.teacher.ShowGuideActivity;
import com.valteza.teacher.base.BaseActivity;
import com.valteza.teacher.base.BaseFragmentActivity;
import com.valteza.teacher.common.H5WebViewClient;
import com.valteza.teacher.ui.report.adapter.CountCoverFlowAdapter;
import com.valteza.teacher.count.presenter.CountPresenter;
import com.valteza.teacher.mvp.count.view.CountActivityView;
import com.valteza.teacher.entity.ClassEntity;
import com.valteza.teacher.entity.CountKnowledgeDataModel;
import com.valteza.teacher.entity.CountKnowledgeEntity;
import com.valteza.teacher.entity.CountReportDataModel;
import com.valteza.teacher.entity.CountStatisticsDataEntity;
import com.valteza.teacher.entity.CountTaskEntity;
import com.valteza.teacher.util.AppLogger;
import com.valteza.teacher.utils.WheelView.OnWheelChangedListener;
import com.valteza.teacher.utils.WheelView.Wheel3DView;
import com.valteza.teacher.utils.WheelView.WheelView;

import java.util.ArrayList;
import java.util.List;

/**
 * 学情统计-知识点展示页面
 */
@SuppressLint("SetJavaScriptEnabled")
public class CountKDetailsActivity extends BaseActivity
  implements CountActivityView, H5WebViewClient.AudioListener, View.OnClickListener, OnWheelChangedListener {
  /**
   * 标题
   */
  private TextView titleView;
  /**
   * 返回按钮
   */
  private RelativeLayout backButtonLayout;
  /**
   * 切换知识点等级按钮
   **/
  private ImageView otherIcon;
  private RelativeLayout otherButtonLayout;
  /**
   * 时间段按钮组
   */
  private View twoWeekButton;
  private View oneMonthButton;
  private View halfSemesterButton;
  private View allSemesterButton;
  /**
   * 切换知识点等级的弹窗
   */
  private View popupContentView;
  private View closePopView;
  private Button okButton;
  private Button cancelButton;
  private Wheel3DView classWheel;
  private Wheel3DView homeworkWheel;
  /**
   * Created on the first level-switch tap and reused afterwards; it stays null until then, which
   * dismissPopWindow checks.
   */
  private PopupWindow popupWindow;
  /**
   * Anchor for the popup: its width sets the popup width, and the popup is shown at the bottom
   * centre relative to it.
   */
  private View lineView;

  private RadioGroup chartMonthGroup;
  /**
   * 顶部标题栏
   */
  private HorizontalScrollView markScrollView;
  /**
   * 需要统计的班级实体
   */
  private ClassEntity classEntity;
  private WebView webView;
  /**
   * Holds the view with id count_back_btn; it is hidden whenever navigation returns to the
   * starting level and shown when handleBridgeUrl goes one level deeper.
   */
  private View loadingView;
  /**
   * 知识点路径
   */
  private StringBuilder pathBuilder;
  private CountPresenter presenter;
  /**
   * One parsed model per time range, indexed by currentRange; each 1034 response replaces the
   * whole list.
   */
  private List<CountKnowledgeDataModel> dataModels;
  /**
   * 各级知识点集合
   */
  private List<CountKnowledgeEntity> weekKnowledges,
    monthKnowledges, semesterKnowledges;
  //当前知识点层级
  private int pageNumber = 1;
  /**
   * 当前选项卡索引
   */
  private int currentRange = 0;
  /**
   * 当前选中的知识点等级索引
   */
  private int currentIndex = 0;
  /**
   * 待确认的知识点等级索引
   */
  private int pendingIndex = 0;
  /**
   * 知识点等级名称
   */
  private String[] levelNames;
  /**
   * Two-slot array handed out by getSelectedIndexes; the same instance is returned each time, so
   * writes made through it stay here.
   */
  private int[] wheelSelection;
  @Override
  protected int getLayoutId2() {
    return R.layout.count_kdetails_layout;
  }

  @Override
  protected void initInstance() {
    Intent intent = getIntent();
    // The class comes from the Serializable "ClassEntity" entry of the "data" bundle; with no
    // bundle, classEntity stays null and setView builds a title without class or subject.
    Bundle bundle = intent.getBundleExtra("data");
    if (bundle != null) {
      classEntity =
        (ClassEntity) bundle.getSerializable("ClassEntity");
    }
  }

  @Override
  protected void initView() {
    presenter = new CountPresenter(this);
    dataModels = new ArrayList<>();
    weekKnowledges = new ArrayList<>();
    monthKnowledges = new ArrayList<>();
    semesterKnowledges = new ArrayList<>();
    wheelSelection = new int[]{0, 0};
    pathBuilder = new StringBuilder();
    // The wheel's selected index becomes currentIndex, and the starting level is currentIndex + 1.
    levelNames = getResources().getStringArray(R.array.knowledge_level);
    // The popup content is inflated here because initListener looks up the OK, cancel, close and
    // wheel views inside it, so this must run first.
    popupContentView = View.inflate(this, R.layout.wheel_view_selected_layout, null);

  }

  @Override
  public void onClick(View view) {
    // Each range button acts only when its range is not already current, so tapping the active tab
    // does not reload.
    switch (view.getId()) {
      case R.id.two_week_btn:
        //两周
        if (currentRange != 0) {
          currentRange = 0;
          // Switching range returns to the starting level: with level index 1 chosen, pageNumber
          // becomes 2, and the back view is hidden because there is nothing to go back to.
          pageNumber = currentIndex + 1;
          loadingView.setVisibility(View.INVISIBLE);
          presenter.resetKnowledgeNav(pageNumber, levelNames);
        }
        break;
      case R.id.one_month_btn:
        //一个月
        if (currentRange != 1) {
          currentRange = 1;
          pageNumber = currentIndex + 1;
          loadingView.setVisibility(View.INVISIBLE);
          presenter.resetKnowledgeNav(pageNumber, levelNames);
        }
        break;
      case R.id.half_semester_btn:
        //半学期
        if (currentRange != 2) {
          currentRange = 2;
          pageNumber = currentIndex + 1;
          loadingView.setVisibility(View.INVISIBLE);
          presenter.resetKnowledgeNav(pageNumber, levelNames);
        }
        break;
      case R.id.all_semester_btn:
        //全学期
        if (currentRange != 3) {
          currentRange = 3;
          pageNumber = currentIndex + 1;
          loadingView.setVisibility(View.INVISIBLE);
          presenter.resetKnowledgeNav(pageNumber, levelNames);
        }
        break;
      case R.id.count_back_btn:
        // Back moves only while deeper than the starting level. With currentIndex 0 and pageNumber
        // 3, taps give 2 and then 1; at 1 this view is hidden and further taps do nothing.
        if (pageNumber > currentIndex + 1) {
          pageNumber--;
          if (pageNumber == currentIndex + 1) {
            view.setVisibility(View.INVISIBLE);
          }
          // Drops the last path segment together with its separator, so "A>B" becomes "A"; a path
          // with no ">" is a single segment and is cleared.
          if (pathBuilder.toString().contains(">")) {
            pathBuilder.delete(pathBuilder.lastIndexOf(">"), pathBuilder.length());
          } else {
            pathBuilder.delete(0, pathBuilder.length());
          }
          presenter.showKnowledgeLevel(pageNumber, currentIndex, levelNames);
        }

        break;
      case R.id.common_back_btn:
        this.finish();
        break;
      case R.id.common_other_btn:
        if (popupWindow == null) {
          // The popup width is read from lineView only at creation; because the window is reused,
          // later width changes are not picked up.
          popupWindow = presenter.createCustomPopup(this, popupContentView, lineView.getWidth());
        }
        // The wheels are set up again on every open, so the level wheel shows the applied level
        // rather than an unconfirmed choice.
        presenter.
          initGradeAndKnowledgeWheels(classWheel, homeworkWheel, levelNames, 0, currentIndex);
        popupWindow.showAtLocation(lineView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        break;
      case R.id.chart_ok_btn:
      case R.id.ok_btn: //确定按钮
        dismissPopWindow();
        // The wheel choice is applied only if it differs, and the new level becomes both the base
        // and the current page. For example, pendingIndex 2 gives pageNumber 3.
        if (currentIndex != pendingIndex) {
          pageNumber = pendingIndex + 1;
          currentIndex = pendingIndex;
          loadingView.setVisibility(View.INVISIBLE);
          presenter.resetKnowledgeNav(pageNumber, levelNames);
        }
        break;
      case R.id.chart_cancel_btn:
      case R.id.cancel_btn:  //取消按钮
        dismissPopWindow();
        // Cancel discards the wheel choice by restoring pendingIndex to the applied level.
        pendingIndex = currentIndex;
        break;
      case R.id.close_pop_window:
        dismissPopWindow();
        break;
    }

  }

  /**
   * 关闭弹窗
   */
  private void dismissPopWindow() {
    // Does nothing if the popup was never created or is already hidden.
    if (popupWindow != null && popupWindow.isShowing()) {
      popupWindow.dismiss();
    }
  }

  /**
   * 解析返回的H5页面参数
   *
   * @param webView 要加载的页面
   * @param url     参数
   */
  @Override
  public void handleBridgeUrl(WebView webView, String url) {
    // Level three is the deepest. Below it, a tap shows the back view and loads the next level; at
    // it, the tap opens promotion instead. For example, from pageNumber 2 a tap makes it 3, and
    // the next tap calls openKnowledgePromote.
    if (pageNumber != 3) {
      loadingView.setVisibility(View.VISIBLE);
      pageNumber++;
      presenter.onKnowledgeNavigate(url, pageNumber);
    } else {
      presenter.openKnowledgePromote(url);
    }
  }

  /**
   * 学情分析基本界面加载
   */
  @Override
  public void refresh() {
    showProgress();
    // Loading this page leads to onPageFinished, which starts the data request; loadUrl ignores
    // the type argument.
    loadUrl(0, "file:///android_asset/statistical_analysis.html");
    //未显示过引导页时打开引导页
    if (!app.countKDetailsActivity) {
      Bundle bundle = new Bundle();
      bundle.putString("fromPage", "CountKDetailsActivity");
      openActivityWithBundle(ShowGuideActivity.class, bundle);
    }

  }

  /**
   * 页面显示完毕，查询页面需要使用的数据
   */
  @Override
  public void onPageFinished(WebView webView, String url) {
    // Requests data for the current level using the class ID; the reply arrives in resultBack.
    presenter.requestKnowledgeData(pageNumber, classEntity.getClassID(), this);
  }

  @Override
  protected void initState() {
    okButton.setOnClickListener(this);
    cancelButton.setOnClickListener(this);
    homeworkWheel.setOnWheelChangedListener(this);
    closePopView.setOnClickListener(this);
    twoWeekButton.setOnClickListener(this);
    oneMonthButton.setOnClickListener(this);
    // Registers the count_back_btn view, held in loadingView, so onClick can handle back
    // navigation.
    loadingView.setOnClickListener(this);
    allSemesterButton.setOnClickListener(this);
    halfSemesterButton.setOnClickListener(this);
  }

  @Override
  protected void initListener() {
    // Finds every view field; initState attaches listeners to these, so this must run before it.
    titleView = (TextView) findView(R.id.common_title_tv);
    backButtonLayout = (RelativeLayout) findView(R.id.common_back_btn);
    otherIcon = (ImageView) findView(R.id.common_other_ico);
    otherButtonLayout = (RelativeLayout) findView(R.id.common_other_btn);
    webView = (WebView) findView(R.id.count_k_view);
    chartMonthGroup = (RadioGroup) findView(R.id.chart_month_rg);
    markScrollView = (HorizontalScrollView) findView(R.id.hsl_mark);
    twoWeekButton = findView(R.id.two_week_btn);
    lineView = findView(R.id.line_view);
    oneMonthButton = findView(R.id.one_month_btn);
    loadingView = findView(R.id.count_back_btn);
    allSemesterButton = findView(R.id.all_semester_btn);
    halfSemesterButton = findView(R.id.half_semester_btn);
    okButton = (Button) popupContentView.findViewById(R.id.ok_btn);
    cancelButton = (Button) popupContentView.findViewById(R.id.cancel_btn);
    classWheel = (Wheel3DView) popupContentView.findViewById(R.id.class_selected);
    homeworkWheel = (Wheel3DView) popupContentView.findViewById(R.id.homework_selected);
    closePopView = popupContentView.findViewById(R.id.close_pop_window);
  }


  @Override
  public void resultBack(final Object... obj) {
    // Expects obj[0] to be an Integer code and obj[1] the String body; any other shape throws a
    // ClassCastException or ArrayIndexOutOfBoundsException.
    final int code = (int) obj[0];
    final String data = (String) obj[1];
    // Parsing and view updates are posted to the UI thread because the result may arrive on
    // another thread.
    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        if (code == 1034) {
          dataModels = presenter.parseKnowledgeList(data, code, CountKDetailsActivity.this);
          // Navigation restarts at the starting level. Titles and navigation are rebuilt only when
          // at least one model was parsed, while the progress indicator is dismissed for every
          // code.
          pageNumber = currentIndex + 1;
          if (dataModels.size() > 0) {
            presenter.buildMarkTitles(markScrollView);
            presenter.resetKnowledgeNav(pageNumber, levelNames);
          }
        }
        dismissProgress();
      }
    });
  }

  @Override
  protected void setView() {
    super.setView();
    // The two-week tab starts checked, matching currentRange 0.
    chartMonthGroup.check(R.id.two_week_btn);
    backButtonLayout.setVisibility(View.VISIBLE);
    otherButtonLayout.setVisibility(View.VISIBLE);
    otherIcon.setVisibility(View.VISIBLE);
    // Only the level wheel is shown in the popup; the class wheel is hidden.
    classWheel.setVisibility(View.GONE);
    homeworkWheel.setVisibility(View.VISIBLE);
    otherIcon.setImageResource(R.drawable.change_level_ico);
    StringBuilder titleBuilder = new StringBuilder();
    if (classEntity != null) {
      titleBuilder.append(classEntity.toString());
      titleBuilder.append(presenter.getSubjectName4(classEntity.getSubjectID()));
    }
    // The title is the class text, then the subject name, then the fixed suffix; without a class
    // only the suffix remains.
    titleBuilder.append("知识点");
    titleView.setText(titleBuilder.toString());
    webView.getSettings().setJavaScriptEnabled(true);
    webView.setWebViewClient(new H5WebViewClient(this));
    webView.getSettings().setSavePassword(false);
    webView.getSettings().setAllowFileAccess(false);
    // Removes three JavaScript interfaces that some older WebView versions register themselves, so
    // page script cannot call them.
    webView.removeJavascriptInterface("searchBoxJavaBridge_");
    webView.removeJavascriptInterface("accessibility");
    webView.removeJavascriptInterface("accessibilityTraversal");
  }


  /**
   * 在WebView中加载URL或JS代码
   *
   * @param type 类型
   * @param url  URL或JS代码
   */
  @Override
  public void loadUrl(final int type, final String url) {
    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        // The WebView is touched only on the UI thread, while the log line below runs on the
        // calling thread, possibly before the load.
        webView.loadUrl(url);
      }
    });
    AppLogger.getInstance().logInfo(this.getClass(), "[SetDataToH5]" + url);

  }


  @Override
  public void onWheelChanged(WheelView wheelView, int oldValue, int newValue) {
    // Only the level wheel updates pendingIndex; the value is applied on OK and reverted on
    // cancel.
    if (homeworkWheel == wheelView) {
      pendingIndex = newValue;
    }
  }

  @Override
  public void showPromotionTasks(List<CountTaskEntity> promotionTaskList) {

  }


  @Override
  public CountKnowledgeDataModel getKnowledgeModel() {
    // Returns the model for the active range, or null when fewer than currentRange + 1 models were
    // parsed; for example, two models with range 3 give null.
    return dataModels.size() > currentRange ? dataModels.get(currentRange) : null;
  }

  @Override
  public CountSubViewFragment[] getFragments() {
    return null;
  }

  @Override
  public View[] getTabContents() {
    return null;
  }

  @Override
  public Button[] getTabButtons() {
    return null;
  }

  @Override
  public StringBuilder getKnowledgePath() {
    // Returns the live builder, so edits made through it are the same text that back navigation in
    // onClick trims.
    return pathBuilder;
  }

  @Override
  public CountCoverFlowAdapter getAdapter() {
    return null;
  }

  /**
   * All three level lists are the same instances on every call, created empty in initView.
   */
  @Override
  public List<CountKnowledgeEntity> getLevel1List() {
    return weekKnowledges;
  }

  @Override
  public List<CountKnowledgeEntity> getLevel2List() {
    return monthKnowledges;
  }

  @Override
  public List<CountKnowledgeEntity> getLevel3List() {
    return semesterKnowledges;
  }

  @Override
  public int[] getSelectedIndexes() {
    return wheelSelection;
  }

  @Override
  public int getSubjectId() {
    return 0;
  }

  @Override
  public int getLayoutId() {
    // Returns the ID of the class under study; if no class was passed in, classEntity is null and
    // this throws.
    return classEntity.getClassID();
  }


  @Override
  public BaseActivity getBaseActivity() {
    return this;
  }

  @Override
  public BaseFragmentActivity getBaseFragmentActivity() {
    return null;
  }

  @Override
  public CountFragment getFragment() {
    return null;
  }


  @Override
  public void showReport(CountReportDataModel reportDataModel) {

  }

  @Override
  public List<CountStatisticsDataEntity> getStatisticsList() {
    return null;
  }

  public void onReset() {

  }

  @Override
  public ClassEntity getCompareClass() {
    // The compare class and the selected class are both the single class passed in through the
    // intent.
    return classEntity;
  }

  @Override
  public ClassEntity getSelectedClass() {
    return classEntity;
  }


}
