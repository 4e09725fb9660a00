/*
 * Adapts ApiCallback to a wrapped KillswitchCallback: cancellation is read from it, and is false
 * when it is null, while an ApiResponse success is unwrapped to its data.
 */
package com.brivolor.asubscribe.network

import com.brivolor.common.api.ApiResponse
import com.brivolor.common.network.ApiCallback
import com.brivolor.common.network.NetworkMarker
import com.brivolor.voyager.api.callback.KillswitchCallback

abstract class CallbackWrapper<T>(val voyagerCallback: KillswitchCallback<T>?) : ApiCallback<T, ApiResponse<T>, NetworkMarker> {

    override fun isCanceled(): Boolean {
        return voyagerCallback?.isCanceled() ?: false
    }

    override fun success(apiResponse: ApiResponse<T>) {
        success(apiResponse.data)
    }
}
