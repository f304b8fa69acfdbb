/*
 * Builds an overlay entirely in code: a title at the top, a centred no-video notice, and a bottom
 * bar holding play/pause, a seek bar, elapsed and total time, and a fullscreen toggle. It drives
 * whatever MediaPlayerControl it is given. While the view is attached to a window, progressUpdater
 * runs once a second to copy the player's position and duration into the seek bar and time text
 * and to refresh the play label; detaching stops that loop. Taps and finished seek drags are sent
 * to the player, and the player pushes its fullscreen state back through setFullscreenState, so
 * the real fullscreen state lives in the player.
 */
package com.valteza.teacher.modules.chart.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.Locale;

/**
 * 视频播放器的控制条：标题、播放/暂停、进度条、时间和全屏切换。
 * 由 UniversalVideoView.setMediaController 绑定到播放器。
 */
public class UniversalMediaController extends FrameLayout {
    /**
     * Milliseconds between progress refreshes, so the time text changes about once a second.
     */
    private static final int PROGRESS_INTERVAL = 1000;

    private MediaPlayerControl player;
    /**
     * Mirror of the player's fullscreen state, written only by setFullscreenState; the toggle
     * button asks the player for the opposite of this value.
     */
    private boolean fullscreen = false;
    /**
     * True while the user holds the seek thumb, which makes updateProgress skip so the timer does
     * not pull the thumb back from under the finger.
     */
    private boolean dragging = false;

    private TextView titleText;
    private TextView noVideoText;
    private LinearLayout controlBar;
    private TextView playButton;
    private SeekBar seekBar;
    private TextView timeText;
    private TextView fullscreenButton;

    /**
     * Reschedules itself at the end of every run, so a single post starts a loop that lasts until
     * removeCallbacks is called in onDetachedFromWindow.
     */
    private final Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            updateProgress();
            updatePausePlay();
            postDelayed(this, PROGRESS_INTERVAL);
        }
    };

    public UniversalMediaController(Context context) {
        super(context);
        initViews(context);
    }

    public UniversalMediaController(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    /**
     * Creates and adds every child view in code; dp(8) sets the shared padding, which is for
     * example 16 px on a screen of density 2.0.
     */
    private void initViews(Context context) {
        int padding = dp(8);
        titleText = new TextView(context);
        titleText.setTextColor(Color.WHITE);
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        titleText.setSingleLine(true);
        titleText.setPadding(padding, padding, padding, padding);
        addView(titleText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));

        noVideoText = new TextView(context);
        noVideoText.setTextColor(Color.WHITE);
        noVideoText.setText("暂无视频");
        noVideoText.setVisibility(GONE);
        addView(noVideoText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        controlBar = new LinearLayout(context);
        controlBar.setOrientation(LinearLayout.HORIZONTAL);
        controlBar.setGravity(Gravity.CENTER_VERTICAL);
        // 0x80000000 is black at half alpha, so the video stays visible through the bar.
        controlBar.setBackgroundColor(0x80000000);
        controlBar.setPadding(padding, 0, padding, 0);

        playButton = newButton(context, "播放");
        playButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps made before a player is attached do nothing.
                if (player == null) {
                    return;
                }
                if (player.isPlaying()) {
                    player.pause();
                } else {
                    player.start();
                }
                // Relabels the button at once instead of waiting for the next one-second tick.
                updatePausePlay();
            }
        });
        controlBar.addView(playButton);

        seekBar = new SeekBar(context);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                // Only user drags update the time text here, because updateProgress writes the
                // time itself whenever it sets the progress.
                if (fromUser && player != null) {
                    timeText.setText(formatTime(progress) + "/" + formatTime(player.getDuration()));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
                dragging = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                dragging = false;
                if (player != null) {
                    // The seek is issued once, on release, rather than on every progress change;
                    // progress is in milliseconds because updateProgress sets the bar's maximum to
                    // the duration.
                    player.seekTo(bar.getProgress());
                }
            }
        });
        // Width 0 with weight 1 lets the seek bar take all the space left over after the buttons
        // and the time text.
        controlBar.addView(seekBar, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

        timeText = new TextView(context);
        timeText.setTextColor(Color.WHITE);
        timeText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        timeText.setText(formatTime(0) + "/" + formatTime(0));
        controlBar.addView(timeText);

        fullscreenButton = newButton(context, "全屏");
        fullscreenButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (player != null) {
                    // Only asks the player to switch; the label changes when the player calls
                    // setFullscreenState back.
                    player.setFullscreen(!fullscreen);
                }
            }
        });
        controlBar.addView(fullscreenButton);

        addView(controlBar, new LayoutParams(LayoutParams.MATCH_PARENT, dp(40), Gravity.BOTTOM));
    }

    private TextView newButton(Context context, String text) {
        TextView button = new TextView(context);
        button.setText(text);
        button.setTextColor(Color.WHITE);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        button.setGravity(Gravity.CENTER);
        button.setPadding(dp(8), dp(8), dp(8), dp(8));
        button.setClickable(true);
        return button;
    }

    /**
     * Converts dp to pixels for the current display and truncates the result; for example, 40 dp
     * at density 1.5 gives 60 px.
     */
    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    /**
     * Negative input counts as 0; 125000 ms gives 125 s and "02:05". Minutes are not capped, so
     * 3600000 ms shows as "60:00".
     */
    private static String formatTime(int millis) {
        int totalSeconds = Math.max(0, millis) / 1000;
        return String.format(Locale.getDefault(), "%02d:%02d", totalSeconds / 60, totalSeconds % 60);
    }

    /**
     * Package-private; UniversalVideoView.setMediaController calls it and passes itself as the
     * player.
     */
    void setMediaPlayer(MediaPlayerControl player) {
        this.player = player;
        updatePausePlay();
    }

    /**
     * 播放器的控制接口
     */
    public MediaPlayerControl getPlayerCotrol() {
        // Null until setMediaPlayer has been called.
        return player;
    }

    public void setTitle(String title) {
        titleText.setText(title);
    }

    /**
     * 没有视频时只显示提示，隐藏控制条
     */
    public void setNoVideo(boolean noVideo) {
        // The notice and the control bar are always shown opposite each other, while the title
        // stays visible in both cases.
        noVideoText.setVisibility(noVideo ? VISIBLE : GONE);
        controlBar.setVisibility(noVideo ? GONE : VISIBLE);
    }

    public boolean isFull() {
        return fullscreen;
    }

    /**
     * Called by the player after it changes mode, which keeps the flag and the button label in
     * step with it.
     */
    void setFullscreenState(boolean fullscreen) {
        this.fullscreen = fullscreen;
        fullscreenButton.setText(fullscreen ? "退出全屏" : "全屏");
    }

    void updatePausePlay() {
        // Shows "暂停" only while the player is playing; with no player attached it shows "播放".
        playButton.setText(player != null && player.isPlaying() ? "暂停" : "播放");
    }

    private void updateProgress() {
        // Skips while a drag is in progress, so the thumb follows the finger, and also while no
        // player is attached.
        if (player == null || dragging) {
            return;
        }
        int duration = player.getDuration();
        int position = player.getCurrentPosition();
        // The bar's range is the duration in milliseconds, so progress and seekTo use the same
        // unit. A duration of 0 or less pins the bar at 0, while the text still shows the
        // position.
        if (duration > 0) {
            seekBar.setMax(duration);
            seekBar.setProgress(position);
        } else {
            seekBar.setProgress(0);
        }
        timeText.setText(formatTime(position) + "/" + formatTime(duration));
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Starts the loop on attach; post runs the first tick only once the view's message queue
        // reaches it.
        post(progressUpdater);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Removing the callback before super means no tick runs on a detached view, and a later
        // attach posts it again, so only one loop is ever running.
        removeCallbacks(progressUpdater);
        super.onDetachedFromWindow();
    }

    /**
     * The calls the controller needs from a player; positions and durations are in milliseconds,
     * which is the unit formatTime expects.
     */
    public interface MediaPlayerControl {
        void start();

        void pause();

        int getDuration();

        int getCurrentPosition();

        void seekTo(int pos);

        boolean isPlaying();

        void setFullscreen(boolean fullscreen);
    }
}
