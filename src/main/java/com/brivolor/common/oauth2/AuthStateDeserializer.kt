/*
 * Gson adapter that rebuilds an AppAuth AuthState by turning the JSON element back into a string
 * for AuthState.jsonDeserialize; a null element yields null.
 */
package com.brivolor.common.oauth2

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import java.lang.reflect.Type
import net.openid.appauth.AuthState

class AuthStateDeserializer: JsonDeserializer<AuthState> {
	override fun deserialize(
		json: JsonElement?,
		typeOfT: Type?,
		context: JsonDeserializationContext?
	): AuthState? {
		if (json == null) {
			return null
		}

		return AuthState.jsonDeserialize(
			json.toString()
		)
	}
}
