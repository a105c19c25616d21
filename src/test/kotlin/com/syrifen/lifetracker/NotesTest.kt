/*
 * Tests the notes editor end to end: creating, opening, editing and deleting notes, underline
 * spans and their JSON storage, and what saving a new note twice or leaving a blank one does.
 * newNote opens the editor and types into its two text fields, leaving the note unsaved so each
 * test chooses when to press Save. Database checks read Note, and UserActivity where the number of
 * logged changes matters. waitUntil polls the database where a write may lag behind the click.
 */
package com.syrifen.lifetracker

import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextInputSelection
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class NotesTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    @After
    fun tearDown() = closeAppDatabase()

    /**
     * The title and content fields are found by position among nodes that accept text input, so
     * this relies on the title field coming first; another editable node placed before them would
     * shift both.
     */
    private fun titleField() = rule.onAllNodes(hasSetTextAction())[0]
    private fun contentField() = rule.onAllNodes(hasSetTextAction())[1]

    private fun newNote(title: String, content: String) {
        rule.onNodeWithContentDescription("Add note").performClick()
        rule.waitForText("New Note")
        titleField().performTextInput(title)
        contentField().performTextInput(content)
    }

    @Test
    fun addOpenEditAndDeleteANote() {
        rule.waitForText("No notes yet. Tap + to add.")
        newNote("Groceries", "milk and eggs")
        // A new note needs Save and then Back to return to the list.
        rule.onNodeWithContentDescription("Save").performClick()
        rule.onNodeWithContentDescription("Back").performClick()
        rule.waitForText("Groceries")

        rule.onNodeWithText("Groceries").performClick()
        rule.waitForText("milk and eggs")
        rule.onNodeWithContentDescription("Edit").performClick()
        titleField().performTextReplacement("Groceries today")
        rule.onNodeWithContentDescription("Save").performClick()
        rule.onNodeWithContentDescription("Back").performClick()
        rule.waitForText("Groceries today")
        // One row with the new title shows the edit updated the existing note rather than adding
        // another.
        assertEquals(listOf(listOf("Groceries today")), appDatabase().rows("SELECT title FROM Note"))

        rule.onNodeWithText("Groceries today").performClick()
        rule.waitForText("milk and eggs")
        // The Delete icon opens a confirmation whose Delete text button removes the note; COUNT(*)
        // comes back as the string "0".
        rule.onNodeWithContentDescription("Delete").performClick()
        rule.onNodeWithText("Delete").performClick()
        rule.waitForText("No notes yet. Tap + to add.")
        assertEquals(listOf(listOf("0")), appDatabase().rows("SELECT COUNT(*) FROM Note"))
    }

    @OptIn(ExperimentalTestApi::class)
    @Test
    fun underlinedSelectionIsStoredAndShownAfterReopening() {
        newNote("Styled", "hello world")
        // Selects "hello", characters 0 until 5, before Underline is toggled on it.
        contentField().performTextInputSelection(TextRange(0, 5))
        rule.onNodeWithContentDescription("Underline").performClick()
        rule.onNodeWithContentDescription("Save").performClick()
        rule.onNodeWithContentDescription("Back").performClick()
        rule.waitForText("Styled")
        // Spans are stored as a JSON array with an end-exclusive range and a type name; start 0
        // and end 5 cover "hello".
        assertEquals(
            listOf(listOf("""[{"start":0,"end":5,"type":"UNDERLINE"}]""")),
            appDatabase().rows("SELECT spansJson FROM Note"),
        )

        rule.onNodeWithText("Styled").performClick()
        rule.waitForText("hello world")
        // After reopening, the shown text must carry exactly one underline span over the same 0 to
        // 5 range, so the stored JSON is read back into styling.
        val shown = rule.onAllNodesWithText("hello world")[0].fetchSemanticsNode()
            .config[SemanticsProperties.Text].first()
        val underline = shown.spanStyles.single { it.item.textDecoration == TextDecoration.Underline }
        assertEquals(0 to 5, underline.start to underline.end)
    }

    @OptIn(ExperimentalTestApi::class)
    @Test
    fun adjacentSelectionJoinsItsSpanAndADeletionPastItsEndTrimsIt() {
        newNote("Spans", "hello world again")
        contentField().performTextInputSelection(TextRange(0, 5))
        rule.onNodeWithContentDescription("Underline").performClick()
        // This selection starts where the first span ends, so the two underlines are kept as one
        // span [0, 11) rather than two.
        contentField().performTextInputSelection(TextRange(5, 11))
        rule.onNodeWithContentDescription("Underline").performClick()
        // Deletes "rld ag" (8 until 14), which begins inside the span [0, 11) and runs past its end.
        contentField().performTextReplacement("hello woain")
        rule.onNodeWithContentDescription("Save").performClick()
        // Waits on the database instead of the screen, since the editor stays open after Save.
        rule.waitUntil(5_000) { appDatabase().rows("SELECT spansJson FROM Note").isNotEmpty() }
        // The span's end 11 lies inside the removed range 8 until 14, so it is cut back to 8,
        // where the deletion starts; the result covers "hello wo".
        assertEquals(
            listOf(listOf("""[{"start":0,"end":8,"type":"UNDERLINE"}]""")),
            appDatabase().rows("SELECT spansJson FROM Note"),
        )
    }

    @Test
    fun newNoteSavedTwiceStaysOneRowAndCanBeDeleted() {
        newNote("Draft", "first")
        rule.onNodeWithContentDescription("Save").performClick()
        // Each save logs one UserActivity row, so waiting for one row and then two shows the first
        // save finished before Edit and the second one landed. waitForIdle inside the predicate
        // lets pending UI work run between polls.
        rule.waitUntil(5_000) { rule.waitForIdle(); appDatabase().rows("SELECT * FROM UserActivity").size == 1 }
        rule.waitForWrites()
        rule.onNodeWithContentDescription("Edit").performClick()
        titleField().performTextReplacement("Draft two")
        rule.onNodeWithContentDescription("Save").performClick()
        rule.waitUntil(5_000) { rule.waitForIdle(); appDatabase().rows("SELECT * FROM UserActivity").size == 2 }
        assertEquals(listOf(listOf("Draft two")), appDatabase().rows("SELECT title FROM Note"))

        // Deleting from the same editor session still removes the saved row, leaving COUNT(*) at
        // 0.
        rule.onNodeWithContentDescription("Delete").performClick()
        rule.onNodeWithText("Delete").performClick()
        rule.waitForText("No notes yet. Tap + to add.")
        rule.waitForWrites()
        assertEquals(listOf(listOf("0")), appDatabase().rows("SELECT COUNT(*) FROM Note"))
    }

    @Test
    fun blankNewNoteIsDiscardedOnBack() {
        rule.onNodeWithContentDescription("Add note").performClick()
        rule.waitForText("New Note")
        // Leaving a new note with empty title and content must write neither a Note row nor an
        // activity row.
        rule.onNodeWithContentDescription("Back").performClick()
        rule.waitForText("No notes yet. Tap + to add.")
        rule.waitForIdle()
        assertTrue(appDatabase().rows("SELECT * FROM Note").isEmpty())
        assertTrue(appDatabase().rows("SELECT * FROM UserActivity").isEmpty())
    }
}
