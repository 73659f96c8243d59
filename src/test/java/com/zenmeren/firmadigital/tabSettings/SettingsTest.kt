/*
 * Drives the settings tab of MainActivity under Robolectric through three flows: turning the PIN
 * lock on and off, choosing a default folder through two nested activities, and signing out. Each
 * test opens the tab with openSettings. Outcomes are read back from FDApplicationCache, LoginUtils
 * and SignaturesManager, and from the latest toast or dialog that Robolectric recorded.
 */
package com.zenmeren.firmadigital.tabSettings

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.hardware.biometrics.BiometricManager
import android.os.Environment
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.zenmeren.commons.i18n.I18nUtils
import com.zenmeren.firmadigital.R
import com.zenmeren.firmadigital.appSections.MainActivity
import com.zenmeren.firmadigital.appSections.tabHome.SearchDocumentsActivity
import com.zenmeren.firmadigital.appSections.tabSettings.SelectDefaultDirectoryActivity
import com.zenmeren.firmadigital.appSections.tabSettings.dialogs.DialogAuthManagePIN
import com.zenmeren.firmadigital.appSections.tabSettings.dialogs.DialogAuthPINEnabled
import com.zenmeren.firmadigital.appSections.tabSettings.dialogs.DialogDirectoryChangedSuccess
import com.zenmeren.firmadigital.application.FDApplicationCache
import com.zenmeren.firmadigital.model.LoginUtils
import com.zenmeren.firmadigital.utils.SignaturesManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowBiometricManager
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class SettingsTest {

    /**
     * A getter, so each use calls getInstance again rather than holding a reference captured at
     * construction.
     */
    private val cache get() = FDApplicationCache.getInstance()

    /**
     * Runs only tasks already due on the main looper; delayed work needs the timed idleMainLooper
     * calls used further down.
     */
    private fun idle() = ShadowLooper.idleMainLooper()
    /**
     * Toast texts are compared against strings resolved through I18nUtils, so the assertions use
     * the same translation as the app.
     */
    private fun tr(id: Int) = I18nUtils.getTranslatedResource(id)

    private fun openSettings(): Activity {
        // Storage granted, so the home tab's permission request does not take the settings tab's result.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // Selecting the settings item switches the tab, and the idle lets that switch finish
        // before any settings view is looked up.
        return Robolectric.buildActivity(MainActivity::class.java).setup().get().also {
            it.findViewById<BottomNavigationView>(R.id.bottom_nav_main).selectedItemId = R.id.bottom_nav_menu_settings
            idle()
        }
    }

    /**
     * Digit i goes into field DIGITS[i], with an idle after each one so the dialog reacts before
     * the next digit; a PIN longer than four characters runs past DIGITS and throws.
     */
    private fun typePin(dialog: DialogAuthManagePIN, pin: String) = pin.forEachIndexed { i, digit ->
        dialog.findViewById<EditText>(DIGITS[i])!!.setText(digit.toString())
        idle()
    }

    @Test
    fun pinIsSetConfirmedAndAskedBeforeTheLockGoesOff() {
        // No usable fingerprint sensor: the PIN path.
        Shadow.extract<ShadowBiometricManager>(RuntimeEnvironment.getApplication().getSystemService(BiometricManager::class.java)).setCanAuthenticate(false)
        val main = openSettings()
        val lock = main.findViewById<SwitchCompat>(R.id.sc_fragment_settings_lock)
        lock.performClick()
        idle()
        // The click on the switch must open a DialogAuthManagePIN; any other latest dialog makes
        // this cast fail.
        val setPin = ShadowDialog.getLatestDialog() as DialogAuthManagePIN
        typePin(setPin, "123")
        val digit1 = setPin.findViewById<EditText>(DIGITS[0])!!
        // The typed digit is shown masked: its transformation turns the first character into '*'.
        assertEquals('*', digit1.transformationMethod.getTransformation(digit1.text, digit1)[0])
        // After three digits, focus has moved on to the fourth field.
        assertTrue(setPin.findViewById<EditText>(DIGITS[3])!!.isFocused)
        // Activating with only three digits is refused with a toast, and the lock stays disabled.
        setPin.findViewById<View>(R.id.tv_dialog_auth_manage_pin_activate)!!.performClick()
        assertEquals(tr(R.string.TR_INTRODUCE_UN_PIN), ShadowToast.getTextOfLatestToast())
        assertFalse(cache.isAuthEnabled())

        // Retyping overwrites the first three fields and fills the fourth.
        typePin(setPin, "1234")
        setPin.findViewById<View>(R.id.tv_dialog_auth_manage_pin_activate)!!.performClick()
        idle()
        assertEquals("1234", cache.getAuthPinCode())
        assertTrue(cache.isAuthEnabled())
        assertTrue(lock.isChecked)
        val enabled = ShadowDialog.getLatestDialog() as DialogAuthPINEnabled
        // The confirmation dialog closes itself after a delay, so the clock is advanced 2.5
        // seconds.
        ShadowLooper.idleMainLooper(2500, TimeUnit.MILLISECONDS)
        assertFalse(enabled.isShowing)

        // Switching off asks for the PIN: a wrong one keeps the lock on, the right one turns it off.
        lock.performClick()
        idle()
        val confirm = ShadowDialog.getLatestDialog() as DialogAuthManagePIN
        // A wrong four-digit PIN is checked as soon as its last digit lands, with no button press.
        typePin(confirm, "9999")
        assertEquals(tr(R.string.TR_PIN_INCORRECTO), ShadowToast.getTextOfLatestToast())
        assertTrue(lock.isChecked)
        assertTrue(cache.isAuthEnabled())
        // The right PIN closes the dialog and turns the lock off, again without a click.
        typePin(confirm, "1234")
        assertFalse(confirm.isShowing)
        assertFalse(lock.isChecked)
        assertFalse(cache.isAuthEnabled())

        // On again: the saved PIN is used, no dialog.
        lock.performClick()
        idle()
        assertEquals(tr(R.string.TR_IDENTIFICACION_POR_PIN_ACTIVO_DE_NUEVO), ShadowToast.getTextOfLatestToast())
        assertTrue(cache.isAuthEnabled())
        // No dialog is left showing after the lock is turned on again.
        assertTrue(ShadowDialog.getShownDialogs().none { it.isShowing })
    }

    @Test
    fun pickedDefaultFolderIsSavedAndShown() {
        val main = openSettings()
        main.findViewById<View>(R.id.cl_fragment_settings_dir).performClick()
        // The folder row starts SelectDefaultDirectoryActivity for a result; the test builds that
        // activity itself from the recorded intent.
        val toSelect = shadowOf(main).nextStartedActivityForResult
        assertEquals(SelectDefaultDirectoryActivity::class.java.name, toSelect.intent.component!!.className)
        val select = Robolectric.buildActivity(SelectDefaultDirectoryActivity::class.java, toSelect.intent).setup().get()
        select.findViewById<View>(R.id.tv_select_default_directory_search).performClick()
        val toPicker = shadowOf(select).nextStartedActivityForResult
        assertEquals(SearchDocumentsActivity::class.java.name, toPicker.intent.component!!.className)

        // The folder is created so that the path handed back by the picker exists on disk.
        val folder = File(Environment.getExternalStorageDirectory(), "Contratos").apply { mkdirs() }
        // This stands in for the search screen returning the chosen path in
        // EXTRA_SELECTED_DIRECTORY.
        shadowOf(select).receiveResult(toPicker.intent, Activity.RESULT_OK,
            Intent().putExtra(SearchDocumentsActivity.EXTRA_SELECTED_DIRECTORY, folder.absolutePath))
        // Confirming saves the folder to the cache and shows the success dialog with the folder's
        // name.
        select.findViewById<View>(R.id.tv_select_default_directory_change).performClick()
        assertEquals(folder, cache.getDefaultDirectory())
        val done = ShadowDialog.getLatestDialog() as DialogDirectoryChangedSuccess
        assertEquals("Contratos", done.findViewById<TextView>(R.id.tv_dialog_directory_changed_success_name)!!.text.toString())
        // After the dialog's delay, the selection activity finishes.
        ShadowLooper.idleMainLooper(2500, TimeUnit.MILLISECONDS)
        assertTrue(select.isFinishing)

        // The selection activity's result code goes back to the main activity so the settings tab
        // can refresh the shown folder name.
        shadowOf(main).receiveResult(toSelect.intent, shadowOf(select).resultCode, null)
        idle()
        assertEquals("Contratos", main.findViewById<TextView>(R.id.tv_fragment_settings_dir_name).text.toString())
    }

    @Test
    fun signOutShowsOnlyWhileSignedInAndSwitchesToTheLocalData() {
        // The callback is ignored, and the idle lets the registration finish before the count is
        // read.
        LoginUtils.registerUser("salir@example.com", "secreto1") {}
        idle()
        cache.increaseNumSignatures(7)
        // While signed in, the available count is -1 even after 7 were added to the cache.
        assertEquals(-1, SignaturesManager.getInstance().getNumAvailableSignatures())
        val main = openSettings()
        val logOut = main.findViewById<View>(R.id.tv_fragment_settings_log_out)
        assertEquals(View.VISIBLE, logOut.visibility)

        logOut.performClick()
        idle()
        assertEquals(tr(R.string.TR_SESION_CERRADA), ShadowToast.getTextOfLatestToast())
        assertFalse(LoginUtils.isUserLogged())
        assertEquals(View.GONE, logOut.visibility)
        // After signing out, the count comes from local data again and shows the 7 added before.
        assertEquals(7, SignaturesManager.getInstance().getNumAvailableSignatures())
    }

    private companion object {
        /**
         * The PIN fields in entry order; typePin maps character i of the PIN to entry i.
         */
        val DIGITS = intArrayOf(R.id.et_dialog_auth_manage_pin_digit_1, R.id.et_dialog_auth_manage_pin_digit_2,
            R.id.et_dialog_auth_manage_pin_digit_3, R.id.et_dialog_auth_manage_pin_digit_4)
    }
}
