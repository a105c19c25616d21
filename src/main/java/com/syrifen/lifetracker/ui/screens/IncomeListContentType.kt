package com.syrifen.lifetracker.ui.screens

// Maps a list index to the content type of the income at that position.
class IncomeListContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    /**
     * Index must lie within items, or the list lookup throws.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
