package com.zenmeren.firmadigital.appSections.tabSettings.dialogs

import android.content.Context
import android.graphics.Bitmap
import android.os.Bundle
import android.widget.ImageView
import com.zenmeren.firmadigital.R
import com.zenmeren.firmadigital.custom.base.FDBaseDialog
import com.zenmeren.firmadigital.custom.views.I18nTextView
import com.github.gcacace.signaturepad.views.SignaturePad

/**
 * Clase que muestra un dialog donde se puede realizar un dibujo
 *
 * @property context: contexto donde se muestra el [Dialog].
 */
class DialogDrawGraphicalSignature(context: Context) :
    FDBaseDialog(context) {

    /**
     * Stays null until setOnAddClickListener is called. Without it, 'Add' only closes the dialog
     * and never reads the pad.
     */
    private var onClickListener: ((Bitmap) -> Unit)? = null

    override fun getLayoutResource(): Int {
        return R.layout.dialog_draw_graphical_signature
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Clearing empties the pad but keeps the dialog open, so the user can draw again.
        findViewById<ImageView>(R.id.img_dialog_draw_graphical_signature_clear).setOnClickListener {
            findViewById<SignaturePad>(R.id.signature_pad_dialog_draw_graphical_signature).clear()
        }

        findViewById<I18nTextView>(R.id.tv_dialog_draw_graphical_signature_add).setOnClickListener {
            // The listener runs before dismiss. The pad's bitmap is read only when a listener is
            // set.
            onClickListener?.let {
                it.invoke(findViewById<SignaturePad>(R.id.signature_pad_dialog_draw_graphical_signature).signatureBitmap)
            }
            this.dismiss()
        }

        findViewById<I18nTextView>(R.id.tv_dialog_draw_graphical_signature_close).setOnClickListener {
            this.dismiss()
        }
    }

    /**
     * Escuchador del clic del botón 'Añadir' del dialog, devuelve el Bitmap con la imagen dibujada.
     */
    fun setOnAddClickListener(listener: ((Bitmap) -> Unit)): DialogDrawGraphicalSignature {
        // Returns this so the setter can be chained straight after the constructor.
        onClickListener = listener
        return this
    }

}
