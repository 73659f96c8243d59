/*
 * Handles each incoming OneSignal notification by focus: while the app is in front, its payload
 * goes to the in-app local broadcast; otherwise it is posted as a local system notification.
 */
package com.zenmeren.firmadigital.notifications

import android.util.Log
import com.onesignal.NotificationExtenderService
import com.onesignal.OSNotificationReceivedResult

class OneSignalNotificationExtender : NotificationExtenderService() {
    override fun onNotificationProcessing(notification: OSNotificationReceivedResult?): Boolean {
        Log.d("OneSignalNotExtender", "notificationReceived")
        notification?.let {
            when (it.isAppInFocus) {
                true ->
                    it.payload
                        .also { FDNotificationsManager.sendNotificationToLocalBroadcast(it) }
                else ->
                    it.payload
                        .also { FDNotificationsManager.showLocalNotification(it) }
            }
        }
        // Returning true tells OneSignal that the notification was handled here, so OneSignal does
        // not display its own copy.
        return true
    }
}
