/*
 * Base for subscriber submission callbacks, relaying every result to the wrapped
 * KillswitchCallback. Cache hits and successes go through the open deliver methods, which
 * subclasses may override. Failures are passed on as a RetrofitErrorWrapper, so a null or other
 * marker fails the cast. Subclasses supply handleFailure, which AtomApiClient.addSubscriber calls
 * after saving the subscriber offline when tokens are not refreshed.
 */
package com.brivolor.asubscribe.network

import com.brivolor.asubscribe.api.entity.AtomSubscriber
import com.brivolor.common.network.NetworkMarker
import com.brivolor.common.retrofit.RetrofitErrorWrapper
import com.brivolor.voyager.api.callback.KillswitchCallback
import retrofit.client.Response

abstract class AbstractSubscriberCallback(
    retrofitCallback: KillswitchCallback<Response>,
     val accountId: Long,
     val listId: Long,
    val subscriber: AtomSubscriber) : CallbackWrapper<Response>(retrofitCallback) {



    override fun hitCache(response: Response) {
        deliverCachedResponse(response)
    }

    override fun success(response: Response) {
        deliverResponse(response)
    }

    open fun deliverCachedResponse(response: Response) {
        voyagerCallback?.hitCache(response)
    }

    open fun deliverResponse(response: Response) {
        voyagerCallback?.success(response)
    }

    override fun failure(networkMarker: NetworkMarker?) {
        voyagerCallback?.apply {
            failure(networkMarker as RetrofitErrorWrapper)
        }
    }

    fun cancelCallback() {
        voyagerCallback?.cancel()
    }


    abstract fun handleFailure()
}
