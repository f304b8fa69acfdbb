/*
 * Drives a class's wrong-book screens: it sends class reminders and summary requests, splits
 * students into three groups, pages through one student's wrong questions and reacts to URLs
 * raised by the H5 page. Paging keeps state here. loadNextPage sets loadingMore and requests the
 * next page with type 1, and parseWrongBook clears the flag when a next-page reply (1063 or 1065)
 * arrives; meanwhile further "getMore" calls are ignored. Page numbers and totals live in the
 * view's WrongBookData, which parseWrongBook updates from each successful reply before it shows or
 * appends questions. Methods that read view need the constructor taking a WrongBookView.
 */
package com.valteza.teacher.answerreview.presenter;

import android.os.Bundle;

import com.alibaba.fastjson.JSON;
import com.valteza.teacher.R;
import com.valteza.teacher.base.ActivityHelper;
import com.valteza.teacher.base.BaseActivity;
import com.valteza.teacher.base.ResultCallback;
import com.valteza.teacher.common.CommonWebViewActivity;
import com.valteza.teacher.entity.QuestionsEntity;
import com.valteza.teacher.entity.StudentEntity;
import com.valteza.teacher.entity.WrongBookData;
import com.valteza.teacher.modules.deploy.view.WrongBookView;
import com.valteza.teacher.request.QuestionApi;
import com.valteza.teacher.util.AppLogger;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class WrongBookPresenter extends ActivityHelper {

    /**
     * Null when the no-arg constructor is used; only methods that never touch view work then.
     */
    private WrongBookView view;
    private QuestionApi studentModel;
    /**
     * Question index taken from an "onLookQuestions" URL and passed to the detail page as Index.
     */
    private int currentIndex = 0;
    /**
     * True while a next-page request is outstanding.
     */
    private boolean loadingMore = false;

    public WrongBookPresenter(WrongBookView view) {
        this.view = view;
        studentModel = new QuestionApi();
    }

    public WrongBookPresenter() {
        studentModel = new QuestionApi();
    }

    /**
     * 判断请求结果是否成功
     */
    @Override
    public boolean isResultSuccessful(String result) {
        try {
            // Any exception from the base check is logged and reported as false instead of
            // propagating.
            return super.isResultSuccessful(result);
        } catch (Exception ex) {
            logError(getClass(), "error_4", ex);
        }
        return false;
    }

    /**
     * 给班级所有学生发送错题本提醒
     */
    public void remindWrongbookClass(int classID, BaseActivity context, ResultCallback listener) {
        try {
            if (checkNetwork(context)) {
                // Progress is shown before sending, and the reply reaches listener tagged 1061.
                context.showProgress();
                JSONObject json = new JSONObject();
                json.put("classID", classID);
                studentModel.remindWrongbookClass(json, listener, 1061);
            }
        } catch (Exception ex) {
            logError(getClass(), "error_3", ex);
        }
    }

    /**
     * 请求班级错题概览
     */
    public void loadClassWrongbookSummary(BaseActivity context,
                                          int classID, ResultCallback listener) {
        try {
            if (checkNetwork(context)) {
                context.showProgress();
                JSONObject json = new JSONObject();
                json.put("classID", classID);
                studentModel.getClassStudentsWrongbookSummary(json, listener, 1060);
            }
        } catch (Exception ex) {
            logError(getClass(), "error_1", ex);
        }
    }

    /**
     * 解析学生列表
     */
    public List<StudentEntity> parseStudentList(String result, BaseActivity context, int type) {
        try {
            JSONObject json = new JSONObject(result);
            if (checkActivityResponse(json, context, type)) {
                JSONArray student_list = json.optJSONArray("studentList");
                // Returns null, not an empty list, when the check fails or parsing throws, so
                // callers must handle null.
                return JSON.parseArray(student_list.toString(), StudentEntity.class);
            }
        } catch (Exception ex) {
            logError(getClass(), "error_2", ex);
        }
        return null;
    }

    /***
     * 按照groupID将学生分组
     */
    public void groupStudents(List<StudentEntity> a, List<StudentEntity> b, List<StudentEntity> c,
                              List<StudentEntity> studntList) {
        // The three output lists are cleared first, so they hold only this call's students, even
        // when the input is null or empty.
        a.clear();
        b.clear();
        c.clear();
        if (studntList != null && studntList.size() > 0) {
            for (StudentEntity student : studntList) {
                // groupID 0, 1 and 2 go to a, b and c; a student with any other groupID is left
                // out of all three.
                if (student.getGroupID() == 0) {
                    a.add(student);
                } else if (student.getGroupID() == 1) {
                    b.add(student);
                } else if (student.getGroupID() == 2) {
                    c.add(student);
                }
            }
        }
    }


    /***
     * 加载学生错题
     *
     * @param type     0:首次加载 1:加载下一页
     */
    public void loadWrongBookPage(int pageNum, int pageSize, int type,
                                  ResultCallback listener) {
        try {
            // view supplies the class, status and student, so this needs the view constructor and
            // a selected student.
            if (checkNetworkFragment(view.getBaseActivity())) {
                JSONObject json = new JSONObject();
                json.put("classID", view.getClassId());
                json.put("pageNum", pageNum);
                json.put("pageSize", pageSize);
                json.put("status", view.getStatus());
                json.put("studentID", view.getStudent().getStudentID());
                //请求类型
                int requestType = -1;
                if (type == 0) {
                    if (view.getStatus() == 0)
                        requestType = 1062;
                    else if (view.getStatus() == 1)
                        requestType = 1064;
                } else if (type == 1) {
                    if (view.getStatus() == 0)
                        requestType = 1063;
                    else if (view.getStatus() == 1)
                        requestType = 1065;
                }
                studentModel.getStudentWrongbookQuestionList(json, listener, requestType);
            }
        } catch (Exception ex) {
            logError(getClass(), "error_5", ex);
        }
    }

    /**
     * 解析H5错题传过来的数据
     */
    public void handleH5Url(String url) {
        try {
            String method = extractHost(url);
            // A "getMore" that arrives while a page is loading is dropped, so two page requests
            // cannot overlap.
            if (method.equals("getMore")) {
                if (!loadingMore)
                    loadNextPage();
            } else if (method.equals("onLookQuestions")) {
                // If the index is missing or not numeric, parseIndex throws, the catch below logs
                // it, and no page opens.
                parseIndex(url);
                Bundle bundle = new Bundle();
                bundle.putInt("Index", currentIndex);
                bundle.putSerializable("Student", view.getStudent());
                bundle.putInt("Type", 3);
                bundle.putString("FromPage", "StudentWrongBook");
                // The whole loaded question list goes to the detail page along with the starting
                // Index.
                bundle.putSerializable("WrongBook", (Serializable) view.getWrongBookData().getQuestionList());
                view.getBaseActivity().openActivityWithBundle(CommonWebViewActivity.class, bundle);
            }
            // Logged for every URL that gets this far, including methods not handled above.
            AppLogger.getInstance().logInfo(getClass(), "[H5Result]" + url);
        } catch (Exception ex) {
            logError(getClass(), "error_3", ex);
        }
    }


    /**
     * 解析错题
     */
    public void parseWrongBook(String result, int type) {
        try {
            JSONObject json = new JSONObject(result);
            if (checkFragmentResponse(json, view.getBaseActivity(), type)) {
                // The paging fields are copied one by one onto the view's existing WrongBookData
                // instead of replacing the object, so other references to it see the new values.
                WrongBookData wbData = JSON.parseObject(json.toString(), WrongBookData.class);
                view.getWrongBookData().setCurrentPageNumber(wbData.getCurrentPageNumber());
                view.getWrongBookData().setTotalNumber(wbData.getTotalNumber());
                view.getWrongBookData().setTotalPageNumber(wbData.getTotalPageNumber());
                view.getWrongBookData().setSubjectID(wbData.getSubjectID());
                view.getWrongBookData().setSubjectName(wbData.getSubjectName());
                switch (type) {
                    // Next-page codes append to the list. The finally below clears loadingMore so
                    // that "getMore" is accepted again.
                    case 1063:
                        view.appendQuestions(JSON.parseArray(json.optJSONArray("wrongAnswerList").toString(),
                                QuestionsEntity.class));
                        break;
                    case 1065:
                        view.appendQuestions(JSON.parseArray(json.optJSONArray("wrongAnswerList").toString(),
                                QuestionsEntity.class));
                        break;
                    // First-page codes replace the questions shown instead of appending to them.
                    case 1062:
                        view.showQuestions(JSON.parseArray(json.optJSONArray("wrongAnswerList").toString(),
                                QuestionsEntity.class));
                        break;
                    case 1064:
                        view.showQuestions(JSON.parseArray(json.optJSONArray("wrongAnswerList").toString(),
                                QuestionsEntity.class));
                        break;
                }
            }
        } catch (Exception e) {
            logError(getClass(), "error_6", e);
        } finally {
            if (type == 1063 || type == 1065)
                loadingMore = false;
        }

    }


    /**
     * 从Url中解析下标
     */
    private void parseIndex(String url) throws Exception {
        if (url != null) {
            Map<String, String> paramsMap = parseUrlParams(url);
            // A missing "index" makes parseInt throw NumberFormatException, which reaches the
            // caller.
            currentIndex = Integer.parseInt(paramsMap.get("index"));
        } else {
            // A null url resets the index to 0.
            currentIndex = 0;
        }
    }


    private void loadNextPage() {

        try {
            if (checkNetworkFragment(view.getBaseActivity())) {
                int pageSize = view.getPageSize();
                int currentPageIndex = view.getWrongBookData().getCurrentPageNumber();
                int totalPageCount = view.getWrongBookData().getTotalPageNumber();
                // The next page is the current one plus 1. With current 2 and total 3, page 3 is
                // requested; with current 3, the toast is shown and no request goes out.
                currentPageIndex += 1;
                if (currentPageIndex <= totalPageCount) {
                    // Set before the request and cleared when parseWrongBook receives a
                    // 1063/1065 response.
                    loadingMore = true;
                    // Reuses the view's page size and callback; type 1 selects a next-page request
                    // code.
                    loadWrongBookPage(currentPageIndex, pageSize, 1, view.getResultCallback());
                } else {

                    view.getBaseActivity().showToast(view.getBaseActivity().getString(R.string.no_more_data));
                }
            }
        } catch (Exception ex) {
            logError(getClass(), "error_4", ex);
        }
    }
}
