/*
 * Checks that clicking the settings tab's title ten times deletes a marker file in external
 * storage, and that once the marker is gone SignaturesManager again reports one free signature.
 * The test creates the marker, opens MainActivity on the settings tab, clicks the title nine times
 * and then a tenth, checking the file after each stage.
 */
package com.zenmeren.firmadigital.tabSettings

import android.os.Environment
import android.view.View
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.zenmeren.firmadigital.R
import com.zenmeren.firmadigital.appSections.MainActivity
import com.zenmeren.firmadigital.utils.SignaturesManager
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.io.File

// A class of its own: SignaturesManager fixes the marker's folder from the storage of the first case of a JVM.
@RunWith(RobolectricTestRunner::class)
class PressCounterTest {

    @Test
    fun everyTenthPressOnTheSettingsTitleRemovesTheSpentFreeSignatureMarker() {
        val marker = File(Environment.getExternalStorageDirectory(), ".fdandroid/.fdIsAcknowledged")
        marker.parentFile!!.mkdirs()
        marker.createNewFile()
        // With the marker present, hasOneFreeSignature must be false, so the true at the end shows
        // that the deletion changed the answer.
        assertFalse(SignaturesManager.getInstance().hasOneFreeSignature())
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<BottomNavigationView>(R.id.bottom_nav_main).selectedItemId = R.id.bottom_nav_menu_settings
        val title = main.findViewById<View>(R.id.tv_fragment_settings_title)
        // Nine clicks must leave the file in place; only the tenth click removes it.
        repeat(9) { title.performClick() }
        assertTrue(marker.exists())
        title.performClick()
        assertFalse(marker.exists())
        assertTrue(SignaturesManager.getInstance().hasOneFreeSignature())
    }
}
