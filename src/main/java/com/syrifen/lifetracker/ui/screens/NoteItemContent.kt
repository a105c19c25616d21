/*
 * Draws the note at a list index as a note list item, and a click on it opens that note.
 */
package com.syrifen.lifetracker.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavHostController
import com.syrifen.lifetracker.data.local.entity.Note

private class NoteItemContent(
    private val items: List<Note>,
    private val navController: NavHostController,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val note = items[index]
        NoteListItem(
            note = note,
            onClick = remember(navController, note) {
                OpenNoteAction(
                    navController = navController,
                    note = note,
                )
            },
        )

    }

}
