/*
 * Models a monthly or annual subscription from its start time in milliseconds. The end time is
 * derived rather than stored, so every constructor runs initEndDate through the init block. toJSON
 * keeps only startDate and isAnual, and hasExpired compares the current time with endDate.
 */
package com.zenmeren.firmadigital.model

import com.zenmeren.firmadigital.utils.DEFAULT_DATE_FORMAT
import java.util.Calendar
import java.util.Date
import org.json.JSONObject

data class FDSubscription(var startDate: Long = 0L, var isAnual: Boolean = false) {

	var endDate: Long = -1L

	init {
		initEndDate()
	}

	constructor(obj: JSONObject) : this(obj.getLong("startDate"), obj.getBoolean("isAnual"))

	constructor(fdDevice: FDUser) : this(fdDevice.lastActiveSubscriptionStartDate, fdDevice.lastActiveSubscriptionIsAnual)

	/**
	 * Adds one month or one year to startDate. A December start (MONTH 11) gives 12, which is past
	 * DECEMBER, so it wraps to JANUARY of the next year.
	 */
	fun initEndDate() {
		val cal = Calendar.getInstance()
		cal.timeInMillis = startDate
		if (!isAnual) {
			var month = cal.get(Calendar.MONTH) + 1
			if (month > Calendar.DECEMBER) {
				month = Calendar.JANUARY
				cal.set(Calendar.YEAR, cal.get(Calendar.YEAR) + 1)
			}
			cal.set(Calendar.MONTH, month)
		} else {
			cal.set(Calendar.YEAR, cal.get(Calendar.YEAR) + 1)
		}
		endDate = cal.timeInMillis
	}

	/** Indica que se ha expirado la suscripción */
	fun setExpired() {
		val cal = Calendar.getInstance()
		if (!isAnual) {
			val month = cal.get(Calendar.MONTH)
			var year = cal.get(Calendar.YEAR)
			var monthToSet = -1
			if (month - 1 < 0) {
				monthToSet = 12
				year = -1
			}
			cal.set(Calendar.YEAR, year)
			cal.set(Calendar.MONTH, monthToSet)
		} else {
			cal.set(Calendar.YEAR, cal.get(Calendar.YEAR) - 1)
		}
		// Changing startDate does not update endDate by itself, so initEndDate must follow.
		startDate = cal.timeInMillis
		initEndDate()
	}

	/** Indica si ha expirado la suscripción */
	fun hasExpired(): Boolean {
		return System.currentTimeMillis() > endDate
	}

	/** Retorna la suscripción en formato JSON */
	fun toJSON(): JSONObject {
		val obj = JSONObject()
		obj.putOpt("startDate", startDate)
		obj.putOpt("isAnual", isAnual)
		return obj
	}

	/** Retorna la fecha de inicio formateada */
	fun getStartDateFormatted(): String {
		val date = Date(startDate)
		return DEFAULT_DATE_FORMAT.format(date)
	}

	override fun toString(): String {
		return "startDate: $startDate; isAnual: $isAnual"
	}
}
