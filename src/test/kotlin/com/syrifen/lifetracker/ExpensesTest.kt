/*
 * Drives the Expenses tab through the UI with a Compose rule on MainActivity, checking both the
 * on-screen monthly total and the stored rows. One test adds two expenses, edits one, deletes the
 * other, and then adds and removes a category. The private helpers build the expected total text
 * and fill the add-expense form. Each step waits for visible text before the next, since list and
 * total updates arrive asynchronously.
 */
package com.syrifen.lifetracker

import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.syrifen.lifetracker.ui.screens.rupeeFormat
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class ExpensesTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    /**
     * Calls closeAppDatabase after each test; the tests read the database through appDatabase().
     */
    @After
    fun tearDown() = closeAppDatabase()

    /**
     * Builds the header text with the same rupeeFormat() the screen uses, so the expected string
     * follows that formatter rather than a hard-coded symbol; total(173.45) is the sum 123.45 +
     * 50.
     */
    private fun total(rupees: Double) = "This month: ${rupeeFormat().format(rupees)}"

    @Test
    fun addEditAndDeleteExpensesAndCategories() {
        rule.openTab("Expenses")
        rule.waitForText(total(0.0))
        addExpense("123.45", "Food", "Cash", "lunch")
        addExpense("50", "Transport", "UPI", "bus")
        rule.waitForText(total(173.45))
        rule.onNodeWithText("${rupeeFormat().format(50.0)} • UPI •", substring = true).assertExists()
        // Amounts are stored as whole paise, so 123.45 becomes 12345 and 50 becomes 5000; rows
        // come back as strings in insertion order.
        assertEquals(listOf(listOf("12345", "Food", "Cash", "lunch"), listOf("5000", "Transport", "UPI", "bus")),
            appDatabase().rows("SELECT amountPaise, category, paymentMode, note FROM Expense ORDER BY id"))

        // Tapping the row opens its edit form; replacing 123.45 with 100 drops the total to 100 +
        // 50 = 150.
        rule.onNodeWithText("lunch").performClick()
        rule.onNodeWithText("Amount (₹)").performTextReplacement("100")
        rule.onNodeWithText("Save").performClick()
        rule.waitForText(total(150.0))

        // Scopes the Delete button to the row containing "bus", since the description alone does
        // not pick out one row; removing the 50 leaves 100.
        rule.onNode(hasContentDescription("Delete") and hasAnyAncestor(hasText("bus"))).performClick()
        rule.waitForText(total(100.0))
        rule.waitForNoText("bus")

        // The category is added and deleted from inside the add-expense form, which is then
        // cancelled.
        rule.onNodeWithContentDescription("Add expense").performClick()
        rule.onNodeWithText("New category").performTextInput("Travel")
        rule.onNodeWithText("Add").performScrollTo().performClick()
        rule.waitForText("Travel")
        rule.onNodeWithText("Travel").performScrollTo().performClick()
        rule.onNodeWithText("Delete category Travel").performScrollTo().performClick()
        rule.waitForNoText("Travel")
        rule.onNodeWithText("Cancel").performClick()
        // After the new category is deleted, six Category rows are left.
        assertEquals(6, appDatabase().rows("SELECT name FROM Category").size)
    }

    /**
     * Waits until the category option is shown before typing, scrolls to options that may be off
     * screen, and returns only once the "New expense" form has gone and the note is listed.
     */
    private fun addExpense(amount: String, category: String, mode: String, note: String) {
        rule.onNodeWithContentDescription("Add expense").performClick()
        rule.waitForText(category)
        rule.onNodeWithText("Amount (₹)").performTextInput(amount)
        rule.onNodeWithText(category).performScrollTo().performClick()
        rule.onNodeWithText(mode).performScrollTo().performClick()
        rule.onNodeWithText("Note").performTextInput(note)
        rule.onNodeWithText("Save").performClick()
        rule.waitForNoText("New expense")
        rule.waitForText(note)
    }
}
