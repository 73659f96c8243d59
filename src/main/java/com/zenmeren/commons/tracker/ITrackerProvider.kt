package com.zenmeren.commons.tracker

/**
 * A tracking service that TrackerManager hands screens and events to.
 */
interface ITrackerProvider {

    fun setTrackerName(trackerName: String?)

    fun getTrackerName(): String?

    fun trackEvent(category: String?, name: String, label: String?, value: Long?)

    fun trackScreen(name: String?, screenNamePrintable: String?)

    fun setDimension(label: Int?, name: String?)

    fun setMetric(label: Int?, value: String?)

    fun setUserId(userId: String?)
}
