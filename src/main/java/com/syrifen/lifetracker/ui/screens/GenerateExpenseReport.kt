/*
 * Renders income and expense entries within a time window into a styled PDF report, saves it where
 * the Android version allows, and can offer it through the share sheet. generateExpensesReportPdf
 * filters and totals the entries, then draws a header, a summary card, category and payment-method
 * tables and a daily-spend card onto A4 pages, moving down one running y position. drawSummaryRow
 * lays out each summary row. generateAndShareExpensesReport calls the generator and, given an
 * Activity, opens a chooser for the resulting Uri.
 */
package com.syrifen.lifetracker.ui.screens

import android.app.Activity
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.pdf.PdfDocument
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import androidx.core.content.FileProvider
import com.syrifen.lifetracker.data.local.entity.Expense
import com.syrifen.lifetracker.data.local.entity.Income
import java.io.File
import java.io.FileOutputStream
import java.text.NumberFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Runs on the IO dispatcher and returns a content Uri for the saved PDF, or null if saving or
 * drawing throws.
 */
suspend fun generateExpensesReportPdf(
    context: Context,
    appName: String,
    userName: String?,
    startMillis: Long,
    endMillis: Long,
    expenses: List<Expense>,
    incomes: List<Income>,
    currencyFormat: NumberFormat,
    reportLabel: String
): Uri? = withContext(Dispatchers.IO) {
    // Create PDF document
    val pdfDocument = PdfDocument()
    // The document is closed on both the success path and the exception path, so its native page
    // resources are released either way.
    try {
        // Filter entries
        val filteredExpenses = expenses.filter { it.dateMillis in startMillis..endMillis }
        val filteredIncomes = incomes.filter { it.dateMillis in startMillis..endMillis }

        // Amounts stay as Long paise until they are formatted, where they are divided by 100.0.
        val totalSpent = filteredExpenses.sumOf { it.amountPaise }
        val totalIncome = filteredIncomes.sumOf { it.amountPaise }
        // This can be negative when spending exceeds income, and it is then printed as a negative
        // currency value.
        val balance = totalIncome - totalSpent

        // associate builds an insertion-ordered map, so the descending sort survives and rows
        // print from the largest category down.
        val expensesByCategory = filteredExpenses.groupBy { it.category }
            .mapValues { it.value.sumOf { e -> e.amountPaise } }
            .entries
            .sortedByDescending { it.value }
            .associate { it.key to it.value }

        val expensesByPaymentMode = filteredExpenses.groupBy { it.paymentMode }
            .mapValues { it.value.sumOf { e -> e.amountPaise } }
            .entries
            .sortedByDescending { it.value }
            .associate { it.key to it.value }

        // Each expense is keyed by midnight of its day in the device's default time zone, so
        // entries from the same calendar day add up together.
        val expensesByDay = filteredExpenses.groupBy {
            val cal = Calendar.getInstance().apply {
                timeInMillis = it.dateMillis
                set(Calendar.HOUR_OF_DAY, 0)
                set(Calendar.MINUTE, 0)
                set(Calendar.SECOND, 0)
                set(Calendar.MILLISECOND, 0)
            }
            cal.timeInMillis
        }.mapValues { it.value.sumOf { e -> e.amountPaise } }

        // Only days with at least one expense exist as keys, so the lowest day is never a
        // zero-spend day, and both values are null when no expenses match.
        val highestSpendDay = expensesByDay.maxByOrNull { it.value }?.value
        val lowestSpendDay = expensesByDay.minByOrNull { it.value }?.value

        val pageInfo = PdfDocument.PageInfo.Builder(595, 842, 1).create() // A4 portrait
        // The first page is started here; ensureRoom starts the next one when rows reach the footer.
        var page = pdfDocument.startPage(pageInfo)
        var canvas = page.canvas

        val headerPaint = Paint().apply { color = Color.parseColor("#2E7D32") }
        val cardPaint = Paint().apply { color = Color.parseColor("#F5F5F5") }
        val titlePaint = Paint().apply {
            isAntiAlias = true
            color = Color.WHITE
            textSize = 22f
            textAlign = Paint.Align.CENTER
            isFakeBoldText = true
        }
        val subtitlePaint = Paint().apply {
            isAntiAlias = true
            color = Color.WHITE
            textSize = 12f
            textAlign = Paint.Align.CENTER
        }
        val textPaint = Paint().apply {
            isAntiAlias = true
            textSize = 13f
            isFakeBoldText = true
            color = Color.BLACK
        }
        val labelPaint = Paint().apply {
            isAntiAlias = true
            textSize = 11f
            color = Color.DKGRAY
        }
        val valuePaint = Paint().apply {
            isAntiAlias = true
            textSize = 11f
            textAlign = Paint.Align.RIGHT
            color = Color.DKGRAY
        }
        val incomePaint = Paint().apply {
            isAntiAlias = true
            textSize = 11f
            textAlign = Paint.Align.RIGHT
            color = Color.parseColor("#2E7D32")
        }
        val expensePaint = Paint().apply {
            isAntiAlias = true
            textSize = 11f
            textAlign = Paint.Align.RIGHT
            color = Color.parseColor("#C62828")
        }
        val netPaint = Paint().apply {
            isAntiAlias = true
            textSize = 11f
            textAlign = Paint.Align.RIGHT
            color = Color.parseColor("#1565C0")
        }
        val linePaint = Paint().apply {
            color = Color.LTGRAY
            strokeWidth = 1f
        }

        val width = 595f
        val unknownText = "Unknown"

        canvas.drawRect(0f, 0f, width, 90f, headerPaint)
        canvas.drawText("$appName Financial Report", width / 2f, 40f, titlePaint)
        canvas.drawText("Period: $reportLabel", width / 2f, 65f, subtitlePaint)

        var y = 120f
        // Whatever would pass 780 points, too near the footer, is drawn on a new A4 page instead,
        // from 60 points below its top.
        fun ensureRoom(height: Float) {
            if (y + height <= 780f) return
            pdfDocument.finishPage(page)
            // The page number is incremented from the current page, so continuation pages are
            // numbered 2, 3 and so on.
            page = pdfDocument.startPage(PdfDocument.PageInfo.Builder(pageInfo.pageWidth, pageInfo.pageHeight, page.info.pageNumber + 1).create())
            canvas = page.canvas
            y = 60f
        }
        canvas.drawText("User: ${userName?.ifBlank { unknownText } ?: unknownText}", 40f, y, labelPaint)

        // The card spans y 145 to 235, and its three rows land at 175, 197 and 219, leaving y at
        // 241.
        y += 25f
        canvas.drawRoundRect(40f, y, 555f, y + 90f, 10f, 10f, cardPaint)
        y += 30f
        y = drawSummaryRow(canvas, 40f, y, labelPaint, currencyFormat, width, "Total Income", totalIncome, incomePaint)
        y = drawSummaryRow(canvas, 40f, y, labelPaint, currencyFormat, width, "Total Expenses", totalSpent, expensePaint)
        y = drawSummaryRow(canvas, 40f, y, labelPaint, currencyFormat, width, "Net Balance", balance, netPaint)

        y += 30f
        canvas.drawText("Expense Breakdown by Category", 40f, y, textPaint)
        y += 20f
        canvas.drawText("Category", 40f, y, textPaint)
        // A copy of textPaint is used so its right alignment matches the amount column at x 555
        // without changing the left-aligned original.
        canvas.drawText("Amount", 555f, y, Paint(textPaint).apply { textAlign = Paint.Align.RIGHT })
        y += 10f
        canvas.drawLine(40f, y, 555f, y, linePaint)
        y += 20f

        // ensureRoom(0f) checks only the row's baseline, so a row whose baseline is at or below
        // 780 stays on the current page, and each row then advances by 22.
        expensesByCategory.forEach { (category, amount) ->
            ensureRoom(0f)
            canvas.drawText(category, 40f, y, labelPaint)
            canvas.drawText(currencyFormat.format(amount / 100.0), 555f, y, valuePaint)
            canvas.drawLine(40f, y + 6f, 555f, y + 6f, linePaint)
            y += 22f
        }

        y += 20f
        // Asking for 20 points keeps the section heading on the same page as at least its first
        // row position.
        ensureRoom(20f)
        canvas.drawText("Expense Breakdown by Payment Method", 40f, y, textPaint)
        y += 20f
        expensesByPaymentMode.forEach { (mode, amount) ->
            ensureRoom(0f)
            canvas.drawText(mode, 40f, y, labelPaint)
            canvas.drawText(currencyFormat.format(amount / 100.0), 555f, y, valuePaint)
            canvas.drawLine(40f, y + 6f, 555f, y + 6f, linePaint)
            y += 22f
        }

        y += 30f
        // The card is 60 points tall, so it moves to a new page as a whole instead of being split
        // at the footer limit.
        ensureRoom(60f)
        canvas.drawRoundRect(40f, y, 555f, y + 60f, 10f, 10f, cardPaint)
        y += 30f
        // With no expenses, both lines are skipped and the card is drawn empty.
        highestSpendDay?.let {
            canvas.drawText("Highest spending day: ${currencyFormat.format(it / 100.0)}", 60f, y, labelPaint)
            y += 20f
        }
        lowestSpendDay?.let {
            canvas.drawText("Lowest spending day: ${currencyFormat.format(it / 100.0)}", 60f, y, labelPaint)
        }

        val generatedAt = SimpleDateFormat("dd MMM yyyy, hh:mm a", Locale.getDefault()).format(Date())
        // labelPaint is changed only after every other use, so the left-aligned labels above are
        // not affected by the centring.
        labelPaint.apply { textAlign = Paint.Align.CENTER }
        // The footer baseline sits 40 points above the bottom edge of the last 842-point page.
        canvas.drawText("Generated: $generatedAt", width / 2f, 802f, labelPaint)

        pdfDocument.finishPage(page)

        val dateStamp = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(Date())
        // Every character outside ASCII letters, digits and underscore becomes an underscore, so
        // "This Month" becomes "This_Month".
        val safeLabel = reportLabel.replace(Regex("[^A-Za-z0-9_]"), "_")
        val fileName = "Oikora_Report_${safeLabel}_$dateStamp.pdf"

        // From Android Q onward the file goes into the shared Downloads collection through
        // MediaStore, with no direct file path.
        val uri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            val resolver = context.contentResolver
            val contentValues = ContentValues().apply {
                put(MediaStore.MediaColumns.DISPLAY_NAME, fileName)
                put(MediaStore.MediaColumns.MIME_TYPE, "application/pdf")
                // IS_PENDING 1 keeps the entry hidden from other apps until the bytes are written
                // and the flag is set back to 0.
                put(MediaStore.MediaColumns.IS_PENDING, 1)
            }

            val collection = MediaStore.Downloads.getContentUri(
                MediaStore.VOLUME_EXTERNAL_PRIMARY
            )

            // insert can return null, in which case nothing is written and the function returns
            // null.
            val pdfUri = resolver.insert(collection, contentValues)

            pdfUri?.let {
                resolver.openOutputStream(it)?.use { output ->
                    pdfDocument.writeTo(output)
                }

                contentValues.clear()
                contentValues.put(MediaStore.MediaColumns.IS_PENDING, 0)
                resolver.update(it, contentValues, null, null)
            }
            pdfUri
        } else {
            // Below Q the file goes into the app-specific external files directory, which needs no
            // storage permission.
            val dir = context.getExternalFilesDir(null)
            val file = File(dir, fileName)
            FileOutputStream(file).use { outputStream ->
                pdfDocument.writeTo(outputStream)
            }
            // FileProvider resolves this only if a provider with that exact authority is
            // registered in the manifest. Otherwise it throws, and the catch block returns null.
            FileProvider.getUriForFile(
                context,
                "${context.packageName}.fileprovider",
                file
            )
        }

        pdfDocument.close()
        uri
    } catch (e: Exception) {
        // Every exception is swallowed here, and callers learn of a failure only through the null
        // result.
        e.printStackTrace()
        pdfDocument.close()
        null
    }
}

/**
 * Returns the same Uri as the generator, whether or not a share sheet was shown.
 */
suspend fun generateAndShareExpensesReport(
    activityOrContext: Context,
    appName: String,
    userName: String?,
    startMillis: Long,
    endMillis: Long,
    expenses: List<Expense>,
    incomes: List<Income>,
    currencyFormat: NumberFormat,
    reportLabel: String
): Uri? {
    val uri = generateExpensesReportPdf(
        context = activityOrContext,
        appName = appName,
        userName = userName,
        startMillis = startMillis,
        endMillis = endMillis,
        expenses = expenses,
        incomes = incomes,
        currencyFormat = currencyFormat,
        reportLabel = reportLabel
    )

    // startActivity needs an Activity here, so with a plain Context the report is saved but not
    // offered for sharing.
    if (uri != null && activityOrContext is Activity) {
        val shareIntent = Intent(Intent.ACTION_SEND).apply {
            type = "application/pdf"
            putExtra(Intent.EXTRA_STREAM, uri)
            putExtra(Intent.EXTRA_SUBJECT, "$appName - $reportLabel Report")
            // This lets the app picked from the chooser read the content Uri without any storage
            // permission of its own.
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
        activityOrContext.startActivity(Intent.createChooser(shareIntent, "Share report"))
    }
    return uri
}

/**
 * Draws the label indented 20 from x and the value right-aligned 20 inside the right margin. With
 * x 40 and width 595, the value ends at 535. It returns the next baseline, 22 points lower.
 */
private fun drawSummaryRow(
    canvas: Canvas,
    x: Float,
    y: Float,
    labelPaint: Paint,
    format: NumberFormat,
    width: Float,
    label: String,
    amountPaise: Long,
    valuePaint: Paint
): Float {
    canvas.drawText(label, x + 20f, y, labelPaint)
    canvas.drawText(format.format(amountPaise / 100.0), width - x - 20f, y, valuePaint)
    return y + 22f
}
