/*
 * Draws the sync icon tinted to flag pending work: any positive unsynced count gives the yellow
 * tint, while zero or a negative count keeps the green one.
 */
package org.solveza.app.ui.screens.home

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Sync
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import org.solveza.app.ui.theme.GovBrYellowDark

class UnsyncedSyncIcon(
    private val unsyncedCount: Int,
) {
    @Composable
    operator fun invoke() {
        Icon(
            Icons.Outlined.Sync,
            "Sincronizar",
            tint = if (unsyncedCount > 0) GovBrYellowDark else AgroGreen,
        )
    }
}
