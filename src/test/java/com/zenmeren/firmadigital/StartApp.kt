package com.zenmeren.firmadigital

import android.app.Activity
import android.app.Dialog
import android.app.Notification
import android.app.NotificationManager
import android.app.Service
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.location.Location
import android.location.LocationManager
import android.net.Uri
import android.os.Environment
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.onesignal.NotificationExtenderService
import org.json.JSONObject
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.util.UUID
import java.util.concurrent.TimeUnit

/**
 * The start command: runs the app in Robolectric as a phone would. It places the PDFs of
 * -Dpdfs in the emulated storage root, grants what the manifest asks for (the user's answer),
 * starts the launcher activity from its MAIN/LAUNCHER intent, runs the main looper past the
 * splash, then plays the -Dsteps given, separated by ';':
 *   tap:NAME        click the view whose id name or text is NAME (in dialogs first)
 *   longpress:NAME  press and hold on the middle of that view
 *   draw:NAME       a stroke across that view
 *   pull:NAME       drags down from the top of that view (pull to refresh)
 *   type:NAME=TEXT  type TEXT into that field
 *   scroll:NAME     scroll the screen until that view shows
 *   pick:FILE       answer the open system picker (gallery, camera) with that file
 *   back            the back button
 *   wait:MS         let MS milliseconds pass
 *   location:LAT,LON=CITY  the device is at that point, whose locality the geocoder gives as CITY
 *   location:off    location services are turned off
 *   fingerprint:off the device has no usable fingerprint sensor (the PIN is used)
 *   push:TITLE|MESSAGE[|URL]  a OneSignal push arrives: its payload goes to the app's extender service
 *   home            the home button: the shown activity is paused and stopped (the app in the background)
 *   notification    taps the last system notification posted
 * After each step it prints the shown activity and the texts on screen; at the end it saves a
 * PNG of the screen in -Dshot (default screen.png) and copies the storage to -Dout, if given.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowPlacesGeocoder::class])
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {

    private val stack = ArrayList<Pair<ActivityController<out Activity>, Intent?>>()
    private var lastToast: android.widget.Toast? = null
    private val top get() = stack.last().first.get()

    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        // The emulated clock starts in 1970: it is set to the host's time, so that "today" is today.
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis())
        System.getProperty("firmadigital.pdfs")?.takeIf { it.isNotEmpty() }?.let {
            File(it).copyRecursively(Environment.getExternalStorageDirectory(), overwrite = true)
            // The copies keep the times of the originals (copyRecursively gives them the time of the copy).
            File(it).walkBottomUp().forEach { f -> File(Environment.getExternalStorageDirectory(), f.relativeTo(File(it)).path).setLastModified(f.lastModified()) }
        }
        // A phone's storage root holds its standard Download folder (the app's default output folder).
        File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DOWNLOADS).mkdirs()
        val permissions = app.packageManager.getPackageInfo(app.packageName, android.content.pm.PackageManager.GET_PERMISSIONS).requestedPermissions
        shadowOf(app).grantPermissions(*permissions!!)

        launch(app.packageManager.getLaunchIntentForPackage(app.packageName)!!, null)
        settle(2000)
        printScreen("start")
        for (step in (System.getProperty("firmadigital.steps") ?: "").split(";").map { it.trim() }.filter { it.isNotEmpty() }) {
            play(step)
            settle(500)
            printScreen(step)
        }
        saveScreenshot(File(System.getProperty("firmadigital.shot")?.takeIf { it.isNotEmpty() } ?: "screen.png"))
        System.getProperty("firmadigital.out")?.takeIf { it.isNotEmpty() }?.let { Environment.getExternalStorageDirectory().copyRecursively(File(it), overwrite = true) }
    }

    // As on a phone, only the top activity is resumed: the one under it is paused and stopped, and resumed on return.
    private val stopped = HashSet<ActivityController<out Activity>>()

    private fun stop(controller: ActivityController<out Activity>) {
        if (stopped.add(controller)) controller.pause().stop()
    }

    private fun extras(intent: Intent) = intent.extras?.let { e -> e.keySet().associateWith { (e.get(it) as? Array<*>)?.toList() ?: e.get(it) } } ?: ""

    private fun launch(intent: Intent, from: Intent?) {
        stack.lastOrNull()?.let { stop(it.first) }
        val cls = Class.forName(intent.component!!.className).asSubclass(Activity::class.java)
        stack.add(Robolectric.buildActivity(cls, intent).setup() to from)
    }

    /** Lets time pass and follows the activities the app starts and finishes. */
    private fun settle(millis: Long) {
        var left = millis
        do {
            val slice = minOf(left, 100L)
            Thread.sleep(20)
            ShadowLooper.idleMainLooper(slice, TimeUnit.MILLISECONDS)
            left -= slice
            while (follow()) ShadowLooper.idleMainLooper()
            // A frame, as a phone draws one: scrolls (the tab pager) and animations move on.
            // ViewRootImpl stamps each frame with its time; here it never draws, so the stamp is set by hand.
            View::class.java.getDeclaredField("mAttachInfo").apply { isAccessible = true }.get(top.window.decorView)
                ?.let { it.javaClass.getDeclaredField("mDrawingTime").apply { isAccessible = true }.setLong(it, SystemClock.uptimeMillis()) }
            top.window.decorView.draw(frame)
            // Robolectric's Activity answers currentFocus from a field of its own: hand it the window's focus.
            shadowOf(top).setCurrentFocus(top.window.decorView.findFocus())
        } while (left > 0)
    }

    // Screen-sized: a view outside the canvas is skipped, and so are the animations inside it.
    private val frame by lazy { RuntimeEnvironment.getApplication().resources.displayMetrics.let { Canvas(Bitmap.createBitmap(it.widthPixels, it.heightPixels, Bitmap.Config.ARGB_8888)) } }

    private fun follow(): Boolean {
        val current = top
        val next = shadowOf(current).nextStartedActivityForResult
        if (next != null) {
            val component = next.intent.resolveActivity(current.packageManager)
            if (component != null && component.packageName == current.packageName) {
                if (next.intent.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0) {
                    stack.filter { !it.first.get().isFinishing }.forEach { it.first.get().finish() }
                }
                if (next.intent.component == null) println("-> intent taken by this app: ${next.intent} ${extras(next.intent)}")
                // A copy gets the component: the result is matched against the intent as it was started.
                launch(Intent(next.intent).setComponent(component), next.intent)
            } else {
                println("-> intent to another app: ${next.intent} ${extras(next.intent)}")
                pending = next.intent to next.requestCode
            }
            return true
        }
        val finished = stack.lastOrNull { it.first.get().isFinishing || it.first.get().isDestroyed } ?: return false
        stack.remove(finished)
        val activity = finished.first.get()
        stop(finished.first)
        stopped.remove(finished.first)
        finished.first.destroy()
        val started = finished.second
        if (started != null && stack.isNotEmpty()) {
            shadowOf(top).receiveResult(started, shadowOf(activity).resultCode, shadowOf(activity).resultIntent)
        }
        check(stack.isNotEmpty()) { "the app closed" }
        stack.last().first.let { if (stopped.remove(it)) it.restart().resume() }
        return true
    }

    private var pending: Pair<Intent, Int>? = null

    private fun play(step: String) {
        val command = step.substringBefore(':')
        val argument = step.substringAfter(':', "")
        when (command) {
            "tap" -> find(argument).let { clickable(it) }.let { if (it.isEnabled) it.performClick() else println("   (not enabled: nothing happens)") }
            "longpress" -> find(argument).let { touch(it, listOf(0.5f to 0.5f), holdMillis = 1200) }
            "draw" -> find(argument).let { touch(it, (1..9).map { i -> i / 10f to 0.3f + (i % 3) / 10f }, holdMillis = 0) }
            "pull" -> find(argument).let { touch(it, (1..9).map { i -> 0.5f to i / 10f }, holdMillis = 0) }
            "type" -> (find(argument.substringBefore('=')) as EditText).setText(argument.substringAfter('='))
            "scroll" -> find(argument).let { it.requestRectangleOnScreen(android.graphics.Rect(0, 0, it.width, it.height), true) }
            "pick" -> {
                val (intent, _) = pending ?: error("no picker is open")
                // A camera writes its photo where the app asked it to.
                (intent.extras?.get(android.provider.MediaStore.EXTRA_OUTPUT) as? Uri)?.let { out -> app().contentResolver.openOutputStream(out)!!.use { File(argument).inputStream().copyTo(it) } }
                shadowOf(top).receiveResult(intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(File(argument))))
                pending = null
            }
            "back" -> (currentDialog()?.onBackPressed() ?: top.onBackPressed())
            "wait" -> settle(argument.toLong())
            "location" -> location(argument)
            "fingerprint" -> org.robolectric.shadow.api.Shadow.extract<org.robolectric.shadows.ShadowBiometricManager>(app().getSystemService(android.hardware.biometrics.BiometricManager::class.java)).setCanAuthenticate(argument != "off")
            "push" -> push(argument.split('|'))
            "home" -> stop(stack.last().first)
            "notification" -> {
                val posted = shadowOf(app().getSystemService(NotificationManager::class.java)).allNotifications.last()
                val intent = shadowOf(posted.contentIntent).savedIntent
                println("-> notification '${posted.extras.getString(Notification.EXTRA_TITLE)}' opens $intent")
                if (intent.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0) {
                    stack.forEach { stop(it.first); it.first.destroy() }
                    stack.clear()
                    stopped.clear()
                }
                launch(intent, null)
            }
            else -> error("unknown step $step")
        }
    }

    private fun app() = RuntimeEnvironment.getApplication()

    /** Hands a push, in the form OneSignal's receiver gives it, to the extender service the manifest declares. */
    private fun push(parts: List<String>) {
        val custom = JSONObject().put("i", UUID.randomUUID().toString())
        parts.getOrNull(2)?.let { custom.put("u", it) }
        val payload = JSONObject().put("title", parts[0]).put("alert", parts.getOrElse(1) { "" }).put("custom", custom.toString())
        val work = Intent().putExtra("json_payload", payload.toString()).putExtra("timestamp", System.currentTimeMillis() / 1000)
        val name = app().packageManager.queryIntentServices(Intent("com.onesignal.NotificationExtender").setPackage(app().packageName), 0).single().serviceInfo.name
        val service = Robolectric.buildService(Class.forName(name).asSubclass(Service::class.java), work).create()
        NotificationExtenderService::class.java.getDeclaredMethod("onHandleWork", Intent::class.java).apply { isAccessible = true }.invoke(service.get(), work)
        service.destroy()
    }

    private fun location(argument: String) {
        val manager = shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager::class.java))
        manager.setLocationEnabled(argument != "off")
        if (argument == "off") return
        val (latitude, longitude) = argument.substringBefore('=').split(',').map { it.trim().toDouble() }
        ShadowPlacesGeocoder.places[latitude to longitude] = argument.substringAfter('=')
        manager.simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
            this.latitude = latitude
            this.longitude = longitude
            time = System.currentTimeMillis()
        })
    }

    private fun currentDialog(): Dialog? = ShadowDialog.getShownDialogs().lastOrNull { it.isShowing }

    private fun roots(): List<View> = listOfNotNull(currentDialog()?.window?.decorView, top.window.decorView)

    private fun find(name: String): View {
        for (root in roots()) {
            views(root).firstOrNull { it.isShown && (idName(it) == name || (it as? TextView)?.text?.toString() == name) }?.let { return it }
        }
        error("no view '$name' on screen")
    }

    private fun clickable(view: View): View {
        var v: View? = view
        while (v != null && !v.isClickable) v = v.parent as? View
        return v ?: view
    }

    private fun touch(view: View, points: List<Pair<Float, Float>>, holdMillis: Long) {
        val start = SystemClock.uptimeMillis()
        fun event(action: Int, point: Pair<Float, Float>) = MotionEvent.obtain(start, SystemClock.uptimeMillis(), action,
            view.width * point.first, view.height * point.second, 0).also { view.dispatchTouchEvent(it) }
        event(MotionEvent.ACTION_DOWN, points.first())
        if (holdMillis > 0) settle(holdMillis)
        points.drop(1).forEach { event(MotionEvent.ACTION_MOVE, it); ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS) }
        event(MotionEvent.ACTION_UP, points.last())
    }

    private fun views(root: View): Sequence<View> = sequence {
        yield(root)
        if (root is ViewGroup) for (i in 0 until root.childCount) yieldAll(views(root.getChildAt(i)))
    }

    private fun idName(view: View): String? =
        if (view.id > 0) runCatching { view.resources.getResourceEntryName(view.id) }.getOrNull() else null

    private fun printScreen(step: String) {
        println("== after '$step': ${top.javaClass.simpleName}" + (currentDialog()?.let { " + dialog ${it.javaClass.simpleName}" } ?: ""))
        for (root in roots().reversed()) {
            for (view in views(root).filter { it.isShown && it.getGlobalVisibleRect(android.graphics.Rect()) }) {
                val text = (view as? TextView)?.let { if (it.text.isNullOrEmpty() && it is EditText) "(${it.hint ?: ""})" else it.text?.toString() }
                if (!text.isNullOrBlank()) println("   ${idName(view)?.let { "[$it] " } ?: ""}${text.replace('\n', ' ')}")
            }
        }
        ShadowToast.getLatestToast()?.takeIf { it !== lastToast }?.let { lastToast = it; println("   toast: ${ShadowToast.getTextOfLatestToast()}") }
    }

    private fun saveScreenshot(file: File) {
        val root = currentDialog()?.window?.decorView ?: top.window.decorView
        // A first frame starts the layout animations, which end before the frame that is saved.
        top.window.decorView.draw(Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)))
        settle(1000)
        val bitmap = Bitmap.createBitmap(top.window.decorView.width.coerceAtLeast(1), top.window.decorView.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        top.window.decorView.draw(canvas)
        if (root !== top.window.decorView) {
            val location = IntArray(2).also { root.getLocationOnScreen(it) }
            canvas.translate(location[0].toFloat(), location[1].toFloat())
            root.draw(canvas)
        }
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screenshot: ${file.absolutePath}")
    }
}
