/*
 * A TextView that hands its XML attributes to I18nModuleHelper.injectInto right after the super
 * constructor. Both constructors need an AttributeSet, so it is built from a layout.
 */
package com.zenmeren.firmadigital.custom.views

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import com.zenmeren.firmadigital.custom.I18nModuleHelper

@Suppress("unused")
class I18nTextView: AppCompatTextView {
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        I18nModuleHelper.injectInto(this, attrs)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        I18nModuleHelper.injectInto(this, attrs)
    }
}
