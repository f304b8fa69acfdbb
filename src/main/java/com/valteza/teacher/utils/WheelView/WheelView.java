/*
 * Draws a column of text entries, with the row at the vertical centre as the selection, and drives
 * it from scrollOffset, the pixels scrolled from the first entry. Drags change the offset
 * directly. Flings and snaps run through a Scroller that computeScroll advances, and every stop
 * ends in settle, which rounds to the nearest row and animates there. The index, and with it the
 * OnWheelChangedListener call, changes only when the offset sits exactly on a row, or at once
 * through setEntries and setCurrentIndex. Subclasses change the look through measureContentHeight
 * and drawItem.
 */
package com.valteza.teacher.utils.WheelView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

/**
 * 平面滚轮选择器：一列文字，居中的一行为选中项，可拖动、惯性滚动，停下时对齐到某一项。
 * 选中下标改变时（滚动停下或代码设置）通知 OnWheelChangedListener。
 */
public class WheelView extends View {
    /**
     * Length in ms of the animation to a row after a tap or a stop.
     */
    private static final int SNAP_DURATION = 200;

    private CharSequence[] entries = new CharSequence[0];
    /**
     * Index of the selected entry; it is also 0 when entries is empty.
     */
    private int currentIndex = 0;
    /**
     * Number of rows the measured height is made for; setVisibleItems keeps it at 1 or more.
     */
    private int visibleItems = 5;
    /**
     * Set once in the constructor to 2.4 times the text size. With 16 sp at a scale of 2, the text
     * is 32 px and a row 76 px.
     */
    private int itemHeight;
    /**
     * 列表滚过的像素，停止时等于 currentIndex * itemHeight
     */
    private int scrollOffset = 0;

    private TextPaint textPaint;
    private Paint dividerPaint;
    private int textColor = Color.parseColor("#999999");
    private int selectedTextColor = Color.parseColor("#333333");

    private Scroller scroller;
    /**
     * Obtained on the first touch event and released on UP or CANCEL, so null means no gesture is
     * in progress; computeScroll relies on this.
     */
    private VelocityTracker velocityTracker;
    private int touchSlop;
    private int minFlingVelocity;
    private int maxFlingVelocity;
    private float downY;
    private float lastY;
    /**
     * True once the finger has moved past touchSlop since DOWN; until then, an UP counts as a tap.
     */
    private boolean dragging;

    private OnWheelChangedListener onWheelChangedListener;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WheelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16,
                getResources().getDisplayMetrics());
        textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextSize(textSize);
        textPaint.setTextAlign(Paint.Align.CENTER);
        dividerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        dividerPaint.setColor(Color.parseColor("#dddddd"));
        // The divider is one density-independent pixel wide and never thinner than 1 px.
        dividerPaint.setStrokeWidth(Math.max(1, getResources().getDisplayMetrics().density));
        itemHeight = (int) (textSize * 2.4f);

        scroller = new Scroller(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
    }

    public void setEntries(CharSequence[] entries) {
        this.entries = entries == null ? new CharSequence[0] : entries;
        // Any running fling or snap is stopped so it cannot carry the offset past the new list.
        // The old index is kept where it still exists and is clamped otherwise: index 7 with 5 new
        // entries becomes 4 and notifies the listener. requestLayout follows because the width
        // depends on the widest entry.
        scroller.forceFinished(true);
        int index = clampIndex(currentIndex);
        scrollOffset = index * itemHeight;
        updateIndex(index);
        requestLayout();
        invalidate();
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    public void setCurrentIndex(int index) {
        index = clampIndex(index);
        // Jumps without animation. Out-of-range values are clamped, and the listener fires only if
        // the index really changes.
        scroller.forceFinished(true);
        scrollOffset = index * itemHeight;
        updateIndex(index);
        invalidate();
    }

    /**
     * 可见的行数，决定自适应高度时滚轮的高
     */
    public void setVisibleItems(int count) {
        // Values below 1 become 1.
        visibleItems = Math.max(1, count);
        requestLayout();
        invalidate();
    }

    public void setOnWheelChangedListener(OnWheelChangedListener listener) {
        onWheelChangedListener = listener;
    }

    private int clampIndex(int index) {
        // With no entries this gives 0, because the max is applied after min(index, -1).
        return Math.max(0, Math.min(index, entries.length - 1));
    }

    private int maxOffset() {
        // The offset at which the last row is centred; it is 0 for zero or one entry.
        return Math.max(0, (entries.length - 1) * itemHeight);
    }

    private void updateIndex(int index) {
        int old = currentIndex;
        currentIndex = index;
        // The listener receives the old and the new index, and only when they differ.
        if (old != index && onWheelChangedListener != null) {
            onWheelChangedListener.onWheelChanged(this, old, index);
        }
    }

    /**
     * 可见行数所需的内容高度
     */
    protected int measureContentHeight(int itemHeight, int visibleItems) {
        // Flat rows stack, so five 76 px rows need 380 px; Wheel3DView overrides this.
        return itemHeight * visibleItems;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float maxTextWidth = 0;
        for (CharSequence entry : entries) {
            if (entry != null) {
                maxTextWidth = Math.max(maxTextWidth, textPaint.measureText(entry, 0, entry.length()));
            }
        }
        // One extra row height is added to the widest entry as horizontal room, followed by the
        // padding.
        int width = (int) maxTextWidth + itemHeight + getPaddingLeft() + getPaddingRight();
        int height = measureContentHeight(itemHeight, visibleItems) + getPaddingTop() + getPaddingBottom();
        // resolveSize caps the content size under an AT_MOST spec and replaces it under an EXACTLY
        // spec.
        setMeasuredDimension(resolveSize(Math.max(width, getSuggestedMinimumWidth()), widthMeasureSpec),
                resolveSize(Math.max(height, getSuggestedMinimumHeight()), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int left = getPaddingLeft();
        int right = getWidth() - getPaddingRight();
        float centerX = (left + right) / 2f;
        float centerY = (getPaddingTop() + getHeight() - getPaddingBottom()) / 2f;
        // Two lines one row apart frame the selected row around centerY.
        canvas.drawLine(left, centerY - itemHeight / 2f, right, centerY - itemHeight / 2f, dividerPaint);
        canvas.drawLine(left, centerY + itemHeight / 2f, right, centerY + itemHeight / 2f, dividerPaint);

        canvas.save();
        // Clipped to the padded area so rows scrolling out do not draw over the padding.
        canvas.clipRect(left, getPaddingTop(), right, getHeight() - getPaddingBottom());
        float avail = Math.max(0, right - left);
        for (int i = 0; i < entries.length; i++) {
            // A row's centre relative to the selection. With 76 px rows and scrollOffset 152,
            // entry 2 has offset 0 and entry 3 offset 76.
            float offset = i * itemHeight - scrollOffset;
            // A null entry still keeps its slot, so the rows after it do not shift up.
            if (entries[i] == null) {
                continue;
            }
            // A row is highlighted while within half a row of the centre, so during a drag the
            // colour passes to the next row at the midpoint.
            textPaint.setColor(Math.abs(offset) < itemHeight / 2f ? selectedTextColor : textColor);
            // Cut with an ellipsis to the padded width.
            CharSequence text = TextUtils.ellipsize(entries[i], textPaint, avail, TextUtils.TruncateAt.END);
            drawItem(canvas, textPaint, text, centerX, centerY, offset);
        }
        canvas.restore();
    }

    /**
     * 画一项；offset 为该项中心到选中行中心的距离
     */
    protected void drawItem(Canvas canvas, TextPaint paint, CharSequence text, float centerX, float centerY, float offset) {
        float y = centerY + offset;
        // Rows farther than half the height plus one row are off screen and skipped.
        if (Math.abs(offset) > getHeight() / 2f + itemHeight) {
            return;
        }
        // Subtracting the mean of ascent (negative) and descent puts the text's vertical middle on
        // y.
        float baseline = y - (paint.ascent() + paint.descent()) / 2f;
        canvas.drawText(text, 0, text.length(), centerX, baseline, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled or empty wheel falls back to View's handling and does not scroll.
        if (!isEnabled() || entries.length == 0) {
            return super.onTouchEvent(event);
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A landing finger stops any fling or snap, leaving the offset where it is.
                scroller.forceFinished(true);
                downY = lastY = event.getY();
                dragging = false;
                if (getParent() != null) {
                    // Keeps a scrolling parent from taking over the gesture.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float y = event.getY();
                if (!dragging && Math.abs(y - downY) > touchSlop) {
                    dragging = true;
                }
                if (dragging) {
                    // A finger moving up makes lastY - y positive, which raises the offset so
                    // later entries rise. The offset is clamped to the range 0 to maxOffset.
                    scrollOffset = Math.max(0, Math.min(maxOffset(), scrollOffset + (int) (lastY - y)));
                    invalidate();
                }
                // Updated on every move, including before the slop is passed, so a drag starts
                // from the latest point instead of jumping by the slop.
                lastY = y;
                break;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    // Velocity is in pixels per second, capped at the system maximum.
                    velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                    int velocity = (int) velocityTracker.getYVelocity();
                    if (Math.abs(velocity) > minFlingVelocity) {
                        // The velocity is negated because the offset grows as the finger moves up,
                        // which is a negative y velocity. The fling is bounded to 0 through
                        // maxOffset, and computeScroll settles wherever it ends.
                        scroller.fling(0, scrollOffset, 0, -velocity, 0, 0, 0, maxOffset());
                        invalidate();
                    } else {
                        settle();
                    }
                } else {
                    // 点击选中行以外的项时滚动到该项
                    float centerY = (getPaddingTop() + getHeight() - getPaddingBottom()) / 2f;
                    // For example, with 76 px rows a tap 90 px below the centre gives round(1.18)
                    // = 1, so the next row is chosen. A tap on the selected row gives 0.
                    int steps = Math.round((event.getY() - centerY) / itemHeight);
                    // The current row is read from the offset, not from currentIndex. The result
                    // is clamped, so a tap beyond either end stops at the first or last entry.
                    scrollToIndex(clampIndex(Math.round(scrollOffset / (float) itemHeight) + steps));
                    // Reported as a click so click listeners and accessibility see the tap.
                    performClick();
                }
                releaseVelocityTracker();
                break;
            case MotionEvent.ACTION_CANCEL:
                settle();
                releaseVelocityTracker();
                break;
        }
        // Every event is consumed once the wheel is enabled and has entries, so the whole gesture
        // stays with this view.
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    private void releaseVelocityTracker() {
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    private void scrollToIndex(int index) {
        int target = index * itemHeight;
        // If the wheel is already on the row, the index updates at once. Otherwise a 200 ms scroll
        // starts and the index waits for computeScroll, whose final settle reaches the first
        // branch.
        if (target == scrollOffset) {
            updateIndex(index);
        } else {
            scroller.startScroll(0, scrollOffset, 0, target - scrollOffset, SNAP_DURATION);
            invalidate();
        }
    }

    /**
     * 对齐到最近的一项
     */
    private void settle() {
        // For example, offset 200 with 76 px rows rounds 2.63 to 3, which gives a snap to 228.
        scrollToIndex(clampIndex(Math.round(scrollOffset / (float) itemHeight)));
    }

    @Override
    public void computeScroll() {
        // computeScrollOffset also returns true on the step that finishes, so isFinished is
        // checked there before settling. After a fling this starts a snap; after a snap the offset
        // is on the target and the index updates.
        if (scroller.computeScrollOffset()) {
            scrollOffset = scroller.getCurrY();
            if (scroller.isFinished()) {
                settle();
            }
            // Keeps frames coming while the scroller runs.
            postInvalidateOnAnimation();
        } else if (!dragging && velocityTracker == null && scrollOffset % itemHeight != 0) {
            settle();
        }
    }
}
