package com.brivolor.asubscribe.phone2gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import com.brivolor.asubscribe.R;
import com.brivolor.asubscribe.SubscribeApplication;

import java.io.File;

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

    private final SubscribeApplication app = (SubscribeApplication) RuntimeEnvironment.getApplication();

    @Test
    public void wrongTypeOrUnreadableImageIsToldAndTheScreenCloses() {
        Uri missing = Uri.fromFile(new File(app.getCacheDir(), "missing.png"));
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
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.errorText)).getText().toString();
    }
}
