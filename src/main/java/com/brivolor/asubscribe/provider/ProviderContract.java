/*
 * Holds the provider's authority, its content URIs and its column names, along with converters
 * between model objects and ContentValues or Cursor rows. New subscriber rows start as PENDING.
 * Mailing lists and form tags are both written as TAGS rows and told apart by TAG_TYPE. The cursor
 * readers walk every row from first to last into a list.
 */
package com.brivolor.asubscribe.provider;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

import com.brivolor.asubscribe.api.entity.AtomSubscriber;
import com.brivolor.asubscribe.api.entity.FormTag;
import com.brivolor.common.network.model.MailingList;
import com.brivolor.common.network.model.Subscriber;

import java.util.ArrayList;
import java.util.List;

public class ProviderContract {

	/**
	 * Private, so subscriber column names are used only by the converters in this class.
	 */
	private interface SubscribersColumns {
		String _ID = BaseColumns._ID;
		String EMAIL_ADDRESS = "EMAIL_ADDRESS";
		String NAME = "NAME";
		String LIST_ID = "LIST_ID";
		String STATUS = "STATUS";
		String ACCOUNT_ID = "ACCOUNT_ID";
	}

	/**
	 * Package-visible, so AtomContentProvider can read the tag _ID column by name.
	 */
	interface TagsColumns {
		String _ID = BaseColumns._ID;
		String NAME = "NAME";
		String TAG_ID = "TAG_ID";
		String TAG_TYPE = "TAG_TYPE";
		String ACCOUNT_ID = "ACCOUNT_ID";
	}

	/**
	 * URI_MATCHER registers its patterns under this authority, so the URIs built below are the
	 * ones the provider matches.
	 */
	static final String AUTHORITY = "com.brivolor.asubscribe.provider";

	private static final String SUBSCRIBER_PATH = "subscribers";
	private static final String TAG_PATH = "tags";
	private static final String SUBSCRIBER_TAGS_PATH = "subscriber_tags";

	public static final Uri SUBSCRIBERS_URI =
			Uri.parse("content://" + AUTHORITY + "/" + SUBSCRIBER_PATH);

	public static final Uri TAGS_URI =
			Uri.parse("content://" + AUTHORITY + "/" + TAG_PATH);

	/**
	 * This base has no id. Appending a subscriber id with ContentUris.withAppendedId gives the
	 * subscriber_tags/# shape the provider queries and inserts into.
	 */
	public static final Uri SUBSCRIBER_TAGS_URI =
			Uri.parse("content://" + AUTHORITY + "/" + SUBSCRIBER_TAGS_PATH);

	public static ContentValues subscriberValues(Subscriber subscriber, long listId, long accountId) {
		ContentValues values = new ContentValues();
		values.put(SubscribersColumns.NAME, subscriber.getName());
		values.put(SubscribersColumns.EMAIL_ADDRESS, subscriber.getEmail());
		values.put(SubscribersColumns.LIST_ID, listId);
		values.put(SubscribersColumns.ACCOUNT_ID, accountId);
		// Subscriber rows are always created as PENDING.
		values.put(SubscribersColumns.STATUS, SubscriberStatus.PENDING.name());
		return values;
	}

	public static ContentValues tagValues(MailingList list, long accountId) {
		ContentValues values = new ContentValues();
		values.put(TagsColumns.NAME, list.getVersion());
		// TAG_ID holds the list's timestamp as a decimal string, so 1500 is stored as "1500". The
		// row is marked as a LIST tag.
		values.put(TagsColumns.TAG_ID, Long.toString(list.getTimestamp()));
		values.put(TagsColumns.TAG_TYPE, TagType.LIST.name());
		values.put(TagsColumns.ACCOUNT_ID, accountId);
		return values;
	}

	/**
	 * Builds one FORM-type ContentValues per tag, the shape the provider's subscriber_tags insert
	 * expects. An empty tag list gives an empty array.
	 */
	public static ContentValues[] subscriberTagValues(AtomSubscriber subscriber, long accountId) {

		List<FormTag> tags = subscriber.getTags();
		final List<ContentValues> valuePairs = new ArrayList<>();
		for (FormTag tag : tags) {
			ContentValues values = new ContentValues();
			values.put(TagsColumns.NAME, tag.getName());
			values.put(TagsColumns.TAG_ID, tag.getId());
			values.put(TagsColumns.TAG_TYPE, TagType.FORM.name());
			values.put(TagsColumns.ACCOUNT_ID, accountId);
			valuePairs.add(values);
		}
		return valuePairs.toArray(new ContentValues[tags.size()]);
	}

	/**
	 * On an empty cursor, moveToFirst fails and isAfterLast is true, so an empty list is returned.
	 * The cursor needs EMAIL_ADDRESS, NAME and _ID columns. It is left positioned past the last
	 * row and is not closed here.
	 */
	public static List<AtomSubscriber> cursorToSubscribers(Cursor cursor) {
		List<AtomSubscriber> subscribers = new ArrayList<>();
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			AtomSubscriber subscriber = new AtomSubscriber(
					cursor.getString(cursor.getColumnIndex(SubscribersColumns.EMAIL_ADDRESS))
			);
			subscriber.setName(cursor.getString(cursor.getColumnIndex(SubscribersColumns.NAME)));
			subscriber.setSubscriberId(cursor.getLong(cursor.getColumnIndex(SubscribersColumns._ID)));
			subscribers.add(subscriber);
			cursor.moveToNext();
		}

		return subscribers;
	}

	/**
	 * Reads TAG_ID as a long and NAME for each row. Every MailingList is built with null as its
	 * first argument.
	 */
	public static List<MailingList> cursorToTags(Cursor cursor) {
		List<MailingList> tags = new ArrayList<>();
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			tags.add(
					new MailingList(
							null,
							cursor.getLong(cursor.getColumnIndex(TagsColumns.TAG_ID)),
							cursor.getString(cursor.getColumnIndex(TagsColumns.NAME))
					)
			);
			cursor.moveToNext();
		}

		return tags;
	}

	/**
	 * Stored in TAG_TYPE by name().
	 */
	public enum TagType {
		LIST,
		FORM
	}

	/**
	 * Stored in STATUS by name().
	 */
	public enum SubscriberStatus {
		PENDING,
		DUPLICATE,
		ERROR
	}

}
