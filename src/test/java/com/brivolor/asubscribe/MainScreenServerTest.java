package com.brivolor.asubscribe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.Parcelable;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.brivolor.asubscribe.form.TagsFormItemMetaData;
import com.brivolor.asubscribe.provider.ProviderContract;
import com.brivolor.asubscribe.service.AwListPersistenceService;
import com.brivolor.asubscribe.service.SubscriberPersistenceService;
import com.brivolor.asubscribe.service.SubscriberUploadService;
import com.brivolor.common.network.model.MailingList;
import com.brivolor.stubs.StubServer;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.List;

/**
 * The main screen's jobs against the stand-in server after a real sign-in: choosing a list (online
 * and from the cache), adding a subscriber online and uploading pending subscribers.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenServerTest {

    private static StubServer server;

    private SubscribeApplication app;
    private NetworkInfo network;
    private ActivityController<AddSubscriberActivity> main;
    private AddSubscriberActivity activity;

    @BeforeClass
    public static void startServer() throws Exception {
        server = AppDriver.server();
    }

    @Before
    public void signIn() throws Exception {
        app = (SubscribeApplication) RuntimeEnvironment.getApplication();
        network = connectivity().getActiveNetworkInfo();
        main = new AppDriver().signIn();
        activity = main.get();
        run(AwListPersistenceService.class, waitForService(AwListPersistenceService.class));
    }

    @Test
    public void listsFromTheServerAreChosenAndOfflineTheCachedListsAreShown() throws Exception {
        DialogFragment selector = selector();
        assertFalse(selector.isCancelable());
        ListView online = selector.requireView().findViewById(R.id.awListsListView);
        assertEquals(Arrays.asList("Newsletter", "Events"), names(online));
        Object events = online.getAdapter().getItem(1);
        chooseList("Events");
        assertEquals(102, app.getCurrentList());
        assertEquals("Events", ((TextView) activity.findViewById(R.id.chooseListButton)).getText().toString());

        shadowOf(connectivity()).setActiveNetworkInfo(null);
        activity.findViewById(R.id.chooseListButton).performClick();
        idle();
        ListView offline = selector().requireView().findViewById(R.id.awListsListView);
        assertEquals(Arrays.asList("Newsletter", "Events"), names(offline));
        MailingList cached = (MailingList) offline.getAdapter().getItem(1);
        assertNotSame(events, cached);
        assertEquals(102, cached.getTimestamp());
        View selected = offline.getAdapter().getView(1, null, offline);
        assertEquals(View.VISIBLE, selected.findViewById(R.id.checkmarkImage).getVisibility());
    }

    @Test
    public void subscriberAddedOnlineReachesTheServerWithNameEmailAndTags() throws Exception {
        chooseList("Newsletter");
        saveTags("vip", "walk-in");
        EditText email = submit("Bea", "bea@example.com");
        AppDriver.waitFor("the subscriber at the server", () -> stored("bea@example.com") != null);
        StubServer.StoredSubscriber stored = stored("bea@example.com");
        assertEquals(101, stored.listId());
        assertEquals("Bea", stored.name());
        assertEquals(Arrays.asList("vip", "walk-in"), stored.tags());
        AppDriver.waitFor("the form reset", () -> email.getText().length() == 0);
    }

    @Test
    public void pendingSubscribersAreUploadedWhenTheScreenResumesOnline() throws Exception {
        chooseList("Newsletter");
        saveTags("fair");
        shadowOf(connectivity()).setActiveNetworkInfo(null);
        submit("Cid", "cid@example.com");
        run(SubscriberPersistenceService.class, waitForService(SubscriberPersistenceService.class));
        assertEquals(1, pendingRows());

        shadowOf(connectivity()).setActiveNetworkInfo(network);
        main.pause().resume();
        run(SubscriberUploadService.class, waitForService(SubscriberUploadService.class));
        String uploaded = activity.getString(R.string.pending_uploaded);
        AppDriver.waitFor("the upload message", () -> {
            TextView message = activity.findViewById(com.google.android.material.R.id.snackbar_text);
            return message != null && uploaded.equals(message.getText().toString());
        });
        StubServer.StoredSubscriber stored = stored("cid@example.com");
        assertEquals(101, stored.listId());
        assertEquals("Cid", stored.name());
        assertEquals(Arrays.asList("fair"), stored.tags());
        assertEquals(0, pendingRows());
    }

    private DialogFragment selector() throws InterruptedException {
        DialogFragment selector = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("SelectorFragment");
        ListView lists = selector.requireView().findViewById(R.id.awListsListView);
        AppDriver.waitFor("the lists", () -> lists.getVisibility() == View.VISIBLE && lists.getAdapter().getCount() > 0);
        return selector;
    }

    private void chooseList(String name) throws InterruptedException {
        ListView lists = selector().requireView().findViewById(R.id.awListsListView);
        int position = names(lists).indexOf(name);
        lists.performItemClick(lists.getAdapter().getView(position, null, lists), position, position);
        idle();
        assertEquals(name, app.getCurrentListName());
    }

    /** Sets the form's tags as the tag editor returns them, and saves the form. */
    private void saveTags(String... tags) {
        shadowOf(activity).clickMenuItem(R.id.menu_edit);
        activity.findViewById(R.id.tagsButton).performClick();
        Intent editTags = shadowOf(activity).getNextStartedActivityForResult().intent;
        TagsFormItemMetaData element = editTags.getParcelableExtra("formItemMetaData");
        element.setTags(Arrays.asList(tags));
        shadowOf(activity).receiveResult(editTags, Activity.RESULT_OK, new Intent().putExtra("formItemMetaData", (Parcelable) element));
        shadowOf(activity).clickMenuItem(R.id.menu_save);
        idle();
    }

    private EditText submit(String name, String email) {
        ((EditText) activity.findViewById(R.id.nameEditText)).setText(name);
        EditText emailText = activity.findViewById(R.id.emailEditText);
        emailText.setText(email);
        activity.findViewById(R.id.signUpButton).performClick();
        idle();
        return emailText;
    }

    private static StubServer.StoredSubscriber stored(String email) {
        return server.subscribers().stream().filter(s -> s.email().equals(email)).findFirst().orElse(null);
    }

    private int pendingRows() {
        try (Cursor rows = app.getContentResolver().query(ProviderContract.SUBSCRIBERS_URI, null,
                "STATUS = ?", new String[] {"PENDING"}, null)) {
            return rows.getCount();
        }
    }

    private static List<String> names(ListView lists) {
        String[] names = new String[lists.getAdapter().getCount()];
        for (int i = 0; i < names.length; i++) {
            names[i] = ((MailingList) lists.getAdapter().getItem(i)).getVersion();
        }
        return Arrays.asList(names);
    }

    private Intent waitForService(Class<?> type) throws InterruptedException {
        Intent[] found = new Intent[1];
        AppDriver.waitFor(type.getSimpleName(), () -> {
            Intent next;
            while ((next = shadowOf(app).getNextStartedService()) != null) {
                if (next.getComponent().getClassName().equals(type.getName())) {
                    found[0] = next;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /** Runs an IntentService on its worker thread as the system would. */
    private static <T extends IntentService> void run(Class<T> type, Intent intent) {
        T service = Robolectric.buildService(type, intent).create().startCommand(0, 1).get();
        shadowOf((Looper) ReflectionHelpers.getField(service, "mServiceLooper")).idle();
    }

    private ConnectivityManager connectivity() {
        return (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
