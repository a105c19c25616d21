/*
 * Turns a per-note key function into an index-based one; an index outside the list throws.
 */
package com.syrifen.lifetracker.ui.screens

import com.syrifen.lifetracker.data.local.entity.Note

private class NoteIndexKey(
    private val key: (item: Note) -> Any,
    private val items: List<Note>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any =
        key(items[index])

}
