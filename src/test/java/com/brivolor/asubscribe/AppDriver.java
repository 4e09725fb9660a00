/*
 * Drives the app from outside in Robolectric tests. It starts one StubServer per JVM and registers
 * a fake browser package. Its helpers take the next activity or service the app started from the
 * shadow application, build it, and idle loopers until a condition holds. Sign-in is a chain of
 * three steps: openBrowser taps login and builds the AppAuthActivity and
 * AuthorizationManagementActivity that follow, authorize fetches the authorization page over HTTP
 * and reads its redirect, and returnFromBrowser feeds that redirect back in. The instance fields
 * carry the controllers from openBrowser to returnFromBrowser, so both must be called on the same
 * driver and in that order.
 */
package com.brivolor.asubscribe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.IntentService;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Looper;
import android.os.Parcelable;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;

import com.brivolor.asubscribe.form.TagsFormItemMetaData;
import com.brivolor.common.oauth2.AppAuthActivity;
import com.brivolor.stubs.StubServer;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import net.openid.appauth.AuthorizationManagementActivity;
import net.openid.appauth.RedirectUriReceiverActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.util.ReflectionHelpers;

/**
 * Plays the host around the app in tests: the stand-in server, a browser, and the activities the
 * app starts, including the real OAuth sign-in from the login screen.
 */
public class AppDriver {

    /**
     * Package name of the fake browser; openBrowser checks that the app's authorization intent was
     * addressed to it.
     */
    private static final String BROWSER = "com.example.browser";

    /**
     * Shared by every test in the JVM and set only by server(); stored() reads it, so server()
     * must have run first.
     */
    private static StubServer server;

    /**
     * Set by openBrowser and driven again by returnFromBrowser; it is null until openBrowser runs,
     * as are the two fields below.
     */
    private ActivityController<LoginActivity> login;
    private ActivityController<AppAuthActivity> appAuth;
    private ActivityController<AuthorizationManagementActivity> management;

    /** Starts the stand-in server once per JVM and points the app at it; call before the Application is created. */
    public static synchronized StubServer server() throws Exception {
        // The lazy start runs under the class lock, so starting, pointing the app and trusting the
        // certificate happen once however many tests call this.
        if (server == null) {
            server = StubServer.start();
            server.pointApp();
            StubServer.trustCertificate(server);
        }
        return server;
    }

    /** Registers a browser: an activity viewing http and https links. */
    public AppDriver() throws Exception {
        // The package must be installed, and its activity given a VIEW filter with BROWSABLE and
        // DEFAULT categories for http and https, for a web-link intent to resolve to it.
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        PackageInfo browser = new PackageInfo();
        browser.packageName = BROWSER;
        browser.signatures = new Signature[] {new Signature("00")};
        packages.installPackage(browser);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_BROWSABLE);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("http");
        filter.addDataScheme("https");
        ComponentName activity = new ComponentName(BROWSER, BROWSER + ".Browser");
        packages.addActivityIfNotPresent(activity);
        packages.addIntentFilterForActivity(activity, filter);
    }

    /** Idles the main looper until the condition holds, letting real threads (HTTP) work. */
    public static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        // Twenty-second wall-clock budget; fail throws an AssertionError, which ends the loop.
        long deadline = System.currentTimeMillis() + 20_000;
        // Idling once before the first check runs work already queued on the main looper, so a
        // condition that is already met returns at once.
        shadowOf(Looper.getMainLooper()).idle();
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                fail("Timed out waiting for " + what);
            }
            // The short sleep lets other threads progress, and the next idle runs whatever they
            // posted to the main looper.
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Waits for the next activity the app starts. */
    public static Intent nextStarted() throws InterruptedException {
        // getNextStartedActivity consumes the intent it returns, so the lambda stores the one from
        // the passing check in this one-element array rather than fetching it again.
        Intent[] next = new Intent[1];
        waitFor("a started activity", () ->
                (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Builds and sets up the next activity the app starts, which must be of the given type. */
    public static <T extends Activity> ActivityController<T> launchNext(Class<T> type) throws InterruptedException {
        Intent intent = nextStarted();
        // Fails if the app started a different activity; the real intent is then passed to
        // buildActivity, so the activity sees its extras.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup();
    }

    /** Waits until the app starts the given service, and runs it on its worker thread as the system would. */
    public static void runService(Class<? extends IntentService> type) throws InterruptedException {
        Intent[] found = new Intent[1];
        // The inner loop drains started services, discarding those of other types, and stops at
        // the first match; if none matches, waitFor polls again.
        waitFor(type.getSimpleName(), () -> {
            Intent next;
            while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
                if (next.getComponent().getClassName().equals(type.getName())) {
                    found[0] = next;
                    return true;
                }
            }
            return false;
        });
        // startCommand hands the intent to the IntentService, which queues it on its own worker
        // looper rather than the main one.
        IntentService service = Robolectric.buildService(type, found[0]).create().startCommand(0, 1).get();
        // The worker looper is read from the IntentService field by reflection and idled, so the
        // intent has been handled when this returns.
        shadowOf((Looper) ReflectionHelpers.getField(service, "mServiceLooper")).idle();
    }

    /** Whether the analytics stand-in logged a line matching the regex. */
    public static boolean logged(String regex) {
        // Only entries under this tag are checked, and String.matches must match the whole
        // message, not part of it.
        return ShadowLog.getLogsForTag("FirebaseAnalytics").stream().anyMatch(item -> item.msg.matches(regex));
    }

    /** Sets the main screen form's tags as the tag editor returns them, and saves the form. */
    public static void saveTags(AddSubscriberActivity main, String... tags) {
        shadowOf(main).clickMenuItem(R.id.menu_edit);
        main.findViewById(R.id.tagsButton).performClick();
        // The tag editor is never launched: its request is taken from the shadow, the parcelled
        // TagsFormItemMetaData gets the tags, and that object is returned as the result.
        Intent editTags = shadowOf(main).getNextStartedActivityForResult().intent;
        TagsFormItemMetaData element = editTags.getParcelableExtra("formItemMetaData");
        element.setTags(Arrays.asList(tags));
        shadowOf(main).receiveResult(editTags, Activity.RESULT_OK, new Intent().putExtra("formItemMetaData", (Parcelable) element));
        shadowOf(main).clickMenuItem(R.id.menu_save);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Fills in the main screen form's name and e-mail and taps Sign up; returns the e-mail field. */
    public static EditText submit(AddSubscriberActivity main, String name, String email) {
        ((EditText) main.findViewById(R.id.nameEditText)).setText(name);
        // Idling after the tap lets the main-thread work it triggers finish before the caller
        // checks the form.
        EditText emailText = main.findViewById(R.id.emailEditText);
        emailText.setText(email);
        main.findViewById(R.id.signUpButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return emailText;
    }

    /** The subscriber the stand-in server stored with this e-mail, or null. */
    public static StubServer.StoredSubscriber stored(String email) {
        // Linear search by exact e-mail; if several match, the first stored is returned.
        return server.subscribers().stream().filter(s -> s.email().equals(email)).findFirst().orElse(null);
    }

    /** Taps login and follows the app into the browser; returns the authorization request it opened. */
    public Uri openBrowser(ActivityController<LoginActivity> login) throws InterruptedException {
        this.login = login;
        login.get().findViewById(R.id.action_login).performClick();
        // Pausing the login screen mirrors it going to the background as the sign-in activity
        // starts.
        login.pause();
        // Each activity in the chain is built from the intent actually started, so the test
        // follows the app's real navigation to the browser.
        appAuth = launchNext(AppAuthActivity.class);
        management = launchNext(AuthorizationManagementActivity.class);
        Intent browser = nextStarted();
        assertEquals(BROWSER, browser.getPackage());
        // Stopped while the browser is in front; returnFromBrowser restarts it.
        management.pause().stop();
        return browser.getData();
    }

    /**
     * Returns from the browser to the redirect Uri, or by pressing back when it is null; waits until
     * the sign-in activity has finished and resumes the login screen.
     */
    public void returnFromBrowser(Uri redirect) throws InterruptedException {
        if (redirect != null) {
            // Creating RedirectUriReceiverActivity with the redirect makes it start an intent,
            // which is delivered to the existing management activity.
            Robolectric.buildActivity(RedirectUriReceiverActivity.class, new Intent(Intent.ACTION_VIEW, redirect)).create();
            management.newIntent(nextStarted());
        }
        // With a null redirect the management activity just restarts and resumes, as after
        // pressing back in the browser; either way the intent it then starts goes to
        // AppAuthActivity.
        management.restart().resume();
        appAuth.newIntent(nextStarted());
        // Finishing can wait on work off the main thread, so this polls instead of idling once.
        waitFor("the sign-in activity to finish", () -> appAuth.get().isFinishing());
        login.resume();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits until the main screen's list selector shows the lists; returns its list view. */
    public static ListView listSelector(AddSubscriberActivity main) throws InterruptedException {
        ListView[] lists = new ListView[1];
        waitFor("the list selector to load", () -> {
            // The fragment and its list may not exist yet, so each poll looks them up again; the
            // wait ends only when the list has at least one row and is shown.
            DialogFragment selector = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("SelectorFragment");
            lists[0] = selector == null ? null : selector.requireDialog().findViewById(R.id.awListsListView);
            return lists[0] != null && lists[0].getCount() > 0 && lists[0].isShown();
        });
        return lists[0];
    }

    /** The browser's part: asks the server for the authorization page and returns where it redirects. */
    public static Uri authorize(Uri request) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(request.toString()).openConnection();
        // Redirects are not followed, so the 302 status and its Location header can be read
        // directly.
        connection.setInstanceFollowRedirects(false);
        try {
            assertEquals(302, connection.getResponseCode());
            String location = connection.getHeaderField("Location");
            assertNotNull(location);
            return Uri.parse(location);
        } finally {
            // Disconnects whether or not the assertions pass.
            connection.disconnect();
        }
    }

    /**
     * Signs in from the login screen through the stand-in server; returns the main screen it opens,
     * once its list selector (opened when no list is chosen yet) has loaded the lists.
     */
    public ActivityController<AddSubscriberActivity> signIn(ActivityController<LoginActivity> login) throws Exception {
        returnFromBrowser(authorize(openBrowser(login)));
        // Read before launching the main screen: -1 means no list is chosen, the only case in
        // which it opens the selector, so waiting for it otherwise would time out.
        boolean choosing = login.get().getSubscribeApplication().getCurrentList() == -1;
        ActivityController<AddSubscriberActivity> main = launchNext(AddSubscriberActivity.class);
        if (choosing) {
            listSelector(main.get());
        }
        return main;
    }

    /** Launches the login screen and signs in. */
    public ActivityController<AddSubscriberActivity> signIn() throws Exception {
        // setup takes the login screen through create, start and resume before sign-in begins.
        return signIn(Robolectric.buildActivity(LoginActivity.class).setup());
    }
}
