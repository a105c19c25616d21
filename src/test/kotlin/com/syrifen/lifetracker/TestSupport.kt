package com.syrifen.lifetracker

import android.os.Looper
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import com.syrifen.lifetracker.data.local.AppDatabase
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import org.robolectric.Shadows.shadowOf

// Helpers shared by the tests that drive MainActivity.

/** The app's database, as the screens open it. */
fun appDatabase(): AppDatabase = AppDatabase.getInstance(ApplicationProvider.getApplicationContext())

/** Rows of a query on the app's database, each as its columns' strings. */
fun AppDatabase.rows(sql: String): List<List<String?>> =
    openHelper.readableDatabase.query(sql).use { c ->
        generateSequence { if (c.moveToNext()) (0 until c.columnCount).map { c.getString(it) } else null }.toList()
    }

/**
 * Robolectric gives each test a fresh app; the process-wide database must follow it. Writes still
 * queued, and the writes their callers go on to, run first: a closed database fails them.
 */
fun closeAppDatabase() {
    val field = AppDatabase::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }
    (field.get(null) as AppDatabase?)?.run {
        val mainLooper = shadowOf(Looper.getMainLooper())
        do {
            afterQueuedWrites()
            val callersResumed = !mainLooper.isIdle
            mainLooper.idle()
        } while (callersResumed)
        close()
    }
    field.set(null, null)
}

/** Returns once every write queued so far has run, each posting its caller's next step to the main thread. */
private fun AppDatabase.afterQueuedWrites() {
    val done = CountDownLatch(1)
    transactionExecutor.execute { done.countDown() }
    done.await(5, TimeUnit.SECONDS)
}

/** Lets the writes queued so far reach their callers: a write seen in the database may not have yet. */
fun ComposeTestRule.waitForWrites() {
    appDatabase().afterQueuedWrites()
    waitForIdle()
}

fun ComposeTestRule.waitForText(text: String, substring: Boolean = false) =
    waitUntil(5_000) { onAllNodes(hasText(text, substring)).fetchSemanticsNodes().isNotEmpty() }

fun ComposeTestRule.waitForNoText(text: String) =
    waitUntil(5_000) { onAllNodes(hasText(text)).fetchSemanticsNodes().isEmpty() }

fun ComposeTestRule.openTab(label: String) {
    onNodeWithText(label).performClick()
    waitForIdle()
}
