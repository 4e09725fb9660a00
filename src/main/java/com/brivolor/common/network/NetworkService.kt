/*
 * Network service contract: logging out and checking network availability for a context.
 */
package com.brivolor.common.network

import android.content.Context

interface NetworkService<E: EnvironmentSpec> {
	fun logout()
	fun isNetworkAvailable(context: Context): Boolean
}
