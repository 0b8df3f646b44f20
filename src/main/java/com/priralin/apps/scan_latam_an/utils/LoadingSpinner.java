/*
 * Shows a fixed loader drawable and spins it endlessly about its center, one turn per 500 ms at
 * constant speed. The spin starts once the view is inflated and restarts whenever the view becomes
 * visible; any other visibility stops it.
 */
package com.priralin.apps.scan_latam_an.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import com.priralin.apps.scan_latam_an.R;

public class LoadingSpinner extends ImageView {

    private static final int ROTATE_ANIMATION_DURATION = 500;
    private static final int IMAGE_RESOURCE_ID = R.drawable.loader_disney_scann;

    public LoadingSpinner(final Context context) {
        super(context, null);
    }

    public LoadingSpinner(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public LoadingSpinner(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Image and spin are set here, after inflation, not in the constructors.
        setImageResource(IMAGE_RESOURCE_ID);
        startAnimation();
    }

    private void startAnimation() {

        // Any running rotation is cleared so each call starts again from 0 degrees.
        clearAnimation();

        final RotateAnimation anim = new RotateAnimation(0, 360,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);

        anim.setDuration(ROTATE_ANIMATION_DURATION);
        anim.setFillAfter(true);
        anim.setInterpolator(new LinearInterpolator());
        // fillAfter keeps the last frame, and infinite repeats keep the spin going until
        // clearAnimation.
        anim.setRepeatCount(Animation.INFINITE);

        startAnimation(anim);
    }

    @Override
    public void setVisibility(final int visibility) {

        super.setVisibility(visibility);

        if (visibility == View.VISIBLE) {
            startAnimation();

        } else {
            clearAnimation();
        }
    }
}
