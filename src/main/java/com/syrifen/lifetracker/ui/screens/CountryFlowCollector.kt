/*
 * Forwards the stored country value from each Preferences snapshot to a String collector.
 */
package com.syrifen.lifetracker.ui.screens

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class CountryFlowCollector(private val collector: FlowCollector<String>) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        // An unset country is sent as an empty string.
        collector.emit(value[PROFILE_COUNTRY_KEY] ?: "")
    }
}
