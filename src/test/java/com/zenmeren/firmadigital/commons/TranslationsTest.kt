/*
 * Checks that Spanish texts come out of a layout, of a code looked up by resource id, and of a
 * formatted string that the cache builds. It also checks that every TR_ string resource has a
 * translation.
 */
package com.zenmeren.firmadigital.commons

import android.widget.TextView
import com.zenmeren.commons.i18n.I18nUtils
import com.zenmeren.firmadigital.R
import com.zenmeren.firmadigital.appSections.OnBoardingActivity
import com.zenmeren.firmadigital.application.FDApplicationCache
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TranslationsTest {

    @Test
    fun textsAreSpanishByLayoutCodeByIdAndInFormats() {
        val onboarding = Robolectric.buildActivity(OnBoardingActivity::class.java).setup().get()
        assertEquals("Empezar", onboarding.findViewById<TextView>(R.id.tv_on_boarding_start).text.toString())
        assertEquals("Aceptar", I18nUtils.getTranslatedResource(R.string.TR_ACEPTAR))
        FDApplicationCache.getInstance().updateSignatureSubTitle("Sevilla")
        assertTrue(FDApplicationCache.getInstance().getSignatureSubTitle().startsWith("En Sevilla a "))
    }

    @Test
    fun everyCodeHasItsSpanishText() {
        // The TR_ codes are read from the fields of R.string by reflection. A lookup by name that
        // returns the name unchanged counts as missing.
        val missing = R.string::class.java.fields.map { it.name }.filter { it.startsWith("TR_") && I18nUtils.getTranslatedResource(it) == it }
        assertEquals(emptyList<String>(), missing)
    }
}
