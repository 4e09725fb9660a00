/*
 * A subscriber callback whose handleFailure does nothing, so when addSubscriber skips the token
 * refresh and stores the subscriber offline, no UI is told about it.
 */
package com.brivolor.asubscribe.network

import com.brivolor.asubscribe.api.entity.AtomSubscriber
import com.brivolor.voyager.api.callback.KillswitchCallback
import retrofit.client.Response

class SilentSubscriberCallback(retrofitCallback: KillswitchCallback<Response>,
                               accountId: Long,
                               listId: Long,
                               subscriber: AtomSubscriber) : AbstractSubscriberCallback(retrofitCallback, accountId, listId, subscriber) {
    override fun handleFailure() {
        //Swallow errors

    }
}
