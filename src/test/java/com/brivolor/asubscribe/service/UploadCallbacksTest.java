package com.brivolor.asubscribe.service;

import static com.brivolor.asubscribe.ErrorReportingTest.errorBody;
import static com.brivolor.asubscribe.ErrorReportingTest.httpError;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.brivolor.asubscribe.AddSubscriberActivity;
import com.brivolor.asubscribe.R;
import com.brivolor.asubscribe.SubscribeApplication;
import com.brivolor.asubscribe.api.entity.AtomSubscriber;
import com.brivolor.asubscribe.network.SubscriberRetrofitCallback;
import com.brivolor.asubscribe.network.SubscriberUiCallback;
import com.brivolor.asubscribe.provider.ProviderContract;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * How a single submission and a batch upload react to the server's answers.
 */
@RunWith(RobolectricTestRunner.class)
public class UploadCallbacksTest {

    private final SubscribeApplication app = (SubscribeApplication) RuntimeEnvironment.getApplication();

    @Test
    public void rejectedSubmissionShowsTheServerMessageAndServerErrorSavesOffline() {
        app.setCurrentUserId(1);
        app.setCurrentList(101);
        AddSubscriberActivity main = Robolectric.buildActivity(AddSubscriberActivity.class).setup().get();
        View progress = main.findViewById(R.id.add_subscriber_progress);

        submitAndFail(main, 409, "ann@b.com is already on this list.");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("ann@b.com is already on this list.",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertEquals("the form can be used again", View.GONE, progress.getVisibility());
        shadowOf(app).clearStartedServices();

        submitAndFail(main, 503, "Try later.");
        assertEquals(View.GONE, progress.getVisibility());
        Intent save = shadowOf(app).getNextStartedService();
        Robolectric.buildService(SubscriberPersistenceService.class, save).create().get().onHandleIntent(save);
        try (Cursor c = app.getContentResolver().query(ProviderContract.SUBSCRIBERS_URI, null,
                "STATUS = ?  AND LIST_ID = ?", new String[] {"PENDING", "101"}, null)) {
            assertEquals("ann@b.com", ProviderContract.cursorToSubscribers(c).get(0).getEmail());
        }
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
}
