/*
 * Content-type function that returns null for every item, whatever it holds.
 */
package com.syrifen.lifetracker.ui.screens

internal object ExpenseListDefaultContentType : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
