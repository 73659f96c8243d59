/*
 * Null and zero-length text both count as empty.
 */
package com.zenmeren.commons.utils

object StringUtils {

    @JvmStatic
    fun isEmpty(text: CharSequence?): Boolean = text == null || text.isEmpty()
}
