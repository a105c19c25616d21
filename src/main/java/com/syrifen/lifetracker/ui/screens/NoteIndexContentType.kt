/*
 * Turns a per-note content-type function into an index-based one by reading the note at each
 * index.
 */
package com.syrifen.lifetracker.ui.screens

import com.syrifen.lifetracker.data.local.entity.Note

private class NoteIndexContentType(
    private val contentType: (item: Note) -> Any?,
    private val items: List<Note>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])

}
