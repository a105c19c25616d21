/*
 * Fills the profile form, saves it, recreates the activity and checks that the greeting and all
 * four fields show the saved values again. field picks the text field whose label matches, with
 * hasSetTextAction so that a plain text node with the same words is not chosen.
 */
package com.syrifen.lifetracker

import androidx.compose.ui.test.assert
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class ProfileTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    @After
    fun tearDown() = closeAppDatabase()

    private fun field(label: String) = rule.onNode(hasText(label) and hasSetTextAction())

    @Test
    fun savedProfileIsShownAfterRecreation() {
        rule.openTab("Profile")
        rule.waitForText("Hello!")
        // The spaces around the name are typed on purpose: the greeting and the reloaded field
        // both show "Asha", so the name is trimmed when saved.
        field("Name").performTextInput("  Asha  ")
        field("Age").performTextInput("31")
        field("Gender").performTextInput("Female")
        field("Country code").performTextInput("IN")
        rule.onNodeWithText("Save").performScrollTo().performClick()
        rule.waitForText("Hello, Asha")

        // recreate destroys and rebuilds MainActivity, so the checks below read the values through
        // a new activity instance.
        rule.activityRule.scenario.recreate()
        rule.waitForText("Hello, Asha")
        field("Name").assert(hasText("Asha"))
        field("Age").assert(hasText("31"))
        field("Gender").assert(hasText("Female"))
        field("Country code").assert(hasText("IN"))
    }
}
