/*
 * Runs an OAuth authorization-code login through AppAuth in a custom tab and records its outcome.
 * onCreate reads the endpoints, client id, redirect URI, scopes and tab color from intent extras,
 * then builds the request and launches it. The PendingIntents it passes route the redirect back to
 * this same activity. onNewIntent hands the returned intent to handleAuthResponse. That method
 * either exchanges the code for tokens or sorts out the error, saves a LoginFlowResult code
 * through AppContext and persists the auth state through AuthStateRepository. Each path that
 * finishes the activity first calls AppAuthAuthenticator.finishRefresh.
 */
package com.brivolor.common.oauth2

import android.app.Activity
import android.app.PendingIntent
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.graphics.drawable.toBitmap
import com.brivolor.common.AppContext
import com.brivolor.common.R
import com.brivolor.common.analytics.AnalyticsEvents
import com.brivolor.common.analytics.AnalyticsTracker
import com.brivolor.common.analytics.FirebaseAnalyticsProvider
import com.brivolor.common.login.LoginFlowResult
import com.brivolor.common.logging.AwLogger
import dagger.android.AndroidInjection
import javax.inject.Inject
import net.openid.appauth.AuthorizationException
import net.openid.appauth.AuthorizationRequest
import net.openid.appauth.AuthorizationResponse
import net.openid.appauth.AuthorizationService
import net.openid.appauth.AuthorizationServiceConfiguration
import net.openid.appauth.ResponseTypeValues
import net.openid.appauth.TokenResponse

class AppAuthActivity : Activity() {
    companion object {
        val TAG = AppAuthActivity::class.java.name
    }

    /**
     * Filled by AndroidInjection.inject at the start of onCreate; handleAuthResponse reads and
     * saves the auth state through it.
     */
    @Inject
    lateinit var authRepository: AuthStateRepository

    private lateinit var serviceConfiguration: AuthorizationServiceConfiguration
    private var authService: AuthorizationService? = null
    /**
     * Stops onCreate from launching a second request and makes onNewIntent ignore redirects until
     * one is launched; it is not saved in savedInstanceState, so a recreated activity starts at
     * false.
     */
    private var started = false

    override fun onCreate(savedInstanceState: Bundle?) {
        // Injection comes before super.onCreate, the order dagger-android requires for activities.
        AndroidInjection.inject(this)

        super.onCreate(savedInstanceState)

        val tracker = AppContext.instance.analyticsTracker

        if (!started) {
            started = true

            val authorizationEndpoint = intent.getStringExtra("extra_authorization_endpoint")
            val tokenEndpoint = intent.getStringExtra("extra_token_endpoint")

            val clientId = intent.getStringExtra("extra_client_id")
            val redirectUri = intent.getStringExtra("extra_redirect_uri")
            // Defaults to 0 when the extra is absent, and that value goes to setToolbarColor
            // unchanged.
            val customTabColor = intent.getIntExtra("extra_custom_tab_color", 0)

            val scopes = intent.getStringArrayListExtra("extra_scopes")

            // A missing required extra ends the flow: the error is logged, finishRefresh releases
            // the waiting refresh, and the activity finishes without saving any login result.
            if (authorizationEndpoint == null ||
                tokenEndpoint == null ||
                clientId == null ||
                redirectUri == null ||
                scopes == null
            ) {
                AwLogger.logException(
                    "AppAuthActivity",
                    "Invalid configuration",
                    IllegalArgumentException(
                        "Authorization URL, Token URL, Client Id, and Client Secret must be provided."
                    )
                )

                AppAuthAuthenticator.finishRefresh()
                finish()
                return
            }

            this.serviceConfiguration = AuthorizationServiceConfiguration(
                Uri.parse(authorizationEndpoint),
                Uri.parse(tokenEndpoint)
            )

            // Kept in a field so the token exchange in handleAuthResponse can reuse it and
            // onDestroy can dispose of it.
            this.authService = AuthorizationService(this)
            val authRequest =
                AuthorizationRequest
                    .Builder(
                        this.serviceConfiguration,
                        clientId,
                        ResponseTypeValues.CODE,
                        Uri.parse(redirectUri)
                    ).setScopes(scopes)
                    .build()

            val auth = this.authService
                ?: throw IllegalStateException("Authorization Service has not been created.")

            val uiBuilder =
                auth.createCustomTabsIntentBuilder(Uri.parse(authorizationEndpoint))
                    .setShowTitle(true)
                    .setToolbarColor(customTabColor)

            // Loads the back-arrow drawable as a bitmap for the tab's close button; the !! throws
            // if the drawable cannot be resolved.
            val closeDrawable = AppCompatResources.getDrawable(this, R.drawable.ic_arrow_back)?.toBitmap()!!
            uiBuilder.setCloseButtonIcon(closeDrawable)

            tracker.logEvent(
                FirebaseAnalyticsProvider.NAME,
                AnalyticsEvents.createEvent(
                    "authentication_prompt"
                )
            )

            // With SINGLE_TOP and CLEAR_TOP, the redirect comes back to the existing instance
            // through onNewIntent rather than creating a new activity, so started and authService
            // are still set.
            val intent = Intent(this, AppAuthActivity::class.java)
            intent.addFlags(
                Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
            )

            // The completion and cancellation PendingIntents are built from the same intent and
            // request code, so handleAuthResponse tells them apart only by whether a response or
            // an exception comes back.
            auth.performAuthorizationRequest(
                authRequest,
                PendingIntent.getActivity(this, authRequest.hashCode(), intent, 0),
                PendingIntent.getActivity(this, authRequest.hashCode(), intent, 0),
                uiBuilder.build()
            )
        }
    }

    override fun onDestroy() {
        // authService is null when onCreate returned early on missing extras, so the safe call
        // skips disposal then.
        this.authService?.dispose()
        super.onDestroy()
    }

    override fun onNewIntent(intent: Intent?) {
        // A redirect that arrives before a request was started is ignored, and the activity stays
        // open.
        if (intent != null && started) {
            handleAuthResponse(intent)
        }
    }

    private fun handleAuthResponse(intent: Intent) {
        // The redirect intent carries an authorization response or an exception, and the branches
        // below depend on which one is present.
        val authorizationResponse = AuthorizationResponse.fromIntent(intent)
        val authorizationException = AuthorizationException.fromIntent(intent)
        // The current auth state is changed in place, and save then writes the whole manifest
        // containing it.
        val appAuthState = this.authRepository.getCurrentState().appAuthAuthState

        val tracker = AppContext.instance.analyticsTracker

        if (authorizationResponse != null) {
            // Records the authorization response before the token exchange, so the state keeps it
            // even if the exchange fails.
            appAuthState.update(authorizationResponse, authorizationException)

            val auth = this.authService
                ?: throw IllegalStateException("Authorization Service has not been created.")

            // The exchange is asynchronous. Its callback saves SUCCESS or TOKEN_FAILURE, merges
            // the token response or error into the state, persists it and finishes. The return
            // below keeps the shared finish at the end of the method from running before the
            // exchange completes.
            auth.performTokenRequest(
                authorizationResponse.createTokenExchangeRequest()
            ) { tokenResponse: TokenResponse?, ex: AuthorizationException? ->
                if (ex != null) {
                    AwLogger.logException(
                        TAG,
                        "Failure with token request",
                        ex
                    )
					AppContext.instance.saveLoginResult(LoginFlowResult.TOKEN_FAILURE.code)
                }
				else {
					val params = AnalyticsEvents.createEvent(
						"login"
					)
					tracker.logEvent(
						FirebaseAnalyticsProvider.NAME,
						params
					)
					AppContext.instance.saveLoginResult(LoginFlowResult.SUCCESS.code)

				}

                appAuthState.update(tokenResponse, ex)
                this.authRepository.save()

                AppAuthAuthenticator.finishRefresh()
                finish()
            }

            return
        }

        if (authorizationException != null) {
            // These two codes are saved as CANCELLED. Other exceptions are logged and saved as
            // UNKNOWN_FAILURE.
            if (authorizationException.code == AuthorizationException.GeneralErrors.USER_CANCELED_AUTH_FLOW.code ||
                authorizationException.code == AuthorizationException.AuthorizationRequestErrors.ACCESS_DENIED.code) {
                AwLogger.logException(
                    TAG,
                    "User cancelled OAuth Flow",
                    authorizationException
                )
				AppContext.instance.saveLoginResult(LoginFlowResult.CANCELLED.code)
            }
            else {
				AwLogger.logException(
					TAG,
					"Request Failure",
					authorizationException
					)
				AppContext.instance.saveLoginResult(LoginFlowResult.UNKNOWN_FAILURE.code)
            }

            // Stores the error in the auth state with no response, then persists the manifest.
            appAuthState.update(null as AuthorizationResponse?, authorizationException)
            this.authRepository.save()
        }
        else {
            // With neither a response nor an exception, the auth state is not updated; the login
            // result is saved as UNKNOWN_FAILURE. The activity still finishes below.
            AwLogger.logException(
                TAG,
                "Unknown Error In OAuth Flow",
                Exception("Unknown Exception in Login Flow Occurred")
            )
            AppContext.instance.saveLoginResult(LoginFlowResult.UNKNOWN_FAILURE.code)
        }

        AppAuthAuthenticator.finishRefresh()
        finish()
    }
}
