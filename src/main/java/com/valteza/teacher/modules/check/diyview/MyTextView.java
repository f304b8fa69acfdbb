/*
 * Shrinks the font of a TextView so that its current text fits on one line within the view's
 * width. A copy of the paint, taken at construction, keeps the starting text size. On each size or
 * text change, that size is restored. If the text measured at that size is wider than the width
 * minus padding, the size is scaled down in proportion.
 */
package com.valteza.teacher.modules.check.diyview;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

public class MyTextView extends TextView {
    /**
     * 变量
     */
    private Paint selfPaint;


    /**
     * 初始化数据
     */
    private void init() {
        // Copying the paint at construction captures the text size from the layout or the
        // defaults, and ajustWidth treats that size as the upper bound.
        selfPaint = new Paint();
        selfPaint.set(this.getPaint());
    }

    /**
     * 获得文字指定宽
     */
    private float getTextWidth(Paint p, String str) {
        // Adds up the advance width of each character. Null or empty text returns 0, so empty text
        // never causes shrinking.
        if (!TextUtils.isEmpty(str)) {
            int len = str.length();
            float[] widths = new float[len];
            p.getTextWidths(str, widths);
            float textWidth = 0;
            for (int j = 0; j < len; j++) {
                textWidth += widths[j];
            }
            return textWidth;
        }
        return 0;
    }

    /**
     * 调整文字宽度
     */
    private void ajustWidth(String str, float maxWidth) {
        // A width of 0, as before layout, skips the adjustment; onSizeChanged runs it again once
        // the view has a size.
        if (maxWidth > 0) {
            maxWidth = maxWidth - this.getPaddingLeft() - this.getPaddingRight();
            float textWidth = getTextWidth(selfPaint, str);
            this.setTextSize(TypedValue.COMPLEX_UNIT_PX, selfPaint.getTextSize());
            if (textWidth > maxWidth) {
                // Example: 200 px available and 250 px of text at size 40 gives 40 × 200 / 250 ×
                // 0.99 = 31.68, truncated to 31. The 0.99 factor and the truncation leave a little
                // slack.
                setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (getPaint().getTextSize() * ((int) (maxWidth * 100) / 100.0) / textWidth * 0.99));
            }
        }
    }

    /**
     * 构造方法
     */
    public MyTextView(Context context, AttributeSet attr) {
        super(context, attr);
        init();
    }

    /**
     * 构造方法
     */
    public MyTextView(Context context) {
        super(context);
        init();
    }


    /**
     * 回调方法
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        ajustWidth(this.getText().toString(), w);
    }

    /**
     * 回调方法
     */
    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        ajustWidth(text.toString(), this.getWidth());
    }
}
