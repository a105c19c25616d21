/*
 * Turns each Preferences snapshot into the stored age string for a downstream collector.
 */
package com.syrifen.lifetracker.ui.screens

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class AgeFlowCollector(private val collector: FlowCollector<String>) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        // A missing age is passed on as an empty string.
        collector.emit(value[PROFILE_AGE_KEY] ?: "")
    }
}
