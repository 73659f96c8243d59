/*
 * Turns OneSignal push payloads into either a system notification or an in-app dialog.
 * parseNotificationToIntent packs a payload's id, title, body, launch URL and a text or URL type
 * into an Intent with a private action. That Intent is either broadcast through
 * LocalBroadcastManager to receivers registered with the matching filter, or wrapped in a
 * notification whose tap starts SplashActivity with it. showNotificationDialog and
 * isNotificationIntent read the same extras back, so the keys written and read must stay in step.
 */
package com.zenmeren.firmadigital.notifications

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.SystemClock
import androidx.appcompat.app.AlertDialog
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.zenmeren.commons.BaseApplication
import com.zenmeren.commons.i18n.I18nUtils
import com.zenmeren.commons.utils.StringUtils
import com.zenmeren.firmadigital.R
import com.zenmeren.firmadigital.appSections.SplashActivity
import com.zenmeren.firmadigital.utils.IntentUtils
import com.onesignal.OSNotificationPayload

object FDNotificationsManager {

    /**
     * Extra keys written in parseNotificationToIntent and read in showNotificationDialog and
     * isNotificationIntent.
     */
    private const val NOTIFICATION_ID = "NOTIFICATION_ID"
    private const val NOTIFICATION_TITLE = "NOTIFICATION_TITLE"
    private const val NOTIFICATION_MESSAGE = "NOTIFICATION_MESSAGE"
    private const val NOTIFICATION_URL = "NOTIFICATION_URL"
    private const val NOTIFICATION_TYPE = "NOTIFICATION_TYPE"

    /**
     * Values of the NOTIFICATION_TYPE extra; the URL type gives the dialog a button that opens
     * NOTIFICATION_URL.
     */
    private const val NOTIFICATION_TYPE_TXT = "NOTIFICATION_TYPE_TXT"
    private const val NOTIFICATION_TYPE_URL = "NOTIFICATION_TYPE_URL"

    /**
     * Request code for the PendingIntent when the payload has no notification ID.
     */
    private const val FD_NOTIFICATION_REQUEST_CODE = 0
    private const val FD_DEFAULT_NOTIFICATIONS_CHANNEL = "firma_digital_notifications_channel"

    private const val INTENT_NOTIFICATION_OPEN_ACTION = "com.zenmeren.firmadigital.notification.OPEN"
    /**
     * Receivers get only broadcasts with this action, which every parsed Intent carries.
     */
    private val notificationsIntentFilter = IntentFilter(INTENT_NOTIFICATION_OPEN_ACTION)

    fun registerLocalBroadcastReceiver(context: Context, receiver: BroadcastReceiver) {
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, notificationsIntentFilter)
    }

    fun unregisterLocalBroadcastReceiver(context: Context, receiver: BroadcastReceiver) {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver)
    }

    /**
     * Does nothing if either argument is null; because the dialog is not cancelable, back presses
     * and outside taps do not close it, so a button must be pressed.
     */
    fun showNotificationDialog(context: Context?, intent: Intent?) {
        if (context != null && intent != null) {
            val dialog = AlertDialog.Builder(context)
                .setTitle(intent.getStringExtra(NOTIFICATION_TITLE))
                .setMessage(intent.getStringExtra(NOTIFICATION_MESSAGE))
                .setCancelable(false)

            // Any other type, including a missing extra, gets a single accept button that just
            // closes the dialog.
            when (intent.getStringExtra(NOTIFICATION_TYPE)) {
                NOTIFICATION_TYPE_URL -> {
                    dialog.setPositiveButton(I18nUtils.getTranslatedResource(R.string.TR_ACCEDER_A_LA_URL)) { dialogInterface, i ->
                        val url = intent.getStringExtra(NOTIFICATION_URL)
                        IntentUtils.launchURLIntent(context, url!!)
                    }
                    dialog.setNegativeButton(I18nUtils.getTranslatedResource(R.string.TR_CANCELAR), null)
                }
                else -> dialog.setPositiveButton(I18nUtils.getTranslatedResource(R.string.TR_ACEPTAR), null)
            }

            // show() can throw when the context cannot host a window; the error is only printed.
            try {
                dialog.show()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    fun sendNotificationToLocalBroadcast(notificationPayload: OSNotificationPayload) {
        // Delivery stays within this process; if no receiver is registered, the broadcast reaches
        // no one.
        val broadCastManager = LocalBroadcastManager.getInstance(BaseApplication.getCurrent())
        broadCastManager.sendBroadcast(parseNotificationToIntent(notificationPayload))
    }

    fun showLocalNotification(notificationPayload: OSNotificationPayload) {
        val context = BaseApplication.getCurrent()

        (context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
            .apply {
                // Channels exist only from Android O; calling this again with the same ID does not
                // create a second channel.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    val channel = NotificationChannel(
                        FD_DEFAULT_NOTIFICATIONS_CHANNEL,
                        context.getString(R.string.app_name),
                        NotificationManager.IMPORTANCE_DEFAULT
                    )
                    createNotificationChannel(channel)
                }
            }

        // The request code comes from the push's ID, so each notification keeps its own
        // PendingIntent and a tap opens that notification's own payload.
        NotificationCompat.Builder(context, FD_DEFAULT_NOTIFICATIONS_CHANNEL)
            .setSmallIcon(R.drawable.ic_stat_onesignal_default)
            .setContentTitle(notificationPayload.title)
            .setContentText(notificationPayload.body)
            .setPriority(NotificationCompat.PRIORITY_DEFAULT)
            .setContentIntent(
                PendingIntent.getActivity(
                    context, notificationPayload.notificationID?.hashCode() ?: FD_NOTIFICATION_REQUEST_CODE,
                    SplashActivity.getStartIntent(context, parseNotificationToIntent(notificationPayload)),
                    PendingIntent.FLAG_UPDATE_CURRENT
                )
            )
            .setAutoCancel(true).apply {
                // Only bodies longer than 50 characters get the expandable big-text style; for
                // example, a 51-character body expands, while a 50-character one keeps the default
                // style.
                if (!StringUtils.isEmpty(notificationPayload.body) && notificationPayload.body.length > 50) {
                    setStyle(NotificationCompat.BigTextStyle().bigText(notificationPayload.body))
                }
            }.also {
                // The ID comes from uptime milliseconds truncated to Int, so each call posts its
                // own notification instead of reusing a fixed ID.
                NotificationManagerCompat.from(context).notify(SystemClock.uptimeMillis().toInt(), it.build())
            }
    }

    /**
     * Only the title and message extras are checked, and both must be non-empty; the ID, URL and
     * type extras play no part.
     */
    fun isNotificationIntent(intent: Intent): Boolean = !StringUtils.isEmpty(intent.getStringExtra(NOTIFICATION_TITLE))
            && !StringUtils.isEmpty(intent.getStringExtra(NOTIFICATION_MESSAGE))

    /**
     * An empty launchURL yields the text type and any other value yields the URL type; the URL
     * extra is written either way.
     */
    private fun parseNotificationToIntent(notificationPayload: OSNotificationPayload) =
        notificationPayload.run {
            launchURL.let {
                if (StringUtils.isEmpty(it)) NOTIFICATION_TYPE_TXT
                else NOTIFICATION_TYPE_URL
            }.let {
                Intent(INTENT_NOTIFICATION_OPEN_ACTION).apply {
                    putExtra(NOTIFICATION_ID, notificationID)
                    putExtra(NOTIFICATION_TITLE, title)
                    putExtra(NOTIFICATION_MESSAGE, body)
                    putExtra(NOTIFICATION_URL, launchURL)
                    putExtra(NOTIFICATION_TYPE, it)
                }
            }
        }

}
