/*
 * Shows a tip asking the user to turn on app protection and opens the matching setup dialog when
 * they accept. When the dialog is created, it checks biometric support once and keeps the result
 * in a flag. That flag later picks between the fingerprint setup dialog and the PIN setup dialog.
 * Each time the dialog is created it also raises a counter in FDApplicationCache.
 */
package com.zenmeren.firmadigital.appSections.tabSettings.dialogs

import android.os.Bundle
import android.view.View
import androidx.biometric.BiometricManager
import com.zenmeren.firmadigital.R
import com.zenmeren.firmadigital.application.FDApplicationCache
import com.zenmeren.firmadigital.custom.base.FDBaseActivity
import com.zenmeren.firmadigital.custom.base.FDBaseDialog

class DialogAuthActivateTip(private val activity: FDBaseActivity) : FDBaseDialog(activity) {

    /**
     * This is set only through addOnCancelClickListener, so the cancel handler checks
     * isInitialized first; without a listener, cancel just dismisses.
     */
    private lateinit var onCancelClickListener: View.OnClickListener

    /**
     * This stays false unless canAuthenticate returns BIOMETRIC_SUCCESS; any other result, such as
     * no hardware or nothing enrolled, leads to the PIN dialog.
     */
    private var deviceSupportsTouchId: Boolean = false

    private val imgClose: View = findViewById(R.id.img_dialog_auth_activate_tip_close)
    private val tvSettings: View = findViewById(R.id.tv_dialog_auth_activate_tip_config)
    private val tvCancel: View = findViewById(R.id.tv_dialog_auth_activate_tip_cancel)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // This runs before the listeners are set, so the flag is already decided when the settings
        // button calls onActivatePress.
        initBiometrics()

        imgClose.setOnClickListener{ this.dismiss() }
        tvSettings.setOnClickListener {
            onActivatePress()
            this.dismiss()
        }
        tvCancel.setOnClickListener {
            if (this::onCancelClickListener.isInitialized)
                onCancelClickListener.onClick(it)
            this.dismiss()
        }
        // The counter rises on every onCreate, whichever button the user then presses.
        FDApplicationCache.getInstance().increaseAuthActivateTipDialogShouldShowCount()
    }

    private fun onActivatePress() {
        if (deviceSupportsTouchId)
            // A null fragment is passed, so DialogAuthManageTouchId takes its context and
            // biometric prompt from this activity.
            DialogAuthManageTouchId(null,activity).show()
        else
            DialogAuthManagePIN(context).show()
    }

    /**
     * Returns this so the call can be chained before show().
     */
    fun addOnCancelClickListener(onClickListener: View.OnClickListener): DialogAuthActivateTip{
        this.onCancelClickListener = onClickListener

        return this
    }

    private fun initBiometrics(){
        val biometricManager: BiometricManager = BiometricManager.from(context)
        when (biometricManager.canAuthenticate()) {
            BiometricManager.BIOMETRIC_SUCCESS -> {
                deviceSupportsTouchId = true
            }
        }
    }

    override fun getLayoutResource(): Int { return R.layout.dialog_auth_activate_tip }

}
