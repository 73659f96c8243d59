/*
 * Keeps one shared record of the device's last known location and the city name worked out from
 * it. updateDeviceLocationAndCity creates the fused client on first use, reads the cached fix once
 * and then subscribes locationCallback to updates every second. Each result overwrites
 * LAST_KNOWN_LOCATION and LAST_KNOWN_CITY, and callback results also push the city to
 * FDApplicationCache. Updates run until finishLocationUpdates unregisters the same callback.
 */
package com.zenmeren.firmadigital.utils

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.location.Geocoder
import android.location.Location
import android.location.LocationManager
import android.os.Handler
import android.provider.Settings
import android.util.Log
import com.zenmeren.commons.BaseApplication
import com.zenmeren.commons.i18n.I18nUtils
import com.zenmeren.firmadigital.R
import com.zenmeren.firmadigital.application.FDApplicationCache
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import java.util.Locale

object GeoLocationUtils {
    /**
     * Stays null until the first non-null fix arrives from either the one-shot read or the
     * callback.
     */
    var LAST_KNOWN_LOCATION: Location? = null
    /**
     * finishLocationUpdates checks initialization, so calling it before any update request does
     * nothing.
     */
    private lateinit var fusedLocClient: FusedLocationProviderClient

    var DEFAULT_CITY_STRING = "--"
    /**
     * Replaced by geocoder output, which may be empty when no name is found.
     */
    var LAST_KNOWN_CITY = DEFAULT_CITY_STRING

    /**
     * A single shared instance, so removeLocationUpdates unregisters exactly the object passed to
     * requestLocationUpdates.
     */
    private val locationCallback = object: LocationCallback() {
        override fun onLocationResult(locResult: LocationResult?) {
            locResult?.let {
                LAST_KNOWN_LOCATION = it.lastLocation
                // A callback can outlive the caller's context, so it uses the application.
                LAST_KNOWN_CITY = getCityFromLocation(BaseApplication.getCurrent(), it.lastLocation)
                // Only this path updates the subtitle; the one-shot lastLocation path below does
                // not.
                FDApplicationCache.getInstance().updateSignatureSubTitle(LAST_KNOWN_CITY)
                Log.d("GeoLocationUtils", "onLocationResult (${LAST_KNOWN_CITY}): ${LAST_KNOWN_LOCATION}")
            }
        }
    }

    fun updateDeviceLocationAndCity(context: Context) {
        if (!this::fusedLocClient.isInitialized) {
            fusedLocClient = LocationServices.getFusedLocationProviderClient(context)
        }

        // The cached fix can be null when the device has none, and then nothing changes.
        fusedLocClient.lastLocation.addOnSuccessListener { loc ->
            loc?.let {
                LAST_KNOWN_LOCATION = it
                LAST_KNOWN_CITY = getCityFromLocation(context, it)

                Log.d("GeoLocationUtils", "New Location (${LAST_KNOWN_CITY}): ${LAST_KNOWN_LOCATION}")
            }
        }

        // Handler() takes the calling thread's Looper, so this must run on a thread that has one,
        // such as the main thread.
        fusedLocClient.requestLocationUpdates(LocationRequest.create().setInterval(1000), locationCallback, Handler().looper)
    }

    fun finishLocationUpdates() {
        if (this::fusedLocClient.isInitialized) {
            fusedLocClient.removeLocationUpdates(locationCallback)
        }
    }

    // Falls back from locality to sub-admin area, admin area and country name
    fun getCityFromLocation(context: Context, location: Location): String {
        // Stays empty on a null list, an empty list or an exception.
        var city = ""
        val geocoder = Geocoder(context, Locale.getDefault())
        try {
            // Asks for at most one result, so only the first match is used.
            val addresses = geocoder.getFromLocation(location.latitude, location.longitude, 1)
                ?: return city

            if (addresses.isEmpty())
                return city

            val address = addresses[0]

            city = address.locality ?: ""
            if (city.isEmpty()) {
                city = address.subAdminArea ?: ""
            }
            if (city.isEmpty()) {
                city = address.adminArea ?: ""
            }
            // For example, an address with no locality or sub-admin area but a set admin area
            // returns the admin area.
            if (city.isEmpty()) {
                city = address.countryName ?: ""
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return city
    }

    fun checkIfLocationIsEnabled(context: Context, showDialog: Boolean = true): Boolean {
        val locationServices = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        var gps_enabled = false
        var network_enabled = false

        // Each provider gets its own try, so a failure on one still lets the other be checked.
        try {
            gps_enabled = locationServices.isProviderEnabled(LocationManager.GPS_PROVIDER)
        } catch (ignored: Exception) { }

        try {
            network_enabled = locationServices.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
        } catch (ignored: Exception) { }

        // Returns true if either provider is on.
        if (!gps_enabled && !network_enabled) {
            if (showDialog) {
                val msg = I18nUtils.getTranslatedResource(R.string.TR_PARA_CONOCER_TU_UBICACION_ES_NECESARIO_QUE_HABILITES_LA_LOCALIZACION)
                val btnAccept = I18nUtils.getTranslatedResource(R.string.TR_IR_A_AJUSTES)
                DialogUtils.showDialog(context, msg, btnAccept, DialogInterface.OnClickListener { _, _ ->
                    context.startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))
                })
            }
            // Returns at once; the dialog only offers to open location settings.
            return false
        }
        return true
    }
}
