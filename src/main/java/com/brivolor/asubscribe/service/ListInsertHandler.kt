package com.brivolor.asubscribe.service

import android.content.ContentResolver
import android.content.Intent
import android.os.Parcelable
import com.brivolor.asubscribe.provider.ProviderContract
import com.brivolor.common.network.model.MailingList

/**
 * This handles a request that comes in to insert the lists of an account. The lists stored
 * for the account before are deleted first.
 */
class ListInsertHandler {

    fun handleIntent(intent: Intent, contentResolver: ContentResolver) {
        val action = intent.action
        val listsUri = intent.data
        val accountId = intent.getLongExtra(
            "accountId",
            -1
        )
        // Only ACTION_INSERT is handled; any other action leaves the provider untouched.
        if (Intent.ACTION_INSERT == action) {
            //delete the old lists of this account
            val whereArgs = arrayOf(accountId.toString())
            // The delete runs before the lists extra is checked, so an insert intent without that
            // extra still clears the account's stored lists. A missing "accountId" falls back to
            // -1.
            contentResolver.delete(
                listsUri!!,
                "ACCOUNT_ID = ?", whereArgs
            )
            //insert lists
            if (intent.hasExtra(KEY_LISTS)) {
                val parcelables: Array<Parcelable>? =
                    intent.getParcelableArrayExtra(KEY_LISTS)
                // A null array inserts nothing, and entries that are not MailingList are skipped.
                // Each list is written as a row under TAGS_URI.
                parcelables?.forEach { p ->
                    val mailingList = p as? MailingList
                    if (mailingList != null) {
                        contentResolver.insert(
                            ProviderContract.TAGS_URI,
                            ProviderContract.tagValues(
                                mailingList,
                                accountId
                            )
                        )
                    }
                }
            }
        }
    }

    companion object {
        const val KEY_LISTS = "listsToStore"
    }
}
