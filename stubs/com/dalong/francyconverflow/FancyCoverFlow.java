/*
 * Stand-in for the FancyCoverFlow library's FancyCoverFlow (com.dalong.francyconverflow), which no
 * registry serves. A horizontal cover-flow gallery (a real android.widget.Gallery) of the views its
 * FancyCoverFlowAdapter makes: the item in the middle is shown whole, the others are scaled down,
 * made more transparent, less saturated and turned by up to maxRotation the further they are from
 * the middle.
 */
package com.dalong.francyconverflow;

import android.content.Context;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Transformation;
import android.widget.FrameLayout;
import android.widget.Gallery;

public class FancyCoverFlow extends Gallery {

    /** The layout params of an item view: its width and height in the gallery. */
    public static class LayoutParams extends Gallery.LayoutParams {
        public LayoutParams(int width, int height) {
            super(width, height);
        }
    }

    private final Camera camera = new Camera();
    private float unselectedAlpha = 1f;
    private float unselectedSaturation = 1f;
    private float unselectedScale = 1f;
    private int maxRotation = 0;
    private float scaleDownGravity = 0.5f;
    private int actionDistance = Integer.MAX_VALUE;

    public FancyCoverFlow(Context context) {
        super(context);
        setStaticTransformationsEnabled(true);
    }

    /**
     * Only Gallery's own XML attributes take effect here; the cover-flow settings come only from
     * the setters, whereas the library also reads its own attributes, such as unselectedAlpha.
     */
    public FancyCoverFlow(Context context, AttributeSet attrs) {
        super(context, attrs);
        setStaticTransformationsEnabled(true);
    }

    @Override
    public void setUnselectedAlpha(float alpha) {
        super.setUnselectedAlpha(alpha);
        unselectedAlpha = alpha;
    }

    /** Saturation of the items away from the middle: 1 unchanged, 0 grey. */
    public void setUnselectedSaturation(float saturation) {
        unselectedSaturation = saturation;
    }

    /** Size of the items away from the middle, as a part of their own size. */
    public void setUnselectedScale(float scale) {
        unselectedScale = scale;
    }

    /** Largest turn, in degrees, of the items away from the middle. */
    public void setMaxRotation(int degrees) {
        maxRotation = degrees;
    }

    /** Where a scaled item stays put: 0 its top, 0.5 its middle, 1 its bottom. */
    public void setScaleDownGravity(float gravity) {
        scaleDownGravity = gravity;
    }

    /**
     * Distance from the middle at which an item gets the whole effect; Integer.MAX_VALUE means
     * half the gallery's width.
     */
    public void setActionDistance(int distance) {
        actionDistance = distance;
    }

    @Override
    protected boolean getChildStaticTransformation(View child, Transformation t) {
        int width = child.getWidth();
        int height = child.getHeight();
        int center = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2;
        int childCenter = child.getLeft() + width / 2;
        int distance = actionDistance == Integer.MAX_VALUE ? Math.max(1, getWidth() / 2) : Math.max(1, actionDistance);
        float effect = Math.max(-1f, Math.min(1f, (childCenter - center) / (float) distance));
        float amount = Math.abs(effect);

        t.clear();
        t.setTransformationType(Transformation.TYPE_BOTH);
        t.setAlpha(1f - (1f - unselectedAlpha) * amount);

        if (child instanceof ItemWrapper) {
            ((ItemWrapper) child).setSaturation(1f - (1f - unselectedSaturation) * amount);
        }

        Matrix matrix = t.getMatrix();
        if (maxRotation != 0) {
            camera.save();
            camera.rotateY(-effect * maxRotation);
            camera.getMatrix(matrix);
            camera.restore();
            matrix.preTranslate(-width / 2f, -height / 2f);
            matrix.postTranslate(width / 2f, height / 2f);
        }
        float scale = 1f - (1f - unselectedScale) * amount;
        matrix.postScale(scale, scale, width / 2f, height * scaleDownGravity);
        return true;
    }

    /** Holds one item view and draws it with the saturation its place in the gallery gives. */
    static class ItemWrapper extends FrameLayout {
        private final Paint paint = new Paint();
        private final ColorMatrix colorMatrix = new ColorMatrix();
        private float saturation = 1f;

        ItemWrapper(Context context) {
            super(context);
        }

        void setSaturation(float saturation) {
            if (saturation != this.saturation) {
                this.saturation = saturation;
                colorMatrix.setSaturation(saturation);
                paint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
            }
        }

        @Override
        protected void dispatchDraw(Canvas canvas) {
            if (saturation != 1f) {
                int count = canvas.saveLayer(null, paint);
                super.dispatchDraw(canvas);
                canvas.restoreToCount(count);
            } else {
                super.dispatchDraw(canvas);
            }
        }
    }
}
