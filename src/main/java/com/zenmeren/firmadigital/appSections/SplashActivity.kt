/*
 * Shows the splash layout for a fixed delay, then opens MainActivity if onboarding has been shown
 * or OnBoardingActivity if not, forwarding its intent extras and finishing itself.
 */
package com.zenmeren.firmadigital.appSections

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.zenmeren.firmadigital.R
import com.zenmeren.firmadigital.application.FDApplicationCache
import com.zenmeren.firmadigital.custom.base.FDBaseActivity
import com.zenmeren.firmadigital.notifications.FDNotificationsManager

class SplashActivity : FDBaseActivity() {

    private val TIME_SHOWING_SPLASH_SCREEN = 1500L

    companion object {
        fun getStartIntent(context: Context, extraData: Intent): Intent {
            val intent = Intent(context, SplashActivity::class.java)
            // These flags start the splash in a fresh task, clearing any activities already in
            // that task.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            intent.putExtras(extraData)
            return intent
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)

        // Si se abre desde una notificación, el splash se muestra menos tiempo
        val millisTime = if (FDNotificationsManager.isNotificationIntent(intent)) TIME_SHOWING_SPLASH_SCREEN / 5 else TIME_SHOWING_SPLASH_SCREEN
        handler.postDelayed(Runnable {
            startNextActivity()
        }, millisTime)
    }

    private fun startNextActivity() {
        if (FDApplicationCache.getInstance().hasOnBoardingScreenBeenShown())
            MainActivity.start(this, intent)
        else
             OnBoardingActivity.start(this, intent)
        // Finishing removes the splash, so going back from the next screen does not return to it.
        finish()
    }
}
