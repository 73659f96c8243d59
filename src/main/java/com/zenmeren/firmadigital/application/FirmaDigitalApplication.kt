/*
 * Application entry point, built on the Hilt-generated base class. onCreate first registers itself
 * as the current application and forces the shared cache into existence. It then starts crash
 * reporting, Spanish translations, analytics, OneSignal push handling and the PDF viewer library
 * settings. The last steps initialise the Firebase database wrapper and then pass the user's login
 * state to SignaturesManager.
 */
package com.zenmeren.firmadigital.application

import androidx.core.content.ContextCompat
import com.zenmeren.firmadigital.R
import com.zenmeren.firmadigital.analytics.FirebaseAnalyticsTracker
import com.zenmeren.firmadigital.model.FDFirebaseDatabase
import com.zenmeren.firmadigital.model.LoginUtils
import com.zenmeren.firmadigital.utils.SignaturesManager
import com.microsoft.appcenter.AppCenter
import com.microsoft.appcenter.crashes.Crashes
import com.onesignal.OneSignal
import com.zenmeren.firmadigital.notifications.OneSignalNotificationOpenedHandler
import com.zenmeren.commons.tracker.TrackerManager
import com.radaee.pdf.Global
import dagger.hilt.android.HiltAndroidApp

@HiltAndroidApp
class FirmaDigitalApplication : Hilt_FirmaDigitalApplication() {

    override fun onCreate() {
        super.onCreate()
        // This must come before FDApplicationCache.instance, because the cache's companion builds
        // the instance from BaseApplication.getCurrent().
        setCurrentApplication(this)
        // Creates the shared cache on the main thread before anything else uses it
        FDApplicationCache.instance
        initAppCenterSdk()
        initTranslations()
        initAnalytics()
        initOneSignalNotifications()
        initPDFViewerLibrary()
        FDFirebaseDatabase.getInstance().initialize()
        SignaturesManager.getInstance().initDataValuesProvider(LoginUtils.isUserLogged())
    }

    override fun initTranslations() {
        // The language is set before super.initTranslations, so the base loader works with
        // Spanish. It reads from the raw resource returned by getRawTranslationsId.
        setCurrentLanguage(LANGUAGE_SPANISH)
        super.initTranslations()
    }

    private fun initPDFViewerLibrary() {
        Global.Init(this, 2, "Example Licensee Ltd", "billing@licensee.example", "YOUR_PDF_LICENSE_KEY")
        Global.debug_mode = false
        // The reader background follows the app's screen background. Rectangle annotations use the
        // same translucent yellow for both outline and fill.
        Global.readerViewBgColor = ContextCompat.getColor(this, R.color.screen_background)
        Global.rect_annot_color = ContextCompat.getColor(this, R.color.yellow_FEDB41_A30)
        Global.rect_annot_fill_color = ContextCompat.getColor(this, R.color.yellow_FEDB41_A30)
    }

    private fun initAppCenterSdk() {
        // Registers the Crashes module with AppCenter at startup so that crash reports are
        // collected.
        AppCenter.start(this, "YOUR_APPCENTER_APP_SECRET", Crashes::class.java)
    }

    private fun initAnalytics() {
        // A missing or unreadable analytics.xml is printed and swallowed, so startup continues
        // without tracking. The Firebase tracker is added only if configureWithFile succeeds.
        try {
            TrackerManager.getInstance().apply {
                configureWithFile(assets.open("analytics.xml"))
                addTrackerProvider(FirebaseAnalyticsTracker())
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Opened notifications go to OneSignalNotificationOpenedHandler. No notification is displayed
     * while the app is in the foreground, and the device unsubscribes when the user disables
     * notifications.
     */
    private fun initOneSignalNotifications() {
        // OneSignal Initialization
        OneSignal.startInit(this)
            .setNotificationOpenedHandler(OneSignalNotificationOpenedHandler())
            .inFocusDisplaying(OneSignal.OSInFocusDisplayOption.None)
            .unsubscribeWhenNotificationsAreDisabled(true)
            .init()
    }

    /**
     * Raw resource that the base translation loader reads during initTranslations.
     */
    override fun getRawTranslationsId(): Int = R.raw.translations

}
