/*
 * Helpers behind the teacher's class-management and homework-feedback screens: they build JSON
 * request bodies, send them through ClassRequests with a numeric type code, and later check the
 * raw result string against the same code through the inherited checkActivityResponse. For
 * example, queryClassByName sends 2001 and parseClass checks 2001, while quitClass and
 * checkQuitClassResult pair on 2008. Local reference data (phrases, grades, subjects, editions,
 * schools) comes straight from TeachingDataDao and feeds the Wheel3DView picker setters and the
 * index finders. Audio recording and camera capture each use one fixed file path, shared by the
 * methods that create, stop, read or delete it. Popups are built here and later dismissed by this
 * object's onClick.
 */
package com.valteza.teacher.exam.upload;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.valteza.teacher.MyApplication;
import com.valteza.teacher.R;
import com.valteza.teacher.base.ActivityHelper;
import com.valteza.teacher.base.BaseActivity;
import com.valteza.teacher.base.ResultCallback;
import com.valteza.teacher.config.AppConfig;
import com.valteza.teacher.dao.TeachingDataDao;
import com.valteza.teacher.entity.ClassEntity;
import com.valteza.teacher.entity.EditionEntity;
import com.valteza.teacher.entity.FeedBackFileEntity;
import com.valteza.teacher.entity.GradeEntity;
import com.valteza.teacher.entity.GradeSubjectEntity;
import com.valteza.teacher.entity.PhraseEntity;
import com.valteza.teacher.entity.SchoolCityListEntity;
import com.valteza.teacher.entity.SchoolEntity;
import com.valteza.teacher.entity.StudentEntity;
import com.valteza.teacher.entity.SubjectEditionEntity;
import com.valteza.teacher.entity.SubjectEntity;
import com.valteza.teacher.entity.TitleTypeEntity;
import com.valteza.teacher.request.ClassRequests;
import com.valteza.teacher.util.DateFormats;
import com.valteza.teacher.util.NetworkUtils;
import com.valteza.teacher.utils.WheelView.Wheel3DView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also acts as a click listener, so it can be set on popup background views; see onClick for the
 * view tags it expects.
 */
public class ClassManagePresenter extends ActivityHelper implements View.OnClickListener {

    /**
     * Both collaborators are created per presenter instance, so every screen holding its own
     * presenter also holds its own request and DAO objects.
     */
    private ClassRequests api = new ClassRequests();
    private TeachingDataDao repository = new TeachingDataDao();

    private void dismissPopup(PopupWindow popup) {
        if (popup != null && popup.isShowing()) {
            popup.dismiss();
        }
    }

    private JSONArray toJsonArray(List<String> tags) throws JSONException {
        JSONArray array = new JSONArray();
        for (String s : tags) {
            array.put(s);
        }
        return array;
    }

    /**
     * The getters from here down to getPhrases are direct pass-throughs to the DAO with no
     * caching, so each call queries it again.
     */
    public List<EditionEntity> getEditions() {
        return repository.getAllEditions();
    }

    public GradeEntity getGrade(int gradeId) {
        return repository.getGrade(gradeId);
    }

    public List<GradeEntity> getGradesByPhrase(int phraseId) {
        return repository.getGradesByPhrase(phraseId);
    }

    public PhraseEntity getPhrase(int phrasdID) {
        return repository.getPhrase(phrasdID);
    }

    public List<SchoolCityListEntity> getSchoolCities() {
        return repository.getAllCitySchools();
    }

    public List<SchoolEntity> getSchools() {
        return repository.getAllSchools();
    }

    public List<PhraseEntity> getPhrases() {
        return repository.getAllPhrases();
    }

    /**
     * The MediaRecorder setters must run in this order (source, format, encoder, output file, then
     * prepare and start), or the recorder throws IllegalStateException. That exception lands in
     * the catch below and is only logged, so the caller gets no failure signal.
     */
    public void startRecording(MediaRecorder recorder, BaseActivity context) {

        try {
            // When external storage is not mounted, the user sees a toast and the recorder is left
            // unconfigured. A later stopRecording still releases it.
            if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                context.showToast("SD卡不存在,请插入SD卡");
                return;
            }
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);//音源设置
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);//输出格式
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);//设置音频编码
            // getRecordPath creates the record directory if needed, and it always returns the same
            // file name, so each new recording overwrites the last one.
            recorder.setOutputFile(getRecordPath());//输出录音文件地址
            recorder.prepare();
            recorder.start();
        } catch (Exception e) {
            logError(getClass(), "handle_error_8", e);
        }
    }

    public void renameClass(BaseActivity context, int classID, String newClassName, ResultCallback listener) {
        try {

            // Unlike most senders here, this one relies on the inherited checkNetwork instead of
            // calling NetworkUtils and showing a toast itself. A progress indicator is shown only
            // when that check passes.
            if (checkNetwork(context)) {
                context.showProgress();
                JSONObject object = new JSONObject();
                object.put("classID", classID);
                object.put("newClassName", newClassName);
                api.changeClassName(object, listener, 1046);
            }
        } catch (Exception ex) {
            logError(getClass(), "error_8", ex);
        }
    }

    /**
     * Moves the student at index into the joined section and bumps that class's cached student
     * count. If the item at index is not a StudentEntity, the cast throws.
     */
    public void addStudentToClass(List<Object> data, int index, int classId) {
        if (data != null && data.size() > 0) {
            StudentEntity student = (StudentEntity) data.remove(index);
            boolean isHasAdd = false;
            // For each type-1 header found, the student is appended to the end of the list, not
            // next to the header. This lands in the joined section because
            // parseApplicantsAndStudents always places that section last. Appended students are
            // never TitleTypeEntity, so the growing list does not feed the loop.
            for (int i = 0; i < data.size(); i++) {
                Object item = data.get(i);
                if (item instanceof TitleTypeEntity) {
                    if (((TitleTypeEntity) item).getType() == 1) {
                        data.add(student);
                        isHasAdd = true;
                    }
                }
            }
            // With no joined section yet, a new type-1 header with no title is appended, followed
            // by the student. Section titles built earlier keep their old counts.
            if (!isHasAdd) {
                TitleTypeEntity title = new TitleTypeEntity();
                title.setType(1);
                data.add(title);
                data.add(student);
            }
        }
        // The count update runs even when data was null or empty. It edits the class list cached
        // on the application's teacher user, stored as a string: "4" becomes "5". A non-numeric
        // count throws NumberFormatException out of this method.
        List<ClassEntity> myClass = MyApplication.getInstance().getTeacherUser().getMyClass();
        for (ClassEntity entity : myClass) {
            if (entity.getClassID() == classId) {
                int count = Integer.parseInt(entity.getStudentCount());
                entity.setStudentCount(count + 1 + "");
                break;
            }
        }
    }

    /**
     * Any response type can be checked here. Malformed JSON is logged and reads as false, the same
     * as a rejected response.
     */
    public boolean isResultOk(BaseActivity context, String result, int type) {
        try {
            JSONObject object = new JSONObject(result);
            if (checkActivityResponse(object, context, type)) {
                return true;
            }
        } catch (Exception ex) {
            logError(getClass(), "error_11", ex);
        }
        return false;
    }

    public void removeItem(List<Object> data, int index) {
        // An index outside the list still throws IndexOutOfBoundsException when the list is
        // non-empty.
        if (data != null && data.size() > 0) {
            data.remove(index);
        }
    }

    /**
     * The same fixed path is used by takePhoto as the camera output target and by getCameraBitmap
     * to read the picture back. The empty file is created up front; a creation failure is only
     * logged.
     */
    public File getCameraFile() {
        File file = new File(AppConfig.IMAGE_PATH + "/cameia.jpg");
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (Exception e) {
                logError(getClass(), "handle_error_7", e);
            }
        }
        return file;
    }

    public void auditStudent(int classID, String reason, int status, int studentID, BaseActivity context, ResultCallback listener) {
        try {
            if (checkNetwork(context)) {
                context.showProgress();
                JSONObject object = new JSONObject();
                object.put("classID", classID);
                object.put("reason", reason);
                object.put("status", status);
                object.put("studentID", studentID);
                // Status 1 and status 2 go to the same endpoint with different type codes (1047
                // and 1048). For any other status, the progress indicator is shown but no request
                // is sent.
                if (status == 1) {
                    api.addClassStudent(object, listener, 1047);
                } else if (status == 2) {
                    api.addClassStudent(object, listener, 1048);
                }
            }

        } catch (Exception ex) {
            logError(getClass(), "error_10", ex);
        }
    }

    /**
     * Shares the directory and file name with getRecordFile and deleteRecording; changing the name
     * here means changing all three.
     */
    public String getRecordPath() {
        File file = new File(AppConfig.RECORD_PATH);
        if (!file.exists()) {
            file.mkdirs();
        }
        //获得文件
        file = new File(file, "record.mp3");
        return file.getAbsolutePath();
    }

    public void queryClassByName(BaseActivity context, String className, ResultCallback listener) {
        try {
            if (NetworkUtils.isNetworkAvailable(context)) {
                context.showProgress();
                JSONObject object = new JSONObject();
                object.put("className", className);
                // The class-name lookup goes through api.addClass with code 2001. parseClass later
                // checks the result against that same code.
                api.addClass(object, listener, 2001);
            } else {
                context.showToast(context.getString(R.string.not_network));
            }
        } catch (Exception ex) {
            logError(getClass(), "error_3", ex);
        }
    }

    public void setAreaWheel(Wheel3DView areaWheel, int areaIndex, List<SchoolCityListEntity> list) {
        // A negative index, such as the -1 returned by findRegionIndex when nothing matches, is
        // clamped so the wheel starts on the first entry. An empty list gives an empty wheel at
        // index 0.
        if (areaIndex < 0) {
            areaIndex = 0;
        }
        CharSequence[] items = new CharSequence[list.size()];
        for (int i = 0; i < list.size(); i++) {
            // Wheel labels come from each entity's toString, so changing that method changes what
            // the user sees.
            items[i] = list.get(i).toString();
        }
        areaWheel.setEntries(items);
        areaWheel.setCurrentIndex(areaIndex);
    }

    public void setCityWheel(Wheel3DView cityWheel, int cityIndex, List<SchoolCityListEntity> sces) {
        if (cityIndex < 0) {
            cityIndex = 0;
        }
        CharSequence[] sItems = new CharSequence[sces.size()];
        for (int i = 0; i < sces.size(); i++) {
            sItems[i] = sces.get(i).toString();
        }
        cityWheel.setEntries(sItems);
        cityWheel.setCurrentIndex(cityIndex);
    }

    public boolean isFeedbackEmpty(EditText editText, List<FeedBackFileEntity> list) {
        // Counts as empty only when the text is exactly "" and no files are attached. A text of
        // only spaces counts as content.
        return "".equals(editText.getText().toString()) && list.size() == 0;
    }

    public String buildFeedbackFileName(int userID, String format) {
        // The random part is 100 to 999, so it always has three digits. format is appended
        // verbatim and must carry its own dot. With userID 42 and ".jpg", the result looks like
        // feedback/<timestamp>_42_537.jpg.
        return "feedback/" + DateFormats.currentCompactTimestamp() + "_" + userID + "_" + (new Random().nextInt(900) + 100) + format;
    }

    public void deleteRecording() {
        //获得文件
        File file = new File(AppConfig.RECORD_PATH, "record.mp3");
        if (file.exists()) {
            file.delete();
        }
    }

    public void setGradeWheel(Wheel3DView grade, int currentGrade, List<String> gradeNames) {
        if (currentGrade < 0) {
            currentGrade = 0;
        }
        CharSequence[] items = new CharSequence[gradeNames.size()];
        for (int i = 0; i < gradeNames.size(); i++) {
            items[i] = gradeNames.get(i);
        }
        grade.setEntries(items);
        grade.setCurrentIndex(currentGrade);
    }

    /**
     * Sends the class ID and the password together under code 2002, the code that
     * checkJoinClassResult validates.
     */
    public void dissolveClass(BaseActivity context, int classID, String pwd, ResultCallback listener) {
        try {
            if (NetworkUtils.isNetworkAvailable(context)) {
                context.showProgress();
                JSONObject object = new JSONObject();
                object.put("classID", classID);
                object.put("password", pwd);
                api.deleteClass(object, listener, 2002);
            } else {
                context.showToast(context.getString(R.string.not_network));
            }
        } catch (Exception ex) {
            logError(getClass(), "error_4", ex);
        }
    }

    public void quitClass(BaseActivity context, int studentID, int classId, ResultCallback listener) {
        try {
            // No progress indicator is shown for this request, unlike dissolveClass and
            // renameClass.
            if (NetworkUtils.isNetworkAvailable(context)) {
                JSONObject object = new JSONObject();
                object.put("classID", classId);
                object.put("studentID", studentID);
                api.deleteClassStudent(object, listener, 2008);
            } else {
                context.showToast(context.getString(R.string.not_network));
            }
        } catch (Exception ex) {
            logError(getClass(), "error_6", ex);
        }
    }

    public void setStageWheel(Wheel3DView stage, int currentStage, List<PhraseEntity> gradeEntities) {
        if (currentStage < 0) {
            currentStage = 0;
        }
        CharSequence[] items = new CharSequence[gradeEntities.size()];
        for (int i = 0; i < gradeEntities.size(); i++) {
            items[i] = gradeEntities.get(i).toString();
        }
        stage.setEntries(items);
        stage.setCurrentIndex(currentStage);
    }

    /**
     * Matches by region ID, not by object identity. Returns -1 for a null or empty list, a null
     * target or no match. findRegionPosition below has the same logic.
     */
    public int findRegionIndex(List<SchoolCityListEntity> sces, SchoolCityListEntity sc) {
        if (sces != null && sces.size() > 0 && sc != null) {
            for (int i = 0; i < sces.size(); i++) {
                if (sces.get(i).getRegionID() == sc.getRegionID()) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * The entry list comes from getGradeSubjects(gradesID), which is fetched again for the size
     * check and for every entry. The parameter named currentStage is used as the selected subject
     * index.
     */
    public void setSubjectWheel(Wheel3DView subject, int currentStage, int gradesID) {
        if (currentStage < 0) {
            currentStage = 0;
        }
        CharSequence[] items = new CharSequence[getGradeSubjects(gradesID).size()];
        for (int i = 0; i < getGradeSubjects(gradesID).size(); i++) {
            items[i] = getGradeSubjects(gradesID).get(i).toString();
        }
        subject.setEntries(items);
        subject.setCurrentIndex(currentStage);
    }

    public String padDay(int day) {
        // Any value up to 9 gets a leading zero: 5 becomes "05", 0 becomes "00", and 12 is left as
        // "12".
        if (day <= 9) {
            return "0" + day;
        } else {
            return day + "";
        }
    }

    /**
     * Unlike createPopupWithList, this shows the popup at once, below the anchor v and matching
     * its width. Glide loads the image from url asynchronously into the inflated ImageView, and
     * listener receives taps on the photo.
     */
    public PopupWindow showPhotoPopup(String url, Context context, View.OnClickListener listener, View v) {
        View view = View.inflate(context, R.layout.show_feedback_photo_layout, null);
        ImageView photo = (ImageView) view.findViewById(R.id.feedback_img);
        photo.setOnClickListener(listener);
        PopupWindow popupWindow = new PopupWindow(view, v.getWidth(), LinearLayout.LayoutParams.MATCH_PARENT);
        popupWindow.setWidth(v.getWidth());
        com.bumptech.glide.Glide.with(context).load(url).crossFade().into(photo);
        // The background is a semi-transparent color from resources. Together with the focusable
        // and outside-touchable flags, it lets a tap outside close the popup.
        popupWindow.setBackgroundDrawable(ContextCompat.getDrawable(context, R.color.color_80000000));
        popupWindow.setFocusable(true);
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.showAsDropDown(v);
        return popupWindow;
    }

    public String padMonth(int month) {
        if (month <= 9) {
            return "0" + month;
        } else {
            return month + "";
        }
    }

    /**
     * stop runs only when the record file exists; release always follows. After release the
     * recorder cannot be reused, so callers need a new instance for the next recording.
     * MediaRecorder.stop throws when no audio was captured; that exception is logged here.
     */
    public void stopRecording(MediaRecorder recorder) {
        try {
            // getRecordFile always returns a new File object, so the null check never fails. What
            // actually controls whether stop runs is the existence check below it.
            if (recorder != null && getRecordFile() != null) {
                if (getRecordFile().exists()) {
                    recorder.stop();
                }
            }
        } catch (Exception e) {
            logError(getClass(), "error_7", e);
        } finally {
            if (recorder != null) {
                recorder.release();
            }
        }
    }

    public int findRegionPosition(List<SchoolCityListEntity> sces, SchoolCityListEntity sc) {
        if (sces != null && sces.size() > 0 && sc != null) {
            for (int i = 0; i < sces.size(); i++) {
                if (sces.get(i).getRegionID() == sc.getRegionID()) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Pass-through used by setSubjectWheel and findSubjectIndex. Both depend on the DAO returning
     * the subjects in the same order on every call.
     */
    public List<GradeSubjectEntity> getGradeSubjects(int gradesID) {
        return repository.getGradeSubjects(gradesID);
    }

    public void requestApplicants(BaseActivity context, int classID, ResultCallback listener) {
        try {
            if (NetworkUtils.isNetworkAvailable(context)) {
                JSONObject object = new JSONObject();
                object.put("classID", classID);
                api.getClassStudents(object, listener, 2000);
            } else {
                context.showToast(context.getString(R.string.not_network));
            }
        } catch (Exception ex) {
            logError(getClass(), "error_1", ex);
        }
    }

    public void submitFeedback(BaseActivity context, String audio, String content, String picture, int questionId, int answerID, int studentId, int homeworkId, List<String> tags, ResultCallback listener) {
        try {
            if (NetworkUtils.isNetworkAvailable(context)) {
                context.showProgress();
                JSONObject object = new JSONObject();
                object.put("audio", audio);
                object.put("content", content);
                object.put("picture", picture);
                object.put("questionID", questionId);
                object.put("answerID", answerID);
                object.put("studentID", studentId);
                object.put("homeworkID", homeworkId);
                // The tags list becomes a JSON array under "theme". A null list throws inside
                // toJsonArray, and the catch below logs it, so nothing is sent.
                object.put("theme", toJsonArray(tags));
                api.submitFeedback(object, listener, 2005);
            } else {
                context.showToast(context.getString(R.string.not_network));
            }
        } catch (Exception ex) {
            logError(getClass(), "error_5", ex);
        }
    }

    /**
     * Passing null for the list skips the adapter wiring. As with createPopupWithList, the
     * returned popup is not shown yet; the caller must show it.
     */
    public PopupWindow createPopup(Context context, View contentView, int width) {
        return createPopupWithList(context, contentView, width, null, null, null);
    }

    public String getFilePathFromUri(Context context, Uri uri) {
        String imagePath = null;
        if (uri.toString().startsWith("file:")) {
            imagePath = uri.getPath();
            return imagePath;
        }
        //通过Uri查询真实的文件路径
        Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        cursor.moveToFirst();
        imagePath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
        return imagePath;
    }

    public PopupWindow createPopupWithList(Context context, View contentView, int width, ListView list, BaseAdapter adapter, AdapterView.OnItemClickListener listener) {
        if (list != null) {
            list.setAdapter(adapter);
            list.setOnItemClickListener(listener);
        }
        PopupWindow popupWindow = new PopupWindow(contentView, width, LinearLayout.LayoutParams.MATCH_PARENT);
        popupWindow.setWidth(width);
        popupWindow.setBackgroundDrawable(ContextCompat.getDrawable(context, R.color.color_80000000));
        popupWindow.setFocusable(true);
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);
        return popupWindow;
    }

    public EditionEntity getEdition(int enitionID) {
        return repository.getEdition(enitionID);
    }

    public List<SubjectEditionEntity> getSubjectEditions(int subjectID) {
        return repository.getSubjectEditions(subjectID);
    }

    /**
     * Returns 0 instead of -1 when there is no match or the list is null. A missing grade
     * therefore selects the first entry, unlike findPhraseIndex.
     */
    public int findGradeIndex(List<GradeEntity> gradeList, int gradeID) {
        if (gradeList != null) {
            for (int i = 0; i < gradeList.size(); i++) {
                if (gradeList.get(i).getGradeID() == gradeID) {
                    return i;
                }
            }
        }
        return 0;
    }

    public List<String> getGradeNames(List<GradeEntity> gradeId) {
        List<String> list = new ArrayList<>();
        for (int i = 0; i < gradeId.size(); i++) {
            list.add(gradeId.get(i).getGradeName());
        }
        return list;
    }

    /**
     * The picked image's Uri comes back in onActivityResult under requestCode, where
     * getFilePathFromUri can turn it into a path.
     */
    public void pickImage(BaseActivity context, int requestCode) {
        Intent intent1 = new Intent(Intent.ACTION_PICK);
        intent1.setType("image/*");
        context.startActivityForResult(intent1, requestCode);
    }

    public void fetchMyClasses(BaseActivity context, ResultCallback listener) {
        try {
            if (NetworkUtils.isNetworkAvailable(context)) {
                api.getClasses(new JSONObject(), listener, 1012);
            } else {
                context.showToast(context.getString(R.string.not_network));
            }
        } catch (Exception ex) {
            logError(getClass(), "error_2", ex);
        }
    }

    /**
     * Reads the file that takePhoto asked the camera to write, so it is only meaningful after that
     * activity returns. BitmapFactory returns null if the file is empty or cannot be decoded.
     */
    public Bitmap getCameraBitmap() {
        return BitmapFactory.decodeFile(AppConfig.IMAGE_PATH + "/cameia.jpg");
    }

    /**
     * Only type-0 entries are joined, and each URL is followed by ";". Two such entries give
     * "a;b;", and none gives "".
     */
    public String joinHttpUrls(List<FeedBackFileEntity> feedbackFileData) {
        StringBuilder urls = new StringBuilder("");
        for (int i = 0; i < feedbackFileData.size(); i++) {
            if (feedbackFileData.get(i).getType() == 0) {
                urls.append(feedbackFileData.get(i).getHttpUrl());
                urls.append(";");
            }
        }
        return urls.toString();
    }

    public int findPhraseIndex(List<PhraseEntity> phraseEntities, int phraseId) {
        if (phraseEntities != null) {
            for (int i = 0; i < phraseEntities.size(); i++) {
                if (phraseEntities.get(i).getPhraseID() == phraseId) {
                    return i;
                }
            }
        }
        return -1;
    }

    public File getRecordFile() {
        return new File(AppConfig.RECORD_PATH, "record.mp3");
    }

    /**
     * Only type-1 entries are used, concatenated with no separator. A single attachment yields its
     * URL, and none yields "".
     */
    public String joinAttachmentUrls(List<FeedBackFileEntity> feedbackFileData) {
        StringBuilder urls = new StringBuilder("");
        for (int i = 0; i < feedbackFileData.size(); i++) {
            if (1 == feedbackFileData.get(i).getType()) {
                urls.append(feedbackFileData.get(i).getHttpUrl());
            }
        }
        return urls.toString();
    }

    public void showOtherButton(TextView meOtherBtn, RelativeLayout otherBtn) {
        meOtherBtn.setVisibility(View.VISIBLE);
        otherBtn.setEnabled(true);
    }

    public SchoolEntity getSchool(int schoolId) {
        return repository.getSchool(schoolId);
    }

    public SubjectEntity getSubject(int id) {
        return repository.getSubject(id);
    }

    public int findSubjectIndex(int subjectID, int gradesID) {
        List<GradeSubjectEntity> list = getGradeSubjects(gradesID);
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).getSubjectID() == subjectID) {
                    return i;
                }
            }
        }
        return -1;
    }

    @Override
    public void onClick(View v) {
        // The view must carry the popup and a tag name under these two tag keys. A missing popup
        // tag is null, which dismissPopup tolerates. A tag of the wrong type throws
        // ClassCastException.
        PopupWindow popup = (PopupWindow) v.getTag(R.id.tag_popup_window);
        String tagName = (String) v.getTag(R.id.tag_tagname);
        switch (v.getId()) {
            case R.id.window_bg:
                dismissPopup(popup);
                // Dismissing the popup through its background also sets the flag for tagName
                // through the inherited setTagFlag.
                setTagFlag(tagName, true);
                break;
            default:
                break;

        }
    }

    public void takePhoto(BaseActivity context, int requestCode) {
        //跳转到调用系统相机
        Intent intent1 = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        Uri imageUri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            //安卓7.0系统调用相机实现方式发生了改变
            imageUri = FileProvider.getUriForFile(context, "com.valteza.teacher.fileProvider", getCameraFile());
        } else {
            //获得图片的uri
            imageUri = Uri.fromFile(getCameraFile());
        }
        intent1.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        context.startActivityForResult(intent1, requestCode);
    }

    public ClassEntity parseClass(String result, BaseActivity context) {
        try {
            // Network availability is checked again while parsing a response that has already
            // arrived. When offline, the result is not parsed at all and null is returned.
            if (NetworkUtils.isNetworkAvailable(context)) {
                JSONObject object = new JSONObject(result);
                if (checkActivityResponse(object, context, 2001)) {
                    return JSON.parseObject(result, ClassEntity.class);
                }
            } else {
                context.showToast(context.getString(R.string.not_network));
            }
        } catch (Exception ex) {
            logError(getClass(), "handle_error_1", ex);
        }
        return null;
    }

    public boolean checkJoinClassResult(String result, BaseActivity context) {
        try {
            if (NetworkUtils.isNetworkAvailable(context)) {
                JSONObject object = new JSONObject(result);
                if (checkActivityResponse(object, context, 2002)) {
                    return true;
                }
            } else {
                context.showToast(context.getString(R.string.not_network));
            }
        } catch (Exception ex) {
            logError(getClass(), "handle_error_2", ex);
        }
        return false;
    }

    public boolean checkQuitClassResult(String result, BaseActivity context) {
        try {
            if (NetworkUtils.isNetworkAvailable(context)) {
                JSONObject object = new JSONObject(result);
                if (checkActivityResponse(object, context, 2008)) {
                    return true;
                }
            }
        } catch (Exception ex) {
            logError(getClass(), "handle_error_6", ex);
        }
        return false;
    }

    public List<ClassEntity> parseClassList(String result, BaseActivity context) {
        try {
            if (NetworkUtils.isNetworkAvailable(context)) {
                JSONObject object = new JSONObject(result);
                if (checkActivityResponse(object, context, 1012)) {
                    // optJSONArray returns null when "classList" is absent. The toString call then
                    // throws, the catch logs it, and the method returns null.
                    return JSON.parseArray(object.optJSONArray("classList").toString(), ClassEntity.class);
                }
            } else {
                context.showToast(context.getString(R.string.not_network));
            }
        } catch (Exception ex) {
            logError(getClass(), "handle_error_4", ex);
        }
        return null;
    }

    /**
     * Returns "" when the check fails or the JSON is malformed. optString also gives "" when the
     * key is missing, so callers cannot tell these cases apart.
     */
    public String parseRenamedClassName(String result, BaseActivity context, int type) {
        try {
            JSONObject object = new JSONObject(result);
            if (checkActivityResponse(object, context, type)) {
                return object.optString("newClassName");
            }
        } catch (Exception ex) {
            logError(getClass(), "error_9", ex);
        }
        return "";
    }

    public boolean checkFeedbackResult(String result, BaseActivity context) {
        try {
            JSONObject object = new JSONObject(result);
            if (checkActivityResponse(object, context, 2005)) {
                return true;
            }
        } catch (Exception ex) {
            logError(getClass(), "handle_error_5", ex);
        }
        return false;
    }

    /**
     * Builds the flat list the class-member screen shows: a type-0 header with the pending count,
     * the applicants, then a type-1 header with the joined count and the students. Two applicants
     * and three students give seven items, and an empty section is left out with its header. If
     * either array key is missing, toString throws before anything is added, so the list comes
     * back empty.
     */
    public List<Object> parseApplicantsAndStudents(String result, BaseActivity context) {
        List<Object> data = new ArrayList<>();
        try {
            if (checkNetwork(context)) {
                JSONObject object = new JSONObject(result);
                if (checkActivityResponse(object, context, 2000)) {
                    List<StudentEntity> ApplicantList = JSON.parseArray(object.optJSONArray("ApplicantList").toString(), StudentEntity.class);
                    List<StudentEntity> studentList = JSON.parseArray(object.optJSONArray("studentList").toString(), StudentEntity.class);

                    if (ApplicantList != null && ApplicantList.size() > 0) {
                        TitleTypeEntity title = new TitleTypeEntity();
                        title.setType(0);
                        title.setTitle("待审核(" + ApplicantList.size() + "人)");
                        data.add(title);
                        data.addAll(ApplicantList);
                    }

                    if (studentList != null && studentList.size() > 0) {
                        TitleTypeEntity title = new TitleTypeEntity();
                        title.setType(1);
                        title.setTitle("已加入(" + studentList.size() + "人)");
                        data.add(title);
                        data.addAll(studentList);
                    }
                }
            }
        } catch (Exception ex) {
            logError(getClass(), "handle_error_3", ex);
        }
        return data;
    }

    /**
     * Each file gets its own upload call with type code 2006, and all of them share the one
     * listener. Files are not retried or awaited, and an empty list sends nothing.
     */
    public void uploadFeedbackFiles(List<FeedBackFileEntity> feedback, ResultCallback listener) {
        if (feedback.size() > 0) {
            for (int i = 0; i < feedback.size(); i++) {
                api.uploadImage(feedback.get(i).getUrl(), feedback.get(i).getFileName(), AppConfig.getUploadToken(), listener, 2006);
            }
        }
    }
}
