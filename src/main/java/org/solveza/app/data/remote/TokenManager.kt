package org.solveza.app.data.remote

import android.content.Context
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map

object TokenManager {
    /**
     * These names are the stored keys; renaming one makes previously saved values unreachable.
     */
    val TOKEN_KEY = stringPreferencesKey("jwt_token")
    val LAST_SYNC_KEY = stringPreferencesKey("last_sync")
    val SERVER_USER_ID_KEY = stringPreferencesKey("server_user_id")

    suspend fun saveToken(context: Context, token: String) {
        context.dataStore.edit { preferences ->
            preferences[TOKEN_KEY] = token
        }
    }

    // Obtener token como String? (no Flow)
    suspend fun getToken(context: Context): String? {
        // Esto devuelve Flow<String?>, lo convertimos a String? con first()
        return context.dataStore.data
            .map { preferences -> preferences[TOKEN_KEY] }
            .first()  // Suspende hasta obtener el primer valor
    }

    // Guardar última sincronización
    suspend fun saveLastSync(context: Context, timestamp: String) {
        context.dataStore.edit { preferences ->
            preferences[LAST_SYNC_KEY] = timestamp
        }
    }

    // Obtener última sincronización
    suspend fun getLastSync(context: Context): String? {
        // Yields null until saveLastSync has run once.
        return context.dataStore.data
            .map { preferences -> preferences[LAST_SYNC_KEY] }
            .first()  // También como suspend function
    }

    // Limpiar todos los datos
    suspend fun clearAll(context: Context) {
        // Clears every key in this DataStore, not only the token and sync keys, so any other
        // stored preference is lost too.
        context.dataStore.edit { it.clear() }
    }
}
