/*
 * Touch handling only records what the user wants: one finger sets a move delta, two fingers
 * update totalRatio and the zoom centre, and each case ends with invalidate. onDraw then turns the
 * current status into a scale and offsets, clamps them, draws the bitmap through matrix and saves
 * the scale it used in drawnScale. Zoom and move both read drawnScale, so they rely on at least
 * one earlier draw. setImageBitmap returns the view to the fitted, centred state.
 */
package com.valteza.teacher.modules.check.diyview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 可缩放、拖动的答案图片：初始时图片等比适应控件并居中，双指缩放，放大后单指拖动。
 */
public class ZoomImageView extends View {
    /** 初始化：图片适应控件并居中 */
    public static final int STATUS_INIT = 1;
    /** 以手指中点为中心缩放到 totalRatio */
    public static final int STATUS_ZOOM = 2;
    /** 拖动 */
    public static final int STATUS_MOVE = 3;

    /**
     * Upper bound on totalRatio: a pinch cannot go past 4 times the fitted size, nor below 1.
     */
    private static final float MAX_RATIO = 4f;

    private Bitmap sourceBitmap;
    private final Matrix matrix = new Matrix();
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
    /**
     * Selects the branch in onDraw; unknown values passed to setCurrentStatus take the default
     * branch, the same as STATUS_INIT.
     */
    private int currentStatus = STATUS_INIT;
    /**
     * 相对于适应控件时的缩放倍数，1 为刚好适应
     */
    private float totalRatio = 1f;
    /** 上次绘制时实际的缩放比例（图片像素到屏幕） */
    private float drawnScale = 0f;
    /**
     * Screen position of the bitmap's top-left corner, kept between draws and clamped in onDraw.
     */
    private float offsetX;
    private float offsetY;
    /** 缩放中心 */
    private float fingerX;
    private float fingerY;
    /**
     * Single-finger movement since the previous event; onDraw adds it to the offsets once and then
     * sets it to zero.
     */
    private float moveX;
    private float moveY;
    /**
     * -1 in both marks that there is no drag reference point yet; the next single-finger move sets
     * one and moves by 0.
     */
    private float lastX = -1;
    private float lastY = -1;
    /**
     * Finger spread at the previous two-finger event; each zoom step scales by the ratio of the
     * new spread to this one.
     */
    private double lastFingerDis;

    public ZoomImageView(Context context) {
        super(context);
    }

    public ZoomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImageBitmap(Bitmap bitmap) {
        sourceBitmap = bitmap;
        currentStatus = STATUS_INIT;
        invalidate();
    }

    /**
     * Takes effect on the next draw in STATUS_ZOOM and is not clamped to the 1 to 4 range here; a
     * draw in STATUS_INIT resets it to 1.
     */
    public void setTotalRatio(float totalRatio) {
        this.totalRatio = totalRatio;
    }

    public void setCurrentStatus(int currentStatus) {
        this.currentStatus = currentStatus;
    }

    /**
     * 缩放中心回到控件中心，拖动距离清零
     */
    public void resetFingerXY() {
        // If called before the view has a size, the centre becomes 0,0; onSizeChanged sets it
        // again later.
        fingerX = getWidth() / 2f;
        fingerY = getHeight() / 2f;
        moveX = 0;
        moveY = 0;
        lastX = -1;
        lastY = -1;
    }

    private float fitScale() {
        // Without a bitmap or a measured size, the scale falls back to 1.
        if (sourceBitmap == null || getWidth() == 0 || getHeight() == 0) {
            return 1f;
        }
        // The smaller ratio fits the whole image inside the view; for example, a 1000x500 bitmap
        // in a 500x500 view gives min(0.5, 1.0) = 0.5 and is drawn at 500x250.
        return Math.min(getWidth() / (float) sourceBitmap.getWidth(), getHeight() / (float) sourceBitmap.getHeight());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (sourceBitmap == null) {
            // Without a bitmap, touches go to the default View handling; otherwise every event is
            // consumed so that later moves keep arriving here.
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_POINTER_DOWN:
                // Only the moment the second finger lands seeds the distance; a third finger does
                // not reset it.
                if (event.getPointerCount() == 2) {
                    lastFingerDis = distanceBetweenFingers(event);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() == 1) {
                    float x = event.getX();
                    float y = event.getY();
                    // On the first move after a lift, the reference is set to the current point,
                    // so moveX and moveY come out as 0 instead of jumping.
                    if (lastX == -1 && lastY == -1) {
                        lastX = x;
                        lastY = y;
                    }
                    // 只有放大后才能拖动
                    if (totalRatio > 1f) {
                        currentStatus = STATUS_MOVE;
                        moveX = x - lastX;
                        moveY = y - lastY;
                        invalidate();
                    }
                    // The reference keeps updating even at ratio 1, so a drag that starts unzoomed
                    // does not jump once the image is zoomed.
                    lastX = x;
                    lastY = y;
                } else if (event.getPointerCount() == 2) {
                    fingerX = (event.getX(0) + event.getX(1)) / 2;
                    fingerY = (event.getY(0) + event.getY(1)) / 2;
                    double fingerDis = distanceBetweenFingers(event);
                    // The check for lastFingerDis > 0 skips any step that has no starting
                    // distance, which avoids dividing by zero.
                    if (lastFingerDis > 0) {
                        // Multiplies by the change in finger spread; for example, ratio 1.5 with
                        // the spread going from 200 to 300 gives 2.25, which is then clamped to
                        // the range 1 to 4.
                        totalRatio = (float) (totalRatio * fingerDis / lastFingerDis);
                        totalRatio = Math.max(1f, Math.min(MAX_RATIO, totalRatio));
                        currentStatus = STATUS_ZOOM;
                        invalidate();
                    }
                    lastFingerDis = fingerDis;
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Lifting any finger clears the drag reference, so the finger that stays down
                // starts a fresh drag without a jump.
                lastX = -1;
                lastY = -1;
                break;
        }
        return true;
    }

    private double distanceBetweenFingers(MotionEvent event) {
        float dx = event.getX(0) - event.getX(1);
        float dy = event.getY(0) - event.getY(1);
        return Math.sqrt(dx * dx + dy * dy);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A new size re-centres the zoom point; the offsets are corrected on the next draw.
        fingerX = w / 2f;
        fingerY = h / 2f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (sourceBitmap == null) {
            return;
        }
        float scale;
        switch (currentStatus) {
            case STATUS_ZOOM:
                // The final scale is the fitted scale times totalRatio; for example, 0.5 × 2 = 1.0
                // screen pixel per bitmap pixel.
                scale = fitScale() * totalRatio;
                // Example with centre 250 and offset 0, scaling from 0.5 to 1.0: the offset
                // becomes 250 − 250 × 2 = −250, so the image point under the centre stays at 250.
                // On the first draw drawnScale is 0, so the offset is left as it is.
                if (drawnScale > 0) {
                    // 缩放中心下的图片点保持不动
                    offsetX = fingerX - (fingerX - offsetX) * scale / drawnScale;
                    offsetY = fingerY - (fingerY - offsetY) * scale / drawnScale;
                }
                break;
            case STATUS_MOVE:
                // A move keeps the last drawn scale; before any draw, it falls back to the fitted
                // scale.
                scale = drawnScale > 0 ? drawnScale : fitScale();
                offsetX += moveX;
                offsetY += moveY;
                moveX = 0;
                moveY = 0;
                break;
            default:
                // The initial state always resets the zoom to the fitted size; the offsets come
                // from the centring below.
                totalRatio = 1f;
                scale = fitScale();
                break;
        }
        // Clamp example: for a view 500 wide and an image drawn 1000 wide, offsetX stays between
        // −500 and 0, while an image 300 wide is centred at 100.
        float width = sourceBitmap.getWidth() * scale;
        float height = sourceBitmap.getHeight() * scale;
        // 图片比控件小的方向居中，比控件大的方向不留空白
        offsetX = width <= getWidth() ? (getWidth() - width) / 2 : Math.max(getWidth() - width, Math.min(0, offsetX));
        offsetY = height <= getHeight() ? (getHeight() - height) / 2 : Math.max(getHeight() - height, Math.min(0, offsetY));
        matrix.reset();
        matrix.postScale(scale, scale);
        matrix.postTranslate(offsetX, offsetY);
        canvas.drawBitmap(sourceBitmap, matrix, paint);
        // Saved for the next zoom step and for moves, which keep this scale.
        drawnScale = scale;
    }
}
