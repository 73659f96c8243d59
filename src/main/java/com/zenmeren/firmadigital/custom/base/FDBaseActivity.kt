/*
 * Base activity that creates one loading dialog in onCreate. While resumed, it reports the screen
 * to the tracker and keeps a local broadcast receiver registered that shows notification dialogs.
 * It also provides helpers for translated strings, message dialogs, status bar colour, keyboard
 * hiding and permission checks. FDBaseFragment delegates its loading dialog and keyboard calls to
 * these methods.
 */
package com.zenmeren.firmadigital.custom.base

import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.view.inputmethod.InputMethodManager

import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.zenmeren.commons.i18n.I18nUtils
import com.zenmeren.commons.tracker.TrackerManager
import com.zenmeren.firmadigital.R
import com.zenmeren.firmadigital.custom.DialogLoading
import com.zenmeren.firmadigital.notifications.FDNotificationsManager
import com.zenmeren.firmadigital.utils.DialogUtils

abstract class FDBaseActivity : AppCompatActivity() {

    /**
     * Assigned in onCreate. Showing or hiding it before onCreate throws
     * UninitializedPropertyAccessException.
     */
    protected lateinit var loadingDialog: DialogLoading
    val handler: Handler =  Handler()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        loadingDialog = DialogLoading(this)
    }

    /**
     * Registered in onResume and unregistered in onPause, so notification dialogs appear only
     * while this activity is in the foreground.
     */
    private val notificationsReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            FDNotificationsManager.showNotificationDialog(this@FDBaseActivity, intent)
        }
    }

    override fun onResume() {
        super.onResume()

        TrackerManager.getInstance().trackScreenWithActivity(this)
        FDNotificationsManager.registerLocalBroadcastReceiver(this, notificationsReceiver)
    }

    override fun onPause() {
        super.onPause()
        FDNotificationsManager.unregisterLocalBroadcastReceiver(this, notificationsReceiver)
    }

    fun getTR(stringResCode: Int): String {
        return I18nUtils.getTranslatedResource(stringResCode)
    }

    fun setStatusBarColor(color: Int) {
        // Expects a colour resource id, which is resolved to ARGB here.
        window.statusBarColor = ContextCompat.getColor(this, color)
    }

    fun showDialogMessage(tr_string: Int) {
         DialogUtils.showDialog(this, I18nUtils.getTranslatedResource(tr_string))
    }

    fun showDialog(tr_string: Int, onClickListener: DialogInterface.OnClickListener) {
        DialogUtils.showDialog(this, I18nUtils.getTranslatedResource(tr_string), onClickListener)
    }

    protected fun showUnexpectedErrorDialog() {
        DialogUtils.showDialog(this, I18nUtils.getTranslatedResource(R.string.TR_HA_OCURRIDO_UN_ERROR_INESPERADO))
    }

    fun showLoadingDialog() {
        loadingDialog.show()
    }

    fun hideLoadingDialog() {
        loadingDialog.dismiss()
    }

    /**
     * Hide the soft keyboard, using a new view when nothing has focus
      */
    fun hideKeyboard() {
        val view = currentFocus ?: View(this)
        // Resolves to the Context extension below, with this activity as the receiver.
        hideKeyboard(view)
    }

    /**
     * A member extension, so it can only be called within the scope of an FDBaseActivity. Flag 0
     * sets no extra hide conditions.
     */
    fun Context.hideKeyboard(view: View) {
        val inputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        inputMethodManager.hideSoftInputFromWindow(view.windowToken, 0)
    }

    fun Context.isPermissionGranted(permission: String): Boolean {
        // Returns true only for PERMISSION_GRANTED. A denied permission returns false.
        return ActivityCompat.checkSelfPermission(this,permission ) == PackageManager.PERMISSION_GRANTED
    }
}
