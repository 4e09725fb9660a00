/*
 * A login screen that decides on each resume where the user goes next. With an access token and a
 * known user id it moves on at once, and with a token but no id it first fetches the account to
 * learn the id. Without a token it may show an invalid-PIN dialog, consumes any pending login
 * result and redraws the screen. Sign-up starts the OAuth2 activity with endpoints taken from the
 * current environment. One loading flag is shared by these paths and drives the swap between the
 * idle views and the progress views.
 */
package com.brivolor.asubscribe

import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.brivolor.asubscribe.api.AtomEnvironmentSpec
import com.brivolor.asubscribe.network.AtomRetrofitCallback
import com.brivolor.asubscribe.network.CallbackWrapper
import com.brivolor.asubscribe.phone2gallery.Phone2GalleryActivity
import com.brivolor.common.dialog.DialogFactory
import com.brivolor.common.dialog.MessageDialog.DialogClickListener
import com.brivolor.common.login.LoginProvider
import com.brivolor.common.login.SignUpPrompt
import com.brivolor.common.network.NetworkMarker
import com.brivolor.common.network.model.Account
import com.brivolor.common.oauth2.AppAuthActivity
import com.google.android.material.snackbar.Snackbar
import java.util.ArrayList

class LoginActivity() : BaseActivity(), LoginProvider {

    /**
     * The flag is set true when the OAuth2 flow or the account fetch starts, and cleared by a
     * handled login result or a failed fetch; onResume redraws from it.
     */
    private var loading: Boolean = false
    /**
     * Delegate handling the login and sign-up buttons.
     */
    private val loginProviderDelegate : SignUpPrompt = SignUpPrompt(
        this,
        R.id.action_login,
        R.id.action_signup,
        Uri.parse("http://www.mailvendor.example/pricing.htm?utm_source=Android&utm_medium=mobile_signup_app")
    )
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        layoutInflater.inflate(R.layout.activity_login, LayoutUtils.root(this))

        loginProviderDelegate.bindViews(this)

        handleGooglePlayServicesStatus()

    }
    /**
     * With no network only an error is shown, and with no environment spec nothing happens and the
     * screen stays idle.
     */
    override fun onSignUpRequested() {
        val api = getSubscribeApplication().atomApiClient

        if(!api.isNetworkAvailable(applicationContext)) {
            showError(R.string.error_no_connection)
        } else {
            val env: AtomEnvironmentSpec? = getSubscribeApplication().atomApiClient.currentEnvironmentSpec as AtomEnvironmentSpec?
            if(env != null) {
                // The flag is set before leaving so that on return onResume keeps the progress
                // views up until a login result has been handled.
                this.setLoading(true)

                // Start the login activity.
                val intent = Intent(this, AppAuthActivity::class.java).apply {
                    putExtra("extra_authorization_endpoint", env.authorizationEndpoint)
                    putExtra("extra_client_id", env.clientId)
                    putExtra("extra_token_endpoint", env.tokenEndpoint)
                    putExtra("extra_custom_tab_color", env.customTabColor)
                    putExtra("extra_redirect_uri", env.redirectUri)
                    // The scopes are copied into an ArrayList because putStringArrayListExtra
                    // takes only that type.
                    putStringArrayListExtra("extra_scopes", ArrayList<String>(env.scopes))
                    // Together with SINGLE_TOP, CLEAR_TOP reuses a running AppAuthActivity and
                    // clears the activities above it instead of stacking a new copy.
                    addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                }

                startActivity(intent)
            }

        }
    }

    /**
     * Logos and buttons show when idle, and the spinner and message show when loading; the field
     * is written too, so later resumes restore the same state.
     */
    private fun setLoading(loading: Boolean) {
        this.loading = loading

        val loadingVisibility: Int
        val staticVisibility: Int
        if(loading) {
            loadingVisibility = View.VISIBLE
            staticVisibility = View.GONE

            val textView = findViewById<TextView>(R.id.loading_message)
            // This is the default sign-in text; fetchAccount overwrites it right after calling
            // here.
            textView.setText(R.string.oauth2_loading_sign_in)
        } else {
            loadingVisibility = View.GONE
            staticVisibility = View.VISIBLE
        }

        // Static views
        findViewById<View>(R.id.atom_logo).visibility = staticVisibility
        findViewById<View>(R.id.brivolor_logo).visibility = staticVisibility
        findViewById<View>(R.id.action_login).visibility = staticVisibility
        findViewById<View>(R.id.action_signup).visibility = staticVisibility

        // Loading views
        findViewById<View>(R.id.loading_indicator).visibility = loadingVisibility
        findViewById<View>(R.id.loading_message).visibility = loadingVisibility
    }

    fun openNextScreen() {
        val intent: Intent
        // A share into the app, marked by EXTRA_STREAM, goes to the gallery screen with the share
        // data copied across, and anything else goes to AddSubscriberActivity.
        val intentHasContent : Boolean = getIntent().hasExtra(Intent.EXTRA_STREAM)
        if (intentHasContent) {
            intent = Intent(this, Phone2GalleryActivity::class.java)
            Phone2GalleryActivity.fillShareIntent(intent, getIntent())
        } else {
            intent = Intent(this, AddSubscriberActivity::class.java)
        }

        startActivity(intent)
        // Login is finished so that back does not return to it.
        finish()

    }

    override fun onResume() {
        super.onResume()
        if(getSubscribeApplication().hasAccessToken()) {
            // A value of -1 marks an unknown user id, so a token alone is not enough and the
            // account must be fetched first.
            if(getSubscribeApplication().currentUserId != -1L) {
                openNextScreen()
            } else {
                fetchAccount()
            }
        } else {

            val extras = intent.extras
            if (extras != null) {
                val showInvalidPinCodeMessage = extras.getBoolean("showInvalidPinMessage", false)
                if (showInvalidPinCodeMessage) {
                    showInvalidPinDialog()
                }
            }

            // Reset the loading state once a login result has been handled, then refresh the UI
            // according to the current loading state of the activity.
            if(loginProviderDelegate.handleLoginResult()) {
                loading = false
                getSubscribeApplication().clearLoginResult()
            }
            setLoading(loading)
        }
    }

    /**
     * It shows the progress views with the account message, then asks the API for the account and
     * reacts in the callback.
     */
    private fun fetchAccount() {
        this.setLoading(true)
        val textView = findViewById<TextView>(R.id.loading_message)
        textView.setText(R.string.oauth2_loading_account)


        val api = getSubscribeApplication().atomApiClient

        val accountCallback = object : CallbackWrapper<Account>(AtomRetrofitCallback<Account>()) {

            // Cached results are ignored so that only a live response can pick the user id.
            override fun hitCache(result: Account) {
                // no-op (do nothing with the cache)
            }

            override fun success(result: Account) {
                // An account without entries has no user id to sign in with, so it fails like none.
                if (result.firstEntryId == -1L) {
                    showError(R.string.oauth2_login_failure)
                    getSubscribeApplication().clearSession()
                    setLoading(false)
                } else {
                    getSubscribeApplication().currentUserId = result.firstEntryId
                    getSubscribeApplication().trackUserId()

                    openNextScreen()
                }
            }

            // Unlike an account with no entries, a failure clears the session without showing an
            // error.
            override fun failure(error: NetworkMarker?) {
                getSubscribeApplication().clearSession()
                setLoading(false)
            }
        }

        // Hand the wrapper to its adapter before starting the request.
        (accountCallback.voyagerCallback as AtomRetrofitCallback<Account>).atomApiCallback = accountCallback
        api.fetchAccounts(accountCallback)

    }

    private fun showInvalidPinDialog() {
        // The dialog is tagged "InvalidPinLogout" and offers only a dismiss action.
        showDialog("InvalidPinLogout", DialogFactory.createMessageDialog(
                        getString(R.string.invalid_pin_logout_dialog_message),
                        getString(R.string.invalid_pin_logout_dialog_title),
                        DismissListener()))
    }

    class DismissListener : DialogClickListener() {
        override fun onClick(dialog: DialogInterface, id: Int) {
            dialog.dismiss()
        }
    }

    /**
     * The result lives on the application object and is cleared in onResume once handleLoginResult
     * reports it handled.
     */
    override fun getResultCode(): Int {
        return getSubscribeApplication().loginResult
    }

    override fun showError(message: Int) {
        Snackbar.make(findViewById(R.id.atom_logo), message, Snackbar.LENGTH_LONG).show();
    }

    override fun getScreenName(): String? = null

    val analyticsName: String
        get() = "Login"

}
