/*
 * Shows a confirmation once a PIN has been enabled, then closes itself after a fixed delay.
 */
package com.zenmeren.firmadigital.appSections.tabSettings.dialogs

import android.content.Context
import android.os.Bundle
import com.zenmeren.firmadigital.R
import com.zenmeren.firmadigital.custom.base.FDBaseDialog

/**
    Dialogo que informa de que se han introducido las contraseñas
*/
class DialogAuthPINEnabled (context: Context) : FDBaseDialog(context) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Dismisses the dialog 2500 ms (2.5 seconds) after creation, with no user action needed.
        handler.postDelayed({ this.dismiss() }, TIME_SHOWING_DIALOG)
    }

    companion object {
        private const val TIME_SHOWING_DIALOG: Long = 2500
    }

    override fun getLayoutResource(): Int { return R.layout.dialog_auth_pin_enabled }
}
