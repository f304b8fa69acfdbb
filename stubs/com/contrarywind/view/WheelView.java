/*
 * Stand-in for the wheel picker's WheelView (com.contrarywind.view), which no registry serves. A
 * View that draws the items of its b.a.a.a_2 adapter as a vertical wheel: the selected item in the
 * middle between two divider lines, the neighbours above and below. The user drags or flings it or
 * taps a row; when it comes to rest on an item the OnItemSelectedListener gets that index.
 * setCurrentItem turns it without telling the listener.
 */
package com.contrarywind.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.DecelerateInterpolator;

import com.contrarywind.listener.OnItemSelectedListener;

import b.a.a.a_2;
import b.a.b.PickerViewTextProvider;

public class WheelView extends View {

    private static final int VISIBLE_ITEMS = 7;
    private static final int TEXT_COLOR_OUT = 0xFFA8A8A8;

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dividerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int touchSlop;
    private final int minFlingVelocity;

    private a_2 adapter;
    private OnItemSelectedListener listener;
    private boolean cyclic = true;
    private int dividerColor = 0xFFD5D5D5;
    private int textColorCenter = 0xFF2A2A2A;
    private float lineSpacingMultiplier = 1.6f;
    private float textSize;

    /** Scroll position in items: 2.0 is item 2 in the middle, 2.5 halfway to item 3. */
    private float offset;
    private ValueAnimator settleAnimator;
    private VelocityTracker velocityTracker;
    private float lastY, downY;
    private boolean dragging;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        textSize = 16f * context.getResources().getDisplayMetrics().scaledDensity;
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        textPaint.setTextAlign(Paint.Align.CENTER);
        dividerPaint.setStrokeWidth(Math.max(1f, context.getResources().getDisplayMetrics().density));
    }

    public void setAdapter(a_2 adapter) {
        this.adapter = adapter;
        stopSettling();
        offset = 0f;
        requestLayout();
        invalidate();
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    public void setCurrentItem(int index) {
        stopSettling();
        offset = index;
        invalidate();
    }

    public int getCurrentItem() {
        int count = itemCount();
        if (count == 0) {
            return 0;
        }
        int index = Math.round(offset);
        return cyclic ? Math.floorMod(index, count) : Math.max(0, Math.min(count - 1, index));
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        invalidate();
    }

    public void setDividerColor(int color) {
        dividerColor = color;
        invalidate();
    }

    public void setTextColorCenter(int color) {
        textColorCenter = color;
        invalidate();
    }

    public void setLineSpacingMultiplier(float multiplier) {
        // Only a lower bound of 1 is kept here, whereas the library's WheelView also caps the
        // multiplier at 4.
        lineSpacingMultiplier = Math.max(1f, multiplier);
        requestLayout();
        invalidate();
    }

    /** Text size in pixels. */
    public void setTextSize(float size) {
        if (size > 0) {
            // The value is stored as pixels unchanged, whereas the library's setTextSize
            // multiplies its argument by the display density.
            textSize = size;
            requestLayout();
            invalidate();
        }
    }

    private int itemCount() {
        return adapter == null ? 0 : adapter.a();
    }

    private float itemHeight() {
        textPaint.setTextSize(textSize);
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        return (fm.descent - fm.ascent) * lineSpacingMultiplier;
    }

    private String textAt(int index) {
        Object item = adapter.getItem(index);
        if (item instanceof PickerViewTextProvider) {
            return ((PickerViewTextProvider) item).getPickerViewText();
        }
        return item == null ? "" : item.toString();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = resolveSize((int) Math.ceil(itemHeight() * VISIBLE_ITEMS) + getPaddingTop() + getPaddingBottom(),
                heightMeasureSpec);
        int width = resolveSize(getSuggestedMinimumWidth() + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float itemHeight = itemHeight();
        float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        float centerX = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        float maxWidth = getWidth() - getPaddingLeft() - getPaddingRight();

        dividerPaint.setColor(dividerColor);
        canvas.drawLine(0, centerY - itemHeight / 2f, getWidth(), centerY - itemHeight / 2f, dividerPaint);
        canvas.drawLine(0, centerY + itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, dividerPaint);

        int count = itemCount();
        if (count == 0 || itemHeight <= 0) {
            return;
        }
        int base = (int) Math.floor(offset);
        float frac = offset - base;
        int half = (int) Math.ceil(centerY / itemHeight) + 1;
        for (int k = -half; k <= half + 1; k++) {
            int index = base + k;
            if (cyclic) {
                index = Math.floorMod(index, count);
            } else if (index < 0 || index >= count) {
                continue;
            }
            // Every row is drawn flat at full height, whereas the library's WheelView squashes
            // rows toward the top and bottom so the wheel looks curved.
            float rowCenter = centerY + (k - frac) * itemHeight;
            String text = textAt(index);
            textPaint.setTextSize(textSize);
            float width = textPaint.measureText(text);
            if (width > maxWidth && width > 0) {
                textPaint.setTextSize(textSize * maxWidth / width);
            }
            textPaint.setColor(Math.abs(k - frac) < 0.5f ? textColorCenter : TEXT_COLOR_OUT);
            float baseline = rowCenter - (textPaint.ascent() + textPaint.descent()) / 2f;
            canvas.drawText(text, centerX, baseline, textPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (itemCount() == 0) {
            return super.onTouchEvent(event);
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        float itemHeight = itemHeight();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                stopSettling();
                downY = lastY = event.getY();
                dragging = false;
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.abs(event.getY() - downY) > touchSlop) {
                    dragging = true;
                }
                if (dragging) {
                    offset = clamp(offset - (event.getY() - lastY) / itemHeight);
                    invalidate();
                }
                lastY = event.getY();
                return true;
            case MotionEvent.ACTION_UP:
                float target;
                if (dragging) {
                    velocityTracker.computeCurrentVelocity(1000);
                    float velocity = velocityTracker.getYVelocity();
                    target = offset;
                    if (Math.abs(velocity) > minFlingVelocity) {
                        target -= velocity * 0.3f / itemHeight;
                    }
                } else {
                    performClick();
                    float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
                    target = offset + Math.round((event.getY() - centerY) / itemHeight);
                }
                recycleTracker();
                dragging = false;
                settleTo(Math.round(clamp(target)));
                return true;
            case MotionEvent.ACTION_CANCEL:
                recycleTracker();
                dragging = false;
                settleTo(Math.round(offset));
                return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    private float clamp(float value) {
        if (cyclic) {
            return value;
        }
        return Math.max(0f, Math.min(itemCount() - 1, value));
    }

    /** Turns the wheel to item position target, then tells the listener. */
    private void settleTo(final int target) {
        stopSettling();
        float distance = Math.abs(target - offset);
        settleAnimator = ValueAnimator.ofFloat(offset, target);
        settleAnimator.setDuration((long) Math.min(600, 120 + distance * 60));
        settleAnimator.setInterpolator(new DecelerateInterpolator());
        settleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                offset = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        settleAnimator.addListener(new AnimatorListenerAdapter() {
            private boolean cancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (cancelled) {
                    return;
                }
                offset = target;
                invalidate();
                if (listener != null) {
                    // The listener is called as soon as the settle animation ends, whereas the
                    // library's WheelView posts this call with a short delay.
                    listener.onItemSelected(getCurrentItem());
                }
            }
        });
        settleAnimator.start();
    }

    private void stopSettling() {
        if (settleAnimator != null) {
            settleAnimator.cancel();
            settleAnimator = null;
        }
    }

    private void recycleTracker() {
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }
}
