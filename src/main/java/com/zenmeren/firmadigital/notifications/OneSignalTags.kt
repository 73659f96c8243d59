/*
 * Sends OneSignal tags, each method with its own fixed key and the caller's string as the value,
 * so the push service can segment users by these actions.
 */
package com.zenmeren.firmadigital.notifications

import com.onesignal.OneSignal

object OneSignalTags {

    fun sendFirmaAction(value: String) {
        OneSignal.sendTag("firma", value)
    }

    fun sendUploadFirmaAction(value: String) {
        OneSignal.sendTag("upload_firma", value)
    }

    fun sendPagadoAction(value: String) {
        OneSignal.sendTag("pagado", value)
    }

}
