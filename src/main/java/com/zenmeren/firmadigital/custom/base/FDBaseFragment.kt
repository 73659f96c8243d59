/*
 * Base fragment that reports its screen on every resume and provides translated string and dialog
 * helpers. Loading dialog and keyboard calls are forwarded to the host activity only when it is an
 * FDBaseActivity.
 */
package com.zenmeren.firmadigital.custom.base

import android.os.Handler

import androidx.fragment.app.Fragment

import com.zenmeren.commons.i18n.I18nUtils
import com.zenmeren.commons.tracker.TrackerManager
import com.zenmeren.firmadigital.utils.DialogUtils

abstract class FDBaseFragment : Fragment() {

    protected val handler: Handler = Handler()

    protected fun showDialog(tr_string: Int) {
        DialogUtils.showDialog(requireContext(), I18nUtils.getTranslatedResource(tr_string))
    }

    protected fun getTR(tr_string: Int): String {
        return I18nUtils.getTranslatedResource(tr_string)
    }

    override fun onResume() {
        super.onResume()
        TrackerManager.getInstance().trackScreenWithFragment(this)
    }

    /**
     * A no-op hook that subclasses may override.
     */
    open fun onFragmentVisibilityChanged(isVisible: Boolean) {
        // intentionally left blank
    }

    fun showLoadingDialog() {
        // If the host is not an FDBaseActivity, nothing is shown.
        if (activity is FDBaseActivity) {
            (activity as FDBaseActivity).showLoadingDialog()
        }
    }

    fun hideLoadingDialog() {
        if (activity is FDBaseActivity) {
            (activity as FDBaseActivity).hideLoadingDialog()
        }
    }

    /**
     * Hide the soft keyboard through the host activity
     */
    protected fun hideKeyboard() {
        // Runs only while the fragment has a view.
        if (view != null) {
            // A non-null host of another type makes this cast throw ClassCastException.
            val activity = activity as FDBaseActivity?
            activity?.apply { hideKeyboard() }
        }
    }

}
