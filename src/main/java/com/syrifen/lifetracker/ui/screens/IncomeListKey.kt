package com.syrifen.lifetracker.ui.screens

// Maps a list index to the key of the income at that position.
class IncomeListKey(
    private val key: (Any?) -> Any,
    private val items: List<Any?>
) : (Int) -> Any {
    /**
     * Each returned key must be unique in the lazy list; index must lie within items.
     */
    override fun invoke(index: Int): Any = key(items[index])
}
