/*
 * Renders one row of a sync status card, called inside a Column, that shows a status icon, status
 * text, an optional last-sync line and a manual sync button. State comes in as State and
 * MutableState holders shared with the caller, so a change to any of them recomposes this row. A
 * click checks connectivity and then either shows a no-connection snackbar or sets isSyncing and
 * starts a SyncJob on the given coroutine scope. That job receives the same holders, so the row
 * updates when it writes back to them.
 */
package org.solveza.app.ui.screens.home

import android.content.Context
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CloudDone
import androidx.compose.material.icons.filled.Sync
import androidx.compose.material.icons.outlined.Sync
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.solveza.app.data.local.AppDatabase
import org.solveza.app.data.model.User
import org.solveza.app.ui.theme.GovBrTextSecondary
import org.solveza.app.ui.theme.GovBrYellowDark
import org.solveza.app.util.NetworkUtil

/** Content of the sync status card: status icon, status texts and the manual sync button. */
@Composable
internal fun ColumnScope.SyncStatusContent(
    unsyncedCount: Int,
    syncRotationState: State<Float>,
    isSyncingState: MutableState<Boolean>,
    lastSyncTimeState: MutableState<String?>,
    userState: MutableState<User?>,
    context: Context,
    coroutineScope: CoroutineScope,
    snackbarHostState: SnackbarHostState,
    database: AppDatabase
) {
    // The by delegates read each holder's value, and isSyncing is a var so that the click handler
    // writes true back into the shared MutableState that SyncJob also holds.
    val syncRotation by syncRotationState
    var isSyncing by isSyncingState
    val lastSyncTime by lastSyncTimeState
    val user by userState

    Row(
        modifier = Modifier
            .padding(12.dp)
            .fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The icon and its tint depend only on unsyncedCount: with 3 pending items it is the
        // outlined sync icon in yellow, and with 0 it is the green cloud-done icon.
        Icon(
            imageVector = if (unsyncedCount > 0) Icons.Outlined.Sync else Icons.Filled.CloudDone,
            contentDescription = null,
            modifier = if (isSyncing) {
                // The rotation is read inside the graphicsLayer block, so each new animated angle
                // updates the layer rather than re-running this composable.
                Modifier
                    .size(20.dp)
                    .graphicsLayer {
                        rotationZ = syncRotation
                    }
            } else {
                // When not syncing, the graphicsLayer is left off, so the icon draws upright
                // whatever angle syncRotationState holds.
                Modifier.size(20.dp)
            },
            tint = if (unsyncedCount > 0) GovBrYellowDark else AgroGreen
        )
        Spacer(modifier = Modifier.width(8.dp))
        // weight comes from the enclosing Row, so the text column takes the leftover width and
        // pushes the button or spinner to the row's end.
        Column(
            modifier = Modifier.weight(1f)
        ) {
            // Syncing takes priority over the count, so a sync with 5 pending items shows
            // "Sincronizando...", while the colour below still follows only the count and stays
            // yellow.
            val text = if (isSyncing) {
                "Sincronizando..."
            } else if (unsyncedCount > 0) {
                "$unsyncedCount item(ns) aguardando sincronização"
            } else {
                "Dados sincronizados"
            }
            Text(
                text = text,
                style = MaterialTheme.typography.bodyMedium,
                color = if (unsyncedCount > 0) GovBrYellowDark else AgroGreen
            )
            // This line stays hidden until lastSyncTime has a value, which SyncJob sets from the
            // server time when a sync attempt ends.
            if (lastSyncTime != null) {
                // ISO timestamp cut to minutes, with the date/time separator shown as a space
                Text(
                    text = "Última sync: ${lastSyncTime?.take(16)?.replace(oldValue = "T", newValue = " ") ?: "nunca"}",
                    style = MaterialTheme.typography.labelSmall,
                    color = GovBrTextSecondary
                )
            }
        }
        // The button is hidden while syncing, so no second run starts from here during one. It
        // also needs a user, because the sync logs in with the user's username and password.
        if (!isSyncing && user != null) {
            // The connectivity check runs before isSyncing is touched, so an offline tap leaves
            // the state unchanged and the button stays visible.
            IconButton(
                onClick = {
                    if (!NetworkUtil.isOnline(context)) {
                        // The snackbar is shown from a coroutine on the given scope, so the click
                        // handler returns without waiting for it.
                        coroutineScope.launch {
                            showNoConnectionSnackbar(snackbarHostState)
                        }
                        // This return leaves only the onClick lambda, skipping the code that sets
                        // isSyncing and launches the sync.
                        return@IconButton
                    }
                    isSyncing = true
                    coroutineScope.launch {
                        // SyncJob resets isSyncing, reads the last sync time and shows the result.
                        SyncJob(context, database, snackbarHostState, userState, isSyncingState, lastSyncTimeState).run()
                    }
                }
            ) {
                // Only the button's look changes with the pending count, a captioned larger icon
                // versus a plain outlined one; a tap starts the same sync in both cases.
                if (unsyncedCount > 0) {
                    Column(
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        Icon(
                            imageVector = Icons.Filled.Sync,
                            contentDescription = "Sincronizar",
                            modifier = Modifier.size(36.dp)
                        )
                        Text(
                            text = "Sincronizar",
                            style = MaterialTheme.typography.labelSmall,
                            color = GovBrTextSecondary
                        )
                    }
                } else {
                    Icon(
                        imageVector = Icons.Outlined.Sync,
                        contentDescription = "Sincronizado",
                        modifier = Modifier.size(36.dp)
                    )
                }
            }
        }
        // While syncing, this spinner takes the place of the hidden button at the row's end, next
        // to the rotating status icon.
        if (isSyncing) {
            CircularProgressIndicator(
                modifier = Modifier.size(20.dp),
                color = GovBrYellowDark,
                strokeWidth = 2.dp
            )
        }
    }
}
