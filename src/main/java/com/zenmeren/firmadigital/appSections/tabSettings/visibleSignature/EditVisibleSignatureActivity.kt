/*
 * Lets the user build a visible signature from a camera or gallery image, a drawn graphical
 * signature and a description, then preview it. Clicks arrive as view model events, which open
 * dialogs or launch activities, and their results go back through updateSelectedImage and
 * updateGraphicalSignatureBitmap. Taking a photo first checks camera permission, then stores a
 * fresh file URI in cameraPictureUri before TakePicture runs. When the preview activity returns
 * RESULT_OK, this editor finishes as well.
 */
package com.zenmeren.firmadigital.appSections.tabSettings.visibleSignature

import android.Manifest
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.databinding.DataBindingUtil
import com.zenmeren.firmadigital.R
import com.zenmeren.firmadigital.appSections.tabSettings.dialogs.DialogDrawGraphicalSignature
import com.zenmeren.firmadigital.appSections.tabSettings.dialogs.DialogVisibleSignatureAddImage
import com.zenmeren.firmadigital.appSections.tabSettings.dialogs.DialogVisibleSignatureNoChanges
import com.zenmeren.firmadigital.custom.base.FDBaseFragment
import com.zenmeren.firmadigital.databinding.ActivityEditVisibleSignatureBinding
import com.zenmeren.firmadigital.utils.REQUEST_CODE_EDIT_VISIBLE_SIGNATURE
import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint
class EditVisibleSignatureActivity : Hilt_EditVisibleSignatureActivity() {

    companion object {
        /**
         * Launching through the fragment sends the result to that fragment under
         * REQUEST_CODE_EDIT_VISIBLE_SIGNATURE, not to an activity.
         */
        fun startForResult(fragment: FDBaseFragment) {
            fragment.startActivityForResult(
                Intent(
                    fragment.requireContext(),
                    EditVisibleSignatureActivity::class.java
                ), REQUEST_CODE_EDIT_VISIBLE_SIGNATURE
            )
        }
    }

    private val viewModel by viewModels<EditVisibleSignatureViewModel>()
    private lateinit var binding: ActivityEditVisibleSignatureBinding

    /**
     * Set just before each TakePicture launch, because the callback reads it back to know which
     * file the camera wrote. It is kept in the saved state, since the activity may be recreated
     * while the camera is open.
     */
    private lateinit var cameraPictureUri: Uri
    /**
     * Built on the first add-image click or after a refused camera permission, and checked with
     * isInitialized before each use.
     */
    private lateinit var dialogAddImage: DialogVisibleSignatureAddImage

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Restores the camera target so a photo taken across a recreation still lands in the right
        // file.
        savedInstanceState?.getParcelable<Uri>("key_camera_picture_uri")?.let { cameraPictureUri = it }
        binding = DataBindingUtil.setContentView(this, R.layout.activity_edit_visible_signature)
        binding.viewModel = viewModel
        binding.lifecycleOwner = this
        initViewModelObservers()
        setStatusBarColor(R.color.white_FFFFFF)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Written only once a camera launch has set it, because reading an unset lateinit would
        // throw.
        if (this::cameraPictureUri.isInitialized) outState.putParcelable("key_camera_picture_uri", cameraPictureUri)
    }

    // A recreated editor keeps its view model, so the temporary images are removed only when it
    // closes.
    override fun onDestroy() {
        if (isFinishing) viewModel.removeTempFiles()
        super.onDestroy()
    }

    private fun initViewModelObservers() {
        viewModel.clickActionBack.observe(this) { onBackPressed() }
        viewModel.clickActionAddImage.observe(this) {
            if (!this::dialogAddImage.isInitialized) initAddImageDialog()
            dialogAddImage.show()
        }
        viewModel.clickActionAddGraphicalSignature.observe(this) {
            DialogDrawGraphicalSignature(this)
                .setOnAddClickListener { bitmap -> viewModel.updateGraphicalSignatureBitmap(bitmap) }
                .show()
        }
        // When dataChanged is true, the preview gets the current image, the graphical signature
        // URI and the description. When it is false, a dialog is shown and no preview opens.
        viewModel.clickActionVisualizeSignature.observe(this) { dataChanged ->
            if (dataChanged) startVisualizeVisibleSignatureActivity.launch(
                VisualizeVisibleSignatureActivity.getIntent(
                    this,
                    viewModel.selectedImageUri.value,
                    viewModel.graphicalSignatureUri,
                    viewModel.signatureDescription.value
                )
            ) else
                DialogVisibleSignatureNoChanges(this).show()
        }
    }

    private fun initAddImageDialog() {
        dialogAddImage = DialogVisibleSignatureAddImage(this)
            .setOnTakeCameraPhotoClick {
                if (isPermissionGranted(Manifest.permission.CAMERA)) {
                    // A new file URI is made for each launch, and it is assigned before the launch
                    // so the callback reads the file the camera wrote.
                    cameraPictureUri = viewModel.createSignatureImageFileUri()
                    takeCameraPictureRequest.launch(cameraPictureUri)
                } else cameraPermissionRequest.launch(Manifest.permission.CAMERA)
            }
            .setOnSelectGalleryImageClick { galleryPictureRequest.launch("image/*") }
    }

    /**
     * Registered in a property initializer so it exists before the activity starts. This path
     * passes true to updateSelectedImage, while the gallery path uses the default.
     */
    private val takeCameraPictureRequest =
        registerForActivityResult(ActivityResultContracts.TakePicture()) { success ->
            if (success) viewModel.updateSelectedImage(cameraPictureUri, true)
        }

    /**
     * GetContent gives null when the user cancels, and then the selection is left unchanged.
     */
    private val galleryPictureRequest =
        registerForActivityResult(ActivityResultContracts.GetContent()) { uri: Uri? ->
            uri?.let { viewModel.updateSelectedImage(it) }
        }

    private val cameraPermissionRequest =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) { isGranted ->
            if (isGranted) {
                // Same order as in the dialog click: assign the URI first, then launch the camera.
                cameraPictureUri = viewModel.createSignatureImageFileUri()
                takeCameraPictureRequest.launch(cameraPictureUri)
            } else {
                // This request is only launched from inside that dialog, but an activity recreated
                // while the prompt was showing has not built it yet.
                showDialog(R.string.TR_SIN_EL_PERMISO_NO_SE_PUEDE_REALIZAR_FOTO) { _, _ ->
                    if (!this::dialogAddImage.isInitialized) initAddImageDialog()
                    dialogAddImage.show()
                }
            }
        }

    private val startVisualizeVisibleSignatureActivity =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == RESULT_OK) {
                // A preview that completes also closes this editor, so the result goes straight
                // back to the caller.
                finish()
            }
        }
}
