/*
 * Collects a teacher's feedback on a student answer (tag choices, free text and attached photos or
 * one voice clip) and submits it through ClassManagePresenter together with the ids read from the
 * launching intent. The attach menu leads, after permission checks, to the camera, the album or a
 * hold-to-talk popup; each result becomes a FeedBackFileEntity appended to fileEntities, which
 * fileAdapter displays. Submitting uploads every file first: resultBack counts the 2006 callbacks
 * down in pendingUploads and posts the feedback when it reaches zero, and a successful 2005 reply
 * closes the screen. Setup depends on order: initView inflates the popup contents that
 * initListener searches, and initState and setView use the views initListener finds.
 */
package com.valteza.teacher.modules.me.activity;

import android.Manifest;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valteza.teacher.R;
import com.valteza.teacher.base.BaseActivity;
import com.valteza.teacher.config.AppConfig;
import com.valteza.teacher.entity.FeedBackFileEntity;
import com.valteza.teacher.adapter3.FeedbackAdapter;
import com.valteza.teacher.exam.upload.ClassManagePresenter;
import com.valteza.teacher.modules.check.diyview.MyTextView;
import com.valteza.teacher.util.AudioPlayer;
import com.valteza.teacher.util.DateFormats;
import com.valteza.teacher.util.DialogUtils;
import com.valteza.teacher.util.FileUtils;
import com.valteza.teacher.util.PermissionUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FeedBackActivity extends BaseActivity implements View.OnClickListener, FeedbackAdapter.OnRemoveListener, View.OnTouchListener, View.OnLongClickListener, AdapterView.OnItemClickListener, FeedbackAdapter.OnAudioClickListener {
   private TextView titleView;
   private RelativeLayout backButton;
   private RelativeLayout otherButton;
   private MyTextView typeTag1;
   private MyTextView typeTag2;
   private MyTextView typeTag3;
   private MyTextView typeTag4;
   private MyTextView typeTag5;
   private MyTextView typeTag6;
   private TextView appendVoiceButton;
   /**
    * Every tag view, searched by toggleTag to find the view to restyle for a tap.
    */
   private List<MyTextView> tagViews;
   /**
    * Texts of the currently chosen tags, in tap order; this list is what submitFeedback sends.
    */
   private List<String> selectedTags;
   /**
    * Popups drop down below this view and take its width.
    */
   private View anchorView;
   /**
    * Holds the attach menu at first, then the voice popup once recording is chosen, so later
    * dismiss calls close whichever of the two was shown last.
    */
   private PopupWindow popupWindow;
   /**
    * Full-screen preview of a tapped photo, closed again from the feedback_img click.
    */
   private PopupWindow feedbackPopup;
   /**
    * Attach-menu content, inflated once in initView and reused each time the menu is shown.
    */
   private View voiceIconView;
   /**
    * Hold-to-talk popup content holding the talk button and the recording animation.
    */
   private View voiceView;
   private TextView photoGraphView;

   private TextView photoAlbumView;
   private TextView recordView;
   private TextView cancelView;
   private EditText contentEdit;
   private ListView photoList;
   private List<FeedBackFileEntity> fileEntities;
   private FeedbackAdapter fileAdapter;
   private ClassManagePresenter presenter;
   private Button submitButton;
   private ImageView recordingIcon;
   private Button talkButton;
   private MediaRecorder recorder;
   private File photoFile;
   private MediaPlayer player = null;
   /**
    * Number of uploads still to report back; set to the file count on submit and decremented by
    * each 2006 callback.
    */
   private int pendingUploads = 0;
   public static final int PHOTO_ALBUM_REQUEST = 1;  //相册
   public static final int CAMERA_REQUEST = 2;  // 拍照
   private int studentId;
   private int questionId;
   private int answerId;
   private int homeworkId;
   private int status;
   AnimationDrawable recordAnimation;

   /**
    * Whole-second timestamps of pressing and releasing the talk button; their difference is the
    * clip length.
    */
   private int recordStartTime;
   private int recordEndTime;
   /**
    * Flips a tag's selection. The view with the same id is restyled from its state before the
    * flip, then its text is added or removed, so selection is keyed by the displayed text: two
    * tags with the same text would share one selection.
    */
   private void toggleTag(MyTextView t) {
      for (final MyTextView myTextView : tagViews) {
         if (t.getId() == myTextView.getId()) {
            // Was selected, so it goes back to the grey look; otherwise it gets the green frame.
            if (selectedTags.contains(myTextView.getText().toString())) {
               myTextView.setBackgroundResource(R.drawable.feedback_tag_type_bg);
               myTextView.setTextColor(getResources().getColor(R.color.color_aaaaaa));

            } else {
               myTextView.setBackgroundResource(R.drawable.login_deit_frame);
               myTextView.setTextColor(getResources().getColor(R.color.color_86c166));
            }
            break;
         }
      }
      String s = t.getText().toString();
      // 如果已经选过了，删除该数据
      if (selectedTags.contains(s)) {
         selectedTags.remove(s);
      } else { // 否则新增该数据
         selectedTags.add(s);
      }
   }
   // 提交反馈
   private void submitFeedback() {
      // 提交反馈
      presenter.submitFeedback(FeedBackActivity.this, presenter.joinAttachmentUrls(fileEntities), contentEdit.getText().toString(), presenter.joinHttpUrls(fileEntities), questionId, answerId, studentId, homeworkId, selectedTags, FeedBackActivity.this);
   }


   // 显示选择的图片
   public void addFile(File file, int type) {
      // A null or missing file adds nothing, which makes refresh harmless when no PhotoUrl was
      // passed.
      if (file != null && file.exists()) {
         FeedBackFileEntity entry = new FeedBackFileEntity();
         // The name is built from the teacher's user id and always ends in .jpg, whatever the type
         // argument.
         entry.setFileName(presenter.buildFeedbackFileName(app.getTeacherUser().getUserID(), ".jpg"));
         entry.setUrl(file.getAbsolutePath());
         // The server URL is the upload base plus the generated name, so it is known before the
         // file is uploaded.
         entry.setHttpUrl(AppConfig.getUploadUrl() + entry.getFileName());
         entry.setType(type); // 0图片，1声音
         fileEntities.add(entry);
         fileAdapter.notifyDataSetChanged();
      }
   }

   //删除文件
   @Override
   public void onRemove(int position) {
      // Removing the voice clip shows the record option again, stops any playback, which may be
      // of that clip, and deletes its recording.
      if (1 == fileEntities.get(position).getType()) {
         recordView.setVisibility(View.VISIBLE);
         AudioPlayer.getInstance().stop();
         presenter.deleteRecording();
      }
      fileEntities.remove(position);
      fileAdapter.notifyDataSetChanged();
   }

   @Override
   public void refresh() {
      // Reattaches the adapter, then attaches the photo handed in by the launching screen, if any.
      photoList.setAdapter(fileAdapter);
      addFile(photoFile, 0);
   }

   @Override
   protected int getLayoutId2() {
      return R.layout.me_feedback_layout;
   }

   @Override
   protected void initInstance() {
      // All values come from the "data" bundle; a missing int key yields 0, and with no bundle
      // every id stays 0 and photoFile stays null. An answerId of 0 keeps tag 5 disabled in
      // setView.
      Bundle bundle = getIntent().getBundleExtra("data");
      if (bundle != null) {
         String photoPath = bundle.getString("PhotoUrl");
         if(photoPath!=null){
            photoFile = new File(photoPath);
         }
         questionId = bundle.getInt("QuestionId");
         answerId = bundle.getInt("AnswerID");
         homeworkId = bundle.getInt("HomeworkId");
         studentId = bundle.getInt("StudentId");
         status = bundle.getInt("status");
         Log.e("DBC", "questionID:" + questionId);
         Log.e("DBC", "answerID:" + answerId);
         Log.e("DBC", "homeworkId:" + homeworkId);
         Log.e("DBC", "studentId:" + studentId);
         Log.e("DBC", "status:" + status);
      }

   }

   @Override
   public void onAudioClick(FeedBackFileEntity entry) {
      // Only voice entries (type 1) are played; photo taps are ignored here.
      if (entry.getType() == 1) {
         String url = entry.getUrl();
         AudioPlayer.getInstance().play(url);
      }
   }

   @Override
   protected void initView() {
      // Must run before initListener, which looks up the popup buttons inside the two inflated
      // views.
      tagViews = new ArrayList<MyTextView>();
      selectedTags = new ArrayList<String>();
      voiceIconView = View.inflate(this, R.layout.me_feedback_voice_icon, null);
      voiceView = View.inflate(this, R.layout.me_feedback_voice, null);
      presenter = new ClassManagePresenter();
      fileEntities = new ArrayList<FeedBackFileEntity>();
      // The adapter shares the fileEntities list itself, so every add or remove on the list
      // followed by notifyDataSetChanged updates the list on screen.
      fileAdapter = new FeedbackAdapter(this, fileEntities, this);
      player = new MediaPlayer();
   }

   @Override
   protected void onActivityResult(int requestCode, int resultCode, Intent data) {
      // A resultCode of 0 is RESULT_CANCELED, so any other code counts as a completed pick or
      // shot.
      if (requestCode == PHOTO_ALBUM_REQUEST && resultCode != 0) {  //相册
         if (data != null) {
            try {
               // 得到图片的全路径
               Uri uri = data.getData();
               if (uri != null) {
                  FeedBackFileEntity entry = new FeedBackFileEntity();
                  entry.setFileName(presenter.buildFeedbackFileName(app.getTeacherUser().getUserID(), ".jpg"));
                  // The content Uri is turned back into a file path; any failure is printed and
                  // the pick is dropped without feedback to the user.
                  entry.setUrl(presenter.getFilePathFromUri(FeedBackActivity.this, uri));
                  entry.setHttpUrl(AppConfig.getUploadUrl() + entry.getFileName());
                  entry.setType(0);
                  fileEntities.add(entry);
                  fileAdapter.notifyDataSetChanged();
               }
            } catch (Exception e) {
               e.printStackTrace();
            }
         }

      } else if (requestCode == CAMERA_REQUEST && resultCode != 0) {
         // The camera bitmap held by the presenter is stored in the MediaStore, and the returned
         // content Uri string is parsed and resolved to a file path, giving an entry shaped like
         // an album pick.
         String path = MediaStore.Images.Media.insertImage(getContentResolver(), presenter.getCameraBitmap(), null, null);
         Uri uri = Uri.parse(path);
         if (uri != null) {
            FeedBackFileEntity entry = new FeedBackFileEntity();
            entry.setUrl(presenter.getFilePathFromUri(FeedBackActivity.this, uri));
            entry.setFileName(presenter.buildFeedbackFileName(app.getTeacherUser().getUserID(), ".jpg"));
            entry.setHttpUrl(AppConfig.getUploadUrl() + entry.getFileName());
            entry.setType(0);
            fileEntities.add(entry);
            fileAdapter.notifyDataSetChanged();
         }
      }
   }

   @Override
   public void onClick(View v) {
      // Dispatches every click this activity listens to: tag toggles, the attach menu and its
      // options, photo preview closing, submit and closing the talk popup.
      switch (v.getId()) {
         // 返回按钮
         case R.id.common_back_btn:
            finish();
            break;
         case R.id.type_1:
            toggleTag(typeTag1);
            break;
         case R.id.type_2:
            toggleTag(typeTag2);
            break;
         case R.id.type_3:
            toggleTag(typeTag3);

            break;
         case R.id.type_4:
            toggleTag(typeTag4);
            break;
         case R.id.type_5:
            toggleTag(typeTag5);
            break;
         case R.id.type_6:
            toggleTag(typeTag6);
            break;
         case R.id.append_voice_icon:
            // With five entries already attached the menu is not opened, so nothing more can be
            // added until one is removed.
            if (fileEntities.size() >= 5) {
               showToast("最多只能上传5个投诉文件");
               return;
            }
            popupWindow = presenter.createPopup(this, voiceIconView, anchorView.getWidth());
            popupWindow.setAnimationStyle(R.style.AppPopupWindowFeedEnterbackAnimation);
            popupWindow.showAsDropDown(anchorView);
            break;
         case R.id.feedback_img:
            // Undoes the full-screen flag that onItemClick sets when it opens a photo preview.
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            if (null != feedbackPopup && feedbackPopup.isShowing()) {
               feedbackPopup.dismiss();
            }
            break;
         case R.id.me_feedback_photo_graph:
            // The camera path needs camera plus storage read and write; the album path below asks
            // only for storage read.
            String[] MULTIPLE_PERMISSION_GROUP = new String[]{
                    Manifest.permission.CAMERA,
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
            };
            // Granted: open the camera and close the menu. Otherwise an explanation dialog comes
            // first, then the system request, and a permanent denial offers a jump to the app
            // settings page.
            if (PermissionUtils.checkPermissions(this,MULTIPLE_PERMISSION_GROUP)) {
               presenter.takePhoto(FeedBackActivity.this, CAMERA_REQUEST);
               popupWindow.dismiss();
            } else {
               DialogUtils.showCommonAlert(this, "温馨提示", "微博士将要申请您的相机和文件读写权限，帮助您使用拍照方式进行意见投诉和反馈，是否允许？", "是", "否", "", true, new DialogUtils.DialogListener() {
                  @Override
                  public void onConfirm(Bundle params) {
                     PermissionUtils.requestPermissions(FeedBackActivity.this, MULTIPLE_PERMISSION_GROUP, new PermissionUtils.PermissionCallback() {
                        @Override
                        public void onGranted(boolean allGranted) {
                           if (allGranted) {
                              presenter.takePhoto(FeedBackActivity.this, CAMERA_REQUEST);
                              popupWindow.dismiss();
                           }
                        }

                        @Override
                        public void onDenied(boolean hasPermanentlyDenied) {
                           if (hasPermanentlyDenied) {
                              DialogUtils.showCommonAlert(FeedBackActivity.this, "提示", "您永久拒绝了微博士的一项权限请求，将影响部分功能，是否立即前往授予权限？", "前往设置", "取消", "", true, new DialogUtils.DialogListener() {
                                 @Override
                                 public void onConfirm(Bundle params) {
                                    PermissionUtils.openAppDetailSettings(FeedBackActivity.this);
                                 }

                                 @Override
                                 public void onCancel() {

                                 }

                                 @Override
                                 public void onClose() {

                                 }
                              });
                           }
                        }
                     });
                  }

                  @Override
                  public void onCancel() {

                  }

                  @Override
                  public void onClose() {

                  }
               });

            }


            break;
         case R.id.me_feedback_photo_album:
            // 调用图库
            if (PermissionUtils.checkPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
               presenter.pickImage(FeedBackActivity.this, PHOTO_ALBUM_REQUEST);
               popupWindow.dismiss();
            } else {
               DialogUtils.showCommonAlert(this, "温馨提示", "微博士将要申请您的文件读取权限，帮助您从相册选取照片进行意见投诉和反馈，是否允许？", "是", "否", "", true, new DialogUtils.DialogListener() {
                  @Override
                  public void onConfirm(Bundle params) {
                     PermissionUtils.requestPermissions(FeedBackActivity.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, new PermissionUtils.PermissionCallback() {
                        @Override
                        public void onGranted(boolean allGranted) {
                           presenter.pickImage(FeedBackActivity.this, PHOTO_ALBUM_REQUEST);
                           popupWindow.dismiss();
                        }

                        @Override
                        public void onDenied(boolean hasPermanentlyDenied) {
                           if (hasPermanentlyDenied) {
                              DialogUtils.showCommonAlert(FeedBackActivity.this, "提示", "您永久拒绝了微博士的一项权限请求，将影响部分功能，是否立即前往授予权限？", "前往设置", "取消", "", true, new DialogUtils.DialogListener() {
                                 @Override
                                 public void onConfirm(Bundle params) {
                                    PermissionUtils.openAppDetailSettings(FeedBackActivity.this);
                                 }

                                 @Override
                                 public void onCancel() {

                                 }

                                 @Override
                                 public void onClose() {

                                 }
                              });
                           }
                        }
                     });
                  }

                  @Override
                  public void onCancel() {

                  }

                  @Override
                  public void onClose() {

                  }
               });

            }

            break;
         case R.id.me_feedback_record:
            String[] MULTIPLE_PERMISSION_GROUP2 = new String[]{
                    Manifest.permission.RECORD_AUDIO,
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
            };
            // The attach menu is closed and the same field then holds the talk popup, so recording
            // success and close_talking_window dismiss the talk popup.
            if (PermissionUtils.checkPermissions(this,MULTIPLE_PERMISSION_GROUP2)) {
               Log.e("DBC", "选择了录音----");
               popupWindow.dismiss();
               popupWindow = presenter.createPopup(this, voiceView, anchorView.getWidth());
               popupWindow.setAnimationStyle(R.style.AppPopupWindowFeedEnterbackAnimation);
               popupWindow.showAsDropDown(anchorView);
            } else {
               DialogUtils.showCommonAlert(this, "温馨提示", "微博士将要申请您的录音和文件读写权限，帮助您使用录音方式进行意见投诉和反馈，是否允许？", "是", "否", "", true, new DialogUtils.DialogListener() {
                  @Override
                  public void onConfirm(Bundle params) {
                     PermissionUtils.requestPermissions(FeedBackActivity.this, MULTIPLE_PERMISSION_GROUP2, new PermissionUtils.PermissionCallback() {
                        @Override
                        public void onGranted(boolean allGranted) {
                           if (allGranted) {
                              popupWindow.dismiss();
                              popupWindow = presenter.createPopup(FeedBackActivity.this, voiceView, anchorView.getWidth());
                              popupWindow.setAnimationStyle(R.style.AppPopupWindowFeedEnterbackAnimation);
                              popupWindow.showAsDropDown(anchorView);
                           }
                        }

                        @Override
                        public void onDenied(boolean hasPermanentlyDenied) {
                           if (hasPermanentlyDenied) {
                              DialogUtils.showCommonAlert(FeedBackActivity.this, "提示", "您永久拒绝了微博士的一项权限请求，将影响部分功能，是否立即前往授予权限？", "前往设置", "取消", "", true, new DialogUtils.DialogListener() {
                                 @Override
                                 public void onConfirm(Bundle params) {
                                    PermissionUtils.openAppDetailSettings(FeedBackActivity.this);
                                 }

                                 @Override
                                 public void onCancel() {

                                 }

                                 @Override
                                 public void onClose() {

                                 }
                              });
                           }
                        }
                     });
                  }

                  @Override
                  public void onCancel() {

                  }

                  @Override
                  public void onClose() {

                  }
               });

            }
            break;
         case R.id.me_feedback_cancel_function:
            popupWindow.dismiss();
            break;
         case R.id.me_feedback_sumbit:
            // 提交数据
            if (presenter.isFeedbackEmpty(contentEdit, fileEntities)) {
               showToast(getResources().getString(R.string.content_is_null));
            } else {
                showProgress();
                // 开始文件上传
                pendingUploads = fileEntities.size();
                if (fileEntities.size() > 0) {
                    presenter.uploadFeedbackFiles(fileEntities, FeedBackActivity.this);
                } else {
                    // 直接提交反馈
                    submitFeedback();
                }
            }
            break;
         case R.id.close_talking_window:
            if (null != popupWindow && popupWindow.isShowing()) {
               popupWindow.dismiss();
            }
            break;
      }
   }


   // 录音
   @Override
   public boolean onLongClick(View v) {
      // A fresh recorder is made on every long press and started by the presenter; it is stopped
      // in onTouch when the finger lifts. Errors are logged, and returning true consumes the long
      // press.
      try {
         recorder = new MediaRecorder();
        presenter.startRecording(recorder, FeedBackActivity.this);
         recordingIcon.setVisibility(View.VISIBLE);
         recordingIcon.setImageResource(R.drawable.recording_anim);
         recordAnimation = (AnimationDrawable) recordingIcon.getDrawable();
         recordAnimation.start();
      } catch (Exception e) {
         e.printStackTrace();
         logError(getClass(), "onLongClick_error", e);
      }
      return true;
   }

   @Override
   protected void onDestroy() {
      super.onDestroy();
      AudioPlayer.getInstance().stop();
      // Clears the cached camera image so it is not left behind after the screen closes.
      FileUtils.deleteRecursively(new File(AppConfig.cacheDir + "/cameia.jpg"));
   }

   /**
    * 点击文件：语音则播放，图片则预览
    */
   @Override
   public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

      // Voice entries play; photo entries open a full-screen preview anchored to anchorView.
      FeedBackFileEntity fileEntity = fileAdapter.getItem(position);
      if (1 == fileEntity.getType()) { // 播放语音
         AudioPlayer.getInstance().play(fileEntity.getUrl());
      } else if (fileEntity.getType() == 0) { // 显示图片
         getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
         feedbackPopup = presenter.showPhotoPopup(fileEntity.getUrl(), this, this, anchorView);
      }

   }


   @Override
   protected void onPause() {
      super.onPause();
      // Playback pauses when the screen leaves the foreground; onDestroy stops it for good.
      AudioPlayer.getInstance().pause();
   }

   @Override
   public boolean onTouch(View v, MotionEvent event) {
      try {
         // Press stamps the start second; release stops the animation and the recorder and decides
         // whether to keep the clip.
         switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
               recordStartTime = DateFormats.getSecondOfTime(System.currentTimeMillis());
               break;
            case MotionEvent.ACTION_UP:
               if (null != recordAnimation) {
                  recordAnimation.stop();
               }
               // 计算录音时长，如果时长少于1秒，告诉用户
               recordEndTime = DateFormats.getSecondOfTime(System.currentTimeMillis());
               presenter.stopRecording(recorder);
               recordingIcon.setVisibility(View.GONE);
               // Clips under one second are rejected; for example a press at second 10 and release
               // at 10 gives 0 and only a toast, while a release at 12 keeps a clip with length
               // "2".
               if (recordEndTime - recordStartTime < 1) {
                  showToast(getResources().getString(R.string.talkingTime));
               } else if (recordEndTime - recordStartTime >= 1) {
                  FeedBackFileEntity entry = new FeedBackFileEntity();
                  entry.setFileName(presenter.buildFeedbackFileName(app.getTeacherUser().getUserID(), ".mp3"));
                  entry.setUrl(presenter.getRecordPath());
                  entry.setHttpUrl(AppConfig.getUploadUrl() + entry.getFileName());
                  entry.setType(1);
                  entry.setWhenLong(recordEndTime - recordStartTime + "");
                  fileEntities.add(entry);
                  fileAdapter.notifyDataSetChanged();
                  popupWindow.dismiss();
                  recorder = null;
                  // Hiding the record option allows one voice clip at a time; onRemove shows it
                  // again when the clip is deleted.
                  recordView.setVisibility(View.GONE);

               }
               break;
         }
      } catch (Exception e) {
         logError(getClass(), "record_error", e);
      }
      // Returning false leaves the event to the button itself, which its long-click detection (and
      // so onLongClick) relies on.
      return false;
   }

   @Override
   protected void initState() {
      // Needs the views that initListener found; the talk button takes both long-click (start) and
      // touch (timing and stop) events.
      backButton.setOnClickListener(this);
      appendVoiceButton.setOnClickListener(this);
      photoGraphView.setOnClickListener(this);
      photoAlbumView.setOnClickListener(this);
      recordView.setOnClickListener(this);
      cancelView.setOnClickListener(this);
      submitButton.setOnClickListener(this);
      talkButton.setOnLongClickListener(this);
      talkButton.setOnTouchListener(this);
      photoList.setOnItemClickListener(this);
      fileAdapter.setAudioClickListener(this);
   }

   @Override
   protected void initListener() {
      titleView = (TextView) findView(R.id.common_title_tv);
      backButton = (RelativeLayout) findView(R.id.common_back_btn);
      otherButton = (RelativeLayout) findView(R.id.common_other_btn);
      typeTag1 = (MyTextView) findView(R.id.type_1);
      typeTag2 = (MyTextView) findView(R.id.type_2);
      typeTag3 = (MyTextView) findView(R.id.type_3);
      typeTag4 = (MyTextView) findView(R.id.type_4);
      typeTag5 = (MyTextView) findView(R.id.type_5);
      typeTag6 = (MyTextView) findView(R.id.type_6);
      contentEdit = (EditText) findView(R.id.me_feedback_edit_text);
      appendVoiceButton = (TextView) findView(R.id.append_voice_icon);
      anchorView = findView(R.id.me_feedback_view);
      photoList = (ListView) findView(R.id.me_feedback_add_photo_lv);
      submitButton = (Button) findView(R.id.me_feedback_sumbit);
      // These buttons live in the inflated popup contents, not in the activity layout, so they are
      // searched for in those views.
      photoGraphView = (TextView) voiceIconView.findViewById(R.id.me_feedback_photo_graph);
      photoAlbumView = (TextView) voiceIconView.findViewById(R.id.me_feedback_photo_album);
      recordView = (TextView) voiceIconView.findViewById(R.id.me_feedback_record);
      cancelView = (TextView) voiceIconView.findViewById(R.id.me_feedback_cancel_function);
      recordingIcon = (ImageView) voiceView.findViewById(R.id.me_feedback_recordding);
      talkButton = (Button) voiceView.findViewById(R.id.me_feedback_talking);
   }

   @Override
   public void resultBack(Object... params) {
      // params[0] is the result code and params[1] its description; 2005 is the submit reply and
      // 2006 one upload reply.
      int s = (int) params[0];
      String des = (String) params[1];
      switch (s) {
         case 2005:
            // The progress indicator is hidden and the screen closed only when the presenter
            // accepts the reply.
            if (presenter.checkFeedbackResult(des, this)) {
               dismissProgress();
               showToast(getResources().getString(R.string.feedback_submit_finish));
               finish();
            }

            break;
         case 2006:
            // 文件上传回调，计数
            pendingUploads--;
            // Submits once every upload has reported; "<= 0" also covers callbacks that arrive
            // after the count is spent.
            if (pendingUploads <= 0) {
               submitFeedback();
            }
            break;
      }

   }

   @Override
   protected void setView() {
      super.setView();
      titleView.setText(getResources().getString(R.string.feedback));
      backButton.setVisibility(View.VISIBLE);
      otherButton.setEnabled(false);
      // Fills the list toggleTag searches; the order does not matter there because views are
      // matched by id.
      tagViews.add(typeTag2);
      tagViews.add(typeTag1);
      tagViews.add(typeTag3);
      tagViews.add(typeTag4);
      tagViews.add(typeTag5);
      // 仅当状态为3且有作答记录时，第5个标签可选
      if (3 == status && answerId != 0) {
         // The enabled look matches the unselected style used in toggleTag; the disabled case uses
         // a faded text color and a separate background.
         typeTag5.setClickable(true);
         typeTag5.setTextColor(getResources().getColor(R.color.color_aaaaaa));
         typeTag5.setBackgroundResource(R.drawable.feedback_tag_type_bg);
      } else {
         typeTag5.setClickable(false);
         typeTag5.setTextColor(getResources().getColor(R.color.color_60aaaaaa));
         typeTag5.setBackgroundResource(R.drawable.feedback_tag_uncheck_bg);
      }
      tagViews.add(typeTag6);
   }
}
