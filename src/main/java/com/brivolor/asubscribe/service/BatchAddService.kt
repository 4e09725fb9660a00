package com.brivolor.asubscribe.service

import android.content.ContentUris
import android.content.Intent
import android.os.AsyncTask
import com.brivolor.asubscribe.SubscribeApplication
import com.brivolor.asubscribe.api.entity.AtomSubscriber
import com.brivolor.asubscribe.api.entity.FormTag
import com.brivolor.asubscribe.database.AtomDatabaseHelper
import com.brivolor.asubscribe.network.AbstractSubscriberCallback
import com.brivolor.asubscribe.network.SilentSubscriberCallback
import com.brivolor.asubscribe.provider.ProviderContract
import com.brivolor.common.AppContext
import com.brivolor.common.analytics.AnalyticsEvents
import com.brivolor.common.analytics.FirebaseAnalyticsProvider
import com.brivolor.common.logging.AwLogger
import com.brivolor.common.network.model.ApiError
import com.brivolor.voyager.api.callback.KillswitchCallback
import com.brivolor.voyager.api.entity.VoyagerError
import com.brivolor.voyager.api.entity.VoyagerErrorContainer
import retrofit.client.Response

/**
 * This service is responsible for uploading subscribers that are pending in the content provider.
 */
class BatchAddService
/**
 * Constructor for [BatchAddService].
 *
 * @param application - the SubscribeApplication used for content and API access
 */
(private val application: SubscribeApplication) {

    /**
     * Queries the database for all the subscribers that are in the PENDING state and posts them
     * to the API. This method will make the first API request after which the
     * [BatchAddService.BatchAddCallback] will keep making requests to drain all the pending
     * subscribers from the queue.
     *
     * @param intent - the intent to handle
     */
    fun handleIntent(intent: Intent) {
        val dataUri = intent.data

        // only upload subscribers if this is the uri we’re expecting
        if (ProviderContract.SUBSCRIBERS_URI == dataUri) {

            // The -1 default fails the check below, so an intent without "listId" uploads nothing.
            val listId = intent.getLongExtra("listId", -1)

            // only upload subscribers if we have a list id
            if (listId > 0) {
                val pending = loadPendingSubscribers(listId)

                // only upload the batch if we have subscribers
                if (!pending.isEmpty()) {
                    val tracker = application.analyticsTracker
                    val event = AnalyticsEvents.createEvent("added_subscriber_batch")
                    event["number_of_subscribers"] = pending.size
                    tracker.logEvent(FirebaseAnalyticsProvider.NAME, event)
                    // This flag is cleared only when advanceQueue empties the list. It stays true
                    // while a rate-limit retry is waiting.
                    uploadInProgress = true
                    uploadSubscribers(listId, pending)
                }
            }
        }
    }

    /**
     * Method that handles the upload of a batch to the API.
     * @param listId - the list id that the subscribers should be uploaded to
     * @param pending - the list of subscribers to upload
     */
    fun uploadSubscribers(
        listId: Long,
        pending: MutableList<AtomSubscriber>
    ) {
        // Only the head of the list is sent. The callback removes it and sends the next, so a
        // batch goes out one request at a time. This requires a non-empty list.
        val subscriber = pending[0]

        // A retried head already carries the tags loaded for its first send.
        if (subscriber.tags.isEmpty()) {
            loadFormTags(subscriber)
        }

        // The same list instance is passed on to every callback in the chain, so all of them
        // shrink one shared queue.
        val callback = BatchAddCallback(pending, this)

        val userId = AppContext.instance.currentUserId

        val subscriberRequest = SilentSubscriberCallback(
            callback, userId, listId,
            subscriber
        )
        // Setting request looks up the subscriber's provider row. This happens before the call is
        // made, so rowId is known when the response arrives.
        callback.request = subscriberRequest

        application.atomApiClient.addSubscriber(
            listId, subscriber,
            subscriberRequest
        )
    }

    /**
     * Queries the local content provider for subscribers that are in the PENDING state.
     *
     * @return a list of the pending subscribers.
     */
    private fun loadPendingSubscribers(listId: Long): MutableList<AtomSubscriber> {
        val resolver = application.contentResolver
        val cursor = resolver.query(
            ProviderContract.SUBSCRIBERS_URI,
            null,
            "STATUS = ?  AND LIST_ID = ?",
            AtomDatabaseHelper.pendingQueryArgs(
                listId
            ), null
        )
        // use closes the cursor once the list is built.
        return cursor.use {
            ProviderContract.cursorToSubscribers(it)
        }
    }

    /**
     * Queries the local content provider for tags associated to a particular subscriber.
     *
     * @param subscriber - the subscriber to query form tags for
     */
    private fun loadFormTags(subscriber: AtomSubscriber) {
        val tagUri = ContentUris.withAppendedId(
            ProviderContract.SUBSCRIBER_TAGS_URI, subscriber.subscriberId
        )
        val cursor = application.contentResolver.query(
            tagUri, null, null, null,
            null
        )

        // A null cursor leaves the subscriber without form tags. On an empty cursor, moveToFirst
        // leaves isAfterLast true, so the loop body never runs.
        cursor?.use { it ->
            it.moveToFirst()
            while (!it.isAfterLast) {
                subscriber.addFormTag(
                    FormTag(
                        it.getString(
                            it
                                .getColumnIndex("TAG_ID")
                        ),
                        it.getString(it.getColumnIndex("NAME"))
                    )
                )
                it.moveToNext()
            }
        }

    }

    companion object {
        /**
         * This flag is shared by every instance in the process and is not synchronized.
         */
        var uploadInProgress = false
    }

    /**
     * This class is a Voyager KillswitchCallback that will upload an entire batch of subscribers one
     * by one. It will handle success and failure cases to make sure the subscribers will be
     * uploaded correctly and then will broadcast a message when the entire list has been uploaded
     * from the queue.
     */
    class BatchAddCallback(
        /**
         * The list of subscribers to upload to the API.
         */
        private val subscribers: MutableList<AtomSubscriber>,
        /**
         * A reference to the service instance.
         */
        private val service: BatchAddService
    ) : KillswitchCallback<Response>(
        VoyagerErrorContainer()
    ) {

        /**
         * A reference to the request for this KillswitchCallback. This is needed to know the list id
         * so the batch can continue uploading.
         */
        var request: AbstractSubscriberCallback? = null
            set(value) {
                // The first row matching email and list id is taken. If several pending rows share
                // an email, only that first row is deleted on success.
                field = value
                if (value != null) {
                    // look up the provider row of the subscriber that is being uploaded
                    val cursor = service.application.contentResolver.query(
                        ProviderContract.SUBSCRIBERS_URI,
                        arrayOf("_id"),
                        "EMAIL_ADDRESS = ?  AND LIST_ID = ?",
                        arrayOf(value.subscriber.email, value.listId.toString()),
                        null
                    )
                    cursor?.use {
                        it.moveToFirst()
                        rowId = it.getLong(0)
                    }
                }
            }

        /**
         * The provider row of the subscriber being uploaded, -1 until [request] is set.
         */
        private var rowId: Long

        /**
         * rowId stays -1 until request is set. After that, deleteCachedRow targets the found row.
         */
        init {
            this.rowId = -1
        }

        /**
         * @param code  - The http status code.
         * @param error - The error that was caught by handle error methods.
         *
         * @return true if the error should cause the KillswitchCallback’s failure to be triggered
         */
        override fun error(code: Int, error: ApiError?): Boolean {
            return handleError(code, error as VoyagerError?)
        }

        /**
         * This is called when this load is triggered, but the cache has already returned a value.
         *
         * @param responseBody - the cached response
         */
        public override fun hitCache(responseBody: Response?) {
            onCacheHit(responseBody)
        }

        public override fun success(response: Response?) {
            handleSuccess(response)
        }

        /**
         * Handles successful API responses. This will delete the subscriber from the content provider
         * and make a request to the API to upload the next subscriber in the queue.
         * @param response - the successful response from the API
         */
        fun handleSuccess(response: Response?) {

            // The row is deleted before moving on, so a later batch will not reload this
            // subscriber as pending.
            deleteCachedRow()
            advanceQueue()
        }

        /**
         * Cache hits are ignored; only what the API returns is used.
         * @param response - the cached response
         */
        fun onCacheHit(response: Response?) {}

        /**
         * Handles API errors. On a rate limit error the upload waits ten seconds and then retries the
         * same subscriber; on other errors the queue moves on so the upload isn't halted.
         * @param errorCode - the http error code
         * @param error     - the Voyager error object
         *
         * @return - true if this method handles the error. False if the API Client should handle it.
         */
        fun handleError(errorCode: Int, error: VoyagerError?): Boolean {

            // Codes below 400 return false, leaving them to the base callback. The queue does not
            // advance for them.
            if (errorCode < 400) {
                //we don't care about these
                return false
            }

            //some error handling
            if (errorCode == 429) {
                // On 429 the list is not shortened, so the same head subscriber is resent after
                // the wait. This repeats for as long as 429 keeps coming back.
                val sleep = object : AsyncTask<Void?, Void?, Void?>() {
                    protected override fun doInBackground(vararg params: Void?): Void? {
                        try {
                            // 10000 ms is 10 seconds, spent off the main thread. If the sleep is
                            // interrupted, the exception is logged and the retry still goes ahead.
                            Thread.sleep(10000)
                        } catch (e: InterruptedException) {
                            AwLogger.logException(
                                "BatchAddSubscriberVoyagerCallback",
                                "Thread sleep after rate limit error was interrupted", e
                            )
                        }

                        return null
                    }

                    protected override fun onPostExecute(aVoid: Void?) {
                        super.onPostExecute(aVoid)
                        // The retry builds a new BatchAddCallback around the same shared list.
                        if (this@BatchAddCallback.request != null) {
                            //try again
                            service.uploadSubscribers(
                                this@BatchAddCallback.request!!.listId,
                                subscribers
                            )
                        }
                    }
                }
                sleep.execute()
            } else if (errorCode >= 500) {
                //don't do anything, just advance in the queue
                //the cached row is kept
                advanceQueue()
            } else {
                //delete the subscriber
                deleteCachedRow()
                // On other 4xx codes the row is deleted, so the subscriber is never retried. On
                // 5xx the row stays pending and is skipped only for this run.
                advanceQueue()
            }

            return true
        }

        /**
         * On a network failure the row stays pending, as with 5xx, and the batch moves on.
         */
        override fun handleNetworkError() {
            advanceQueue()
        }

        /**
         * Removes the currently uploaded subscriber from the list and if there are more subscribers in
         * the queue, makes a request to upload the next in the list. Once the queue is empty, this
         * method will broadcast a message indicating that there are not more subscribers to be uploaded
         */
        private fun advanceQueue() {
            //remove to the next item
            subscribers.removeAt(0)

            // On an empty list, removeAt(0) throws. Once the last subscriber is removed, the flag
            // is cleared and the success broadcast is sent exactly once per batch.
            if (subscribers.isEmpty()) {
                //we're done with the batch
                uploadInProgress = false

                //broadcast that we're done with the batch
                service.application
                    .sendBroadcast(Intent("com.brivolor.asubscribe.BATCH_UPLOAD_SUCCESS"))
            } else {
                //upload the next subscriber
                if (request != null) {
                    // If request is null, the batch stops here with uploadInProgress still true.
                    service.uploadSubscribers(this.request!!.listId, subscribers)
                }
            }
        }

        /**
         * Deletes a row from the content provider that was previously marked as pending.
         */
        private fun deleteCachedRow() {
            // With rowId -1 the delete targets SUBSCRIBERS_URI/-1.
            val uri = ProviderContract.SUBSCRIBERS_URI
            service.application
                .getContentResolver()
                .delete(ContentUris.withAppendedId(uri, rowId), null, null)
        }

        /**
         * Nothing to release, because each outcome is already handled in handleError, success and
         * handleNetworkError.
         */
        public override fun failureCleanup() {}
    }

}
