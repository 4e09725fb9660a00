/*
 * Pairs a UUID identity with a replaceable AppAuth AuthState. Two instances are equal only when
 * both the identity and the AuthState compare equal. hashCode combines the same two fields with
 * the factor 31, so it stays consistent with equals but changes whenever appAuthAuthState is
 * reassigned.
 */
package com.brivolor.common.oauth2

import java.util.UUID
import net.openid.appauth.AuthState

/**
 * State object used with AppAuth to represent the state of an OAuth Session.
 */
class BrivoLorAuthState(
	val identity: UUID,
	var appAuthAuthState: AuthState
) {
	override fun equals(other: Any?): Boolean {
		return if (this === other) true else {
			if (other is BrivoLorAuthState) {
				return this.identity == other.identity &&
					this.appAuthAuthState == other.appAuthAuthState
			}
			return false
		}
	}

	override fun hashCode(): Int {
		var result = identity.hashCode()
		result = 31 * result + appAuthAuthState.hashCode()
		return result
	}

	override fun toString(): String {
		return "BrivoLorAuthState(identity=${this.identity}" +
			", appAuthAuthState=${this.appAuthAuthState})"
	}
}
