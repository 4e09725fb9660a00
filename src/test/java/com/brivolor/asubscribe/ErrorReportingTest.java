/*
 * Checks API error handling by building a RetrofitError from a canned HTTP response and passing it
 * to a KillswitchCallback, whose VoyagerErrorContainer parses the JSON body. The first test
 * records what reaches error, returns false, and then reads the dialog on the resumed
 * AboutActivity. The second feeds an empty body and expects no parsed error.
 */
package com.brivolor.asubscribe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import com.brivolor.common.network.model.ApiError;
import com.brivolor.voyager.api.callback.KillswitchCallback;
import com.brivolor.voyager.api.entity.VoyagerError;
import com.brivolor.voyager.api.entity.VoyagerErrorContainer;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.converter.GsonConverter;
import retrofit.mime.TypedByteArray;

/**
 * An API error body reaches the callback as a VoyagerError; one the callback leaves unhandled is
 * shown in the resumed screen's error dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class ErrorReportingTest {

    /** A failure as Retrofit hands it to a callback for an error response with the given body. */
    public static RetrofitError httpError(SubscribeApplication app, int status, String body) {
        // No assertion in these tests reads this URL; it only fills the Response and the error.
        String url = "http://127.0.0.1/voyager/v1/lists/101/subscribers/";
        Response response = new Response(url, status, "status " + status, Collections.emptyList(),
                new TypedByteArray("application/json; charset=utf-8", body.getBytes(StandardCharsets.UTF_8)));
        // The converter uses the app's own Gson from its API client, so the body is parsed with
        // the same configuration as in the app.
        return RetrofitError.httpError(url, response,
                new GsonConverter(app.getAtomApiClient().getRetrofitClient().getGson()), Response.class);
    }

    /**
     * For 418, "Teapot" and "No coffee here." this yields
     * {"error":{"status_code":418,"exception":"Teapot","message":"No coffee here."}}; values are
     * inserted without escaping, so they must not contain quotes or backslashes.
     */
    public static String errorBody(int status, String exception, String message) {
        return "{\"error\":{\"status_code\":" + status + ",\"exception\":\"" + exception
                + "\",\"message\":\"" + message + "\"}}";
    }

    @Test
    public void parsedErrorReachesCallbackAndUnhandledOneIsShownInTheErrorDialog() {
        // The screen is set up first, so a resumed screen exists for the error dialog to appear
        // in.
        AboutActivity screen = Robolectric.buildActivity(AboutActivity.class).setup().get();
        List<ApiError> received = new ArrayList<>();
        KillswitchCallback<Response> callback = new KillswitchCallback<Response>(new VoyagerErrorContainer()) {
            @Override
            public boolean error(int code, ApiError error) {
                received.add(error);
                // Returning false leaves the error unhandled, which is the case the dialog
                // assertions below cover.
                return false;
            }

            @Override public void hitCache(Response response) { }
            @Override public void success(Response response) { }
            @Override public void failureCleanup() { }
        };

        callback.failure(httpError(screen.getSubscribeApplication(), 418, errorBody(418, "Teapot", "No coffee here.")));
        // Runs main-thread work queued by failure, so the dialog is showing before the checks.
        shadowOf(Looper.getMainLooper()).idle();

        // The parsed ApiError is a VoyagerError carrying the body's status code, exception and
        // message.
        VoyagerError error = (VoyagerError) received.get(0);
        assertEquals(418, error.getStatusCode());
        assertEquals("Teapot", error.getException());
        assertEquals("No coffee here.", error.getMessage());

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(screen.getString(R.string.error_title),
                ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        // The dialog shows the generic unknown-error text, not the message from the body.
        assertEquals(screen.getString(R.string.error_unknown),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void errorResponseWithoutABodyParsesToNoError() {
        // A 502 with an empty body leaves nothing to parse, so the container returns null.
        assertNull(new VoyagerErrorContainer().from(httpError((SubscribeApplication) RuntimeEnvironment.getApplication(), 502, "")));
    }
}
