/*
 * Builds a device identifier string and runs a biometric check for a screen. getDeviceUniqueID
 * hashes the Android ID into a UUID string, and on older Android versions with the phone
 * permission it also hashes the device ID and SIM serial. Both public showBiometricPrompt
 * overloads pass their activity or fragment to one private method. That method builds the prompt,
 * maps each outcome to a toast or dialog, and reports the result through the consumer on the main
 * thread.
 */
package com.zenmeren.firmadigital.utils

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.telephony.TelephonyManager
import android.util.Log
import androidx.biometric.BiometricPrompt
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.util.Consumer
import com.zenmeren.commons.i18n.I18nUtils
import com.zenmeren.firmadigital.R
import com.zenmeren.firmadigital.custom.base.FDBaseActivity
import com.zenmeren.firmadigital.custom.base.FDBaseFragment
import java.util.UUID

object DeviceUtils {

    /**
     * The result stays the same across calls as long as the read values do not change, because
     * String.hashCode is deterministic.
     */
    fun getDeviceUniqueID(context: Context): String {
        var wtm_id = ""
        var wtm_sim = ""
        // From Android 10 these reads throw for apps without privileged access, so they are made
        // only on older versions.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q && ActivityCompat.checkSelfPermission(
                context,
                Manifest.permission.READ_PHONE_STATE
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            // permiso aceptado o ya aceptado
            val telephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
            // Joining with an empty string turns a null return into the text "null", so hashCode
            // below never runs on null.
            wtm_id = "" + telephonyManager.deviceId
            wtm_sim = "" + telephonyManager.simSerialNumber
        }


        // Read whether or not the phone permission is granted. Without the permission, or from
        // Android 10, this is the only part that varies between devices.
        val wtm_androidID = "" + android.provider.Settings.Secure.getString(context.contentResolver, android.provider.Settings.Secure.ANDROID_ID)


        // The Android ID hash fills the upper 64 bits. The lower 64 bits combine the device ID
        // hash, shifted into their top half, with the SIM serial hash.
        val deviceUuid = UUID(wtm_androidID.hashCode().toLong(), wtm_id.hashCode().toLong().shl(32) or wtm_sim.hashCode().toLong())
        val deviceId = deviceUuid.toString()

        return deviceId
    }


    fun showBiometricPrompt(
        fragment: FDBaseFragment,
        confirmationRequired: Boolean,
        onAuthenticationFinished: Consumer<Boolean>
    ) {
        // requireContext throws if the fragment is not attached, so this must be called while it
        // is.
        val context = fragment.requireContext()
        showBiometricPrompt(context, null, fragment, confirmationRequired, onAuthenticationFinished)
    }

    fun showBiometricPrompt(
        activity: FDBaseActivity,
        confirmationRequired: Boolean,
        onAuthenticationFinished: Consumer<Boolean>
    ) {
        showBiometricPrompt(activity, activity, null, confirmationRequired, onAuthenticationFinished)
    }

    private fun showBiometricPrompt(
        ctx: Context,
        activity: FDBaseActivity?,
        fragment: FDBaseFragment?,
        confirmationRequired: Boolean,
        onAuthenticationFinished: Consumer<Boolean>
    ) {

        // The library rejects a prompt that has no negative button text when device credentials
        // are not allowed, so build needs setNegativeButtonText.
        val promptInfo = BiometricPrompt.PromptInfo.Builder().apply {
            setTitle(I18nUtils.getTranslatedResource(R.string.TR_ACTIVAR_HUELLA))
            setSubtitle(I18nUtils.getTranslatedResource(R.string.TR_SITUA_TU_HUELLA_EN_EL_SENSOR))
            setNegativeButtonText(I18nUtils.getTranslatedResource(R.string.TR_CANCELAR))
            setConfirmationRequired(confirmationRequired)
        }.build()

        val authCallback = object : BiometricPrompt.AuthenticationCallback() {
            // Every error path ends by reporting false, after a message chosen by error code.
            // Missing biometrics get a dialog, cancellation and lockout each get their own toast,
            // and any other code gets a generic toast.
            override fun onAuthenticationError(errorCode: Int, errString: CharSequence) {
                Log.d("DialogAuthTouchId", "$errorCode: $errString")
                if(errorCode == BiometricPrompt.ERROR_NO_BIOMETRICS || errorCode == BiometricPrompt.ERROR_NO_DEVICE_CREDENTIAL) {

                    DialogUtils.showDialog(ctx, I18nUtils.getTranslatedResource(R.string.TR_EL_DISPOSITIVO_NO_TIENE_CONFIGURADA_NINGUNA_HUELLA))

                } else if(errorCode == BiometricPrompt.ERROR_CANCELED || errorCode == BiometricPrompt.ERROR_USER_CANCELED || errorCode == BiometricPrompt.ERROR_NEGATIVE_BUTTON) {

                    DialogUtils.showLongToast(ctx, R.string.TR_IDENTIFICACION_CANCELADA)

                } else if(errorCode == BiometricPrompt.ERROR_LOCKOUT) {

                    DialogUtils.showLongToast(ctx, R.string.TR_HUELLA_BLOQUEADA)

                } else {

                    DialogUtils.showLongToast(ctx, R.string.TR_NO_HA_SIDO_POSIBLE_PROCESAR_LA_HUELLA)

                }

                onAuthenticationFinished.accept(false)
            }

            override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) {
                onAuthenticationFinished.accept(true)
            }

            // The library calls this when a biometric is read but not recognised, and the prompt
            // stays open. So the consumer can receive false more than once and still get true
            // afterwards.
            override fun onAuthenticationFailed() {
                DialogUtils.showLongToast(ctx, R.string.TR_AUTENTIFICACION_HA_FALLADO)
                onAuthenticationFinished.accept(false)
            }
        }

        // The main executor runs the callbacks on the UI thread, which the toasts and dialog shown
        // in them need.
        val executor = ContextCompat.getMainExecutor(ctx)
        if (activity != null) {
            BiometricPrompt(activity, executor, authCallback)
                .authenticate(promptInfo)
        } else if (fragment != null) {
            BiometricPrompt(fragment, executor, authCallback)
                .authenticate(promptInfo)
        } else {
            // Reached only if both hosts are null, which neither public overload passes; the
            // caller still gets a false result.
            onAuthenticationFinished.accept(false)
        }

    }

}
