/*
 * Walks the app from LaunchActivity to AddSubscriberActivity under Robolectric and prints the
 * visible text of every screen it passes. Each loop pass prints the current activity, taps the
 * button that onboarding or login offers, and then builds the activity named by the Intent from
 * AppDriver.nextStarted. On login, the Uri returned by openBrowser goes to authorize, and the
 * redirect that comes back is handed to returnFromBrowser. At the end, listSelector runs and the
 * latest dialog is printed.
 */
package com.brivolor.asubscribe;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.brivolor.asubscribe.onboarding.SubscribeOnboardingActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the app as a device would, against the stand-in server, and prints each screen it
 * reaches: the host follows every activity the app starts, taps "get started" and login, and
 * plays the browser for the sign-in. Run: mvn -B -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @BeforeClass
    public static void startServer() throws Exception {
        // Runs once before the test, so both server URLs appear ahead of the first screen.
        System.out.println("Stand-in server: API " + AppDriver.server().apiBaseUrl() + ", sign-in " + AppDriver.server().authBaseUrl());
    }

    @Test
    public void start() throws Exception {
        AppDriver driver = new AppDriver();
        ActivityController<? extends Activity> screen = Robolectric.buildActivity(LaunchActivity.class).setup();
        // The loop ends only when an AddSubscriberActivity is built. Any other screen, such as the
        // launch screen, gets no tap and is only followed to the next started Intent.
        while (!(screen.get() instanceof AddSubscriberActivity)) {
            print(screen.get());
            if (screen.get() instanceof SubscribeOnboardingActivity) {
                System.out.println("  tap: get started");
                screen.get().findViewById(R.id.get_started_button).performClick();
            } else if (screen.get() instanceof LoginActivity) {
                System.out.println("  tap: log in");
                @SuppressWarnings("unchecked")
                Uri request = driver.openBrowser((ActivityController<LoginActivity>) screen);
                System.out.println("Browser opens " + request);
                Uri redirect = AppDriver.authorize(request);
                System.out.println("  server redirects to " + redirect.buildUpon().clearQuery().build() + " (code, state)");
                driver.returnFromBrowser(redirect);
            }
            Intent next = AppDriver.nextStarted();
            // The Intent must name an explicit component, because its class is loaded by name.
            // Passing the Intent to buildActivity gives the new screen the extras it was started
            // with.
            screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup();
        }
        AppDriver.listSelector((AddSubscriberActivity) screen.get());
        print(screen.get());
        System.out.println("  dialog:");
        // Prints whichever dialog was shown last, in the same way as a screen.
        printTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
    }

    private static void print(Activity activity) {
        System.out.println("Screen " + activity.getClass().getName() + (activity.isFinishing() ? " (finished at once)" : ""));
        printTexts(activity.getWindow().getDecorView());
    }

    private static void printTexts(View view) {
        // isShown is false when this view or any of its ancestors is hidden, so text in hidden
        // parts of the tree is skipped. Buttons print in brackets. An empty field prints its hint
        // in angle brackets, so an empty field hinted Email prints <Email>. Empty text with no
        // hint prints nothing.
        if (view instanceof TextView && view.isShown()) {
            TextView text = (TextView) view;
            if (text.getText().length() > 0) {
                System.out.println("  " + (view instanceof Button ? "[" + text.getText() + "]" : text.getText()));
            } else if (text.getHint() != null) {
                System.out.println("  <" + text.getHint() + ">");
            }
        }
        // Recurses depth-first in child order, so the output follows the layout order.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
