/*
 * Draws one dot view per page into a LinearLayout and keeps the selected dot in step with a
 * ViewPager. The caller sets the page count and then calls show, which rebuilds the dots and
 * registers this object as a page-change listener. After that, each onPageSelected marks the dot
 * at that position selected and clears the rest. detach unregisters the listener, and the selector
 * drawable decides how selected and unselected dots look.
 */
package com.brivolor.common.indicator;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.DrawableRes;
import androidx.viewpager.widget.ViewPager;

public class PageIndicator implements ViewPager.OnPageChangeListener {

    private Context context;
    private LinearLayout container;
    private int selectorResId;

    private ViewPager viewPager;

    /**
     * Nothing is drawn while this is zero, so it must be set before show is called.
     */
    private int pageCount;

    public PageIndicator(Context context, LinearLayout container, ViewPager viewPager, @DrawableRes int selectorResId) {
        this.context = context;
        this.container = container;
        this.selectorResId = selectorResId;
        this.viewPager = viewPager;
    }

    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
    }

    public void show() {
        buildDots();
    }

    private void buildDots() {
        // A null container or a zero or negative count leaves both the existing dots and the
        // listener registration untouched.
        if (container != null && pageCount > 0) {
            // Removed first so that showing again does not register the listener twice.
            viewPager.removeOnPageChangeListener(this);
            viewPager.addOnPageChangeListener(this);

            Resources resources = context.getResources();
            container.removeAllViews();
            for (int count = 0; count < pageCount; count++) {
                View dot = new View(context);
                // Size and margin are both 12 dp converted to pixels and truncated; at density 2.0
                // each dot is 24 px square with a 24 px gap.
                int dotSize = (int) (resources.getDisplayMetrics().density * 12);
                int margin = (int) (resources.getDisplayMetrics().density * 12);

                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(dotSize, dotSize);
                // The first dot gets no left margin so the gaps fall only between dots.
                if (count == 0) {
                    margin = 0;
                }
                layoutParams.setMargins(margin, 0, 0, 0);
                dot.setLayoutParams(layoutParams);
                dot.setBackgroundResource(selectorResId);
                // Dot 0 starts selected whatever the pager's current item is.
                dot.setSelected(count == 0);

                container.addView(dot);
            }
        }
    }

    private void selectDot(int position) {
        if (container != null) {
            for (int i = 0; i < container.getChildCount(); i++) {
                View v = container.getChildAt(i);
                // A position outside the child range matches no index, so every dot ends up
                // cleared.
                v.setSelected(i == position);
            }
        }
    }

    @Override
    public void onPageSelected(int position) {
        selectDot(position);
    }

    public void detach() {
        viewPager.removeOnPageChangeListener(this);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // ignore
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // ignore
    }
}
