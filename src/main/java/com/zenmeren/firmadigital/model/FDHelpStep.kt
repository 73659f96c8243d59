/*
 * Holds one help step as four resource ids and resolves its text on demand: each getter translates
 * its id through I18nUtils when called, and the drawable id is exposed unchanged. It is
 * Parcelable, writing and reading the four ints.
 */
package com.zenmeren.firmadigital.model

import android.os.Parcel
import android.os.Parcelable
import com.zenmeren.commons.i18n.I18nUtils
import com.zenmeren.firmadigital.R

data class FDHelpStep(private val stepNum: Int, private val stepTrTitle: Int, val stepDrawable: Int, private val stepTrDescription: Int) : Parcelable {
	constructor(parcel: Parcel) : this(
			parcel.readInt(),
			parcel.readInt(),
			parcel.readInt(),
			parcel.readInt())


	fun getStep(): String {
		return String.format(I18nUtils.getTranslatedResource(R.string.TR_PASO_PLACEHOLDER), stepNum)
	}

	fun getTitle(): String {
		return I18nUtils.getTranslatedResource(stepTrTitle)
	}

	fun getDescription(): String {
		return I18nUtils.getTranslatedResource(stepTrDescription)
	}

	/**
	 * The order of these writes must match the Parcel constructor, which reads the four ints back
	 * in this same sequence.
	 */
	override fun writeToParcel(parcel: Parcel, flags: Int) {
		parcel.writeInt(stepNum)
		parcel.writeInt(stepTrTitle)
		parcel.writeInt(stepDrawable)
		parcel.writeInt(stepTrDescription)
	}

	override fun describeContents(): Int {
		return 0
	}

	companion object CREATOR : Parcelable.Creator<FDHelpStep> {
		override fun createFromParcel(parcel: Parcel): FDHelpStep {
			return FDHelpStep(parcel)
		}

		override fun newArray(size: Int): Array<FDHelpStep?> {
			return arrayOfNulls(size)
		}
	}
}
