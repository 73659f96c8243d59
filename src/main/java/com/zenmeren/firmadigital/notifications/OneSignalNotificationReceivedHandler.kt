/*
 * Routes each received OneSignal notification by focus: with the app in focus, its payload goes to
 * the in-app local broadcast; otherwise it is posted as a system notification. A null notification
 * is only logged.
 */
package com.zenmeren.firmadigital.notifications

import android.util.Log
import com.onesignal.OSNotification
import com.onesignal.OneSignal

class OneSignalNotificationReceivedHandler : OneSignal.NotificationReceivedHandler {

    override fun notificationReceived(notification: OSNotification?) {
        Log.d("NotificationReceived", notification?.toJSONObject().toString())
        notification?.let {
            when (it.isAppInFocus) {
                true -> it.payload.let (FDNotificationsManager::sendNotificationToLocalBroadcast)
                else -> it.payload.let (FDNotificationsManager::showLocalNotification)
            }
        }
    }

}
