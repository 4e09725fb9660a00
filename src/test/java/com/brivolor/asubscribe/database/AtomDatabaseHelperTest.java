/*
 * Builds the database at versions 1 and 2 and at the current version through AtomDatabaseHelper,
 * checking which of SUBSCRIBERS, TAGS and SUBSCRIBER_TAGS exist and how TAGS treats a repeated
 * TAG_ID. The upgrade tests create an old atom.db, close it and reopen it with the default
 * constructor, so the upgrade runs on that same file. assertLatestSchema is shared by the fresh
 * and the upgraded paths, so both must end with the same rules.
 */
package com.brivolor.asubscribe.database;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Schema of each database version, and the upgrades of older files to the newest.
 */
@RunWith(RobolectricTestRunner.class)
public class AtomDatabaseHelperTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void eachVersionCreatesItsOwnSchema() {
        SQLiteDatabase v1 = new AtomDatabaseHelper(context, 1).getWritableDatabase();
        assertEquals(1, tables(v1));
        v1.close();
        // Deleting the file makes the next helper create the database anew rather than upgrade it.
        context.deleteDatabase("atom.db");

        SQLiteDatabase v2 = new AtomDatabaseHelper(context, 2).getWritableDatabase();
        assertEquals(2, tables(v2));
        insertTag(v2, "7", 1);
        insertTag(v2, "7", 2);
        // At version 2 a second row with TAG_ID 7 replaces the first, leaving one row with
        // ACCOUNT_ID 2.
        assertEquals("one tag per TAG_ID, the newer replaces", 2,
                DatabaseUtils.longForQuery(v2, "SELECT ACCOUNT_ID FROM TAGS", null));
        v2.close();
        context.deleteDatabase("atom.db");

        assertLatestSchema(new AtomDatabaseHelper(context).getWritableDatabase(), 0);
    }

    @Test
    public void upgradeFromVersion1KeepsSubscribersAndAddsTheTagTables() {
        SQLiteDatabase old = new AtomDatabaseHelper(context, 1).getWritableDatabase();
        insertSubscriber(old, 5);
        old.close();

        // The default constructor opens atom.db at the newest version, so the version 1 file is
        // upgraded here.
        SQLiteDatabase db = new AtomDatabaseHelper(context).getWritableDatabase();
        assertEquals(1, DatabaseUtils.queryNumEntries(db, "SUBSCRIBERS"));
        assertLatestSchema(db, 0);
    }

    @Test
    public void upgradeFromVersion2RebuildsTagsKeepingTheRows() {
        SQLiteDatabase old = new AtomDatabaseHelper(context, 2).getWritableDatabase();
        insertSubscriber(old, 5);
        insertTag(old, "7", 1);
        insertTag(old, "8", 1);
        old.close();

        SQLiteDatabase db = new AtomDatabaseHelper(context).getWritableDatabase();
        assertEquals(1, DatabaseUtils.queryNumEntries(db, "SUBSCRIBERS"));
        // Both old tags belong to account 1 and survive the rebuild; TAG_ID 8 is still there once.
        assertEquals(1, DatabaseUtils.queryNumEntries(db, "TAGS", "TAG_ID = ?", new String[] {"8"}));
        assertLatestSchema(db, 2);
    }

    /** Version 3: a tag is unique per account (duplicates skipped), and SUBSCRIBER_TAGS links once. */
    private static void assertLatestSchema(SQLiteDatabase db, int tagRows) {
        assertEquals(3, db.getVersion());
        assertEquals(3, tables(db));
        insertTag(db, "7", 1);
        insertTag(db, "7", 2);
        insertTag(db, "7", 2);
        // On an empty table (7,1) and (7,2) are added and the repeated (7,2) is skipped, giving 0
        // + 2. After the version 2 upgrade, (7,1) already exists, so only (7,2) is added, giving 2
        // + 1.
        assertEquals(tagRows + (tagRows > 0 ? 1 : 2), DatabaseUtils.queryNumEntries(db, "TAGS"));
        db.execSQL("INSERT INTO SUBSCRIBER_TAGS(SUBSCRIBER_ID, TAG_ID) VALUES (?, ?)", new Object[] {1, 1});
        // The same link inserted twice leaves one row, so a duplicate link is ignored rather than
        // failing.
        db.execSQL("INSERT INTO SUBSCRIBER_TAGS(SUBSCRIBER_ID, TAG_ID) VALUES (?, ?)", new Object[] {1, 1});
        assertEquals(1, DatabaseUtils.queryNumEntries(db, "SUBSCRIBER_TAGS"));
    }

    private static long tables(SQLiteDatabase db) {
        // Counts only the three app tables in sqlite_master, so any other table in the file does
        // not change the number.
        return DatabaseUtils.queryNumEntries(db, "sqlite_master",
                "name IN ('SUBSCRIBERS', 'TAGS', 'SUBSCRIBER_TAGS')", null);
    }

    private static void insertSubscriber(SQLiteDatabase db, long listId) {
        db.execSQL("INSERT INTO SUBSCRIBERS(EMAIL_ADDRESS, ACCOUNT_ID, LIST_ID, STATUS) VALUES (?, ?, ?, ?)",
                new Object[] {"a@b.com", 1, listId, "PENDING"});
    }

    private static void insertTag(SQLiteDatabase db, String tagId, long accountId) {
        db.execSQL("INSERT INTO TAGS(NAME, TAG_ID, TAG_TYPE, ACCOUNT_ID) VALUES (?, ?, ?, ?)",
                new Object[] {"News", tagId, "LIST", accountId});
    }
}
