/*
 * Drives MainActivity's Tasks tab through the Compose test rule and checks both the screen and the
 * Task table, which it reads with appDatabase().rows. Each test opens the tab first. tearDown
 * closes the process-wide database after its queued writes, so the next test's fresh app opens a
 * new one. A task counts as completed when its row is laid out below the "Completed tasks" header,
 * not by any flag in the UI.
 */
package com.syrifen.lifetracker

import android.app.DatePickerDialog
import android.content.DialogInterface
import androidx.compose.ui.test.getBoundsInRoot
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.shadows.ShadowDialog
import java.util.Calendar

@RunWith(AndroidJUnit4::class)
class TasksTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    @After
    fun tearDown() = closeAppDatabase()

    /**
     * Opens the form with "+", types into both fields and saves, then waits until the title shows
     * in the list. An empty description types nothing, so that field keeps its default.
     */
    private fun addTask(title: String, description: String) {
        rule.onNodeWithText("+").performClick()
        rule.onNodeWithText("Title").performTextInput(title)
        rule.onNodeWithText("Description").performTextInput(description)
        rule.onNodeWithText("Save").performClick()
        rule.waitForText(title)
    }

    /**
     * Narrows a matcher to nodes with an ancestor holding the title's text, so the "✓" or delete
     * control of that task's row is picked instead of another row's.
     */
    private fun inRow(title: String, node: androidx.compose.ui.test.SemanticsMatcher) =
        rule.onNode(node and hasAnyAncestor(hasText(title)))

    /**
     * Waits for idle first so the bounds come from the latest recomposition, then compares top
     * edges in root coordinates: true only when the title sits below the header.
     */
    private fun isCompleted(title: String): Boolean {
        rule.waitForIdle()
        val completedHeader = rule.onNodeWithText("Completed tasks").getBoundsInRoot().top
        return rule.onNodeWithText(title).getBoundsInRoot().top > completedHeader
    }

    @Test
    fun addCompleteReopenEditAndDeleteTasks() {
        rule.openTab("Tasks")
        rule.waitForText("Active tasks")
        addTask("Pay rent", "before the 5th")
        addTask("Call mom", "")
        rule.onNodeWithText("before the 5th").assertExists()

        // The same "✓" control toggles both ways: this tap completes the task, and the tap at 62
        // reopens it.
        inRow("Pay rent", hasText("✓")).performClick()
        rule.waitUntil(5_000) { isCompleted("Pay rent") }
        // Ordering by id gives insertion order, so "Pay rent" comes first; isCompleted is read
        // back as the string "1" or "0".
        assertEquals(listOf(listOf("Pay rent", "1"), listOf("Call mom", "0")),
            appDatabase().rows("SELECT title, isCompleted FROM Task ORDER BY id"))
        inRow("Pay rent", hasText("✓")).performClick()
        rule.waitUntil(5_000) { !isCompleted("Pay rent") }

        // Tapping a title opens the editor filled with that task, and the replacement overwrites
        // the whole title.
        rule.onNodeWithText("Call mom").performClick()
        rule.onNodeWithText("Title").performTextReplacement("Call mum")
        rule.onNodeWithText("Save").performClick()
        rule.waitForText("Call mum")

        inRow("Pay rent", hasContentDescription("Delete task")).performClick()
        rule.waitForNoText("Pay rent")
        assertEquals(listOf(listOf("Call mum")), appDatabase().rows("SELECT title FROM Task"))
        assertTrue(!isCompleted("Call mum"))
    }

    @Test
    fun dueDateIsPickedShownAndCleared() {
        rule.openTab("Tasks")
        rule.onNodeWithText("+").performClick()
        rule.onNodeWithText("Title").performTextInput("Renew passport")
        rule.onNodeWithText("Set due date").performClick()
        // The picker is a platform DatePickerDialog, not a Compose node, so it is reached through
        // Robolectric's latest dialog and confirmed with its positive button.
        val picker = ShadowDialog.getLatestDialog() as DatePickerDialog
        picker.updateDate(2030, Calendar.JANUARY, 15)
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        rule.waitForText("Due 15 Jan 2030")
        rule.onNodeWithText("Save").performClick()
        // The form's "New task" text going away shows the form has closed, so the later "Due 15
        // Jan 2030" text must come from the list row.
        rule.waitForNoText("New task")
        rule.waitForText("Due 15 Jan 2030")
        // The column comes back as a string and is read as epoch millis in the default time zone;
        // only year, month (JANUARY is 0) and day are compared, so any time on that date passes.
        val due = Calendar.getInstance().apply { timeInMillis = appDatabase().rows("SELECT dueMillis FROM Task")[0][0]!!.toLong() }
        assertEquals(listOf(2030, Calendar.JANUARY, 15), listOf(due.get(Calendar.YEAR), due.get(Calendar.MONTH), due.get(Calendar.DAY_OF_MONTH)))

        rule.onNodeWithText("Renew passport").performClick()
        // Clearing and saving must store NULL and remove the label from the list.
        rule.onNodeWithText("Clear").performClick()
        rule.onNodeWithText("Save").performClick()
        rule.waitForNoText("Due 15 Jan 2030")
        assertEquals(listOf(listOf(null)), appDatabase().rows("SELECT dueMillis FROM Task"))
    }
}
