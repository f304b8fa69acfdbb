/*
 * Animates a WaveView and a percentage label toward a target by reposting itself on a Handler,
 * then posts a step that calls the wave view's removeCallbacks 200 ms later. Two modes share run:
 * the Handler constructor with the setters drives a generic mode stepping every INTERVAL_MS, while
 * the rightRate constructors set context, which switches run to a percent mode stepping every 20
 * ms. Nothing here starts the loop, so the caller must run or post the instance once.
 */
package com.valteza.teacher.common;

import android.content.Context;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.widget.TextView;

import com.valteza.teacher.R;
import com.valteza.teacher.config.AppConfig;
import com.valteza.teacher.modules.chart.view.WaveView;

public class WaveProgressAnimator implements Runnable
{
    public static final long INTERVAL_MS = 10;
    /**
     * 消息处理器
     */
    private Handler handler;
    /**
     * 波浪进度的图层
     */
    private WaveView waveView;
    /**
     * 显示动画进度的文本
     */
    private TextView centerTextView;
    /**
     * 目标值
     */
    private float targetValue;
    private int startColor, endColor;
    /**
     * 每次移动的位移
     */
    private float progressStep = 2;
    /**
     * 进度
     */
    private float progress = 0;
    /**
     * 0%时显示的文本
     */
    private String centerText = "";
    private boolean finished = false;

    /**
     * @param handler  消息处理器
     * @param waveView 波浪进度的图层
     */
    public WaveProgressAnimator(Handler handler, WaveView waveView, TextView centerTextView)
    {
        this.handler = handler;
        this.waveView = waveView;
        this.centerTextView = centerTextView;
    }

    /*------------------知识点/学生掌握度的波浪图: 目标为rightRate(0-1)的百分比,每20ms前进rightRate+1------------------*/
    private Context context;
    private TextView contextText;
    private String contextName;
    private int targetPercent;
    //false时直接绘制最终进度
    private boolean animate = true;

    public WaveProgressAnimator(Context context, float rightRate,
                                WaveView waveView, TextView percentText, TextView contextText, String colorStr, String name)
    {
        this(context, rightRate, waveView, percentText, contextText, colorStr, name, true);
    }

    /**
     * colorStr (green/yellow/red) does not change the drawing; the caller colours the wave.
     */
    public WaveProgressAnimator(Context context, float rightRate,
                                WaveView waveView, TextView percentText, TextView contextText, String colorStr, String name, boolean animate)
    {
        this(new Handler(), waveView, percentText);
        this.context = context;
        this.contextText = contextText;
        this.contextName = name;
        this.animate = animate;
        // With rightRate 0.8 the step is 1.8, so progress reads 79.2 after 44 ticks and 81 after
        // 45, the tick that ends the climb toward a target of 80.
        this.progressStep = rightRate + 1;
        // The rate is scaled to 0–100 and passed through INTEGER_FORMAT before parsing, so
        // targetPercent is a whole number.
        targetPercent = Integer.parseInt(AppConfig.INTEGER_FORMAT.format(rightRate * 100));
    }

    private void runPercentForm()
    {
        centerTextView.setTextColor(ContextCompat.getColor(context, R.color.color_545454));
        contextText.setText(contextName);
        // Without animation the final value is drawn at once and no further tick is posted.
        if (!animate)
        {
            waveView.setProgress(targetPercent);
            waveView.drawLine();
            centerTextView.setText(AppConfig.INTEGER_FORMAT.format(targetPercent) + "%");
            handler.postDelayed(hideRunnable, 200);
        } else if (targetPercent == 0)
        {
            waveView.setProgress(progress);
            centerTextView.setText(0 + "%");
            handler.postDelayed(hideRunnable, 200);
        } else if (progress < targetPercent)
        {
            progress += progressStep;
            updateWaveProgress();
            centerTextView.setText(AppConfig.INTEGER_FORMAT.format(progress) + "%");
            handler.postDelayed(this, 20);
        } else
        {
            // The label shows targetPercent rather than progress, which can overshoot it by up to
            // one step.
            centerTextView.setText(targetPercent + "%");
            finished = true;
            handler.removeCallbacks(this);
            handler.postDelayed(hideRunnable, 200);
        }
    }

    private void updateWaveProgress()
    {
        // Clamps progress at 100 and holds the wave at 95 for any value from 95 up to but not
        // including 100, so 97.2 draws 95 while 101 draws 100.
        if (progress > 100)
        {
            progress = 100;
        }
        if (progress >= 95 && progress < 100)
        {
            waveView.setProgress(95);
        } else
        {
            waveView.setProgress(progress);
        }
    }

    public boolean isFinished()
    {
        return finished;
    }

    public void setCenterTextView(TextView centerTv)
    {
        this.centerTextView = centerTv;
    }

    public void setTextColors(int centerTvColor, int centerTvColor2)
    {
        startColor = centerTvColor;
        endColor = centerTvColor2;
    }

    public void setCenterText(String centerTv_text)
    {
        this.centerText = centerTv_text;
    }

    public void setTargetValue(float floatCount)
    {
        this.targetValue = floatCount;
    }


    public void setWaveColor(int viewColor)
    {
        waveView.setColorId(viewColor);
    }


    /**
     * 设置波浪图
     *
     * @param waveView
     */
    public void setWaveView(WaveView waveView)
    {
        this.waveView = waveView;
    }

    @Override
    public void run()
    {
        // A context is set only by the rightRate constructors, so its presence selects percent
        // mode.
        if (context != null)
        {
            runPercentForm();
            return;
        }
        // The next tick is posted before the work, so the finishing branch must remove it; without
        // removeCallbacks the animator would keep running.
        handler.postDelayed(this, INTERVAL_MS);
        //目标值不大于0且有文本时设置文本颜色
        if (targetValue <= 0)
        {
            if (centerText.length() > 0)
            {
                centerTextView.setTextColor(endColor);
            }
        }
        if (progress < targetValue)
        {
            progress += progressStep;
            updateWaveProgress();
            String txt = AppConfig.ONE_DECIMAL_FORMAT.format(progress);
            // A value whose one-decimal text ends in .0 is shown through INTEGER_FORMAT, so 42.0
            // appears as 42% while 42.5 stays 42.5%.
            txt = txt.endsWith(".0") ? AppConfig.INTEGER_FORMAT.format(progress) : txt;
            centerTextView.setText(txt + "%");

        } else
        {
            // A positive target, or an empty centerText, ends on the formatted target; a target of
            // 0 or less with centerText set ends on that text instead.
            if (targetValue > 0 || centerText.length() <= 0)
            {
                String txt = AppConfig.ONE_DECIMAL_FORMAT.format(targetValue);
                txt = txt.endsWith(".0") ? AppConfig.INTEGER_FORMAT.format(targetValue) : txt;
                centerTextView.setText(txt + "%");
            } else
            {
                centerTextView.setText(centerText);
            }
            finished = true;
            handler.removeCallbacks(this);
            handler.postDelayed(hideRunnable, 200);
        }
    }

    private Runnable hideRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            waveView.removeCallbacks();
        }
    };
}
