/*
 * Declares the contract for visible-signature settings: temp-file cleanup, a graphical signature
 * image and a selected image with change checks, title, subtitle and description text, and a final
 * save of the chosen configuration.
 */
package com.zenmeren.firmadigital.domain.repository

import android.net.Uri

import java.io.File

interface VisibleSignatureRepository {
    fun deleteTempFiles(files: Array<File>?)
    fun signatureShowLocationEnabled(): Boolean
    fun getGraphicalSignature(): Uri?
    fun hasGraphicalSignatureChanged() : Boolean
    fun updateGraphicalSignature(selectedImage: Uri?)
    fun getSelectedImage(): Uri?
    fun hasSelectedImageChanged() : Boolean
    fun updateSelectedImage(selectedImage: Uri?)
    fun getSignatureTitle(): String?
    fun getSignatureSubTitle(): String?
    fun getSignatureDescription(): String?
    fun updateSignatureDescription(description: String?)
    fun saveSelectedConfigurations()
}
