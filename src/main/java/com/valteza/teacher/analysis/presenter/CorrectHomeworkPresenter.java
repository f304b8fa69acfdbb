/*
 * Builds and updates the data behind a homework-correction screen. Question and answer entities
 * are serialized with fastjson, reparsed as org.json objects and given extra fields such as
 * noCheckStudentID, then parsed back into display models that are appended to the view's no-check
 * list. The same class keeps the view's cached right, wrong, corrected and uncorrected answer
 * lists in step after a grade changes, and routes URL actions to new activities or view callbacks.
 * It also records, uploads and saves voice comments. Recording must run startRecord, stopRecord,
 * then uploadAudio, because the upload reads the same fixed audio.mp3 path that getRecordFilePath
 * gives the recorder.
 */
package com.valteza.teacher.analysis.presenter;

import android.media.MediaRecorder;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.PopupWindow;

import com.alibaba.fastjson.JSON;
import com.valteza.teacher.R;
import com.valteza.teacher.callback.AnswerCheckView;
import com.valteza.teacher.base.ActivityHelper;
import com.valteza.teacher.base.BaseActivity;
import com.valteza.teacher.base.ResultCallback;
import com.valteza.teacher.config.AppConfig;
import com.valteza.teacher.entity.AudiosEntity;
import com.valteza.teacher.entity.ClickStudentItemDataModel;
import com.valteza.teacher.entity.NoCheckQuestionDataModel;
import com.valteza.teacher.entity.QuestionAnswerModel;
import com.valteza.teacher.entity.ShowStudentAnswerModel;
import com.valteza.teacher.entity.StudentAnswerEntity;
import com.valteza.teacher.entity.StudentAnswerModel;
import com.valteza.teacher.entity.StudentEntity;
import com.valteza.teacher.request.ResourceApi;
import com.valteza.teacher.util.AnalyticsEvents;
import com.valteza.teacher.util.AppLogger;
import com.valteza.teacher.util.DateFormats;
import com.valteza.teacher.modules.check.activity.CorrectAnswerActivity;
import com.valteza.teacher.modules.check.activity.CorrectHomeworkActivity;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述：批改作业逻辑处理
 */

public class CorrectHomeworkPresenter extends ActivityHelper implements View.OnClickListener {

    /**
     * Source and sink of all shared state: every builder below appends to view.getNoCheckList(),
     * and the update methods change the answer lists that view returns in place.
     */
    private AnswerCheckView view;
    /**
     * Created once in the constructor; saveAudios and uploadAudio send their requests through it.
     */
    private ResourceApi request;
    /**
     * Page position taken from URL actions: onTitle, onDeleteVideo and onPlayVideo write it, while
     * onLargeImg, setQuestionAudio and getCurrentPosition read it. Until one of those writers runs
     * it stays 0.
     */
    public int pageIndex = 0;

    /**
     * 设置控制接口
     *
     * @param view 控制接口
     */
    public CorrectHomeworkPresenter(AnswerCheckView view) {
        this.view = view;
        request = new ResourceApi();
    }

    /**
     * 取消Popupwindow
     *
     * @param window
     */
    private void dismissPopup(PopupWindow window) {
        // The window comes from a view tag that may be unset, so a null window or one already
        // hidden is simply ignored.
        if (window != null && window.isShowing()) {
            window.dismiss();
        }
    }

    /**
     * 把语音列表转换成JSONArray
     *
     * @param audios 语音列表
     * @return
     */
    private JSONArray toAudiosJsonArray(List<AudiosEntity> audios) throws JSONException {
        // Each entity is turned into a fastjson string and reparsed as an org.json object, so the
        // array holds one object per entry in the same order. A null list throws
        // NullPointerException, which saveAudios catches.
        JSONArray array = new JSONArray();
        for (AudiosEntity entity : audios) {
            array.put(new JSONObject(JSON.toJSONString(entity)));
        }
        return array;
    }

    /**
     * Linear search of the set for the answer whose question ID equals the model's string ID
     * parsed as an int. A null or empty set, no match, or a parse failure logged under error_4 all
     * return null. onPageStart passes this result on unchanged for status 4.
     */
    private QuestionAnswerModel findAnswerForQuestion(Set<QuestionAnswerModel> answers, ClickStudentItemDataModel model) {
        try {
            if (answers != null && answers.size() > 0) {
                // Parsed once before the loop; a non-numeric ID throws NumberFormatException here
                // and lands in the catch below.
                final int questionId = Integer.parseInt(model.getQuestionID());
                final Iterator<QuestionAnswerModel> it = answers.iterator();
                while (it.hasNext()) {
                    final QuestionAnswerModel item = it.next();
                    if (item.getQuestionsEntity().getQuestionID() == questionId) {
                        return item;
                    }
                }
            }
        } catch (Exception e) {
            logError(getClass(), "error_4", e);
        }
        return null;
    }

    /**
     * Wraps one student in a one-element array. If findStudent returns null, the list still has
     * one element and that element is null.
     */
    private JSONArray buildStudentArray(int studentId) throws Exception {
        List<StudentEntity> studentList = new ArrayList<>();
        studentList.add(findStudent(studentId));
        return new JSONArray(JSON.toJSONString(studentList));
    }

    /**
     * Maps each student ID stored for this question to its StudentEntity. A question with no key
     * gives an empty array, and an ID absent from studentMap adds a null entry.
     */
    private JSONArray buildNoCorrectStudentIds(int questionID, Map<Integer, List<Integer>> studentNoCorr, Map<Integer, StudentEntity> studentMap) throws JSONException {
        List<StudentEntity> list = new ArrayList<>();
        if (studentNoCorr.containsKey(questionID)) {
            for (Integer id : studentNoCorr.get(questionID)) {
                list.add(studentMap.get(id));
            }
        }
        return new JSONArray(JSON.toJSONString(list));
    }

    /**
     * Same mapping as buildNoCorrectStudentIds but driven by the answers' student IDs; a null or
     * empty answer list yields an empty array.
     */
    private JSONArray buildNoCorrectStudentArray(List<StudentAnswerEntity> noCorrAnswer, Map<Integer, StudentEntity> studentMap) throws JSONException {
        List<StudentEntity> list = new ArrayList<>();
        if (noCorrAnswer != null && noCorrAnswer.size() > 0) {
            for (StudentAnswerEntity answer : noCorrAnswer) {
                list.add(studentMap.get(answer.getStudentID()));
            }
        }
        return new JSONArray(JSON.toJSONString(list));
    }

    /**
     * Collects the user entity of each answer in list order; the list must be non-null or the loop
     * throws.
     */
    private JSONArray buildUserEntityArray(List<StudentAnswerEntity> answer) throws Exception {
        List<Object> userEntityList = new ArrayList<>();
        for (StudentAnswerEntity entity : answer) {
            userEntityList.add(entity.getUserEntity());
        }
        return new JSONArray(JSON.toJSONString(userEntityList));
    }

    /**
     * Rearranges the list in place by comparing getMyIndex at positions i and j and swapping when
     * i's value is smaller, costing about n² comparisons. Example [myIndex 2, 1]: at i=1, j=0 the
     * check 1 < 2 swaps the pair, giving [1, 2].
     */
    private void sortAnswersByIndex(List<StudentAnswerEntity> list) {
        StudentAnswerEntity temp;
        for (int i = 0; i < list.size(); i++) {
            for (int j = 0; j < list.size() - 1; j++) {
                if (list.get(i).getQuestionsEntity().getMyIndex() < list.get(j).getQuestionsEntity().getMyIndex()) {
                    temp = list.get(i);
                    list.set(i, list.get(j));
                    list.set(j, temp);
                }
            }
        }
    }

    /**
     * For each key, the first answer's question entity serves as the template, and the user
     * entities of all answers under that key become noCheckStudentID. An empty list under a key
     * throws IndexOutOfBoundsException. That stops the loop and logs error_7, but models built
     * earlier are still appended below.
     */
    public void buildNoCheckFromAllAnswers(Map<Integer, List<StudentAnswerEntity>> set) {
        final List<NoCheckQuestionDataModel> noCheckQuestionDataModelList = new ArrayList<>();
        try {
            for (int key : set.keySet()) {
                final StudentAnswerEntity ae = set.get(key).get(0);
                final JSONObject array = new JSONObject(JSON.toJSONString(ae.getQuestionsEntity()));
                array.put("noCheckStudentID", buildUserEntityArray(set.get(key)));
                noCheckQuestionDataModelList.add(JSON.parseObject(array.toString(), NoCheckQuestionDataModel.class));
            }
        } catch (Exception e) {
            logError(getClass(), "error_7", e);
        }
        // Kept outside the try so a partial result is still added to the view's list.
        view.getNoCheckList().addAll(noCheckQuestionDataModelList);
    }

    /**
     * Reports the page position last set by a URL action.
     */
    public int getCurrentPosition() {
        return pageIndex;
    }

    /**
     * 获取未批改题目列表
     *
     * @param entity  题目
     * @param studentMap 学生MAP
     * @param activity     依赖依赖
     */
    public void buildNoCheckFromQuestion(QuestionAnswerModel entity, Map<Integer, StudentEntity> studentMap, BaseActivity activity) {
        // Builds one model from a single question and appends it; the uncorrected answers become
        // the student array. Any failure logs error_1 and appends nothing.
        NoCheckQuestionDataModel questionDataModel;
        try {
            final JSONObject jsonObject = new JSONObject(JSON.toJSONString(entity.getQuestionsEntity()));
            jsonObject.put("noCheckStudentID", buildNoCorrectStudentArray(entity.getNoCorrAnswer(), studentMap));
            questionDataModel = JSON.parseObject(jsonObject.toString(), NoCheckQuestionDataModel.class);
            view.getNoCheckList().add(questionDataModel);
        } catch (Exception e) {
            logError(getClass(), "error_1", e);
        }
    }

    /**
     * 获取未批改题目列表
     *
     * @param set             题目
     * @param studentNoCorr   学生未批改答案
     * @param studentMap      学生MAP
     * @param activity        依赖依赖
     */
    public void buildNoCheckFromAnswerSet(Set<QuestionAnswerModel> set, Map<Integer, List<Integer>> studentNoCorr, Map<Integer, StudentEntity> studentMap, BaseActivity activity) {
        // Appends nothing unless both the question set and the per-question uncorrected map are
        // non-empty. Otherwise it adds one model per question, with an empty student array for
        // questions lacking a map entry.
        List<NoCheckQuestionDataModel> noCheckQuestionDataModelList = new ArrayList<>();
        try {
            if (set.size() > 0 && studentNoCorr.size() > 0) {
                for (QuestionAnswerModel entity : set) {
                    final JSONObject jsonObject = new JSONObject(JSON.toJSONString(entity.getQuestionsEntity()));
                    jsonObject.put("noCheckStudentID", buildNoCorrectStudentIds(entity.getQuestionsEntity().getQuestionID(), studentNoCorr, studentMap));
                    noCheckQuestionDataModelList.add(JSON.parseObject(jsonObject.toString(), NoCheckQuestionDataModel.class));
                }
            }
        } catch (Exception e) {
            logError(getClass(), "error_2", e);
        }
        view.getNoCheckList().addAll(noCheckQuestionDataModelList);
    }

    /**
     * 填充答题页答案列表
     *
     * @param myAnswers   答案列表
     * @param checkStatus 当前阅卷状态
     */
    public List<ShowStudentAnswerModel> buildAnswerDetails(List<StudentAnswerEntity> myAnswers, int checkStatus) {
        // Returns a new list that is empty for null or empty input. Each answer's question JSON
        // gains userAnswer, score, studentId, code and, when the student resolves, userName. An
        // exception stops the loop but keeps the items already built in the returned list.
        final List<ShowStudentAnswerModel> list = new ArrayList<>();
        if (myAnswers != null) {
            try {
                if (myAnswers.size() > 0) {
                    for (StudentAnswerEntity entity : myAnswers) {
                        JSONObject object = new JSONObject(JSON.toJSONString(entity.getQuestionsEntity()));
                        object.put("userAnswer", entity.getAnswer());
                        object.put("score", entity.getScore());
                        object.put("studentId", entity.getStudentID());
                        // findStudent runs twice; userName is left out of the object entirely when
                        // no student is found.
                        if (findStudent(entity.getStudentID()) != null) {
                            object.put("userName", findStudent(entity.getStudentID()).getUserName());
                        }
                        object.put("code", entity.getCode());
                        // status and questionScore are only copied for check statuses 6 to 9, so
                        // for other statuses those model fields keep whatever defaults the model
                        // has.
                        if (checkStatus == 6 || checkStatus == 7 || checkStatus == 8 || checkStatus == 9) {
                            object.put("status", entity.getStatus());
                            object.put("questionScore", entity.getQuestionsEntity().getQuestionScore());
                        }
                        list.add(JSON.parseObject(object.toString(), ShowStudentAnswerModel.class));
                    }
                }
            } catch (Exception e) {
                logError(getClass(), "error_5", e);
                e.printStackTrace();
            }
        }
        return list;
    }

    /**
     * 搜集答案列表
     *
     * @param listData 结果集
     * @param status   当前查阅状态
     */
    public List<List<StudentAnswerEntity>> groupAnswers(List<List<StudentAnswerEntity>> listData, int status) {
        // Appends up to two groups to listData and returns the same list object. Nothing is added
        // when the view has no current question.
        if (view.getCurrentQuestion() != null) {
            // For 8 and 9, wrong answers form the first group. The second group merges
            // uncorrected, unsubmitted and right answers in that order. Example: 2 wrong, 1
            // uncorrected, 3 right gives groups of sizes 2 and 4.
            if (status == 8
                    || status == 9) {
                if (view.getCurrentQuestion().getWrongAnswer() != null
                        && view.getCurrentQuestion().getWrongAnswer().size() > 0) {
                    listData.add(view.getCurrentQuestion().getWrongAnswer());
                }
                List<StudentAnswerEntity> temp = new ArrayList<>();
                if (view.getCurrentQuestion().getNoCorrAnswer() != null
                        && view.getCurrentQuestion().getNoCorrAnswer().size() > 0) {
                    temp.addAll(view.getCurrentQuestion().getNoCorrAnswer());
                }
                if (view.getCurrentQuestion().getNoSubmitAnswer() != null
                        && view.getCurrentQuestion().getNoSubmitStudent().size() > 0) {
                    temp.addAll(view.getCurrentQuestion().getNoSubmitAnswer());
                }
                if (view.getCurrentQuestion().getRightAnswer() != null
                        && view.getCurrentQuestion().getRightAnswer().size() > 0) {
                    temp.addAll(view.getCurrentQuestion().getRightAnswer());
                }
                if (temp.size() > 0) {
                    listData.add(temp);
                }
            } else {
                // This branch reads the right, uncorrected, wrong and no-submit lists without null
                // checks, so all four must be non-null here.
                final List<StudentAnswerEntity> correctedList = new ArrayList<>();
                // Right answers go in as their own group, by reference to the view's list rather
                // than a copy.
                if (view.getCurrentQuestion().getRightAnswer().size() > 0) {
                    listData.add(view.getCurrentQuestion().getRightAnswer());
                }

                if (view.getCurrentQuestion().getNoCorrAnswer().size() > 0) {
                    correctedList.addAll(view.getCurrentQuestion().getNoCorrAnswer());
                }

                // Only wrong answers with status 3 join the combined group, ordered by
                // StudentAnswerEntity's own natural ordering after the uncorrected answers.
                if (view.getCurrentQuestion().getWrongAnswer().size() > 0) {
                    List<StudentAnswerEntity> tempWrong = new ArrayList<>();
                    for (StudentAnswerEntity item : view.getCurrentQuestion().getWrongAnswer()) {
                        if (item.getStatus() == 3) {
                            tempWrong.add(item);
                        }
                    }
                    Collections.sort(tempWrong);
                    correctedList.addAll(tempWrong);
                }

                // Each student who did not submit becomes a placeholder entity with status 1 and
                // only the student ID set.
                if (view.getCurrentQuestion().getNoSubmitStudent().size() > 0) {
                    StudentAnswerEntity temp;
                    for (Integer item : view.getCurrentQuestion().getNoSubmitStudent()) {
                        temp = new StudentAnswerEntity();
                        temp.setStatus(1);
                        temp.setStudentID(item);
                        correctedList.add(temp);
                    }
                }

                // Added only when non-empty, so this branch yields zero, one or two groups.
                if (correctedList.size() > 0) {
                    listData.add(correctedList);
                }
            }
        }

        return listData;
    }

    /**
     * 找出这个学生
     *
     * @param studentId 学生ID
     */
    public StudentEntity findStudent(int studentId) {
        // Looks up the app's student collection for the view's current index, then the entry for
        // studentId. It returns null when the outer collection or the entry for the index is
        // missing.
        if (view.getContext().app.getStudents() != null && view.getContext().app.getStudents().get(view.getCurrentIndex()) != null) {
            return view.getContext().app.getStudents().get(view.getCurrentIndex()).get(studentId);
        }
        return null;
    }

    /**
     * 获取未批改题目列表
     *
     * @param answerModel 所有答案
     * @param status      当前查阅状态
     */
    public void buildNoCheckFromStudentAnswer(StudentAnswerModel answerModel, int status) {
        // Runs only when noCorrection is non-empty, including for statuses 6 to 9. Outside 6 to 9
        // each uncorrected answer becomes a model with a one-student array. For 6 to 9 all of
        // myAnswers are used instead, with status, score and questionScore added. An exception
        // logs error_6, and models built before it are still appended.
        List<NoCheckQuestionDataModel> noCheckQuestionDataModelList = new ArrayList<>();
        try {
            if (answerModel.getNoCorrection() != null && answerModel.getNoCorrection().size() > 0) {
                if (status != 6 && status != 7 && status != 8 && status != 9) {
                    for (StudentAnswerEntity entity : answerModel.getNoCorrection()) {
                        final JSONObject jsonObject = new JSONObject(JSON.toJSONString(entity.getQuestionsEntity()));
                        jsonObject.put("noCheckStudentID", buildStudentArray(entity.getStudentID()));
                        noCheckQuestionDataModelList.add(JSON.parseObject(jsonObject.toString(), NoCheckQuestionDataModel.class));
                    }

                } else {
                    for (StudentAnswerEntity entity : answerModel.getMyAnswers()) {
                        final JSONObject jsonObject = new JSONObject(JSON.toJSONString(entity.getQuestionsEntity()));
                        jsonObject.put("noCheckStudentID", buildStudentArray(entity.getStudentID()));
                        jsonObject.put("status", entity.getStatus());
                        jsonObject.put("score", entity.getScore());
                        jsonObject.put("questionScore", entity.getQuestionsEntity().getQuestionScore());
                        noCheckQuestionDataModelList.add(JSON.parseObject(jsonObject.toString(), NoCheckQuestionDataModel.class));
                    }
                }
            }
        } catch (Exception e) {
            logError(getClass(), "error_6", e);
        }
        view.getNoCheckList().addAll(noCheckQuestionDataModelList);
    }

    /**
     * 构建语音名字
     *
     * @param questionId 题目ID
     * @param playerType 播放类型
     * @param studentId  学生ID
     */
    public String buildAudioFileName(String questionId, String playerType, String studentId) {
        // Example: teacher 12, question "34", type "2", student "0" gives "audio/12_34_2_0_"
        // followed by the compact timestamp and ".mp3", so repeated uploads get distinct names.
        return "audio"
                + "/"
                + view.getContext().app.getTeacherUser().getTeacherID()
                + "_"
                + questionId
                + "_"
                + playerType
                + "_"
                + studentId
                + "_"
                + DateFormats.currentCompactTimestamp() + ".mp3";
    }

    /**
     * 更新当前批改的答案
     */
    @SuppressWarnings("all")
    public void updateNoCheckAnswer(StudentAnswerEntity sae, int status) {
        // Sizes are read before the switch. For status 7 only the last student answer's corrected
        // and uncorrected sizes are set; for every other status only the current answer's right
        // and wrong sizes are, and the rest stay 0.
        int rightSize = 0, wrongSize = 0, noConrrectedSize = 0, correctedSize = 0;
        if (status == 7) {
            correctedSize = view.getLastStudentAnswer().getConrrectedAnswer().size();
            noConrrectedSize = view.getLastStudentAnswer().getNoCorrection().size();
        } else {
            rightSize = view.getStudentAnswer().getRightAnswer().size();
            wrongSize = view.getStudentAnswer().getWrongAnswer().size();
        }
        // Default case matches by answer ID. A score of exactly 100 moves the answer into the
        // right list and re-sorts it. Any other score moves it from right to wrong only if it was
        // in right; an answer already in wrong keeps its old entry.
        switch (status) {
            default: {
                // 按答案ID查找
                int rightIndex = -1, wrongIndex = -1;
                for (int i = 0; i < rightSize; i++) {
                    if (view.getStudentAnswer().getRightAnswer().get(i).getAnswerID() == sae.getAnswerID()) {
                        rightIndex = i;
                        break;
                    }
                }

                for (int i = 0; i < wrongSize; i++) {
                    if (view.getStudentAnswer().getWrongAnswer().get(i).getAnswerID() == sae.getAnswerID()) {
                        wrongIndex = i;
                        break;
                    }
                }
                if (sae.getScore() == 100) {
                    if (rightIndex == -1) {
                        view.getStudentAnswer().getRightAnswer().add(sae);
                        sortAnswersByIndex(view.getStudentAnswer().getRightAnswer());
                        // Because wrongIndex is an int, this calls List.remove by position. The
                        // answer must be in the wrong list at this point, since -1 would throw
                        // IndexOutOfBoundsException.
                        view.getStudentAnswer().getWrongAnswer().remove(wrongIndex);
                    }
                } else {
                    if (rightIndex != -1) {
                        view.getStudentAnswer().getRightAnswer().remove(rightIndex);
                        view.getStudentAnswer().getWrongAnswer().add(sae);
                        sortAnswersByIndex(view.getStudentAnswer().getWrongAnswer());
                    }
                }
            }
            break;

            // Status 7 matches by question myIndex in the last student answer. The answer is
            // dropped from the uncorrected list and any older corrected copy is replaced, whatever
            // the score. Both indexes point into different lists, so removing one cannot shift the
            // other.
            case 7: {
                int pos = -1, noPos = -1;
                for (int i = 0; i < correctedSize; i++) {
                    if (view.getLastStudentAnswer().getConrrectedAnswer().get(i).getQuestionsEntity().getMyIndex() == sae.getQuestionsEntity().getMyIndex()) {
                        pos = i;
                        break;
                    }
                }

                for (int i = 0; i < noConrrectedSize; i++) {
                    if (view.getLastStudentAnswer().getNoCorrection().get(i).getQuestionsEntity().getMyIndex() == sae.getQuestionsEntity().getMyIndex()) {
                        noPos = i;
                        break;
                    }
                }
                if (noPos != -1) {
                    view.getLastStudentAnswer().getNoCorrection().remove(noPos);
                }
                if (pos != -1) {
                    view.getLastStudentAnswer().getConrrectedAnswer().remove(pos);
                }
                view.getLastStudentAnswer().getConrrectedAnswer().add(sae);
            }
            break;

            // Status 6 clears any entry for the question from both lists, then appends sae
            // unsorted: to right on a full score, otherwise to wrong. Example: question score 5
            // with score 5 goes to right, and with score 3 goes to wrong.
            case 6: {
                int correctedIndex = -1, wrongIndex = -1;
                for (int i = 0; i < rightSize; i++) {
                    if (view.getStudentAnswer().getRightAnswer().get(i).getQuestionsEntity().getMyIndex() == sae.getQuestionsEntity().getMyIndex()) {
                        correctedIndex = i;
                        break;
                    }
                }

                for (int i = 0; i < wrongSize; i++) {
                    if (view.getStudentAnswer().getWrongAnswer().get(i).getQuestionsEntity().getMyIndex() == sae.getQuestionsEntity().getMyIndex()) {
                        wrongIndex = i;
                        break;
                    }
                }

                if (sae.getScore() == sae.getQuestionsEntity().getQuestionScore()) {
                    if (wrongIndex != -1) {
                        view.getStudentAnswer().getWrongAnswer().remove(wrongIndex);
                    }
                    if (correctedIndex != -1) {
                        view.getStudentAnswer().getRightAnswer().remove(correctedIndex);
                    }
                    view.getStudentAnswer().getRightAnswer().add(sae);
                } else {
                    if (correctedIndex != -1) {
                        view.getStudentAnswer().getRightAnswer().remove(correctedIndex);
                    }
                    if (wrongIndex != -1) {
                        view.getStudentAnswer().getWrongAnswer().remove(wrongIndex);
                    }
                    view.getStudentAnswer().getWrongAnswer().add(sae);
                }
            }
            break;

        }
    }

    /**
     * 更新答案的缓存数据
     */
    public void updateStudentAnswer(StudentAnswerEntity sae, int status) {
        // Like updateNoCheckAnswer, but it always edits view.getStudentAnswer(). Statuses 6 and 7
        // both take the corrected/uncorrected path; every other status uses right and wrong
        // matched by question myIndex with a 100-point threshold.
        int rightSize = 0, wrongSize = 0, noConrrectedSize = 0, correctedSize = 0;
        if (status == 7
                || status == 6) {
            correctedSize = view.getStudentAnswer().getConrrectedAnswer().size();
            noConrrectedSize = view.getStudentAnswer().getNoCorrection().size();
        } else {
            rightSize = view.getStudentAnswer().getRightAnswer().size();
            wrongSize = view.getStudentAnswer().getWrongAnswer().size();
        }

        if (status == 7
                || status == 6) {
            // The old uncorrected and corrected entries for this question are removed and sae is
            // appended to corrected, so each question appears there once.
            int pos = -1, noPos = -1;
            for (int i = 0; i < correctedSize; i++) {
                if (view.getStudentAnswer().getConrrectedAnswer().get(i).getQuestionsEntity().getMyIndex() == sae.getQuestionsEntity().getMyIndex()) {
                    pos = i;
                    break;
                }
            }
            for (int i = 0; i < noConrrectedSize; i++) {
                if (view.getStudentAnswer().getNoCorrection().get(i).getQuestionsEntity().getMyIndex() == sae.getQuestionsEntity().getMyIndex()) {
                    noPos = i;
                    break;
                }
            }
            if (noPos != -1) {
                view.getStudentAnswer().getNoCorrection().remove(noPos);
            }
            if (pos != -1) {
                view.getStudentAnswer().getConrrectedAnswer().remove(pos);
            }
            view.getStudentAnswer().getConrrectedAnswer().add(sae);
        } else {
            int correctedIndex = -1, wrongIndex = -1;
            for (int i = 0; i < rightSize; i++) {
                if (view.getStudentAnswer().getRightAnswer().get(i).getQuestionsEntity().getMyIndex() == sae.getQuestionsEntity().getMyIndex()) {
                    correctedIndex = i;
                    break;
                }
            }
            for (int i = 0; i < wrongSize; i++) {
                if (view.getStudentAnswer().getWrongAnswer().get(i).getQuestionsEntity().getMyIndex() == sae.getQuestionsEntity().getMyIndex()) {
                    wrongIndex = i;
                    break;
                }
            }

            // A full score adds sae to right and re-sorts only if the question is not already
            // there, also dropping any wrong entry. An answer already in right is left unchanged.
            if (sae.getScore() == 100) {
                if (correctedIndex == -1) {
                    view.getStudentAnswer().getRightAnswer().add(sae);
                    sortAnswersByIndex(view.getStudentAnswer().getRightAnswer());
                    if (wrongIndex != -1) {
                        view.getStudentAnswer().getWrongAnswer().remove(wrongIndex);
                    }
                }
            } else {
                // A lower score moves a right entry to wrong, and a wrong entry is replaced by
                // sae. Both paths re-sort wrong by myIndex.
                if (correctedIndex != -1) {
                    view.getStudentAnswer().getRightAnswer().remove(correctedIndex);
                    view.getStudentAnswer().getWrongAnswer().add(sae);
                    sortAnswersByIndex(view.getStudentAnswer().getWrongAnswer());
                }
                if (wrongIndex != -1) {
                    view.getStudentAnswer().getWrongAnswer().remove(wrongIndex);
                    view.getStudentAnswer().getWrongAnswer().add(sae);
                    sortAnswersByIndex(view.getStudentAnswer().getWrongAnswer());
                }
            }
        }
    }

    /**
     * 处理批改结果
     *
     * @param result        结果数据
     * @param correctResult 批改结果
     */
    public boolean checkSaveResult(String result, int correctResult) {
        // Parses the response text and hands it to the inherited checkActivityResponse with the
        // view's context. Malformed JSON logs error_12 and returns false.
        boolean flag = false;
        try {
            JSONObject objectResult = new JSONObject(result);
            flag = checkActivityResponse(objectResult, view.getContext(), correctResult);
        } catch (Exception e) {
            logError(getClass(), "error_12", e);
        }
        return flag;
    }

    /**
     * 处理H5发送的URL
     *
     * @param url         url
     * @param questionStatus 当前查阅状态
     */
    public void onPageStart(String url, int questionStatus) {
        // The URL host selects the action and its query parameters supply the values. Unknown
        // actions do nothing but are still logged at the end. Any exception, such as a missing
        // numeric parameter, skips the rest and logs error_3.
        try {
            String action = this.extractHost(url);
            Map<String, String> map = this.parseUrlParams(url);
            Bundle bundle;
            // The whole parameter map becomes a ClickStudentItemDataModel. The payload depends on
            // status: 1 and 9 send the current question, 4 the matched question (possibly null), 3
            // and 7 the last student answer, and 5 the answers for that question ID. Other
            // statuses send none.
            if (action.equals("onOpenUserAnswer")) {
                JSONObject object = new JSONObject(map);
                ClickStudentItemDataModel temp = JSON.parseObject(object.toString(), ClickStudentItemDataModel.class);
                bundle = new Bundle();
                bundle.putInt("showType", questionStatus);
                if (questionStatus == 1
                        || questionStatus == 9) {
                    bundle.putSerializable("QuestionAnswerModel", view.getCurrentQuestion());
                } else if (questionStatus == 4) {
                    bundle.putSerializable("QuestionAnswerModel", findAnswerForQuestion(view.getQuestionSet(), temp));
                } else if (questionStatus == 3
                        || questionStatus == 7) {
                    bundle.putSerializable("StudentAnswer", view.getLastStudentAnswer());
                } else if (questionStatus == 5) {
                    bundle.putSerializable("StudentAnswerList", (Serializable) view.getAnswersByStudent(Integer.parseInt(temp.getQuestionID())));
                }
                // This action writes the current index under "ClassID" and getTotalCount under
                // "HomeworkID"; the receiving activity must read these exact keys.
                bundle.putInt("ClassID", view.getCurrentIndex());
                bundle.putInt("HomeworkID", view.getTotalCount());
                bundle.putSerializable("ClickStudentItemDataModel", temp);
                // Requires the view's list to be Serializable, or the cast throws and the activity
                // never opens.
                bundle.putSerializable("NoCheckQuestionDataModel", (Serializable) view.getNoCheckList());
                view.getContext().openActivityWithBundle(CorrectHomeworkActivity.class, bundle);
            } else if (action.equals("onCorrect")) {
                Log.e("TeacherApp", "点击了一个学生某个题目的批改-订正");

                bundle = new Bundle();
                bundle.putInt("showType", questionStatus);
                bundle.putString("FromPage", "Student");
                bundle.putInt("ClassId", view.getCurrentIndex());
                bundle.putInt("Index", Integer.parseInt(map.get("index")));
                bundle.putInt("HomeworkId", view.getTotalCount());
                if (questionStatus == 7) {
                    bundle.putSerializable("StudentAnswerDetails", view.getLastStudentAnswer());
                } else {
                    bundle.putSerializable("StudentAnswerDetails", view.getStudentAnswer());
                }
                view.getContext().openActivityWithBundle(CorrectAnswerActivity.class, bundle);
            } else if (action.equals("onTitle")) {
                // Only stores the position; onLargeImg and setQuestionAudio later pass this stored
                // value to the view, so they depend on an earlier action having set it.
                this.pageIndex = Integer.parseInt(map.get("index"));
            } else if (action.equals("onLargeImg")) {
                view.setCurrentIndex(pageIndex);
            } else if (action.equals("setQuestionAudio")) {
                view.setCheckStatus(pageIndex);
            } else if (action.equals("onDeleteVideo")) {
                // Both audio actions read audioIndex and pageIndex. They update the stored
                // position before calling the view, so later actions reuse that page.
                final int listIndex = Integer.parseInt(map.get("audioIndex"));
                pageIndex = Integer.parseInt(map.get("pageIndex"));
                view.updateQuestion(pageIndex, listIndex);
            } else if (action.equals("onPlayVideo")) {
                final int listIndex = Integer.parseInt(map.get("audioIndex"));
                pageIndex = Integer.parseInt(map.get("pageIndex"));
                Log.e("TeacherApp", "点击播放音频");
                view.updateScore(pageIndex, listIndex);
            }
            // Reached for every URL that parsed without error, including unrecognized actions.
            AppLogger.getInstance().logInfo(getClass(), "[H5Result]" + url);
        } catch (Exception e) {
            e.printStackTrace();
            logError(getClass(), "error_3", e);
        }
    }

    /**
     * The homework source is "student" when the view's checked count is 2, 3 or 5, and "exercise"
     * otherwise. Student type 2 maps to "wrong", 3 to "all" and anything else to "single".
     * Example: count 3 with type 2 reports ("student", "wrong").
     */
    public void setAudioType(int studentType) {
        int checkStatus = view.getCheckedCount();
        String homeworkSource = "exercise";
        if (checkStatus == 2 ||
                checkStatus == 3 ||
                checkStatus == 5) {
            homeworkSource = "student";
        }

        String page;
        switch (studentType) {
            case 2:
                page = "wrong";
                break;
            case 3:
                page = "all";
                break;
            case 1:
                page = "single";
                break;
            default:
                page = "single";
        }

        if (view.getContext() != null) {
            AnalyticsEvents.trackStudentPage(view.getContext(), homeworkSource, page);
        }
    }

    /**
     * Reports AnalyticsEvents.trackStudentManageDeleteClick, skipped when the view has no context.
     */
    public void onQuestionPageResume() {
        if (view.getContext() != null) {
            AnalyticsEvents.trackStudentManageDeleteClick(view.getContext());
        }
    }

    /**
     * Reports AnalyticsEvents.trackStudentManagePhoneClick, skipped when the view has no context.
     */
    public void onStudentPageResume() {
        if (view.getContext() != null) {
            AnalyticsEvents.trackStudentManagePhoneClick(view.getContext());
        }
    }

    /**
     * 开始录音
     *
     * @param recorder 录音机
     */
    public void startRecord(MediaRecorder recorder, BaseActivity activity) {
        // MediaRecorder requires this order: source, format, encoder, output file, prepare, start.
        // Calling out of order throws, which is logged as error_8 and leaves the recorder
        // unstarted. Every call records to the same fixed path.
        try {
            // 设置麦克风
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            // 设置输出为MPEG_4格式
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            // The encoder must be set after the output format or MediaRecorder throws
            // IllegalStateException.
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            // 设置输出文件路径
            recorder.setOutputFile(getRecordFilePath());
            recorder.prepare();
            recorder.start();
        } catch (Exception e) {
            logError(getClass(), "error_8", e);
        }
    }

    /**
     * 获取录音文件路径
     *
     * @return mp3录音路径
     */
    public String getRecordFilePath() {
        // Creates the record directory when absent and returns the absolute path of audio.mp3
        // inside it. uploadAudio rebuilds this same path to find the recording.
        File file = new File(AppConfig.RECORD_DIR);
        if (!file.exists()) {
            file.mkdirs();
        }

        file = new File(file, "audio.mp3");
        Log.e("TeacherApp", "录音地址--->" + file.getAbsolutePath());
        return file.getAbsolutePath();
    }

    /**
     * 保存语音信息
     *
     * @param audios   语音信息
     * @param listener
     */
    public void saveAudios(List<AudiosEntity> audios, int questionID, ResultCallback listener) {
        // When the network check fails, the progress dialog is dismissed and the listener is not
        // called. Otherwise the body is {"audios": [...], "questionID": id}, sent with 1070 as the
        // last argument.
        try {
            if (checkNetwork(view.getContext())) {
                final JSONObject object = new JSONObject();
                object.put("audios", toAudiosJsonArray(audios));
                object.put("questionID", questionID);
                request.setQuestionAudioComment(object, listener, 1070);
            } else {
                view.getContext().dismissProgress();
            }
        } catch (Exception e) {
            logError(getClass(), "error_11", e);
        }
    }

    /**
     * 停止录音
     *
     * @param recorder 录音机
     */
    public void stopRecord(MediaRecorder recorder) {
        try {
            if (recorder != null) {
                // stop() throws when nothing was recorded since start(). The exception is only
                // logged, and release() still follows.
                recorder.stop();
            }
        } catch (Exception e) {
            logError(getClass(), "error_9", e);
        } finally {
            if (recorder != null) {
                // Runs even when stop() fails. After release() this MediaRecorder cannot be
                // reused, so each recording needs a new instance.
                recorder.release();
            }
        }
    }

    /**
     * 上传录音文件
     *
     * @param type       语音类型
     * @param studentId  学生ID
     * @param questionId 题目ID
     * @param listener
     */
    public void uploadAudio(int type, int studentId, int questionId, ResultCallback listener) {
        // Progress is shown before the file check. A missing or empty recording dismisses it and
        // shows a retry toast, while a failed network check shows nothing. Type 1 puts the student
        // ID in the file name and other types use "0"; e.g. type 1, student 55 gives "55". The
        // upload passes 1069 as the last argument.
        try {
            if (checkNetwork(view.getContext())) {
                view.getContext().showProgress();
                File file = new File(AppConfig.RECORD_DIR, "audio.mp3");
                if (file.exists() && file.length() > 0) {
                    String studentIdValue = type == 1 ? "" + studentId : "0";
                    String fileName = buildAudioFileName("" + questionId, "" + type, studentIdValue);
                    request.uploadImage(file.getAbsolutePath(), fileName, listener, 1069);
                } else {
                    view.getContext().dismissProgress();
                    view.getContext().showToast("上传语音失败,请重试!");
                }
            }
        } catch (Exception e) {
            logError(getClass(), "error_10", e);
        }
    }

    @Override
    public void onClick(View v) {
        // Both tags are cast without checks, so a tag of another type throws ClassCastException.
        // Only a click on window_bg dismisses the popup and sets the tag flag; other views are
        // ignored.
        PopupWindow window = (PopupWindow) v.getTag(R.id.tag_popup_window);
        String tagName = (String) v.getTag(R.id.tag_tagname);
        if (v.getId() == R.id.window_bg) {
            dismissPopup(window);
            setTagFlag(tagName, true);
        }
    }
}
