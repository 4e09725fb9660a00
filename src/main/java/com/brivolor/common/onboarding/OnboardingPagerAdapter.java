/*
 * Supplies the pager with a fresh OnboardingPageFragment for each position, passing the position
 * as its page order. The page count is fixed at construction.
 */
package com.brivolor.common.onboarding;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

/**
 * Pager adapter that creates a new {@link OnboardingPageFragment} for each page
 * through getItem().
 */
public class OnboardingPagerAdapter extends FragmentStatePagerAdapter
{
    private final int pageCount;


    OnboardingPagerAdapter(final FragmentManager fragmentmanager, final int pageCount) {
        super(fragmentmanager);

        // Pages added to the repository later do not change this count.
        this.pageCount = pageCount;
    }


    @Override
    public Fragment getItem(int i) {
        return OnboardingPageFragment.newInstance(i);
    }


    @Override
    public int getCount() {
        return this.pageCount;
    }

}
