/*
 * Deletes the note held in the given state through the view model, then navigates up. Leaving the
 * screen does not depend on whether a delete was requested.
 */
package com.syrifen.lifetracker.ui.screens

import androidx.compose.runtime.MutableState
import androidx.navigation.NavHostController
import com.syrifen.lifetracker.data.local.entity.Note
import com.syrifen.lifetracker.feature.notes.NotesViewModel
import kotlinx.coroutines.CoroutineScope

private class DeleteNoteAndNavigateUp(
    private val navController: NavHostController,
    private val noteState: MutableState<Note?>,
    private val vm: NotesViewModel,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        noteState.value?.let { note ->
            // Only notes with a non-zero id are deleted
            if (note.id != 0L) {
                vm.delete(note.id)
            }
        }
        // This runs even when the state is null or the id is zero, so the user always leaves the
        // screen.
        navController.navigateUp()
    }

}
