/*
 * Tests the location switch of SignatureOptionsActivity under Robolectric. With permission and
 * location services, the switch turns on, stores the choice in FDApplicationCache and writes the
 * device's place into the stamp subtitle, following later location updates. Without permission it
 * requests it, and with services off it leads to the system settings. Fixes are fed through the
 * shadow location manager, and geocoding is answered by ShadowPlacesGeocoder from its places map,
 * or by RuralGeocoder in one test. Before each test the cache settings and GeoLocationUtils'
 * shared state are reset.
 */
package com.zenmeren.firmadigital.pdfManagement

import android.Manifest
import android.content.DialogInterface
import android.content.pm.PackageManager
import android.location.Address
import android.location.Geocoder
import android.location.Location
import android.location.LocationManager
import android.provider.Settings
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SwitchCompat
import com.zenmeren.commons.i18n.I18nUtils
import com.zenmeren.firmadigital.R
import com.zenmeren.firmadigital.ShadowPlacesGeocoder
import com.zenmeren.firmadigital.appSections.pdfManagement.signement.SignatureOptionsActivity
import com.zenmeren.firmadigital.application.FDApplicationCache
import com.zenmeren.firmadigital.utils.GeoLocationUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowPlacesGeocoder::class])
class SignatureLocationTest {

    /**
     * Getters, so each use reads the application, cache or shadow location manager of the running
     * test.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    private val cache get() = FDApplicationCache.getInstance()
    private val locationManager get() = shadowOf(app.getSystemService(LocationManager::class.java))

    @Before
    fun visibleSignatureOnLocationOff() {
        cache.setVisibleSignature(true)
        cache.signatureSetShowLocation(false)
        // GeoLocationUtils is process-wide: a new test starts with no client and no city, as a new process would.
        GeoLocationUtils::class.java.getDeclaredField("fusedLocClient").apply { isAccessible = true }.set(GeoLocationUtils, null)
        // Resetting the city means a city stored by an earlier test cannot satisfy this test's
        // subtitle checks.
        GeoLocationUtils.LAST_KNOWN_CITY = GeoLocationUtils.DEFAULT_CITY_STRING
    }

    private fun deviceAt(latitude: Double, longitude: Double, city: String) {
        // The geocoder shadow resolves this exact coordinate pair to the given name, so the
        // location simulated next is expected to geocode to it.
        ShadowPlacesGeocoder.places[latitude to longitude] = city
        locationManager.simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
            this.latitude = latitude
            this.longitude = longitude
            time = System.currentTimeMillis()
        })
        ShadowLooper.idleMainLooper()
    }

    private fun tapLocationSwitch(): SignatureOptionsActivity {
        // The switch is clicked only after setup and an idle looper, so it acts on the state the
        // screen loaded from the cache.
        val activity = Robolectric.buildActivity(SignatureOptionsActivity::class.java).setup().get()
        ShadowLooper.idleMainLooper()
        activity.findViewById<SwitchCompat>(R.id.swc_signature_options_location).performClick()
        ShadowLooper.idleMainLooper()
        return activity
    }

    private fun locationSwitchOn(activity: SignatureOptionsActivity) =
        activity.findViewById<SwitchCompat>(R.id.swc_signature_options_location).isChecked

    @Test
    fun switchOnPutsTheDeviceCityInTheStampSubtitleAndFollowsUpdates() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        locationManager.setLocationEnabled(true)
        deviceAt(39.4699, -0.3763, "Valencia")
        val activity = tapLocationSwitch()
        assertTrue(locationSwitchOn(activity))
        assertTrue(cache.signatureShowLocationEnabled())
        // The subtitle is also the failure message, showing what it held when the city is missing.
        assertTrue(cache.getSignatureSubTitle(), cache.getSignatureSubTitle().contains("Valencia"))

        // A second fix with another city must update the stored subtitle without the switch being
        // touched again.
        deviceAt(40.4168, -3.7038, "Madrid")
        assertTrue(cache.getSignatureSubTitle(), cache.getSignatureSubTitle().contains("Madrid"))
    }

    /** A geocoder that, as often in the countryside, gives no locality, only the region and the country. */
    @Implements(Geocoder::class)
    class RuralGeocoder {
        @Implementation
        fun getFromLocation(latitude: Double, longitude: Double, maxResults: Int): List<Address> =
            listOf(Address(Locale.getDefault()).apply { adminArea = "Aragón"; countryName = "España" })
    }

    @Test
    @Config(shadows = [RuralGeocoder::class])
    fun aPlaceWithoutLocalityPutsItsRegionInTheStampSubtitle() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        locationManager.setLocationEnabled(true)
        deviceAt(41.2, -0.9, "")
        tapLocationSwitch()
        assertTrue(cache.getSignatureSubTitle(), cache.getSignatureSubTitle().contains("Aragón"))
    }

    @Test
    fun withoutPermissionTheSwitchAsksForItAndTurnsOnOnlyWhenGranted() {
        locationManager.setLocationEnabled(true)
        val activity = tapLocationSwitch()
        val request = shadowOf(activity).lastRequestedPermission
        // The activity must request the permission under request code 902, the code the results
        // below are delivered with.
        assertEquals(902, request.requestCode)
        assertTrue(request.requestedPermissions.contains(Manifest.permission.ACCESS_FINE_LOCATION))
        assertFalse(locationSwitchOn(activity))

        val permissions = request.requestedPermissions
        // A denial must toast the translated message and leave the stored setting off.
        activity.onRequestPermissionsResult(902, permissions, IntArray(permissions.size) { PackageManager.PERMISSION_DENIED })
        assertEquals(I18nUtils.getTranslatedResource(R.string.TR_PERMISO_DE_UBICACION_NEGADO), ShadowToast.getTextOfLatestToast())
        assertFalse(cache.signatureShowLocationEnabled())

        // The permission is granted in the shadow as well before the granted result arrives, so
        // any check the activity then makes finds it held.
        shadowOf(app).grantPermissions(*permissions)
        activity.onRequestPermissionsResult(902, permissions, IntArray(permissions.size) { PackageManager.PERMISSION_GRANTED })
        assertTrue(locationSwitchOn(activity))
        assertTrue(cache.signatureShowLocationEnabled())
    }

    @Test
    fun withLocationServicesOffTheSwitchStaysOffAndLeadsToSettings() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        // Permission is held but location services are off. The switch must stay off while an
        // alert asks the user to enable them, and its positive button opens the location source
        // settings.
        locationManager.setLocationEnabled(false)
        val activity = tapLocationSwitch()
        assertFalse(locationSwitchOn(activity))
        assertFalse(cache.signatureShowLocationEnabled())

        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(I18nUtils.getTranslatedResource(R.string.TR_PARA_CONOCER_TU_UBICACION_ES_NECESARIO_QUE_HABILITES_LA_LOCALIZACION),
            dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        ShadowLooper.idleMainLooper()
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).nextStartedActivity.action)
    }
}
