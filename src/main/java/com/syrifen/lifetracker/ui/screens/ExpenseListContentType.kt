package com.syrifen.lifetracker.ui.screens

// Maps a list index to the content type of the item at that position.
internal class ExpenseListContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    /**
     * Whatever contentType returns, null included, is passed through unchanged.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
