/*
 * Checks the share screen, Phone2GalleryActivity. An image shared into the signed-in app through
 * LoginActivity is uploaded to the server, and one above the server's byte limit is refused. A
 * wrong type or an unreadable stream is reported and the screen finishes. Outcomes are read from
 * the server's stored images and from the latest toast. share() builds the forwarded intent with
 * fillShareIntent, so those failure cases open the screen directly without a sign-in.
 */
package com.brivolor.asubscribe.phone2gallery;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brivolor.asubscribe.AppDriver;
import com.brivolor.asubscribe.LoginActivity;
import com.brivolor.asubscribe.R;
import com.brivolor.asubscribe.SubscribeApplication;
import com.brivolor.stubs.StubServer;

import java.io.File;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Sharing an image: the screen checks the shared item, uploads it and tells the outcome in a toast.
 */
@RunWith(RobolectricTestRunner.class)
public class Phone2GalleryActivityTest {

    private static StubServer server;
    private final SubscribeApplication app = (SubscribeApplication) RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void startServer() throws Exception {
        server = AppDriver.server();
    }

    @Test
    public void sharedImageIsUploadedAndATooLargeOneIsRefused() throws Exception {
        app.setCurrentList(101);
        new AppDriver().signIn();
        byte[] image = {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n', 0, 0, 0, 13};
        File file = new File(app.getCacheDir(), "shared.png");
        Files.write(file.toPath(), image);
        // The image count before sharing is the index the new upload will have in server.images().
        int stored = server.images().size();

        shareFromLogin(Uri.fromFile(file));
        assertArrayEquals(image, server.images().get(stored));
        ViewGroup success = (ViewGroup) ShadowToast.getLatestToast().getView();
        // The success toast shows its text in the second child of its view.
        assertEquals(app.getString(R.string.upload_success), ((TextView) success.getChildAt(1)).getText().toString());

        // A limit of 11 bytes, one below the 12-byte file, makes the same upload too large.
        server.setImageLimitBytes(image.length - 1);
        try {
            shareFromLogin(Uri.fromFile(file));
        } finally {
            // Restored even if the share fails, since the server is shared by the whole class.
            server.setImageLimitBytes(1024 * 1024);
        }
        // The refused upload stored nothing: there is still only one image more than before the
        // first share.
        assertEquals(stored + 1, server.images().size());
        assertEquals(app.getString(R.string.error_image_too_large), toastText());
    }

    /** Shares the image with the signed-in app, which forwards it from the login screen and uploads it. */
    private void shareFromLogin(Uri stream) throws Exception {
        // LoginActivity receives the ACTION_SEND intent and, the app being signed in, starts the
        // share screen with it.
        Robolectric.buildActivity(LoginActivity.class, new Intent(Intent.ACTION_SEND).setType("image/png")
                .putExtra(Intent.EXTRA_STREAM, stream)).setup();
        Activity screen = AppDriver.launchNext(Phone2GalleryActivity.class).get();
        // The screen finishes once the upload ends, so finishing is what the wait polls.
        AppDriver.waitFor("the upload to end", screen::isFinishing);
    }

    @Test
    public void wrongTypeOrUnreadableImageIsToldAndTheScreenCloses() {
        Uri missing = Uri.fromFile(new File(app.getCacheDir(), "missing.png"));
        // text/plain and image/webp are refused by type even though the file is also missing;
        // image/png passes that check and the missing file then gives the generic error.
        assertToldAndClosed(share("text/plain", missing), R.string.error_p2g_wrong_type);
        assertToldAndClosed(share("image/webp", missing), R.string.error_p2g_wrong_type);
        assertToldAndClosed(share("image/png", missing), R.string.error_unknown);
    }

    /** The intent LoginActivity starts this screen with for a share it received. */
    private Intent share(String type, Uri stream) {
        Intent received = new Intent(Intent.ACTION_SEND).setType(type).putExtra(Intent.EXTRA_STREAM, stream);
        Intent forwarded = new Intent(app, Phone2GalleryActivity.class);
        Phone2GalleryActivity.fillShareIntent(forwarded, received);
        return forwarded;
    }

    private void assertToldAndClosed(Intent intent, int messageId) {
        Activity screen = Robolectric.buildActivity(Phone2GalleryActivity.class, intent).setup().get();
        assertEquals(app.getString(messageId), toastText());
        assertTrue(screen.isFinishing());
    }

    private static String toastText() {
        // Error toasts show their text in the errorText view.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.errorText)).getText().toString();
    }
}
