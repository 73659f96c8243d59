/*
 * Gathers device build properties when constructed and renders them, together with the signed-in
 * user's email, signature and subscription status from SignaturesManager, the device unique id and
 * the last known location, into one plain-text report. The Build fields are read once, when the
 * object is created. toString instead queries LoginUtils, FDFirebaseDatabase, SignaturesManager
 * and GeoLocationUtils on every call, so each report shows their state at that moment.
 */
package com.zenmeren.firmadigital.utils

import android.os.Build
import com.zenmeren.firmadigital.model.FDFirebaseDatabase
import com.zenmeren.firmadigital.model.LoginUtils
import java.util.Locale

class AppDeviceInfoHelper {

    /**
     * Computed once at construction from Build.MODEL and Build.MANUFACTURER.
     */
    val model = getDeviceModel()
    val hardware = Build.HARDWARE
    val board: String = Build.BOARD
    val bootloader: String = Build.BOOTLOADER
    val user: String = Build.USER
    val host: String = Build.HOST
    val version = Build.VERSION.RELEASE
    val apiLevel = Build.VERSION.SDK_INT
    val id: String = Build.ID
    /**
     * Build.TIME is the timestamp, in milliseconds since the epoch, at which the system image was
     * built.
     */
    val time = Build.TIME
    val display: String = Build.DISPLAY

    /**
     * The manufacturer is prefixed only when the model does not already start with it, compared
     * case-insensitively. For example, "Google" and "Pixel 7" give "Google Pixel 7", while
     * "motorola" and "Motorola Edge" keep just "Motorola Edge".
     */
    private fun getDeviceModel(): String {
        val modelLower = Build.MODEL.lowercase(Locale.getDefault())
        val manufacturerLower = Build.MANUFACTURER.lowercase(Locale.getDefault())
        val deviceModel =
            if (modelLower.startsWith(manufacturerLower)) {
                Build.MODEL
            } else {
                "${Build.MANUFACTURER} ${Build.MODEL}"
            }
        return capitalize(deviceModel)
    }

    /**
     * Only the first character is changed; an empty string, or one whose first character is not
     * lowercase, is returned as is.
     */
    private fun capitalize(str: String): String {
        if (str.isNotEmpty()) {
            val first = str.first()
            if (Character.isLowerCase(first)) {
                return Character.toUpperCase(first) + str.substring(1)
            }
        }
        return str
    }

    /**
     * The email line depends on LoginUtils.isUserLogged() at the moment of the call, not at
     * construction.
     */
    override fun toString(): String {
        val userData =
            if (LoginUtils.isUserLogged()) {
                "UserEmail:  ${LoginUtils.currentUser!!.email!!}"
            } else {
                "UserEmail:  User not signed"
            }

        return StringBuilder()
            .apply {
                append("------------------------------------------------------\n")
                append("DeviceUniqueUUID: ")
                append(FDFirebaseDatabase.getInstance().getDevUniqueId())
                append('\n')
                append(userData)
                append('\n')
                append("HasOneFreeSignature:  ")
                append(SignaturesManager.getInstance().hasOneFreeSignature())
                append('\n')
                append("CanUserSignDocuments:  ")
                append(SignaturesManager.getInstance().canSignDocuments())
                append('\n')
                append("ActiveSubscription:  ")
                append(SignaturesManager.getInstance().getActiveSubscription())
                append('\n')
                append("NumAvailableSignatures:  ")
                append(SignaturesManager.getInstance().getNumAvailableSignatures())
                append('\n')
                append("LastAcquiredSignaturePack:  ")
                append(SignaturesManager.getInstance().getLastAcquiredSignaturesPack())
                append('\n')
                append("IsAuthenticationEnabled:  ")
                append(SignaturesManager.getInstance().isAuthenticationEnabled())
                append("\n\n")
                append("AndroidVersion:  ")
                append(version)
                append('\n')
                append("AndroidSDK:  ")
                append(apiLevel)
                append('\n')
                append("DeviceModel:  ")
                append(model)
                append('\n')
                append("DeviceTime:  ")
                append(time)
                append('\n')
                append("DeviceLoc:  (")
                // When no location is known, the nullable latitude, longitude and city are
                // appended as the text "null".
                append(GeoLocationUtils.LAST_KNOWN_LOCATION?.latitude)
                append(", ")
                append(GeoLocationUtils.LAST_KNOWN_LOCATION?.longitude)
                append(") -> ")
                append(GeoLocationUtils.LAST_KNOWN_CITY)
                append('\n')
                append("------------------------------------------------------\n\n")
            }.toString()
    }

}
