/*
 * Exercises the content provider through the application's ContentResolver, building rows with
 * ProviderContract's value helpers and reading them with its cursor helpers. The first test covers
 * subscribers and tags addressed both as a whole table and by an id appended to the URI. The
 * second covers the join from a subscriber to its tags and the cascade on delete, and the third
 * checks that a failing delete leaves no open transaction. Both subscriber helpers insert with
 * list 101 and account 1, so the same email twice is a duplicate.
 */
package com.brivolor.asubscribe.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;

import com.brivolor.asubscribe.api.entity.AtomSubscriber;
import com.brivolor.asubscribe.api.entity.FormTag;
import com.brivolor.asubscribe.database.AtomDatabaseHelper;
import com.brivolor.common.network.model.MailingList;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * The provider registered from the manifest, reached through the ContentResolver.
 */
@RunWith(RobolectricTestRunner.class)
public class AtomContentProviderTest {

    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    @Test
    public void subscribersAndTagsByDirectoryAndById() {
        Uri ann = insert("ann@b.com");
        Uri bob = insert("bob@b.com");
        // A duplicate insert returns null instead of a row URI.
        assertNull("same email on the same list is not added again", insert("ann@b.com"));

        ContentValues status = new ContentValues();
        status.put("STATUS", "ERROR");
        assertEquals(1, resolver.update(bob, status, null, null));
        try (Cursor c = resolver.query(bob, null, "STATUS = ?", new String[] {"PENDING"}, null)) {
            c.moveToFirst();
            // The row URI picks bob by id and drops the PENDING filter, so the row now marked
            // ERROR is still returned.
            assertEquals("the id replaces the caller's selection", "ERROR", c.getString(c.getColumnIndex("STATUS")));
        }
        assertEquals(1, resolver.delete(ann, null, null));
        // With ann deleted, list 101 holds only bob.
        try (Cursor c = resolver.query(ProviderContract.SUBSCRIBERS_URI, null, "LIST_ID = ?", new String[] {"101"}, null)) {
            assertEquals(1, c.getCount());
            assertEquals("bob@b.com", ProviderContract.cursorToSubscribers(c).get(0).getEmail());
        }

        // As the reads below show, getVersion() returns the MailingList's third argument and
        // getTimestamp() its second; the tag is stored for account 1.
        Uri news = resolver.insert(ProviderContract.TAGS_URI, ProviderContract.tagValues(new MailingList(null, 101, "News"), 1));
        resolver.insert(ProviderContract.TAGS_URI, ProviderContract.tagValues(new MailingList(null, 102, "Events"), 1));
        try (Cursor c = resolver.query(news, null, null, null, null)) {
            assertEquals("News", ProviderContract.cursorToTags(c).get(0).getVersion());
        }
        assertEquals(1, resolver.delete(news, null, null));
        try (Cursor c = resolver.query(ProviderContract.TAGS_URI, null, "ACCOUNT_ID = ?", new String[] {"1"}, null)) {
            // With News deleted by its own URI, Events, whose getTimestamp() is 102, is the
            // account's only tag left.
            assertEquals(102, ProviderContract.cursorToTags(c).get(0).getTimestamp());
        }
    }

    @Test
    public void subscriberTagsJoinAndDeleteCascade() {
        long ann = insertWithTags("ann@b.com", new FormTag("7", "vip"), new FormTag("8", "staff"));
        long bob = insertWithTags("bob@b.com", new FormTag("7", "vip"));
        try (Cursor c = resolver.query(ProviderContract.TAGS_URI, null, null, null, null)) {
            // Tag 7 is given to both subscribers but stored once, so TAGS holds only tags 7 and 8.
            assertEquals("a stored tag id is reused", 2, c.getCount());
        }
        assertEquals(Set.of("7:vip", "8:staff"), tagsOf(ann));

        // Deleting ann removes her links as well, while bob's link to the shared tag 7 remains.
        resolver.delete(ContentUris.withAppendedId(ProviderContract.SUBSCRIBERS_URI, ann), null, null);
        assertEquals(Set.of(), tagsOf(ann));
        assertEquals(Set.of("7:vip"), tagsOf(bob));
    }

    @Test
    public void aFailedDeleteEndsItsTransaction() {
        // The unknown column makes SQLite throw from inside the delete.
        assertThrows(SQLiteException.class, () -> resolver.delete(ProviderContract.SUBSCRIBERS_URI, "NO_SUCH_COLUMN = 1", null));
        ContentProvider provider = resolver.acquireContentProviderClient(ProviderContract.SUBSCRIBERS_URI).getLocalContentProvider();
        // The provider's dbHelper field is read by reflection to check that the writable database
        // is out of its transaction after the throw.
        assertFalse(((AtomDatabaseHelper) ReflectionHelpers.getField(provider, "dbHelper")).getWritableDatabase().inTransaction());
    }

    private Uri insert(String email) {
        return resolver.insert(ProviderContract.SUBSCRIBERS_URI, ProviderContract.subscriberValues(new AtomSubscriber(email), 101, 1));
    }

    /**
     * Inserts the subscriber, then one SUBSCRIBER_TAGS row per value from subscriberTagValues
     * under the subscriber's id URI, and returns that id.
     */
    private long insertWithTags(String email, FormTag... tags) {
        AtomSubscriber subscriber = new AtomSubscriber(email);
        for (FormTag tag : tags) {
            subscriber.addFormTag(tag);
        }
        long id = ContentUris.parseId(resolver.insert(ProviderContract.SUBSCRIBERS_URI,
                ProviderContract.subscriberValues(subscriber, 101, 1)));
        for (ContentValues values : ProviderContract.subscriberTagValues(subscriber, 1)) {
            resolver.insert(ContentUris.withAppendedId(ProviderContract.SUBSCRIBER_TAGS_URI, id), values);
        }
        return id;
    }

    /**
     * Reads a subscriber's tags from the id-scoped SUBSCRIBER_TAGS URI as TAG_ID:NAME strings; a
     * set makes the check independent of row order.
     */
    private Set<String> tagsOf(long subscriberId) {
        Set<String> tags = new HashSet<>();
        try (Cursor c = resolver.query(ContentUris.withAppendedId(ProviderContract.SUBSCRIBER_TAGS_URI, subscriberId),
                null, null, null, null)) {
            while (c.moveToNext()) {
                tags.add(c.getString(c.getColumnIndex("TAG_ID")) + ":" + c.getString(c.getColumnIndex("NAME")));
            }
        }
        return tags;
    }
}
