/*
 * Plays the explanation videos for one course section, with a 16:9 player above a grid of that
 * section's videos. The section comes from the intent's ExercisesStructureEntity. refresh() asks
 * the presenter for its videos, resultBack replaces the list on the UI thread, and loadFirstVideo
 * either queues the first entry or marks the player as having no video. Tapping a grid item
 * releases the current clip and plays the chosen one. Sizing goes through adjustVideoLayout, which
 * reuses the layoutParams captured in setView, and the fullscreen flag is shared by
 * onFullscreenChanged and onKeyDown.
 */
package com.valteza.teacher.modules.deploy.activity;

import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valteza.teacher.R;
import com.valteza.teacher.base.BaseActivity;
import com.valteza.teacher.adapter2.VideoAdapter;
import com.valteza.teacher.answerreview.presenter.VideoListPresenter;
import com.valteza.teacher.entity.ExercisesStructureEntity;
import com.valteza.teacher.entity.TeachingAssistEntity;
import com.valteza.teacher.entity.VideoEntity;
import com.valteza.teacher.modules.chart.view.UniversalMediaController;
import com.valteza.teacher.modules.chart.view.UniversalVideoView;
import com.valteza.teacher.modules.me.activity.FeedBackActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 知识点视频讲解
 */

public class PlayVKeiActivity extends BaseActivity implements View.OnClickListener
        , AdapterView.OnItemClickListener
        , UniversalVideoView.OnVideoViewCallback {
    private TextView titleText;
    private ImageView otherIcon;
    private RelativeLayout backButton;
    private RelativeLayout otherButton;

    private TeachingAssistEntity teachingAssist;//讲义辅导
    private ExercisesStructureEntity structure;//题目的知识结构
    private VideoListPresenter presenter;

    private List<VideoEntity> videos;
    private VideoAdapter adapter;
    private GridView videoGrid;
    private View videoLayout;//播放器的父容器
    private UniversalVideoView videoView;//播放器
    private UniversalMediaController mediaController;//播放器控制器
    private ViewGroup.LayoutParams layoutParams;//父容器的布局参数
    /**
     * Playback position saved in onPause; 0 means onResume has nothing to restore.
     */
    private int savedPosition = 0;//记录暂停视频时的播放位置
    /**
     * Set by adjustVideoLayout to 9/16 of the screen width.
     */
    private int videoHeight;//视频播放器的高
    private VideoEntity currentVideo;//当前播放的视频
    /**
     * Last fullscreen state reported by the player. It lets the back key leave fullscreen instead
     * of closing the screen.
     */
    private boolean isFullscreen = false;
    private View topView;
    private View centerLine;
    private View bottomLayout;

    /**
     * 加载第一个视频
     */
    private void loadFirstVideo() {
        // The adapter is notified before the empty check, so the grid also updates when the new
        // list is empty.
        adapter.notifyDataSetChanged();
        if (null != videos && videos.size() > 0) {
            currentVideo = videos.get(0);
            // Loads the clip without starting it here; the next line starts it through the media
            // controller instead.
            playVideo(currentVideo.getVideoURL(), false);
            mediaController.getPlayerCotrol().start();
            mediaController.setTitle(currentVideo.getVideoName());
        } else {
            // With no videos, the controller is put in its no-video state and orientation-driven
            // fullscreen is turned off.
            mediaController.setNoVideo(true);
            videoView.disableOrientationDetect();
            showToast("该知识点没有相关视频资源");
        }
    }

    /**
     * 播放视频
     */
    private void playVideo(String url, boolean isNowPlay) {
        // Clears any earlier no-video state and restores the 16:9 box before setting the new path.
        // With isNowPlay false, the clip is loaded but not started.
        mediaController.setNoVideo(false);
        adjustVideoLayout();
        videoView.setVideoPath(url);
        videoView.requestFocus();
        if (isNowPlay) {
            videoView.start();
        }
    }

    /**
     * 控制控件的显示
     */
    private void setControlsVisible(boolean isFullscreen) {
        if (isFullscreen) {
            topView.setVisibility(View.GONE);
            centerLine.setVisibility(View.GONE);
            bottomLayout.setVisibility(View.GONE);
        } else {
            topView.setVisibility(View.VISIBLE);
            centerLine.setVisibility(View.VISIBLE);
            bottomLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 调整播放器的布局
     */
    private void adjustVideoLayout() {
        // Posted so that it runs after the current layout pass. It edits the layoutParams object
        // stored in setView, which must have run before this runnable executes.
        videoLayout.post(new Runnable() {
            @Override
            public void run() {
                layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                // Height is the screen width times 0.5625 (9/16), truncated: a 1080-pixel-wide
                // screen gives 607.5, stored as 607.
                videoHeight = (int) (app.screenWidth * 0.5625f);
                layoutParams.height = videoHeight;
                videoLayout.setLayoutParams(layoutParams);
                videoView.requestFocus();
            }
        });
    }

    @Override
    public void onFullscreenChanged(boolean fullscreen) {
        // Fullscreen changes are ignored unless there is a current video with a cover URL, so
        // isFullscreen is not updated in that case either.
        if (null != currentVideo && null != currentVideo.getCoverURL()) {
            isFullscreen = fullscreen;
            // Entering fullscreen stretches the player box to fill its parent and hides the top
            // view, the divider and the bottom area. Leaving it shows them again and restores the
            // 16:9 height.
            if (fullscreen) {
                ViewGroup.LayoutParams lp = videoLayout.getLayoutParams();
                lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
                lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
                videoLayout.setLayoutParams(lp);
                setControlsVisible(fullscreen);
            } else {
                setControlsVisible(fullscreen);
                adjustVideoLayout();
            }
        }
    }

    @Override
    public void refresh() {
        // Without a section, nothing is requested and the grid stays empty.
        if (null != structure) {
            presenter.loadVideos(structure.getCourseSectionID(), this, this);
        }
    }

    /**
     * 初始化数据
     */
    @Override
    protected void initInstance() {
        Bundle bundle = getIntent().getBundleExtra("data");
        if (null != bundle) {
            teachingAssist = (TeachingAssistEntity) bundle.getSerializable("TeachingAssistEntity");
            structure = (ExercisesStructureEntity) bundle.getSerializable("ExercisesStructureEntity");
        }
    }

    @Override
    protected int getLayoutId2() {
        return R.layout.play_vkei_layout;
    }

    @Override
    protected void initView() {
        presenter = new VideoListPresenter();
        videos = new ArrayList<>();
        adapter = new VideoAdapter(this, videos);
    }

    @Override
    protected void initListener() {
        titleText = (TextView) this.findView(R.id.common_title_tv);
        backButton = (RelativeLayout) this.findView(R.id.common_back_btn);
        otherIcon = (ImageView) this.findView(R.id.common_other_ico);
        otherButton = (RelativeLayout) this.findView(R.id.common_other_btn);
        videoGrid = (GridView) this.findView(R.id.video_list);
        videoLayout = findView(R.id.video_layout);
        videoView = (UniversalVideoView) findView(R.id.videoView);
        mediaController = (UniversalMediaController) findView(R.id.media_controller);
        topView = findView(R.id.ll_top_view);
        centerLine = findView(R.id.center_line_view);
        bottomLayout = findView(R.id.bottom_layout);
    }

    @Override
    protected void initState() {
        videoGrid.setAdapter(adapter);
        videoGrid.setOnItemClickListener(this);
        // When a clip ends, it is reloaded from its start without autoplay, and fullscreen is left
        // if the controller is in it.
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (null != currentVideo) {
                    playVideo(currentVideo.getVideoURL(), false);
                    if (mediaController.isFull()) {
                        mediaController.getPlayerCotrol().setFullscreen(false);
                    }
                }
            }
        });
        // This posted runnable posts again inside adjustVideoLayout, so the first sizing happens
        // two message-queue turns later.
        videoLayout.post(new Runnable() {
            @Override
            public void run() {
                adjustVideoLayout();
            }
        });
    }

    @Override
    public void resultBack(Object... params) {
        final int resultCode = (int) params[0];
        final String json = (String) params[1];
        // The UI work is moved onto the main thread. Only result code 1051 carries the video list.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (resultCode == 1051) {
                    videos.clear();
                    videos.addAll(presenter.parseVideos(json, resultCode, PlayVKeiActivity.this));
                    loadFirstVideo();
                }
            }
        });
    }

    @Override
    protected void setView() {
        super.setView();
        // Assumes the ExercisesStructureEntity extra was supplied.
        titleText.setText(structure.getSectionName());
        backButton.setVisibility(View.VISIBLE);
        otherButton.setVisibility(View.INVISIBLE);
        otherIcon.setVisibility(View.INVISIBLE);
        videoView.setMediaController(mediaController);
        videoView.setVideoViewCallback(this);
        // A fully transparent colour drawable removes the grid's visible selection highlight.
        videoGrid.setSelector(new ColorDrawable(0));
        // Captures the container's params once; adjustVideoLayout later edits and reapplies this
        // same object.
        layoutParams = videoLayout.getLayoutParams();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.common_back_btn:
                finish();
                break;
            case R.id.common_other_btn:
                Bundle bundle = new Bundle();
                bundle.putString("PhotoUrl", presenter.captureActivityScreen(this));
                openActivityWithBundle(FeedBackActivity.class, bundle);
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        currentVideo = videos.get(position);
        if (null != currentVideo) {
            // The current clip is released before the new path is set, and the new clip starts at
            // once.
            videoView.releasePlay();
            playVideo(currentVideo.getVideoURL(), true);
            mediaController.setTitle(currentVideo.getVideoName());
        }
    }

    @Override
    public boolean onKeyDown(int keyCoder, KeyEvent event) {
        if (keyCoder == KeyEvent.KEYCODE_BACK) { //  点击返回键
            // In fullscreen, the back key only leaves fullscreen and skips the base handler, so
            // the screen stays open; in every other case the key is passed on.
            if (isFullscreen) {
                isFullscreen = !isFullscreen;
                mediaController.getPlayerCotrol().setFullscreen(isFullscreen);
                return false;
            }
        }
        return super.onKeyDown(keyCoder, event);
    }

    /**
     * These player callbacks take no action here.
     */
    @Override
    public void onVideoPaused(MediaPlayer mp) {

    }

    @Override
    public void onVideoStarted(MediaPlayer mp) {

    }

    @Override
    public void onBufferingStart(MediaPlayer mp) {

    }

    @Override
    public void onBufferingEnd(MediaPlayer mp) {

    }

    @Override
    protected void onPause() {
        super.onPause();
        // A position is saved only while something is playing, so pausing while stopped keeps the
        // previously saved value.
        if (videoView != null && videoView.isPlaying()) {
            savedPosition = videoView.getCurrentPosition();
            videoView.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (videoView != null && savedPosition > 0) {
            // Playback is started before seeking back to the stored position, and the stored value
            // is not cleared afterwards.
            videoView.start();
            videoView.seekTo(savedPosition);
        }
    }
}
