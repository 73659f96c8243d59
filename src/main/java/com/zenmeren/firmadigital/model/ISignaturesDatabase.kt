/*
 * Declares storage for a user's signature counts, last paid pack, active subscription and
 * free-signature flag, plus a listener that receives an FDUser when the data changes.
 */
package com.zenmeren.firmadigital.model

import androidx.core.util.Consumer

interface ISignaturesDatabase {

	val numAvailableSignatures: Int
	val numLastPayedSignaturesPack: Int

	val activeSubscription: FDSubscription?

	fun increaseNumSignatures(numToIncrease: Int): Int
	fun decreaseNumSignatures(numToDecrease: Int): Int
	fun updateLastPayedSignaturesPack(numSignPack: Int)

	fun setNewSubscription(subs: FDSubscription)

	fun setOnDataChangedListener(onDataChanged: Consumer<FDUser>)

	/* Disponibilidad de la firma gratuita */

	fun setOneFreeSignatureAvailability(isAvailable: Boolean)

	fun isOneFreeSignatureAvailable(): Boolean
}
