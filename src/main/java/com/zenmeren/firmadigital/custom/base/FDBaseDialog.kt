/*
 * Base for app dialogs. During construction, it inflates the subclass layout into a centred
 * RelativeLayout as tall as the screen. It sets that layout as the AlertDialog view with no
 * padding, a transparent window background and no title. findViewById searches only the inflated
 * layout, show logs failures instead of throwing, and a second loading dialog is created lazily on
 * demand.
 */
package com.zenmeren.firmadigital.custom.base

import android.content.Context
import android.content.DialogInterface
import android.content.res.Resources
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Handler
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.RelativeLayout

import androidx.appcompat.app.AlertDialog

import com.zenmeren.firmadigital.R
import com.zenmeren.firmadigital.custom.DialogLoading

abstract class FDBaseDialog(context: Context) :
    AlertDialog(context, R.style.FDDialogStyle) {
    private val rootView: RelativeLayout = RelativeLayout(context)
    private lateinit var parentView: View
    private var loadingDialog: DialogLoading? = null
    protected val handler: Handler = Handler()
    abstract fun getLayoutResource(): Int

    /**
     * Calls the abstract getLayoutResource before the subclass is constructed, so implementations
     * must not read subclass fields.
     */
    init {
        initView()
        initConfiguration()
    }

    private fun initView() {
        // -1 skips inflation and leaves parentView uninitialised. findViewById would then throw
        // UninitializedPropertyAccessException.
        if (getLayoutResource() == -1) return
        // Making the root at least the full display height lets Gravity.CENTER centre the content
        // vertically.
        rootView.minimumHeight =
            Resources.getSystem().displayMetrics.heightPixels
        // Inflates against rootView for layout params without attaching, then adds the view
        // explicitly.
        parentView = LayoutInflater.from(context).inflate(getLayoutResource(), rootView, false)
        rootView.addView(parentView)
        rootView.gravity = Gravity.CENTER
    }

    private fun initConfiguration() {
        setView(rootView, 0, 0, 0, 0)
        setCancelable(true)
        this.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // Requested in the constructor, before the content is created on first show.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE)
    }


    override fun show() {
        // Any exception from show is logged and dropped, so the caller gets no failure signal.
        try {
            super.show()
        } catch (e: Exception) {
            Log.e("FDBaseDialog", "Error showing dialog: " + e.message)
        }
    }

    fun showLoadingDialog() {
        // Created once on first use and reused afterwards.
        if (loadingDialog == null) {
            loadingDialog = DialogLoading(context)
        }
        loadingDialog!!.show()
    }

    fun hideLoadingDialog() {
        // dismiss removes the window; the instance is kept for reuse by showLoadingDialog.
        loadingDialog?.dismiss()
    }

    protected fun hideKeyboard() {
        this.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)
    }

    protected fun showKeyboard() {
        this.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE)
    }

    override fun <T : View> findViewById(id: Int): T {
        // Searches only the inflated layout.
        return parentView.findViewById(id)
    }

    open fun addOnDismissListener(listener: DialogInterface.OnDismissListener): FDBaseDialog {
        setOnDismissListener(listener)
        return this
    }
}
