/*
 * Shows or hides a view with a 200 ms scale animation about its centre, using listeners that make
 * the view visible when growing starts and gone when shrinking ends.
 */
package com.brivolor.asubscribe.ui;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;

public class ViewAnimator
{
    public void show(View view)
    {
        // Overshoot tension 3 makes the scale pass full size before it settles back.
        startGrowAnimation(view, 0.01f, 1f, new ShowOnStartListener(view), new OvershootInterpolator(3.0f));
    }

    public void hide(View view)
    {
        startShrinkAnimation(view, 1f, 0.01f, new HideOnEndListener(view), new AnticipateInterpolator(3.0f));
    }

    private void startGrowAnimation(View view, float from, float to, Animation.AnimationListener animationListener, Interpolator interpolator)
    {
        // Arguments are fromX, toX, fromY, toY: X stays at `to` while only Y goes from `from` to
        // `to`, so in show the view stretches vertically from 1% to full height.
        Animation growAnimation = new ScaleAnimation(to, to, from, to, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        growAnimation.setDuration(200L);
        growAnimation.setInterpolator(interpolator);
        growAnimation.setAnimationListener(animationListener);
        view.startAnimation(growAnimation);
    }

    private void startShrinkAnimation(View view, float from, float to, Animation.AnimationListener animationListener, Interpolator interpolator)
    {
        // X stays at `from` while Y goes from `from` to `to`; in hide the view keeps full width as
        // its height falls to 1%, and then HideOnEndListener sets it to GONE.
        Animation shrinkAnimation = new ScaleAnimation(from, from, from, to, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        shrinkAnimation.setDuration(200L);
        shrinkAnimation.setInterpolator(interpolator);
        shrinkAnimation.setAnimationListener(animationListener);
        view.startAnimation(shrinkAnimation);
    }
}
