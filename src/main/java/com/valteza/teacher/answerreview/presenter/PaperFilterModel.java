/*
 * Requests exam-paper filter options and paged paper lists through QuestionApi, then parses the
 * JSON replies into entities. Requests go out only when checkNetwork passes, and results reach the
 * caller's ResultCallback along with a request code. The caller then passes the reply string back
 * into parseFilterList or parsePaperData with that same code, so checkActivityResponse can
 * validate it. Any exception is logged and swallowed: parseFilterList then returns an empty list,
 * and parsePaperData leaves the model unchanged.
 */
package com.valteza.teacher.answerreview.presenter;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.valteza.teacher.base.ActivityHelper;
import com.valteza.teacher.base.BaseActivity;
import com.valteza.teacher.base.ResultCallback;
import com.valteza.teacher.entity.CityEntity;
import com.valteza.teacher.entity.FilefilterEntity;
import com.valteza.teacher.entity.GradeEntity;
import com.valteza.teacher.entity.PaperDataModel;
import com.valteza.teacher.entity.TypeEntity;
import com.valteza.teacher.entity.YearEntity;
import com.valteza.teacher.request.QuestionApi;
import com.valteza.teacher.util.AnalyticsEvents;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 试卷的筛选项与列表model
 */
public class PaperFilterModel extends ActivityHelper {
    /**
     * One client per model instance, shared by both request methods.
     */
    private QuestionApi apiClient = new QuestionApi();

    /**
     * 请求试卷筛选项
     */
    public void requestFilters(final BaseActivity activity, final ResultCallback listener) {
        try {
            if (checkNetwork(activity)) {
                // The progress indicator is shown here, and hiding it is left to the caller's
                // callback handling.
                activity.showProgress();
                JSONObject params = new JSONObject();
                // Sent with an empty parameter object and the fixed request code 1072, which the
                // caller's callback receives.
                apiClient.getPaperFilter(params, listener, 1072);
            }
        } catch (Exception e) {
            logError(getClass(), "error_1", e);
        }
    }

    /**
     * 请求试卷列表
     */
    public void requestPapers(int citiId, int cityLevel, int gradeId,
                              int currentPageNumber, int pageSize, int paperTypeId, int isTopic, int yearId, int requestType, BaseActivity activity, final ResultCallback listener) {
        try {
            if (checkNetwork(activity)) {
                JSONObject params = new JSONObject();
                // Keys follow the server's parameter names, and isTopic is sent under "type".
                params.put("cityID", citiId);
                params.put("cityLevel", cityLevel);
                params.put("gradeID", gradeId);
                params.put("pageNum", currentPageNumber);
                params.put("pageSize", pageSize);
                params.put("paperTypeID", paperTypeId);
                params.put("type", isTopic);
                params.put("yearID", yearId);
                // requestType is passed through to the callback. parsePaperData later uses it to
                // decide between replacing and appending.
                apiClient.getPaperList(params, listener, requestType);
            }
        } catch (Exception e) {
            logError(getClass(), "error_3", e);
        }
    }

    /**
     * 解析试卷的筛选项列表
     */
    public List<FilefilterEntity> parseFilterList(String result, int requestType, BaseActivity activity) {
        try {
            JSONObject data = new JSONObject(result);
            // 检查返回是否连接参数错误
            if (checkActivityResponse(data, activity, requestType)) {
                // If filterList is missing, array is null and the resulting exception is logged,
                // falling through to the empty list.
                JSONArray array = data.optJSONArray("filterList");
                return JSON.parseArray(array.toString(), FilefilterEntity.class);
            }
        } catch (Exception e) {
            logError(getClass(), "error_2", e);
        }
        // Reached on a failed check or any exception, so callers never get null.
        return new ArrayList<>();
    }

    public void parsePaperData(String result, int requestType, PaperDataModel model, BaseActivity activity) {
        try {
            JSONObject data = new JSONObject(result);
            // 检查返回是否连接参数错误
            if (checkActivityResponse(data, activity, requestType)) {
                // The whole reply is mapped onto a temporary PaperDataModel, whose totals and page
                // are copied into the caller's model.
                PaperDataModel paperModel = JSON.parseObject(data.toString(), PaperDataModel.class);
                model.setTotalNumber(paperModel.getTotalNumber());
                model.setCurrentPageNumber(paperModel.getCurrentPageNumber());
                model.setTotalPageNumber(paperModel.getTotalPageNumber());
                // 刷新时先清空已有列表
                if (requestType == 1073) {
                    model.getPaperList().clear();
                }
                model.getPaperList().addAll(paperModel.getPaperList());
            }
        } catch (Exception e) {
            logError(getClass(), "error_4", e);
        }
    }

    /**
     * Records a help-click analytics event, and does nothing when the context is null.
     */
    public void openHelp(Context context) {
        if (context != null) {
            AnalyticsEvents.trackHelpClick(context);
        }
    }

    /**
     * 补充筛选实体中所欠缺的“全部”这一筛选条件
     */
    public void addAllFilterOptions(FilefilterEntity filterEntity) {
        if (filterEntity != null) {
            // The type, year and city lists must be non-null, since only grade and city subs are
            // null-checked. Each option uses id 0 and is inserted at index 0, so calling this
            // twice adds duplicates.
            filterEntity.getType().add(0, new TypeEntity(0, "全部类型"));
            filterEntity.getYear().add(0, new YearEntity(0, "全部年份"));
            if (filterEntity.getGrade() != null)
                filterEntity.getGrade().add(0, new GradeEntity(0, "全部年级"));
            // Runs before the nationwide entry is inserted, so that entry does not get a second
            // "所有区域" choice. For example, cities [A(subs [x]), B(no subs)] become [全国(subs
            // [所有区域]), A(subs [所有区域, x]), B].
            for (int i = 0; i < filterEntity.getCity().size(); i++) {
                if (filterEntity.getCity().get(i).getSubs() != null)
                    filterEntity.getCity().get(i).getSubs().add(0, new CityEntity(0, "所有区域"));
            }
            CityEntity cityEntity = new CityEntity(0, "全国");
            cityEntity.setSubs(new ArrayList<>());
            cityEntity.getSubs().add(0, new CityEntity(0, "所有区域"));
            filterEntity.getCity().add(0, cityEntity);
        }
    }
}
