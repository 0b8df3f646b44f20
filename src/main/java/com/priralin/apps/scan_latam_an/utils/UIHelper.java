/*
 * Builds a rectangular linear-gradient background drawable and applies it to views, optionally
 * with rounded corners. Also animates views in and out by alpha and scale. Each background call
 * builds a new drawable, so setting a corner radius on one view never changes another's. The fade
 * methods start an animation on the view's own property animator and, when it ends, pin the final
 * alpha, scale and visibility.
 */
package com.priralin.apps.scan_latam_an.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.drawable.PaintDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

public class UIHelper {

    private static PaintDrawable buildGradientDrawable() {
        // The factory is asked for a shader whenever the drawable's size changes, so the gradient
        // always spans the current bounds.
        ShapeDrawable.ShaderFactory sf = new ShapeDrawable.ShaderFactory() {
            @Override
            public Shader resize(int width, int height) {

                int[] colors = new int[] {
                        0xFFF7FCFC, // 0%
                        0xFFD3EAEA, // 31%
                        0xFFDFD9CF, // 69%
                        0xFFE0D7CD, // 77%
                        0xFFF3E1CF  // 100%
                };

                // Each position is the stop for the color at the same index; both arrays must have
                // the same length.
                float[] positions = new float[] {
                        0f,
                        0.31f,
                        0.69f,
                        0.77f,
                        1f
                };

                // Runs diagonally from the top-left to the bottom-right corner; every point of the
                // rectangle projects within that span, so the repeat mode does not show inside the
                // bounds.
                return new LinearGradient(
                  0,
                        0,
                        width,
                        height,
                        colors,
                        positions,
                        Shader.TileMode.REPEAT
                );
            }
        };

        PaintDrawable paint = new PaintDrawable();
        paint.setShape(new RectShape());
        paint.setShaderFactory(sf);

        return paint;
    }

    /**
     * cornerRadius is in pixels, as PaintDrawable takes it.
     */
    public static void applyRoundedBackgroundToView(View view, int cornerRadius) {
        PaintDrawable paint = buildGradientDrawable();
        paint.setCornerRadius(cornerRadius);
        view.setBackground(paint);
    }

    public static void applyBackgroundToView(View view) {
        view.setBackground(buildGradientDrawable());
    }

    /**
     * Alpha is not reset before animating, so the fade shows only if the view's alpha was already
     * below 1; otherwise only the 200 ms zoom from 0.8 to full size is visible.
     */
    public static void fadeInWithZoom(final View view) {
        view.setScaleX(0.8f);
        view.setScaleY(0.8f);
        view.setVisibility(View.VISIBLE);
        view.animate()
                .alpha(1f)
                .scaleX(1f)
                .scaleY(1f)
                .setDuration(200)
                .setInterpolator(new DecelerateInterpolator())
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        view.setAlpha(1f);
                        view.setScaleX(1f);
                        view.setScaleY(1f);
                        view.setVisibility(View.VISIBLE);
                    }
                });
    }


    /**
     * As with the zoom variant, alpha is animated from its current value, here over 400 ms with no
     * scaling.
     */
    public static void fadeIn(final View view) {
        view.setVisibility(View.VISIBLE);
        view.animate()
                .alpha(1f)
                .setDuration(400)
                .setInterpolator(new DecelerateInterpolator())
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        view.setAlpha(1f);
                        view.setVisibility(View.VISIBLE);
                    }
                });
    }

    /**
     * Ends in GONE rather than INVISIBLE, so the view also stops taking layout space.
     */
    public static void fadeOut(final View view) {
        view.animate()
                .alpha(0f)
                .setDuration(400)
                .setInterpolator(new DecelerateInterpolator())
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        view.setAlpha(0f);
                        view.setVisibility(View.GONE);
                    }
                });
    }
}
