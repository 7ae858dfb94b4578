package org.solveza.app.ui.screens.register

import org.solveza.app.data.local.AppDatabase

/** Throws if the CPF is already registered. */
private suspend fun checkCpfNotRegistered(
    database: AppDatabase,
    cpfFormatted: String,
): Unit {
    val existing = database.producerDao().getByCpf(cpfFormatted)
    if (existing != null) {
        throw Exception("CPF já cadastrado no sistema")
    }
}
