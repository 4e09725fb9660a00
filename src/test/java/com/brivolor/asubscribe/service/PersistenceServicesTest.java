/*
 * Seeds the tags table with one row for account 1 and one for account 2, hands two lists to the
 * repository's success callback, then runs the list persistence service and reads the table back
 * through the content resolver. The test passes when account 1 holds exactly the two delivered
 * lists and account 2's row is left alone.
 */
package com.brivolor.asubscribe.service;

import static org.junit.Assert.assertEquals;

import android.content.ContentResolver;
import android.database.Cursor;

import com.brivolor.asubscribe.AppDriver;
import com.brivolor.asubscribe.SubscribeApplication;
import com.brivolor.asubscribe.lists.AtomListRepository;
import com.brivolor.asubscribe.provider.ProviderContract;
import com.brivolor.common.network.model.MailingList;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Lists stored by the list persistence service from the intent the app sends.
 */
@RunWith(RobolectricTestRunner.class)
public class PersistenceServicesTest {

    private final SubscribeApplication app = (SubscribeApplication) RuntimeEnvironment.getApplication();
    private final ContentResolver resolver = app.getContentResolver();

    @Test
    public void fetchedListsReplaceTheAccountsStoredLists() throws InterruptedException {
        // Both seeded rows use 99, which is not among the delivered ids, so a surviving old row
        // for account 1 would make the size check below fail with 3.
        resolver.insert(ProviderContract.TAGS_URI, ProviderContract.tagValues(new MailingList(null, 99, "Old"), 1));
        resolver.insert(ProviderContract.TAGS_URI, ProviderContract.tagValues(new MailingList(null, 99, "Other"), 2));
        app.setCurrentUserId(1);

        List<MailingList> fetched = Arrays.asList(new MailingList(null, 101, "News"), new MailingList(null, 102, "Events"));
        AtomListRepository.getInstance().getCallback().success(fetched);
        AppDriver.runService(AwListPersistenceService.class);

        // Sorting by TAG_ID puts the row made from 101 first: get(0) is expected to give back 101
        // from getTimestamp, and get(1) "Events", the third constructor argument of the 102 list,
        // from getVersion.
        try (Cursor c = resolver.query(ProviderContract.TAGS_URI, null, "ACCOUNT_ID = ?", new String[] {"1"}, "TAG_ID")) {
            List<MailingList> stored = ProviderContract.cursorToTags(c);
            assertEquals(2, stored.size());
            assertEquals(101, stored.get(0).getTimestamp());
            assertEquals("Events", stored.get(1).getVersion());
        }
        try (Cursor c = resolver.query(ProviderContract.TAGS_URI, null, "ACCOUNT_ID = ?", new String[] {"2"}, null)) {
            assertEquals("another account's lists stay", 1, c.getCount());
        }
    }
}
