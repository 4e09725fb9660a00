package com.brivolor.common.oauth2

import com.brivolor.common.logging.AwLogger
import com.google.gson.GsonBuilder
import java.util.ArrayList
import java.util.UUID
import javax.inject.Inject
import net.openid.appauth.AuthState

class AuthStateRepository @Inject constructor(
	private val persister: AuthStateStore
) {
	private var currentState: BrivoLorAuthState
	private var manifest: BrivoLorAuthManifest

	/**
	 * Starts with one fresh, unauthorized state that is already selected, so getCurrentState has a
	 * value before load runs.
	 */
	init {
		val identity = UUID.randomUUID()
		val state = AuthState()
		this.currentState = BrivoLorAuthState(identity, state)
		this.manifest = BrivoLorAuthManifest(ArrayList(
			listOf(
				this.currentState
			)
		), this.currentState.identity)
	}

	/**
	 * Gets the current persisted auth state.
	 */
	fun getCurrentState(): BrivoLorAuthState {
		// Set the current state only if we can find one
		if (this.manifest.selectedState != currentState.identity) {
			// If the selected identity is missing from the manifest, the selection falls back to
			// the current identity instead of failing.
			manifest.states.firstOrNull {
				it.identity == this.manifest.selectedState
			}.let {
				if (it == null) {
					manifest.selectedState = currentState.identity
				} else {
					currentState = it
				}
			}
		}
		return currentState
	}

	/**
	 * Loads the persisted manifest, or persists the current one if none could be read.
	 */
	fun load() {
		var previousManifest: BrivoLorAuthManifest? = null
		val previousJson = this.persister.getManifestJson()

		// Any read or parse failure leaves previousManifest null. The default manifest then
		// overwrites the stored one.
		if (previousJson != null) {
			try {
				val gson = GsonBuilder()
					.registerTypeAdapter(AuthState::class.java, this.persister.getDeserializer())
					.create()

				previousManifest = gson.fromJson(previousJson, BrivoLorAuthManifest::class.java)
			} catch (ex: Exception) {
				AwLogger.logException(
					"AuthStateRepository",
					"Unable to read previous auth state manifest.",
					ex
				)
			}
		}

		// if there was a previous manifest saved, we should use it
		if (previousManifest != null) {
			// currentState is not replaced here. The next call to getCurrentState picks up the
			// selected state.
			manifest = previousManifest
		} else {
			// On first run this persists the in-memory default, so later loads find a manifest.
			this.save()
		}
	}

	/**
	 * Resets the current AppAuth state.
	 */
	fun reset() {
		// Only the AuthState is replaced. The identity and the manifest selection are kept.
		this.getCurrentState().appAuthAuthState = AuthState()
		this.save()
	}

	/**
	 * Serializes the manifest and hands it to the persister.
	 */
	fun save() {
		val gson = GsonBuilder()
			.registerTypeAdapter(AuthState::class.java, this.persister.getSerializer())
			.create()

		val json = gson.toJson(this.manifest)
		this.persister.saveManifest(json)
	}
}
