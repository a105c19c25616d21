package com.syrifen.lifetracker.ui.screens

/**
 * Returns null for every item, whatever its type.
 */
private object TasksDefaultKey : (item: Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
