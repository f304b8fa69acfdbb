/*
 * A WheelView whose rows lie on a cylinder seen from the side. A row's offset from the selection
 * is treated as an arc length and turned into an angle on a circle as tall as the content area.
 * Rows are placed by the sine of that angle and squashed and faded by its cosine. Rows a quarter
 * turn away or more are not drawn.
 */
package com.valteza.teacher.utils.WheelView;

import android.content.Context;
import android.graphics.Canvas;
import android.text.TextPaint;
import android.util.AttributeSet;

/**
 * 3D滚轮：各项排在一个圆柱面上，离选中行越远越扁、越淡。
 */
public class Wheel3DView extends WheelView {

    public Wheel3DView(Context context) {
        super(context);
    }

    public Wheel3DView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Wheel3DView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 可见行沿圆柱的半周排开，半周弧长 = 行数 * 行高，直径即为高度
     */
    @Override
    protected int measureContentHeight(int itemHeight, int visibleItems) {
        // For example, five rows of 76 px give 2 * 5 * 76 / π = 241.9, so 241 px.
        return (int) (2 * visibleItems * itemHeight / Math.PI);
    }

    @Override
    protected void drawItem(Canvas canvas, TextPaint paint, CharSequence text, float centerX, float centerY, float offset) {
        // Zero or negative before layout, or when padding fills the view; nothing is drawn then.
        float radius = (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        if (radius <= 0) {
            return;
        }
        // 按弧长换算成圆柱上的角度
        double angle = offset / radius;
        // A quarter turn or more puts the row on the far side of the cylinder.
        if (Math.abs(angle) >= Math.PI / 2) {
            return;
        }
        float scale = (float) Math.cos(angle);
        float y = centerY + (float) (radius * Math.sin(angle));
        // Alpha is 255 on the selected row and falls toward 80 at the edge. At 45° the scale is
        // 0.707 and the alpha 203.
        paint.setAlpha((int) (80 + 175 * scale));
        canvas.save();
        // Translating first lets the vertical scale squash the text about its own centre.
        canvas.translate(centerX, y);
        canvas.scale(1, scale);
        float baseline = -(paint.ascent() + paint.descent()) / 2f;
        canvas.drawText(text, 0, text.length(), 0, baseline, paint);
        canvas.restore();
    }
}
