// Stand-in for the PDF viewer/editor SDK's page content (com.radaee.pdf.PageContent), written from the app's calls:
// records graphics-state, text and image operations, which Page.AddContent writes to the page with pdfbox-android.
package com.radaee.pdf

import com.tom_roush.pdfbox.pdmodel.PDPageContentStream
import com.tom_roush.pdfbox.pdmodel.graphics.state.RenderingMode

class PageContent {
    internal val ops = ArrayList<(PDPageContentStream) -> Unit>()

    fun Create() {
        ops.clear()
    }

    fun GSSave() {
        ops.add { it.saveGraphicsState() }
    }

    fun GSRestore() {
        ops.add { it.restoreGraphicsState() }
    }

    fun GSSetMatrix(mat: Matrix) {
        val matrix = mat.matrix
        ops.add { it.transform(matrix) }
    }

    fun TextBegin() {
        ops.add { it.beginText() }
    }

    fun TextEnd() {
        ops.add { it.endText() }
    }

    fun TextSetFont(font: Page.ResFont, size: Float) {
        ops.add { it.setFont(font.font, size) }
    }

    // An RGB colour as 0xAARRGGBB; the alpha byte is not used.
    fun SetFillColor(color: Int) {
        ops.add { it.setNonStrokingColor(rgb(color)) }
    }

    fun TextSetCharSpace(space: Float) {
        ops.add { it.setCharacterSpacing(space) }
    }

    fun TextSetWordSpace(space: Float) {
        ops.add { it.setWordSpacing(space) }
    }

    fun TextSetLeading(leading: Float) {
        ops.add { it.setLeading(leading) }
    }

    fun TextSetRenderMode(mode: Int) {
        ops.add { it.setRenderingMode(RenderingMode.fromInt(mode)) }
    }

    // In percent, 100 being normal width.
    fun TextSetHScale(scale: Int) {
        ops.add { it.setHorizontalScaling(scale.toFloat()) }
    }

    // Lines broken by "\r" or "\n" go down by the leading, starting at the origin of the current matrix.
    fun DrawText(text: String) {
        ops.add { stream ->
            text.split("\r\n", "\r", "\n").forEachIndexed { i, line ->
                if (i > 0) {
                    stream.newLine()
                }
                stream.showText(line)
            }
        }
    }

    // The image fills the unit square of the current matrix.
    fun DrawImage(image: Page.ResImage) {
        ops.add { it.drawImage(image.image, 0f, 0f, 1f, 1f) }
    }
}
