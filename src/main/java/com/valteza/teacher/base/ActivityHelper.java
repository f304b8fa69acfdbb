/*
 * Holds the shared UI and session helpers used by BaseActivity and BaseFragmentActivity screens.
 * These cover network checks that show a toast, login and logout, saving the profile, and handling
 * the keyboard, camera, screenshots, popups and URLs. Session state is kept in three places that
 * must stay in step: the MyApplication singleton (current TeacherUserEntity and flags),
 * AppPreferences, and AppConfig.extraInfo (the token). saveLogin writes all three and logout
 * clears them. saveProfile and saveProfileFromJson edit the in-memory user and then go through
 * saveLogin so the stored user JSON matches it. Most helpers catch their own exceptions and report
 * them through logError instead of throwing.
 */
package com.valteza.teacher.base;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.alibaba.fastjson.JSON;
import com.valteza.teacher.MyApplication;
import com.valteza.teacher.R;
import com.valteza.teacher.config.AppConfig;
import com.valteza.teacher.entity.ClassEntity;
import com.valteza.teacher.entity.ResultHeaderEntity;
import com.valteza.teacher.entity.SchoolCityListEntity;
import com.valteza.teacher.entity.TeacherUserEntity;
import com.valteza.teacher.util.AppLogger;
import com.valteza.teacher.util.AppPreferences;
import com.valteza.teacher.util.BitmapUtil;
import com.valteza.teacher.util.CustomPopupWindow;
import com.valteza.teacher.util.DateFormats;
import com.valteza.teacher.util.NetworkUtils;

import java.io.File;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Has no fields, so every instance behaves the same. The protected methods can only be reached
 * from this package or from subclasses.
 */
public class ActivityHelper {
    /**
     * 网络连接检测
     *
     * @return 返回检测结果，true为有网络，false为无网络
     */
    public boolean checkNetwork(BaseActivity activity) {
        // Returns true with no side effects when a network is available. Otherwise it shows the
        // not_network string as a toast, so callers only need to stop on false.
        if (NetworkUtils.isNetworkAvailable(activity)) {
            return true;
        }
        activity.showToast(activity.getString(R.string.not_network));
        return false;
    }

    /**
     * Same check as checkNetwork, for screens typed as BaseFragmentActivity, whose showToast is
     * called here.
     */
    public boolean checkNetworkFragment(BaseFragmentActivity activity) {
        if (NetworkUtils.isNetworkAvailable(activity)) {
            return true;
        }
        activity.showToast(activity.getString(R.string.not_network));
        return false;
    }

    /**
     * 清除用户数据
     */
    public void logout() {
        // Resets the in-memory session first: the user becomes null, the class index goes back to
        // 0, and both homework-change flags are cleared.
        MyApplication.getInstance().setTeacherUser(null);
        MyApplication.getInstance().setClassIndex(0);
        MyApplication.getInstance().setChangeHomework(false);
        MyApplication.getInstance().setNeedChangeHomework(false);
        // The token is emptied in AppConfig, and that same empty value is then written to
        // preferences so both copies match. Clearing the logged-in flag and the user JSON undoes
        // what saveLogin stored.
        AppConfig.extraInfo = "";
        AppPreferences.getInstance().setToken(AppConfig.extraInfo);
        AppPreferences.getInstance().setLoggedIn(false);
        AppPreferences.getInstance().setUserJson("");
    }

    /**
     * 记录错误
     */
    public void logError(Class clazz, String errorNumber, Exception e) {
        // The logcat line, the only place errorNumber appears, is skipped when getServerType()
        // returns 2. AppLogger always receives the exception text.
        if (AppConfig.getServerType() != 2) {
            Log.i("Dev", clazz.getSimpleName() + "_" + errorNumber + ":" + e.toString());
        }
        AppLogger.getInstance().logError(clazz, "[Exception] " + e.toString());

    }

    /**
     * 判断返回结果
     */
    public boolean isResultSuccessful(String s) throws JSONException {
        // s must be a JSON object containing a "responseHeader" object. That object is serialized
        // again and mapped by fastjson onto ResultHeaderEntity, whose isSuccessful gives the
        // result. Text that is not JSON throws JSONException to the caller.
        JSONObject obj = new JSONObject(s);
        ResultHeaderEntity resultHeader = JSON.parseObject(obj.optJSONObject("responseHeader").toString(), ResultHeaderEntity.class);
        return resultHeader.isSuccessful();
    }

    /**
     * Precondition: entity is non-null, because getMobile is read from it. AppConfig.extraInfo is
     * the value buildCommonParams sends as "token". The user is stored as fastjson text, and its
     * mobile is kept as the last user id.
     */
    protected void saveLogin(String token, TeacherUserEntity entity) {
        AppPreferences.getInstance().setToken(token);
        AppConfig.extraInfo = token;
        AppPreferences.getInstance().setLoggedIn(true);
        AppPreferences.getInstance().setUserJson(JSON.toJSONString(entity));
        AppPreferences.getInstance().setLastUserId(entity.getMobile());
        MyApplication.getInstance().setTeacherUser(entity);
    }

    /**
     * 保存用户信息
     */
    protected void saveProfile(Map<String, Object> par) {
        // Requires a current teacher user. hasProfile is set even when par is null or empty; in
        // that case only this flag changes before saving.
        MyApplication.getInstance().getTeacherUser().setHasProfile(true);
        if (par != null && par.size() > 0) {
            // Each value is cast directly to its setter's type, so numeric keys must hold Integer
            // and text keys String, or a ClassCastException is thrown. buildProfileMap gives no
            // schoolImage, teacherGrade, yearOfTeaching, schoolVIP or cityregion, so get returns
            // null for those keys.
            MyApplication.getInstance().getTeacherUser().setBirthday((Integer) par.get("birthday"));
            MyApplication.getInstance().getTeacherUser().setEditionID((Integer) par.get("editionID"));
            MyApplication.getInstance().getTeacherUser().setGradeID((Integer) par.get("gradeID"));
            MyApplication.getInstance().getTeacherUser().setHeadPhoto((String) par.get("headPhoto"));
            MyApplication.getInstance().getTeacherUser().setSchoolImage((String) par.get("schoolImage"));
            MyApplication.getInstance().getTeacherUser().setTeacherGrade((Integer) par.get("teacherGrade"));
            MyApplication.getInstance().getTeacherUser().setYearOfTeaching((Integer) par.get("yearOfTeaching"));
            MyApplication.getInstance().getTeacherUser().setSchoolVIP((Integer) par.get("schoolVIP"));
            MyApplication.getInstance().getTeacherUser().setPhraseID((Integer) par.get("phraseID"));
            MyApplication.getInstance().getTeacherUser().setSchoolID((Integer) par.get("schoolID"));
            MyApplication.getInstance().getTeacherUser().setSexID((Integer) par.get("sexID"));
            MyApplication.getInstance().getTeacherUser().setSubjectID((Integer) par.get("subjectID"));
            MyApplication.getInstance().getTeacherUser().setUserName((String) par.get("userName"));
            MyApplication.getInstance().getTeacherUser().setEmail((String) par.get("email"));
            // Unchecked cast: the element type of the list is not verified here.
            MyApplication.getInstance().getTeacherUser().setCityregion((List<SchoolCityListEntity>) par.get("cityregion"));
        }
        // Persists the edited user again under the current token, so the stored user JSON reflects
        // these changes.
        saveLogin(AppConfig.extraInfo, MyApplication.getInstance().getTeacherUser());
    }

    /**
     * 保存用户信息
     */
    public void saveProfileFromJson(JSONObject jj) {
        // JSON variant: optInt and optString replace a missing int with 0 and a missing string
        // with "". A missing key therefore overwrites the field with that default, where the Map
        // version would write null.
        MyApplication.getInstance().getTeacherUser().setHasProfile(true);
        if (jj != null) {
            MyApplication.getInstance().getTeacherUser().setBirthday(jj.optInt("birthday"));
            MyApplication.getInstance().getTeacherUser().setEditionID(jj.optInt("editionID"));
            MyApplication.getInstance().getTeacherUser().setGradeID(jj.optInt("gradeID"));
            MyApplication.getInstance().getTeacherUser().setHeadPhoto(jj.optString("headPhoto"));
            MyApplication.getInstance().getTeacherUser().setSchoolImage(jj.optString("schoolImage"));
            MyApplication.getInstance().getTeacherUser().setTeacherGrade(jj.optInt("teacherGrade"));
            MyApplication.getInstance().getTeacherUser().setYearOfTeaching(jj.optInt("yearOfTeaching"));
            MyApplication.getInstance().getTeacherUser().setSchoolVIP(jj.optInt("schoolVIP"));
            MyApplication.getInstance().getTeacherUser().setPhraseID(jj.optInt("phraseID"));
            MyApplication.getInstance().getTeacherUser().setSchoolID(jj.optInt("schoolID"));
            MyApplication.getInstance().getTeacherUser().setSexID(jj.optInt("sexID"));
            MyApplication.getInstance().getTeacherUser().setSubjectID(jj.optInt("subjectID"));
            MyApplication.getInstance().getTeacherUser().setUserName(jj.optString("userName"));
            MyApplication.getInstance().getTeacherUser().setEmail(jj.optString("email"));
            // cityregion must be a JSON array. It is serialized again and parsed by fastjson into
            // SchoolCityListEntity items.
            MyApplication.getInstance().getTeacherUser().setCityregion(JSON.parseArray(jj.optJSONArray("cityregion").toString(), SchoolCityListEntity.class));
        }
        saveLogin(AppConfig.extraInfo, MyApplication.getInstance().getTeacherUser());
    }

    /**
     * tag must be non-null. With isForever, the tag is also saved through setFlagTrue. A tag
     * outside the listed names changes only preferences, and only when isForever is true.
     */
    public void setTagFlag(String tag, boolean isForever) {
        if (isForever) {
            AppPreferences.getInstance().setFlagTrue(tag);
        }
        if (tag.equals("DeployHomeworkFragment")) {
            MyApplication.getInstance().deployHomeworkFragment = true;
        } else if (tag.equals("CountFragment")) {
            MyApplication.getInstance().countFragment = true;
        } else if (tag.equals("ChartFragment")) {
            MyApplication.getInstance().chartFragment = true;
        } else if (tag.equals("ClassManagerActivity")) {
            MyApplication.getInstance().classManagerActivity = true;
        } else if (tag.equals("ShowKnowledgeTreeActivity")) {
            MyApplication.getInstance().showKnowledgeTreeActivity = true;
        } else if (tag.equals("WrongBookActivity")) {
            MyApplication.getInstance().wrongBookActivity = true;
        } else if (tag.equals("ShowAudioGuide")) {
            MyApplication.getInstance().showAudioGuide = true;
        } else if (tag.equals("CheckFragment")) {
            MyApplication.getInstance().checkFragment = true;
        } else if (tag.equals("StudentManager")) {
            MyApplication.getInstance().studentManager = true;
        } else if (tag.equals("MeFragment")) {
            MyApplication.getInstance().meFragment = true;
        } else if (tag.equals("CountKDetailsActivity")) {
            MyApplication.getInstance().countKDetailsActivity = true;
        }
    }

    /**
     * 显示软键盘
     */
    public void showKeyboard(EditText mEditText) {
        //请求获得焦点
        mEditText.requestFocus();
        //调用系统输入法
        InputMethodManager inputManager = (InputMethodManager) mEditText
                .getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // toggleSoftInput flips the current state, so if the keyboard is already showing this call
        // hides it. requestFocus runs first so the input goes to mEditText.
        inputManager.toggleSoftInput(0, InputMethodManager.SHOW_FORCED);
    }

    /**
     * 拍照获取图片
     *
     * @param imageName 图片名字
     */
    public void takePhoto(BaseActivity activity, String imageName) {
        // The mkdirs result is not checked; a failure here only shows up later, when the camera
        // writes the file.
        File file = new File(AppConfig.UPLOAD_IMAGE_DIR);
        if (!file.exists()) {
            file.mkdirs();
        }
        File mFile = new File(file.getAbsolutePath(), imageName);
        Uri imageUri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            imageUri = FileProvider.getUriForFile(activity, "com.valteza.teacher.fileProvider", mFile);
        } else {
            imageUri = Uri.fromFile(mFile);
        }
        // Any earlier file with the same name is removed so the capture produces a fresh file at
        // this path.
        if (mFile.exists()) {
            mFile.delete();
        }
        // The absolute path is kept on the app, where code handling request code 1086 can read it.
        // The camera writes to EXTRA_OUTPUT because return-data is false.
        activity.app.setUploadFilePath(mFile.getAbsolutePath());
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra("return-data", false);
        intent.putExtra("noFaceDetection", true);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        activity.startActivityForResult(intent, 1086);
    }

    /**
     * 判断指定activity是否被打开过
     */
    public boolean isActivityOpen(Class cls) {
        // Compares the exact runtime class, so subclasses of cls do not match. A null activity
        // list gives false.
        if (MyApplication.getInstance().getActivities() != null) {
            for (Activity activity : MyApplication.getInstance().getActivities()) {
                if (activity.getClass() == cls) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 判断是新的一天
     */
    protected boolean isNewDay() {
        // True whenever the stored last-get-version date differs from today's date formatted by
        // DateFormats. Once today's date is stored, it returns false until the date changes.
        long mil = System.currentTimeMillis();
        return !AppPreferences.getInstance().getLastGetVersionDate().equals(DateFormats.formatDate(mil));
    }

    /**
     * 关闭指定activity
     */
    public void finishActivity(Class cls) {
        // Finishes only the first matching instance; break stops iterating over the list once
        // finish has been called.
        if (MyApplication.getInstance().getActivities() != null) {
            for (Activity activity : MyApplication.getInstance().getActivities()) {
                if (activity.getClass() == cls) {
                    activity.finish();
                    break;
                }
            }
        }
    }

    /**
     * 隐藏键盘
     */
    public void hideKeyboard(BaseActivity activity) {
        InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (manager != null) {
            // Uses the decor view's window token, so the keyboard hides whichever view holds
            // focus. Nothing happens when the service is unavailable.
            manager.hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(), 0);
        }
    }

    /**
     * 截屏
     *
     * @param activity 当前Activity
     */
    public String captureActivityScreen(BaseActivity activity) {
        View view = activity.getWindow().getDecorView().getRootView();
        // Destroys the old cache first so getDrawingCache reflects the current screen and not an
        // earlier capture. The path returned is whatever BitmapUtil.saveBitmap returns.
        view.destroyDrawingCache();
        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache();
        Bitmap bitmap = view.getDrawingCache();
        return BitmapUtil.saveBitmap(bitmap);
    }

    /**
     * 截屏
     *
     * @param activity 当前Activity
     */
    public String captureFragmentScreen(BaseFragmentActivity activity) {
        // Same capture as captureActivityScreen, for BaseFragmentActivity screens.
        View view = activity.getWindow().getDecorView().getRootView();
        view.destroyDrawingCache();
        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache();
        Bitmap bitmap = view.getDrawingCache();
        return BitmapUtil.saveBitmap(bitmap);
    }

    /**
     * 解码bitmap
     *
     * @param context 当前UI类
     * @param uri     图片uri
     * @return 返回Bitmap
     */
    public Bitmap decodeBitmap(Context context, Uri uri) {
        Bitmap bitmap = null;
        try {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            // inSampleSize 2 halves each dimension: a 4000x3000 image decodes to 2000x1500, a
            // quarter of the pixels. Any failure is logged and the method returns null.
            opts.inJustDecodeBounds = false;
            opts.inSampleSize = 2;
            ContentResolver contentResolver = context.getContentResolver();
            InputStream inputStream = contentResolver.openInputStream(uri);
            Bitmap img = BitmapFactory.decodeStream(inputStream, null, opts);
            bitmap = img;
        } catch (Exception e) {
            // Shares the error tag "BasePresenter_error_1" with extractHost.
            logError(getClass(), "BasePresenter_error_1", e);
        }
        return bitmap;
    }

    /**
     * 删除指定目录下的所有文件
     *
     * @param file 目录名称
     */
    public void deleteFile(File file) {
        try {
            // Deletes recursively, children first, because File.delete fails on a directory that
            // is not empty. A null or missing file is ignored, and exceptions are logged.
            if (null != file && file.exists()) { // 判断文件是否存在
                if (file.isFile()) { // 判断是否是文件
                    file.delete(); // 删除文件
                } else if (file.isDirectory()) { // 否则如果它是一个目录
                    File[] files = file.listFiles(); // 声明目录下所有的文件 files[];
                    if (files.length > 0) { // 遍历目录下所有的文件
                        for (int i = 0; i < files.length; i++) {
                            deleteFile(files[i]); // 把每个文件用这个方法进行迭代
                        }
                        file.delete(); // 删除文件夹
                    } else {
                        file.delete(); // 删除文件夹
                    }
                }
            }
        } catch (Exception e) {
            logError(getClass(), "BasePresenter_error_3", e);
        }
    }

    /**
     * 根据班级ID获取班级对象
     */
    public ClassEntity findClassById(int classID) {
        // Requires a current teacher user. Linear search that returns the first class with a
        // matching ID, or null when there is none or the list is null or empty.
        List<ClassEntity> classEntities = MyApplication.getInstance().getTeacherUser().getMyClass();
        if (classEntities != null && classEntities.size() > 0) {
            for (ClassEntity classEntity : classEntities) {
                if (classEntity.getClassID() == classID) {
                    return classEntity;
                }
            }
        }
        return null;
    }

    /**
     * 提取host
     *
     * @param url 目标网址
     * @return 返回host
     */
    public String extractHost(String url) {
        String result = "";
        try {
            String[] urlArray = url.split("\\?");
            String[] urlStrArray = urlArray[0].split("\\/\\/");
            result = urlStrArray[1];
        } catch (Exception e) {
            logError(getClass(), "BasePresenter_error_1", e);
        }
        return result;
    }

    /**
     * 提取URL参数
     *
     * @param url 目标网址
     * @return 返回URL参数
     */
    public Map<String, String> parseUrlParams(String url) {
        Map<String, String> result = new HashMap<>();
        try {
            String[] urlArray = url.split("\\?");
            if (urlArray != null && urlArray.length > 1) {
                String[] paramsArray = urlArray[1].split("&");
                if (paramsArray != null && paramsArray.length > 0) {
                    for (String p : paramsArray) {
                        String[] pName = p.split("=");
                        if (pName.length > 1) {
                            result.put(pName[0], pName[1]);
                        } else {
                            result.put(pName[0], "");
                        }
                    }
                }
            }
        } catch (Exception e) {
            logError(getClass(), "BasePresenter_error_2", e);
        }
        return result;
    }

    public CustomPopupWindow createCustomPopup(Context context, View view, int width) {
        // Full-height popup on a translucent colour background. Focusable and outside-touchable,
        // so a touch outside it dismisses it.
        CustomPopupWindow customPopupWindow = new CustomPopupWindow(view, width, ViewGroup.LayoutParams.MATCH_PARENT);
        customPopupWindow.setWidth(width);
        customPopupWindow.setBackgroundDrawable(ContextCompat.getDrawable(context, R.color.color_80000000));
        customPopupWindow.setFocusable(true);
        customPopupWindow.setTouchable(true);
        customPopupWindow.setOutsideTouchable(true);
        return customPopupWindow;
    }

    protected boolean checkActivityResponse(JSONObject jj, BaseActivity activity, int requestCode) {
        // The server timestamp is recorded even when the call failed. On failure the progress
        // dialog is dismissed and the server's msg is shown, so callers only need to stop on
        // false.
        ResultHeaderEntity resultHeaderEntity = JSON.parseObject(jj.optJSONObject("responseHeader").toString(), ResultHeaderEntity.class);
        activity.app.setServerTimestamp(resultHeaderEntity.getServerTimestamp());
        if (resultHeaderEntity.isSuccessful()) {
            return true;
        }
        activity.dismissProgress();
        activity.showToast(resultHeaderEntity.getMsg());
        return false;
    }

    protected boolean checkFragmentResponse(JSONObject jj, BaseFragmentActivity activity, int requestCode) {
        // Same handling as checkActivityResponse, for BaseFragmentActivity screens.
        ResultHeaderEntity resultHeaderEntity = JSON.parseObject(jj.optJSONObject("responseHeader").toString(), ResultHeaderEntity.class);
        activity.app.setServerTimestamp(resultHeaderEntity.getServerTimestamp());
        if (resultHeaderEntity.isSuccessful()) {
            return true;
        }
        activity.dismissProgress();
        activity.showToast(resultHeaderEntity.getMsg());
        return false;
    }

    public Map<String, Object> buildProfileMap(String birthdayStr, int editionID, int gradeID,
                                               String headPhoto,
                                               int phraseID, int schoolID,
                                               int sexID, int subjecID, String userName, String email) {
        Map<String, Object> par = new HashMap<>();
        // The birthday string is converted by DateFormats.birthdayToInt. These keys match the ones
        // saveProfile reads, which is how this map is meant to be consumed.
        par.put("birthday", DateFormats.birthdayToInt(birthdayStr));
        par.put("editionID", editionID);
        par.put("gradeID", gradeID);
        par.put("headPhoto", headPhoto);
        par.put("phraseID", phraseID);
        par.put("schoolID", schoolID);
        par.put("sexID", sexID);
        par.put("subjectID", subjecID);
        par.put("userName", userName);
        par.put("email", email);
        return par;
    }

    public PopupWindow createPopupWindow(Context context, View view, int width) {
        // Same setup as createCustomPopup, but the height wraps the content instead of filling the
        // parent.
        PopupWindow mPopupWindow = new PopupWindow(view, width, ViewGroup.LayoutParams.WRAP_CONTENT);
        mPopupWindow.setWidth(width);
        mPopupWindow.setBackgroundDrawable(ContextCompat.getDrawable(context, R.color.color_80000000));
        mPopupWindow.setFocusable(true);
        mPopupWindow.setTouchable(true);
        mPopupWindow.setOutsideTouchable(true);
        return mPopupWindow;
    }
}
