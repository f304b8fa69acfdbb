/*
 * Shows one knowledge point's students in three groups (best, ordinary, weak), lets the teacher
 * pick a whole group or one student, and opens a popup whose buttons start LeavingTaskActivity
 * with a type code. For level-3 knowledge it also loads one video into an inline player that can
 * switch to fullscreen. initInstance reads the request parameters, and initView creates the
 * presenter, the shared collections and the popup view that initListener later searches. refresh
 * asks the presenter for data, and resultBack receives each reply by request id, parses it into
 * studentMap or videoEntity, then updates views on the UI thread. selectedStudents is one shared
 * list: click handlers fill it, and both the popup title and openLeavingTask read it.
 */
package com.valteza.teacher.modules.chart.activity;

import android.annotation.TargetApi;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valteza.teacher.R;
import com.valteza.teacher.base.BaseActivity;
import com.valteza.teacher.entity.NewKnowledgeEntity;
import com.valteza.teacher.entity.NewStudentKnowledgeEntity;
import com.valteza.teacher.entity.VideoEntity;
import com.valteza.teacher.modules.chart.view.MyHorizontalScrollView;
import com.valteza.teacher.modules.chart.view.UniversalMediaController;
import com.valteza.teacher.modules.chart.view.UniversalVideoView;
import com.valteza.teacher.modules.me.activity.FeedBackActivity;
import com.valteza.teacher.answer.adapter.KnowledgeItemAdapter;
import com.valteza.teacher.feedback.presenter.KnowledgePresenter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as its own click listener, as the item listener for the student adapters, and as the video
 * view's callback.
 */
public class KnowledgePromoteActivity extends BaseActivity implements View.OnClickListener, KnowledgeItemAdapter.OnKnowledgeClickListener, UniversalVideoView.OnVideoViewCallback {

    private TextView titleView;

    private RelativeLayout backButton;
    private ImageView otherIcon;
    private RelativeLayout otherButton;
    private TextView otherText;

    private LinearLayout bestLayout;
    private LinearLayout ordinaryLayout;
    private LinearLayout weakLayout;
    private ImageView bestButton;
    private ImageView ordinaryButton;
    private ImageView weakButton;
    private TextView knowledgeNameView;

    private MyHorizontalScrollView bestStudentView;
    private KnowledgeItemAdapter bestAdapter;
    private MyHorizontalScrollView ordinaryStudentView;
    private KnowledgeItemAdapter ordinaryAdapter;
    private MyHorizontalScrollView weakStudentView;
    private KnowledgeItemAdapter weakAdapter;

    private View lineTop;
    private View lineCenter;
    private View lineBottom;
    private View popupAnchor;
    private PopupWindow popupWindow;
    private View popupView;
    private TextView popupTitleView;

    private View topSubView;
    private LinearLayout bottomSubView;
    private TextView videoTitleView;

    private View titleLayout;//标题布局
    private int videoHeight;//视频显示的高度
    private boolean fullscreen = false;//是否全屏标志

    private View videoLayout;//视频的布局
    private UniversalVideoView videoView;//视频播发器
    private UniversalMediaController mediaController;//控制器
    private ViewGroup.LayoutParams videoLayoutParams;//视频布局的参数
    private int lastPosition = 0;//暂停后的视频位置

    private KnowledgePresenter dataManager;
    /**
     * Group lists keyed by "is_best", "is_ordinary" and "is_weak". The presenter fills this map in
     * place, and the group buttons and item clicks read it.
     */
    private Map<String, List<NewStudentKnowledgeEntity>> studentMap;
    /**
     * One ArrayList instance is kept for the activity's life and only cleared and refilled, so the
     * Serializable cast in openLeavingTask holds.
     */
    private List<NewStudentKnowledgeEntity> selectedStudents;
    private NewKnowledgeEntity knowledge;
    private VideoEntity videoEntity;//视频对象
    private int knowledgeLevel;//知识点等级
    private int classId;//班级ID
    private String timeScope;//查询参数

    /**
     * data must not be null, because addAll is called on it directly; a group key missing from
     * studentMap would pass null here.
     */
    private void replaceSelectedStudents(List<NewStudentKnowledgeEntity> data) {
        selectedStudents.clear();
        selectedStudents.addAll(data);
    }

    /**
     * The popup is created lazily on first show, so it can still be null here.
     */
    private void dismissPopup() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    /**
     * The type code comes from onClick: 1 for thumbs up, 2 for comment, 3 for promote. The current
     * selection and the query parameters are passed on unchanged.
     */
    private void openLeavingTask(int type) {
        Bundle bundle = new Bundle();
        bundle.putInt("Type", type);
        bundle.putInt("classID", classId);
        bundle.putString("timeScope", timeScope);
        bundle.putInt("knowledgeLevel", knowledgeLevel);
        bundle.putSerializable("NewKnowledgeEntity", knowledge);
        bundle.putSerializable("NewStudentKnowledgeEntitys", (Serializable) selectedStudents);
        openActivityWithBundle(LeavingTaskActivity.class, bundle);
    }

    /**
     * The layout is resized before the path is set. With isNowPlay false the video is only loaded,
     * and playback waits for the user.
     */
    private void playVideo(String url, boolean isNowPlay) {
        mediaController.setNoVideo(false);
        adjustVideoSize();
        videoView.setVideoPath(url);
        videoView.requestFocus();
        if (isNowPlay) {
            videoView.start();
        }
    }

    /**
     * A group and its divider are shown only when the key maps to a non-empty list; otherwise both
     * are set to GONE. The new adapter is assigned to the local parameter only, so the caller's
     * field keeps its old value, and the scroll view holds the adapter.
     */
    private void bindStudentGroup(String key, MyHorizontalScrollView scrollView, KnowledgeItemAdapter studentAdapter, View group, View line) {
        if (studentMap.get(key) != null && studentMap.get(key).size() > 0) {
            group.setVisibility(View.VISIBLE);
            line.setVisibility(View.VISIBLE);
            studentAdapter = new KnowledgeItemAdapter(this, studentMap.get(key), key, this);
            scrollView.initDatas(studentAdapter);
        } else {
            group.setVisibility(View.GONE);
            line.setVisibility(View.GONE);
        }
    }

    private void refreshStudentGroups() {
        // The view changes are wrapped in runOnUiThread so they run on the main thread whichever
        // thread delivers the parsed result.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                bindStudentGroup("is_best", bestStudentView, bestAdapter, bestLayout, lineTop);
                bindStudentGroup("is_ordinary", ordinaryStudentView, ordinaryAdapter, ordinaryLayout, lineCenter);
                bindStudentGroup("is_weak", weakStudentView, weakAdapter, weakLayout, lineBottom);
            }
        });
    }

    /**
     * Nothing loads without a knowledge entity. The video is requested only for level 3, so for
     * other levels bottomSubView keeps its layout state.
     */
    @Override
    public void refresh() {
        if (knowledge != null) {
            dataManager.loadKnowledgeDetail(classId, knowledge.getKnowledgeID(), knowledgeLevel, timeScope, this, this);
            if (knowledgeLevel == 3) {
                dataManager.loadOneKnowledgeVideo(classId, knowledge.getKnowledgeID(), knowledgeLevel, this, this);
            }
        }
    }

    /**
     * Hides the page title bar, the top section and the video title in fullscreen so the video
     * layout can fill the screen, and restores all three otherwise.
     */
    private void setFullscreenLayout(boolean isfullscreen) {
        if (isfullscreen) {
            topSubView.setVisibility(View.GONE);
            videoTitleView.setVisibility(View.GONE);
            titleLayout.setVisibility(View.GONE);
        } else {
            topSubView.setVisibility(View.VISIBLE);
            videoTitleView.setVisibility(View.VISIBLE);
            titleLayout.setVisibility(View.VISIBLE);
        }
    }

    private void adjustVideoSize() {
        // Posted so the code runs after the view is laid out. It mutates videoLayoutParams, which
        // setView must have set first. Example: a screen width of 1080 gives 1080 × 0.5625 =
        // 607.5, truncated to a height of 607.
        videoLayout.post(new Runnable() {
            @Override
            public void run() {
                videoLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                // 16:9 height from the screen width
                videoHeight = (int) (app.screenWidth * 0.5625f);
                videoLayoutParams.height = videoHeight;
                videoLayout.setLayoutParams(videoLayoutParams);
                videoView.requestFocus();
            }
        });
    }

    /**
     * 显示学生PoPwindow
     */
    private void showStudentPopup() {
        // The popup is built once, with the anchor's current width, and reused on later shows.
        if (popupWindow == null) {
            popupWindow = dataManager.createPopupWindow(this, popupView, popupAnchor.getWidth());
        }
        // Title examples: one student A gives "给 A"; B and C give "给 B,C"; five students give "给
        // A,B,C等5人". An empty selection skips the loop and leaves "给 ".
        StringBuilder textTitle = new StringBuilder();
        textTitle.append("给 ");
        if (selectedStudents.size() == 1) {
            textTitle.append(selectedStudents.get(0).getStudentName());
        } else {
            int textNumber = selectedStudents.size();
            // At most three names are listed; the total count is appended after the third name
            // only when there are more than three.
            if (textNumber > 3) {
                textNumber = 3;
            }
            for (int i = 0; i < textNumber; i++) {
                textTitle.append(selectedStudents.get(i).getStudentName());
                if (i != textNumber - 1) {
                    textTitle.append(",");
                } else if (selectedStudents.size() > 3) {
                    textTitle.append("等" + selectedStudents.size() + "人");
                }
            }
        }
        popupTitleView.setText(textTitle.toString());
        popupWindow.showAtLocation(popupAnchor, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }


    @Override
    protected int getLayoutId2() {
        return R.layout.knowledge_promote_layout;
    }

    /**
     * If the "data" bundle is absent, knowledge stays null: refresh then loads nothing, and
     * setView's knowledge.getKnowledgeName() would fail, so callers must supply it.
     */
    @Override
    protected void initInstance() {
        Bundle bundle = getIntent().getBundleExtra("data");
        if (bundle != null) {
            knowledgeLevel = bundle.getInt("knowledgeLevel");
            classId = bundle.getInt("classID");
            timeScope = bundle.getString("timeScope");
            knowledge = (NewKnowledgeEntity) bundle.getSerializable("NewKnowledgeEntity");
        }
    }

    @Override
    protected void initView() {
        // popupView is inflated here because initListener looks up the popup title inside it.
        dataManager = new KnowledgePresenter();
        studentMap = new LinkedHashMap<>();
        popupView = View.inflate(this, R.layout.popup_button_layout, null);
        selectedStudents = new ArrayList<>();
    }

    @Override
    public void onClick(View v) {
        // The three group buttons select a whole group. The popup action buttons close the popup
        // first and then open the task screen with their type code. The other button passes the
        // presenter's screen capture result to the feedback screen.
        switch (v.getId()) {
            case R.id.common_back_btn:
                finish();
                break;
            case R.id.common_other_btn: {
                Bundle bundle = new Bundle();
                bundle.putString("PhotoUrl", dataManager.captureActivityScreen(this));
                openActivityWithBundle(FeedBackActivity.class, bundle);
            }
            break;
            case R.id.best_btn: {
                replaceSelectedStudents(studentMap.get("is_best"));
                showStudentPopup();
            }
            break;
            case R.id.ordinary_btn: {
                replaceSelectedStudents(studentMap.get("is_ordinary"));
                showStudentPopup();
            }
            break;
            case R.id.weak_btn: {
                replaceSelectedStudents(studentMap.get("is_weak"));
                showStudentPopup();
            }
            break;
            case R.id.close_window_ll:
                dismissPopup();
                break;
            case R.id.promote_btn:
                dismissPopup();
                openLeavingTask(3);
                break;
            case R.id.cancel_btn:
                dismissPopup();
                break;
            case R.id.comment_btn:
                dismissPopup();
                openLeavingTask(2);
                break;
            case R.id.thumbs_up_btn:
                dismissPopup();
                openLeavingTask(1);
                break;
            default:
                break;
        }
    }

    /**
     * key names the adapter's group in studentMap, and position indexes that group's list, so one
     * tap selects exactly one student.
     */
    @Override
    public void onItemClick(int position, String key, View view) {
        if (studentMap != null) {
            NewStudentKnowledgeEntity student = studentMap.get(key).get(position);
            selectedStudents.clear();
            selectedStudents.add(student);
            showStudentPopup();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // In fullscreen, the back key only leaves fullscreen through the player control and
        // returns false, so the activity does not finish.
        if (keyCode == KeyEvent.KEYCODE_BACK && fullscreen) {
            fullscreen = !fullscreen;
            mediaController.getPlayerCotrol().setFullscreen(fullscreen);
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * obj[0] must be the Integer request id and obj[1] the JSON string. dismissProgress runs after
     * the switch for every id, including unknown ones.
     */
    @Override
    public void resultBack(Object... obj) {
        int requestId = (Integer) obj[0];
        String resultJson = (String) obj[1];
        switch (requestId) {
            case 1030: {
                // Parsing fills studentMap in place, so the UI refresh that follows reads the new
                // lists.
                dataManager.parseStudentKnowledge(resultJson, studentMap, this, requestId);
                refreshStudentGroups();
            }
            break;
            case 1044: {
                // A null result hides the video section; otherwise the video is loaded without
                // autoplay and its name becomes the controller title.
                videoEntity = dataManager.parseVideo(resultJson, requestId, this);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (videoEntity != null) {
                            bottomSubView.setVisibility(View.VISIBLE);
                            playVideo(videoEntity.getVideoURL(), false);
                            mediaController.setTitle(videoEntity.getVideoName());
                        } else {
                            bottomSubView.setVisibility(View.GONE);
                        }
                    }
                });
            }
            break;
        }
        dismissProgress();
    }

    @Override
    public void onVideoPrepared(MediaPlayer mp) {

    }

    @Override
    public void onVideoStarted(MediaPlayer mp) {

    }

    @Override
    public void onVideoPaused(MediaPlayer mp) {

    }

    @Override
    public void onVideoStopped(MediaPlayer mp) {
    }

    /**
     * Only acts when a video with a cover URL is loaded. The stored flag is what onKeyDown checks.
     */
    @Override
    public void onFullscreenChanged(boolean fullscreen) {
        if (videoEntity != null && videoEntity.getCoverURL() != null) {
            this.fullscreen = fullscreen;
            if (fullscreen) {
                // Fullscreen sets MATCH_PARENT in both directions. Leaving fullscreen restores the
                // page views first, then recomputes the 16:9 height.
                ViewGroup.LayoutParams layoutParams = videoLayout.getLayoutParams();
                layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
                videoLayout.setLayoutParams(layoutParams);
                setFullscreenLayout(fullscreen);
            } else {
                setFullscreenLayout(fullscreen);
                adjustVideoSize();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The position is saved only while the video is playing, so a paused or never-started
        // video leaves lastPosition unchanged.
        if (videoView != null && videoView.isPlaying()) {
            lastPosition = videoView.getCurrentPosition();
            videoView.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A lastPosition of zero means there is nothing to resume. Playback is started and then
        // seeked to the saved position.
        if (videoView != null && lastPosition > 0) {
            videoView.start();
            videoView.seekTo(lastPosition);
        }
    }

    /**
     * This method only looks up views; the listeners are attached in initState. popupTitleView
     * comes from the inflated popup view, not from the activity layout.
     */
    @Override
    protected void initListener() {
        titleView = (TextView) findView(R.id.common_title_tv);
        backButton = (RelativeLayout) findView(R.id.common_back_btn);
        otherIcon = (ImageView) findView(R.id.common_other_ico);
        otherButton = (RelativeLayout) findView(R.id.common_other_btn);
        otherText = (TextView) findView(R.id.common_other_tv);
        bestLayout = (LinearLayout) findView(R.id.best_layout);
        ordinaryLayout = (LinearLayout) findView(R.id.ordinary_layout);
        weakLayout = (LinearLayout) findView(R.id.weak_layout);
        bestButton = (ImageView) findView(R.id.best_btn);
        ordinaryButton = (ImageView) findView(R.id.ordinary_btn);
        weakButton = (ImageView) findView(R.id.weak_btn);
        knowledgeNameView = (TextView) findView(R.id.knowledge_name_tv);
        bestStudentView = (MyHorizontalScrollView) findView(R.id.best_student);
        ordinaryStudentView = (MyHorizontalScrollView) findView(R.id.ordinary_student);
        weakStudentView = (MyHorizontalScrollView) findView(R.id.weak_student);
        lineTop = findView(R.id.line_top);
        lineCenter = findView(R.id.line_center);
        lineBottom = findView(R.id.line_bottom);
        popupAnchor = findView(R.id.window_lien);
        popupTitleView = (TextView) popupView.findViewById(R.id.title_tv);

        titleLayout = findView(R.id.title_ll);
        topSubView = findView(R.id.top_sub_view);

        bottomSubView = (LinearLayout) findView(R.id.bottom_sub_view);
        videoTitleView = (TextView) findView(R.id.video_title_tv);


        videoLayout = findView(R.id.video_layout);
        videoView = (UniversalVideoView) findView(R.id.videoView);
        mediaController = (UniversalMediaController) findView(R.id.media_controller);
        // Orientation detection is turned off on the video view.
        videoView.disableOrientationDetect();
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    protected void initState() {
        // Only the three group buttons are registered here.
        bestButton.setOnClickListener(this);
        ordinaryButton.setOnClickListener(this);
        weakButton.setOnClickListener(this);
        // At the end of a video, the saved position is reset, the same URL is reloaded without
        // playing, and fullscreen is left if it is active.
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (videoEntity != null) {
                    lastPosition = 0;
                    playVideo(videoEntity.getVideoURL(), false);
                    if (mediaController.isFull()) {
                        mediaController.getPlayerCotrol().setFullscreen(false);
                    }
                }

            }
        });
        // adjustVideoSize posts its own runnable as well, so the sizing runs two message-queue
        // turns later, after videoLayout is attached.
        videoLayout.post(new Runnable() {
            @Override
            public void run() {
                adjustVideoSize();
            }
        });
    }

    @Override
    protected void setView() {
        super.setView();
        // The title text comes from the presenter's name for the level number.
        titleView.setText(dataManager.getLevelName(knowledgeLevel, this));
        backButton.setVisibility(View.VISIBLE);
        otherButton.setVisibility(View.INVISIBLE);
        otherIcon.setVisibility(View.INVISIBLE);
        otherText.setVisibility(View.GONE);
        // knowledge must not be null here.
        knowledgeNameView.setText(knowledge.getKnowledgeName());
        videoView.setMediaController(mediaController);
        videoView.setVideoViewCallback(this);
        // Caches the LayoutParams object that adjustVideoSize later mutates and reapplies.
        videoLayoutParams = videoLayout.getLayoutParams();
    }
}
