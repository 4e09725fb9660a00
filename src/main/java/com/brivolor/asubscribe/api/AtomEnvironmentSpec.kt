/*
 * Supplies the OAuth settings for the Atom API. Both base URLs are read from system properties
 * once, when each instance is constructed, so setting the properties beforehand points a new
 * instance at another server. equals and hashCode use only the two base URLs, because every other
 * value is constant.
 */
package com.brivolor.asubscribe.api

import com.brivolor.common.oauth2.OAuthEnvironmentSpec

/**
 * Atom API and sign-in endpoints. The base URLs are read from the system properties
 * asubscribe.apiBaseUrl and asubscribe.authBaseUrl when constructed; the production URLs are the defaults.
 */
class AtomEnvironmentSpec : OAuthEnvironmentSpec {

    val baseUrl: String = System.getProperty("asubscribe.apiBaseUrl", "https://api.mailvendor.example")

    private val authBaseUrl: String = System.getProperty("asubscribe.authBaseUrl", "https://auth.mailvendor.example")

    /**
     * Kotlin initializes properties in declaration order, so authBaseUrl must stay above the
     * endpoints that are built from it.
     */
    override val authorizationEndpoint: String = "$authBaseUrl/oauth2/authorize"

    override val tokenEndpoint: String = "$authBaseUrl/oauth2/token"

    override val clientId: String = "asubscribe-android"

    override val redirectUri: String = "com.brivolor.asubscribe:/oauth2redirect"

    override val scopes: List<String> = listOf("lists", "subscribers")

    /**
     * The literal is a Long above Int.MAX_VALUE, and toInt keeps its bits: the result is an opaque
     * ARGB color held as a negative Int.
     */
    override val customTabColor: Int = 0xFF1E88E5.toInt()

    override fun equals(other: Any?): Boolean {
        return other is AtomEnvironmentSpec && baseUrl == other.baseUrl && authBaseUrl == other.authBaseUrl
    }

    override fun hashCode(): Int {
        return 31 * baseUrl.hashCode() + authBaseUrl.hashCode()
    }
}
