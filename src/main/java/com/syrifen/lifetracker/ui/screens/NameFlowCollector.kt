/*
 * Forwards the greeting name from each Preferences snapshot to a String collector.
 */
package com.syrifen.lifetracker.ui.screens

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class NameFlowCollector(private val collector: FlowCollector<String>) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        // An unset name is sent as an empty string.
        collector.emit(value[GREETING_NAME_KEY] ?: "")
    }
}
