/*
 * Collects a four-digit PIN, with each digit in its own masked field, and works in one of two
 * modes. In setup mode it stores the PIN in FDApplicationCache, turns the touch-id flag off, turns
 * auth on and shows DialogAuthPINEnabled. In confirm mode it compares the entry with the stored
 * PIN and reports success through the listener. Text watchers move focus between neighbouring
 * fields, and in confirm mode a change to the last field submits the PIN.
 */
package com.zenmeren.firmadigital.appSections.tabSettings.dialogs

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.text.method.PasswordTransformationMethod
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.core.util.Consumer
import com.zenmeren.commons.i18n.I18nUtils
import com.zenmeren.firmadigital.R
import com.zenmeren.firmadigital.application.FDApplicationCache
import com.zenmeren.firmadigital.custom.base.FDBaseDialog
import com.zenmeren.firmadigital.utils.DialogUtils

/**
 * forIdConfirm picks the mode: false stores a new PIN, true checks the entry against the stored
 * one.
 */
class DialogAuthManagePIN(context: Context, private val forIdConfirm: Boolean = false) : FDBaseDialog(context) {

    private val tvTitle: TextView = findViewById(R.id.tv_dialog_auth_manage_pin_title)
    private val tvDescription: View = findViewById(R.id.tv_dialog_auth_manage_pin_description)
    private val etDigit1: EditText = findViewById(R.id.et_dialog_auth_manage_pin_digit_1)
    private val etDigit2: EditText = findViewById(R.id.et_dialog_auth_manage_pin_digit_2)
    private val etDigit3: EditText = findViewById(R.id.et_dialog_auth_manage_pin_digit_3)
    private val etDigit4: EditText = findViewById(R.id.et_dialog_auth_manage_pin_digit_4)
    private val tvAccept: TextView = findViewById(R.id.tv_dialog_auth_manage_pin_activate)
    private val tvCancel: TextView = findViewById(R.id.tv_dialog_auth_manage_pin_cancel)

    /**
     * This stays null unless setOnUserAuthenticatedListener is called, and it only ever receives
     * true; a wrong PIN shows a toast and sends nothing.
     */
    private var onUserAuthListener: Consumer<Boolean>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        tvAccept.setOnClickListener { onAcceptPress() }

        tvCancel.setOnClickListener {
            this.dismiss()
        }

        // Each field gets its own masking and a watcher bound to its neighbours; the first field
        // has no previous field and the last has no next, so focus stops at both ends.
        etDigit1.transformationMethod = AsteriskTransformationMethod()
        etDigit1.addTextChangedListener(OneInputFocusWatcher(null,etDigit2))

        etDigit2.transformationMethod = AsteriskTransformationMethod()
        etDigit2.addTextChangedListener(OneInputFocusWatcher(etDigit1,etDigit3))

        etDigit3.transformationMethod = AsteriskTransformationMethod()
        etDigit3.addTextChangedListener(OneInputFocusWatcher(etDigit2,etDigit4))

        etDigit4.transformationMethod = AsteriskTransformationMethod()
        etDigit4.addTextChangedListener(OneInputFocusWatcher(etDigit3, null))

        // Setup mode replaces the title and button texts and shows the description; confirm mode
        // keeps the layout texts and focuses the first digit with the keyboard open.
        if(!forIdConfirm) {
            tvTitle.text = I18nUtils.getTranslatedResource(R.string.TR_ACTIVAR_PIN)
            tvDescription.visibility = View.VISIBLE
            tvAccept.text = I18nUtils.getTranslatedResource(R.string.TR_ACTIVAR)
            tvCancel.text = I18nUtils.getTranslatedResource(R.string.TR_NO_ACTIVAR)
        } else {
            etDigit1.requestFocus()
            showKeyboard()
        }
    }

    /** Moves focus between the digit fields and, when confirming, submits after the last one changes */
    private inner class OneInputFocusWatcher(private val prevView: View?, private val nextView: View?): TextWatcher {
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) { }
        override fun afterTextChanged(s: Editable?) {
            // Only the watcher on the last field has nextView null, so only an edit to that field
            // triggers the automatic accept in confirm mode.
            if(forIdConfirm && nextView == null){
                tvAccept.performClick()
            }
        }
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            // count 0 with after 1 means one character is going into an empty range; for example,
            // typing 5 into an empty digit 2 moves focus to digit 3.
            if(count == 0 && after == 1)
                nextView?.requestFocus()

            // count 1 with after 0 means one character is being deleted, so focus steps back to
            // the previous field.
            if(count == 1 && after == 0)
                prevView?.requestFocus()
        }
    }

    private fun onAcceptPress(){
        // All four fields must be non-empty before either mode goes on; otherwise a toast asks for
        // a PIN.
        if(isPinSet()){
            if(forIdConfirm){
                // The entry is compared as a joined string, so fields holding 1, 2, 3 and 4 must
                // match a stored value of 1234.
                if(getPin() == FDApplicationCache.getInstance().getAuthPinCode()) {
                    onUserAuthListener?.accept(true)
                    hideKeyboard()
                    this.dismiss()
                } else {
                    DialogUtils.showLongToast(context, R.string.TR_PIN_INCORRECTO)
                }
            } else {
                // In setup mode, saving a PIN also sets the touch-id status to false, so the PIN
                // becomes the active method.
                FDApplicationCache.getInstance().setAuthPinCode(getPin())
                FDApplicationCache.getInstance().setAuthTouchIdStatus(false)
                FDApplicationCache.getInstance().setAuthStatus(true)
                DialogAuthPINEnabled(context).show()
                hideKeyboard()
                this.dismiss()
            }
        } else {
            DialogUtils.showLongToast(context, R.string.TR_INTRODUCE_UN_PIN)
        }
    }

    /**
     * Replaces the default password masking so that each character is drawn as an asterisk through
     * PasswordCharSequence.
     */
    private inner class AsteriskTransformationMethod : PasswordTransformationMethod() { override fun getTransformation(source: CharSequence?, view: View?): CharSequence? { return PasswordCharSequence(source) } }
    /** Shows every character of the source as an asterisk */
    private inner class PasswordCharSequence(private val source: CharSequence?) : CharSequence {
        /**
         * A null source gives length 0, so the field shows nothing.
         */
        override val length: Int get() = source?.length ?: 0
        override fun get(index: Int): Char { return '*' }
        override fun subSequence(startIndex: Int, endIndex: Int): CharSequence { return source!!.subSequence(startIndex, endIndex) }
    }

    /**
     * This only checks that each field is non-empty; the characters themselves are not checked
     * here.
     */
    private fun isPinSet(): Boolean{ return (isValueSet(etDigit1) && isValueSet(etDigit2) && isValueSet(etDigit3) && isValueSet(etDigit4)) }

    /**
     * Joins the fields in order from 1 to 4, with no separator.
     */
    private fun getPin(): String{ return getDigit(etDigit1) + getDigit(etDigit2) + getDigit(etDigit3)+ getDigit(etDigit4) }

    private fun isValueSet(editText: EditText): Boolean{ return editText.text.toString().isNotEmpty()}

    private fun getDigit(editText: EditText): String{ return editText.text.toString() }

    /**
     * Returns this so the listener can be attached in the same chain as show().
     */
    fun setOnUserAuthenticatedListener(onUserAuthListener: Consumer<Boolean>): DialogAuthManagePIN {
        this.onUserAuthListener = onUserAuthListener
        return this
    }

    override fun getLayoutResource(): Int { return R.layout.dialog_auth_manage_pin }
}
