/*
 * Drives the add-subscriber screen against the StubServer after a full sign-in through AppDriver,
 * checking list choice, an online submit and the upload of subscribers saved while offline. Each
 * test starts in signIn(), which records the live NetworkInfo before any test clears it. signIn()
 * also runs AwListPersistenceService, so the lists the server returned are in the local cache too.
 * Going offline means setting the shadow ConnectivityManager's active network to null, and the
 * upload test puts the saved NetworkInfo back. Tasks that clicks queue on the main looper are run
 * with idle() before results are read.
 */
package com.brivolor.asubscribe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.brivolor.asubscribe.provider.ProviderContract;
import com.brivolor.asubscribe.service.BatchAddService;
import com.brivolor.asubscribe.service.AwListPersistenceService;
import com.brivolor.asubscribe.service.SubscriberPersistenceService;
import com.brivolor.asubscribe.service.SubscriberUploadService;
import com.brivolor.common.network.model.MailingList;
import com.brivolor.stubs.StubServer;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.List;

/**
 * The main screen's jobs against the stand-in server after a real sign-in: choosing a list (online
 * and from the cache), adding a subscriber online and uploading pending subscribers.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenServerTest {

    private SubscribeApplication app;
    /**
     * The NetworkInfo active at setup, kept so a test can restore connectivity after clearing it.
     */
    private NetworkInfo network;
    /**
     * The controller is kept besides the activity because the upload test drives the lifecycle,
     * pausing and resuming the screen.
     */
    private ActivityController<AddSubscriberActivity> main;
    private AddSubscriberActivity activity;

    @BeforeClass
    public static void startServer() throws Exception {
        AppDriver.server();
    }

    @Before
    public void signIn() throws Exception {
        app = (SubscribeApplication) RuntimeEnvironment.getApplication();
        network = connectivity().getActiveNetworkInfo();
        main = new AppDriver().signIn();
        activity = main.get();
        // Caches the server's lists before any test goes offline; the offline half of the first
        // test reads them back from this cache.
        AppDriver.runService(AwListPersistenceService.class);
    }

    @Test
    public void listsFromTheServerAreChosenAndOfflineTheCachedListsAreShown() throws Exception {
        ListView online = AppDriver.listSelector(activity);
        // The selector shown after sign-in can't be dismissed, so a list has to be chosen before
        // the screen is usable.
        assertFalse(((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("SelectorFragment")).isCancelable());
        assertEquals(Arrays.asList("Newsletter", "Events"), names(online));
        // Kept so the offline check can prove the cached adapter holds different objects, not the
        // online ones reused.
        Object events = online.getAdapter().getItem(1);
        chooseList("Events");
        // Choosing Events stores 102 as the current list id; the Newsletter tests expect 101 at
        // the server.
        assertEquals(102, app.getCurrentList());
        assertEquals("Events", ((TextView) activity.findViewById(R.id.chooseListButton)).getText().toString());

        // With no active network, the next opening of the selector is served from the cache.
        shadowOf(connectivity()).setActiveNetworkInfo(null);
        activity.findViewById(R.id.chooseListButton).performClick();
        idle();
        ListView offline = AppDriver.listSelector(activity);
        assertEquals(Arrays.asList("Newsletter", "Events"), names(offline));
        MailingList cached = (MailingList) offline.getAdapter().getItem(1);
        assertNotSame(events, cached);
        assertEquals(102, cached.getTimestamp());
        // Row 1 is built fresh to check that the current list, Events, is drawn with its checkmark
        // shown.
        View selected = offline.getAdapter().getView(1, null, offline);
        assertEquals(View.VISIBLE, selected.findViewById(R.id.checkmarkImage).getVisibility());
    }

    @Test
    public void subscriberAddedOnlineReachesTheServerWithNameEmailAndTags() throws Exception {
        chooseList("Newsletter");
        AppDriver.saveTags(activity, "vip", "walk-in");
        // submit returns the email field so the test can later wait for the form to be cleared
        // after the send.
        EditText email = AppDriver.submit(activity, "Bea", "bea@example.com");
        // The send does not finish on the test thread, so the server is polled until it has stored
        // the address.
        AppDriver.waitFor("the subscriber at the server", () -> AppDriver.stored("bea@example.com") != null);
        StubServer.StoredSubscriber stored = AppDriver.stored("bea@example.com");
        assertEquals(101, stored.listId());
        assertEquals("Bea", stored.name());
        assertEquals(Arrays.asList("vip", "walk-in"), stored.tags());
        AppDriver.waitFor("the form reset", () -> email.getText().length() == 0);
    }

    @Test
    public void pendingSubscribersAreUploadedWhenTheScreenResumesOnline() throws Exception {
        chooseList("Newsletter");
        AppDriver.saveTags(activity, "fair");
        // Offline, the submit is kept on the device; running the persistence service writes it as
        // one PENDING row.
        shadowOf(connectivity()).setActiveNetworkInfo(null);
        AppDriver.submit(activity, "Cid", "cid@example.com");
        AppDriver.runService(SubscriberPersistenceService.class);
        assertEquals(1, pendingRows());

        shadowOf(connectivity()).setActiveNetworkInfo(network);
        // Restoring the network and then pausing and resuming the screen starts the pending
        // upload; the upload service is then run by hand.
        main.pause().resume();
        AppDriver.runService(SubscriberUploadService.class);
        String uploaded = activity.getString(R.string.pending_uploaded);
        // The snackbar text appears only once the upload has ended, so it is polled as the signal
        // to check the server.
        AppDriver.waitFor("the upload message", () -> {
            TextView message = activity.findViewById(com.google.android.material.R.id.snackbar_text);
            return message != null && uploaded.equals(message.getText().toString());
        });
        StubServer.StoredSubscriber stored = AppDriver.stored("cid@example.com");
        assertEquals(101, stored.listId());
        assertEquals("Cid", stored.name());
        assertEquals(Arrays.asList("fair"), stored.tags());
        // After the upload no row is still PENDING, the batch flag is cleared and one batch of one
        // subscriber was logged.
        assertEquals(0, pendingRows());
        assertFalse(BatchAddService.Companion.getUploadInProgress());
        assertTrue(AppDriver.logged("event added_subscriber_batch .*number_of_subscribers=1.*"));
    }

    /**
     * Clicks the selector row whose name matches and runs the main looper so the choice is
     * applied, then checks that the application now holds that list name.
     */
    private void chooseList(String name) throws InterruptedException {
        ListView lists = AppDriver.listSelector(activity);
        int position = names(lists).indexOf(name);
        lists.performItemClick(lists.getAdapter().getView(position, null, lists), position, position);
        idle();
        assertEquals(name, app.getCurrentListName());
    }

    /**
     * Counts subscriber rows with STATUS PENDING through the content provider; try-with-resources
     * closes the cursor.
     */
    private int pendingRows() {
        try (Cursor rows = app.getContentResolver().query(ProviderContract.SUBSCRIBERS_URI, null,
                "STATUS = ?", new String[] {"PENDING"}, null)) {
            return rows.getCount();
        }
    }

    /**
     * Reads each adapter item's getVersion(), the string the tests compare list names against,
     * keeping adapter order.
     */
    private static List<String> names(ListView lists) {
        String[] names = new String[lists.getAdapter().getCount()];
        for (int i = 0; i < names.length; i++) {
            names[i] = ((MailingList) lists.getAdapter().getItem(i)).getVersion();
        }
        return Arrays.asList(names);
    }

    private ConnectivityManager connectivity() {
        return (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /**
     * Runs every task waiting on the main looper, such as those posted by a click.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
