// Stand-in for the PDF viewer/editor SDK's page view types (com.radaee.view.ILayoutView), written from the app's
// calls: the listener that com.radaee.reader.PDFLayoutView (over pdfbox-android) calls, and the page type it names.
package com.radaee.view

import android.graphics.Canvas
import com.radaee.pdf.Page

interface ILayoutView {

    // A page as shown by the view.
    interface IVPage

    interface PDFLayoutListener {
        fun OnPDFPageModified(pageno: Int)
        fun OnPDFPageChanged(pageno: Int)
        fun OnPDFAnnotTapped(pno: Int, annot: Page.Annotation?)
        fun OnPDFBlankTapped()
        fun OnPDFSelectEnd(str: String?)
        fun OnPDFOpenURI(uri: String?)
        fun OnPDFOpenJS(js: String?)
        fun OnPDFOpenMovie(path: String?)
        fun OnPDFOpenSound(paras: IntArray?, path: String?)
        fun OnPDFOpenAttachment(path: String?)
        fun OnPDFOpen3D(path: String?)
        fun OnPDFZoomStart()
        fun OnPDFZoomEnd()
        fun OnPDFDoubleTapped(x: Float, y: Float): Boolean
        fun OnPDFLongPressed(x: Float, y: Float)
        fun OnPDFSearchFinished(found: Boolean)
        fun OnPDFPageDisplayed(canvas: Canvas?, vp: IVPage?)
        fun OnPDFPageRendered(vp: IVPage?)
    }
}
