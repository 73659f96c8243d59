package com.zenmeren.firmadigital.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Log
import androidx.core.content.FileProvider
import java.io.File

object IntentUtils {

    fun launchURLIntent(context: Context, url: String) {
        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    }

    /**
     * The mail body carries the device and account report, read when the mail is composed.
     */
    fun launchContactMailIntent(activity: Activity) {
        val intent = Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"))
        intent.putExtra(Intent.EXTRA_EMAIL, arrayOf(CONTACT_EMAIL))
        intent.putExtra(Intent.EXTRA_TEXT, AppDeviceInfoHelper().toString())
        activity.startActivity(intent)
    }

    /**
     * Opens the store's subscription management page for this app.
     */
    fun launchSubscriptionsIntent(context: Context) {
        launchURLIntent(context, "https://play.google.com/store/account/subscriptions?package=${context.packageName}")
    }

    /**
     * Returns false when the file cannot be shared: outside the provider's paths, or no app takes it.
     */
    fun sharePDF(context: Context, file: File): Boolean {
        return try {
            val intent = Intent(Intent.ACTION_SEND)
            intent.type = "application/pdf"
            intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(context, context.packageName + ".provider", file))
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            context.startActivity(intent)
            true
        } catch (e: Exception) {
            Log.d("IntentUtils", "sharePDF error: $e")
            false
        }
    }
}
