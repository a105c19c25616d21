package com.syrifen.lifetracker.ui.screens

// Maps a list index to the key of the item at that position.
internal class ExpenseListKey(
    private val key: (Any?) -> Any,
    private val items: List<Any?>,
) : (Int) -> Any {
    /**
     * An index outside items throws IndexOutOfBoundsException instead of returning a key.
     */
    override fun invoke(index: Int): Any = key(items[index])
}
