/*
 * Entry model holding a mutable id that defaults to zero.
 */
package com.brivolor.common.network.model

data class Entry (
	var id: Long = 0
)
