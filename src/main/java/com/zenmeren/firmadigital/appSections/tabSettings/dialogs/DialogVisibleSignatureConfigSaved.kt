package com.zenmeren.firmadigital.appSections.tabSettings.dialogs

import android.content.Context
import android.os.Bundle
import com.zenmeren.firmadigital.R
import com.zenmeren.firmadigital.custom.base.FDBaseDialog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Clase que muestra la notificación avisando al usuario de que la configuración visible de la firma ha sido guardada.
 * Tiene un tiempo de espera 2500ms configurado para que desaparezca el dialog.
 *
 */
class DialogVisibleSignatureConfigSaved(context: Context) : FDBaseDialog(context) {

    companion object {
        /**
         * Milliseconds, passed to delay.
         */
        private const val TIME_SHOWING_DIALOG = 2500L
    }

    override fun getLayoutResource(): Int {
        return R.layout.dialog_visible_signature_config_saved
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Runs on the main thread because dismiss touches the window. GlobalScope ties the timer
        // to no lifecycle.
        GlobalScope.launch(Dispatchers.Main) {
            delay(TIME_SHOWING_DIALOG)
            this@DialogVisibleSignatureConfigSaved.dismiss()
        }
    }
}
