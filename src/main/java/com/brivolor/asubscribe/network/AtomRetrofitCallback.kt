/*
 * Relays Voyager results to the CallbackWrapper in atomApiCallback, which must be assigned before
 * any result arrives because it is lateinit. failureCleanup reports failure with an
 * EmptyNetworkError marker that carries no details.
 */
package com.brivolor.asubscribe.network

import com.brivolor.common.network.NetworkMarker
import com.brivolor.voyager.api.callback.KillswitchCallback
import com.brivolor.voyager.api.entity.VoyagerErrorContainer

class AtomRetrofitCallback<T> : KillswitchCallback<T>(VoyagerErrorContainer()) {

    lateinit var atomApiCallback: CallbackWrapper<T>

    override fun hitCache(cachedResponse: T) {
        atomApiCallback.hitCache(cachedResponse)
    }

    override fun success(response: T) {
        atomApiCallback.success(response)
    }



    override fun failureCleanup() {
        atomApiCallback.failure(EmptyNetworkError())
    }

    class EmptyNetworkError : NetworkMarker
}
