/*
 * Checks which analytics events the onboarding start button and the main screen's tabs send. The
 * shadow replaces FirebaseAnalytics.logEvent and appends each call to the shared logged list as
 * "name category value". instrumentedPackages makes Robolectric instrument the Firebase analytics
 * package, so the shadow applies to its classes.
 */
package com.zenmeren.firmadigital.commons

import android.os.Bundle
import android.view.View
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.firebase.analytics.FirebaseAnalytics
import com.zenmeren.firmadigital.R
import com.zenmeren.firmadigital.appSections.MainActivity
import com.zenmeren.firmadigital.appSections.OnBoardingActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowLooper

/**
 * The real Firebase Analytics runs here but, without the network permissions a phone grants at
 * install, drops what it is handed; its logEvent is recorded instead.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [TrackingTest.RecordingFirebaseAnalytics::class], instrumentedPackages = ["com.google.firebase.analytics"])
class TrackingTest {

    @Implements(FirebaseAnalytics::class)
    class RecordingFirebaseAnalytics {
        @Implementation
        fun logEvent(name: String, params: Bundle) {
            // Bundle.getString gives null for an absent key, and the string template prints it as
            // "null". That is why screen events read "screen_name null MAIN".
            logged.add("$name ${params.getString(FirebaseAnalytics.Param.ITEM_CATEGORY)} ${params.getString(FirebaseAnalytics.Param.VALUE)}")
        }
    }

    companion object {
        /**
         * Nothing here clears the list, so the expected list assumes it starts empty for this
         * test.
         */
        val logged = ArrayList<String>()
    }

    @Test
    fun openedScreensAndTheOnboardingStartReachFirebaseByTheirMappedNames() {
        val onboarding = Robolectric.buildActivity(OnBoardingActivity::class.java).setup().get()
        onboarding.findViewById<View>(R.id.tv_on_boarding_start).performClick()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<BottomNavigationView>(R.id.bottom_nav_main).selectedItemId = R.id.bottom_nav_menu_shop
        ShadowLooper.idleMainLooper()
        // Expected order: the onboarding start, then the main screen (MAIN), then its first shown
        // tab (HOME), then the shop tab. Idling the looper lets the posted SHOP event run before
        // the check.
        assertEquals(listOf("EMPEZAR APP_GENERAL ", "screen_name null MAIN", "screen_name null HOME", "screen_name null SHOP"), logged)
    }
}
