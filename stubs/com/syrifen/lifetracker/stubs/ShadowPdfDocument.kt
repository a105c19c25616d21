// Stand-in, not the platform's PDF writer: Robolectric, the Android host here, leaves
// android.graphics.pdf.PdfDocument's natives empty, so this shadow (registered for every run in
// robolectric.properties) draws each page on a real Canvas over a page-sized Bitmap (native
// graphics mode) and writes the finished pages as a PDF through Apache PDFBox.
package com.syrifen.lifetracker.stubs

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.pdf.PdfDocument
import dalvik.system.CloseGuard
import org.apache.pdfbox.pdmodel.PDDocument
import org.apache.pdfbox.pdmodel.PDPage
import org.apache.pdfbox.pdmodel.PDPageContentStream
import org.apache.pdfbox.pdmodel.common.PDRectangle
import org.apache.pdfbox.pdmodel.graphics.image.LosslessFactory
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter
import java.awt.image.BufferedImage
import java.io.OutputStream

@Implements(PdfDocument::class)
class ShadowPdfDocument {
    @RealObject
    private lateinit var realDocument: PdfDocument
    private val pages = mutableListOf<Bitmap>()
    private var current: Bitmap? = null

    @Implementation
    fun startPage(pageInfo: PdfDocument.PageInfo): PdfDocument.Page {
        check(current == null) { "Previous page not finished!" }
        val bitmap = Bitmap.createBitmap(pageInfo.pageWidth, pageInfo.pageHeight, Bitmap.Config.ARGB_8888)
        bitmap.eraseColor(Color.WHITE)
        current = bitmap
        return ReflectionHelpers.callConstructor(
            PdfDocument.Page::class.java,
            ClassParameter.from(Canvas::class.java, Canvas(bitmap)),
            ClassParameter.from(PdfDocument.PageInfo::class.java, pageInfo),
        )
    }

    /**
     * The page argument is ignored here, and the shadow's current page is filed instead;
     * PdfDocument itself throws when the page is null, is not the current page or was already
     * finished.
     */
    @Implementation
    fun finishPage(page: PdfDocument.Page) {
        pages += checkNotNull(current) { "No page started" }
        current = null
    }

    /**
     * Only finished pages are written, and there is no check here; PdfDocument itself throws when
     * a page is still open or the document is closed.
     */
    @Implementation
    fun writeTo(out: OutputStream) {
        PDDocument().use { document ->
            pages.forEach { bitmap ->
                val width = bitmap.width
                val height = bitmap.height
                val pixels = IntArray(width * height)
                bitmap.getPixels(pixels, 0, width, 0, 0, width, height)
                val image = BufferedImage(width, height, BufferedImage.TYPE_INT_RGB)
                image.setRGB(0, 0, width, height, pixels, 0, width)
                val page = PDPage(PDRectangle(width.toFloat(), height.toFloat()))
                document.addPage(page)
                PDPageContentStream(document, page).use {
                    it.drawImage(LosslessFactory.createFromImage(document, image), 0f, 0f, width.toFloat(), height.toFloat())
                }
            }
            document.save(out)
        }
    }

    @Implementation
    fun close() {
        ReflectionHelpers.getField<CloseGuard>(realDocument, "mCloseGuard").close()
        pages.forEach { it.recycle() }
        pages.clear()
        current = null
    }
}
