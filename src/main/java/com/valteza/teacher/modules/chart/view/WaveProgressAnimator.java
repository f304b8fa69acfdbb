/*
 * Animates a WaveView's fill level and a percentage label up to the value given by rightRate. The
 * owner posts this Runnable, and run() shows the student name and calls updateProgress().
 * updateProgress() either jumps straight to the target (animate false) or adds one step and
 * reposts itself every 20 ms through a handler from ClassAnalysisPresenter until the target is
 * reached. Each finishing branch posts stopRunnable 200 ms later, which stops the WaveView's own
 * frame loop so the wave stays at its last level. currentProgress is the state carried from one
 * repost to the next.
 */
package com.valteza.teacher.modules.chart.view;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.widget.TextView;

import com.valteza.teacher.R;
import com.valteza.teacher.config.AppConfig;
import com.valteza.teacher.feedback.presenter.ClassAnalysisPresenter;

/**
 * progress animator of wave view.
 */
public class WaveProgressAnimator implements Runnable {

    private Context context;
    private WaveView waveView;
    private TextView percentText;
    /**
     * Stops the WaveView's 16 ms refresh loop; it is posted with a 200 ms delay so a few more
     * frames are drawn at the final progress first.
     */
    private Runnable stopRunnable = new Runnable() {
        @Override
        public void run() {
            waveView.removeCallbacks();
        }
    };
    private int abColor;
    private int whiteColor;
    /**
     * Fraction that is multiplied by 100 to give targetPercent, and also sets the animation step
     * size.
     */
    private float rightRate;
    private int targetPercent;
    /**
     * 颜色等级
     */
    private String colorLevel;
    /**
     * 当前进度0-100
     */
    private float currentProgress = 0;
    /**
     * 提供 Handler
     */
    private ClassAnalysisPresenter handlerProvider;
    private TextView contextText;
    /**
     * 学生名字
     */
    private String studentName;

    private int yellowColor;
    private int greenColor;
    private int grayColor;
    private final String greenKey = "green";
    private final String yellowKey = "yellow";
    private final String redKey = "red";

    //default wave view draw progress
    private boolean animate = true;

    public WaveProgressAnimator(Context context, float rightRate,
                                WaveView waveView, TextView percentText, TextView contextText, String colorStr, String studentName) {
        this.context = context;
        this.waveView = waveView;
        this.percentText = percentText;
        this.rightRate = rightRate;
        this.contextText = contextText;
        this.colorLevel = colorStr;
        this.studentName = studentName;
        this.handlerProvider = new ClassAnalysisPresenter();
        // Must run after rightRate is assigned, because it reads that field.
        parseTargetPercent();
        loadColors();
    }

    /**
     * draw wave view with or without animation
     *
     * @param animate whether the progress is animated
     */
    public WaveProgressAnimator(Context context, float rightRate,
                                WaveView waveView, TextView percentText, TextView contextText, String colorStr, String studentName, boolean animate) {
        this.context = context;
        this.waveView = waveView;
        this.percentText = percentText;
        this.rightRate = rightRate;
        this.contextText = contextText;
        this.colorLevel = colorStr;
        this.studentName = studentName;
        this.handlerProvider = new ClassAnalysisPresenter();
        this.animate = animate;
        parseTargetPercent();
        loadColors();
    }

    private void loadColors() {
        abColor = ContextCompat.getColor(context, R.color.color_ab3b3a);
        yellowColor = ContextCompat.getColor(context, R.color.color_ddd23a);
        whiteColor = ContextCompat.getColor(context, R.color.color_ffffff);
        greenColor = ContextCompat.getColor(context, R.color.color_86c166);
        grayColor = ContextCompat.getColor(context, R.color.color_aaaaaa);
    }

    private void parseTargetPercent() {
        // rightRate is scaled to a percent, formatted with AppConfig.INTEGER_FORMAT and parsed
        // back, so targetPercent is whatever integer that format yields.
        targetPercent = Integer.parseInt(AppConfig.INTEGER_FORMAT.format(rightRate * 100));
    }

    private void updateProgress() {
        if (animate) {
            // A zero target never enters the stepping loop, so the label is set to 0% directly and
            // the wave is stopped.
            if (targetPercent == 0) {
                waveView.setProgress(currentProgress);
                percentText.setText(0 + "%");
                handlerProvider.createHandler().postDelayed(stopRunnable, 200);
            } else {
                if (currentProgress < targetPercent) {
                    // Each step is rightRate + 1 percent. For example, rightRate 0.8 gives steps
                    // of 1.8 toward a target of 80, which takes about 45 reposts, or roughly 0.9 s
                    // at 20 ms each.
                    currentProgress = currentProgress + (rightRate + 1);
                    // While the running value is between 95 and 100, the wave is held at 95; the
                    // label still shows the true value.
                    if (currentProgress >= 95 && currentProgress < 100) {
                        waveView.setProgress(95);
                    } else {
                        if (currentProgress > 100) {
                            currentProgress = 100;
                        }
                        waveView.setProgress(currentProgress);
                    }
                    percentText.setText(AppConfig.INTEGER_FORMAT.format(currentProgress) + "%");
                    // Self-repost that drives the animation; it stops once currentProgress reaches
                    // targetPercent.
                    handlerProvider.createHandler().postDelayed(this, 20);
                } else {
                    // The last step can overshoot the target, so the label is reset to the exact
                    // targetPercent.
                    percentText.setText(targetPercent + "%");
                    handlerProvider.createHandler().removeCallbacks(this);
                    handlerProvider.createHandler().postDelayed(stopRunnable, 200);
                }
            }
        } else {
            // drawLine() recomputes the wave once at the target, so the level shows even if the
            // refresh loop is stopped 200 ms later.
            waveView.setProgress(targetPercent);
            waveView.drawLine();
            percentText.setText(AppConfig.INTEGER_FORMAT.format(targetPercent) + "%");
            handlerProvider.createHandler().postDelayed(stopRunnable, 200);
        }
    }

    @Override
    public void run() {
        // The color-level checks only choose between branches that all do the same thing, so any
        // colorLevel, including null or an unknown value, shows the name and advances the
        // progress.
        percentText.setTextColor(ContextCompat.getColor(context, R.color.color_545454));
        if (greenKey.equals(colorLevel)) {
            contextText.setText(studentName);
            updateProgress();
        } else if (yellowKey.equals(colorLevel)) {
            contextText.setText(studentName);
            updateProgress();
        } else if (redKey.equals(colorLevel)) {
            contextText.setText(studentName);
            updateProgress();
        } else {
            contextText.setText(studentName);
            updateProgress();
        }
    }
}
