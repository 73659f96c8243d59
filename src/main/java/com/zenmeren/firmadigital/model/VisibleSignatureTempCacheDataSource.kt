/*
 * Keeps the visible-signature settings (chosen image, graphical signature, description, title,
 * subtitle) in plain fields of a single instance, so values live only as long as that object. Each
 * getter returns whatever the matching update last stored.
 */
package com.zenmeren.firmadigital.model

import android.net.Uri
import com.zenmeren.firmadigital.data.repository.VisibleSignatureCacheDataSource

class VisibleSignatureTempCacheDataSource : VisibleSignatureCacheDataSource {

    private var selectedImageUri: Uri? = null
    private var graphicalImageUri: Uri? = null
    /**
     * The description starts empty but may be set to null, whereas the title and subtitle are
     * non-null and start empty.
     */
    private var signatureDescription: String? = ""
    private var signatureTitle: String = ""
    private var signatureSubTitle: String = ""

    override fun updateSelectedImage(imageUri: Uri?) {
        this.selectedImageUri = imageUri
    }

    override fun getSelectedImage(): Uri? = selectedImageUri

    override fun updateGraphicalSignature(imageUri: Uri?) {
        this.graphicalImageUri = imageUri
    }

    override fun getGraphicalSignature(): Uri? = graphicalImageUri

    override fun updateSignatureDescription(description: String?) {
        this.signatureDescription = description
    }

    override fun getSignatureDescription(): String? = signatureDescription

    override fun getSignatureTitle(): String = signatureTitle

    override fun updateSignatureTitle(title: String) {
        this.signatureTitle = title
    }

    override fun getSignatureSubTitle(): String = signatureSubTitle

    override fun updateSignatureSubTitle(subTitle: String) {
        this.signatureSubTitle = subTitle
    }

    /**
     * Always true; no setter changes it.
     */
    override fun signatureShowLocationEnabled(): Boolean = true

}
