/*
 * Receives an API call's outcome: a wrapped response or bare value, a failure, a cached value, or
 * cancellation.
 */
package com.brivolor.common.network

import com.brivolor.common.api.ApiResponse

interface ApiCallback<T, W : ApiResponse<T>, E : NetworkMarker> {
    fun isCanceled(): Boolean
    fun success(response: W)
	fun success(value: T)
    fun failure(error: E?)
    fun hitCache(value: T)
}
