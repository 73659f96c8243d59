/*
 * Callbacks for a finished signing: the signed bytes, or the failure with a display message.
 */
package com.zenmeren.firmadigital.utils.pdfSignement

interface SignListener {
    fun onSignSuccess(signedData : ByteArray)
    fun onSignError(throwable: Throwable, message: String)
}
