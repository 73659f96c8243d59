/*
 * Tells the user that the directory change worked, showing the directory name, then closes itself
 * after a fixed delay.
 */
package com.zenmeren.firmadigital.appSections.tabSettings.dialogs

import android.content.Context
import android.os.Bundle
import android.widget.TextView
import com.zenmeren.firmadigital.R
import com.zenmeren.firmadigital.custom.base.FDBaseDialog

/** Dialogo de correcto cambio de directorio */
class DialogDirectoryChangedSuccess(context: Context, private val dirName: String ) : FDBaseDialog(context) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The name passed to the constructor is shown as given.
        findViewById<TextView>(R.id.tv_dialog_directory_changed_success_name).text = dirName
        // Dismisses the dialog 2500 ms (2.5 seconds) after creation, the same delay used by
        // DialogAuthPINEnabled.
        handler.postDelayed({ this.dismiss() }, TIME_SHOWING_DIALOG)
    }

    companion object {
        private const val TIME_SHOWING_DIALOG: Long = 2500
    }

    override fun getLayoutResource(): Int { return R.layout.dialog_directory_changed_success }
}
