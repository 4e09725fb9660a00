/*
 * Gson model of an account's entries, where firstEntryId gives the first id, or -1 when empty.
 */
package com.brivolor.common.network.model

import com.google.gson.annotations.SerializedName

data class Account(
	@SerializedName("entries")
	val entries: List<Entry> = ArrayList()
) {
	val firstEntryId: Long
		get() =
			if (entries.isEmpty()) -1L else entries[0].id
}
