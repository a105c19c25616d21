package com.syrifen.lifetracker.ui.screens

// Content type for every income row: none.
object IncomeListNullContentType : (Any?) -> Nothing? {
    /**
     * Returning null gives every income row the same content type.
     */
    override fun invoke(value: Any?): Nothing? = null
}
