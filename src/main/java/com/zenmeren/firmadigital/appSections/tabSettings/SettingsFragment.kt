/*
 * Builds the settings screen and connects each row to its action: log out, choose the default
 * output directory, turn the authentication lock on or off, edit the visible PDF signature, and
 * restore purchases. Every label and switch is filled from values read from FDApplicationCache and
 * LoginUtils, not from state kept in the fragment. The lock switch follows the cached auth flag
 * and is refreshed after each configuration dialog closes and whenever the tab becomes visible.
 * Turning the lock off, or opening its configuration, first requires the user to pass
 * SignaturesManager's authentication check.
 */
package com.zenmeren.firmadigital.appSections.tabSettings

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.biometric.BiometricManager
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.zenmeren.commons.utils.StringUtils
import com.zenmeren.firmadigital.R
import com.zenmeren.firmadigital.appSections.tabSettings.dialogs.DialogAuthManagePIN
import com.zenmeren.firmadigital.appSections.tabSettings.dialogs.DialogAuthManageTouchId
import com.zenmeren.firmadigital.appSections.tabSettings.visibleSignature.EditVisibleSignatureActivity
import com.zenmeren.firmadigital.application.FDApplicationCache
import com.zenmeren.firmadigital.custom.base.FDBaseFragment
import com.zenmeren.firmadigital.custom.views.I18nTextView
import com.zenmeren.firmadigital.data.repository.VisibleSignatureCacheDataSource
import com.zenmeren.firmadigital.model.LoginUtils
import com.zenmeren.firmadigital.utils.BillingManager
import com.zenmeren.firmadigital.utils.DialogUtils
import com.zenmeren.firmadigital.utils.REQUEST_CODE_SELECT_DEFAULT_DIRECTORY
import com.zenmeren.firmadigital.utils.SignaturesManager
import com.zenmeren.firmadigital.utils.pdfSignement.PdfFileUtils

class SettingsFragment : FDBaseFragment() {

    // -----------
    // Class variables
    // -----------
    private var deviceSupportsTouchId = false
    /**
     * Internal so TimesPressedClickListener can increment it on each title tap; no code in this
     * class resets it.
     */
    internal var timesPressed = 0

    // -----------
    // Lifecycle
    // -----------

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? =
        inflater.inflate(R.layout.fragment_settings, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Runs before initViews, so deviceSupportsTouchId is set before any click can open the
        // authentication dialog that depends on it.
        initBiometrics()
        initViews()

        // Subscribe to user state changed listener
        LoginUtils.addUserStateChangedListener { userLogged -> updateUserStatus(userLogged) }
        // Applies the current login state once at start, so the log-out label is right before any
        // change is reported.
        updateUserStatus()
        updateCurrentAuthStatus()
    }

    private fun initBiometrics() {
        val biometricManager = BiometricManager.from(requireContext())
        // Any result other than BIOMETRIC_SUCCESS leaves the flag false. For example, a device
        // with no enrolled biometrics then gets the PIN dialog instead of the touch ID one.
        when (biometricManager.canAuthenticate()) {
            BiometricManager.BIOMETRIC_SUCCESS ->
                deviceSupportsTouchId = true
        }
    }

    private fun initViews() {
        // Taps on the title go to the counting listener.
        requireView().findViewById<TextView>(R.id.tv_fragment_settings_title).setOnClickListener(TimesPressedClickListener(this))

        // Setup "Cerrar sesión" label
        requireView().findViewById<I18nTextView>(R.id.tv_fragment_settings_log_out).setOnClickListener {
            LoginUtils.logOutUser()
            DialogUtils.showLongToast(requireContext(), R.string.TR_SESION_CERRADA)
        }

        // Setup "Directorio de salida"
        requireView().findViewById<ConstraintLayout>(R.id.cl_fragment_settings_dir).setOnClickListener {
            SelectDefaultDirectoryActivity.startForResult(this)
        }
        requireView().findViewById<TextView>(R.id.tv_fragment_settings_dir_name).apply {
            // Shows only the directory name from the cached path; onActivityResult refreshes it
            // after a new pick.
            text = PdfFileUtils.getDirName(FDApplicationCache.getInstance().getDefaultDirectory())
        }

        // Setup "Bloqueo por identificación"
        requireView().findViewById<SwitchCompat>(R.id.sc_fragment_settings_lock).setOnClickListener {
            // SwitchCompat toggles before its click listener runs, so isChecked is already the
            // state the user asked for.
            manageAuthenticationStatus(requireView().findViewById<SwitchCompat>(R.id.sc_fragment_settings_lock).isChecked)
        }
        requireView().findViewById<I18nTextView>(R.id.tv_fragment_settings_lock_configure).setOnClickListener {
            showEnableAuthenticationDialog()
        }

        // Setup "Firma visible en PDF"
        requireView().findViewById<ConstraintLayout>(R.id.cl_fragment_settings_pdf_signature).setOnClickListener {
            EditVisibleSignatureActivity.startForResult(this)
        }

        // Restore purchases
        requireView().findViewById<ConstraintLayout>(R.id.cl_fragment_settings_purchases).setOnClickListener {
            restoreUserPurchases()
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so the label also picks up changes made in
        // EditVisibleSignatureActivity when the user returns from it.
        updateVisibleSignatureStatus()
    }

    private fun updateVisibleSignatureStatus(config: VisibleSignatureCacheDataSource = FDApplicationCache.getInstance()) {
        // Counts as configured if any one of image, graphical signature or description is set. For
        // example, only a non-empty description gives the "configured" text in yellow.
        val pdfVisibleSignatureEnabled = !(
                config.getSelectedImage() == null
                && config.getGraphicalSignature() == null
                && StringUtils.isEmpty(config.getSignatureDescription())
        )

        requireView().findViewById<I18nTextView>(R.id.tv_fragment_settings_pdf_signature_configure).apply {
            text = getTR(if (pdfVisibleSignatureEnabled) R.string.TR_CONFIGURADA else R.string.TR_CONFIGURAR)
        }
        requireView().findViewById<I18nTextView>(R.id.tv_fragment_settings_pdf_signature_configure).apply {
            setTextColor(ContextCompat.getColor(requireContext(), if (pdfVisibleSignatureEnabled) R.color.yellow_FEDB41 else R.color.blue_007AFF))
        }
    }

    // -----------
    // UI
    // -----------

    private fun updateUserStatus(userLogged: Boolean = LoginUtils.isUserLogged()) {
        // view is null before the layout exists and after it is destroyed, so a login change
        // reported then is skipped.
        view?.findViewById<I18nTextView>(R.id.tv_fragment_settings_log_out)?.visibility =
            if (userLogged) View.VISIBLE else View.GONE
    }

    fun updateCurrentAuthStatus() {
        // Sets the switch from the cached flag, so it never keeps a state the cache does not hold.
        view?.findViewById<SwitchCompat>(R.id.sc_fragment_settings_lock)?.isChecked = FDApplicationCache.getInstance().isAuthEnabled()
    }

    private fun manageAuthenticationStatus(isChecked: Boolean) {
        if (isChecked) {
            // True only when neither touch ID nor a PIN has been set. The user is then sent to
            // configure one instead of the lock being enabled with no method.
            val needConfigure = !FDApplicationCache.getInstance().isAuthTouchIdEnabled() && FDApplicationCache.getInstance().getAuthPinCode().isEmpty()
            if (needConfigure) {
                showEnableAuthenticationDialog()
            } else {
                FDApplicationCache.getInstance().setAuthStatus(true)
                requireView().findViewById<SwitchCompat>(R.id.sc_fragment_settings_lock).isChecked = true

                // Touch ID is checked before the PIN, so when both are set only the touch ID
                // message is shown.
                if (FDApplicationCache.getInstance().isAuthTouchIdEnabled()) {
                    DialogUtils.showLongToast(requireContext(), R.string.TR_IDENTIFICACION_POR_HUELLA_ACTIVA_DE_NUEVO)
                } else if (FDApplicationCache.getInstance().getAuthPinCode().isNotEmpty()) {
                    DialogUtils.showLongToast(requireContext(), R.string.TR_IDENTIFICACION_POR_PIN_ACTIVO_DE_NUEVO)
                }
            }
        } else {
            // Disable
            SignaturesManager.getInstance().checkAndManageUserAuthentication(this) { authenticated ->
                if (authenticated) {
                    FDApplicationCache.getInstance().setAuthStatus(false)
                    requireView().findViewById<SwitchCompat>(R.id.sc_fragment_settings_lock).isChecked = false
                }
            }
            // Runs right after the request, so the switch shows on while authentication is
            // pending. Only a successful callback unchecks it and clears the cached status.
            requireView().findViewById<SwitchCompat>(R.id.sc_fragment_settings_lock).isChecked = true
        }
    }

    private fun showEnableAuthenticationDialog() {
        // Opening either configuration dialog first requires passing the current authentication.
        // deviceSupportsTouchId then picks touch ID or PIN management.
        SignaturesManager.getInstance().checkAndManageUserAuthentication(this) { authenticated ->
            if (authenticated) {
                if (deviceSupportsTouchId) {
                    DialogAuthManageTouchId(this).addOnDismissListener {
                        // Refreshes the switch on dismissal, so it shows whatever the dialog left
                        // in the cache.
                        updateCurrentAuthStatus()
                    }.show()
                } else {
                    DialogAuthManagePIN(requireContext()).addOnDismissListener {
                        updateCurrentAuthStatus()
                    }.show()
                }
            }
        }
    }

    // -----------
    // Purchases
    // -----------
    private fun restoreUserPurchases() {
        // The loading dialog is hidden in the callback on both outcomes, so it never stays open
        // after the callback runs.
        showLoadingDialog()
        BillingManager.restorePurchases { success ->
            hideLoadingDialog()
            // Any false result, not only a missing purchase, shows the "nothing to restore"
            // message.
            if (success) {
                DialogUtils.showLongToast(R.string.TR_COMPRAS_RESTAURADAS)
            } else {
                DialogUtils.showLongToast(R.string.TR_NO_SE_HA_ENCONTRADO_NINGUNA_COMPRA_PARA_RESTAURAR)
            }
        }
    }

    // -----------
    // Callbacks
    // -----------

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {

            // Default directory chosen
            REQUEST_CODE_SELECT_DEFAULT_DIRECTORY -> {
                // Only REQUEST_CODE_SELECT_DEFAULT_DIRECTORY is handled. The label is refreshed only on RESULT_OK, so a
                // cancelled pick keeps the old name.
                if (resultCode == Activity.RESULT_OK) {
                    requireView().findViewById<TextView>(R.id.tv_fragment_settings_dir_name).apply {
                        // The name is read back from the cache; the returned Intent is not used.
                        text = PdfFileUtils.getDirName(FDApplicationCache.getInstance().getDefaultDirectory())
                    }
                }
            }
        }
    }

    override fun onFragmentVisibilityChanged(isVisible: Boolean) {
        if (isVisible) {
            // Same check as updateUserStatus with its default argument, repeated whenever the tab
            // becomes visible.
            view?.findViewById<I18nTextView>(R.id.tv_fragment_settings_log_out)?.visibility =
                if (LoginUtils.isUserLogged()) View.VISIBLE else View.GONE
            // Brings the lock switch back into line with the cache in case the flag changed while
            // the tab was hidden.
            updateCurrentAuthStatus()
        }
    }

    // -----------
    // Companion
    // -----------

    companion object {
        fun newInstance(): SettingsFragment {
            // Takes no arguments, so every instance starts with timesPressed at zero and the flag
            // unset.
            return SettingsFragment()
        }
    }
}
