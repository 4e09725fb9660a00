/*
 * Process-wide store of onboarding pages, held in a HashMap keyed by order and shared by the
 * activity and its fragments.
 */
package com.brivolor.common.onboarding;

import java.util.HashMap;
import java.util.Map;

/**
 * Singleton repository of onboarding pages, keyed by their order.
 */
public class OnboardingRepository
{
    private static final OnboardingRepository instance = new OnboardingRepository();

    private final Map<Integer, OnboardingPage> pages;

    private OnboardingRepository() {
        this.pages = new HashMap<Integer, OnboardingPage>();
    }

    public static OnboardingRepository getInstance() {
        return instance;
    }

    public OnboardingPage getPage(int forOrder) {
        // Returns null for an order that was never added.
        return pages.get(forOrder);
    }

    public void addPage(final OnboardingPage page) {
        // A page with an existing order replaces the old one, so the count equals the number of
        // distinct orders.
        this.pages.put(page.getOrder(), page);
    }

    public int getPageCount() {
        return pages.size();
    }

}
