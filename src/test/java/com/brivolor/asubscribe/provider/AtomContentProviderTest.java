package com.brivolor.asubscribe.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.brivolor.asubscribe.api.entity.AtomSubscriber;
import com.brivolor.asubscribe.api.entity.FormTag;
import com.brivolor.common.network.model.MailingList;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The provider registered from the manifest, reached through the ContentResolver.
 */
@RunWith(RobolectricTestRunner.class)
public class AtomContentProviderTest {

    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    @Test
    public void subscribersAndTagsByDirectoryAndById() {
        Uri ann = resolver.insert(ProviderContract.SUBSCRIBERS_URI,
                ProviderContract.subscriberValues(new AtomSubscriber("ann@b.com"), 101, 1));
        Uri bob = resolver.insert(ProviderContract.SUBSCRIBERS_URI,
                ProviderContract.subscriberValues(new AtomSubscriber("bob@b.com"), 101, 1));
        assertNull("same email on the same list is not added again", resolver.insert(ProviderContract.SUBSCRIBERS_URI,
                ProviderContract.subscriberValues(new AtomSubscriber("ann@b.com"), 101, 1)));
        assertEquals("vnd.com.android.item/vnd.com.brivolor.asubscribe.provider.subscribers", resolver.getType(ann));

        try (Cursor c = resolver.query(ProviderContract.SUBSCRIBERS_URI, null, "STATUS = ? AND LIST_ID = ?",
                new String[] {"PENDING", "101"}, "EMAIL_ADDRESS")) {
            assertEquals(2, c.getCount());
        }
        ContentValues status = new ContentValues();
        status.put("STATUS", "ERROR");
        assertEquals(1, resolver.update(bob, status, null, null));
        try (Cursor c = resolver.query(bob, null, "STATUS = ?", new String[] {"PENDING"}, null)) {
            assertEquals("the id replaces the caller's selection", 1, c.getCount());
            c.moveToFirst();
            assertEquals("ERROR", c.getString(c.getColumnIndex("STATUS")));
        }
        assertEquals(1, resolver.delete(ann, null, null));
        try (Cursor c = resolver.query(ProviderContract.SUBSCRIBERS_URI, null, null, null, null)) {
            assertEquals("bob@b.com", ProviderContract.cursorToSubscribers(c).get(0).getEmail());
            assertEquals(1, c.getCount());
        }

        Uri list = resolver.insert(ProviderContract.TAGS_URI, ProviderContract.tagValues(new MailingList(null, 101, "Newsletter"), 1));
        resolver.insert(ProviderContract.TAGS_URI, ProviderContract.tagValues(new MailingList(null, 102, "Events"), 1));
        try (Cursor c = resolver.query(list, null, null, null, null)) {
            assertEquals("Newsletter", ProviderContract.cursorToTags(c).get(0).getVersion());
        }
        try (Cursor c = resolver.query(ProviderContract.TAGS_URI, null, "ACCOUNT_ID = ?", new String[] {"1"}, null)) {
            assertEquals(2, c.getCount());
        }
        assertEquals(1, resolver.delete(list, null, null));
    }

    @Test
    public void subscriberTagsJoinAndDeleteCascade() {
        long ann = insertWithTags("ann@b.com", new FormTag("7", "vip"), new FormTag("8", "staff"));
        long bob = insertWithTags("bob@b.com", new FormTag("7", "vip"));
        try (Cursor c = resolver.query(ProviderContract.TAGS_URI, null, null, null, null)) {
            assertEquals("a tag id already stored is reused", 2, c.getCount());
        }
        try (Cursor c = resolver.query(tagsOf(ann), null, null, null, null)) {
            Set<String> tags = new HashSet<>();
            while (c.moveToNext()) {
                tags.add(c.getString(c.getColumnIndex("TAG_ID")) + ":" + c.getString(c.getColumnIndex("NAME")));
            }
            assertEquals(new HashSet<>(Arrays.asList("7:vip", "8:staff")), tags);
        }

        resolver.delete(ContentUris.withAppendedId(ProviderContract.SUBSCRIBERS_URI, ann), null, null);
        try (Cursor c = resolver.query(tagsOf(ann), null, null, null, null)) {
            assertEquals(0, c.getCount());
        }
        try (Cursor c = resolver.query(tagsOf(bob), null, null, null, null)) {
            assertEquals(1, c.getCount());
        }
    }

    private long insertWithTags(String email, FormTag... tags) {
        AtomSubscriber subscriber = new AtomSubscriber(email);
        for (FormTag tag : tags) {
            subscriber.addFormTag(tag);
        }
        long id = ContentUris.parseId(resolver.insert(ProviderContract.SUBSCRIBERS_URI,
                ProviderContract.subscriberValues(subscriber, 101, 1)));
        for (ContentValues values : ProviderContract.subscriberTagValues(subscriber, 1)) {
            assertNull(resolver.insert(tagsOf(id), values));
        }
        return id;
    }

    private static Uri tagsOf(long subscriberId) {
        return ContentUris.withAppendedId(ProviderContract.SUBSCRIBER_TAGS_URI, subscriberId);
    }
}
