/*
 * Stand-in for MPAndroidChart's PieChart (com.github.mikephil.charting.charts), which no registry
 * serves. A View that draws its PieData with Canvas: slices from the rotation angle, the hole with
 * its centre text, the half-transparent circle round the hole, the legend right of the pie. A tap
 * on a slice highlights it and reports it to the OnChartValueSelectedListener, a tap elsewhere
 * reports nothing selected; dragging turns the pie when rotation is enabled.
 */
package com.github.mikephil.charting.charts;

import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.Highlight;

import java.util.List;

public class PieChart extends View {

    private final float density;
    private final Paint slicePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF pieBounds = new RectF();
    private final Legend legend = new Legend();
    private final int touchSlop;

    private PieData data;
    private OnChartValueSelectedListener selectionListener;
    private boolean usePercentValues;
    /**
     * Empty by default, so nothing is drawn until a description is set; MPAndroidChart starts with
     * the text "Description" drawn in the bottom-right corner.
     */
    private String description = "";
    private boolean drawHole = true;
    private int holeColor = Color.WHITE;
    private float holeRadiusPercent = 50f;
    private float transparentCircleRadiusPercent = 55f;
    private int transparentCircleColor = Color.WHITE;
    private float rotationAngle = 270f;
    private boolean rotationEnabled = true;
    private boolean drawSliceText = true;
    private boolean drawCenterText = true;
    private CharSequence centerText = "";
    private float centerTextSize = 12f;
    private int centerTextColor = Color.BLACK;
    private float phaseY = 1f;
    private int highlightedIndex = -1;

    private float[] drawAngles = new float[0];
    private float[] absoluteAngles = new float[0];
    private float downX, downY, downAngle, startRotation;
    private boolean rotating;

    public PieChart(Context context) {
        this(context, null);
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setUsePercentValues(boolean enabled) {
        usePercentValues = enabled;
    }

    public void setDescription(String desc) {
        description = desc == null ? "" : desc;
    }

    public void setDrawHoleEnabled(boolean enabled) {
        drawHole = enabled;
    }

    /** true makes the hole see-through; a later setHoleColor paints it again. */
    public void setHoleColorTransparent(boolean enable) {
        holeColor = enable ? Color.TRANSPARENT : Color.WHITE;
    }

    public void setHoleColor(int color) {
        holeColor = color;
    }

    /** Hole radius in percent of the pie radius. */
    public void setHoleRadius(float percent) {
        holeRadiusPercent = percent;
    }

    /** Radius, in percent of the pie radius, of the half-transparent circle round the hole. */
    public void setTransparentCircleRadius(float percent) {
        transparentCircleRadiusPercent = percent;
    }

    public void setTransparentCircleColor(int color) {
        transparentCircleColor = color;
    }

    /** Angle (degrees, clockwise from 3 o'clock) where the first slice starts. */
    public void setRotationAngle(float angle) {
        rotationAngle = normalize(angle);
    }

    public void setRotationEnabled(boolean enabled) {
        rotationEnabled = enabled;
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
        selectionListener = listener;
    }

    public void setDrawSliceText(boolean enabled) {
        drawSliceText = enabled;
    }

    public void setDrawCenterText(boolean enabled) {
        drawCenterText = enabled;
    }

    public void setCenterText(String text) {
        centerText = text == null ? "" : text;
    }

    /** Centre text size in dp. */
    public void setCenterTextSize(float size) {
        centerTextSize = size;
    }

    public void setCenterTextColor(int color) {
        centerTextColor = color;
    }

    public Legend getLegend() {
        return legend;
    }

    public void setData(PieData data) {
        this.data = data;
        highlightedIndex = -1;
        calcAngles();
        invalidate();
    }

    /** Highlights the first given value; null clears the highlight. */
    public void highlightValues(Highlight[] highs) {
        // Only the first Highlight counts here; MPAndroidChart highlights every entry in the array
        // it is given.
        highlightedIndex = -1;
        if (highs != null && highs.length > 0 && highs[0] != null && data != null && data.getDataSet() != null) {
            List<Entry> entries = data.getDataSet().getYVals();
            for (int i = 0; i < entries.size(); i++) {
                if (entries.get(i).getXIndex() == highs[0].getXIndex()) {
                    highlightedIndex = i;
                }
            }
        }
        invalidate();
    }

    /** Lets the slices grow from nothing to their size over durationMillis. */
    public void animateY(int durationMillis, final Easing.EasingOption easing) {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(durationMillis);
        animator.setInterpolator(new TimeInterpolator() {
            @Override
            public float getInterpolation(float input) {
                return easing == null ? input : easing.getInterpolation(input);
            }
        });
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                phaseY = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        phaseY = 0f;
        animator.start();
    }

    private void calcAngles() {
        if (data == null || data.getDataSet() == null) {
            drawAngles = new float[0];
            absoluteAngles = new float[0];
            return;
        }
        List<Entry> entries = data.getDataSet().getYVals();
        float sum = data.getYValueSum();
        drawAngles = new float[entries.size()];
        absoluteAngles = new float[entries.size()];
        float total = 0f;
        for (int i = 0; i < entries.size(); i++) {
            drawAngles[i] = sum == 0f ? 0f : Math.abs(entries.get(i).getVal()) / sum * 360f;
            total += drawAngles[i];
            absoluteAngles[i] = total;
        }
    }

    private static float normalize(float angle) {
        float a = angle % 360f;
        return a < 0 ? a + 360f : a;
    }

    private boolean legendShown() {
        if (data == null) {
            return false;
        }
        for (String label : data.getXVals()) {
            if (label != null && label.length() > 0) {
                return true;
            }
        }
        return false;
    }

    private float legendWidth() {
        if (!legendShown()) {
            return 0f;
        }
        textPaint.setTextSize(11f * density);
        float max = 0f;
        for (String label : data.getXVals()) {
            if (label != null) {
                max = Math.max(max, textPaint.measureText(label));
            }
        }
        float space = legend.getXEntrySpace() * density;
        return 8f * density + space + max + space;
    }

    private void calcPieBounds() {
        float left = getPaddingLeft();
        float top = getPaddingTop();
        float right = getWidth() - getPaddingRight() - legendWidth();
        float bottom = getHeight() - getPaddingBottom();
        float shift = data != null && data.getDataSet() != null ? data.getDataSet().getSelectionShift() * density : 0f;
        float diameter = Math.max(0f, Math.min(right - left, bottom - top) - 2 * shift);
        float cx = (left + right) / 2f;
        float cy = (top + bottom) / 2f;
        pieBounds.set(cx - diameter / 2f, cy - diameter / 2f, cx + diameter / 2f, cy + diameter / 2f);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        calcPieBounds();
        float cx = pieBounds.centerX();
        float cy = pieBounds.centerY();
        float radius = pieBounds.width() / 2f;
        // With no data this stub draws nothing at all, unlike MPAndroidChart's charts, which write
        // a no-data message in the view.
        if (data == null || data.getDataSet() == null) {
            return;
        }
        PieDataSet dataSet = data.getDataSet();
        List<Entry> entries = dataSet.getYVals();
        float sliceSpace = dataSet.getSliceSpace();
        float shift = dataSet.getSelectionShift() * density;

        float angle = rotationAngle;
        for (int i = 0; i < drawAngles.length; i++) {
            float sweep = drawAngles[i] * phaseY;
            if (sweep > 0f) {
                slicePaint.setStyle(Paint.Style.FILL);
                slicePaint.setColor(dataSet.getColor(i));
                RectF bounds = pieBounds;
                if (i == highlightedIndex && shift > 0f) {
                    double mid = Math.toRadians(angle + sweep / 2f);
                    bounds = new RectF(pieBounds);
                    bounds.offset((float) (Math.cos(mid) * shift), (float) (Math.sin(mid) * shift));
                }
                float gap = sweep > sliceSpace ? sliceSpace / 2f : 0f;
                canvas.drawArc(bounds, angle + gap, sweep - 2 * gap, true, slicePaint);
            }
            angle += sweep;
        }

        // values and labels on the slices
        float valueTextSize = data.getValueTextSize() * density;
        if (valueTextSize > 0f || drawSliceText) {
            float sum = data.getYValueSum();
            float labelRadius = drawHole ? radius * (1f + holeRadiusPercent / 100f) / 2f : radius * 0.6f;
            angle = rotationAngle;
            textPaint.setTextAlign(Paint.Align.CENTER);
            for (int i = 0; i < drawAngles.length; i++) {
                float sweep = drawAngles[i] * phaseY;
                double mid = Math.toRadians(angle + sweep / 2f);
                float x = cx + (float) Math.cos(mid) * labelRadius;
                float y = cy + (float) Math.sin(mid) * labelRadius;
                if (valueTextSize > 0f) {
                    float value = entries.get(i).getVal();
                    if (usePercentValues && sum != 0f) {
                        value = value / sum * 100f;
                    }
                    // With no formatter this stub writes the raw float through String.valueOf;
                    // MPAndroidChart falls back to its default formatter, which rounds the value.
                    String text = data.getValueFormatter() != null
                            ? data.getValueFormatter().getFormattedValue(value) : String.valueOf(value);
                    textPaint.setTextSize(valueTextSize);
                    textPaint.setColor(data.getValueTextColor());
                    canvas.drawText(text, x, y, textPaint);
                    y += valueTextSize;
                }
                int xIndex = entries.get(i).getXIndex();
                if (drawSliceText && xIndex >= 0 && xIndex < data.getXVals().size()) {
                    textPaint.setTextSize(13f * density);
                    textPaint.setColor(Color.WHITE);
                    canvas.drawText(String.valueOf(data.getXVals().get(xIndex)), x, y, textPaint);
                }
                angle += sweep;
            }
        }

        if (drawHole) {
            slicePaint.setStyle(Paint.Style.FILL);
            if (transparentCircleRadiusPercent > holeRadiusPercent) {
                slicePaint.setColor(transparentCircleColor);
                slicePaint.setAlpha(100);
                canvas.drawCircle(cx, cy, radius * transparentCircleRadiusPercent / 100f, slicePaint);
            }
            slicePaint.setColor(holeColor);
            // This stub does not draw a see-through hole at all, so the slice wedges stay visible
            // in the middle; MPAndroidChart clears the hole's pixels instead.
            if (Color.alpha(holeColor) > 0) {
                canvas.drawCircle(cx, cy, radius * holeRadiusPercent / 100f, slicePaint);
            }
        }

        if (drawCenterText && centerText.length() > 0) {
            textPaint.setTextAlign(Paint.Align.CENTER);
            textPaint.setTextSize(centerTextSize * density);
            textPaint.setColor(centerTextColor);
            String[] lines = centerText.toString().split("\n");
            float lineHeight = textPaint.getFontSpacing();
            float y = cy - lineHeight * (lines.length - 1) / 2f - (textPaint.ascent() + textPaint.descent()) / 2f;
            for (String line : lines) {
                canvas.drawText(line, cx, y, textPaint);
                y += lineHeight;
            }
        }

        if (legendShown()) {
            drawLegend(canvas);
        }

        if (description.length() > 0) {
            textPaint.setTextAlign(Paint.Align.RIGHT);
            textPaint.setTextSize(8f * density);
            textPaint.setColor(Color.BLACK);
            canvas.drawText(description, getWidth() - getPaddingRight() - 4f * density,
                    getHeight() - getPaddingBottom() - 4f * density, textPaint);
        }
    }

    private void drawLegend(Canvas canvas) {
        PieDataSet dataSet = data.getDataSet();
        List<String> labels = data.getXVals();
        textPaint.setTextAlign(Paint.Align.LEFT);
        textPaint.setTextSize(11f * density);
        textPaint.setColor(Color.BLACK);
        float formSize = 8f * density;
        float xSpace = legend.getXEntrySpace() * density;
        float ySpace = legend.getYEntrySpace() * density;
        float rowHeight = Math.max(formSize, textPaint.getFontSpacing());
        int rows = 0;
        for (String label : labels) {
            if (label != null && label.length() > 0) {
                rows++;
            }
        }
        float x = getWidth() - getPaddingRight() - legendWidth() + xSpace;
        float y = (getHeight() - rows * rowHeight - (rows - 1) * ySpace) / 2f;
        for (int i = 0; i < labels.size(); i++) {
            String label = labels.get(i);
            if (label == null || label.length() == 0) {
                continue;
            }
            slicePaint.setStyle(Paint.Style.FILL);
            slicePaint.setColor(dataSet.getColor(i));
            float formTop = y + (rowHeight - formSize) / 2f;
            canvas.drawRect(x, formTop, x + formSize, formTop + formSize, slicePaint);
            float baseline = y + rowHeight / 2f - (textPaint.ascent() + textPaint.descent()) / 2f;
            canvas.drawText(label, x + formSize + xSpace, baseline, textPaint);
            y += rowHeight + ySpace;
        }
    }

    /** Angle (degrees, clockwise from 3 o'clock) of point x, y round the pie's centre. */
    private float angleOf(float x, float y) {
        double a = Math.toDegrees(Math.atan2(y - pieBounds.centerY(), x - pieBounds.centerX()));
        return normalize((float) a);
    }

    /** Index of the slice at angle, or -1. */
    private int indexForAngle(float angle) {
        float a = normalize(angle - rotationAngle);
        for (int i = 0; i < absoluteAngles.length; i++) {
            if (absoluteAngles[i] > a) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (data == null) {
            return super.onTouchEvent(event);
        }
        calcPieBounds();
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = x;
                downY = y;
                downAngle = angleOf(x, y);
                startRotation = rotationAngle;
                rotating = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (rotationEnabled && (rotating || Math.hypot(x - downX, y - downY) > touchSlop)) {
                    rotating = true;
                    rotationAngle = normalize(startRotation + angleOf(x, y) - downAngle);
                    if (getParent() != null) {
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (!rotating && Math.hypot(x - downX, y - downY) <= touchSlop) {
                    performClick();
                    onTap(x, y);
                }
                rotating = false;
                return true;
            case MotionEvent.ACTION_CANCEL:
                rotating = false;
                return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    private void onTap(float x, float y) {
        float radius = pieBounds.width() / 2f;
        double distance = Math.hypot(x - pieBounds.centerX(), y - pieBounds.centerY());
        int index = -1;
        if (distance <= radius && !(drawHole && distance < radius * holeRadiusPercent / 100f)) {
            index = indexForAngle(angleOf(x, y));
        }
        if (index < 0 || index == highlightedIndex) {
            highlightedIndex = -1;
            invalidate();
            if (selectionListener != null) {
                selectionListener.onNothingSelected();
            }
            return;
        }
        highlightedIndex = index;
        invalidate();
        if (selectionListener != null) {
            Entry entry = data.getDataSet().getYVals().get(index);
            selectionListener.onValueSelected(entry, 0, new Highlight(entry.getXIndex(), 0));
        }
    }
}
