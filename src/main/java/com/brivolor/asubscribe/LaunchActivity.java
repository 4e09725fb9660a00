/*
 * Entry screen that picks the app's first destination and then removes itself. On creation it
 * refreshes and fetches the Play Services status, gives the app context to an anonymous navigation
 * helper, and asks it to navigate with this activity as the target. First-time users go to
 * onboarding. Otherwise the base helper decides, and the login and add-subscriber intents built
 * here both carry the Play Services status as an extra.
 */
package com.brivolor.asubscribe;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.brivolor.asubscribe.onboarding.SubscribeOnboardingActivity;
import com.brivolor.common.AppContext;
import com.brivolor.common.navigation2.NavigationHelper;
import com.brivolor.common.navigation2.NavigationTarget;
import com.brivolor.common.launch.IntentSource;
import com.brivolor.common.launch.PlayServicesStatus;

public class LaunchActivity extends AppCompatActivity implements IntentSource, NavigationTarget {
    protected PlayServicesStatus presenter = new PlayServicesStatus(this);

    private NavigationHelper routeListener = new NavigationHelper() {
        @Override
        public void handleNavigation(NavigationTarget target) {
            // Onboarding takes precedence over every other route, and it is marked as shown before
            // this activity finishes.
            if (LaunchActivity.this.needsOnboarding()) {
                Intent intent = new Intent(LaunchActivity.this, SubscribeOnboardingActivity.class);
                LaunchActivity.this.getApp().setOnboardingShown();
                LaunchActivity.this.finishAndStart(intent);
            } else {
                super.handleNavigation(target);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        presenter.refresh();
        super.onCreate(savedInstanceState);

        AppContext app = getApp();

        presenter.fetchStatus();

        // The helper gets the app context before it is asked to navigate.
        routeListener.handleApp(app);
        routeListener.handleNavigation(this);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Any pause ends this screen, even one without navigation, so it never stays in the back
        // stack.
        finish();
    }

    protected Intent createLoginIntent() {
        Intent intent = new Intent(this, LoginActivity.class);
        intent.putExtra("googlePlayServicesStatus", presenter.getPlayServicesStatus());
        return intent;
    }

    protected boolean needsOnboarding() {
        // Onboarding counts as shown for any non-null stored value; only null triggers it.
        return getApp().getOnboardingShown() == null;
    }

    @Override
    public void navigateBack() {
        Intent intent = createLoginIntent();
        finishAndStart(intent);
    }

    @Override
    public void navigateForward() {
        Intent intent = new Intent(this, AddSubscriberActivity.class);
        intent.putExtra("googlePlayServicesStatus", presenter.getPlayServicesStatus());
        finishAndStart(intent);
    }

    @Override
    public AppContext getApp() {
        return AppContext.getInstance();
    }

    /**
     * Finishing first still lets the new activity start, and this screen is dropped from the back
     * stack so Back from the destination does not return here.
     */
    protected void finishAndStart(Intent intent) {
        finish();
        startActivity(intent);
    }
}
