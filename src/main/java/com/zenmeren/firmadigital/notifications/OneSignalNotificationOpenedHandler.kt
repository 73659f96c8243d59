/*
 * Logs each tap result, and only when the notification arrived with the app in focus and carries a
 * payload does it re-send that payload to the in-app local broadcast, where a registered screen
 * can show it.
 */
package com.zenmeren.firmadigital.notifications

import android.util.Log
import com.onesignal.OSNotificationOpenResult
import com.onesignal.OneSignal

class OneSignalNotificationOpenedHandler : OneSignal.NotificationOpenedHandler {

    override fun notificationOpened(result: OSNotificationOpenResult?) {
        Log.d("NotificationOpened", result?.toJSONObject().toString())
        if (result?.notification != null
            && result.notification.isAppInFocus
            && result.notification.payload != null) {
            FDNotificationsManager.sendNotificationToLocalBroadcast(result.notification.payload)
        }
    }

}
