/*
 * Turns each Preferences snapshot into the stored gender string for a downstream collector.
 */
package com.syrifen.lifetracker.ui.screens

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class GenderFlowCollector(private val collector: FlowCollector<String>) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        // A missing gender is passed on as an empty string.
        collector.emit(value[PROFILE_GENDER_KEY] ?: "")
    }
}
