// Stand-in for Google Play services' LocationRequest: the update interval handed to LocationManager.
package com.google.android.gms.location

class LocationRequest private constructor() {

    var intervalMillis = 0L
        private set

    fun setInterval(millis: Long): LocationRequest {
        intervalMillis = millis
        return this
    }

    companion object {
        @JvmStatic
        fun create() = LocationRequest()
    }
}
