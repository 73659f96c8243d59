/*
 * Shows the first-run screen, whose start button records the start event, marks onboarding as
 * shown and opens MainActivity with the extras this activity received, then finishes itself.
 */
package com.zenmeren.firmadigital.appSections

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.zenmeren.commons.tracker.TrackerManager
import com.zenmeren.firmadigital.R
import com.zenmeren.firmadigital.analytics.AppAnalyticsConstants
import com.zenmeren.firmadigital.application.FDApplicationCache
import com.zenmeren.firmadigital.custom.base.FDBaseActivity
import kotlinx.android.synthetic.main.activity_on_boarding.*

class OnBoardingActivity : FDBaseActivity() {

    companion object {
        fun start(context: Context, extraData: Intent) {
            val intent = Intent(context, OnBoardingActivity::class.java)
            intent.putExtras(extraData)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_on_boarding)

        tv_on_boarding_start.setOnClickListener {
            TrackerManager.getInstance().trackEvent(AppAnalyticsConstants.GA_CATEGORY_APP_GENERAL, AppAnalyticsConstants.GA_CATEGORY_APP_GENERAL_EVENT_EMPEZAR, "")
            // Setting the flag before leaving makes the splash screen go straight to MainActivity
            // on later launches.
            FDApplicationCache.getInstance().setOnBoardingScreenShown(true)
            // Passing the received intent forwards any notification extras on to MainActivity's
            // dialog check.
            MainActivity.start(this, intent)
            finish()
        }
    }
}
