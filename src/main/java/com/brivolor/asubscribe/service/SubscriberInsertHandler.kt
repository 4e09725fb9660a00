/*
 * Stores one subscriber from an ACTION_INSERT intent: the subscriber row goes to the intent's data
 * URI, then its tags are bulk-inserted under a tag URI built from the new row id. Other actions
 * are ignored.
 */
package com.brivolor.asubscribe.service

import android.content.ContentResolver
import android.content.ContentUris
import android.content.Intent
import com.brivolor.asubscribe.api.entity.AtomSubscriber
import com.brivolor.asubscribe.provider.ProviderContract

/**
 * This handles a request that comes in to insert a subscriber, together with its tags, into
 * the content provider.
 */
class SubscriberInsertHandler {

    fun handleIntent(intent: Intent, contentResolver: ContentResolver) {
        val action = intent.action
        val subscriberUri = intent.data
        if (Intent.ACTION_INSERT == action) {
            //get the parcelable subscriber we're inserting/updating
            val subscriber = intent.getParcelableExtra<AtomSubscriber>(KEY_SUBSCRIBER)
            val listId = intent.getLongExtra("listId", -1)
            val accountId = intent.getLongExtra("accountId", -1)
            // Throws if the intent has no data URI. listId and accountId are stored as -1 when
            // their extras are absent.
            val insertedUri = contentResolver.insert(
                subscriberUri!!,
                ProviderContract.subscriberValues(
                    subscriber,
                    listId,
                    accountId
                )
            )
            // Tags are written only if the provider returned a URI for the new subscriber row.
            if (insertedUri != null) {
                if (!subscriber.tags.isEmpty()) {
                    // If the insert returned a URI ending in /42, parseId gives 42 and the tags go
                    // to SUBSCRIBER_TAGS_URI/42, tying them to that row.
                    val idUri = ContentUris.withAppendedId(
                        ProviderContract.SUBSCRIBER_TAGS_URI,
                        ContentUris.parseId(insertedUri)
                    )
                    contentResolver.bulkInsert(
                        idUri,
                        ProviderContract.subscriberTagValues(
                            subscriber,
                            accountId
                        )
                    )
                }
            }
        }
    }

    companion object {
        /**
         * The parcelable subscriber we're inserting into the provider.
         */
        const val KEY_SUBSCRIBER = "subscriber"
    }
}
