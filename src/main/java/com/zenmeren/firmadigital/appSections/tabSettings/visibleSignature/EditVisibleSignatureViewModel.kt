/*
 * Backs a screen that edits a visible signature: its title, subtitle, description, an optional
 * picture and an optional graphical signature. On creation it fills its LiveData fields from
 * SavedStateHandle entries when present, and otherwise from the repository. Click handlers either
 * send one-shot ActionLiveData events for the screen to act on, or, when an image is already
 * shown, clear it and set a removed flag. Image updates run on an IO coroutine that writes files
 * and tells the repository, then switch to Main to publish the LiveData and ObservableBoolean
 * values.
 */
package com.zenmeren.firmadigital.appSections.tabSettings.visibleSignature

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import androidx.core.content.FileProvider
import androidx.core.net.toFile
import androidx.databinding.ObservableBoolean
import androidx.hilt.Assisted
import androidx.hilt.lifecycle.ViewModelInject
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import com.zenmeren.firmadigital.domain.repository.VisibleSignatureRepository
import com.zenmeren.firmadigital.utils.ActionLiveData
import com.zenmeren.firmadigital.utils.copyToFilesDir
import com.zenmeren.firmadigital.utils.createFileAndGetUri
import com.zenmeren.firmadigital.utils.toBitmap
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class EditVisibleSignatureViewModel @ViewModelInject constructor(
    private val visibleSignatureRepository: VisibleSignatureRepository,
    @ApplicationContext private val context: Context,
    @Assisted private val savedStateHandle: SavedStateHandle
) : ViewModel() {
    private val TAG = "EditVisSignViewModel"

    /**
     * Set only when the user clears an image here and never reset in this class; hasAnyDataChanged
     * ORs them with the repository's own change checks.
     */
    var selectedImageRemoved = false
    var graphicalSignImageRemoved = false

    /**
     * Each ObservableBoolean mirrors whether its LiveData holds a value, and the add handlers read
     * it to choose between clearing and asking for a new image.
     */
    val hasSelectedImage = ObservableBoolean()
    val selectedImageUri = MutableLiveData<Uri?>()
    val hasGraphicalSignature = ObservableBoolean()
    val graphicalSignatureBitmap = MutableLiveData<Bitmap?>()
    val signatureTitle = MutableLiveData<String?>()
    val signatureSubTitle = MutableLiveData<String?>()
    val signatureDescription = MutableLiveData<String?>()

    val clickActionBack = ActionLiveData<Unit>()
    val clickActionAddImage = ActionLiveData<Unit>()
    val clickActionAddGraphicalSignature = ActionLiveData<Unit>()
    val clickActionVisualizeSignature = ActionLiveData<Boolean>()
    val clickActionSaveConfig = ActionLiveData<Unit>()

    /**
     * File behind graphicalSignatureBitmap; the Bitmap overload deletes the file at this URI
     * before writing its replacement.
     */
    var graphicalSignatureUri: Uri? = null

    init {
        // Title and subtitle always come from the repository, while description and images prefer
        // saved state.
        signatureTitle.value = visibleSignatureRepository.getSignatureTitle()
        signatureSubTitle.value = visibleSignatureRepository.getSignatureSubTitle()

        if (savedStateHandle.contains(KEY_SIGNATURE_DESCRIPTION)) {
            signatureDescription.value = savedStateHandle[KEY_SIGNATURE_DESCRIPTION]
        } else {
            signatureDescription.value =
                visibleSignatureRepository.getSignatureDescription() ?: ""
        }

        // Both branches go through the update methods, so the chosen URI is also written back to
        // the repository.
        if (savedStateHandle.contains(KEY_SIGNATURE_IMAGE)) {
            updateSelectedImage(savedStateHandle.get<Uri>(KEY_SIGNATURE_IMAGE))
        } else {
            updateSelectedImage(visibleSignatureRepository.getSelectedImage())
        }

        if (savedStateHandle.contains(KEY_SIGNATURE_GRAPHICAL_IMAGE)) {
            updateGraphicalSignatureBitmap(savedStateHandle.get<Uri>(KEY_SIGNATURE_GRAPHICAL_IMAGE))
        } else {
            graphicalSignatureUri = visibleSignatureRepository.getGraphicalSignature()
            updateGraphicalSignatureBitmap(graphicalSignatureUri)
        }
    }

    fun handleBackClick() {
        clickActionBack.sendAction(Unit)
    }

    fun removeTempFiles() {
        clearTempFiles()
    }

    fun handleAddImageClick() {
        // The same button toggles: with an image present it clears it, and without one it asks the
        // screen to pick one.
        if (hasSelectedImage.get()) {
            selectedImageUri.value = null
            hasSelectedImage.set(false)
            selectedImageRemoved = true
        } else {
            clickActionAddImage.sendAction(Unit)
        }
    }

    fun handleAddGraphicalSignatureClick() {
        if (hasGraphicalSignature.get()) {
            graphicalSignatureUri = null
            graphicalSignatureBitmap.value = null
            hasGraphicalSignature.set(false)
            graphicalSignImageRemoved = true
        } else {
            clickActionAddGraphicalSignature.sendAction(Unit)
        }
    }

    fun handleVisualizeSignatureClick() {
        // The flag tells the screen whether anything differs from what was loaded.
        clickActionVisualizeSignature.sendAction(hasAnyDataChanged())
    }

    fun handleSaveConfigClick() {
        clickActionSaveConfig.sendAction(Unit)
    }

    fun updateSelectedImage(uri: Uri?, reduceSize: Boolean = false) {
        CoroutineScope(Dispatchers.IO).launch {
            // Example: reduceSize true and a URI that decodes gives a new compressed file. A URI
            // already under the app's package path whose file exists is reused as is. Any other
            // URI deletes the current file and is copied in. A null URI with reduceSize false
            // takes the last branch, deletes the current file and yields null, so hasSelectedImage
            // becomes false.
            val appFilesUri: Uri? = when {
                reduceSize && uri != null -> uri.toBitmap(context)?.let {
                    it.createFileAndGetUri(
                        context,
                        SIGNATURE_IMG_PREFIX
                    )
                }
                // The image is already stored inside the app's own files
                uri != null && uri.path!!.contains(context.packageName)
                        && uri.toFile().exists() -> uri
                else -> {
                    selectedImageUri.value?.toFile()?.delete()
                    uri?.copyToFilesDir(context, SIGNATURE_IMG_PREFIX)
                }
            }

            visibleSignatureRepository.updateSelectedImage(appFilesUri)

            withContext(Dispatchers.Main) {
                selectedImageUri.value = appFilesUri
                hasSelectedImage.set(appFilesUri != null)
            }
        }
    }

    /**
     * hasGraphicalSignature follows whether decoding gave a bitmap, but the repository gets the
     * URI even if decoding returned null.
     */
    fun updateGraphicalSignatureBitmap(uri: Uri?) {
        CoroutineScope(Dispatchers.IO).launch {
            graphicalSignatureUri = uri
            val bitmap = uri?.toBitmap(context)
            visibleSignatureRepository.updateGraphicalSignature(uri)

            withContext(Dispatchers.Main) {
                graphicalSignatureBitmap.value = bitmap
                hasGraphicalSignature.set(bitmap != null)
            }
        }
    }

    /**
     * Publishes on the calling thread, so it must be called on the main thread as LiveData.value
     * requires. The old file is then deleted and the bitmap written to a new one. A null bitmap
     * leaves graphicalSignatureUri null.
     */
    fun updateGraphicalSignatureBitmap(bitmap: Bitmap?) {
        graphicalSignatureBitmap.value = bitmap
        hasGraphicalSignature.set(bitmap != null)

        CoroutineScope(Dispatchers.IO).launch {
            graphicalSignatureUri?.toFile()?.delete()
            graphicalSignatureUri = bitmap?.createFileAndGetUri(context, SIGNATURE_GRAPHICAL_IMG_PREFIX)
            visibleSignatureRepository.updateGraphicalSignature(graphicalSignatureUri)
        }
    }

    /**
     * The description is stored before saveSelectedConfigurations so that the save includes it.
     */
    fun saveVisibleSignatureOptions() {
        CoroutineScope(Dispatchers.IO).launch {
            visibleSignatureRepository.updateSignatureDescription(signatureDescription.value)
            visibleSignatureRepository.saveSelectedConfigurations()
        }
    }

    /**
     * Makes an empty timestamped file in filesDir and returns a content URI for it. The
     * ".provider" authority must match a FileProvider that the app declares.
     */
    fun createSignatureImageFileUri(): Uri {
        val file = File(
            context.filesDir,
            "signatureImage_" + System.currentTimeMillis() + ".jpg"
        )

        try {
            file.createNewFile()
        } catch (e: Exception) {
        }
        return FileProvider.getUriForFile(
            context,
            context.packageName + ".provider", file
        )
    }

    /**
     * The description is compared with the repository's stored value, so text edited back to its
     * original counts as unchanged. A missing stored value counts as "", as in init.
     */
    private fun hasAnyDataChanged(): Boolean {
        return visibleSignatureRepository.hasSelectedImageChanged() || selectedImageRemoved
                || visibleSignatureRepository.hasGraphicalSignatureChanged() || graphicalSignImageRemoved
                || (visibleSignatureRepository.getSignatureDescription() ?: "") != signatureDescription.value
    }

    private fun clearTempFiles() {
        // Hands every entry of filesDir to the repository, which decides what counts as temporary.
        visibleSignatureRepository.deleteTempFiles(context.filesDir.listFiles())
    }

}
