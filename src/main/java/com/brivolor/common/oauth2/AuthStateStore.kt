/*
 * Persistence contract for the auth manifest: reading stored JSON, which is null when absent,
 * saving it, and supplying Gson adapters for AuthState.
 */
package com.brivolor.common.oauth2

import com.google.gson.JsonDeserializer
import com.google.gson.JsonSerializer
import net.openid.appauth.AuthState

interface AuthStateStore {
	fun getManifestJson(): String?
	fun saveManifest(json: String)
	fun getSerializer(): JsonSerializer<AuthState>
	fun getDeserializer(): JsonDeserializer<AuthState>
}
