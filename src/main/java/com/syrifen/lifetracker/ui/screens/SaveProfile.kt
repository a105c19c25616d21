/*
 * Writes the name, age, gender and country code into the app's preferences store together.
 */
package com.syrifen.lifetracker.ui.screens

import android.content.Context
import androidx.datastore.preferences.core.edit
import com.syrifen.lifetracker.data.dataStore

// =======================================================================
// Hilfsfunktion zum Speichern aller Nutzerdaten
// =======================================================================
suspend fun saveProfile(context: Context, newName: String, newAge: String, newGender: String, newCountryCode: String) {
    // The four keys change in one edit transaction, so readers see the whole old or whole new
    // profile.
    context.dataStore.edit { preferences ->
        preferences[GREETING_NAME_KEY] = newName.trim()
        // Age stays text; it is trimmed but not parsed.
        preferences[PROFILE_AGE_KEY] = newAge.trim()
        // Gender and country code are stored exactly as given, untrimmed.
        preferences[PROFILE_GENDER_KEY] = newGender
        preferences[PROFILE_COUNTRY_KEY] = newCountryCode
    }
}
