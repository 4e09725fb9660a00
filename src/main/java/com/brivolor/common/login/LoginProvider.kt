package com.brivolor.common.login

/**
 * A Login Provider.
 */
interface LoginProvider {

	/**
	 * Called by a Sign Up prompt requesting that a new session begins to allow for
	 * the creation of a new account.
	 */
	fun onSignUpRequested()

	/**
	 * Shows an error for a session, usually an error from a failed
	 * authentication
	 */
	fun showError(messageId: Int)

	/**
	 * Gets the identifier for the result of a login session
	 */
	fun getResultCode(): Int

}
