/*
 * Loads the user and the producer for one user id from the local database into Compose state.
 */
package org.solveza.app.ui.screens.home

import androidx.compose.runtime.MutableState
import org.solveza.app.data.local.AppDatabase
import org.solveza.app.data.model.Producer
import org.solveza.app.data.model.User

internal suspend fun loadHomeData(
    database: AppDatabase,
    userId: Long,
    userState: MutableState<User?>,
    producerState: MutableState<Producer?>
) {
    userState.value = database.userDao().getById(userId)
    // Each assignment overwrites the earlier state value, replacing data loaded for any previous
    // id.
    producerState.value = database.producerDao().getByUserId(userId)
}
