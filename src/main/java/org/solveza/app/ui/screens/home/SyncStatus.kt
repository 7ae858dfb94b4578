/*
 * Renders the home list's sync card as a full-width card with 8 dp rounded corners, picking its
 * background from the count of unsynced items. Everything else, including the rotation state, the
 * scope, the snackbar host and the database, goes unchanged to SyncStatusContent, which fills the
 * card.
 */
package org.solveza.app.ui.screens.home

import android.content.Context
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope
import org.solveza.app.data.local.AppDatabase
import org.solveza.app.data.model.User
import org.solveza.app.ui.theme.GovBrYellowLight

/**
 * The sync card of the home list. The mutable states are passed as references, so writes through
 * them reach the same state objects the caller holds.
 */
@Composable
internal fun LazyItemScope.SyncStatus(
    unsyncedCount: Int,
    syncRotation: State<Float>,
    isSyncing: MutableState<Boolean>,
    lastSyncTime: MutableState<String?>,
    user: MutableState<User?>,
    context: Context,
    coroutineScope: CoroutineScope,
    snackbarHostState: SnackbarHostState,
    database: AppDatabase,
) {
    // Any unsyncedCount above zero, for example 3, gives GovBrYellowLight; zero, or a negative
    // count, gives the fixed ARGB color instead. The arguments are passed to SyncStatusContent by
    // position, so they must stay in the order of its parameters.
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(8.dp),
        colors = CardDefaults.cardColors(
            containerColor = if (unsyncedCount > 0) GovBrYellowLight else Color(0xFFE8F5E9)
        ),
        content = {
            SyncStatusContent(
                unsyncedCount,
                syncRotation,
                isSyncing,
                lastSyncTime,
                user,
                context,
                coroutineScope,
                snackbarHostState,
                database
            )
        }
    )
}
