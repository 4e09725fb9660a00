package com.brivolor.asubscribe.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Schema of each database version and the upgrades from older files to the newest.
 */
@RunWith(RobolectricTestRunner.class)
public class AtomDatabaseHelperTest {

    private static final String SUBSCRIBERS = "CREATE TABLE SUBSCRIBERS(_id INTEGER PRIMARY KEY AUTOINCREMENT, "
            + "NAME TEXT, EMAIL_ADDRESS TEXT NOT NULL, ACCOUNT_ID INTEGER NOT NULL, LIST_ID INTEGER NOT NULL, "
            + "STATUS TEXT NOT NULL, ADDED TEXT DEFAULT CURRENT_TIMESTAMP NOT NULL, "
            + "UNIQUE (EMAIL_ADDRESS, LIST_ID) ON CONFLICT IGNORE);";
    private static final String TAGS_V2 = "CREATE TABLE TAGS(_id INTEGER PRIMARY KEY AUTOINCREMENT, NAME TEXT NOT NULL, "
            + "TAG_ID TEXT NOT NULL, TAG_TYPE TEXT NOT NULL, ACCOUNT_ID INTEGER NOT NULL, "
            + "UNIQUE (TAG_ID) ON CONFLICT REPLACE);";

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void eachVersionCreatesItsOwnSchema() {
        SQLiteDatabase v1 = new AtomDatabaseHelper(context, 1).getWritableDatabase();
        assertTrue(hasTable(v1, "SUBSCRIBERS"));
        assertFalse(hasTable(v1, "TAGS"));
        v1.close();
        context.deleteDatabase("atom.db");

        SQLiteDatabase v2 = new AtomDatabaseHelper(context, 2).getWritableDatabase();
        assertFalse(hasTable(v2, "SUBSCRIBER_TAGS"));
        insertTag(v2, "7", 1);
        insertTag(v2, "7", 2);
        assertEquals("version 2: one tag per TAG_ID, the newer replaces", 1, count(v2, "TAGS"));
        assertEquals(2, DatabaseUtils.longForQuery(v2, "SELECT ACCOUNT_ID FROM TAGS", null));
        v2.close();
        context.deleteDatabase("atom.db");

        SQLiteDatabase v3 = new AtomDatabaseHelper(context).getWritableDatabase();
        assertEquals(3, v3.getVersion());
        assertLatestSchema(v3, 0);
        insertSubscriber(v3, "a@b.com", 5);
        insertSubscriber(v3, "a@b.com", 5);
        insertSubscriber(v3, "a@b.com", 6);
        assertEquals("same email on the same list is skipped", 2, count(v3, "SUBSCRIBERS"));
    }

    @Test
    public void upgradeFromVersion1KeepsSubscribersAndAddsTagTables() {
        SQLiteDatabase old = oldDatabase(1, SUBSCRIBERS);
        insertSubscriber(old, "a@b.com", 5);
        old.close();

        SQLiteDatabase db = new AtomDatabaseHelper(context).getWritableDatabase();
        assertEquals(3, db.getVersion());
        assertEquals(1, count(db, "SUBSCRIBERS"));
        assertLatestSchema(db, 0);
    }

    @Test
    public void upgradeFromVersion2RebuildsTagsKeepingRows() {
        SQLiteDatabase old = oldDatabase(2, SUBSCRIBERS, TAGS_V2);
        insertSubscriber(old, "a@b.com", 5);
        insertTag(old, "7", 1);
        insertTag(old, "8", 1);
        old.close();

        SQLiteDatabase db = new AtomDatabaseHelper(context).getWritableDatabase();
        assertEquals(3, db.getVersion());
        assertEquals(1, count(db, "SUBSCRIBERS"));
        assertEquals("Newsletter", DatabaseUtils.stringForQuery(db, "SELECT NAME FROM TAGS WHERE TAG_ID = '8'", null));
        assertLatestSchema(db, 2);
    }

    private SQLiteDatabase oldDatabase(int version, String... schema) {
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("atom.db"), null);
        for (String statement : schema) {
            db.execSQL(statement);
        }
        db.setVersion(version);
        return db;
    }

    /** Version 3: a tag is unique per account (duplicates skipped) and SUBSCRIBER_TAGS links rows. */
    private static void assertLatestSchema(SQLiteDatabase db, int tagRows) {
        insertTag(db, "7", 1);
        insertTag(db, "7", 2);
        insertTag(db, "7", 2);
        assertEquals(tagRows + (tagRows > 0 ? 1 : 2), count(db, "TAGS"));
        db.execSQL("INSERT INTO SUBSCRIBER_TAGS(SUBSCRIBER_ID, TAG_ID) VALUES (1, 1)");
        db.execSQL("INSERT INTO SUBSCRIBER_TAGS(SUBSCRIBER_ID, TAG_ID) VALUES (1, 1)");
        assertEquals(1, count(db, "SUBSCRIBER_TAGS"));
    }

    private static void insertSubscriber(SQLiteDatabase db, String email, long listId) {
        db.execSQL("INSERT INTO SUBSCRIBERS(NAME, EMAIL_ADDRESS, ACCOUNT_ID, LIST_ID, STATUS) VALUES (?, ?, 1, ?, 'PENDING')",
                new Object[] {"Ann", email, listId});
    }

    private static void insertTag(SQLiteDatabase db, String tagId, long accountId) {
        db.execSQL("INSERT INTO TAGS(NAME, TAG_ID, TAG_TYPE, ACCOUNT_ID) VALUES ('Newsletter', ?, 'LIST', ?)",
                new Object[] {tagId, accountId});
    }

    private static long count(SQLiteDatabase db, String table) {
        return DatabaseUtils.queryNumEntries(db, table);
    }

    private static boolean hasTable(SQLiteDatabase db, String table) {
        try (Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table' AND name = ?", new String[] {table})) {
            return c.moveToFirst();
        }
    }
}
