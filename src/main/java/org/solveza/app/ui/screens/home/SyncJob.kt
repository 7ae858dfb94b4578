/*
 * Runs one sync pass on the IO dispatcher with the stored user's credentials, then updates the
 * shared Compose states and reports the outcome in a snackbar. SyncJob builds the SyncManager and
 * hands it to SyncResultCall, which reads the credentials from the user state.
 */
package org.solveza.app.ui.screens.home

import android.content.Context
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.solveza.app.data.local.AppDatabase
import org.solveza.app.data.model.User
import org.solveza.app.data.remote.SyncManager
import org.solveza.app.data.remote.TokenManager

class SyncJob(
    private val context: Context,
    private val database: AppDatabase,
    private val snackbarHostState: SnackbarHostState,
    private val userState: MutableState<User?>,
    private val isSyncingState: MutableState<Boolean>,
    private val lastSyncTimeState: MutableState<String?>,
) {
    suspend fun run() {
        val syncManager = SyncManager(context, database)
        val result =
            withContext(Dispatchers.IO) {
                SyncResultCall(syncManager, userState).run()
            }
        // Set only after the IO work returns, back on the caller's context, so the syncing flag
        // clears once a result exists.
        isSyncingState.value = false
        lastSyncTimeState.value = TokenManager.getLastSync(context)
        val msg =
            if (result.success) {
                "✅ Sincronizado! ${result.producersSynced} produtor(es), ${result.ordersSynced} pedido(s)"
            } else {
                "❌ Erro: ${result.errorMessage}"
            }
        snackbarHostState.showSnackbar(msg)
    }
}
