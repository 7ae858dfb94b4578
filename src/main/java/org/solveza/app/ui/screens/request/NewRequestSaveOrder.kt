/*
 * Builds an order from the current form state, inserts it, and then sets the success flag. Any
 * service field left unset because no service is selected is saved as an empty string.
 */
package org.solveza.app.ui.screens.request

import androidx.compose.runtime.MutableState
import org.solveza.app.data.local.AppDatabase
import org.solveza.app.data.model.Order

suspend fun saveOrder(
    database: AppDatabase,
    producerId: MutableState<Long>,
    selectedService: MutableState<RequestServiceOption?>,
    quantity: MutableState<String>,
    description: MutableState<String>,
    showSuccess: MutableState<Boolean>,
) {
    val orderDao = database.orderDao()
    // The protocol is the current order count plus 43, zero-padded to four digits, so with 5
    // orders it reads #2026-0048.
    val count = orderDao.count()
    val service = selectedService.value

    val order = Order(
        producerId = producerId.value,
        serviceIcon = service?.icon ?: "",
        serviceTitle = service?.title ?: "",
        serviceCategory = service?.category ?: "",
        protocol = "#2026-${String.format("%04d", count + 43)}",
        quantity = quantity.value,
        description = description.value,
        status = "Aguardando Análise"
    )
    orderDao.insert(order)
    showSuccess.value = true
}
