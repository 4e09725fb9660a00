package com.brivolor.asubscribe.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;

import com.brivolor.asubscribe.SubscribeApplication;
import com.brivolor.asubscribe.api.entity.AtomSubscriber;
import com.brivolor.asubscribe.api.entity.FormTag;
import com.brivolor.asubscribe.lists.AtomListRepository;
import com.brivolor.asubscribe.provider.ProviderContract;
import com.brivolor.common.network.model.MailingList;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Lists and offline subscribers stored by the persistence services from the intents the app sends.
 */
@RunWith(RobolectricTestRunner.class)
public class PersistenceServicesTest {

    private final SubscribeApplication app = (SubscribeApplication) RuntimeEnvironment.getApplication();
    private final ContentResolver resolver = app.getContentResolver();

    @Test
    public void fetchedListsReplaceTheAccountsStoredLists() {
        resolver.insert(ProviderContract.TAGS_URI, ProviderContract.tagValues(new MailingList(null, 99, "Old"), 1));
        resolver.insert(ProviderContract.TAGS_URI, ProviderContract.tagValues(new MailingList(null, 99, "Other"), 2));
        app.setCurrentUserId(1);

        List<MailingList> fetched = Arrays.asList(new MailingList(null, 101, "News"), new MailingList(null, 102, "Events"));
        AtomListRepository.getInstance().getCallback().success(fetched);
        Intent sent = shadowOf(app).getNextStartedService();
        assertEquals(AwListPersistenceService.class.getName(), sent.getComponent().getClassName());
        Robolectric.buildService(AwListPersistenceService.class, sent).create().get().onHandleIntent(sent);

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

    @Test
    public void offlineSubscriberIsStoredPendingWithItsTags() {
        AtomSubscriber ann = new AtomSubscriber("ann@b.com");
        ann.setName("Ann");
        ann.addFormTag(new FormTag("7", "vip"));
        ann.addFormTag(new FormTag("8", "staff"));
        save(ann);
        AtomSubscriber again = new AtomSubscriber("ann@b.com");
        again.addFormTag(new FormTag("9", "new"));
        save(again);

        try (Cursor c = resolver.query(ProviderContract.SUBSCRIBERS_URI, null, "STATUS = ?  AND LIST_ID = ?",
                new String[] {"PENDING", "101"}, null)) {
            List<AtomSubscriber> pending = ProviderContract.cursorToSubscribers(c);
            assertEquals(1, pending.size());
            assertEquals("Ann", pending.get(0).getName());
            c.moveToFirst();
            assertEquals(5, c.getLong(c.getColumnIndex("ACCOUNT_ID")));
            try (Cursor tags = resolver.query(ContentUris.withAppendedId(ProviderContract.SUBSCRIBER_TAGS_URI,
                    pending.get(0).getSubscriberId()), null, null, null, null)) {
                assertEquals("a skipped duplicate adds no tags", 2, tags.getCount());
            }
        }
    }

    private void save(AtomSubscriber subscriber) {
        app.getAtomApiClient().saveSubscriber(subscriber, 5, 101);
        Intent sent = shadowOf(app).getNextStartedService();
        assertEquals(SubscriberPersistenceService.class.getName(), sent.getComponent().getClassName());
        Robolectric.buildService(SubscriberPersistenceService.class, sent).create().get().onHandleIntent(sent);
    }
}
