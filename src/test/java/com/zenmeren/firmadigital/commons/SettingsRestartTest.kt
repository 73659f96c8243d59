/*
 * Checks that settings written through FDApplicationCache are read back by a fresh
 * FDApplicationCache after a simulated process restart. Several values are written: the date order
 * from the order screen, an allowed alias, a searched document, and an image that is then cleared.
 * The new instance must then return all of them from the preference files, not from memory.
 */
package com.zenmeren.firmadigital.commons

import android.net.Uri
import android.view.View
import com.zenmeren.firmadigital.R
import com.zenmeren.firmadigital.appSections.tabHome.SelectOrderByActivity
import com.zenmeren.firmadigital.application.FDApplicationCache
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.util.ReflectionHelpers
import java.io.File

@RunWith(RobolectricTestRunner::class)
class SettingsRestartTest {

    /** What a restart does to the settings: pending writes reach the disk, the process' copies are gone. */
    private fun restart(): FDApplicationCache {
        // The two hidden platform members are reached by reflection, and the order matters.
        // waitToFinish first flushes the queued SharedPreferences writes to disk. Clearing
        // sSharedPrefsCache then drops the in-memory copies, so the new cache loads the files.
        // Reversed, the new instance could read files that still lack the queued writes.
        ReflectionHelpers.callStaticMethod<Any>(Class.forName("android.app.QueuedWork"), "waitToFinish")
        ReflectionHelpers.setStaticField(Class.forName("android.app.ContextImpl"), "sSharedPrefsCache", null)
        return FDApplicationCache(RuntimeEnvironment.getApplication())
    }

    @Test
    fun orderChosenOnTheOrderScreenAndOtherSettingsSurviveARestart() {
        val order = Robolectric.buildActivity(SelectOrderByActivity::class.java).setup()
        // Picking date and then accept is what makes isSetOrderDocumentsByName read false after
        // the restart.
        order.get().findViewById<View>(R.id.ll_select_order_by_date).performClick()
        order.get().findViewById<View>(R.id.tv_select_order_by_accept).performClick()
        val cache = FDApplicationCache.getInstance()
        cache.addNewAllowedCertAlias("juan")
        cache.addNewSearchedDocumentItem(File("/sdcard/informe.pdf"))
        cache.updateSelectedImage(Uri.parse("file:///sdcard/firma.png"))
        // Clearing after setting means the null read back proves that the clearing was stored, not
        // just that no image was ever set.
        cache.updateSelectedImage(null)

        val restarted = restart()
        assertFalse(restarted.isSetOrderDocumentsByName())
        assertEquals(listOf("juan"), restarted.getKnownAllowedCertAliases())
        assertEquals(listOf(File("/sdcard/informe.pdf")), restarted.getSearchedDocuments())
        assertNull(restarted.getSelectedImage())
    }
}
