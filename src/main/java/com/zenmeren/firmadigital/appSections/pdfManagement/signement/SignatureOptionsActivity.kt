/*
 * Lets the user choose whether the signature is drawn visibly on the PDF and whether the location
 * appears on it, storing both choices in the FDApplicationCache singleton and returning RESULT_OK
 * to the caller. onCreate reads the path, password and producer extras, starts a location refresh
 * if permission is already granted, wires the listeners and then calls updateCurrentStatus, which
 * redraws both switches and labels from the cache. The location switch may go through a permission
 * request, answered in onRequestPermissionsResult. On continue, a visible signature is first
 * checked against existing signatures and unsupported producers, and a dialog offers to disable it
 * or go on anyway.
 */
package com.zenmeren.firmadigital.appSections.pdfManagement.signement

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import androidx.annotation.StringRes
import androidx.appcompat.widget.SwitchCompat
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.zenmeren.commons.utils.StringUtils
import com.zenmeren.firmadigital.R
import com.zenmeren.firmadigital.appSections.tabHelp.HelpFragment
import com.zenmeren.firmadigital.application.FDApplicationCache
import com.zenmeren.firmadigital.custom.base.FDBaseActivity
import com.zenmeren.firmadigital.utils.DialogUtils
import com.zenmeren.firmadigital.utils.GeoLocationUtils
import com.zenmeren.firmadigital.utils.PERMISSION_REQUEST_LOCATION
import com.zenmeren.firmadigital.utils.REQUEST_CODE_SIGNATURE_OPTIONS
import com.zenmeren.firmadigital.utils.pdfSignement.CertificateUtils
import kotlinx.android.synthetic.main.activity_signature_options.*

class SignatureOptionsActivity : FDBaseActivity() {

    // Only read in onContinuePress to look for existing signatures; stays null when the activity
    // is opened through start().
    private var pdfFilePath: String? = null
    // Passed unchanged to CertificateUtils.documentHasSignatures and may be null.
    private var docPassword: String? = null
    // Matched by substring against UNSUPPORTED_PDF_FILES_PRODUCERS; a null producer is never
    // treated as unsupported.
    private var pdfProducer: String? = null

    companion object {
        // Pdf producers que no soportan la incorporación correcta de firmas visibles por limitaciones de alguna forma.
        private val UNSUPPORTED_PDF_FILES_PRODUCERS = arrayOf("dompdf")

        /**
         * The extra keys are private, so these extras can only be filled through startForResult.
         */
        private const val EXTRA_PDF_FILE_PASSWORD =
            "com.zenmeren.firmadigital::SignaturesOptionsActivity.password"
        private const val EXTRA_PDF_FILE_PATH =
            "com.zenmeren.firmadigital::SignaturesOptionsActivity.filePath"

        private const val EXTRA_PDF_FILE_PRODUCER =
            "com.zenmeren.firmadigital::SignaturesOptionsActivity.pdfProducer"

        /**
         * Opens the screen with no extras and no request code, so the signature and producer
         * checks on continue are skipped and no result reaches the starter.
         */
        fun start(context: Context) {
            context.startActivity(Intent(context, SignatureOptionsActivity::class.java))
        }

        /**
         * Null arguments are still put as extras, so hasExtra reports them and the fields simply
         * stay null.
         */
        fun startForResult(
            activity: Activity,
            pdfFilePath: String?,
            password: String?,
            pdfToolProducer: String?
        ) {
            val intent = Intent(activity, SignatureOptionsActivity::class.java)
            intent.putExtra(EXTRA_PDF_FILE_PATH, pdfFilePath)
            intent.putExtra(EXTRA_PDF_FILE_PASSWORD, password)
            intent.putExtra(EXTRA_PDF_FILE_PRODUCER, pdfToolProducer)
            // The caller must match REQUEST_CODE_SIGNATURE_OPTIONS. Only finishWithResultOk sets RESULT_OK; the
            // back button finishes with the default RESULT_CANCELED.
            activity.startActivityForResult(
                intent,
                REQUEST_CODE_SIGNATURE_OPTIONS
            )
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_signature_options)
        setStatusBarColor(R.color.white_FFFFFF)

        // The hasExtra guards leave each field null when the activity was opened by start().
        if (intent.hasExtra(EXTRA_PDF_FILE_PASSWORD)) {
            docPassword = intent.getStringExtra(EXTRA_PDF_FILE_PASSWORD)
        }

        if (intent.hasExtra(EXTRA_PDF_FILE_PATH)) {
            pdfFilePath = intent.getStringExtra(EXTRA_PDF_FILE_PATH)
        }

        if (intent.hasExtra(EXTRA_PDF_FILE_PRODUCER)) {
            pdfProducer = intent.getStringExtra(EXTRA_PDF_FILE_PRODUCER)
        }

        // Refreshes the location early so it is ready for the signature; only runs with
        // fine-location permission and never prompts here.
        if(hasLocationPermission()){
            GeoLocationUtils.updateDeviceLocationAndCity(this)
        }

        initViews()
        // Syncs the switches to the cached values; setting isChecked in code does not fire the
        // OnClickListeners set in initViews.
        updateCurrentStatus()
    }

    /*
     * AUXILIAR METHODS
     * */
    private fun initViews() {
        // Back Header click.
        img_signature_options_back.setOnClickListener { finish() }

        // Help button click.
        img_signature_options_help.setOnClickListener {
            HelpFragment.startHelpByStepsViewPagerActivity(this, 3)

        }

        // Enabling or Disabling the visible signature to apply on document.
        swc_signature_options_visible.setOnClickListener {
            // On a click the SwitchCompat has already toggled, so isChecked is the new state
            // chosen by the user.
            val checked = (it as SwitchCompat).isChecked
            FDApplicationCache.getInstance().setVisibleSignature(checked)
            // Turning the visible signature off also clears the stored location choice and stops
            // updates, because the location is only shown on a visible signature.
            if (!checked) {
                FDApplicationCache.getInstance().signatureSetShowLocation(false)
                GeoLocationUtils.finishLocationUpdates()
            }
            updateCurrentStatus()
        }

        // Enabling or Disabling the location option to apply on visible signature.
        swc_signature_options_location.setOnClickListener {
            val checkedLocation = (it as SwitchCompat).isChecked
            // When the visible switch is off nothing is stored, and updateCurrentStatus below
            // resets the location switch from the cache, undoing the click.
            val checkedVisible = swc_signature_options_visible.isChecked

            if (checkedVisible) {
                // Si se confirma que quiere ver la localización.
                if (checkedLocation) {
                    if (!hasLocationPermission()) {
                        // Solicitamos permisos
                        requestLocationPermission()
                        // The switch stays off until permission is granted. The answer arrives in
                        // onRequestPermissionsResult with PERMISSION_REQUEST_LOCATION.
                        swc_signature_options_location.isChecked = false
                    } else {
                        // If location services are off the switch reverts and the stored choice is
                        // left unchanged.
                        if (GeoLocationUtils.checkIfLocationIsEnabled(this)) {
                            // Activamos el botón
                            FDApplicationCache.getInstance().signatureSetShowLocation(true)
                            GeoLocationUtils.updateDeviceLocationAndCity(this)
                            swc_signature_options_location.isChecked = true
                        } else {
                            swc_signature_options_location.isChecked = false
                        }
                    }
                } else {
                    FDApplicationCache.getInstance().signatureSetShowLocation(false)
                    swc_signature_options_location.isChecked = false
                }

                // Reads the switch after the adjustments above, so updates stop whenever it ended
                // off, including while a permission request is pending.
                if (!it.isChecked) {
                    GeoLocationUtils.finishLocationUpdates()
                }

            }
            // Always redraws from the cache, so the switches show the stored flags rather than the
            // raw click.
            updateCurrentStatus()
        }

        // Continue button click.
        tv_signature_options_continue.setOnClickListener { onContinuePress() }

    }

    private fun onContinuePress() {
        // The checks only concern visible signatures; with it disabled the screen finishes at
        // once.
        if (FDApplicationCache.getInstance().isVisibleSignatureEnabled()) {
            // When StringUtils.isEmpty reports the path empty, the document counts as not signed
            // and no PDF is opened.
            val isAlreadySigned = if (!StringUtils.isEmpty(pdfFilePath))
                CertificateUtils.documentHasSignatures(pdfFilePath!!, docPassword) else false

            var isUnsupportedProducer = false
            // Substring match: a producer such as "dompdf 0.8.3" contains "dompdf" and is flagged;
            // the loop does not stop early but the result is the same.
            for (producer in UNSUPPORTED_PDF_FILES_PRODUCERS) {
                if (pdfProducer != null && pdfProducer!!.contains(producer)) {
                    isUnsupportedProducer = true
                }
            }

            // Existing signatures take precedence, so at most one dialog is shown even when both
            // conditions hold.
            if (isAlreadySigned) {
                showDisableVisibleSignatureDialog(
                    R.string.TR_EL_DOCUMENTO_YA_CONTIENE_FIRMAS,
                    R.string.TR_CONTINUAR_INVALIDANDO_FIRMAS
                )
            } else if (isUnsupportedProducer) {
                showDisableVisibleSignatureDialog(
                    R.string.TR_EL_PDF_NO_SE_PUEDE_EDITAR,
                    R.string.TR_CONTINUAR
                )
            } else {
                finishWithResultOk()
            }
        } else {
            finishWithResultOk()
        }
    }

    // The only place that sets RESULT_OK; every other way out leaves the default RESULT_CANCELED.
    private fun finishWithResultOk() {
        setResult(Activity.RESULT_OK)
        finish()
    }

    private fun showDisableVisibleSignatureDialog(
        @StringRes title: Int,
        @StringRes posButton: Int
    ) {
        // The first button stores the inverse of the visible switch and keeps the user on screen
        // to press continue again; since the dialog only appears while the cached flag is on and
        // the switch mirrors it, this normally stores false. The posButton finishes with the
        // visible signature kept.
        DialogUtils.showNoCancelableDialog(
            this,
            title,
            R.string.TR_DESHABILITAR_FIRMA_VISIBLE,
            DialogInterface.OnClickListener { _, _ ->
                FDApplicationCache.getInstance().setVisibleSignature(
                    !swc_signature_options_visible.isChecked)
                updateCurrentStatus()
            },
            posButton,
            DialogInterface.OnClickListener { _, _ ->
                finishWithResultOk()
            }
        )
    }

    override fun onResume() {
        super.onResume()

        // Refreshes on return, for example from system settings, only when permission and the
        // stored location choice are both on and location services are enabled.
        if(hasLocationPermission() && FDApplicationCache.getInstance().signatureShowLocationEnabled()){
            if(GeoLocationUtils.checkIfLocationIsEnabled(this)){
                GeoLocationUtils.updateDeviceLocationAndCity(this)
            }
        }

    }

    // The defaults read the cache, and every call in this class uses them, so it always redraws
    // from stored state.
    private fun updateCurrentStatus(
        isEnabled: Boolean = FDApplicationCache.getInstance().isVisibleSignatureEnabled(),
        isLocationEnabled: Boolean = FDApplicationCache.getInstance().signatureShowLocationEnabled()
    ) {
        swc_signature_options_visible.isChecked = isEnabled

        // The switch is shown on only when the stored choice, fine-location permission and
        // location services all hold; the cached flag itself is not changed here.
        if (isLocationEnabled && hasLocationPermission() &&
            GeoLocationUtils.checkIfLocationIsEnabled(this, false)) {
            swc_signature_options_location.isChecked = true
        } else {
            swc_signature_options_location.isChecked = false
        }

        if (isEnabled) {
            tv_signature_options_visible_status.setTextColor(
                ContextCompat.getColor(
                    this,
                    R.color.yellow_FEDB41
                )
            )
            tv_signature_options_visible_status.setText(getTR(R.string.TR_ACTIVADO))
        } else {
            tv_signature_options_visible_status.setTextColor(
                ContextCompat.getColor(
                    this,
                    R.color.grey_999999
                )
            )
            tv_signature_options_visible_status.setText(getTR(R.string.TR_DESACTIVADO))
        }

        // This label ignores whether location services are on, so it can read activated while the
        // switch above is off.
        if(isLocationEnabled && hasLocationPermission()){
            tv_signature_options_location_status.setTextColor(ContextCompat.getColor(this, R.color.yellow_FEDB41))
            tv_signature_options_location_status.setText(getTR(R.string.TR_ACTIVADO))
        }else {
            tv_signature_options_location_status.setTextColor(ContextCompat.getColor(this, R.color.grey_999999))
            tv_signature_options_location_status.setText(getTR(R.string.TR_DESACTIVADO))
        }

    }


    /*
    * Location Permissions.
    * */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            PERMISSION_REQUEST_LOCATION -> {
                // Only the first result is checked, which is ACCESS_FINE_LOCATION, the first entry
                // in the requested array.
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Los permisos se aceptaron en este punto.
                    FDApplicationCache.getInstance().signatureSetShowLocation(true)
                    // Sets the switch directly without calling updateCurrentStatus, so the status
                    // label keeps its previous text until the next redraw.
                    swc_signature_options_location.isChecked = true
                    GeoLocationUtils.updateDeviceLocationAndCity(this)
                } else {
                    // On denial the stored choice and the switch both stay off, as set when the
                    // request was made.
                    DialogUtils.showLongToast(this, R.string.TR_PERMISO_DE_UBICACION_NEGADO)
                }
            }
        }
    }


    // Both fine and coarse location are requested, but hasLocationPermission checks only fine, so
    // a coarse-only grant counts as no permission.
    private fun requestLocationPermission() {
        val perms = arrayOf(
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION
        )
        ActivityCompat.requestPermissions(
            this,
            perms,
            PERMISSION_REQUEST_LOCATION
        )
    }

    // Used as the gate for every location refresh and for showing the location switch and label as
    // on.
    private fun hasLocationPermission(): Boolean {
        return ActivityCompat.checkSelfPermission(
            this,
            Manifest.permission.ACCESS_FINE_LOCATION
        ) == PackageManager.PERMISSION_GRANTED
    }

}
