/*
 * Fills two caller-owned states for a user id: a missing user counts as not admin, and a user
 * without a producer gives a null producerId.
 */
package org.solveza.app.ui.screens.orders

import androidx.compose.runtime.MutableState
import org.solveza.app.data.local.AppDatabase

/** isAdmin from the user; producerId from the user's producer. */
internal suspend fun loadProducer(
    database: AppDatabase,
    userId: Long,
    isAdmin: MutableState<Boolean>,
    producerId: MutableState<Long?>
) {
    isAdmin.value = database.userDao().getById(userId)?.isAdmin == true
    producerId.value = database.producerDao().getByUserId(userId)?.id
}
