// Stand-in for the PDF viewer/editor SDK's global settings (com.radaee.pdf.Global), written from the app's calls.
// The PDF work of this stand-in is done by pdfbox-android: Init readies it (its resources are read through the
// application's assets) and keeps the application context. The licence arguments are accepted as given.
package com.radaee.pdf

import android.content.Context
import android.graphics.Color
import com.tom_roush.pdfbox.android.PDFBoxResourceLoader
import com.tom_roush.pdfbox.pdmodel.graphics.color.PDColor
import com.tom_roush.pdfbox.pdmodel.graphics.color.PDDeviceRGB

object Global {
    internal lateinit var context: Context

    var debug_mode = false

    // Colours of the page view's background and of the rectangles that PDFLayoutView.PDFAddAnnotRect adds.
    var readerViewBgColor = Color.LTGRAY
    var rect_annot_color = Color.BLACK
    var rect_annot_fill_color = Color.TRANSPARENT

    // Double-tap zoom settings, read and written by the app.
    var zoomLevel = 3f
    var zoomStep = 1f

    fun Init(context: Context, licenseType: Int, company: String, mail: String, key: String) {
        this.context = context.applicationContext
        PDFBoxResourceLoader.init(context)
    }

    // This stand-in writes no temporary files (pdfbox-android keeps opened documents in memory), so there is
    // nothing to remove.
    fun RemoveTmp() {
    }
}

// An RGB colour given as 0xAARRGGBB, in pdfbox's terms; the alpha byte is not used.
internal fun rgb(color: Int) = PDColor(
    floatArrayOf((color shr 16 and 0xff) / 255f, (color shr 8 and 0xff) / 255f, (color and 0xff) / 255f),
    PDDeviceRGB.INSTANCE
)
