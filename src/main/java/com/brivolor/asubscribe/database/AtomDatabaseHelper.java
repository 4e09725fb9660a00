package com.brivolor.asubscribe.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.brivolor.asubscribe.provider.ProviderContract;

import java.io.Closeable;

/**
 * An implementation of {@link SQLiteOpenHelper} that
 * configures and manages the database for the caching of a
 * mailing list of subscribers.
 */
public class AtomDatabaseHelper extends SQLiteOpenHelper implements Closeable {

	/**
	 * Name shared by the create paths and the migration so every path writes and reads the same
	 * table.
	 */
	private static final String TAGS_TABLE = "TAGS";

	/**
	 * The query arguments for a pending subscribers table.
	 */
	public static String[] pendingQueryArgs(long listId) {
		return buildPendingQueryArgs(listId);
	}

	/**
	 * Returns SQLite query arguments as String for a pending subscribers table
	 */
	private static String[] buildPendingQueryArgs(long listId) {

		// Order must match the ? placeholders in the selection these args are used with: status
		// name first, then the list id.
		return new String[] {
				ProviderContract.SubscriberStatus.PENDING.name(),
				Long.toString(listId)
		};

	}

    /**
     * Create a new helper with the latest database version
     */
    public AtomDatabaseHelper(Context context) {
        // 3 is the newest schema. Raising it needs a matching step in onUpgrade and a case in
        // onCreate.
        this(context, 3);
    }

	/**
	 * Create a new helper for the given database version
	 */
    public AtomDatabaseHelper(Context context, int version) {
		super(context, "atom.db", null, version);
		this.version = version;
	}

	/**
	 * Internal implementation of create tables for the given
	 * database version
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		// A fresh database gets the schema of the version this helper was built with, not always
		// the newest, so later upgrades start from the right layout.
		switch(version) {

			// create versions 1-2 using the appropriate upgrade scripts
			case 1:
				createSubscribersTable(db);
				break;

			case 2:
				createVersion2Schema(db);
				break;

			// version 3 is the most recent schema
			default:
				createLatestSchema(db);

		}
	}

	/**
	 * Internal implementation of create SUBSCRIBERS table
	 */
	private void createSubscribersTable(SQLiteDatabase db) {
		// Adding an email already on the same list is silently skipped, keeping the existing row.
		db.execSQL(
			"CREATE TABLE SUBSCRIBERS(" +
				"_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
					"NAME TEXT, " +
				"EMAIL_ADDRESS TEXT NOT NULL, " +
				"ACCOUNT_ID INTEGER NOT NULL, " +
				"LIST_ID INTEGER NOT NULL, " +
				"STATUS TEXT NOT NULL, " +
				"ADDED TEXT DEFAULT CURRENT_TIMESTAMP NOT NULL, " +
				"UNIQUE (EMAIL_ADDRESS, LIST_ID) ON CONFLICT IGNORE" +
			");"
		);
	}

	/**
	 * Internal implementation of create all tables for the version 2 schema
	 */
	private void createVersion2Schema(SQLiteDatabase db) {
		createSubscribersTable(db);
		upgradeTagsTable(db);
	}

	/**
	 * Internal implementation of create all tables for the version 3 schema
	 */
	private void createLatestSchema(SQLiteDatabase db) {
		createSubscribersTable(db);

		// constraint for the TAGS table is based on the combination
		// of the ACCOUNT_ID & TAG_ID columns
		final String tagsConstraint =
			"UNIQUE (ACCOUNT_ID, TAG_ID) ON CONFLICT IGNORE";

		// From version 3 a tag is unique per account, and duplicates are skipped instead of
		// replacing the row.
		createTagTable(db, TAGS_TABLE, tagsConstraint);

		db.execSQL(
			"CREATE TABLE SUBSCRIBER_TAGS(" +
				"_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
					"SUBSCRIBER_ID INTEGER NOT NULL, " +
					"TAG_ID INTEGER NOT NULL, " +
				"UNIQUE "+
					"(SUBSCRIBER_ID, TAG_ID) ON CONFLICT IGNORE"+
             ");"
		);
	}

	/**
	 * Method that manages creating a TAGS table depending on the version
	 * @param tableName name of the table about to be created
	 * @param constraint constraint to assign to the columns of the table
	 *                   being created at the time
	 */
	private void createTagTable(SQLiteDatabase db,
								final String tableName,
								final String constraint) {
		db.execSQL(
			"CREATE TABLE " + tableName + "(" +
				"_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
					"NAME TEXT NOT NULL, " +
					"TAG_ID TEXT NOT NULL, " +
					"TAG_TYPE TEXT NOT NULL, " +
					"ACCOUNT_ID INTEGER NOT NULL, " +
					constraint +
				");"
			);
	}

	/**
	 * Applies the necessary deltas to upgrade the given database schema
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion){
		// only allow upgrading a lower version to a higher version
		// downgrade is not allowed
		if(newVersion <= oldVersion) return;

		db.beginTransaction();
		boolean success = true;

		// Runs each step after oldVersion in turn. For example, 1 to 3 runs case 2 (create TAGS),
		// then default (rebuild TAGS, create SUBSCRIBER_TAGS).
		for(int from=(oldVersion + 1); from <= newVersion; from++) {
			switch(from){

				case 2:
					success = upgradeTagsTable(db);
					break;

				//default is to force rebuilding the TAGS table
				default:
					// Every target version above 2 takes this path.
					success = rebuildTagsTable(db);

			}

			// early out on failure
			if(!success) break;
		}

		// commits only if successful
		if(success) {
			db.setTransactionSuccessful();
		}
		// Without setTransactionSuccessful this rolls back every step of the loop, leaving the old
		// schema as it was.
		db.endTransaction();
	}

	/**
	 * Internal implementation of applying the delta to update the
	 * old TAGS table to a new one
	 */
	private boolean upgradeTagsTable(SQLiteDatabase db) {
		// the constraint for the TAGS table is based on the TAG_ID
		// column
		final String tagsConstraint = "UNIQUE (TAG_ID) ON CONFLICT REPLACE";
		// Version 2 TAGS is unique on TAG_ID alone, so a new row with an existing TAG_ID replaces
		// the old one, whatever its account.
		createTagTable(db, TAGS_TABLE, tagsConstraint);
		return true;
	}

	/**
	 * Internal implementation for recreating the TAGS table from existing
	 * to the new schema.
	 */
	private boolean rebuildTagsTable(SQLiteDatabase db) {

		// create new tags table from the prev one
		// constraint chosen is the same as the one used for TAGS table since
		// VERSION 3
		final String newTableName = "NEW_TAGS";
		final String tagsConstraint =
			"UNIQUE (ACCOUNT_ID, TAG_ID) ON CONFLICT IGNORE";
		createTagTable(db, newTableName, tagsConstraint);

		// NEW_TAGS is only being used for the migration process and is
		// renamed to TAGS at the end of the script
		db.execSQL("INSERT INTO " + newTableName + " SELECT * FROM "
				+ TAGS_TABLE + ";");
		// The old table is dropped before the rename so the TAGS name is free for the new table.
		db.execSQL("DROP TABLE " + TAGS_TABLE + ";");
		db.execSQL("ALTER TABLE " + newTableName + " RENAME TO "
				+ TAGS_TABLE + ";");

		// recreating SUBSCRIBER_TAGS table for the latest schema
		db.execSQL(
			"CREATE TABLE SUBSCRIBER_TAGS(" +
				"_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
				"SUBSCRIBER_ID INTEGER NOT NULL, " +
				"TAG_ID INTEGER NOT NULL, " +
				"UNIQUE "+
				"(SUBSCRIBER_ID, TAG_ID) ON CONFLICT IGNORE"+
				");"
		);

		return true;
	}

    private final int version;

}
