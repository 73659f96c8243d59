/*
 * Shows the dialog_loading layout as a dialog that the user cannot cancel.
 */
package com.zenmeren.firmadigital.custom

import android.content.Context

import com.zenmeren.firmadigital.R
import com.zenmeren.firmadigital.custom.base.FDBaseDialog

class DialogLoading(context: Context) : FDBaseDialog(context) {

    override fun getLayoutResource(): Int {
        return R.layout.dialog_loading
    }

    init {
        // This runs after the FDBaseDialog init, which sets cancelable to true, so false is the
        // final value.
        setCancelable(false)
    }
}
