/*
 * Per-device state, stored as one Firebase record keyed by device id; the all-default constructor
 * lets Firebase deserialize it.
 */
package com.zenmeren.firmadigital.model

data class FDDevice(var isOneFreeSignatureAvailable: Boolean = true) {
    override fun toString(): String {
        return "freeSignature: $isOneFreeSignatureAvailable"
    }
}
