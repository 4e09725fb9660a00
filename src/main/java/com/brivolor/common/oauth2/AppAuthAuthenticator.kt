package com.brivolor.common.oauth2

import android.content.Intent

import com.brivolor.common.AppContext
import com.squareup.okhttp.Authenticator
import com.squareup.okhttp.Request
import com.squareup.okhttp.Response

import java.net.Proxy
import java.util.concurrent.CountDownLatch

import net.openid.appauth.AuthState
import net.openid.appauth.AuthorizationException
import net.openid.appauth.AuthorizationService

class AppAuthAuthenticator(
    private val environmentSpec: OAuthEnvironmentSpec,
    private val authStateRepository: AuthStateRepository
) : Authenticator {

    companion object {
        /**
         * Shared by every instance. A request that needs sign-in takes it before starting the
         * sign-in activity and blocks on it until finishRefresh counts it down.
         */
        private var refreshLatch: CountDownLatch? = null

        @Synchronized
        fun finishRefresh() {
            refreshLatch?.countDown()

            // The latch starts at 1, so one release clears it. The next takeRefreshLatch then
            // creates a fresh latch.
            if (refreshLatch?.count == 0L) {
                refreshLatch = null
            }
        }

        /** The pending sign-in's latch, created if there is none; requests waiting together share it. */
        @Synchronized
        fun takeRefreshLatch(): CountDownLatch =
            refreshLatch ?: CountDownLatch(1).also { refreshLatch = it }

        fun awaitRefreshLatch(latch: CountDownLatch){
            latch.await()
        }

    }

    override fun authenticate(proxy: Proxy?, response: Response?): Request? {
        if (response == null || response.request() == null) {
            return null
        }

        var authState = authStateRepository.getCurrentState().appAuthAuthState

        val context = AppContext.instance
        val originalRequest = response.request()
        val newRequestBuilder = originalRequest.newBuilder().removeHeader("Authorization")

        val authService = AuthorizationService(context)

        fun refreshTokens(){
            // performActionWithFreshTokens reports through a callback. This latch holds
            // authenticate until that callback has set or skipped the header.
            val performLatch = CountDownLatch(1)
            authState.performActionWithFreshTokens(authService, object :
                AuthState.AuthStateAction {
                override fun execute(
                    accessToken: String?,
                    idToken: String?,
                    ex: AuthorizationException?
                ) {
                    if (ex == null) {
                        newRequestBuilder.header("Authorization", "Bearer $accessToken")
                        authStateRepository.save()
                    } else {
                        //If an error occurred reset the entire auth state
                        authStateRepository.reset()
                    }

                    performLatch.countDown()
                }
            })

            performLatch.await()
        }

        fun launchAuth() {
            val authActivityIntent =
                Intent(context, AppAuthActivity::class.java).apply {
                putExtra("extra_authorization_endpoint", environmentSpec.authorizationEndpoint)
                putExtra("extra_client_id", environmentSpec.clientId)
                putExtra("extra_token_endpoint", environmentSpec.tokenEndpoint)
                putExtra("extra_custom_tab_color", environmentSpec.customTabColor)
                putExtra("extra_redirect_uri", environmentSpec.redirectUri)
                putStringArrayListExtra("extra_scopes", ArrayList(environmentSpec.scopes))
                flags =
                    Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
            }

            // Taken before the activity starts, so a release that comes before the wait still counts.
            val latch = takeRefreshLatch()
            context.startActivity(authActivityIntent)

            //Block until the refresh latch is released, then fetch a fresh token
            awaitRefreshLatch(latch)

            refreshTokens()
        }

        if (authState.isAuthorized) {
            // Reaching this point means the server rejected the current token, so a refresh is
            // forced even if the token has not expired.
            authState.needsTokenRefresh = true
            refreshTokens()
        } else {
            launchAuth()
        }

        // Both paths block until they finish, so the service is no longer in use here.
        authService.dispose() //Call dispose

        // A failed refresh leaves the builder without the header. Returning null makes OkHttp
        // deliver the 401 instead of retrying.
        val newRequest = newRequestBuilder.build()

        //If we still don't have an Authorization header set, return a null request
        return newRequest.header("Authorization")?.let {
            newRequest
        }
    }

    override fun authenticateProxy(proxy: Proxy?, response: Response?) = authenticate(proxy, response)
}
