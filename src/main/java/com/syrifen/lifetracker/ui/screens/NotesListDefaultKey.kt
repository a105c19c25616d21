/*
 * Function object that returns null for every item it is given.
 */
package com.syrifen.lifetracker.ui.screens

private object NotesListDefaultKey : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
