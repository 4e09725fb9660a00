/*
 * A content provider over the SQLite database from AtomDatabaseHelper. UriMatcher routes five URI
 * shapes to the SUBSCRIBERS, TAGS and SUBSCRIBER_TAGS tables. For an id URI on subscribers or
 * tags, the caller's selection is replaced with an _id match. The subscriber_tags/# shape joins a
 * subscriber's links to their tags on query, and on insert links a subscriber to a tag after
 * finding or inserting that tag. Deleting one subscriber removes its tag links in the same
 * transaction. Inserts, updates and deletes that reach a table notify observers of the URI used.
 */
package com.brivolor.asubscribe.provider;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.brivolor.asubscribe.database.AtomDatabaseHelper;

public class AtomContentProvider extends ContentProvider {

	/**
	 * Match codes returned by URI_MATCHER. In the patterns, "#" matches a numeric last path
	 * segment.
	 */
	private static final int SUBSCRIBERS = 1;
	private static final int SUBSCRIBERS_ID = 2;
	private static final int TAGS = 3;
	private static final int TAGS_ID = 4;
	private static final int SUBSCRIBER_TAGS = 5;

	private static final UriMatcher URI_MATCHER;

	private AtomDatabaseHelper dbHelper;

	static {
		URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
		URI_MATCHER.addURI(ProviderContract.AUTHORITY, "subscribers", SUBSCRIBERS);
		URI_MATCHER.addURI(ProviderContract.AUTHORITY, "subscribers/#", SUBSCRIBERS_ID);
		URI_MATCHER.addURI(ProviderContract.AUTHORITY, "tags", TAGS);
		URI_MATCHER.addURI(ProviderContract.AUTHORITY, "tags/#", TAGS_ID);
		URI_MATCHER.addURI(ProviderContract.AUTHORITY, "subscriber_tags/#", SUBSCRIBER_TAGS);
	}

	@Override
	public boolean onCreate() {
		// Only builds the helper. The database itself is opened on the first getReadableDatabase
		// or getWritableDatabase call.
		dbHelper = new AtomDatabaseHelper(getContext());
		return true;
	}

	@Override
	public String getType(Uri uri) {
		final String typeName;
		switch (URI_MATCHER.match(uri)) {
			case SUBSCRIBERS:
				typeName = ContentResolver.CURSOR_DIR_BASE_TYPE +
						"/vnd.com.brivolor.asubscribe.provider.subscribers";
				break;
			case SUBSCRIBERS_ID:
				typeName = ContentResolver.CURSOR_ITEM_BASE_TYPE +
						"/vnd.com.brivolor.asubscribe.provider.subscribers";
				break;
			case TAGS:
				typeName = ContentResolver.CURSOR_DIR_BASE_TYPE +
						"/vnd.com.brivolor.asubscribe.provider.tags";
				break;
			case TAGS_ID:
				typeName = ContentResolver.CURSOR_ITEM_BASE_TYPE +
						"/vnd.com.brivolor.asubscribe.provider.tags";
				break;
			// The rows returned for subscriber_tags/# are tags, so the tags directory type is
			// reported.
			case SUBSCRIBER_TAGS:
				typeName = ContentResolver.CURSOR_DIR_BASE_TYPE +
						"/vnd.com.brivolor.asubscribe.provider.tags";
				break;
			default:
				// An unmatched URI throws here. query and insert return null and update returns 0
				// for such URIs instead.
				throw new IllegalArgumentException("Unsupported URI: " + uri);
		}
		return typeName;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
						String[] selectionArgs, String sortOrder) {

		Cursor resultsCursor = null;
		SQLiteDatabase db = dbHelper.getReadableDatabase();

		switch (URI_MATCHER.match(uri)) {
			case SUBSCRIBER_TAGS:
				// parseId takes the last segment, so subscriber_tags/7 gives 7. This branch
				// ignores the caller's projection, selection, arguments and sort order, and always
				// returns TAGS.TAG_ID and NAME.
				final long subId = ContentUris.parseId(uri);
				resultsCursor = db.rawQuery(
					"SELECT TAGS.TAG_ID, NAME FROM TAGS " +
						"INNER JOIN SUBSCRIBER_TAGS ON SUBSCRIBER_TAGS.TAG_ID = TAGS._id " +
						"WHERE SUBSCRIBER_ID = ?;",
					new String[]{Long.toString(subId)}
				);
				break;
			default:
				// For an id URI the caller's selection is replaced: tags/12 becomes "_id = ?" with
				// argument "12".
				if (isSingleItemUri(uri)) {
					long id = ContentUris.parseId(uri);
					selection = "_id = ?";
					selectionArgs = new String[]{Long.toString(id)};
				}
				// A null table name means the URI matched no table, and the method returns a null
				// cursor.
				String tableName = getTableName(uri);
				if (tableName != null) {
					resultsCursor = db.query(tableName, projection,
							selection, selectionArgs, null, null, sortOrder);
				}
		}

		return resultsCursor;
	}

	/**
	 * Only these two codes count. subscriber_tags/# also ends in a number but is handled
	 * separately.
	 */
	private boolean isSingleItemUri(Uri uri) {
		switch (URI_MATCHER.match(uri)) {
			case SUBSCRIBERS_ID:
			case TAGS_ID:
				return true;
			default:
				return false;
		}
	}

	/**
	 * SUBSCRIBER_TAGS maps to null here, so the generic query, insert, update and delete paths
	 * skip that shape.
	 */
	private String getTableName(Uri uri) {
		String tableName;
		switch (URI_MATCHER.match(uri)) {
			case SUBSCRIBERS:
			case SUBSCRIBERS_ID:
				tableName = "SUBSCRIBERS";
				break;
			case TAGS:
			case TAGS_ID:
				tableName = "TAGS";
				break;
			default:
				tableName = null;
		}
		return tableName;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		if (values == null) {
			throw new IllegalArgumentException("Values argument must not be null.");
		}

		Uri resultUri = null;
		SQLiteDatabase db = dbHelper.getWritableDatabase();

		switch (URI_MATCHER.match(uri)) {
			// The values describe a tag, like those from ProviderContract.subscriberTagValues. The
			// tag's local row id is found or created first, then a link row pairing the subscriber
			// id from the URI with that tag id is inserted.
			case SUBSCRIBER_TAGS:
				final long subId = ContentUris.parseId(uri);
				final long tagId = findOrInsertTag(values);

				ContentValues subscriberTags = new ContentValues();
				subscriberTags.put("SUBSCRIBER_ID", subId);
				subscriberTags.put("TAG_ID", tagId);

				insertRow(uri, subscriberTags, db, "SUBSCRIBER_TAGS");
				break;
			default:
				String tableName = getTableName(uri);
				if (tableName != null) {
					resultUri = insertRow(uri, values, db, tableName);
				}
		}

		return resultUri;
	}

	/**
	 * Looks up TAGS by the TAG_ID string in values. If the tag exists, its local _id is returned.
	 * Otherwise the full values are inserted into TAGS and the new id is parsed from the returned
	 * URI. For example, a tag whose TAG_ID "42" already sits at _id 3 returns 3.
	 */
	private long findOrInsertTag(ContentValues values) {
		final long tagId;

		Cursor cursor = query(
				ProviderContract.TAGS_URI,
				new String[]{ProviderContract.TagsColumns._ID},
				"TAG_ID = ?",
				new String[]{values.getAsString("TAG_ID")},
				null);

		try {
			if (cursor != null && cursor.moveToFirst()) {
				tagId = cursor.getLong(cursor.getColumnIndex(ProviderContract.TagsColumns._ID));
			}
			else {
				Uri resultUri = insert(ProviderContract.TAGS_URI, values);
				tagId = ContentUris.parseId(resultUri);
			}
		}
		finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return tagId;
	}

	private Uri insertRow(Uri uri, ContentValues values, SQLiteDatabase db, String tableName) {
		Uri resultUri = null;
		// SQLiteDatabase.insert returns -1 on failure. In that case no URI is built and no change
		// is notified. On success, the tags URI with id 5 becomes tags/5.
		long id = db.insert(tableName, null, values);
		if (id != -1) {
			resultUri = Uri.withAppendedPath(uri, Long.toString(id));
			getContext().getContentResolver().notifyChange(uri, null);
		}
		return resultUri;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
					  String[] selectionArgs) {
		if (values == null) {
			throw new IllegalArgumentException("Values argument must not be null.");
		}

		int totalUpdated = 0;
		SQLiteDatabase db = dbHelper.getWritableDatabase();

		if (isSingleItemUri(uri)) {
			long id = ContentUris.parseId(uri);
			selection = "_id = ?";
			selectionArgs = new String[]{Long.toString(id)};
		}

		String tableName = getTableName(uri);
		if (tableName != null) {
			// Observers are notified even when no rows matched.
			totalUpdated = db.update(tableName, values, selection, selectionArgs);
			getContext().getContentResolver().notifyChange(uri, null);
		}
		return totalUpdated;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {

		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.beginTransaction();

		int rowsDeleted;
		// The transaction ends even when a delete throws, so it never holds the connection.
		try {
			switch (URI_MATCHER.match(uri)) {
				// Only a single-subscriber URI cascades. Deleting subscribers/7 first removes the
				// SUBSCRIBER_TAGS rows with SUBSCRIBER_ID 7, notifying subscriber_tags/7, and then
				// deletes the subscriber row.
				case SUBSCRIBERS_ID:
					long subId = ContentUris.parseId(uri);
					Uri tagUri = ContentUris.withAppendedId(ProviderContract.SUBSCRIBER_TAGS_URI, subId);
					deleteFromTable(tagUri,
							"SUBSCRIBER_ID = ?", new String[]{Long.toString(subId)}, db, "SUBSCRIBER_TAGS");
			}
			rowsDeleted = deleteWithUri(uri, selection, selectionArgs, db);

			// The link and subscriber deletes commit together only when this is reached. An
			// exception before it leaves the transaction unmarked, so endTransaction rolls both
			// back.
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}

		return rowsDeleted;
	}

	private int deleteWithUri(Uri uri, String selection, String[] selectionArgs, SQLiteDatabase db) {
		if (isSingleItemUri(uri)) {
			long id = ContentUris.parseId(uri);
			// An id of 0 or less keeps the caller's own selection rather than matching _id.
			if (id > 0) {
				selection = "_id = ?";
				selectionArgs = new String[]{Long.toString(id)};
			}
		}
		String tableName = getTableName(uri);
		return deleteFromTable(uri, selection, selectionArgs, db, tableName);
	}

	private int deleteFromTable(Uri uri, String selection, String[] selectionArgs,
				   SQLiteDatabase db, String tableName) {
		int rowsDeleted = 0;
		if (tableName != null) {
			rowsDeleted = db.delete(tableName, selection, selectionArgs);
			// Notifies even when zero rows were deleted.
			getContext().getContentResolver().notifyChange(uri, null);
		}
		return rowsDeleted;
	}

}
