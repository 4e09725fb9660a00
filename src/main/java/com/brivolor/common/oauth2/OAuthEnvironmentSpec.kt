/*
 * Extends EnvironmentSpec with the OAuth settings that AppAuthAuthenticator copies into intent
 * extras when it starts the sign-in activity.
 */
package com.brivolor.common.oauth2

import com.brivolor.common.network.EnvironmentSpec

interface OAuthEnvironmentSpec : EnvironmentSpec {
    val authorizationEndpoint: String
    val clientId: String
    val scopes: List<String>
    val customTabColor: Int
    val redirectUri: String
    val tokenEndpoint: String
}
