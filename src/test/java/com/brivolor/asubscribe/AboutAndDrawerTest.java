/*
 * Robolectric tests for the About screen's links and the main screen's navigation drawer. Each
 * test builds real activities, drives them with clicks or menu actions, and then checks the
 * intents recorded by the shadow application. Depending on the test, it also checks the analytics
 * lines logged under the "FirebaseAnalytics" tag or the session state left in the application.
 * Links are checked one click at a time because each getNextStartedActivity call takes the oldest
 * recorded intent.
 */
package com.brivolor.asubscribe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;

import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * The About screen's links and the main screen's drawer (About, Log out).
 */
@RunWith(RobolectricTestRunner.class)
public class AboutAndDrawerTest {

    private final SubscribeApplication app = (SubscribeApplication) RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void startServer() throws Exception {
        AppDriver.server();
    }

    @Test
    public void aboutLinksOpenTheirPagesAndPageViewAndTermsAndPrivacyAreLogged() {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertLink(about, R.id.menu_terms, "https://www.mailvendor.example/m-service-agreement.htm");
        assertLink(about, R.id.menu_privacy, "https://www.mailvendor.example/m-privacy.htm");
        assertLink(about, R.id.menu_status, "https://status.mailvendor.example");
        List<String> logged = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FirebaseAnalytics")) {
            // Removing everything from " Bundle" onwards leaves only the kind and the name, for
            // example "event Privacy Policy".
            logged.add(item.msg.replaceAll(" Bundle.*", ""));
        }
        // The status link must add no event, and the screen entry must come first.
        assertEquals(List.of("screen AboutActivity", "event Terms of Service", "event Privacy Policy"), logged);
    }

    @Test
    public void drawerAboutOpensTheAboutScreenWhoseUpButtonFinishesIt() {
        app.setCurrentUserId(1);
        app.setCurrentList(101);
        AddSubscriberActivity main = Robolectric.buildActivity(AddSubscriberActivity.class).setup().get();
        selectInDrawer(main, R.id.nav_about);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(AboutActivity.class.getName(), started.getComponent().getClassName());

        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, started).setup().get();
        Toolbar toolbar = about.findViewById(R.id.toolbar);
        ActionBar actionBar = about.getSupportActionBar();
        assertEquals(about.getString(R.string.activity_about_title), toolbar.getTitle().toString());
        // The home-as-up option must be set; the click below then checks that android.R.id.home
        // finishes the screen.
        assertTrue((actionBar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        shadowOf(about).clickMenuItem(android.R.id.home);
        assertTrue(about.isFinishing());
    }

    @Test
    public void drawerLogOutClearsTheSessionAndOpensLogin() throws Exception {
        app.setPin("4821");
        app.setCurrentList(101);
        AddSubscriberActivity main = new AppDriver().signIn().get();
        // This is checked first so that the assertFalse after logging out shows the token was
        // cleared, not that it was never set.
        assertTrue(app.hasAccessToken());
        selectInDrawer(main, R.id.nav_logout);

        // After log out, the application reports -1 for both the user and the list.
        assertEquals(-1, app.getCurrentUserId());
        assertEquals(-1, app.getCurrentList());
        assertNull(app.getPin());
        assertFalse(app.hasAccessToken());
        assertEquals(LoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
    }

    private static void selectInDrawer(AddSubscriberActivity main, int itemId) {
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        // Passing false opens the drawer without animation, so no frames have to run first.
        drawer.openDrawer(GravityCompat.START, false);
        NavigationView navigation = main.findViewById(R.id.nav_view);
        // performIdentifierAction returns false when no handler takes the item, which fails the
        // test at once.
        assertTrue(navigation.getMenu().performIdentifierAction(itemId, 0));
        // Runs the work that the selection posted to the main looper before the caller's
        // assertions.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void assertLink(AboutActivity about, int buttonId, String url) {
        about.findViewById(buttonId).performClick();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(url, started.getDataString());
    }
}
