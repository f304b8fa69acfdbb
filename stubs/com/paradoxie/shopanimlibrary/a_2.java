/*
 * Stand-in for the shop-animation library's helper (com.paradoxie.shopanimlibrary.a_2), which no
 * registry serves. The add-to-basket animation: c() lays the given view over the activity at the
 * start point (window coordinates) and lets it fly on an arc to the end point, shrinking, in the
 * time set with e(); the listener set with d() hears a() when the flight starts and b() when it has
 * ended and the view is gone again.
 */
package com.paradoxie.shopanimlibrary;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.FrameLayout;

public class a_2 {

    public interface b_2 {
        void a(a_2 helper);

        void b(a_2 helper);
    }

    private long duration = 1000L;
    private b_2 listener;

    /** Flight time in milliseconds. */
    public void e(long duration) {
        this.duration = duration;
    }

    public void d(b_2 listener) {
        this.listener = listener;
    }

    /** Flies view from start to end, both {x, y} in window coordinates, over the activity. */
    public void c(Activity activity, final View view, int[] start, int[] end) {
        final ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        final FrameLayout layer = new FrameLayout(activity);
        layer.setClickable(false);
        decor.addView(layer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        int[] layerOrigin = new int[2];
        decor.getLocationInWindow(layerOrigin);
        final float startX = start[0] - layerOrigin[0];
        final float startY = start[1] - layerOrigin[1];
        final float endX = end[0] - layerOrigin[0];
        final float endY = end[1] - layerOrigin[1];
        // the arc's control point: above the higher of the two points, between them
        final float controlX = (startX + endX) / 2f;
        final float controlY = Math.min(startY, endY) - Math.abs(endX - startX) / 2f;

        layer.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        view.setX(startX);
        view.setY(startY);

        final ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(duration);
        animator.setInterpolator(new AccelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float t = (Float) animation.getAnimatedValue();
                float u = 1f - t;
                view.setX(u * u * startX + 2 * u * t * controlX + t * t * endX);
                view.setY(u * u * startY + 2 * u * t * controlY + t * t * endY);
                float scale = 1f - 0.5f * t;
                view.setScaleX(scale);
                view.setScaleY(scale);
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                if (listener != null) {
                    listener.a(a_2.this);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                layer.removeView(view);
                decor.removeView(layer);
                if (listener != null) {
                    listener.b(a_2.this);
                }
            }
        });
        // started on the next frame, so a listener set right after c() hears the start too
        layer.post(new Runnable() {
            @Override
            public void run() {
                animator.start();
            }
        });
    }
}
