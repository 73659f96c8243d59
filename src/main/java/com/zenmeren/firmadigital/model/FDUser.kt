/*
 * Holds a user's name parts, signature counters and last subscription data, with -1 defaults
 * meaning no paid pack or subscription start yet.
 */
package com.zenmeren.firmadigital.model

import java.util.Date

data class FDUser(
		var name: String = "",
		var lastName: String = "",
		var numAvailableSignatures: Int = 0,
		var numLastPayedSignaturePack: Int = -1,
		var lastActiveSubscriptionStartDate: Long = -1,
		var lastActiveSubscriptionIsAnual: Boolean = false,
		var isAndroid: Boolean = true
) {

	/**
	 * Splits the display name on commas and takes the first and last pieces, so "Ana" gives both
	 * name and lastName "Ana", and null gives empty strings.
	 */
	constructor(displayName: String?) : this(displayName?.split(",")?.first() ?: "", displayName?.split(",")?.last()
			?: "")

	fun setDisplayName(displayName: String?) {
		name = displayName?.split(",")?.first() ?: ""
		lastName = displayName?.split(",")?.last() ?: ""
	}

	override fun toString(): String {
		return "name($name); lastName($lastName)" +
				"available($numAvailableSignatures) lastPack($numLastPayedSignaturePack) " +
				"subsStartDate(${Date(lastActiveSubscriptionStartDate)}) isAnual($lastActiveSubscriptionIsAnual)"
	}
}
