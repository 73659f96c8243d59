// Stand-in for the PDF viewer/editor SDK's page (com.radaee.pdf.Page), written from the app's calls, over
// pdfbox-android: its annotations, its font and image resources, and content appended to its content stream.
package com.radaee.pdf

import com.tom_roush.pdfbox.pdmodel.PDPage
import com.tom_roush.pdfbox.pdmodel.PDPageContentStream
import com.tom_roush.pdfbox.pdmodel.PDResources
import com.tom_roush.pdfbox.pdmodel.common.PDRectangle
import com.tom_roush.pdfbox.pdmodel.font.PDFont
import com.tom_roush.pdfbox.pdmodel.graphics.image.PDImageXObject
import com.tom_roush.pdfbox.pdmodel.interactive.annotation.PDAnnotation
import java.io.IOException

class Page internal constructor(private val doc: Document, internal val page: PDPage) {

    class Annotation internal constructor(private val doc: Document, internal val annot: PDAnnotation) {

        // [left, bottom, right, top] in page coordinates.
        fun GetRect(): FloatArray {
            val rect = annot.rectangle
            return floatArrayOf(rect.lowerLeftX, rect.lowerLeftY, rect.upperRightX, rect.upperRightY)
        }

        fun SetRect(left: Float, bottom: Float, right: Float, top: Float) {
            synchronized(doc.lock) {
                annot.rectangle = PDRectangle(left, bottom, right - left, top - bottom)
                annot.constructAppearances(doc.pdf)
            }
        }

        fun SetLocked(locked: Boolean) {
            annot.setLocked(locked)
        }
    }

    class ResFont internal constructor(internal val font: PDFont)

    class ResImage internal constructor(internal val image: PDImageXObject)

    fun GetAnnotCount(): Int = page.annotations.size

    fun GetAnnot(index: Int): Annotation? = page.annotations.getOrNull(index)?.let { Annotation(doc, it) }

    // The topmost (last added) annotation whose rectangle holds the point.
    fun GetAnnotFromPoint(x: Float, y: Float): Annotation? =
        page.annotations.lastOrNull { it.rectangle?.contains(x, y) == true }?.let { Annotation(doc, it) }

    // A page may have no resources of its own: they are made then.
    private fun resources(): PDResources = page.resources ?: PDResources().also { page.resources = it }

    fun AddResFont(font: Document.DocFont): ResFont {
        synchronized(doc.lock) {
            resources().add(font.font)
        }
        return ResFont(font.font)
    }

    fun AddResImage(image: Document.DocImage): ResImage {
        synchronized(doc.lock) {
            resources().add(image.image)
        }
        return ResImage(image.image)
    }

    /**
     * Appends what [content] recorded to the page's content stream, drawn in the page's own coordinates whatever
     * the existing content leaves in the graphics state. The content is always written at once, so [flush] is not
     * used.
     */
    fun AddContent(content: PageContent, flush: Boolean): Boolean {
        return try {
            synchronized(doc.lock) {
                PDPageContentStream(doc.pdf, page, PDPageContentStream.AppendMode.APPEND, true, true).use { stream ->
                    content.ops.forEach { it(stream) }
                }
            }
            true
        } catch (e: IOException) {
            false
        }
    }
}
