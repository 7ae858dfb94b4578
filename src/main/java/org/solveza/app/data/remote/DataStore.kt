package org.solveza.app.data.remote

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore

/** The app's preferences: the server token and the last sync time (see TokenManager). */
val Context.dataStore: DataStore<Preferences> by preferencesDataStore(name = "solveza_prefs")
