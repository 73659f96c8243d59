/*
 * Shows a dialog with three choices: take a camera photo, pick a gallery image, or cancel. The
 * first two run a callback that the caller registers through the setters, then close the dialog.
 * Cancel only closes it. A callback that was never set is skipped, and its button still closes the
 * dialog.
 */
package com.zenmeren.firmadigital.appSections.tabSettings.dialogs

import android.content.Context
import android.os.Bundle
import com.zenmeren.firmadigital.R
import com.zenmeren.firmadigital.custom.base.FDBaseDialog
import com.zenmeren.firmadigital.custom.views.I18nTextView

/**
 * Clase que muestra un dialog para elegir si añadir la imagen haciendo una foto con la cámara
 * o seleccionándola de la galería.
 *
 */
class DialogVisibleSignatureAddImage(context: Context) : FDBaseDialog(context) {

    /**
     * Stays null until the matching setter runs.
     */
    private var onTakeCameraPhotoClick: (() -> Unit)? = null
    private var onSelectGalleryImageClick: (() -> Unit)? = null

    override fun getLayoutResource(): Int {
        return R.layout.dialog_visible_signature_add_image
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Lets the back key close the dialog without running either callback.
        setCancelable(true)

        findViewById<I18nTextView>(R.id.tv_dialog_visible_signature_add_image_take_photo).setOnClickListener {
            onTakeCameraPhotoClick?.let { it() }
            // Runs after the callback, so the dialog is still showing while the callback executes.
            this.dismiss()
        }

        findViewById<I18nTextView>(R.id.tv_dialog_visible_signature_add_image_gallery).setOnClickListener {
            onSelectGalleryImageClick?.let { it() }
            this.dismiss()
        }

        findViewById<I18nTextView>(R.id.tv_dialog_visible_signature_add_image_cancel).setOnClickListener {
            this.dismiss()
        }
    }

    /**
     * Returns this so both setters can be chained before the dialog is shown.
     */
    fun setOnTakeCameraPhotoClick(listener: () -> Unit): DialogVisibleSignatureAddImage {
        onTakeCameraPhotoClick = listener
        return this
    }

    fun setOnSelectGalleryImageClick(listener: () -> Unit): DialogVisibleSignatureAddImage {
        onSelectGalleryImageClick = listener
        return this
    }
}
