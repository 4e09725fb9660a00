/*
 * Base for network services that keeps an optional environment spec and reports connectivity from
 * the active network's info. It returns true only when that info exists and reports connected.
 */
package com.brivolor.common.network

import android.content.Context
import android.net.ConnectivityManager

abstract class BaseNetworkService<E: EnvironmentSpec>: NetworkService<E> {

    var currentEnvironmentSpec: EnvironmentSpec? = null

	@Suppress("DEPRECATION")
	override fun isNetworkAvailable(context: Context): Boolean {
		val connectivityManager =
			context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
		val activeNetworkInfo = connectivityManager.activeNetworkInfo
		return activeNetworkInfo != null && activeNetworkInfo.isConnected
	}

}
