package com.brivolor.common.login

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import com.brivolor.common.R
import java.lang.ref.WeakReference

/**
 * Handles the Prompt for Account Sign Up.
 */
class SignUpPrompt(
	provider: LoginProvider,
	private val retryButtonId: Int,
	private val linkViewId: Int,
	private val signUpUri: Uri
) {

	private var signUpButton: View? = null
	private var linkView: View? = null

	/**
	 * Reference to the loginProvider that prompted that this be shown.
	 */
	private val providerRef = WeakReference<LoginProvider>(provider)

	/**
	 * Binds the click handlers to the views found in the given activity.
	 */
	fun bindViews(activity: Activity) {
		// The click handlers hold weak references, so a retained prompt does not keep the activity
		// alive.
		val activityRef = WeakReference(activity)

		this.linkView = activity.findViewById(this.linkViewId)
		// If findViewById returns null, no listener is bound.
		this.linkView?.setOnClickListener {
			activityRef.get()?.startActivity(
				Intent(Intent.ACTION_VIEW, signUpUri)
			)
		}

		this.signUpButton = activity.findViewById(this.retryButtonId)
		this.signUpButton?.setOnClickListener {
			providerRef.get()?.onSignUpRequested()
		}
	}

	/**
	 * Handles login failures for an account. The return value states whether
	 * an error was shown for the login result or not.
	 *
	 * @return true if an error was shown, otherwise false.
	 */
	fun handleLoginResult(): Boolean {
		// If the provider has already been collected, nothing can be shown, so this returns false.
		val provider = providerRef.get() ?: return false
		// A value of 0 means no message. SUCCESS and any unrecognised code map to it and show no
		// error.
		val signUpMessageResId = when (provider.getResultCode()) {
			LoginFlowResult.CANCELLED.code ->
				R.string.login_flow_cancelled
			LoginFlowResult.TOKEN_FAILURE.code ->
				R.string.login_flow_failure
			LoginFlowResult.UNKNOWN_FAILURE.code ->
				R.string.login_flow_failure
			else ->
				0
		}

		if (0 != signUpMessageResId) {
			// the login flow was UNSUCCESSFUL
			provider.showError(signUpMessageResId)
			return true
		}

		return false
	}

}
