/*
 * Exercises the Income tab through the UI: adds two incomes, edits the salary amount, deletes the
 * gift and then checks the one remaining row in the database. addIncome fills the amount, source
 * and category fields, and waits for the form to close and the source to be listed before
 * returning. Amounts are compared on screen through rupeeFormat() and in the database as whole
 * paise.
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
import androidx.compose.ui.test.performTextReplacement
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.syrifen.lifetracker.ui.screens.rupeeFormat
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class IncomeTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    @After
    fun tearDown() = closeAppDatabase()

    private fun addIncome(amount: String, source: String, category: String) {
        rule.onNodeWithContentDescription("Add income").performClick()
        rule.onNodeWithText("Amount (₹)").performTextInput(amount)
        rule.onNodeWithText("Source").performTextInput(source)
        rule.onNodeWithText("Category").performTextInput(category)
        rule.onNodeWithText("Save").performClick()
        rule.waitForNoText("New income")
        rule.waitForText(source)
    }

    @Test
    fun addEditAndDeleteIncome() {
        rule.openTab("Income")
        addIncome("45000", "Salary", "Job")
        addIncome("1500.50", "Gift", "Family")
        // Substring match because the formatted amount is only part of the row's text; 1500.50 is
        // passed to the formatter as 1500.5.
        rule.waitForText(rupeeFormat().format(1500.5), substring = true)

        rule.onNodeWithText("Salary").performClick()
        rule.onNodeWithText("Amount (₹)").performTextReplacement("47000")
        rule.onNodeWithText("Save").performClick()
        rule.waitForText(rupeeFormat().format(47000.0), substring = true)

        // Scopes the Delete income button to the Gift row, since the description alone does not
        // pick out one row.
        rule.onNode(hasContentDescription("Delete income") and hasAnyAncestor(hasText("Gift"))).performClick()
        rule.waitForNoText("Gift")
        // The edited amount 47000 is stored as 4700000 paise, and only the Salary row survives.
        assertEquals(listOf(listOf("4700000", "Salary", "Job")),
            appDatabase().rows("SELECT amountPaise, source, category FROM Income"))
    }
}
