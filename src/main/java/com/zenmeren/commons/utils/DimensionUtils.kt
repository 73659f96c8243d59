package com.zenmeren.commons.utils

import android.content.Context
import android.util.TypedValue

object DimensionUtils {

    /**
     * Pixels for the given density-independent pixels on this device's screen.
     */
    @JvmStatic
    fun getPixelsFromDPI(context: Context, dpi: Int): Int =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpi.toFloat(), context.resources.displayMetrics).toInt()
}
