// Stand-in for the PDF viewer/editor SDK's matrix (com.radaee.pdf.Matrix), written from the app's calls: a scale and
// a translation, held as a pdfbox-android matrix for PageContent.GSSetMatrix.
package com.radaee.pdf

class Matrix(scaleX: Float, scaleY: Float, x0: Float, y0: Float) {
    internal val matrix = com.tom_roush.pdfbox.util.Matrix(scaleX, 0f, 0f, scaleY, x0, y0)

    // Holds nothing to release.
    fun Destroy() {
    }
}
