/*
 * Drives the add-subscriber screen and the offline upload services against one StubServer and
 * checks what each answer leads to. A 201 stores the subscriber and a 409 shows the server's
 * message in a dialog. A 503 keeps a PENDING row, a 400 drops it, and a 429 holds one retry on the
 * AsyncTask executor. The server is started once for the class, so both tests share its stored
 * subscribers and its busy counter. The second test's addresses carry a "retry-" prefix so they
 * never meet the first test's.
 */
package com.brivolor.asubscribe.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.database.Cursor;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.brivolor.asubscribe.AddSubscriberActivity;
import com.brivolor.asubscribe.AppDriver;
import com.brivolor.asubscribe.R;
import com.brivolor.asubscribe.SubscribeApplication;
import com.brivolor.asubscribe.api.entity.AtomSubscriber;
import com.brivolor.asubscribe.api.entity.FormTag;
import com.brivolor.asubscribe.provider.ProviderContract;
import com.brivolor.stubs.StubServer;

import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * How a submission and the upload of subscribers saved offline react to the server's answers.
 */
@RunWith(RobolectricTestRunner.class)
public class UploadCallbacksTest {

    /**
     * Static, so the busy counter and the stored subscribers carry from one test to the next; each
     * test uses up the busy answers it queues.
     */
    private static StubServer server;
    private final SubscribeApplication app = (SubscribeApplication) RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void startServer() throws Exception {
        server = AppDriver.server();
    }

    @Test
    public void rejectedSubmissionShowsTheServerMessageAndServerErrorSavesOffline() throws Exception {
        app.setCurrentList(101);
        AddSubscriberActivity main = new AppDriver().signIn().get();
        View progress = main.findViewById(R.id.add_subscriber_progress);
        EditText email = AppDriver.submit(main, "Ann", "ann@b.com");
        // An emptied email field is the sign that the first submission went through.
        AppDriver.waitFor("the form reset", () -> email.getText().length() == 0);
        assertTrue(uploaded("ann@b.com"));

        // The same address again: the stub matches list and email case-insensitively and answers
        // 409, and the dialog is expected to show that message word for word.
        AppDriver.submit(main, "Ann", "ann@b.com");
        AppDriver.waitFor("the server's message", () -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("ann@b.com is already on this list.",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertEquals("the form can be used again", View.GONE, progress.getVisibility());
        dialog.dismiss();

        // Only the next addition gets 503, and Bob's submission uses it up, so nothing carries
        // into the other test.
        server.setBusy(503, 1);
        AppDriver.submit(main, "Bob", "bob@b.com");
        AppDriver.runService(SubscriberPersistenceService.class);
        assertEquals(View.GONE, progress.getVisibility());
        assertEquals("bob@b.com", pending().get(0).getEmail());
        assertFalse(uploaded("bob@b.com"));
    }

    @Test
    public void serverErrorKeepsTheRowRejectionDropsItAndRateLimitRetriesOnceWithItsTags() throws Exception {
        // With one 503 queued, the batch is expected to send ann first, so she takes the 503 and
        // stays pending. retry-bad has no dot after the @, fails the stub's address pattern with
        // 400, and its row is dropped. Bob is stored with 201; the assertions below depend on this
        // order.
        savePending("retry-ann@b.com", new FormTag("7", "stall"));
        savePending("retry-bad@nodot");
        savePending("retry-bob@b.com");
        server.setBusy(503, 1);
        app.setCurrentList(101);
        new AppDriver().signIn();
        AppDriver.runService(SubscriberUploadService.class);
        AppDriver.waitFor("the end of the batch", this::batchEnded);
        assertTrue(uploaded("retry-bob@b.com"));
        assertFalse(uploaded("retry-bad@nodot"));
        List<AtomSubscriber> left = pending();
        assertEquals(1, left.size());
        assertEquals("retry-ann@b.com", left.get(0).getEmail());

        // Cleared so that batchEnded sees only the broadcast from the retried batch, not the one
        // sent by the first batch.
        shadowOf(app).clearBroadcastIntents();
        server.setBusy(429, 1);
        List<Runnable> waits = new ArrayList<>();
        // AsyncTask work is collected here and does not run, so the retry that follows the 429
        // waits until the test runs it by hand.
        ShadowPausedAsyncTask.overrideExecutor(waits::add);
        new BatchAddService(app).uploadSubscribers(101, left);
        AppDriver.waitFor("the rate limit", () -> !waits.isEmpty());
        ShadowPausedAsyncTask.reset();
        // After the 429, ann is still in the list passed in and still a PENDING row, and the stub
        // has not stored her.
        assertEquals(1, left.size());
        assertEquals(1, pending().size());
        assertFalse(uploaded("retry-ann@b.com"));

        // The held task runs on this thread with its interrupt flag set, and the assertions below
        // still require the retry to store ann and end the batch.
        Thread.currentThread().interrupt();
        waits.get(0).run();
        AppDriver.waitFor("the retried batch to end", this::batchEnded);
        // The stub keeps the tag strings from the request body, so this shows that the retry
        // resent the FormTag's second argument, "stall", rather than its "7".
        assertEquals(List.of("stall"), AppDriver.stored("retry-ann@b.com").tags());
        assertEquals(0, pending().size());
    }

    /**
     * Each call saves one subscriber for account 1 and list 101 and then runs the persistence
     * service, so the row is in the table before the upload service starts.
     */
    private void savePending(String email, FormTag... tags) throws InterruptedException {
        AtomSubscriber subscriber = new AtomSubscriber(email);
        for (FormTag tag : tags) {
            subscriber.addFormTag(tag);
        }
        app.getAtomApiClient().saveSubscriber(subscriber, 1, 101);
        AppDriver.runService(SubscriberPersistenceService.class);
    }

    /**
     * Returns only the PENDING rows of list 101; the selection's two placeholders are filled in
     * order.
     */
    private List<AtomSubscriber> pending() {
        try (Cursor c = app.getContentResolver().query(ProviderContract.SUBSCRIBERS_URI, null,
                "STATUS = ?  AND LIST_ID = ?", new String[] {"PENDING", "101"}, null)) {
            return ProviderContract.cursorToSubscribers(c);
        }
    }

    /**
     * True only when the stub holds that address on list 101; a null from AppDriver.stored gives
     * false.
     */
    private static boolean uploaded(String email) {
        StubServer.StoredSubscriber stored = AppDriver.stored(email);
        return stored != null && stored.listId() == 101;
    }

    /**
     * Counts any success broadcast sent since the last clear, which is why the test clears the
     * broadcasts before the retry.
     */
    private boolean batchEnded() {
        return shadowOf(app).getBroadcastIntents().stream()
                .anyMatch(i -> "com.brivolor.asubscribe.BATCH_UPLOAD_SUCCESS".equals(i.getAction()));
    }
}
