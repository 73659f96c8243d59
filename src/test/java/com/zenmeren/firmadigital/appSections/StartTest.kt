/*
 * Checks the app's start and its main screen in Robolectric: which activity the splash opens
 * before and after onboarding, that the bottom bar and the pager select the same tab both ways,
 * how back moves from a tab to home and then out, that a notification intent reaching the running
 * main screen shows a dialog, and that a tab change after recreation sets the status bar colour.
 * Each test builds its activities directly and reads the intents they start, rather than following
 * them.
 */
package com.zenmeren.firmadigital.appSections

import android.content.Intent
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.viewpager.widget.ViewPager
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.zenmeren.firmadigital.R
import com.zenmeren.firmadigital.application.FDApplicationCache
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class StartTest {

    /**
     * Builds the launcher activity from the app's own launch intent and runs two seconds of
     * main-looper time. It asserts that the splash is finishing, then returns the intent it
     * started. nextStartedActivity takes that intent off the shadow's queue, so each splash is
     * read once.
     */
    private fun launchSplashAndGetNext(): Intent {
        val app = RuntimeEnvironment.getApplication()
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        assertEquals(SplashActivity::class.java.name, launch.component!!.className)
        val splash = Robolectric.buildActivity(SplashActivity::class.java, launch).setup().get()
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS)
        assertTrue(splash.isFinishing)
        return shadowOf(splash).nextStartedActivity
    }

    @Test
    fun firstRunGoesThroughOnboardingThenStraightToMain() {
        // On a first run the onboarding flag is not yet set, so the splash must open
        // OnBoardingActivity.
        val onboardingIntent = launchSplashAndGetNext()
        assertEquals(OnBoardingActivity::class.java.name, onboardingIntent.component!!.className)

        val onboarding = Robolectric.buildActivity(OnBoardingActivity::class.java, onboardingIntent).setup().get()
        // The start button must both open MainActivity and record in FDApplicationCache that
        // onboarding has been shown.
        onboarding.findViewById<android.view.View>(R.id.tv_on_boarding_start).performClick()
        assertEquals(MainActivity::class.java.name, shadowOf(onboarding).nextStartedActivity.component!!.className)
        assertTrue(FDApplicationCache.getInstance().hasOnBoardingScreenBeenShown())

        // A second splash in the same test reads that flag, so it goes straight to MainActivity.
        assertEquals(MainActivity::class.java.name, launchSplashAndGetNext().component!!.className)
    }

    @Test
    fun bottomBarAndPagerStayInStepAndBackGoesHomeThenLeaves() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val pager = main.findViewById<ViewPager>(R.id.vp_main)
        val bottom = main.findViewById<BottomNavigationView>(R.id.bottom_nav_main)

        // The tab is set from the bottom bar and then from the pager, so the sync is checked in
        // both directions.
        bottom.selectedItemId = R.id.bottom_nav_menu_settings
        assertEquals(MainActivity.FRAGMENT_SETTINGS, pager.currentItem)
        pager.currentItem = MainActivity.FRAGMENT_HELP
        assertEquals(R.id.bottom_nav_menu_help, bottom.selectedItemId)

        // Back from a tab other than home first returns to home. From home, one more back leaves
        // the activity running, and only the next one finishes it.
        main.onBackPressed()
        assertEquals(MainActivity.FRAGMENT_HOME, pager.currentItem)
        assertEquals(R.id.bottom_nav_menu_home, bottom.selectedItemId)
        main.onBackPressed()
        assertFalse(main.isFinishing)
        main.onBackPressed()
        assertTrue(main.isFinishing)
    }

    @Test
    fun notificationTappedWhileTheAppRunsShowsItsOwnDialog() {
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        // newIntent hands the intent to the activity that is already running, the case of a tap
        // while the app is open. The dialog shows only after a second of looper time, and its
        // message is the NOTIFICATION_MESSAGE extra.
        controller.newIntent(Intent(controller.get(), MainActivity::class.java)
            .putExtra("NOTIFICATION_TITLE", "Aviso").putExtra("NOTIFICATION_MESSAGE", "Nuevas firmas"))
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("Nuevas firmas", dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
    }

    @Test
    fun afterRecreationTheShownTabHearsItBecameVisible() {
        // After recreate() the controller gives the rebuilt instance, so the pager and window
        // checked here are the new ones.
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup().recreate()
        val main = controller.get()
        main.findViewById<ViewPager>(R.id.vp_main).currentItem = MainActivity.FRAGMENT_SHOP
        assertEquals(ContextCompat.getColor(main, R.color.screen_background), main.window.statusBarColor)
    }
}
