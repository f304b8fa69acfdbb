/*
 * Wraps a VideoView so that its own prepared, completion and info listeners update the controller
 * and an optional OnVideoViewCallback; the public setOnCompletionListener only stores the caller's
 * listener, and the internal completion listener forwards to it. start, pause and releasePlay
 * report to the callback and then refresh the controller's play label. setFullscreen sets or
 * clears the hosting Activity's fullscreen window flag, updates the controller's label and
 * notifies the callback. An orientation listener, enabled only while the view is attached, calls
 * setFullscreen when the device is turned. Attach a controller with setMediaController before
 * relying on the controls.
 */
package com.valteza.teacher.modules.chart.view;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.OrientationEventListener;
import android.view.WindowManager;
import android.widget.VideoView;

/**
 * 视频播放器：用 VideoView 播放视频地址，由 UniversalMediaController 控制。
 * 全屏时隐藏状态栏并通知 OnVideoViewCallback；横过手机时自动进入全屏，竖回时退出。
 */
public class UniversalVideoView extends VideoView implements UniversalMediaController.MediaPlayerControl {
    private UniversalMediaController mediaController;
    private OnVideoViewCallback videoViewCallback;
    /**
     * The caller's completion listener, run by the internal completion listener after it refreshes
     * the controller.
     */
    private MediaPlayer.OnCompletionListener completionListener;
    /**
     * Set when the video is prepared and cleared by releasePlay, so callback methods receive null
     * before preparation and after release.
     */
    private MediaPlayer mediaPlayer;
    private boolean fullscreen = false;
    /**
     * Cleared by disableOrientationDetect; nothing here ever sets it back to true.
     */
    private boolean orientationDetect = true;
    private OrientationEventListener orientationListener;

    public UniversalVideoView(Context context) {
        super(context);
        init(context);
    }

    public UniversalVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public UniversalVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // super is required for the completion listener because the override below only stores its
        // argument.
        super.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mediaPlayer = mp;
                // Refreshes the controller's label as soon as the video is ready.
                updateController();
                if (videoViewCallback != null) {
                    videoViewCallback.onVideoPrepared(mp);
                }
            }
        });
        super.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                updateController();
                if (completionListener != null) {
                    completionListener.onCompletion(mp);
                }
            }
        });
        super.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                if (videoViewCallback != null) {
                    if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                        videoViewCallback.onBufferingStart(mp);
                    } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
                        videoViewCallback.onBufferingEnd(mp);
                    }
                }
                // Returning false reports the info event as not handled by this listener.
                return false;
            }
        });
        orientationListener = new OrientationEventListener(context) {
            @Override
            public void onOrientationChanged(int orientation) {
                if (!orientationDetect || orientation == ORIENTATION_UNKNOWN) {
                    return;
                }
                // Angles come from OrientationEventListener in degrees: about 90 or 270 means the
                // device is on its side, and near 0 or 360 means upright. Angles in the gaps
                // between these bands, such as 45, change nothing.
                boolean landscape = (orientation > 60 && orientation < 120) || (orientation > 240 && orientation < 300);
                boolean portrait = orientation < 30 || orientation > 330;
                // Checking the current state first means holding the device in one band switches
                // only once; for example, staying at 90 degrees calls setFullscreen(true) a single
                // time.
                if (landscape && !fullscreen) {
                    setFullscreen(true);
                } else if (portrait && fullscreen) {
                    setFullscreen(false);
                }
            }
        };
    }

    /**
     * Links both directions: the controller receives this view as its player and shows the current
     * fullscreen state straight away.
     */
    public void setMediaController(UniversalMediaController controller) {
        this.mediaController = controller;
        controller.setMediaPlayer(this);
        controller.setFullscreenState(fullscreen);
    }

    public void setVideoViewCallback(OnVideoViewCallback callback) {
        this.videoViewCallback = callback;
    }

    /**
     * Stores the caller's listener instead of replacing the internal one, which calls it after
     * updating the controller.
     */
    @Override
    public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
        this.completionListener = listener;
    }

    @Override
    public void start() {
        // The callback and the controller are notified after super.start() whether or not playback
        // actually began, for example before the video is prepared.
        super.start();
        if (videoViewCallback != null) {
            videoViewCallback.onVideoStarted(mediaPlayer);
        }
        updateController();
    }

    @Override
    public void pause() {
        super.pause();
        if (videoViewCallback != null) {
            videoViewCallback.onVideoPaused(mediaPlayer);
        }
        updateController();
    }

    /**
     * 停止播放并释放播放器
     */
    public void releasePlay() {
        // The callback runs before stopPlayback, so it still receives the player that was
        // prepared.
        if (videoViewCallback != null) {
            videoViewCallback.onVideoStopped(mediaPlayer);
        }
        stopPlayback();
        // Cleared so that later callbacks are not handed the stopped player.
        mediaPlayer = null;
        updateController();
    }

    /**
     * 不再随手机方向自动切换全屏
     */
    public void disableOrientationDetect() {
        // Also disables the listener immediately, because onAttachedToWindow checks the flag only
        // when the view is attached again.
        orientationDetect = false;
        orientationListener.disable();
    }

    @Override
    public void setFullscreen(boolean fullscreen) {
        // Applies the request even when it matches the current state, so every call notifies the
        // controller and the callback again.
        this.fullscreen = fullscreen;
        // When no Activity is found, the window flag is skipped, but the controller and callback
        // are still told.
        Activity activity = findActivity();
        if (activity != null) {
            if (fullscreen) {
                activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            } else {
                activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
        }
        if (mediaController != null) {
            mediaController.setFullscreenState(fullscreen);
        }
        if (videoViewCallback != null) {
            videoViewCallback.onFullscreenChanged(fullscreen);
        }
    }

    private Activity findActivity() {
        Context context = getContext();
        // Peels off ContextWrapper layers until an Activity appears; a chain that ends without one
        // gives null.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    private void updateController() {
        if (mediaController != null) {
            mediaController.updatePausePlay();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // canDetectOrientation is false on devices without a suitable sensor; the listener then
        // stays off and only the controller's button switches mode.
        if (orientationDetect && orientationListener.canDetectOrientation()) {
            orientationListener.enable();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Disabled on every detach so the sensor listener does not keep running after the view is
        // gone.
        orientationListener.disable();
        super.onDetachedFromWindow();
    }

    /**
     * 播放器状态的回调；只有全屏切换必须处理
     */
    public interface OnVideoViewCallback {
        /**
         * The only method without a default body, so every implementer must handle fullscreen
         * changes.
         */
        void onFullscreenChanged(boolean fullscreen);

        default void onVideoPrepared(MediaPlayer mp) {
        }

        default void onVideoStarted(MediaPlayer mp) {
        }

        default void onVideoPaused(MediaPlayer mp) {
        }

        default void onVideoStopped(MediaPlayer mp) {
        }

        default void onBufferingStart(MediaPlayer mp) {
        }

        default void onBufferingEnd(MediaPlayer mp) {
        }
    }
}
