/*
 * Follows a first launch: LaunchActivity sends it to onboarding, whose pager has four pages, and
 * Get started leads back through LaunchActivity to LoginActivity.
 */
package com.brivolor.asubscribe;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.brivolor.asubscribe.onboarding.SubscribeOnboardingActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The first launch: onboarding, then login. */
@RunWith(RobolectricTestRunner.class)
public class OnboardingTest {

    @BeforeClass
    public static void startServer() throws Exception {
        AppDriver.server();
    }

    @Test
    public void firstLaunchShowsOnboardingThenGetStartedOpensLogin() throws Exception {
        // setup() runs the launch through to resume, so the next screen has already been requested
        // when launchNext looks for it.
        Robolectric.buildActivity(LaunchActivity.class).setup();
        SubscribeOnboardingActivity onboarding = AppDriver.launchNext(SubscribeOnboardingActivity.class).get();

        ViewPager pager = onboarding.findViewById(R.id.onboarding_pager);
        assertEquals(4, pager.getAdapter().getCount());
        pager.setCurrentItem(3);
        String fourth = onboarding.getResources().getStringArray(R.array.onboarding_text)[3];
        // The last page shows a fixed prefix and a line break ahead of the fourth string of the
        // onboarding_text array.
        assertEquals("\ud83d\ude0a \n" + fourth, ((TextView) onboarding.findViewById(R.id.pageText)).getText().toString());

        onboarding.findViewById(R.id.get_started_button).performClick();
        // Get started returns through LaunchActivity, which this time opens login instead of
        // onboarding.
        AppDriver.launchNext(LaunchActivity.class);
        AppDriver.launchNext(LoginActivity.class);
    }
}
