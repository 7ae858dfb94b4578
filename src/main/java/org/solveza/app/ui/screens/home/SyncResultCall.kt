/*
 * Passes the current user's username and password to performSync and returns its result; a null
 * user in the state throws before the call.
 */
package org.solveza.app.ui.screens.home

import androidx.compose.runtime.MutableState
import org.solveza.app.data.model.User
import org.solveza.app.data.remote.SyncManager

class SyncResultCall(
    private val syncManager: SyncManager,
    private val userState: MutableState<User?>,
) {
    suspend fun run(): SyncManager.SyncResult =
        syncManager.performSync(
            userState.value!!.username,
            userState.value!!.password,
        )
}
