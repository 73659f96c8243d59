/*
 * Places one signature annotation on the current page of a PDF shown in a PDFLayoutView and draws
 * the user's configured signature data into it. That data is an optional square-cropped image, a
 * title, an optional location line, an optional description and an optional graphical image. The
 * constructor reads which parts the data source provides, precomputes block heights and installs a
 * touch listener; dragging from inside the placed annotation grows its rectangle and a shared
 * resize factor. addSignatureAnnotation builds the rectangle from a center point, and
 * onAnnotationPlaceModified re-adds it on a reloaded document before
 * addSignatureUserConfiguredData writes each part as page content scaled by that factor. The
 * annotation, its geometry and the factor are mutable fields shared by the listener and every
 * drawing method.
 */
package com.zenmeren.firmadigital.utils

import android.annotation.SuppressLint
import android.graphics.BitmapFactory
import android.media.ThumbnailUtils
import android.view.MotionEvent
import android.util.TypedValue
import android.view.View

import androidx.core.content.ContextCompat
import androidx.core.net.toFile

import com.zenmeren.commons.utils.StringUtils
import com.zenmeren.firmadigital.R
import com.zenmeren.firmadigital.data.repository.VisibleSignatureCacheDataSource
import com.radaee.pdf.Document
import com.radaee.pdf.Matrix
import com.radaee.pdf.Page
import com.radaee.pdf.PageContent
import com.radaee.reader.PDFLayoutView

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

/**
 * Keeps one signature annotation at a time in signAnnot; only onAnnotationPlaceModified replaces
 * the document reference.
 */
class RadaeeUserDataToPDFUtils(
    private var pdfDocument: Document,
    private var pdfLayoutView: PDFLayoutView,
    private val dataSource: VisibleSignatureCacheDataSource
) {
    /**
     * Null until addSignatureAnnotation reads an annotation back; every drawing method returns
     * false while it is null.
     */
    private var signAnnot: Page.Annotation? = null
    private val PDF_ANNOTATION_HEIGHT = 60.0f
    /**
     * Width as a fraction of the view's pixel width before conversion to page units; a 1000 px
     * wide view gives 370 px at factor 1.
     */
    private val PDF_ANNOTATION_WIDTH_PERCENTAGE = 0.37f

    private val PDF_MAX_SIGNATURES_LINES = 3
    /**
     * Leading between title lines, and also added once to titleHeight.
     */
    private val PDF_BETWEEN_LINES_SPACE = 10.0f

    /**
     * Base text size: the title uses it as is, the location uses 0.8 of it and the description
     * 0.6.
     */
    private val SIGNATURE_TEXT_SIZE_RES = R.dimen.text_size_7px

    /**
     * Side, in page units at factor 1, of the square that both images are drawn into; it is scaled
     * by the larger resize factor.
     */
    private val PDF_IMAGE_SIZE = 50.0f

    private val PDF_TITLE_BASE_MAX_CHARACTERS = 30f

    /**
     * Raised by getFontSize whenever a longer word appears; no shown code lowers it back to the
     * base value.
     */
    private var PDF_TITLE_MAX_CHARACTERS = PDF_TITLE_BASE_MAX_CHARACTERS

    /**
     * Characters per description line, passed to formatText as its line limit.
     */
    private var PDF_DESCRIPTION_MAX_CHARACTERS_PER_LINE = 80f

    /**
     * Center that onAnnotationPlaceModified re-adds the annotation at; it must be set before that
     * call.
     */
    private var annotCenterLocation: Pair<Float, Float>? = null
    /**
     * When set, the next addSignatureAnnotation uses this corner instead of centering and then
     * clears it, so a resized annotation keeps its anchor.
     */
    private var annotBottomLeftPoint: Pair<Float, Float>? = null
    /**
     * Press position inside the annotation; non-null means a drag on the signature is in progress.
     */
    private var annotresizeStartLoc: Pair<Float, Float>? = null
    /**
     * Set by a short tap; while true, releases skip resizing and moves are not claimed, until a
     * press off the annotation or onAnnotationPlaceModified clears it.
     */
    private var annotationTapped = false
    private val MAX_RESIZE_FACTOR = 2.4f
    /**
     * A drag counts as vertical or horizontal only if the other axis stays within plus or minus
     * this many page units.
     */
    private val RESIZE_SENSIBILITY = 25f
    /**
     * Minimum movement in page units along the main axis for a drag to shrink or grow the factor.
     */
    private val RESIZE_SENSIBILITY_ACTIVE = 5f
    /**
     * Scale for size, fonts and images as (x, y); the listener always stores equal values, clamped
     * between 1 and MAX_RESIZE_FACTOR.
     */
    private var annotresizeFactor = Pair(1.0f, 1.0f)

    /**
     * These three flags are read once at construction, so later data source changes are not seen.
     */
    private var hasSignatureImage: Boolean = false

    private var hasDescription: Boolean = false
    private var hasSignatureGraphicalImg = false
    /**
     * Copy of the first annotation's rectangle, taken only while signAnnot was null; resizing
     * never lets the right or top edge fall below it.
     */
    private var originalAnnotRect: FloatArray? = null

    /**
     * Block heights in page units at factor 1, filled by calculateHeights.
     */
    private var titleHeight = 0f
    private var locationHeight = 0f
    private var descriptionHeight = 0f

    init {
        hasSignatureImage = dataSource.getSelectedImage() != null
        hasDescription = !StringUtils.isEmpty(dataSource.getSignatureDescription())
        hasSignatureGraphicalImg = dataSource.getGraphicalSignature() != null
        // Computed before any annotation exists; getFontSize may already widen the title limit
        // here.
        calculateHeights()

        // Returning true claims the event; false lets other handling see it, as with
        // View.OnTouchListener.
        pdfLayoutView.setCustomOnTouchListener(object : View.OnTouchListener {
            @SuppressLint("ClickableViewAccessibility")
            override fun onTouch(view: View?, event: MotionEvent?): Boolean {
                when (event!!.actionMasked) {
                    MotionEvent.ACTION_DOWN -> {
                        // Hit test on the current page at the page position of the touch.
                        val point =
                            pdfLayoutView.pdfLayout.vGetPos(event.x.toInt(), event.y.toInt())
                        val annot = pdfDocument.GetPage(pdfLayoutView.PDFGetCurrPage())
                            ?.GetAnnotFromPoint(point.x, point.y)

                        // A press counts only when the hit annotation's rectangle equals
                        // signAnnot's by content, not by identity.
                        if (annot == null || signAnnot == null ||
                            annot.GetRect()
                                .contentEquals(signAnnot!!.GetRect())
                                .not()
                        ) {
                            // Pressing off the signature clears the tapped state, so drag resizing
                            // works again.
                            annotationTapped = false
                        } else {
                            annotresizeStartLoc = Pair(event.x, event.y)
                        }

                    }
                    MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                        if (annotresizeStartLoc != null && !annotationTapped) {


                            // A release within 10 px of the press on both axes, e.g. press
                            // (200,300) and release (205,295), counts as a tap: the press is
                            // forgotten and the event is not claimed.
                            if (annotresizeStartLoc!!.first > event.x - 10 &&
                                annotresizeStartLoc!!.first < event.x + 10 &&
                                annotresizeStartLoc!!.second > event.y - 10 &&
                                annotresizeStartLoc!!.second < event.y + 10
                            ) {
                                //handle click
                                annotresizeStartLoc = null
                                annotationTapped = true
                                return false
                            }

                            // Otherwise the drag is applied as a resize when the release arrives;
                            // no resize happens during moves.
                            val annotRect = signAnnot?.GetRect()

                            if (annotRect != null) {
                                // Offsets are converted to page units; Y is press minus release,
                                // so dragging up on screen gives a positive offset.
                                val offsetX = pdfLayoutView.getPDFCoordinateCurrentPage(
                                    event.x - (annotresizeStartLoc?.first ?: 0f)
                                )
                                val offsetY = pdfLayoutView.getPDFCoordinateCurrentPage(
                                    (annotresizeStartLoc?.second
                                        ?: 0f) - event.y
                                )
                                // New right and top edges (indices 2 and 3) are the current edge
                                // plus the offset, never below the first rectangle; e.g. original
                                // top 400, current 420 and offset -30 give 390, which is raised to
                                // 400.
                                val width =
                                    if ((annotRect[2] + offsetX) < originalAnnotRect!![2]) originalAnnotRect!![2] else annotRect[2] + offsetX
                                val height =
                                    if ((annotRect[3] + offsetY) < originalAnnotRect!![3]) originalAnnotRect!![3] else annotRect[3] + offsetY
                                val origWidth =
                                    if (originalAnnotRect != null) originalAnnotRect!![2] else annotRect[2]
                                val origHeight =
                                    if (originalAnnotRect != null) originalAnnotRect!![3] else annotRect[3]
                                // Growth of each new edge relative to the first rectangle's edge.
                                val incX = abs(width / origWidth)
                                val incY = abs(height / origHeight)
                                // Boost of 1.15 when either offset is positive, replaced by 1.20
                                // whenever vertical growth exceeds horizontal growth, in either
                                // direction.
                                var resizeFactor = ((if ((offsetX > 0 || offsetY > 0)) 1.15f else 1f)) //Start with a offset to help with the resize zoom

                                if (incY > incX) resizeFactor = 1.20f
                                var calcFactor = (incX + incY) / 2f

                                // A mostly straight drag toward negative offsets shrinks: current
                                // 1.5 with average 1.1, or with average 1.9, both give 1.1. A
                                // positive one grows: current 1.0, average 1.2 and boost 1.2 give
                                // (1.0 + 0.2) * 1.2 = 1.44. Diagonal drags keep the plain average.
                                if (
                                    (offsetY <= -RESIZE_SENSIBILITY_ACTIVE &&
                                            offsetX > -RESIZE_SENSIBILITY && offsetX < RESIZE_SENSIBILITY)
                                    ||
                                    (offsetX <= -RESIZE_SENSIBILITY_ACTIVE &&
                                            offsetY > -RESIZE_SENSIBILITY && offsetY < RESIZE_SENSIBILITY)
                                ) {
                                    //Reduce zoom
                                    calcFactor = annotresizeFactor.first - abs(
                                        annotresizeFactor.first - calcFactor
                                    )
                                } else if (
                                    (offsetY >= RESIZE_SENSIBILITY_ACTIVE &&
                                            offsetX > -RESIZE_SENSIBILITY && offsetX < RESIZE_SENSIBILITY)
                                    ||
                                    (offsetX >= RESIZE_SENSIBILITY_ACTIVE &&
                                            offsetY > -RESIZE_SENSIBILITY && offsetY < RESIZE_SENSIBILITY)
                                ) {
                                    calcFactor =
                                        (annotresizeFactor.first + abs(annotresizeFactor.first - calcFactor)) * resizeFactor
                                }

                                // Clamped to the range 1 to 2.4, and the same value is used for
                                // both axes.
                                var newRatioX = max(min(calcFactor, MAX_RESIZE_FACTOR), 1f)
                                var newRatioY = newRatioX

                                annotresizeFactor = Pair(newRatioX, newRatioY)

                                //Calculate the new center of the annotation
                                annotCenterLocation =
                                    Pair(abs(annotRect[0] - width) / 2, abs(annotRect[1] - height) / 2)
                                // Keeps the left and bottom values so the next
                                // addSignatureAnnotation re-creates the annotation from this
                                // corner.
                                annotBottomLeftPoint = Pair(annotRect[0], annotRect[1])

                                // Only the rectangle changes here; the stored factor affects later
                                // drawing calls.
                                signAnnot?.SetRect(annotRect[0], annotRect[1], width, height)

                                pdfLayoutView.pdfPageModified()
                            }
                            // The drag is finished and claimed either way, even when there was no
                            // annotation rectangle.
                            annotresizeStartLoc = null
                            return true
                        }
                    }
                    MotionEvent.ACTION_MOVE -> {
                        if (annotationTapped) {
                            return false
                        }

                        // Moves are claimed during a drag on the signature so other handling does
                        // not receive them.
                        if (annotresizeStartLoc != null) {
                            //Resize annotation
                            return true
                        }
                    }
                }

                return false
            }
        })
    }

    /**
     * All three heights use the title font size. getFontSize runs before formatText because it may
     * widen PDF_TITLE_MAX_CHARACTERS, which the line count then uses. A font of 8 and a title on 2
     * lines give 8 * 2 + 10 + 5 = 31. getSignatureDescription must be non-null here even when
     * hasDescription is false.
     */
    private fun calculateHeights() {
        var textHeight: Int

        val textSize = getFontSize(pdfLayoutView, dataSource.getSignatureTitle())
        textHeight = formatText(PDF_TITLE_MAX_CHARACTERS, dataSource.getSignatureTitle()).second
        titleHeight = (textSize * textHeight) + PDF_BETWEEN_LINES_SPACE + 5
        locationHeight = textSize
        textHeight = formatText(PDF_DESCRIPTION_MAX_CHARACTERS_PER_LINE, dataSource.getSignatureDescription()!!).second
        descriptionHeight = (textSize * 0.45f) * textHeight
    }


    /**
     * dY stacks the blocks at factor 1, e.g. no image, title 31, location 8 and a two-line
     * description of 3.6 each give 46.2 before scaling. Both width and height are then scaled by
     * the resize factor.
     */
    fun addSignatureAnnotation(
        xy: Pair<Float, Float>,
        pageNr: Int = pdfLayoutView.PDFGetCurrPage()
    ) {
        annotCenterLocation = xy

        //If we have an image the height is based on the image size, otherwise on the title
        var dY = if (hasSignatureImage) PDF_IMAGE_SIZE + 5 else titleHeight

        if (dataSource.signatureShowLocationEnabled()) dY += locationHeight

        if (hasDescription)
            dY += descriptionHeight

        if (hasSignatureGraphicalImg)
            dY += PDF_IMAGE_SIZE

        val dX =
            pdfLayoutView.width * PDF_ANNOTATION_WIDTH_PERCENTAGE * annotresizeFactor.first

        val annotHeight = dY * annotresizeFactor.second

        val annotWidth = pdfLayoutView.getPDFCoordinateCurrentPage(dX)
        // When the right half would pass the view width in page units, the annotation is
        // right-aligned to it; otherwise it is centered on x and clamped at 0. y is centered and
        // not clamped.
        var x = if (xy.first + annotWidth / 2 > pdfLayoutView.getPDFCoordinateCurrentPage(
                pdfLayoutView.width
            )
        )
            pdfLayoutView.getPDFCoordinateCurrentPage(pdfLayoutView.width) - annotWidth
        else
            max(xy.first - (annotWidth / 2), 0.0f)
        var y = xy.second - annotHeight / 2

        if (annotBottomLeftPoint != null) {
            x = annotBottomLeftPoint!!.first
            y = annotBottomLeftPoint!!.second
            annotBottomLeftPoint = null
        }

        // The new annotation is then read back as the last annotation on the page.
        pdfLayoutView.PDFAddAnnotRect(
            x,
            y,
            annotWidth,
            annotHeight,
            pageNr
        )

        val page = pdfDocument.GetPage(pageNr)
        val annot = page?.GetAnnot(page.GetAnnotCount() - 1)

        // Only the first annotation sets originalAnnotRect, so re-adding after a resize keeps the
        // original lower bound.
        if (signAnnot == null && annot != null) {
            val rect = annot.GetRect()
            originalAnnotRect = FloatArray(4)
            originalAnnotRect!![0] = rect[0]
            originalAnnotRect!![1] = rect[1]
            originalAnnotRect!![2] = rect[2]
            originalAnnotRect!![3] = rect[3]
        }
        signAnnot = annot
        // Left unlocked until lockAnnotationPosition is called.
        annot?.SetLocked(false)


    }


    /**
     * Swaps in the document, makes currPage current, resets touch state, then re-adds and redraws
     * the annotation. The draw methods read PDFGetCurrPage, so they rely on PDFGotoPage having
     * made currPage current. annotCenterLocation must be non-null. The draw step starts 50 ms
     * after the annotation is added, and runs on Dispatchers.IO.
     */
    fun onAnnotationPlaceModified(pdfDoc: Document, currPage: Int) {
        //Load the document
        pdfDocument = pdfDoc

        pdfLayoutView.PDFGotoPage(currPage)

        annotationTapped = false
        annotresizeStartLoc = null

        //Load the annotation
        CoroutineScope(Dispatchers.IO).launch {

            addSignatureAnnotation(annotCenterLocation!!, currPage)

            //We wait for the page to refresh
            delay(50)

            //Add the data
            addSignatureUserConfiguredData()
        }
    }

    /**
     * Center is the mean of the opposite corners: rect (100, 200, 300, 260) gives (200, 230).
     * Calling this before onAnnotationPlaceModified makes the re-add center on the annotation's
     * final place.
     */
    fun updateAnnotationCenterLocation() {

        val finalAnnotLoc =
            signAnnot?.GetRect()
        if (finalAnnotLoc != null) {

            annotCenterLocation = Pair(
                (finalAnnotLoc[0] + finalAnnotLoc[2]) /
                        2, (finalAnnotLoc[1] + finalAnnotLoc[3]) / 2
            )
        }
    }

    /**
     * Drawing order is image, title, location, description, then graphical image. The result
     * reflects only the title's AddContent. Any exception skips the remaining steps and is
     * printed, and the page refresh still runs.
     */
    fun addSignatureUserConfiguredData(): Boolean {
        var saved = false
        try {
            if (hasSignatureImage) {
                addSignatureImage()
            }
            saved = addSignatureTitle()
            if (dataSource.signatureShowLocationEnabled()) {
                addSignatureLocation()
            }
            if (hasDescription) {
                addSignatureDescription()
            }
            if (hasSignatureGraphicalImg)
                addSignatureGraphicalImage()
        } catch (e: Exception) {
            e.printStackTrace()
        }

        pdfLayoutView.refreshPageAsync(pdfLayoutView.PDFGetCurrPage())

        return saved


    }

    fun lockAnnotationPosition() {
        signAnnot?.SetLocked(true)
    }


    /**
     * Text starts 5 units right of the left edge, plus the image side and 5 when an image is
     * present: left 100 at factor 1.5 gives 100 + 5 + 75 + 5 = 185. The first baseline is the font
     * size plus 5 below the top edge.
     */
    private fun addSignatureTitle(): Boolean {

        val annotObj = signAnnot ?: return false
        val annotRect = annotObj.GetRect()
        val page = pdfDocument.GetPage(pdfLayoutView.PDFGetCurrPage())

        val fnSize = getFontSize(pdfLayoutView, dataSource.getSignatureTitle()) * annotresizeFactor.first

        val font = page.AddResFont(pdfDocument.NewFontCID("Rubik Medium", 0x08))
        val content = PageContent()
        content.Create()
        // GSSave and GSRestore bracket the block so its text state does not carry into other page
        // content.
        content.GSSave()

        val textStartX = annotRect[0] + 5 +
                if (hasSignatureImage) PDF_IMAGE_SIZE * max(
                    annotresizeFactor.second,
                    annotresizeFactor.first
                ) + 5 else 0f
        val mat = Matrix(
            1f,
            1f,
            textStartX,
            annotRect[3] - fnSize - 5
        )
        content.GSSetMatrix(mat)
        mat.Destroy()
        content.TextBegin()
        content.TextSetFont(font, fnSize)
        content.SetFillColor(
            ContextCompat.getColor(
                pdfLayoutView.context,
                R.color.black_000000
            )
        )
        content.TextSetCharSpace(0f)
        content.TextSetWordSpace(0.3f)
        // Leading scales with the factor so wrapped title lines keep their spacing when resized.
        content.TextSetLeading(PDF_BETWEEN_LINES_SPACE * annotresizeFactor.first)
        content.TextSetRenderMode(0)
        content.TextSetHScale(100)

        // Title lines come from formatText, using the limit that getFontSize may have widened.
        val title =
            formatText(PDF_TITLE_MAX_CHARACTERS, dataSource.getSignatureTitle()).first

        content.DrawText(title)
        content.TextEnd()
        content.GSRestore()
        return page.AddContent(content, true)
    }

    /**
     * Draws the subtitle on one line, without wrapping, at 0.8 of the base size times the factor.
     * Its baseline sits titleHeight times the factor below the top edge, with the same left inset
     * as the title. Leading is not scaled here.
     */
    private fun addSignatureLocation(): Boolean {
        val annotObj = signAnnot ?: return false
        val annotRect = annotObj.GetRect()
        val page = pdfDocument.GetPage(pdfLayoutView.PDFGetCurrPage())

        val fnSize =
            pdfLayoutView.getPDFCoordinateCurrentPage(
                TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_PX,
                    pdfLayoutView.context.resources.getDimension(SIGNATURE_TEXT_SIZE_RES) * 0.8f,
                    pdfLayoutView.context.resources.displayMetrics
                )
            ) * annotresizeFactor.first


        val font = page.AddResFont(pdfDocument.NewFontCID("Rubik Regular", 0x08))
        val content = PageContent()
        content.Create()
        content.GSSave()
        val textStartX = annotRect[0] + 5 +
                if (hasSignatureImage) PDF_IMAGE_SIZE * max(
                    annotresizeFactor.second,
                    annotresizeFactor.first
                ) + 5 else 0f
        val mat = Matrix(
            1f,
            1f,
            textStartX,
            annotRect[3] - titleHeight * annotresizeFactor.second
        )
        content.GSSetMatrix(mat)
        mat.Destroy()
        content.TextBegin()
        content.TextSetFont(font, fnSize)
        content.SetFillColor(
            ContextCompat.getColor(
                pdfLayoutView.context,
                R.color.black_000000
            )
        )
        content.TextSetCharSpace(0f)
        content.TextSetWordSpace(0.25f)
        content.TextSetLeading(PDF_BETWEEN_LINES_SPACE)
        content.TextSetRenderMode(0)
        content.TextSetHScale(105)

        val location = dataSource.getSignatureSubTitle()
        content.DrawText(location)
        content.TextEnd()
        content.GSRestore()
        return page.AddContent(content, true)
    }

    /**
     * Grey text at 0.6 of the base size, always starting 5 units from the left edge. With an image
     * it sits below the image: 50 plus 11, times the factor, under the top edge. Otherwise it sits
     * below the title and location plus 5: top 400, heights 31 and 8 at factor 1 give 356.
     */
    private fun addSignatureDescription(): Boolean {
        val annotObj = signAnnot ?: return false
        val annotRect = annotObj.GetRect()
        val page = pdfDocument.GetPage(pdfLayoutView.PDFGetCurrPage())

        val description = dataSource.getSignatureDescription()!!

        val fnSize = pdfLayoutView.getPDFCoordinateCurrentPage(
            TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_PX,
                pdfLayoutView.context.resources.getDimension(SIGNATURE_TEXT_SIZE_RES) * 0.6f,
                pdfLayoutView.context.resources.displayMetrics
            )
        ) * annotresizeFactor.first

        val font = page.AddResFont(pdfDocument.NewFontCID("Rubik Regular", 0x08))
        val content = PageContent()
        content.Create()
        content.GSSave()

        val textStartX = annotRect[0] + 5
        var marginY = 5f
        val offsetY: Float
        if (hasSignatureImage) {
            offsetY =
                annotRect[3] - PDF_IMAGE_SIZE * annotresizeFactor.first
            marginY = 11 * annotresizeFactor.first
        } else {
            offsetY =
                (annotRect[3] - titleHeight * annotresizeFactor.second - locationHeight * annotresizeFactor.second)
        }

        val mat = Matrix(
            1f,
            1f,
            textStartX,
            offsetY - marginY
        )

        content.GSSetMatrix(mat)
        mat.Destroy()
        content.TextBegin()
        content.TextSetFont(font, fnSize)
        content.SetFillColor(
            ContextCompat.getColor(
                pdfLayoutView.context,
                R.color.grey_808080
            )
        )
        content.TextSetCharSpace(0f)
        content.TextSetWordSpace(0.25f)
        content.TextSetLeading(6f * annotresizeFactor.first)
        content.TextSetRenderMode(0)
        content.TextSetHScale(105)

        val descrip =
            formatText(PDF_DESCRIPTION_MAX_CHARACTERS_PER_LINE, description).first

        content.DrawText(descrip)
        content.TextEnd()
        content.GSRestore()
        return page.AddContent(content, true)
    }


    /**
     * Center-crops the selected image to a square on its shorter side (400x300 becomes 300x300).
     * It draws it 5 units in from the left and top edges. A file that fails to decode throws,
     * which the caller catches, and the later parts are then skipped.
     */
    private fun addSignatureImage(): Boolean {
        val annotObj = signAnnot ?: return false
        val annotRect = annotObj.GetRect()
        val page = pdfDocument.GetPage(pdfLayoutView.PDFGetCurrPage())
        val selectedImage = dataSource.getSelectedImage() ?: return false
        val bmp = BitmapFactory.decodeFile(selectedImage.toFile().absolutePath)
        val dim = min(bmp.width, bmp.height)
        val bmpCropped = ThumbnailUtils.extractThumbnail(bmp, dim, dim)
        val content = PageContent()
        content.Create()
        content.GSSave()
        val maxRatio = max(annotresizeFactor.first, annotresizeFactor.second)
        val mat = Matrix(
            PDF_IMAGE_SIZE * maxRatio,
            PDF_IMAGE_SIZE * maxRatio,
            annotRect[0] + 5,
            annotRect[3] - 5 - (PDF_IMAGE_SIZE * maxRatio)
        )
        content.GSSetMatrix(mat)
        mat.Destroy()
        content.DrawImage(page.AddResImage(pdfDocument.NewImage(bmpCropped, true)))
        content.GSRestore()
        return page.AddContent(content, false)
    }

    /**
     * Centered between the left and right edges and 5 units above the bottom; edges 100 and 300 at
     * factor 1 give x = 200 - 25 = 175. Unlike the selected image, it is not cropped.
     */
    private fun addSignatureGraphicalImage(): Boolean {
        val annotObj = signAnnot ?: return false

        val annotRect = annotObj.GetRect()

        val page = pdfDocument.GetPage(pdfLayoutView.PDFGetCurrPage())
        val bmp = BitmapFactory.decodeFile(
            dataSource.getGraphicalSignature()?.toFile()?.absolutePath
                ?: return false
        )

        val content = PageContent()
        content.Create()
        content.GSSave()
        val maxRatio = max(annotresizeFactor.first, annotresizeFactor.second)

        val mat = Matrix(
            PDF_IMAGE_SIZE * maxRatio,
            PDF_IMAGE_SIZE * maxRatio,
            (annotRect[0] + annotRect[2]) / 2 - (PDF_IMAGE_SIZE * maxRatio) / 2,
            annotRect[1] + 5
        )
        content.GSSetMatrix(mat)
        mat.Destroy()
        content.DrawImage(page.AddResImage(pdfDocument.NewImage(bmp, true)))
        content.GSRestore()
        return page.AddContent(content, false)
    }

    private fun getFontSize(
        pdfLayoutView: PDFLayoutView,
        text: String
    ): Float {
        // With COMPLEX_UNIT_PX, applyDimension returns the pixel value unchanged; it is then
        // converted to page units.
        var fnSize = pdfLayoutView.getPDFCoordinateCurrentPage(
            TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_PX,
                pdfLayoutView.context.resources.getDimension(SIGNATURE_TEXT_SIZE_RES),
                pdfLayoutView.context.resources.displayMetrics
            )
        )

        // Longest space-separated word; ties keep the earlier word.
        val longestWord = text.split(" ").let {
            var longestWord = ""
            it.forEach { longestWord = if (it.length > longestWord.length) it else longestWord }
            longestWord
        }

        // A word longer than the base limit shrinks the font proportionally and widens the limit.
        // For example, a 40-character word scales the size by 0.75 and sets the limit to 40, on
        // every call.
        if (longestWord.length > PDF_TITLE_BASE_MAX_CHARACTERS) {
            fnSize = (PDF_TITLE_BASE_MAX_CHARACTERS / longestWord.length) * fnSize
            PDF_TITLE_MAX_CHARACTERS = longestWord.length.toFloat()
        }
        return fnSize
    }

    /**
     * Returns the text with line breaks inserted and its line count. Text within the limit is
     * returned unchanged with a count of 1.
     */
    private fun formatText(
        maxCharactersPerLine: Float,
        textToFormat: String
    ): Pair<String, Int> {
        var lineBreaks = 0

        val formattedValue = if (textToFormat.length > maxCharactersPerLine) {

            val words = textToFormat.split(" ")
            var rest = ""
            var textToDraw = ""

            // Greedy fill. With limit 10, "aaaa bbbb cccc" becomes "aaaa bbbb \rcccc " with 2
            // lines, since "cccc" needs 10 + 4 + 1 = 15 characters.
            out@ for (word in words) {
                when {
                    textToDraw.length + word.length + 1 <= maxCharactersPerLine.toDouble() -> {
                        // A word containing a break moves the current line into rest without
                        // adding a separator, and counts as a line.
                        if (word.contains("\r")) {
                            rest += textToDraw
                            lineBreaks++
                            textToDraw = ""
                        }
                        textToDraw += "$word "
                    }
                    else -> {
                        lineBreaks++
                        rest += textToDraw + "\r"
                        textToDraw = "$word "
                    }
                }

                // Once the line count reaches the limit minus one, the text is cut: "..." is added
                // after rest, and rest is first shortened by 3 characters when fewer than 3 remain
                // free. The last three words are then appended.
                if (lineBreaks >= maxCharactersPerLine - 1 && !textToDraw.startsWith(words[words.size - 3])) {
                    rest =
                        (if (maxCharactersPerLine - textToDraw.length >= 3) {
                            if (rest.endsWith(" ${13.toChar()}")) {
                                rest.removeSuffix(" ${0xd.toChar()}")
                            } else {
                                rest
                            } + "..."
                        } else {
                            rest.substring(0, rest.length - 3) + "..."
                        }) + words[words.size - 3] +
                                " " +
                                words[words.size - 2] +
                                " " +
                                words[words.size - 1]
                    textToDraw = ""
                    break@out
                }
            }

            // Any unfinished line is added to the result.
            if (textToDraw.isNotEmpty())
                rest += textToDraw

            rest
        } else textToFormat
        return Pair(formattedValue, lineBreaks + 1)
    }
}
