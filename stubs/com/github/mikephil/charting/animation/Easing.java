/*
 * Stand-in for MPAndroidChart's Easing (com.github.mikephil.charting.animation), which no registry
 * serves: the easing curve of a chart animation.
 */
package com.github.mikephil.charting.animation;

public class Easing {

    public enum EasingOption {
        /**
         * Only EaseInOutQuad here; MPAndroidChart has many curves.
         */
        EaseInOutQuad;

        /** Eased progress for linear progress t in [0, 1]. */
        public float getInterpolation(float t) {
            if (t < 0.5f) {
                return 2f * t * t;
            }
            float u = -2f * t + 2f;
            return 1f - u * u / 2f;
        }
    }
}
