/*
 * Drives the app's OneSignal push handling end to end under Robolectric. A push payload is fed
 * straight into the notification extender service. The posted notification, the splash and main
 * activities its tap leads to, and the alert dialog with the message are then checked. OneSignal's
 * focus state is shared by the whole process, so JUnit runs the tests by name: the first leaves
 * the app in the foreground, and the second resets the flag to background before posting.
 */
package com.zenmeren.firmadigital.notifications

import android.app.NotificationManager
import android.content.DialogInterface
import android.content.Intent
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.app.NotificationCompat
import com.onesignal.NotificationExtenderService
import com.zenmeren.firmadigital.R
import com.zenmeren.firmadigital.appSections.MainActivity
import com.zenmeren.firmadigital.appSections.SplashActivity
import com.zenmeren.firmadigital.application.FDApplicationCache
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.FixMethodOrder
import org.junit.Test
import org.junit.runner.RunWith
import org.junit.runners.MethodSorters
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

/** By name: OneSignal registers its focus tracking once per process, with the first app, so the foreground case runs first. */
@RunWith(RobolectricTestRunner::class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
class PushNotificationsTest {

    private val app = RuntimeEnvironment.getApplication()

    /** A OneSignal push as its receiver hands it to the extender service that the manifest declares. */
    private fun push(id: String, title: String, body: String, url: String? = null) {
        // The push id goes under "i" and the optional link under "u". Both sit inside the custom
        // object, which the payload carries as a JSON string rather than as a nested object.
        val custom = JSONObject().put("i", id).apply { url?.let { put("u", it) } }
        val work = Intent().putExtra("json_payload", JSONObject().put("title", title).put("alert", body).put("custom", custom.toString()).toString())
        // Finds the extender by the intent action it answers in the merged manifest; single()
        // fails the test unless exactly one service of the app declares it.
        val name = app.packageManager.queryIntentServices(Intent("com.onesignal.NotificationExtender").setPackage(app.packageName), 0).single().serviceInfo.name
        val service = Robolectric.buildService(Class.forName(name).asSubclass(NotificationExtenderService::class.java), work).create().get()
        // onHandleWork is not public, so it is called through reflection with the same intent.
        // Idling the main looper afterwards runs anything the handling posted to the main thread.
        NotificationExtenderService::class.java.getDeclaredMethod("onHandleWork", Intent::class.java).apply { isAccessible = true }.invoke(service, work)
        ShadowLooper.idleMainLooper()
    }

    private fun shownAlert() = ShadowDialog.getLatestDialog() as AlertDialog

    /**
     * Returns the title and then the message of an AppCompat alert, read from the views that carry
     * those ids.
     */
    private fun AlertDialog.texts() = listOf(findViewById<TextView>(androidx.appcompat.R.id.alertTitle)!!.text.toString(), findViewById<TextView>(android.R.id.message)!!.text.toString())

    @Test
    fun backgroundPushOpensSplashThenDialogAndForegroundUrlPushShowsDialogThatOpensTheUrl() {
        FDApplicationCache.getInstance().setOnBoardingScreenShown(true)
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // The body is over fifty characters long and is expected back whole as the notification's
        // big text.
        val body = "Un mensaje de prueba que pasa de los cincuenta caracteres de largo"
        push("11111111-1111-1111-1111-111111111111", "Hola", body)

        val posted = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.single()
        assertEquals("firma_digital_notifications_channel", posted.channelId)
        assertEquals(R.drawable.ic_stat_onesignal_default, posted.smallIcon.resId)
        assertEquals(body, posted.extras.getCharSequence(NotificationCompat.EXTRA_BIG_TEXT).toString())
        val tap = shadowOf(posted.contentIntent).savedIntent
        assertEquals(SplashActivity::class.java.name, tap.component!!.className)
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK, tap.flags)

        // The splash must start MainActivity within 300 ms of main-looper time. It is then torn
        // down so only MainActivity remains.
        val splash = Robolectric.buildActivity(SplashActivity::class.java, tap).setup()
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS)
        val next = shadowOf(splash.get()).nextStartedActivity
        splash.pause().stop().destroy()
        assertEquals(MainActivity::class.java.name, next.component!!.className)
        val main = Robolectric.buildActivity(MainActivity::class.java, next).setup().get()
        // The dialog for the tapped push must appear within 500 ms of looper time once
        // MainActivity has handled the forwarded intent.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS)
        assertEquals(listOf("Hola", body), shownAlert().texts())
        shownAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        ShadowLooper.idleMainLooper()

        // With MainActivity in the foreground, a push carrying a link posts no second
        // notification. It shows a dialog at once instead, only one dialog showing at a time, and
        // its positive button opens the link in a view intent.
        push("22222222-2222-2222-2222-222222222222", "Oferta", "Visita la web", "https://example.com/oferta")
        assertEquals(1, shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.size)
        val dialog = shownAlert()
        assertEquals(1, ShadowDialog.getShownDialogs().count { it.isShowing })
        assertEquals(listOf("Oferta", "Visita la web"), dialog.texts())
        assertEquals("Cancelar", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).text)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        ShadowLooper.idleMainLooper()
        val view = shadowOf(main).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, view.action)
        assertEquals("https://example.com/oferta", view.dataString)
    }

    @Test
    fun tappingTheOlderOfTwoBackgroundPushesShowsItsOwnMessage() {
        // OneSignal's focus state is process-wide: this case starts with the app in the background, as a new process would.
        Class.forName("com.onesignal.OneSignal").getDeclaredField("foreground").apply { isAccessible = true }.setBoolean(null, false)
        FDApplicationCache.getInstance().setOnBoardingScreenShown(true)
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // Two background pushes a second apart must get distinct notifications. Tapping the
        // earlier one must bring up its own title and message, not the later push's.
        push("33333333-3333-3333-3333-333333333333", "Primero", "Mensaje uno")
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS) // a second later: each notification's ID comes from the clock
        push("44444444-4444-4444-4444-444444444444", "Segundo", "Mensaje dos", "https://example.com/b")

        // The earlier notification is picked by its title, not by its position in the list.
        val older = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications
            .single { it.extras.getCharSequence(NotificationCompat.EXTRA_TITLE).toString() == "Primero" }
        val splash = Robolectric.buildActivity(SplashActivity::class.java, shadowOf(older.contentIntent).savedIntent).setup()
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS)
        Robolectric.buildActivity(MainActivity::class.java, shadowOf(splash.get()).nextStartedActivity).setup()
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS)
        assertEquals(listOf("Primero", "Mensaje uno"), shownAlert().texts())
    }
}
