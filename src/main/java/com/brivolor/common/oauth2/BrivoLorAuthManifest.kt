package com.brivolor.common.oauth2

import java.util.ArrayList
import java.util.UUID

/**
 * The Manifest containing the auth states that are
 * available within the current app session.
 * @param states The currently available auth states available.
 * @param selectedState The auth state that is currently active.
 */
data class BrivoLorAuthManifest(
	val states: ArrayList<BrivoLorAuthState>,
	var selectedState: UUID
)
