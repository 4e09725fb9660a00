/*
 * Gives Gson a JsonSerializer for AppAuth's AuthState objects.
 */
package com.brivolor.common.oauth2

import com.google.gson.JsonElement
import com.google.gson.JsonParser
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer

import java.lang.reflect.Type

import net.openid.appauth.AuthState

/**
 * Serializes an [AuthState] through its own JSON string form.
 */
class AuthStateSerializer : JsonSerializer<AuthState> {
    /**
     * Parsing the string back into a JsonElement makes Gson embed the state as a nested JSON
     * object rather than as a quoted string.
     */
    override fun serialize(
        src: AuthState?,
        typeOfSrc: Type?,
        context: JsonSerializationContext?
    ): JsonElement = JsonParser().parse(src?.jsonSerializeString())
}
