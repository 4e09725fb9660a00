/*
 * Supplies one header name and value pair, or null when none applies.
 */
package com.brivolor.common.network

interface AuthHeaderSource {
	fun getAuthHeader(): Pair<String, String>?
}
