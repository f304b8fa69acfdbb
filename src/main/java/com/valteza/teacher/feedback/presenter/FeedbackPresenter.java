/*
 * Drives a teacher's knowledge feedback screen: it reads every selection, text and attachment from
 * a KnowledgeDetailView, validates them, and either uploads attached files or sends a normal
 * message or a promotion task through KnowledgeApi. Audio is recorded into one fixed temp file
 * under AppConfig.RECORD_DIR, shared by the recording, path and delete methods. The highest
 * proficiency among the selected students picks one of four levels, which sets icons, highlighted
 * tabs and the target percentage. The presenter holds no input state of its own; everything is
 * re-read from the view on each call.
 */
package com.valteza.teacher.feedback.presenter;

import android.content.Context;
import android.media.MediaRecorder;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.valteza.teacher.R;
import com.valteza.teacher.request.KnowledgeApi;
import com.valteza.teacher.base.ActivityHelper;
import com.valteza.teacher.base.BaseActivity;
import com.valteza.teacher.base.ResultCallback;
import com.valteza.teacher.config.AppConfig;
import com.valteza.teacher.entity.FeedBackFileEntity;
import com.valteza.teacher.entity.MessageEntity;
import com.valteza.teacher.entity.NewKnowledgeEntity;
import com.valteza.teacher.entity.NewStudentKnowledgeEntity;
import com.valteza.teacher.knowledge.view.KnowledgeDetailView;
import com.valteza.teacher.util.DateFormats;

import java.io.File;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设置课堂反馈数据操作类
 */

public class FeedbackPresenter extends ActivityHelper {
    //掌握程度的等级比较
    public static final double LEVEL_TWO_THRESHOLD = 0.5945;
    /**
     * Tested highest first with >= in refreshDestination, so a maximum proficiency of 0.70 lands
     * on level 2 and 0.60 on level 1.
     */
    public static final double LEVEL_THREE_THRESHOLD =0.6945;
    public static final double LEVEL_FOUR_THRESHOLD=  0.7945;

    /**
     * The single source of input and UI for every method here; values are read from it each time
     * and never cached.
     */
    private KnowledgeDetailView view;
    /**
     * Every request goes through this client with its own tag: 2006 for uploads, 1031 for normal
     * messages, 1042 for promotion tasks.
     */
    private KnowledgeApi client;
    /**
     * 构造方法
     * @param view
     */
    public FeedbackPresenter(KnowledgeDetailView view) {
        this.view = view;
        this.client = new KnowledgeApi();
    }
    /**
     * 删除已存储的语音文件
     */
    public void deleteRecordFile(){
        // Same fixed path as getRecordPath and getRecordFile, so this discards the one temporary
        // recording; the result of delete is ignored.
        File file = new File(AppConfig.RECORD_DIR, "record_temp.mp3");
        if (file.exists()){
            file.delete();
        }
    }
    /**
     * 根据类型选择内容
     */
    public String[] getMessageOptions(BaseActivity activity, int type) {
        // Any type other than 1 to 3 returns an empty array rather than null, so the result can be
        // iterated unchecked.
        if (type == 1) {
            return activity.getResources().getStringArray(R.array.fabulous_msg);
        } else if (type == 2) {
            return activity.getResources().getStringArray(R.array.comment_msg);
        } else if (type == 3) {
            return activity.getResources().getStringArray(R.array.improve_msg);
        } else {
            return new String[0];
        }
    }
    /**
     * 根据类型设置获取课堂通知内容
     * @param context
     * @param entity
     * @param type
     * @return
     */
    public String getTypeMessage(Context context, NewKnowledgeEntity entity,int type) {
        // A type outside 1 to 3 leaves the builder empty, so the result is an empty string, not
        // null.
        StringBuilder sb = new StringBuilder();
        if (type == 1){
            sb.append(context.getString(R.string.thumbs_up_msg));
        }else if (type == 2){
            sb.append(context.getString(R.string.promote_msg));
        }else if (type == 3){
            sb.append(context.getString(R.string.task_msg));
        }
        return sb.toString();
    }
    /**
     * 给知识点的熟练度加描述语句
     * @param context
     * @param entity
     * @param type
     * @param level
     * @return
     */
    public String getDestinationText(Context context, NewKnowledgeEntity entity,int type, int level) {
        StringBuilder sb = new StringBuilder();
        sb.append(entity.getKnowledgeName());
        // Only type 3 gets the target suffix; otherwise the result is just the knowledge name.
        // String.replace swaps every "?" in the resource, so level 2 inserts 80%, while levels
        // outside 0 to 3 leave the "?" in place. The percentages match getTargetProficiency's 0.60
        // to 0.90 for the same index.
        if (type ==3){
            sb.append(",");
            String prmote_to = context.getString(R.string.promote_to);
            switch (level) {
                case 0:
                    prmote_to = prmote_to.replace("?", "60%");
                    break;
                case 1:
                    prmote_to = prmote_to.replace("?", "70%");
                    break;
                case 2:
                    prmote_to = prmote_to.replace("?", "80%");
                    break;
                case 3:
                    prmote_to = prmote_to.replace("?", "90%");
                    break;
                default:
                    break;
            }
            sb.append(prmote_to);
        }
        return sb.toString();
    }

    /**
     * 为查看通知页面构造SpannableString
     * @param entity
     * @param context
     * @return
     */
    public SpannableStringBuilder buildMessageSpan(MessageEntity entity, Context context) {
        ForegroundColorSpan span = new ForegroundColorSpan(context.getResources().getColor(R.color.color_86c166));
        String[] messages;
        // Only the first line is coloured green: the text is split just to measure messages[0],
        // and the span covers 0 to that length over the full text. For "Title", a line break, then
        // "Body", the first five characters are coloured.
        if (entity.getTextMessage().contains("\\r\\n")){
            messages = entity.getTextMessage().split("\\r\\n");
        }else {
            messages = entity.getTextMessage().split("\\n");
        }
        SpannableStringBuilder builder;
        // split never returns null; it yields zero elements only when the text is nothing but line
        // breaks, and then the knowledge name is shown instead and coloured whole.
        if (messages != null && messages.length > 0) {
            builder = new SpannableStringBuilder(entity.getTextMessage());
            builder.setSpan(span, 0, messages[0].length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            builder = new SpannableStringBuilder(entity.getKnowledgeName());
            builder.setSpan(span, 0, entity.getKnowledgeName().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return builder;
    }

    /**
     * 获取提示文字
     */
    public String getPromptText(Context context,int messageType) {
        String give_them = context.getString(R.string.give_them);
        // Replacement happens only if the resource contains "?": type 1 inserts the thumbs-up
        // wording, 2 the message wording, and 3 and 4 the same promotion-task wording; other types
        // return the resource unchanged.
        if (give_them.contains("?")) {
            if (messageType == 1) {
                give_them = give_them.replace("?", "点赞");
            } else if (messageType == 3) {
                give_them = give_them.replace("?", "提升任务");
            } else if (messageType == 2) {
                give_them = give_them.replace("?", "留言");
            }else if (messageType == 4){
                give_them = give_them.replace("?", "提升任务");
            }
        }
        return give_them;
    }
    /**
     * 生成课堂反馈上传文件名
     * @param userID
     * @param format
     * @return
     */
    public String buildFeedbackFileName(int userID, String format) {
        // nextInt(900) gives 0 to 899, plus 100 a three-digit suffix from 100 to 999. For userID
        // 42 and format ".mp3" the name looks like "feedback/<timestamp>_42_537.mp3". format is
        // appended as given, so it must carry its own dot.
        StringBuilder fileName = new StringBuilder("feedback/");
        fileName.append(DateFormats.currentCompactTimestamp()).append("_")
                .append(userID).append("_")
                .append(new Random().nextInt(900) + 100)
                .append(format);
        return fileName.toString();
    }
    /**
     * 上传课堂通知的附件文件
     */
    public void uploadFeedbackFiles(ResultCallback resultCallback) {
        // Starts one upload per attached file, all with the same callback and tag 2006, so the tag
        // alone does not tell files apart; the list must not be null here.
        for (int index = 0; index < view.getFeedbackFiles().size(); index++) {
            client.uploadImage(((FeedBackFileEntity) view.getFeedbackFiles().get(index)).getUrl(), ((FeedBackFileEntity) view.getFeedbackFiles().get(index)).getFileName(),
                    AppConfig.getUploadToken(), resultCallback, 2006);
        }
    }
    /**
     * 发送课堂通知类型的请求，上传内容集合包含语音播放时间、学生id,、班级id
     */
    public void sendNormalMessage(ResultCallback resultCallback) {
        try {
            // Fields are taken as named below: knowledgeLevel from getKnowledgeID, messageType
            // from getStudentID, textMessage from getSubjectName, and accuracy is always empty.
            // Receivers are serialized with fastjson and re-parsed into an org.json array so they
            // nest as JSON rather than as one string.
            JSONObject parent=  new JSONObject();
            parent.put("accuracy", "");
            parent.put("classID", view.getClassID());
            parent.put("knowledgeID", view.getKnowledge().getKnowledgeID());
            parent.put("knowledgeLevel", view.getKnowledgeID());
            parent.put("knowledgeName", view.getKnowledge().getKnowledgeName());
            parent.put("messageType", view.getStudentID());
            parent.put("receivers", new JSONArray(JSON.toJSONString(view.getReceivers())));
            parent.put("textMessage", view.getSubjectName());
            parent.put("timeScope", view.getTimeScope());
            // Only the first attached file supplies audioMessage and audioTime; with no files both
            // keys are still sent, as empty strings.
            if (view.getFeedbackFiles() != null && view.getFeedbackFiles().size() > 0){
                parent.put("audioMessage", ((FeedBackFileEntity) view.getFeedbackFiles().get(0)).getHttpUrl());
                parent.put("audioTime",((FeedBackFileEntity) view.getFeedbackFiles().get(0)).getWhenLong());
            }else {
                parent.put("audioMessage","" );
                parent.put("audioTime", "");
            }
            client.pushCommonMessage(parent, resultCallback, 1031);
        } catch (Exception e) {
            // Any failure is only logged; the callback is not called, so the caller gets no result
            // from this path.
            logError(this.getClass(), "error_3", e);
        }

    }

    public void sendPromotionMessage(ResultCallback resultCallback) {
        try {
            JSONObject parent=  new JSONObject();
            // Shares the class, text and audio fields with sendNormalMessage, but the knowledge
            // data goes per student into promotionTasks instead of the top level.
            parent.put("classID", view.getClassID());
            parent.put("textMessage", view.getSubjectName());
            if (view.getFeedbackFiles() != null && view.getFeedbackFiles().size() > 0){
                parent.put("audioMessage", ((FeedBackFileEntity) view.getFeedbackFiles().get(0)).getHttpUrl());
                parent.put("audioTime",((FeedBackFileEntity) view.getFeedbackFiles().get(0)).getWhenLong());
            }else {
                parent.put("audioMessage","" );
                parent.put("audioTime", "");
            }
            parent.put("promotionTasks",buildPromotionTasks());
            client.addPromotionTask(parent, resultCallback, 1042);
        } catch (Exception e) {
            logError(this.getClass(), "error_7", e);
        }

    }


    private JSONArray buildPromotionTasks() throws JSONException {
        // One task per student; knowledgeID, knowledgeLevel and proficiencyDest are the same for
        // all, only proficiencyStart and studentID vary. With page index 1 and students at 0.55
        // and 0.62, both get proficiencyDest 0.70.
        JSONArray array = new JSONArray();
        for (NewStudentKnowledgeEntity student : view.getStudentKnowledgeList()){
            JSONObject object = new JSONObject();
            object.put("knowledgeID", view.getKnowledge().getKnowledgeID());
            object.put("knowledgeLevel", view.getKnowledgeID());
            object.put("proficiencyDest", getTargetProficiency());
            object.put("proficiencyStart", student.getProficiency());
            object.put("studentID", student.getStudentID());
            array.put(object);
        }
        return array;
    }
    /**
     * 开始录音
     */
    public void startRecording(MediaRecorder mediaRecorder, BaseActivity activity) {
        try {
            // MediaRecorder requires this order: source, output format, then encoder and output
            // file, then prepare before start. Every session reuses the same temp file path.
            // Failures are only logged, leaving the recorder in whatever state it reached.
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            mediaRecorder.setOutputFile(getRecordPath());
            mediaRecorder.prepare();
            mediaRecorder.start();
        } catch (Exception e) {
            logError(this.getClass(), "error_1", e);
        }
    }
    /**
     * 检测输入框里面的内容
     */
    private boolean checkInput() {
        // Checks stop at the first failure, each with its own toast: students selected, then text
        // or at least one file, then a class ID above 0, a knowledge entity, a knowledge ID above
        // 0 and a non-empty time scope. The subject text, files list and time scope are read
        // without null checks, so a null there throws into the submit method's catch.
        if (view.getStudentKnowledgeList() != null && view.getStudentKnowledgeList().size() > 0) {
            if (view.getSubjectName().length() > 0 || view.getFeedbackFiles().size() > 0) {
                if (view.getClassID() > 0 && view.getKnowledge() != null && view.getKnowledgeID() > 0 && !view.getTimeScope().equals("")) {
                    return true;
                } else {
                    view.getContext().showToast("请求参数异常");
                    return false;
                }
            } else {
                view.getContext().showToast("请录入语音或信息内容");
                return false;
            }
        } else {
            view.getContext().showToast("尚未选学生");
            return false;
        }
    }
    /**
     * 获取语音文件的存储地址
     * @return
     */
    public String getRecordPath() {
        // Creates RECORD_DIR on first use so the recorder has somewhere to write; a failed mkdirs
        // is not reported here.
        File recordDir = new File(AppConfig.RECORD_DIR);
        if (!recordDir.exists()) {
            recordDir.mkdirs();
        }
        return new File(recordDir, "record_temp.mp3").getAbsolutePath();
    }
    /**
     * 绑定掌握情况的图标
     * @param linearLayout
     * @param textView
     * @param position
     */
    public void bindDestinationIcon(LinearLayout linearLayout, TextView textView, int position) {
        // Positions 0 to 3 pick the four backgrounds; any other position keeps the current one but
        // still sets the text and highlight. The percentage suffix appears only when
        // getStudentID() is 3.
        switch (position) {
            case 0:
                linearLayout.setBackgroundResource(R.drawable.destination_one);
                break;
            case 1:
                linearLayout.setBackgroundResource(R.drawable.destination_two);
                break;
            case 2:
                linearLayout.setBackgroundResource(R.drawable.destination_three);
                break;
            case 3:
                linearLayout.setBackgroundResource(R.drawable.destination_four);
                break;
            default:
                break;
        }

        textView.setText(getDestinationText(view.getContext(), view.getKnowledge(), view.getStudentID(), position));
        highlightTab(position);
    }
    /**
     * 在知识点掌握程度中获取当前显示的知识点
     * @param destinationLayout
     * @param iconView
     * @param textView
     */
    public void refreshDestination(View destinationLayout, LinearLayout iconView, TextView textView) {
        // The view's proficiency is reset to 0 and raised to the highest student value, so the
        // group is levelled by its best student.
        if (view.getStudentID() == 3) {
            destinationLayout.setVisibility(View.VISIBLE);
            if (view.getStudentKnowledgeList() != null && view.getStudentKnowledgeList().size() > 0) {
                view.setProficiency(0);
                for(NewStudentKnowledgeEntity student : view.getStudentKnowledgeList()){
                    if (student.getProficiency() > view.getProficiency()){
                        view.setProficiency(student.getProficiency());
                    }
                }
                // Each maximum lands in exactly one level: 0.80 gives level 3, 0.70 level 2, 0.60
                // level 1 and 0.50 level 0.
                if (view.getProficiency() >= LEVEL_FOUR_THRESHOLD) {
                    view.setKnowledgeLevel(3);
                    iconView.setBackgroundResource(R.drawable.destination_four);
                } else if (view.getProficiency() >= LEVEL_THREE_THRESHOLD) {
                    view.setKnowledgeLevel(2);
                    iconView.setBackgroundResource(R.drawable.destination_three);
                } else if (view.getProficiency() >= LEVEL_TWO_THRESHOLD) {
                    view.setKnowledgeLevel(1);
                    iconView.setBackgroundResource(R.drawable.destination_two);
                } else {
                    view.setKnowledgeLevel(0);
                    iconView.setBackgroundResource(R.drawable.destination_one);
                }
            }
        } else {
            destinationLayout.setVisibility(View.GONE);
        }
        // Text and highlight follow getPageIndex, not the level just computed, and run in every
        // branch, including an empty list.
        textView.setText(getDestinationText(view.getContext(), view.getKnowledge(), view.getStudentID(), view.getPageIndex()));
        highlightTab(view.getPageIndex());
    }
    /**
     * 根据下标设置选中项的文字颜色
     */
    private void highlightTab(int position) {
        // The tab at position turns white and all others grey; a position outside the array leaves
        // every tab grey.
        if (view.getLevelViews() != null) {
            for (int i = 0; i < view.getLevelViews().length; i++) {
                if (i == position) {
                    view.getLevelViews()[i].setTextColor(view.getContext().getResources().getColor(R.color.color_ffffff));
                } else {
                    view.getLevelViews()[i].setTextColor(view.getContext().getResources().getColor(R.color.color_545454));
                }
            }
        }
    }
    /**
     * 获取当前需要掌握的程度
     * @return
     */
    private double getTargetProficiency(){
        // Page indexes 0 to 3 map to 0.60, 0.70, 0.80 and 0.90, the steps getDestinationText shows
        // as percentages; any other index yields 0.
        double targetProficiency = 0;
        switch (view.getPageIndex()){
            case 0:
                targetProficiency = 0.60d;
                break;
            case 1:
                targetProficiency = 0.70d;
                break;
            case 2:
                targetProficiency = 0.80d;
                break;
            case 3:
                targetProficiency = 0.90d;
                break;
            default:
                break;
        }
        return targetProficiency;
    }
    /**
     * 停止录音
     * @param recorder
     */
    public void stopRecording(MediaRecorder recorder) {
        // Stop happens only when the record file exists; release always follows. stop() throws if
        // recording never started; that exception is logged. A released recorder cannot be reused.
        try {
            File recordFile = getRecordFile();
            if (recorder != null && recordFile != null && recordFile.exists()) {
                recorder.stop();
            }
        } catch (Exception e) {
            logError(this.getClass(), "error_2", e);
        } finally {
            if (recorder != null) {
                recorder.release();
            }
        }
    }
    /**
     * 提交课堂通知的内容
     * @param resultCallback
     */
    public void submitFeedback(ResultCallback resultCallback) {
        try {
            // Network check first, then checkInput; either failing returns without a request. With
            // files attached this only starts their uploads; without files the normal message goes
            // out directly. Progress is shown before either request and is not hidden here.
            if (checkNetwork(view.getContext())) {
                if (checkInput()) {
                    view.getContext().showProgress();
                    if (view.getFeedbackFiles() != null && view.getFeedbackFiles().size() > 0) {
                        uploadFeedbackFiles(resultCallback);
                    } else {
                        sendNormalMessage(resultCallback);
                    }
                }
            }
        } catch (Exception e) {
            logError(this.getClass(), "error_4", e);
        }
    }

    public void submitPromotion(ResultCallback resultCallback) {
        try {
            // Gated like submitFeedback; without files, getStudentID() of 3 sends a promotion task
            // with per-student targets, and any other value sends a normal message.
            if (checkNetwork(view.getContext())) {
                if (checkInput()) {
                    view.getContext().showProgress();
                    if (view.getFeedbackFiles() != null && view.getFeedbackFiles().size() > 0) {
                        uploadFeedbackFiles(resultCallback);
                    } else {
                        view.getContext().showProgress();
                        if (view.getStudentID() == 3){
                            sendPromotionMessage(resultCallback);
                        }else {
                            sendNormalMessage(resultCallback);
                        }
                    }
                }
            }
        } catch (Exception e) {
            logError(this.getClass(), "error_6", e);
        }
    }

    /**
     * 解析请求返回的结果
     */
    public boolean parseResponse(BaseActivity activity, String json, int requestTag) {
        try {
            // Unparseable JSON is logged and returned as false, like a failed check; otherwise the
            // result is whatever the inherited checkActivityResponse gives for this activity and
            // tag.
            JSONObject jsonObject = new JSONObject(json);
            return checkActivityResponse(jsonObject, activity, requestTag);
        } catch (Exception e) {
            logError(this.getClass(), "error_5", e);
            return false;
        }
    }
    /**
     * 获取录音文件
     * @return
     */
    private File getRecordFile() {
        // Same path as getRecordPath, but it never creates the directory.
        return new File(AppConfig.RECORD_DIR, "record_temp.mp3");
    }
}
