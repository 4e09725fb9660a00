/*
 * Lists the outcomes of a login flow, each with an integer code.
 */
package com.brivolor.common.login

enum class LoginFlowResult(val code: Int) {
	SUCCESS(0),
	CANCELLED(1),
	UNKNOWN_FAILURE(2),
	TOKEN_FAILURE(3)
}
