/*
 * Makes the given view VISIBLE as soon as its animation starts, so the grow animation in
 * ViewAnimator is seen from its first frame.
 */
package com.brivolor.asubscribe.ui;

import android.view.View;
import android.view.animation.Animation;

public class ShowOnStartListener implements Animation.AnimationListener
{
    private final View view;

    public ShowOnStartListener(View view)
    {
        this.view = view;
    }


    @Override
    public void onAnimationStart(Animation animation)
    {
        view.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAnimationEnd(Animation animation)
    {

    }

    @Override
    public void onAnimationRepeat(Animation animation)
    {

    }
}
