/*
 * Keeps one shared instance that maps activity and fragment class names to screen names read from
 * an XML file, and passes screen and event calls on to each added provider in the order they were
 * added. configureWithFile must run before screens are tracked, because a class that is missing
 * from the map is skipped without any call to the providers.
 */
package com.zenmeren.commons.tracker

import android.app.Activity
import android.util.Xml
import androidx.fragment.app.Fragment
import org.xmlpull.v1.XmlPullParser
import java.io.InputStream

/**
 * Hands screens and events to every added provider. Screens are named by the configuration file:
 * `<screen class="full class name" name="screen name"/>` elements; classes not listed are not
 * tracked.
 */
class TrackerManager private constructor() {

    private val screenNames = HashMap<String, String>()
    private val providers = ArrayList<ITrackerProvider>()

    fun configureWithFile(input: InputStream) {
        input.use {
            val parser = Xml.newPullParser()
            parser.setInput(it, "UTF-8")
            while (parser.next() != XmlPullParser.END_DOCUMENT) {
                if (parser.eventType == XmlPullParser.START_TAG && parser.name == "screen") {
                    // A later element with the same class replaces the earlier name, and a missing
                    // attribute gives null as the key or the value.
                    screenNames[parser.getAttributeValue(null, "class")] = parser.getAttributeValue(null, "name")
                }
            }
        }
    }

    fun addTrackerProvider(provider: ITrackerProvider) {
        providers.add(provider)
    }

    fun trackScreenWithActivity(activity: Activity) {
        trackScreen(activity.javaClass.name)
    }

    fun trackScreenWithFragment(fragment: Fragment) {
        trackScreen(fragment.javaClass.name)
    }

    fun trackEvent(category: String?, name: String, label: String?) {
        providers.forEach { it.trackEvent(category, name, label, null) }
    }

    private fun trackScreen(className: String) {
        // Example: with com.app.MainActivity mapped to Home, each provider gets
        // trackScreen("Home", "Home").
        val screenName = screenNames[className] ?: return
        providers.forEach { it.trackScreen(screenName, screenName) }
    }

    companion object {
        private val instance = TrackerManager()

        @JvmStatic
        fun getInstance(): TrackerManager = instance
    }
}
