package com.syrifen.lifetracker.data

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore

// The app's preferences (the profile), one file for the whole process.
val Context.dataStore: DataStore<Preferences> by preferencesDataStore(name = "settings")
