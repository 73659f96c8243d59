/*
 * Keeps an editable draft of the visible-signature settings in a temp cache, copied from the
 * persistent cache when the object is built. Reads and updates go to the draft. The has...Changed
 * methods compare the draft with the persistent values. saveSelectedConfigurations copies only the
 * image, the graphical signature and the description back to the persistent cache. Title and
 * subtitle are read from the draft, while the location flag is read straight from the persistent
 * cache. deleteTempFiles removes prefixed signature image files whose names do not contain the
 * persistent file names.
 */
package com.zenmeren.firmadigital.data.repository

import android.net.Uri
import androidx.core.net.toFile
import com.zenmeren.firmadigital.appSections.tabSettings.visibleSignature.SIGNATURE_GRAPHICAL_IMG_PREFIX
import com.zenmeren.firmadigital.appSections.tabSettings.visibleSignature.SIGNATURE_IMG_PREFIX
import com.zenmeren.firmadigital.di.VisibleSignatureCache
import com.zenmeren.firmadigital.di.VisibleSignatureTempCache
import com.zenmeren.firmadigital.domain.repository.VisibleSignatureRepository
import java.io.File
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class VisibleSignatureRepositoryImpl @Inject constructor(
    @VisibleSignatureCache private val signatureCacheDataSource: VisibleSignatureCacheDataSource,
    @VisibleSignatureTempCache private val signatureTempCacheDataSource: VisibleSignatureCacheDataSource
): VisibleSignatureRepository {
    /**
     * Copies every persistent field except the location flag into the draft. Until an update is
     * made, each has...Changed method therefore returns false.
     */
    init {
        signatureTempCacheDataSource.apply {
            updateSelectedImage(signatureCacheDataSource.getSelectedImage())
            updateGraphicalSignature(signatureCacheDataSource.getGraphicalSignature())
            updateSignatureDescription(signatureCacheDataSource.getSignatureDescription())
            updateSignatureTitle(signatureCacheDataSource.getSignatureTitle())
            updateSignatureSubTitle(signatureCacheDataSource.getSignatureSubTitle())
        }
    }

    override fun updateSelectedImage(uri: Uri?) {
        signatureTempCacheDataSource.updateSelectedImage(uri)
    }
    override fun getSelectedImage(): Uri? = signatureTempCacheDataSource.getSelectedImage()
    /**
     * Uses Uri equality. Setting the draft back to the saved URI makes this false again, and null
     * against a URI counts as changed.
     */
    override fun hasSelectedImageChanged(): Boolean =
        signatureCacheDataSource.getSelectedImage() != signatureTempCacheDataSource.getSelectedImage()

    override fun updateGraphicalSignature(uri: Uri?) {
        signatureTempCacheDataSource.updateGraphicalSignature(uri)
    }
    override fun getGraphicalSignature(): Uri? = signatureTempCacheDataSource.getGraphicalSignature()
    override fun hasGraphicalSignatureChanged(): Boolean =
        signatureCacheDataSource.getGraphicalSignature() != signatureTempCacheDataSource.getGraphicalSignature()

    override fun updateSignatureDescription(description: String?) {
        signatureTempCacheDataSource.updateSignatureDescription(description)
    }
    override fun getSignatureDescription(): String? = signatureTempCacheDataSource.getSignatureDescription()

    override fun getSignatureTitle(): String? = signatureTempCacheDataSource.getSignatureTitle()

    override fun getSignatureSubTitle(): String? = signatureTempCacheDataSource.getSignatureSubTitle()

    override fun signatureShowLocationEnabled(): Boolean  = signatureCacheDataSource.signatureShowLocationEnabled()

    /**
     * The draft is left as it is, so after saving, both has...Changed checks return false until
     * the next update.
     */
    override fun saveSelectedConfigurations() {
        signatureCacheDataSource.apply {
            updateSelectedImage(signatureTempCacheDataSource.getSelectedImage())
            updateGraphicalSignature(signatureTempCacheDataSource.getGraphicalSignature())
            updateSignatureDescription(signatureTempCacheDataSource.getSignatureDescription())
        }
    }

    /**
     * Launches on a new IO coroutine and returns at once, so the files may still exist when the
     * caller goes on. Any exception inside is only printed. Example: if the saved image file is
     * named "a.png", a file with SIGNATURE_IMG_PREFIX whose name contains "a.png" is kept and
     * every other such file is deleted. With no saved image, every such file is deleted.
     */
    override fun deleteTempFiles(files: Array<File>?) {
        CoroutineScope(Dispatchers.IO).launch {
            // Only file names are compared, not full paths, so a match by name alone keeps a file.
            val savedSelectedImageName = signatureCacheDataSource.getSelectedImage()?.toFile()?.name

            val savedGraphicalSignatureName = signatureCacheDataSource.getGraphicalSignature()?.toFile()?.name

            try {
                files?.forEach { file ->
                    if(file.name.contains(SIGNATURE_IMG_PREFIX)) {
                        if(savedSelectedImageName == null || !file.name.contains(savedSelectedImageName)) {
                            file.delete()
                            // Skips to the next file, so a file already deleted is not tested
                            // again against the graphical prefix.
                            return@forEach
                        }
                    }
                    // Files that match neither prefix are never touched.
                    if (file.name.contains(SIGNATURE_GRAPHICAL_IMG_PREFIX)) {
                        if(savedGraphicalSignatureName == null || !file.name.contains(savedGraphicalSignatureName)) {
                            file.delete()
                        }
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
}
