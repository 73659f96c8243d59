/*
 * Sends the app's tracking calls to Firebase Analytics, turning each event or screen into a logged
 * Firebase event with a parameter Bundle. Collection is switched on when an instance is built, and
 * each logging call fetches the Firebase instance for the application context from
 * BaseApplication. The tracker name, dimension and metric setters have no effect.
 */
package com.zenmeren.firmadigital.analytics

import android.os.Bundle
import com.zenmeren.commons.BaseApplication
import com.zenmeren.commons.tracker.ITrackerProvider
import com.google.firebase.analytics.FirebaseAnalytics

class FirebaseAnalyticsTracker : ITrackerProvider {

    init {
        FirebaseAnalytics.getInstance(BaseApplication.getCurrent()).setAnalyticsCollectionEnabled(true)
    }

    override fun setTrackerName(trackerName: String?) {
        //do nothing
    }

    override fun getTrackerName(): String? {
        return javaClass.simpleName
    }

    override fun trackEvent(category: String?, name: String, label: String?, value: Long?) {
        // Firebase accepts event names of at most 40 characters, so longer names are cut: a
        // 45-character name keeps its first 40, and the cut name is also sent as ITEM_NAME.
        val eventName = if(name.length > 40) name.substring(0, 40) else name
        val params = Bundle()
        params.putString(FirebaseAnalytics.Param.VALUE, label)
        params.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, category)
        params.putString(FirebaseAnalytics.Param.ITEM_NAME, eventName)
        FirebaseAnalytics.getInstance(BaseApplication.getCurrent()).logEvent(eventName, params)
    }

    override fun trackScreen(name: String?, screenNamePrintable: String?) {
        val params = Bundle()
        params.putString(FirebaseAnalytics.Param.VALUE, name)
        params.putString(FirebaseAnalytics.Param.ITEM_NAME, "screen_name")
        // All screens share one event name, so screens are told apart only by the VALUE parameter
        // holding the passed name.
        FirebaseAnalytics.getInstance(BaseApplication.getCurrent()).logEvent("screen_name", params)
    }

    override fun setDimension(label: Int?, name: String?) {
        //do nothing
    }

    override fun setMetric(label: Int?, value: String?) {
        //do nothing
    }

    override fun setUserId(userId: String?) {
        FirebaseAnalytics.getInstance(BaseApplication.getCurrent()).setUserId(userId)
    }
}
