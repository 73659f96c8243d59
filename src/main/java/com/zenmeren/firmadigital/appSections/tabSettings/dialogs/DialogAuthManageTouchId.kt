/*
 * Offers to turn on fingerprint protection, or falls back to PIN setup. The biometric prompt runs
 * through DeviceUtils with either the fragment or the activity. A successful result stores the
 * touch-id and auth flags, then closes the dialog. Choosing cancel opens a PIN setup dialog that
 * was built up front, and dismiss listeners are shared with it.
 */
package com.zenmeren.firmadigital.appSections.tabSettings.dialogs

import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import androidx.core.util.Consumer
import com.zenmeren.firmadigital.R
import com.zenmeren.firmadigital.application.FDApplicationCache
import com.zenmeren.firmadigital.custom.base.FDBaseActivity
import com.zenmeren.firmadigital.custom.base.FDBaseDialog
import com.zenmeren.firmadigital.custom.base.FDBaseFragment
import com.zenmeren.firmadigital.utils.DeviceUtils
import com.zenmeren.firmadigital.utils.DialogUtils

/**
 * The context comes from the fragment when there is one, otherwise from the activity; if both are
 * null, activity!! throws.
 */
class DialogAuthManageTouchId(private val frgm: FDBaseFragment?, private val activity: FDBaseActivity? = null) : FDBaseDialog(frgm?.requireContext() ?: activity!!) {

    /**
     * The PIN dialog is built at construction, so addOnDismissListener can reach it before it is
     * ever shown.
     */
    private val authPinDialog = DialogAuthManagePIN(frgm?.requireContext() ?: activity!!)
    /**
     * A false result is ignored and the dialog stays open; true turns on both touch-id status and
     * auth status.
     */
    private val onAuthSuccess: Consumer<Boolean> = Consumer<Boolean> { authSuccess ->
        if(authSuccess) {
            FDApplicationCache.getInstance().setAuthTouchIdStatus(true)
            FDApplicationCache.getInstance().setAuthStatus(true)
            DialogUtils.showLongToast(context, R.string.TR_PROTECCION_ACTIVADA)
            this.dismiss()
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        findViewById<View>(R.id.tv_dialog_auth_manage_touch_id_activate).setOnClickListener {
            // The fragment is used when present; otherwise the non-null activity is required.
            if (frgm != null) DeviceUtils.showBiometricPrompt(frgm, true, onAuthSuccess) else DeviceUtils.showBiometricPrompt(activity!!,true,onAuthSuccess)
        }
        findViewById<View>(R.id.tv_dialog_auth_manage_touch_id_cancel).setOnClickListener {
            // Cancel does not end setup; it switches to PIN setup and closes this dialog.
            authPinDialog.show()
            this.dismiss()
        }
    }

    /**
     * The listener goes on both dialogs, so taking the PIN path calls it once when this dialog
     * closes and again when the PIN dialog closes.
     */
    override fun addOnDismissListener(listener: DialogInterface.OnDismissListener): FDBaseDialog {
        authPinDialog.addOnDismissListener(listener)
        return super.addOnDismissListener(listener)
    }

    override fun getLayoutResource(): Int { return R.layout.dialog_auth_manage_touch_id }

}
