/*
 * Navigates to the route built from the note's id; for example, id 42 gives "note/42".
 */
package com.syrifen.lifetracker.ui.screens

import androidx.navigation.NavHostController
import com.syrifen.lifetracker.data.local.entity.Note

internal class OpenNoteAction(
    private val navController: NavHostController,
    private val note: Note,
) : () -> Unit {
    override fun invoke() {
        navController.navigate("note/${note.id}")
    }

}
