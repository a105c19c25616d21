/*
 * Function object that returns null for every item, whatever is passed in.
 */
package com.syrifen.lifetracker.ui.screens

internal object TasksDefaultKey : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
