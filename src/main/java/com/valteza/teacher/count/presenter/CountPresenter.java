/*
 * Drives the class statistics screen. It sends class-scoped requests through ClassAnalysisApi,
 * parses the JSON replies with fastjson, and hands the resulting models to the CountActivityView.
 * It also feeds knowledge-tree data to a web page through javascript: URLs. The navigation state
 * lives in the view, not here: the three level lists, the selected-index array and the path
 * StringBuilder are all cleared, refilled or appended in place. Level 1 must therefore be loaded
 * before level 2 is derived from it, and level 2 before level 3. The remaining methods configure
 * tabs, fragments, the cover flow, legend chips and wheel selectors from values the caller passes
 * in.
 */
package com.valteza.teacher.count.presenter;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.dalong.francyconverflow.FancyCoverFlow;
import com.valteza.teacher.R;
import com.valteza.teacher.base.ActivityHelper;
import com.valteza.teacher.base.BaseActivity;
import com.valteza.teacher.base.ResultCallback;
import com.valteza.teacher.dao.TeachingDataDao;
import com.valteza.teacher.entity.ClassEntity;
import com.valteza.teacher.entity.CountKnowledgeDataModel;
import com.valteza.teacher.entity.CountKnowledgeEntity;
import com.valteza.teacher.entity.CountReportDataModel;
import com.valteza.teacher.entity.CountStatisticsDataEntity;
import com.valteza.teacher.entity.CountTaskEntity;
import com.valteza.teacher.entity.NewKnowledgeEntity;
import com.valteza.teacher.modules.chart.activity.KnowledgePromoteActivity;
import com.valteza.teacher.mvp.count.view.CountActivityView;
import com.valteza.teacher.request.ClassAnalysisApi;
import com.valteza.teacher.util.AnalyticsEvents;
import com.valteza.teacher.utils.WheelView.Wheel3DView;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class CountPresenter extends ActivityHelper {
    private CountActivityView view;
    /**
     * Legend colours are picked by position in buildMarkTitles. That method builds two chips, so
     * only the first two colours are used there.
     */
    private int[] tabColors = {R.color.color_1694c3, R.color.color_ef9051, R.color.color_c37676, R.color.color_3eb098};
    /**
     * One API client per presenter, created in the constructor and shared by every request method.
     */
    private ClassAnalysisApi httpHelper;


    public CountPresenter(CountActivityView view) {
        this.view = view;
        httpHelper = new ClassAnalysisApi();
    }

    /**
     * Walks from the hosting activity to the application's logged-in teacher on every call; the
     * wheel setup methods call it repeatedly.
     */
    public List<ClassEntity> getMyClasses() {
        return view.getBaseFragmentActivity().app.getTeacherUser().getMyClass();
    }

    /**
     * Only the button at index is selected and only its content is shown. The others are made
     * INVISIBLE rather than GONE, so they keep their place in the layout. Expects getTabContents
     * to have at least as many entries as getTabButtons.
     */
    private void updateTabSelection(int index) {
        for (int i = 0; i < view.getTabButtons().length; i++) {
            view.getTabButtons()[i].setSelected(index == i);
            if (index == i) {
                view.getTabContents()[i].setVisibility(View.VISIBLE);
            } else {
                view.getTabContents()[i].setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Refills the level-1 list from the current knowledge model's data. The level-2 loader reads
     * the list this one fills, so this has to run first.
     */
    private void loadLevel1Data() {
        view.getLevel1List().clear();
        view.getLevel1List().addAll(view.getKnowledgeModel().getData());
    }

    /**
     * Flattens the children of every level-1 entry into the level-2 list, in level-1 order. For
     * example, level-1 entries with 2 and 3 children give a level-2 list of 5 entries.
     */
    private void loadLevel2Data() {
        view.getLevel2List().clear();
        for (CountKnowledgeEntity level1 : view.getLevel1List()) {
            view.getLevel2List().addAll(level1.getLevel2());
        }
    }

    /**
     * The same flattening one step down: every level-2 entry's children go into the level-3 list,
     * so level 2 must already be loaded.
     */
    private void loadLevel3Data() {
        view.getLevel3List().clear();
        for (CountKnowledgeEntity level2 : view.getLevel2List()) {
            view.getLevel3List().addAll(level2.getLevel3());
        }
    }

    /**
     * Pushes one level of the tree to the page in slot 1. Level 1 sends the whole level-1 list.
     * Level 2 sends either every level-2 node (from == 1) or only the children of the level-1
     * entry in selectedIndexes[0]. The title is the current path, or levelNames[level - 1] when
     * the path is empty; for example, level 2 with no path shows levelNames[1].
     */
    public void showKnowledgeLevel(int level, int from, String[] levelNames) {
        String showMarkTitle = view.getKnowledgePath().toString();
        loadLevel1Data();
        String json = "";
        switch (level) {
            case 1:
                json = JSON.toJSONString(view.getLevel1List());
                break;
            case 2:
                view.getLevel2List().clear();
                if (from == 1) {
                    loadLevel2Data();
                } else {
                    view.getLevel2List().addAll(view.getLevel1List().get(view.getSelectedIndexes()[0]).getLevel2());
                }

                json = JSON.toJSONString(view.getLevel2List());
                break;
        }
        showMarkTitle = showMarkTitle.length() == 0 ? levelNames[level - 1] : showMarkTitle;
        // The JSON array becomes a literal argument of the JS call. The title sits inside single
        // quotes and is escaped first.
        String url = "javascript:initData_class_knowledge(" + json + ",'" + toJsStringContent(showMarkTitle) + "'," + view.getSubjectId() + ")";
        view.loadUrl(1, url);
    }

    private static String toJsStringContent(String value) {
        if (value == null) {
            return "";
        }
        // Sixteen spare characters, because each escaped character grows from one to six.
        StringBuilder sb = new StringBuilder(value.length() + 16);
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (c < 0x20 || c == '\'' || c == '"' || c == '\\' || c == '<' || c == '>'
                    || c == '%' || c == '\u2028' || c == '\u2029') {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Shows the progress indicator, then loads the bundled statistical_analysis.html asset into
     * slot 1. This method does not dismiss the progress indicator.
     */
    public void openStatisticalAnalysis() {
        view.getBaseFragmentActivity().showProgress();
        String url = "file:///android_asset/statistical_analysis.html";
        view.loadUrl(1, url);
    }

    /**
     * Sends three requests for the selected class, all sharing one JSON body holding classID and
     * one listener, each with its own integer code. Nothing is sent when checkNetworkFragment
     * fails. Any exception, such as a JSONException from put, is logged under error_5, and the
     * calls after it are skipped.
     */
    public void requestClassData(final ResultCallback listener) {
        try {
            if (checkNetworkFragment(view.getBaseFragmentActivity())) {
                view.getBaseFragmentActivity().dismissProgress();
                JSONObject json = new JSONObject();
                json.put("classID", view.getSelectedClass().getClassID());
                httpHelper.getClassProficiencyAnalyse(json, listener, 1036);
                httpHelper.getClassPromotionTasks(json, listener, 1038);
                httpHelper.getKnowledgeStatistics(json, listener, 1097);
            }
        } catch (Exception e) {
            logError(getClass(), "error_5", e);
        }
    }

    /**
     * Requests the knowledge comparison for a level and class. Unlike requestClassData, it sends
     * without a network check.
     */
    public void requestKnowledgeData(int level, int classID, final ResultCallback listener) {
        try {
            JSONObject json = new JSONObject();
            json.put("knowledgeLevel", level);
            json.put("nowClassID", classID);
            httpHelper.getClassKnowledgeCompareAnalysis(json, listener, 1034);
        } catch (Exception e) {
            logError(getClass(), "error_1", e);
        }
    }

    /**
     * Looks the subject up through a fresh TeachingDataDao on each call and returns its name.
     */
    public String getSubjectName4(int subjectID) {
        TeachingDataDao dao = new TeachingDataDao();
        return dao.getSubject(subjectID).getSubjectName();
    }

    /**
     * Dismisses the progress indicator, then requests study data for the selected class; this also
     * sends without a network check.
     */
    public void requestClassStudyData(final ResultCallback listener) {
        try {
            view.getBaseFragmentActivity().dismissProgress();
            JSONObject json = new JSONObject();
            json.put("classID", view.getSelectedClass().getClassID());
            httpHelper.getClassStudyData(json, listener, 1037);
        } catch (Exception e) {
            logError(getClass(), "error_6", e);
        }
    }

    /**
     * Used only when checkFragmentResponse accepts the reply. The whole reply maps onto
     * CountReportDataModel, and its four lists are sorted in place by their elements' natural
     * order before showReport. On a parse error the view gets nothing and the error is logged.
     */
    public void parseReport(String json, int api) {
        try {
            JSONObject response = new JSONObject(json);
            if (checkFragmentResponse(response, view.getBaseFragmentActivity(), api)) {
                CountReportDataModel model = JSON.parseObject(response.toString(),
                        CountReportDataModel.class);
                Collections.sort(model.getSkilledList());
                Collections.sort(model.getAscendFastList());
                Collections.sort(model.getNotskilledList());
                Collections.sort(model.getDescendFastList());
                view.showReport(model);
            }
        } catch (Exception e) {
            logError(getClass(), "error_7", e);
        }
    }

    /**
     * Unlike the other parsers, this returns its result instead of pushing it to the view, and it
     * validates against the given activity. Every model from dataList receives the reply's
     * classList, parsed anew for each model, so no two models share one list. On a rejected reply
     * or an exception, the list comes back empty or as filled so far.
     */
    public List<CountKnowledgeDataModel> parseKnowledgeList(String json, int api, BaseActivity activity) {
        List<CountKnowledgeDataModel> knowledgeList = new ArrayList<>();
        try {
            JSONObject response = new JSONObject(json);
            if (checkActivityResponse(response, activity, api)) {
                knowledgeList.addAll(JSON.parseArray(response.optJSONArray("dataList").toString(), CountKnowledgeDataModel.class));
                if (knowledgeList.size() > 0) {
                    for (CountKnowledgeDataModel model : knowledgeList) {
                        model.setClassList(JSON.parseArray(response.optJSONArray("classList").toString(), ClassEntity.class));
                    }
                }
            }
        } catch (Exception e) {
            logError(getClass(), "error_2", e);
        }
        return knowledgeList;
    }

    /**
     * The reply is parsed on the calling thread; the list replacement and the adapter refresh are
     * posted to the UI thread.
     */
    public void parseStatistics(String json, int api) {
        try {
            JSONObject response = new JSONObject(json);
            if (checkFragmentResponse(response, view.getBaseFragmentActivity(), api)) {
                final List<CountStatisticsDataEntity> statistics = JSON.parseArray(response.optJSONArray("dataList").toString(), CountStatisticsDataEntity.class);
                view.getBaseFragmentActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Clear, refill and notify run together in one UI-thread task, so the
                        // adapter is told about the change right after the list holds the new
                        // entries.
                        view.getStatisticsList().clear();
                        view.getStatisticsList().addAll(statistics);
                        view.getAdapter().notifyDataSetChanged();
                    }
                });
            }
        } catch (Exception e) {
            logError(getClass(), "error_10", e);
        }
    }

    /**
     * When checkFragmentResponse accepts the reply, the promotionTasks array is parsed as
     * CountTaskEntity and handed to showPromotionTasks.
     */
    public void parsePromotionTasks(String json, int api) {
        try {
            JSONObject response = new JSONObject(json);
            if (checkFragmentResponse(response, view.getBaseFragmentActivity(), api)) {
                view.showPromotionTasks(JSON.parseArray(response.optJSONArray("promotionTasks").toString(), CountTaskEntity.class));
            }
        } catch (Exception e) {
            logError(getClass(), "error_8", e);
        }
    }

    /**
     * Acts only when the url's action is onNextKnowledge. dataIndex picks an entry of the level-3
     * list; for example, dataIndex=2 is its third entry. That entry's id and name, level 3, the
     * selected class id and the model's time scope are bundled to open KnowledgePromoteActivity. A
     * missing or non-numeric dataIndex, or an index outside the list, is caught and logged under
     * error_9.
     */
    public void openKnowledgePromote(String url) {
        try {
            String option = extractHost(url);
            Map<String, String> params = parseUrlParams(url);
            if (option.equals("onNextKnowledge")) {
                int dataIndex = Integer.parseInt(params.get("dataIndex"));
                CountKnowledgeEntity knowledgeModel = view.getLevel3List().get(dataIndex);
                NewKnowledgeEntity entity = new NewKnowledgeEntity();
                entity.setKnowledgeID(knowledgeModel.getKnowledgeID());
                entity.setKnowledgeName(knowledgeModel.getKnowledgeName());
                Bundle params2 = new Bundle();
                params2.putSerializable("NewKnowledgeEntity", entity);
                params2.putInt("knowledgeLevel", 3);
                params2.putInt("classID", view.getSelectedClass().getClassID());
                params2.putString("timeScope", view.getKnowledgeModel().getTimeScope());
                view.getBaseActivity().openActivityWithBundle(KnowledgePromoteActivity.class, params2);
            }
        } catch (Exception e) {
            logError(getClass(), "error_9", e);
        }
    }

    /**
     * Handles a drill-down from the page. For level 2 it stores dataIndex in selectedIndexes[0]
     * and replaces the level-2 list with that level-1 entry's children. For level 3 it uses
     * selectedIndexes[1] and the level-2 entry's children. The decoded name is appended to the
     * path with '>' between steps, so path A and name B give A>B. An empty or 'undefined' name is
     * written as '...'.
     */
    public void onKnowledgeNavigate(String url, int level) {
        String json = "";
        try {
            String option = extractHost(url);
            Map<String, String> params = parseUrlParams(url);
            if (option.equals("onNextKnowledge")) {
                int dataIndex = Integer.parseInt(params.get("dataIndex"));
                String name = URLDecoder.decode(params.get("name"), "UTF-8");
                if (level == 2) {
                    view.getSelectedIndexes()[0] = dataIndex;
                } else if (level == 3) {
                    view.getSelectedIndexes()[1] = dataIndex;
                }

                switch (level) {
                    case 2:
                        view.getLevel2List().clear();
                        view.getLevel2List().addAll(view.getLevel1List().get(dataIndex).getLevel2());
                        json = JSON.toJSONString(view.getLevel2List());

                        break;
                    case 3:
                        view.getLevel3List().clear();
                        view.getLevel3List().addAll(view.getLevel2List().get(dataIndex).getLevel3());
                        json = JSON.toJSONString(view.getLevel3List());
                        break;
                }
                if (view.getKnowledgePath().length() > 0) {
                    view.getKnowledgePath().append(">");
                }
                name = TextUtils.isEmpty(name) || "undefined".equalsIgnoreCase(name) ? "..." : name;
                view.getKnowledgePath().append(name);
            }
        } catch (Exception e) {
            logError(getClass(), "error_3", e);
        }
        // Built outside the try, so the page is reloaded with the current path even when the url
        // could not be handled.
        String url1 = "javascript:initData_class_knowledge(" + json + ",'" +
                toJsStringContent(view.getKnowledgePath().toString()) + "'," + view.getSubjectId() + ")";
        view.loadUrl(1, url1);
    }

    /**
     * Only passes knowledgeId to AnalyticsEvents.trackClassSelected; nothing is opened here.
     */
    public void openKnowledgeDetail(String knowledgeId) {
        AnalyticsEvents.trackClassSelected(view.getBaseFragmentActivity(), knowledgeId);
    }

    /**
     * Maps the tab to the page name sent to analytics: 1 gives task, 2 gives weak, and 0 or any
     * other value keeps excellent.
     */
    public void openStudentList(String from, int currentTab) {
        String pageName = "excellent";
        switch (currentTab) {
            case 1:
                pageName = "task";
                break;
            case 2:
                pageName = "weak";
                break;
        }
        AnalyticsEvents.trackPageSelection(view.getBaseFragmentActivity(), from, "student", pageName);
    }

    /**
     * Rebuilds the lists from level 1 down to the requested level, in dependency order. It then
     * clears the path and sends that level's data to the page in slot 0, titled levelNames[level -
     * 1]. For example, level 3 loads levels 1, 2 and 3 and sends the level-3 list. Without a
     * knowledge model nothing is sent, but the progress indicator is dismissed either way.
     */
    public void resetKnowledgeNav(int level, String[] levelNames) {
        String path = view.getKnowledgePath().toString();
        String json = "";
        if (view.getKnowledgeModel() != null) {
            switch (level) {
                case 1:
                    loadLevel1Data();
                    json = JSON.toJSONString(view.getLevel1List());
                    break;
                case 2:
                    loadLevel1Data();
                    loadLevel2Data();
                    json = JSON.toJSONString(view.getLevel2List());
                    break;
                case 3:
                    loadLevel1Data();
                    loadLevel2Data();
                    loadLevel3Data();
                    json = JSON.toJSONString(view.getLevel3List());
                    break;
            }
            if (path.length() > 0) {
                // The path is emptied, not set to the level name, so the next onKnowledgeNavigate
                // starts a fresh path with no leading '>'.
                view.getKnowledgePath().delete(0, view.getKnowledgePath().length());
            }
            path = levelNames[level - 1];
            String url = "javascript:initData_class_knowledge(" + json + ",'" + toJsStringContent(path) + "'," + view.getSubjectId() + ")";
            view.loadUrl(0, url);
        }
        view.getBaseActivity().dismissProgress();
    }

    /**
     * Fixed cover flow look: no spacing or rotation, unselected items at 0.8 alpha and 0.3 scale,
     * starting at the first item.
     */
    public void configureCoverFlow(FancyCoverFlow fcf) {
        fcf.setUnselectedAlpha(0.8f);
        fcf.setUnselectedSaturation(1.0f);
        fcf.setUnselectedScale(0.3f);
        fcf.setSpacing(0);
        fcf.setMaxRotation(0);
        fcf.setScaleDownGravity(0.5f);
        fcf.setActionDistance(Integer.MAX_VALUE);
        fcf.setSelection(0);
    }

    /**
     * Shows only the fragment at index and hides the rest in the caller's transaction, commits it,
     * then syncs the tab buttons. Expects the fragment and tab arrays to line up by index.
     */
    public void switchTabFragment(FragmentTransaction fragmentTransaction, int index) {
        for (int i = 0; i < view.getFragments().length; i++) {
            if (i == index) {
                fragmentTransaction.show(view.getFragments()[i]);
            } else {
                fragmentTransaction.hide(view.getFragments()[i]);
            }
        }
        fragmentTransaction.commit();
        updateTabSelection(index);
    }

    /**
     * Rebuilds the legend row inside the scroll view's first child. It makes one chip for a fixed
     * average label and one for the comparison class, coloured tabColors[0] and tabColors[1].
     * Chips are added in reverse order, so the comparison class appears first and the average
     * label second. Errors are logged under error_4.
     */
    public void buildMarkTitles(HorizontalScrollView hsl_mark) {
        try {
            LayoutInflater inflater = view.getBaseActivity().getLayoutInflater();
            LinearLayout scroll_ll = (LinearLayout) hsl_mark.getChildAt(0);
            // Cleared before the model check, so a missing model leaves the row empty.
            scroll_ll.removeAllViews();
            List<View> external = new ArrayList<>();
            if (view.getKnowledgeModel() != null) {
                View layout;
                View mark_color;
                TextView mark_tv;
                List<ClassEntity> classList = new ArrayList<>();
                ClassEntity myClass = new ClassEntity();
                myClass.setClassName("年级平均");
                classList.add(myClass);
                classList.add(view.getCompareClass());

                for (int i = 0; i < classList.size(); i++) {
                    // Not attached to hsl_mark, because the chip is added to the inner
                    // LinearLayout afterwards.
                    layout = inflater.inflate(R.layout.mark_title_view, hsl_mark, false);
                    mark_color = layout.findViewById(R.id.mark_color);
                    mark_tv = (TextView) layout.findViewById(R.id.mark_tv);
                    mark_color.setBackgroundResource(tabColors[i]);
                    mark_tv.setText(classList.get(i).getClassName());
                    external.add(layout);
                }
                for (int i = external.size() - 1; i >= 0; i--) {
                    scroll_ll.addView(external.get(i));
                }
            }
        } catch (Exception e) {
            logError(getClass(), "error_4", e);
        }
    }

    /**
     * The first wheel gets a single blank entry with six visible rows. The second shows one row
     * per title, so every title is visible at once.
     */
    public void initGradeAndKnowledgeWheels(Wheel3DView sc, Wheel3DView sk, String[] titles, int clsIndex, int grIndex) {
        sc.setVisibleItems(6);
        sc.setEntries(new CharSequence[]{" "});
        sc.setCurrentIndex(clsIndex);

        sk.setVisibleItems(titles.length);
        CharSequence[] knowledgeEntries = new CharSequence[titles.length];
        for (int i = 0; i < titles.length; i++)
            knowledgeEntries[i] = titles[i];

        sk.setEntries(knowledgeEntries);
        sk.setCurrentIndex(grIndex);
    }

    /**
     * Fills the class wheel with each class's toString from the teacher's classes, one visible row
     * per class, then sets up the period wheel through initKnowledgeWheel.
     */
    public void initClassAndKnowledgeWheels(Wheel3DView sClass, Wheel3DView sKnow, String[] periodTitles, int clsIndex, int periodIndex) {
        // 班级列表
        sClass.setVisibleItems(getMyClasses().size());
        CharSequence[] classEntries = new CharSequence[getMyClasses().size()];
        for (int i = 0; i < getMyClasses().size(); i++)
            classEntries[i] = getMyClasses().get(i).toString();

        sClass.setEntries(classEntries);
        sClass.setCurrentIndex(clsIndex);

        initKnowledgeWheel(sKnow, periodTitles, periodIndex);
    }

    /**
     * Builds the same kind of class wheel from a caller-supplied list, with one visible row per
     * entry.
     */
    public void initClassWheel(Wheel3DView cSelector, List<ClassEntity> list, int selected) {
        cSelector.setVisibleItems(list.size());
        CharSequence[] classEntries = new CharSequence[list.size()];
        for (int i = 0; i < list.size(); i++)
            classEntries[i] = list.get(i).toString();

        cSelector.setEntries(classEntries);
        cSelector.setCurrentIndex(selected);
    }

    /**
     * Copies the titles into CharSequence entries, shows them all at once and selects the given
     * index.
     */
    public void initKnowledgeWheel(Wheel3DView kSelector, String[] periodTitles, int selected) {
        kSelector.setVisibleItems(periodTitles.length);
        CharSequence[] periodEntries = new CharSequence[periodTitles.length];
        for (int i = 0; i < periodTitles.length; i++)
            periodEntries[i] = periodTitles[i];

        kSelector.setEntries(periodEntries);
        kSelector.setCurrentIndex(selected);
    }

}
