/*
 * A custom view that draws a filled level inside a circular outline. It draws a path whose top
 * edge sits at a height derived from progress (0 to 100), a white mask that hides everything
 * outside the inscribed circle, a stroked ring, and any dashed chords added through myDrawLine.
 * Once the view is attached to a window, RefreshRunnable recomputes the path and invalidates every
 * 16 ms until onDetachedFromWindow or removeCallbacks() removes it; drawLine() does the same
 * recompute once. setProgress and setColorId only store values, which take effect at the next
 * recompute or draw. Progress survives state saving through SavedState, truncated to an int.
 */
package com.valteza.teacher.modules.chart.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.valteza.teacher.R;

public class WaveView extends View {


    private Paint mPaint2;
    private Paint mMPaint;
    private Path mPath;
    private RectF mRectF;
    private Paint myPaint;
    private Path myPath;
    private int mStokeWidth;//空心圆游标的宽度
    private DrawLineListener drawLineListener;//绘制完成监听

    /**
     * Y coordinate of the fill's top edge: height * (1 - progress / 100). For example, a height of
     * 200 at progress 30 gives 140.
     */
    private int waveToTop;
    /**
     * Index into arrColor (0 green, 1 yellow, 2 red, 3 gray) used for the fill, the ring and the
     * chords.
     */
    private int aboveWaveColor;

    private int greenColor = getResources().getColor(R.color.color_86c166);
    private int yellowColor = getResources().getColor(R.color.color_ddd23a);
    private int redColor = getResources().getColor(R.color.color_ab3b3a);
    private int grayColor = getResources().getColor(R.color.color_aaaaaa);
    /**
     * 颜色数组
     */
    private int[] arrColor = {greenColor, yellowColor, redColor, grayColor};
    private Path aboveWavePath = new Path();
    private Paint aboveWavePaint = new Paint();
    /**
     * Default value of progress
     */
    private final float default_progress = 0;

    /**
     * Real progress (between 0 and 100)
     */
    private float progress;

    /**
     * 波形缩放倍数
     */
    private final int x_zoom = 30;
    /**
     * Because this is 0, the cosine term in calculatePath is always 0, so every point of the top
     * edge lies exactly at waveToTop.
     */
    private final int y_zoom = 0;

    private final float offset = 0.5f;
    private final float max_right = 15;
    private float aboveOffset = 5.0f;
    private float animOffset = 0.06f;

    public WaveView(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.waveViewStyle);
    }

    public WaveView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        final TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.WaveView, defStyle, 0);

        // A stroke width of 2 dp in pixels, for example 6 px at a density of 3.
        mStokeWidth = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 2, context.getResources().getDisplayMetrics());
        // Reads index 2 of the WaveView styleable, falling back to 0.
        progress = a.getFloat(2, default_progress);
        setProgress(progress);
        init();
    }


    private void calculatePath() {
        aboveWavePath.reset();
        aboveWavePath.moveTo(0, getHeight());
        // Steps i by 0.5, so points are 15 px apart along x, and continues past getRight() by up
        // to 15 px so the edge reaches the right side.
        for (float i = 0; i * x_zoom <= getRight() + max_right; i = i + offset) {
            aboveWavePath.lineTo(i * x_zoom, (float) (y_zoom * (Math.cos(aboveOffset + i))) + waveToTop);
        }
        // Closes the shape down to the bottom, so a FILL paint covers everything below the top
        // edge.
        aboveWavePath.lineTo(getRight(), getHeight());
    }

    // When wave run ,postion of the wave change.
    private void getWaveOffset() {
        // aboveOffset only changes here, so the shift is the accumulated sum of animOffset values.
        if (aboveOffset > Float.MAX_VALUE) {
            aboveOffset = 0;
        } else {
            aboveOffset += animOffset;
        }
    }

    /**
     * Initializer
     */
    private void init() {
        // Init paint painter
        mPaint2 = new Paint();
        mMPaint = new Paint();
        mPath = new Path();
        mRectF = new RectF();
        myPaint = new Paint();
        myPath = new Path();
    }

    private void initializePainters() {
        aboveWavePaint.setColor(arrColor[aboveWaveColor]);
        aboveWavePaint.setStyle(Paint.Style.FILL);
        // Anti alias
        aboveWavePaint.setAntiAlias(true);

    }

    /**
     * Determines the width or height of this view
     *
     * @param measureSpec A measureSpec packed into an int
     * @param isWidth     true to measure the width, false for the height
     * @return The size of the view, honoring constraints from measureSpec
     */
    private int measure(int measureSpec, boolean isWidth) {
        int result;
        int mode = MeasureSpec.getMode(measureSpec);
        int size = MeasureSpec.getSize(measureSpec);
        int padding = isWidth ? getPaddingLeft() + getPaddingRight()
                : getPaddingTop() + getPaddingBottom();
        // EXACTLY uses the given size. Otherwise the padding plus the suggested minimum is used,
        // and under AT_MOST the width grows to the full allowed size while the height is capped by
        // it.
        if (mode == MeasureSpec.EXACTLY) {
            result = size;
        } else {
            result = isWidth ? padding + getSuggestedMinimumWidth()
                    : padding + getSuggestedMinimumHeight();
            if (mode == MeasureSpec.AT_MOST) {
                if (isWidth) {
                    result = Math.max(result, size);
                } else {
                    result = Math.min(result, size);
                }
            }
        }
        return result;
    }

    private RefreshRunnable mRefreshProgressRunnable;

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        mRefreshProgressRunnable = new RefreshRunnable();
        // Starts the self-reposting frame loop; without it, the path stays empty until drawLine()
        // is called.
        post(mRefreshProgressRunnable);
    }


    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        removeCallbacks(mRefreshProgressRunnable);
    }


    private class RefreshRunnable implements Runnable {
        @Override
        public void run() {
            synchronized (WaveView.this) {
                waveToTop = (int) (getHeight() * (1 - progress / 100));
                calculatePath();
                invalidate();
                // Reposts a frame (16 ms) later, so this repeats once a frame until
                // onDetachedFromWindow or removeCallbacks() removes it.
                postDelayed(this, 16);
            }
        }
    }

    /**
     * A single recompute with no repost, used when the level should be shown without the frame
     * loop.
     */
    public void drawLine() {
        synchronized (this) {
            waveToTop = (int) (getHeight() * (1 - progress / 100));
            calculatePath();
            invalidate();
        }
    }

    /**
     * Appends one horizontal chord of the circle to myPath. The path is not reset, so chords
     * accumulate and are all drawn dashed in onDraw.
     */
    public  void myDrawLine(float radiusTemp ,float progerss,float diameter){
        if(radiusTemp <= progerss){
            myPaint.setColor(Color.WHITE);
        }else{
            myPaint.setColor(arrColor[aboveWaveColor]);
        }
        float borSpacing = (diameter/2);//边框距离
        // The chord sits at radiusTemp of the diameter measured up from the bottom. For diameter
        // 100 and radiusTemp 0.5 this gives y 50, a half-length of sqrt(50² - 0²) = 50, and a line
        // from 0 + stroke to 100 - stroke.
        float height=(float)((1-radiusTemp)*diameter);
        float diameterRadius = diameter/2;
        float chordLength = (float)Math.sqrt(diameterRadius*diameterRadius - (height-diameterRadius)*(height-diameterRadius));
        myPath.moveTo(borSpacing-chordLength+mStokeWidth,height);
        myPath.lineTo(diameter-(borSpacing-chordLength)-mStokeWidth,height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The fill is drawn first, so the mask and ring below paint over its corners.
        canvas.drawPath(aboveWavePath, aboveWavePaint);

        /**
         * 切出来的圆形区域
         */
        canvas.save();
        mPath.reset();

        mMPaint.setColor(Color.WHITE);
        mMPaint.setAntiAlias(true);
        // 填充方式
        mPath.setFillType(Path.FillType.EVEN_ODD);
        /**
         * 画笔的风格，设为 填充
         */
        mMPaint.setStyle(Paint.Style.FILL);
        mRectF.set(0, 0, getWidth(), getHeight());
        // 根据矩形画椭圆
        mPath.addOval(mRectF, Path.Direction.CCW);
        mRectF.set(0, 0, getHeight(), getBottom());
        // 圆角矩形
        mPath.addRoundRect(mRectF, 0, 0, Path.Direction.CW);
        canvas.drawPath(mPath, mMPaint);
        canvas.restore();
        // 画游标(空心圆)

        // 设置样式空心
        mPaint2.setStyle(Paint.Style.STROKE);
        // 锯齿不显示
        mPaint2.setAntiAlias(true);
        mPaint2.setColor(arrColor[aboveWaveColor]);
        mPaint2.setStrokeWidth(mStokeWidth);
        // The radius is reduced by half the stroke so the ring's outer edge stays inside the view
        // bounds.
        canvas.drawCircle(getWidth() >> 1, getHeight() >> 1, (getWidth() >> 1)
                - mPaint2.getStrokeWidth() / 2, mPaint2);
        // Applies the current color to the fill paint after the fill has already been drawn, so a
        // color change shows on the next frame.
        initializePainters();
        myPaint.setStyle(Paint.Style.STROKE);//空心
        //属性：虚线的长度、间隙
        DashPathEffect  disPathEffect=new DashPathEffect(new float[] {5,5,5,5}, 1);
        myPaint.setPathEffect(disPathEffect);
        myPaint.setStrokeWidth(mStokeWidth*0.5f);
        canvas.drawPath(myPath,myPaint);
        if (drawLineListener != null) {
            // Called after every draw, so the listener fires once per frame while the refresh loop
            // runs.
            drawLineListener.onWaveDrawn(getHeight());
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMeasured = measure(widthMeasureSpec, true);
        int heightMeasured = measure(heightMeasureSpec, false);
        setMeasuredDimension(widthMeasured, heightMeasured);
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        SavedState savedState = (SavedState) state;
        super.onRestoreInstanceState(savedState.getSuperState());
        setProgress(savedState.progress);
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        WaveView.SavedState state = new WaveView.SavedState(superState);
        state.progress = progress;
        return state;
    }


    private static class SavedState extends BaseSavedState {
        public static final Creator<WaveView.SavedState> CREATOR = new Creator<WaveView.SavedState>() {
            @Override
            public WaveView.SavedState createFromParcel(Parcel in) {
                return new WaveView.SavedState(in);
            }

            @Override
            public WaveView.SavedState[] newArray(int size) {
                return new WaveView.SavedState[size];
            }
        };

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            // Written after the super state and read back in the same order. Only the integer part
            // is kept, so 42.7 is restored as 42.
            out.writeInt((int) progress);
        }

        float progress;

        SavedState(Parcelable superState) {
            super(superState);
        }

        private SavedState(Parcel in) {
            super(in);
            progress = in.readInt();
        }
    }


    /**
     * Sets the progress bar position
     *
     * @param progress the new progress, between 0 and 100
     */
    public void setProgress(float progress) {
        // Values above 100 are clamped to 100; the level changes only at the next path recompute.
        this.progress = progress > 100 ? 100 : progress;
    }

    /**
     * 设置波浪每次移动的偏移量
     *
     * @param waveOffset 偏移量
     */
    public void setWaveOffset(float waveOffset) {
        animOffset = waveOffset;
    }

    public void setColorId(int colorId) {

        // Ids of 4 or more are ignored and the previous color is kept.
        if (colorId < arrColor.length) {
            aboveWaveColor = colorId;
        }
    }

    public interface DrawLineListener {
        void onWaveDrawn(int height);
    }

    public void setDrawLineListener(DrawLineListener listener) {
        drawLineListener = listener;
    }

    /**
     * Stops the frame loop; the null check covers calls made before the view is attached.
     */
    public void removeCallbacks() {
        if (mRefreshProgressRunnable != null) {
            removeCallbacks(mRefreshProgressRunnable);
        }
    }
}
