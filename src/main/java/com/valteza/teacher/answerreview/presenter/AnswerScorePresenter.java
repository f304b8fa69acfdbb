/*
 * Sends a teacher's score for one wrong-book answer, offers a popup for picking the correctness
 * rate, and reads the server replies. submitScore builds a single-entry studentAnswerScoreList and
 * posts it under request code 1079, but only when the network check passes; it shows progress
 * first. The reply reaches the caller's ResultCallback, whose handler can pass it to
 * parseScoreResult or parseStudentIndex. Request and parsing errors are logged instead of thrown.
 */
package com.valteza.teacher.answerreview.presenter;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.valteza.teacher.R;
import com.valteza.teacher.base.ActivityHelper;
import com.valteza.teacher.base.BaseFragmentActivity;
import com.valteza.teacher.base.ResultCallback;
import com.valteza.teacher.entity.QuestionsEntity;
import com.valteza.teacher.entity.StudentEntity;
import com.valteza.teacher.entity.WrongBookAnswerEntity;
import com.valteza.teacher.request.HomeworkApi;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AnswerScorePresenter extends ActivityHelper {

    /**
     * One API instance per presenter, reused by every submit.
     */
    private HomeworkApi model = new HomeworkApi();

    public AnswerScorePresenter() {}

    /**
     * 给错题同步数据打分
     * @param scoreRate 分值比率
     */
    public void submitScore(WrongBookAnswerEntity wbae,QuestionsEntity questionsEntity,StudentEntity studentEntity, boolean correctState,
                            int scoreRate, ResultCallback callback, BaseFragmentActivity activity){
        try {
            if (checkNetworkFragment(activity)) {
                // Progress is shown only after the network check passes; nothing in this method
                // hides it.
                activity.showProgress();
                JSONObject root = new JSONObject();
                JSONArray answerJSONArray = new JSONArray();
                JSONObject answerJSONObject = new JSONObject();
                answerJSONObject.put("is_right", correctState);
                answerJSONObject.put("score", scoreRate);
                // IDs come from the answer entity when one is given, and otherwise from the
                // question plus the student. If both entities are null, the entry carries only
                // is_right and score.
                if(wbae!=null) {
                    answerJSONObject.put("answerID", wbae.getAnswerID());
                    answerJSONObject.put("classID", wbae.getClassID());
                    answerJSONObject.put("homeworkID", wbae.getHomeworkID());
                    answerJSONObject.put("questionID", wbae.getQuestionID());
                    answerJSONObject.put("studentID", wbae.getStudentID());
                }else if (questionsEntity!=null){
                    answerJSONObject.put("answerID",questionsEntity.getErrorAnswerID());
                    answerJSONObject.put("classID",questionsEntity.getClassID());
                    answerJSONObject.put("homeworkID",questionsEntity.getHomeworkID());
                    answerJSONObject.put("questionID",questionsEntity.getQuestionID());
                    answerJSONObject.put("studentID",studentEntity.getStudentID());
                }

                answerJSONArray.put(answerJSONObject);
                root.put("studentAnswerScoreList", answerJSONArray);
                // 1079 is the request code that comes back to the callback with the reply.
                model.correctWrongbookAnswer(root, callback, 1079);
            }
        } catch (Exception ex) {
            logError(getClass(), "error_1", ex);
        }
    }

    /**
     * 显示选择正确率
     */
    public PopupWindow showCorrectRatePopup(Context context, View v, View.OnClickListener rateOnClick){

        // Inflated with no parent because the popup window becomes its container.
        View rateView = View.inflate(context, R.layout.correct_rate_popuwindow_layout,null);
        ImageView twenty_rate = (ImageView) rateView.findViewById(R.id.correct_rate_30);
        ImageView sixty_rate = (ImageView) rateView.findViewById(R.id.correct_rate_60);
        twenty_rate.setOnClickListener(rateOnClick);
        sixty_rate.setOnClickListener(rateOnClick);

        PopupWindow popupWindow = new PopupWindow(rateView,
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Measuring with 0,0 (an unspecified spec) gives the content's natural size before it is
        // shown. The offsets below need that size.
        rateView.measure(0,0);
        int measuredWidth = rateView.getMeasuredWidth();
        int measuredHeight = rateView.getMeasuredHeight();
        int[] location =new int[2];
        // The empty background drawable, together with outside-touchable and focusable, lets a
        // touch outside the popup dismiss it.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        v.getLocationOnScreen(location);
        // Centers the popup horizontally over v and puts its bottom at v's top. For example, v at
        // x = 100 with width 80 and a popup 120 wide gives x = 100 + 40 - 60 = 80. With v at y =
        // 500 and a popup 60 tall, y = 440.
        popupWindow.showAtLocation(v
                , Gravity.NO_GRAVITY
                , location[0] + v.getWidth() / 2 - measuredWidth / 2
                , location[1] - measuredHeight);
        // The caller receives the shown window and can dismiss it.
        return popupWindow;
    }


    /**
     * 解析返回的studentID在当前列表中的索引，没有则返回-1
     */
    public int parseStudentIndex(String result, BaseFragmentActivity activity,
                                int requestCode, List<WrongBookAnswerEntity> list) {
        try {
            JSONObject json = new JSONObject(result);
            if (checkFragmentResponse(json, activity, requestCode)) {
                // optInt gives 0 when studentID is absent, so such a reply matches a student whose
                // ID is 0 if the list has one.
                int studentID = json.optInt("studentID");
                if(list!=null&&list.size()>0){
                    // A linear scan that returns the first match, so later duplicates are never
                    // reached. A null or empty list gives -1.
                    for(int i=0;i<list.size();i++){
                        if(list.get(i).getStudentID()==studentID){
                            return i;
                        }
                    }
                }
            }
        } catch (Exception ex) {
            logError(getClass(), "error_1", ex);
        }
        return -1;
    }

    /**
     * 解析打分结果
     */
    public boolean parseScoreResult(String result, BaseFragmentActivity activity,
                                int requestCode) {
        try {
            JSONObject json = new JSONObject(result);
            // True only when the reply parses as JSON and passes the shared response check;
            // malformed text is logged and gives false.
            if (checkFragmentResponse(json, activity, requestCode)) return true;
        } catch (Exception ex) {
            logError(getClass(), "error_2", ex);
        }
        return false;
    }
}
