// Stand-in for Google Play services' LocationServices (its host is not on this machine): gives a
// FusedLocationProviderClient that hands on to android.location.LocationManager.
package com.google.android.gms.location

import android.content.Context

object LocationServices {
    @JvmStatic
    fun getFusedLocationProviderClient(context: Context) = FusedLocationProviderClient(context)
}
