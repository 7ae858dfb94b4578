/*
 * Looks up credentials through the local user DAO, returning the matching user or null.
 */
package org.solveza.app.ui.screens.login

import androidx.compose.runtime.MutableState
import org.solveza.app.data.local.AppDatabase
import org.solveza.app.data.model.User

internal suspend fun loginUser(
    database: AppDatabase,
    username: MutableState<String>,
    password: MutableState<String>
): User? {
    // Both fields are trimmed before lookup.
    return database.userDao().login(
        username.value.trim(),
        password.value.trim()
    )
}
