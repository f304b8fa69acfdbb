/*
 * Records a teacher's voice comment with MediaRecorder into one fixed file, uploads that file
 * under a generated remote name, saves audio comment lists as JSON, converts student answers into
 * display models, and routes callback URLs from a web page to activities or to the NetCallback
 * view. The URL callbacks update pageIndex, which setQuestionAudio then reuses, so a page must
 * report an index before it asks for question audio. Calls run in order: startRecording writes the
 * file, stopRecording finishes it, and submitVoice uploads that same file. Failures are caught and
 * logged rather than thrown.
 */
package com.valteza.teacher.presenter;

import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.valteza.teacher.base.ActivityHelper;
import com.valteza.teacher.base.BaseActivity;
import com.valteza.teacher.base.ResultCallback;
import com.valteza.teacher.config.AppConfig;
import com.valteza.teacher.entity.AudiosEntity;
import com.valteza.teacher.entity.ShowStudentAnswerModel;
import com.valteza.teacher.entity.StudentAnswerEntity;
import com.valteza.teacher.modules.check.activity.CorrectAnswerActivity;
import com.valteza.teacher.modules.deploy.activity.CorrectingActivity;
import com.valteza.teacher.request.ResourceApi;
import com.valteza.teacher.util.AppLogger;
import com.valteza.teacher.util.DateFormats;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 录音及语音上传
 */

public class AudioPresenter extends ActivityHelper {

    /**
     * Last page index reported by the onCorrect, onTitle, onDeleteVideo or onPlayVideo callbacks,
     * starting at 0.
     */
    private int pageIndex = 0;
    private ResourceApi uploader;

    /**
     * Supplies the activity used for network checks, progress and toasts, and receives the page
     * callbacks.
     */
    private NetCallback view;

    public AudioPresenter(NetCallback view) {
        this.view = view;
        uploader = new ResourceApi();
    }

    /**
     * Each entity goes through fastjson to a string and is reparsed as an org.json object, so it
     * can sit inside the org.json request built in saveAudios. List order is kept, and an empty
     * list gives an empty array.
     */
    private JSONArray audiosToJson(List<AudiosEntity> list) throws JSONException {
        JSONArray jsonArray = new JSONArray();
        JSONObject jsonObject;
        for (AudiosEntity audiosEntity : list) {
            jsonObject = new JSONObject(JSON.toJSONString(audiosEntity));
            jsonArray.put(jsonObject);
        }
        return jsonArray;
    }

    public int getCurrentIndex() {
        return pageIndex;
    }

    /**
     * Each model combines the answer's question fields with the answer-specific keys written after
     * them. Those keys overwrite any same-named question field. A null or empty list returns an
     * empty list. Any exception stops the loop and returns only the models built so far.
     */
    public List<ShowStudentAnswerModel> buildAnswerDetails(List<StudentAnswerEntity> list) {
        List<ShowStudentAnswerModel> modelList = new ArrayList<>();
        if (list != null && list.size() > 0) {
            try {
                for (StudentAnswerEntity studentAnswerEntity : list) {
                    JSONObject jsonObject = new JSONObject(JSON.toJSONString(studentAnswerEntity.getQuestionsEntity(),
                            SerializerFeature.DisableCircularReferenceDetect));
                    jsonObject.put("userAnswer", studentAnswerEntity.getAnswer());
                    jsonObject.put("score", studentAnswerEntity.getScore());
                    jsonObject.put("studentId", studentAnswerEntity.getStudentID());
                    jsonObject.put("userName", studentAnswerEntity.getUserEntity().getUserName());
                    ShowStudentAnswerModel entity = JSON.parseObject(jsonObject.toString(), ShowStudentAnswerModel.class);
                    // Status is copied directly and is not part of the JSON round trip.
                    entity.setStatus(studentAnswerEntity.getStatus());
                    modelList.add(entity);
                }
            } catch (Exception e) {
                logError(getClass(), "error_1", e);
            }
        }
        return modelList;
    }


    /**
     * Example: teacher 12, question "34", type "1" and typeValue "56" give
     * "audio/12_34_1_56_<timestamp>.mp3".
     */
    public String buildAudioPath(String questionId, String type, String typeValue) {
        //教师ID_题目ID_类型_学生ID_时间戳
        StringBuilder path = new StringBuilder("audio/");
        path.append(view.getContext().app.getTeacherUser().getTeacherID()).append("_");
        path.append(questionId).append("_");
        path.append(type).append("_");
        path.append(typeValue);
        return path.append("_").append(DateFormats.currentCompactTimestamp()).append(".mp3").toString();
    }

    /**
     * Returns false when the result is not valid JSON or when checkActivityResponse rejects it.
     * Parse errors are logged.
     */
    public boolean isUploadSuccessful(String result, int requestCode) {
        try {
            JSONObject jsonObject = new JSONObject(result);
            return checkActivityResponse(jsonObject, view.getContext(), requestCode);
        } catch (Exception e) {
            logError(getClass(), "error_7", e);
        }
        return false;
    }

    public void handlePageStart(String url, Bundle data, BaseActivity context) {
        try {
            // The URL's host names the action, and its query parameters carry the indexes. A
            // missing or non-numeric index throws, is logged, and skips the URL log line below.
            String host = extractHost(url);
            Map<String, String> map = parseUrlParams(url);
            if (host.equals("onCorrect")) {
                pageIndex = Integer.parseInt(map.get("index"));
                // The caller's bundle is changed in place and passed to the next activity.
                data.putInt("Index", pageIndex);
                String fromPage = data.getString("FromPage");
                // Pages opened from the student wrong book go to CorrectingActivity with Type 2.
                // All others go to CorrectAnswerActivity with the view's showType.
                if (!TextUtils.isEmpty(fromPage) && fromPage.equals("StudentWrongBook")) {
                    data.putInt("Type", 2);
                    context.openActivityWithBundle(CorrectingActivity.class, data);
                } else {
                    data.putInt("showType", view.getShowType());
                    context.openActivityWithBundle(CorrectAnswerActivity.class, data);
                }
            } else if (host.equals("setQuestionAudio")) {
                // Uses whatever pageIndex an earlier callback left, or 0 if none has arrived.
                view.startQuestionAudio(pageIndex);
            } else if (host.equals("onTitle")) {
                pageIndex = Integer.parseInt(map.get("index"));
            } else if (host.equals("onDeleteVideo")) {
                // audioIndex is parsed first, so a bad audioIndex leaves pageIndex unchanged.
                int audioIndex = Integer.parseInt(map.get("audioIndex"));
                pageIndex = Integer.parseInt(map.get("pageIndex"));
                view.deleteVideo(pageIndex, audioIndex);
            } else if (host.equals("onPlayVideo")) {
                int audioIndex = Integer.parseInt(map.get("audioIndex"));
                pageIndex = Integer.parseInt(map.get("pageIndex"));
                view.playVideo(pageIndex, audioIndex);
            }

            AppLogger.getInstance().logInfo(getClass(), "[H5Result]" + url);
        } catch (Exception e) {
            logError(getClass(), "error_2", e);
        }

    }

    public void startRecording(MediaRecorder mediaRecorder, BaseActivity context) {
        try {
            // Without mounted external storage, it shows a toast and leaves the recorder
            // unconfigured.
            if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                context.showToast("SD卡不存在,请插入SD卡");
                return;
            }
            // MediaRecorder needs this order: source, format, encoder, output file, prepare, then
            // start. Any other order throws IllegalStateException, which is caught and logged
            // here.
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);// 设置麦克风
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4); //设置输出格式
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            // getRecordFilePath deletes any earlier recording, so each session replaces audio.mp3.
            mediaRecorder.setOutputFile(getRecordFilePath());
            mediaRecorder.prepare();// 准备录制
            mediaRecorder.start();// 开始录制
        } catch (Exception e) {
            logError(getClass(), "error_3", e);
        }
    }


    /**
     * Creates the record directory if needed and deletes the old file. It returns only the path
     * and leaves creating the file to MediaRecorder.
     */
    public String getRecordFilePath() {
        File dirFile = new File(AppConfig.RECORD_DIR);
        if (!dirFile.exists()) {
            dirFile.mkdirs();
        }
        File imageFile = new File(dirFile, "audio.mp3");
        if (imageFile.exists()) {
            imageFile.delete();
        }
        return imageFile.getAbsolutePath();
    }

    /**
     * When offline, it only dismisses the progress the caller showed and never invokes the
     * callback.
     */
    public void saveAudios(List<AudiosEntity> list, int questionID, final ResultCallback callback) {
        try {
            if (checkNetwork(view.getContext())) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("audios", audiosToJson(list));
                jsonObject.put("questionID", questionID);
                uploader.setQuestionAudioComment(jsonObject, callback, 1070);
            } else {
                view.getContext().dismissProgress();
            }
        } catch (Exception e) {
            logError(getClass(), "error_6", e);
        }
    }

    /**
     * release runs in finally, so the recorder is freed even when stop throws. A released recorder
     * cannot be reused, so the next recording needs a new instance.
     */
    public void stopRecording(MediaRecorder mediaRecorder) {
        if (mediaRecorder != null) {
            try {
                mediaRecorder.stop();// 停止录制
            } catch (Exception e) {
                logError(getClass(), "error_4", e);
            } finally {
                mediaRecorder.release(); // 释放资源
            }
        }
    }

    /**
     * Uploads the audio.mp3 written by startRecording. A missing or zero-length file dismisses
     * progress and shows a failure toast.
     */
    public void submitVoice(int type, int studentId, int questionId, final ResultCallback callback) {
        try {
            if (checkNetwork(view.getContext())) {
                view.getContext().showProgress();
                File audioFile = new File(AppConfig.RECORD_DIR, "audio.mp3");
                if (audioFile.exists() && audioFile.length() > 0) {
                    String typeText = "" + type;
                    // only type 1 carries the student id in the file name
                    String typeValue = typeText.equals("1") ? studentId + "" : "0";
                    String path = buildAudioPath("" + questionId, typeText, typeValue);
                    // The recording goes through uploadImage under request code 1069.
                    uploader.uploadImage(audioFile.getAbsolutePath(), path, callback, 1069);
                } else {
                    view.getContext().dismissProgress();
                    view.getContext().showToast("上传语音失败,请重试!");
                }

            }
        } catch (Exception e) {
            logError(getClass(), "error_5", e);
        }

    }


    public interface NetCallback {

        BaseActivity getContext();

        int getShowType();

        void startQuestionAudio(int questionID);

        void deleteVideo(int questionID, int audioID);

        void playVideo(int questionID, int audioID);

    }
}
