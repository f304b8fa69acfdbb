/*
 * Helps the correction screens grade student answers. It shows a popup of correction-rate choices
 * and sends scores as one-entry JSON lists through HomeworkApi. Exam scores carrying the question
 * total go to correctExamAnswer with code 2019; the other scores go to correctHomeworkAnswer with
 * code 1017. The same codes are later passed to parseResult or parseFragmentResult to check the
 * server reply. Every method catches its own exceptions and logs them.
 */
package com.valteza.teacher.analysis.presenter;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.valteza.teacher.R;
import com.valteza.teacher.base.ActivityHelper;
import com.valteza.teacher.base.BaseActivity;
import com.valteza.teacher.base.BaseFragmentActivity;
import com.valteza.teacher.base.ResultCallback;
import com.valteza.teacher.entity.ClickStudentItemDataModel;
import com.valteza.teacher.entity.StudentAnswerEntity;
import com.valteza.teacher.request.HomeworkApi;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AnswerScoreController extends ActivityHelper {


    /**
     * One HomeworkApi instance, created in the constructor and shared by all the submit methods.
     */
    private HomeworkApi request;

    public AnswerScoreController() {
        request = new HomeworkApi();
    }


    /**
     * 展示批改率设置弹窗
     *
     * @param view
     * @param itemClickListener
     */
    public PopupWindow showCorrectRatePopup(Context context, View view, View.OnClickListener itemClickListener) {
        // Both rate icons report to the same listener, which must tell them apart by view.
        View popupView = View.inflate(context, R.layout.correct_rate_popuwindow_layout, null);
        ImageView thirty = (ImageView) popupView.findViewById(R.id.correct_rate_30);
        ImageView sixty = (ImageView) popupView.findViewById(R.id.correct_rate_60);

        thirty.setOnClickListener(itemClickListener);
        sixty.setOnClickListener(itemClickListener);

        PopupWindow pw = new PopupWindow(popupView, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        int width, height;
        // measure(0, 0) uses unspecified size specs, so the popup's natural size is known before
        // it is placed.
        popupView.measure(0, 0);
        width = popupView.getMeasuredWidth();
        height = popupView.getMeasuredHeight();
        int[] location = new int[2];
        // The popup needs a background set for outside taps to dismiss it on older platform
        // versions.
        pw.setBackgroundDrawable(new BitmapDrawable());
        pw.setOutsideTouchable(true);
        pw.setFocusable(true);
        view.getLocationOnScreen(location);
        // Centres the popup horizontally over the anchor and places its bottom edge on the
        // anchor's top edge. For example, with the anchor at x=100 and 200px wide, and a popup
        // 120px wide, x = 100 + 100 - 60 = 140.
        pw.showAtLocation(view, Gravity.NO_GRAVITY, location[0] + view.getWidth() / 2 - width / 2, location[1] - height);
        return pw;
    }


    /**
     * 提交批改结果（含题目总分）
     *
     * @param answerID           学生答案id
     * @param classID            当前班级id
     * @param homeworkID         当前作业id
     * @param is_right           是否正确
     * @param questionID         题目id
     * @param score              获得分数
     * @param studentID          学生id
     * @param totalQustionScore  题目总分
     * @param resultCallback
     * @param baseFragmentActivity
     */
    public void submitScoreWithTotal(int answerID,
                                     int classID,
                                     int homeworkID,
                                     boolean is_right,
                                     int questionID,
                                     double score,
                                     int studentID,
                                     double totalQustionScore,
                                     final ResultCallback resultCallback,
                                     final BaseFragmentActivity baseFragmentActivity) {

        // If the network check fails, nothing is sent and the progress indicator is not shown.
        try {
            if (checkNetworkFragment(baseFragmentActivity)) {
                baseFragmentActivity.showProgress();
                JSONObject jsonObject = new JSONObject();
                JSONArray jsonArray = new JSONArray();

                // The reply is delivered to resultCallback with code 2019, and parseFragmentResult
                // can then check it.
                JSONObject scoreJson = new JSONObject();

                scoreJson.put("answerID", answerID);
                scoreJson.put("classID", classID);
                scoreJson.put("homeworkID", homeworkID);
                scoreJson.put("is_right", is_right);
                scoreJson.put("questionID", questionID);
                scoreJson.put("score", score);
                scoreJson.put("studentID", studentID);
                // totalScore is the question's full score, sent beside the awarded score.
                scoreJson.put("totalScore", totalQustionScore);
                jsonArray.put(scoreJson);
                jsonObject.put("studentAnswerScoreList", jsonArray);
                request.correctExamAnswer(jsonObject, resultCallback, 2019);

            }
        } catch (Exception e) {
            logError(getClass(), "error_2", e);
        }
    }

    /**
     * 提交批改结果
     *
     * @param answer
     * @param classID
     * @param homeworkID
     * @param is_right
     * @param score
     * @param resultCallback
     * @param baseActivity
     */
    public void submitAnswerScore(StudentAnswerEntity answer,
                                  int classID, int homeworkID,
                                  boolean is_right, double score,
                                  final ResultCallback resultCallback,
                                  final BaseActivity baseActivity) {
        // Takes the IDs from the answer itself. The total comes from its question entity, so a
        // null question entity throws, and the exception is caught and logged.
        try {
            if (checkNetwork(baseActivity)) {
                baseActivity.showProgress();
                JSONObject jsonObject = new JSONObject();
                JSONArray jsonArray = new JSONArray();
                JSONObject scoreJson = new JSONObject();
                scoreJson.put("answerID", answer.getAnswerID());
                scoreJson.put("classID", classID);
                scoreJson.put("homeworkID", homeworkID);
                scoreJson.put("is_right", is_right);
                scoreJson.put("questionID", answer.getQuestionID());
                scoreJson.put("score", score);
                scoreJson.put("studentID", answer.getStudentID());
                scoreJson.put("totalScore", answer.getQuestionsEntity().getQuestionScore());
                jsonArray.put(scoreJson);
                jsonObject.put("studentAnswerScoreList", jsonArray);
                request.correctExamAnswer(jsonObject, resultCallback, 2019);
            }
        } catch (Exception e) {
            logError(getClass(), "error_3", e);
        }
    }


    /**
     * 提交批改结果
     *
     * @param answerID
     * @param classID
     * @param homeworkID
     * @param is_right
     * @param questionID
     * @param score
     * @param studentID
     * @param resultCallback
     * @param baseFragmentActivity
     */
    public void submitScoreWithoutTotal(int answerID,
                                        int classID,
                                        int homeworkID,
                                        boolean is_right,
                                        int questionID,
                                        double score,
                                        int studentID,
                                        final ResultCallback resultCallback,
                                        final BaseFragmentActivity baseFragmentActivity) {

        // Same payload as submitScoreWithTotal but without totalScore, sent to the homework
        // endpoint under code 1017.
        try {
            if (checkNetworkFragment(baseFragmentActivity)) {
                baseFragmentActivity.showProgress();
                JSONObject jsonObject = new JSONObject();
                JSONArray jsonArray = new JSONArray();

                JSONObject scoreJson = new JSONObject();

                scoreJson.put("answerID", answerID);
                scoreJson.put("classID", classID);
                scoreJson.put("homeworkID", homeworkID);
                scoreJson.put("is_right", is_right);
                scoreJson.put("questionID", questionID);
                scoreJson.put("score", score);
                scoreJson.put("studentID", studentID);
                jsonArray.put(scoreJson);
                jsonObject.put("studentAnswerScoreList", jsonArray);
                request.correctHomeworkAnswer(jsonObject, resultCallback, 1017);

            }
        } catch (Exception e) {
            logError(getClass(), "error_2", e);
        }
    }

    /**
     * 提交批改结果
     *
     * @param answer
     * @param classID
     * @param homeworkID
     * @param is_right
     * @param score
     * @param resultCallback
     * @param baseActivity
     */
    public void submitAnswerScoreInt(StudentAnswerEntity answer,
                                     int classID, int homeworkID,
                                     boolean is_right, int score,
                                     final ResultCallback resultCallback,
                                     final BaseActivity baseActivity) {
        // Like submitAnswerScore but sends an integer score, no total, and uses the homework
        // endpoint with code 1017.
        try {
            if (checkNetwork(baseActivity)) {
                baseActivity.showProgress();
                JSONObject jsonObject = new JSONObject();
                JSONArray jsonArray = new JSONArray();
                JSONObject scoreJson = new JSONObject();
                scoreJson.put("answerID", answer.getAnswerID());
                scoreJson.put("classID", classID);
                scoreJson.put("homeworkID", homeworkID);
                scoreJson.put("is_right", is_right);
                scoreJson.put("questionID", answer.getQuestionID());
                scoreJson.put("score", score);
                scoreJson.put("studentID", answer.getStudentID());
                jsonArray.put(scoreJson);
                jsonObject.put("studentAnswerScoreList", jsonArray);
                request.correctHomeworkAnswer(jsonObject, resultCallback, 1017);
            }
        } catch (Exception e) {
            logError(getClass(), "error_3", e);
        }
    }


    /**
     * 从未批改列表中找出该学生对应题目的答案
     *
     * @param dataList
     * @param sID
     * @param clickStudentItemDataModel
     * @return
     */
    public StudentAnswerEntity findUncorrectedAnswer(List<StudentAnswerEntity> dataList, int sID, ClickStudentItemDataModel clickStudentItemDataModel) {
        // Returns the first answer whose student ID matches sID and whose question ID equals the
        // model's questionID parsed as an integer. If the string does not parse, the exception is
        // caught and null is returned, as it is for an empty list or no match.
        try {
            if (dataList != null && dataList.size() > 0) {
                for (StudentAnswerEntity answer : dataList) {
                    if (sID == answer.getStudentID() &&
                            answer.getQuestionsEntity().getQuestionID() == Integer.parseInt(clickStudentItemDataModel.getQuestionID())) {
                        return answer;
                    }
                }
            }
        } catch (Exception e) {
            logError(getClass(), "error_1", e);
        }
        return null;
    }


    /**
     * True only when the string is valid JSON and checkActivityResponse accepts it for the given
     * request code. Malformed text gives false.
     */
    public boolean parseResult(String resultString, int type, BaseActivity context) {
        try {
            JSONObject result = new JSONObject(resultString);
            if (checkActivityResponse(result, context, type)) {
                return true;
            }
        } catch (Exception e) {
            logError(getClass(), "error_4", e);

        }
        return false;
    }

    /**
     * Fragment-activity twin of parseResult, using checkFragmentResponse.
     */
    public boolean parseFragmentResult(String resultString, int type, BaseFragmentActivity context) {
        try {
            JSONObject result = new JSONObject(resultString);
            if (checkFragmentResponse(result, context, type)) {
                return true;
            }
        } catch (Exception e) {
            logError(getClass(), "error_4", e);

        }
        return false;
    }


}
