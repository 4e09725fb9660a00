package com.brivolor.asubscribe.network

import com.brivolor.common.AppContext
import com.brivolor.common.network.model.ApiError
import com.brivolor.voyager.api.callback.KillswitchCallback
import com.brivolor.voyager.api.entity.VoyagerError
import com.brivolor.voyager.api.entity.VoyagerErrorContainer
import retrofit.client.Response

/**
 * Single-method callback which handles potential error conditions for newly added subscribers.
 */
//TODO see if we can parameterize the response type
class SubscriberRetrofitCallback : KillswitchCallback<Response>(VoyagerErrorContainer()) {
    /**
     * Must be set before any response arrives, or the lateinit access throws.
     */
    lateinit var callbackWrapper: SubscriberUiCallback

    override fun error(responseCode: Int, apiError: ApiError?): Boolean {
        return handleErrorCode(responseCode, apiError as VoyagerError?)
    }

    override fun hitCache(response: Response) {
        onCachedResponse(response)
    }

    override fun success(response: Response) {
        onSuccessResponse(response)
    }

    /**
     * Handles a successful response from the signup endpoint: resets the form, updates the
     * loading state and dismisses it.
     *
     * @param response [Response]
     */
    fun onSuccessResponse(response: Response) {
        callbackWrapper.apply {
            showOutcome(false)
            setBusy(true)
            dismiss()
        }
    }

    /**
     * The request has ended, so the modal leaves its busy state before any message is shown.
     */
    override fun failureCleanup() {
        callbackWrapper.apply {
            showOutcome(false)
            setBusy(false)
        }
    }

    /**
     * A network error saves the subscriber offline and closes the modal instead of showing an
     * error.
     */
    override fun handleNetworkError() {
        resubmitSubscriber()
    }

    private fun resubmitSubscriber() {
        val subscriber = callbackWrapper.subscriber

        AppContext.instance.let {
            it.getApiClient<AtomApiClient>().apply {
                saveSubscriber(subscriber, callbackWrapper.accountId, callbackWrapper.listId)
                callbackWrapper.dismiss()
            }
        }

    }

    /**
     * 4xx shows the server message (e.g. 422), and counts as handled even with no error body. 500
     * and above (e.g. 503) saves offline like a network error. Any other code returns false,
     * leaving it to the base class.
     */
    fun handleErrorCode(errorCode: Int, error: VoyagerError?): Boolean {
        var handled = true
        when (errorCode) {
            in 400..499 -> if (error != null) {
                callbackWrapper.showError(error.message)
            }
            in 500..Int.MAX_VALUE -> resubmitSubscriber()
            else -> handled = false
        }
        return handled
    }

    /**
     * Cached responses are ignored.
     */
    fun onCachedResponse(response: Response) {

    }


}
