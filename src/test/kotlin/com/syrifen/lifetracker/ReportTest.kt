/*
 * Checks the expenses PDF report under Robolectric, whose shadow content resolver records
 * MediaStore inserts and routes writes for a registered Uri into a byte stream. The first test
 * seeds data through the DAOs, presses Report, and checks the saved file's metadata, its page
 * count read with PDFBox, and the share chooser that follows. The second calls
 * generateExpensesReportPdf directly with twelve expenses to check that the table breaks onto a
 * second page. The class runs under Robolectric's native graphics mode.
 */
package com.syrifen.lifetracker

import android.content.ContentUris
import android.content.Intent
import android.net.Uri
import android.provider.MediaStore
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.syrifen.lifetracker.data.local.entity.Expense
import com.syrifen.lifetracker.data.local.entity.Income
import com.syrifen.lifetracker.ui.screens.generateExpensesReportPdf
import kotlinx.coroutines.runBlocking
import org.apache.pdfbox.Loader
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.ByteArrayOutputStream
import java.text.NumberFormat

@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ReportTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    @After
    fun tearDown() = closeAppDatabase()

    @Test
    fun reportIsSavedToDownloadsAndShared() {
        // Rows go in through the DAOs rather than the UI, and runBlocking waits for the suspend
        // inserts before the screen is opened.
        runBlocking {
            val db = appDatabase()
            db.expenseDao().insert(Expense(amountPaise = 12_345, category = "Food", paymentMode = "Cash", note = null))
            db.expenseDao().insert(Expense(amountPaise = 5_000, category = "Transport", paymentMode = "UPI", note = null))
            db.incomeDao().insert(Income(amountPaise = 100_000, category = "Job", source = "Salary", note = null))
        }
        val resolver = shadowOf(rule.activity.contentResolver)
        // With no MediaStore provider here, Robolectric answers the first insert with id 1.
        val expectedUri: Uri = ContentUris.withAppendedId(MediaStore.Downloads.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY), 1)
        val written = ByteArrayOutputStream()
        // Bytes the app writes to this Uri land in written, which PDFBox parses below.
        resolver.registerOutputStream(expectedUri, written)

        rule.openTab("Expenses")
        rule.waitForText("Transport")
        rule.onNodeWithText("Report").performClick()
        val activity = shadowOf(rule.activity)

        // The report counts as done once an activity start is pending; up to ten seconds are
        // allowed.
        rule.waitUntil(10_000) { activity.peekNextStartedActivity() != null }

        // single() also asserts that exactly one MediaStore insert was made; the display name must
        // end in _This_Month_ followed by eight digits, an underscore, six digits and .pdf.
        val insert = resolver.insertStatements.single()
        assertEquals("application/pdf", insert.contentValues.getAsString(MediaStore.MediaColumns.MIME_TYPE))
        assertTrue(Regex(".*_This_Month_\\d{8}_\\d{6}\\.pdf").matches(insert.contentValues.getAsString(MediaStore.MediaColumns.DISPLAY_NAME)))
        Loader.loadPDF(written.toByteArray()).use { assertEquals(1, it.numberOfPages) }

        // The share goes through a chooser wrapping an ACTION_SEND of type application/pdf whose
        // stream extra is the same Uri the file was written to.
        val chooser = activity.nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertEquals("application/pdf", send.type)
        assertEquals(expectedUri, send.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java))
    }

    @Test
    fun rowsThatReachTheFooterContinueOnANewPage() {
        // Twelve expenses of 100 to 1200 paise; this many rows reach the page footer, so the table
        // must continue on a second page.
        val expenses = (1..12).map { Expense(amountPaise = it * 100L, category = "Category $it", paymentMode = "Mode $it", note = null) }
        val uri = ContentUris.withAppendedId(MediaStore.Downloads.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY), 1)
        val written = ByteArrayOutputStream()
        shadowOf(rule.activity.contentResolver).registerOutputStream(uri, written)
        val saved = runBlocking {
            // The range 0 to Long.MAX_VALUE takes in every timestamp, and the income list is
            // empty; the returned Uri must be the registered one.
            generateExpensesReportPdf(rule.activity, "App", "Asha", 0, Long.MAX_VALUE, expenses, emptyList(), NumberFormat.getInstance(), "This Month")
        }
        assertEquals(uri, saved)
        Loader.loadPDF(written.toByteArray()).use { assertEquals(2, it.numberOfPages) }
    }
}
