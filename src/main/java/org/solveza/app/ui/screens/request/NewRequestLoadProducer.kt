/*
 * Stores the id of the user's producer in the given state, and leaves the state unchanged when the
 * user has no producer.
 */
package org.solveza.app.ui.screens.request

import androidx.compose.runtime.MutableState
import org.solveza.app.data.local.AppDatabase

suspend fun loadProducer(database: AppDatabase, userId: Long, producerId: MutableState<Long>) {
    val producer = database.producerDao().getByUserId(userId)
    producer?.let { producerId.value = it.id }
}
