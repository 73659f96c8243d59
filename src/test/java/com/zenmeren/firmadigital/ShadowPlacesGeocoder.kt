package com.zenmeren.firmadigital

import android.location.Address
import android.location.Geocoder
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.Resetter
import java.util.Locale
import kotlin.math.abs

/**
 * Test stand-in for the device's geocoding service: answers the places registered in [places] (within about a
 * kilometre). Robolectric's own Geocoder shadow answers per Geocoder object, and the app makes a new one per look-up.
 */
@Implements(Geocoder::class)
class ShadowPlacesGeocoder {

    @Implementation
    fun getFromLocation(latitude: Double, longitude: Double, maxResults: Int): List<Address> =
        places.filterKeys { abs(it.first - latitude) < 0.01 && abs(it.second - longitude) < 0.01 }.values
            .take(maxResults)
            .map { Address(Locale.getDefault()).apply { locality = it; this.latitude = latitude; this.longitude = longitude } }

    companion object {
        /** (latitude, longitude) to the locality that the service gives for it. */
        val places = LinkedHashMap<Pair<Double, Double>, String>()

        @JvmStatic
        @Resetter
        fun reset() {
            places.clear()
        }
    }
}
