package com.brivolor.common.logging

import android.util.Log
import com.google.firebase.crashlytics.FirebaseCrashlytics

/**
 * The collection flag is applied in init and checked again in every method, so one instance never
 * switches between the two modes.
 */
open class CrashReporter @JvmOverloads constructor(
	private val enabled: Boolean,
	private val crashlytics: FirebaseCrashlytics = FirebaseCrashlytics.getInstance()
): LogSink {
	init {
		crashlytics.setCrashlyticsCollectionEnabled(this.enabled)
	}

	/**
		Records a non-fatal exception in Crashlytics, or logs it to the
		android log when reporting is disabled.
		@param throwable The caught exception for logging to Crashlytics.
	 */
	override fun logThrowable(throwable: Throwable) {
		if (enabled) {
			crashlytics.recordException(throwable)
		} else {
			Log.e(
				CrashReporter::class.java.name,
				"Capturing Crashlytics Exception",
				throwable
			)
		}
	}

	/**
		Logs user identifying information in Crashlytics.
		@param userId The userId to log to Crashlytics. If the userId
		is already set in Crashlytics, it will be overwritten.
	 */
	override fun setUserId(userId: String) {
		// Blank or whitespace-only ids are skipped, so an id already set in Crashlytics is never
		// replaced with an empty value.
		if (enabled && !userId.isBlank()) {
			crashlytics.setUserId(userId)
		}
	}

	/**
		Logs non-fatal information within Crashlytics when reporting is enabled,
		otherwise logs it to the android log.
		@param priority The priority that the log is to be reported under as defined by the
		Android Log.* constants.
		@param tag The tag to be assigned to the log context.
		@param message The logged message.
	 */
	override fun log(priority: Int, tag: String, message: String) {
		// When enabled, priority and tag are dropped and only the message text reaches
		// Crashlytics.
		if (enabled) {
			logToCrashlytics(message)
		} else {
			logDebug(priority, tag, message)
		}
	}

	/**
		Logs non-fatal information within Crashlytics.
		@param message The logged message.
	 */
	private fun logToCrashlytics(message: String) {
		crashlytics.log(message)
	}

	/**
		Logs debugging information to the android log.
		@param priority The priority that the log is to be reported under as defined by the
		Android Log.* constants.
		@param tag The tag to be assigned to the log context.
		@param message The logged message.
	 */
	open fun logDebug(priority: Int, tag: String, message: String) {
		// Priorities other than DEBUG, INFO and ERROR, such as VERBOSE or WARN, are silently
		// dropped.
		when (priority) {
			Log.DEBUG -> Log.d(tag, message)
			Log.INFO -> Log.i(tag, message)
			Log.ERROR -> Log.e(tag, message)
		}
	}

}
