/*
 * Click listener that increments a tap counter stored on SettingsFragment and triggers a
 * SignaturesManager cleanup whenever the count reaches a multiple of ten.
 */
package com.zenmeren.firmadigital.appSections.tabSettings

import android.view.View
import com.zenmeren.firmadigital.utils.SignaturesManager

internal class TimesPressedClickListener(private val settingsFragment: SettingsFragment) : View.OnClickListener {
    override fun onClick(v: View?) {
        // The count is never reset here, so taps 10, 20 and 30 each trigger.
        settingsFragment.timesPressed++

        // Every tenth press removes the spent free signature marker
        if(settingsFragment.timesPressed > 0 && settingsFragment.timesPressed % 10 == 0) {
            SignaturesManager.getInstance().removeFreeSignatureSpentFile()
        }
    }


}
