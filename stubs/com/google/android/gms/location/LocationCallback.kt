// Stand-in for Google Play services' LocationCallback: receives the location updates.
package com.google.android.gms.location

open class LocationCallback {
    open fun onLocationResult(locationResult: LocationResult?) {}
}
