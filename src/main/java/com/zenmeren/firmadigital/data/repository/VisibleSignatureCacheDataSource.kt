/*
 * Contract for a store of visible-signature settings. It holds image and graphical-signature URIs,
 * a description, a non-null title and subtitle, and a read-only show-location flag.
 */
package com.zenmeren.firmadigital.data.repository

import android.net.Uri

interface VisibleSignatureCacheDataSource {
    fun updateSelectedImage(uri: Uri?)
    fun getSelectedImage(): Uri?

    fun updateGraphicalSignature(uri: Uri?)
    fun getGraphicalSignature(): Uri?

    fun updateSignatureDescription(description: String?)
    fun getSignatureDescription(): String?

    fun updateSignatureTitle(title: String)
    fun getSignatureTitle(): String

    fun updateSignatureSubTitle(subTitle: String)
    fun getSignatureSubTitle(): String

    fun signatureShowLocationEnabled(): Boolean
}
