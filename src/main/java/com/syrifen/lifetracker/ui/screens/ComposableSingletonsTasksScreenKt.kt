/*
 * Holds one shared instance of each fixed piece of tasks-screen content: button labels, section
 * headers, text field labels and a delete icon. Each value is built once, when the object is first
 * used, by composableLambdaInstance with a constant key and tracked set to false. Callers that
 * pass these values therefore reuse the same lambda object on every recomposition instead of
 * allocating a new one. Values typed as Function2 take no receiver, while those typed as Function3
 * take a LazyItemScope or RowScope receiver to suit the content slots they fill.
 */
package com.syrifen.lifetracker.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

// Composable lambdas used by TasksScreen, created once under fixed keys.
@Suppress("UNCHECKED_CAST")
object ComposableSingletonsTasksScreenKt {
    // Kotlin's `as` to a function type also checks the arity, and a ComposableLambda, which is
    // Function2 to Function21 at once, reports 2: the three-argument lambdas are cast without it.
    // For the same reason their blocks return Any?: the Compose compiler leaves such a block a
    // plain three-argument lambda instead of wrapping it in a second ComposableLambda.
    private fun <T> Any.uncheckedCast(): T = this as T

    /**
     * The 6.dp padding on every side of the "+" enlarges the button's content area beyond the
     * glyph itself.
     */
    internal val addTaskButtonText: Function2<Composer, Int, Unit> = composableLambdaInstance(
        -1108924655,
        false,
        @Composable {
            Text(
                text = "+",
                modifier = Modifier.padding(6.dp),
                style = MaterialTheme.typography.titleLarge
            )
        }
    ) as Function2<Composer, Int, Unit>

    internal val activeTasksHeader: Function3<LazyItemScope, Composer, Int, Unit> = composableLambdaInstance(
        286659039,
        false,
        @Composable { _: LazyItemScope ->
            SectionTitle("Active tasks", true)
            // Returning Unit keeps the actual result matching the Unit return type declared by the
            // cast.
            Unit as Any?
        }
    ).uncheckedCast<Function3<LazyItemScope, Composer, Int, Unit>>()

    /**
     * This differs from activeTasksHeader only in its title text and in passing false instead of
     * true to SectionTitle.
     */
    internal val completedTasksHeader: Function3<LazyItemScope, Composer, Int, Unit> = composableLambdaInstance(
        -1956334762,
        false,
        @Composable { _: LazyItemScope ->
            SectionTitle("Completed tasks", false)
            Unit as Any?
        }
    ).uncheckedCast<Function3<LazyItemScope, Composer, Int, Unit>>()

    /**
     * The check mark uses titleMedium and no padding, so it renders smaller than the "+" of
     * addTaskButtonText.
     */
    internal val toggleDoneButtonText: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
        -1722728429,
        false,
        @Composable { _: RowScope ->
            Text(
                text = "✓",
                style = MaterialTheme.typography.titleMedium
            )
            Unit as Any?
        }
    ).uncheckedCast<Function3<RowScope, Composer, Int, Unit>>()

    internal val deleteTaskIcon: Function2<Composer, Int, Unit> = composableLambdaInstance(
        2067330770,
        false,
        @Composable {
            // The onErrorContainer tint is the Material 3 colour meant for content drawn on an
            // errorContainer surface.
            Icon(
                imageVector = Icons.Default.Delete,
                contentDescription = "Delete task",
                tint = MaterialTheme.colorScheme.onErrorContainer
            )
        }
    ) as Function2<Composer, Int, Unit>

    /**
     * Save, Cancel and Clear pass no style, so Text uses LocalTextStyle from wherever the lambda
     * is invoked.
     */
    internal val saveButtonText: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
        1900477055,
        false,
        @Composable { _: RowScope ->
            Text("Save")
            Unit as Any?
        }
    ).uncheckedCast<Function3<RowScope, Composer, Int, Unit>>()

    internal val cancelButtonText: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
        1465971457,
        false,
        @Composable { _: RowScope ->
            Text("Cancel")
            Unit as Any?
        }
    ).uncheckedCast<Function3<RowScope, Composer, Int, Unit>>()

    /**
     * Field labels have no receiver, which matches the two-argument type of these values.
     */
    internal val titleLabel: Function2<Composer, Int, Unit> = composableLambdaInstance(
        951694231,
        false,
        @Composable {
            Text("Title")
        }
    ) as Function2<Composer, Int, Unit>

    internal val descriptionLabel: Function2<Composer, Int, Unit> = composableLambdaInstance(
        -1250029490,
        false,
        @Composable {
            Text("Description")
        }
    ) as Function2<Composer, Int, Unit>

    internal val clearDueDateButtonText: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
        -1704054727,
        false,
        @Composable { _: RowScope ->
            Text("Clear")
            Unit as Any?
        }
    ).uncheckedCast<Function3<RowScope, Composer, Int, Unit>>()
}
