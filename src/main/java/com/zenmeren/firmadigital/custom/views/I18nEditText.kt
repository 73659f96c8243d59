/*
 * An EditText that hands its XML attributes to I18nModuleHelper.injectInto when it is built, and
 * adds empty and email-format checks on its current text.
 */
package com.zenmeren.firmadigital.custom.views

import android.content.Context
import android.util.AttributeSet
import android.util.Patterns
import androidx.appcompat.widget.AppCompatEditText
import com.zenmeren.firmadigital.custom.I18nModuleHelper

@Suppress("unused")
class I18nEditText: AppCompatEditText {
    constructor(context: Context, attrs: AttributeSet): super(context, attrs) {
        I18nModuleHelper.injectInto(this, attrs)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int): super(context, attrs, defStyleAttr) {
        I18nModuleHelper.injectInto(this, attrs)
    }


    val isEmpty: Boolean
        get() = text.isNullOrEmpty()

    /**
     * The isEmpty check runs first, so text!! is reached only when text is non-null, and an empty
     * field gives false.
     */
    val isValidEmail: Boolean
        get() = !isEmpty && Patterns.EMAIL_ADDRESS.matcher(text!!).matches()
}
