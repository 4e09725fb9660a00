package com.brivolor.asubscribe.service;

import static com.brivolor.asubscribe.ErrorReportingTest.errorBody;
import static com.brivolor.asubscribe.ErrorReportingTest.httpError;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.brivolor.asubscribe.AddSubscriberActivity;
import com.brivolor.asubscribe.AppDriver;
import com.brivolor.asubscribe.R;
import com.brivolor.asubscribe.SubscribeApplication;
import com.brivolor.asubscribe.api.entity.AtomSubscriber;
import com.brivolor.asubscribe.network.SilentSubscriberCallback;
import com.brivolor.asubscribe.network.SubscriberRetrofitCallback;
import com.brivolor.asubscribe.network.SubscriberUiCallback;
import com.brivolor.asubscribe.provider.ProviderContract;
import com.brivolor.stubs.StubServer;

import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * How a submission and the upload of subscribers saved offline react to the server's answers.
 */
@RunWith(RobolectricTestRunner.class)
public class UploadCallbacksTest {

    private static StubServer server;
    private final SubscribeApplication app = (SubscribeApplication) RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void startServer() throws Exception {
        server = AppDriver.server();
    }

    @Test
    public void rejectedSubmissionShowsTheServerMessageAndServerErrorSavesOffline() {
        app.setCurrentUserId(1);
        app.setCurrentList(101);
        AddSubscriberActivity main = Robolectric.buildActivity(AddSubscriberActivity.class).setup().get();
        View progress = main.findViewById(R.id.add_subscriber_progress);

        submitAndFail(main, 409, "ann@b.com is already on this list.");
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals("ann@b.com is already on this list.", message.getText().toString());
        assertEquals("the form can be used again", View.GONE, progress.getVisibility());
        shadowOf(app).clearStartedServices();

        submitAndFail(main, 503, "Try later.");
        assertEquals(View.GONE, progress.getVisibility());
        Intent save = shadowOf(app).getNextStartedService();
        Robolectric.buildService(SubscriberPersistenceService.class, save).create().get().onHandleIntent(save);
        assertEquals("ann@b.com", pending().get(0).getEmail());
    }

    @Test
    public void mainScreenUploadsPendingSubscribersDroppingRejectedOnes() throws Exception {
        savePending("batch-bad@nodot");
        savePending("batch-ann@b.com");
        app.setCurrentList(101);
        new AppDriver().signIn();

        Intent upload = shadowOf(app).getNextStartedService();
        assertEquals(SubscriberUploadService.class.getName(), upload.getComponent().getClassName());
        Robolectric.buildService(SubscriberUploadService.class, upload).create().get().onHandleIntent(upload);
        AppDriver.waitFor("the end of the batch", this::batchEnded);

        assertTrue(uploaded("batch-ann@b.com"));
        assertFalse(uploaded("batch-bad@nodot"));
        assertEquals(0, pending().size());
        assertFalse(BatchAddService.Companion.getUploadInProgress());
        assertTrue(logged("event added_subscriber_batch .*number_of_subscribers=2.*"));
        assertTrue("the sign-in was logged", logged("event login .*"));
    }

    @Test
    public void serverErrorKeepsTheRowAndRateLimitRetriesTheSameSubscriberLater() throws Exception {
        savePending("retry-ann@b.com");
        savePending("retry-bob@b.com");
        app.setCurrentList(101);
        new AppDriver().signIn();
        BatchAddService service = new BatchAddService(app);

        failHead(service, pending(), 503);
        AppDriver.waitFor("the end of the batch", this::batchEnded);
        assertTrue(uploaded("retry-bob@b.com"));
        List<AtomSubscriber> left = pending();
        assertEquals(1, left.size());
        assertEquals("retry-ann@b.com", left.get(0).getEmail());

        shadowOf(app).clearBroadcastIntents();
        List<Runnable> waits = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(waits::add);
        failHead(service, left, 429);
        ShadowPausedAsyncTask.reset();
        assertEquals(1, left.size());
        assertEquals(1, pending().size());
        assertFalse(uploaded("retry-ann@b.com"));

        Thread.currentThread().interrupt();
        waits.get(0).run();
        AppDriver.waitFor("the retried batch to end", this::batchEnded);
        assertTrue(uploaded("retry-ann@b.com"));
        assertEquals(0, pending().size());
    }

    /** Submits as AddSubscriberActivity.submit wires it, with the server answering an error. */
    private void submitAndFail(AddSubscriberActivity main, int status, String message) {
        SubscriberRetrofitCallback retrofitCallback = new SubscriberRetrofitCallback();
        retrofitCallback.callbackWrapper = new SubscriberUiCallback(retrofitCallback, main, 1, 101,
                new AtomSubscriber("ann@b.com"));
        main.setLoading(true);
        retrofitCallback.failure(httpError(app, status, errorBody(status, "Rejected", message)));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The server answers the request for the queue's head with an error, the request made as BatchAddService makes it. */
    private void failHead(BatchAddService service, List<AtomSubscriber> queue, int status) {
        BatchAddService.BatchAddCallback callback = new BatchAddService.BatchAddCallback(queue, service);
        callback.setRequest(new SilentSubscriberCallback(callback, app.getCurrentUserId(), 101, queue.get(0)));
        callback.failure(httpError(app, status, errorBody(status, "Busy", "Try later.")));
    }

    private void savePending(String email) {
        app.getAtomApiClient().saveSubscriber(new AtomSubscriber(email), 1, 101);
        Intent save = shadowOf(app).getNextStartedService();
        Robolectric.buildService(SubscriberPersistenceService.class, save).create().get().onHandleIntent(save);
    }

    private List<AtomSubscriber> pending() {
        try (Cursor c = app.getContentResolver().query(ProviderContract.SUBSCRIBERS_URI, null,
                "STATUS = ?  AND LIST_ID = ?", new String[] {"PENDING", "101"}, null)) {
            return ProviderContract.cursorToSubscribers(c);
        }
    }

    private static boolean uploaded(String email) {
        return server.subscribers().stream().anyMatch(s -> s.listId() == 101 && s.email().equals(email));
    }

    private static boolean logged(String regex) {
        return ShadowLog.getLogsForTag("FirebaseAnalytics").stream().anyMatch(item -> item.msg.matches(regex));
    }

    private boolean batchEnded() {
        return shadowOf(app).getBroadcastIntents().stream()
                .anyMatch(i -> "com.brivolor.asubscribe.BATCH_UPLOAD_SUCCESS".equals(i.getAction()));
    }
}
