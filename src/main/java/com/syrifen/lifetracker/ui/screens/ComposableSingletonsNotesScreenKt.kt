/*
 * Keeps reusable icon and label composables as stored lambda values on one object, so callers pass
 * the same instance each time instead of building a new lambda. Icon lambdas take no receiver,
 * while button labels use a RowScope receiver to fit button content slots.
 */
package com.syrifen.lifetracker.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Palette
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

// Shared composable lambdas used by the notes screen.
object ComposableSingletonsNotesScreenKt {
    /**
     * Each icon sets a contentDescription, so screen readers announce the action.
     */
    internal val newNoteIcon: @Composable () -> Unit = {
        Icon(Icons.Filled.Add, contentDescription = "New note")
    }

    internal val backIcon: @Composable () -> Unit = {
        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back")
    }

    internal val changeColorIcon: @Composable () -> Unit = {
        Icon(Icons.Filled.Palette, contentDescription = "Change color")
    }

    internal val doneIcon: @Composable () -> Unit = {
        Icon(Icons.Filled.Check, contentDescription = "Done")
    }

    internal val deleteNoteIcon: @Composable () -> Unit = {
        Icon(Icons.Filled.Delete, contentDescription = "Delete note")
    }

    internal val editIcon: @Composable () -> Unit = {
        Icon(Icons.Filled.Edit, contentDescription = "Edit")
    }

    /**
     * The error colour is read from MaterialTheme when composed, so it follows the active theme.
     */
    internal val deleteButtonText: @Composable RowScope.() -> Unit = {
        Text("Delete", color = MaterialTheme.colorScheme.error)
    }

    internal val cancelButtonText: @Composable RowScope.() -> Unit = {
        Text("Cancel")
    }

    /**
     * The title and body take no receiver, matching dialog slots rather than button content.
     */
    internal val deleteDialogTitle: @Composable () -> Unit = {
        Text("Delete Note")
    }

    internal val deleteDialogText: @Composable () -> Unit = {
        Text("Are you sure you want to delete this note? This action cannot be undone.")
    }

    /**
     * This is a separate value from cancelButtonText even though it renders the same text.
     */
    internal val dialogCancelButtonText: @Composable RowScope.() -> Unit = {
        Text("Cancel")
    }
}
