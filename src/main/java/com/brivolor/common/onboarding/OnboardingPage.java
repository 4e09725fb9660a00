/*
 * Immutable value pairing a page's order, title text and background bitmap. The order serves as
 * the page's pager position and its repository key.
 */
package com.brivolor.common.onboarding;

import android.graphics.Bitmap;

/**
 * Simple container for information that is shown in the onboarding view.
 */
public class OnboardingPage {
    private final Bitmap image;
    private final String title;
    /**
     * Zero-based position assigned while loading assets.
     */
    private final int order;

    public OnboardingPage(int order, String title, Bitmap image) {
        this.order = order;
        this.title = title;
        this.image = image;
    }

    public Bitmap getImage() {
        return image;
    }

    public String getTitle() {
        return title;
    }

    public int getOrder() {
        return order;
    }
}
