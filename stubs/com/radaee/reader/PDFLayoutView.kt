// Stand-in for the PDF viewer/editor SDK's page view (com.radaee.reader.PDFLayoutView), written from the app's calls:
// a plain View that shows one page of the open com.radaee.pdf.Document at a time, rendered by pdfbox-android at the
// scale that fits the page width (times the zoom that PDFSetZoom sets). It converts between view and page
// coordinates, scrolls a zoomed or tall page, turns pages by a vertical fling past the page's edge, and hands
// touches, taps and long presses to the app.
package com.radaee.reader

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Bundle
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import androidx.core.util.Consumer
import androidx.core.util.Pair
import com.radaee.pdf.Document
import com.radaee.pdf.Global
import com.radaee.pdf.rgb
import com.radaee.view.ILayoutView
import com.tom_roush.pdfbox.pdmodel.common.PDRectangle
import com.tom_roush.pdfbox.pdmodel.interactive.annotation.PDAnnotationSquareCircle
import com.tom_roush.pdfbox.rendering.PDFRenderer
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicInteger
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

class PDFLayoutView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    // A point of page [pageno] in page coordinates (points, y up).
    class PDFPos(val pageno: Int, val x: Float, val y: Float)

    inner class PDFLayout {
        fun vGetPos(vx: Int, vy: Int): PDFPos = PDFGetPos(vx, vy)
    }

    val pdfLayout = PDFLayout()

    private var doc: Document? = null
    private var listener: ILayoutView.PDFLayoutListener? = null
    private var longPressCallback: Consumer<Pair<Float, Float>>? = null
    private var customTouchListener: OnTouchListener? = null

    private var pageNo = 0
    private var zoom = 1f
    // Where the page's top-left corner lies left of and above the view's, in view pixels.
    private var offsetX = 0f
    private var offsetY = 0f
    // The current page rendered at the fit-width scale, and the number of the last render asked for (asked from any
    // thread).
    private var bitmap: Bitmap? = null
    private val renderNo = AtomicInteger()

    fun PDFOpen(document: Document?, listener: ILayoutView.PDFLayoutListener?) {
        doc = document
        this.listener = listener
        pageNo = 0
        zoom = 1f
        offsetX = 0f
        offsetY = 0f
        bitmap = null
        refreshPageAsync(pageNo)
    }

    fun PDFClose() {
        doc = null
        bitmap = null
        renderNo.incrementAndGet()
        invalidate()
    }

    fun PDFGetCurrPage(): Int = pageNo

    fun PDFGotoPage(pageno: Int) {
        val pdf = doc?.pdf ?: return
        if (pageno == pageNo || pageno < 0 || pageno >= pdf.numberOfPages) {
            return
        }
        pageNo = pageno
        offsetX = 0f
        offsetY = 0f
        bitmap = null
        refreshPageAsync(pageNo)
        listener?.OnPDFPageChanged(pageNo)
    }

    // Renders the current page again on a background thread and shows it when done.
    fun refreshPageAsync(pageno: Int) {
        val document = doc ?: return
        val pdf = document.pdf ?: return
        if (pageno != pageNo || width == 0) {
            return
        }
        val no = renderNo.incrementAndGet()
        val scale = PDFGetMinScale()
        renderThread.execute {
            val rendered = synchronized(document.lock) {
                if (document.pdf !== pdf) {
                    return@execute
                }
                PDFRenderer(pdf).renderImage(pageno, scale)
            }
            post {
                if (no == renderNo.get()) {
                    bitmap = rendered
                    invalidate()
                }
            }
        }
    }

    // Tells the listener that the current page was changed.
    fun pdfPageModified() {
        listener?.OnPDFPageModified(pageNo)
    }

    /**
     * Adds to page [pageno] a rectangle annotation with its lower-left corner at ([x], [y]) in page coordinates,
     * drawn in Global.rect_annot_color and filled with Global.rect_annot_fill_color (the alpha of the first is the
     * annotation's opacity).
     */
    fun PDFAddAnnotRect(x: Float, y: Float, width: Float, height: Float, pageno: Int) {
        val document = doc ?: return
        val pdf = document.pdf ?: return
        synchronized(document.lock) {
            val annot = PDAnnotationSquareCircle(PDAnnotationSquareCircle.SUB_TYPE_SQUARE)
            annot.rectangle = PDRectangle(x, y, width, height)
            annot.color = rgb(Global.rect_annot_color)
            annot.setInteriorColor(rgb(Global.rect_annot_fill_color))
            annot.constantOpacity = (Global.rect_annot_color ushr 24) / 255f
            // The border is drawn inside the rectangle, which keeps the given size.
            annot.setRectDifferences(0f)
            annot.constructAppearances(pdf)
            val page = pdf.getPage(pageno)
            page.annotations = page.annotations.apply { add(annot) }
        }
        refreshPageAsync(pageno)
    }

    // Pixels per page point: the fit-width scale times the zoom.
    fun PDFGetScale(): Float = PDFGetMinScale() * zoom

    fun PDFGetMinScale(): Float = max(width, 1) / (cropBox()?.width ?: 1f)

    fun PDFGetZoom(): Float = zoom

    fun PDFGetPos(vx: Int, vy: Int): PDFPos {
        val box = cropBox() ?: PDRectangle()
        val scale = PDFGetScale()
        return PDFPos(pageNo, box.lowerLeftX + (vx + offsetX) / scale, box.upperRightY - (vy + offsetY) / scale)
    }

    // Sets the zoom and scrolls so that page point [pos] lies under view point ([vx], [vy]).
    fun PDFSetZoom(vx: Int, vy: Int, pos: PDFPos, zoom: Float) {
        val box = cropBox() ?: return
        this.zoom = zoom
        val scale = PDFGetScale()
        scrollTo((pos.x - box.lowerLeftX) * scale - vx, (box.upperRightY - pos.y) * scale - vy)
    }

    // A length in view pixels as a length in page points.
    fun getPDFCoordinateCurrentPage(length: Float): Float = length / PDFGetScale()

    fun getPDFCoordinateCurrentPage(length: Int): Float = getPDFCoordinateCurrentPage(length.toFloat())

    fun setOnCustomLongTimePressCallback(callback: Consumer<Pair<Float, Float>>) {
        longPressCallback = callback
    }

    fun setCustomOnTouchListener(listener: OnTouchListener) {
        customTouchListener = listener
    }

    // Saves the current page and the open file's path (for Document.BundleRestore).
    fun BundleSavePos(bundle: Bundle) {
        bundle.putInt(BUNDLE_PAGE, pageNo)
        doc?.path?.let { bundle.putString(Document.BUNDLE_PATH, it) }
    }

    fun BundleRestorePos(bundle: Bundle) {
        PDFGotoPage(bundle.getInt(BUNDLE_PAGE, 0))
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        refreshPageAsync(pageNo)
    }

    override fun onDraw(canvas: Canvas) {
        canvas.drawColor(Global.readerViewBgColor)
        val page = bitmap ?: return
        canvas.save()
        canvas.translate(-offsetX, -offsetY)
        canvas.scale(zoom, zoom)
        canvas.drawBitmap(page, 0f, 0f, null)
        canvas.restore()
    }

    // The app's touch listener sees every event first; what it takes is not seen by the gestures.
    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (customTouchListener?.onTouch(this, event) == true) {
            val cancel = MotionEvent.obtain(event)
            cancel.action = MotionEvent.ACTION_CANCEL
            gestures.onTouchEvent(cancel)
            cancel.recycle()
            return true
        }
        gestures.onTouchEvent(event)
        return true
    }

    private val gestures = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
        override fun onDown(e: MotionEvent): Boolean = true

        // The callback gets the pressed point in page coordinates; the listener gets it in view coordinates.
        override fun onLongPress(e: MotionEvent) {
            if (doc == null) {
                return
            }
            val pos = PDFGetPos(e.x.toInt(), e.y.toInt())
            listener?.OnPDFLongPressed(e.x, e.y)
            longPressCallback?.accept(Pair(pos.x, pos.y))
        }

        override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
            val document = doc ?: return false
            val pos = PDFGetPos(e.x.toInt(), e.y.toInt())
            val annot = document.GetPage(pageNo).GetAnnotFromPoint(pos.x, pos.y)
            if (annot != null) {
                listener?.OnPDFAnnotTapped(pageNo, annot)
            } else {
                listener?.OnPDFBlankTapped()
            }
            return true
        }

        override fun onDoubleTap(e: MotionEvent): Boolean = listener?.OnPDFDoubleTapped(e.x, e.y) ?: false

        override fun onScroll(e1: MotionEvent?, e2: MotionEvent, distanceX: Float, distanceY: Float): Boolean {
            scrollTo(offsetX + distanceX, offsetY + distanceY)
            return true
        }

        // A vertical fling at the bottom edge goes to the next page, at the top edge to the previous one.
        override fun onFling(e1: MotionEvent?, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean {
            if (abs(velocityY) <= abs(velocityX)) {
                return false
            }
            if (velocityY < 0 && offsetY >= maxOffsetY()) {
                PDFGotoPage(pageNo + 1)
            } else if (velocityY > 0 && offsetY <= 0f) {
                PDFGotoPage(pageNo - 1)
            }
            return true
        }
    })

    private fun scrollTo(x: Float, y: Float) {
        val box = cropBox() ?: return
        offsetX = min(max(x, 0f), max(box.width * PDFGetScale() - width, 0f))
        offsetY = min(max(y, 0f), maxOffsetY())
        invalidate()
    }

    private fun maxOffsetY(): Float = max((cropBox()?.height ?: 0f) * PDFGetScale() - height, 0f)

    private fun cropBox(): PDRectangle? {
        val pdf = doc?.pdf ?: return null
        return pdf.getPage(pageNo).cropBox
    }

    companion object {
        private const val BUNDLE_PAGE = "com.radaee.reader.PDFLayoutView.page"

        private val renderThread = Executors.newSingleThreadExecutor { Thread(it, "PDFLayoutView").apply { isDaemon = true } }
    }
}
