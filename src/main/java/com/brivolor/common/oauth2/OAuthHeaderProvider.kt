package com.brivolor.common.oauth2

import com.brivolor.common.AppContext
import com.brivolor.common.network.AuthHeaderSource
import net.openid.appauth.AuthorizationService

/**
 * Provides the auth header value.
 */
class OAuthHeaderProvider(
	private val authStateRepository: AuthStateRepository
) : AuthHeaderSource {

	/**
	 * Gets the authorization header for the current appAuth state.
	 * @return The authorization header, or null if the current state is not authorized.
	 */
	override fun getAuthHeader(): Pair<String, String>? {

		// get the app auth state for the current auth state
		val appAuthState = this.authStateRepository.getCurrentState()

		val state = appAuthState.appAuthAuthState
		// An unauthorized state gives null, so no header is sent. An authorized state gives
		// "Bearer " followed by its current access token.
		return if (state.isAuthorized){
			Pair("Authorization", "Bearer ${state.accessToken}")
		} else {
			null
		}
	}

	/**
	 * Gets the AuthorizationService for the Application Context.
	 */
	fun getAuthorizationService(): AuthorizationService {
		// A new service is built from the application instance on every call. The caller holds the
		// returned service.
		return AuthorizationService(AppContext.instance)
	}
}
