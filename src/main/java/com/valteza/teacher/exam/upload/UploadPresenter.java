/*
 * Drives a page where a teacher picks images and uploads them as an exam paper (selected index 0)
 * or as an exercise book with cover, catalog and question images (index 1). The picked paths live
 * in selectedFiles, one list per category, and the list adapter and the picker result both edit
 * it. On upload they are compressed and sent one request per file. Each file's name waits in
 * uploadingFiles until resultBack sees its success reply. Once that map is empty, the collected
 * URLs are posted as a single submission, and its reply decides whether the page closes. Failed
 * uploads are retried up to a shared limit, after which a fresh upload token is requested.
 */
package com.valteza.teacher.exam.upload;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.valteza.teacher.R;
import com.valteza.teacher.adapter3.UploadCategoryAdapter;
import com.valteza.teacher.adapter3.UploadGridAdapter;
import com.valteza.teacher.base.ActivityHelper;
import com.valteza.teacher.base.BaseActivity;
import com.valteza.teacher.common.ShowImgListActivity;
import com.valteza.teacher.dao.TeachingDataDao;
import com.valteza.teacher.entity.SubjectEntity;
import com.valteza.teacher.entity.UploadCallbackEntity;
import com.valteza.teacher.modules.me.activity.UploadManagerActivity;
import com.valteza.teacher.request.ResourceApi;
import com.valteza.teacher.config.AppConfig;
import com.valteza.teacher.util.AnalyticsEvents;
import com.valteza.teacher.util.AppPreferences;
import com.valteza.teacher.util.DateFormats;
import com.valteza.teacher.util.DialogUtils;
import com.valteza.teacher.util.FileUtils;
import com.valteza.teacher.util.ImageCompressor;
import com.valteza.teacher.views.SelectionView;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONObject;

public class UploadPresenter extends ActivityHelper implements UploadGridAdapter.OnUploadListener{
    /**
     * Upper bound for retryCount; once failures push the counter to this value, uploadFile is no
     * longer retried and a new token is requested instead.
     */
    private static final int MAX_RETRY = 50;
    //选择图片的请求码
    private static final int PICK_IMAGE_REQUEST = 1;
    /**
     * Category key the gallery picker was last opened for; onActivityResult reads it to know which
     * list in selectedFiles receives the picked paths.
     */
    private String currentType="";

    //上传的类型标记
    public final static String TEST_PAPER_KEY="test_paper";
    public final static String QUESTION_KEY="question";
    public final static String CATALOG_KEY="catalog";
    public final static String COVER_KEY="cover";

    //页面要展示的视图
    private SelectionView view;
    //网络请求
    private ResourceApi network;
    //页面环境
    private BaseActivity activity;
    //资源管理
    private TeachingDataDao subjectManager;


    /**
     * Filled lazily by getSubject from the DAO on first call and cached afterwards.
     */
    private SubjectEntity subject;

    //标识提交试卷的任务是否在提交
    private boolean submitting=false;
    /**
     * One counter for all files, incremented on every failed upload reply and only ever
     * incremented in this class, so the limit counts failures over the life of this presenter.
     */
    private int retryCount=1;

    //上传的数据管理相关
    private List<UploadCallbackEntity> pendingUploads;
    /**
     * Category key to the entities built for it by prepareUpload; submitUpload reads their URLs
     * back from here to build the request.
     */
    private Map<String, List<UploadCallbackEntity>> uploadedEntities;
    /**
     * File name to local path for each file whose upload reply has not yet come back as a success;
     * an empty map is what triggers the final submit.
     */
    private Map<String, String> uploadingFiles;

    /**
     * Shares the selectedFiles map with this presenter, so edits made here become visible after
     * adapter.reload().
     */
    private UploadCategoryAdapter adapter;
    private  View footerView;
    private EditText bookNameEdit;
    private TextView titleText;
    /**
     * Category key to picked paths; every list starts with an empty-string placeholder at index 0,
     * which the cover category replaces with its single image while the others append real paths
     * after it.
     */
    private Map<String,List<String>> selectedFiles;

    /**
     * The footer is inflated once here; initView attaches it to the list and fills in its label
     * and hint.
     */
    public UploadPresenter(SelectionView view){
        this.view=view;
        network=new ResourceApi();
        activity = view.getContext();
        subjectManager = new TeachingDataDao();
        pendingUploads=new ArrayList<>();
        uploadedEntities=new LinkedHashMap<>();
        uploadingFiles=new LinkedHashMap<>();
        footerView = View.inflate(activity, R.layout.upload_bottom_view, null);
        bookNameEdit= (EditText) footerView.findViewById(R.id.book_name_edit);
        titleText= (TextView) footerView.findViewById(R.id.input_title_tv);


    }


    public void initView() {
        // A LinkedHashMap keeps insertion order, so the adapter rows and the upload order always
        // follow cover, catalog, question.
        selectedFiles=new LinkedHashMap<>();

        // Index 0 gets one test-paper list and index 1 gets three lists; any other index leaves
        // the map empty, so no category rows are shown.
        if(view.getSelectedIndex()==0){
            selectedFiles.put(TEST_PAPER_KEY,new ArrayList<String>());
            selectedFiles.get(TEST_PAPER_KEY).add("");
        }else if(view.getSelectedIndex()==1){
            selectedFiles.put(COVER_KEY,new ArrayList<String>());
            selectedFiles.put(CATALOG_KEY,new ArrayList<String>());
            selectedFiles.put(QUESTION_KEY,new ArrayList<String>());
            selectedFiles.get(COVER_KEY).add("");
            selectedFiles.get(CATALOG_KEY).add("");
            selectedFiles.get(QUESTION_KEY).add("");
        }

        adapter=new UploadCategoryAdapter(selectedFiles,activity,this);


        // The label and hint texts depend on the same selected index as the categories above.
        if(view.getSelectedIndex()==0){
            titleText.setText("\u8bd5\u5377\u540d\u79f0:");
            bookNameEdit.setHint("\u8bf7\u8f93\u5165\u5f55\u5165\u8bd5\u5377\u540d\u79f0");
        }else if(view.getSelectedIndex()==1){
            titleText.setText("\u4e60\u9898\u96c6\u540d\u79f0:");
            bookNameEdit.setHint("\u8bf7\u8f93\u5165\u5f55\u5165\u4e66\u7bb1\u540d\u79f0");

        }

        // On older platform versions ListView accepts footer views only before an adapter is set,
        // so this call must stay ahead of setAdapter.
        view.getListView().addFooterView(footerView);

        view.getListView().setAdapter(adapter);


    }

    public void onClick(View view) {
        int viewId = view.getId();
        switch (viewId) {
            case R.id.common_back_btn: handleBack();break;
            // A non-empty uploadingFiles means an earlier round stopped with files still unsent;
            // the button then resends exactly those instead of rebuilding the whole list.
            case R.id.upload_btn: {
                    recordUploadStart(this.view.getSelectedIndex());

                if(uploadingFiles!=null&&uploadingFiles.size()>0){
                    for(String key:uploadingFiles.keySet()){
                        String path=uploadingFiles.get(key);
                        // The map key is the generated server file name and the value the local
                        // path, matching the (name, path) order used in prepareUpload.
                        UploadCallbackEntity entity=new UploadCallbackEntity(key,path);
                        uploadFile(entity);
                    }
                }else {
                    // Only a fresh upload is validated; resending leftover files skips the check.
                    if (isInputValid()) {
                        prepareUpload();
                    }
                }
            }
            break;
        }

    }

    /**
     * 网络访问结果回调
     * @param objects 分别为  返回值标记  返回的数据  临时自定义数据
     */
    public void resultBack(Object[] objects) {
        // objects[0] is the request code given when the call was made (1007 token, 1088 image
        // upload, 1089 submit), and objects[1] is the raw reply text.
        int backCode=(Integer) objects[0];
        String result=(String) objects[1];
        switch (backCode){
            case 1007:
                onUploadTokenResult(result, backCode);
                break;
            case 1088:
                // An upload failure arrives as the literal text "error" with the failed entity in
                // objects[2]; any other text is taken as the uploaded file's name.
                if(result.equalsIgnoreCase("error")){

                    UploadCallbackEntity entity=(UploadCallbackEntity)objects[2];
                    recordUploadError(view.getSelectedIndex(),entity.getError());

                    // State code -6 ends the page at once with no retry.
                    if(entity.getStateCode()==-6){
                        activity.showToast("\u4e0a\u4f20\u5931\u8d25");
                        activity.finish();
                    }else {
                        // Because the counter starts at 1 and is raised before the check, the
                        // first failure makes it 2, so at most 48 failed replies lead to another
                        // attempt across all files combined.
                        retryCount++;
                        if (retryCount < MAX_RETRY) {
                            uploadFile(entity);
                        } else {
                            //认为token值过期,重新获取上传token
                            requestUploadToken();
                            // Clearing the flag and relabelling the button lets the user restart;
                            // onClick then resends whatever is still left in uploadingFiles.
                            submitting = false;
                            this.view.getConfirmButton().setText("\u7ee7\u7eed\u4e0a\u4f20");
                            this.view.dismissDialog();
                        }

                    }
                }else {
                    recordUploadSuccess(this.view.getSelectedIndex());

                    // On success the reply text is looked up as a key of uploadingFiles, so it
                    // must equal the name the file was uploaded under.
                    if(uploadingFiles.containsKey(result)){
                        uploadingFiles.remove(result);
                    }
                    //全部上传成功后,提交上传
                    if(uploadingFiles.size()==0){
                        // The submitting flag stops a second submission if another success reply
                        // arrives after the map has already emptied.
                        if(!submitting) {
                            submitting = true;
                            submitUpload();
                        }
                    }
                }
                break;
            case 1089:
                onSubmitResult(result, backCode);
                break;
            default:
                break;
        }
    }


    public  void recordUploadStart(int type){
        if(activity!=null){
            AnalyticsEvents.trackClassWrongBookExam(activity,getStatisticsType(type));
        }
    }
    public  void recordUploadSuccess(int type){
        if(activity!=null){
            AnalyticsEvents.trackExamType(activity,getStatisticsType(type));
        }
    }
    public  void recordSubmitSuccess(int type){
        if(activity!=null){
            AnalyticsEvents.trackExerciseBookAddExamType(activity,getStatisticsType(type));
        }


    }
    public  void recordUploadError(int type,String error){
        if(activity!=null){
            AnalyticsEvents.trackExamFailure(activity,getStatisticsType(type),error);
        }
    }
    public  void recordSubmitError(int type,String error){
        if(activity!=null){
            AnalyticsEvents.trackExamSubmitResult(activity,getStatisticsType(type),error);
        }
    }
    /**
     * Maps the selected index to an analytics label: 1 gives "exercisebook", while 0 and any other
     * value give "exam".
     */
    private String getStatisticsType(int statType){
        if(statType==0){
            return "exam";
        }else if(statType==1){
            return "exercisebook";
        }
        return "exam";
    }
    /**
     * 提交试卷结果回调
     * @param result 返回的数据
     * @param methodCode 返回值标记
     */
    private void onSubmitResult(String result, int methodCode) {
        // The progress dialog is closed before parsing, so it also goes away when the reply cannot
        // be parsed.
        try{
            view.dismissDialog();
            JSONObject json=new JSONObject(result);
            // Only after an accepted submission are the compressed local copies under the upload
            // image directory deleted and the page swapped for the upload manager.
            if(checkActivityResponse(json,activity,methodCode)){
                recordSubmitSuccess(view.getSelectedIndex());

                AnalyticsEvents.trackUploadSubmitted(activity,
                        "" + activity.app.getTeacherUser().getTeacherID(),
                        "" + view.getSelectedIndex(), "" + pendingUploads.size());

                //提交成功后,删除本地缓存的文件
                FileUtils.deleteRecursively(new File(AppConfig.UPLOAD_IMAGE_DIR));

               activity.showToast("\u63d0\u4ea4\u6210\u529f");
               activity.openActivity(UploadManagerActivity.class);
               activity.finish();
            }else {
                // On rejection the failure is recorded and a later submit is allowed. The page
                // stays open and shows no toast.
                submitting=false;
                // The error text comes from responseHeader.msg; optJSONObject returns null when
                // that object is absent, and the resulting exception lands in the catch below.
                String error=json.optJSONObject("responseHeader").optString("msg");
                recordSubmitError(view.getSelectedIndex(),error);
            }
        }catch (Exception e){
            // Resetting the flag on any exception allows the next success path to submit again.
            submitting=false;
            logError(getClass(), "error_2", e);
        }
    }
    //每次点击添加按钮时,整理已选择的图片
    private void loadPreviewList(){
        ArrayList arrayList=new ArrayList();
        // Opens the system gallery for the category in currentType; the cover allows one image,
        // every other category allows multiple selection.
        if(!currentType.equals(COVER_KEY)){
            if(selectedFiles.get(currentType).size()>1){
                arrayList.addAll(selectedFiles.get(currentType).subList(1,selectedFiles.get(currentType).size()));
            }
        }
        //从相册选择图片,封面只选一张
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        // EXTRA_ALLOW_MULTIPLE is only a request, so onActivityResult handles both a ClipData list
        // and a single data Uri.
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, !currentType.equals(COVER_KEY));
        activity.startActivityForResult(intent, PICK_IMAGE_REQUEST);

    }


    /**
     * 整理要上传的文件并开始上传
     */
    private void prepareUpload(){
        //整合上传文件数据
        pendingUploads.clear();
        // Both collections are rebuilt from scratch, so a second upload never carries entities
        // from an earlier attempt.
        uploadedEntities.clear();

        // Each key gets its own list in uploadedEntities even when nothing is picked for it, so
        // the URL join methods find the key present.
        for(String key:selectedFiles.keySet()){

            if(!uploadedEntities.containsKey(key)){
                uploadedEntities.put(key,new ArrayList<UploadCallbackEntity>());
            }

            // The cover takes slot 0 as it is, with no empty check; isInputValid has already
            // rejected an empty cover for index 1.
            if(key.equals(COVER_KEY)){
                String path=selectedFiles.get(key).get(0);

                File file=new File(path);
                UploadCallbackEntity entity=new UploadCallbackEntity(generateFileName
                        ("teaching/", activity.app.getTeacherUser().getTeacherID(),
                                ".jpg"),file.getAbsolutePath());
                uploadedEntities.get(key).add(entity);
            }else {
                // Walks the list from the end down to 0 and skips empty paths, so the placeholder
                // is dropped and the entities, and the joined URLs later, come out in reverse pick
                // order; for example picks [p, a, b] yield b then a.
                for(int idx=selectedFiles.get(key).size()-1;idx>=0;idx--){
                    String path=selectedFiles.get(key).get(idx);
                    if(!TextUtils.isEmpty(path)){
                        File file=new File(path);
                        UploadCallbackEntity entity=new UploadCallbackEntity(generateFileName
                                ( "teaching/", activity.app.getTeacherUser().getTeacherID(),
                                        ".jpg"),file.getAbsolutePath());
                        uploadedEntities.get(key).add(entity);
                    }
                }
            }

            // pendingUploads ends up as one flat list of every entity in category order.
            pendingUploads.addAll(uploadedEntities.get(key));
        }

        // Control continues in the compression callback, then in uploadFile, then in resultBack.
        uploadFiles(pendingUploads);


    }
    /**
     * 拼接目录图片的地址
     * @return 以分号分隔的地址
     */
    public String joinCatalogUrls(){
        // Joins the catalog URLs with ";" and no trailing separator, e.g. three entities with URLs
        // u1, u2, u3 give "u1;u2;u3"; with no catalog key the result is "".
        if(uploadedEntities.containsKey(CATALOG_KEY)){
            StringBuilder sb=new StringBuilder();
            // getHttpUrl is read from the same entity objects built in prepareUpload, so this only
            // gives useful text after their uploads have completed.
            for(int i=0;i<uploadedEntities.get(CATALOG_KEY).size();i++){
                sb.append(uploadedEntities.get(CATALOG_KEY).get(i).getHttpUrl());
                if(i!=uploadedEntities.get(CATALOG_KEY).size()-1){
                    sb.append(";");
                }
            }
            return sb.toString();
        }
        return  "";
    }
    private String joinContentsUrls(){
        // Index 0 joins the test-paper URLs and any other index joins the question URLs, using the
        // same ";" format as joinCatalogUrls.
        if(view.getSelectedIndex()==0){
            StringBuilder sb=new StringBuilder();
            for(int i=0;i<uploadedEntities.get(TEST_PAPER_KEY).size();i++){
                sb.append(uploadedEntities.get(TEST_PAPER_KEY).get(i).getHttpUrl());
                if(i!=uploadedEntities.get(TEST_PAPER_KEY).size()-1){
                    sb.append(";");
                }
            }
            return sb.toString();
        }else {
            StringBuilder sb=new StringBuilder();
            for(int i=0;i<uploadedEntities.get(QUESTION_KEY).size();i++){
                sb.append(uploadedEntities.get(QUESTION_KEY).get(i).getHttpUrl());
                if(i!=uploadedEntities.get(QUESTION_KEY).size()-1){
                    sb.append(";");
                }
            }
            return sb.toString();
        }
    }
    /**
     * Reads only the first cover entity; when the key is present its list must hold at least one
     * entity.
     */
    private String getCoverUrl(){
       if(uploadedEntities.containsKey(COVER_KEY)){
           return uploadedEntities.get(COVER_KEY).get(0).getHttpUrl();
       }else {
           return "";
       }

    }



    /**
     * 请求获取上传需要的token信息
     */
    private void requestUploadToken(){
        // The reply arrives in resultBack under 1007 and is handled by onUploadTokenResult.
        try{
            if(checkNetwork(activity)){
                network.getUploadToken(new JSONObject(), activity, 1007);
            }
        }catch (Exception e){
            logError(getClass(), "error_3", e);
        }
    }


    /**
     * 获取上传token值后,保存上传配置
     * @param result 返回的数据
     * @param methodCode 返回值标记
     */
    public void onUploadTokenResult(String result, int methodCode) {
        // On an accepted reply, the token and the resource root (given a trailing "/") are stored
        // both in AppConfig for the running app and in AppPreferences, together with the date of
        // this fetch.
        try{
            JSONObject json=new JSONObject(result);
            if(checkActivityResponse(json,activity,methodCode)){
                String token=json.optString("uploadToken");
                String basePath=json.optString("uploadurlRoot");
                //资源根路径
                AppConfig.setImgBasePath(basePath+"/");
                //上传token值
                AppConfig.setUploadToken(token);
                //保存token值
                AppPreferences.getInstance().setImgBasePath(AppConfig.getImgBasePath());
                AppPreferences.getInstance().setUploadToken(token);
                AppPreferences.getInstance().setLastUploadTokenDate(DateFormats.formatDate(System.currentTimeMillis()));
            }

        }catch (Exception e){
            logError(getClass(), "error_5", e);
        }
    }



    /**
     * 生成不重名文件名
     * @param destPath 目的地址
     * @param srcId 属主id
     * @param suffix 文件后缀
     * @return 文件名
     */
    private String generateFileName(String destPath, int srcId, String suffix) {
        // Builds destPath + compact timestamp + "_" + srcId + "_" + a number from 100 to 999 + one
        // digit from 0 to 9 + suffix; for srcId 42 with draws 517 and 3, the tail is
        // "_42_5173.jpg".
        String prefix = destPath;
        prefix += DateFormats.currentCompactTimestamp() + "_";
        prefix += srcId + "_";
        // The random part lowers the chance that two files named in the same timestamp share a
        // name, but does not rule it out.
        prefix += (new Random().nextInt(900) + 100);
        prefix += (new Random().nextInt(10));
        prefix += suffix;
        return prefix;
    }

    /**
     * 退出确认框
     * @param confirmCallback 确认回调
     */
    public void showExitDialog(DialogUtils.ConfirmCallback confirmCallback){
        // The two button labels are passed with the OK text first and the cancel text second.
        String title = activity.getString(R.string.common_prompt);
        String content = "\r\n" + activity.getString(R.string.sure_exit) + "\r\n";
        String posStr = activity.getString(R.string.cancel);
        String negStr = activity.getString(R.string.alert_ok);
        DialogUtils.showCommonAlert(activity, title, content,
                negStr, posStr, "",true, confirmCallback);
    }
    /**
     * 删除确认框
     * @param confirmCallback 确认回调
     */
    public void showDeleteDialog(DialogUtils.ConfirmCallback confirmCallback){
        String title = activity.getString(R.string.common_prompt);
        String content = "\r\n" + activity.getString(R.string.confirm_delete) + "\r\n";
        String posStr = activity.getString(R.string.cancel);
        String negStr = activity.getString(R.string.alert_ok);
        DialogUtils.showCommonAlert(activity, title, content,
                negStr, posStr, "",true, confirmCallback);
    }

    /**
     * Returns "" for any index other than 0 or 1.
     */
    public   String getUploadTitle(int index){
        if(index==0){
            return "\u8bd5\u5377\u4e0a\u4f20";
        }else if(index==1){
            return "\u4e60\u9898\u96c6\u4e0a\u4f20";
        }
        return "";
    }


    /**
     * 处理上传
     * @param files 要上传的文件数据  fileName为上传后的图片名称.  filePath 为需要上传的本地文件
     * */
    private void uploadFiles(List<UploadCallbackEntity> files) {
        // Compression may hand back different local paths, and these paths are the ones that get
        // uploaded and stored in uploadingFiles.
        ImageCompressor compressor = new ImageCompressor();
        compressor.compressImages(activity, files, new ImageCompressor.OnCompressListener() {
            @Override
            public void onCompressed(List<UploadCallbackEntity> compressedFiles) {
                // Every pending name goes into the map before any upload starts, so the empty-map
                // check in resultBack can only pass once every file's success reply has arrived.
                for(int idx=0;idx<compressedFiles.size();idx++){
                    uploadingFiles.put(compressedFiles.get(idx).getFileName(),compressedFiles.get(idx).getFilePath());
                }

                for(UploadCallbackEntity file:compressedFiles){
                    uploadFile(file);
                }
            }


        });
    }

    @Override
    public void onAddClick(String mode) {
        currentType=mode;
        loadPreviewList();
    }

    /**
     * The adapter counts the placeholder as position 0, so the viewer gets the list without it and
     * index - 1; tapping position 3 opens the image stored at index 2 of that list.
     */
    @Override
    public void onItemClick(String mode, int index) {

        // Nothing opens when a category holds only its placeholder.
        if(selectedFiles.containsKey(mode)&&selectedFiles.get(mode).size()>1){
            ArrayList<String> arrayList=new ArrayList<>();
            arrayList.addAll(selectedFiles.get(mode).subList(1,selectedFiles.get(mode).size()));
            Bundle bundle = new Bundle();
            bundle.putStringArrayList("ImageList", arrayList);
            bundle.putInt("Index", index-1);
            activity.openActivityWithBundle(ShowImgListActivity.class, bundle);
        }

    }

    @Override
    public void onDeleteClick(final String mode, final int position) {
        showDeleteDialog(new DialogUtils.ConfirmCallback() {
            @Override
            public void onConfirm(Bundle data) {
                // The bounds check guards against a position that no longer fits the list, such as
                // after an earlier delete.
                if(selectedFiles!=null&&selectedFiles.containsKey(mode)&&selectedFiles.get(mode).size()>position){
                    selectedFiles.get(mode).remove(position);
                    adapter.reload();
                }
            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onClose() {

            }
        });
    }

    public SubjectEntity getSubject() {
        // Cached after the first lookup, so a later change of the teacher's subject is not picked
        // up by this instance.
        if (subject == null) {
            subject = subjectManager.getSubject(activity.app.getTeacherUser().getSubjectID());
        }
        return subject;
    }


    /**
     * 校验是否已选择要上传的图片
     * @return 是否可以上传
     */
    private boolean isInputValid() {
       // A list of size 1 holds only the placeholder, so size <= 1 means nothing was picked; the
       // cover, having no placeholder after selection, is checked by its slot-0 text instead.
       if(view.getSelectedIndex()==0){
            if(!selectedFiles.containsKey(TEST_PAPER_KEY)||selectedFiles.get(TEST_PAPER_KEY).size()<=1){
                activity.showToast("\u8bf7\u9009\u62e9\u8981\u4e0a\u4f20\u7684\u8bd5\u5377\u8bd5\u9898");
                return false;
            }
        }else {
           if(!selectedFiles.containsKey(COVER_KEY)||TextUtils.isEmpty(selectedFiles.get(COVER_KEY).get(0))){
               activity.showToast("\u8bf7\u9009\u62e9\u8981\u4e0a\u4f20\u7684\u4e60\u9898\u96c6\u5c01\u9762");
               return false;
           }
            if(!selectedFiles.containsKey(CATALOG_KEY)||selectedFiles.get(CATALOG_KEY).size()<=1){
               activity.showToast("\u8bf7\u9009\u62e9\u8981\u4e0a\u4f20\u7684\u4e60\u9898\u96c6\u7ae0\u8282\u76ee\u5f55");
               return false;
           }
            if(!selectedFiles.containsKey(QUESTION_KEY)||selectedFiles.get(QUESTION_KEY).size()<=1){
               activity.showToast("\u8bf7\u9009\u62e9\u8981\u4e0a\u4f20\u7684\u4e60\u9898");
               return false;
           }
        }

        return true;
    }
    /*****************************************************************
     * 资源上传
     * ****************************************************************/
    private void uploadFile(UploadCallbackEntity file) {
        // With no network the file is neither sent nor marked failed, so it stays in
        // uploadingFiles until a later tap of the upload button.
        if(checkNetwork(activity)){
            view.resetState();
            network.uploadImage(file.getFilePath(), file.getFileName(), activity, 1088);
        }
    }
    /**
     * 提交上传的资料
     */
    private void submitUpload(){
        try{
            // The title is trimmed but not required; an empty title is still submitted.
            String title = bookNameEdit.getText().toString().trim();
            // uploadedEntities is filled by prepareUpload, so it is empty only when no upload has
            // been prepared.
            if(uploadedEntities.size()>0){
                if(checkNetwork(activity)){
                    JSONObject params=new JSONObject();
                    params.put("cover", getCoverUrl());
                    params.put("chapter", joinCatalogUrls());
                    params.put("contents", joinContentsUrls());
                    params.put("subjectID", activity.app.getTeacherUser().getSubjectID());
                    params.put("submitID", activity.app.getTeacherUser().getTeacherID());
                    params.put("submitType", "teacher");
                    params.put("title", title);
                    // The type sent is the raw selected index, 0 for exam paper and 1 for exercise
                    // book.
                    params.put("type",view.getSelectedIndex());
                    network.submitTeachingTask(params, activity, 1089);
                }else {
                    // Clearing the flag here lets the next success reply try the submission again.
                    submitting=false;
                }
            }else {
                submitting=false;
                activity.showToast("\u6570\u636e\u6709\u8bef");
            }
        }catch (Exception e){
            submitting=false;
            logError(getClass(), "error_1", e);
        }
    }


    /**
     * True when any category has a real image: index 1 for the lists that start with a
     * placeholder, index 0 for the cover, which replaces its slot.
     */
    private boolean hasExtraImages(){

        if(selectedFiles!=null){
            for(String key:selectedFiles.keySet()){
                int pos=1;
                if(key.equalsIgnoreCase(COVER_KEY)){
                    pos=0;
                }

                if(selectedFiles.get(key).size()>pos){
                    if(!TextUtils.isEmpty(selectedFiles.get(key).get(pos))){
                        return true;
                    }
                }
            }
        }

        return false;
    }
    /**
     * Returns false when a confirm dialog was shown and the page may still stay open, true when it
     * was closed right away.
     */
    public boolean handleBack() {
        //有待上传的文件或已选择图片时弹出提示框
        if(uploadingFiles.size()>0||hasExtraImages()){
            showExitDialog(new DialogUtils.ConfirmCallback() {
                @Override
                public void onConfirm(Bundle data) {
                    activity.finish();
                }

                @Override
                public void onCancel() {

                }

                @Override
                public void onClose() {

                }
            });
            return false;
        }else {
            activity.finish();
            return true;
        }
    }

    /**
     * Ignores other request codes, a cancelled picker, empty data and a currentType with no list,
     * which covers a key not used by the selected index.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != PICK_IMAGE_REQUEST || resultCode != Activity.RESULT_OK || data == null
                || !selectedFiles.containsKey(currentType)) {
            return;
        }
        List<String> paths = new ArrayList<>();
        // A multi-select result comes as ClipData; a single pick comes as the plain data Uri.
        if (data.getClipData() != null) {
            for (int i = 0; i < data.getClipData().getItemCount(); i++) {
                paths.add(getPathFromUri(data.getClipData().getItemAt(i).getUri()));
            }
        } else if (data.getData() != null) {
            paths.add(getPathFromUri(data.getData()));
        }
        // This is the same list object held by selectedFiles and the adapter, so the edits below
        // change what the adapter shows.
        List<String> files = selectedFiles.get(currentType);
        for (String path : paths) {
            // Uris that cannot be turned into a file path are skipped quietly.
            if (TextUtils.isEmpty(path)) {
                continue;
            }
            // 封面单张,替换第0位;其它追加在占位之后
            if (currentType.equals(COVER_KEY)) {
                // For the cover each path overwrites slot 0, so if several come back only the last
                // one is kept.
                files.set(0, path);
            } else if (!files.contains(path)) {
                files.add(path);
            }
        }
        adapter.reload();
    }

    /**
     * file:的Uri直接取路径,其它通过MediaStore的DATA列查询
     */
    private String getPathFromUri(Uri uri) {
        // Returns null for a null Uri or when the query gives no cursor or no row;
        // onActivityResult drops those.
        if (uri == null) {
            return null;
        }
        // A file scheme Uri already carries the path, so no query is needed.
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        String path = null;
        // Content Uris are resolved through the MediaStore DATA column, which holds the file
        // system path of the image.
        Cursor cursor = activity.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        if (cursor != null) {
            // Only the first row is read; the cursor is closed whether or not a row was found.
            if (cursor.moveToFirst()) {
                path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
            }
            cursor.close();
        }
        return path;
    }


}
